/*
 * Edits and stores the database connection settings (IP, database name and password) and shows
 * device and Wi-Fi details. Values reach the three fields from four sources: typing, a Base64 QR
 * code, three serial-port messages, or a remote transfer keyed by a phone number. All sources
 * except typing end by calling save. save persists the values through DbParms, then shows a dialog
 * asking for a restart, and ends the process when the user chooses ok. The Wi-Fi receiver and the
 * serial reader are attached only between onResume and onPause.
 */
package com.almera.pandian;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jinyanmobile.Zxing.camera.listener.CaptureListener;
import com.jinyanmobile.Zxing.scan.CaptureActivity;
import com.almera.util.AutoResizeText;
import com.almera.util.MsgBoxDlig;
import com.almera.util.MyUtils;
import com.almera.util.WlanUtil;
import com.lorravel.sdk.SkyGameSDK;
import com.lorravel.sdk.base64.SkyBase64;
import com.lorravel.sdk.protocol.base.info.DeviceInfo;
import com.lorravel.sdk.protocol.base.info.GameInfo;
import com.lorravel.sdk.protocol.command.CmdListener;
import com.braverix.uart.BraverixBarcode;
import com.braverix.uart.SystemUtil;
import com.braverix.uart.UartComInputCallBack;
import com.lorsalio.netTools.PingActivity;
import com.lorsalio.netTools.TracerouteActivity;
import com.lorsalio.netTools.UrlActivity;

import org.json.JSONObject;

public class ActivitySettingDbParms extends ActivityBase implements
		OnClickListener, CaptureListener,UartComInputCallBack,CmdListener{
	private EditText textDbName, textPassword, textIp, text_mac,text_imei,text_mobileip;
	private Button buttonGetDbSetting, button_save, button_scan,button_ping;
	private Button button_changepassword, button_traceroute, button_url;
	private TextView tvwifissid,tvappversion;
	private LinearLayout linearGetDbSettings;
	private EditText edMobile;
	Context mContext;  
	/**
	 * Track which of the three serial messages have arrived, and save runs once all are true. They
	 * are reset only in onCreate, so each value can be set once per activity instance.
	 */
	private boolean hadSetDb = false, hadSetIp = false, hadSetPwd = false;  
	ViewGroup viewRoot;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settingdbparms);
		hadSetDb = false;
		hadSetIp = false;
		hadSetPwd = false;
		mContext=this;
		viewRoot = (ViewGroup) findViewById(R.id.linearRoot); 
	    AutoResizeText.resizeText(viewRoot); 
	    
		// Listens only for Wi-Fi enable-state changes. The receiver itself is registered in
		// onResume.
		wifiIntentFilter = new IntentFilter();
		wifiIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

		lyxPublicFunction = new LyxPublicFunction(this);
		screenWidth = lyxPublicFunction.getScreenWidth();
		screenHeight = lyxPublicFunction.getScreenHeight();
		scaleX = lyxPublicFunction.getScaleX();
		scaleY = lyxPublicFunction.getScaleY();

		iniUI();

	}
	private int screenWidth, screenHeight;
	private float scaleX, scaleY;
	private LyxPublicFunction lyxPublicFunction;

	public void iniUI() {
		linearGetDbSettings = (LinearLayout) findViewById(R.id.linearGetDbSettings);
		edMobile = (EditText) findViewById(R.id.edMobile);
		buttonGetDbSetting = (Button) findViewById(R.id.buttonGetDbSetting);
		buttonGetDbSetting.setOnClickListener(this);
		textDbName = (EditText) findViewById(R.id.text_dbname);
		textPassword = (EditText) findViewById(R.id.text_password);
		textIp = (EditText) findViewById(R.id.text_ip);
		text_mac = (EditText) findViewById(R.id.text_mac);
		// The MAC address, IMEI and Android ID are shown for the user to read. IMEI and Android ID
		// share one field on two lines.
		text_mac.setText(DeviceInfo.getInstance().getMacAddr());
		text_imei = (EditText) findViewById(R.id.text_imei);
		text_imei.setText(DeviceInfo.getInstance().getImei()+"\n"+DeviceInfo.getInstance().getAndroidId());
		text_mobileip = (EditText) findViewById(R.id.text_mobileip);
		tvwifissid = (TextView) findViewById(R.id.tvwifissid);
		tvappversion = (TextView)findViewById(R.id.tvappversion);
		tvappversion.setText("APP版本："+GameInfo.getInstance().getGameVersionName()+"("+GameInfo.getInstance().getGameVersionCode()+")");
		RelativeLayout relativelayout_title = (RelativeLayout) findViewById(R.id.relativelayout_title);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) relativelayout_title
				.getLayoutParams();
		// Title bar height is 98 pixels times the vertical scale, e.g. 147 when scaleY is 1.5.
		layoutParams.height = (int)(98 * scaleY);

		TextView textroutetitle = (TextView) findViewById(R.id.textroutetitle);
		textroutetitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40 * scaleY);
		TextPaint tp = textroutetitle.getPaint();
		tp.setFakeBoldText(true); // 设为加粗.
		button_save = (Button) findViewById(R.id.button_save);
		button_save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				save();
			}
		});
		button_scan = (Button) findViewById(R.id.button_scan);
		button_scan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				scan();
			}
		});
		button_ping = (Button) findViewById(R.id.button_ping);
		button_ping.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pingip();
			}
		});
		button_changepassword = (Button) findViewById(R.id.button_changepassword);
		button_changepassword.setOnClickListener(this);
		button_traceroute = (Button) findViewById(R.id.button_traceroute);
		button_traceroute.setOnClickListener(this);
		button_url = (Button) findViewById(R.id.button_url);
		button_url.setOnClickListener(this);
		// Fills the editors with the stored values after all views have been found.
		read();
	}

	private void scan() {
		// Phones open the camera scanner with this activity as listener. Other hardware starts the
		// serial reader instead.
		if(SystemUtil.isMobile()){//使用手机模式
			CaptureActivity.scan(this, this);
		}else{//使用智元平板等硬件
			BraverixBarcode.getInstance().beginUartScan();
		}
	}

	private void save() {
		
		// Values are trimmed first, so spaces around the typed text are never stored.
		DbParms dbParms = new DbParms(this);
		dbParms.save(textDbName.getText().toString().trim(),
				textPassword.getText().toString().trim(),
				textIp.getText().toString().trim());
		// The dialog is posted to run after the current event finishes. Choosing ok calls
		// System.exit(0), matching the prompt that asks the user to restart the app.
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				
				AlertDialog.Builder alertDialog=new AlertDialog.Builder(ActivitySettingDbParms.this);
				alertDialog.setTitle("");
				alertDialog.setMessage("参数设置成功,请重启APP");
				alertDialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						System.exit(0);
					}
				});
				alertDialog.show();
			}
		});
	}

	private void read() {
		// Loads whatever DbParms currently holds and is called once from iniUI.
		DbParms dbParms = new DbParms(this);
		textDbName.setText(dbParms.getDbname());
		textPassword.setText(dbParms.getPassword());
		textIp.setText(dbParms.getIp());
	}

	@Override
	public void onScanFinish(String result) {
		// 二维码内容为Base64编码，解码后以;分隔
		String par[];
		try {
			par = SkyBase64.decode(result).split(";");
		} catch (IllegalArgumentException e) {
			// A decoding failure is treated as an empty code, so it falls into the length check
			// below.
			par = new String[0];
		}
		// Any other code, such as a book's barcode, leaves the fields as they are.
		if (par.length < 4) {
			MyUtils.showPrompt(this, "不是数据库参数的二维码！");
			return;
		}
		// Index 0 is the IP, 1 the database name and 3 the password, and index 2 is not read. For
		// example, "a;b;c;d" sets IP a, name b and password d.
		textIp.setText(par[0]);
		textDbName.setText(par[1]);
		textPassword.setText(par[3]);
		save();
	}
	
	private void pingip(){
		String ip=textIp.getText().toString().trim();
		// An empty IP shows a message instead of opening the ping screen.
		if(ip==null||ip.equals("")){
			MsgBoxDlig.show(this, "请先设置IP");
			return;
		}
		Intent intent=new Intent(this,PingActivity.class);
		intent.putExtra("ip", ip);
		this.startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and removed in onPause. Because this Wi-Fi state broadcast is sticky,
		// onReceive runs right away with the current state.
		registerReceiver(wifiIntentReceiver, wifiIntentFilter);
		BraverixBarcode.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(wifiIntentReceiver);
		BraverixBarcode.getInstance().onPause();
	}
	IntentFilter wifiIntentFilter;
	private BroadcastReceiver wifiIntentReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			int wifi_state = arg1.getIntExtra("wifi_state", 0);
			// 获取WifiManager
			WifiManager wifiManager = (WifiManager) ((Activity) mContext)
					.getApplicationContext().getSystemService(
							Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// Strips the quotes that surround the SSID.
			String ssid=wifiInfo.getSSID().replace("\"", "");
			int level=wifiInfo.getRssi();
			String sLevel="";
			// Builds a signal label from RSSI in dBm: -50 and above is strong, -70 to -51 medium,
			// and below -70 weak. For example, -65 gives medium. Positive readings leave the label
			// empty.
			if(level<=0){
				if(level>=-50){
					sLevel="较强";
				}else if(level>=-70){
					sLevel = "中等";
				}else{
					sLevel = "偏差";
				}
			}
			int ip=wifiInfo.getIpAddress();
			// WifiInfo gives the IP as an int, which WlanUtil turns into dotted text.
			String sip=WlanUtil.intToIp(ip);
			text_mobileip.setText(sip);

			// The label depends only on the adapter's enable state, not on whether a network has
			// been joined.
			switch (wifi_state) {
			case WifiManager.WIFI_STATE_DISABLING:
				tvwifissid.setText("正断开网络  " + ssid);
				break;
			case WifiManager.WIFI_STATE_DISABLED:
				tvwifissid.setText("网络  " + ssid + " 已断开");
				break;
			case WifiManager.WIFI_STATE_ENABLING:
				tvwifissid.setText("网络  " + ssid + " 正在开启");
				break;
			case WifiManager.WIFI_STATE_ENABLED:
				tvwifissid.setText("网络  " + ssid + "  信号强度 "+sLevel);//已经连接一个网络
				break;
			case WifiManager.WIFI_STATE_UNKNOWN:
				tvwifissid.setText("网络  没有连接网络");
			default:
				break;
			}
		}
	};
	@Override
	public void onUartReadFinish(String text) {
		Log.d("lyx", getLocalClassName()+"串口数据:"+text);
		// Input shorter than two characters is ignored, because the first two are the setting
		// type ("1:", "2:" or "3:") and the rest is the value.
		if(text.length()<2)return;
		// For example, "2:5-1100" splits into the type "2:" and the value "5-1100".
		String setType=text.substring(0,2);
        String setValue=text.substring(2,text.length());
        Log.d("lyx", setType);
        Log.d("lyx", setValue);
        if(setType.equals("1:")){//设置数据库名
        	// Each type is accepted once, and a repeat only shows a toast.
        	if(hadSetDb){
        		Toast.makeText(this, "数据库名已经设置好", Toast.LENGTH_SHORT).show();
			}else{
				// The exact values 1-1 and 2-1 map to whole names. The codes 1-2, 2-2, 3-1 and 3-2
				// are replaced anywhere in the value, so they can be combined with other text.
				if(setValue.equals("1-1")){
					setValue="ydpmsdb_dj_book";
				}else if(setValue.equals("2-1")){
					setValue="ydpmsdb_yc_book";
				}
				setValue=setValue.replace("1-2", "ydpmsdb_dj_book").replace("2-2", "ydpmsdb_yc_book").replace("3-1", "ydpmsdb").replace("3-2", "book");
				hadSetDb=true;
				textDbName.setText(setValue);
			}
        }else if(setType.equals("2:")){//设置IP
        	if(hadSetIp){
        		Toast.makeText(this, "IP已经设置好", Toast.LENGTH_SHORT).show();
			}else{
				setValue=setValue.replace("5-1", "192.168.1.").replace("5-2", "192.168.0.").replace("5-3", "192.168.");
				hadSetIp=true;
				textIp.setText(setValue);
			}
        }else if(setType.equals("3:")){//设置密码
        	if(hadSetPwd){
        		Toast.makeText(this, "sa密码已经设置好", Toast.LENGTH_SHORT).show();
			}else{
				// The code 6-1 expands to a preset password, and any other text is used as typed.
				setValue=setValue.replace("6-1", "SA_PASSWORD_PLACEHOLDER");
				hadSetPwd=true;
				textPassword.setText(setValue);
			}
        }
        // Saves only once all three values have arrived, in any order.
        if(hadSetDb==true&&hadSetIp==true&&hadSetPwd==true){
        	save();
        }
	}
	@Override
	public void onError(int errCode, String errMsg) {
		// A failed remote transfer shows its message as a prompt and leaves the fields unchanged.
		MyUtils.showPrompt(this, errMsg);
	}
	@Override
	public void onSuccess(JSONObject data, String msg) {
		try {
			// Expects a dbsettings object with ip, dbname and pwd. A missing key throws before
			// save, so nothing is stored, though the fields set before it stay filled.
			JSONObject jsondb=data.getJSONObject("dbsettings");
			textIp.setText(jsondb.getString("ip"));
			textDbName.setText(jsondb.getString("dbname"));
			textPassword.setText(jsondb.getString("pwd"));
			save();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		// The phone number and MainUi.SERVERURL are sent with this activity as listener, so the
		// reply arrives in onSuccess or onError.
		if(v==buttonGetDbSetting){
			//获取电脑端配置的数据库参数，需要输入手机号审核
			String mobile = edMobile.getText().toString().trim();
			if(mobile.equals("")){
				MyUtils.showPrompt(this, "请输入电脑上用于转移参数的手机号");
			}else{
				SkyGameSDK.getInstance(this).transDbSettings(this,
						MainUi.SERVERURL, mobile);
			}
		}else if(v==button_changepassword){
			// The remaining buttons each open a tool screen with no extras.
			Intent intent=new Intent(this,ActivityChangePassword.class);
			this.startActivity(intent);
		}else if(v==button_traceroute){
			Intent intent=new Intent(this,TracerouteActivity.class);
			this.startActivity(intent);
		}else if(v==button_url){
			Intent intent=new Intent(this,UrlActivity.class);
			this.startActivity(intent);
		}
		
	}
}
