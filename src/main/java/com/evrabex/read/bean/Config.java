package com.evrabex.read.bean;

import android.content.Context;

/**
 * App-wide settings: the book server's URLs, the keys under which SharUtils stores the user,
 * and the context the screens last set.
 */
public class Config {
    /** The screen that last came up; SharUtils and the toasts use it. */
    public static Context mContext;
    /** The status a user or key answer carries when it is ok. */
    public static final String status = "1";
    /** The channel id sent as child_para_id. */
    public static final String CONFIG_STATIC = "1";
    public static final String WEIXIN_APPID = "wx5e1f0a7c3b2d4e68";
    /** The auto-buy flag sent with each chapter: "1" buys a paid chapter when the balance allows. */
    public static String HTTP_IS_PAY = "0";

    // SharUtils keys
    public static final String HTTP_USER_ID = "userid";
    public static final String HTTP_USER_KEY = "userkey";
    public static final String HTTP_USER_LOADING = "loading";
    public static final String HTTP_USER_IMG = "userimg";
    public static final String HTTP_BOOK_ID = "bookid";

    /** The book server; on this machine, the stand-in of stubs/book_server.py. */
    public static final String HTTP_BASE = "http://localhost:18765/api/";
    public static final String HTTP_USER_TUICHU = HTTP_BASE + "user_tuichu";
    public static final String HTTP_KEY = HTTP_BASE + "key";
    public static final String HTTP_USER_INF = HTTP_BASE + "user_inf";
    public static final String HTTP_BOOK_CITY = HTTP_BASE + "book_city";
    public static final String HTTP_BOOK_ZUIJINYUEDU = HTTP_BASE + "book_zuijinyuedu";
    public static final String HTTP_MU_LU = HTTP_BASE + "mu_lu";
    public static final String HTTP_ADD_BOOK = HTTP_BASE + "add_book";
    public static final String HTTP_BOOK_SPIRT = HTTP_BASE + "book_spirt";
    public static final String HTTP_BOOK_GOODLICK = HTTP_BASE + "book_goodlick";
    public static final String HTTP_APP_CITY = HTTP_BASE + "app_city";
    public static final String HTTP_TUIJIAN_BOOK = HTTP_BASE + "tuijian_book";
    public static final String HTTP_HUANYIHUAN = HTTP_BASE + "huanyihuan";
    public static final String HTTP_BANGDAN = HTTP_BASE + "bangdan";
    public static final String HTTP_TYPE = HTTP_BASE + "type";
    public static final String HTTP_TYPE_GENGDUO = HTTP_BASE + "type_gengduo";
    public static final String HTTP_SEARCH = HTTP_BASE + "search";
    public static final String HTTP_PAY = HTTP_BASE + "pay";
    public static final String HTTP_CHONGZHI = HTTP_BASE + "chongzhi";
    public static final String HTTP_DINGYUE = HTTP_BASE + "dingyue";
    /** A chapter's text for the reader; code 2 when it must be bought first. */
    public static final String HTTP_CHAPTER = HTTP_BASE + "chapter";
    /** WeChat sign-in: the auth code for the user it belongs to. */
    public static final String HTTP_WX_LOGIN = HTTP_BASE + "wx_login";
}
