/*
 * Callback contract receiving the CaigouRowData of a shown row reported as deleted.
 */
package com.almera.pandian.caigou;

public interface CaigouRowDataDeleteListener {

	public abstract void onShowRowDataDeleted(CaigouRowData rowData);
}
