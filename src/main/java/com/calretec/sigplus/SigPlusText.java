/*
 * Runs a signature-capture tablet with no drawing of its own. One SigDataType holds the captured
 * points, and one TabletInterface talks to the device using the TabletParameters object this class
 * also edits. Two SigDrawParameters sets, display and image, travel with the signature whenever it
 * is written or read. The signature object calls back into this class when pen or keypad data
 * arrives, and those calls are passed on to registered listeners from a copy of the listener list.
 * Signatures leave and enter through SigWriter and SigReader, as files or as hex strings, using
 * the compression mode and shared SigCrypt in effect at the moment of the call. A 0/1 tablet state
 * decides whether the device is opened or closed, and whether some setters touch the device right
 * away.
 */
package com.calretec.sigplus;

import com.calretec.sigplus.util.CharacterMap;
import com.calretec.sigplus.util.LCDTextGraphicsSupport;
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

import java.util.Vector;

/**
 * Implements SigDataEventHandler so the SigDataType made in initSigPlus can call fireNewData and
 * fireNewKeyPadData on this object.
 */
public class SigPlusText implements SigDataEventHandler
{
   /**
    * Text returned unchanged by getSigPlusVersion.
    */
   static final String SigPlusVersion = "SigPlusJava v2.22";
   /**
    * The transient keyword keeps this field and the next four out of default Java serialization.
    * Only the constructor and initSigPlus create the signature and device objects.
    */
   transient private SigDataType sig;
   transient private TabletInterface tablet;
   /**
    * 0 means closed and 1 means open. Only setTabletState changes it after initSigPlus sets it to
    * 0.
    */
   transient private int tabletState;
   /**
    * Handed to every SigWriter, SigReader and receipt call. setSigCompressionMode stores any int
    * here with no range check.
    */
   transient private int compressionMode;
   /**
    * One cryptor serves export, import, receipts, key strings and auto-key calls, so key settings
    * made once apply to all of them.
    */
   transient private SigCrypt cryptor;
   /**
    * Written and read together with the signature. getPdfString uses imageParams, not this set.
    */
   private SigDrawParameters displayParams;
   private SigDrawParameters imageParams;
   /**
    * Passed by reference to TabletInterface in initSigPlus, so the setters below change the same
    * object the device code holds.
    */
   private TabletParameters tabParams;
   /**
    * add and remove lock on this, and each fire method copies the list under the same lock before
    * delivering.
    */
   private Vector<SigPlusListener> m_SigPlusListeners = new Vector<SigPlusListener>();
   /**
    * Built on the current tablet. initSigPlus rebuilds it whenever it replaces the tablet.
    */
   private LCDTextGraphicsSupport lcdGraphics;

   /**
    * The parameter objects and cryptor must exist before initSigPlus, which passes tabParams into
    * TabletInterface. Swapping the order would hand it null.
    */
   public SigPlusText()
   {
      tabParams = new TabletParameters();
      displayParams = new SigDrawParameters();
      imageParams = new SigDrawParameters();
      cryptor = new SigCrypt();
      initSigPlus();
   }

   /**
    * Replaces the signature, device link and LCD helper and resets state and compression mode to
    * 0. The parameter sets, cryptor and listeners are kept as they are.
    */
   void initSigPlus()
   {
      sig = new SigDataType();
      // The handler is registered as soon as the signature exists, so data arriving through the
      // tablet made on the next line reaches fireNewData.
      sig.setNewDataHandler(this);
      // The tablet gets the same sig object, so captured points land in the signature this class
      // reads and exports.
      tablet = new TabletInterface(tabParams, sig);
      lcdGraphics = new LCDTextGraphicsSupport(tablet);
      tabletState = 0;
      compressionMode = 0;
   }

   /**
    * Entry point as a SigDataEventHandler. There is nothing to draw here, so the points are
    * marked as handed on, as a draw marks them, and new data is forwarded to listeners.
    */
   public void fireNewData()
   {
      // For a signature of 25 points, this records index 24 as the last point drawn. For an empty
      // signature it records -1.
      sig.setLastPointDrawn(sig.totalPoints() - 1);
      fireNewTabletData();
   }

   /**
    * Entry point as a SigDataEventHandler. The keypad callback is forwarded to listeners.
    */
   public void fireNewKeyPadData()
   {
      fireKeyPadData();
   }

   /*
   * This method allows you to add a listener which will respond to the JSigPlus
   * events - this is a standard Java Event Listener model
   *
   */
   public synchronized void addSigPlusListener(SigPlusListener l)
   {
      // Vector allows duplicates, so a listener added twice gets each event twice. A null entry
      // would throw a NullPointerException in the fire loops and stop delivery to the listeners
      // after it.
      m_SigPlusListeners.addElement(l);
   }
   /*
   * This method allows you to remove a listener which will respond to the JSigPlus
   * events
   *
   */
   public synchronized void removeSigPlusListener(SigPlusListener l)
   {
      // removeElement drops only the first matching entry, so a listener added twice must be
      // removed twice.
      m_SigPlusListeners.removeElement(l);
   }


   /**
    * Copies the list under the lock, then delivers outside it. Listeners can then add or remove
    * themselves during delivery without changing the loop, and other threads are not blocked while
    * handlers run. An exception from one handler ends delivery for the rest.
    */
   protected void fireTabletTimerEvent()
   {
      SigPlusEvent0 evt = new SigPlusEvent0(this);
      Vector<?> l;
      synchronized (this)
      {
         // clone returns Object, hence the cast. The copy is shallow, so the listener objects are
         // the same ones.
         l = (Vector<?>) m_SigPlusListeners.clone();
      }
      for (int i = 0; i < l.size(); i++)
         ((SigPlusListener) l.elementAt(i)).handleTabletTimerEvent(evt);
   }

   /**
    * Same copy-then-deliver pattern. It is reached through fireNewData each time the signature
    * reports new points.
    */
   protected void fireNewTabletData()
   {
      SigPlusEvent0 evt = new SigPlusEvent0(this);
      Vector<?> l;
      synchronized (this)
      {
         l = (Vector<?>) m_SigPlusListeners.clone();
      }
      for (int i = 0; i < l.size(); i++)
         ((SigPlusListener) l.elementAt(i)).handleNewTabletData(evt);
   }

   /**
    * Same copy-then-deliver pattern. It is reached through fireNewKeyPadData.
    */
   protected void fireKeyPadData()
   {
      SigPlusEvent0 evt = new SigPlusEvent0(this);
      Vector<?> l;
      synchronized (this)
      {
         l = (Vector<?>) m_SigPlusListeners.clone();
      }
      for (int i = 0; i < l.size(); i++)
         ((SigPlusListener) l.elementAt(i)).handleKeyPadData(evt);
   }

   /**
    * A new writer is built on each call, so the compression mode and cryptor settings at this
    * moment decide the file format. The writer's boolean is returned unchanged.
    */
   public boolean exportSigFile(String fileName)
   {
      SigWriter writer = new SigWriter(compressionMode, cryptor);
      return writer.writeSigToFile(fileName, sig, displayParams, imageParams);
   }

   /**
    * Hands the existing signature and both parameter sets to the reader to fill, so objects held
    * elsewhere see the imported data. Reading uses the current compression mode and cryptor.
    */
   public boolean importSigFile(String fileName)
   {
      SigReader reader = new SigReader(compressionMode, cryptor);
      return reader.readSigFromFile(fileName, sig, displayParams, imageParams);
   }

   /**
    * Also zeroes the tablet's bad-point count, so getBadPointCounter counts again from zero for
    * the next signature.
    */
   public void clearTablet()
   {
      sig.clearSig();
      tablet.badPointCounter = 0;
   }

   // keypad functions
   public void keyPadSetSigWindow(int coords, int xPos, int yPos, int xSize, int ySize)
   {
      // tabParams is passed along with the coords flag, so the signature code has the tablet
      // settings to go with the window position and size.
      sig.setSigWindow(tabParams, coords, xPos, yPos, xSize, ySize);
   }

   public void keyPadClearSigWindow(int inside)
   {
      sig.clearSigWindow(inside);
   }

   public void keyPadAddHotSpot(int keyCode, int coords, int xPos, int yPos, int xSize, int ySize)
   {
      // Like the signature window, the hot spot is handed tabParams for its coords value. keyCode
      // is the value keyPadQueryHotSpot later looks up.
      sig.addHotSpot(tabParams, keyCode, coords, xPos, yPos, xSize, ySize);
   }

   public void keyPadClearHotSpotList()
   {
      sig.clearHotSpotList();
   }

   public int keyPadQueryHotSpot(int keyCode)
   {
      // Returns whatever the signature reports for that key code.
      return sig.queryHotSpot(keyCode);
   }

   // LCD Graphics functions
   public int getLCDCaptureMode()
   {
      return (tabParams.getTabletLCDCaptureMode());
   }
   public void setLCDCaptureMode(int newMode)
   {
      // The new mode is stored first. It is pushed to the device now only when the tablet is open;
      // otherwise the lcdTabletSetup in setTabletState applies it on the next open.
      tabParams.setTabletLCDCaptureMode(newMode);
      if(tabletState != 0)
         tablet.lcdTabletSetup();
   }
   public boolean lcdSetWindow(int xPos, int yPos, int xSize, int ySize)
   {
      // Passes straight to the device link and returns its result. The tablet state is not checked
      // here.
      return(tablet.lcdSetWindow(xPos, yPos, xSize, ySize));
   }
   public boolean lcdRefresh(int mode, int xPos, int yPos, int xSize, int ySize)
   {
      return(tablet.lcdRefresh(mode, xPos, yPos, xSize, ySize));
   }


   public String getTimeStamp()
   {
      return sig.getTimeStamp();
   }

   public void setTimeStamp(String newValue)
   {
      sig.setTimeStamp(newValue);
   }

   public String getAnnotation()
   {
      return sig.getAnnotation();
   }

   public void setAnnotation(String newValue)
   {
      sig.setAnnotation(newValue);
   }

   public String getSigString()
   {
      // Serializes the signature and both parameter sets with the current mode and cryptor, then
      // turns the bytes into hex text. For bytes {0x1F, 0xA0} the result is "1FA0".
      SigWriter writer = new SigWriter(compressionMode, cryptor);
      byte buffer[] = writer.writeSigToByteArray(sig, displayParams, imageParams);

      return (convertByteArrayToHexString(buffer));
   }

   public void setSigString(String sigString)
   {
      SigReader reader = new SigReader(compressionMode, cryptor);
      // An odd-length string loses its last character, and any character that is not hex decodes
      // as 0. The reader's result is not checked, so bad text gives no error here.
      byte buffer[] = convertHexStringToByteArray(sigString);
      reader.readSigFromByteArray(buffer, sig, displayParams, imageParams);
   }

   public int getTabletState()
   {
      return tabletState;
   }

   public void setTabletState(int newValue)
   {
      // Opens only on a request for 1 while the state is 0. If openTablet fails, the state stays 0
      // and no LCD setup runs. Closes only on a request for 0 while the state is 1; any other
      // combination changes nothing.
      if ((newValue == 1) && (tabletState == 0))
      {
         // Only a successful open moves the state to 1. A failed open leaves it at 0, so the next
         // request for 1 tries again.
         if (tablet.openTablet())
         {
            tabletState = 1;
            // The state is already 1 when LCD setup runs, and setup runs only after an open that
            // succeeded.
            tablet.lcdTabletSetup();
         }
      }
      else if ((newValue == 0) && (tabletState == 1))
      {
         // The return value of closeTablet is not checked. The state goes to 0 in every case.
         tablet.closeTablet();
         tabletState = 0;
      }
   }

   public int getTabletLogicalXSize()
   {
      // Read-only here. No setter for the logical sizes exists in this class.
      return tabParams.getTabletLogicalXSize();
   }

   public int getTabletLogicalYSize()
   {
      return tabParams.getTabletLogicalYSize();
   }

   public int getTabletXStart()
   {
      // The start and stop getters and setters below only read and write tabParams. They send
      // nothing to the device.
      return tabParams.getTabletXStart();
   }

   public void setTabletXStart(int newValue)
   {
      tabParams.setTabletXStart(newValue);
   }

   public int getTabletXStop()
   {
      return tabParams.getTabletXStop();
   }

   public void setTabletXStop(int newValue)
   {
      tabParams.setTabletXStop(newValue);
   }

   public int getTabletYStart()
   {
      return tabParams.getTabletYStart();
   }

   public void setTabletYStart(int newValue)
   {
      tabParams.setTabletYStart(newValue);
   }

   public int getTabletYStop()
   {
      return tabParams.getTabletYStop();
   }

   public void setTabletYStop(int newValue)
   {
      tabParams.setTabletYStop(newValue);
   }

   public int getTabletFilterPoints()
   {
      return tabParams.getTabletFilterPoints();
   }

   public void setTabletFilterPoints(int newValue)
   {
      tabParams.setTabletFilterPoints(newValue);
   }

   public int getTabletTimingAdvance()
   {
      return tabParams.getTabletTimingAdvance();
   }

   public void setTabletTimingAdvance(int newValue)
   {
      tabParams.setTabletTimingAdvance(newValue);
   }

   public int getTabletBaudRate()
   {
      return tabParams.getTabletBaudRate();
   }

   public void setTabletBaudRate(int newValue)
   {
      tabParams.setTabletBaudRate(newValue);
   }

   public int getTabletResolution()
   {
      return tabParams.getTabletResolution();
   }

   public void setTabletResolution(int newValue)
   {
      tabParams.setTabletResolution(newValue);
   }

   public int getTabletRotation()
   {
      return tabParams.getTabletRotationMode();
   }

   public void setTabletRotation(int newValue)
   {
      tabParams.setTabletRotationMode(newValue);
   }

   public String getTabletComPort()
   {
      return tabParams.getTabletComPort();
   }

   public void setTabletComPort(String newValue)
   {
      // Stored in tabParams only. Opening the tablet takes place in setTabletState.
      tabParams.setTabletComPort(newValue);
   }


   public boolean getTabletComTest()
   {
      return tabParams.getTabletComTest();
   }

   public void setTabletComTest(boolean newValue)
   {
      tabParams.setTabletComTest(newValue);
   }

   public int getTabletFormat()
   {
      return tabParams.getTabletFormat();
   }

   public void setTabletFormat(int newValue)
   {
      tabParams.setTabletFormat(newValue);
   }

   // Tablet model
  public String getTabletModel()
   {
      return tabParams.getTabletModel();
   }

   public void setTabletModel(String newValue)
   {
      // Stays false unless the device reports isRI, so a failed probe picks the New variant.
      boolean oldLcd = false;
      // Only this one generic model name is checked against the attached device. Any other value,
      // null included, is stored exactly as given.
      if("SignatureGemLCD4X3".equals(newValue))
      {
         if(tabletState == 0)
         {
            // While closed, the device is opened just long enough to ask isRI and then closed
            // again. tabletState stays 0 and no LCD setup runs.
            if (tablet.openTablet())
            {
               oldLcd = tablet.isRI();
               tablet.closeTablet();
            }
         }
         else
            oldLcd = tablet.isRI();
         // For example, if the device answers isRI true, the stored model is the generic name with
         // Old added; if the open fails, the name with New added is stored.
         if (oldLcd)
            tabParams.setTabletModel("SignatureGemLCD4X3Old");
         else
            tabParams.setTabletModel("SignatureGemLCD4X3New");
      }
      else
         tabParams.setTabletModel(newValue);
   }

   public boolean getTabletClippingMode()
   {
      return tabParams.getTabletClippingMode();
   }

   public void setTabletClippingMode(boolean newValue)
   {
      tabParams.setTabletClippingMode(newValue);
   }

   public int getTabletLCDType()
   {
      return tabParams.getTabletLCDType();
   }

   // LCD type
   public void getTabletLCDType(int newValue)
   {
      tabParams.setTabletLCDType(newValue);
   }

   // LCD XSize
   public int getTabletLCDXSize()
   {
      return tabParams.getTabletLCDXSize();
   }

   public void setTabletLCDXSize(int newValue)
   {
      tabParams.setTabletLCDXSize(newValue);
   }

   // LCD YSize
   public int getTabletLCDYSize()
   {
      return tabParams.getTabletLCDYSize();
   }

   public void setTabletLCDYSize(int newValue)
   {
      tabParams.setTabletLCDYSize(newValue);
   }

   // LCD XStart
   public int getTabletLCDXStart()
   {
      return tabParams.getTabletLCDXStart();
   }

   public void setTabletLCDXStart(int newValue)
   {
      tabParams.setTabletLCDXStart(newValue);
   }

   // LCD XStop
   public int getTabletLCDXStop()
   {
      return tabParams.getTabletLCDXStop();
   }

   public void setTabletLCDXStop(int newValue)
   {
      tabParams.setTabletLCDXStop(newValue);
   }

   // LCD YStart
   public int getTabletLCDYStart()
   {
      return tabParams.getTabletLCDYStart();
   }

   public void setTabletLCDYStart(int newValue)
   {
      tabParams.setTabletLCDYStart(newValue);
   }

   // LCD YStop
   public int getTabletLCDYStop()
   {
      return tabParams.getTabletLCDYStop();
   }

   public void setTabletLCDYStop(int newValue)
   {
      tabParams.setTabletLCDYStop(newValue);
   }

   // Display pen width
   public float getDisplayPenWidth()
   {
      // The display getters and setters from here down read and write displayParams only. This set
      // is written and read with every signature.
      return displayParams.getPenWidth();
   }

   public void setDisplayPenWidth(float newValue)
   {
      displayParams.setPenWidth(newValue);
   }

   // Display transparent mode
   public boolean getDisplayTransparentMode()
   {
      return displayParams.getTransparentMode();
   }

   public void setDisplayTransparentMode(boolean newValue)
   {
      displayParams.setTransparentMode(newValue);
   }

   // Display rotation
   public int getDisplayRotation()
   {
      return displayParams.getRotation();
   }

   public void setDisplayRotation(int newValue)
   {
      displayParams.setRotation(newValue);
   }

   // Display justify x
   public int getDisplayJustifyX()
   {
      return displayParams.getJustifyX();
   }

   public void setDisplayJustifyX(int newValue)
   {
      displayParams.setJustifyX(newValue);
   }

   // Display justify y
   public int getDisplayJustifyY()
   {
      return displayParams.getJustifyY();
   }

   public void setDisplayJustifyY(int newValue)
   {
      displayParams.setJustifyY(newValue);
   }

   // Display justify mode
   public int getDisplayJustifyMode()
   {
      return displayParams.getJustifyMode();
   }

   public void setDisplayJustifyMode(int newValue)
   {
      displayParams.setJustifyMode(newValue);
   }

   // Display mode
   public int getDisplayDisplayMode()
   {
      return displayParams.getDisplayMode();
   }

   public void setDisplayDisplayMode(int newValue)
   {
      displayParams.setDisplayMode(newValue);
   }

   // Display time stamp x
   public int getDisplayTimeStampX()
   {
      return displayParams.getTimeStampX();
   }

   public void setDisplayTimeStampX(int newValue)
   {
      displayParams.setTimeStampX(newValue);
   }

   // Display time stamp y
   public int getDisplayTimeStampY()
   {
      return displayParams.getTimeStampY();
   }

   public void setDisplayTimeStampY(int newValue)
   {
      displayParams.setTimeStampY(newValue);
   }

   // Display time stamp size
   public int getDisplayTimeStampSize()
   {
      return displayParams.getTimeStampSize();
   }

   public void setDisplayTimeStampSize(int newValue)
   {
      displayParams.setTimeStampSize(newValue);
   }

   // Display annotation x
   public int getDisplayAnnotationX()
   {
      return displayParams.getAnnotationX();
   }

   public void setDisplayAnnotationX(int newValue)
   {
      displayParams.setAnnotationX(newValue);
   }

   // Display annotation y
   public int getDisplayAnnotationY()
   {
      return displayParams.getAnnotationY();
   }

   public void setDisplayAnnotationY(int newValue)
   {
      displayParams.setAnnotationY(newValue);
   }

   // Display annotation size
   public int getDisplayAnnotationSize()
   {
      return displayParams.getAnnotationSize();
   }

   public void setDisplayAnnotationSize(int newValue)
   {
      displayParams.setAnnotationSize(newValue);
   }

   // Display timestamp
   public boolean getDisplayTimeStamp()
   {
      return displayParams.getTimeStamp();
   }

   public void setDisplayTimeStamp(boolean newValue)
   {
      displayParams.setTimeStamp(newValue);
   }

   // Display annotation
   public boolean getDisplayAnnotation()
   {
      return displayParams.getAnnotation();
   }

   public void setDisplayAnnotation(boolean newValue)
   {
      displayParams.setAnnotation(newValue);
   }

   // Image xsize
   public int getImageXSize()
   {
      // The image getters and setters from here down use imageParams. This set is saved with the
      // signature and also drives getPdfString.
      return imageParams.getXSize();
   }

   public void setImageXSize(int newValue)
   {
      imageParams.setXSize(newValue);
   }

   // Image ysize
   public int getImageYSize()
   {
      return imageParams.getYSize();
   }

   public void setImageYSize(int newValue)
   {
      imageParams.setYSize(newValue);
   }

   // Image pen width
   public float getImagePenWidth()
   {
      return imageParams.getPenWidth();
   }

   public void setImagePenWidth(float newValue)
   {
      imageParams.setPenWidth(newValue);
   }

   // Image transparent mode
   public boolean getImageTransparentMode()
   {
      return imageParams.getTransparentMode();
   }

   public void setImageTransparentMode(boolean newValue)
   {
      imageParams.setTransparentMode(newValue);
   }

   // Image rotation
   public int getImageRotation()
   {
      return imageParams.getRotation();
   }

   public void setImageRotation(int newValue)
   {
      imageParams.setRotation(newValue);
   }

   // Image justify x
   public int getImageJustifyX()
   {
      return imageParams.getJustifyX();
   }

   public void setImageJustifyX(int newValue)
   {
      imageParams.setJustifyX(newValue);
   }

   // Image justify y
   public int getImageJustifyY()
   {
      return imageParams.getJustifyY();
   }

   public void setImageJustifyY(int newValue)
   {
      imageParams.setJustifyY(newValue);
   }

   // Image justify mode
   public int getImageJustifyMode()
   {
      return imageParams.getJustifyMode();
   }

   public void setImageJustifyMode(int newValue)
   {
      imageParams.setJustifyMode(newValue);
   }

   // Image display mode
   public int getImageDisplayMode()
   {
      return imageParams.getDisplayMode();
   }

   public void setImageDisplayMode(int newValue)
   {
      imageParams.setDisplayMode(newValue);
   }

   // Image time stamp x
   public int getImageTimeStampX()
   {
      return imageParams.getTimeStampX();
   }

   public void setImageTimeStampX(int newValue)
   {
      imageParams.setTimeStampX(newValue);
   }

   // Image time stamp y
   public int getImageTimeStampY()
   {
      return imageParams.getTimeStampY();
   }

   public void setImageTimeStampY(int newValue)
   {
      imageParams.setTimeStampY(newValue);
   }

   // Image time stamp size
   public int getImageTimeStampSize()
   {
      return imageParams.getTimeStampSize();
   }

   public void setImageTimeStampSize(int newValue)
   {
      imageParams.setTimeStampSize(newValue);
   }

   // Image annotation x
   public int getImageAnnotationX()
   {
      return imageParams.getAnnotationX();
   }

   public void setImageAnnotationX(int newValue)
   {
      imageParams.setAnnotationX(newValue);
   }

   // Image annotation y
   public int getImageAnnotationY()
   {
      return imageParams.getAnnotationY();
   }

   public void setImageAnnotationY(int newValue)
   {
      imageParams.setAnnotationY(newValue);
   }

   // Image annotation size
   public int getImageAnnotationSize()
   {
      return imageParams.getAnnotationSize();
   }

   public void setImageAnnotationSize(int newValue)
   {
      imageParams.setAnnotationSize(newValue);
   }

   // Image time stamp
   public boolean getImageTimeStamp()
   {
      return imageParams.getTimeStamp();
   }

   public void setImageTimeStamp(boolean newValue)
   {
      imageParams.setTimeStamp(newValue);
   }

   // Image annotation
   public boolean getImageAnnotation()
   {
      return imageParams.getAnnotation();
   }

   public void setImageAnnotation(boolean newValue)
   {
      imageParams.setAnnotation(newValue);
   }

   // crypt functions
   public void autoKeyAddData(byte[] buffer)
   {
      // Each auto-key call acts on the shared cryptor and the current signature object. Nothing in
      // this class enforces an order among start, add data and finish.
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

   public int getEncryptionMode()
   {
      // Read from the shared cryptor, which also serves export, import and receipts.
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

   // signature compression mode
   public int getSigCompressionMode()
   {
      return compressionMode;
   }

   public String getSigPlusVersion()
   {
      return SigPlusVersion;
   }

   public int getSigReceipt()
   {
      // The receipt is computed from the signature, both parameter sets and the compression mode
      // together.
      return cryptor.getSigReceipt(sig, displayParams, imageParams, compressionMode);
   }

   public String getSigReceiptAscii()
   {
      return cryptor.getSigReceiptAscii(sig, displayParams, imageParams, compressionMode);
   }

   public int numberOfTabletPoints()
   {
      // A new SigInfo is filled on every call, so the count reflects the signature as it is right
      // now.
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

   public void setSigCompressionMode(int compMode)
   {
      // No range check. The value is used by the next writer, reader or receipt call, not by data
      // already saved.
      compressionMode = compMode;
   }

   public int getBadPointCounter()
   {
      // Read straight from a field on the tablet. clearTablet resets it to zero.
      return tablet.badPointCounter;
   }

   public long getModelNumber()
   {
      return tablet.getTabletModelNumber();
   }
   
   public String getPdfString()
   {
      // A new drawer is built on each call from the current signature and tablet settings. It
      // renders with imageParams, not displayParams.
      SigDrawType pdfDraw = new SigDrawType(sig,tabParams);
      return pdfDraw.getPdfString(imageParams);
   }

   public long getSerialNumber()
   {
      // Asked of the device link on each call. The tablet state is not checked here.
      return tablet.getTabletSerialNumber();
   }

   public TopazSigCapData getSignatureData()
   {

      // An empty signature returns this object untouched, with no point array and no raw data set.
      TopazSigCapData sigCapData = new TopazSigCapData();

      int i;
      int numPoints = 0;  // total number of points in raw signature
      int numStrokes = 0; // number of strokes in raw signature
      int numStrokePoints = 0; // number of points in each stroke
      int numPointsInVect = 0; // total number of valid points coppied from Vector into Array
      int numPointsExtracted = 0; // total number of points coppied from Vector into Array - includes stroke
                                  // separators
      
      SigInfo sigData = new SigInfo();

      // call gets SigInfo class structure value for sig
      sig.getSigData(sigData);

      // get number of strokes in signature
      numStrokes = sigData.getNumStrokes();

      // get number of points in signature
      numPoints = sigData.getNumPoints();

      // if the signature has points add data to sigCapData
      if (numPoints > 0)
      {
         // allocate memory for points plus a point for each stroke separator - total number of points replicated in
         // String
         sigCapData.m_PointArray = new SigDataPoint[numPoints + numStrokes];

         // get the point vector which contains SigDataPoint class object for sig
         Vector<?> tmpVect = sigData.getPointData();

         // loop for each stroke in the signature
         for (int j = 0; j < numStrokes; j++)
         {
            // get number of points in each stroke in signature
            numStrokePoints = sigData.getNumPointsInStroke(j);

            // loop for each point in stroke
            for (i = 0; i < numStrokePoints; i++)
            {
               // numPointsInVect indexes the vector and numPointsExtracted indexes the array. They
               // differ by the number of separators written so far, one per finished stroke.
               SigDataPoint tmpDataPoint = (SigDataPoint) tmpVect.elementAt(numPointsInVect); // get point data from
                                                                                              // vector

               sigCapData.m_PointArray[numPointsExtracted] = new SigDataPoint(tmpDataPoint.x, tmpDataPoint.y, 0L);

               numPointsInVect++; // increment total number of valid points coppied from Vector into Array
               numPointsExtracted++; // increment total number of points coppied from Vector into Array 
            }

            // add stroke separator signaled by 0xFFFF followed by 0xFFFF
            sigCapData.m_PointArray[numPointsExtracted] = new SigDataPoint(0xFFFF, 0xFFFF, 0L);
            numPointsExtracted++; // increment total number of points coppied from Vector into Array includes stroke
                                  // separators
         }

         // The raw field holds the whole signature as hex text from getSigString, written with the
         // compression mode and cryptor in effect now.
         sigCapData.m_byRawData = getSigString();
      }
      else
         return sigCapData;

      return sigCapData;
   }

   public int getTabletMaxPointDelta()
   {
      // Read from and written to tabParams only, like the other tablet settings.
      return(tabParams.getTabletMaxPointDelta());
   }

   public void setTabletMaxPointDelta(int newDelta)
   {
      tabParams.setTabletMaxPointDelta(newDelta);
   }
   
   private byte[] convertHexStringToByteArray(String hexStr)
   {
      // Two characters make one byte, and the integer division drops an odd last character. For
      // example, "1FA" gives the single byte 0x1F.
      byte[] buffer = new byte[hexStr.length() / 2];
      char msNibble, lsNibble;
      int i = 0;
      for (int j = 0; j < buffer.length; j++)
      {
         msNibble = hexStr.charAt(i++);
         lsNibble = hexStr.charAt(i++);
         // For the pair 'a','3', this gives (10 << 4) | 3 = 0xA3, which becomes -93 as a signed
         // Java byte.
         buffer[j] = (byte) ((fromHex(msNibble) << 4) | fromHex(lsNibble));
      }
      return (buffer);
   }

   private String convertByteArrayToHexString(byte byteArray[])
   {
      int j, msNibble, lsNibble;
      String buffer = new String();
      for (j = 0; j < byteArray.length; j++)
      {
         // The mask comes before the shift because a negative byte widens with sign bits. For -93,
         // the int is 0xFFFFFFA3; masking gives 0xA0, and the shift gives 10, which encodes as
         // 'A'.
         msNibble = (byteArray[j] & 0xF0) >> 4;
         // For -93, the low nibble is 3, so the byte encodes as "A3".
         lsNibble = byteArray[j] & 0x0F;
         buffer = buffer + toHex(msNibble);
         buffer = buffer + toHex(lsNibble);
      }
      return (buffer);
   }

   private int fromHex(char hexChar)
   {
      // Digits and both letter cases are accepted. Any other character maps to 0, so bad input
      // gives wrong bytes instead of an error.
      if (hexChar >= '0' && hexChar <= '9')
         return (hexChar - '0');
      else if (hexChar >= 'A' && hexChar <= 'F')
         return ((hexChar - 'A') + 10);
      else if (hexChar >= 'a' && hexChar <= 'f')
         return ((hexChar - 'a') + 10);
      else
         return (0);
   }

   private char toHex(int hexInt)
   {
      // Expects 0 to 15. Letters come out upper case, so 11 gives 'B' and the output of
      // convertByteArrayToHexString is always upper case.
      if (hexInt < 10)
      {
         return ((char) ((hexInt & 0x0F) + '0'));
      }
      else
      {
         return ((char) (((hexInt & 0x0F) - 10) + 'A'));
      }
   }
   // LCD Graphics functions
   public boolean lcdWriteImage(int dest, int mode, int xPos, int yPos, int xSize, int ySize, byte[] imageData)
   {
      // Passes to the LCD helper, which was built on the tablet made in initSigPlus. dest, mode
      // and the image bytes go through unchanged.
      return(lcdGraphics.lcdWriteImage(dest, mode, xPos, yPos, xSize, ySize, imageData));
   }
   public boolean lcdWriteImageFile(int dest, int mode, int xPos, int yPos, String fileName)
   {
      return(lcdGraphics.lcdWriteImageFile(dest, mode, xPos, yPos, fileName));
   }
   public boolean lcdWriteString(int dest, int mode, int xPos, int yPos, String text, CharacterMap typeFace)
   {
      // The CharacterMap is passed through to the LCD helper along with the text.
      return(lcdGraphics.lcdWriteString(dest, mode, xPos, yPos, text, typeFace));
   }
   public void setLCDTabletMap(int newLCDType, int newLCDXSize, int newLCDYSize, int newLCDXStart, int newLCDYStart, int newLCDXStop, int newLCDYStop, int newLCDCompMode, int newLCDFastComp, int newLCDSlowComp )
   {
      tabParams.setTabletLCDParameters(newLCDType, newLCDXSize, newLCDYSize, newLCDXStart, newLCDXStop, newLCDYStart, newLCDYStop, newLCDCompMode, newLCDFastComp, newLCDSlowComp);
   }
}
