package com.welreno.dp_nserialportlist;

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
import java.nio.file.Files;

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
	public void closePortStopsTheReaderThread() throws Exception {
		devices.newFile("ttyS7");
		assertTrue(factory.OpenPort("ttyS7", "9600"));

		factory.ClosePort();

		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().equals("com.welreno.serial.ReadThread")) {
				t.join(2000);
				assertFalse(t.isAlive());
			}
		}
	}
}
