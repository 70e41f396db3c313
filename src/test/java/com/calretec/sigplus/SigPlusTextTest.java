package com.calretec.sigplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.calretec.sigplus.util.BitmapCharacter;
import com.calretec.sigplus.util.CharacterMap;
import com.calretec.sigplus.util.SigDataPoint;

/**
 * The headless front class with the tablet stand-in on a serial port: opening, capture and LCD
 * text and images drawn without AWT.
 */
public class SigPlusTextTest {

    static SigPlusText open(StandIn tablet) {
        SigPlusText sigPlus = new SigPlusText();
        sigPlus.setTabletModel("SignatureGemLCD1X5");
        sigPlus.setTabletComPort(tablet.port);
        sigPlus.setTabletState(1);
        return sigPlus;
    }

    @Test
    public void openingTwiceKeepsTheTabletOpen() throws Exception {
        try (StandIn tablet = new StandIn("serial")) {
            SigPlusText sigPlus = open(tablet);
            SerialTabletTest.Counter listener = new SerialTabletTest.Counter();
            sigPlus.addSigPlusListener(listener);
            // A second open on a tablet that is already open must leave it at state 1 and still
            // capturing.
            sigPlus.setTabletState(1);
            assertEquals(1, sigPlus.getTabletState());

            tablet.play();
            StandIn.awaitStrokes(() -> sigPlus.numberOfTabletPoints() > 0, sigPlus::numberOfTabletPoints);
            int strokes = 0;
            // Each stroke ends with a marker point whose x is 0xffff, so counting markers counts
            // strokes.
            for (SigDataPoint point : sigPlus.getSignatureData().m_PointArray) {
                strokes += (point.x == 0xffff) ? 1 : 0;
            }
            assertEquals(2, strokes);
            int heard = listener.newData.get();
            assertTrue(heard > 0);
            // no pen data in a quiet half second, so no new-data events
            Thread.sleep(500);
            assertEquals(heard, listener.newData.get());
            sigPlus.setTabletState(0);
            assertEquals(0, sigPlus.getTabletState());
        }
    }

    @Test
    public void bitmapTextAndImagesReachTheLcd() throws Exception {
        try (StandIn tablet = new StandIn("serial")) {
            SigPlusText sigPlus = open(tablet);
            CharacterMap font = new CharacterMap();
            // 'A' is 3 x 2 pixels with 5 inked, 'B' 5 x 3 with 12
            font.setCharacter('A', new BitmapCharacter(3, 2, new byte[] {(byte) 0xe0, (byte) 0xa0}));
            font.setCharacter('B', new BitmapCharacter(5, 3, new byte[] {(byte) 0xf8, (byte) 0x88, (byte) 0xf8}));
            assertTrue(sigPlus.lcdWriteString(0, 2, 16, 8, "AB", font));
            // "AB" is 3 + 5 = 8 wide and 3 high, placed at 16, 8, with 5 + 12 = 17 ink pixels.
            assertEquals("command 0x07 mode 2 window 16 8 8 3 bits 1 ink 17", tablet.await("command"));

            // One byte per pixel for 8 x 2. The four nonzero bytes (1, 1, 9, 7) count as ink,
            // whatever their value.
            byte[] pixels = {1, 0, 1, 0, 0, 0, 0, 9, 0, 0, 0, 0, 0, 0, 0, 7};
            assertTrue(sigPlus.lcdWriteImage(0, 2, 0, 0, 8, 2, pixels));
            assertEquals("command 0x07 mode 2 window 0 0 8 2 bits 1 ink 4", tablet.await("command"));

            File file = new File(tablet.dir, "image.bin");
            // Four header bytes come before the pixels. Byte 0 holds the width 8 and byte 2 the
            // height 2.
            byte[] image = new byte[4 + pixels.length];
            image[0] = 8;
            image[2] = 2;
            System.arraycopy(pixels, 0, image, 4, pixels.length);
            Files.write(file.toPath(), image);
            assertTrue(sigPlus.lcdWriteImageFile(0, 2, 0, 0, file.getPath()));
            assertEquals("command 0x07 mode 2 window 0 0 8 2 bits 1 ink 4", tablet.await("command"));

            // sizes that promise more pixels than the file holds
            image[2] = 3;
            Files.write(file.toPath(), image);
            assertFalse(sigPlus.lcdWriteImageFile(0, 2, 0, 0, file.getPath()));
            sigPlus.setTabletState(0);
        }
    }
}
