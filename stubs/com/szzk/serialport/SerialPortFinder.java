// Stand-in for com.szzk.serialport.SerialPortFinder: lists the tty* devices of /dev (or of the
// serial.devices folder that stands for it) instead of reading /proc/tty/drivers.
package com.szzk.serialport;

import android_serialport_api.SerialPort;

import java.util.Arrays;

public class SerialPortFinder {

	public String[] getAllDevices() {
		String[] names = SerialPort.devicesFolder().list((dir, name) -> name.startsWith("tty"));
		if (names == null) {
			return new String[0];
		}
		Arrays.sort(names);
		return names;
	}

	public String[] getAllDevicesPath() {
		String[] names = getAllDevices();
		String[] paths = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			paths[i] = "/dev/" + names[i];
		}
		return paths;
	}
}
