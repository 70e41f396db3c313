package com.calretec.sigplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * Capture and LCD commands through SigPlus, with the tablet stand-in on a serial port and on the
 * socket port.
 */
public class SerialTabletTest {

    /**
     * Counts new-data and keypad events. AtomicInteger makes counts incremented by whichever
     * thread fires the events visible to the test thread that reads them.
     */
    static class Counter implements SigPlusListener {
        final AtomicInteger newData = new AtomicInteger();
        final AtomicInteger keyPad = new AtomicInteger();

        /**
         * Timer events are ignored, since no test counts them.
         */
        public void handleTabletTimerEvent(SigPlusEvent0 evt) {
        }

        public void handleNewTabletData(SigPlusEvent0 evt) {
            newData.incrementAndGet();
        }

        public void handleKeyPadData(SigPlusEvent0 evt) {
            keyPad.incrementAndGet();
        }
    }

    /** A white image with a black rectangle: the ink of a 1-bit LCD image. */
    static BufferedImage blackOnWhite(int width, int height, int x, int y, int inkWidth, int inkHeight) {
        // A new TYPE_INT_RGB image starts all black, so it is first painted white. With a zero ink
        // size, as in the paint check below, the image stays plain white.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.black);
        g.fillRect(x, y, inkWidth, inkHeight);
        return image;
    }

    /** Plays the stand-in's two strokes and checks they arrive scaled into the logical size. */
    static void assertCapture(SigPlus sigPlus, StandIn tablet) throws Exception {
        tablet.play();
        // Waiting only for two strokes could read a stroke that is still growing, so this also
        // waits until the point count stops changing.
        StandIn.awaitStrokes(() -> sigPlus.getNumberOfStrokes() == 2, sigPlus::numberOfTabletPoints);
        assertEquals(2, sigPlus.getNumberOfStrokes());
        // the first sample of a stroke is not filtered: raw (500,400) and (1000,600) scaled
        assertEquals(100, sigPlus.getPointXValue(0, 0));
        assertEquals(50, sigPlus.getPointYValue(0, 0));
        assertEquals(600, sigPlus.getPointXValue(1, 0));
        assertEquals(250, sigPlus.getPointYValue(1, 0));
        // Later points may be filtered, so they are only checked to lie within the logical size.
        for (int stroke = 0; stroke < 2; stroke++) {
            for (int point = 0; point < sigPlus.getNumPointsForStroke(stroke); point++) {
                assertTrue(sigPlus.getPointXValue(stroke, point) <= sigPlus.getTabletLogicalXSize());
                assertTrue(sigPlus.getPointYValue(stroke, point) <= sigPlus.getTabletLogicalYSize());
            }
        }
    }

    @Test
    public void serialTabletCapturesStrokesAndReportsItsNumbers() throws Exception {
        try (StandIn tablet = new StandIn("serial")) {
            SigPlus sigPlus = new SigPlus();
            Counter listener = new Counter();
            sigPlus.addSigPlusListener(listener);
            sigPlus.setTabletComPort(tablet.port);
            // State 1 opens the port set just above, so the port must be set first.
            sigPlus.setTabletState(1);
            assertEquals(1, sigPlus.getTabletState());

            assertCapture(sigPlus, tablet);
            assertTrue(listener.newData.get() > 0);
            // painted while the tablet is open, the first stroke is drawn too
            BufferedImage image = blackOnWhite(200, 100, 0, 0, 0, 0);
            sigPlus.setSize(200, 100);
            sigPlus.paint(image.getGraphics());
            int ink = 0;
            // The first stroke's logical x of 100 to 300 out of 2000 falls at pixels 10 to 30 of
            // the 200-wide image, so columns 0 to 39 hold it.
            for (int x = 0; x < 40; x++) {
                for (int y = 0; y < 100; y++) {
                    ink += (image.getRGB(x, y) == Color.black.getRGB()) ? 1 : 0;
                }
            }
            assertTrue(ink > 0);
            assertEquals(12, sigPlus.getTabletModelNumber());
            assertEquals(34567, sigPlus.getTabletSerialNumber());

            // the second stroke falls outside the signature window, into a hot spot
            sigPlus.clearTablet();
            // The first stroke (logical x 100 to 300) lies in the signature window, and the second
            // (x 600 to 900) lies in hot spot 5. Only the first stroke stays as signature data.
            sigPlus.keyPadSetSigWindow(0, 0, 0, 500, 600);
            sigPlus.keyPadAddHotSpot(5, 0, 500, 0, 1000, 600);
            tablet.play();
            // The hot spot fills as points arrive, so the query is polled for up to 5 s before it
            // is asserted.
            StandIn.waitUntil(() -> sigPlus.keyPadQueryHotSpot(5) == 5, 5000);
            assertEquals(5, sigPlus.keyPadQueryHotSpot(5));
            assertEquals(1, sigPlus.getNumberOfStrokes());
            assertTrue(listener.keyPad.get() > 0);

            sigPlus.setTabletState(0);
            assertEquals(0, sigPlus.getTabletState());
        }
    }

    @Test
    public void lcdCommandsReachTheTablet() throws Exception {
        try (StandIn tablet = new StandIn("serial")) {
            SigPlus sigPlus = new SigPlus();
            // An LCD model is set before opening, as in every LCD test here.
            sigPlus.setTabletModel("SignatureGemLCD1X5");
            sigPlus.setTabletComPort(tablet.port);
            sigPlus.setTabletState(1);
            sigPlus.setLCDCaptureMode(2);
            assertEquals("capture mode 20", tablet.await("capture"));

            assertTrue(sigPlus.lcdRefresh(0, 0, 0, 240, 64));
            assertEquals("command 0x12 mode 0 window 0 0 240 64", tablet.await("command"));

            // The 5 x 3 black rectangle gives ink 15, and the window 8, 4, 16, 8 comes back as
            // given.
            assertTrue(sigPlus.lcdWriteImage(0, 2, 8, 4, 16, 8, blackOnWhite(16, 8, 2, 2, 5, 3)));
            assertEquals("command 0x07 mode 2 window 8 4 16 8 bits 1 ink 15", tablet.await("command"));

            // 2 bits a pixel (depth code 1): red is a colour of its own, black is 0
            BufferedImage colours = new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB);
            Graphics g = colours.getGraphics();
            g.setColor(Color.red);
            g.fillRect(2, 2, 5, 3);
            // The trailing 1 is the depth code; the same 5 x 3 rectangle, now red, again gives ink
            // 15.
            assertTrue(sigPlus.lcdWriteImage(0, 2, 8, 4, 16, 8, colours, 1));
            assertEquals("command 0x07 mode 2 window 8 4 16 8 bits 2 ink 15", tablet.await("command"));

            // the checksum of this window is 0x83: an answer byte with its top bit set
            assertTrue(sigPlus.lcdSetWindow(0, 0, 100, 20));
            assertEquals("command 0x0b mode 0 window 0 0 100 20", tablet.await("command"));

            // the reply is the stand-in's answer, not the checksum left from the command before
            assertArrayEquals(new byte[] {0x04}, sigPlus.lcdSendCmdString(new byte[] {0x04}, 1, 1000));
            sigPlus.setTabletState(0);
        }
    }

    @Test
    public void lcdTextKeepsItsDescenders() throws Exception {
        try (StandIn tablet = new StandIn("serial")) {
            SigPlus sigPlus = new SigPlus();
            sigPlus.setTabletModel("SignatureGemLCD1X5");
            sigPlus.setTabletComPort(tablet.port);
            sigPlus.setTabletState(1);
            // The 14-point Dialog letters g, j, p, q and y all reach below the baseline.
            Font font = new Font("Dialog", Font.PLAIN, 14);
            sigPlus.lcdWriteString(0, 2, 0, 0, "gjpqy", font);
            String sent = tablet.await("command 0x07");

            // the same text drawn with room all round: its ink must all have been sent
            BufferedImage whole = new BufferedImage(200, 60, BufferedImage.TYPE_3BYTE_BGR);
            Graphics g = whole.getGraphics();
            g.setColor(Color.white);
            g.fillRect(0, 0, 200, 60);
            g.setColor(Color.black);
            g.setFont(font);
            g.drawString("gjpqy", 10, 30);
            int ink = 0;
            for (int x = 0; x < 200; x++) {
                for (int y = 0; y < 60; y++) {
                    ink += ((whole.getRGB(x, y) & 0xffffff) == 0) ? 1 : 0;
                }
            }
            // If rows below the baseline were cut, the LCD command would carry fewer ink pixels
            // than this count.
            assertTrue(sent, sent.endsWith(" bits 1 ink " + ink));

            // text wider than the 240-pixel LCD is cut to its width
            sigPlus.lcdWriteString(0, 2, 0, 0, "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW", font);
            sent = tablet.await("command 0x07");
            assertTrue(sent, sent.startsWith("command 0x07 mode 2 window 0 0 240 "));
            sigPlus.setTabletState(0);
        }
    }

    @Test
    public void compressingModelSendsCompressedBitmaps() throws Exception {
        try (StandIn tablet = new StandIn("serial")) {
            SigPlus sigPlus = new SigPlus();
            sigPlus.setTabletModel("LCD1X5SE");
            sigPlus.setTabletComPort(tablet.port);
            sigPlus.setTabletState(1);
            // With this model the bitmap goes as command 0x08 instead of 0x07. Ink 80 is the 20 x
            // 4 rectangle.
            assertTrue(sigPlus.lcdWriteImage(0, 2, 0, 0, 32, 8, blackOnWhite(32, 8, 0, 0, 20, 4)));
            assertEquals("command 0x08 mode 2 window 0 0 32 8 bits 1 ink 80", tablet.await("command"));
            sigPlus.setTabletState(0);
        }
    }

    @Test
    public void netTabletCapturesScaledStrokes() throws Exception {
        // first a tablet whose messages come in two parts each
        try (ServerSocket server = new ServerSocket(47289, 1, InetAddress.getLoopbackAddress())) {
            SigPlus sigPlus = new SigPlus();
            sigPlus.setTabletComPort("NET:127.0.0.1");
            // The connection waits in the backlog until the accept below takes it.
            sigPlus.setTabletState(1);
            try (Socket tablet = server.accept()) {
                // With no delay, each half is sent at once, so the two parts reach the library
                // separately.
                tablet.setTcpNoDelay(true);
                OutputStream out = tablet.getOutputStream();
                // raw (500,400) with the pen down three times, then up; each message in two parts
                for (int status : new int[] {0x0c, 0x0c, 0x0c, 0}) {
                    // x and y are packed as 12 bits each into three bytes after the status. 500 is
                    // 0x1F4, giving 0x1F; then 0x40 | (400 >> 8) = 0x41; then 400's low byte,
                    // 0x90.
                    byte[] message = {0, 0, 0, 0, (byte) status, (byte) (500 >> 4), (byte) (500 << 4 | 400 >> 8), (byte) 400};
                    // Three bytes, a pause, then the other five, so the library must join partial
                    // messages.
                    out.write(message, 0, 3);
                    out.flush();
                    Thread.sleep(30);
                    out.write(message, 3, 5);
                    out.flush();
                    Thread.sleep(30);
                }
                // The final zero status lifts the pen, closing the single stroke.
                StandIn.waitUntil(() -> sigPlus.getNumberOfStrokes() == 1, 2000);
                assertEquals(1, sigPlus.getNumberOfStrokes());
                assertEquals(100, sigPlus.getPointXValue(0, 0));
                assertEquals(50, sigPlus.getPointYValue(0, 0));
            }
            sigPlus.setTabletState(0);
        }
        try (StandIn tablet = new StandIn()) {
            SigPlus sigPlus = new SigPlus();
            sigPlus.setTabletComPort(tablet.port);
            StandIn.waitUntil(() -> {
                sigPlus.setTabletState(1);
                return sigPlus.getTabletState() == 1;
            }, 5000);
            assertCapture(sigPlus, tablet);
            sigPlus.setTabletState(0);
        }
    }

    @Test
    public void unknownPortLeavesTheTabletClosed() {
        SigPlus sigPlus = new SigPlus();
        // The path does not exist, so opening fails and the state stays 0.
        sigPlus.setTabletComPort("/nonexistent/tablet");
        sigPlus.setTabletState(1);
        assertEquals(0, sigPlus.getTabletState());
    }
}
