/*
 * Runs a print job on a Bluetooth receipt printer. print() stores the bill number and type,
 * switches Bluetooth on and reads the saved printer address. It then queues an open on the
 * executor, or queues a print at once if the link is already open. OnOpen queues the pending
 * print. A missing address or a failed open starts a search screen, and that screen's selection
 * callback calls print() again with the stored bill.
 */
package com.almera.printer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.almera.pandian.caigou.CaigouPrints;
import com.almera.pandian.caigoutuihuo.CaigouTuihuoPrints;
import com.almera.pandian.diaobodan.DiaoBoDanPrints;
import com.almera.pandian.lingshow.LingShowPrints;
import com.almera.pandian.pixiao.PixiaoPrints;
import com.almera.pandian.pixiaotuihuo.PixiaoTuihuoPrints;
import com.almera.pandian.zhengdingdan.ZhengdingPrints;
import com.lvrenyang.io.BTPrinting;
import com.lvrenyang.io.IOCallBack;
import com.lvrenyang.io.PosEx;
import com.lorravel.sdk.util.GLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DoPrint implements IOCallBack {

  /**
   * Bill-type codes for print()'s type argument; TaskPrint switches on them, and any other value
   * prints nothing yet still shows the result toast.
   */
  public static final int LINGSHOW = 0;
  public static final int PIXIAO = 1;
  public static final int PIXIAOTUIHUO = 2;
  public static final int CAIGOU = 3;
  public static final int CAIGOUTUIHUO = 4;
  public static final int DIAOBODAN = 5;
  public static final int ZHENGDING = 6;
  /**
   * Shared by the open, close and print tasks; onDestroy shuts it down, and tasks submitted after
   * that are rejected.
   */
  ExecutorService es = Executors.newScheduledThreadPool(30);
  PosEx mPos = new PosEx();
  BTPrinting mBt = new BTPrinting();
  Activity mContext;
  String selectedAddress = "";
  SavePrinter savePrinter;
  boolean isOpend = false;
  /**
   * Set when print() has to open the link first, so that OnOpen knows to queue the print once
   * connected.
   */
  boolean isOpenAndPrint = false;
  private String billNo = "";
  private int mType = LINGSHOW;

  private DoPrint(Activity context) {
    mPos.Set(mBt);
    mBt.SetCallBack(this);
    mContext = context;
    savePrinter = new SavePrinter(mContext);
  }

  /**
   * Builds a new instance on every call, so each caller owns its own link and pool and must call
   * onDestroy.
   */
  public static DoPrint getInstance(Activity context) {
    return new DoPrint(context);
  }

  public void onDestroy() {
    if (isOpend) {
      disconnect();
    }
    es.shutdown();
  }

  private void disconnect() {
    es.submit(new TaskClose(mBt));
  }

  private void connect(String mac) {
    Toast.makeText(mContext, "Connecting...", Toast.LENGTH_SHORT).show();
    es.submit(new TaskOpen(mBt, mac, mContext));
  }

  /**
   * Returns -2 when Bluetooth is off and cannot be switched on, -1 when no printer is saved (the
   * search screen opens instead), and 0 once a connect or print task is queued; 0 does not mean
   * printing has finished.
   */
  public int print(String billNumber, int type) {
    this.billNo = billNumber;
    this.mType = type;

    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    if (adapter != null) {
      if (!adapter.isEnabled()) {
        if (!adapter.enable()) {
          return -2;
        }
      }
    }

    selectedAddress = savePrinter.getBtPrinterMac();
    if (selectedAddress.equals("")) {
      selectPrinter();
      return -1;
    }
    if (!mBt.IsOpened()) {
      isOpenAndPrint = true;
      connect(selectedAddress);
    } else {
      isOpenAndPrint = false;
      es.submit(new TaskPrint(mPos));
    }

    return 0;
  }

  private void selectPrinter() {
    // API 23 and above gets the BLE search screen and older devices the classic one; both report
    // through the same listener.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // ble
      selectPrinterForAndroid6();
    } else { // bt
      selectPrinterForLoswLevel();
    }
  }

  private void selectPrinterForLoswLevel() {
    Intent intent = new Intent(mContext,SearchBTActivity.class);
    mContext.startActivity(intent);
    SearchBTActivity.onPrinterSelectedListener = onPrinterSelectedListener;

  }

  private void selectPrinterForAndroid6() {
    Intent intent = new Intent(mContext,SearchBLEActivity.class);
    mContext.startActivity(intent);
    // The static listener is set after startActivity, before the user can tap a device, because
    // the BLE screen reads it only inside a tap handler.
    SearchBLEActivity.onPrinterSelectedListener = onPrinterSelectedListener;
  }

  /**
   * The chosen address is not used directly: print() is retried with the stored billNo and mType
   * and rereads the address the search screen has just saved.
   */
  OnPrinterSelectedListener onPrinterSelectedListener = new OnPrinterSelectedListener() {
    @Override
    public void OnSelectedFinish(String address) {
      mContext.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          print(billNo, mType);
        }
      });
    }
  };

  @Override
  public void OnOpen() {
    isOpend = true;
    // The flag is cleared before submitting, so one successful open queues at most one print.
    if (isOpenAndPrint) {
      isOpenAndPrint = false;
      es.submit(new TaskPrint(mPos));
    }
  }

  @Override
  public void OnOpenFailed() {
    isOpend = false;
    // A failed open sends the user back to printer selection, moved onto the UI thread because it
    // starts an activity.
    mContext.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        selectPrinter();
      }
    });
  }

  @Override
  public void OnClose() {
    isOpend = false;
  }

  public class TaskOpen implements Runnable {
    BTPrinting bt = null;
    String address = null;
    Context context = null;

    public TaskOpen(BTPrinting bt, String address, Context context) {
      this.bt = bt;
      this.address = address;
      selectedAddress = address;
      this.context = context;
    }

    @Override
    public void run() {
      try {
        bt.Open(address, context);
      } catch (Exception e) {
        GLog.d(e.getMessage());
      }
    }
  }

  public class TaskClose implements Runnable {
    BTPrinting bt = null;

    public TaskClose(BTPrinting bt) {
      this.bt = bt;
    }

    @Override
    public void run() {
      bt.Close();
    }
  }

  public class TaskPrint implements Runnable {
    PosEx pos = null;

    public TaskPrint(PosEx pos) {
      this.pos = pos;
    }

    @Override
    public void run() {
      // Only this status query decides the toast text; the bill is printed whatever the query
      // returns.
      final boolean bPrintResult = pos.POS_RTQueryStatus(new byte[1], 1, 1000, 3);
      switch (mType){
        case LINGSHOW:
          LingShowPrints.printLingShow(mContext, pos, 1, billNo);
          break;
        case PIXIAO:
          PixiaoPrints.print(mContext, pos, 1, billNo);
          break;
        case PIXIAOTUIHUO:
          PixiaoTuihuoPrints.print(mContext,pos,1,billNo);
          break;
        case CAIGOU:
          CaigouPrints.print(mContext,pos,1,billNo);
          break;
        case CAIGOUTUIHUO:
          CaigouTuihuoPrints.print(mContext,pos,1,billNo);
          break;
        case DIAOBODAN:
          DiaoBoDanPrints.print(mContext,pos,1,billNo);
          break;
        case ZHENGDING:
          ZhengdingPrints.print(mContext,pos,1,billNo);
          break;
      }

      pos.GetIO().IsOpened();

      mContext.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(mContext.getApplicationContext(), bPrintResult ? "打印成功" : "打印失败",
              Toast.LENGTH_SHORT).show();
        }
      });
    }
  }
}
