/*
 * Checks that a test result leaves the app over both lab-system protocols. For HL7, HapiConnection
 * sends an ORU^R01 built by AdtMessageFactory to a HAPI server on loopback, and the user-visible
 * toast must report success or failure. For ASTM, AstmHandler sends on a background thread while
 * the test thread plays the receiver byte by byte. It acknowledges each frame and checks its
 * number, record type and checksum. Both paths share the item fixture, freePort and hl7Listener.
 */
package com.velvivan.at.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import ca.uhn.hl7v2.AcknowledgmentCode;
import ca.uhn.hl7v2.DefaultHapiContext;
import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.HapiContext;
import ca.uhn.hl7v2.app.HL7Service;
import ca.uhn.hl7v2.llp.MinLowerLayerProtocol;
import ca.uhn.hl7v2.util.idgenerator.InMemoryIDGenerator;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.v24.message.ORU_R01;
import ca.uhn.hl7v2.protocol.ReceivingApplication;

import com.velvivan.at.myapplication.Base.ValueDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LisTest {

    /**
     * Builds a HistoryItem holding one CRP result; only the patient name varies, so the ASTM test
     * can pass letters that take two UTF-8 bytes each.
     */
    private static HistoryItem item(String name) {
        ValueDTO value = new ValueDTO();
        value.setName("CRP");
        // The numeric value and its text form are both 12.5, so the HL7 check on "|12.5|" holds
        // whichever of the two the encoder reads.
        value.setValue(12.5);
        value.setLargeOrSmall("12.5");
        value.setUnit("µg/mL");
        value.setDoubleList(Arrays.asList("0", "10"));
        value.setArrow("H");
        List<ValueDTO> results = new ArrayList<>();
        results.add(value);
        HistoryItem item = new HistoryItem();
        // Number "7" and sample ID "S42" reappear in the ASTM patient and order records asserted
        // below.
        item.setNumber("7");
        item.setSampleId("S42");
        item.setName(name);
        item.setSex("1");
        item.setProName("CRP");
        item.setOperator("op");
        item.setTestTime(System.currentTimeMillis());
        item.setTestResult(results);
        return item;
    }

    @Test
    public void hl7OruIsSentToLisAndItsAaReadAsSuccess() throws Exception {
        // Set on the HAPI server thread and read on the test thread; the AtomicReference makes the
        // write visible across them.
        final AtomicReference<String> received = new AtomicReference<>();
        int port = freePort();
        HL7Service server = hl7Listener(port, received);
        // Snapshot of the loopers that already exist; after the removeAll, only loopers created
        // during the send remain, and the final assertion requires there to be none.
        Collection<Looper> loopersBefore = new ArrayList<>(ShadowLooper.getAllLoopers());
        try {
            Context context = RuntimeEnvironment.getApplication();
            HapiConnection connection = new HapiConnection();
            connection.setContext(context);
            // The assertion right after requires send to have closed its connection by the time it
            // returns, while the toast is awaited separately.
            connection.send("127.0.0.1", port, (ORU_R01) AdtMessageFactory.createMessage("R01", item("Ann")));

            assertFalse("the client connection is closed after the send", connection.connection.isOpen());

            awaitToast(context.getString(R.string.resultDialog_upload_success));
            // The first check finds the message type field; the second matches the OBX run of
            // identifier, empty sub-ID, value and unit taken from the fixture.
            assertTrue(received.get(), received.get().contains("|ORU^R01|"));
            assertTrue(received.get(), received.get().contains("|CRP||12.5|µg/mL|"));
            Collection<Looper> loopersAfter = new ArrayList<>(ShadowLooper.getAllLoopers());
            loopersAfter.removeAll(loopersBefore);
            assertEquals("no thread is left looping after the toast", new ArrayList<Looper>(), loopersAfter);
        } finally {
            // Stopping in finally frees the port even when an assertion above fails.
            server.stopAndWait();
        }
    }

    @Test
    public void hl7UploadThatFailsShowsTheFailedToast() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String failed = context.getString(R.string.resultDialog_upload_failed);
        ORU_R01 message = (ORU_R01) AdtMessageFactory.createMessage("R01", item("Ann"));
        HapiConnection connection = new HapiConnection();
        connection.setContext(context);

        // No LIS listening on the port.
        connection.send("127.0.0.1", freePort(), message);
        // freePort closed its socket before returning, so nothing listens there, the connect is
        // refused and send must end in the failed toast.
        awaitToast(failed);

        // The LIS answers AE, and its error text happens to hold the letters AA.
        ShadowToast.reset();
        // The toast from the first send was cleared by the reset above, so the next awaitToast can
        // pass only on a toast from this second send.
        int port = freePort();
        // This listener replies AE, and its error text contains the letters AA, so success has to
        // be decided from the acknowledgment code itself and not from any match within the reply.
        HL7Service server = hl7Listener(port, new AtomicReference<String>(), "Unknown patient HAAS");
        try {
            connection.send("127.0.0.1", port, message);
            awaitToast(failed);
        } finally {
            server.stopAndWait();
        }
    }

    private static void awaitToast(String text) {
        // Only the latest toast is compared, so a different toast shown after the expected one
        // makes the wait fail.
        Analyser.await("toast " + text, 5000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void astmFramesAreNumberedWithChecksumsOverTheSentBytes() throws Exception {
        // Port 0 lets the system pick a free port; the backlog of 1 is enough for the single
        // sender.
        try (ServerSocket lis = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // Makes accept give up after 5000 ms instead of hanging when the sender never
            // connects.
            lis.setSoTimeout(5000);
            final int port = lis.getLocalPort();
            final AtomicReference<Exception> error = new AtomicReference<>();
            // The sender blocks on the ACKs this thread writes, so it must run on its own thread;
            // its exception is kept and rethrown after the join.
            Thread sender = new Thread(() -> {
                try {
                    new AstmHandler().send("127.0.0.1", port, item("Jürgen Größ"));
                } catch (Exception e) {
                    error.set(e);
                }
            });
            sender.start();

            List<byte[]> frames = new ArrayList<>();
            try (Socket socket = lis.accept()) {
                socket.setSoTimeout(5000);
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                // The exchange opens with ENQ (0x05), which is answered with ACK (0x06).
                assertEquals(0x05, in.read());
                out.write(0x06);
                int b;
                // Frames are read until EOT (0x04), and each frame must start with STX (0x02).
                while ((b = in.read()) != 0x04) {
                    assertEquals(0x02, b);
                    ByteArrayOutputStream frame = new ByteArrayOutputStream();
                    while ((b = in.read()) != 0x03) {
                        assertTrue("frame ended early", b >= 0);
                        frame.write(b);
                    }
                    // ETX is kept in the frame bytes because the checksum covers everything from
                    // the frame number through ETX.
                    frame.write(b);
                    // The two characters after ETX are the checksum in hex, followed by CR and LF.
                    String checksum = "" + (char) in.read() + (char) in.read();
                    assertEquals("frame ends in CR LF", "\r\n", "" + (char) in.read() + (char) in.read());
                    int sum = 0;
                    for (byte x : frame.toByteArray()) {
                        // Masking with 0xFF reads bytes as 0 to 255. Without it, a UTF-8 byte such
                        // as 0xC3 from the name would add -61 instead of 195. A sum of 0x1A3 gives
                        // the expected text "A3".
                        sum += x & 0xFF;
                    }
                    assertEquals(String.format("%02X", sum % 256), checksum);
                    frames.add(frame.toByteArray());
                    // Each frame is acknowledged before the sender may write the next one.
                    out.write(0x06);
                }
                // After EOT, read returns -1 only once the sender has closed its socket.
                assertEquals("the sender closes its socket after the message", -1, in.read());
            }
            sender.join(5000);
            if (error.get() != null) {
                throw error.get();
            }

            // Four frames are expected, each starting with its 1-based frame number and then its
            // record letter: header, patient, order and terminator.
            assertEquals(4, frames.size());
            String types = "";
            for (int i = 0; i < frames.size(); i++) {
                String text = new String(frames.get(i), StandardCharsets.UTF_8);
                assertEquals(String.valueOf(i + 1), text.substring(0, 1));
                types += text.charAt(1);
            }
            assertEquals("HPOL", types);
            String patient = new String(frames.get(1), StandardCharsets.UTF_8);
            // The bytes are decoded as UTF-8 here, so the name must have been sent as UTF-8 for it
            // to match.
            assertTrue(patient, patient.startsWith("2P|7||||Jürgen Größ^|"));
            String order = new String(frames.get(2), StandardCharsets.UTF_8);
            assertTrue(order, order.startsWith("3O|1|S42||12.5µg/mL|"));
            assertTrue(order, order.contains("|A|"));
        }
    }

    /**
     * The port is free when returned, but its socket is already closed, so another process could
     * take it before it is used.
     */
    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** A HAPI HL7 server on 127.0.0.1:port playing the LIS: it keeps the message it got and answers AA. */
    static HL7Service hl7Listener(int port, final AtomicReference<String> received) throws InterruptedException {
        // A null error text makes the listener answer AA.
        return hl7Listener(port, received, null);
    }

    /** As above; given an error text, it answers AE with that text instead. */
    static HL7Service hl7Listener(int port, final AtomicReference<String> received, final String error)
            throws InterruptedException {
        HapiContext lis = new DefaultHapiContext();
        lis.setLowerLayerProtocol(new MinLowerLayerProtocol(true));
        // Message control IDs come from an in-memory generator.
        lis.getParserConfiguration().setIdGenerator(new InMemoryIDGenerator());
        // false asks HAPI for a plain socket without TLS.
        HL7Service server = lis.newServer(port, false);
        // The "*" wildcards register the application for every message type and trigger event.
        server.registerApplication("*", "*", new ReceivingApplication<Message>() {
            @Override
            public Message processMessage(Message in, Map<String, Object> metadata) {
                try {
                    received.set(in.encode());
                    // generateACK() answers AA; given AE, the HL7Exception's text is placed in the
                    // acknowledgment's error part.
                    return error == null ? in.generateACK() : in.generateACK(AcknowledgmentCode.AE, new HL7Exception(error));
                } catch (Exception e) {
                    // processMessage here declares no checked exceptions, so encoding and ACK
                    // failures are wrapped.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public boolean canProcess(Message in) {
                return true;
            }
        });
        // Blocks until the server listens, so the client's connect cannot arrive before the socket
        // is bound.
        server.startAndWait();
        return server;
    }
}
