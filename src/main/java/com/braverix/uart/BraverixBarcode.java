/*
 * Drives a barcode scanner over a serial port. On the serial-device branch, the constructor opens
 * /dev/ttyS3, starts a background receive loop and sends a mode query. The loop runs on a
 * HandlerThread and builds a hex string from incoming bytes until a CR LF pair arrives. It then
 * decodes the frame and posts it to mUIHandler, which passes mode-query replies to the retry logic
 * in processRecivedData and other frames to the registered UartComInputCallBack. Outgoing text
 * goes through send, which turns it into byte values via parseAscii and hexStringToInt, while
 * onExit stops the loop, closes the port and drops the singleton.
 */
package com.braverix.uart;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BraverixBarcode {
	protected static final String TAG = "BraverixBarcode";

	private final static String Check_Model = "Check%ModelSET\r\n";
	/**
	 * 三模切换 BT-E 为0
	 */
	private static final String Model_0_Str = "SET%BT-MODEL-0\r\n";
	/**
	 * 三模切换 BT-E 为1
	 */
	private static final String Model_1_Str = "SET%BT-ML-0-01\r\n";
	/**
	 * 三模切换 BT-E 为PC
	 */
	private static final String Model_2_Str = "SET%PC-USB-HID\r\n";

	/**
	 * 确认切换
	 */
	private static final String Model_3_Str = "SET%BT-CHANGE%\r\n";
	/**
	 * 拨动开关
	 */
	private static final String KEY_ABC_CLO = "SET%KEY-ABC-FF\r\n";
	private static final String KEY_ABC_GET = "SET%KEY-ABC-TT\r\n";
	private static final String Vibration_T = "SET%VI-TURN-TF\r\n";
	private static final String Scan_TRUE_1 = "SET%SCAN_HID_T\r\n";
	private static final String Scan_TRUE_2 = "SET%SCAN_USART\r\n";
	private static final String Send_Model1 = "USART_SEND_AND\r\n";

	private static BraverixBarcode instance = null;
	private UartComm UC;
	private int uart_fd; // 得到文件标识符
	private boolean mRunning = false;// 标志是否正在运行；
	private Handler mRecvHandler = null;// 串口接收数据的hander;
	private UartComInputCallBack uartComInputCallBack;

	HandlerThread thread;
	private String but;

	private String recv_msg;
	
	
	// 消息队列
	Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE:
				processRecivedData((String) msg.obj);
				break;
			case MSG_DELAYSEND:
				send((String)msg.obj);
				break;
			}
		}
	};	


	/**
	 * Occupies the HandlerThread for as long as it loops, so it ends only when mRunning turns
	 * false; removeCallbacks in onExit only drops runs that have not started.
	 */
	Runnable mRecvRunnable = new Runnable()// 数据接收的runnable;
	{
		@Override
		public void run() {
			int[] buffer_recv = new int[256];
			int size_recv_ecpay = 0;
			int i;
			boolean flog_get = true;
			try{
				
			while (mRunning == true) {
				size_recv_ecpay = UC.recv(uart_fd, buffer_recv, 256);
				
							// but and recv_msg are reset only at the start of a frame, so a frame
							// split over several recv calls keeps growing until its CR LF arrives.
							if (flog_get) {
								but = "";
								recv_msg = "";
								flog_get = false;
							}
							if (size_recv_ecpay != 0) {
								for (i = 0; i < size_recv_ecpay; i++) {
									// Each byte becomes two hex digits, so "\r\n" ends the string as
									// "0d0a".
									but=but + String.format("%02x", buffer_recv[i] & 0XFF);
								}

								if (but.endsWith("0d0a")) {
									// Drops that "0d0a" before decoding the rest.
									but = but.substring(0, but.length() - 4);// 去掉结尾的\r\n
									recv_msg=decode(but);// 将16进制字符串转化为ascil码
									
									Log.i("tag", but);
									
									Log.i("tag", recv_msg);
							      
							        
							        Message msg = new Message();
							        msg.what = MSG_UPDATE;
							        msg.obj = recv_msg;
							        mUIHandler.sendMessage(msg);
									flog_get = true;
								}
							}
						}
			
			
		} catch (Exception e) {
			 // On any failure an empty string is posted; it fails the Check pattern and so reaches
			 // the callback as an empty reading.
			 Message msg = new Message();
	         msg.what = MSG_UPDATE;
	         msg.obj = "";
	         mUIHandler.sendMessage(msg);   
			e.printStackTrace();
			 
		}
			
			
			
		}
	};

	private static final int MSG_UPDATE = 0x001;
	private static final int MSG_DELAYSEND = 0x002;

	private boolean isQUADCORE = false;

	private BraverixBarcode() {
		isQUADCORE = !SystemUtil.isMobile();
		if (isQUADCORE) {
			init();
			send(Check_Model);
		}

	}
	/**
	 * Re-switch attempts left when a mode reply is not "01"; it starts at 3 and is never restored,
	 * so one instance retries at most three times.
	 */
	private int retryTimes = 3;
	private void processRecivedData(String recv_data){
		// A reply such as "Check:0100" yields code "01" from the first two digits after the colon
		// and is accepted, while "Check:1100" yields "11" and triggers a retry.
		if (regex(recv_data)) {
			Log.d("barcode_dbg", recv_data);
			String code = recv_data.split(":")[1].substring(0, 2);
			Log.d("barcode_dbg", code);
			Log.d("barcode_dbg", parseAscii(recv_data));

			// 串口
			if (code.equals("01")) {
				Log.d("barcode_dbg", "串口模式");
			} else {
				// 不是串口
				Log.d("barcode_dbg", "不是串口模式");
				if (retryTimes > 0) {
					Log.d("barcode_dbg", "重新设置");
					retryTimes--;
					// The re-query goes out 500 ms later, and its reply returns through this
					// method, which repeats the check.
					send(Model_3_Str);
					delayProcessCmd(Check_Model);
				}

			}
		} else {
			if (uartComInputCallBack != null) {
				uartComInputCallBack.onUartReadFinish(recv_data);
			}
		}
	}

	/**
	 * Sleeps on a new thread and then posts MSG_DELAYSEND, so the command is sent from
	 * mUIHandler's thread without blocking that thread.
	 */
	private void delayProcessCmd(final String cmd) {
		new Thread(new Runnable() {
			public void run() {
				try {
					java.lang.Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = MSG_DELAYSEND;
				msg.obj = cmd;
				mUIHandler.sendMessage(msg);
			}
		}).start();

	}

	public synchronized static BraverixBarcode getInstance() {
		if (instance == null) {
			instance = new BraverixBarcode();
		}
		return instance;
	}

	/**
	 * The ^ and $ anchors make only the whole string "Check:" plus exactly four 0 or 1 digits
	 * match.
	 */
	private boolean regex(String input) {
		String regEx = "^Check:[0-1]{4}$";
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(input);
		return matcher.find();
	}

	/**
	 * Opens the port with speed 9600, 8 bits, event 0 and 1 stop bit. mRunning is set before the
	 * post, because otherwise the loop would exit at once.
	 */
	public void init() {
		UC = new UartComm();
		uart_fd = UC.uartInit("/dev/ttyS3"); // 初始化uart串口号
		UC.setOpt(uart_fd, 9600, 8, 0, 1);
		thread = new HandlerThread("UartRecvThread");
		thread.start();
		mRecvHandler = new Handler(thread.getLooper());
		mRunning = true;
		// 开始接收处理信息。
		mRecvHandler.post(mRecvRunnable);
	}

	public void beginUartScan() {
		// The port is open only on the serial-scanner device (see the constructor).
		if (isQUADCORE) {
			send(Scan_TRUE_2);
		}
		// 扫描
	}

	private static int charToInt(char c) {
		return "0123456789ABCDEF".indexOf(c);
	}

	/**
	 * Returns 255 for null, empty or longer-than-two input; "D" gives 13 and "0a" gives 10. The
	 * input is upper-cased because charToInt finds only uppercase digits.
	 */
	public static int hexStringToInt(String hexString) {
		if (hexString == null || hexString.equals("")) {
			return 255;
		}
		hexString = hexString.toUpperCase();
		// 用于转成16进制字符数组
		char[] hexChars;
		int result = 255;
		hexChars = hexString.toCharArray();
		if (hexString.length() == 1) {
			result = charToInt(hexChars[0]);
		} else if (hexString.length() == 2) {
			// 高位左移四位后与低位合并成一个字节
			result = ((charToInt(hexChars[0]) << 4) | charToInt(hexChars[1]));
		}
		return result;
	}


	/**
	 * 界面不可见时移除接收回调
	 */
	public void onPause() {
		if (isQUADCORE) {
			uartComInputCallBack = null;
		}
	}

	public void onResume(UartComInputCallBack uartComInputCallBack) {
		if (isQUADCORE) {
			this.uartComInputCallBack = uartComInputCallBack;
		}
	}

	/**
	 * Clearing instance makes the next getInstance build a new object, which reopens the port.
	 */
	public void onExit() {
		if (isQUADCORE) {
			mRunning = false;
			mRecvHandler.removeCallbacks(mRecvRunnable);
			UC.uartDestroy(uart_fd);
			uart_fd = -1;
			instance = null;
		}

	}

	/**
	 * Writes each byte from getBytes as unpadded uppercase hex followed by a space, so the letter
	 * S and a carriage return give "53 D ".
	 */
	private static String parseAscii(String text) {
		StringBuilder sb = new StringBuilder();
		byte[] bs = text.getBytes();
		for (int i = 0; i < bs.length; i++) {
			sb.append(toHex(bs[i]));
			sb.append(" ");
		}
		return sb.toString();
	}

	/**
	 * Converts recursively in base 16: 83 gives toHex(5) plus toHexUtil(3), which is "53"; values
	 * below 16 give a single digit.
	 */
	private static String toHex(int value) {
		StringBuilder sb = new StringBuilder();
		if (value / 16 == 0) {

			return toHexUtil(value);
		} else {
			String t = toHex(value / 16);
			int i = value % 16;
			sb.append(t).append(toHexUtil(i));
		}
		return sb.toString();
	}

	private static String toHexUtil(int need) {
		String rt = "";
		switch (need) {
		case 10:
			rt += "A";
			break;
		case 11:
			rt += "B";
			break;
		case 12:
			rt += "C";
			break;
		case 13:
			rt += "D";
			break;
		case 14:
			rt += "E";
			break;
		case 15:
			rt += "F";
			break;
		default:
			rt += need;
		}
		return rt;
	}

	private static String hexDecodeString = "0123456789abcdef";

	/**
	 * Expects an even-length lowercase hex string like the %02x output of the receive loop; "4f4b"
	 * becomes bytes 0x4F 0x4B, then "OK" through UTF-8.
	 */
	private static String decode(String hexText) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(
				hexText.length() / 2);
		for (int i = 0; i < hexText.length(); i += 2)
			baos.write((hexDecodeString.indexOf(hexText.charAt(i)) << 4 | hexDecodeString
					.indexOf(hexText.charAt(i + 1))));
		String bb = "";
		try {
			bb = new String(baos.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bb;
	}

	/**
	 * Round-trips the command through parseAscii and hexStringToInt to get one int per byte (for
	 * example, CR LF become 13 and 10), then sends hexArray.length values.
	 */
	private void send(String command) {
		int[] mSendBuf = new int[256];
		String[] hexArray = parseAscii(command).split(" ");
		for (int i = 0; i < hexArray.length; i++) {
			mSendBuf[i] = hexStringToInt(hexArray[i]);
		}
		 Log.i(TAG,"发送："+command+" length:"+hexArray.length);
		UC.send(uart_fd, mSendBuf, hexArray.length);

	}

}
