package com.calretec.sigplus.util;

import java.util.Vector;

/**
* A SigDataType object stores a signature's raw data point information
* and allows for composition of the signature and data point capture.
*
*/
public class SigDataType {
	// default constructor
	public SigDataType () {
		annotation		= "";			// starting annotation text
		timeStamp		= ""; 			// next time stamp text
		saveSigInfo		= false;		// don't save signature information
		savePressureData= false;		// don't save pressure information
		saveTimeData	= false;		// don't save time information
	}

	// member variable declarations
	Vector points		 		= new Vector();		// raw data points
	/**
	 * Each entry is the index in points where a stroke starts. Stroke i runs up to the next
	 * entry's index minus one, and the last stroke runs to the end of points.
	 */
	Vector strokes		 	    = new Vector();		// start index of each stroke in points
	Vector hotSpotList		    = new Vector();		// hot spots
	Vector hotSpotPoints	    = new Vector();		// points added from addHotSpotPoint
	SigRectangle sigWindow		= new SigRectangle(0, 0, 0, 0);	// bounding window of the signature domain
	String annotation;								// starting annotation text
	String timeStamp;          				        // next time stamp text
	/**
	 * This stays 0 until the first draw or clear. After a clear it is -1, which means nothing has
	 * been drawn.
	 */
	int lastPointDrawn			= 0;				// highest point index we have drawn
	int newKeyPadPoints			= 0;				// Keypad points added
	SigDataEventHandler handler	= null;	        	// registered handler for signature events.

	boolean saveSigInfo;	// if true save tablet coordinates(normalized)
	boolean savePressureData;	// true keeps pressure info with points.
	boolean saveTimeData;	// true keeps time info with points.


	// methods
	synchronized void addNewStroke() {
		// something internal changed, fire events elsewhere.

		// create new vector index for new stroke
		Integer strokeIdx = new Integer(points.size());
		// This records the current point count, so the next point appended becomes this stroke's
		// first point. Call it before adding the stroke's points. For example, with 12 points
		// stored, the new stroke starts at index 12.
		strokes.addElement(strokeIdx);
	}

	synchronized void addNewStrokeByIndex(int index) {
		// something internal changed, fire events elsewhere.

		// create new vector index for new stroke
		Integer strokeIdx = new Integer(index);
		// The index is stored as given and is not checked against points.size() or earlier
		// entries.
		strokes.addElement(strokeIdx);
	}

	public void setLastPointDrawn(int pntIdx) {
		lastPointDrawn	= pntIdx;
	}

	int getLastPointDrawn() {
		return lastPointDrawn;
	}

	/**
	* clearSig() clears the signature data points from an SigDataType
	* object.
	*
	*/
	public synchronized void clearSig() {
		// Points, strokes and hot spot points are cleared together so that no stroke index is left
		// pointing past the end of points. The hot spot list and the signature window are kept.
		points.removeAllElements();
		strokes.removeAllElements();
		hotSpotPoints.removeAllElements();

		// Unfired events are lost in this case.
		newKeyPadPoints = 0;

		// reset points drawn
		lastPointDrawn	= -1;
	}

	/**
	* setNewDataHandler() registers a class containing signature
	* event post processing for this Signature.
	*
	* param	hndlr		Reference of a class that has methods
	*						that can respond to signature events.
	*/
	public void setNewDataHandler(SigDataEventHandler hndlr) {
		handler = hndlr;
	}

	/**
	 * New-data fires only while undrawn points exist. The keypad counter is reset only after it
	 * fires, so with no handler registered it keeps growing and fires once a handler is set.
	 */
	void fireIfNewData() {
		if (handler != null) {
			if (isNewData()) {
				handler.fireNewData();
			}

			if (newKeyPadPoints != 0) {
				handler.fireNewKeyPadData();
				newKeyPadPoints = 0;
			}
		}
	}

	/**
	* getSigData() stores the raw data points and strokes of a SigDataType
	* object in info.
	*
	* param
	*  info			Object used to store raw data points.
	*
	* returns
	*				index of the last point drawn.
	*/
	public synchronized int getSigData(SigInfo info) {

		// The caller receives the live vectors, not copies. The two counts are taken under this
		// object's lock and can lag behind later additions.
		info.pointData = points;
		info.strokeData = strokes;
		info.numPoints = points.size();
		info.numStrokes = strokes.size();
		return lastPointDrawn;
	}

	/**
	* getPoint() retrieves the points in stroke and point and passes
	* the result back via pnt object.
	*
	* param
	*  stroke			The stroke that you want to draw on.
	*  point			The point of the stroke that you want to start from.
	*  pnt				Used to pass back a data point from a SigDataType object.
	*
	*/
	boolean getPoint(int stroke, int point, SigDataPoint pnt) {

		if (stroke >= strokes.size()) {
			return false;
		}

		// Check for point stroke combination
		int ptIdx = ((Integer)strokes.elementAt(stroke)).intValue() + point;
		// The point index is the stroke's start plus the offset. A combination that runs past the
		// stored points fails, even if the point would belong to a later stroke.
		if (ptIdx >= points.size()) {

			return false;
		}

		// The found point is copied into the caller's object.
		SigDataPoint found = (SigDataPoint)points.elementAt(ptIdx);
		pnt.x = found.x;
		pnt.y = found.y;
		pnt.p = found.p;
		pnt.t = found.t;
		pnt.xd = found.xd;
		pnt.yd = found.yd;
		return true;

	}

	/**
	 * The count is the next stroke's start minus this stroke's start. The last stroke runs to the
	 * end of points. For example, starts 0, 5, 9 with 12 points give 5, 4 and 3. A stroke at or
	 * past the count gives 0.
	 */
	int getNumberOfPointsInStroke(int stroke) {
		int numStrokes = strokes.size();
		if (stroke >= numStrokes) {
			return 0;
		}

		if (stroke == (numStrokes - 1)) {
			return points.size() - ((Integer)strokes.elementAt(stroke)).intValue();
		} else {
			return ((Integer)strokes.elementAt(stroke+1)).intValue() -
					((Integer)strokes.elementAt(stroke)).intValue();
		}

	}

	/**
	 * If no stroke matches, this returns the last stroke index, or -1 when there are no strokes.
	 */
	synchronized int getStrokeForPoint(int pnt) {
		int pntsSoFar = 0;
		int pntsToNext = 0;
		int i;

		for(i=0; i<strokes.size(); i++) {
			pntsToNext = pntsSoFar + getNumberOfPointsInStroke(i);
			if((pnt >= pntsSoFar) && (pnt < pntsToNext)) {
				return i;
			}
			pntsSoFar = pntsToNext;

		}
		// if that doesn't work return last stroke;
		return i-1;
	}

	/**
	* totalPoints retrieves the total number of data points of a
	* SigDataType object sig.
	*
	* return
	*   number of data points
	*/
	public int totalPoints() {
		return points.size();
	}


	/**
	* totalPointsClipped retrieves the number of data points of a
	* SigDataType object sig that lie inside the tablet logical size,
	* or all points if clipping mode is off.
	*
	* return
	*   number of data points
	*/
	public int totalPointsClipped(TabletParameters tabParams) {
		int count = 0;

		// With clipping off, every point counts, whatever its position.
		if (!tabParams.tabletClippingMode) {
			return points.size();
		}

		// count points which are inside the tablet logical size
		for (int i = 0; i < points.size(); i++) {
			SigDataPoint pnt = (SigDataPoint)points.elementAt(i);
			// The bounds are strict, so a point lying exactly on 0 or on the logical size is
			// counted as outside.
			if ((pnt.x > 0) && (pnt.x < tabParams.tabletLogicalXSize) &&
				(pnt.y > 0) && (pnt.y < tabParams.tabletLogicalYSize)) {
				count++;
			}
		}
		return count;
	}


	/**
	* isNewData() determines whether there are points that have not
	* been drawn yet.
	*
	* return
	*	true				if there are points after the last point drawn.
	*/
	public boolean isNewData() {

		if (points.size() == 0) {
			return false;
		}

		// is the data dirty?
		if (lastPointDrawn != (points.size() - 1)) {
			return true;
		} else {
					return false;
		}

	}

	/**
	* getTimeStamp retrieves the next time stamp value for a SigDataType
	* object sig.
	*
	* return
	*   timeStamp
	*/
	public String getTimeStamp() {
		return timeStamp;
	}

	/**
	* setTimeStamp sets the next time stamp value for a SigDataType
	* object sig.
	*
	* param
	*  newValue         time stamp text
	*/
	public void setTimeStamp(String newValue) {
		timeStamp = newValue;
	}

	/**
	* getAnnotation retrieves the starting annotation value for a SigDataType
	* object sig.
	*
	* return
	*   annotation
	*/
	public String getAnnotation() {
		return annotation;
	}

	/**
	* setAnnotation sets the starting annotation text
	* for a SigDataType object sig.
	*
	* param
	*  newValue         annotation text
	*/
	public void setAnnotation(String newValue) {
		annotation = newValue;
	}

	/**
	* AddHotSpot() defines a rectangular hot spot that the pen can write in with
	* an associated key code for a SigDataType Object sig.
	*
	*
	* param
	*  tP				TabletParameters object, values from the active tablet.
	*  keyCode			Specifies an action to be associated with the pen
	*					touching the specified location.
	*  coordToUse		Real=0 or LCD=1 coord system to use.
	*  xPos				X coordinate of the Upper left hand corner of the hot spot.
	*  yPos				Y coordinate of the Upper left hand corner of the hot spot.
	*  xSize			Horizontal size of the hot spot.
	*  ySize			Vertical size of the hot spot.
	*
	*/
	public void addHotSpot(TabletParameters tP, int keyCode, int coordToUse, int xPos, int yPos, int xSize, int ySize) {

		int x1 = 0;
		int y1 = 0;
		int x2 = 0;
		int y2 = 0;

		// allocate a new hot spot description
		HotSpotType spot = new HotSpotType();

		// if not real coords then convert LCD to logical tablet
		if (coordToUse == 0) {
			// Real coordinates are stored unchanged as x, y, width and height.
			spot.hotSpot = new SigRectangle(xPos, yPos, xSize, ySize);
		} else {

			// avoid zero divides
			if ((tP.tabletLCDXSize == 0) || (tP.tabletLCDYSize == 0)) {
				// When an LCD size is zero, the hot spot is silently not added.
				return;
			}
			x1 = keyPadConvertToLogical(xPos, tP.tabletLCDXSize, tP.tabletLCDXStart, tP.tabletLCDXStop);
			y1 = keyPadConvertToLogical(yPos, tP.tabletLCDYSize, tP.tabletLCDYStart, tP.tabletLCDYStop);
			x2 = keyPadConvertToLogical(xPos+xSize, tP.tabletLCDXSize, tP.tabletLCDXStart, tP.tabletLCDXStop);
			y2 = keyPadConvertToLogical(yPos+ySize, tP.tabletLCDYSize, tP.tabletLCDYStart, tP.tabletLCDYStop);

			// The far corner is converted separately, and the +1 makes the width inclusive. For
			// example, x1=500 and x2=1575 give a width of 1076.
			spot.hotSpot = new SigRectangle(x1, y1, x2-x1+1, y2-y1+1);
		}

		spot.hotSpotCode = keyCode;
		hotSpotList.addElement(spot);
	}

	/**
	* clearHotSpotList() deletes all of the active key hot spots of
	* a SigDataType object sig. This does not clear the points from
	* the hot spots; for that, see ClearHotSpotPoints().
	*
	*/
	public void clearHotSpotList() {
		hotSpotList.removeAllElements();
	}

	/**
	* setSigWindow declares the extents of a SigDataType object sig's
	* signature rectangle.
	*
	*
	* param
	*  tP				TabletParameters object, values from the active tablet.
	*  coordToUse		Real=0 or LCD=1 coord system to use.
	*  xPos				X coordinate of the Upper left hand corner of the signature rectangle.
	*  yPos				Y coordinate of the Upper left hand corner of the signature rectangle.
	*  xSize			Horizontal size of the signature rectangle.
	*  ySize			Vertical size of the signature rectangle.
	*
	*/
	public void setSigWindow(TabletParameters tP, int coordToUse, int xPos, int yPos, int xSize, int ySize) {

		int x1 = 0;
		int y1 = 0;
		int x2 = 0;
		int y2 = 0;

		// if not real coords then convert LCD to logical tablet
		if (coordToUse == 0) {
			sigWindow = new SigRectangle(xPos, yPos, xSize, ySize);
		} else {

			// avoid zero divides
			if ((tP.tabletLCDXSize == 0) || (tP.tabletLCDYSize == 0)) {
				// When an LCD size is zero, the previous window is left in place.
				return;
			}
			x1 = keyPadConvertToLogical(xPos, tP.tabletLCDXSize, tP.tabletLCDXStart, tP.tabletLCDXStop);
			y1 = keyPadConvertToLogical(yPos, tP.tabletLCDYSize, tP.tabletLCDYStart, tP.tabletLCDYStop);
			x2 = keyPadConvertToLogical(xPos+xSize, tP.tabletLCDXSize, tP.tabletLCDXStart, tP.tabletLCDXStop);
			y2 = keyPadConvertToLogical(yPos+ySize, tP.tabletLCDYSize, tP.tabletLCDYStart, tP.tabletLCDYStop);
			sigWindow  = new SigRectangle(x1, y1, x2-x1+1, y2-y1+1);
		}
	}

	/**
	* clearSigWindow() removes either the signature points or the
	* hot spot points of a SigDataType object sig.
	*
	* param
	*  inside			value = 0 will remove the signature points and strokes,
	*					any other value will remove only the hot spot points.
	*
	*/
	public void clearSigWindow(int inside) {

		// Any nonzero value clears only the hot spot points. Zero clears the signature but leaves
		// the hot spot points.
		if (inside != 0) {
			// only remove the hot spot points
			hotSpotPoints.removeAllElements();
		} else {
			// remove all signature points
			points.removeAllElements();
			strokes.removeAllElements();
			lastPointDrawn	= -1;
		}
	}

	/**
	* clearHotSpotPoints() removes all point values from a point buffer
	* in a SigDataType object sig.
	*
	*/
	public void clearHotSpotPoints() {
		hotSpotPoints.removeAllElements();
	}

	/**
	* queryHotSpot() returns the count of the number of pen samples
	* that have occurred in a SigDataType object sig in the hot spot
	* with a given keyCode. Points added with AddHotSpotPoint are
	* included in this count.
	*
	* param
	*  keyCode			keyCode of the hotspot you want to query.
	*
	* returns
	*					Count of the number of hits.
	*/
	public int queryHotSpot(int keyCode) {
		int count = 0;
		HotSpotType spot;
		SigDataPoint pnt;

		// for all the hot spots in the hot spot list
		for (int i = 0; i < hotSpotList.size(); i++) {
			spot = (HotSpotType)hotSpotList.elementAt(i);

			if (spot.hotSpotCode == keyCode) {
				// check each point to see if it matches
				for (int j = 0; j < points.size(); j++) {
					pnt = (SigDataPoint)points.elementAt(j);
					if (spot.hotSpot.contains(pnt.x, pnt.y)) {
						count++;
					}
				}

				// Check the KeyPad Points as well using the same algorithm...
				for (int j = 0; j < hotSpotPoints.size(); j++) {
					pnt = (SigDataPoint)hotSpotPoints.elementAt(j);
					if (spot.hotSpot.contains(pnt.x, pnt.y)) {
						count++;
					}
				}

			}
		}
		return count;
	}

	/**
	* keyPadConvertToLogical() converts a LCD pixel location in a
	* SigDataType object sig to a logical coordinate.
	*
	* param
	*  lcdPos			Position value in pixels on the LCD.
	*  lcdSize			You must look this value up (see tabletSpecs
	*					function).
	*  lcdStart
	*  lcdStop
	*
	* returns
	*					The converted X or Y coordinate in tablet coords.
	*/
	public int keyPadConvertToLogical(int lcdPos, int lcdSize, int lcdStart, int lcdStop) {
		int pos;

		// Avoid divide by zero
		if (lcdSize == 0) {
			// With a zero size, the position is returned unscaled.
			return lcdPos;
		}

		// scale the LCD position into the logical range [lcdStart, lcdStop]
		pos = lcdPos;
		// Multiplying before dividing keeps integer precision. For example, pos 120, size 240,
		// start 500 and stop 2650 give 120*2150/240+500 = 1575. Large products can overflow int.
		pos *= (lcdStop - lcdStart);
		pos /= lcdSize;
		pos += lcdStart;

		return pos;
	}

	public boolean getSaveSigInfo() {
		return saveSigInfo;
	}

	/**
	* isInSigWindow() determines if the supplied logical coordinates x, y
	* are inside the signature window for a SigDataType object sig.
	*
	* param
	*  x				X coordinate to check for inclusion.
	*  y				Y coordinate to check for inclusion.
	*
	* returns
	*					true if inside.
	*/
	public boolean isInSigWindow(int x, int y) {
		// A width of zero means no window has been set, so no point is inside.
		if ((sigWindow.width > 0) && (sigWindow.contains(x, y))) {
			return true;
		}


		return false;
	}

	/**
	* setSaveSigInfo() sets whether signature information is saved.
	*
	* param
	*  trueToSave		true to save signature info.
	*
	*/
	public void setSaveSigInfo(boolean trueToSave) {
		saveSigInfo = trueToSave;
	}
	/**
	* addHotSpotPoint defines a program driven set of points for
	* signature in a SigDataType object sig.
	*
	* param
	*  x				X coordinate of hot spot data.
	*  y				Y coordinate of hot spot data.
	*  p				Pressure value of data.
	*
	* returns
	*					true if point successfully added, false if inside
	*					signature rectangle.
	*/
	public boolean addHotSpotPoint(int x, int y, long p) {

		 // allocate a new data point
		SigDataPoint point = new SigDataPoint(x, y, p);

		// not in signature window?
		if ((sigWindow.width > 0) && !sigWindow.contains(point.x, point.y)) {
			hotSpotPoints.addElement(point);
			newKeyPadPoints++;
			return true;
		} else {
			return false;
		}
	}

	synchronized void addNewPoint(int newX, int newY, long newP) {

		// allocate a new data point
		SigDataPoint pt = new SigDataPoint(newX, newY, newP);
		// No stroke is started here, so addNewStroke must come first for the point to belong to a
		// new stroke.
		points.addElement(pt);
	}

	public boolean getSavePressureData() {
		return savePressureData;
	}

	public boolean getSaveTimeData() {
		return saveTimeData;
	}

	public void setSavePressureData(boolean state) {
		savePressureData = state;
	}

	public void setSaveTimeData(boolean state) {
		saveTimeData = state;
	}

}
