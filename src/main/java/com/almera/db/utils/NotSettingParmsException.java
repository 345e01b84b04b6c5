/*
 * Checked exception raised when the database host or name settings are empty.
 */
package com.almera.db.utils;

public class NotSettingParmsException extends Exception {

	public NotSettingParmsException(String string) {
		super(string);
	}

}
