/*
 * Gives request classes a common base on WebAPI, plus the endpoint strings those requests use. The
 * constructor casts the given Context to an Activity and opens the login SharedPreferences file,
 * which isShopLogin reads to tell a shop account from other accounts. Each endpoint string is
 * built once, when the class is initialised, by appending a path to HOST.
 */
package cn.melveren.tvbusiness;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import cn.melveren.tvbusiness.common.webapi.WebAPI;

public  abstract class ApiUrl extends WebAPI{

    private Activity c;
    private SharedPreferences mLoginSP;

    public ApiUrl(Context context) {
        super(context);
        // The cast throws ClassCastException unless the Context passed in is an Activity, so
        // subclasses can only be built from an Activity.
        c= (Activity) context;
        mLoginSP=c.getSharedPreferences(AppSP.LOGIN_SHARED_PREFERENCES,Context.MODE_PRIVATE);
    }
    /**
     * True only when the stored account_type equals LOGIN_TYPE_SHOP. A missing entry reads as the
     * empty string and gives false, as does the supplier type.
     */
    public boolean isShopLogin(){
        return AppSP.LOGIN_TYPE_SHOP.equals( mLoginSP.getString("account_type",""));
    }

    public static String TOKEN = "111";

    /**
     * These fields are static but not final, and the strings below copy HOST when the class loads.
     * Reassigning ROOT_URL or HOST later therefore leaves every endpoint string unchanged.
     */
    public static String ROOT_URL = "http://shop-api.example";
    public static String HOST = ROOT_URL+"";
    public static String LOGIN = HOST + "/openapi/supplier_app_passport/login";//手机号密码登陆
    public static String CHECK_LOGIN = HOST+"/openapi/supplier_app_passport/check_login_status";//检验登陆状态
    public static String LOGIN_OUT = HOST+"/openapi/supplier_app_passport/logout";//退出登陆
    public static String RESET_PASSWORD = HOST+"/openapi/supplier_app_passport/updatepwd";//重置密码
    public static String GET_PLATFORM_CAT = HOST +"/openapi/supplier_app_category/get_cat_list";//获取平台分类
    public static String GET_BRAND_CAT =HOST +"/openapi/supplier_app_category/get_cat_brand_list";//获取品牌分类
    public static String GET_SELF_CAT =HOST +"/openapi/supplier_app_category/get_shop_cat_list";//店内分类
    public static String GET_FREIGHT_FEE=HOST+"/openapi/supplier_app_logistics/dlytmpl_getlist";//获取运费信息
    public static String UPLOAD_IMG_FILE = HOST +"/openapi/supplier_app_image/uploadImages";//上传图片
    public static String GET_GOOD_PROPERTY =HOST +"/openapi/supplier_app_item/get_attr_info";//获取商品属性
    public static String ADD_NEW_GOOD =HOST +"/openapi/supplier_app_item/item_store";//添加商品
    public static String EDIT_GOOD =HOST +"/openapi/supplier_app_item/edit";//编辑商品
    public static String EDIT_PROPE_GOOD =HOST +"/openapi/supplier_app_item/set_spec_index";//编辑商品属性列表
    public static String GET_SUPPILER_LIST =HOST +"/openapi/supplier_app_supplier/getSupplierList";//获取供货商列表
    public static String CHECK_QR_CODE =HOST +"/openapi/supplier_app_write/write";//二维码验证接口
    public static String MAIN_DATA =HOST +"/openapi/supplier_app_index/index";//首页数据
    public static String GET_GOODS_LIST =HOST +"/openapi/supplier_app_item/item_list";//商品列表接口
    public static String GET_QUAN_LIST =HOST +"/openapi/supplier_app_voucher/getVoucherList";//卡券列表
    public static String GET_ORDER_LIST =HOST +"/openapi/supplier_app_trade/getTradeList";//订单列表
    public static String GET_AFTERSALE_LIST =HOST +"/openapi/supplier_app_aftersales/getAftersalesList";//售后列表
    public static String GET_OFFER_LIST =HOST +"/openapi/supplier_app_supplier/getsupplierList";
    public static String QUAN_DETAIL =HOST +"/openapi/supplier_app_voucher/getVoucherDetail";//卡券详情
    public static String ORDER_DETAIL =HOST +"/openapi/supplier_app_trade/getTradeDetail";//订单详情
    public static String AFTERSALE_DETAIL =HOST +"/openapi/supplier_app_aftersales/getAftersalesDetail";//售后订单详情


    public static String  ROOT_METHOD_URL= "http://method-api.test.example";
    /**
     * S_HOST ends with a question mark, so query parameters such as a method name are appended
     * directly after it.
     */
    public static String S_HOST = ROOT_METHOD_URL+"/supplier/topapi?";

    public static String S_LOGIN_METHOD="user.login";

    public static String  B_HOST= ROOT_METHOD_URL+"";
    public static String B_LOGIN_METHOD="";
}
