package com.calretec.sigplus;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the tablet stand-in (stubs.TabletStandIn) for a test: on one end of a socat pseudo-terminal
 * pair, whose other end is the library's port, or on the loopback socket port. Each play() plays
 * the signature once; the lines the stand-in prints are collected.
 */
final class StandIn implements AutoCloseable {

    // Raw tablet coordinates; the default model scales x 400..2400 and y 350..950 to 2000 x 600.
    static final String SIGNATURE = "500 400\n600 450\n700 500\n\n1000 600\n1100 650\n1200 700\n1300 750\n";

    final File dir;
    final String port;
    private final List<Process> processes = new ArrayList<>();
    private final List<String> lines = new ArrayList<>();
    private Process tablet;

    /** mode: serial, hid or usb; the stand-in writes on a pseudo-terminal. */
    StandIn(String mode) throws Exception {
        dir = Files.createTempDirectory("standin").toFile();
        port = new File(dir, "library").getPath();
        String device = new File(dir, "tablet").getPath();
        // Socat makes a pseudo-terminal pair and links its ends to two names in dir. The library
        // opens port and TabletStandIn writes on device.
        processes.add(new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + device)
                .redirectErrorStream(true).redirectOutput(new File(dir, "socat.log")).start());
        // The links exist only once socat has made the pair, so TabletStandIn must not open device
        // before.
        waitUntil(() -> new File(port).exists() && new File(device).exists(), 5000);
        start(mode, device);
    }

    /** net: the stand-in listens on 127.0.0.1:47289, the port the library connects to. */
    StandIn() throws Exception {
        dir = Files.createTempDirectory("standin").toFile();
        port = "NET:127.0.0.1";
        start("net", "47289");
    }

    private void start(String mode, String target) throws IOException {
        File signature = new File(dir, "signature.txt");
        Files.write(signature.toPath(), SIGNATURE.getBytes());
        // TabletStandIn runs in its own JVM with this test's java and class path, so the stubs
        // classes are found.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        tablet = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "stubs.TabletStandIn", mode,
                target, signature.getPath()).redirectErrorStream(true).start();
        processes.add(tablet);
        // Its output is drained all the time; a full pipe would block the process on its next
        // println.
        Thread reader = new Thread(() -> {
            try (BufferedReader out = new BufferedReader(new InputStreamReader(tablet.getInputStream()))) {
                String line;
                while ((line = out.readLine()) != null) {
                    synchronized (lines) {
                        lines.add(line);
                    }
                }
            } catch (IOException e) {
            }
        });
        // A daemon thread, so a reader still waiting on output does not keep the test JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    void play() throws IOException {
        OutputStream in = tablet.getOutputStream();
        // TabletStandIn is started without a delay, so each line on its standard input plays the
        // signature once.
        in.write('\n');
        in.flush();
    }

    /** The lines printed so far, and forgets them. */
    List<String> take() {
        synchronized (lines) {
            List<String> taken = new ArrayList<>(lines);
            lines.clear();
            return taken;
        }
    }

    /** The first line printed from now on that starts with prefix, or null after 5 s. */
    String await(String prefix) throws InterruptedException {
        String[] found = new String[1];
        waitUntil(() -> {
            synchronized (lines) {
                for (String line : lines) {
                    if (line.startsWith(prefix)) {
                        found[0] = line;
                        // Only the matched line is removed, and the loop returns at once, so the
                        // list is not changed while being iterated. Other lines stay for later
                        // await and take calls.
                        lines.remove(line);
                        return true;
                    }
                }
                return false;
            }
        }, 5000);
        return found[0];
    }

    static boolean waitUntil(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    /** Waits until the points stop changing after the strokes have come in. */
    static void awaitStrokes(BooleanSupplier strokesIn, java.util.function.IntSupplier points) throws InterruptedException {
        waitUntil(strokesIn, 5000);
        int count;
        // The points count as done once they do not change across a 200 ms pause.
        do {
            count = points.getAsInt();
            Thread.sleep(200);
        } while (count != points.getAsInt());
    }

    @Override
    public void close() {
        for (Process process : processes) {
            process.destroy();
        }
        for (File file : dir.listFiles()) {
            file.delete();
        }
        dir.delete();
    }
}
