package com.calretec.sigplus.util;

/**
* A rectangle in logical tablet coordinates. The left and top edges are
* inside it, the right (x + width) and bottom (y + height) edges are not.
*/
class SigRectangle {
	int x;
	int y;
	int width;
	int height;

	SigRectangle(int newX, int newY, int newWidth, int newHeight) {
		x = newX;
		y = newY;
		width = newWidth;
		height = newHeight;
	}

	/**
	 * Left and top edges are inside, right and bottom are not: with x 10 and width 5, px 10 to 14
	 * are inside and 15 is not. A zero or negative width or height contains no point.
	 */
	boolean contains(int px, int py) {
		return (px >= x) && (px < x + width) && (py >= y) && (py < y + height);
	}
}
