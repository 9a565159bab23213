/*
 * Runs the main dashboard screen. It picks a light or dark layout from a theme preference and
 * hosts a WebView page that draws three gauges. It fills those gauges and three counters from a
 * POST whose JSON reply is parsed in mainApi and pushed into the page by updateMainUI, which
 * rebuilds the WebView and then makes two delayed JavaScript calls, first for ranges and then for
 * values. onResume rebuilds the whole screen when the stored theme has changed, re-running view
 * binding and init, and sends the request again on every resume. Clicks go through onClickBind to
 * other screens, and scan results come back by onActivityResult or an EventBus event.
 */
package cn.melveren.tvbusiness;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;
import cn.melveren.tvbusiness.common.eventbus.LogoutEvent;
import cn.melveren.tvbusiness.common.webapi.WebAPIListener;
import cn.melveren.tvbusiness.goods.GoodsListActivity;
import cn.melveren.tvbusiness.mine.PersonalCenterActivity;
import cn.melveren.tvbusiness.orders.OrdersListActivity;
import cn.melveren.tvbusiness.verification.QuanListActivity;
import cn.melveren.tvbusiness.verification.SmsCodeCheckActivity;

import com.hz.qrscan.activity.ScanActivity;
import com.hz.qrscan.activity.ScanBus;
import com.orhanobut.logger.Logger;
import com.pgyersdk.update.PgyUpdateManager;

import java.text.DecimalFormat;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 系统主界面
 */

public class MainActivity extends AppCompatActivity {

    /**
     * Request code for the camera permission asked before opening the scanner; a grant in
     * onRequestPermissionsResult opens the scanner directly.
     */
    public final static int REQUEST_PERMISSION_SCAN_QRCODE = 0x49;
    /**
     * Request code for the storage permission asked for on resume; a denial only shows a toast
     * about automatic updates.
     */
    public final static int REQUEST_PERMISSION_WRITE_STORAGE = 0x70;
    /**
     * Request code for starting the scanner for a result; onActivityResult forwards its
     * scan_result extra to the code check screen.
     */
    public final static int REQUEST_SCAN_QCODE_REQUEST = 20;

    //九宫格首页 入口数据接口
    private MainDataApi mainDataApi;

    /**
     * Filled by ButterKnife; ButterKnife.bind must run after each setContentView, or these fields
     * keep pointing at views of the replaced layout.
     */
    @Bind(R.id.tv_today_order_num) TextView todayOrderNumTv;
    @Bind(R.id.tv_all_order_num) TextView allOrderSumTv;
    @Bind(R.id.tv_quan_num) TextView quanSumTv;
    @Bind(R.id.iv_update_btn) ImageView webviewUpdateBtn;
    @Bind(R.id.tv_title_name) TextView businessTitleTv;
    @Bind(R.id.ll_webview_container) FrameLayout llwebViewContainer;

    private Animation rotateAnim;
    /**
     * Text parsed from the reply: the Sum strings go to setAllGaugeValue in the page, and the Num
     * strings go to the counters under the gauges.
     */
    private String todayOrderSum;
    private String todayOrderNum;
    private String allOrderSum;
    private String allOrderNum;
    private String quanSum;
    private String quanNum;
    //十进制 精度的格式转化
    private DecimalFormat decimalFormat;
    /**
     * The gauge WebView currently shown. inflaterWebView replaces it on every run, so the delayed
     * runnables read this field when they run rather than keeping an earlier reference.
     */
    private WebView mGaugeWebView;
    /**
     * Created together with the activity on the main thread, so runnables posted through it run on
     * the main thread and may touch views.
     */
    private android.os.Handler mHandler = new android.os.Handler();

    private WebSettings webSettings;

    private SharedPreferences themeSp;
    private SharedPreferences.Editor spEditor;
    /**
     * currentClearThemeTpye is the theme the layout was built with; reCheckAppThemeIsClear is the
     * latest stored value, which inflaterWebView also reads to choose the light or dark gauge
     * page.
     */
    private boolean currentClearThemeTpye;
    private boolean reCheckAppThemeIsClear;

    /**
     * Login data; account_type decides whether the shop or the supplier keys are used for push
     * tags and the title.
     */
    private SharedPreferences mLoginSP;
    /**
     * Set by a denied storage request so that the resume which closes its dialog does not ask again.
     */
    private boolean storagePermissionDenied;

    //主页面图表换肤 需要的控件
    private LinearLayout fourBtn1ll;
    /**
     * Background images of the four dark-theme tiles; they are assigned only in customerDarkTheme.
     */
    private ImageView fourBtn1Bg;
    private ImageView fourBtn2Bg;
    private ImageView fourBtn3Bg;
    private ImageView fourBtn4Bg;

    /**
     * The theme flag is read before setContentView because the layout itself differs per theme,
     * and a missing value counts as light. Binding follows so the fields point into that layout,
     * which init needs for llwebViewContainer. The EventBus registration pairs with the unregister
     * in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        themeSp = getSharedPreferences(AppSP.SHARED_PREFERENCES_APP_THEME, Context.MODE_PRIVATE);
        spEditor = themeSp.edit();

        currentClearThemeTpye = themeSp.getBoolean(AppSP.SHARED_PREFERENCES_APP_THEME_SIMPLE, true);
        reCheckAppThemeIsClear = currentClearThemeTpye;
        if (currentClearThemeTpye) {
            setContentView(R.layout.activity_main_light);
            customerLightTheme();
        } else {
            setContentView(R.layout.activity_main_dark);
            customerDarkTheme();
        }

        ButterKnife.bind(this);

        EventBus.getDefault().register(this);
        init();
    }


    /**
     * Builds a new gauge WebView from main_webview_layout and turns on JavaScript so the page can
     * run its gauge functions and call back through TV_Business_Api. It loads the light or dark
     * gauge page according to reCheckAppThemeIsClear, and LOAD_NO_CACHE makes each rebuild skip
     * the WebView cache. The WebView previously held in mGaugeWebView is kept in oldWebView only
     * until it has left the container and can be destroyed.
     */
    private void inflaterWebView() {
        WebView oldWebView = mGaugeWebView;
        mGaugeWebView = (WebView) LayoutInflater.from(this).inflate(R.layout.main_webview_layout, null);

        webSettings = mGaugeWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(false); //不支持缩放
        webSettings.setDisplayZoomControls(true);

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The page reaches showToast under the JavaScript name TV_Business_Api.
        mGaugeWebView.addJavascriptInterface(new WebAppInterface(this), "TV_Business_Api");

        mGaugeWebView.setInitialScale(100);
        if (reCheckAppThemeIsClear) {
            mGaugeWebView.loadUrl("file:///android_asset/homeWeb/gauge-car-light2.html");
        } else {
            mGaugeWebView.setBackgroundResource(R.mipmap.home_dark_top);
            mGaugeWebView.loadUrl("file:///android_asset/homeWeb/gauge-car-dark.html");
        }
        // Clearing the container first keeps exactly one gauge WebView in it when this runs again
        // from updateMainUI or after a theme switch; the WebView it held is destroyed.
        llwebViewContainer.removeAllViews();
        if (oldWebView != null) {
            oldWebView.destroy();
        }
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        llwebViewContainer.addView(mGaugeWebView, lp);

    }

    /**
     * Runs from onCreate and again after each theme switch in onResume, so its WebView build,
     * update registration, push setup and tags are repeated on a switch. It sets mLoginSP and
     * decimalFormat, which mainApi's reply handling needs, before onResume sends the first
     * request.
     */
    private void init() {
        inflaterWebView();

        //Pgy 自动更新
        PgyUpdateManager.setIsForced(false); //设置是否强制更新
        PgyUpdateManager.register(this, "cn.melveren.tvbusiness.fileprovider");

        mLoginSP = getSharedPreferences(AppSP.LOGIN_SHARED_PREFERENCES, Context.MODE_PRIVATE);

        mainDataApi = new MainDataApi(MainActivity.this);

        //极光推送的初始化。
        JPushInterface.init(this);
        JPushInterface.resumePush(this);

        // Push tags join the account type and the matching id: account_type sysshop with shop_id
        // 12 gives the tag sysshop_12 under sequence 1. Any other type uses supplier_id under
        // sequence 2, and a missing type yields a tag that begins with an underscore.
        if ("sysshop".equals(mLoginSP.getString("account_type", ""))) {
            HashSet<String> tags = new HashSet<>();
            tags.add(mLoginSP.getString("account_type", "") + "_" + mLoginSP.getString("shop_id", ""));

            JPushInterface.setTags(this, 1, tags);
        } else {
            HashSet<String> tags = new HashSet<>();
            tags.add(mLoginSP.getString("account_type", "") + "_" + mLoginSP.getString("supplier_id", ""));
            JPushInterface.setTags(this, 2, tags);
        }


        //初始化数字化format
        decimalFormat = new DecimalFormat("#.00");

        // Asks the page to set up its gauges before any ranges or values are sent.
        mGaugeWebView.loadUrl("javascript:initAllGauges()");


    }

    //重新扫码 或者输入核销码 验证跳转
    @Subscribe
    public void onMessageEvent(ScanBus event) {
        // A scan result or re-entered code posted on the EventBus opens the code check screen with
        // the event type as scan_result, after showing that value in a toast.
        Intent i = new Intent(MainActivity.this, SmsCodeCheckActivity.class);
        i.putExtra("scan_result", event.getEventType());
        Toast.makeText(MainActivity.this, event.getEventType(), Toast.LENGTH_SHORT).show();
        startActivity(i);
    }

    @Subscribe
    public void onMessageEvent(LogoutEvent event) {
        // Only a LogoutEvent carrying true closes this screen; false is ignored.
        if (event.isLogoutBool()) {
            Log.e("mainPage", "logout");
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregistering pairs with onCreate's register, so the bus holds no reference to the
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Storage permission is checked on resume, so a denial is asked for again the next time
        // the screen returns, but not on the resume that closes the denied dialog.
        if (storagePermissionDenied) {
            storagePermissionDenied = false;
        } else {
            permissionCheck();
        }

        reCheckAppThemeIsClear = themeSp.getBoolean(AppSP.SHARED_PREFERENCES_APP_THEME_SIMPLE, true);

        // Example: the layout was built light (current true) and the setting now reads false. The
        // layout switches to dark, and the screen is rebound, sized for dark and fully
        // re-initialised with a new WebView. When the two values agree nothing is rebuilt.
        if (!reCheckAppThemeIsClear && currentClearThemeTpye) {
            currentClearThemeTpye = false;
            setContentView(R.layout.activity_main_dark);
            ButterKnife.bind(this);
            customerDarkTheme();
            init();
            Log.e("theme_update", "clear_dark");
        } else if (reCheckAppThemeIsClear && !currentClearThemeTpye) {
            currentClearThemeTpye = true;
            setContentView(R.layout.activity_main_light);
            ButterKnife.bind(this);
            customerLightTheme();
            init();
            Log.e("theme_update", "clear_dark");
        }

        // Sent on every resume, so returning from another screen refreshes the gauges and
        // counters.
        mainApi();
    }


    private void customerLightTheme() {
        // The light layout needs only the placeholder WebView reference, which inflaterWebView
        // then replaces.
        mGaugeWebView = (WebView) findViewById(R.id.wv_home_webView);
    }

    /**
     * Sizes the four dark tile backgrounds from the goods tile's natural height. Measuring with
     * UNSPECIFIED specs gives a height before layout has run. Each image becomes a square of 1.2
     * times that height, truncated, so 57 px gives 68 px.
     */
    private void customerDarkTheme() {
        mGaugeWebView = (WebView) findViewById(R.id.wv_home_webView);
        fourBtn1Bg = (ImageView) findViewById(R.id.iv_four_btn1_bg);
        fourBtn2Bg = (ImageView) findViewById(R.id.iv_four_btn2_bg);
        fourBtn3Bg = (ImageView) findViewById(R.id.iv_four_btn3_bg);
        fourBtn4Bg = (ImageView) findViewById(R.id.iv_four_btn4_bg);

        fourBtn1ll = (LinearLayout) findViewById(R.id.ll_item_goods_manage);
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        fourBtn1ll.measure(w, h);
        int llHeight = fourBtn1ll.getMeasuredHeight();

        ViewGroup.LayoutParams lpImage = fourBtn1Bg.getLayoutParams();

        lpImage.width = (int) (llHeight * 1.2);
        lpImage.height = (int) (llHeight * 1.2);

        fourBtn1Bg.setLayoutParams(lpImage);

        lpImage = fourBtn2Bg.getLayoutParams();
        lpImage.width = (int) (llHeight * 1.2);
        lpImage.height = (int) (llHeight * 1.2);
        fourBtn2Bg.setLayoutParams(lpImage);

        lpImage = fourBtn3Bg.getLayoutParams();
        lpImage.width = (int) (llHeight * 1.2);
        lpImage.height = (int) (llHeight * 1.2);
        fourBtn3Bg.setLayoutParams(lpImage);


        lpImage = fourBtn4Bg.getLayoutParams();
        lpImage.width = (int) (llHeight * 1.2);
        lpImage.height = (int) (llHeight * 1.2);
        fourBtn4Bg.setLayoutParams(lpImage);

    }


    private void permissionCheck() {

        //需要动态检查的权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Asked only when the permission is missing; the answer arrives in
            // onRequestPermissionsResult under REQUEST_PERMISSION_WRITE_STORAGE.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_WRITE_STORAGE);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as after an interrupted request, counts as a denial for both
        // codes. A camera grant opens the scanner with startActivity rather than for a result, so
        // that scan does not reach onActivityResult.
        switch (requestCode) {
            case REQUEST_PERMISSION_SCAN_QRCODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //Permission Granted
                    //扫描二维码
                    Intent intent = new Intent(this, ScanActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "扫码需要拍照权限哦~\n请再次点击以授权", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_PERMISSION_WRITE_STORAGE:
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    storagePermissionDenied = true;
                    Toast.makeText(this, "自动更新需要相应权限哦~\n请授予访问本地储存权限", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    //初始化 九宫格 点击事件
    @OnClick({R.id.rl_item_smscode_check, R.id.rl_item_scan_check, R.id.rl_item_goods_manage, R.id.rl_item_orders_manage,
            R.id.iv_update_btn, R.id.iv_personal_center_btn, R.id.iv_im_sms_btn, R.id.ll_test_gauge1, R.id.ll_test_gauge2, R.id.ll_test_gauge3,
            R.id.ll_today_quan, R.id.ll_all_order, R.id.ll_today_order})
    public void onClickBind(View v) {
        // Each gauge shares a case with the stat row below it, so both open the same list.
        switch (v.getId()) {
            case R.id.rl_item_smscode_check: {
                //短信验证码验证
                Intent intent = new Intent(this, SmsCodeCheckActivity.class);
                startActivity(intent);
                break;
            }

            case R.id.rl_item_scan_check: {
                // Without camera permission this click only asks for it; with permission the
                // scanner starts for a result, and its text comes back in onActivityResult.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) { //permission denied
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_SCAN_QRCODE);
                } else {
                    //扫描二维码
                    Intent intent = new Intent(this, ScanActivity.class);
                    startActivityForResult(intent, REQUEST_SCAN_QCODE_REQUEST);
                }
                break;
            }

            case R.id.rl_item_goods_manage: {
                //进入商品信息
                Intent intent = new Intent(this, GoodsListActivity.class);
                startActivity(intent);
                break;
            }

            case R.id.rl_item_orders_manage: {//进入订单界面
                Intent intent = new Intent(this, OrdersListActivity.class);
                startActivity(intent);
                break;
            }

            case R.id.iv_update_btn:

                // Refresh sends a new request and spins the button. The spin is cleared after 2400
                // ms and is not tied to the reply, so it stops whether or not the reply has
                // arrived.
                mainApi();

                rotateAnim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.scan_btn_rotate);
                rotateAnim.setStartOffset(0);
                //设置动画结束后保留结束状态.
                rotateAnim.setFillAfter(true);

                if (webviewUpdateBtn != null) {
                    webviewUpdateBtn.setAnimation(rotateAnim);
                    webviewUpdateBtn.startAnimation(rotateAnim);
                }

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webviewUpdateBtn.clearAnimation();
                    }
                }, 2400);

                break;

            case R.id.iv_personal_center_btn: {//进入个人中心
                Intent intent = new Intent(this, PersonalCenterActivity.class);
                startActivity(intent);
                break;
            }

            case R.id.iv_im_sms_btn: {
                Toast mToast = Toast.makeText(getApplicationContext(), "IM客服即将上线 敬请期待", Toast.LENGTH_SHORT);
                mToast.setGravity(Gravity.TOP, 0, 0);

                mToast.show();

                break;
            }

            // Today's gauge and row open the order list with isToday set; the all-orders pair
            // opens the same list without the extra.
            case R.id.ll_test_gauge1:
            case R.id.ll_today_order: {
                Intent intent = new Intent(this, OrdersListActivity.class);
                intent.putExtra("isToday", true);
                startActivity(intent);
                break;
            }

            case R.id.ll_test_gauge2:
            case R.id.ll_all_order: {
                Intent intent = new Intent(this, OrdersListActivity.class);
                startActivity(intent);
                break;
            }

            case R.id.ll_test_gauge3:
            case R.id.ll_today_quan: {
                Intent intent = new Intent(this, QuanListActivity.class);
                startActivity(intent);
                break;
            }

            default: {
                break;
            }
        }
    }


    //处理各个intent返回的数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_SCAN_QCODE_REQUEST: {
                // Only a RESULT_OK scan is forwarded; a cancelled scan does nothing.
                if (resultCode == RESULT_OK) { //返回的数据
                    Intent i = new Intent(MainActivity.this, SmsCodeCheckActivity.class);
                    i.putExtra("scan_result", data.getStringExtra("scan_result"));
                    startActivity(i);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * 订单，券数据接口 处理
     */
    private void mainApi() {
        // The reply is read only in onSuccess. onStart, onFinish and onFail are empty, so a failed
        // request leaves the last shown values in place.
        mainDataApi.doHttpPost(new WebAPIListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(String result) {
                Logger.json(result);
                try {
                    JSONObject rootObj = new JSONObject(result);
                    // A non-zero error skips every update. Each of the three blocks reads
                    // new_trade as a count and payed_fee as an amount.
                    if (rootObj.getInt("error") == 0) {
                        JSONObject messObj = rootObj.getJSONObject("message");
                        //今日订单
                        JSONObject todayOrderObj = messObj.getJSONObject("today_trade");
                        todayOrderNum = "" + todayOrderObj.getInt("new_trade");
                        double tempTodayOrder = 0;
                        // A JSON null payed_fee prints as the string null, so the amount shows as
                        // 0 and that gauge's range keeps its earlier value, which starts empty.
                        if (!"null".equals(todayOrderObj.get("payed_fee").toString()) && todayOrderObj.get("payed_fee") != null) {
                            tempTodayOrder = todayOrderObj.getDouble("payed_fee");
                            // Amounts above 10000 are shown in units of ten thousand with two
                            // decimals: 12345 becomes 1.2345 and then 1.23, and 5 becomes 5.00.
                            // The # pattern prints no leading zero, so 0.5 becomes .50.
                            todayOrderSum = decimalFormat.format(tempTodayOrder > 10000 ? tempTodayOrder / 10000 : tempTodayOrder);
                            todayOrderRange = getMaxRange(tempTodayOrder);
                        } else {
                            todayOrderSum = "0";
                        }
                        //总收益订单
                        double tempAllOrder = 0;
                        JSONObject allOrderObj = messObj.getJSONObject("all_trade");
                        allOrderNum = "" + allOrderObj.getInt("new_trade");
                        if (!"null".equals(allOrderObj.get("payed_fee").toString()) && allOrderObj.get("payed_fee") != null) {
                            tempAllOrder = allOrderObj.getDouble("payed_fee");
                            allOrderSum = decimalFormat.format(tempAllOrder > 10000 ? tempAllOrder / 10000 : tempAllOrder);
                            allOrderRange = getMaxRange(tempAllOrder);
                        } else {
                            allOrderSum = "0";
                        }
                        //今日验券信息
                        double tempTodayQuan = 0;
                        JSONObject quanObj = messObj.getJSONObject("today_write");
                        quanNum = "" + quanObj.getInt("new_trade");

                        if (!"null".equals(quanObj.get("payed_fee").toString()) && quanObj.get("payed_fee") != null) {
                            tempTodayQuan = quanObj.getDouble("payed_fee");
                            quanSum = decimalFormat.format(tempTodayQuan > 10000 ? tempTodayQuan / 10000 : tempTodayQuan);

                            quanRange = getMaxRange(tempTodayQuan);
                        } else {
                            quanSum = "0";
                        }
                        //更新UI
                        updateMainUI(tempAllOrder > 10000, tempTodayOrder > 10000, tempTodayQuan > 10000);
                    }
                } catch (Exception e) {
                    // Any exception, such as a missing key, stops parsing. Fields set before it
                    // keep their new values, but updateMainUI is not called.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int errCode, String errMessage) {

            }
        });
    }

    //仪表盘的最大值 1.最高位为0时取(最高位+1)×10的位数；2.否则取最高位的2倍×10的位数；
    private String getMaxRange(double tempDouble) {
        // Turns the integer part into a gauge maximum. i counts the digits minus one, m is 10 to
        // the i, and topNum is the leading digit. The result is twice the leading digit times 10
        // to the i, or 1 when the integer part is 0. Example: 3456 gives i 3 and topNum 3, so the
        // result is 6000.0. For 25000 the result is 40000, which is divided to 4.0 because the
        // amount is above 10000, matching the ten-thousand display.
        String tempSun;
        double maxRangeTemp;

        int tempInt = (int) tempDouble;
        int m = 1;
        int i;
        int topNum;
        // The cast truncates log10, so 1000 gives 3 and 999 gives 2. For 0 the loop never runs,
        // leaving m at 1 and i at 0.
        for (i = 0; i < (int) Math.log10(tempInt); i++) {
            m *= 10;
        }
        topNum = tempInt / m;

        if (topNum == 0) {
            maxRangeTemp = (topNum + 1) * ((int) Math.pow(10, i));
        } else {
            maxRangeTemp = topNum * 2 * ((int) Math.pow(10, i));
        }

        tempSun = tempDouble > 10000 ? maxRangeTemp / 10000 + "" : maxRangeTemp + "";

        return tempSun;
    }

    /**
     * Rebuilds the gauge WebView, then sets the title and counters at once. After 2000 ms it sends
     * the ranges and unit labels, and after 3000 ms the values, so the ranges reach the page
     * before the values.
     */
    private void updateMainUI(boolean isWan1, boolean isWan2, boolean isWan3) {
        //webView 重新加载
        inflaterWebView();

        // The title is the shop name for sysshop accounts and the supplier name otherwise; a
        // missing key shows an empty title.
        if ("sysshop".equals(mLoginSP.getString("account_type", ""))) {
            businessTitleTv.setText(mLoginSP.getString("shopInfo_shop_name", ""));
        } else {
            businessTitleTv.setText(mLoginSP.getString("supplier_name", ""));
        }

        // Following the call in mainApi, isWan1 belongs to the all-orders amount, isWan2 to
        // today's orders and isWan3 to coupons. A true flag switches that label to ten-thousand
        // yuan.
        if (isWan1) {
            wanStr1 = "总订单额/万元";
        } else {
            wanStr1 = "总订单额/元";
        }
        if (isWan2) {
            wanStr2 = "今日订单/万元";
        } else {
            wanStr2 = "今日订单/元";
        }
        if (isWan3) {
            wanStr3 = "今日验券/万元";
        } else {
            wanStr3 = "今日验券/元";
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Every argument is wrapped in single quotes as a JavaScript string, so an unset
                // range is sent as an empty string.
                mGaugeWebView.loadUrl("javascript:updateRange('" + todayOrderRange + "','" + allOrderRange + "','" + quanRange + "','" + wanStr1 + "','" + wanStr2 + "','" + wanStr3 + "')");//最大范围初始化
            }
        }, 2000);


        todayOrderNumTv.setText(todayOrderNum + "单");
        allOrderSumTv.setText(allOrderNum + "单");
        quanSumTv.setText(quanNum + "券");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mGaugeWebView.loadUrl("javascript:setAllGaugeValue('" + todayOrderSum + "','" + allOrderSum + "','" + quanSum + "')");
            }
        }, 3000);


    }

    /**
     * Gauge maxima from getMaxRange and the unit labels, sent together in updateRange.
     */
    String todayOrderRange = "";
    String allOrderRange = "";
    String quanRange = "";

    String wanStr1 = "";
    String wanStr2 = "";
    String wanStr3 = "";

    private class WebAppInterface {
        Context mContext;

        public WebAppInterface(Context context) {
            this.mContext = context;
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }
    }
}
