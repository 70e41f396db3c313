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

    private FileChannel device;
    private ByteArrayOutputStream received = new ByteArrayOutputStream();

    SigUsb() {
    }

    boolean openUsbPort(String portName) {
        try {
            device = FileChannel.open(Paths.get(portName.substring(4)), StandardOpenOption.READ,
                                      StandardOpenOption.WRITE);
        } catch (Exception e) {
            return (false);
        }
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
        } catch (IOException e) {
        }
    }

    public void run() {
        ByteBuffer buffer = ByteBuffer.allocate(512);
        try {
            while (device.read(buffer) >= 0) {
                synchronized (this) {
                    received.write(buffer.array(), 0, buffer.position());
                    notifyAll();
                }
                buffer.clear();
            }
        } catch (IOException e) {
        }
    }

    //
    // Returns one 4-byte report packed low byte first (status, then x
    // and y), or 0 when none came within PointWaitMs.
    //

    synchronized long getPointData() {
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
        received.write(data, 4, data.length - 4);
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

    void putCmdString(byte[] cmdString) {
        try {
            device.write(ByteBuffer.wrap(cmdString));
        } catch (IOException e) {
        }
    }
}
