/*
 * Renders a SigDataType signature onto an AWT canvas and also as a PDF content stream. paint reads
 * the points through getSigData and clears the background when starting over. It then builds a
 * transform on a SigGraphics wrapper: either a per-axis scale that fits the tablet's logical area
 * into the draw size, or a uniform justify scale and shift from applyJustifyMode, followed by the
 * rotation offset and the rotation itself. drawSig draws lines between the xd/yd values of
 * consecutive points in each stroke, resuming at lastPointDrawn so repeated paints only add new
 * segments, and then advances that marker. getPdfString repeats the transform on a SigGraphics
 * built without a Graphics to turn every point into PDF move and line operators.
 */
package com.calretec.sigplus.util;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

public class SigDrawType extends Canvas {
  private static final double Pi = 3.14159;
  private static final double RadPerDegree = 0.017453277777777776;


  private static final int NoJustify = 0;
  private static final int AutoJustify = 1;
  private static final int JustifyUpperLeft = 2;
  private static final int JustifyUpperRight = 3;
  private static final int JustifyLowerRight = 4;
  private static final int JustifyLowerLeft = 5;
  private static final int JustifyScale = 6;

  private SigDataType sig;
  private TabletParameters tabParams;
  private SigInfo sigData;

  /**
   * The low four bits of drawJustifyMode select one of the Justify values above.
   */
  private static final int JustifyMask = 0x000F;
  /**
   * When this bit is set in drawJustifyMode, justification also applies while tabletState is 1.
   */
  private static final int JustifyOverride = 0x0010;

  /**
   * Gain stored by applyJustify; drawSig divides the pen width by it.
   */
  private float drawZoom;

  public SigDrawType(SigDataType newSig, TabletParameters newParams) {
    sig = newSig;
    tabParams = newParams;
    sigData = new SigInfo();
    drawZoom = 1.0f;

    // Marks every existing point as drawn, which makes the next paint take the full-redraw path
    // and draw from the first point.
    sig.getSigData(sigData);

    if (sigData.numPoints != 0) {
      sig.setLastPointDrawn(sigData.numPoints - 1);
    }
    else {
      sig.setLastPointDrawn(0);
    }
  }

  public void update(Graphics g, SigDrawParameters params, int tabletState) {
    // With no signature this falls back to Canvas.update; otherwise it paints directly.
    if (sig == null) {
      super.update(g);
    }
    else {
      paint(g, params, tabletState);
    }
  }

  public void paint(Graphics g, SigDrawParameters params, int tabletState) {
    SigGraphics g2D = new SigGraphics(g);

    double angle;
    double xOffset, yOffset;
    double xScale, yScale;

    if (sig == null) {
      return;
    }

    int lastPointDrawn = sig.getSigData(sigData);
    g.setColor(Color.black);

    // A full redraw happens when tabletState is 0 or when no point has arrived since drawSig last
    // advanced the marker. The area is then filled white unless transparent mode is on, and the
    // time stamp and annotation are drawn. Otherwise earlier segments stay on screen and only new
    // ones are added.
    if ((tabletState == 0) || (lastPointDrawn == (sigData.numPoints - 1))) {
      if (params.drawTransparentMode == false) {
        g.setColor(Color.white);
        g.fillRect(0, 0, params.drawXSize, params.drawYSize);
        g.setColor(Color.black);
      }
      g2D.drawTimeStamp(sig, params);
      g2D.drawAnnotation(sig, params);
    }


    // At 90 and 270 degrees the logical X and Y sizes swap roles in the scale factors, and the
    // offset moves the rotated image back into view. Example at 0 degrees: logical 2000 by 1000
    // drawn at 400 by 200 gives a scale of 0.2 on both axes.
    switch (params.drawRotation) {
      case 90:
        angle = degreesToRad(90.0);
        xOffset = tabParams.tabletLogicalYSize;
        yOffset = 0.0;
        xScale = (double) params.drawXSize / tabParams.tabletLogicalYSize;
        yScale = (double) params.drawYSize / tabParams.tabletLogicalXSize;
        break;

      case 180:
        angle = degreesToRad(180.0);
        xOffset = tabParams.tabletLogicalXSize;
        yOffset = tabParams.tabletLogicalYSize;
        xScale = (double) params.drawXSize / tabParams.tabletLogicalXSize;
        yScale = (double) params.drawYSize / tabParams.tabletLogicalYSize;
        break;

      case 270:
        angle = degreesToRad(270.0);
        xOffset = 0.0;
        yOffset = tabParams.tabletLogicalXSize;
        xScale = (double) params.drawXSize / tabParams.tabletLogicalYSize;
        yScale = (double) params.drawYSize / tabParams.tabletLogicalXSize;
        break;

      default:
        angle = degreesToRad(0.0);
        xOffset = 0.0;
        yOffset = 0.0;
        xScale = (double) params.drawXSize / tabParams.tabletLogicalXSize;
        yScale = (double) params.drawYSize / tabParams.tabletLogicalYSize;
        break;
    }

    // Justification replaces the plain scale when a mode is set and tabletState is not 1, or
    // whenever the override bit is set. The offset and rotation below follow the scale in both
    // cases.
    if (((tabletState != 1) && (params.drawJustifyMode != 0)) || ((params.drawJustifyMode & JustifyOverride) != 0)) {

      applyJustifyMode(g2D, params);

    }
    else {
      g2D.scale(xScale, yScale);
    }

    g2D.translate(xOffset, yOffset);
    g2D.rotate(angle);

    drawSig(g2D, params, lastPointDrawn);
  }

  void drawSig(SigGraphics g2D, SigDrawParameters params, int lastPointDrawn) {
    if (g2D == null) {
      System.out.println("g2D null");
      return;
    }

    // Pen width is divided by drawZoom, the gain last stored by applyJustify.
    g2D.setPenWidth(params.drawPenWidth / drawZoom);

    if ((sigData.strokeData == null) || (sigData.pointData == null)) {
      return;
    }


    int numStrokes = sigData.numStrokes;
    if (numStrokes == 0) {
      return;
    }


    // strokes holds each stroke's start index, and strokeSize holds the gap to the next start,
    // with the last stroke running to numPoints. Example: starts [0,5] with 8 points give sizes 5
    // and 3.
    int[] strokes = new int[numStrokes];
    int[] strokeSize = new int[numStrokes];

    int i;

    for (i = 0; i < numStrokes; i++) {
      strokes[i] = ((Integer) sigData.strokeData.elementAt(i)).intValue();
    }

    for (i = 0; i < (numStrokes - 1); i++) {
      strokeSize[i] = strokes[i + 1] - strokes[i];
    }
    strokeSize[i] = sigData.numPoints - strokes[i];


    int firstStroke, firstPoint;

    // If everything was already drawn, this is a full redraw from the first point; otherwise
    // drawing resumes in the stroke holding lastPointDrawn. Example: with starts [0,5] and
    // lastPointDrawn 6, the stroke is 1 and the offset is 1, so only the segment from point 6 to
    // point 7 is added.
    if (lastPointDrawn == (sigData.numPoints - 1)) {
      firstStroke = 0;
      firstPoint = 0;
    }
    else {
      firstStroke = sig.getStrokeForPoint(lastPointDrawn);

      // A lastPointDrawn of 0 or -1 starts at the beginning; the clamp below also catches negative
      // offsets.
      if (lastPointDrawn > 0) {
        firstPoint = lastPointDrawn - strokes[firstStroke];
      }
      else {
        firstPoint = 0;
      }
    }


    for (i = firstStroke; i < numStrokes; i++) {
      int startPoint;

      if (i == firstStroke) {
        startPoint = firstPoint;
        if (startPoint < 0) {
          startPoint = 0;
        }
      }
      else {
        startPoint = 0;
      }

      // Each segment joins point j to j+1, so a stroke of n points yields n-1 lines and a
      // single-point stroke draws nothing.
      for (int j = startPoint; j < (strokeSize[i] - 1); j++) {
        SigDataPoint a = (SigDataPoint) sigData.pointData.elementAt(strokes[i] + j);
        SigDataPoint b = (SigDataPoint) sigData.pointData.elementAt(strokes[i] + j + 1);

        g2D.drawLine(a.xd, a.yd, b.xd, b.yd);
      }
    }

    // Marks all current points as drawn so the next paint adds only later ones.
    sig.setLastPointDrawn(sigData.numPoints - 1);
  }

  double degreesToRad(double degrees) {
    return degrees * RadPerDegree;
  }

  /**
   * Fits the bounding box of all points into the draw area with one gain for both axes. The gain
   * is chosen so the box plus drawJustifyX and drawJustifyY margins on each side fits in both
   * directions. Example: a 400 by 200 draw area, extents of 1800 by 600 and margins of 100 give
   * gains of 0.2 and 0.25. The smaller, 0.2, is used, so the display covers 2000 by 1000 logical
   * units, and AutoJustify sets xA to minX-100 and yA to minY-200 to center the box.
   */
  void applyJustifyMode(SigGraphics g2D, SigDrawParameters params) {

    SigInfo info = new SigInfo();
    int justifyMode = params.drawJustifyMode & JustifyMask;

    if (justifyMode == NoJustify) {
      return;
    }

    sig.getSigData(info);

    int maxX = 0, maxY = 0;

    if (info.numPoints == 0) {
      return;
    }


    for (int i = 0; i < info.numPoints; i++) {
      SigDataPoint pnt = (SigDataPoint) info.pointData.elementAt(i);

      if (pnt.x > maxX) {
        maxX = pnt.x;
      }

      if (pnt.y > maxY) {
        maxY = pnt.y;
      }
    }


    // Seeding the minima with the maxima is enough, since no point exceeds the maximum.
    int minX = maxX;
    int minY = maxY;

    for (int i = 0; i < info.numPoints; i++) {
      SigDataPoint pnt = (SigDataPoint) info.pointData.elementAt(i);

      if (pnt.x < minX) {
        minX = pnt.x;
      }

      if (pnt.y < minY) {
        minY = pnt.y;
      }
    }


    double xExt = maxX - minX;
    double yExt = maxY - minY;

    // A signature with no width or no height returns early, and no scale is set.
    if ((xExt == 0.0) || (yExt == 0.0)) {
      return;
    }

    double xGain = params.drawXSize / (xExt + (params.drawJustifyX * 2.0));
    double yGain = params.drawYSize / (yExt + (params.drawJustifyY * 2.0));


    double gain;

    if (xGain < yGain) {
      gain = xGain;
    }
    else {
      gain = yGain;
    }


    double displayXSize = params.drawXSize / gain;
    double displayYSize = params.drawYSize / gain;


    double xA, xB, yA, yB;

    // Each case picks the region xA..xB by yA..yB. The corner variants keep the margin on their
    // named sides and put the spare display space on the opposite side.
    switch (justifyMode) {
      case AutoJustify:
        xA = minX - (displayXSize - xExt) / 2.0;
        yA = minY - (displayYSize - yExt) / 2.0;
        xB = maxX + (displayXSize - xExt) / 2.0;
        yB = maxY + (displayYSize - yExt) / 2.0;
        break;

      case JustifyUpperLeft:
        xA = (double) minX - params.drawJustifyX;
        yA = (double) minY - params.drawJustifyY;
        xB = (double) maxX + params.drawJustifyX;
        yB = (double) maxY + params.drawJustifyY;
        break;

      case JustifyUpperRight:
        xA = minX - (displayXSize - (xExt + params.drawJustifyX));
        yA = (double) minY - params.drawJustifyY;
        xB = (double) maxX + params.drawJustifyX;
        yB = (double) maxY + params.drawJustifyY;
        break;

      case JustifyLowerRight:
        xA = minX - (displayXSize - (xExt + params.drawJustifyX));
        yA = minY - (displayYSize - (yExt + params.drawJustifyY));
        xB = (double) maxX + params.drawJustifyX;
        yB = (double) maxY + params.drawJustifyY;
        break;

      case JustifyLowerLeft:
        xA = (double) minX - params.drawJustifyX;
        yA = minY - (displayYSize - (yExt + params.drawJustifyY));
        xB = maxX + (displayXSize - (xExt + params.drawJustifyX));
        yB = (double) maxY + params.drawJustifyY;
        break;

      // JustifyScale replaces the fitted gain. The shown width is drawJustifyX times
      // tabletResolution / 1000 logical units, and the height keeps the draw area's aspect ratio.
      // Example: drawJustifyX 2000 at resolution 500 shows 1000 units across.
      case JustifyScale:
        xA = minX;
        yA = minY;

        double xSize = (double) params.drawJustifyX * tabParams.tabletResolution / 1000.0;
        double ySize = xSize * params.drawYSize / params.drawXSize;

        xB = xA + xSize;
        yB = yA + ySize;
        gain = (double) (params.drawXSize / xSize);
        break;

      default:
        return;
    }

    applyJustify(g2D, params, gain, xA, yA, xB, yB);
  }

  /**
   * Applies a uniform scale and then a shift placing the chosen region at the origin ahead of
   * paint's rotation offset. At 0 degrees the shift is -xA, -yA. Other angles use the corner that
   * the later rotation brings to the origin, measured from the tablet's logical edge. The gain is
   * also kept in drawZoom for drawSig's pen width.
   */
  void applyJustify(SigGraphics g2D, SigDrawParameters params, double gain, double xA, double yA, double xB, double yB) {
    double xTrans, yTrans;



    drawZoom = (float) gain;
    g2D.scale(gain, gain);

    switch (params.drawRotation) {
      case 90:
        xTrans = -(tabParams.tabletLogicalYSize - yB);
        yTrans = -xA;
        break;

      case 180:
        xTrans = -(tabParams.tabletLogicalXSize - xB);
        yTrans = -(tabParams.tabletLogicalYSize - yB);
        break;

      case 270:
        xTrans = -(yA);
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
   * Works from the sigData filled by the last getSigData call, made in the constructor or in
   * paint. Every stroke is drawn from its start regardless of lastPointDrawn, and null is returned
   * when there are no strokes.
   */
  public String getPdfString(SigDrawParameters params) {
    SigGraphics g2D = new SigGraphics(null);
    SigDrawParameters pdfParams = params.copy();
    double angle;
    double xOffset, yOffset;
    double xScale, yScale;
    String result = new String();
    SigDataPoint oldPoint = null;

    // The sizes are multiplied by 10 so the integer coordinates from the transform carry one
    // decimal digit, later printed as x/10 "." x%10; for example, 1234 becomes 123.4.
    pdfParams.drawXSize *= 10;
    pdfParams.drawYSize *= 10;


    switch (pdfParams.drawRotation) {
      case 90:
        angle = degreesToRad(90.0);
        xOffset = tabParams.tabletLogicalYSize;
        yOffset = 0.0;
        xScale = (double) pdfParams.drawXSize / tabParams.tabletLogicalYSize;
        yScale = (double) pdfParams.drawYSize / tabParams.tabletLogicalXSize;
        break;

      case 180:
        angle = degreesToRad(180.0);
        xOffset = tabParams.tabletLogicalXSize;
        yOffset = tabParams.tabletLogicalYSize;
        xScale = (double) pdfParams.drawXSize / tabParams.tabletLogicalXSize;
        yScale = (double) pdfParams.drawYSize / tabParams.tabletLogicalYSize;
        break;

      case 270:
        angle = degreesToRad(270.0);
        xOffset = 0.0;
        yOffset = tabParams.tabletLogicalXSize;
        xScale = (double) pdfParams.drawXSize / tabParams.tabletLogicalYSize;
        yScale = (double) pdfParams.drawYSize / tabParams.tabletLogicalXSize;
        break;

      default:
        angle = degreesToRad(0.0);
        xOffset = 0.0;
        yOffset = 0.0;
        xScale = (double) pdfParams.drawXSize / tabParams.tabletLogicalXSize;
        yScale = (double) pdfParams.drawYSize / tabParams.tabletLogicalYSize;
        break;
    }

    if (pdfParams.drawJustifyMode == NoJustify) {
      g2D.scale(xScale, yScale);
    }
    else {
      // applyJustifyMode also stores its gain in drawZoom, which later canvas paints use for the
      // pen width.
      applyJustifyMode(g2D, pdfParams);
    }


    g2D.translate(xOffset, yOffset);
    g2D.rotate(angle);


    if ((sigData.strokeData == null) || (sigData.pointData == null)) {
      return null;
    }


    int numStrokes = sigData.numStrokes;
    if (numStrokes == 0) {
      return null;
    }


    {
      // The PDF line width is half the pen width, written with a .5 fraction for odd widths: width
      // 3 gives "1.5 w". The stream opens with q to save the graphics state and ends with S to
      // stroke the path and Q to restore.
      int widthInt = (int) pdfParams.drawPenWidth / 2;
      int widthFrac;

      if ((pdfParams.drawPenWidth % 2) == 1) {
        widthFrac = 5;
      }
      else {
        widthFrac = 0;
      }

      result = "q " + widthInt + "." + widthFrac + " w 0 g ";
    }


    int[] strokes = new int[numStrokes];
    int[] strokeSize = new int[numStrokes];

    int i;

    for (i = 0; i < numStrokes; i++) {
      strokes[i] = ((Integer) sigData.strokeData.elementAt(i)).intValue();
    }

    for (i = 0; i < (numStrokes - 1); i++) {
      strokeSize[i] = strokes[i + 1] - strokes[i];
    }
    strokeSize[i] = sigData.numPoints - strokes[i];


    {
      int firstStroke = 0;
      int firstPoint = 0;


      for (i = firstStroke; i < numStrokes; i++) {
        int startPoint;

        if (i == firstStroke) {
          startPoint = firstPoint;
          if (startPoint < 0) {
            startPoint = 0;
          }
        }
        else {
          startPoint = 0;
        }

        for (int j = startPoint; j < strokeSize[i]; j++) {
          SigDataPoint a = (SigDataPoint) sigData.pointData.elementAt(strokes[i] + j);

          int x = g2D.transformX(a.xd, a.yd);
          int y = g2D.transformY(a.xd, a.yd);

          // PDF coordinates start at the bottom edge
          y = pdfParams.drawYSize - y;

          // The first point of each stroke starts a new subpath with m. Later points add l
          // segments, skipping an element that is the same object as the previous one.
          if (j == 0) {

            result += x / 10 + "." + x % 10 + " " + y / 10 + "." + y % 10 + " m ";

            oldPoint = a;
          }
          else {
            if (a != oldPoint) {
              result += x / 10 + "." + x % 10 + " " + y / 10 + "." + y % 10 + " l ";

              oldPoint = a;
            }
          }
        }
      }

      result += "S Q";
      return result;
    }
  }
}
