/*
 * Wraps a signature tablet as an AWT component that captures, draws, stores and exports
 * signatures. The tablet interface writes pen points into a shared signature store (sig), and sig
 * calls back into fireNewData so new ink is drawn as it arrives. A full repaint goes through
 * paint(Graphics). One TabletParameters instance is passed to the drawer, the tablet interface and
 * the sig window and hot-spot calls, so the tablet setters here write into the object those parts
 * were given. displayParams controls on-screen drawing; imageParams controls sigImage and
 * getPdfString; both travel with the signature through SigWriter and SigReader. The cryptor can
 * block edits to the timestamp and annotation and block opening the tablet, and it can hide
 * per-point values.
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

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Vector;

/**
 * Registers itself with sig as the new-data handler, so it is both the view and the receiver of
 * capture callbacks; listeners added here get tablet-timer, new-data and keypad events.
 */
public class SigPlus extends Component implements SigDataEventHandler {

   private transient SigDrawType sigDraw;
   private transient SigDataType sig;
   private transient TabletInterface tablet;
   /**
    * 0 means closed and 1 means open; setTabletState only moves between these two values, and
    * volatile makes each write visible to any thread that reads it, including the one running
    * fireNewData.
    */
   private volatile int tabletState;
   private TabletParameters tabParams;
   /**
    * Settings for on-screen drawing; paint(Graphics) overwrites its size with the component size,
    * and fireNewData treats an X size of 1 as not yet set.
    */
   private SigDrawParameters displayParams;
   /**
    * Settings for off-screen output (sigImage, getPdfString), also saved and restored with the
    * signature data.
    */
   private SigDrawParameters imageParams;
   private boolean tabletInvisible;

   /**
    * The parameter objects and the cryptor are created first because initSigPlus passes tabParams
    * to the drawer and the tablet interface; the cryptor is not rebuilt by initSigPlus, so a
    * re-init keeps its key and encryption state.
    */
   public SigPlus() {

      this.tabParams = new TabletParameters();
      this.displayParams = new SigDrawParameters();
      this.imageParams = new SigDrawParameters();
      this.cryptor = new SigCrypt();
      initSigPlus();

   }

   /**
    * Builds a fresh signature store, drawer, tablet interface and LCD support. The order matters:
    * sig must exist before the drawer and the tablet interface take it, and the tablet interface
    * must exist before the LCD support wraps it. Any earlier captured data is dropped, and the
    * state, compression mode and pixel depth go back to 0.
    */
   void initSigPlus() {
      this.tabletInvisible = false;
      this.sig = new SigDataType();
      this.sig.setNewDataHandler(this);
      this.sigDraw = new SigDrawType(this.sig, this.tabParams);
      this.tablet = new TabletInterface(this.tabParams, this.sig);
      this.lcdGraphics = new LCDGraphicsSupport(this.tablet);
      this.tabletState = 0;
      this.compressionMode = 0; //Set default compression mode
      this.lcdPixelDepth = 0;
   }

   /**
    * Called by sig when new points arrive, since the constructor path registered this object as
    * its handler. Draws straight onto the component's Graphics with the drawer's paint, not its
    * update, and does nothing when getGraphics returns null, which AWT does while the component is
    * not displayable.
    */
   public void fireNewData() {

      // An X size of 1 is read as "never sized", so the first callback copies in the component
      // size; later callbacks reuse whatever size paint(Graphics) stored last.
      if (this.displayParams.getXSize() == 1) {
         this.displayParams.setXSize(this.getSize().width);
         this.displayParams.setYSize(this.getSize().height);
      }
      Graphics g = this.getGraphics();
      if (g != null) {
         this.sigDraw.paint(g, this.displayParams, this.tabletState);
         // The context came from getGraphics and not from AWT, so it is released here.
         g.dispose();
      }
   }

   /**
    * Passes sig's keypad notification on to the registered listeners.
    */
   public void fireNewKeyPadData() {
      this.fireKeyPadData();
   }

   /**
    * Tells AWT this component covers its whole area, so nothing behind it needs painting first.
    */
   public boolean isOpaque() {
      return (true);
   }

   /**
    * While tabletInvisible is set, nothing is drawn. Otherwise the stored size is refreshed on
    * each call, so the signature follows the component when it is resized.
    */
   public void paint(Graphics g) {
      if (!this.tabletInvisible) {
         this.displayParams.setXSize(this.getSize().width);
         this.displayParams.setYSize(this.getSize().height);
         this.sigDraw.update(g, this.displayParams, this.tabletState);
      }
   }

   /**
    * Writes the signature with the current compression mode and cryptor; the result is the
    * writer's success flag.
    */
   public boolean exportSigFile(String aFileName) {
      SigWriter sigWriter = new SigWriter(this.compressionMode, this.cryptor);
      return (sigWriter.writeSigToFile(aFileName, this.sig, this.displayParams, this.imageParams));
   }

   /**
    * Reads into sig and both parameter sets, then repaints whether or not the read succeeded. The
    * file must use the compression mode and cryptor settings in force here.
    */
   public boolean importSigFile(String aFileName) {
      SigReader sigReader = new SigReader(this.compressionMode, this.cryptor);
      boolean status = sigReader.readSigFromFile(aFileName, this.sig, this.displayParams, this.imageParams);
      repaint();
      return (status);

   }

   /**
    * Empties the signature and resets the tablet's bad-point count that getBadPointCounter
    * reports, then asks for a repaint so the cleared area is redrawn.
    */
   public void clearTablet() {
      this.sig.clearSig();
      this.tablet.badPointCounter = 0;
      this.repaint();
   }

   public boolean getTabletInvisible() {
      return (this.tabletInvisible);
   }

   /**
    * Takes effect at the next paint; no repaint is requested here.
    */
   public void setTabletInvisible(boolean newValue) {
      this.tabletInvisible = newValue;
   }

   public void keyPadSetSigWindow(int coords, int xPos, int yPos, int xSize, int ySize) {
      this.sig.setSigWindow(this.tabParams, coords, xPos, yPos, xSize, ySize);
   }

   public void keyPadClearSigWindow(int inside) {
      this.sig.clearSigWindow(inside);

   }

   public void keyPadAddHotSpot(int keyCode, int coords, int xPos, int yPos, int xSize, int ySize) {
      this.sig.addHotSpot(this.tabParams, keyCode, coords, xPos, yPos, xSize, ySize);
   }

   public void keyPadClearHotSpotList() {
      this.sig.clearHotSpotList();
   }

   public int keyPadQueryHotSpot(int keyCode) {
      return (this.sig.queryHotSpot(keyCode));
   }

   public int getLCDCaptureMode() {
      return (this.tabParams.getTabletLCDCaptureMode());
   }

   /**
    * When the tablet is already open, the new mode is pushed to it at once. When it is closed,
    * setTabletState runs the same setup after a successful open.
    */
   public void setLCDCaptureMode(int newMode) {
      this.tabParams.setTabletLCDCaptureMode(newMode);
      if (this.tabletState != 0) {
         this.tablet.lcdTabletSetup();
      }
   }

   public boolean lcdSetWindow(int xPos, int yPos, int xSize, int ySize) {
      return (this.tablet.lcdSetWindow(xPos, yPos, xSize, ySize));
   }

   /**
    * Copies the image into an RGB BufferedImage of its own size before passing it to the LCD
    * support. The image must already be loaded: Image.getWidth returns -1 for an image that is
    * not, and BufferedImage rejects that size.
    */
   public boolean lcdWriteImage(int dest, int mode, int xPos, int yPos, int xSize, int ySize, Image imageData) {
      BufferedImage sigImage = new BufferedImage(imageData.getWidth(this), imageData.getHeight(this), BufferedImage.TYPE_INT_RGB);
      Graphics g = sigImage.getGraphics();
      g.drawImage(imageData, 0, 0, this);
      g.dispose();
      return (this.lcdGraphics.lcdWriteImage(dest, mode, xPos, yPos, xSize, ySize, sigImage));
   }

   public boolean lcdRefresh(int mode, int xPos, int yPos, int xSize, int ySize) {
      return (this.tablet.lcdRefresh(mode, xPos, yPos, xSize, ySize));
   }

   public String getTimeStamp() {
      return (this.sig.getTimeStamp());
   }

   public void setTimeStamp(String newValue) {
      // Silently ignored when the cryptor does not allow sig to change; the same check guards
      // setAnnotation.
      if (!this.cryptor.changeDataAllowed(this.sig)) {
         return;
      }
      this.sig.setTimeStamp(newValue);
   }

   public String getAnnotation() {
      return (this.sig.getAnnotation());
   }

   public void setAnnotation(String newValue) {
      if (!this.cryptor.changeDataAllowed(this.sig)) {
         return;
      }
      this.sig.setAnnotation(newValue);
   }

   /**
    * Serializes the signature as setSigString expects it: the writer's bytes are turned into
    * upper-case hex, two characters per byte.
    */
   public String getSigString() {
      SigWriter sigWriter = new SigWriter(this.compressionMode, this.cryptor);
      byte[] buffer = sigWriter.writeSigToByteArray(this.sig, this.displayParams, this.imageParams);
      String str = convertByteArrayToHexString(buffer);
      return (str);
   }

   /**
    * Inverse of getSigString: hex is decoded to bytes and read into sig and both parameter sets.
    * The reader's result is not checked, and a repaint is requested either way.
    */
   public void setSigString(String sigString) {
      SigReader sigReader = new SigReader(this.compressionMode, this.cryptor);
      byte[] buffer = convertHexStringToByteArray(sigString);
      sigReader.readSigFromByteArray(buffer, this.sig, this.displayParams, this.imageParams);
      repaint();
   }

   public int getTabletState() {
      return (this.tabletState);
   }

   /**
    * Opens only from state 0 with value 1 and closes only from state 1 with value 0; any other
    * pair, such as asking for 1 when already open, changes nothing. Opening also needs the
    * cryptor's consent and a successful openTablet.
    */
   public void setTabletState(int newValue) {

      if ((newValue == 1) && (this.tabletState == 0)) {
         if (!this.cryptor.changeDataAllowed(this.sig)) {
            return;
         }
         if (this.tablet.openTablet()) {
            this.repaint();
            // The state becomes 1 only after openTablet succeeds and before the LCD setup, so a
            // failed open leaves the state at 0.
            this.tabletState = 1;
            this.tablet.lcdTabletSetup();
         }
      } else if ((newValue == 0) && (this.tabletState == 1)) {
         this.tablet.closeTablet();
         this.repaint();
         this.tabletState = 0;
      }
      // Every call, even one that changes nothing, pauses for 10 ms; an interrupt during the pause
      // is caught and discarded.
      try {
         Thread.sleep(10);
      } catch (InterruptedException ex) {
      }
   }

   public int getTabletLogicalXSize() {
      return (this.tabParams.getTabletLogicalXSize());
   }

   public int getTabletLogicalYSize() {
      return (this.tabParams.getTabletLogicalYSize());
   }

   public int getTabletXStart() {
      return (this.tabParams.getTabletXStart());
   }

   public void setTabletXStart(int newValue) {
      this.tabParams.setTabletXStart(newValue);
   }

   public int getTabletXStop() {
      return (this.tabParams.getTabletXStop());
   }

   public void setTabletXStop(int newValue) {
      this.tabParams.setTabletXStop(newValue);
   }

   public int getTabletYStart() {
      return (this.tabParams.getTabletYStart());
   }

   public void setTabletYStart(int newValue) {
      this.tabParams.setTabletYStart(newValue);
   }

   public int getTabletYStop() {
      return (this.tabParams.getTabletYStop());
   }

   public void setTabletYStop(int newValue) {
      this.tabParams.setTabletYStop(newValue);
   }

   public int getTabletFilterPoints() {
      return (this.tabParams.getTabletFilterPoints());
   }

   public void setTabletFilterPoints(int newValue) {
      this.tabParams.setTabletFilterPoints(newValue);
   }

   public int getTabletTimingAdvance() {
      return (this.tabParams.getTabletTimingAdvance());
   }

   public void setTabletTimingAdvance(int newValue) {
      this.tabParams.setTabletTimingAdvance(newValue);
   }

   public int getTabletBaudRate() {
      return (this.tabParams.getTabletBaudRate());
   }

   public void setTabletBaudRate(int newValue) {
      this.tabParams.setTabletBaudRate(newValue);
   }

   public int getTabletResolution() {
      return (this.tabParams.getTabletResolution());
   }

   public void setTabletResolution(int newValue) {
      this.tabParams.setTabletResolution(newValue);
   }

   public int getTabletRotation() {
      return (this.tabParams.getTabletRotationMode());
   }

   public void setTabletRotation(int newValue) {
      this.tabParams.setTabletRotationMode(newValue);
   }

   public String getTabletComPort() {
      return (this.tabParams.getTabletComPort());
   }

   public void setTabletComPort(String newValue) {
      this.tabParams.setTabletComPort(newValue);
   }


   public boolean getTabletComTest() {
      return (this.tabParams.getTabletComTest());
   }

   public void setTabletComTest(boolean newValue) {
      this.tabParams.setTabletComTest(newValue);
   }

   public int getTabletFormat() {
      return (this.tabParams.getTabletFormat());
   }

   public void setTabletFormat(int newValue) {
      this.tabParams.setTabletFormat(newValue);
   }

   public String getTabletModel() {
      return (this.tabParams.getTabletModel());
   }

   /**
    * "SignatureGemLCD4X3" is never stored as given: the device is asked through isRI which variant
    * it is, and the Old or New name is stored instead. When the tablet is closed it is opened just
    * for the query and closed again. If that open fails, oldLcd stays false and the New name is
    * chosen. Any other name is stored unchanged.
    */
   public void setTabletModel(String newValue) {
      boolean oldLcd = false;
      if ("SignatureGemLCD4X3".equals(newValue)) {
         if (tabletState == 0) {
            if (this.tablet.openTablet()) {
               oldLcd = this.tablet.isRI();
               this.tablet.closeTablet();
            }
         } else {
            oldLcd = this.tablet.isRI();
         }
         if (oldLcd) {
            this.tabParams.setTabletModel("SignatureGemLCD4X3Old");
         } else {
            this.tabParams.setTabletModel("SignatureGemLCD4X3New");
         }
      } else {
         this.tabParams.setTabletModel(newValue);
      }
   }

   public boolean getTabletClippingMode() {
      return (this.tabParams.getTabletClippingMode());
   }

   public void setTabletClippingMode(boolean newValue) {
      this.tabParams.setTabletClippingMode(newValue);
   }

   public int getTabletLCDType() {
      return (this.tabParams.getTabletLCDType());
   }

   public void getTabletLCDType(int newValue) {
      this.tabParams.setTabletLCDType(newValue);
   }

   public int getTabletLCDXSize() {
      return (this.tabParams.getTabletLCDXSize());
   }

   public void setTabletLCDXSize(int newValue) {
      this.tabParams.setTabletLCDXSize(newValue);
   }

   public int getTabletLCDYSize() {
      return (this.tabParams.getTabletLCDYSize());

   }

   public void setTabletLCDYSize(int newValue) {
      this.tabParams.setTabletLCDYSize(newValue);
   }

   public int getTabletLCDXStart() {
      return (this.tabParams.getTabletLCDXStart());
   }

   public void setTabletLCDXStart(int newValue) {
      this.tabParams.setTabletLCDXStart(newValue);
   }

   public int getTabletLCDXStop() {
      return (this.tabParams.getTabletLCDXStop());
   }

   public void setTabletLCDXStop(int newValue) {
      this.tabParams.setTabletLCDXStop(newValue);
   }

   public int getTabletLCDYStart() {
      return (this.tabParams.getTabletLCDYStart());
   }

   public void setTabletLCDYStart(int newValue) {
      this.tabParams.setTabletLCDYStart(newValue);
   }

   public int getTabletLCDYStop() {
      return (this.tabParams.getTabletLCDYStop());
   }

   public void setTabletLCDYStop(int newValue) {
      this.tabParams.setTabletLCDYStop(newValue);
   }

   /**
    * The display setters below only change displayParams; the new values show at the next paint or
    * fireNewData.
    */
   public float getDisplayPenWidth() {
      return (this.displayParams.getPenWidth());
   }

   public void setDisplayPenWidth(float newValue) {
      this.displayParams.setPenWidth(newValue);
   }

   public boolean getDisplayTransparentMode() {
      return (this.displayParams.getTransparentMode());
   }

   public void setDisplayTransparentMode(boolean newValue) {
      this.displayParams.setTransparentMode(newValue);
   }

   public int getDisplayRotation() {
      return (this.displayParams.getRotation());
   }

   public void setDisplayRotation(int newValue) {
      this.displayParams.setRotation(newValue);
   }

   public int getDisplayJustifyX() {
      return (this.displayParams.getJustifyX());
   }

   public void setDisplayJustifyX(int newValue) {
      this.displayParams.setJustifyX(newValue);
   }

   public int getDisplayJustifyY() {
      return (this.displayParams.getJustifyY());
   }

   public void setDisplayJustifyY(int newValue) {
      this.displayParams.setJustifyY(newValue);
   }

   public int getDisplayJustifyMode() {
      return (this.displayParams.getJustifyMode());
   }

   public void setDisplayJustifyMode(int newValue) {
      this.displayParams.setJustifyMode(newValue);
   }

   public int getDisplayDisplayMode() {
      return (this.displayParams.getDisplayMode());
   }

   public void setDisplayDisplayMode(int newValue) {
      this.displayParams.setDisplayMode(newValue);
   }

   public int getDisplayTimeStampX() {
      return (this.displayParams.getTimeStampX());
   }

   public void setDisplayTimeStampX(int newValue) {
      this.displayParams.setTimeStampX(newValue);
   }

   public int getDisplayTimeStampY() {
      return (this.displayParams.getTimeStampY());
   }

   public void setDisplayTimeStampY(int newValue) {
      this.displayParams.setTimeStampY(newValue);
   }

   public int getDisplayTimeStampSize() {
      return (this.displayParams.getTimeStampSize());
   }

   public void setDisplayTimeStampSize(int newValue) {
      this.displayParams.setTimeStampSize(newValue);
   }

   public int getDisplayAnnotationX() {
      return (this.displayParams.getAnnotationX());
   }

   public void setDisplayAnnotationX(int newValue) {
      this.displayParams.setAnnotationX(newValue);
   }

   public int getDisplayAnnotationY() {
      return (this.displayParams.getAnnotationY());
   }

   public void setDisplayAnnotationY(int newValue) {
      this.displayParams.setAnnotationY(newValue);
   }

   public int getDisplayAnnotationSize() {
      return (this.displayParams.getAnnotationSize());
   }

   public void setDisplayAnnotationSize(int newValue) {
      this.displayParams.setAnnotationSize(newValue);
   }

   public boolean getDisplayTimeStamp() {
      return (this.displayParams.getTimeStamp());
   }

   public void setDisplayTimeStamp(boolean newValue) {
      this.displayParams.setTimeStamp(newValue);
   }

   public boolean getDisplayAnnotation() {
      return (this.displayParams.getAnnotation());
   }

   public void setDisplayAnnotation(boolean newValue) {
      this.displayParams.setAnnotation(newValue);
   }

   /**
    * The image setters below only change imageParams, which sigImage and getPdfString read when
    * they are called and which the writer saves with the signature.
    */
   public int getImageXSize() {
      return (this.imageParams.getXSize());
   }

   public void setImageXSize(int newValue) {
      this.imageParams.setXSize(newValue);
   }

   public int getImageYSize() {
      return (this.imageParams.getYSize());
   }

   public void setImageYSize(int newValue) {
      this.imageParams.setYSize(newValue);
   }

   public float getImagePenWidth() {
      return (this.imageParams.getPenWidth());
   }

   public void setImagePenWidth(float newValue) {
      this.imageParams.setPenWidth(newValue);
   }

   public boolean getImageTransparentMode() {
      return (this.imageParams.getTransparentMode());
   }

   public void setImageTransparentMode(boolean newValue) {
      this.imageParams.setTransparentMode(newValue);
   }

   public int getImageRotation() {
      return (this.imageParams.getRotation());
   }

   public void setImageRotation(int newValue) {
      this.imageParams.setRotation(newValue);
   }

   public int getImageJustifyX() {
      return (this.imageParams.getJustifyX());
   }

   public void setImageJustifyX(int newValue) {
      this.imageParams.setJustifyX(newValue);
   }

   public int getImageJustifyY() {
      return (this.imageParams.getJustifyY());
   }

   public void setImageJustifyY(int newValue) {
      this.imageParams.setJustifyY(newValue);
   }

   public int getImageJustifyMode() {
      return (this.imageParams.getJustifyMode());
   }

   public void setImageJustifyMode(int newValue) {
      this.imageParams.setJustifyMode(newValue);
   }

   public int getImageDisplayMode() {
      return (this.imageParams.getDisplayMode());
   }

   public void setImageDisplayMode(int newValue) {
      this.imageParams.setDisplayMode(newValue);
   }

   public int getImageTimeStampX() {
      return (this.imageParams.getTimeStampX());
   }

   public void setImageTimeStampX(int newValue) {
      this.imageParams.setTimeStampX(newValue);
   }

   public int getImageTimeStampY() {
      return (this.imageParams.getTimeStampY());
   }

   public void setImageTimeStampY(int newValue) {
      this.imageParams.setTimeStampY(newValue);
   }

   public int getImageTimeStampSize() {
      return (this.imageParams.getTimeStampSize());
   }

   public void setImageTimeStampSize(int newValue) {
      this.imageParams.setTimeStampSize(newValue);
   }

   public int getImageAnnotationX() {
      return (this.imageParams.getAnnotationX());
   }

   public void setImageAnnotationX(int newValue) {
      this.imageParams.setAnnotationX(newValue);
   }

   public int getImageAnnotationY() {
      return (this.imageParams.getAnnotationY());
   }

   public void setImageAnnotationY(int newValue) {
      this.imageParams.setAnnotationY(newValue);
   }

   public int getImageAnnotationSize() {
      return (this.imageParams.getAnnotationSize());
   }

   public void setImageAnnotationSize(int newValue) {
      this.imageParams.setAnnotationSize(newValue);
   }

   public boolean getImageTimeStamp() {
      return (this.imageParams.getTimeStamp());
   }

   public void setImageTimeStamp(boolean newValue) {
      this.imageParams.setTimeStamp(newValue);
   }

   public boolean getImageAnnotation() {
      return (this.imageParams.getAnnotation());
   }

   public void setImageAnnotation(boolean newValue) {
      this.imageParams.setAnnotation(newValue);
   }

   /**
    * Decodes two characters per byte, high nibble first: "1F" gives (1 << 4) | 15 = 31. The length
    * is halved with integer division, so an odd trailing character is ignored, and characters that
    * are not hex digits count as 0.
    */
   private byte[] convertHexStringToByteArray(String hexStr) {
      byte[] buffer = new byte[hexStr.length() / 2];
      int i = 0;
      for (int j = 0; j < buffer.length; j++) {
         char msNibble = hexStr.charAt(i++);
         char lsNibble = hexStr.charAt(i++);
         int outByte = (fromHex(msNibble) << 4) | fromHex(lsNibble);
         buffer[j] = (byte) outByte;

      }
      return (buffer);
   }

   /**
    * Masking with 0xf0 before the shift keeps the sign bit out: byte -1 (0xFF) gives nibbles 15
    * and 15, which become "FF". An empty array yields an empty string.
    */
   private String convertByteArrayToHexString(byte byteArray[]) {
      String buffer = new String();
      for (int j = 0; j < byteArray.length; j++) {
         int msNibble = (byteArray[j] & 0xf0) >> 4;
         int lsNibble = byteArray[j] & 0x0f;
         buffer += toHex(msNibble);
         buffer += toHex(lsNibble);
      }
      return (buffer);
   }

   /**
    * Maps the ASCII ranges '0'-'9', 'A'-'F' and 'a'-'f' to 0-15; for example 'b' (98) gives 98 -
    * 97 + 10 = 11. Any other character maps to 0 rather than failing.
    */
   private int fromHex(char hexChar) {
      if ((hexChar >= 48) && (hexChar <= 57)) {
         return (hexChar - 48);
      } else if ((hexChar >= 65) && (hexChar <= 70)) {
         return (hexChar - 65 + 10);
      } else if ((hexChar >= 97) && (hexChar <= 102)) {
         return (hexChar - 97 + 10);
      } else {
         return (0);
      }
   }

   /**
    * Produces upper-case digits: 12 gives 12 - 10 + 65 = 67, which is 'C'. Callers pass nibbles in
    * 0-15, which the masks in convertByteArrayToHexString guarantee.
    */
   private char toHex(int hexInt) {
      if (hexInt < 10) {
         int returnChar = (hexInt & 0x0f) + 48;
         return ((char) returnChar);
      } else {
         int returnChar = (hexInt & 0x0f) - 10 + 65;
         return ((char) returnChar);
      }
   }


   /**
    * Guarded by this object's lock: add and remove are synchronized, and each fire method clones
    * the vector under the same lock.
    */
   private Vector< SigPlusListener> m_SigPlusListeners = new Vector< SigPlusListener>();

   private transient int compressionMode;
   private transient SigCrypt cryptor;
   /**
    * Returned by getSigPlusVersion.
    */
   final static String SigPlusVersion = "SigPlusJava v2.56";
   private LCDGraphicsSupport lcdGraphics;
   private int lcdPixelDepth;

   /**
    * Adding the same listener twice means it receives each event twice.
    */
   public synchronized void addSigPlusListener(SigPlusListener l) {
      m_SigPlusListeners.addElement(l);
   }

   public synchronized void removeSigPlusListener(SigPlusListener l) {
      m_SigPlusListeners.removeElement(l);
   }

   /**
    * Each fire method sends a new event to a snapshot of the listeners taken under the lock, so a
    * listener that adds or removes listeners during dispatch does not disturb the loop in
    * progress, and the handlers run without holding the lock.
    */
   protected void fireTabletTimerEvent() {
      SigPlusEvent0 evt = new SigPlusEvent0(this);
      Vector<SigPlusListener> l;

      synchronized (this) {
         l = (Vector<SigPlusListener>) m_SigPlusListeners.clone();
      }
      for (int i = 0; i < l.size(); i++) {
         l.elementAt(i).handleTabletTimerEvent(evt);
      }
   }

   /**
    * Same snapshot-and-dispatch pattern, calling handleNewTabletData.
    */
   protected void fireNewTabletData() {
      SigPlusEvent0 evt = new SigPlusEvent0(this);
      Vector<SigPlusListener> l;

      synchronized (this) {
         l = (Vector<SigPlusListener>) m_SigPlusListeners.clone();
      }
      for (int i = 0; i < l.size(); i++) {
         l.elementAt(i).handleNewTabletData(evt);
      }
   }

   /**
    * Same pattern, calling handleKeyPadData; reached from sig through fireNewKeyPadData.
    */
   protected void fireKeyPadData() {
      SigPlusEvent0 evt = new SigPlusEvent0(this);
      Vector<SigPlusListener> l;

      synchronized (this) {
         l = (Vector<SigPlusListener>) m_SigPlusListeners.clone();
      }
      for (int i = 0; i < l.size(); i++) {
         l.elementAt(i).handleKeyPadData(evt);
      }
   }

   /**
    * The auto-key calls hand the signature store to the cryptor with each step, so any key state
    * they build lives in the cryptor and sig, not in this class.
    */
   public void autoKeyAddData(byte[] buffer) {
      this.cryptor.autoKeyAddData(buffer, this.sig);
   }

   public void autoKeyFinish() {
      this.cryptor.autoKeyFinish(this.sig);
   }

   public void autoKeyStart() {
      this.cryptor.autoKeyStart(this.sig);
   }

   public int getEncryptionMode() {
      return (this.cryptor.getEncryptionMode());
   }

   public int getKeyReceipt() {
      return (this.cryptor.getKeyReceipt());
   }

   public String getKeyReceiptAscii() {
      return (this.cryptor.getKeyReceiptAscii());
   }

   public String getKeyString() {
      return (this.cryptor.getKeyString());
   }

   public boolean getSaveSigInfo() {
      return (this.sig.getSaveSigInfo());
   }

   public int getSigCompressionMode() {
      return (this.compressionMode);
   }

   public String getSigPlusVersion() {
      return (SigPlusVersion);
   }

   /**
    * The receipt is computed from the same inputs the writer serializes (signature, both parameter
    * sets, compression mode), so changing any of them can change the receipt.
    */
   public int getSigReceipt() {
      return (this.cryptor.getSigReceipt(this.sig, this.displayParams, this.imageParams, this.compressionMode));
   }

   public String getSigReceiptAscii() {
      return (this.cryptor.getSigReceiptAscii(this.sig, this.displayParams, this.imageParams, this.compressionMode));
   }

   /**
    * Copies the signature into a new SigInfo on every call; the point, stroke and extent queries
    * below do the same, so their cost grows with the size of the signature.
    */
   public int numberOfTabletPoints() {
      SigInfo dataInfo = new SigInfo();
      this.sig.getSigData(dataInfo);
      return (dataInfo.getNumPoints());
   }

   public void setAutoKeyData(String autoKeyData) {
      this.cryptor.setAutoKeyData(autoKeyData, this.sig);
   }

   public void setEncryptionMode(int encryptionMode) {
      this.cryptor.setEncryptionMode(encryptionMode, this.sig);
   }

   public void setKeyString(String keyString) {
      this.cryptor.setKeyString(keyString, this.sig);
   }

   public void setSaveSigInfo(boolean saveSigInfo) {
      this.sig.setSaveSigInfo(saveSigInfo);
   }

   /**
    * Stored only; it takes effect at the next export, import, string conversion or receipt.
    */
   public void setSigCompressionMode(int compMode) {
      this.compressionMode = compMode;
   }

   /**
    * Draws with a separate drawer so the on-screen one is not touched, at the size in imageParams
    * and with state 0 whatever the tablet state. Both sizes must be positive, since BufferedImage
    * rejects zero or negative sizes. The Graphics context is released in finally even if drawing
    * throws.
    */
   public BufferedImage sigImage() {
      SigDrawType imageDraw = new SigDrawType(this.sig, this.tabParams);
      BufferedImage sigImage = new BufferedImage(this.imageParams.getXSize(), this.imageParams.getYSize(), BufferedImage.TYPE_3BYTE_BGR);
      Graphics sigGraph = sigImage.getGraphics();
      if (sigGraph != null) {
         try {
            imageDraw.paint(sigGraph, this.imageParams, 0);
         } finally {
            sigGraph.dispose();
         }
      }
      return (sigImage);
   }

   /**
    * Reads the tablet's counter field directly; clearTablet resets it to 0.
    */
   public int getBadPointCounter() {
      return (this.tablet.badPointCounter);
   }

   public long getModelNumber() {
      return (this.tablet.getTabletModelNumber());
   }

   /**
    * Uses its own drawer with imageParams, so the output follows the image settings, not the
    * display settings.
    */
   public String getPdfString() {
      SigDrawType pdfDraw = new SigDrawType(this.sig, this.tabParams);
      return (pdfDraw.getPdfString(this.imageParams));
   }

   public long getSerialNumber() {
      return (this.tablet.getTabletSerialNumber());
   }

   /**
    * Flattens the strokes into one array, with each stroke's points followed by a marker point
    * (0xffff, 0xffff), and sets the raw data to the same hex string getSigString returns. With no
    * points, the object is returned without filling in either field.
    */
   public TopazSigCapData getSignatureData() {

      TopazSigCapData sigCapData = new TopazSigCapData();

      int numPoints = 0;
      int numStrokes = 0;
      int numStrokePoints = 0;
      int numPointsInVect = 0;
      int numPointsExtracted = 0;
      SigInfo sigData = new SigInfo();
      this.sig.getSigData(sigData);
      numStrokes = sigData.getNumStrokes();
      numPoints = sigData.getNumPoints();
      // The array needs one slot per point plus one marker per stroke: strokes of 3 and 2 points
      // give 5 + 2 = 7 slots, laid out as p p p M p p M.
      if (numPoints > 0) {
         //Initialize array
         sigCapData.m_PointArray = new SigDataPoint[numPoints + numStrokes];
         //Get original vector for use
         Vector tmpVect = sigData.getPointData();
         //Extract stroke data
         for (int j = 0; j < numStrokes; j++) {
            //Get the number of points in current stroke
            numStrokePoints = sigData.getNumPointsInStroke(j);
            //Extract the points from this stroke
            for (int i = 0; i < numStrokePoints; i++) {
               // Walks the flat point vector with a single running index, so the strokes must sit
               // one after another in that vector in stroke order; only x and y are copied and the
               // third value is set to 0.
               SigDataPoint tmpDataPoint = (SigDataPoint) tmpVect.elementAt(numPointsInVect);
               sigCapData.m_PointArray[numPointsExtracted] = new SigDataPoint(tmpDataPoint.x, tmpDataPoint.y, 0);
               numPointsInVect++;
               numPointsExtracted++;
            }
            //End of stroke marker
            sigCapData.m_PointArray[numPointsExtracted] = new SigDataPoint(0xffff, 0xffff, 0);

            // The marker takes its own slot, so the output index runs one ahead of the input index
            // after each stroke.
            numPointsExtracted++;
         }
         //Set the Raw signature string
         sigCapData.m_byRawData = getSigString();
         // The raw string is built from a new serialization, so it reflects the current
         // compression mode and cryptor settings.
         return (sigCapData);
      } else
      //No signature captured
      {
         return (sigCapData);
      }
   }

   public int getTabletMaxPointDelta() {
      return (this.tabParams.getTabletMaxPointDelta());
   }

   public int getXExtent() {
      SigInfo dataInfo = new SigInfo();
      this.sig.getSigData(dataInfo);
      return (dataInfo.getXExtent());
   }

   public int getYExtent() {
      SigInfo dataInfo = new SigInfo();
      this.sig.getSigData(dataInfo);
      return (dataInfo.getYExtent());
   }

   /**
    * Passes the command bytes, the expected reply length and the timeout straight to the tablet
    * interface and returns its reply.
    */
   public byte[] lcdSendCmdString(byte[] cmdString, int returnCount, long timeOut) {
      return (this.tablet.lcdSendCmdString(cmdString, returnCount, timeOut));
   }

   /**
    * Drawn through the LCD support, which holds the tablet interface created in initSigPlus.
    */
   public void lcdWriteString(int dest, int mode, int xpos, int ypos, String text, Font typeFace) {
      this.lcdGraphics.lcdWriteString(dest, mode, xpos, ypos, text, typeFace);
   }

   public void setTabletMaxPointDelta(int newDelta) {
      this.tabParams.setTabletMaxPointDelta(newDelta);
   }

   public int getNumberOfStrokes() {
      SigInfo dataInfo = new SigInfo();
      this.sig.getSigData(dataInfo);
      return (dataInfo.getNumStrokes());
   }

   public int getNumPointsForStroke(int strokeNumber) {
      SigInfo dataInfo = new SigInfo();
      this.sig.getSigData(dataInfo);
      return (dataInfo.getNumPointsInStroke(strokeNumber));
   }

   /**
    * When the cryptor's encryption mode is above 1, per-point data is not exposed and 0 is
    * returned. 0 is also returned when the stroke or point index does not resolve to a point, so a
    * caller cannot tell a real zero from a hidden or missing point.
    */
   public long getPointTValue(int strokeNumber, int pointNumber) {
      SigInfo dataInfo = new SigInfo();
      if (this.cryptor.getEncryptionMode() > 1) {
         return (0);
      } else {
         this.sig.getSigData(dataInfo);
         SigDataPoint pnt = dataInfo.getPointInStroke(strokeNumber, pointNumber);
         if (pnt != null) {
            return (pnt.t);
         } else {
            return (0);
         }
      }
   }

   /**
    * Same rules as getPointTValue, returning the X coordinate.
    */
   public int getPointXValue(int strokeNumber, int pointNumber) {
      SigInfo dataInfo = new SigInfo();
      if (this.cryptor.getEncryptionMode() > 1) {
         return (0);
      } else {
         this.sig.getSigData(dataInfo);
         SigDataPoint pnt = dataInfo.getPointInStroke(strokeNumber, pointNumber);
         if (pnt != null) {
            return (pnt.x);
         } else {
            return (0);
         }
      }
   }

   /**
    * Same rules as getPointTValue, returning the Y coordinate.
    */
   public int getPointYValue(int strokeNumber, int pointNumber) {
      SigInfo dataInfo = new SigInfo();
      if (this.cryptor.getEncryptionMode() > 1) {
         return (0);
      } else {
         this.sig.getSigData(dataInfo);
         SigDataPoint pnt = dataInfo.getPointInStroke(strokeNumber, pointNumber);
         if (pnt != null) {
            return (pnt.y);
         } else {
            return (0);
         }
      }
   }

   /**
    * Same rules as getPointTValue, with the pressure value narrowed to int.
    */
   public int getPointPValue(int strokeNumber, int pointNumber) {
      SigInfo dataInfo = new SigInfo();
      if (this.cryptor.getEncryptionMode() > 1) {
         return (0);
      } else {
         this.sig.getSigData(dataInfo);
         SigDataPoint pnt = dataInfo.getPointInStroke(strokeNumber, pointNumber);
         if (pnt != null) {
            return ((int) pnt.p);
         } else {
            return (0);
         }
      }
   }

   public boolean getSavePressureData() {
      return (this.sig.getSavePressureData());
   }

   public boolean getSaveTimeData() {
      return (this.sig.getSaveTimeData());
   }

   public long getTabletModelNumber() {
      return (this.tablet.getTabletModelNumber());
   }

   public long getTabletSerialNumber() {
      return (this.tablet.getTabletSerialNumber());
   }

   public void setSavePressureData(boolean state) {
      this.sig.setSavePressureData(state);
   }

   public void setSaveTimeData(boolean state) {
      this.sig.setSaveTimeData(state);
   }

   public void setTabletLogicalXSize(int newValue) {
      this.tabParams.setTabletLogicalXSize(newValue);
   }

   public void setTabletLogicalYSize(int newValue) {
      this.tabParams.setTabletLogicalYSize(newValue);
   }

   public void autoKeyFromFile(String filename) {
      this.cryptor.autoKeyFromFile(filename, this.sig);

   }

   /**
    * Returns the value last stored by setLCDPixelDepth, or 0 after initSigPlus.
    */
   public int getLCDPixelDepth() {
      return (this.lcdPixelDepth);
   }

   /**
    * Same image copy as the shorter overload, but passes the given pixel depth on to the LCD
    * support.
    */
   public boolean lcdWriteImage(int dest, int mode, int xPos, int yPos, int xSize, int ySize, Image imageData,
           int pixelDepth) {
      BufferedImage sigImage = new BufferedImage(imageData.getWidth(this), imageData.getHeight(this), BufferedImage.TYPE_INT_RGB);
      Graphics g = sigImage.getGraphics();
      g.drawImage(imageData, 0, 0, this);
      g.dispose();
      return (this.lcdGraphics.lcdWriteImage(dest, mode, xPos, yPos, xSize, ySize, sigImage, pixelDepth));
   }

   public void setLCDPixelDepth(int pixelDepth) {
      this.lcdPixelDepth = pixelDepth;
   }

}
