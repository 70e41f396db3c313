/*
 * Signature-capture AWT component that owns one signature data object and wires a drawer, a tablet
 * interface and an LCD graphics helper around it, all sharing the same tablet parameters. The data
 * object is given this component as its new-data handler, so incoming pen and keypad data arrive
 * through fireNewData and fireNewKeyPadData, which draw and then notify registered listeners. Two
 * separate drawing parameter sets are kept: displayParams drives on-screen drawing, imageParams
 * drives sigImage and getPdfString, and both travel with the signature through SigWriter and
 * SigReader. The cryptor decides whether the timestamp, annotation and tablet opening may change,
 * and it takes part in every serialization and receipt. Tablet state is 0 when closed and 1 when
 * open, and only setTabletState moves it between the two.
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

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Vector;

// Signature capture component: draws the captured signature and exposes
// the tablet, display, image, LCD and encryption settings.

public class SigPlus extends Component
    implements SigDataEventHandler {
    /**
     * The three parameter objects and the cryptor are built only here, before initSigPlus, because
     * the drawer and tablet built there take tabParams and must share that one instance with the
     * tablet getters and setters below.
     */
    public SigPlus() {
        tabParams = new TabletParameters();
        displayParams = new SigDrawParameters();
        imageParams = new SigDrawParameters();
        cryptor = new SigCrypt();
        initSigPlus();
    }

    /**
     * Order matters: sig must exist before the drawer and tablet that receive it, and the tablet
     * before the LCD helper that wraps it. It also resets the tablet state to closed and the
     * compression mode and LCD pixel depth to 0.
     */
    void initSigPlus() {
        m_bTabletInvisible = false;
        sig = new SigDataType();
        // Makes this component the receiver of the data object's new-data callbacks, which is how
        // fireNewData and fireNewKeyPadData get called.
        sig.setNewDataHandler(this);
        sigDraw = new SigDrawType(sig, tabParams);
        tablet = new TabletInterface(tabParams, sig);
        lcdGraphics = new LCDGraphicsSupport(tablet);
        m_iTabletState = 0;
        compressionMode = 0;
        lcdPixelDepth = 0;
    }

    public void fireNewData() {
        if (displayParams.getXSize() == 1) {
            // we've not set the size yet, so get it from Awt
            displayParams.setXSize(getSize().width);
            displayParams.setYSize(getSize().height);
        }
        // getGraphics returns null while the component is not displayable. New data is then not
        // drawn, but listeners are still told.
        Graphics dc = getGraphics();
        if (dc != null) {
            sigDraw.paint(dc, displayParams, m_iTabletState);
            dc.dispose();
        }
        fireNewTabletData();
    }

    public void fireNewKeyPadData() {
        fireKeyPadData();
    }

    /**
     * Tells AWT that the component covers its whole bounds, so containers need not paint what lies
     * underneath it.
     */
    public boolean isOpaque() {
        return true;
    }

    /**
     * The display size is taken from the component on every paint, so a resize is picked up on the
     * next repaint. While the tablet is marked invisible nothing is drawn here, although
     * fireNewData still draws incoming data.
     */
    public void paint(Graphics dc) {
        if (!m_bTabletInvisible) {
            displayParams.setXSize(getSize().width);
            displayParams.setYSize(getSize().height);
            sigDraw.update(dc, displayParams, m_iTabletState);
        }
    }

    /**
     * The writer gets the current compression mode and cryptor, and both display and image
     * parameters are stored with the signature.
     */
    public boolean exportSigFile(String filename) {
        SigWriter sw = new SigWriter(compressionMode, cryptor);
        return sw.writeSigToFile(filename, sig, displayParams, imageParams);
    }

    /**
     * Reading may overwrite sig, displayParams and imageParams. The component repaints whether or
     * not the read succeeded, and the result is only returned.
     */
    public boolean importSigFile(String filename) {
        SigReader sr = new SigReader(compressionMode, cryptor);
        boolean bRet = sr.readSigFromFile(filename, sig, displayParams, imageParams);
        repaint();
        return bRet;
    }

    /**
     * Also zeroes the tablet's bad-point counter, which getBadPointCounter reports, so that count
     * restarts with the cleared signature.
     */
    public void clearTablet() {
        sig.clearSig();
        tablet.badPointCounter = 0;
        repaint();
    }

    public boolean getTabletInvisible() {
        return m_bTabletInvisible;
    }

    /**
     * Does not repaint, so the change shows on the next paint.
     */
    public void setTabletInvisible(boolean isInvisible) {
        m_bTabletInvisible = isInvisible;
    }

    /**
     * The current tabParams go along with the rectangle to the data object, so the window follows
     * the tablet settings in force at this call.
     */
    public void keyPadSetSigWindow(int coords, int xPos, int yPos,
                                   int xSize, int ySize) {
        sig.setSigWindow(tabParams, coords, xPos, yPos, xSize, ySize);
    }

    public void keyPadClearSigWindow(int inside) {
        sig.clearSigWindow(inside);
    }

    public void keyPadAddHotSpot(int keyCode, int coords, int xPos, int yPos, int xSize, int ySize) {
        sig.addHotSpot(tabParams, keyCode, coords, xPos, yPos, xSize, ySize);
    }

    public void keyPadClearHotSpotList() {
        sig.clearHotSpotList();
    }

    public int keyPadQueryHotSpot(int keyCode) {
        return sig.queryHotSpot(keyCode);
    }

    public int getLCDCaptureMode() {
        return tabParams.getTabletLCDCaptureMode();
    }

    /**
     * When the tablet is open the LCD setup is reapplied at once. When it is closed the mode is
     * only stored, and setTabletState applies it through lcdTabletSetup after the next successful
     * open.
     */
    public void setLCDCaptureMode(int mode) {
        tabParams.setTabletLCDCaptureMode(mode);
        if (m_iTabletState != 0) {
            tablet.lcdTabletSetup();
        }
    }

    public boolean lcdSetWindow(int x, int y, int xExtent, int yExtent) {
        return tablet.lcdSetWindow(x, y, xExtent, yExtent);
    }

    /**
     * The image is first copied into a TYPE_INT_RGB BufferedImage of its own size. It must be
     * fully loaded: Image.getWidth returns -1 for an unloaded image, and BufferedImage rejects
     * non-positive sizes. xSize and ySize are passed on separately from the copied image's size.
     */
    public boolean lcdWriteImage(int dest, int mode, int xPos, int yPos, int xSize, int ySize, Image image) {
        BufferedImage bim = new BufferedImage(image.getWidth(this), image.getHeight(this), BufferedImage.TYPE_INT_RGB);
        Graphics g = bim.getGraphics();
        g.drawImage(image, 0, 0, this);
        g.dispose();
        return lcdGraphics.lcdWriteImage(dest, mode, xPos, yPos, xSize, ySize, bim);
    }

    public boolean lcdRefresh(int mode, int x, int y, int xSize, int ySize) {
        return tablet.lcdRefresh(mode, x, y, xSize, ySize);
    }

    public String getTimeStamp() {
        return sig.getTimeStamp();
    }

    public void setTimeStamp(String stamp) {
        // When the cryptor refuses changes to this signature the call returns without effect and
        // without reporting it.
        if (!cryptor.changeDataAllowed(sig)) {
            return;
        }
        sig.setTimeStamp(stamp);
    }

    public String getAnnotation() {
        return sig.getAnnotation();
    }

    public void setAnnotation(String annot) {
        // Same rule as setTimeStamp: a refusal from the cryptor silently leaves the annotation
        // unchanged.
        if (!cryptor.changeDataAllowed(sig)) {
            return;
        }
        sig.setAnnotation(annot);
    }

    /**
     * The serialized bytes become two uppercase hex digits per byte. For example, the byte 0xFD
     * becomes "FD", and an empty array gives an empty string.
     */
    public String getSigString() {
        SigWriter sw = new SigWriter(compressionMode, cryptor);
        byte[] bytes = sw.writeSigToByteArray(sig, displayParams, imageParams);
        return convertByteArrayToHexString(bytes);
    }

    /**
     * Decoding is lenient. An odd-length string loses its last character, and any non-hex
     * character counts as 0. The reader's result is discarded, and the component repaints either
     * way.
     */
    public void setSigString(String txt) {
        SigReader sr = new SigReader(compressionMode, cryptor);
        byte[] bytes = convertHexStringToByteArray(txt);
        sr.readSigFromByteArray(bytes, sig, displayParams, imageParams);
        repaint();
    }

    public int getTabletState() {
        return m_iTabletState;
    }

    /**
     * Only two transitions act: 0 to 1 opens the tablet, and 1 to 0 closes it. Any other value, or
     * a request for the current state, changes nothing.
     */
    public void setTabletState(int state) {
        if (state == 1 &&
            m_iTabletState == 0) {

            // Opening is refused while the cryptor disallows changes to the signature, and the
            // state then stays 0.
            if (!cryptor.changeDataAllowed(sig)) {
                return;
            }

            // The state becomes 1 only after openTablet succeeds, and the LCD setup runs after the
            // flag is set. repaint only queues a paint, so that paint normally sees the new state.
            if (tablet.openTablet()) {
                repaint();
                m_iTabletState = 1;
                tablet.lcdTabletSetup();
            }
        } else if (state == 0 &&
            m_iTabletState == 1) {
            // The tablet is closed before the state returns to 0.
            tablet.closeTablet();
            repaint();
            m_iTabletState = 0;
        }
        // This 10 ms pause runs on every call, including calls that change nothing. An interrupt
        // cuts it short and is kept for the caller.
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public int getTabletLogicalXSize() {
        return tabParams.getTabletLogicalXSize();
    }

    public int getTabletLogicalYSize() {
        return tabParams.getTabletLogicalYSize();
    }

    public int getTabletXStart() {
        return tabParams.getTabletXStart();
    }

    public void setTabletXStart(int val) {
        tabParams.setTabletXStart(val);
    }

    public int getTabletXStop() {
        return tabParams.getTabletXStop();
    }

    public void setTabletXStop(int val) {
        tabParams.setTabletXStop(val);
    }

    public int getTabletYStart() {
        return tabParams.getTabletYStart();
    }

    public void setTabletYStart(int val) {
        tabParams.setTabletYStart(val);
    }

    public int getTabletYStop() {
        return tabParams.getTabletYStop();
    }

    public void setTabletYStop(int val) {
        tabParams.setTabletYStop(val);
    }

    public int getTabletFilterPoints() {
        return tabParams.getTabletFilterPoints();
    }

    public void setTabletFilterPoints(int val) {
        tabParams.setTabletFilterPoints(val);
    }

    public int getTabletTimingAdvance() {
        return tabParams.getTabletTimingAdvance();
    }

    public void setTabletTimingAdvance(int val) {
        tabParams.setTabletTimingAdvance(val);
    }

    public int getTabletBaudRate() {
        return tabParams.getTabletBaudRate();
    }

    public void setTabletBaudRate(int val) {
        tabParams.setTabletBaudRate(val);
    }

    public int getTabletResolution() {
        return tabParams.getTabletResolution();
    }

    public void setTabletResolution(int val) {
        tabParams.setTabletResolution(val);
    }

    public int getTabletRotation() {
        return tabParams.getTabletRotationMode();
    }

    public void setTabletRotation(int val) {
        tabParams.setTabletRotationMode(val);
    }

    public String getTabletComPort() {
        return tabParams.getTabletComPort();
    }

    public void setTabletComPort(String val) {
        tabParams.setTabletComPort(val);
    }

    public boolean getTabletComTest() {
        return tabParams.getTabletComTest();
    }

    public void setTabletComTest(boolean val) {
        tabParams.setTabletComTest(val);
    }

    public int getTabletFormat() {
        return tabParams.getTabletFormat();
    }

    public void setTabletFormat(int val) {
        tabParams.setTabletFormat(val);
    }

    public String getTabletModel() {
        return tabParams.getTabletModel();
    }

    /**
     * Any name other than the generic 4x3 LCD model is stored unchanged.
     */
    public void setTabletModel(String val) {
        boolean lcdSigGemRI = false;
        // the generic 4x3 LCD model is resolved to the old or new variant by probing the tablet
        if ("SignatureGemLCD4X3".equals(val)) {
            // When the tablet is closed it is opened just long enough to probe it. If that open
            // fails, lcdSigGemRI stays false and the New variant is chosen. An already open tablet
            // is probed without being reopened or closed.
            if (m_iTabletState == 0) {
                if (tablet.openTablet()) {
                    lcdSigGemRI = tablet.isRI();
                    tablet.closeTablet();
                }
            } else {
                lcdSigGemRI = tablet.isRI();
            }
            if (lcdSigGemRI)
                tabParams.setTabletModel("SignatureGemLCD4X3Old");
            else
                tabParams.setTabletModel("SignatureGemLCD4X3New");
        } else {
            tabParams.setTabletModel(val);
        }
    }

    public boolean getTabletClippingMode() {
        return tabParams.getTabletClippingMode();
    }

    public void setTabletClippingMode(boolean val) {
        tabParams.setTabletClippingMode(val);
    }

    public int getTabletLCDType() {
        return tabParams.getTabletLCDType();
    }

    /**
     * Stores val as the LCD type in tabParams.
     */
    public void getTabletLCDType(int val) {
        tabParams.setTabletLCDType(val);
    }

    public int getTabletLCDXSize() {
        return tabParams.getTabletLCDXSize();
    }

    public void setTabletLCDXSize(int val) {
        tabParams.setTabletLCDXSize(val);
    }

    public int getTabletLCDYSize() {
        return tabParams.getTabletLCDYSize();
    }

    public void setTabletLCDYSize(int val) {
        tabParams.setTabletLCDYSize(val);
    }

    public int getTabletLCDXStart() {
        return tabParams.getTabletLCDXStart();
    }

    public void setTabletLCDXStart(int val) {
        tabParams.setTabletLCDXStart(val);
    }

    public int getTabletLCDXStop() {
        return tabParams.getTabletLCDXStop();
    }

    public void setTabletLCDXStop(int val) {
        tabParams.setTabletLCDXStop(val);
    }

    public int getTabletLCDYStart() {
        return tabParams.getTabletLCDYStart();
    }

    public void setTabletLCDYStart(int val) {
        tabParams.setTabletLCDYStart(val);
    }

    public int getTabletLCDYStop() {
        return tabParams.getTabletLCDYStop();
    }

    public void setTabletLCDYStop(int val) {
        tabParams.setTabletLCDYStop(val);
    }

    public float getDisplayPenWidth() {
        return displayParams.getPenWidth();
    }

    public void setDisplayPenWidth(float val) {
        displayParams.setPenWidth(val);
    }

    public boolean getDisplayTransparentMode() {
        return displayParams.getTransparentMode();
    }

    public void setDisplayTransparentMode(boolean val) {
        displayParams.setTransparentMode(val);
    }

    public int getDisplayRotation() {
        return displayParams.getRotation();
    }

    public void setDisplayRotation(int val) {
        displayParams.setRotation(val);
    }

    public int getDisplayJustifyX() {
        return displayParams.getJustifyX();
    }

    public void setDisplayJustifyX(int val) {
        displayParams.setJustifyX(val);
    }

    public int getDisplayJustifyY() {
        return displayParams.getJustifyY();
    }

    public void setDisplayJustifyY(int val) {
        displayParams.setJustifyY(val);
    }

    public int getDisplayJustifyMode() {
        return displayParams.getJustifyMode();
    }

    public void setDisplayJustifyMode(int val) {
        displayParams.setJustifyMode(val);
    }

    public int getDisplayDisplayMode() {
        return displayParams.getDisplayMode();
    }

    public void setDisplayDisplayMode(int val) {
        displayParams.setDisplayMode(val);
    }

    public int getDisplayTimeStampX() {
        return displayParams.getTimeStampX();
    }

    public void setDisplayTimeStampX(int val) {
        displayParams.setTimeStampX(val);
    }

    public int getDisplayTimeStampY() {
        return displayParams.getTimeStampY();
    }

    public void setDisplayTimeStampY(int val) {
        displayParams.setTimeStampY(val);
    }

    public int getDisplayTimeStampSize() {
        return displayParams.getTimeStampSize();
    }

    public void setDisplayTimeStampSize(int size) {
        displayParams.setTimeStampSize(size);
    }

    public int getDisplayAnnotationX() {
        return displayParams.getAnnotationX();
    }

    public void setDisplayAnnotationX(int val) {
        displayParams.setAnnotationX(val);
    }

    public int getDisplayAnnotationY() {
        return displayParams.getAnnotationY();
    }

    public void setDisplayAnnotationY(int val) {
        displayParams.setAnnotationY(val);
    }

    public int getDisplayAnnotationSize() {
        return displayParams.getAnnotationSize();
    }

    public void setDisplayAnnotationSize(int val) {
        displayParams.setAnnotationSize(val);
    }

    public boolean getDisplayTimeStamp() {
        return displayParams.getTimeStamp();
    }

    public void setDisplayTimeStamp(boolean val) {
        displayParams.setTimeStamp(val);
    }

    public boolean getDisplayAnnotation() {
        return displayParams.getAnnotation();
    }

    public void setDisplayAnnotation(boolean val) {
        displayParams.setAnnotation(val);
    }

    public Color getDisplayPenColor() {
        return displayParams.getPenColor();
    }

    public void setDisplayPenColor(Color val) {
        displayParams.setPenColor(val);
    }

    public int getImageXSize() {
        return imageParams.getXSize();
    }

    public void setImageXSize(int val) {
        imageParams.setXSize(val);
    }

    public int getImageYSize() {
        return imageParams.getYSize();
    }

    public void setImageYSize(int val) {
        imageParams.setYSize(val);
    }

    public float getImagePenWidth() {
        return imageParams.getPenWidth();
    }

    public void setImagePenWidth(float val) {
        imageParams.setPenWidth(val);
    }

    public boolean getImageTransparentMode() {
        return imageParams.getTransparentMode();
    }

    public void setImageTransparentMode(boolean val) {
        imageParams.setTransparentMode(val);
    }

    public int getImageRotation() {
        return imageParams.getRotation();
    }

    public void setImageRotation(int val) {
        imageParams.setRotation(val);
    }

    public int getImageJustifyX() {
        return imageParams.getJustifyX();
    }

    public void setImageJustifyX(int val) {
        imageParams.setJustifyX(val);
    }

    public int getImageJustifyY() {
        return imageParams.getJustifyY();
    }

    public void setImageJustifyY(int val) {
        imageParams.setJustifyY(val);
    }

    public int getImageJustifyMode() {
        return imageParams.getJustifyMode();
    }

    public void setImageJustifyMode(int val) {
        imageParams.setJustifyMode(val);
    }

    public int getImageDisplayMode() {
        return imageParams.getDisplayMode();
    }

    public void setImageDisplayMode(int val) {
        imageParams.setDisplayMode(val);
    }

    public int getImageTimeStampX() {
        return imageParams.getTimeStampX();
    }

    public void setImageTimeStampX(int val) {
        imageParams.setTimeStampX(val);
    }

    public int getImageTimeStampY() {
        return imageParams.getTimeStampY();
    }

    public void setImageTimeStampY(int val) {
        imageParams.setTimeStampY(val);
    }

    public int getImageTimeStampSize() {
        return imageParams.getTimeStampSize();
    }

    public void setImageTimeStampSize(int size) {
        imageParams.setTimeStampSize(size);
    }

    public int getImageAnnotationX() {
        return imageParams.getAnnotationX();
    }

    public void setImageAnnotationX(int val) {
        imageParams.setAnnotationX(val);
    }

    public int getImageAnnotationY() {
        return imageParams.getAnnotationY();
    }

    public void setImageAnnotationY(int val) {
        imageParams.setAnnotationY(val);
    }

    public int getImageAnnotationSize() {
        return imageParams.getAnnotationSize();
    }

    public void setImageAnnotationSize(int val) {
        imageParams.setAnnotationSize(val);
    }

    public boolean getImageTimeStamp() {
        return imageParams.getTimeStamp();
    }

    public void setImageTimeStamp(boolean val) {
        imageParams.setTimeStamp(val);
    }

    public boolean getImageAnnotation() {
        return imageParams.getAnnotation();
    }

    public void setImageAnnotation(boolean val) {
        imageParams.setAnnotation(val);
    }

    public Color getImagePenColor() {
        return imageParams.getPenColor();
    }

    public void setImagePenColor(Color val) {
        imageParams.setPenColor(val);
    }

    /**
     * Each pair of hex characters becomes one byte, with the first character as the high nibble.
     * For example, "1a" gives (1 << 4) | 10 = 26. With an odd length, the final character is never
     * read.
     */
    private byte[] convertHexStringToByteArray(String txt) {
        byte[] bytes = new byte[txt.length() / 2];
        int i = 0;
        for (int k = 0; k < bytes.length; k++) {
            char hc = txt.charAt(i++);
            char lc = txt.charAt(i++);
            bytes[k] = (byte) ((fromHex(hc) << 4) | (fromHex(lc)));
        }
        return bytes;
    }

    /**
     * src holds the sign-extended byte. Masking with 0xF0 and 0x0F keeps each nibble in 0..15, so
     * a negative byte such as -3 (0xFD) still yields 15 and 13, which become "F" and "D".
     */
    private String convertByteArrayToHexString(byte[] bytes) {
        String txt = new String();
        for (int i = 0; i < bytes.length; i++) {
            int src = bytes[i];
            int hc = (src & 0xF0) >> 4;
            int lc = (src & 0x0F);
            txt = new StringBuffer(txt).append(toHex(hc)).toString();
            txt = new StringBuffer(txt).append(toHex(lc)).toString();
        }
        return txt;
    }

    /**
     * Accepts upper- and lowercase digits. Any other character maps to 0 instead of failing.
     */
    private int fromHex(char c) {
        if (c >= '0' && c <= '9')
            return (c - '0');
        if (c >= 'A' && c <= 'F')
            return (c - 'A' + 10);
        if (c >= 'a' && c <= 'f')
            return (c - 'a' + 10);
        return 0;
    }

    /**
     * Expects a nibble in 0..15 and produces uppercase output. For example, 12 gives 12 - 10 + 'A'
     * = 'C'.
     */
    private char toHex(int i) {
        if (i < 10)
            return (char) ((i & 0x0F) + '0');
        return (char) ((i & 0x0F) - 10 + 'A');
    }


    /**
     * The drawer, data object and tablet are transient, so Java serialization leaves them out;
     * initSigPlus is what builds them.
     */
    private transient SigDrawType sigDraw;
    private transient SigDataType sig;
    private transient TabletInterface tablet;
    /**
     * 0 means closed and 1 means open. It is volatile so that a read on another thread sees the
     * latest write from setTabletState.
     */
    private volatile int m_iTabletState;
    /**
     * This one instance is shared with the drawer and the tablet, so changes made through the
     * setters here are seen by both.
     */
    private TabletParameters tabParams;
    /**
     * On-screen settings. An x size of 1 is what fireNewData treats as "not yet sized".
     */
    private SigDrawParameters displayParams;
    /**
     * Settings for off-screen output: sigImage, getPdfString and the parameters stored with
     * serialized signatures.
     */
    private SigDrawParameters imageParams;
    private boolean m_bTabletInvisible;

    //----- SigPlusEventObject API Support -----------------------------------

    public synchronized void addSigPlusListener(SigPlusListener listener) {
        // Vector allows duplicates, so a listener added twice is notified twice, and a single
        // removal drops only its first entry.
        m_SigPlusListeners.addElement(listener);
    }

    public synchronized void removeSigPlusListener(SigPlusListener listener) {
        m_SigPlusListeners.removeElement(listener);
    }

    /**
     * The listener list is copied under the same lock that add and remove use, then walked outside
     * it. Listeners may therefore add or remove listeners during dispatch without affecting the
     * current round. One event object is shared by all listeners, and an exception from one
     * listener stops delivery to the rest.
     */
    protected void fireTabletTimerEvent() {
        SigPlusEvent0 ev = new SigPlusEvent0(this);
        Vector targets;
        synchronized (this) {
            targets = (Vector) m_SigPlusListeners.clone();
        }

        // walk through vector and fire off events
        for (int i = 0; i < targets.size(); i++) {
            SigPlusListener target =
                (SigPlusListener) targets.elementAt(i);
            target.handleTabletTimerEvent(ev);
        }
    }

    /**
     * Same copy-then-dispatch pattern as fireTabletTimerEvent. fireNewData calls it after drawing
     * the new data.
     */
    protected void fireNewTabletData() {
        SigPlusEvent0 ev = new SigPlusEvent0(this);
        Vector targets;
        synchronized (this) {
            targets = (Vector) m_SigPlusListeners.clone();
        }

        // walk through vector and fire off events
        for (int i = 0; i < targets.size(); i++) {
            SigPlusListener target =
                (SigPlusListener) targets.elementAt(i);
            target.handleNewTabletData(ev);
        }
    }

    /**
     * Same copy-then-dispatch pattern. It is reached from fireNewKeyPadData.
     */
    protected void fireKeyPadData() {
        SigPlusEvent0 ev = new SigPlusEvent0(this);
        Vector targets;
        synchronized (this) {
            targets = (Vector) m_SigPlusListeners.clone();
        }

        // walk through vector and fire off events
        for (int i = 0; i < targets.size(); i++) {
            SigPlusListener target =
                (SigPlusListener) targets.elementAt(i);
            target.handleKeyPadData(ev);
        }
    }

    /**
     * Field initializers run before the constructor body, so this list exists before initSigPlus
     * runs.
     */
    private Vector m_SigPlusListeners = new Vector();

    public void autoKeyAddData(byte[] vars) {
        cryptor.autoKeyAddData(vars, sig);
    }

    public void autoKeyFinish() {
        cryptor.autoKeyFinish(sig);
    }

    public void autoKeyStart() {
        cryptor.autoKeyStart(sig);
    }

    public int getEncryptionMode() {
        return cryptor.getEncryptionMode();
    }

    public int getKeyReceipt() {
        return cryptor.getKeyReceipt();
    }

    public String getKeyReceiptAscii() {
        return cryptor.getKeyReceiptAscii();
    }

    public String getKeyString() {
        return cryptor.getKeyString();
    }

    public boolean getSaveSigInfo() {
        return sig.getSaveSigInfo();
    }

    public int getSigCompressionMode() {
        return compressionMode;
    }

    public String getSigPlusVersion() {
        return SigPlusVersion;
    }

    /**
     * The receipt is computed from the signature, both parameter sets and the compression mode, so
     * changing any of them can change the result.
     */
    public int getSigReceipt() {
        return cryptor.getSigReceipt(sig, displayParams, imageParams, compressionMode);
    }

    public String getSigReceiptAscii() {
        return cryptor.getSigReceiptAscii(sig, displayParams, imageParams, compressionMode);
    }

    /**
     * Each call takes a fresh snapshot of the signature into a new SigInfo, so the point queries
     * below each pay for a full copy.
     */
    public int numberOfTabletPoints() {
        SigInfo sid = new SigInfo();
        sig.getSigData(sid);
        return sid.getNumPoints();
    }

    public void setAutoKeyData(String strProposedKey) {
        cryptor.setAutoKeyData(strProposedKey, sig);
    }

    public void setEncryptionMode(int encryptMode) {
        cryptor.setEncryptionMode(encryptMode, sig);
    }

    public void setKeyString(String encryptionKey) {
        cryptor.setKeyString(encryptionKey, sig);
    }

    public void setSaveSigInfo(boolean saveInfo) {
        sig.setSaveSigInfo(saveInfo);
    }

    /**
     * Affects only later writers, readers and receipts. Signature data already held is not
     * re-encoded.
     */
    public void setSigCompressionMode(int compressionMode) {
        this.compressionMode = compressionMode;
    }

    /**
     * A separate drawer is used so the on-screen drawer is left alone. The image size comes from
     * imageParams, and both sizes must be positive for BufferedImage. State 0 is passed whatever
     * the real tablet state is.
     */
    public java.awt.image.BufferedImage sigImage() {
        SigDrawType imageDraw = new SigDrawType(sig, tabParams);
        BufferedImage bi = new BufferedImage(imageParams.getXSize(), imageParams.getYSize(), BufferedImage.TYPE_3BYTE_BGR);
        Graphics dc = bi.getGraphics();
        if (dc != null) {
            try {
                imageDraw.paint(dc, imageParams, 0);
            } finally {
                dc.dispose();
            }
        }
        return bi;
    }

    public int getBadPointCounter() {
        return tablet.badPointCounter;
    }

    public long getModelNumber() {
        return tablet.getTabletModelNumber();
    }

    /**
     * Uses a fresh drawer and the image settings, not the display settings.
     */
    public String getPdfString() {
        SigDrawType pdfDraw = new SigDrawType(sig, tabParams);
        return pdfDraw.getPdfString(imageParams);
    }

    public long getSerialNumber() {
        return tablet.getTabletSerialNumber();
    }

    /**
     * The point array holds every point plus one terminator per stroke. For example, strokes of 3
     * and 2 points give 5 + 2 = 7 slots: P P P M P P M. Time and pressure are dropped to 0. A
     * signature with no points returns the object with neither field assigned.
     */
    public TopazSigCapData getSignatureData() {
        TopazSigCapData sigData = new TopazSigCapData();

        int ii = 0;
        int jj = 0;
        int numPointsInVect = 0;
        int numPointsExtracted = 0;

        SigInfo sid;
        sid = new SigInfo();
        sig.getSigData(sid);

        int numberOfStrokes = sid.getNumStrokes();
        int numberOfPoints = sid.getNumPoints();

        if (numberOfPoints <= 0) {
            return sigData;
        }

        // The size assumes that the per-stroke point counts add up to the total point count, since
        // the loop below reads that many entries from the point vector in order.
        sigData.m_PointArray = new SigDataPoint[numberOfPoints + numberOfStrokes];

        Vector vp = sid.getPointData();
        SigDataPoint sp;

        for (ii = 0; ii < numberOfStrokes; ii++) {
            int pointsInStroke = sid.getNumPointsInStroke(ii);
            for (jj = 0; jj < pointsInStroke; jj++) {
                sp = (SigDataPoint) vp.elementAt(numPointsInVect++);
                sigData.m_PointArray[numPointsExtracted++] = new SigDataPoint(sp.x, sp.y, 0);
            }
            // each stroke is terminated by a 0xffff,0xffff marker point
            sigData.m_PointArray[numPointsExtracted++] = new SigDataPoint(0xffff, 0xffff, 0);
        }

        // The raw data is the same hex string that getSigString produces, so it depends on the
        // current compression mode and cryptor.
        sigData.m_byRawData = getSigString();
        return sigData;
    }

    public int getTabletMaxPointDelta() {
        return tabParams.getTabletMaxPointDelta();
    }

    public int getXExtent() {
        SigInfo sid = new SigInfo();
        sig.getSigData(sid);
        return sid.getXExtent();
    }

    public int getYExtent() {
        SigInfo sid = new SigInfo();
        sig.getSigData(sid);
        return sid.getYExtent();
    }

    public byte[] lcdSendCmdString(byte[] cmdString, int returnCount, long timeOut) {
        return tablet.lcdSendCmdString(cmdString, returnCount, timeOut);
    }

    public void lcdWriteString(int dest, int mode, int xPos, int yPos, String s, Font font) {
        lcdGraphics.lcdWriteString(dest, mode, xPos, yPos, s, font);
    }

    public void setTabletMaxPointDelta(int maxPointDelta) {
        tabParams.setTabletMaxPointDelta(maxPointDelta);
    }

    public int getNumberOfStrokes() {
        SigInfo sid = new SigInfo();
        sig.getSigData(sid);
        return sid.getNumStrokes();
    }


    public int getNumPointsForStroke(int stroke) {
        SigInfo sid = new SigInfo();
        sig.getSigData(sid);
        return sid.getNumPointsInStroke(stroke);
    }

    /**
     * With an encryption mode above 1 the point data is withheld and 0 is returned, before any
     * snapshot is taken. A stroke or point index that finds no point also gives 0, so 0 alone does
     * not tell these cases apart.
     */
    public long getPointTValue(int stroke, int point) {
        SigInfo sid = new SigInfo();
        if (cryptor.getEncryptionMode() > 1)
            return 0;

        sig.getSigData(sid);
        SigDataPoint p = sid.getPointInStroke(stroke, point);
        if (p != null)
            return p.t;
        else
            return 0;
    }

    /**
     * Same withholding and missing-point rules as getPointTValue.
     */
    public int getPointXValue(int stroke, int point) {
        SigInfo sid = new SigInfo();
        if (cryptor.getEncryptionMode() > 1)
            return 0;

        sig.getSigData(sid);
        SigDataPoint p = sid.getPointInStroke(stroke, point);
        if (p != null)
            return p.x;
        else
            return 0;
    }


    /**
     * Same withholding and missing-point rules as getPointTValue.
     */
    public int getPointYValue(int stroke, int point) {
        SigInfo sid = new SigInfo();
        if (cryptor.getEncryptionMode() > 1)
            return 0;

        sig.getSigData(sid);
        SigDataPoint p = sid.getPointInStroke(stroke, point);
        if (p != null)
            return p.y;
        else
            return 0;
    }

    /**
     * Same rules as getPointTValue. The pressure is cast to int, so any fractional part is
     * dropped.
     */
    public int getPointPValue(int stroke, int point) {
        SigInfo sid = new SigInfo();
        if (cryptor.getEncryptionMode() > 1)
            return 0;

        sig.getSigData(sid);
        SigDataPoint p = sid.getPointInStroke(stroke, point);
        if (p != null)
            return (int) p.p;
        else
            return 0;
    }

    public boolean getSavePressureData() {
        return sig.getSavePressureData();
    }

    public boolean getSaveTimeData() {
        return sig.getSaveTimeData();
    }

    public long getTabletModelNumber() {
        return tablet.getTabletModelNumber();
    }

    public long getTabletSerialNumber() {
        return tablet.getTabletSerialNumber();
    }

    /**
     * The eleven values go to tabParams in the same order they are received, including the LCD
     * capture mode.
     */
    public void setLCDTabletMap(int lcdXSize, int lcdYSize, int lcdXStart, int lcdXStop, int lcdYStart, int lcdYStop, int tabletXStart, int tabletXStop, int tabletYStart, int tabletYStop, int tabletLCDCaptureMode) {
        tabParams.setTabletLCDParameters(lcdXSize, lcdYSize, lcdXStart, lcdXStop, lcdYStart, lcdYStop, tabletXStart, tabletXStop, tabletYStart, tabletYStop, tabletLCDCaptureMode);
    }

    /**
     * The caller gives x start, y start, x stop, y stop. They are passed on to tabParams as x
     * start, x stop, y start, y stop.
     */
    public void setLCDTabletMap(int newLCDType, int newLCDXSize, int newLCDYSize, int newLCDXStart, int newLCDYStart,
            int newLCDXStop, int newLCDYStop, int newLCDCompMode, int newLCDFastComp, int newLCDSlowComp) {
        tabParams.setTabletLCDParameters(newLCDType, newLCDXSize, newLCDYSize, newLCDXStart, newLCDXStop,
                newLCDYStart, newLCDYStop, newLCDCompMode, newLCDFastComp, newLCDSlowComp);
    }

    public void setSavePressureData(boolean savePressureData) {
        sig.setSavePressureData(savePressureData);
    }

    public void setSaveTimeData(boolean saveTimeData) {
        sig.setSaveTimeData(saveTimeData);
    }

    public void setTabletLogicalXSize(int val) {
        tabParams.setTabletLogicalXSize(val);
    }

    public void setTabletLogicalYSize(int val) {
        tabParams.setTabletLogicalYSize(val);
    }

    /**
     * The outcome of loading key material from the file comes back as the cryptor reports it, and
     * it applies to the current signature.
     */
    public boolean autoKeyFromFile(String filename) {
        return cryptor.autoKeyFromFile(filename, sig);
    }

    public int getLCDPixelDepth() {
        return lcdPixelDepth;
    }

    /**
     * Same conversion and loaded-image precondition as the other lcdWriteImage, with the pixel
     * depth taken from the argument and not from the stored lcdPixelDepth.
     */
    public boolean lcdWriteImage(int dest, int mode, int xPos, int yPos, int xSize, int ySize, Image image, int pixelDepth) {
        BufferedImage bim = new BufferedImage(image.getWidth(this), image.getHeight(this), BufferedImage.TYPE_INT_RGB);
        Graphics g = bim.getGraphics();
        g.drawImage(image, 0, 0, this);
        g.dispose();
        return lcdGraphics.lcdWriteImage(dest, mode, xPos, yPos, xSize, ySize, bim, pixelDepth);
    }

    public void setLCDPixelDepth(int pixelDepth) {
        lcdPixelDepth = pixelDepth;
    }

    public long getLCDStringSize(String lcdString, Font font) {
        return lcdGraphics.lcdGetStringSize(lcdString, font);
    }

    /**
     * Read by every SigWriter, SigReader and receipt call. initSigPlus resets it to 0.
     */
    private transient int compressionMode;
    /**
     * Built only in the constructor. It is consulted before the timestamp, annotation and tablet
     * opening may change, and it is passed to every writer, reader and receipt.
     */
    private transient SigCrypt cryptor;
    /**
     * Returned unchanged by getSigPlusVersion.
     */
    static final String SigPlusVersion = "SigPlusJava v2.68";
    private LCDGraphicsSupport lcdGraphics;
    private int lcdPixelDepth;

}
