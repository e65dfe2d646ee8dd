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
		System.setProperty("serial.devices", devices.getRoot().getPath());
		factory = Serialport_Factory.getSerialport_Factory(RuntimeEnvironment.getApplication());
	}

	@After
	public void closePort() {
		factory.ClosePort();
		System.clearProperty("serial.devices");
	}

	@Test
	public void printTextArrivesAtPrinterDevice() throws Exception {
		File printer = devices.newFile("ttyS7");
		assertTrue(factory.OpenPort("ttyS7", "9600"));

		factory.PrintText("结果 12.3", 1, 1, 1);

		String printed = new String(Files.readAllBytes(printer.toPath()), "GBK");
		assertTrue(printed, printed.contains("结果 12.3\r\n"));
	}

	@Test
	public void printWithoutPrinterSendsNothingAndDoesNotThrow() {
		assertFalse(factory.OpenPort("ttyS7", "9600"));

		factory.PrintText("结果 12.3", 1, 1, 1);

		assertFalse(new File(devices.getRoot(), "ttyS7").exists());
	}

	@Test
	public void closePortReleasesTheDeviceAndStopsItsThreads() throws Exception {
		File printer = devices.newFile("ttyS7");
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		assertTrue(factory.OpenPort("ttyS7", "9600"));
		assertEquals(1, handlesOn(printer));

		factory.ClosePort();

		assertEquals(0, handlesOn(printer));
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// The reader and the (paused) poll writer of this port.
			if (!before.contains(t) && t.getClass().getPackage().getName().equals("com.welreno.serial")) {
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

		assertEquals(1, handlesOn(printer));
	}

	@Test
	public void disconnectEndsTheConnection() throws Exception {
		File printer = devices.newFile("ttyS7");
		assertTrue(factory.OpenPort("ttyS7", "9600"));
		assertTrue(factory.isConnection());

		factory.Disconnect();
		factory.Sendbyte("x".getBytes("GBK"));

		assertFalse(factory.isConnection());
		assertEquals(0, printer.length());
	}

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
}
