/*
 * Shows one stored mail message, chosen by an id read from the user's shared preferences, and lets
 * the user delete it. onResume opens the database through the helper, reads the id into m_ID and
 * calls proc_select, which fills the header, subject and date text views and puts the body into
 * the list adapter. onPause closes the handle that onResume opened. The delete button asks for
 * confirmation, and Yes removes the row with that id and closes the activity. The click handlers
 * rely on mDb and m_ID, which are set in onResume.
 */
package com.lannolix.app.sp;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannolix.fw.AppConst;
import com.lannolix.fw.ComUtil;
import com.lannolix.fw.StringUtil;

import java.util.ArrayList;

public class NAFM003Activity extends ListActivity
									 implements View.OnClickListener {

	ArrayAdapter<String> mAdapter;
	private SQLiteDatabase mDb;
	/**
	 * Id of the message on screen, read in onResume and reused by proc_del, so the row deleted is
	 * the one that was shown.
	 */
	private String m_ID;

	private final String  TAG = "NAFM003Activity";
	private AppConst m_Const = new AppConst();
	private ComUtil  m_Util = new ComUtil();
	private StringUtil  m_String = new StringUtil();

	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nafm003);

		String s_ver = m_Util.comGet_VersionName(this, m_Const.APP_PKG_NAME);
		this.setTitle(m_Const.APP_NAME + " v" + s_ver );

		// Starts with an empty list that proc_select fills with one body string per matching row.
		mAdapter = new ArrayAdapter<String>(getApplicationContext(),
				R.layout.fm003_row, new ArrayList<String>());
		setListAdapter(mAdapter);

		ImageButton button = (ImageButton) findViewById(R.id.btn_fm003_del);
		button.setOnClickListener(this);

    }

    @Override
	protected void onResume() {
		super.onResume();

		// ------------------------------
		// 既存データの読み込み
		// ------------------------------
		try {
			MailDb_Helper h = new MailDb_Helper(getApplicationContext());
			try {
				// If the writable open throws, the error is logged and a readable handle is opened
				// instead, so the message can still be shown.
				mDb = h.getWritableDatabase();
			} catch(SQLiteException sql_e) {
				Log.e(TAG,  sql_e.toString());
				mDb = h.getReadableDatabase();
			}

			SharedPreferences common = getSharedPreferences(m_Const.KEY_PREF_USR, Context.MODE_PRIVATE
			);
			m_ID = common.getString(m_Const.KEY_FM002_ID, "");

			// Any exception from opening the database, reading preferences or the query ends up in
			// the catch below and is only logged, not shown to the user.
			proc_select(m_ID);

		} catch (Exception e2) {
			Log.d(TAG, e2.getMessage());
		}

	}

    @Override
	protected void onPause() {
		super.onPause();
		// Closes the handle opened in onResume; every resume opens a new one.
		mDb.close();
	}

	// ---------------------------------------------------------
	// クリックイベント処理
	// ---------------------------------------------------------
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_fm003_del) {
			// Nothing is deleted here; deletion waits for the Yes button of the dialog.
			disp_dialog("Delete Ok?");
		}
	}

	// ---------------------------------------------------------
	// ダイアログ表示処理(Yes or No)
	// ---------------------------------------------------------
	private void disp_dialog(String s_msg){
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("Warning!");
		b.setMessage(s_msg);
		b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			// ローカルDBデータ削除
			proc_del(m_ID);
			// Closes the screen right after the delete, so the user does not stay on a message
			// that has just been removed.
			finish();
			}
		});
		b.setNegativeButton("No"  , new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();}
		});
		b.show();
	}

	// ---------------------------------------------------------
	// DB削除処理
	// ---------------------------------------------------------
	private void proc_del(String id) {
		// The id is passed as a bound argument for the placeholder rather than joined into the SQL
		// text.
		mDb.delete(m_Const.TBL_MAIL, "_id = ?", new String[] {id});
	}

	// ---------------------------------
	// メール取得処理
	// ---------------------------------
	private void proc_select(String s_id) throws Exception {
		try{
			// SQLの準備
			String[] param = {s_id};
			// The column indexes 1 to 6 read below follow this select order; index 0, _id, is not
			// read.
			String sql = "select _id, from_addr, from_name, subject, to_addr ,body_text, s_date "
				+ " from tr_mail where _id =?;";

			Cursor c = mDb.rawQuery(sql, param);
			// onResume calls this each time, so the body shown last time is cleared first.
			mAdapter.clear();

			// Each matching row overwrites the header, subject and date views but appends its body
			// to the list, so with several rows the last row's header shows above every body.
			if (c.moveToFirst()) {
				do {
					String s_from_addr = c.getString(1);
					String s_from_nm = c.getString(2);
					String s_sub = c.getString(3);
					String s_to = c.getString(4);
					String s_body = c.getString(5);
					// CRLF line endings become plain LF before display.
					s_body = s_body.replace("\r\n", "\n");
					String s_date = c.getString(6);

					String buff = s_from_nm + "\n";
					buff += "To: " + s_to ;
					TextView txt_hd =
						(TextView) findViewById(R.id.txt_fm003_head);
					txt_hd.setText(buff);
					TextView txt_sub =
						(TextView) findViewById(R.id.txt_fm003_subject);
					txt_sub.setText(s_sub);

					// The date view shows the result of mode 4, then a space, then the result of
					// mode 1.
					String s_hhmm = m_String.comConv_ToDate(s_date, 1);
					String s_mmdd = m_String.comConv_ToDate(s_date, 4);
					TextView txt_dt =
						(TextView) findViewById(R.id.txt_fm003_date);
					txt_dt.setText(s_mmdd + " " + s_hhmm );

					addStringData(s_body);
				}while(c.moveToNext());
			}
			c.close();
		}catch (Exception e) {
			// Rethrown to onResume, which logs it.
			throw e;
		}
	}

	// ---------------------------------------------------------
	// 親データ追加処理処理
	// ---------------------------------------------------------
	private void addStringData(String src) {
		// Adds one list entry; proc_select clears the list before it adds the body again.
		mAdapter.add(src);
	}

}
