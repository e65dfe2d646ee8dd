/*
 * Robolectric tests for Serialport_Factory. Before each test, the serial.devices property points
 * device paths at a temporary folder, where the SerialPort class in this build opens /dev/NAME as
 * a plain file. What the factory writes can then be read back byte for byte. Each test opens
 * ttyS7, or finds it missing, and checks the file's contents, the descriptors open on it, or the
 * threads left after ClosePort.
 */
package com.welreno.dp_nserialportlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class SerialportFactoryTest {
	@Rule
	public TemporaryFolder devices = new TemporaryFolder();
	private Serialport_Factory factory;

	@Before
	public void pointDevicesAtFolder() {
		// Set before any port opens, since SerialPort reads the property on every open.
		System.setProperty("serial.devices", devices.getRoot().getPath());
		factory = Serialport_Factory.getSerialport_Factory(RuntimeEnvironment.getApplication());
	}

	@After
	public void closePort() {
		// Closing after every test keeps a descriptor or thread from leaking into the next one.
		// Clearing the property sends later code back to /dev.
		factory.ClosePort();
		System.clearProperty("serial.devices");
	}

	@Test
	public void printTextArrivesAtPrinterDevice() throws Exception {
		// SerialPort opens a device but never creates one, so the file must exist before OpenPort.
		File printer = devices.newFile("ttyS7");
		assertTrue(factory.OpenPort("ttyS7", "9600"));

		factory.PrintText("结果 12.3", 1, 1, 1);

		// The file is decoded as GBK, the encoding the test expects for Chinese text. The match
		// also requires the CRLF line end.
		String printed = new String(Files.readAllBytes(printer.toPath()), "GBK");
		assertTrue(printed, printed.contains("结果 12.3\r\n"));
	}

	@Test
	public void printWithoutPrinterSendsNothingAndDoesNotThrow() {
		assertFalse(factory.OpenPort("ttyS7", "9600"));

		factory.PrintText("结果 12.3", 1, 1, 1);

		// The file still being absent shows that printing after a failed open created and wrote
		// nothing.
		assertFalse(new File(devices.getRoot(), "ttyS7").exists());
	}

	@Test
	public void closePortReleasesTheDeviceAndStopsItsThreads() throws Exception {
		File printer = devices.newFile("ttyS7");
		// This snapshot is taken before opening, so only threads the port starts are checked
		// below.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		assertTrue(factory.OpenPort("ttyS7", "9600"));
		assertEquals(1, handlesOn(printer));

		factory.ClosePort();

		assertEquals(0, handlesOn(printer));
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// The reader and the (paused) poll writer of this port.
			if (!before.contains(t) && t.getClass().getPackage().getName().equals("com.welreno.serial")) {
				// Each new thread gets up to 2000 ms to stop before it counts as still running.
				t.join(2000);
				assertFalse(t.getName(), t.isAlive());
			}
		}
	}

	@Test
	public void openingAgainClosesThePreviousPort() throws Exception {
		File printer = devices.newFile("ttyS7");
		assertTrue(factory.OpenPort("ttyS7", "9600"));

		assertTrue(factory.OpenPort("ttyS7", "9600"));

		// One handle after two opens shows the first open was released.
		assertEquals(1, handlesOn(printer));
	}

	@Test
	public void disconnectEndsTheConnection() throws Exception {
		File printer = devices.newFile("ttyS7");
		assertTrue(factory.OpenPort("ttyS7", "9600"));
		assertTrue(factory.isConnection());

		factory.Disconnect();
		// Sending after Disconnect must leave the file empty, as the length check shows.
		factory.Sendbyte("x".getBytes("GBK"));

		assertFalse(factory.isConnection());
		assertEquals(0, printer.length());
	}

	@Test
	public void longQrCodeAndWidePdf417ArriveWhole() throws Exception {
		File printer = devices.newFile("ttyS7");
		assertTrue(factory.OpenPort("ttyS7", "9600"));
		char[] text = new char[300];
		Arrays.fill(text, 'Q');

		// 300 characters plus 3 is 303, which is 0x012F, written low byte first as 0x2F 0x01.
		factory.PrintQR(new String(text), 4);
		factory.PrintQR("ABC", 8, 5, 2, 1);

		byte[] printed = Files.readAllBytes(printer.toPath());
		// QR store: GS ( k pL pH with pL pH = 300 + 3 = 0x012F, then cn fn m and the data.
		assertTrue(contains(printed, new byte[] { 0x1D, 0x28, 0x6B, 0x2F, 0x01, 0x31, 0x50, 0x30, 'Q' }));
		// PDF417 at module width 8 goes out at the widest one the printer takes, 6.
		assertTrue(contains(printed, new byte[] { 0x1D, 0x77, 0x06, 0x1D, 0x6B, 0x4C, 5, 2, 3, 0, 'A', 'B', 'C' }));
	}

	/**
	 * This counts the entries in /proc/self/fd whose link target is the device's canonical path,
	 * so it works only on Linux. The canonical path matters because the temporary folder may sit
	 * behind a symlink. A link that cannot be read counts as no match.
	 */
	private static long handlesOn(File device) throws IOException {
		Path target = device.getCanonicalFile().toPath();
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(target);
				} catch (IOException e) {
					return false;
				}
			}).count();
		}
	}

	/**
	 * This is a plain sliding search: for data of length 5 and part of length 2, i runs from 0 to
	 * 3. An empty part matches at i = 0.
	 */
	private static boolean contains(byte[] data, byte[] part) {
		for (int i = 0; i + part.length <= data.length; i++) {
			if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) {
				return true;
			}
		}
		return false;
	}
}
