package com.calretec.sigplus.util;

import java.util.Vector;

/*
Holds the point and stroke data of a decompressed signature.

Point data is processed and kept for each point inside of a stroke.
Retrievable from inside this info block for libraries wishing to obtain and process compressed signature points 
*/

public class SigInfo
{
  int numPoints;   /** number of points in a sig **/
  int numStrokes;  /** number of strokes in a sig **/

  Vector pointData;  /** a vector of SigDataPoints **/
  Vector strokeData; /** a vector of integers (index's in to the pointData vector) marking the first point in each stroke **/

/**
  @return the number of points in the signature
  */
    public int getNumPoints()
      {
      return ( numPoints );
      }

/**
  @param stroke numbered starting at zero, number of the stroke to obtain data for
  @return the number of points in that stroke, zero when the stroke does not exist
  */
    public int getNumPointsInStroke( int stroke )
      {
      // Negative stroke numbers are not rejected here and reach elementAt.
      if ( stroke >= numStrokes ) return (0);
      // The last stroke has no following start index, so its length runs to the end of the point
      // vector.
      if ( stroke == numStrokes - 1 )
        return( pointData.size() - ((Integer)(strokeData.elementAt(stroke))).intValue() );  // special case for last stroke
      else
        return( ((Integer)(strokeData.elementAt(stroke+1))).intValue() - ((Integer)(strokeData.elementAt(stroke))).intValue() );
      }

/**
  @return the number of strokes in the signature
  */
    public int getNumStrokes()
      {
      return ( numStrokes );
      }

/**
  @return The internal vector of points
  */
    public Vector getPointData()
      {
      // Returns the live vector, not a copy; changes made by callers affect this object.
      return (pointData);
      }

/**
  @return The internal vector of stroke start indices
  */
    public Vector getStrokeData()
      {
      return (strokeData);
      }

/**
  @return the horizontal extent (max x - min x) of the signature, zero when there are no points
  */
    public int getXExtent()
      {
      int i,maxX,minX;
      maxX = 0;
      // Starting minimum assumes coordinates lie within 0..65536; a maximum of 0 also assumes no
      // negative values.
      minX = 65536;
      SigDataPoint pnt;
      // With no points the sentinels would give 0 - 65536, so this return keeps the result at
      // zero.
      if ( numPoints == 0 ) return( 0 );
      for ( i = 0; i < numPoints; i++ )
        {
        pnt = (SigDataPoint) pointData.elementAt(i);
        if ( pnt.x > maxX ) maxX = pnt.x;
        if ( pnt.x < minX ) minX = pnt.x;
        }
      return( maxX-minX );
      }

/**
  @return the vertical extent (max y - min y) of the signature, zero when there are no points
  */
    public int getYExtent()
      {
      int i,maxY,minY;
      maxY = 0;
      // Same 0..65536 coordinate range assumption as for the x extent.
      minY = 65536;
      SigDataPoint pnt;
      if ( numPoints == 0 ) return( 0 );
      for ( i = 0; i < numPoints; i++ )
        {
        pnt = (SigDataPoint)pointData.elementAt(i);
        if ( pnt.y > maxY ) maxY = pnt.y;
        if ( pnt.y < minY ) minY = pnt.y;
        }
      return( maxY-minY );
      }

/**
  @param strokeNumber the stroke number to search in, started at zero
  @param pointNumber the point inside the stroke to return. ( 0 .. ( getNumPointsInStroke(stroke) -1 ) )
  @return a SigDataPoint object to iterate through the ink starting at zero.
  */
    public SigDataPoint getPointInStroke( int strokeNumber, int pointNumber )
      {
      if ( ( strokeNumber < 0 ) || ( strokeNumber >= numStrokes ) ) return( null );
      int idx;
      idx = ((Integer)strokeData.elementAt(strokeNumber)).intValue();
      // pointNumber is not checked against the stroke length, so a too large value reads into the
      // next stroke.
      idx = idx + pointNumber;
      return( (SigDataPoint)pointData.elementAt( idx ) );
      }
  }
