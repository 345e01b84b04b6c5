/*
 * Callback that receives the address of the printer the user picked on a search screen.
 */
package com.almera.printer;

public interface OnPrinterSelectedListener {
  void OnSelectedFinish(String macAddress);
}
