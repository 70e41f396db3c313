package com.calretec.sigplus.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.TooManyListenersException;
import java.util.Vector;

import javax.comm.CommPort;
import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

public class TabletInterface implements Runnable, SerialPortEventListener {

    static private final int MaxFilterPoints = 16;

    private int penState;
    private TabletPoint lastPoint;
    private Vector savedSamples;

    //
    // Sample Filter Support
    //

    private TabletPoint[] filter;       				// Holds Filter Points
    int nextFilterPoint;                				// next one that's free to overwrite

    //
    // The signature object to process pen data
    //

    private SigDataType theSig;

    public TabletParameters params;

    volatile boolean timeToDie;         				/* true when we want to leave the read thread */

    //
    // The following fields all deal with the serial line input
    // handler.
    //

    static CommPortIdentifier portId;
    static Enumeration portList;

    InputStream inputStream;
    OutputStream outputStream;
    SerialPort serialPort;
    Thread readThread;

    byte[] inputBuffer;
    int inputBufferSize;
    int inputBufferHead;
    int inputBufferTail;

    boolean tabletStatus;               				// false if can't open
    byte readBuffer[];                  				// the reason this is here is so I can control it's size

    // The following are the various values for the penState variable.

    static final int WaitingForNear = 0;
    static final int NearWaitingForPenDown = 1;
    static final int PenDownState = 2;
    static final int PenUpState = 3;

    // The following defines the allowed LCD capture modes.

    static final int LCDCapNone = 0;
    static final int LCDCapDefault = 1;
    static final int LCDCapInk = 2;
    static final int LCDCapInkInvert = 3;

    //
    // The following constants define the lcd command codes.
    //

    static final byte LCDDefaultCmd = 4;
    static final byte LCDInkCmd = 20;
    static final byte LCDInkInvertCmd = 9;
    static final byte LCDKeyPadCmd = 11;
    static final byte LCDWriteDisplayCmd = 7;
    static final byte LCDWriteHiddenCmd = 23;
    static final byte LCDRefreshCmd = 18;
    static final byte LCDQuietCmd = 17;

    //
    // The following are values for the destination field in
    // the lcd commands.
    //

    static final int LCDDestFore = 0;
    static final int LCDDestBack = 1;

    // The following variable tells me if the tablet opened is a serial tablet

    boolean serialTablet;
    SigUsb sigUsbInterface;

    static final int USBPenDown = 0x08;
    static final int USBPenNear = 0x04;

    //
    // The following flag states if the tablet I'm connected to
    // is a usb tablet or a serial tablet.
    //

    boolean usbTablet;

    //
    // The following stores the number of bad points we
    // have discarded.
    //

    public int badPointCounter;

    //
    // The following flag indicates if the tablet I'm connected to
    // is a hid tablet.
    //

    boolean hidTablet;

    //
    // The following constant defines the number of times I'll
    // re-try the quiet command before I give up.
    //

    static final int LCDRetryCount = 2;

    //
    // The following defines the number of milli-seconds I wait
    // before I check for proof of the LCD write happening.
    //

    static final int LCDWriteDelay = 10;

    //
    // The following two fields store the model and serial numbers
    // of the attached tablet.
    //

    long modelNumber;
    long serialNumber;

    //
    // The following vectors acts as a non point command
    // input buffer.
    //

    byte[] nonPointCmdBuffer;
    int nonPointCmdBytes;

    //
    // The following flag stores the finite state of the
    // serial input processor. It is used to remember partial
    // character data received from the tablet.
    //

    int serialInputState;

    //
    // The following items store the info needed for operating
    // the socket interface.
    //

    private static final int SigSocketPort = 47289;

    static final int SigSockLCDStream = 1;
    static final int SigSockTabletData = 0;
    boolean socketTablet;

    //
    // The following items store some more socket releated
    // information.
    //

    static final int StatusCmdData = 0x03;
    static final int StatusSerialNoData = 0x02;

    Socket tabletSocket;

    //
    // The following constants deal with processing serial input.
    //

    static final int WaitForRestOfPacket = 2;
    static final int WaitForSecondByte = 1;
    static final int WaitForStartByte = 0;

    //
    // The following field stores the number of compressed bytes
    // from the last lcd bitmap compression requested.
    //

    int compBufferSize;

    //
    // The following stores the last sig Plus format pressure
    // value read from the tablet.
    //

    long currentPressure;

    //
    // Data Member Functions
    //

    public TabletInterface(TabletParameters newParams, SigDataType newSig) {

        params = newParams;
        theSig = newSig;

        penState = WaitingForNear;
        lastPoint = new TabletPoint();
        savedSamples = new Vector();

        filter = new TabletPoint[MaxFilterPoints];
        nextFilterPoint = 0;

        // Set up serial port input buffer.
        inputBufferSize = 8 * 1024;
        inputBufferHead = 0;
        inputBufferTail = 0;
        inputBuffer = new byte[inputBufferSize];

        // The following ensures the buffer can hold the maximum amount
        // of data the tablet could generate at one time. This is a
        // clear waste of space.

        readBuffer = new byte[inputBufferSize];

        // Ensure that the usb related variables are properly
        // initialized.

        serialTablet = false;
        usbTablet = false;
        sigUsbInterface = null;

        serialNumber = 0;
        modelNumber = 0;
        nonPointCmdBuffer = new byte[32];
        nonPointCmdBytes = 0;
        badPointCounter = 0;
        currentPressure = 0;

    }

    public boolean openTablet() {
        String typeOfTab;
        boolean rv = false;

        // The first three characters of the port name select the tablet type

        typeOfTab = params.tabletComPort.substring(0, 3);

        serialTablet = false;
        usbTablet = false;
        hidTablet = false;
        socketTablet = false;

        // Give the os some time

        sleep(1);

        if (typeOfTab.equals("USB")) {
            rv = openTabletUsb();
            if (rv)
                usbTablet = true;
        } else if (typeOfTab.equals("HID")) {
            rv = openTabletUsb();
            if (rv)
                hidTablet = true;
        } else if (typeOfTab.equals("NET")) {
            rv = openTabletSocket();
            if (rv)
                socketTablet = true;
        } else {
            rv = openTabletSerial();
            if (rv)
                serialTablet = true;
        }

        if (rv) {

            //
            // If all opened nicely then start a separate
            // thread to handle input data.
            //

            tabletStatus = true;
            timeToDie = false;
            readThread = new Thread(this);
            readThread.start();
            readThread.setPriority(readThread.getPriority() + 1);

            //
            // Give the os some more time
            //

            sleep(1);

        }

        return rv;

    }

    public boolean closeTablet() {
        if (!tabletStatus) {
            return false;
        }

        if (serialTablet) {

            // Close the I/O streams before the port itself.

            try {
                inputStream.close();
                outputStream.close();
            } catch (IOException e) {
            }

            // Close the port and then signal the read thread
            // to shut down.

            serialPort.close();
            timeToDie = true;
            tabletStatus = false;

            //
            // Now it's worth some time waiting for the read thread
            // to shut down so things stay in sync.
            //

            while (timeToDie)
                sleep(1);
            return true;

        } else if (usbTablet || hidTablet) {

            sigUsbInterface.closeUsbPort();

            timeToDie = true;
            tabletStatus = false;

            //
            // Now it's worth some time waiting for the read thread
            // to shut down so things stay in sync.
            //

            while (timeToDie)
                sleep(1);
            return true;

        } else if (socketTablet) {

            try {
                inputStream.close();
                outputStream.close();
                tabletSocket.close();
            } catch (IOException e) {
            }
            timeToDie = true;
            tabletStatus = false;

            //
            // Now it's worth some time waiting for the read thread
            // to shut down so things stay in sync.
            //

            while (timeToDie)
                sleep(1);
            return true;

        }

        return false;

    }

    //
    // The following is the read thread for the tablet input.
    //

    public void run() {
        if (usbTablet) {
            processUsbInput();
        } else if (serialTablet) {
            processSerialInput();
        } else if (hidTablet) {
            processHidInput();
        } else if (socketTablet) {
            processSocketInput();
        }
    }

    public void serialEvent(SerialPortEvent event) {
        int numBytes;

        switch (event.getEventType()) {
            case SerialPortEvent.DATA_AVAILABLE:
                try {
                    while (inputStream.available() > 0) {
                        numBytes = inputStream.read(readBuffer);
                        addToInputBuffer(readBuffer, numBytes);
                    }
                } catch (IOException e) {
                }
                break;

            default:
                break;

        }
    }

    synchronized void addToInputBuffer(byte[] inBuff, int numBytes) {

        // This is a really stupid implementation. It should be done
        // using a block transfer. Still, it shows off the idea
        // behind the buffer nicely.

        int i;
        int tempTail;

        // Each byte is stored at the tail, but the tail only advances if that would not reach the
        // head. When the ring is full, later bytes overwrite the same slot and are lost, so the
        // buffer holds at most inputBufferSize - 1 bytes (8191).
        for (i = 0; i < numBytes; i++) {
            inputBuffer[inputBufferTail] = inBuff[i];
            tempTail = inputBufferTail;
            tempTail++;
            if (tempTail == inputBufferSize) {
                tempTail = 0;
            }
            if (tempTail != inputBufferHead) {
                inputBufferTail = tempTail;
            }
        }
    }

    synchronized int bytesInInputBuffer() {
        int count;

        // Head equal to tail means empty. The difference wraps by adding the size. For example,
        // head 8190 and tail 2 give -8188 + 8192 = 4 bytes.
        count = inputBufferTail - inputBufferHead;
        if (count < 0) {
            count = count + inputBufferSize;
        }
        return (count);
    }

    synchronized byte getFromInputBuffer() {
        byte v;

        // An empty buffer returns 0 instead of throwing. Callers check bytesInInputBuffer() first,
        // so a returned 0 is only real data when the count was non-zero.
        if (inputBufferHead == inputBufferTail) {
            return (0);         				// yep this is belt and suspenders mixed with gum on the soles
        }

        v = inputBuffer[inputBufferHead++];
        if (inputBufferHead == inputBufferSize) {
            inputBufferHead = 0;
        }

        return (v);
    }

    //
    // The following section of methods implement most of the
    // logic of decoding serial data from the tablet.
    //

    // This function determines if the byte passed to it is a start
    // character or not.

    boolean isStartByte(byte value) {
        if ((value & 0x80) != 0) {
            return (true);
        }
        return (false);
    }

    int convertCoordData(byte lsb, byte msb) {
        int pos;

        // A 12-bit-plus coordinate is packed as 7 low bits in lsb and 5 high bits in msb. For
        // example, msb 0x03 and lsb 0x10 give (3 << 7) + 16 = 400. The range is 0..4095.
        pos = msb;
        pos &= 0x1f;                                    // jam off extra bits
        pos <<= 7;
        pos += (lsb & 0x7f);
        return (pos);
    }

    // This function determines if the status code indicates the
    // pen is touching the pad.

    boolean isPenDown(int status) {
        if ((status & 0x01) != 0) {
            return (true);
        }
        return (false);
    }

    int setPenDown(int status) {
        return (status | 0x01);
    }

    // This function returns true if the status code passed to
    // indicates the pen is near the pad.

    boolean isPenNear(int status) {
        if ((status & 0x40) != 0) {
            return (true);
        }
        return (false);
    }

    int setPenNear(int status) {
        return (status | 0x40);
    }

    // The following function makes sure the raw point data passed
    // is not just set to the corner.

    boolean isBadPacket(byte[] buffer) {

        // Start bit on all coord bytes is a problem.

        if ((buffer[1] & 0x80) != 0)
            return true;
        if ((buffer[2] & 0xe0) != 0)
            return true;
        if ((buffer[3] & 0x80) != 0)
            return true;
        if ((buffer[4] & 0xe0) != 0)
            return true;

        // Now look for the corner case

        if ((buffer[1] & 0x7f) != 0x7f)
            return false;
        if ((buffer[2] & 0x1f) != 0x1f)
            return false;
        if ((buffer[3] & 0x7f) != 0x7f)
            return false;
        if ((buffer[4] & 0x1f) != 0x1f)
            return false;

        // Okay I'm convinced

        badPointCounter++;
        return true;
    }

    // This function scales the raw coord data to the client space
    // using the tablet parameter values.

    void scaleCoordData(TabletPoint tPoint) {
        int newX, newY;

        // Each rotation swaps or reverses the axes by choosing which Start/Stop pair is the
        // origin. Any XStart equal to XStop or YStart equal to YStop divides by zero.
        switch (params.getTabletRotationMode()) {

            default:            				// ROT_NONE
                // With XStart 500, XStop 2500 and logical X size 1000, a raw x of 1500 maps to
                // (1000 * 1000) / 2000 = 500. The multiply comes before the divide to keep integer
                // precision.
                newX = tPoint.x - params.tabletXStart;
                newX = newX * params.tabletLogicalXSize;
                newX = newX / (params.tabletXStop - params.tabletXStart);

                newY = tPoint.y - params.tabletYStart;
                newY = newY * params.tabletLogicalYSize;
                newY = newY / (params.tabletYStop - params.tabletYStart);
                break;

            case 90:
                newY = tPoint.x - params.tabletXStart;
                newY = newY * params.tabletLogicalYSize;
                newY = newY / (params.tabletXStop - params.tabletXStart);

                newX = tPoint.y - params.tabletYStop;
                newX = newX * params.tabletLogicalXSize;
                newX = newX / (params.tabletYStart - params.tabletYStop);
                break;

            case 180:
                newX = tPoint.x - params.tabletXStop;
                newX = newX * params.tabletLogicalXSize;
                newX = newX / (params.tabletXStart - params.tabletXStop);

                newY = tPoint.y - params.tabletYStop;
                newY = newY * params.tabletLogicalYSize;
                newY = newY / (params.tabletYStart - params.tabletYStop);
                break;

            case 270:
                newY = tPoint.x - params.tabletXStop;
                newY = newY * params.tabletLogicalYSize;
                newY = newY / (params.tabletXStart - params.tabletXStop);

                newX = tPoint.y - params.tabletYStart;
                newX = newX * params.tabletLogicalXSize;
                newX = newX / (params.tabletYStop - params.tabletYStart);
                break;
        }

        // Now make sure our points don't fall too far outside
        // the region.

        if (newX < 0)
            newX = 0;
        if (newX > params.tabletLogicalXSize)
            newX = params.tabletLogicalXSize;
        tPoint.x = newX;

        if (newY < 0)
            newY = 0;
        if (newY > params.tabletLogicalYSize)
            newY = params.tabletLogicalYSize;
        tPoint.y = newY;

    }

    // This function processes a complete sample captured from
    // the tablet. The state machine portion is in this function.

    void processTabletSample(TabletPoint tPoint) {

        boolean inSigWindowNew;
        boolean inSigWindowOld;

        // First find out if the new point just received is in the sig window

        inSigWindowNew = theSig.isInSigWindow(tPoint.x, tPoint.y);
        inSigWindowOld = theSig.isInSigWindow(lastPoint.x, lastPoint.y);

        // Next, run the state machine

        switch (penState) {

            case WaitingForNear:
                // A pen-down report without a near bit also leaves idle, so a tablet that never
                // reports near still works.
                if (isPenNear(tPoint.status) || isPenDown(tPoint.status)) {
                    penState = NearWaitingForPenDown;
                }
                break;

            case NearWaitingForPenDown:
                if (isPenDown(tPoint.status)) {
                    penState = PenDownState;

                    // Before beginning a new stroke handle any pending
                    // samples to deal with timing issues.

                    TabletPoint samp;

                    // The pen-down sample goes at the end of the saved samples. This means the
                    // earliest saved sample that opens a stroke starts it, and the rest replay as
                    // moves in arrival order.
                    savedSamples.addElement(tPoint);

                    // onPenDown returns false when the point lands on a hotspot. In that case the
                    // next saved sample is tried as the stroke start.
                    while (savedSamples.size() > 0) {
                        samp = (TabletPoint) savedSamples.elementAt(0);
                        savedSamples.removeElementAt(0);
                        if (onPenDown(samp)) {
                            break;
                        }
                    }

                    while (savedSamples.size() > 0) {
                        samp = (TabletPoint) savedSamples.elementAt(0);
                        savedSamples.removeElementAt(0);
                        onPenMove(samp);
                    }

                } else if (!isPenNear(tPoint.status)) {
                    penState = WaitingForNear;
                } else {

                    // save sample and throw away aged out sample
                    // to adjust for timing differences

                    savedSamples.addElement(tPoint);
                    // Only the newest tabletTimingAdvance near samples are kept. These are the
                    // hover samples replayed into the stroke on pen down.
                    while (savedSamples.size() > params.tabletTimingAdvance) {
                        savedSamples.removeElementAt(0);
                    }
                }
                break;

            case PenDownState:
                // Crossing into the signature window starts a new stroke, and crossing out ends
                // one. Both cases skip the normal pen-up and move checks for this sample.
                if (inSigWindowOld || inSigWindowNew) {
                    if (inSigWindowNew && !inSigWindowOld) {
                        onPenDown(tPoint);
                        break;
                    }
                    if (!inSigWindowNew && inSigWindowOld) {
                        penState = PenUpState;
                        onPenUp(tPoint);
                        break;
                    }
                }
                if (!isPenDown(tPoint.status)) {
                    penState = PenUpState;
                    onPenUp(tPoint);
                } else if (samplesAreDifferent(tPoint, lastPoint)) {
                    onPenMove(tPoint);
                }
                break;

            case PenUpState:
                if (isPenDown(tPoint.status)) {
                    penState = PenDownState;
                    onPenDown(tPoint);
                } else if (!isPenNear(tPoint.status)) {
                    penState = WaitingForNear;
                }
                break;
        }

        // final, done with sample, remember it.

        lastPoint = tPoint;

    }

    // This function determines if the current point offered is
    // different from the last point offered. Currently every
    // point is treated as different.

    boolean samplesAreDifferent(TabletPoint first, TabletPoint second) {

        return (true);

    }

    void onPenUp(TabletPoint tPoint) {

        TabletPoint filteredPoint;
        int i;

        // First test if we need to add the point just centered on the
        // hotspot point and be done or not.

        if (theSig.addHotSpotPoint(tPoint.x, tPoint.y, currentPressure))
            return;

        // Need to filter on the way up.

        for (i = 0; i < params.tabletFilterPoints; i++) {
            filteredPoint = filterPoint(tPoint);
            addPointToCurrentStroke(filteredPoint);
        }

    }

    void onPenMove(TabletPoint tPoint) {

        TabletPoint filteredPoint;

        // First test if we need to add the point just centered on the
        // hotspot point and be done or not.

        if (theSig.addHotSpotPoint(tPoint.x, tPoint.y, currentPressure))
            return;

        filteredPoint = filterPoint(tPoint);
        addPointToCurrentStroke(filteredPoint);
    }

    //
    // The following interface provides the functions
    // that deal with filtering points.
    //

    void initializeFilter(TabletPoint tPoint) {
        int i;

        // Every slot is seeded with the first point so the average starts at that point instead of
        // being pulled toward stale or null entries. tabletFilterPoints must be 1..MaxFilterPoints
        // (16).
        for (i = 0; i < params.tabletFilterPoints; i++) {
            filter[i] = tPoint;
        }
        nextFilterPoint = 0;
    }

    TabletPoint filterPoint(TabletPoint tPoint) {
        TabletPoint value;
        int x, y;
        int i;

        value = new TabletPoint();

        // Add the point passed to the list.

        filter[nextFilterPoint++] = tPoint;

        // advance to next point to overlay

        if (nextFilterPoint == params.tabletFilterPoints) {
            nextFilterPoint = 0;
        }

        // Count up all of the points

        x = y = 0;
        for (i = 0; i < params.tabletFilterPoints; i++) {
            x = x + filter[i].x;
            y = y + filter[i].y;
        }

        // Average to the correct filter point count

        value.x = x / params.tabletFilterPoints;
        value.y = y / params.tabletFilterPoints;
        value.status = tPoint.status;

        return (value);
    }

    //
    // The following two routines handles clue in the current
    // Sig Object to start a new stroke and add a new point.
    //

    void newStroke() {
        if (theSig != null) {
            theSig.addNewStroke();
        }
    }

    void addPointToCurrentStroke(TabletPoint tPoint) {
        if (theSig != null) {
            theSig.addNewPoint(tPoint.x, tPoint.y, currentPressure);
        }
    }

    //
    // The following function sets up the LCD command
    // data for a set window event.
    //

    public boolean
    lcdSetWindow(int xPos, int yPos, int xSize, int ySize) {
        LCDWindowedCmdType cmd;
        boolean rv;

        cmd = new LCDWindowedCmdType();

        // Set up the command info.

        cmd.setCmd(LCDKeyPadCmd); // set window command code
        cmd.setMode(0);
        cmd.setXPos(xPos);
        cmd.setYPos(yPos);
        cmd.setXSize(xSize);
        cmd.setYSize(ySize);

        // Now send the command

        boolean oldStatus;

        // stash the current open status

        oldStatus = tabletStatus;

        // A closed tablet is opened just for this command and closed again afterward, so the
        // caller's open state is kept.
        if (oldStatus != true) {
            openTablet();
        }

        rv = lcdSendCommand(cmd);

        if (oldStatus != true) {
            closeTablet();
        }

        return (rv);
    }

    //
    // The following sends an LCD refresh command and then
    // restores the LCD capture mode.
    //

    public boolean lcdRefresh(int mode, int xPos, int yPos, int xSize, int ySize) {
        LCDWindowedCmdType cmd;
        boolean rv;

        // Set up the command info.

        cmd = new LCDWindowedCmdType();
        cmd.setCmd(LCDRefreshCmd); // refresh command code
        cmd.setMode(mode);
        cmd.setXPos(xPos);
        cmd.setYPos(yPos);
        // X size is rounded up to a whole number of bytes of 8 pixels. For example, 13 becomes 16.
        xSize = (xSize + 7) / 8 * 8;
        cmd.setXSize(xSize);
        cmd.setYSize(ySize);

        // Now send the command

        boolean oldStatus;

        // stash the current open status

        oldStatus = tabletStatus;

        if (oldStatus != true) {
            openTablet();
        }

        rv = lcdSendCommand(cmd);

        // Wait for the LCD refresh
        sleep(100);

        // The capture mode is reapplied because a refresh may leave the LCD in another mode.
        lcdTabletSetup();

        // Return the final status
        if (oldStatus != true) {
            closeTablet();
        }

        return (rv);
    }

    //
    // The following routine is used to set up the proper
    // LCD refresh mode.
    //

    public void lcdTabletSetup() {
        byte[] cmdStr;
        int bufferBytes;
        int i;
        byte cmdCode;

        // Use the correct command to setup the LCD.

        switch (params.getTabletLCDCaptureMode()) {

            default:
                return;

            case LCDCapDefault:
                cmdCode = LCDDefaultCmd;
                break;

            case LCDCapInk:
                cmdCode = LCDInkCmd;
                break;

            case LCDCapInkInvert:
                cmdCode = LCDInkInvertCmd;
                break;

        }

        // Ensure the LCD is in a consistent state.

        cmdStr = new byte[1];
        cmdStr[0] = LCDQuietCmd;

        // Quiet is repeated until no new input arrives within LCDWriteDelay. A steady byte count
        // is taken to mean the tablet has stopped sending. There are at most LCDRetryCount (2)
        // tries.
        for (i = 0; i < LCDRetryCount; i++) {

            // Save the current input buffer count.

            bufferBytes = bytesInInputBuffer();

            // Send the quiet command.

            writeCommand(cmdStr);

            // Wait for the write to be forced.

            sleep(LCDWriteDelay);

            // See if it changed

            if (bufferBytes == bytesInInputBuffer()) {
                break;
            }
        }

        // Flush any stale data in our input buffer

        resetSerialInputState();
        resetNonPointCmdBuffer();

        // Now set the actual LCD refresh mode.

        cmdStr[0] = cmdCode;
        writeCommand(cmdStr);

        // Wait for confirmation

        waitForNonPointCmdData(2000, 1);
    }

    //
    // The following routine actually sends the lcd command
    // to the tablet and waits for the ack before returning
    // to it's caller. The ack is compared against a checksum
    // of the command bytes.
    //

    public boolean lcdSendCommand(LCDWindowedCmdType cmd) {

        byte[] cmdStr;
        int i;
        int bufferBytes;
        int cSumCalc;

        cSumCalc = 0;
        // The expected ack is the low 8 bits of the signed sum of all command bytes.
        for (i = 0; i < cmd.cmdSize; i++) {
            cSumCalc = cSumCalc + cmd.cmdBuffer[i];
        }
        cSumCalc = cSumCalc & 0xff;

        // Ensure the LCD is in a consistent state.

        cmdStr = new byte[1];
        cmdStr[0] = LCDQuietCmd;

        for (i = 0; i < LCDRetryCount; i++) {

            // Save the current input buffer count.

            bufferBytes = bytesInInputBuffer();

            // Send the quiet command.

            writeCommand(cmdStr);

            // Wait for the write to be forced.

            sleep(LCDWriteDelay);

            // See if it changed

            if (bufferBytes == bytesInInputBuffer()) {
                break;
            }
        }

        // Flush any stale data in our input buffer

        resetSerialInputState();
        resetNonPointCmdBuffer();

        // Send the requested command and monitor for reply.

        writeCommand(cmd.cmdBuffer);

        // Wait for confirmation

        if (!waitForNonPointCmdData(2000, 1)) {
            return (false);
        }

        // Check the checksum value, read as an unsigned byte.

        if ((nonPointCmdBuffer[0] & 0xff) != cSumCalc) {
            return (false);
        }

        return (true);
    }

    //
    // The following method formats up a LCD write command
    // for sending to the tablet.
    //

    boolean lcdSendGraphic(int dest, int mode, int xPos, int yPos, int xSize, int ySize, byte[] bitmapData, int size) {
        byte[] compDataBuffer;
        int factor;
        LCDWindowedCmdType cmd;

        // First potentially compress the bitmap data.

        if (params.tabletLCDCompressMode != 0) {
            if (mode == LCDCapInk) {
                factor = params.tabletLCDFastCompressionFactor;
            } else {
                factor = params.tabletLCDSlowCompressionFactor;
            }
            compDataBuffer = compressLCDGraphics(factor, bitmapData, size);
            // The compressed length replaces the raw size, because the command is sized from
            // compBufferSize.
            compBufferSize = compDataBuffer.length;

        } else {
            compDataBuffer = bitmapData;
            compBufferSize = size;
        }

        // Now format the lcd command buffer

        cmd = new LCDWindowedCmdType(compBufferSize);
        if (params.tabletLCDCompressMode != 0) {
            // compressed writes use the next command code
            if (dest == LCDDestFore) {
                // Compressed writes are sent with the plain write code plus one.
                cmd.setCmd((byte) (LCDWriteDisplayCmd + 1));
            } else {
                cmd.setCmd((byte) (LCDWriteHiddenCmd + 1));
            }
        } else {
            if (dest == LCDDestFore) {
                cmd.setCmd(LCDWriteDisplayCmd);
            } else {
                cmd.setCmd(LCDWriteHiddenCmd);
            }
        }
        cmd.setMode(mode);
        cmd.setXPos(xPos);
        cmd.setYPos(yPos);
        cmd.setXSize(xSize);
        cmd.setYSize(ySize);
        cmd.setData(compDataBuffer);

        // Send the command to the tablet

        return (lcdSendCommand(cmd));
    }

    //
    // The command header carries no pixel depth, so the bitmap, already
    // packed at its depth, is sent as it is.
    //

    boolean lcdSendGraphic(int dest, int mode, int xPos, int yPos, int xSize, int ySize, byte[] bitmapData, int size, int pixelDepth) {
        return (lcdSendGraphic(dest, mode, xPos, yPos, xSize, ySize, bitmapData, size));
    }

    // This seems like a really stupid thing but I needed a
    // way to pass the function through from this class.

    public boolean isRI() {
        return (serialPort.isRI());
    }

    public boolean openTabletSerial() {

        tabletStatus = false;

        try {
            portId = CommPortIdentifier.getPortIdentifier(params.tabletComPort);
        } catch (Exception e) {
            return (tabletStatus);
        }

        try {
            // The open waits up to 2000 ms for another owner to release the port.
            serialPort = (SerialPort) portId.open("SigPlustabletInterface", 2000);
        } catch (Exception e) {
            return (tabletStatus);
        }

        if (serialPort == null) {
            return (tabletStatus);
        }

        // With tabletComTest set, a port without DSR is closed and reported as not opened.
        if (params.tabletComTest) {
            /* If reuse as test */
            if (!isDSR()) {
                serialPort.close();
                return (tabletStatus);
            }
        }

        try {
            inputStream = ((CommPort) serialPort).getInputStream();
            outputStream = ((CommPort) serialPort).getOutputStream();
        } catch (IOException e) {
            serialPort.close();
            return (tabletStatus);
        }

        try {
            // The listener must be registered before notifyOnDataAvailable, so serialEvent fills
            // the ring buffer from the comm driver thread.
            serialPort.addEventListener(this);
        } catch (TooManyListenersException e) {
        }

        serialPort.notifyOnDataAvailable(true);

        try {
            // The port is set to 8 data bits, 1 stop bit and parity code 1.
            serialPort.setSerialPortParams(params.getTabletBaudRate(), 8, 1, 1);
            serialPort.setInputBufferSize(32 * 1024);
        } catch (UnsupportedCommOperationException e) {
            serialPort.close();
            return (tabletStatus);
        }

        tabletStatus = true;

        return (tabletStatus);

    }

    public boolean openTabletUsb() {

        // Create our interface if needed

        if (sigUsbInterface == null) {
            sigUsbInterface = new SigUsb();
        }

        // Now attempt to connect to the USB tablet.
        if (!sigUsbInterface.openUsbPort(params.tabletComPort)){
            tabletStatus = false;
        } else{
            tabletStatus = true;
        }

        return (tabletStatus);

    }

    //
    // The following routine gets the tablet model number.
    //

    public long getTabletModelNumber() {
        byte[] cmdStr = new byte[1];

        cmdStr[0] = 0;

        if (tabletStatus == true) {
            // A zero byte is sent. modelNumber and serialNumber only change if a serial-number
            // packet is parsed during the 100 ms wait, otherwise the last stored value is
            // returned.
            writeCommand(cmdStr);
            sleep(100);
        }

        return (modelNumber);
    }

    //
    // The following routine gets the tablet serial number.
    //


	public long getTabletSerialNumber() {
        byte[] cmdStr = new byte[1];

        cmdStr[0] = 0;

        if (tabletStatus == true) {
            writeCommand(cmdStr);
            sleep(100);
        }

        return (serialNumber);

	}

    public boolean isDSR() {
        return (serialPort.isDSR());
    }

    //
    // This function returns true if the data packet indicates pen movement.
    //

	public boolean isSerialPenData(byte statusByte){

        // The value passed is status bits 2-4. Types 0, 1 and 4 are pen points, and the rest are
        // non-point packets.
        switch (statusByte){
            case (0): return(true);
            case (1): return(true);
            case (2): return(false);
            case (3): return(false);
            case (4): return(true);
            case (5): return(false);
            case (6): return(false);
            case (7): return(false);
        }
        return false;

    }


    //
    // This routine sends a command to the lcd and waits for a
    // pre-defined number of bytes to be sent back and then
    // returns the data read in a byte array.
    //

	public byte[] lcdSendCmdString(byte[] cmdString, int returnCount, long timeOut){
        byte[] returnData;
        int i;

        // Create the return data

	    returnData = new byte[returnCount];

        // Send the command data.

        resetNonPointCmdBuffer();
        writeCommand(cmdString);

        // Now wait for the data to be read.

		if (returnCount > 0){
			// A null result means either zero bytes were requested or the reply did not arrive
			// within the timeout. The reply is read from the shared non-point buffer, so it must
			// be reset before the command is sent.
			if (waitForNonPointCmdData(timeOut,returnCount)){
                for (i=0;i<returnCount;i++){
                    returnData[i] = nonPointCmdBuffer[i];
                }
				return (returnData);
			}
		}
        return (null);
    }

    //
    // This function starts a new stroke.
    //

    boolean onPenDown(TabletPoint tPoint) {

        // The filter is seeded even when the point is consumed by a hotspot, so the next stroke's
        // moves average against this point.
        initializeFilter(tPoint);

        // First test if we need to add the point just centered on the
        // hotspot point and be done or not.

        if (theSig.addHotSpotPoint(tPoint.x, tPoint.y, currentPressure))
            return false;

        // Call some routines to start a new stroke and add the
        // first point to it's structure.

        newStroke();
        addPointToCurrentStroke(tPoint);

        return true;

    }

    //
    // The following routine actually opens and does all the grunt work
    // for opening the socket interface to the serial tablet.
    //

    public boolean openTabletSocket() {

        // Turn the port string into a net name

        String ipAddress;
        InetAddress tabAddress;

        // The port name is read as a fixed 4-character prefix followed by a host name or address.
        // The names must be at least 4 characters long.
        ipAddress = params.tabletComPort.substring(4);
        try {
            tabAddress = InetAddress.getByName(ipAddress);
        } catch (Exception e) {
            return (false);
        }

        // Now actually connect to the destination port

        try {
            tabletSocket = new Socket(tabAddress, SigSocketPort);
        } catch (Exception e) {
            return (false);
        }

        // Hook the socket up to the streams

        try {
            inputStream = tabletSocket.getInputStream();
            outputStream = tabletSocket.getOutputStream();
        } catch (Exception e) {
            try {
                tabletSocket.close();
            } catch (Exception e1) {
            }
            return (false);
        }

        // Return the connected status

        return (true);
    }

    //
    // The following code processes data from a hid class tablet.
    //

    public void processHidInput() {
        int bytesInBuffer;
        byte thisByte;
        int serialPacketIndex;
        byte lastByte;
        byte[] scratch;
        int x, y, status;
        int pointsSinceLastSleep;
        TabletPoint tPoint;
        byte[] serialData;

        lastByte = 0;
        serialPacketIndex = 0;

        scratch = new byte[5];
        pointsSinceLastSleep = 0;


        serialInputState = WaitForStartByte;

        // This loop runs on the read thread until closeTablet sets timeToDie. Clearing the flag is
        // the signal closeTablet waits for.
        while (true) {

            if (timeToDie) {
                timeToDie = false;
                return;
            }

            bytesInBuffer = bytesInInputBuffer();

            // Yield if there is no data to process right now.

            if (bytesInBuffer == 0) {
                if (theSig != null) {
                    theSig.fireIfNewData();
                }
                sleep(20);
                // HID data arrives by polling only when the ring is empty. It then goes through
                // the same byte parser as serial input.
                serialData = sigUsbInterface.getSerialData();
                if (serialData != null){
                    addToInputBuffer(serialData,serialData.length);
                }
                // A lone start byte left after a quiet period, with no more data from the poll, is
                // treated as command data.
                if (serialInputState == WaitForSecondByte) {
                    if ((bytesInBuffer = bytesInInputBuffer()) == 0) {
                        processSerialCmdData(lastByte);
                        serialInputState = WaitForStartByte;
                    }
                }
                continue;
            }

            // Now assemble serial port packets. One byte at a time.

            if ((bytesInBuffer = bytesInInputBuffer()) == 0) {
                continue;
            }

            thisByte = getFromInputBuffer();

            // Hop into the state machine where we are.

            switch (serialInputState) {

                case WaitForStartByte:
                    // Bytes without the top bit, received outside a packet, are single
                    // command-reply bytes.
                    if (!isStartByte(thisByte)) {
                        processSerialCmdData(thisByte);
                        break;
                    }
                    lastByte = thisByte;
                    serialInputState = WaitForSecondByte;
                    break;

                case WaitForSecondByte:
                    // Two start bytes in a row mean the first was a one-byte reply, and the second
                    // starts the packet.
                    if (isStartByte(thisByte)) {
                        processSerialCmdData(lastByte);
                        scratch[0] = thisByte;
                        serialPacketIndex = 1;
                        serialInputState = WaitForRestOfPacket;
                    } else {
                        scratch[0] = lastByte;
                        scratch[1] = thisByte;
                        serialPacketIndex = 2;
                        serialInputState = WaitForRestOfPacket;
                    }
                    break;

                case WaitForRestOfPacket:
                    if (serialPacketIndex >= 5) {
                        serialInputState = WaitForStartByte;
                        break;
                    }

                    scratch[serialPacketIndex++] = thisByte;
                    if (serialPacketIndex == 5) {
                        serialInputState = WaitForStartByte;

                        x = convertCoordData(scratch[1], scratch[2]);
                        y = convertCoordData(scratch[3], scratch[4]);
                        // Status is kept as 0..255. The pen-down bit 0x01 and the near bit 0x40
                        // are tested later.
                        status = scratch[0] & 0x00ff;

                        // Not a valid point bye-bye and break with
                        // out processing this point.

                        if (isBadPacket(scratch))
                            break;

                        // Sort out required processing whether point or non-point
                        // data.

                        if (!isSerialPenData((byte) ((scratch[0] >> 2) & 0x07))) {
                            if (isSerialPressureData((byte) ((scratch[0] >> 2) & 0x07))) {
                                currentPressure = convertPressureData(scratch[3], scratch[4]);
                            }
                            sendSerialNPData(scratch[0], x, y);
                        } else {

                            // scale coords and process for bounds and timing

                            tPoint = new TabletPoint(x, y, status);
                            scaleCoordData(tPoint);
                            processTabletSample(tPoint);

                            // Clue an enabled signature object if needed.

                            if (theSig != null) {
                                theSig.fireIfNewData();
                            }

                            // Make sure we give the processor a break often

                            if (++pointsSinceLastSleep > 10) {
                                sleep(20);
                                pointsSinceLastSleep = 0;
                            }
                        }
                    }
                    break;
            }

        }

    }

    //
    // The following handles processing of non point packets.
    // Either a command data packet or status/serial number
    // packet by this point and are just processed.
    //

    public void processNonPointData(int statusPacketType, byte[] statusPacketData){

        switch (statusPacketType){
            case StatusCmdData :
                // Replies beyond 32 bytes are dropped until resetNonPointCmdBuffer is called.
                if (nonPointCmdBytes < nonPointCmdBuffer.length){
                    nonPointCmdBuffer[nonPointCmdBytes++] = statusPacketData[2];
                }
                break;

            case StatusSerialNoData :
                // The 24-bit payload holds a 6-bit model number followed by an 18-bit serial
                // number. For example, bytes 0x0D, 0x12, 0x34 give model 3 and serial (1 << 16) |
                // 0x1234 = 70196.
                modelNumber = (statusPacketData[0] & 0x000000fc) >> 2;
                serialNumber = statusPacketData[0] & 0x00000003;
                serialNumber = serialNumber << 8;
                serialNumber |= statusPacketData[1] & 0xff;
                serialNumber = serialNumber << 8;
                serialNumber |= statusPacketData[2] & 0xff;
                serialNumber &= 0x0003ffff;
                break;
        }

    }

    //
    // The following function handles processing a command
    // data packet from the serial tablet. The packet comes
    // in as a single byte. In fact this is identical to
    // the handling of a single byte of command data from
    // a usb tablet.
    //


    public void processSerialCmdData(byte cmdByte){
        byte[] cmdBytes;

        cmdBytes = new byte[3];

        // A fake three-byte packet is built so that a single reply byte follows the same path as a
        // command-data packet. Only index 2 is used.
        cmdBytes[0] = (byte)1;
        cmdBytes[1] = LCDQuietCmd;
        cmdBytes[2] = cmdByte;

        processNonPointData(StatusCmdData,cmdBytes);

    }


    //
    // This is the operational portion of the serial
    // port interface to the tablet.
    //

    public void processSerialInput() {
        int bytesInBuffer;
        byte thisByte;
        int serialPacketIndex;
        byte lastByte;
        byte[] scratch;
        int x, y, status;
        int pointsSinceLastSleep;
        TabletPoint tPoint;

        lastByte = 0;
        serialPacketIndex = 0;

        scratch = new byte[5];
        pointsSinceLastSleep = 0;


        serialInputState = WaitForStartByte;

        while (true) {

            if (timeToDie) {
                timeToDie = false;
                return;
            }

            bytesInBuffer = bytesInInputBuffer();

            // Yield if there is no data to process right now.

            if (bytesInBuffer == 0) {
                if (theSig != null) {
                    theSig.fireIfNewData();
                }
                sleep(20);
                // A start byte left waiting after 20 ms with no further input is flushed as a
                // command byte.
                if (serialInputState == WaitForSecondByte) {
                    if ((bytesInBuffer = bytesInInputBuffer()) == 0) {
                        processSerialCmdData(lastByte);
                        serialInputState = WaitForStartByte;
                    }
                }
                continue;
            }

            // Now assemble serial port packets. One byte at a time.

            thisByte = getFromInputBuffer();

            // Hop into the state machine where we are.

            switch (serialInputState) {

                case WaitForStartByte:
                    if (!isStartByte(thisByte)) {
                        processSerialCmdData(thisByte);
                        break;
                    }
                    lastByte = thisByte;
                    serialInputState = WaitForSecondByte;
                    break;

                case WaitForSecondByte:
                    if (isStartByte(thisByte)) {
                        processSerialCmdData(lastByte);
                        scratch[0] = thisByte;
                        serialPacketIndex = 1;
                        serialInputState = WaitForRestOfPacket;
                    } else {
                        scratch[0] = lastByte;
                        scratch[1] = thisByte;
                        serialPacketIndex = 2;
                        serialInputState = WaitForRestOfPacket;
                    }
                    break;

                case WaitForRestOfPacket:
                    if (serialPacketIndex >= 5) {
                        serialInputState = WaitForStartByte;
                        break;
                    }

                    scratch[serialPacketIndex++] = thisByte;
                    if (serialPacketIndex == 5) {
                        serialInputState = WaitForStartByte;

                        x = convertCoordData(scratch[1], scratch[2]);
                        y = convertCoordData(scratch[3], scratch[4]);
                        status = scratch[0] & 0x00ff;

                        // Not a valid point bye-bye and break with
                        // out processing this point.

                        if (isBadPacket(scratch))
                            break;

                        // Sort out required processing whether point or non-point
                        // data.

                        if (!isSerialPenData((byte) ((scratch[0] >> 2) & 0x07))) {
                            // Pressure packets carry 10 bits in the y bytes and update
                            // currentPressure for the points that follow.
                            if (isSerialPressureData((byte) ((scratch[0] >> 2) & 0x07))) {
                                currentPressure = convertPressureData(scratch[3], scratch[4]);
                            } else {
                                sendSerialNPData(scratch[0], x, y);
                            }
                        } else {

                            // scale coords and process for bounds and timing

                            tPoint = new TabletPoint(x, y, status);
                            scaleCoordData(tPoint);
                            processTabletSample(tPoint);

                            // Clue an enabled signature object if needed.

                            if (theSig != null) {
                                theSig.fireIfNewData();
                            }

                            // Make sure we give the processor a break often

                            if (++pointsSinceLastSleep > 10) {
                                sleep(10);
                                pointsSinceLastSleep = 0;
                            }
                        }
                    }
                    break;
            }

        }

    }

    //
    // This is the operational portion of the socket interface
    // to the tablet.
    //

    public void processSocketInput() {
        byte[] longPoint;
        long tempHigh, tempLow;
        int x, y;
        int rawStatus, status;
        TabletPoint tPnt;
        int msgType;

        longPoint = new byte[8];

        while (true) {

            if (timeToDie) {
                timeToDie = false;
                return;
            }

            // Need to have a try around the read because if things get
            // shutdown then we need to stay alive.

            try {

                //
                // Get the type of message from the tablet
                //

                // A message may come in parts; at the end of the stream this throws, and the
                // loop waits for closeTablet.

                new DataInputStream(inputStream).readFully(longPoint);

                // The first four bytes form a little-endian message type. Each byte is
                // sign-extended before the shift and OR. Only type 0, tablet data, is decoded.
                msgType = longPoint[0];
                msgType = msgType | (longPoint[1] << 8);
                msgType = msgType | (longPoint[2] << 16);
                msgType = msgType | (longPoint[3] << 24);

                // Change this statement if the message type get's more
                // complicated.

                if (msgType != SigSockTabletData) {
                    continue;
                }

                //
                // Decode the sig8 mode sensor packet
                //

                tempHigh = longPoint[5] & 0xff;
                tempLow = longPoint[6] >> 4 & 0xf;
                x = (int) (tempHigh << 4 | tempLow);

                tempHigh = longPoint[6] & 0xf;
                tempLow = longPoint[7] & 0xff;
                y = (int) (tempHigh << 8 | tempLow);

                rawStatus = longPoint[4];
                status = 0;
                if ((rawStatus & USBPenDown) != 0) {
                    status = setPenDown(status);
                }
                if ((rawStatus & USBPenNear) != 0) {
                    status = setPenNear(status);
                }

                // scale coords and process for bounds and timing

                tPnt = new TabletPoint(x, y, status);

                scaleCoordData(tPnt);

                processTabletSample(tPnt);

                // Clue an enabled signature object if needed.

                if (theSig != null) {
                    theSig.fireIfNewData();
                }

            } catch (Exception e) {
                sleep(20);
            }
        }

    }

    //
    // The following is the operational portion of the
    // usb class tablet interface operation.
    //

    public void processUsbInput() {
        long longPoint;
        long tempHigh, tempLow;
        int x, y;
        int rawStatus, status;
        TabletPoint tPnt;

        while (true) {

            if (timeToDie) {
                timeToDie = false;
                return;
            }

            // Get any outstanding point data from the usb tablet

            longPoint = sigUsbInterface.getPointData();

            // Skip if there is no valid point data to process.

            if (longPoint == 0) {
                continue;
            }

            // Process sensor info here

            tempHigh = longPoint >> 8 & 0xff;
            tempLow = (longPoint >> 20) & 0xf;
            x = (int) (tempHigh << 4 | tempLow);

            tempHigh = longPoint >> 16 & 0xf;
            tempLow = (longPoint >> 24) & 0xff;
            y = (int) (tempHigh << 8 | tempLow);

            rawStatus = (int) (longPoint & 0xff);

            status = 0;
            // USB status bits are remapped to the serial bit layout, so isPenDown and isPenNear
            // work for every tablet type.
            if ((rawStatus & USBPenDown) != 0) {
                status = setPenDown(status);
            }
            if ((rawStatus & USBPenNear) != 0) {
                status = setPenNear(status);
            }

            tPnt = new TabletPoint(x, y, status);

            scaleCoordData(tPnt);

            processTabletSample(tPnt);

            // Clue an enabled signature object if needed.

            if (theSig != null) {
                theSig.fireIfNewData();
            }

        }

    }

    //
    // The following routine clues the non point command buffer
    // that it can start looking for a new command.
    //

    public void resetNonPointCmdBuffer() {
        nonPointCmdBytes = 0;
    }

    //
    // The following clues the serial input handler to re-start
    // looking for data when it is ready to go.
    //

    public synchronized void resetSerialInputState() {
        serialInputState = WaitForStartByte;
    }

    //
    // This function synthesizes the status byte for forwarding
    // non command data packets sent to the serial tablet.
    //

    public void sendSerialNPData(byte statusByte, int xPos, int yPos) {
        byte[] cmdBytes;

        cmdBytes = new byte[3];

        // The 12-bit x and y are repacked as 3 bytes, xxxxxxxx xxxxyyyy yyyyyyyy, which is the
        // layout processNonPointData reads for serial numbers.
        cmdBytes[0] = (byte) (xPos >> 4);
        cmdBytes[1] = (byte) (((xPos & 0x0f) << 4) | ((yPos & 0x0f00) >> 8));
        cmdBytes[2] = (byte) (yPos & 0x00ff);

        // Bits 2-4 of the status byte select the non-point type: 3 is command data and 2 is a
        // serial number.
        processNonPointData((statusByte >> 2) & 0x0007, cmdBytes);
    }

    //
    // The following sleep routine ignores interruptions.
    //

    public void sleep(int timeInMs) {
        try {
            Thread.sleep(timeInMs);
        } catch (InterruptedException e) {
        }
    }

    //
    // The following method deals with running the serial port
    // wait functions in a timeout mode with the results posted
    // to a boolean result.
    //
    //

    public boolean waitForNonPointCmdData(long timeoutInMs, int numBytes) {
        long sleepCount;
        // The timeout is polled in 10 ms steps. For example, 2000 ms allows 200 checks, and
        // timeouts under 10 ms fail unless the data is already present.
        sleepCount = timeoutInMs / 10;

        while (nonPointCmdBytes < numBytes) {
            if (sleepCount-- <= 0) {
                return (false);
            }
            sleep(10);
        }
        return (true);
    }

    //
    // The following method handles sending commands to the
    // tablet.
    //

    public void writeCommand(byte[] cmdString) {
        // Writes are sent only to serial, socket and HID tablets. Commands to a USB-class tablet
        // are not sent.
        if (serialTablet || socketTablet) {
            try {
                outputStream.write(cmdString);
                outputStream.flush();
            } catch (IOException e) {
            }
        } else if (hidTablet){
            sigUsbInterface.putCmdString(cmdString);
        }
    }

    //
    // The following method actually does the work of compressing
    // a graphic data buffer using the size and factor specified.
    // The routine can run in a get the compressed size mode
    // or actually do the compression mode depending upon the
    // doComp flag.
    //

    public int compressLCDData(int compressionFactor, byte[] rawData, int rawSize, byte[] compData, boolean doComp) {

        int lastByte;
        int i, j;
        int count;
        boolean repeating;
        int compSize, ptr;
        int start;

        compSize = 0;
        ptr = 0;

        start = 0;
        i = 0;
        // rawData must hold at least one byte. An empty array throws here, and a size of 1 returns
        // 0 with nothing written.
        lastByte = rawData[i];
        repeating = false;
        count = 1;

        for (i = 1; i < rawSize; i++) {

            // If we are not accumulating a run of repeated character do the
            // grunt work of deciding if we keep doing so or do we start
            // a new run or accumulate unique characters.

            if (!repeating) {

                // If the current raw data value is equal then start a new
                // run of repeating characters.

                if (rawData[i] == lastByte) {

                    // Prepend the run of unique characters with a
                    // length byte and then the actual unique
                    // data bytes themselves.

                    if (--count >= 1) {

                        if (doComp) {

                            compData[ptr++] = (byte) count;
                            for (j = 0; j < count; j++)
                                compData[ptr++] = rawData[start + j];

                        }

                        compSize++;
                        compSize = compSize + count;

                    }

                    start = i - 1;
                    // A repeat found at the last byte is set up so the next iteration emits the
                    // pair as a run of 1 plus one more match. The index is stepped back by one to
                    // allow this.
                    if (i == rawSize - 1) {
                        count = 1;
                        i = i - 1;
                    } else {
                        count = 2;
                    }
                    repeating = true;

                } else {

                    count = count + 1;
                    lastByte = rawData[i];

                    // If the unique character buffer is full then write
                    // it out as a length byte followed by the unique
                    // character bytes.

                    if ((count == 127) || (i == rawSize - 1)) {

                        // If the next raw character repeats this one then
                        // this character gets pushed into the next packet
                        // so it's part of a run packet not a unique data packet.

                        if (i != rawSize - 1) {
                            if (lastByte == rawData[i + 1]) {
                                count--;
                            }
                        }

                        if (doComp) {

                            compData[ptr++] = (byte) count;
                            for (j = 0; j < count; j++)
                                compData[ptr++] = rawData[start + j];

                        }

                        compSize++;
                        compSize = compSize + count;

                        start = i + 1;
                        count = 0;

                        // If the last raw character is to be saved in the
                        // next packet we have to remember this detail for
                        // the next raw data byte processed.

                        if (i != rawSize - 1) {
                            if (lastByte == rawData[i + 1]) {
                                start = i;
                                count = 1;
                            }
                        }
                    }

                }

            } else {

                // This works in conjunction with the non-repeating code
                // above.

                if (rawData[i] != lastByte) {

                    if (doComp) {
                        // Run packets set bit 7 and carry the count in the low 7 bits, followed by
                        // the repeated value. For example, 5 copies of 0x00 become 0x85 0x00.
                        compData[ptr++] = (byte) (0x80 | count);
                        compData[ptr++] = (byte) lastByte;
                    }

                    compSize = compSize + 2;

                    count = 1;
                    start = i;
                    lastByte = rawData[i];

                    // Handle the special case of the last byte in the original
                    // data set being the start of an unique character run.

                    if (i == rawSize - 1) {

                        if (doComp) {
                            compData[ptr++] = (byte) 1;
                            compData[ptr++] = (byte) lastByte;
                        }

                        compSize = compSize + 2;

                    }

                    repeating = false;

                } else {

                    count = count + 1;
                    // Runs are split at compressionFactor, which must be 127 or less to fit in 7
                    // bits. When the following bytes still match, a new run continues.
                    if ((count == compressionFactor) || (i == rawSize - 1)) {

                        if (doComp) {
                            compData[ptr++] = (byte) (0x80 | count);
                            compData[ptr++] = (byte) lastByte;
                        }

                        compSize = compSize + 2;
                        start = i + 1;
                        count = 0;

                        // If the next byte continues the same value then
                        // keep monitoring it as a repeating run.

                        repeating = false;
                        if ((i != rawSize - 1) && (lastByte == rawData[i + 1])) {
                            repeating = true;
                        }

                    }

                }

            }

        }

        return (compSize);

    }

    //
    // This routine compresses a raw graphic data set into a raw
    // graphic data set that has been compressed.
    //
    // The compression format used is straight forward
    //
    //  [1][7]:Char   for unique character sequences or
    //  [1][7]:Count  for repeating character values.
    //
    // eg.
    //
    //   [00][18] - 18 unique raw data bytes follow
    //   [81][02] - 2 Repeats of next character value
    //

    public byte[] compressLCDGraphics(int compressionFactor, byte[] bitmapData, int bitmapSize) {

        byte[] buffer;

        // The first pass only counts bytes, with doComp false, so the one-byte array is never
        // written. The second pass fills an exactly sized buffer.
        buffer = new byte[1];
        compBufferSize = compressLCDData(compressionFactor, bitmapData, bitmapSize, buffer, false);
        buffer = new byte[compBufferSize];
        compBufferSize = compressLCDData(compressionFactor, bitmapData, bitmapSize, buffer, true);

        return (buffer);
    }

    //
    // The following converts LSB/MSB pair for a serial
    // tablet to it's real pressure value.
    //

    public long convertPressureData(byte lsb, byte msb){
        int press;

        // Pressure is 10 bits: the low 3 bits of msb above the 7 bits of lsb. For example, msb
        // 0x02 and lsb 0x05 give 256 + 5 = 261.
        press = msb;
        press &= (0x07);
        press = press << 7;
        press = press + (lsb & 0x7f);
        return (press);
    }

    public void dumpBuffer(byte[] buffer, int bufferSize, String title) {
        int i;
        int v;

        System.out.println("Dumping Buffer " + title + "Size = " + bufferSize);
        for (i = 0; i < bufferSize; i++) {
            v = buffer[i];
            v = v & 0xff;
            System.out.println("Buffer[ " + i + " ]  = " + v);
        }
        System.out.println("Dumping Buffer Done");
    }

    //
    // Returns true if the data packet from a serial tablet has touching
    // pressure as it's contents.
    //

	public boolean isSerialPressureData(byte statusByte){

        // Only packet type 7 (status bits 2-4 all set) carries pressure.
        switch (statusByte){
            case (0): return(false);
            case (1): return(false);
            case (2): return(false);
            case (3): return(false);
            case (4): return(false);
            case (5): return(false);
            case (6): return(false);
            case (7): return(true);
        }
        return false;

    }

}
