/*
 * Encodes a SigDataType and two sets of timestamp and annotation drawing parameters into the byte
 * layout SigReader parses, then passes it through the SigCrypt given at construction and can also
 * write it to a file. compressionMode 0 gives an ASCII point list with stroke start indices. Any
 * other value gives per-stroke delta coding that keeps only some of the points. Both encoders
 * write strokes first, then saveSigInfo, savePressureDataToFile and saveTimeDataToFile, each
 * skipped when its SigDataType switch is off, and the reader expects that same order.
 */
package com.calretec.sigplus.util;

import java.io.FileOutputStream;
import java.io.IOException;

public class SigWriter {

	/**
	 * Byte values for the separators of the uncompressed text layout.
	 */
	static final int CR = 13;
	static final int LF = 10;
    static final int SP = 32;

	/**
	 * These must equal SigReader's tags, which it uses to find the optional pressure and time
	 * blocks.
	 */
	static final int TopazDataTag 		= 0xffff;
	static final int TopazPressureTag 		= 0;
	static final int TopazTimeTag 		= 1;

	
	/**
	 * 0 selects the uncompressed layout; any other value also sets the point spacing used by
	 * writeSigCompressed.
	 */
	private int compressionMode;
	private SigCrypt cryptor;
	
	public byte[] writeSigToByteArray(SigDataType sigData, SigDrawParameters drawParams, SigDrawParameters annotParams){
		byte[] sigByteArray = null;
		if(compressionMode==0)
	         sigByteArray = writeSigUncompressed(sigData, drawParams, annotParams);
	      else
	    	  sigByteArray = writeSigCompressed(sigData, drawParams, annotParams);
		
		return cryptor.encryptBuffer(sigByteArray);
	}
	
	/**
	 * The buffer is built and encrypted before the file is opened; the file is created or
	 * overwritten with the result, and an IOException gives false.
	 */
	public boolean writeSigToFile(String filename, SigDataType sigData, SigDrawParameters drawParams, SigDrawParameters annotParams){
		
		byte [] sigByteArray = null;
		FileOutputStream fos = null;
		
		sigByteArray = writeSigToByteArray(sigData, drawParams, annotParams);

		try {
		  fos = new FileOutputStream(filename);
		   
		  fos.write(sigByteArray);
		  fos.close();
		} catch (IOException e) {
			return false;
		}
		
		return true;
	}

	private void writeSpace(SigOutputStream o)
	{
	  o.writeBinaryByte(SP);
	}

	private void writeCrLf(SigOutputStream o)
	{
	  o.writeBinaryByte(CR);
	  o.writeBinaryByte(LF);
	}
	
	public SigWriter(int compressMode, SigCrypt crypt){
		compressionMode = compressMode;
		cryptor = crypt;
	}
		
	/**
	 * Field order: timestamp length byte and bytes, then x, y, size and shown flag (1 or 0) for
	 * the DrawParams timestamp and then for the AnnotParams timestamp, then the same for the
	 * annotation. loadSigInfo reads them back in this exact order, so the two must change
	 * together.
	 */
	public void saveSigInfo(SigOutputStream osw, SigDataType sigData, SigDrawParameters DrawParams, SigDrawParameters AnnotParams)
	{
	  // When info saving is off nothing is written; the reader then finds the data tag of the
	  // pressure or time block, or the end of the data, where this block would be.
	  if(sigData.getSaveSigInfo() == false)
	    return;
	  
	  String timestamp = sigData.getTimeStamp();
	  // Lengths go out as one byte, so only the first 255 characters are written; each char is
	  // also written as one byte.
	  int len = Math.min(timestamp.length(), 255);
	  osw.writeBinaryByte(len);
	  for (int i = 0; i < len;i++)
	    osw.writeBinaryByte(timestamp.charAt(i));

	  osw.writeBinaryShort(DrawParams.getTimeStampX());
	  osw.writeBinaryShort(DrawParams.getTimeStampY());
	  osw.writeBinaryShort(DrawParams.getTimeStampSize());
	  if(DrawParams.getTimeStamp() == true)
	    osw.writeBinaryShort(1);
	  else
	    osw.writeBinaryShort(0);

	  osw.writeBinaryShort(AnnotParams.getTimeStampX());
	  osw.writeBinaryShort(AnnotParams.getTimeStampY());
	  osw.writeBinaryShort(AnnotParams.getTimeStampSize());
	  if(AnnotParams.getTimeStamp() == true)
	    osw.writeBinaryShort(1);
	  else
	    osw.writeBinaryShort(0);

	  String annotation = sigData.getAnnotation();
	  len = Math.min(annotation.length(), 255);
	  osw.writeBinaryByte(len);
	  for (int i = 0; i < len;i++)
	    osw.writeBinaryByte(annotation.charAt(i));

	  osw.writeBinaryShort(DrawParams.getAnnotationX());
	  osw.writeBinaryShort(DrawParams.getAnnotationY());
	  osw.writeBinaryShort(DrawParams.getAnnotationSize());
	  if(DrawParams.getAnnotation() == true)
	    osw.writeBinaryShort(1);
	  else
	    osw.writeBinaryShort(0);

	  osw.writeBinaryShort(AnnotParams.getAnnotationX());
	  osw.writeBinaryShort(AnnotParams.getAnnotationY());
	  osw.writeBinaryShort(AnnotParams.getAnnotationSize());
	  if(AnnotParams.getAnnotation() == true)
	    osw.writeBinaryShort(1);
	  else
	    osw.writeBinaryShort(0);
	}

	/**
	 * Needs a nonzero compressionMode, since it is used as divisor and modulus;
	 * writeSigToByteArray calls this only then. Each stroke is written as its kept point count,
	 * the first point as two shorts, then x and y deltas from the previous kept point, one byte
	 * each.
	 */
	public byte[] writeSigCompressed(SigDataType sigData, SigDrawParameters DrawParams, SigDrawParameters AnnotParams){
		// Builds the signature data in compressed form.
		  int  i, j;
		  int NumPointsInStroke;
		  int count = 0;
		  int mod = compressionMode;
		  SigInfo sigInfo = new SigInfo();
		  SigOutputStream osw = new SigOutputStream();

		  int len = 0;
		  sigData.getSigData(sigInfo);
		  
		  // One slot more than the point count; count never exceeds the points present, since each
		  // point is kept at most once.
		  int numPointsWritten = sigInfo.getNumPoints() + 1;
		  
		  long [] PressureData = new long[numPointsWritten];
		  long [] TimeData     = new long[numPointsWritten];

		  // Write out number of strokes.
		  osw.writeBinaryShort(sigInfo.numStrokes);
		  
		  SigDataPoint pt = null;

	      int tx1;
	      int ty1;
	      
	      // Index in sigInfo.pointData of the current stroke's first point. Stroke points follow
	      // one another in that list, so adding each stroke's count reaches the next stroke.
	      int LastCompressedPositionIndex = 0;
	      
	      // For each stroke in signature
		  for(i = 0; i < sigInfo.numStrokes; i++) 
		  {
	      // Number of points written for this stroke
			NumPointsInStroke = sigInfo.getNumPointsInStroke(i);
			
	        // Points kept per stroke: first, every mod-th interior point, and last. With 10 points
	        // and mod 2: (10-2)/2+2 = 6. A one-point stroke keeps its one point.
	        len = (NumPointsInStroke < 2) ? NumPointsInStroke : ((NumPointsInStroke - 2) / mod) + 2;
	        // Write out the length
	        osw.writeBinaryShort(len);

	        pt = (SigDataPoint)sigInfo.pointData.get(LastCompressedPositionIndex);
	        
	        tx1 = pt.x;
	        ty1 = pt.y;

	        // Write out the first point as a full point to start the stroke
	        osw.writeBinaryShort(tx1);
	        osw.writeBinaryShort(ty1);
	        
	        PressureData[count] = pt.p;
	        TimeData[count] =     pt.t;
	        count++;

	        // From second point to next-to-last in stroke
	        for(j=LastCompressedPositionIndex+1; j < (LastCompressedPositionIndex + NumPointsInStroke-1); j++)
	        {
	          // Keeps interior points whose offset in the stroke is a multiple of mod. With 10
	          // points and mod 2, offsets 2, 4, 6 and 8 are kept, and with the first and last
	          // points that makes the 6 written as len.
	          if(((j-LastCompressedPositionIndex) % mod) == 0)
	          {
	            pt = (SigDataPoint) sigInfo.pointData.get(j);
	            
	            int tx2 = pt.x;
	            int ty2 = pt.y;
	            // Write out our compressed differences
	            int xDelta = tx2-tx1;
	            int yDelta = ty2-ty1;
	            osw.writeBinaryByte(xDelta);
	            osw.writeBinaryByte(yDelta);

	            // Carry forward last coordinates
	            tx1 = tx2;
	            ty1 = ty2;
	            
	            PressureData[count] = pt.p;
	            TimeData[count] =     pt.t;
	            count++;
	          }
	        }

	        // After the loop j is the stroke's last index, start + NumPointsInStroke - 1. Its
	        // delta is taken from the last kept point, so the reader's running sum ends on the
	        // true last point.
	        if (NumPointsInStroke > 1)
	        {
	          // Write out the last point as a compressed point
	          pt = (SigDataPoint) sigInfo.pointData.get(j);
	          
	          int tx2 = pt.x;
	          int ty2 = pt.y;

	          int xDelta = tx2-tx1;
	          int yDelta = ty2-ty1;
	          osw.writeBinaryByte(xDelta);
	          osw.writeBinaryByte(yDelta);

	          PressureData[count] = pt.p;
	          TimeData[count] =     pt.t;
	          count++;
	        }
	          
	        // Advance to the first point of the next stroke.
	        LastCompressedPositionIndex += NumPointsInStroke;
		  }
		  saveSigInfo(osw, sigData, DrawParams, AnnotParams);
		  savePressureDataToFile(osw, sigData, PressureData,count);
		  saveTimeDataToFile(osw, sigData, TimeData, count);
		  
		  return osw.toByteArray();
		}
	
	/**
	 * Writes every point with no skipping. The point count and stroke count each go on their own
	 * CR LF line, then one "x y" line per point and one line per stroke index, then the binary
	 * blocks, so the pressure and time arrays hold one value per point.
	 */
	public byte[] writeSigUncompressed(SigDataType sigData, SigDrawParameters drawParams, SigDrawParameters annotParams){
		
		  SigInfo sigInfo = new SigInfo();
		  SigOutputStream osw = new SigOutputStream();
		  int count = 0;
		  
		  sigData.getSigData(sigInfo);
		  
		  long [] PressureData = new long[sigInfo.getNumPoints() ];
		  long [] TimeData     = new long[sigInfo.getNumPoints() ];

		  osw.writeAsciiInt(sigInfo.numPoints);
		  writeCrLf(osw);

		  osw.writeAsciiInt(sigInfo.numStrokes);
		  writeCrLf(osw);
		  
		  SigDataPoint pt = null;

		  for(int i = 0; i < sigInfo.getNumPoints();i++)
		  {
			pt = (SigDataPoint) sigInfo.pointData.get(i);
		    osw.writeAsciiInt(pt.x);
		    writeSpace(osw);
		    osw.writeAsciiInt(pt.y);
		    writeCrLf(osw);
		    
		    PressureData[count] = pt.p;
		    TimeData[count]     = pt.t;
		    count++;
		  }

		  for(int i = 0; i < sigInfo.numStrokes; i++)
		  {
		    // Each entry is the index of a stroke's first point; the reader accepts values from 0
		    // to the point count.
		    osw.writeAsciiInt((Integer)(sigInfo.strokeData.get(i)));
		    writeCrLf(osw);
		  }
		  saveSigInfo(osw, sigData, drawParams, annotParams);

		  savePressureDataToFile(osw, sigData, PressureData,count);
		  saveTimeDataToFile(osw, sigData, TimeData, count);
		  
		  return osw.toByteArray();
		}
	
	
	/**
	 * Writes the tag pair, then the first count values as 4-byte ints cast down from long. The
	 * reader reads one int per point it rebuilt, so count must match the points written above.
	 */
	public void savePressureDataToFile(SigOutputStream osw, SigDataType sigData, long [] pressureData, int count)
	{
	  if(sigData.savePressureData == false)
	    return;
	  
	  //Topaz Tag
	  osw.writeBinaryShort(TopazDataTag);
	  osw.writeBinaryShort(TopazPressureTag);

	  //Write Data
	  for(int i=0;i<count;i++)
	    osw.writeBinaryInt((int)pressureData[i]);

	}
	
	/**
	 * Works like the pressure block but with TopazTimeTag. It must come after the pressure block,
	 * because the reader looks for pressure first.
	 */
	public void saveTimeDataToFile(SigOutputStream osw, SigDataType sigData, long [] timeData, int count)
	{
	  if(sigData.saveTimeData == false)
	    return;

	  //Topaz Tag
	  osw.writeBinaryShort(TopazDataTag);
	  osw.writeBinaryShort(TopazTimeTag);

	  //Write Data
	  for(int i=0;i<count;i++)
	    osw.writeBinaryInt((int)timeData[i]);

	}

}
