package com.calretec.sigplus.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * Talks to a USB or HID tablet through its device file, named from the fifth character of the
 * port name on: "USB:/dev/hidraw0", "HID:/dev/hidraw1". A read thread collects what the device
 * sends; USB tablets send 4-byte point reports, HID tablets the serial packet stream.
 */
class SigUsb implements Runnable {

    // How long getPointData waits for a report before it returns 0.
    static final int PointWaitMs = 20;

    // Read and written through two channels, so a blocked read does not
    // hold up a command.
    private FileChannel device;
    private FileChannel commands;
    private ByteArrayOutputStream received = new ByteArrayOutputStream();

    SigUsb() {
    }

    /**
     * Opens the device once for reading and once for writing, then starts a new read thread on
     * this object. Returns false, and starts no thread, if either open throws.
     */
    boolean openUsbPort(String portName) {
        try {
            // The path starts at index 4, after the three-letter type and its colon. A name
            // shorter than four characters throws here and is reported as a failed open.
            device = FileChannel.open(Paths.get(portName.substring(4)), StandardOpenOption.READ);
            commands = FileChannel.open(Paths.get(portName.substring(4)), StandardOpenOption.WRITE);
        } catch (Exception e) {
            return (false);
        }
        // Bytes left from an earlier session are dropped before the new read thread can add more.
        received.reset();
        new Thread(this).start();
        return (true);
    }

    //
    // Closing the channel also ends a read that is blocked on it.
    //

    void closeUsbPort() {
        try {
            device.close();
            commands.close();
        } catch (IOException e) {
        }
    }

    //
    // Reads until the channel is closed. A device set not to wait for
    // data (a terminal in raw mode) can answer a read with nothing, so
    // that read is tried again shortly.
    //

    public void run() {
        // At most 512 bytes come per read. A longer burst arrives over several reads and is queued
        // in order.
        ByteBuffer buffer = ByteBuffer.allocate(512);
        try {
            while (true) {
                if (device.read(buffer) <= 0) {
                    Thread.sleep(1);
                    continue;
                }
                synchronized (this) {
                    // The buffer position is the number of bytes just read. notifyAll wakes a
                    // getPointData that is waiting for a full report.
                    received.write(buffer.array(), 0, buffer.position());
                    notifyAll();
                }
                buffer.clear();
            }
        } catch (IOException | InterruptedException e) {
        }
    }

    //
    // Returns one 4-byte report packed low byte first (status, then x
    // and y), or 0 when none came within PointWaitMs.
    //

    synchronized long getPointData() {
        // There is only one wait. A wake-up with fewer than four bytes still returns 0 below.
        if (received.size() < 4) {
            try {
                wait(PointWaitMs);
            } catch (InterruptedException e) {
            }
        }
        if (received.size() < 4) {
            return (0);
        }
        byte[] data = received.toByteArray();
        received.reset();
        // Bytes past the first report stay queued for the next call, so reports are never split or
        // merged.
        received.write(data, 4, data.length - 4);
        // For example, bytes 0x08, 0x12, 0x34, 0x56 give 0x56341208.
        return ((data[0] & 0xffL) | ((data[1] & 0xffL) << 8) | ((data[2] & 0xffL) << 16) | ((data[3] & 0xffL) << 24));
    }

    //
    // Returns the bytes received since the last call, or null when
    // there are none; it does not wait.
    //

    synchronized byte[] getSerialData() {
        if (received.size() == 0) {
            return (null);
        }
        byte[] data = received.toByteArray();
        received.reset();
        return (data);
    }

    /**
     * Write errors are swallowed, so the caller gets no sign that a command did not go out.
     */
    void putCmdString(byte[] cmdString) {
        try {
            commands.write(ByteBuffer.wrap(cmdString));
        } catch (IOException e) {
        }
    }
}
