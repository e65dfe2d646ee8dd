/*
 * Wraps a serial device: open builds the port, takes its output and input streams, starts a
 * ReadThread feeding onFrameReceived, and starts a WriteThread already paused. Subclasses handle
 * received bytes in onFrameReceived; callers send with write. Device path and baud rate change
 * only while closed, and close interrupts both threads and closes both streams.
 */
package com.welreno.serial;

import com.welreno.imaging.ByteArrayHolder;
import com.szzk.serialport.SzzkSerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class SerialPortBase {
	private String devicePath = "/dev/s3c2410_serial0";
	private int baudRate = 9600;
	private boolean isOpen = false;
	private WriteThread writeThread; 
	private ReadThread readThread; 
	private SzzkSerialPort port;
	/**
	 * WriteThread sends this on each pass; getPollCommand returns the array itself, so changing it
	 * changes what is sent.
	 */
	private byte[] pollCmd = { 0x30 };
	private OutputStream output;
	InputStream input;
	/**
	 * Milliseconds WriteThread sleeps between poll writes.
	 */
	int writeInterval = 500;
	
	public SerialPortBase() {
		this("/dev/s3c2410_serial0",9600);
	}
	
	private SerialPortBase(String devicePath, int baudRate){
		this.devicePath = devicePath;
		this.baudRate = baudRate;
	}
	
	/**
	 * 开始收发数据
	 */
	public final void open()throws IOException{
		//打开一个串口
		port = new SzzkSerialPort(new File(devicePath),baudRate,0);
		// Without an output stream no threads start and isOpen stays false.
		output = port.b();
		if(output == null){
			isOpen = false;
			return;
		}
		input = port.a();
		readThread = new ReadThread(this);
		readThread.start();
		writeThread = new WriteThread(this);
		writeThread.pause();
		writeThread.start();
		isOpen = true;
	}
	
	/**
	 * 当收到数据的时候【在此处理读数据】
	 */
	protected abstract void onFrameReceived(ByteArrayHolder buf);
	
	/**
	 * 请求发送数据
	 */
	public final void write(byte[] b){
		// output is set only by open, so calling before it throws NullPointerException; IO errors
		// are printed, not thrown.
		try{
			output.write(b);
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	public final void write(byte[] b, int off, int len){
		try{
			output.write(b, off, len);
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置某个波特率，设置前必须保证端口是关闭状态
	 * 默认值是 9600
	 */
	public final boolean setBaudRate(int baudRate){
		// Refused while open, because the rate is read only when open builds the port.
		if(isOpen){
			return false;
		}
		this.baudRate = baudRate;
		return true;
	}
	
	public final boolean setDevicePath(String path){
		if(isOpen){
			return false;
		}
		this.devicePath = path;
		return true;
	}
	
	/**
	 * 关闭串口
	 */
	public final void close(){
		if(readThread != null){
			readThread.interrupt();
		}
		if(writeThread != null){
			writeThread.interrupt();
		}
		if(port != null){
			// Closing the streams releases the device; a later write fails with an IOException.
			try{
				if(input != null){
					input.close();
				}
				if(output != null){
					output.close();
				}
			}catch(IOException e){
				e.printStackTrace();
			}
			port = null;
		}
		isOpen = false;
	}
	
	public final boolean isOpen(){
		return isOpen;
	}
	
	public final byte[] getPollCommand() {
		return pollCmd;
	}

}
