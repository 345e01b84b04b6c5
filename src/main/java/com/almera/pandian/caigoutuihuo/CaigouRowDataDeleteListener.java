/*
 * Callback that receives a row just before the adapter removes it.
 */
package com.almera.pandian.caigoutuihuo;

public interface CaigouRowDataDeleteListener {

	abstract public void onShowRowDataDeleted(CaigouTuihuoRowData tuihuoRowData  );
}
