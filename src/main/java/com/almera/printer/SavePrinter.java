/*
 * Stores the chosen printer in a private SharedPreferences file named after the app package:
 * either a Bluetooth MAC address, or a network IP and port. Every method fetches the preferences
 * again, and the getters return an empty string when nothing has been saved, which DoPrint.print
 * treats as no printer chosen.
 */
package com.almera.printer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SavePrinter {

  Context context;

  public SavePrinter(Context context){
    this.context = context;
  }

  private SharedPreferences getShareUserPreferences(){
    return context.getSharedPreferences(context.getPackageName() + "_defaultprinter", Context.MODE_PRIVATE);
  }

  public void saveBtPrinter(String macAddr){
    SharedPreferences pre = getShareUserPreferences();
    SharedPreferences.Editor editor = pre.edit();
    editor.putString("btprintermac",macAddr);
    // commit() writes synchronously, so a getBtPrinterMac call made right afterwards already sees
    // the new address.
    editor.commit();
    Log.d("lyx","保存的地址是  "+macAddr);
  }

  public void saveNetPrinter(String ipAddr,String port){
    SharedPreferences pre = getShareUserPreferences();
    SharedPreferences.Editor editor = pre.edit();
    editor.putString("netprinterip",ipAddr);
    editor.putString("netprinterport",port);
    editor.commit();
  }

  public String getBtPrinterMac(){
    SharedPreferences pre = getShareUserPreferences();
    String macaddress = pre.getString("btprintermac","");
    Log.d("lyx","取出来的btprintermac "+macaddress);
    return macaddress;
  }

  public String getNetprinterIp(){
    SharedPreferences pre = getShareUserPreferences();
    return pre.getString("netprinterip","");
  }

  public String getNetPrinterPort(){
    SharedPreferences pre = getShareUserPreferences();
    return pre.getString("netprinterport","");
  }

}
