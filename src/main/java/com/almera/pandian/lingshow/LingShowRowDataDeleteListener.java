package com.almera.pandian.lingshow;

/**
 * Implementers receive the row that has just been taken out of the list.
 */
public interface LingShowRowDataDeleteListener {

	/**
	 * used to call back data when a data has been deleted
	 * */
    public void onShowRowDataDeleted(LingShowRowData data);
}
