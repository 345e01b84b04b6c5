package com.almera.pandian.diaobodan;

/**
 * Implementers receive the row that has just been taken out of the list.
 */
public interface DiaoBoDanRowDataDeleteListener {

	/**
	 * used to call back data when a data has been deleted
	 * */
    public void onShowRowDataDeleted(DiaoBoDanRowData data);
}
