package com.calretec.sigplus.util;

import java.io.FileInputStream;
import java.io.IOException;

public class SigReader {
	private int compressionMode;
	private SigCrypt cryptor;
	
	/**
	 * Reads a signature from an array of bytes, calls
	 * the cryptor for the decryption
	 * and readSigCompressed or readSigUncompressed
	 * to read the decrypted data.
	 * @param file encrypted signature data
	 * @param sig sig currently stored in TSigPlus object
	 * @param displayParams SigDrawParms containing parms for displaying sig onscreen
	 * @param imageParams SigDrawParms containing parms for displaying bitmap image
	 * @return false when the cryptor could not decrypt the data.
	 */
	public boolean readSigFromByteArray(byte[] file, 
									SigDataType sig, 
									SigDrawParameters displayParams, 
									SigDrawParameters imageParams) {
		// A null result from the cryptor ends the read, returns false, and leaves sig,
		// displayParams and imageParams as they were.
		byte[] sigArray = cryptor.decryptBuffer(file);
		if (sigArray == null) return false;
		// The reader's compressionMode must match the writer's, because mode 0 is an ASCII layout
		// and any other value is a binary delta layout.
		if (compressionMode == 0) {
			readSigUncompressed(sigArray, sig, displayParams, imageParams);
		} else {
			readSigCompressed(sigArray, sig, displayParams, imageParams);
		}
		return true;
	}

	/**
	 * Reads a signature from a file and passes its contents
	 * to readSigFromByteArray.
	 * @param fileName input file name
	 * @param sig sig currently stored in TSigPlus object
	 * @param displayParams SigDrawParms containing parms for displaying sig onscreen
	 * @param imageParams SigDrawParms containing parms for displaying bitmap image
	 * @return boolean indicating whether the file was read successfully or not.
	 */
	public boolean readSigFromFile(String fileName, SigDataType sig, SigDrawParameters displayParams, SigDrawParameters imageParams) {
		try (FileInputStream f = new FileInputStream(fileName)) {
			// The buffer is sized from available() before a single read(), so the whole file is
			// expected to be readable in that one call.
			byte[] buffer = new byte[f.available()];
			f.read(buffer);
			// The stream is closed on every path, after the signature has been parsed.
			if (!readSigFromByteArray(buffer, sig, displayParams, imageParams)) return false;
			f.close();
		} catch (IOException e) {
			return false;
		}
		return true;
	}


	public SigReader(int compMode, SigCrypt crypt) {
		compressionMode = compMode;
		cryptor = crypt;
	}

	/** 
	 * Retrieves a signature annotation (time-stamp or owner) from
	 * datastream
	 */
	public String loadAnnotationString(SigInputStream dataStream, int numBytes) {
		int newChar;
		int nextChar;
		String returnString = "";
		for (int i = 0; i < numBytes; i++) {
			newChar = dataStream.readBinaryByte();
			if ((compressionMode == 0) && (newChar == SigWriter.CR)) { // crlf
				nextChar = dataStream.readBinaryByte();
				if (nextChar != SigWriter.LF) {
					returnString += (char)newChar;
					// This extra step accounts for the second byte already taken from the stream,
					// so the total number of bytes read stays equal to numBytes.
					i++;
				}
				newChar = nextChar;
			}
			returnString += (char)newChar;
		}
		return returnString;
	}

	//	 read in the time and owner stamp info
	public void loadSigInfo(SigInputStream dataStream, 
							SigDataType sig, 
							SigDrawParameters displayParams, 
							SigDrawParameters imageParams)  {
		String stampStr;
		int numBytes;

		// Both stamps are cleared first, so a stream that ends before the info block leaves them
		// empty rather than holding values from an earlier signature.
		sig.setAnnotation("");
		sig.setTimeStamp("");
		
		// A value of -1 means the stream has no stamp block. The field order below must match
		// SigWriter.saveSigInfo exactly.
		numBytes = dataStream.readBinaryUnsignedByte();
		if (numBytes == -1) return;

		stampStr = loadAnnotationString(dataStream, numBytes);
		sig.setTimeStamp(stampStr);

		displayParams.setTimeStampX(dataStream.readBinaryShort());
		displayParams.setTimeStampY(dataStream.readBinaryShort());
		displayParams.setTimeStampSize(dataStream.readBinaryShort());
		// Any nonzero short turns the stamp on. The writer only ever stores 0 or 1.
		if (dataStream.readBinaryShort() == 0) {
			displayParams.setTimeStamp(false);
		} else {
			displayParams.setTimeStamp(true);
		}

		imageParams.setTimeStampX(dataStream.readBinaryShort());
		imageParams.setTimeStampY(dataStream.readBinaryShort());
		imageParams.setTimeStampSize(dataStream.readBinaryShort());
		if (dataStream.readBinaryShort() == 0) {
			imageParams.setTimeStamp(false);
		} else {
			imageParams.setTimeStamp(true);
		}
		
		numBytes = dataStream.readBinaryUnsignedByte();
		stampStr = loadAnnotationString(dataStream, numBytes);
		sig.setAnnotation(stampStr);

		displayParams.setAnnotationX(dataStream.readBinaryShort());
		displayParams.setAnnotationY(dataStream.readBinaryShort());
		displayParams.setAnnotationSize(dataStream.readBinaryShort());
		if (dataStream.readBinaryShort() == 0) {
			displayParams.setAnnotation(false);
		} else {
			displayParams.setAnnotation(true);
		}

		imageParams.setAnnotationX(dataStream.readBinaryShort());
		imageParams.setAnnotationY(dataStream.readBinaryShort());
		imageParams.setAnnotationSize(dataStream.readBinaryShort());
		if (dataStream.readBinaryShort() == 0) {
			imageParams.setAnnotation(false);
		} else {
			imageParams.setAnnotation(true);
		}
	}

	
	/** Reads a compressed signature and its auxiliary information  
		from an array of bytes. */
	public void readSigCompressed(byte[] buffer, 
										SigDataType sig, 
										SigDrawParameters displayParams, 
										SigDrawParameters imageParams) {
		SigInputStream sigStream = new SigInputStream(buffer);
		SigInfo sigInfo = new SigInfo();
		int numStrokes;
		int numPointsInStroke;
		int x;
		int y;
		int dx;
		int dy;
		
		// The signature is cleared before the header is checked, so a rejected stream still leaves
		// sig empty.
		sig.clearSig();
		
		numStrokes = sigStream.readBinaryShort();
		// A stroke count above this limit rejects the whole stream and returns with sig left
		// cleared.
		if (numStrokes > 12288) return;
		
			
		for (int strokeNum = 0; strokeNum < numStrokes; strokeNum++) {
			sig.addNewStroke();
			numPointsInStroke = sigStream.readBinaryShort();
			x = sigStream.readBinaryShort();
			y = sigStream.readBinaryShort();
			
			// Each stroke starts with an absolute point. For example, a start of (100,50) followed
			// by deltas (2,-1) and (3,0) gives points (101,49) and (104,49).
			sig.addNewPoint(x, y);
			
			// following points are stored as deltas from the previous point
			for (int i = 1; i < numPointsInStroke; i++) {
				dx = sigStream.readBinaryByte();
				dy = sigStream.readBinaryByte();
				x += dx;
				y += dy;
				sig.addNewPoint(x, y);
			}
		}
		
		loadSigInfo(sigStream, sig, displayParams, imageParams);
		sig.getSigData(sigInfo);
		// Marks every loaded point as already drawn. On an empty signature this is -1.
		sig.setLastPointDrawn(sigInfo.numPoints - 1);
						
	}


	/** Reads an uncompressed signature and its auxiliary information
		from an array of bytes. */
	public void readSigUncompressed(byte[] buffer, 
										SigDataType sig, 
										SigDrawParameters displayParams, 
										SigDrawParameters imageParams) {
													
		SigInputStream sigStream = new SigInputStream(buffer);
		SigInfo sigInfo = new SigInfo();
		int numPoints;
		int numStrokes;
		int strokeNum;
		int x;
		int y;

		sig.clearSig();
		
		numPoints = sigStream.readAsciiInt();
		numStrokes = sigStream.readAsciiInt();
		// every point and stroke entry takes up at least one byte of the buffer
		if (numPoints < 0 || numPoints > buffer.length) return;
		if (numStrokes < 0 || numStrokes > buffer.length) return;

		for (int pnt = 0; pnt < numPoints; pnt++) {
			x = sigStream.readAsciiInt();
			y = sigStream.readAsciiInt();
			sig.addNewPoint(x, y);
		}
		
		for (int stroke = 0; stroke < numStrokes; stroke++) {
			strokeNum = sigStream.readAsciiInt();
			// A stroke entry is a point index from 0 through numPoints. Any other value discards
			// everything loaded so far.
			if (strokeNum < 0 || strokeNum > numPoints) {
				sig.clearSig();
				return;
			}
			sig.addNewStrokeByIndex(strokeNum);
		}


		// skip the word before the stamp info
        sigStream.readBinaryShort(); 
						  
		// unpack header information
		loadSigInfo(sigStream, sig, displayParams, imageParams);
		sig.getSigData(sigInfo);
		sig.setLastPointDrawn(sigInfo.numPoints - 1);

	}
	
}
