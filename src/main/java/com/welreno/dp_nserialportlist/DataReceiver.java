package com.welreno.dp_nserialportlist;

import com.welreno.imaging.ByteArrayHolder;
import com.welreno.serial.core.SerialHelper;

public final class DataReceiver extends SerialHelper {

	
	private Serialport_Factory factory ;

	public DataReceiver(Serialport_Factory factory) {
		super();
		this.factory = factory;
	}

	

	@Override
	protected final void onDataReceived(ByteArrayHolder holder) {

		try {
			byte[] data = holder.data; 
			factory.handleResponse(data);
		} catch (Exception e) {

		}

	}

}
