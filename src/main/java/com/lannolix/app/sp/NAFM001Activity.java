/*
 * Acts as the entry screen that decides whether the user must enter POP connection details. On
 * each resume it reads the stored user, password and POP server from the private preference file.
 * If the settings flag equals "1", it copies those values into the text fields so they can be
 * edited. Otherwise, when all three are non-empty, it opens the mail list and closes itself. The
 * button trims the typed values and tests the connection with MailRecv3. Only on success does it
 * save them and go on to the mail list.
 */
package com.lannolix.app.sp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannolix.fw.AppConst;
import com.lannolix.fw.ComUtil;

public class NAFM001Activity extends Activity implements View.OnClickListener{
	private final String TAG = "NAFM001Activity";
	private ComUtil m_Util  = null;
	private AppConst m_Const= null;
	
	public NAFM001Activity() {
		//メンバー初期化
		m_Util	= new ComUtil();
		m_Const	= new AppConst();
	}
	@Override
	 public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nafm001);
	    String s_ver = m_Util.comGet_VersionName(this, m_Const.APP_PKG_NAME);
	    setTitle(m_Const.APP_NAME +  " v" + s_ver);		 
	    ImageButton button = (ImageButton)this.findViewById(R.id.btn_fm001_next);
		button.setOnClickListener(this);
	 }
	 @Override
	 protected void onResume() {
		super.onResume();
		try {
			String s_usr =""; // ローカル変数初期化			
			String s_pass="";
			String s_sv =""; // ローカル変数初期化
			// プリファレンスの取得(SharedPreferences)
			// プリファレンス（Preferences）とは設定ファイルを保存する仕組み
			SharedPreferences common = this.getSharedPreferences(m_Const.KEY_PREF_USR,Context.MODE_PRIVATE);
			// プリファレンス取得：ユーザー/パスワード/POPサーバー
			s_usr = common.getString(m_Const.KEY_USER_POP , "");
			s_pass =common.getString(m_Const.KEY_PASS_POP, ""); 
			s_sv = common.getString(m_Const.KEY_POP_SV , "");
	
			String s_mode = common.getString(m_Const.KEY_FM005_MODE, "");
			// Only the exact string "1" takes the edit branch. An empty value, "0" or anything
			// else falls to the auto-advance test below.
			if ((s_mode.length() > 0) && (s_mode.equals("1") )) {
				// テキストビュー定義＆ユーザーの設定
				TextView txt_usr = (TextView) findViewById(R.id.txt_fm001_user);
				txt_usr.setText(s_usr);
				// テキストビュー定義＆パスワードの設定
				TextView txt_pass = (TextView) findViewById(R.id.txt_fm001_pass);
				txt_pass.setText(s_pass);
				// テキストビュー定義＆POPサーバーの設定
				TextView txt_sv = (TextView) findViewById(R.id.txt_fm001_pop);
				txt_sv.setText(s_sv);
				//フラグ解除
				SharedPreferences.Editor editor = common.edit();
				// Resetting the flag to "0" makes the fields prefill once. On the next resume,
				// complete stored values skip straight to the list again.
				editor.putString(m_Const.KEY_FM005_MODE, "0");
				editor.commit();
			}
			else {		
				// ユーザー/パスワード/POPサーバー サイズ確認
				if (	(s_usr.length() > 0)&&
						(s_pass.length() > 0)&&
						(s_sv.length() > 0)
						) {
					// メール一覧画面へ遷移
					start_fm002();
					// Finishing removes this screen from the back stack, so Back from the mail
					// list does not return here.
					finish();
				}
			}
		}
		catch (Exception e) {
			m_Util.showDialog(this, "Error", e.getMessage());
		}
	}
	//クリックlistener
	@Override
	public void  onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_fm001_next:
			//次画面へ遷移する
			try {
				// テキストビューのユーザーの値取得
				TextView txt_usr = (TextView) findViewById(R.id.txt_fm001_user);
				String s_usr = txt_usr.getText().toString();
				// Trimming drops leading and trailing spaces before the values are checked and
				// saved.
				s_usr = s_usr.trim();
				
				// テキストビューのパスワードの値取得
				TextView txt_pass = (TextView) findViewById(R.id.txt_fm001_pass);
				String s_pass = txt_pass.getText().toString();
				s_pass = s_pass.trim();
				
				// テキストビューのPOPサーバーの値取得
				TextView txt_pop = (TextView) findViewById(R.id.txt_fm001_pop);
				String s_pop = txt_pop.getText().toString();
				s_pop = s_pop.trim();
				{
					MailRecv3 m = new MailRecv3(s_usr, s_pass);
					//接続チェック
					if( m.check_Connect(s_pop) ){
						// プリファレンス取得
						SharedPreferences common = this.getSharedPreferences(m_Const.KEY_PREF_USR, Context.MODE_PRIVATE);
						// 編集モードを用意
						SharedPreferences.Editor editor = common.edit();
						// 接続情報を保存
						editor.putString(m_Const.KEY_USER_POP, s_usr);
						editor.putString(m_Const.KEY_PASS_POP, s_pass);
						editor.putString(m_Const.KEY_POP_SV, s_pop);
						// commit writes synchronously, so the new values are in the file before
						// the list screen starts and reads them.
						editor.commit();					
						// 次画面へ遷移
						start_fm002();
						finish();
					}
				}
			}
			catch(Exception e) {						
				// Exceptions from reading the fields or from the connection check end up here and
				// are shown in a dialog titled "Error".
				m_Util.showDialog(this, "Error", e.getMessage());
			}
			break;
		}
	}
	//メール一覧画面へ遷移する。
	private void start_fm002() {
		// Intent(遷移)オブジェクトの生成
		Intent intent = new Intent(getApplicationContext(), NAFM002Activity.class);
		startActivity(intent);
	}
}
