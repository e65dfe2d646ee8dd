package com.velvivan.at.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * Test helper that plays the analyser, the printer and the db9 export port. Each device (/dev/ttyS3, ttyS7, ttyS5)
 * is one end of a socat pty pair in a temp folder that the system property serial.devices names; the helper holds
 * the other ends. The analyser answers each command ("...\r") with the replies that {@link #answer} gives.
 */
public class Analyser implements Closeable {
    public final File dir;
    public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
    public final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    public final ByteArrayOutputStream db9 = new ByteArrayOutputStream();
    /** The cassette code that SCAN reads: 7 customer + 3 item + 6 batch. */
    public volatile String scanCode = "AT88888" + "001" + "230101";
    /** The scan curve that FLUOST sends as AD frames. */
    public volatile int[] curve = curve(600, 150, 450);
    public volatile Function<String, List<String>> answer = this::standard;
    private final List<Process> socats = new ArrayList<>();
    private final List<Closeable> ends = new ArrayList<>();
    private OutputStream analyserOut;
    private OutputStream db9Out;
    private volatile boolean open = true;

    public Analyser() throws Exception {
        dir = Files.createTempDirectory("serial").toFile();
        System.setProperty("serial.devices", dir.getPath());
        analyserOut = pair("ttyS3", "analyser", null);
        pair("ttyS7", "printer", printed);
        db9Out = pair("ttyS5", "db9host", db9);
    }

    /** The standard instrument: OK for every command, the code for SCAN, the curve for FLUOST, a version for VER. */
    public List<String> standard(String command) {
        List<String> replies = new ArrayList<>();
        if (command.equals("&1SCAN")) {
            replies.add("&1OK " + scanCode);
        } else if (command.startsWith("&1FLUOST")) {
            int[] samples = curve;
            for (int i = 0; i < samples.length; i++) {
                replies.add("&1AD " + i + "," + samples[i]);
            }
            replies.add("&1OK");
        } else if (command.equals("&1VER")) {
            replies.add("&1OK V1.0.0");
        } else {
            replies.add("&1OK");
        }
        return replies;
    }

    /** A flat base line with a Gaussian peak at each position. */
    public static int[] curve(int length, int... peaks) {
        int[] samples = new int[length];
        for (int i = 0; i < length; i++) {
            double v = 100;
            for (int p : peaks) {
                v += 3000 * Math.exp(-Math.pow(i - p, 2) / (2 * 15 * 15));
            }
            samples[i] = (int) v;
        }
        return samples;
    }

    /** Sends a frame to the app as the analyser, for messages the analyser starts itself (such as &1CODE 0). */
    public void send(String frame) throws IOException {
        synchronized (this) {
            analyserOut.write((frame + "\r").getBytes(StandardCharsets.UTF_8));
            analyserOut.flush();
        }
    }

    /** Sends a request to the app's db9 export port. */
    public void sendDb9(String request) throws IOException {
        db9Out.write(request.getBytes(StandardCharsets.UTF_8));
        db9Out.flush();
    }

    public String printedText() {
        synchronized (printed) {
            return new String(printed.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }

    public String db9Text() {
        synchronized (db9) {
            return new String(db9.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until the condition holds, failing after the time-out. */
    public static void await(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs the main looper for a while, letting the app's threads and handler work. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public boolean received(String command) {
        synchronized (commands) {
            return commands.contains(command);
        }
    }

    /** Makes the pty pair app-side link NAME and helper-side link PEER; reads PEER into sink, or as commands. */
    private OutputStream pair(String name, String peer, ByteArrayOutputStream sink) throws Exception {
        File app = new File(dir, name);
        File own = new File(dir, peer);
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + app, "pty,raw,echo=0,link=" + own)
                .redirectErrorStream(true).start();
        socats.add(socat);
        long end = System.currentTimeMillis() + 5000;
        while (!(app.exists() && own.exists())) {
            if (System.currentTimeMillis() > end) {
                throw new IOException("socat made no pty for " + name);
            }
            Thread.sleep(10);
        }
        final InputStream in = new FileInputStream(own);
        final OutputStream out = new FileOutputStream(own);
        ends.add(in);
        ends.add(out);
        Thread reader = new Thread(() -> read(in, sink), "analyser-" + name);
        reader.setDaemon(true);
        reader.start();
        return out;
    }

    private void read(InputStream in, ByteArrayOutputStream sink) {
        byte[] buffer = new byte[4096];
        StringBuilder line = new StringBuilder();
        try {
            int n;
            while (open && (n = in.read(buffer)) > 0) {
                if (sink != null) {
                    synchronized (sink) {
                        sink.write(buffer, 0, n);
                    }
                    continue;
                }
                for (int i = 0; i < n; i++) {
                    char c = (char) (buffer[i] & 0xff);
                    if (c != '\r') {
                        line.append(c);
                        continue;
                    }
                    String command = line.toString().trim();
                    line.setLength(0);
                    commands.add(command);
                    List<String> replies = answer.apply(command);
                    StringBuilder out = new StringBuilder();
                    for (String reply : replies) {
                        out.append(reply).append('\r');
                    }
                    synchronized (this) {
                        analyserOut.write(out.toString().getBytes(StandardCharsets.UTF_8));
                        analyserOut.flush();
                    }
                }
            }
        } catch (IOException e) {
            // the pty went away
        }
    }

    @Override
    public void close() {
        open = false;
        for (Process p : socats) {
            p.destroy();
        }
        for (Closeable c : ends) {
            try {
                c.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
        System.clearProperty("serial.devices");
    }
}
