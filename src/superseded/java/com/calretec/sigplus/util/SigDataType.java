/*
 * Holds a captured signature as a flat vector of points plus a stroke vector whose entries are the
 * index in points where each stroke begins, so stroke k runs from strokes[k] up to strokes[k+1] or
 * the end of points. addNewStroke records a start index before addNewPoint appends that stroke's
 * points; drawing code reads both through getSigData and tracks its progress in lastPointDrawn,
 * which isNewData and fireIfNewData compare against the point count. Hot spots are rectangles
 * tagged with key codes. Points falling outside a positive-width signature window are kept in
 * hotSpotPoints, and queryHotSpot counts them.
 */
package com.calretec.sigplus.util;

import java.util.Vector;

public class SigDataType {
  Vector points = new Vector();
  /**
   * Integer start indices into points, in the order strokes were begun.
   */
  Vector strokes = new Vector();
  Vector hotSpotList = new Vector();
  Vector hotSpotPoints = new Vector();
  SigRectangle sigWindow = new SigRectangle(0, 0, 0, 0);
  String annotation;
  String timeStamp;
  /**
   * Index of the newest point already rendered; -1 after a clear means nothing has been drawn.
   */
  int lastPointDrawn = 0;
  /**
   * Count of hot-spot points added since the handler last received a key pad event.
   */
  int newKeyPadPoints = 0;

  SigDataEventHandler handler = null;

  boolean saveSigInfo;
  boolean savePressureData;
  boolean saveTimeData;

  public SigDataType() {
    annotation = "";
    timeStamp = "";
    saveSigInfo = false;
    savePressureData = false;
    saveTimeData = false;
  }

  synchronized void addNewStroke() {
    // The new stroke starts at the index the next added point will take.
    Integer strokeIdx = new Integer(points.size());
    strokes.addElement(strokeIdx);
  }

  synchronized void addNewStrokeByIndex(int index) {
    Integer strokeIdx = new Integer(index);
    strokes.addElement(strokeIdx);
  }

  void setLastPointDrawn(int pntIdx) {
    lastPointDrawn = pntIdx;
  }

  int getLastPointDrawn() {
    return lastPointDrawn;
  }

  public synchronized void clearSig() {
    points.removeAllElements();
    strokes.removeAllElements();
    hotSpotPoints.removeAllElements();
    newKeyPadPoints = 0;
    // Set to -1 rather than 0 so isNewData reports true once the first point arrives; with 0 that
    // point would look already drawn.
    lastPointDrawn = -1;
  }
  public void setNewDataHandler(SigDataEventHandler hndlr) {
    handler = hndlr;
  }

  /**
   * Reports two independent events. New stroke data fires whenever isNewData holds. Key pad data
   * fires when hot-spot points arrived, and that counter is then reset so each batch fires once.
   * With no handler set nothing fires and the counter is kept.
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

  public synchronized int getSigData(SigInfo info) {
    // info receives references to the live vectors, so later additions show through it; the two
    // counts are snapshots taken now.
    info.pointData = points;
    info.strokeData = strokes;
    info.numPoints = points.size();
    info.numStrokes = strokes.size();

    return lastPointDrawn;
  }

  boolean getPoint(int stroke, int point, SigDataPoint pnt) {
    if (stroke >= strokes.size()) {
      return false;
    }

    // Points are addressed relative to the stroke's start index; an index past the end of points
    // yields false.
    int ptIdx = ((Integer) strokes.elementAt(stroke)).intValue() + point;
    if (ptIdx >= points.size()) {
      return false;
    }

    // The found point is copied into the caller's object.
    SigDataPoint found = (SigDataPoint) points.elementAt(ptIdx);
    pnt.x = found.x;
    pnt.y = found.y;
    pnt.p = found.p;
    pnt.t = found.t;
    pnt.xd = found.xd;
    pnt.yd = found.yd;
    return true;
  }

  int getNumberOfPointsInStroke(int stroke) {
    int numStrokes = strokes.size();
    if (stroke >= numStrokes) {
      return 0;
    }

    // The last stroke extends to the end of points, and every other stroke ends where the next one
    // starts. Example: strokes [0,5,9] with 12 points give sizes 5, 4 and 3.
    if (stroke == (numStrokes - 1)) {
      return points.size() - ((Integer) strokes.elementAt(stroke)).intValue();
    }

    return ((Integer) strokes.elementAt(stroke + 1)).intValue()
        - ((Integer) strokes.elementAt(stroke)).intValue();
  }

  synchronized int getStrokeForPoint(int pnt) {
    int pntsSoFar = 0;
    int pntsToNext = 0;
    int i;

    // Walks the strokes, adding up their sizes until pnt falls in a range. With strokes [0,5,9]
    // and 12 points, pnt 7 lies in [5,9) and returns 1. A pnt past every stroke returns the last
    // index, and no strokes gives -1.
    for (i = 0; i < strokes.size(); i++) {
      pntsToNext = pntsSoFar + getNumberOfPointsInStroke(i);
      if ((pnt >= pntsSoFar) && (pnt < pntsToNext)) {
        return i;
      }
      pntsSoFar = pntsToNext;
    }

    return i - 1;
  }

  public int totalPoints() {
    return points.size();
  }

  public int totalPointsClipped(TabletParameters tabParams) {
    int count = 0;

    // Without clipping every point counts; with it, only points strictly inside the logical bounds
    // count, so an x or y equal to 0 or to the size is excluded.
    if (tabParams.tabletClippingMode == false) {
      return points.size();
    }

    for (int i = 0; i < points.size(); i++) {
      SigDataPoint pnt = (SigDataPoint) points.elementAt(i);
      if (((pnt.x > 0) && (pnt.x < tabParams.tabletLogicalXSize)) && ((pnt.y > 0) && (pnt.y < tabParams.tabletLogicalYSize))) {
        count++;
      }
    }
    return count;
  }

  /**
   * True when at least one point lies beyond lastPointDrawn. Example: 10 points with
   * lastPointDrawn 9 give false, and with 6 they give true.
   */
  public boolean isNewData() {
    if (points.size() == 0) {
      return false;
    }

    if (lastPointDrawn != (points.size() - 1)) {
      return true;
    }

    return false;
  }

  public String getTimeStamp() {
    return timeStamp;
  }

  public void setTimeStamp(String newValue) {
    timeStamp = newValue;
  }

  public String getAnnotation() {
    return annotation;
  }

  public void setAnnotation(String newValue) {
    annotation = newValue;
  }

  public void addHotSpot(TabletParameters tP, int keyCode, int coordToUse, int xPos, int yPos, int xSize, int ySize) {
    HotSpotType spot = new HotSpotType();

    // coordToUse 0 takes the rectangle in logical coordinates as given. Any other value treats it
    // as LCD coordinates and maps both corners to logical ones, adding one to each span so the far
    // edge is included. A zero LCD size adds no hot spot.
    if (coordToUse == 0) {
      spot.hotSpot = new SigRectangle(xPos, yPos, xSize, ySize);
    }
    else {
      if (tP.tabletLCDXSize == 0) {
        return;
      }
      if (tP.tabletLCDYSize == 0) {
        return;
      }

      int x1 = keyPadConvertToLogical(xPos, tP.tabletLCDXSize, tP.tabletLCDXStart, tP.tabletLCDXStop);
      int y1 = keyPadConvertToLogical(yPos, tP.tabletLCDYSize, tP.tabletLCDYStart, tP.tabletLCDYStop);
      int x2 = keyPadConvertToLogical(xPos + xSize, tP.tabletLCDXSize, tP.tabletLCDXStart, tP.tabletLCDXStop);
      int y2 = keyPadConvertToLogical(yPos + ySize, tP.tabletLCDYSize, tP.tabletLCDYStart, tP.tabletLCDYStop);
      spot.hotSpot = new SigRectangle(x1, y1, (x2 - x1) + 1, (y2 - y1) + 1);
    }

    spot.hotSpotCode = keyCode;
    hotSpotList.addElement(spot);
  }

  public void clearHotSpotList() {
    hotSpotList.removeAllElements();
  }

  public void setSigWindow(TabletParameters tP, int coordToUse, int xPos, int yPos, int xSize, int ySize) {
    if (coordToUse == 0) {
      sigWindow = new SigRectangle(xPos, yPos, xSize, ySize);
    }
    else {
      // A zero LCD size leaves the previous window in place.
      if (tP.tabletLCDXSize == 0) {
        return;
      }
      if (tP.tabletLCDYSize == 0) {
        return;
      }

      int x1 = keyPadConvertToLogical(xPos, tP.tabletLCDXSize, tP.tabletLCDXStart, tP.tabletLCDXStop);
      int y1 = keyPadConvertToLogical(yPos, tP.tabletLCDYSize, tP.tabletLCDYStart, tP.tabletLCDYStop);
      int x2 = keyPadConvertToLogical(xPos + xSize, tP.tabletLCDXSize, tP.tabletLCDXStart, tP.tabletLCDXStop);
      int y2 = keyPadConvertToLogical(yPos + ySize, tP.tabletLCDYSize, tP.tabletLCDYStart, tP.tabletLCDYStop);
      sigWindow = new SigRectangle(x1, y1, (x2 - x1) + 1, (y2 - y1) + 1);
    }
  }

  public void clearSigWindow(int inside) {
    // inside 0 clears the signature points and strokes; any other value clears only the points
    // captured outside the window.
    if (inside == 0) {
      points.removeAllElements();
      strokes.removeAllElements();
      lastPointDrawn = -1;
    }
    else {
      hotSpotPoints.removeAllElements();
    }
  }

  public void clearHotSpotPoints() {
    hotSpotPoints.removeAllElements();
  }

  public int queryHotSpot(int keyCode) {
    int count = 0;

    // Counts signature points and outside-window points lying in each hot spot with this code; if
    // several hot spots share the code, a point inside more than one is counted once per spot.
    for (int i = 0; i < hotSpotList.size(); i++) {
      HotSpotType spot = (HotSpotType) hotSpotList.elementAt(i);

      if (spot.hotSpotCode == keyCode) {
        int j;


        for (j = 0; j < points.size(); j++) {
          SigDataPoint pnt = (SigDataPoint) points.elementAt(j);
          if (spot.hotSpot.contains(pnt.x, pnt.y)) {
            count++;
          }
        }

        for (j = 0; j < hotSpotPoints.size(); j++) {
          SigDataPoint pnt = (SigDataPoint) hotSpotPoints.elementAt(j);
          if (spot.hotSpot.contains(pnt.x, pnt.y)) {
            count++;
          }
        }
      }
    }
    return count;
  }

  public int keyPadConvertToLogical(int lcdPos, int lcdSize, int lcdStart, int lcdStop) {
    // Linear map from [0, lcdSize] onto [lcdStart, lcdStop], multiplying before dividing to keep
    // integer precision. Example: lcdPos 120, size 240, start 500 and stop 2650 give
    // 120*2150/240+500 = 1575.
    if (lcdSize == 0) {
      return lcdPos;
    }
    else {
      int pos = lcdPos;

      pos *= (lcdStop - lcdStart);
      pos /= lcdSize;
      pos += lcdStart;

      return pos;
    }
  }

  public boolean getSaveSigInfo() {
    return saveSigInfo;
  }

  public boolean isInSigWindow(int x, int y) {
    // A window of zero or negative width counts as no window, so nothing is inside it.
    if (sigWindow.width > 0) {
      if (sigWindow.contains(x, y)) {
        return true;
      }
    }
    return false;
  }

  public void setSaveSigInfo(boolean trueToSave) {
    saveSigInfo = trueToSave;
  }

  public boolean addHotSpotPoint(int x, int y, long p) {
    SigDataPoint point = new SigDataPoint(x, y, p);
    // Keeps the point only when a window exists and the point lies outside it. The return value
    // tells the caller whether it was taken, and each kept point raises the count that
    // fireIfNewData reports.
    if (sigWindow.width > 0) {
      if (!sigWindow.contains(point.x, point.y)) {
        hotSpotPoints.addElement(point);
        newKeyPadPoints++;
        return true;
      }
      else {
        return false;
      }
    }
    else {
      return false;
    }
  }

  synchronized void addNewPoint(int newX, int newY, long newP) {
    SigDataPoint pt = new SigDataPoint(newX, newY, newP);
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
