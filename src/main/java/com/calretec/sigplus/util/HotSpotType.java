package com.calretec.sigplus.util;

/**
* A keypad hot spot: its rectangle and the key code reported for it.
*/
class HotSpotType {
	/**
	 * Both fields are package-private and start as null and 0.
	 */
	SigRectangle hotSpot;			// area of the hot spot
	int hotSpotCode;				// key code of the hot spot
}
