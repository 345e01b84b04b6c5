/*
 * Receives the empty result when no shortage rows exist, or an error message.
 */
package com.almera.db.utils;

import org.json.JSONArray;

public interface OnCheckKcFinish {

	public void onCheckFinish(JSONArray jsonArray);
	public void onCheckKcError(String errMsg);
}
