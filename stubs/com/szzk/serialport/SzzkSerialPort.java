// Stand-in for com.szzk.serialport.SzzkSerialPort (native libszzkserialport.so): the device file
// opened for reading and writing through the android_serialport_api.SerialPort stand-in, which
// also maps /dev/NAME into the serial.devices folder.
package com.szzk.serialport;

import android_serialport_api.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SzzkSerialPort {
	private final SerialPort port;

	public SzzkSerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
		port = new SerialPort(device, baudrate, flags);
	}

	public InputStream a() {
		return port.getInputStream();
	}

	public OutputStream b() {
		return port.getOutputStream();
	}
}
