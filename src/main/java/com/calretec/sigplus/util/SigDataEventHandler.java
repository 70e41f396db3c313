package com.calretec.sigplus.util;

/**
* Receives the events of a SigDataType: new signature points and new
* keypad points.
*/
public interface SigDataEventHandler {
	/**
	 * Signals new signature point data.
	 */
	void fireNewData();

	/**
	 * Signals new keypad point data.
	 */
	void fireNewKeyPadData();
}
