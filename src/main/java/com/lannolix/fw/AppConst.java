/*
 * Holds the app's shared values as public fields: result codes, stored-setting key names, numeric
 * selectors, order messages, server endpoint addresses, mail column names and mail table limits.
 */
package com.lannolix.fw;

import android.provider.BaseColumns;

public class AppConst  {
	/**
	 * None of these fields is static or final, so callers must build an AppConst to read them, and
	 * a reassigned field changes only that one instance.
	 */
	public String OK_CODE = "0";
	public String NG_CODE = "1";
	public String APP_NAME= "kuc.SP.mail";
	public String APP_PKG_NAME = "com.lannolix.app.sp";
	// key 
	public String KEY_USER_POP = "user_pop";
	public String KEY_PASS_POP = "pass_pop";
	public String KEY_POP_SV   = "pop_sv";
	public String KEY_PORT_POP = "port_pop";
	public String KEY_FM002_ID = "fm002_id";
	public String KEY_FM005_MODE = "fm005_mode";
	public String KEY_FM005_TIME = "fm005_time"; 
	
	/**
	 * The list selectors start at 1 and the dialog selectors start at 0, so the two sets of
	 * numbers overlap and are not interchangeable.
	 */
	public int NUM_FM005_LST_01 = 1;
	public int NUM_FM005_LST_02 = 2;
	public int NUM_FM005_DLG_00 = 0;
	public int NUM_FM005_DLG_01 = 1;
	public int NUM_FM005_DLG_02 = 2;	
	public int NUM_FM005_DLG_03 = 3;
	public int NUM_FM005_DLG_04 = 4;	
	
	public String STR_MSG_001 = "注文します、よろしいですか？";	
	public String STR_MSG_002 = "注文が完了しました。";	
	// URL
	public String URL_LOGIN="http://order-server.example/order/php/MAB001.php";
	public String URL_LIST ="http://order-server.example/order/php/MAB002.php";
	public String URL_TERM ="http://order-server.example/order/php/MAB004.php";
	public String URL_CAT_TOP="http://order-server.example/order/php/MAC001.php";
	public String URL_CAT_2ND="http://order-server.example/order/php/MAC002.php";
	public String URL_CAT_ITEM="http://order-server.example/order/php/MAC003.php";
	public String URL_CAT_ITEM2="http://order-server.example/order/php/MAC004.php";
	public String URL_UPDATE="http://order-server.example/order/php/MAC005.php";
	
	// preference
	public String KEY_PREF_USR = "com.kuc-arc-f.app.sp.nafm001_preferences";

	// mail
	public String[] FROM = {
			BaseColumns._ID, 
			"from_addr", 
			"from_name",
			"subject",
			"s_date",
			"to_addr",
			"body"
	};
	// db
	public String TBL_MAIL = "tr_mail";
	public int DB_MAX_REC = 100; //DBのmax record
	
	/**
	 * The constructor is empty because every value is set by a field initializer, and those
	 * initializers run again on each new instance.
	 */
	public AppConst()
	{
	}
}
