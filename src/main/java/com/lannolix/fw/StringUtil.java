/*
 * String helpers that pad a number with leading zeros and cut a yyyyMMddHHmmss stamp into date or
 * time text.
 */
package com.lannolix.fw;

public class StringUtil {
	
	public StringUtil()
	{
	}
	//先頭ゼロ埋め
	public String comConv_ZeroToStr(String src, int i_len) {
		String ret = src;
		// Input already at or over i_len comes back unchanged; "7" with i_len 3 gives "007".
		while (ret.length() < i_len) {
			ret = "0" + ret;
		}
		return ret;
	}
	//日付変換 src=yyyyMMddHHmmss (0:yyyy/MM/dd 1:HH:mm 4:MM/dd)、日付なし("")はそのまま
	public String comConv_ToDate(String src, int i_mode) {
		String ret = src;
		// Empty or short input, and any mode besides 0, 1 and 4, return src as is.
		if (src.length() < 14) {
			return ret;
		}
		if (i_mode == 0) {
			ret = src.substring(0, 4) + "/" + src.substring(4, 6) + "/" + src.substring(6, 8);
		}
		else if (i_mode == 1) {
			ret = src.substring(8, 10) + ":" + src.substring(10, 12);
		}
		else if (i_mode == 4) {
			ret = src.substring(4, 6) + "/" + src.substring(6, 8);
		}
		return ret;
	}
}
