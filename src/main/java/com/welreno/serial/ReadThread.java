/*
 * Reads the owner's input stream every 50 ms, wrapping each non-empty read of up to 60 bytes in a
 * ByteArrayHolder passed to onFrameReceived.
 */
package com.welreno.serial;

import com.welreno.imaging.ByteArrayHolder;

final class ReadThread extends Thread {

	private SerialPortBase owner;
	
	ReadThread(SerialPortBase owner){
		this.owner = owner;
	}

	@Override
	public final void run() {
		super.run();
		try{
			while(!isInterrupted()){
				if(owner.input == null){
					return;
				}
				// A new array each pass, so the next read never overwrites bytes already handed
				// on.
				byte[] buf = new byte[2 * 30];
				int bytesRead = owner.input.read(buf);
				if (bytesRead > 0) {
					 ByteArrayHolder receivedBytes = new ByteArrayHolder(buf, bytesRead);
					 owner.onFrameReceived(receivedBytes);
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {	
					// close() interrupts the reader, mostly while it sleeps here.
					return;
				}
			}
		}catch(Throwable e){
			// An IOException from read after the streams close ends the thread here.
			e.printStackTrace();
		}
	}

}
