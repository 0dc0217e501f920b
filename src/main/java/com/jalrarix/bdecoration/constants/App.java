/*
 * Shared constants, grouped into nested static classes so callers write App.Category.SIGN or
 * App.UserInfoReqCode.REQ_SKIP. They cover broadcast intent action names, an app key, category
 * tags and int request codes.
 */
package com.jalrarix.bdecoration.constants;

public interface App {
    public final static String INTENT_ACTION_REFRESHLIST = "intent_action_refreshlist";
    public final static String INTENT_ACTION_SHOWNUM = "intent_action_shownum";
    public static final String INTENT_ACTION_SHOW_TOAST = "intent_action_show_toast";
    public static final String APP_KEY="community";
    public static final String PULL_ACCOUNT_PASSWORD="123456";
    public static class Category {
       public static final String INDEX = "index";
       public static final String SIGN = "sign";
       public static final String BIND_COMMUNITY="bind_community";//绑定小区
       public static final String BIND_XQB_PHONE="bind_xqb_phone";//绑定手机号
    }
    public static class UserInfoReqCode{
        /**
         * The request codes run one after another from 0x100 (256) to 0x105 (261), so each result
         * code is distinct. A new code should take the next unused value.
         */
        public static final int REQ_SKIP = 0x100 ;// 跳过
        public static final int REQ_SKILLED_STYLE = 0x101;// 擅长风格
        public static final int REQ_OTHER_STYLE =0x102;// 其他风格
        public static final int REQ_SKILLED_SPACE = 0x103;// 擅长空间
        public static final int REQ_OTHER_SPACE = 0x104;// 其他空间
        public static final int REQ_EXPERIENCE = 0x105;// 设计经验
    }
}
