/*
 * Lets the user pick a Bluetooth printer: pressing the search button turns Bluetooth on if needed,
 * starts discovery, and lists each discovered device whose name MainUi.printers recognises as a
 * tappable button. A broadcast receiver registered in onCreate and unregistered in onDestroy
 * drives the rest. It updates the progress bar, reports discovery start and finish through
 * EventLogReport, and restarts the search once a pending Bluetooth enable completes. Tapping a
 * printer button saves its address through SavePrinter, closes the activity and passes the address
 * to the static onPrinterSelectedListener. The boolean and string fields carry the search state
 * between the click handler and the receiver.
 */
package com.almera.printer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.almera.pandian.MainUi;
import com.almera.pandian.R;
import com.almera.util.EventLogReport;
import com.almera.util.EventName;
import com.almera.util.MsgBoxDlig;

public class SearchBTActivity extends Activity implements View.OnClickListener {
    Button btnSearch;

    /**
     * Kept so the anonymous printer-button listener can call runOnUiThread and finish on this
     * activity.
     */
    SearchBTActivity mActivity;
    // 注册蓝牙广播监听器
    private BroadcastReceiver broadcastReceiver = null;
    private IntentFilter intentFilter = null;
    /**
     * Set once discovery is started from the button; while true, the same button finishes the
     * activity instead of searching. It is never cleared, so after a finished scan the button
     * still closes the activity.
     */
    boolean isSrarching = false;
    SavePrinter savePrinter;
    /**
     * Static so a caller can set it before this activity starts; it is invoked with no null check
     * when a printer is chosen, so it must be assigned by then.
     */
    public static OnPrinterSelectedListener onPrinterSelectedListener;
    /**
     * Set by ACTION_DISCOVERY_STARTED and reset on each new search; the not-found dialog is shown
     * only when it is true.
     */
    boolean isStarted = false;
    /**
     * Set when any found device's name matches MainUi.printers; it is reported in the finish event
     * and suppresses the not-found dialog.
     */
    boolean isFound = false;
    /**
     * True while the adapter is being switched on asynchronously, so the state-changed broadcast
     * resumes only a search this activity asked for.
     */
    boolean isWaitingBt = false;
    /**
     * Comma-prefixed list of MAC addresses already shown as buttons, for example ",mac1,mac2"
     * after two printers.
     */
    String foundPrintMac = "";
    /**
     * Accumulates "(name:mac)" for every device seen, printer or not, and is sent in the
     * discovery-finished event.
     */
    String foundBtName = "";

    private LinearLayout linearlayoutdevices;
    private ProgressBar progressBarSearchStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchbt);
        mActivity = this;

        progressBarSearchStatus = (ProgressBar) findViewById(R.id.progressBarSearchStatus);
        linearlayoutdevices = (LinearLayout) findViewById(R.id.linearlayoutdevices);
        btnSearch = (Button) findViewById(R.id.buttonSearch);
        btnSearch.setOnClickListener(this);
        btnSearch.setEnabled(true);

        // Registering here means the receiver listens from creation until onDestroy, including
        // while Bluetooth is being enabled.
        initBroadcast();
        savePrinter = new SavePrinter(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uninitBroadcast();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonSearch:
                if (!isSrarching) {
                    // 如果不是在搜索状态，那么开始搜索
                    isFound = false;
                    isStarted = false;
                    foundPrintMac = "";
                    foundBtName = "";
                    BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // With no Bluetooth adapter there is nothing to search, so the activity
                    // closes.
                    if (m_BluetoothAdapter == null) {
                        finish();
                        return;
                    }
                    if (!m_BluetoothAdapter.isEnabled()) {
                        //如果暂未打开蓝牙，尝试开启
                        if (!m_BluetoothAdapter.enable()) {
                            // enable() returned false, so turning Bluetooth on could not be
                            // started and the activity closes.
                            finish();
                            return;
                        }
                        // startDiscovery needs an enabled adapter: once it is on, the
                        // state-changed broadcast starts the search again.
                        if (!m_BluetoothAdapter.isEnabled()) {
                            //等待蓝牙开启
                            isWaitingBt = true;
                            return;
                        }
                    }

                    // Cancelling first ends any discovery already running, so the list cleared
                    // next is filled only by this scan.
                    m_BluetoothAdapter.cancelDiscovery();
                    //清空设备菜单
                    this.linearlayoutdevices.removeAllViews();
                    //搜索设备
                    m_BluetoothAdapter.startDiscovery();

                    // From here the same button acts as cancel, because isSrarching becomes true.
                    btnSearch.setText("取消");
                    progressBarSearchStatus.setVisibility(View.VISIBLE);
                    isSrarching = true;
                } else {
                    // 如果在搜索状态，那么停止
                    finish();
                }

                break;
        }
    }

    /**
     * 初始化蓝牙广播
     */
    private void initBroadcast() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // All four registered actions arrive here; the device extra is read up front but
                // is only used in the ACTION_FOUND branch, where it is null-checked.
                String action = intent.getAction();
                // 获取到蓝牙设备
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    if (device != null) {
                        String mac = device.getAddress();
                        String name = device.getName();
                        // Devices without a name, or whose name is just their MAC, are labelled
                        // "BT" so the lookup and the log entry still have a name.
                        if (name == null) {
                            name = "BT";
                        } else if (name.equals(mac)) {
                            name = "BT";
                        }
                        foundBtName += "(" + name + ":" + mac + ")";
                        // A device counts as a printer only when MainUi.printers.indexOf finds its
                        // name; other devices are only recorded in foundBtName.
                        if (MainUi.printers.indexOf(name) != -1) {
                            final String btName = name;
                            final String address = mac;

                            isFound = true;
                            Log.d("lyx", "找到打印机 " + btName);
                            // Discovery can report one device several times; this check adds one
                            // button per address.
                            if (foundPrintMac.indexOf(mac) == -1) {
                                foundPrintMac += "," + mac;
                                Button btn = new Button(context);

                                btn.setTextSize(20);
                                btn.setGravity(Gravity.CENTER);
                                btn.setText("点击连接此打印机\n " + mac);
                                btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Persists the address first, then on the UI thread
                                        // finishes the activity and hands the address to the
                                        // listener.
                                        savePrinter.saveBtPrinter(address);
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mActivity.finish();
                                                onPrinterSelectedListener.OnSelectedFinish(address);
                                            }
                                        });
                                    }
                                });
                                // Alpha 100 out of 255 makes the button background partly
                                // transparent.
                                btn.getBackground().setAlpha(100);
                                linearlayoutdevices.addView(btn);
                            }
                        }
                    }


                } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    // 蓝牙已开启，开始搜索
                    if (isWaitingBt && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                        // Only a change to STATE_ON while a search is pending resumes it. Clearing
                        // the flag and re-running onClick takes the normal start path now that the
                        // adapter is on, since isSrarching is still false.
                        isWaitingBt = false;
                        onClick(btnSearch);
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                    // Marks that this scan really started, which arms the not-found dialog below.
                    isStarted = true;
                    Log.d("lyx", "ACTION_DISCOVERY_STARTED");
                    EventLogReport.onEvent(context, EventName.searchBtPrinter, "ACTION_DISCOVERY_STARTED");

                    progressBarSearchStatus.setIndeterminate(true);
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    progressBarSearchStatus.setIndeterminate(false);
                    Log.d("lyx", "ACTION_DISCOVERY_FINISHED");
                    EventLogReport.onEvent(context, EventName.searchBtPrinter, "isFound=" + isFound + " " + foundBtName);
                    // isStarted blocks the dialog for a finish broadcast that arrives before any
                    // start is seen for this search, such as one from the discovery cancelled in
                    // onClick. Tapping OK on the dialog closes the activity.
                    if (!isFound && isStarted) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                MsgBoxDlig.show(SearchBTActivity.this, "没找到打印机\n请确认打印机是否开机", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                            }
                        });
                    }
                }

            }
        };
        intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * 反初始化蓝牙广播
     */
    private void uninitBroadcast() {
        // Guards against unregistering when initBroadcast never created a receiver.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }
}
