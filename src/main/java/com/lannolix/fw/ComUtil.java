/*
 * Small Android helpers that read an installed package's version name and show a message dialog
 * closed by one OK button.
 */
package com.lannolix.fw;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class ComUtil {
	
	public ComUtil()
	{
	}
	//バージョン名取得
	public String comGet_VersionName(Context context, String s_pkg) {
		try {
			return context.getPackageManager().getPackageInfo(s_pkg, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package name gives an empty string instead of an exception.
			return "";
		}
	}
	//メッセージ表示（OKボタンで閉じる）
	public void showDialog(Context context, String s_title, String s_msg) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setTitle(s_title);
		b.setMessage(s_msg);
		b.setPositiveButton("OK", null);
		b.show();
	}
}
