/*
 * Wraps signature capture and display in a Swing component that shares one point store among a
 * drawing helper, a tablet interface and an LCD helper. The point store calls back through the
 * SigDataEventHandler methods, and each callback redraws the component and notifies the registered
 * listeners. Most properties are thin pass-throughs to three parameter blocks: tablet settings,
 * on-screen drawing settings, and settings for off-screen images and stored signatures. Files, hex
 * strings, receipts and key handling all pass the current compression mode and one shared cryptor.
 * The tablet is opened and closed only through setTabletState, which keeps tabletState at 0
 * (closed) or 1 (open).
 */
package com.calretec.sigplus;

import com.calretec.sigplus.util.LCDGraphicsSupport;
import com.calretec.sigplus.util.SigCrypt;
import com.calretec.sigplus.util.SigDataEventHandler;
import com.calretec.sigplus.util.SigDataPoint;
import com.calretec.sigplus.util.SigDataType;
import com.calretec.sigplus.util.SigDrawParameters;
import com.calretec.sigplus.util.SigDrawType;
import com.calretec.sigplus.util.SigInfo;
import com.calretec.sigplus.util.SigReader;
import com.calretec.sigplus.util.SigWriter;
import com.calretec.sigplus.util.TabletInterface;
import com.calretec.sigplus.util.TabletParameters;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Example sigPlus interface
 */

public class JSigPlus extends JComponent implements SigDataEventHandler
{
	// ***************************************************************
	//
	//  Class Data Members
	//
	// ***************************************************************
	//General working data
	private	transient SigDrawType						sigDraw;						//Signature class to do drawing work
	/**
	 * Point data shared by reference with the drawing helper, the tablet interface, the cryptor
	 * calls and every reader or writer created here; initSigPlus replaces it with a fresh
	 * instance.
	 */
	private	transient SigDataType						sig;							//Signature class to hold the point data
	private	transient TabletInterface					tablet;						    //Tablet interface class
	/**
	 * Set to 1 only after openTablet succeeds and back to 0 after closeTablet; it is also passed
	 * to every on-screen draw call.
	 */
	private	transient int								tabletState;					//state of the tablet
	
	//Parameter blocks
	private	TabletParameters							tabParams;						//Tablet parameter data
	/**
	 * Width and height are overwritten from the component size on each paint, so only the other
	 * display settings survive a resize.
	 */
	private	SigDrawParameters							displayParams;					//Display parameter data
	/**
	 * Sizes and styles sigImage and getPdfString output, and is also handed to every reader,
	 * writer and receipt call together with displayParams.
	 */
	private	SigDrawParameters							imageParams;					//Image parameter data
	/**
	 * When true, paint draws nothing, while fireNewData still draws incoming points.
	 */
	private		boolean									tabletInvisible;				//tablet invisible flag
	
	/**
	 * The parameter blocks and cryptor must exist before initSigPlus, because it passes tabParams
	 * into the drawing helper and tablet interface.
	 */
	public	JSigPlus()													
	{
		tabParams = new TabletParameters();
		displayParams = new SigDrawParameters();
		imageParams = new SigDrawParameters();	
		cryptor = new SigCrypt();		
		initSigPlus();
	}
	
	/**
	 * Builds a fresh point store and helpers and resets tabletState and compressionMode to 0, but
	 * keeps all three parameter blocks and the cryptor; it does not close a tablet that is open.
	 */
	void initSigPlus()
	{
		tabletInvisible = false;
		sig = new SigDataType();
		// Registers this component so new data from the point store arrives in fireNewData and
		// fireNewKeyPadData.
		sig.setNewDataHandler(this);
		// The drawing helper and the tablet interface get the same sig and tabParams instances
		// that the setters of this class change.
		sigDraw = new SigDrawType(sig, tabParams);
		tablet = new TabletInterface(tabParams, sig);
		// LCD drawing is layered on the tablet interface, so LCD writes use whatever connection
		// that interface holds.
		lcdGraphics = new LCDGraphicsSupport(tablet);
		tabletState = 0;
		compressionMode = 0;		
	}

	/**
	 * Draws straight through getGraphics rather than waiting for repaint, so points show as they
	 * arrive; then informs listeners.
	 */
	public void fireNewData()
	{
		// A width of 1 means no paint has sized the display yet, for example when data arrives
		// before the component is first shown; the current component size is then used.
		if (displayParams.getXSize() == 1)
		{
			displayParams.setXSize(getSize().width);
			displayParams.setYSize(getSize().height);
		}
		Graphics g = this.getGraphics();
		// getGraphics returns null while the component is not displayable; new data is then only
		// stored, not drawn. Listeners are told either way.
		if (g != null)
		{
			sigDraw.paint(g, displayParams, tabletState);
			g.dispose();
		}
		// Listeners are called after drawing, on the same thread that delivered the data.
		fireNewTabletData();
	}
	
	 /**
	  * Keypad data causes no redraw; it only goes to listeners.
	  */
	 public void fireNewKeyPadData()
	 {
		 fireKeyPadData();
	 }	
	
	 /**
	  * Returning true tells Swing this component fills every pixel, so nothing behind it is
	  * painted first.
	  */
	 @Override
	 public boolean isOpaque () {
		 return true;
	 }
	 
    /*
     * overridden paint() method inherited from Component
     */
	@Override
	public void paint(Graphics g)
	{
		// With the invisible flag set, nothing is drawn, so the area keeps whatever was painted
		// there before.
		if (!tabletInvisible)
		{
			displayParams.setXSize(getSize().width);
			displayParams.setYSize(getSize().height);			
			// Uses update here, while fireNewData calls paint on the same helper.
			sigDraw.update(g, displayParams, tabletState); 
		}
	}	
	
	// ***************************************************************
	//
	//  Exported funtions
	//
	// ***************************************************************
	
	//File functions
	public boolean exportSigFile(String fileName)
	{
		// The file is written with the compression mode and cryptor in force at the time of the
		// call.
		SigWriter writer = new SigWriter(compressionMode, cryptor);
		return writer.writeSigToFile(fileName, sig,
									 displayParams, imageParams);
	}
	
	public boolean importSigFile(String fileName)
	{
		SigReader reader = new SigReader(compressionMode, cryptor);
		boolean status = reader.readSigFromFile(fileName, sig,
								displayParams, imageParams);
		// Repaints whether or not the read succeeded; the caller must check the returned status.
		repaint();
		return status;
	}	

	//Methods
	public void clearTablet()
	{
		//clear point data and reset bad point counter
		sig.clearSig();
		// The bad point counter is a field of the tablet interface and is reset directly, together
		// with the points.
		tablet.badPointCounter = 0;
		repaint();
	}
	
	//Properties
	
	//General Capture Properties
	
	public boolean getTabletInvisible()
	{ return tabletInvisible; }
	/**
	 * Nothing is repainted here; the new value takes effect on the next paint.
	 */
	public void setTabletInvisible(boolean newValue)
	{ tabletInvisible = newValue; }
	
	/**
	 * tabParams goes along with the window values so the point store can relate them to the tablet
	 * settings selected by coords.
	 */
	public void keyPadSetSigWindow(int coords, int xPos, int yPos, 
								   int xSize, int ySize)
	{ sig.setSigWindow(tabParams, coords, xPos, yPos, xSize, ySize); }	
	public void keyPadClearSigWindow(int inside)
	{ sig.clearSigWindow(inside); }	
	public void keyPadAddHotSpot(int keyCode, int coords, int xPos, int yPos, 
								  int xSize, int ySize)
	{ sig.addHotSpot(tabParams, keyCode, coords, xPos, yPos, xSize, ySize); }	
	public void keyPadClearHotSpotList()
	{ sig.clearHotSpotList(); }	
	/**
	 * Returns whatever the point store reports for the given key code.
	 */
	public int keyPadQueryHotSpot(int keyCode)
	{ return sig.queryHotSpot(keyCode); }	
	
	public int getLCDCaptureMode()
	{ return tabParams.getTabletLCDCaptureMode(); }
	public void setLCDCaptureMode(int newMode)
	{ 
		// Stored first, so lcdTabletSetup below, or a later open through setTabletState, reads the
		// new mode.
		tabParams.setTabletLCDCaptureMode(newMode);

		//if the tablet is open, do the setup now, otherwise the new
		//capture mode setting has been saved for setup when it gets opened
		if (tabletState != 0)
			tablet.lcdTabletSetup();			
	}

	//lcd interaction methods	
	public boolean lcdSetWindow(int xPos, int yPos, int xSize, int ySize)
	{ return tablet.lcdSetWindow(xPos, yPos, xSize, ySize); }
	/**
	 * Copies any AWT Image into an RGB BufferedImage of the same size before the LCD helper uses
	 * it; the image must already be loaded, since getWidth and getHeight return -1 for an image
	 * that is not, and BufferedImage rejects that size.
	 */
	public boolean lcdWriteImage(int dest, int mode, int xPos, int yPos,
								 int xSize, int ySize, Image imageData)
	{
		//make a buffered image to pass to the lcd methods
		BufferedImage sigImage = new BufferedImage(
									imageData.getWidth(this),
									imageData.getHeight(this),
									BufferedImage.TYPE_INT_RGB  );
		//draw the sent Image into the bufferedImage, and release the graphics
		Graphics g = sigImage.getGraphics();
		// This component is the image observer for the copy.
		g.drawImage(imageData, 0, 0, this);
		g.dispose();
		//call the work method
		return lcdGraphics.lcdWriteImage(dest, mode, xPos, yPos, 
										 xSize, ySize, sigImage);
	}
	public boolean lcdRefresh(int mode, int xPos, int yPos,
							   int xSize, int ySize)
	{ return tablet.lcdRefresh(mode, xPos, yPos, xSize, ySize); }
	
	public String getTimeStamp()
	{ return sig.getTimeStamp(); }
	public void setTimeStamp(String newValue)
	{ sig.setTimeStamp(newValue); }
	public String getAnnotation()
	{ return sig.getAnnotation(); }
	public void setAnnotation(String newValue)
	{ sig.setAnnotation(newValue); }
	
	/**
	 * Serializes the signature to bytes and then writes each byte as two uppercase hex digits,
	 * e.g. bytes 0x3A, 0x05 give "3A05".
	 */
	public String getSigString()
	{ 
		SigWriter writer = new SigWriter(compressionMode, cryptor);
		byte[] buffer =  writer.writeSigToByteArray(sig, displayParams, imageParams);
		return convertByteArrayToHexString (buffer);
	}
	/**
	 * Inverse of getSigString; the reader's result is ignored, so a bad string gives no error
	 * here, and the display is repainted either way.
	 */
	public void setSigString(String sigString)
	{
		SigReader reader = new SigReader(compressionMode, cryptor);
		byte[] buffer = convertHexStringToByteArray(sigString);
		reader.readSigFromByteArray(buffer, sig, displayParams, imageParams);
		repaint();
	}
	
	//Specific Tablet Properties
	public int getTabletState()
	{ return tabletState; }
	/**
	 * Only the 0 to 1 and 1 to 0 changes do anything; any other value, or the current state again,
	 * is ignored.
	 */
	public void setTabletState(int newValue)
	{
		if (newValue == 1 && tabletState == 0)
		{
			//idle -> on
			if (tablet.openTablet())
			{
				// State changes only on a successful open, so a failed open leaves the component
				// at 0 with no other signal.
				repaint();
				tabletState = 1;
				// LCD setup runs after the state is 1, so it uses the capture mode already stored
				// in tabParams.
				tablet.lcdTabletSetup();
			}
		}
		else
		{
			if (newValue == 0 && tabletState == 1)
			{
				//on -> idle
				tablet.closeTablet();
				// The tablet is closed before the state returns to 0.
				repaint();
				tabletState = 0;
			}
		}
	}
	//tablet logical points
	public int getTabletLogicalXSize()
	{ return tabParams.getTabletLogicalXSize(); }
	public int getTabletLogicalYSize()
	{ return tabParams.getTabletLogicalYSize(); }
	//tablet parameters
	public int getTabletXStart()
	{ return tabParams.getTabletXStart(); }
	public void setTabletXStart(int newValue)
	{ tabParams.setTabletXStart(newValue); }
	public int getTabletXStop()
	{ return tabParams.getTabletXStop(); }
	public void setTabletXStop(int newValue)
	{ tabParams.setTabletXStop(newValue); }
	public int getTabletYStart()
	{ return tabParams.getTabletYStart(); }
	public void setTabletYStart(int newValue)
	{ tabParams.setTabletYStart(newValue); }
	public int getTabletYStop()
	{ return tabParams.getTabletYStop(); }
	public void setTabletYStop(int newValue)
	{ tabParams.setTabletYStop(newValue); }
	public int getTabletFilterPoints()
	{ return tabParams.getTabletFilterPoints(); }
	public void setTabletFilterPoints(int newValue)
	{ tabParams.setTabletFilterPoints(newValue); }
	public int getTabletTimingAdvance()
	{ return tabParams.getTabletTimingAdvance(); }
	public void setTabletTimingAdvance(int newValue)
	{ tabParams.setTabletTimingAdvance(newValue); }
	public int getTabletBaudRate()
	{ return tabParams.getTabletBaudRate(); }
	public void setTabletBaudRate(int newValue)
	{ tabParams.setTabletBaudRate(newValue); }
	public int getTabletResolution()
	{ return tabParams.getTabletResolution(); }
	public void setTabletResolution(int newValue)
	{ tabParams.setTabletResolution(newValue); }
	public int getTabletRotation()
	{ return tabParams.getTabletRotationMode(); }
	public void setTabletRotation(int newValue)
	{ tabParams.setTabletRotationMode(newValue); }	
	public String getTabletComPort()
	{ return tabParams.getTabletComPort(); }
	public void setTabletComPort(String newValue)
	{ tabParams.setTabletComPort(newValue); }
	public boolean getTabletComTest()
	{ return tabParams.getTabletComTest(); }
	public void setTabletComTest(boolean newValue)
	{ tabParams.setTabletComTest(newValue); }
	public int getTabletFormat()
	{ return tabParams.getTabletFormat(); }
	public void setTabletFormat(int newValue)
	{ tabParams.setTabletFormat(newValue); }
	//Tablet model
	public String getTabletModel()
	{ return tabParams.getTabletModel(); }
	/**
	 * For one LCD model string, the stored model becomes its Old or New variant, depending on
	 * tablet.isRI(); any other value is stored as given.
	 */
	public void setTabletModel(String newValue)
	{ 
		boolean oldLcd = false;
		if ("SignatureGemLCD4X3".equals(newValue))
		{
			//check if the old lcd:
			//if tablet is disconnected, open it up, get
			//the value, then close it, if already open, leave it alone
			if (tabletState == 0)
			{
	        	// If the tablet is closed it is opened briefly only to query it; if that open
	        	// fails, oldLcd stays false and the New variant is stored.
	        	if (tablet.openTablet())
	        	{
	        		oldLcd = tablet.isRI();
	        		tablet.closeTablet();
	        	}
			}
			else
			{
				// An open tablet is queried in place and left open.
				oldLcd = tablet.isRI();
			}
			//set the property string if appropriate
			if (oldLcd)
				tabParams.setTabletModel("SignatureGemLCD4X3Old");
			else
				tabParams.setTabletModel("SignatureGemLCD4X3New");
		}
		else
			tabParams.setTabletModel(newValue);
	}
	public boolean getTabletClippingMode()
	{ return tabParams.getTabletClippingMode(); }
	/**
	 * Stored in tabParams, so the drawing helper and tablet interface that share that block see
	 * it.
	 */
	public void setTabletClippingMode(boolean newValue)
	{ tabParams.setTabletClippingMode(newValue); }

	//Specific Tablet LCD Properties
	public int getTabletLCDType()
	{ return tabParams.getTabletLCDType(); }
	public void getTabletLCDType(int newValue)
	{ tabParams.setTabletLCDType(newValue); }
	public int getTabletLCDXSize()
	{ return tabParams.getTabletLCDXSize(); }
	public void setTabletLCDXSize(int newValue)
	{ tabParams.setTabletLCDXSize(newValue); }
	public int getTabletLCDYSize()
	{ return tabParams.getTabletLCDYSize(); }
	public void setTabletLCDYSize(int newValue)
	{ tabParams.setTabletLCDYSize(newValue); }
	public int getTabletLCDXStart()
	{ return tabParams.getTabletLCDXStart(); }
	public void setTabletLCDXStart(int newValue)
	{ tabParams.setTabletLCDXStart(newValue); }
	public int getTabletLCDXStop()
	{ return tabParams.getTabletLCDXStop(); }
	public void setTabletLCDXStop(int newValue)
	{ tabParams.setTabletLCDXStop(newValue); }
	public int getTabletLCDYStart()
	{ return tabParams.getTabletLCDYStart(); }
	public void setTabletLCDYStart(int newValue)
	{ tabParams.setTabletLCDYStart(newValue); }
	public int getTabletLCDYStop()
	{ return tabParams.getTabletLCDYStop(); }
	public void setTabletLCDYStop(int newValue)
	{ tabParams.setTabletLCDYStop(newValue); }
		
	/**
	 * Pen width and the other display properties below only affect on-screen drawing; image output
	 * has its own set.
	 */
	public float getDisplayPenWidth()
	{ return displayParams.getPenWidth(); }
	public void setDisplayPenWidth(float newValue)
	{ displayParams.setPenWidth(newValue); }
	public boolean getDisplayTransparentMode()
	{ return displayParams.getTransparentMode(); }
	public void setDisplayTransparentMode(boolean newValue)
	{ displayParams.setTransparentMode(newValue); }
	public int getDisplayRotation()
	{ return displayParams.getRotation(); }
	public void setDisplayRotation(int newValue)
	{ displayParams.setRotation(newValue); }
	
	public int getDisplayJustifyX()
	{ return displayParams.getJustifyX(); }
	public void setDisplayJustifyX(int newValue)
	{ displayParams.setJustifyX(newValue); }
	public int getDisplayJustifyY()
	{ return displayParams.getJustifyY(); }
	public void setDisplayJustifyY(int newValue)
	{ displayParams.setJustifyY(newValue); }
	public int getDisplayJustifyMode()
	{ return displayParams.getJustifyMode(); }
	public void setDisplayJustifyMode(int newValue)
	{ displayParams.setJustifyMode(newValue); }
	public int getDisplayDisplayMode()
	{ return displayParams.getDisplayMode(); }
	public void setDisplayDisplayMode(int newValue)
	{ displayParams.setDisplayMode(newValue); }
	
	public int getDisplayTimeStampX()
	{ return displayParams.getTimeStampX(); }
	public void setDisplayTimeStampX(int newValue)
	{ displayParams.setTimeStampX(newValue); }
	public int getDisplayTimeStampY()
	{ return displayParams.getTimeStampY(); }
	public void setDisplayTimeStampY(int newValue)
	{ displayParams.setTimeStampY(newValue); }
	public int getDisplayTimeStampSize()
	{ return displayParams.getTimeStampSize(); }
	public void setDisplayTimeStampSize(int newValue)
	{ displayParams.setTimeStampSize(newValue); }
	public int getDisplayAnnotationX()
	{ return displayParams.getAnnotationX(); }
	public void setDisplayAnnotationX(int newValue)
	{ displayParams.setAnnotationX(newValue); }
	public int getDisplayAnnotationY()
	{ return displayParams.getAnnotationY(); }
	public void setDisplayAnnotationY(int newValue)
	{ displayParams.setAnnotationY(newValue); }
	public int getDisplayAnnotationSize()
	{ return displayParams.getAnnotationSize(); }
	public void setDisplayAnnotationSize(int newValue)
	{ displayParams.setAnnotationSize(newValue); }
	
	public boolean getDisplayTimeStamp()
	{ return displayParams.getTimeStamp(); }
	public void setDisplayTimeStamp(boolean newValue)
	{ displayParams.setTimeStamp(newValue); }
	public boolean getDisplayAnnotation()
	{ return displayParams.getAnnotation(); }
	public void setDisplayAnnotation(boolean newValue)
	{ displayParams.setAnnotation(newValue); }
	
	//Image Properties
	public int getImageXSize()
	{ return imageParams.getXSize(); }
	/**
	 * sigImage builds its BufferedImage with these sizes, so both must be positive before it is
	 * called.
	 */
	public void setImageXSize(int newValue)
	{ imageParams.setXSize(newValue); }
	public int getImageYSize()
	{ return imageParams.getYSize(); }
	public void setImageYSize(int newValue)
	{ imageParams.setYSize(newValue); }
	public float getImagePenWidth()
	{ return imageParams.getPenWidth(); }
	public void setImagePenWidth(float newValue)
	{ imageParams.setPenWidth(newValue); }
	public boolean getImageTransparentMode()
	{ return imageParams.getTransparentMode(); }
	public void setImageTransparentMode(boolean newValue)
	{ imageParams.setTransparentMode(newValue); }
	public int getImageRotation()
	{ return imageParams.getRotation(); }
	public void setImageRotation(int newValue)
	{ imageParams.setRotation(newValue); }
	
	public int getImageJustifyX()
	{ return imageParams.getJustifyX(); }
	public void setImageJustifyX(int newValue)
	{ imageParams.setJustifyX(newValue); }
	public int getImageJustifyY()
	{ return imageParams.getJustifyY(); }
	public void setImageJustifyY(int newValue)
	{ imageParams.setJustifyY(newValue); }
	public int getImageJustifyMode()
	{ return imageParams.getJustifyMode(); }
	public void setImageJustifyMode(int newValue)
	{ imageParams.setJustifyMode(newValue); }
	public int getImageDisplayMode()
	{ return imageParams.getDisplayMode(); }
	public void setImageDisplayMode(int newValue)
	{ imageParams.setDisplayMode(newValue); }

	public int getImageTimeStampX()
	{ return imageParams.getTimeStampX(); }
	public void setImageTimeStampX(int newValue)
	{ imageParams.setTimeStampX(newValue); }
	public int getImageTimeStampY()
	{ return imageParams.getTimeStampY(); }
	public void setImageTimeStampY(int newValue)
	{ imageParams.setTimeStampY(newValue); }
	public int getImageTimeStampSize()
	{ return imageParams.getTimeStampSize(); }
	public void setImageTimeStampSize(int newValue)
	{ imageParams.setTimeStampSize(newValue); }
	public int getImageAnnotationX()
	{ return imageParams.getAnnotationX(); }
	public void setImageAnnotationX(int newValue)
	{ imageParams.setAnnotationX(newValue); }
	public int getImageAnnotationY()
	{ return imageParams.getAnnotationY(); }
	public void setImageAnnotationY(int newValue)
	{ imageParams.setAnnotationY(newValue); }
	public int getImageAnnotationSize()
	{ return imageParams.getAnnotationSize(); }
	public void setImageAnnotationSize(int newValue)
	{ imageParams.setAnnotationSize(newValue); }
	
	public boolean getImageTimeStamp()
	{ return imageParams.getTimeStamp(); }
	public void setImageTimeStamp(boolean newValue)
	{ imageParams.setTimeStamp(newValue); }
	public boolean getImageAnnotation()
	{ return imageParams.getAnnotation(); }
	public void setImageAnnotation(boolean newValue)
	{ imageParams.setAnnotation(newValue); }
	
	//Private data conversion functions
	private byte[] convertHexStringToByteArray(String hexStr)
	{
		//allocate an array for the bytes (half the string length)
		byte[] buffer = new byte[hexStr.length()/2];
		
		//cycle through, converting each hex pair to a byte
		//and building the array
		for (int j = 0, i = 0; j < buffer.length; j++)
		{
			//read the two nibble characters
			char msNibble = hexStr.charAt(i++);
			// The index i advances two characters per byte; the first character of each pair is
			// the high nibble, e.g. "3A" becomes (3 << 4) | 10 = 0x3A.
			char lsNibble = hexStr.charAt(i++);
			//put the nibbles in the correct order and store the resulting byte
			buffer[j] = (byte)((fromHex(msNibble) << 4) | fromHex(lsNibble));
		}
		// The length is halved with integer division, so an odd trailing character is dropped:
		// "3A0" gives the single byte 0x3A.
		return buffer;
	}
	
	/**
	 * Masking before the shift undoes sign extension: byte 0xA7 (-89) gives high nibble 10 and low
	 * nibble 7, so "A7"; an empty array gives an empty string.
	 */
	private String convertByteArrayToHexString(byte[] byteArray)
	{
		int msNibble;
		int lsNibble;
		String buffer = new String();
		
		for (int j = 0; j < byteArray.length; j++)
		{
			msNibble = (byteArray[j] & 0xF0) >> 4; 
			lsNibble = byteArray[j] & 0x0F; 
			buffer += toHex(msNibble);
			buffer += toHex(lsNibble);
		}
		return buffer;
	}	
	
	/**
	 * Accepts upper- and lowercase digits; any other character counts as 0, so "G1" decodes to
	 * 0x01 without an error.
	 */
	private int fromHex(char hexChar)
	{
		if ((hexChar >= '0') && (hexChar <= '9'))
			return hexChar - '0';
		else if ((hexChar >= 'A') && (hexChar <= 'F'))
			return hexChar - 'A' + 10;	
		else if ((hexChar >= 'a') && (hexChar <= 'f'))
			return hexChar - 'a' + 10;
		else return 0;
	}
	
	/**
	 * Expects 0 to 15 and always gives uppercase, e.g. 11 becomes 11 - 10 + 'A' = 'B'.
	 */
	private char toHex(int hexInt)
	{
		//check if in the range of 0-9
		if (hexInt < 0xA)
		{
			return (char)((hexInt & 0x0F) + '0');
		}
		else
		{
			return (char)((hexInt & 0x0F) - 10 + 'A');
		}
	}
	
   // ***************************************************************
   //
   //  Event Listener Infrastructure: Method, handler, and fire action
   //
   // ***************************************************************
   private Vector<SigPlusListener> m_SigPlusListeners = new Vector<SigPlusListener>();

   /**
    * Adding and removing lock this component; Vector allows one listener to be added twice, and
    * removeElement drops only its first occurrence.
    */
   public synchronized void addSigPlusListener(SigPlusListener l)
   { m_SigPlusListeners.addElement(l); }
   public synchronized void removeSigPlusListener(SigPlusListener l)
   { m_SigPlusListeners.removeElement(l); }

   /**
    * The list is copied under the lock and walked outside it, so listeners can add or remove
    * listeners during dispatch without changing the current round.
    */
   protected void fireTabletTimerEvent()
   {
      SigPlusEvent0 evt = new SigPlusEvent0(this);
      Vector<SigPlusListener> l;
      synchronized(this)
      {  l = (Vector<SigPlusListener>) m_SigPlusListeners.clone(); }
      for(int i = 0; i < l.size(); i++)
         l.elementAt(i).handleTabletTimerEvent(evt);
   }

   /**
    * Same copy-then-dispatch pattern; called from fireNewData after each redraw.
    */
   protected void fireNewTabletData()
   {
      SigPlusEvent0 evt = new SigPlusEvent0(this);
      Vector<SigPlusListener> l;
      synchronized(this)
      {  l = (Vector<SigPlusListener>) m_SigPlusListeners.clone(); }

      for(int i = 0; i < l.size(); i++)
         l.elementAt(i).handleNewTabletData(evt);
   }

   /**
    * Same pattern for keypad events, reached through fireNewKeyPadData.
    */
   protected void fireKeyPadData()
   {
      SigPlusEvent0 evt = new SigPlusEvent0(this);
      Vector<SigPlusListener> l;
      synchronized(this)
      {  l = (Vector<SigPlusListener>) m_SigPlusListeners.clone(); }
      for(int i = 0; i < l.size(); i++)
         l.elementAt(i).handleKeyPadData(evt);
   }
   
   // ***************************************************************
   //
   //  Additional Properties
   //
   // ***************************************************************
   
	private transient int		compressionMode;		//signature compression mode
	/**
	 * One cryptor instance serves every reader, writer, receipt and key call, so key and mode
	 * changes affect them all.
	 */
	private transient SigCrypt	cryptor;				//signature String Encrypter
	final static		String	SigPlusVersion = "SigPlusJava v2.56";		//SigPlus version
	/**
	 * Created in initSigPlus around the tablet interface; used for LCD image and text writes.
	 */
	private LCDGraphicsSupport	lcdGraphics;			//LCD drawing helper

   /**
    * Key data goes to the cryptor together with the point store it applies to.
    */
   public void autoKeyAddData(byte[] buffer)
   {
      cryptor.autoKeyAddData(buffer, sig);
   }

   public void autoKeyFinish()
   {
      cryptor.autoKeyFinish(sig);
   }

   public void autoKeyStart()
   {
      cryptor.autoKeyStart(sig);
   }

   /**
    * Modes above 1 make the getPoint value methods return 0.
    */
   public int getEncryptionMode()
   {
      return cryptor.getEncryptionMode();
   }

   public int getKeyReceipt()
   {
      return cryptor.getKeyReceipt();
   }

   public String getKeyReceiptAscii()
   {
      return cryptor.getKeyReceiptAscii();
   }

   public String getKeyString()
   {
      return cryptor.getKeyString();
   }

   public boolean getSaveSigInfo()
   {
      return sig.getSaveSigInfo();
   }

   public int getSigCompressionMode()
   {
      return compressionMode;
   }

   public String getSigPlusVersion()
   {
      return SigPlusVersion;
   }

   /**
    * The receipt is computed from the current points, both parameter blocks and the compression
    * mode, so changing any of them may change it.
    */
   public int getSigReceipt()
   {
      return cryptor.getSigReceipt(sig, displayParams, imageParams, compressionMode);
   }

   public String getSigReceiptAscii()
   {
      return cryptor.getSigReceiptAscii(sig, displayParams, imageParams, compressionMode);
   }

   /**
    * Each call builds a new SigInfo snapshot from the point store, as do the extent and stroke
    * queries below.
    */
   public int numberOfTabletPoints()
   {
      SigInfo info = new SigInfo();
      sig.getSigData(info);
      return info.getNumPoints();
   }

   public void setAutoKeyData(String autoKeyData)
   {
      cryptor.setAutoKeyData(autoKeyData, sig);
   }

   public void setEncryptionMode(int encryptionMode)
   {
      cryptor.setEncryptionMode(encryptionMode, sig);
   }

   public void setKeyString(String keyString)
   {
	  cryptor.setKeyString(keyString, sig);
   }

   public void setSaveSigInfo(boolean saveSigInfo)
   {
      sig.setSaveSigInfo(saveSigInfo);
   }

   /**
    * Only stored; it applies to later writes, reads and receipts, and data already written is
    * unchanged.
    */
   public void setSigCompressionMode(int compMode)
   {
      compressionMode = compMode;
   }

   /**
    * A separate drawing helper is used so the on-screen one is not touched; it is drawn with
    * tablet state 0 and sized by imageParams.
    */
   public BufferedImage sigImage()
   {
	   //create a temporary drawtype for drawing off screen
	   SigDrawType imageDraw = new SigDrawType(sig, tabParams);
	   //create the image
	   BufferedImage sigImage = new BufferedImage(
			   							  imageParams.getXSize(),
			   							  imageParams.getYSize(),
			   							  BufferedImage.TYPE_3BYTE_BGR);
	   //get the graphics window, draw the image, and release the graphics
	   Graphics sigGraph = sigImage.getGraphics();
	   if (sigGraph != null)
	   	   try
		   {
			   imageDraw.paint(sigGraph, imageParams, 0);			   
		   }
	       finally
		   {
	           // Disposed in finally, so the graphics context is released even if drawing throws.
	           sigGraph.dispose();
		   }
	   return sigImage;
   }
   
   public int getBadPointCounter()
   {
   	return tablet.badPointCounter;  
   }
   
   public long getModelNumber()
   {
      return tablet.getTabletModelNumber();
   }
   
   public String getPdfString()
   {
	   //create a temporary drawtype for drawing pdf String
	   SigDrawType pdfDraw = new SigDrawType(sig, tabParams);
	   // Also uses its own drawing helper and the image settings, not the display settings.
	   return pdfDraw.getPdfString(imageParams);
   }
      
   /**
    * Lays out points stroke by stroke with a pen-up marker after each stroke: two strokes of 3 and
    * 2 points give an array of 7, p0 p1 p2 up p3 p4 up; time values are set to 0 and the hex
    * signature string is attached.
    */
   public TopazSigCapData getSignatureData()
   {
      TopazSigCapData sigCapData = new TopazSigCapData(); 
      int numPoints = 0;
      int numStrokes = 0;
      int numStrokePoints = 0;
      int numPointsInVect =0;
      int numPointsExtracted=0;
      SigInfo sigData = new SigInfo();
      
      
  	  sig.getSigData(sigData);
      numStrokes = sigData.getNumStrokes();
      numPoints  = sigData.getNumPoints();
      
      if (numPoints > 0 )
      {
    	  // Pen up/down points
    	  // original count + the number of strokes
         sigCapData.m_PointArray = new SigDataPoint[numPoints + numStrokes];
         
         // The point vector is flat, so numPointsInVect walks it across all strokes; the
         // per-stroke counts are expected to add up to numPoints.
         Vector<?> tmpVect = sigData.getPointData();
         // organized data
         // for each stroke, go through the points
         for (int j=0; j<numStrokes; j++)
         {
            numStrokePoints = sigData.getNumPointsInStroke(j);
            // repackage for this stroke
            for (int i=0; i<numStrokePoints; i++)
            {
               SigDataPoint tmpDataPoint = (SigDataPoint) tmpVect.elementAt(numPointsInVect);
               sigCapData.m_PointArray[numPointsExtracted] = new SigDataPoint(tmpDataPoint.x,
                     tmpDataPoint.y, 0L);
               numPointsInVect++;
               numPointsExtracted++;
            }
            // pen up for each stroke
            sigCapData.m_PointArray[numPointsExtracted] = new SigDataPoint(0xFFFF, 0xFFFF, 0L);
            numPointsExtracted++;
         }
         
         // raw data
         sigCapData.m_byRawData = getSigString();
         return sigCapData;
      }
      else
      {
    	  //zero points
    	  return sigCapData;
      }
   }

   public int getTabletMaxPointDelta()
   {
      return tabParams.getTabletMaxPointDelta();
   }

   public long getTabletSerialNumber()
   {
      return tablet.getTabletSerialNumber();
   }

   public int getXExtent()
   {
      SigInfo info = new SigInfo();
      sig.getSigData(info);
      // Read from a new snapshot of the point store on each call.
      return info.getXExtent();
   }

   public int getYExtent()
   {
      SigInfo info = new SigInfo();
      sig.getSigData(info);
      return info.getYExtent();
   }

   public byte[] lcdSendCmdString(byte[] cmdString, int returnCount, long timeOut)
   {
      // Passes the command bytes, expected reply length and time-out straight to the tablet
      // interface.
      return tablet.lcdSendCmdString(cmdString, returnCount, timeOut);
   }

   public void lcdWriteString(int dest, int mode, int xpos, int ypos, String text, Font typeFace)
   {
      // Text is rendered by the LCD helper with the given font.
      lcdGraphics.lcdWriteString(dest, mode, xpos, ypos, text, typeFace);
   }

   public void setTabletMaxPointDelta(int newDelta)
   {
      tabParams.setTabletMaxPointDelta(newDelta);
   }
   
   public int getNumberOfStrokes()
   {
	   SigInfo info = new SigInfo();
	   sig.getSigData(info);
	   return info.getNumStrokes(); 
   }
   
   public int getNumPointsForStroke(int strokeNumber)
   {
      SigInfo info = new SigInfo();
      sig.getSigData(info);
      // The stroke number is handed to the snapshot unchecked.
      return info.getNumPointsInStroke(strokeNumber);
   }

   public long getPointTValue(int strokeNumber, int pointNumber)
   {
	   SigInfo info = new SigInfo();
	   // When the encryption mode is above 1, 0 is returned before any data is read.
	   if (cryptor.getEncryptionMode() > 1)
		   return 0;
	   sig.getSigData(info);
	   SigDataPoint pnt = info.getPointInStroke(strokeNumber, pointNumber);
	   // A missing stroke or point also yields 0, so 0 cannot tell a real value from a refused or
	   // absent one.
	   if (pnt != null)
		   return pnt.t;
	   else
		   return 0;
   }

   public int getPointXValue(int strokeNumber, int pointNumber)
   {
	   SigInfo info = new SigInfo();
	   // Same guards as the time value: encryption mode above 1 or a missing point gives 0.
	   if (cryptor.getEncryptionMode() > 1) 
		   return 0;
	   sig.getSigData(info);
	   SigDataPoint pnt = info.getPointInStroke(strokeNumber, pointNumber);
	   if (pnt != null)
		   return pnt.x;
	   else
		   return 0;
   }
   
   public int getPointYValue(int strokeNumber, int pointNumber)
   {
	   SigInfo info = new SigInfo();
	   // Same guards as the time value: encryption mode above 1 or a missing point gives 0.
	   if (cryptor.getEncryptionMode() > 1)
		   return 0;
	   sig.getSigData(info);
	   SigDataPoint pnt = info.getPointInStroke(strokeNumber, pointNumber);
	   if (pnt != null)
		   return pnt.y;
	   else
		   return 0;
   }

   public int getPointPValue(int strokeNumber, int pointNumber)
   {
	   SigInfo info = new SigInfo();
	   if (cryptor.getEncryptionMode() > 1)
		   return 0;
	   sig.getSigData(info);
	   SigDataPoint pnt = info.getPointInStroke(strokeNumber, pointNumber);
	   // The pressure is cast to int before returning; a missing point or encryption mode above 1
	   // gives 0.
	   if (pnt != null)
		   return (int)pnt.p;
	   else
		   return 0;
   }
   
   public boolean getSavePressureData()
   {
      return sig.getSavePressureData(); 	  
   }

   public boolean getSaveTimeData()
   {
      return sig.getSaveTimeData();
   }

   public long getTabletModelNumber()
   {
      return tablet.getTabletModelNumber();
   }

   public void setLCDTabletMap(int newLCDType, int newLCDXSize, 
	                           int newLCDYSize, int newLCDXStart, int newLCDYStart, 
	                           int newLCDXStop, int newLCDYStop, int newLCDCompMode, 
	                           int newLCDFastComp, int newLCDSlowComp)
   {
      // All ten LCD mapping values are handed to tabParams in one call.
      tabParams.setTabletLCDParameters(newLCDType, newLCDXSize, newLCDYSize, 
                                        newLCDXStart, newLCDXStop, newLCDYStart, 
                                        newLCDYStop, newLCDCompMode, 
                                        newLCDFastComp, newLCDSlowComp);
   }

   public void setSavePressureData(boolean state)
   {
      // Stored in the point store, which decides what pressure data it keeps.
      sig.setSavePressureData(state);
   }

   public void setSaveTimeData(boolean state)
   {
      sig.setSaveTimeData(state);
   }

   public void setTabletLogicalXSize(int newValue)
   {
      // Logical size is stored in tabParams, which the drawing helper also holds.
      tabParams.setTabletLogicalXSize(newValue);
   }

   public void setTabletLogicalYSize(int newValue)
   {
      tabParams.setTabletLogicalYSize(newValue);
   }

   public boolean autoKeyFromFile(String filename) {
	   // Returns the cryptor's result for loading key data from the named file into the point
	   // store.
	   return cryptor.autoKeyFromFile(filename, sig);
   }

}
