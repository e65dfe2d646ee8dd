// Stand-in for android_serialport_api.SerialPort (native libserial_port.so): opens the device file
// for reading and writing. When the system property serial.devices names a folder, /dev/NAME is
// opened as <folder>/NAME, so runs and tests can point the fixed device paths at files or ptys.
package android_serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class SerialPort {
	private final FileInputStream input;
	private final FileOutputStream output;

	public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
		if ("/dev".equals(device.getParent())) {
			device = new File(devicesFolder(), device.getName());
		}
		// The device is opened, never created.
		if (!device.exists()) {
			throw new FileNotFoundException(device.getPath());
		}
		RandomAccessFile file = new RandomAccessFile(device, "rw");
		input = new FileInputStream(file.getFD());
		output = new FileOutputStream(file.getFD());
	}

	/**
	 * The folder that stands for /dev: the serial.devices property, else /dev itself.
	 */
	public static File devicesFolder() {
		return new File(System.getProperty("serial.devices", "/dev"));
	}

	public InputStream getInputStream() {
		return input;
	}

	public OutputStream getOutputStream() {
		return output;
	}
}
