/*
 * On a PAPER_STATE message, clears the factory's hasPaper flag and writes to the shared static
 * port, leaving handleResponse to set the flag again when the printer replies.
 */
package com.welreno.dp_nserialportlist;

import android.os.Handler;
import android.os.Message;

/**
 * 检测缺纸
 */
final class PaperStateHandler extends Handler {
	private Serialport_Factory factory = null;

	PaperStateHandler(Serialport_Factory factory) {
		super();
		this.factory = factory;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		case Serialport_Factory.PAPER_STATE:

			byte[] cutOneLine = new byte[] {};
			factory.hasPaper = false;
			Serialport_Factory.port.write(cutOneLine);

			break;
		}

	}
}
