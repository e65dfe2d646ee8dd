package com.welreno.serial.core;

import com.welreno.serial.SerialPortBase;

/**
 * Printer session state shared by Serialport_Factory, and the path its command bytes take to the
 * port.
 */
public final class PrinterSession {
	/**
	 * -1 after a port is opened, 0 once the printer has replied; 8 means offline.
	 */
	public static int status = 8;
	public static int sessionId;
	/**
	 * Set while a reply is awaited; Serialport_Factory passes that reply to processReply.
	 */
	public static boolean checkPending;
	private static SerialPortBase port;

	public static void attach(SerialPortBase p) {
		port = p;
	}

	/**
	 * Sends nothing while the port is not open (no printer), so printing never throws.
	 */
	public static void sendData(byte[] data, SerialPortBase p) {
		if (data != null && p != null && p.isOpen()) {
			p.write(data);
		}
	}

	public static void sendLabelData(byte[] data, SerialPortBase p) {
		sendData(data, p);
	}

	public static void processReply(String reply, SerialPortBase p) {
		if (p == port) {
			status = 0;
		}
	}
}
