/*
 * Defines the gamedata table that DBStore uses as its command queue and chooses where the database
 * file lives. The constructor passes a full file path instead of a bare name to SQLiteOpenHelper,
 * so the database is opened at that path. onCreate builds the table the first time the file is
 * opened.
 */
package com.lorravel.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {
	//table name
    public static final String TABLE_NAME = "gamedata";
    public static final String ID= "id";//ID
    public static final String CREATETIME = "createtime";//创建时间
    public static final String URL = "url";//命令发送地址
    public static final String COMMAND = "command";//命令名称
    public static final String COMMANDDATA = "commanddata";//命令包数据
    public static final String RETRAYTIMES = "retrytimes";//对应命令已重试次数
    public static final int VERSION = 1;

    public MySQLiteOpenHelper(Context context) {

        super(context, getFilePath(context), null, VERSION);

    }
    private static String getFilePath(Context con) {
        // The package-name prefix gives each app its own file, e.g. package com.example.game
        // yields com.example.game_skyline.db.
        String DATABASE_NAME = con.getPackageName()+"_skyline.db";
        String retValue = "";
        try
        {
            // With external storage mounted, the file goes in a skyline_cache folder inside the
            // internal files directory; otherwise it goes directly in the files directory.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED))
            {
                File mCacheDir = new File(
                        con.getFilesDir(),
                        "skyline_cache");
                try
                {
                    if (!mCacheDir.exists())
                    {
                        mCacheDir.mkdir();
                    }
                    retValue = mCacheDir.toString();
                } catch (Exception e)
                {
                    return retValue;
                }
            } else
            {
                File file = con.getFilesDir();
                retValue = file.getAbsolutePath();
            }
            retValue = retValue + "/" + DATABASE_NAME;
        } catch (Exception e)
        {
        }
        return retValue;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Column order here differs from DBStore's SELECT, which does no harm because the reads
        // name their columns.
        String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + CREATETIME + " integer,"
                + URL + " text,"
                + COMMAND + " text,"
                + RETRAYTIMES + " integer,"
                + COMMANDDATA +" BLOB);";
        db.execSQL(CREATE_SQL);

    }

    /**
     * Empty, so a higher VERSION would leave an existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
