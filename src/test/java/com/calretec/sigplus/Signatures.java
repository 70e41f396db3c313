package com.calretec.sigplus;

import java.nio.charset.StandardCharsets;

/**
 * Signature strings for setSigString, in the uncompressed format (compression mode 0): the point
 * count, the stroke count, one "x y" line a point, then each stroke's first point index.
 */
final class Signatures {

    static final int[][][] TWO_STROKES = {{{10, 20}, {30, 40}, {50, 25}}, {{100, 200}, {120, 210}}};

    static String hex(int[][]... strokes) {
        return hex(text(strokes).getBytes(StandardCharsets.US_ASCII));
    }

    static String text(int[][]... strokes) {
        StringBuilder points = new StringBuilder();
        StringBuilder starts = new StringBuilder();
        int count = 0;
        for (int[][] stroke : strokes) {
            starts.append(count).append("\r\n");
            for (int[] p : stroke) {
                points.append(p[0]).append(' ').append(p[1]).append("\r\n");
                count++;
            }
        }
        // The counts lead and the stroke starts come after all points. TWO_STROKES gives "5", "2",
        // five "x y" lines, then "0" and "3", each ending in CR LF.
        return count + "\r\n" + strokes.length + "\r\n" + points + starts;
    }

    static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // The mask keeps a negative byte from printing as FFFFFFxx, so every byte is exactly
            // two digits.
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }

    private Signatures() {
    }
}
