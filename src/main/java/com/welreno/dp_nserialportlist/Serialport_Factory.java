/*
 * Drives a serial-connected printer through one shared port. OpenPort creates a DataReceiver on
 * /dev/<name>, attaches it to PrinterSession and schedules a delayed paper check. After that, the
 * command methods build byte sequences, mostly through PrintCommands and PrinterCommands, and send
 * them straight to the port, through Sendbyte or through PrinterSession. Incoming frames come back
 * from DataReceiver into handleResponse, which updates the connected and hasPaper flags and posts
 * CONNECT_STATE, PRINTSTATE and PAPER_STATE messages to the caller's Handler. The port, the
 * connection flag and both handlers are static, so every instance and caller shares them, while
 * getSerialport_Factory hands out one lazily created instance.
 */
package com.welreno.dp_nserialportlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.welreno.imaging.ByteArrayHolder;
import com.welreno.imaging.PrintCommands;
import com.welreno.imaging.PrinterCommands;
import com.welreno.codec.ByteArrayJoiner;
import com.welreno.codec.ToastHelper;
import com.welreno.serial.core.PrinterSession;
import com.szzk.serialport.SerialPortFinder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.Random;

public class Serialport_Factory {

	/**
	 * 串口监视器
	 */
	private static SerialPortFinder portScanner = new SerialPortFinder();
	/**
	 * Shared by every instance and assigned only in OpenPort, so the methods that call port.write
	 * directly need OpenPort to have run first, since port stays null until then.
	 */
	static DataReceiver port;

	/**
	 * Cleared by OpenPort, ClosePort and Disconnect, set from the open result in OpenPort and
	 * forced true by every received frame in handleResponse; Sendbyte writes only while it is
	 * true.
	 */
	private static boolean connected;

	public static final int CONNECT_STATE = 0x231;
	public static final int PAPER_STATE = 0xA;
	public static final int PRINTSTATE = 0x22;

	/**
	 * Single instance returned by getSerialport_Factory, created under the class lock on the first
	 * request.
	 */
	private static volatile Serialport_Factory instance;
	/**
	 * Replaced on each constructor run by a PaperStateHandler; OpenPort and Check_Paper2 post
	 * PAPER_STATE to it.
	 */
	private static Handler paperHandler;
	/**
	 * Caller's Handler for CONNECT_STATE, PRINTSTATE and PAPER_STATE messages; while it is null,
	 * handleResponse posts nothing.
	 */
	private static Handler callbackHandler;
	private Context context;
	/**
	 * Cleared before each paper check by Check_Paper and PaperStateHandler, and set by
	 * handleResponse from the content of each reply; Check_Paper returns it.
	 */
	boolean hasPaper;

	/**
	 * Reports online for any PrinterSession.status except 8; OpenPort resets status to -1, so this
	 * is true right after opening until the session changes it.
	 */
	public boolean OnlineTest() {
		return (PrinterSession.status != 8);

	}

	/**
	 * Writes directly to the port, without the connection check that Sendbyte applies.
	 */
	public void Calibration() {

		byte[] check = { 0x1F, 0x63 };
		port.write(check, 0, check.length);

	}

	/**
	 * Blocks the caller about 600 ms: it waits 300 ms, clears hasPaper, writes to the port if one
	 * exists, then waits another 300 ms so a reply reaching handleResponse in that window can set
	 * hasPaper true before it is returned. An interrupt only cuts a wait short and prints the
	 * exception.
	 */
	public boolean Check_Paper() {
		try {
			Thread.sleep(300);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		this.hasPaper = false;
		byte[] init = new byte[] {};
		if (port != null)
			port.write(init);
		try {
			Thread.sleep(300);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		return this.hasPaper;

	}

	/**
	 * Keeps the port reference and clears connected, so Sendbyte stops writing until a received
	 * frame or another OpenPort sets the flag again.
	 */
	public void ClosePort() {
		if (port != null) {
			port.close();
		}
		connected = false;

	}

	/**
	 * Builds without sending: "3" and "2" each select their own sequence, while null or any other
	 * string falls back to the three bytes 0x1b, 0x61, 0.
	 */
	public static byte[] Align(String alignment) {
		byte[] value = new byte[] { 0x1b, 0x61, 0 };
		byte[] result1 = new byte[] {};
		byte[] result2 = new byte[] {};
		if (alignment != null) {
			if (alignment.equals("3")) {
				return result1;
			} else if (alignment.equals("2")) {
				return result2;
			} else {
				return value;
			}
		} else {
			return value;
		}

	}

	/**
	 * Makes the same selection as Align but writes it straight to the port, bypassing the
	 * connection check.
	 */
	public static void Align_Type(String alignment) {
		byte[] value = new byte[] { 0x1b, 0x61, 0 };
		byte[] result1 = new byte[] {};
		byte[] result2 = new byte[] {};
		if (alignment != null) {
			if (alignment.equals("3")) {
				port.write(result1);
				
			} else if (alignment.equals("2")) {
				port.write(result2);
			} else {
				port.write(value);
			}
		} else {
			
			port.write(value);

		}

	}

	/**
	 * Asynchronous paper check: the handler clears hasPaper and writes to the port on its own
	 * thread, and any reply then reaches callbackHandler as a PAPER_STATE message from
	 * handleResponse.
	 */
	public void Check_Paper2() {
		paperHandler.sendEmptyMessage(PAPER_STATE);
	}

	/**
	 * Sends six bytes through Sendbyte with the last two left at zero; openAutoCutter sends the
	 * same bytes except for a 1 at index 4.
	 */
	public void closeAutoCutter() {
		byte[] autoCut = new byte[6];
		autoCut[0] = 0x1f;
		autoCut[1] = 0x2d;
		autoCut[2] = 0x61;
		autoCut[3] = 0x2;
		Sendbyte(autoCut);
	}

	/**
	 * Sends eight bytes through Sendbyte; openAutoPaperFeed sends the same bytes except that index
	 * 4 stays 0 there, and index 7 stays 0 in both.
	 */
	public void closeAutoPaperFeed() {
		byte[] printbytes = new byte[8];
		printbytes[0] = 0x1f;
		printbytes[1] = 0x2d;
		printbytes[2] = 0x35;
		printbytes[3] = 0x4;
		printbytes[4] = 0x1;
		printbytes[5] = 0x5;
		printbytes[6] = (byte) 0xc8;
		Sendbyte(printbytes);
	}

	public void closeChannel() {
		port.write(new byte[] {});
	}

	/**
	 * Performs the same steps as ClosePort.
	 */
	public void Disconnect() {
		if (port != null) {
			port.close();
		}
		connected = false;

	}

	/**
	 * Fixes the top-left corner at 0,0 and passes length and width as the bottom-right coordinates
	 * with rotation 0; the overloads below add a rotation and then a free top-left corner.
	 */
	public void LabelBegin(int labellength, int labelwidth) {
		byte[] printbytes = PrintCommands.buildPositionCommand(0, 0,
				labellength, labelwidth, 0);
		port.write(printbytes);

	}

	public void LabelBegin(int labellength, int labelwidth,
			int rotation) {
		byte[] printbytes = PrintCommands.buildPositionCommand(0, 0,
				labellength, labelwidth, rotation);
		port.write(printbytes);

	}

	public void LabelBegin(int topleft_x, int topleft_y, int bottomRight_x,
			int bottomRight_y, int rotation) {
		byte[] printbytes = PrintCommands.buildPositionCommand(
				topleft_x, topleft_y, bottomRight_x, bottomRight_y, rotation);
		port.write(printbytes);

	}

	/**
	 * Like the other Lable* element methods, hands its bytes to PrinterSession.sendLabelData
	 * together with the port rather than writing them directly.
	 */
	public void LabelQRCode(int topleft_x, int topleft_y, int textheight,
			int textlength, String str) {
		byte[] printbytes = PrintCommands.buildUtf8TextCommand(topleft_x,
				topleft_y, textheight, textlength, 0, str);
		PrinterSession.sendLabelData(printbytes, port);

	}

	/**
	 * Same as the five-argument form, with the builder's third argument fixed at 5 and bytelen in
	 * the fourth.
	 */
	public void LabelQRCode(int topleft_x, int topleft_y,
			int bytelen, String str) {
		byte[] printbytes = PrintCommands.buildUtf8TextCommand(topleft_x,
				topleft_y, 5, bytelen, 0, str);
		PrinterSession.sendLabelData(printbytes, port);

	}

	/**
	 * Ends a label by writing the status command directly to the port.
	 */
	public void Labelend() {
		byte[] printbytes = PrintCommands.getStatusCommand();
		port.write(printbytes);

	}

	public void LableBarcode(int topleft_x, int topleft_y, int codetype,
			int barcodeheight, int readable, int rotation,
			String str) {
		byte[] printbytes = PrintCommands.buildGbkTextCommand(topleft_x,
				topleft_y, codetype, barcodeheight, readable, rotation, str);
		PrinterSession.sendLabelData(printbytes, port);

	}

	/**
	 * Same as the seven-argument form, with codetype fixed at 12.
	 */
	public void LableBarcode(int topleft_x, int topleft_y, int barcodeheight,
			int readable, int rotation, String str) {
		byte[] printbytes = PrintCommands.buildGbkTextCommand(topleft_x,
				topleft_y, 12, barcodeheight, readable, rotation, str);
		PrinterSession.sendLabelData(printbytes, port);

	}

	public void LableImage(int topleft_x, int topleft_y, int width,
			Bitmap bitmap) {
		byte[] printbytes = PrintCommands.buildBitmapCommand(topleft_x,
				topleft_y, width, bitmap);
		PrinterSession.sendLabelData(printbytes, port);

	}

	public void LableText(int topleft_x, int topleft_y,
			int fontwidth, int fontheight, int rotation, String str) {
		byte[] printbytes = PrintCommands.buildExtendedTextCommand(topleft_x,
				topleft_y, fontwidth, fontheight, rotation, str);
		PrinterSession.sendLabelData(printbytes, port);

	}

	public void LableText(int topleft_x, int topleft_y,
			int size, int rotation, String str) {
		byte[] printbytes = PrintCommands.buildStyledTextCommand(topleft_x,
				topleft_y, size, rotation, str);
		PrinterSession.sendLabelData(printbytes, port);

	}

	public void LableTextImage(int topleft_x, int topleft_y, int width,
			int linespaces, String str) {
		byte[] printbytes = PrintCommands.buildBitmapFromPathCommand(
				topleft_x, topleft_y, width, linespaces, str);
		PrinterSession.sendLabelData(printbytes, port);

	}

	public void LableViewImage(int topleft_x, int topleft_y, int width,
			View v) {
		byte[] printbytes = PrintCommands.buildViewBitmapCommand(topleft_x,
				topleft_y, width, v);
		PrinterSession.sendLabelData(printbytes, port);

	}

	private boolean opened;

	/**
	 * 打开端口连接
	 * 
	 * @param portName
	 *            端口名称
	 * @param baudRate
	 *            波特率
	 */
	public boolean OpenPort(String portName, String baudRate) {
		// Both flags are reset first, so any failure below leaves the factory reporting
		// disconnected; on success, connected mirrors port.isOpen().
		try {
			connected = false;
			opened = false;
			// A port opened before (another device or baud rate) is closed before it is replaced.
			ClosePort();
			// Each open makes a new DataReceiver bound to this instance, so its frames feed this
			// instance's handleResponse.
			port = new DataReceiver(this);
			// portName is a bare device name, so for example "ttyS1" becomes /dev/ttyS1; baudRate
			// must be a decimal string such as "9600".
			port.setDevicePath("/dev/" + portName);
			port.setBaudRate(Integer.parseInt(baudRate));
			port.open();

			if (port.isOpen())
				opened = true;
			else
				opened = false;

				connected = opened;

			// Resets the session status, which makes OnlineTest report true, and attaches the new
			// port to PrinterSession.
			PrinterSession.status = -1;
			PrinterSession.attach(port);
			// Drops any paper check still queued from an earlier open or Check_Paper2, then queues
			// a new one 2500 ms ahead.
			paperHandler.removeMessages(PAPER_STATE);
			paperHandler.sendEmptyMessageDelayed(PAPER_STATE, 2500L);
		} catch (SecurityException securityexception) {
			
			// Failures are reported only by toast, and the method returns opened as far as it got,
			// which is false when opening itself failed; UnsatisfiedLinkError is caught here as
			// well.
			ToastHelper.show(context, "打开串口失败:没有串口读/写权限!");
		} catch (IOException ioexception) {
			ToastHelper.show(context, "");
		} catch (InvalidParameterException invalidparameterexception) {
			ToastHelper.show(context, "");
		} catch (UnsatisfiedLinkError ule) {
			ToastHelper.show(context, "请导入libszzkserialport.so文件");

		}

		return opened;
	}

	public void openAutoAllCutter() {
		byte[] autoCut = new byte[] {};
		Sendbyte(autoCut);
	}

	public void openAutoCutter() {
		byte[] autoCut = new byte[6];
		autoCut[0] = 0x1f;
		autoCut[1] = 0x2d;
		autoCut[2] = 0x61;
		autoCut[3] = 0x2;
		autoCut[4] = 0x1;
		Sendbyte(autoCut);
	}

	public void openAutoPaperFeed() {
		byte[] printbytes = new byte[8];
		printbytes[0] = 0x1f;
		printbytes[1] = 0x2d;
		printbytes[2] = 0x35;
		printbytes[3] = 0x4;
		printbytes[5] = 0x5;
		printbytes[6] = (byte) 0xc8;
		Sendbyte(printbytes);
	}

	/**
	 * Sends 11 bytes: the eight-byte base, one byte of delayOfClose, then two bytes of delayOfOpen
	 * with the low byte first. With delayOfClose 5 and delayOfOpen 300, the tail is 0x05, 0x2C,
	 * 0x01; wider values are truncated, so a delayOfClose of 300 sends only 0x2C.
	 */
	public void openAutoPaperFeed(int delayOfClose, int delayOfOpen) {
		byte[] printbytes = new byte[8];
		printbytes[0] = 0x1f;
		printbytes[1] = 0x2d;
		printbytes[2] = 0x35;
		printbytes[3] = 0x4;
		printbytes[5] = 0x5;
		printbytes[6] = (byte) 0xc8;

		byte[] part4 = new byte[1];
		part4[0] = (byte) delayOfClose;

		byte[] part5 = new byte[2];
		part5[0] = (byte) delayOfOpen;
		part5[1] = (byte) (delayOfOpen >> 8);
		Sendbyte(byteArraysToBytes(new byte[][] { printbytes, part4, part5 }));
	}

	/**
	 * Writes directly, so it needs an opened port but not the connected flag.
	 */
	public void openChannel() {
		byte[] printbytes = new byte[] { 0x1f, 0x77, 0 };
		port.write(printbytes);

	}

	public void PaperAllCut() {
		byte[] cutOneLine = new byte[] {};
		port.write(cutOneLine);

	}

	public void PaperCut() {
		byte[] cutOneLine = new byte[] {};
		port.write(cutOneLine);

	}

	public void PrintBarcode(String str, int width, int height,
			int codeType, int hriPosition, int alignment) {
		PrinterSession.sendData(
				PrinterCommands.buildBarcodeCommand(str, width, height,
						codeType, hriPosition, alignment), port);

	}

	public void PrintBlankLine() {
		byte[] printbytes = PrinterCommands.newLine();
		port.write(printbytes);

	}

	public void PrintCuerv(int printSpeed, int density, int breathStage) {
		PrinterSession.sendData(
				PrinterCommands.setSpeedAndDensity(printSpeed, density, breathStage), port);

	}

	/**
	 * Writes the converted bitmap straight to the port; the four-argument overload below also
	 * returns the bytes.
	 */
	public void PrintImage(Bitmap bitmap, int pageWidth) {
		byte[] printbytes = PrinterCommands.bitmapToBytes(bitmap, pageWidth, 0);
		port.write(printbytes);
	}

	/**
	 * Builds the bitmap command once and uses it three times: its hex text is appended to a file
	 * under external storage, it is written to the port and it is returned.
	 */
	public byte[] PrintImage(Bitmap bitmap, int pageWidth, int mode, int alignment) {
		byte[] temp = PrinterCommands.buildBitmapPrint(bitmap, pageWidth, mode,
				alignment);

		String imagestr = ByteArrayHolder.toHexString(temp, 0, temp.length);
		try {
			// 打开文件
			String file = Environment.getExternalStorageDirectory().getPath()
					+ "";
			File destFile = new File(file);
			if (!destFile.exists()) {
				// 先得到文件的上级目录，并创建上级目录，在创建文件,
				destFile.getParentFile().mkdirs();
				// 创建文件
				destFile.createNewFile();
			}
			FileWriter fw = new FileWriter(file, true);
			// 将字符串写入到指定的路径下的文件中
			fw.write(imagestr);
			fw.close();
		} catch (IOException e) {
			// A failed file write is only printed; the port write and the return below still go
			// ahead.
			System.out.println("文件写入失败！" + e);
		}
		port.write(temp);
		return temp;
	}

	public void PrintPicture(Bitmap bitmap, int pageWidth, int alignment) {
		byte[] image1 = PrinterCommands.bitmapToEscBytes(bitmap, pageWidth, 0, alignment);
		PrinterSession.sendData(image1, port);
	}

	/**
	 * Same as the three-argument form, with alignment fixed at 2.
	 */
	public void PrintQR(String content, int size) {
		PrinterSession.sendData(PrinterCommands.buildQrCode(content, size, 2), port);
	}

	public void PrintQR(String content, int size, int alignment) {
		PrinterSession.sendData(PrinterCommands.buildQrCode(content, size, alignment),
				port);
	}

	/**
	 * This overload builds its bytes with buildPdf417Block instead of buildQrCode, taking a module
	 * width, an error level and a column count.
	 */
	public void PrintQR(String content, int moduleWidth, int errorLevel,
			int columns, int alignment) {
		PrinterSession.sendData(
				PrinterCommands.buildPdf417Block(content, moduleWidth, errorLevel,
						columns, alignment), port);
	}

	public void PrintTestPage() {
		port.write(new byte[] {});
	}

	public void PrintText(String str, int alignment, int size,
			int lineSpace) {
		PrinterSession.sendData(
				PrinterCommands.buildTextWithLineSpacing(str, alignment, size,
						lineSpace), port);

	}

	/**
	 * Adds bold, uses a different builder than the four-argument form and passes a fixed 2 as that
	 * builder's last argument.
	 */
	public void PrintText(String str, int alignment, int size,
			int lineSpace, int bold) {
		PrinterSession.sendData(
				PrinterCommands.buildTextLineWithSpacing(str, alignment, size,
						lineSpace, bold, 2), port);

	}

	public void PrintTextImage(String text, int width, int size,
			int alignment) {
		PrinterSession.sendData(
				PrinterCommands.buildTextBitmap(text, width, size, alignment),
				port);

	}

	public void PrintTextImage(String text, int width, int size,
			int alignment, int rotation) {
		PrinterSession.sendData(
				PrinterCommands.buildRotatedTextBitmap(text, width, size,
						alignment, rotation), port);

	}

	public void PrintViewImage(View layout, int width, int alignment) {
		PrinterSession.sendData(PrinterCommands.viewToBytes(layout, width, alignment),
				port);
	}

	/**
	 * Unlike the two overloads below, this goes through Sendbyte, so nothing is sent while the
	 * connected flag is false.
	 */
	public void Printcolumncontent(int bold, int fontStyle,
			String col1text, int col1width, String col2text, int col2width,
			String col3text, int col3width, String col4text, int col4width) {
		byte[] printbytes = PrinterCommands.buildFourColumnLine(bold,
				fontStyle, col1text, col1width, col2text, col2width, col3text,
				col3width, col4text, col4width);
		Sendbyte(printbytes);

	}

	public void Printcolumncontent(String col1text, int col1width, String col2text,
			int col2width, String col3text, int col3width, String col4text,
			int col4width) {
		byte[] printbytes = PrinterCommands.buildFourItemRow(col1text, col1width,
				col2text, col2width, col3text, col3width, col4text, col4width);
		port.write(printbytes);

	}

	public void Printcolumncontent(String col1text, int col1width, String col2text,
			int col2width, String col3text, int col3width, String col4text,
			int col4width, int rightAlignWidth) {
		byte[] printbytes = PrinterCommands.buildFourItemRowWithWrap(col1text,
				col1width, col2text, col2width, col3text, col3width, col4text,
				col4width, rightAlignWidth);
		port.write(printbytes);

	}

	/**
	 * Guarded write used by several command methods: data is dropped silently, with no queueing or
	 * error, while connected is false or port is null.
	 */
	public void Sendbyte(byte[] mybytes) {
		if (isConnection()) {
			if (port != null) {
				port.write(mybytes);
			}
		}
	}

	/**
	 * Writes count bytes starting at startIndex, under the same guard.
	 */
	public void Sendbyte(byte[] mybytes, int startIndex, int count) {
		if (isConnection()) {
			if (port != null) {
				port.write(mybytes,startIndex,count);
			}
		}
	}
	
	
	public void setBaudRate(int baudRate) {
		byte[] printbytes = PrinterCommands.toShortBytes(baudRate);
		byte[] data = ByteArrayJoiner.concat(new byte[][] {});
		if (port != null) {
			port.write(data);
		}
	}

	/**
	 * Sets the static charset of both command builders, so every later text command from any
	 * instance uses it.
	 */
	public void setCoding(String str) {
		PrinterCommands.encoding = str;
		PrintCommands.charset = str;
	}

	/**
	 * Clamps print into the range 50 to 200 before converting: 30 becomes 50, 250 becomes 200 and
	 * 120 is kept.
	 */
	public void setLableBit(int print) {

		if (print < 50) {
			print = 50;
		} else if (print > 200) {
			print = 200;
		}

		byte[] printbytes = PrinterCommands.toShortBytes(print);
		byte[] data = ByteArrayJoiner.concat(new byte[][] {});
		if (port != null) {
			port.write(data);
		}
	}

	public void setprintmode(int mode) {
		byte[] code = new byte[] {};
		if (mode == 2) {
			code = new byte[] {};
		} else {
			code = new byte[] {};
		}
		if (port != null) {
			port.write(code);
		}
	}

	/**
	 * 连接状态
	 * 
	 * @return true 已连接 false 未连接
	 */
	public boolean isConnection() {
		return connected;
	}

	/**
	 * 获得所有设备名称
	 * 
	 * @return String[] 设备名称数组
	 */
	public String[] getAllDevices() {
		return portScanner.getAllDevices();
	}

	/**
	 * 获得所有设备路径
	 * 
	 * @return String[] 设备路径数组
	 */
	public String[] getAllDevicesPath() {
		return portScanner.getAllDevicesPath();
	}

	/**
	 * Called by DataReceiver for each received frame and synchronized on this instance, so its
	 * frames are handled one at a time. The frame is first taken as proof of connection, and its
	 * hex text then decides the PRINTSTATE and PAPER_STATE messages and the hasPaper flag.
	 */
	final synchronized void handleResponse(byte[] data) {

		// Any frame, whatever its content, sets connected and posts CONNECT_STATE true.
		connected = true;
		Message msg = new Message();
		msg.what = CONNECT_STATE;
		msg.getData().putBoolean("CONNECT_STATE", true);
		if (callbackHandler != null) {
			callbackHandler.sendMessage(msg);
		}
	
		// All matching below works on the frame's hex text, not on the raw bytes.
		String str = (String.valueOf(ByteArrayHolder.toHexString(data, 0,
                data.length)) + "");
		
		// While PrinterSession is waiting for a reply, the matching prefix of the hex text goes to
		// processReply along with the port. checkPending is cleared before that call, so later
		// frames skip this step unless the flag is set again.
		if (PrinterSession.checkPending) {
			str = ""
					+ ByteArrayHolder.toHexString(data, 0,
							data.length);
			int i = str.indexOf("");

			if (i >= 0) {
				PrinterSession.checkPending = false;
				PrinterSession.processReply(str.substring(0, str.indexOf("")),
						port);
			}
		}
		// Print state: depending on the matches, PRINTSTATE is posted with false or true under the
		// key "printstate", and a frame that passes the outer test but neither inner test posts
		// nothing.
		if (str.indexOf("") < 0
				&& str.indexOf("") < 0) {
			if (str.indexOf("") >= 0
					|| str.indexOf("") >= 0) {
				Message msg2 = new Message();
				msg2.what = PRINTSTATE;
				msg2.getData().putBoolean("printstate", false);
				if (callbackHandler != null) {
					callbackHandler.sendMessage(msg2);
				}
			}

		} else {
			Message msg2 = new Message();
			msg2.what = PRINTSTATE;
			msg2.getData().putBoolean("printstate", true);
			if (callbackHandler != null) {
				callbackHandler.sendMessage(msg2);
			}
		}

		// Paper state: trimmed hex text containing "12" always takes the else branch, which sets
		// hasPaper true and posts PAPER_STATE true. The inner branch sets hasPaper false and posts
		// false, and a frame matching neither leaves hasPaper unchanged.
		if (str.trim().indexOf("12") < 0
				&& str.trim().indexOf("") < 0) {
			if (str.trim().indexOf("") >= 0
					|| str.trim().indexOf("") >= 0) {
				Message msg2 = new Message();
				msg2.what = PAPER_STATE;
				msg2.getData().putBoolean("PAPER_STATE", false);
				this.hasPaper = false;
				if (callbackHandler != null) {
					callbackHandler.sendMessage(msg2);
				}
			}

		} else {
			Message msg2 = new Message();
			msg2.what = PAPER_STATE;
			msg2.getData().putBoolean("PAPER_STATE", true);
			this.hasPaper = true;
			if (callbackHandler != null) {
				callbackHandler.sendMessage(msg2);
			}
		}
	
	}

	/**
	 * Each construction replaces the static paperHandler, and a Handler built with no Looper
	 * argument binds to the constructing thread's Looper, so the first getSerialport_Factory call
	 * must come from a thread that has one, such as the main thread.
	 */
	public Serialport_Factory(Context context) {
		this.opened = false;
		this.hasPaper = false;
		this.context = context;
		paperHandler = new PaperStateHandler(this);
		Random r = new Random();

		// nextInt(10) yields 0 to 9, so the static PrinterSession.sessionId is set to a value from
		// 1 to 10.
		int user = r.nextInt(10) + 1;
		PrinterSession.sessionId = user;
	}

	/**
	 * Concatenates the arrays in order into one new array sized by a first pass over their
	 * lengths: {1,2} and {3} give {1,2,3}. An empty outer array gives an empty result, and a null
	 * inner array throws NullPointerException.
	 */
	public static byte[] byteArraysToBytes(byte[][] data) {
		int length = 0;
		for (int i = 0; i < data.length; i++) {
			length += data[i].length;
		}
		byte[] send = new byte[length];
		int k = 0;
		for (int i = 0; i < data.length; i++) {
			for (int j = 0; j < data[i].length; j++) {
				send[k++] = data[i][j];
			}
		}
		return send;
	}

	/**
	 * Only the first call's context is kept, because later calls return the existing instance. The
	 * callback Handler, by contrast, is replaced on every call, and because it is static the
	 * latest caller receives all messages.
	 */
	public static Serialport_Factory getSerialport_Factory(Context pContext,
			Handler cb) {

		synchronized (Serialport_Factory.class) {// 保证在多线程中我们的单利不会失效

			if (instance == null) { // instance 为空时才创建，只执行一次
				instance = new Serialport_Factory(pContext);

			}
		}
		callbackHandler = cb;
		return instance;
	}

	/**
	 * Leaves callbackHandler as it was, so messages keep going to the Handler from the last
	 * two-argument call, or nowhere if none was ever given.
	 */
	public static Serialport_Factory getSerialport_Factory(Context pContext) {

		synchronized (Serialport_Factory.class) {// 保证在多线程中我们的单利不会失效

			if (instance == null) { // instance 为空时才创建，只执行一次
				instance = new Serialport_Factory(pContext);

			}
		}
		return instance;
	}

}
