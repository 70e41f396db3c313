/*
 * Decodes a signature buffer, optionally read from a file, into a SigDataType and two sets of
 * timestamp and annotation drawing parameters. The buffer first goes through the SigCrypt given at
 * construction. It is then parsed by readSigUncompressed when compressionMode is 0, or by
 * readSigCompressed otherwise. Both parsers rebuild points and strokes first, then call
 * loadSigInfo, loadPressureDataFromFile and loadTimeDataFromFile in that order on the same
 * SigInputStream. Each of these three looks at what comes next and leaves the stream where it was
 * if its block is absent.
 */
package com.calretec.sigplus.util;

import java.io.FileInputStream;
import java.io.IOException;

public class SigReader {
	
	/**
	 * A 0xffff short opens an optional trailing block, and the short after it picks the kind,
	 * TopazPressureTag or TopazTimeTag; these values match SigWriter's.
	 */
	static final int TopazDataTag 		= 0xffff;
	static final int TopazPressureTag 		= 0;
	static final int TopazTimeTag 		= 1;

	/**
	 * 0 selects the ASCII point-list layout and any other value the compressed stroke layout; it
	 * must match the mode the data was written with.
	 */
	private int compressionMode;
	private SigCrypt cryptor;

	public boolean readSigFromByteArray(byte []a, SigDataType sigData, SigDrawParameters DrawParams, SigDrawParameters AnnotParams){
		// Decryption runs before any parsing; a null result leaves sigData and both parameter
		// objects untouched, and is reported as false.
		a = cryptor.decryptBuffer(a);
		if(a == null)
			return false;
		
		if(compressionMode==0)
	         readSigUncompressed(a, sigData, DrawParams, AnnotParams);
	      else
	    	  readSigCompressed(a, sigData, DrawParams, AnnotParams);
		return true;
	}

	public boolean readSigFromFile(String filename,
									 SigDataType sigData, 
									 SigDrawParameters DrawParams, 
									 SigDrawParameters AnnotParams){
		      byte [] a = null;
		      FileInputStream fis = null;
		      
		      try{
			      // The whole file is read into one buffer sized by available(), then goes through
			      // readSigFromByteArray, so decryption and the layout choice match in-memory
			      // data.
			      fis = new FileInputStream(filename);
			      
			      a = new byte[fis.available()];
	  
			      fis.read(a);
	  
			      if(!readSigFromByteArray(a, sigData, DrawParams, AnnotParams))
			    	  return false;
			      
			      fis.close();
			      
		      }catch(IOException e){
		    	  // Any parse problem that is not an IOException propagates to the caller.
		    	  return false;
		      }finally{
		    	  // Closed on every path; closing twice does nothing.
		    	  try{ if(fis != null) fis.close(); }catch(IOException e){ }
		      }
		      return true;
	}
	
	public SigReader(int compressMode, SigCrypt crypt){
		  compressionMode = compressMode;
		  cryptor = crypt;
	}
	
	/**
	 * Reads exactly len bytes and turns each into one char. In uncompressed mode with len 3 and
	 * bytes 'a', CR, LF: i=0 adds 'a', i=1 reads CR then LF, moves to i=2 and adds LF, giving
	 * "a\n". A CR as the last byte is kept as it is.
	 */
	public String loadAnnotationString(SigInputStream isr, int len)
	{
	  int data;
	  String buffer = "";
	  int i;

	  for (i = 0; i < len; i++) {
	    data = isr.readBinaryByte();
	    // In uncompressed data a CR LF pair is read as a single LF
	    if(compressionMode==0 && data == '\r' && i + 1 < len) {
	      // The second byte takes an extra loop slot, as the writer counted it, so the character
	      // count still matches the bytes read.
	      int next = isr.readBinaryByte();
	      // A CR not followed by LF keeps both bytes, so CR then 'b' adds CR and 'b'.
	      if (next != '\n') {
	        buffer = buffer + (char) data;
	      }
	      i++;
	      data = next;
	    }
	    buffer = buffer + (char)data;
	  }
	  
	  return buffer;
	}
	
	/**
	 * Reads the block saveSigInfo writes: the timestamp string, then four shorts each for
	 * DrawParams and AnnotParams (x, y, size and a nonzero shown flag), then the annotation string
	 * and the same eight shorts. Each string has a one-byte length in front, and the field order
	 * must stay in step with saveSigInfo.
	 */
	public void loadSigInfo(SigInputStream isr, SigDataType sigData, 
							SigDrawParameters DrawParams, 
							SigDrawParameters AnnotParams)
	{
	  int cnt;

	  // Clear any previous timestamp and annotation
	  sigData.setAnnotation("");
	  sigData.setTimeStamp("");

	  // Without saved info the writer puts a tagged pressure or time block here, so a data tag
	  // means there is no info block.
	  isr.mark(256);
	  if(isr.readBinaryShort() == TopazDataTag)
	  {
	    isr.reset();
	    return;
	  }
	  isr.reset();

	  cnt = isr.readBinaryUnsignedByte();
	  // As an int, 0xffffffff is -1, so this stops only if the read gives -1; timestamp and
	  // annotation then stay empty and the draw parameters keep their values.
	  if(cnt==0xffffffff)
	    return;
	  
	  sigData.setTimeStamp(loadAnnotationString(isr, cnt));

	  DrawParams.setTimeStampX(isr.readBinaryShort());
	  DrawParams.setTimeStampY(isr.readBinaryShort());
	  DrawParams.setTimeStampSize(isr.readBinaryShort());
	  if (isr.readBinaryShort() == 0)
		  DrawParams.setTimeStamp(false);
	  else
		  DrawParams.setTimeStamp(true);

	  AnnotParams.setTimeStampX(isr.readBinaryShort());
	  AnnotParams.setTimeStampY(isr.readBinaryShort());
	  AnnotParams.setTimeStampSize(isr.readBinaryShort());
	  if (isr.readBinaryShort() == 0)
		  AnnotParams.setTimeStamp(false);
	  else
		  AnnotParams.setTimeStamp(true);

	  cnt = isr.readBinaryUnsignedByte();
	  sigData.setAnnotation(loadAnnotationString(isr, cnt));
	  
	  DrawParams.setAnnotationX(isr.readBinaryShort());
	  DrawParams.setAnnotationY(isr.readBinaryShort());
	  DrawParams.setAnnotationSize(isr.readBinaryShort());
	  if (isr.readBinaryShort() == 0)
	    DrawParams.setAnnotation((false));
	  else
	    DrawParams.setAnnotation(true);

	  AnnotParams.setAnnotationX(isr.readBinaryShort());
	  AnnotParams.setAnnotationY(isr.readBinaryShort());
	  AnnotParams.setAnnotationSize(isr.readBinaryShort());
	  if (isr.readBinaryShort() == 0)
	    AnnotParams.setAnnotation(false);
	  else
	    AnnotParams.setAnnotation(true);
	}
	
	/**
	 * Layout: a stroke count short, then for each stroke a point count short, the first point as
	 * two shorts, and a one-byte x delta and y delta for each further point. Each point is the
	 * previous one plus its deltas, so (100, 50) with deltas 3 and 2 gives (103, 52). Negative
	 * results are clamped to 0.
	 */
	public void readSigCompressed(byte[] Data, 
									SigDataType sigData, 
									SigDrawParameters DrawParams, 
									SigDrawParameters AnnotParams){
		  SigInputStream isr;
		  SigInfo sigInfo;
		  
		  isr = new SigInputStream(Data);
		  sigInfo = new SigInfo();
		  
		  sigData.clearSig();

		  int NumPointsInStroke;

		  int numStrokes = isr.readBinaryShort();
		  // 0x3000 is 12288; on this return the signature stays cleared, the draw parameters are
		  // untouched, and readSigFromByteArray still returns true.
		  if(numStrokes > 0x3000)
		    return; // Max Strokes exceeded
		  
		  for (int i = 0; i < numStrokes; i++) {
			sigData.addNewStroke();
		    NumPointsInStroke = isr.readBinaryShort();

		    int x1 = isr.readBinaryShort();
		    int y1 = isr.readBinaryShort();
		    if (x1 < 0)
		      x1 = 0; 
		    if (y1 < 0)
		      y1 = 0;
		    
		    sigData.addNewPoint(x1, y1, 0);
		    for (int j = 1; j < NumPointsInStroke; j++) {
		      int x2 = x1 + isr.readBinaryByte(); 
		      int y2 = y1 + isr.readBinaryByte();
		      if (x2 < 0)
		        x2 = 0; 
		      if (y2 < 0) 
		        y2 = 0;
		      
		      sigData.addNewPoint(x2, y2, 0);
		      x1 = x2;
		      y1 = y2;
		    }
		  }
		  loadSigInfo(isr,sigData,DrawParams,AnnotParams);
		  loadPressureDataFromFile(isr, sigData);
		  loadTimeDataFromFile(isr, sigData);
		  
		  sigData.getSigData(sigInfo);	
		  // Runs only after every block is read, so the count covers all loaded points; the early
		  // returns above skip it.
		  sigData.setLastPointDrawn(sigInfo.numPoints - 1);
	}
	
	/**
	 * Layout: ASCII integers for the point count and stroke count, then x and y of each point,
	 * then each stroke's starting point index, followed by the binary trailing blocks. Points are
	 * added before strokes because strokes refer to them by index.
	 */
	public void readSigUncompressed(byte[] Data, 
									SigDataType sigData, 
									SigDrawParameters DrawParams, 
									SigDrawParameters AnnotParams){
		  SigInputStream isr;
		  SigInfo sigInfo;
		  
		  isr = new SigInputStream(Data);
		  sigInfo = new SigInfo();
		  
		  sigData.clearSig();
		  
		  int ByteCount = 1;
		  
		  // A zero second byte of the decrypted buffer ends parsing with the signature cleared;
		  // this byte is read straight from the array, not through isr.
		  char data = (char)Data[ByteCount];

		  if (data == 0)
		    return;
		  
		  int numPoints = isr.readAsciiInt();
		  int numStrokes = isr.readAsciiInt();

		  // Every point and stroke entry takes at least one byte of the buffer
		  if (numPoints < 0 || numStrokes < 0 || numPoints > Data.length || numStrokes > Data.length)
		    return;

		  for (int i = 0; i < numPoints; i++) {
		    int x = isr.readAsciiInt(); 
		    int y = isr.readAsciiInt();
		    
		    sigData.addNewPoint(x,y, 0);
		  }

		  for (int i = 0; i < numStrokes; i++) {
		    int strokeIndex = isr.readAsciiInt();
		    // An index equal to numPoints is accepted. Any index outside 0 to numPoints clears
		    // every point already added.
		    if (strokeIndex < 0 || strokeIndex > numPoints) {
		      sigData.clearSig();
		      return;
		    }
		    sigData.addNewStrokeByIndex(strokeIndex);
		  }

		  // Two bytes are read and dropped before the info block; the writer ends the stroke list
		  // with a CR LF pair of that size.
		  isr.readBinaryShort();
			  			 
		  loadSigInfo(isr,sigData,DrawParams,AnnotParams);
		  loadPressureDataFromFile(isr, sigData);
		  loadTimeDataFromFile(isr, sigData);
		  
		  sigData.getSigData(sigInfo);	
		  sigData.setLastPointDrawn(sigInfo.numPoints - 1);
	}
	
	/**
	 * Acts only when the next two shorts are TopazDataTag and TopazPressureTag. Otherwise reset
	 * puts the stream back so loadTimeDataFromFile sees the same bytes.
	 */
	public void loadPressureDataFromFile(SigInputStream isr, SigDataType sigData)
	{
	  int TopazData = 0;
	  int PressureVal;
	  SigDataPoint mid;

	  isr.mark(256);
	  TopazData = isr.readBinaryShort();
	  if(TopazData!=(TopazDataTag))
	  {
	    isr.reset();
	    return;
	  }

	  TopazData = isr.readBinaryShort();
	  if(TopazData!=(TopazPressureTag))
	  {
	    isr.reset();
	    return;
	  }

	  // The count comes from the points already loaded, not from the block, so it must equal the
	  // number of values the writer saved.
	  for(int i=0;i<sigData.points.size();i++)
	  {
	    PressureVal = isr.readBinaryInt();
	    
	    mid = (SigDataPoint)sigData.points.get(i);
	    mid.p = PressureVal;
	    sigData.points.setElementAt(mid, i);
	  }
	}
	
	
	/**
	 * Works like the pressure reader but expects TopazTimeTag and fills each point's t field. It
	 * must run after the pressure reader, since the writer puts the pressure block first.
	 */
	public void loadTimeDataFromFile(SigInputStream isr, SigDataType sigData)
	{
	  int TopazData = 0;
	  int TimeVal;
	  SigDataPoint mid;

	  isr.mark(256);
	  TopazData = isr.readBinaryShort();
	  if(TopazData!=(TopazDataTag))
	  {
	    isr.reset();
	    return;
	  }
	  TopazData = isr.readBinaryShort();
	  if(TopazData!=(TopazTimeTag))
	  {
	    isr.reset();
	    return;
	  }

	  for(int i=0;i<sigData.points.size();i++)
	  {
	    TimeVal = isr.readBinaryInt();

	    mid = (SigDataPoint)sigData.points.get(i);
	    mid.t = TimeVal;
	    sigData.points.setElementAt(mid, i);
	  }
	}
}
