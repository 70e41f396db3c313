/*
 * Checks the map between LCD pixels and tablet coordinates, and that it reads back the same
 * through SigPlus, JSigPlus and SigPlusText. It also checks that the eleven-argument map also sets
 * the tablet window and capture mode, and that a hot spot given in LCD pixels covers the mapped
 * logical coordinates. Finally it checks that a model name loads its preset values, and that
 * getLCDStringSize packs a font's width and height into one long.
 */
package com.calretec.sigplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * The map between the LCD and the tablet, model presets and LCD text sizes.
 */
public class LcdMapTest {

    @Test
    public void tenArgumentMapReadsBackInEveryFrontClass() {
        // In the ten-argument form, the fourth to seventh values (100, 0, 1900, 700) read back as
        // x start, y start, x stop and y stop. The eleven-argument form below orders them x start,
        // x stop, y start, y stop.
        int[] expected = {100, 1900, 0, 700};
        SigPlus sigPlus = new SigPlus();
        sigPlus.setLCDTabletMap(0, 240, 64, 100, 0, 1900, 700, 0, 0, 0);
        assertArrayEquals(expected, new int[] {sigPlus.getTabletLCDXStart(), sigPlus.getTabletLCDXStop(),
            sigPlus.getTabletLCDYStart(), sigPlus.getTabletLCDYStop()});
        JSigPlus jSigPlus = new JSigPlus();
        jSigPlus.setLCDTabletMap(0, 240, 64, 100, 0, 1900, 700, 0, 0, 0);
        assertArrayEquals(expected, new int[] {jSigPlus.getTabletLCDXStart(), jSigPlus.getTabletLCDXStop(),
            jSigPlus.getTabletLCDYStart(), jSigPlus.getTabletLCDYStop()});
        SigPlusText text = new SigPlusText();
        text.setLCDTabletMap(0, 240, 64, 100, 0, 1900, 700, 0, 0, 0);
        assertArrayEquals(expected, new int[] {text.getTabletLCDXStart(), text.getTabletLCDXStop(),
            text.getTabletLCDYStart(), text.getTabletLCDYStop()});
    }

    @Test
    public void elevenArgumentMapSetsTheTabletWindowAndCaptureMode() {
        SigPlus sigPlus = new SigPlus();
        // The logical size is the tablet window's stop minus its start: 2600 - 500 = 2100 for x
        // and 2100 - 500 = 1600 for y.
        sigPlus.setLCDTabletMap(320, 240, 180, 2050, 120, 1520, 500, 2600, 500, 2100, 2);
        assertArrayEquals(new int[] {320, 240, 180, 2050, 120, 1520, 500, 2600, 500, 2100, 2, 2100, 1600},
            new int[] {sigPlus.getTabletLCDXSize(), sigPlus.getTabletLCDYSize(), sigPlus.getTabletLCDXStart(),
                sigPlus.getTabletLCDXStop(), sigPlus.getTabletLCDYStart(), sigPlus.getTabletLCDYStop(),
                sigPlus.getTabletXStart(), sigPlus.getTabletXStop(), sigPlus.getTabletYStart(),
                sigPlus.getTabletYStop(), sigPlus.getLCDCaptureMode(), sigPlus.getTabletLogicalXSize(),
                sigPlus.getTabletLogicalYSize()});
    }

    @Test
    public void hotSpotInLcdPixelsLandsWhereTheMapPutsIt() {
        // LCD x 120..144 of 240 on tablet x 100..1900 is logical 1000..1180, both ends inside
        SigPlus sigPlus = SignatureDataTest.load(new int[][] {{999, 10}, {1000, 10}, {1180, 10}, {1181, 10}});
        sigPlus.setLCDTabletMap(0, 240, 64, 100, 0, 1900, 700, 0, 0, 0);
        // The spot spans LCD x 120 to 144, 24 pixels wide, at full height. 1800 tablet units over
        // 240 pixels is 7.5 units a pixel, so 120 maps to 100 + 900 = 1000 and 144 to 100 + 1080 =
        // 1180.
        sigPlus.keyPadAddHotSpot(3, 1, 120, 0, 24, 64);
        // Expects 2, the points at 1000 and 1180; the points at 999 and 1181 fall just outside.
        assertEquals(2, sigPlus.keyPadQueryHotSpot(3));
    }

    @Test
    public void modelPresetsSetTabletAndLcdValues() {
        SigPlus sigPlus = new SigPlus();
        // One model name sets the tablet window, the baud rate and the LCD map together. A second
        // name replaces all eleven of the values checked here.
        sigPlus.setTabletModel("SignatureGemLCD4X5");
        assertArrayEquals(new int[] {500, 2600, 500, 2100, 38400, 320, 240, 180, 2050, 120, 1520},
            new int[] {sigPlus.getTabletXStart(), sigPlus.getTabletXStop(), sigPlus.getTabletYStart(),
                sigPlus.getTabletYStop(), sigPlus.getTabletBaudRate(), sigPlus.getTabletLCDXSize(),
                sigPlus.getTabletLCDYSize(), sigPlus.getTabletLCDXStart(), sigPlus.getTabletLCDXStop(),
                sigPlus.getTabletLCDYStart(), sigPlus.getTabletLCDYStop()});
        // an LCD model with compression (its compressed writes are in SerialTabletTest)
        sigPlus.setTabletModel("LCD4X3SE");
        assertArrayEquals(new int[] {500, 2650, 400, 2100, 115200, 240, 128, 200, 1930, 300, 1225},
            new int[] {sigPlus.getTabletXStart(), sigPlus.getTabletXStop(), sigPlus.getTabletYStart(),
                sigPlus.getTabletYStop(), sigPlus.getTabletBaudRate(), sigPlus.getTabletLCDXSize(),
                sigPlus.getTabletLCDYSize(), sigPlus.getTabletLCDXStart(), sigPlus.getTabletLCDXStop(),
                sigPlus.getTabletLCDYStart(), sigPlus.getTabletLCDYStop()});
    }

    @Test
    public void stringSizeIsTheFontsWidthAndHeight() {
        Font font = new Font("Dialog", Font.BOLD, 20);
        // The metrics come from a 1 x 1 off-screen image's graphics, so the test needs no screen.
        FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_3BYTE_BGR).getGraphics().getFontMetrics(font);
        // The width comes back in the low 16 bits and the height in the next 16. For example,
        // width 50 and height 26 return 26 << 16 | 50 = 1703986.
        long size = new SigPlus().getLCDStringSize("Hello", font);
        assertEquals(metrics.stringWidth("Hello"), size & 0xffff);
        assertEquals(metrics.getHeight(), (size >> 16) & 0xffff);
    }
}
