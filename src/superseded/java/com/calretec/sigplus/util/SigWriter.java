package com.calretec.sigplus.util;

import java.io.FileOutputStream;
import java.io.IOException;

public class SigWriter {

	static final int CR = 13;
	static final int LF = 10;
	static final int SP = 32;
	
	private int compressionMode;
	private SigCrypt cryptor;

	public byte[] writeSigToByteArray(SigDataType sig, SigDrawParameters displayParams, SigDrawParameters imageParams) {
		byte[] sigArray; 
		// The writer's compressionMode must match the reader used later. A nonzero value is also
		// the sampling step used by writeSigCompressed.
		if (compressionMode == 0) {
			sigArray = writeSigUncompressed(sig, displayParams, imageParams);
		}
		else {
			sigArray = writeSigCompressed(sig, displayParams, imageParams);
		}
		return cryptor.encryptBuffer(sigArray);
	}
	
	/** 
	 * Writes a signature to an output file. 
	 * It gets the signature data and auxiliary data, packs it into
	 * byte stream format, passes the byte stream to the 
	 * cryptor for encryption
	 * and then writes the encrypted stream to the file.
	 * @param fileName output file name
	 * @param sig sig currently stored in TSigPlus object
	 * @param displayParams SigDrawParms containing parms for displaying sig onscreen
	 * @param imageParams SigDrawParms containing parms for displaying bitmap image
	 * @return boolean indicating whether save was successful or not.
	 */
	public boolean writeSigToFile(String fileName, SigDataType sig, SigDrawParameters displayParams, SigDrawParameters imageParams) {
		
		// Encryption happens before the file is opened, so a failure to open the file still costs
		// the full encoding work.
		byte[] buffer = writeSigToByteArray(sig, displayParams, imageParams);
		
		try (FileOutputStream f = new FileOutputStream(fileName)) {
			f.write(buffer);
			f.close();
		} catch (IOException e) {
			return false;
		}
		return true;
	}	
	
		

	/** 
	 * Writes a signature space to a byte output stream. 
	 */
	private void writeSpace(SigOutputStream dataStream) {
		dataStream.writeBinaryByte(SigWriter.SP);
	}

	/** 
	 * Writes a signature carriage return to a byte output stream. 
	 */
	private void writeCrLf(SigOutputStream dataStream) {
		dataStream.writeBinaryByte(SigWriter.CR);
		dataStream.writeBinaryByte(SigWriter.LF);
	}

	
		public SigWriter(int compMode, SigCrypt crypt) {
		compressionMode = compMode;
		cryptor = crypt;
	}

	// save time and owner stamp info 
	public void saveSigInfo(SigOutputStream dataStream, SigDataType sig, SigDrawParameters displayParams,SigDrawParameters imageParams) {
		
		String stampStr;
		int strLen;
		int i;

		// check if we save signature info
		if (!sig.getSaveSigInfo()) return;

		stampStr = sig.getTimeStamp();
		strLen = stampStr.length();
		dataStream.writeBinaryByte(strLen);
		for (i = 0; i < strLen; i++) {
			dataStream.writeBinaryByte((int)stampStr.charAt(i));
		}

		dataStream.writeBinaryShort(displayParams.getTimeStampX());
		dataStream.writeBinaryShort(displayParams.getTimeStampY());
		dataStream.writeBinaryShort(displayParams.getTimeStampSize());
	    if (displayParams.getTimeStamp()) {
	    	dataStream.writeBinaryShort(1);
	    } else {
	    	dataStream.writeBinaryShort(0);
	    }

		dataStream.writeBinaryShort(imageParams.getTimeStampX());
		dataStream.writeBinaryShort(imageParams.getTimeStampY());
		dataStream.writeBinaryShort(imageParams.getTimeStampSize());
	    if (imageParams.getTimeStamp()) {
	    	dataStream.writeBinaryShort(1);
	    } else {
	    	dataStream.writeBinaryShort(0);
	    }
	    
		stampStr = sig.getAnnotation();
		strLen = stampStr.length();
		dataStream.writeBinaryByte(strLen);
		for (i = 0; i < strLen; i++) {
			dataStream.writeBinaryByte((int)stampStr.charAt(i));
		}

		dataStream.writeBinaryShort(displayParams.getAnnotationX());
		dataStream.writeBinaryShort(displayParams.getAnnotationY());
		dataStream.writeBinaryShort(displayParams.getAnnotationSize());
	    if (displayParams.getAnnotation()) {
	    	dataStream.writeBinaryShort(1);
	    } else {
	    	dataStream.writeBinaryShort(0);
	    }


		dataStream.writeBinaryShort(imageParams.getAnnotationX());
		dataStream.writeBinaryShort(imageParams.getAnnotationY());
		dataStream.writeBinaryShort(imageParams.getAnnotationSize());
	    if (imageParams.getAnnotation()) {
	    	dataStream.writeBinaryShort(1);
	    } else {
	    	dataStream.writeBinaryShort(0);
	    }
		
	}		
	
	/** 
	 * Saves a compressed signature and its auxiliary information  
	 * as a byte stream.
	 */
	public byte[] writeSigCompressed(SigDataType sig, 
											SigDrawParameters displayParams, 
											SigDrawParameters imageParams) {

		SigInfo sigInfo = new SigInfo();
		SigOutputStream dataStream = new SigOutputStream();
		SigDataPoint pnt;
		int j;
		int dx;
		int dy;
		int numPointsInStroke;
		int nPoints;
		int strokeStartPointNum;
		// The mode doubles as the sampling step, so it must be at least 1 here, or the division
		// and modulo below fail.
		int deltaSamps = compressionMode;
		SigDataPoint prevPnt;
		
		sig.getSigData(sigInfo);
				
		dataStream.writeBinaryShort(sigInfo.numStrokes);
		strokeStartPointNum = 0;
		for (int strokeNum = 0; strokeNum < sigInfo.numStrokes; strokeNum++) {
			numPointsInStroke = sigInfo.getNumPointsInStroke(strokeNum);
			// The first and last points are always kept, along with every deltaSamps-th interior
			// point. For example, 10 points with a step of 3 keep offsets 0, 3, 6 and 9, and
			// (10-2)/3+2 = 4. A one-point stroke keeps its one point.
			nPoints = (numPointsInStroke < 2) ? numPointsInStroke : (numPointsInStroke - 2) / deltaSamps + 2;
			dataStream.writeBinaryShort(nPoints);
			j = strokeStartPointNum;
			prevPnt = (SigDataPoint) sigInfo.pointData.get(j);
			dataStream.writeBinaryShort(prevPnt.x);
			dataStream.writeBinaryShort(prevPnt.y);
			for (j = strokeStartPointNum + 1; 
					j < strokeStartPointNum + numPointsInStroke - 1; 
					j++) {
				// Each delta is taken from the last point kept, not from the point just before it,
				// so the reader's running sum rebuilds the sampled positions.
				if (((j - strokeStartPointNum) % deltaSamps) == 0) {
					pnt = (SigDataPoint) sigInfo.pointData.get(j);
					dx = pnt.x - prevPnt.x;
					dy = pnt.y - prevPnt.y;
					// Each delta is written as one byte, so per-step moves must fit in a byte for
					// the point to read back correctly.
					dataStream.writeBinaryByte(dx);
					dataStream.writeBinaryByte(dy);
					prevPnt = pnt;
				}
			}
			// After the loop, j is the stroke's last point, and it is written unless the stroke has
			// only its start.
			if (numPointsInStroke > 1) {
				pnt = (SigDataPoint) sigInfo.pointData.get(j);
				dx = pnt.x - prevPnt.x;
				dy = pnt.y - prevPnt.y;
				dataStream.writeBinaryByte(dx);
				dataStream.writeBinaryByte(dy);
			}
			strokeStartPointNum += numPointsInStroke;
		}
			
		saveSigInfo(dataStream, sig, displayParams, imageParams);
		return dataStream.toByteArray();
				
	}
	
	/**
	 * Saves an uncompressed signature and all its auxiliary 
	 * information as a byte stream.
	 */
	public byte[] writeSigUncompressed(SigDataType sig, SigDrawParameters displayParams, SigDrawParameters imageParams) {
		
		SigInfo sigInfo = new SigInfo();
		SigOutputStream dataStream = new SigOutputStream();
		SigDataPoint pnt;
		int stroke;
		
		sig.getSigData(sigInfo);
				
		// Counts, points and stroke indexes are ASCII numbers separated by spaces and CR LF. This
		// is the layout readSigUncompressed parses.
		dataStream.writeAsciiInt(sigInfo.numPoints);
		writeCrLf(dataStream);
		dataStream.writeAsciiInt(sigInfo.numStrokes);
		writeCrLf(dataStream);
		
		for (int i = 0; i < sigInfo.numPoints; i++) {
			pnt = (SigDataPoint) sigInfo.pointData.get(i);
			dataStream.writeAsciiInt(pnt.x);
			writeSpace(dataStream);
			dataStream.writeAsciiInt(pnt.y);
			writeCrLf(dataStream);
		}
		
		for (int i = 0; i < sigInfo.numStrokes; i++) {
			stroke = ((Integer) sigInfo.strokeData.get(i)).intValue();
			dataStream.writeAsciiInt(stroke);
			writeCrLf(dataStream);
		}

		saveSigInfo(dataStream, sig, displayParams, imageParams);
		return dataStream.toByteArray();
	}

}
