/*
 * Holds one tablet sample: X and Y coordinates plus a status byte.
 */
package com.calretec.sigplus.util;

class TabletPoint {
    int x;
    int y;
    int status;

    public TabletPoint(int xPos, int yPos, int newStatus) {
        x = xPos;
        y = yPos;
        // Keeps only the low eight bits, so -1 is stored as 255.
        status = newStatus & 0xff;
    }

    public TabletPoint() {
        x = 0;
        y = 0;
        status = 0;
    }

    void dump(String title) {
        System.out.println(title + " X=" + x + " Y=" + y);
    }
}
