/*
 * Serial port subclass whose onFrameReceived passes each received frame's bytes to the owning
 * Serialport_Factory's handleResponse, printing and swallowing any exception that call throws.
 */
package com.welreno.dp_nserialportlist;

import com.welreno.imaging.ByteArrayHolder;
import com.welreno.serial.SerialPortBase;

public final class DataReceiver extends SerialPortBase {

	
	private Serialport_Factory factory ;

	public DataReceiver(Serialport_Factory factory) {
		super();
		this.factory = factory;
	}

	

	@Override
	protected final void onFrameReceived(ByteArrayHolder holder) {

		try {
			factory.handleResponse(holder.data);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
