package com.lannolix.app.sp;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_menu_delete=0x7f020000;
        public static final int ic_menu_forward=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int kuc=0x7f020003;
    }
    public static final class id {
        public static final int _id=0x7f060000;
        public static final int btn_fm001_next=0x7f06000e;
        public static final int btn_fm003_del=0x7f06000f;
        public static final int lbl_fm001_pass=0x7f06000a;
        public static final int lbl_fm001_pop=0x7f06000c;
        public static final int lbl_fm001_title=0x7f060007;
        public static final int lbl_fm001_user=0x7f060008;
        public static final int lbl_fm05_str2=0x7f060006;
        public static final int lbl_fm05_tit=0x7f060005;
        public static final int txt_fm001_pass=0x7f06000b;
        public static final int txt_fm001_pop=0x7f06000d;
        public static final int txt_fm001_user=0x7f060009;
        public static final int txt_fm003_date=0x7f060012;
        public static final int txt_fm003_head=0x7f060010;
        public static final int txt_fm003_subject=0x7f060011;
        public static final int txt_row2_date=0x7f060003;
        public static final int txt_row2_from=0x7f060001;
        public static final int txt_row2_subject=0x7f060002;
        public static final int txt_row3_text=0x7f060004;
    }
    public static final class layout {
        public static final int fm002_row=0x7f030000;
        public static final int fm003_row=0x7f030001;
        public static final int fm005_row=0x7f030002;
        public static final int main=0x7f030003;
        public static final int nafm001=0x7f030004;
        public static final int nafm002=0x7f030005;
        public static final int nafm003=0x7f030006;
        public static final int nafm005=0x7f030007;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
        public static final int str_fm001_pass=0x7f050005;
        public static final int str_fm001_port=0x7f050007;
        public static final int str_fm001_sv=0x7f050006;
        public static final int str_fm001_title=0x7f050003;
        public static final int str_fm001_user=0x7f050004;
        public static final int str_fm005_dlg00=0x7f05000e;
        public static final int str_fm005_dlg01=0x7f05000f;
        public static final int str_fm005_dlg02=0x7f050010;
        public static final int str_fm005_dlg03=0x7f050011;
        public static final int str_fm005_dlg04=0x7f050012;
        public static final int str_fm005_dlg_tit=0x7f05000d;
        public static final int str_fm005_row01_str2=0x7f050009;
        public static final int str_fm005_row01_tit=0x7f050008;
        public static final int str_fm005_row02_str2=0x7f05000b;
        public static final int str_fm005_row02_tit=0x7f05000a;
        public static final int str_fm005_row03_tit=0x7f05000c;
        public static final int str_fm02_empty=0x7f050002;
    }
    public static final class style {
        public static final int val_m02_style=0x7f040000;
    }
}
