/*
 * Callback that AdapterPixiaotuihuo calls with a row just before deleting it.
 */
package com.almera.pandian.pixiaotuihuo;

public interface PixiaoTuihuoRowDataDeleteListener {
	/**
	 * 行数据被删除时回调
	 */
	public void onShowRowDataDeleted(PixiaotuihuoRowData dataDeleted);
}
