/*
 * Appends pressure and time values to a signature string and checks that they come back point by
 * point. It also checks that they survive writing with getSigString and reading into a new
 * SigPlus, in compression modes 0 and 2, with and without the info block. withPressureAndTime
 * builds the input, dump renders every point, and the test compares dumps. The time stamp is
 * checked too, since its line break reads back differently in each mode.
 */
package com.calretec.sigplus;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * Signature strings that carry pressure and time data, with and without the info block, in the
 * uncompressed format and compression mode 2.
 */
public class SigStringTest {

    // The second stroke has one point.
    static final int[][][] STROKES = {{{10, 20}, {30, 40}}, {{50, 60}}};

    /** The uncompressed signature followed by tagged pressure (100, 200, 300) and time blocks. */
    static SigPlus withPressureAndTime() throws Exception {
        // After the text signature come two blocks. Each block holds 0xff 0xff, a tag (0, then 1)
        // and a zero, then one 4-byte little-endian value per point. Tag 0 gives 100, 200, 300 and
        // tag 1 gives 101, 201, 301.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(Signatures.text(STROKES).getBytes());
        for (int tag = 0; tag < 2; tag++) {
            data.write(new byte[] {(byte) 0xff, (byte) 0xff, (byte) tag, 0});
            for (int i = 1; i <= 3; i++) {
                int value = 100 * i + tag;
                // Only the low two bytes are filled, which is enough because every value is below
                // 65536.
                data.write(new byte[] {(byte) value, (byte) (value >> 8), 0, 0});
            }
        }
        SigPlus sigPlus = new SigPlus();
        sigPlus.setSigString(Signatures.hex(data.toByteArray()));
        return sigPlus;
    }

    /**
     * Writes each point as "x,y pN tN" and puts "| " after each stroke, so stroke boundaries show
     * in the comparison.
     */
    static String dump(SigPlus sigPlus) {
        StringBuilder text = new StringBuilder();
        for (int stroke = 0; stroke < sigPlus.getNumberOfStrokes(); stroke++) {
            for (int point = 0; point < sigPlus.getNumPointsForStroke(stroke); point++) {
                text.append(sigPlus.getPointXValue(stroke, point)).append(',')
                    .append(sigPlus.getPointYValue(stroke, point)).append(" p")
                    .append(sigPlus.getPointPValue(stroke, point)).append(" t")
                    .append(sigPlus.getPointTValue(stroke, point)).append(' ');
            }
            text.append("| ");
        }
        return text.toString();
    }

    @Test
    public void pressureAndTimeSurviveEveryLayout() throws Exception {
        SigPlus source = withPressureAndTime();
        String expected = "10,20 p100 t101 30,40 p200 t201 | 50,60 p300 t301 | ";
        assertEquals(expected, dump(source));
        // Pressure and time are to be saved in every layout written below.
        source.setSavePressureData(true);
        source.setSaveTimeData(true);
        // a line break: uncompressed data reads the CR LF back as one LF
        source.setTimeStamp("12:00\r\n1 May");
        for (int mode : new int[] {0, 2}) {
            for (boolean info : new boolean[] {false, true}) {
                source.setSigCompressionMode(mode);
                source.setSaveSigInfo(info);
                SigPlus read = new SigPlus();
                // The reader is given the same compression mode the writer used.
                read.setSigCompressionMode(mode);
                read.setSigString(source.getSigString());
                String layout = "mode " + mode + " info " + info;
                assertEquals(layout, expected, dump(read));
                // The time stamp comes back only with the info block. Mode 0 yields "12:00\n1 May"
                // and mode 2 keeps the CR LF.
                assertEquals(layout, info ? (mode == 0 ? "12:00\n1 May" : "12:00\r\n1 May") : "", read.getTimeStamp());
            }
        }
    }
}
