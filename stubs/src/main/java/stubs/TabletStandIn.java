/*
 * Stand-in for a signature tablet, for running the library where no tablet is attached. It is no
 * tablet: it has no pen and no LCD. It plays back a signature from a text file (one "x y" pair of
 * raw tablet coordinates a line, a blank line between strokes) the way a tablet sends it, and
 * answers the commands that the library waits for.
 *
 *   serial <device> <file> [delay]  5-byte serial packets on a serial device, e.g. one end of a
 *                                   pair of pseudo-terminals made by socat; it answers the model
 *                                   query, capture modes and LCD commands, and prints one line
 *                                   for each command it received
 *   hid <device> <file> [delay]     the same serial protocol over a HID device file
 *   usb <device> <file> [delay]     4-byte USB point reports on a device file
 *   net <port> <file> [delay]       8-byte socket messages to the client that connects to
 *                                   127.0.0.1:<port> (the library connects to 47289); it stops
 *                                   when the client closes the connection
 *
 * The signature is played once after the delay in milliseconds or, without one, each time a
 * line is read on standard input.
 */
package stubs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class TabletStandIn {

    // The model and serial number this tablet reports.
    static final int MODEL = 12;
    static final int SERIAL = 34567;

    // Milliseconds between two pen samples.
    static final int SAMPLE_MS = 5;

    // Milliseconds without input that end the data of an LCD write command.
    static final int DATA_IDLE_MS = 100;

    private final String mode;
    private final OutputStream out;

    TabletStandIn(String mode, OutputStream out) {
        this.mode = mode;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        List<List<int[]>> strokes = readSignature(args[2]);
        TabletStandIn tablet;
        if (args[0].equals("net")) {
            ServerSocket server = new ServerSocket(Integer.parseInt(args[1]), 1, InetAddress.getLoopbackAddress());
            Socket client = server.accept();
            tablet = new TabletStandIn(args[0], client.getOutputStream());
            InputStream in = client.getInputStream();
            startThread(() -> {
                // the client sends nothing this stand-in answers; read until it closes
                while (in.read() >= 0) {
                }
                System.exit(0);
            });
        } else {
            RandomAccessFile device = new RandomAccessFile(args[1], "rw");
            tablet = new TabletStandIn(args[0], new FileOutputStream(device.getFD()));
            if (!args[0].equals("usb")) {
                InputStream in = new FileInputStream(device.getFD());
                startThread(() -> tablet.answerCommands(in));
            }
        }
        if (args.length > 3) {
            Thread.sleep(Long.parseLong(args[3]));
            tablet.play(strokes);
            return;
        }
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        while (input.readLine() != null) {
            tablet.play(strokes);
        }
    }

    interface Task {
        void run() throws Exception;
    }

    static void startThread(Task task) {
        new Thread(() -> {
            try {
                task.run();
            } catch (Exception e) {
                System.out.println("stopped: " + e);
            }
        }).start();
    }

    static List<List<int[]>> readSignature(String fileName) throws IOException {
        List<List<int[]>> strokes = new ArrayList<>();
        List<int[]> stroke = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(fileName))) {
            String[] xy = line.trim().split("\\s+");
            if (!xy[0].isEmpty()) {
                stroke.add(new int[] {Integer.parseInt(xy[0]), Integer.parseInt(xy[1])});
            } else if (!stroke.isEmpty()) {
                strokes.add(stroke);
                stroke = new ArrayList<>();
            }
        }
        if (!stroke.isEmpty()) {
            strokes.add(stroke);
        }
        return strokes;
    }

    /**
     * Each stroke: a near sample at its first point, the pen down samples, then an up and a
     * not-near sample at its last point.
     */
    void play(List<List<int[]>> strokes) throws Exception {
        for (List<int[]> stroke : strokes) {
            int[] first = stroke.get(0);
            int[] last = stroke.get(stroke.size() - 1);
            sample(first, true, false);
            for (int[] point : stroke) {
                sample(point, true, true);
            }
            sample(last, true, false);
            sample(last, false, false);
        }
    }

    void sample(int[] point, boolean near, boolean down) throws Exception {
        int x = point[0];
        int y = point[1];
        switch (mode) {
            case "usb":
                send(new byte[] {(byte) ((near ? 0x04 : 0) | (down ? 0x08 : 0)), (byte) (x >> 4),
                    (byte) ((x << 4) | (y >> 8)), (byte) y});
                break;
            case "net":
                send(new byte[] {0, 0, 0, 0, (byte) ((near ? 0x04 : 0) | (down ? 0x08 : 0)), (byte) (x >> 4),
                    (byte) ((x << 4) | (y >> 8)), (byte) y});
                break;
            default:
                send(packet((near ? 0x40 : 0) | (down ? 0x01 : 0), x, y));
                break;
        }
        Thread.sleep(SAMPLE_MS);
    }

    /**
     * A serial packet: a start byte with bit 7 set, then x and y as 7 low and 5 high bits.
     */
    static byte[] packet(int status, int x, int y) {
        return new byte[] {(byte) (0x80 | status), (byte) (x & 0x7f), (byte) ((x >> 7) & 0x1f), (byte) (y & 0x7f),
            (byte) ((y >> 7) & 0x1f)};
    }

    synchronized void send(byte[] data) throws IOException {
        out.write(data);
        out.flush();
    }

    void answerCommands(InputStream in) throws Exception {
        int cmd;
        while ((cmd = in.read()) >= 0) {
            switch (cmd) {
                case 0x00:
                    // a type 2 packet: 6 bits of model and 18 of serial number in x and y
                    int id = (MODEL << 18) | SERIAL;
                    send(packet(2 << 2, id >> 12, id & 0xfff));
                    System.out.println("model query");
                    break;
                case 0x04:
                case 0x14:
                case 0x09:
                    send(new byte[] {(byte) cmd});
                    System.out.println("capture mode " + cmd);
                    break;
                case 0x11:
                    System.out.println("quiet");
                    break;
                case 0x0b:
                case 0x12:
                case 0x07:
                case 0x17:
                case 0x08:
                case 0x18:
                    answerWindowCommand(cmd, in);
                    break;
                default:
                    System.out.println("unknown command " + cmd);
                    break;
            }
        }
    }

    /**
     * A windowed LCD command: mode, x, y, width and height (big-endian 16 bits each), then for the
     * writes the bitmap rows, run-length compressed for 0x08 and 0x18. It is answered with the sum
     * of the command's bytes.
     */
    void answerWindowCommand(int cmd, InputStream in) throws Exception {
        byte[] header = new byte[9];
        for (int i = 0; i < header.length; i++) {
            header[i] = (byte) in.read();
        }
        byte[] data = new byte[0];
        if (cmd != 0x0b && cmd != 0x12) {
            data = readUntilIdle(in);
        }
        int sum = cmd;
        for (byte b : header) {
            sum += b & 0xff;
        }
        for (byte b : data) {
            sum += b & 0xff;
        }
        send(new byte[] {(byte) sum});
        int x = word(header, 1);
        int y = word(header, 3);
        int width = word(header, 5);
        int height = word(header, 7);
        String line = String.format("command 0x%02x mode %d window %d %d %d %d", cmd, header[0], x, y, width, height);
        if (data.length > 0 || cmd == 0x07 || cmd == 0x17) {
            byte[] bitmap = (cmd == 0x08 || cmd == 0x18) ? decompress(data) : data;
            int bits = (width * height == 0) ? 8 : Math.max(1, bitmap.length * 8 / (width * height));
            line += " bits " + bits + " ink " + countInk(bitmap, bits);
        }
        System.out.println(line);
    }

    static int word(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff);
    }

    static byte[] readUntilIdle(InputStream in) throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        do {
            while (in.available() > 0) {
                data.write(in.read());
            }
            Thread.sleep(DATA_IDLE_MS);
        } while (in.available() > 0);
        return data.toByteArray();
    }

    /**
     * A control byte with bit 7 set repeats the next byte (count in the low 7 bits); otherwise
     * that many bytes follow as they are.
     */
    static byte[] decompress(byte[] data) {
        ByteArrayOutputStream bitmap = new ByteArrayOutputStream();
        int i = 0;
        while (i < data.length) {
            int control = data[i++] & 0xff;
            if ((control & 0x80) != 0) {
                for (int n = 0; n < (control & 0x7f) && i < data.length; n++) {
                    bitmap.write(data[i]);
                }
                i++;
            } else {
                for (int n = 0; n < control && i < data.length; n++) {
                    bitmap.write(data[i++]);
                }
            }
        }
        return bitmap.toByteArray();
    }

    /**
     * The number of pixels that are not 0, at the given bits a pixel.
     */
    static int countInk(byte[] bitmap, int bits) {
        int ink = 0;
        int mask = (1 << bits) - 1;
        for (byte b : bitmap) {
            for (int shift = 0; shift < 8; shift += bits) {
                if (((b >> shift) & mask) != 0) {
                    ink++;
                }
            }
        }
        return ink;
    }
}
