/*
 * Once unpaused, sends the owner's poll command every writeInterval milliseconds until
 * interrupted; while paused it blocks in wait on itself.
 */
package com.welreno.serial;

final class WriteThread extends Thread{
	
	private boolean paused = true;
	private SerialPortBase owner;
	
	WriteThread(SerialPortBase owner){
		this.owner = owner;
	}

	public final void pause(){
		paused = true;
	}

	@Override
	public final void run() {
		super.run();
		while(!isInterrupted()){
			synchronized(this){
				while(paused){
					try {
						this.wait();
					} catch (InterruptedException e) {
						// close() interrupts the writer, mostly while it waits here.
						return;
					}
				}
			}
				// Runs outside the lock; owner.write prints IO errors, so a failed send does not
				// end the loop.
				owner.write(owner.getPollCommand());
				try {
					Thread.sleep(owner.writeInterval);
				} catch (InterruptedException e) {
					return;
				}
		}
	}

}
