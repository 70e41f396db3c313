package com.calretec.sigplus.util;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/** Basic 'drawing' of point data into a Java graphics context.
Instantiate an SigGraphics instance for drawing 
replacement for java.awt.Graphics
*/

public class SigGraphics
{
  /**
   * When false, scale, translate and rotate accumulate into the local matrix instead of the
   * context, and setPenWidth and the text calls do nothing.
   */
  boolean jdk12; /** true when Graphics2D is available and a graphics context was given **/
  Graphics g; /** we wrap around the actual graphics context **/
  /**
   * Affine matrix in homogeneous form used only when Graphics2D is not used; starts as identity.
   */
  private double [][] transform = { {1,0,0},
                                    {0,1,0},
                                    {0,0,1} };

/** Create a drawing wrapper on top of a real java Graphics object **/
    public SigGraphics( Graphics gToUse )
      {
      g = gToUse;
      if ( g == null )
        {
        jdk12 = false;
        }
      else
        {
        // Only a non-null context can take the Graphics2D path; with null every drawing call would
        // fail, so the matrix path is chosen.
        jdk12 = true;
        // test whether the Graphics2D class can be loaded
        try { Class.forName("java.awt.Graphics2D"); }
        catch ( java.lang.ClassNotFoundException except ) {jdk12=false;}  // cant be running jdk12 then
        }
      }

/**
  Basic utility function for dealing with linear transformation
  @param trans Transformation matrix, 3x3, when added to the transform can allow for scale, rotation, and translation
  */
    private void applyTransform( double [][] trans )
      {
      int i, j, k;
      double [][] newTrans = { new double [3], new double[3], new double[3] };
      double term;
      for ( i = 0; i < 3; i++ )
        {
        for ( j = 0; j < 3; j++ )
          {
          term = 0;
          for ( k = 0; k < 3; k++ )
            {
            // Computes transform times trans, so each new operation applies to points before the
            // ones already accumulated, matching Graphics2D ordering.
            term += transform[i][k]*trans[k][j];  // multiply and accumulate
            }
          newTrans[i][j] = term;  // save result of multiply and accumulate
          }
        }
      transform = newTrans;  // save the new result
      }
    
/** Transform a x,y pair into the real world where it should lie and return the integer x coordanate of that real value
  */
    public int transformX( double x, double y )
      {
      double newX;
      newX = transform[0][0]*x + transform[0][1]*y + transform[0][2];
      // The cast truncates toward zero, so -0.5 becomes 0 rather than -1.
      return((int)newX);  // downconvert to integer values
      }

/** Transform a x,y pair into the real world where it should lie and return the integer y coordanate of that real value
  */
    public int transformY( double x, double y )
      {
      double newY;
      newY = transform[1][0]*x + transform[1][1]*y + transform[1][2];
      return((int)newY);  // downconvert to integer values
      }

// wrap around basic scaling function
    public void scale( double sX, double sY )
      {
      if ( jdk12 )
        {
        // call the actual method
        Graphics2D g2d = (Graphics2D)g;
        g2d.scale( sX, sY );
        }
      else
        {
        double [][] newTrans = { { sX, 0, 0 },
                                 { 0, sY, 0 },
                                 { 0,  0, 1 } };
        applyTransform( newTrans );
        }
      }

// wrap around basic translate function
    public void translate( double tX, double tY )
      {
      if ( jdk12 )
        {
        // call the actual method
        Graphics2D g2d = (Graphics2D)g;
        g2d.translate( tX, tY );
        }
      else
        {
        double [][] newTrans = { { 1, 0, tX },
                                 { 0, 1, tY },
                                 { 0,  0, 1 } };
        applyTransform( newTrans );
        }
      }

// wrap around rotation
    public void rotate( double theta )
      {
      if ( jdk12 )
        {
        // call the actual method
        Graphics2D g2d = (Graphics2D)g;
        g2d.rotate( theta );
        }
      else
        {
        // calculate new transform
        double sinTheta = Math.sin( theta );
        double cosTheta = Math.cos( theta );
        // Rotation angle is in radians and turns the same way as Graphics2D.rotate.
        double [][] newTrans = { {cosTheta, -sinTheta, 0},
                                 {sinTheta, cosTheta, 0},
                                 {0, 0, 1}};        
        applyTransform( newTrans );
        }
      }

/**Change the width of the ink used to draw with. Replacement for .setStroke call
*/
    public void setPenWidth( float width )
      {
      // Without Graphics2D the pen width request is ignored and lines keep the context's default
      // width.
      if ( jdk12 )
        {
        // call the actual method
        Graphics2D g2d = (Graphics2D)g;
        BasicStroke penStroke = new BasicStroke( width );
        g2d.setStroke( penStroke );
        }
      }

/** Draw a line from x1,y1 to x2,y2 replacement for g.drawLine
    @param x1  begining x location of line
    @param y1  begining y location of line
    @param x2  ending x location of line
    @param y2  ending y location of line
*/
    public void drawLine( double x1, double y1, double x2, double y2 )
      {
      int startX, startY;
      int stopX, stopY;
      if ( jdk12 )
        {
        // call the actual method
        Graphics2D g2d = (Graphics2D)g;
        Line2D line = new Line2D.Double( x1, y1, x2, y2 );
        g2d.draw( line );
        }
      else
        {
        // call the linear mapping
        startX = transformX( x1, y1 );
        startY = transformY( x1, y1 );
        stopX  = transformX( x2, y2 );
        stopY  = transformY( x2, y2 );
        // Endpoints are mapped through the accumulated matrix before drawing since the plain
        // context knows nothing of the scale, translate or rotate calls.
        g.drawLine( startX, startY, stopX, stopY );
        }
      }

/** Outputs the timestamp contained in the signature.
*/
    void drawTimeStamp( SigDataType sig, SigDrawParameters params )
      {
      FontRenderContext frc;
      Graphics2D g2D;

      // check to make sure that we meet elgibility requirements
      if ( jdk12 == false ) return;
      g2D  = (Graphics2D)g;
      // check for timestamp basics
      frc = new FontRenderContext( null, false, false );
      // The font render context is built before this early return, so a disabled or empty
      // timestamp still costs one allocation; nothing is drawn in that case.
      if ( ( params.drawTimeStamp == false ) || ( sig.timeStamp == null ) || ( sig.timeStamp.length() == 0 ) ) return;
      Font fnt;
      TextLayout layout;
      int fontSize;
      // With no explicit size the font is 7.5% of the draw height, e.g. drawYSize 200 gives
      // (200*75)/1000 = 15 points; integer division truncates.
      if ( params.drawTimeStampSize == 0 ) { fontSize = (params.drawYSize*75)/1000; }
        else { fontSize = params.drawTimeStampSize; }
      fnt = new Font( "Dialog", Font.PLAIN, fontSize );
      layout = new TextLayout( sig.timeStamp, fnt, frc );
      int fontX, fontY;
      // Zero means "use the default", so an explicit position of exactly 0 cannot be requested;
      // default is a 5% left margin.
      if ( params.drawTimeStampX == 0 ) fontX = (50*params.drawXSize)/1000;
        else fontX = params.drawTimeStampX;
      if ( params.drawTimeStampY == 0 )
        {
        // Default baseline sits 5% of the height above the bottom edge, e.g. drawYSize 200 gives
        // 200 - 10 = 190.
        fontY = (50*params.drawYSize)/1000;
        fontY = params.drawYSize - fontY;
        }
        else { fontY = params.drawTimeStampY; }
      layout.draw( g2D, fontX, fontY );
      }

/** Outputs the annotation contained in the signature.
*/
    void drawAnnotation( SigDataType sig, SigDrawParameters params )
      {
      FontRenderContext frc;
      Graphics2D g2D;

      // check to make sure that we meet elgibility requirements
      if ( jdk12 == false ) return;
      g2D  = (Graphics2D)g;

      // check for annotation
      frc = new FontRenderContext( null, false, false );
      if ( ( params.drawAnnotation == false ) || ( sig.annotation == null ) || ( sig.annotation.length() == 0 ) ) return;
      Font fnt;
      TextLayout layout;
      int fontSize;
      if ( params.drawAnnotationSize == 0 ) { fontSize = (params.drawYSize*75)/1000; }
        else { fontSize = params.drawAnnotationSize; }
      fnt = new Font( "Dialog", Font.PLAIN, fontSize );
      layout = new TextLayout( sig.annotation, fnt, frc );
      int fontX, fontY;
      if ( params.drawAnnotationX == 0 )
        {
        Rectangle2D bounds = layout.getBounds();
        fontX = (50*params.drawXSize)/1000;
        // Right justify by subtracting the text width from a 5% right margin, e.g. drawXSize 400,
        // width 80 gives 400 - 20 - 80 = 300.
        fontX = params.drawXSize - fontX - (int)(bounds.getWidth());  // default is to right justify annotaions
        }
      else fontX = params.drawAnnotationX;
      if ( params.drawAnnotationY == 0 )
        {
        fontY = (50*params.drawYSize)/1000;
        fontY = params.drawYSize - fontY;  // default is to put annotation on the bottom, not top
        }
        else { fontY = params.drawAnnotationY; }
      layout.draw( g2D, fontX, fontY );
      }
    }
