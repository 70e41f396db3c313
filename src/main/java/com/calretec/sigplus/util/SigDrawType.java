package com.calretec.sigplus.util;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

/**
* A SigDrawType object allows graphics to be drawn into
* Java applets and applications.  SigDrawType provides facilities
* for drawing signatures and responding to paint and update
* calls from java.
*/
public class SigDrawType extends Canvas {

	// math constants
	private static final double Pi = 3.14159;
	/**
	 * Pi is truncated, so the rotations are close to, but not exactly, right angles.
	 */
	private static final double RadPerDegree = (Pi / 180);

	// justify mode defines.
	private static final int NoJustify			= 0;
	private static final int AutoJustify		= 1;
	private static final int JustifyUpperLeft	= 2;
	private static final int JustifyUpperRight	= 3;
	private static final int JustifyLowerRight	= 4;
	private static final int JustifyLowerLeft	= 5;
	private static final int JustifyScale		= 6;

	// member variables
	private SigDataType sig;				// this signature data point information
	private TabletParameters tabParams;		// this tablet parameters
	private SigInfo sigData;				// cached values from signature data.
	private int justifyMode;				// current mode justify operation
	private int clearCounter;				// times it appears that this signature was erased.
	/**
	 * The low four bits select the justify mode. Bit 0x10 forces justify whatever the tablet
	 * state.
	 */
	private static final int JustifyMask = 0xf; // low order bits of justify mode command.
	private static final int JustifyOverride	 = 0x10; // allow override to justify no matter what
	private float drawZoom;                     // draw zoom applied in justify mode.

	/**
	* Construct a SigDrawType object with the supplied signature data
	* information and tablet parameter data.
	*
	* param
	* newSig			signature data information
	* newParams	tablet parameter data
	*/
	public  SigDrawType(SigDataType newSig, TabletParameters newParams) {
		// store the signature and params
		sig		= newSig;
		tabParams = newParams;
		sigData = new SigInfo();

		// no justify
		justifyMode = NoJustify;
		clearCounter = 0;
		drawZoom = 1.0f;

		// chunk right through any existing points
		sig.getSigData(sigData);
		// Points that already exist are marked as drawn, so the first incremental draw starts
		// after them. An empty signature sets 0.
		if (sigData.numPoints != 0) {
			sig.setLastPointDrawn(sigData.numPoints-1);
		} else {
			sig.setLastPointDrawn(0);
		}

	}

	/*******************************************************************
	* PUBLIC FUNCTIONS
	******************************************************************/

	/**
	* Overload of Java's update() function. If there is no signature,
	* the default java implementation is used; otherwise the paint
	* method is invoked.
	*/
	public void update(Graphics g, SigDrawParameters params, int tabletState) {

		if (sig == null) {
			super.update(g);
		} else {
			paint(g, params, tabletState);
		}

	}

	/**
	* Try to paint a signature in a component's Graphics
	* context. The graphics context g is obtained by the
	* caller, the params object contains data about the size
	* and parameters of the resulting canvas.
	*
	* The state of tabletState should be passed through to all drawing routines
	* so that they can filter their actions accordingly (Pen Left, Pen down).
	*
	* Returns normally if it can't find a signature to draw.
	*/
	public void paint(Graphics g, SigDrawParameters params, int tabletState) {

		SigGraphics g2D	= new SigGraphics(g);

		// does a SigDataType object sig exist?
		if (sig == null) {
			return;
		}

		// we need current point information to paint.
		int lastPointDrawn = sig.getSigData(sigData);

		// draw the ink in the pen color
		g.setColor(params.getPenColor());

		// is this not a chunk mode draw, or are we at the tail end of a pen movement?
		if ((tabletState == 0) || (lastPointDrawn == (sigData.numPoints-1))) {

			// if background clear is turned on and it's time then paint background...
			if (params.drawTransparentMode != true) {
				// The background is cleared only on a full repaint or at the tail of a pen
				// movement. Otherwise new ink is added on top of what is already drawn.
				g.setColor(Color.white);
				g.fillRect(0, 0, params.drawXSize, params.drawYSize);
				// re-establish...
				g.setColor(params.getPenColor());
			}

			// the background is new, so every point is drawn again
			lastPointDrawn = sigData.numPoints - 1;

			// plot the time stamp
			g2D.drawTimeStamp(sig, params);

			// plot the annotation string
			g2D.drawAnnotation(sig, params);
		}

		// translation and scale parameters for rotation option
		double angle;
		double xOffset, yOffset;
		double xScale, yScale;

		// Build the rotation transformation.
		switch (params.drawRotation) {
			case 90:
				angle = degreesToRad(90.0);
				// At 90 degrees the logical axes swap, and the offset moves the rotated image back
				// into positive coordinates.
				xOffset = tabParams.tabletLogicalYSize;
				yOffset = 0.0;
				xScale = (double)params.drawXSize/(double)tabParams.tabletLogicalYSize;
				yScale = (double)params.drawYSize/(double)tabParams.tabletLogicalXSize;
				break;

			case 180:
				angle = degreesToRad(180.0);
				xOffset = tabParams.tabletLogicalXSize;
				yOffset = tabParams.tabletLogicalYSize;
				xScale = (double)params.drawXSize/(double)tabParams.tabletLogicalXSize;
				yScale = (double)params.drawYSize/(double)tabParams.tabletLogicalYSize;
				break;

			case 270:
				angle = degreesToRad(270.0);
				xOffset = 0.0;
				yOffset = tabParams.tabletLogicalXSize;
				xScale = (double)params.drawXSize/(double)tabParams.tabletLogicalYSize;
				yScale = (double)params.drawYSize/(double)tabParams.tabletLogicalXSize;
				break;

			default:
				angle = degreesToRad(0.0);
				xOffset = 0.0;
				yOffset = 0.0;
				xScale = (double)params.drawXSize/(double)tabParams.tabletLogicalXSize;
				yScale = (double)params.drawYSize/(double)tabParams.tabletLogicalYSize;
				break;
		}

		// no zoom unless justify sets one
		drawZoom = 1.0f;

		// first check for justify, else just do a regular scale.
		// If override (0x10) is set, justify is applied regardless
		// of the tablet state.
		if  (((params.drawJustifyMode & JustifyMask) != NoJustify) && ((tabletState != 1)
			|| ((params.drawJustifyMode & JustifyOverride) != 0))) {
			// applyJustify will take care of the scale
			applyJustifyMode(g2D, params);
		} else {
			// Justify is skipped while tabletState is 1 unless the override bit is set. Only then
			// is the plain stretch-to-fit scale used.
			g2D.scale(xScale, yScale);
		}

		// Now include the rotation
		g2D.translate(xOffset, yOffset);
		// The transforms compose as scale, then translate, then rotate. Points are therefore
		// rotated first, then offset, then scaled.
		g2D.rotate(angle);

		// scaled and rotated; call worker function which just draws at
		// tablet coords.
		drawSig(g2D, params, lastPointDrawn);

	}

	/**
	* drawSig() performs the function of drawing the trace of signature
	* information over the Graphics context on which paint(g) has been
	* called on.
	*
	* param
	*	g2D			Graphics/Scaling object you would like to write the signature on.
	* params	signature output parameters (line or bezier, pen width, etc.)
	*	lastPointDrawn	points previously drawn.
	*/
	 void drawSig(SigGraphics g2D, SigDrawParameters params, int lastPointDrawn) {

		int i, j;
		int startPoint;
		int numStrokes;
		int[] strokes;				// index to beginning of a stroke in the point list
		int[] strokeSize;			// number of points in each stroke

		SigDataPoint pntA;
		SigDataPoint pntB;

		if (g2D == null) {
			System.out.println("g2D null");
			return;
		}

		// setup the pen width for this context, compensating for the zoom.
		g2D.setPenWidth(params.drawPenWidth/drawZoom);

		// bail if there  don't appear to be points or strokes
		if ((sigData.strokeData == null) || (sigData.pointData == null)) {
			return;
		}

		// This uses the snapshot just taken in paint or the constructor, not a fresh read.
		numStrokes = sigData.numStrokes;
		if (numStrokes == 0) {
			return;
		}

		// Build and populate a vector of start points and a
		// vector of stroke points.
		//
		strokes	= new int[numStrokes];
		strokeSize = new int[numStrokes];

		// Get all of the stroke indexes:
		for (i = 0; i < numStrokes; i++) {
			strokes[i] = ((Integer)sigData.strokeData.elementAt(i)).intValue();
		}

		// Get the points per stroke information
		for (i = 0; i < numStrokes-1; i++) {
			// For example, starts 0, 5, 9 with 12 points give sizes 5, 4 and 3.
			strokeSize[i] = (strokes[i+1] - strokes[i]);
		}

		// Last stroke is special
		strokeSize[i] = sigData.numPoints - strokes[i];

		// if everything was drawn already, then draw all strokes
		int firstStroke;
		int firstPoint;
		// When everything was already drawn, as on a window repaint, all strokes are redrawn from
		// the start.
		if (lastPointDrawn == (sigData.numPoints - 1)) {
			firstStroke = 0;
			firstPoint = 0;
		} else {

			// find the stroke we were working on last time
			firstStroke = sig.getStrokeForPoint(lastPointDrawn);

			// have to do max into negative range.
			if (lastPointDrawn > 0) {
				// This is the offset within the stroke to restart from. A value of -1 or 0
				// restarts at the stroke's first point.
				firstPoint = lastPointDrawn - strokes[firstStroke];
			} else {
				firstPoint = 0;
			}
		}

		// Draw the remaining strokes from the first stroke encountered.
		for (i = firstStroke; i < numStrokes; i++) {

			if (i == firstStroke) {
				startPoint = firstPoint;
				if (startPoint < 0) {
					startPoint = 0;
				}
			} else {
				startPoint = 0;
			}

			// draw the points in the stroke, connect all points in the
			// stroke with lines, caller will set up the pen width.
			for (j = startPoint; j < strokeSize[i]-1; j++) {
				// Each segment joins point j to j+1. Restarting at the last drawn point therefore
				// reconnects new ink to the old.
				pntA = (SigDataPoint)sigData.pointData.elementAt(strokes[i]+j);
				pntB = (SigDataPoint)sigData.pointData.elementAt(strokes[i]+j+1);

				g2D.drawLine(pntA.xd, pntA.yd, pntB.xd, pntB.yd);
			}

		}  // end of while stroke has more points to draw

		// Everything in the snapshot counts as drawn, whatever was clipped.
		sig.setLastPointDrawn(sigData.numPoints-1);
	}


	/**
	* degreesToRad() converts an angle expressed in degrees to
	* radians.
	*
	* param
	*	degrees		Angle in degrees.
	*
	* returns
	*				The given degrees as radians.
	*/
	double degreesToRad(double degrees) {
		return degrees * (RadPerDegree);
	}

	/**
	* applyJustifyMode() alters the drawing outcome of a paint operation
	* to justify a signature image in the draw window according to the
	* JustifyMode set on a SigDrawType object.
	*
	* param
	*	g2D			Graphics/Scaling object to manager mapping.
	* params		Draw parameters
	*/
 	void applyJustifyMode(SigGraphics g2D, SigDrawParameters params) {
		double xA, yA;				// vertexes of bounding rectangle.
		double xB, yB;				// vertexes of bounding rectangle.
		double xExt, yExt;			// x and y extents.
		double xMargin, yMargin;	// outside margins.
		double xGain, yGain;		// calculated scale values
		double gain;				// overall calculated gain.
		double aspectRatio;			// Draw's target aspect ratio.

		SigInfo info = new SigInfo();

		// for strip off override flag.
		int justifyMode = params.drawJustifyMode & JustifyMask;

		// bail if no justify is requested.
		if (justifyMode == NoJustify) {
			return;
		}

		sig.getSigData(info);

		int maxX = 0;
		int maxY = 0;
		// Minimums start at the logical size, so points beyond it still lower nothing below
		// themselves. Only real points set the box.
		int minX = tabParams.tabletLogicalXSize;
		int minY = tabParams.tabletLogicalYSize;

		// Do nothing if it looks like there are no points yet...
		if (info.numPoints == 0) {
			return;
		}

		// Find out what tablet coordinates we need to correct within.
		for (int i = 0; i < info.numPoints; i++) {
			SigDataPoint pnt = (SigDataPoint)info.pointData.elementAt(i);

			if (pnt.x > maxX) {
				maxX = pnt.x;
			}
			if (pnt.x < minX) {
				minX = pnt.x;
			}
			if (pnt.y > maxY) {
				maxY = pnt.y;
			}
			if (pnt.y < minY) {
				minY = pnt.y;
			}
		}

		xExt = maxX - minX;
		yExt = maxY - minY;

		// If the data has no extent in both directions, then don't
		// try to scale. A purely horizontal or vertical trace is fitted on its long axis.
		if ((xExt == 0) && (yExt == 0)) {
			return;
		}

		// gain calcs...
		xGain = params.drawXSize/(xExt + (params.drawJustifyX * 2.0));
		yGain = params.drawYSize/(yExt + (params.drawJustifyY * 2.0));
		aspectRatio = (double)params.drawYSize/(double)params.drawXSize;

		// determine scale factor. Justify acts differently
		// depending on if the larger gain exists: X gain or Y gain.
		if (xGain < yGain) {
			// Fit in the X direction; so center vertically.
			gain = xGain;
			xMargin = 0;
			// The box is widened on the loose axis to match the draw area's aspect ratio, split
			// evenly between the two sides.
			yMargin = ((xExt * aspectRatio) - yExt)/2;
		} else {
			// we are clipping in the Y dimension.
			gain = yGain;
			xMargin = ((yExt / aspectRatio) - xExt)/2;
			yMargin = 0;
		}
		// Select vertex coords of cropping rectangle.
		switch (justifyMode) {
			case AutoJustify:
				xA = minX - xMargin - params.drawJustifyX;
				yA = minY - yMargin - params.drawJustifyY;
				xB = maxX + xMargin + params.drawJustifyX;
				yB = maxY + yMargin + params.drawJustifyY;
				break;

			case JustifyUpperLeft:
				xA = (double)minX - params.drawJustifyX;
				yA = (double)minY - params.drawJustifyY;
				// Corner modes put the whole aspect margin on the side away from the anchored
				// corner.
				xB = maxX + (2 * xMargin) + params.drawJustifyX;
				yB = maxY + (2 * yMargin) + params.drawJustifyY;
				break;

			case JustifyUpperRight:
				xA = minX - (2 * xMargin) - params.drawJustifyX;
				yA = (double)minY - params.drawJustifyY;
				xB = (double)maxX + params.drawJustifyX;
				yB = maxY + (2 * yMargin) + params.drawJustifyY;
				break;

			case JustifyLowerRight:
				xA = minX - (2 * xMargin) - params.drawJustifyX;
				yA = minY - (2 * yMargin) - params.drawJustifyY;
				xB = (double)maxX + params.drawJustifyX;
				yB = (double)maxY + params.drawJustifyY;
				break;

			case JustifyLowerLeft:
				xA = (double)minX - params.drawJustifyX;
				yA = minY - (2 * yMargin) - params.drawJustifyY;
				xB = maxX + (2 * xMargin) + params.drawJustifyX;
				yB = (double)maxY + params.drawJustifyY;
				break;

			case JustifyScale:
				xA = minX;
				yA = minY;
				// Here drawJustifyX sets a fixed size scaled by tablet resolution/1000, instead of
				// a margin. The computed fit gain is replaced.
				double xSize = ((double)params.drawJustifyX * tabParams.tabletResolution) / 1000.0;
				double ySize = (xSize * (double)params.drawYSize)/(double)params.drawXSize;
				xB = xA + xSize;
				yB = yA + ySize;
				gain = (double)params.drawXSize / xSize;
				break;

			default:
				return;
		}

		applyJustify(g2D, params, gain, xA, yA, xB, yB);
	}

	/**
	* applyJustify() alters the drawing outcome of a paint operation
	* to justify a signature image in the draw window according to the
	* JustifyMode set on a SigDrawType object.
	*
	* param
	*	g2D			Graphics/Scaling object to manager mapping.
	* params		Draw parameters
	* gain			overall gain to apply.
	* xA			X offset of the first bounding corner.
	* yA			Y offset of the first bounding corner.
	* xB			X offset of the second bounding corner.
	* yB			Y offset of the second bounding corner.
	*/
	void applyJustify(SigGraphics g2D, SigDrawParameters params, double gain, double xA, double yA, double xB, double yB) {
		double xTrans;
		double yTrans;

		// save the gain for the pen width of all strokes...
		drawZoom = (float)gain;

		// scale to desired size
		g2D.scale(gain, gain);

		/**
		* we map the rectangle defined by [xA,yA] [xB,yB] to
		* the entire coordinate space based on our current rotation.
		*/
		switch (params.drawRotation) {
			case 0:
				xTrans = -xA;
				yTrans = -yA;
				break;

			case 90:
				// The rotated cases choose the corner of the box that lands at the origin after
				// the later rotation.
				xTrans = -(tabParams.tabletLogicalYSize - yB);
				yTrans = -xA;
				break;

			case 180:
				xTrans = -(tabParams.tabletLogicalXSize - xB);
				yTrans = -(tabParams.tabletLogicalYSize - yB);
				break;

			case 270:
				xTrans = -yA;
				yTrans = -(tabParams.tabletLogicalXSize - xB);
				break;

			default:
				xTrans = -xA;
				yTrans = -yA;
				break;
		}

		g2D.translate(xTrans, yTrans);
	}

	/**
	* getPdfString() returns a string containing the PDF drawing
	* commands for this SigDrawType object based on the input
	* drawing parameters.
	*
	* param
	*	params		drawing parameters.
	*
	* returns
	*				returns a PDF representation of the signature
	*
	*/
	public String getPdfString(SigDrawParameters params) {

		SigGraphics g2D	= new SigGraphics(null);
		// The copy lets the sizes be scaled by 10 without changing the caller's parameters.
		SigDrawParameters pdfParams = params.copy();

		String result = new String();
		SigDataPoint oldPoint = null;

		// to get rid of all double to int rounding problems, everything
		// is calculated in 1/10 so even if SX or SY are odd, nothing bad will happen
		pdfParams.drawXSize*=10;
		pdfParams.drawYSize*=10;

		if (g2D == null) {
			System.out.println("g2D null");
			return null;
		}

		// translation and scale parameters for rotation option
		double angle;
		double xOffset, yOffset;
		double xScale, yScale;

		// Build the rotation transformation.
		switch (pdfParams.drawRotation) {
			case 90:
				angle = degreesToRad(90.0);
				xOffset = tabParams.tabletLogicalYSize;
				yOffset = 0.0;
				xScale = (double)pdfParams.drawXSize/(double)tabParams.tabletLogicalYSize;
				yScale = (double)pdfParams.drawYSize/(double)tabParams.tabletLogicalXSize;
				break;

			case 180:
				angle = degreesToRad(180.0);
				xOffset = tabParams.tabletLogicalXSize;
				yOffset = tabParams.tabletLogicalYSize;
				xScale = (double)pdfParams.drawXSize/(double)tabParams.tabletLogicalXSize;
				yScale = (double)pdfParams.drawYSize/(double)tabParams.tabletLogicalYSize;
				break;

			case 270:
				angle = degreesToRad(270.0);
				xOffset = 0.0;
				yOffset = tabParams.tabletLogicalXSize;
				xScale = (double)pdfParams.drawXSize/(double)tabParams.tabletLogicalYSize;
				yScale = (double)pdfParams.drawYSize/(double)tabParams.tabletLogicalXSize;
				break;

			default:
				angle = degreesToRad(0.0);
				xOffset = 0.0;
				yOffset = 0.0;
				xScale = (double)pdfParams.drawXSize/(double)tabParams.tabletLogicalXSize;
				yScale = (double)pdfParams.drawYSize/(double)tabParams.tabletLogicalYSize;
				break;
		}


		// the points as they are now
		sig.getSigData(sigData);

		// first check for justify, else just do a regular scale
		if ((pdfParams.drawJustifyMode & JustifyMask) == NoJustify) {
			g2D.scale(xScale, yScale);
		} else {
			// applyJustify will take care of the scale
			applyJustifyMode(g2D, pdfParams);
		}

		// Now include the rotation
		g2D.translate(xOffset, yOffset);
		g2D.rotate(angle);


		int i, j;
		int startPoint;
		int numStrokes;
		int[] strokes;				// index to beginning of a stroke in the point list
		int[] strokeSize;			// number of points in each stroke

		SigDataPoint pntA;

		// bail if there  don't appear to be points or strokes
		if ((sigData.strokeData == null) || (sigData.pointData == null)) {
			return null;
		}

		numStrokes = sigData.numStrokes;
		if (numStrokes == 0) {
			return null;
		}

		// line width in PDF units with one decimal
		int widthInt = (int)(pdfParams.drawPenWidth) / 2;
		int widthFrac = ((pdfParams.drawPenWidth % 2.0f) == 1.0f) ? 5 : 0;

		result = "q " + widthInt + "." + widthFrac + " w 0 g ";

		// Build and populate a vector of start points and a
		// vector of stroke points.
		//
		strokes	= new int[numStrokes];
		strokeSize = new int[numStrokes];

		// Get all of the stroke indexes:
		for (i = 0; i < numStrokes; i++) {
			strokes[i] = ((Integer)sigData.strokeData.elementAt(i)).intValue();
		}

		// Get the points per stroke information
		for (i = 0; i < numStrokes-1; i++) {
			strokeSize[i] = (strokes[i+1] - strokes[i]);
		}

		// Last stroke is special
		strokeSize[i] = sigData.numPoints - strokes[i];

		// draw all strokes
		int firstStroke = 0;

		// Draw the strokes from the first stroke encountered.
		for (i = firstStroke; i < numStrokes; i++) {

			startPoint = 0;

			for (j = startPoint; j < strokeSize[i]; j++) {
				pntA = (SigDataPoint)sigData.pointData.elementAt(strokes[i]+j);

				int x = g2D.transformX(pntA.xd, pntA.yd);
				int y = g2D.transformY(pntA.xd, pntA.yd);

				// The y value is flipped because the PDF origin is at the bottom left.
				y = pdfParams.drawYSize - y;

				if (j == 0) {
					result+=(x / 10) + "." + (x % 10)+" "+
							(y / 10) + "." + (y % 10) + " m ";
					// This compares object identity, so a repeated point object is skipped but an
					// equal copy is not.
					oldPoint = pntA;
				} else if (pntA != oldPoint) {
					// draw a line if we are not at the same point
					result+=(x / 10) + "." + (x % 10)+" "+
							(y / 10) + "." + (y % 10) + " l ";
					oldPoint = pntA;
				}
			}
		}  // end of while stroke has more points to draw


		// S strokes the path. Q restores the graphics state saved by the opening q.
		result+="S Q";
		return result;
	}

}
