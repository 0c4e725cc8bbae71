/*
 * Shows a fixed two-row menu built in memory and stores the user's choices in shared preferences.
 * init_proc builds a MatrixCursor with one row per entry and binds it through a
 * SimpleCursorAdapter, with this class as the view binder. onListItemClick tells the rows apart by
 * the _id value stored in the cursor. The first row opens a five-item dialog, and the tapped index
 * is saved under KEY_FM005_TIME. The second row saves "1" under KEY_FM005_MODE, starts
 * NAFM001Activity and closes this screen. The list is rebuilt on every resume.
 */
package com.lannolix.app.sp;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lannolix.fw.AppConst;
import com.lannolix.fw.ComUtil;
import com.lannolix.fw.StringUtil;

public class NAFM005Activity extends ListActivity
						implements  View.OnClickListener,
									SimpleCursorAdapter.ViewBinder {

	/**
	 * COL_ID matches the position of _id in the column list built in init_proc, so setViewValue
	 * binds only that column itself.
	 */
	static final int COL_ID = 0;
	static final int COL_TITLE = 1;
	static final int COL_FIRST = 0;
	static final int COL_STR2 = 2;

	/**
	 * View ids are matched to the column names by position: _id, then title, then the second
	 * string.
	 */
	private final static int[] TO = {R.id._id,
		R.id.lbl_fm05_tit, R.id.lbl_fm05_str2};

	private final String  TAG = "NAFM005Activity";
	private AppConst m_Const = new AppConst();
	private ComUtil  m_Util = new ComUtil();
	private StringUtil  m_String = new StringUtil();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nafm005);

		String s_ver = m_Util.comGet_VersionName(this, m_Const.APP_PKG_NAME);
		this.setTitle(m_Const.APP_NAME + " v" + s_ver );
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			init_proc();
		} catch(Exception e) {
			m_Util.showDialog(this, "Error", e.getMessage());
		}

	}


	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		// Returning false lets the adapter bind the title and second-string columns its default
		// way; only the _id column is set here, and true is returned for it.
		boolean retValue = false;

		switch (columnIndex) {
		case COL_ID:
			TextView number = (TextView) view;
			number.setText(cursor.getString(columnIndex));
			retValue = true;
			break;
		}

		return retValue;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id){
		super.onListItemClick(l, v, position, id);

		try {

			int i_buff;
			// The adapter takes this id from the cursor's _id column, so it equals
			// NUM_FM005_LST_01 or NUM_FM005_LST_02 as written in init_proc; any other value does
			// nothing.
			i_buff = (int) id;

			if ( i_buff == m_Const.NUM_FM005_LST_01) {
				disp_dialog();
			} else if ( i_buff == m_Const.NUM_FM005_LST_02) {
				SharedPreferences common = getSharedPreferences(
						m_Const.KEY_PREF_USR,
						Context.MODE_PRIVATE
				);
				SharedPreferences.Editor editor = common.edit();
				editor.putString(m_Const.KEY_FM005_MODE, "1");
				// commit writes synchronously, so the value is stored before NAFM001Activity is
				// started.
				editor.commit();
				start_fm001();
				// Finishing removes this menu, so going back from the next screen does not return
				// here.
				finish();
			}

		} catch (Exception e) {
			m_Util.showDialog(this, "Error", e.getMessage());
		}

	}

	// --------------------------------
	// 初期処理
	// --------------------------------
	private void init_proc() throws Exception {
		try {
			// SetListAdapter
			String[] list = {"_id",  "fm005_tit", "fm005_str2"};
			MatrixCursor ma = new MatrixCursor(list);

			String s_r01_tit = getResources().getString(R.string.str_fm005_row01_tit);
			String s_r01_s2 = getResources().getString(R.string.str_fm005_row01_str2);
			// Row ids are stored as decimal strings; the cursor parses them back to numbers when
			// the adapter asks for item ids.
			ma.addRow(new String[] {
				Integer.toString(m_Const.NUM_FM005_LST_01),
				s_r01_tit,
				s_r01_s2	});

			String s_r03_tit = getResources().getString(R.string.str_fm005_row03_tit);
			// The second row has an empty second string.
			ma.addRow(new String[] {
				Integer.toString(m_Const.NUM_FM005_LST_02),
				s_r03_tit, ""	});


			SimpleCursorAdapter adapter = new SimpleCursorAdapter(
					getApplicationContext(), R.layout.fm005_row,
					ma, list,
					TO
			);
			// The binder is set before the adapter is attached, so the first binding already uses
			// setViewValue.
			adapter.setViewBinder(this);

			setListAdapter(adapter);

		} catch (Exception e) {
			throw e;
		}

	}

	// ------------------------------
	// ユーザー・サーバー設定
	// ------------------------------
	private void start_fm001(){

		Intent intent
				= new Intent(getApplicationContext(), NAFM001Activity.class);

		// 他のActivity の呼び出し
		startActivity(intent);
	}

	// --------------------------------
	// ダイアログ処理
	// (主に、時間値の設定処理)
	// --------------------------------
	private void disp_dialog() throws Exception {
		try {

			// リソースから文字列の取り出し
			String s_dlg_tit = getResources().getString(R.string.str_fm005_dlg_tit);
			String s_dlg_00 = getResources().getString(R.string.str_fm005_dlg00);
			String s_dlg_01 = getResources().getString(R.string.str_fm005_dlg01);
			String s_dlg_02 = getResources().getString(R.string.str_fm005_dlg02);
			String s_dlg_03 = getResources().getString(R.string.str_fm005_dlg03);
			String s_dlg_04 = getResources().getString(R.string.str_fm005_dlg04);

			final CharSequence[] items =
				{ s_dlg_00, s_dlg_01, s_dlg_02, s_dlg_03, s_dlg_04 };

			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle(s_dlg_tit);

			// The listener gets the tapped index 0 to 4, and that index, not the text, is stored;
			// tapping the third entry stores "2".
			ad.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item ) {
					Log.d(TAG, String.format("%s is Selected", items[item]) );
					Log.d(TAG, String.format("%d =item", item));
					set_TimeVal(item);
				}
			});
			// The "Cancel" label sits on the positive button and only dismisses the dialog,
			// storing nothing.
			ad.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			ad.create();
			ad.show();
		} catch (Exception e) {
			throw e;
		}

	}

	// ------------------------------
	// 更新間隔時間値の設定
	// ------------------------------
	private void set_TimeVal(int id){
		SharedPreferences common = getSharedPreferences(m_Const.KEY_PREF_USR,
				Context.MODE_PRIVATE
		);
		SharedPreferences.Editor editor = common.edit();
		// The index is saved as a decimal string, for example "0" for the first entry.
		editor.putString(m_Const.KEY_FM005_TIME, Integer.toString(id));
		editor.commit();
	}

	/**
	 * Left empty; no view in this class is registered with this listener.
	 */
	@Override
	public void onClick(View v) {
	}

}
