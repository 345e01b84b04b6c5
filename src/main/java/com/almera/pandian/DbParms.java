/*
 * Keeps three connection settings, a database name, password and IP, in a private preferences file
 * named from the package name. save writes all three together. Each getter reads one value,
 * falling back to a fixed default when nothing was saved.
 */
package com.almera.pandian;

import android.content.Context;
import android.content.SharedPreferences;

public class DbParms {
    /**
     * The context must stay usable for as long as this object is used, since every call opens the
     * preferences through it.
     */
    Context context;

    public DbParms(Context context) {
        this.context = context;
    }

    private SharedPreferences getShareUserPreferences() {
        return context.getSharedPreferences(context.getPackageName() + "_dbparms", Context.MODE_PRIVATE);
    }
    
    public void save(String dbname, String password, String ip) {
        SharedPreferences sharedPreferences = getShareUserPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("dbname", dbname);
        editor.putString("password", password);
        editor.putString("ip", ip);
        // The three values go through one editor and one commit, so they are stored together and
        // never half-updated by this method.
        editor.commit();
    }

    public String getDbname() {
        SharedPreferences sharedPreferences = getShareUserPreferences();
    	return sharedPreferences.getString("dbname", "ydpmsdb_dj_book");
    }

    public String getPassword() {
        SharedPreferences sharedPreferences = getShareUserPreferences();
    	return sharedPreferences.getString("password", "YOUR_DB_PASSWORD");
    }

    public String getIp() {
        SharedPreferences sharedPreferences = getShareUserPreferences();
    	// Unlike the other two getters, the IP falls back to an empty string when never saved.
    	return sharedPreferences.getString("ip", "");
    }
}
