/*
 * Loads signatures built by Signatures.hex into SigPlus and reads them back. It checks stroke and
 * point counts, extents, the flat point array of getSignatureData, rendered images, .sig export
 * and import, and hot-spot counts. load is the shared entry: each call turns its stroke list into
 * one setSigString call on a fresh SigPlus.
 */
package com.calretec.sigplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.Test;

import com.calretec.sigplus.util.SigDataPoint;

/**
 * A signature given as a string, read back through SigPlus: points, extents, the sig-cap data,
 * the image, .sig files and hot spots.
 */
public class SignatureDataTest {

    static SigPlus load(int[][]... strokes) {
        SigPlus sigPlus = new SigPlus();
        sigPlus.setSigString(Signatures.hex(strokes));
        return sigPlus;
    }

    @Test
    public void signatureStringGivesItsStrokesAndPoints() {
        SigPlus sigPlus = load(Signatures.TWO_STROKES);
        // TWO_STROKES has 3 points in its first stroke and 2 in its second.
        assertEquals(2, sigPlus.getNumberOfStrokes());
        assertEquals(3, sigPlus.getNumPointsForStroke(0));
        assertEquals(2, sigPlus.getNumPointsForStroke(1));
        assertEquals(50, sigPlus.getPointXValue(0, 2));
        assertEquals(210, sigPlus.getPointYValue(1, 1));
        // Each extent is the largest coordinate minus the smallest over all points: x 120 - 10 and
        // y 210 - 20.
        assertEquals(120 - 10, sigPlus.getXExtent());
        assertEquals(210 - 20, sigPlus.getYExtent());

        TopazSigCapData data = sigPlus.getSignatureData();
        // The flat array lists each stroke's points followed by a 0xffff marker: 5 points and 2
        // markers make 7 entries.
        int[] xs = {10, 30, 50, 0xffff, 100, 120, 0xffff};
        assertEquals(xs.length, data.m_PointArray.length);
        for (int i = 0; i < xs.length; i++) {
            assertEquals(xs[i], data.m_PointArray[i].x);
        }
        assertEquals(0xffff, data.m_PointArray[6].y);
        // The raw data holds the same hex string that getSigString returns.
        assertEquals(sigPlus.getSigString(), data.m_byRawData);

        // A SigPlus with no signature has neither a point array nor raw data.
        TopazSigCapData empty = new SigPlus().getSignatureData();
        assertNull(empty.m_PointArray);
        assertNull(empty.m_byRawData);
    }

    @Test
    public void imageIsDrawnInThePenColour() {
        // a line across the middle of the 2000 x 600 logical tablet
        SigPlus sigPlus = load(new int[][] {{200, 300}, {1800, 300}});
        sigPlus.setImageXSize(200);
        sigPlus.setImageYSize(100);
        sigPlus.setImagePenWidth(3);
        sigPlus.setImagePenColor(Color.red);
        BufferedImage image = sigPlus.sigImage();
        // (100,50) lies on the 3-pixel line, (100,20) is 30 pixels above it, and (5,50) is left of
        // its start at x 20.
        assertEquals(Color.red.getRGB(), image.getRGB(100, 50));
        assertEquals(Color.white.getRGB(), image.getRGB(100, 20));
        assertEquals(Color.white.getRGB(), image.getRGB(5, 50));
        // transparent: the background is left as the new image had it, black
        sigPlus.setImageTransparentMode(true);
        image = sigPlus.sigImage();
        assertEquals(Color.red.getRGB(), image.getRGB(100, 50));
        assertEquals(Color.black.getRGB(), image.getRGB(100, 20));
    }

    @Test
    public void sigFileRoundTrip() throws Exception {
        File file = File.createTempFile("signature", ".sig");
        try {
            assertTrue(load(Signatures.TWO_STROKES).exportSigFile(file.getPath()));
            SigPlus read = new SigPlus();
            // encrypted data is expected, and a plain file is not read
            SigPlus encrypted = new SigPlus();
            // With encryption mode 1 set, the plain file just written is refused.
            encrypted.setEncryptionMode(1);
            assertFalse(encrypted.importSigFile(file.getPath()));
            assertTrue(read.importSigFile(file.getPath()));
            // The compare is point by point, the 0xffff markers included.
            SigDataPoint[] expected = load(Signatures.TWO_STROKES).getSignatureData().m_PointArray;
            SigDataPoint[] points = read.getSignatureData().m_PointArray;
            assertEquals(expected.length, points.length);
            for (int i = 0; i < points.length; i++) {
                assertEquals(expected[i].x, points[i].x);
                assertEquals(expected[i].y, points[i].y);
            }
        } finally {
            file.delete();
        }
        // Once the file is deleted, import returns false.
        assertFalse(new SigPlus().importSigFile(file.getPath()));
    }

    @Test
    public void hotSpotCountsPointsInsideItsLeftAndTopEdgesOnly() {
        // The points sit around the spot at x 1000, y 0, 100 wide and high: on its left edge, its
        // top edge, its right edge, its bottom edge, and just outside on the left.
        SigPlus sigPlus = load(new int[][] {{1000, 50}, {1050, 0}, {1100, 50}, {1050, 100}, {999, 50}});
        sigPlus.keyPadAddHotSpot(7, 0, 1000, 0, 100, 100);
        // Only (1000,50) and (1050,0) count. Points at x 1100 or y 100 fall outside.
        assertEquals(2, sigPlus.keyPadQueryHotSpot(7));
        // An id that was never added gives 0.
        assertEquals(0, sigPlus.keyPadQueryHotSpot(8));
    }
}
