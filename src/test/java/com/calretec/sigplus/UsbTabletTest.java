package com.calretec.sigplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;

/**
 * USB and HID tablets through their device files, with the tablet stand-in on a pseudo-terminal.
 */
public class UsbTabletTest {

    @Test
    public void usbTabletCapturesScaledStrokes() throws Exception {
        try (StandIn tablet = new StandIn("usb")) {
            SigPlus sigPlus = new SigPlus();
            sigPlus.setTabletComPort("USB:" + tablet.port);
            sigPlus.setTabletState(1);
            assertEquals(1, sigPlus.getTabletState());
            SerialTabletTest.assertCapture(sigPlus, tablet);
            sigPlus.setTabletState(0);
            assertEquals(0, sigPlus.getTabletState());
        }
    }

    @Test
    public void hidTabletCapturesAndTakesCommands() throws Exception {
        try (StandIn tablet = new StandIn("hid")) {
            SigPlus sigPlus = new SigPlus();
            sigPlus.setTabletModel("SignatureGemLCD1X5");
            sigPlus.setTabletComPort("HID:" + tablet.port);
            sigPlus.setTabletState(1);
            SerialTabletTest.assertCapture(sigPlus, tablet);
            assertEquals(12, sigPlus.getTabletModelNumber());

            // The 3 x 1 black rectangle gives ink 3.
            assertTrue(sigPlus.lcdWriteImage(0, 2, 0, 0, 8, 2, SerialTabletTest.blackOnWhite(8, 2, 0, 0, 3, 1)));
            assertEquals("command 0x07 mode 2 window 0 0 8 2 bits 1 ink 3", tablet.await("command"));

            // packets whose start byte comes apart from the rest give the same points as whole ones
            try (OutputStream device = new FileOutputStream(new File(tablet.dir, "tablet"))) {
                int[] counts = new int[2];
                for (int split = 0; split < 2; split++) {
                    // Points are cleared before each run so the two counts can be compared.
                    sigPlus.clearTablet();
                    for (int status : new int[] {0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x40, 0}) {
                        // raw (500,400): x and y as 7 low and 5 high bits
                        device.write(new byte[] {(byte) (0x80 | status)});
                        device.flush();
                        // Split 0 sends the start byte and the data together; split 1 leaves 10 ms
                        // between them.
                        Thread.sleep(split * 10);
                        device.write(new byte[] {500 & 0x7f, 500 >> 7, 400 & 0x7f, 400 >> 7});
                        device.flush();
                        // not a multiple of the library's 20 ms poll, so the parts fall in every phase
                        Thread.sleep(37);
                    }
                    // Lets the last packet be read before the points are counted.
                    Thread.sleep(200);
                    counts[split] = sigPlus.numberOfTabletPoints();
                }
                assertTrue(counts[0] > 0);
                // Equal counts show that split packets are neither lost nor doubled.
                assertEquals(counts[0], counts[1]);
            }
            sigPlus.setTabletState(0);
            assertEquals(0, sigPlus.getTabletState());
        }
    }

    @Test
    public void missingDeviceLeavesTheTabletClosed() {
        SigPlus sigPlus = new SigPlus();
        // The device path does not exist, so opening fails and the state stays 0.
        sigPlus.setTabletComPort("USB:/nonexistent");
        sigPlus.setTabletState(1);
        assertEquals(0, sigPlus.getTabletState());
    }
}
