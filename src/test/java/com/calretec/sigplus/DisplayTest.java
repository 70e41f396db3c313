/*
 * Checks what is drawn from a signature string. It covers ink painted by a SigPlus or JSigPlus
 * component, where the ink lies in a justified or rotated image from sigImage, and the move and
 * line commands in getPdfString. Signatures are built from point lists through Signatures.hex.
 * Pixels are judged with ink, which counts the non-white pixels in a band of rows across the full
 * width.
 */
package com.calretec.sigplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.image.BufferedImage;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The signature shown: painted by SigPlus and JSigPlus, as an image and as PDF drawing commands.
 */
public class DisplayTest {

    // a line across the middle of the 2000 x 600 logical tablet: y 50 of a 200 x 100 display
    static final String LINE = Signatures.hex(new int[][] {{200, 300}, {1800, 300}});

    /**
     * Sizing the component before painting makes it lay the signature out over the same 200 x 100
     * area as the off-screen image, so no window is needed.
     */
    static BufferedImage paint(Component component) {
        component.setSize(200, 100);
        BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        component.paint(image.getGraphics());
        return image;
    }

    /** The number of pixels that are not white in the given rows. */
    static int ink(BufferedImage image, int fromY, int toY) {
        // Rows run from fromY inclusive to toY exclusive. For example, ink(image, 0, 48) covers
        // rows 0 to 47.
        int ink = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = fromY; y < toY; y++) {
                ink += (image.getRGB(x, y) != Color.white.getRGB()) ? 1 : 0;
            }
        }
        return ink;
    }

    static void assertLineOnly(BufferedImage image) {
        // The line sits at logical y 300 of 600, which maps to row 50 of 100, so the centre pixel
        // must be black. Rows 48 to 52 are left unchecked for the pen width, and any ink above or
        // below them fails.
        assertEquals(Color.black.getRGB(), image.getRGB(100, 50));
        assertEquals(0, ink(image, 0, 48) + ink(image, 53, 100));
    }

    @Test
    public void componentsPaintTheInkWhereThePointsAre() {
        SigPlus sigPlus = new SigPlus();
        sigPlus.setSigString(LINE);
        assertLineOnly(paint(sigPlus));
        JSigPlus jSigPlus = new JSigPlus();
        jSigPlus.setSigString(LINE);
        assertLineOnly(paint(jSigPlus));

        // Once the time stamp is turned on, the bottom 40 rows, which assertLineOnly required to
        // be blank, must now hold ink.
        sigPlus.setDisplayTimeStamp(true);
        sigPlus.setTimeStamp("12:00");
        assertTrue(ink(paint(sigPlus), 60, 100) > 0);
    }

    @Test
    public void justifiedImageFitsTheInk() {
        SigPlus sigPlus = new SigPlus();
        sigPlus.setSigString(Signatures.hex(new int[][] {{100, 100}, {300, 200}, {200, 150}}));
        sigPlus.setImageXSize(200);
        sigPlus.setImageYSize(100);
        // Unscaled, x 100 to 300 of the 2000-wide tablet would land at columns 10 to 30 of a
        // 200-pixel image. With justify mode 1 and 10-pixel margins, the asserts require the ink
        // to start inside the first 20 columns and end past column 150.
        sigPlus.setImageJustifyMode(1);
        sigPlus.setImageJustifyX(10);
        sigPlus.setImageJustifyY(10);
        BufferedImage image = sigPlus.sigImage();
        // minX starts above every column and maxX below every column, so the first ink pixel found
        // sets both.
        int minX = 200;
        int maxX = -1;
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                if (image.getRGB(x, y) != Color.white.getRGB()) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                }
            }
        }
        // unjustified, the ink would be 20 pixels wide near the left edge
        assertTrue(minX > 0 && minX < 20);
        assertTrue(maxX > 150 && maxX < 199);

        // turned a quarter either way, the ink fits the height of a square image
        sigPlus.setImageYSize(200);
        // A quarter turn swaps width and height. In the 200 x 200 image the ink must therefore
        // reach both rows 0 to 19 and rows 180 to 199.
        for (int rotation : new int[] {90, 270}) {
            sigPlus.setImageRotation(rotation);
            image = sigPlus.sigImage();
            assertTrue("rotation " + rotation, ink(image, 0, 20) > 0 && ink(image, 180, 200) > 0);
        }
    }

    @Test
    public void pdfStringDrawsEverySegmentInsideThePage() {
        SigPlus sigPlus = new SigPlus();
        sigPlus.setSigString(Signatures.hex(Signatures.TWO_STROKES));
        sigPlus.setImageXSize(300);
        sigPlus.setImageYSize(500);
        for (int rotation : new int[] {0, 90, 270}) {
            sigPlus.setImageRotation(rotation);
            String pdf = sigPlus.getPdfString();
            // Each match is one command of the form "x.d y.d m" or "x.d y.d l". Only the integer
            // parts are captured, so the bounds below are checked in whole units.
            Matcher commands = Pattern.compile("(\\d+)\\.\\d (\\d+)\\.\\d ([ml]) ").matcher(pdf);
            int moves = 0;
            int lines = 0;
            while (commands.find()) {
                moves += commands.group(3).equals("m") ? 1 : 0;
                lines += commands.group(3).equals("l") ? 1 : 0;
                // Rotation must not push any point off the page. x is held to the 300 image width
                // and y to the 500 height at every angle.
                assertTrue(pdf, Integer.parseInt(commands.group(1)) <= 300);
                assertTrue(pdf, Integer.parseInt(commands.group(2)) <= 500);
            }
            // Two moves and three lines are expected at each of the three rotations, so rotation
            // may change where segments go but never how many there are.
            assertEquals(pdf, 2, moves);
            assertEquals(pdf, 3, lines);
        }
    }
}
