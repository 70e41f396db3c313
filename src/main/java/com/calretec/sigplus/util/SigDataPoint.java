package com.calretec.sigplus.util;

/**
* One captured pen sample of a signature: the logical position, the
* pressure and the time.
*/
public class SigDataPoint {
	public int x;					// logical x coordinate
	public int y;					// logical y coordinate
	public long p;					// pressure
	public long t;					// time
	/**
	 * Set from x and y only at construction; later writes to x or y do not update them.
	 */
	double xd;						// x as a double, for drawing
	double yd;						// y as a double, for drawing

	public SigDataPoint(int newX, int newY, long newP) {
		x = newX;
		y = newY;
		p = newP;
		xd = newX;
		yd = newY;
	}
}
