/*
 * Holds the names of the app's SharedPreferences files and keys, the two account-type values
 * stored under account_type, and two prompt texts for choosing start and end times.
 */
package cn.melveren.tvbusiness;

/**
 * SP相关
 */

public class AppSP {
    /**
     * Compared with the stored account_type by ApiUrl.isShopLogin.
     */
    public static String LOGIN_TYPE_SHOP="sysshop";
    public static String LOGIN_TYPE_SUPPLIER="syssupplier";

    public static String LOGIN_SHARED_PREFERENCES="user_logined_info_sp";

    public static String PUSH_SHARED_PREFERENCES="user_jiguang_push_sp";
    public static String PUSH_ENABLE="jiguang_push_enable";
    public static String PUSH_SOUND="jiguang_push_sound";
    public static String PUSH_SHAKE="jiguang_push_shake";
    public static String PUSH_QUIET="jiguang_push_quiet";

    public static String SHARED_PREFERENCES_APP_THEME = "915_business_app_theme";
    public static String SHARED_PREFERENCES_APP_THEME_SIMPLE = "915_business_app_theme_simple";

    public  static  String ADD_NEW_GOODS_START_TIME= "请选择起始时间";
    public  static  String ADD_NEW_GOODS_END_TIME="请选择截止时间";

}
