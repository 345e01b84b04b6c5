/*
 * Screen that scans for Bluetooth LE devices and shows each one whose name MainUi.printers finds
 * as a button. The search button starts a scan, first switching Bluetooth on if needed; once a
 * scan is running, the same button closes the BLE link and leaves. Tapping a device button saves
 * its address through SavePrinter, stops the scan, finishes the screen and passes the address to
 * the static onPrinterSelectedListener.
 */
package com.almera.printer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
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
import com.lvrenyang.io.BLEPrinting;
import com.lvrenyang.io.IOCallBack;
import com.lvrenyang.io.Pos;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SearchBLEActivity extends Activity implements View.OnClickListener, IOCallBack, BluetoothAdapter.LeScanCallback {

  private static String TAG = "SearchBTActivity";
  private LinearLayout linearlayoutdevices;
  private ProgressBar progressBarSearchStatus;
  SearchBLEActivity mActivity;
  Button btnSearch;

  ExecutorService es = Executors.newScheduledThreadPool(30);
  Pos mPos = new Pos();
  BLEPrinting mBt = new BLEPrinting();

  /**
   * isFound records that a listed printer was seen; foundPrintMac is a comma-joined string of
   * addresses already shown, used so each device is added once.
   */
  boolean isFound = false;
  String foundPrintMac = "";
  /**
   * Set true in StartScan and never reset, so any later tap on the search button finishes the
   * screen instead of scanning again.
   */
  boolean isSrarching = false;

  SavePrinter savePrinter;

  /**
   * Static, so it is shared by every instance and outlives this activity; it must be set before a
   * device button is tapped, because the tap handler calls it directly.
   */
  public static OnPrinterSelectedListener onPrinterSelectedListener;

  public static class TaskClose implements Runnable {
    BLEPrinting bt = null;

    public TaskClose(BLEPrinting bt) {
      this.bt = bt;
    }

    @Override
    public void run() {
      bt.Close();
    }
  }

  public static int nPrintWidth = 384;
  public static boolean bCutter = false;
  public static boolean bDrawer = false;
  public static boolean bBeeper = true;
  public static int nPrintCount = 1;
  public static int nCompressMethod = 0;
  public static boolean bAutoPrint = false;
  public static int nPrintContent = 0;
  public static boolean bCheckReturn = false;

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
    savePrinter = new SavePrinter(this);
    mBt.SetCallBack(this);
  }

  @Override
  protected void onDestroy() {
    // Stopping the scan here keeps the adapter from calling onLeScan on a destroyed activity.
    StopScan();
    super.onDestroy();
  }

  private void StopScan() {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    if (adapter != null && adapter.isEnabled()) {
      progressBarSearchStatus.setIndeterminate(false);
      adapter.stopLeScan(this);
    }
  }

  private void StartScan() {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    if (adapter != null && adapter.isEnabled()) {
      isSrarching = true;
      linearlayoutdevices.removeAllViews();
      progressBarSearchStatus.setIndeterminate(true);
      progressBarSearchStatus.setVisibility(View.VISIBLE);
      adapter.startLeScan(this);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.buttonSearch:
        if (!isSrarching) {
          isFound = false;
          foundPrintMac = "";
          BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
          if (adapter == null) {
            SearchBLEActivity.this.finish();
            return;
          }
          if (!adapter.isEnabled()) {
            // enable() only requests the change and can return true while the adapter is still
            // turning on, which is why isEnabled is checked again.
            if (adapter.enable()) {
              // the scan starts once the adapter is switched on, checked without holding the UI thread
              if (!adapter.isEnabled()) {
                // Polls every 200 ms until the adapter reports on and then starts the scan, giving
                // up if the screen is finishing; for example, checks run at 200, 400 and 600 ms,
                // and the scan starts at the first check that finds it on.
                btnSearch.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    if (isFinishing()) {
                      return;
                    }
                    if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                      StartScan();
                    } else {
                      btnSearch.postDelayed(this, 200);
                    }
                  }
                }, 200);
                return;
              }

              Log.v(TAG, "Enable BluetoothAdapter");
            } else {
              // If the adapter refuses to switch on, the screen closes without a selection.
              SearchBLEActivity.this.finish();
              return;
            }

          }

          StartScan();
        } else {
          // Second-tap path: close the BLE link on the executor and leave without choosing a
          // printer.
          es.submit(new TaskClose(mBt));
          mActivity.finish();
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
    // Scan results are moved to the UI thread before any view is touched; a null device is
    // ignored.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (device != null) {
          final String address = device.getAddress();
          String name = device.getName();
          // Missing names, and names that only repeat the address, are shown as "BT".
          if (name == null)
            name = "BT";
          else if (name.equals(address))
            name = "BT";

          // Only devices whose name MainUi.printers finds get a button; all others are ignored.
          if (MainUi.printers.indexOf(name) != -1) {
            isFound = true;
            Log.d("lyx", "找到打印机 " + name);
            EventLogReport.onEvent(mActivity, "searchBtPrinter", "(" + name + ":" + address + ")");
            // A scan reports the same device many times; each new address is appended after a
            // comma, so foundPrintMac grows like ",A,B" and a later report of A adds no second
            // button.
            if (foundPrintMac.indexOf(address) == -1) {
              foundPrintMac += "," + address;
              Button btn = new Button(mActivity);
              btn.setText(name + ": " + address);
              for (int i = 0; i < linearlayoutdevices.getChildCount(); i++) {
                Button existbtn = (Button) linearlayoutdevices.getChildAt(i);
                if (existbtn.getText().equals(btn.getText())) {
                  return;
                }
              }
              btn.setTextSize(20);
              btn.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
              btn.setText("点击连接此打印机\n" + name + "(" + address + ")");
              btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                  // Saved before the callback, so the print() that DoPrint's listener calls finds
                  // this address in SharedPreferences.
                  savePrinter.saveBtPrinter(address);

                  mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      mActivity.StopScan();
                      mActivity.finish();
                      onPrinterSelectedListener.OnSelectedFinish(address);
                    }
                  });
                }
              });
              // Makes the button background partly transparent (alpha 100 out of 255).
              btn.getBackground().setAlpha(100);
              linearlayoutdevices.addView(btn);
            }
          }
        }
      }
    });
  }

  /**
   * This activity never opens the BLE link, so these IOCallBack methods have nothing to do.
   */
  @Override
  public void OnOpen() {
  }

  @Override
  public void OnOpenFailed() {
  }

  @Override
  public void OnClose() {
  }

}
