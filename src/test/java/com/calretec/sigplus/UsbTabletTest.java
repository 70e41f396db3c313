package com.calretec.sigplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

            assertTrue(sigPlus.lcdWriteImage(0, 2, 0, 0, 8, 2, SerialTabletTest.blackOnWhite(8, 2, 0, 0, 3, 1)));
            assertEquals("command 0x07 mode 2 window 0 0 8 2 bits 1 ink 3", tablet.await("command"));
            sigPlus.setTabletState(0);
            assertEquals(0, sigPlus.getTabletState());
        }
    }

    @Test
    public void missingDeviceLeavesTheTabletClosed() {
        SigPlus sigPlus = new SigPlus();
        sigPlus.setTabletComPort("USB:/nonexistent");
        sigPlus.setTabletState(1);
        assertEquals(0, sigPlus.getTabletState());
    }
}
