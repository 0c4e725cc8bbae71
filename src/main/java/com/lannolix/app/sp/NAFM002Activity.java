/*
 * Shows the stored mail list, refreshes it from the POP server and reads new mail aloud. onResume
 * reads the polling interval setting, restarts the Timer, opens the database and draws the list
 * from table rows alone. When the speech engine reports ready, and on each timer tick or Reload,
 * proc_mail runs three steps in order. It stores new messages from MailRecv3, skipping pairs of
 * sender address and date already present. It then redraws the newest rows and speaks mail whose
 * m_stat is still 0. Timer ticks run on a timer thread and post proc_mail to the main thread
 * through a Handler. mDb is opened in onResume and closed in onPause. Tapping a row marks it read
 * and opens the detail screen.
 */
package com.lannolix.app.sp;

import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lannolix.fw.AppConst;
import com.lannolix.fw.ComUtil;
import com.lannolix.fw.StringUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

public class NAFM002Activity extends ListActivity implements View.OnClickListener,
		SimpleCursorAdapter.ViewBinder,TextToSpeech.OnInitListener {
	private final String TAG = "NAFM002Activity";
	private StringUtil m_String = null;
	private ComUtil m_Util  		= null;
	private AppConst m_Const= null;
	// MenuのID
	private static final int MENU1_ID = Menu.FIRST;
	private static final int MENU2_ID = Menu.FIRST + 1;
		//一覧用
		static final int	COL_FIRST			= 0;
		/**
		 * These indexes follow the column order selected in build_list3 and proc_speak and the
		 * MatrixCursor built in build_list3; COL_STAT (5) is read by setViewValue.
		 */
		static final int	COL_ID		 		= 0;
		static final int	COL_FROM_NAME 	= 1;
		static final int	COL_SUBJECT 		= 2;
		static final int	COL_S_DATE 			= 3;
		static final int	COL_FROM_ADDR 	= 4;
		static final int	COL_STAT			= 5;
		//テーブル
		static final String	STR_COL_FROM_NAME="from_name";
		static final String	STR_COL_FROM_ADDR="from_addr";
		static final String	STR_COL_TO_ADDR	="to_addr";
		static final String	STR_COL_RET_ADDR	="ret_addr";
		static final String	STR_COL_CC_ADDR	="cc_addr";
		static final String	STR_COL_S_DATE		="s_date";
		static final String	STR_COL_SUBJECT	="subject";
		static final String	STR_COL_BODY_TEXT	="body_text";
		static final String	STR_COL_R_STAT		="r_stat";
		// データベース
		private SQLiteDatabase mDb;
		
		/**
		 * Must match TO one-to-one in length and order. from_addr and r_stat are in the cursor but
		 * not bound to views; r_stat only sets the typeface in setViewValue.
		 */
		public String[] FROM_LST= {
			"_id",
			STR_COL_FROM_NAME,
			STR_COL_SUBJECT,
			STR_COL_S_DATE} ;
		
		// タイマー間隔の単位（1分、ミリ秒）
		private final static int TIMER_PERIOD_MIN = 1000 * 60;
		
		/**
		 * Column positions build_list2 reads from the cursor that proc_list returns. Here
		 * FROM_ADDR is 1 and FROM_NAME is 2, unlike the COL_ order of the list cursor.
		 */
		private static final int ID = 0;
		private static final int FROM_NAME = 2;
		private static final int FROM_ADDR = 1;
		private static final int SUBJECT = 3;
		private static final int S_DATE = 4;
		private static final int TO_ADDR = 5;
		private static final int S_BODY = 6;
		private static final int R_STAT = 7;
		/**
		 * Checked by DrawNotifier on each tick. It is cleared when polling is set off and in
		 * onDestroy.
		 */
		private boolean mRunning;
		private Timer m_Timer =	null;
		
		private TextToSpeech 	m_TTS;
		private static final int[] TO = {R.id._id, 
				R.id.txt_row2_from,
				R.id.txt_row2_subject,
				R.id.txt_row2_date
				};
		
		public NAFM002Activity() {
			m_Const= new AppConst();
			m_Util    = new ComUtil();
			m_String= new StringUtil();
		}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nafm002);
		//メニュータイトル設定
		String s_ver = m_Util.comGet_VersionName(this, m_Const.APP_PKG_NAME);
		setTitle(m_Const.APP_NAME +  " v" + s_ver);
		//TTS生成
		m_TTS = new TextToSpeech(getApplicationContext(), this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 共通変数定義
		String s_tm = "";
		try {
			// プリファレンスの取得(SharedPreferences)
			// プリファレンス（Preferences）とは設定ファイルを保存する仕組み
			SharedPreferences common = this.getSharedPreferences(m_Const.KEY_PREF_USR, Context.MODE_PRIVATE);
			s_tm = common.getString(m_Const.KEY_FM005_TIME, "");
			//タイマー停止
			mRunning = false;
			timer_Stop();
			// An empty setting leaves mRunning false with no timer. A value matching none of the
			// branches sets mRunning true but starts no timer.
			if(s_tm.length() >0){				
				mRunning = true;
				if ( s_tm.equals( Integer.toString(m_Const.NUM_FM005_DLG_00 ))){
					mRunning = false;
				}
				else if( s_tm.equals( Integer.toString(m_Const.NUM_FM005_DLG_01 ))) {
					//5分
					timer_Start(5);
				}
				else if( s_tm.equals( Integer.toString(m_Const.NUM_FM005_DLG_02 ))) {										
					//10分
					timer_Start(10);
				}
				else if( s_tm.equals( Integer.toString(m_Const.NUM_FM005_DLG_03 ))) {
					//30分
					timer_Start(30);
				}
				else if( s_tm.equals( Integer.toString(m_Const.NUM_FM005_DLG_04 ) ) ) {
					//60分
					timer_Start(60);
				}
			}
			//テーブル接続
			MailDb_Helper h = new MailDb_Helper(getApplicationContext());
			// If the writable open throws, a read-only handle is used instead. The inserts and
			// updates done later need the writable one.
			try {
				mDb = h.getWritableDatabase();				
			} catch (SQLiteException e) {
				Log.e(TAG, e.toString());
				mDb = h.getReadableDatabase();
			}
			//画面作成
			build_list3();
		}
		catch(Exception e) {
			Log.d(TAG, e.getMessage());
		}		
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The timer and the database are stopped on every pause; onResume reopens the database
		// and starts the timer again for the stored interval.
		timer_Stop();
		mDb.close();
	}
	@Override
	public void onInit(int status) {
		if (TextToSpeech.SUCCESS == status) {
			try {
				// Speech is ready here, so the first fetch runs now because proc_speak needs
				// m_TTS.
				if( !mRunning ){
					mRunning = true;
				}
				proc_mail();
			}
			catch(Exception e){
				 Log.d(TAG, e.getMessage());
				 m_Util.showDialog(this, "", e.getMessage());
			}
		} else {
			System.out.println("Oops!");
		}
	}
	//メニューオプション表示
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		menu.add( Menu.NONE, MENU1_ID, Menu.NONE, "Reload");
		menu.add( Menu.NONE, MENU2_ID, Menu.NONE, "Setting");
		
		return (result);
	}
	// メニュー選択
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		try
		{
			switch (item.getItemId()) {
			case MENU1_ID:
				proc_mail();
				result = true;
				break;
			case MENU2_ID:
				// 設定画面へ遷移
				start_fm005();
				result = true;
				break;
			default:
				break;
			}
		}
		catch(Exception e) {					
			m_Util.showDialog(this,"", e.getMessage() );// エラーメッセージ					
		}
		// Items not handled above, or handled with an exception, go to the superclass.
		if(!result)	result = super.onOptionsItemSelected(item);
		return result;
    }  	
	//終了時
	@Override
	public void onDestroy(){
		mRunning = false;
		// Releases the speech engine; m_TTS is not used after this.
		m_TTS.shutdown();
		super.onDestroy();
	}	
	//タイマー開始
	private void timer_Start(int i_min) {
		if( m_Timer == null) {
			m_Timer = new Timer();
			// A delay of 0 runs the first fetch at once, then repeats every i_min minutes. For
			// example, 10 gives 600,000 ms.
			m_Timer.schedule( new DrawNotifier() , 0 , TIMER_PERIOD_MIN * i_min );
		}
	}
	//タイマー停止
	private void timer_Stop() {
		if( m_Timer != null) {
			m_Timer.cancel();
			m_Timer = null;
		}
	}
	//POP受信タイマー
	class DrawNotifier extends TimerTask {
		/**
		 * Built when timer_Start creates the task on the main thread, so posted work runs there,
		 * where the views and mDb are used.
		 */
		Handler handler = new Handler();
		@Override
		public void run() {
			if( mRunning ){
				handler.post(new Runnable() {
					@Override
					public void run() {
						try{
							//メール情報ロード
							proc_mail();							
						}
						catch (Exception e){
						}
					}
				});
			}
		}
	}
	//メール情報取得
	private Cursor fetch_Mail()
    {
		// Returns every row ordered by _id; the caller owns and must close the cursor.
		return mDb.query( m_Const.TBL_MAIL, 
				new String[] {
					"_id",
					STR_COL_FROM_NAME,
					STR_COL_SUBJECT,
					STR_COL_S_DATE,
					STR_COL_FROM_ADDR ,
					},
				null,
				null,
				null,
				null,
				"_id");
		
    }	
	//メール情報取得（POP）／表示
	private void proc_mail() throws Exception {
		try{			
			//メール情報ロード＆テーブルへ格納
			build_list2();
			//画面作成
			build_list3();
			//読み上げ処理			
			proc_speak();
		}
		catch(Exception e){
			throw e;
		}
	}
	//テーブル作成
	private void build_list2() throws Exception {
		try{	
			//共有プリファレンスの取得
			SharedPreferences common = this.getSharedPreferences(m_Const.KEY_PREF_USR,Context.MODE_PRIVATE);
			// プリファレンス取得：ユーザー/パスワード/POPサーバー
			String s_usr = common.getString(m_Const.KEY_USER_POP , "");
			String s_pass =common.getString(m_Const.KEY_PASS_POP , ""); 
			String s_sv = common.getString(m_Const.KEY_POP_SV , "");
			MailRecv3 m = new MailRecv3(s_usr, s_pass);
			// POPサーバーからメール一覧取得
			MatrixCursor c = m.proc_list(s_sv);			
			// An empty result from the server skips the loop and stores nothing.
			if (c.moveToFirst()) {
				do {
					String s_from 		= c.getString(FROM_ADDR);
					String s_from_nm 	= c.getString(FROM_NAME); 
					String s_sub 			= c.getString(SUBJECT);
					String s_date 		= c.getString(S_DATE);
					String s_to 			= c.getString(TO_ADDR);
					String s_body 		= c.getString(S_BODY);
					proc_add(s_from,s_from_nm,s_sub,s_date,s_to,s_body);
				}while(c.moveToNext());
			}
		}
		catch(Exception e){
            throw e;
		}
	}
	//一覧表示
	private void 	build_list3() throws Exception {
		try{			
			//SQL定義
			String sql="";
			sql += "select "; 
			sql +="_id, ";
			sql += STR_COL_FROM_NAME + ", ";
			sql += STR_COL_SUBJECT + ", ";
			sql += STR_COL_S_DATE + ", ";
			sql += STR_COL_FROM_ADDR+ ", ";
			sql += STR_COL_R_STAT;
			sql += " from tr_mail ";			
			// s_date is sorted as text. Its first eight characters are the year, month and day
			// digits compared in Is_dateToday, so text order follows that date order. At most
			// DB_MAX_REC rows are read.
			sql += "order by " + STR_COL_S_DATE + " DESC limit ";
			sql += Integer.toString(m_Const.DB_MAX_REC)+ ";";
			// SQLの実行/該当データ全取得 
			Cursor c = mDb.rawQuery(sql, null);
			//*****************************
			//date変換処理
			//*****************************
			String[] list = {
					"_id",
					STR_COL_FROM_NAME,
					STR_COL_SUBJECT,
					STR_COL_S_DATE,
					STR_COL_FROM_ADDR,
					STR_COL_R_STAT						
				};			
			// Copying into a MatrixCursor lets s_date be replaced by a formatted string while
			// keeping the same columns. SimpleCursorAdapter requires the _id column.
			MatrixCursor ma = new MatrixCursor( list);
			String s_id="";
			String s_from="";
			String s_sub="";
	        
	        if (c.moveToFirst()) {
	            do {
	            		s_id 		= c.getString(COL_ID);
	            		s_from 	= c.getString(COL_FROM_NAME);
	            		s_sub 	= c.getString(COL_SUBJECT);
	            		String s_date= c.getString(COL_S_DATE);
	            		//今日/過去判断
	            		if(Is_dateToday(s_date)) {
	            			
	            			s_date = m_String.comConv_ToDate(s_date,1);
	            		}
	            		else {
	            			s_date = m_String.comConv_ToDate(s_date,0);
	            		}
	            		String s_from_ad = c.getString(COL_FROM_ADDR);
	            		// Stored as int so setViewValue can read it from COL_STAT to pick the
	            		// typeface.
	            		int i_stat = c.getInt(COL_STAT);	            		
	            		Object[] s_row = { s_id, s_from, s_sub, s_date, s_from_ad, i_stat};
	            		ma.addRow(s_row);

	            } while (c.moveToNext());
	        }	      
	        // ListActivity自体がカーソルを管理する
	        startManagingCursor(c);
	        // リスト表示用アダプタの生成
			SimpleCursorAdapter adapter = new SimpleCursorAdapter( getApplicationContext(), R.layout.fm002_row, ma,
					FROM_LST,TO 	) ;
			// 行表示のカスタマイズ
			adapter.setViewBinder(this);
			// 画面表示   			
			setListAdapter(adapter);
		}
		catch (Exception e) {
			throw e;
		}		
	}
	//当日判定
	private boolean Is_dateToday(String src){
		boolean ret		= false;
		// Strings shorter than 8 characters are never today. Calendar.MONTH is zero-based, so 1 is
		// added before building the year, month and day string.
		if( src.length() >= 1){
			if( src.length() >= 8){
				String buff = src.substring(0, 8);
				//今日＆現在時刻
				GregorianCalendar c =  new GregorianCalendar();
				String s_yy = m_String.comConv_ZeroToStr(String.valueOf(c.get(Calendar.YEAR)), 4 );
				String s_mm = m_String.comConv_ZeroToStr(String.valueOf(c.get(Calendar.MONTH)+1), 2) ;
				String s_dd = m_String.comConv_ZeroToStr(String.valueOf(c.get(Calendar.DATE)), 2) ;
				String s_now = s_yy+ s_mm+ s_dd;
				if( s_now.equals(buff)){
					ret = true;
				}
			}
		}
		return ret;
	}
    //既読更新処理
    private void proc_update(String id){
			ContentValues values = new ContentValues();			
			values.put(STR_COL_R_STAT, 1);			
			// r_stat 1 makes setViewValue draw the row in normal weight.
			mDb.update(m_Const.TBL_MAIL, values, "_id = ?", new String[] { id });
    }
    //重複チェック
    private int proc_select(String s_from, String s_date){
    	int i_ct =0;
			// Sender address plus date string is the duplicate key. Two messages from one sender
			// with the same s_date are stored once.
			String sql = "select _id from tr_mail where from_addr =? and s_date=?;";
			String[] param = {s_from,s_date};
			// SQLの実行 
			Cursor c = mDb.rawQuery(sql, param);
			i_ct =c.getCount();
			c.close();
			Log.d(TAG, "i_ct=" +Integer.toString(i_ct));
    	return i_ct;
    }
    //読み上げ処理
	private void proc_speak() throws Exception {		
		try {
		// 読み上げ対象（未読み上げ）
		String sql="";
		sql="select _id, "; 
		sql += STR_COL_FROM_NAME + ", ";
		sql += STR_COL_SUBJECT + ", ";
		sql += STR_COL_S_DATE + ", ";
		sql += STR_COL_FROM_ADDR+ ", ";
		sql += STR_COL_R_STAT;
		sql += " from tr_mail ";
		// m_stat 0 marks rows not yet spoken; proc_add inserts new rows with 0.
		sql += "where m_stat=0 order by _id DESC;";
		// SQLの実行/該当データ全取得 
		Cursor c = mDb.rawQuery(sql, null);			
		String s_snd="";
		String s_from ="";
		String s_sub ="";
		String s_id   = "";
		int i_rec=0;
		if (c.moveToFirst()) {
            do {
            	s_from =c.getString(COL_FROM_NAME);
            	s_sub = c.getString(COL_SUBJECT);
            	s_id 	= c.getString(COL_ID);
            	// Each row is marked spoken inside the loop, so a later run will not announce it
            	// again.
            	proc_update_stat(s_id);
            	i_rec++;
            } while (c.moveToNext());
        }
		c.close();
		// After the loop, s_from and s_sub hold the last row visited. With _id DESC that is the
		// lowest _id still unspoken, and only that row is announced.
		if( i_rec > 0){
			if( s_from.length() >0){
				s_snd ="Mail from "+s_from;
				Log.d(TAG, "s_snd=" +s_snd);
				// 読み上げ								
				m_TTS.speak(s_snd, TextToSpeech.QUEUE_FLUSH, null);
			}
			if( s_sub.length() > 0){
				//5秒待つ（画面を止めず、読み上げキューで）
				m_TTS.playSilence(5000, TextToSpeech.QUEUE_ADD, null);
				m_TTS.speak(s_sub,  TextToSpeech.QUEUE_ADD, null);
			}
			
		}
		} catch (Exception e) {
			throw e;
		}
	}
	//読み上げ済み更新
	private void proc_update_stat(String s_id){
		ContentValues values = new ContentValues();
		values.put("m_stat", 1);
		mDb.update(m_Const.TBL_MAIL, values, "_id = ?", new String[] { s_id });		
	}
	//追加処理
	private String proc_add(String s_from,String s_from_nm,String s_sub,String s_date,String s_to,String s_body){
		String ret = "";
		Log.d(TAG, "proc_add:s_from=" +s_from);
		Log.d(TAG, "proc_add:s_date=" +s_date);
		
		// A match skips the insert, and "" is returned.
		if( proc_select(s_from, s_date) >0){
			//INSERTスキップ
		}
		else{
			//INSERT
			//登録要素をContentValuesに定義
			ContentValues values = new ContentValues();
			values.put(STR_COL_FROM_ADDR    , s_from);
			values.put(STR_COL_FROM_NAME    , s_from_nm);
			values.put(STR_COL_SUBJECT    	, s_sub );
			values.put(STR_COL_S_DATE    		, s_date );
			values.put(STR_COL_TO_ADDR		,s_to  );
			values.put(STR_COL_BODY_TEXT		, s_body );
			//receive stat
			values.put(STR_COL_R_STAT		, 0 );
			values.put("m_stat"		, 0 );
	
			//追加処理。追加時の主キー値が戻り値。
			long id = mDb.insert(m_Const.TBL_MAIL, null, values);		
			if( id  < 0 ) {
				//登録失敗
				Log.d(TAG, "addMemo NG" );
				ret ="";
			}
			else {
				//成功
				//戻り値更新
				ret = Long.toString(id);
			}
		}
		// Returns the new _id as text, or "" when skipped or failed; build_list2 ignores it.
		return ret;
	}
	//テキスト設定
	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		// trueを返すとここで表示済み、falseの場合はデフォルトで処理される
		switch( columnIndex ) {
		case COL_ID:
			TextView number = (TextView)view;
	        number.setText(cursor.getString(columnIndex));
			return true;
		case COL_FROM_NAME:
			TextView from_nm = (TextView)view;
			// Unread rows (r_stat 0) are bold; read rows use normal weight.
			if(  cursor.getInt(COL_STAT)== 0 ) {
				from_nm.setTypeface( Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
			}
			else{
				from_nm.setTypeface( Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
			}
			break;
		case COL_SUBJECT:
			TextView txt_sub = (TextView)view;
			if(  cursor.getInt(COL_STAT)== 0 ) {
				txt_sub.setTypeface( Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
			}
			else{
				txt_sub.setTypeface( Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
			}
			break;
		case COL_S_DATE:
			TextView txt_dt = (TextView)view;
			if(  cursor.getInt(COL_STAT)== 0 ) {
				txt_dt.setTypeface( Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
			}
			else{
				txt_dt.setTypeface( Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
			}
			break;
		}
		//テキストはデフォルト処理で設定する
		return false;
	}
	@Override
	public void onClick(View v) {
	}
	// 行選択時：既読更新＆詳細画面へ遷移
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// id is the row's _id value, which SimpleCursorAdapter takes from the _id column.
		super.onListItemClick(l, v, position, id);
		//*****
		//プリファレンス操作
		//*****
		SharedPreferences common = this.getSharedPreferences(m_Const.KEY_PREF_USR, Context.MODE_PRIVATE);
		// 編集モードを用意
		SharedPreferences.Editor editor = common.edit();
		// 選択IDを保存
		editor.putString(m_Const.KEY_FM002_ID, Long.toString(id));
		// Committed before the next screen starts, so the selected id is already stored.
		editor.commit();
		//更新処理
		this.proc_update(Long.toString(id));
		//詳細画面へ遷移
		start_fm003();
	}
	private void start_fm003() {
		// Intent(遷移)オブジェクトの生成
		Intent intent = new Intent(getApplicationContext(), NAFM003Activity.class);
		startActivity(intent);
	}
	private void start_fm005() {
		// Intent(遷移)オブジェクトの生成
		Intent intent = new Intent(getApplicationContext(), NAFM005Activity.class);
		startActivity(intent);
	}
}
