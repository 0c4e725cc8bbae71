/*
 * Creates and versions the local SQLite file sp_mail.db, which holds one tr_mail table with a row
 * per mail: sender, recipients, subject, body text, a sent-date string and two integer status
 * columns that may not be null.
 */
package com.lannolix.app.sp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lannolix.fw.AppConst;

public class MailDb_Helper extends SQLiteOpenHelper {
	private AppConst m_Const = new AppConst();
	
	static final String DB = "sp_mail.db";
	static final String TAG = "MailDb_Helper";
	/**
	 * Raising this number makes the next open of an existing file call onUpgrade, which discards
	 * every stored row.
	 */
	static final int DB_VERSION = 5;
    
    private String TABLE =m_Const.TBL_MAIL;     
	static final String CREATE_TABLE =
			"create table " + "tr_mail"
					+ " (_id integer primary key autoincrement, "
					+
					" from_addr text null, "
					+"from_name text null, "
					+"to_addr text null, "
					+"cc_addr text null, "
					+"ret_addr text null, "
					+"subject text null, "
					+"body_text text null, "
					+"s_date text null, "
					+"r_stat integer not null, "
					+"m_stat integer not null "
					+");";
	
	
	static final String DROP_TABLE ="drop table " + "tr_mail"+";";
	public MailDb_Helper(Context context){	
		super(context, DB, null, DB_VERSION);
	}
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}
	/**
	 * Every version change, for example 4 to 5, drops the table and recreates it empty; nothing is
	 * migrated.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Version mismatch :" + oldVersion + " to " + newVersion);
		db.execSQL(DROP_TABLE);
		onCreate(db);
	}
}
