/*
 * Callback through which a deleted ZhengdingRowData row is handed to a listener.
 */
package com.almera.pandian.zhengdingdan;

public interface ZhengdingRowDataDeleteListener {
  void onShowRowDataDeleted(ZhengdingRowData rowData);
}
