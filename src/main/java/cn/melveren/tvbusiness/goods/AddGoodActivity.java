/*
 * Builds a new goods listing from a long form and posts it to the server. Text fields are read
 * directly, while brand, platform, category, freight, supplier, stock mode, nature and sale
 * properties and rich text come back from picker activities through onActivityResult into
 * selection fields. Each selected image starts its own upload thread that reports progress to the
 * image selector's handler. On submit the form is checked, generateParams turns the selections
 * into an ItemBean, and httpPostJSON wraps it with a signature, the session id and the uploaded
 * image ids. It posts the JSON with OkHttp and shows the reply through mHandler. The login
 * SharedPreferences hold sess_id and expires; uploads and posts read them, and each successful
 * server reply rewrites them.
 */
package cn.melveren.tvbusiness.goods;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melveren.tvbusiness.ApiUrl;
import cn.melveren.tvbusiness.AppSP;
import cn.melveren.tvbusiness.BaseActivity;
import cn.melveren.tvbusiness.R;
import cn.melveren.tvbusiness.common.KeyNumersCheckListener;
import cn.melveren.tvbusiness.common.ListenerScrollView;
import cn.melveren.tvbusiness.common.eventbus.GoodListFilterEvent;
import cn.melveren.tvbusiness.common.scrollview.ScrollViewListener;
import cn.melveren.tvbusiness.common.utils.AppUtils;
import cn.melveren.tvbusiness.common.utils.ParamsUtils;
import cn.melveren.tvbusiness.common.utils.ScreenUtils;
import cn.melveren.tvbusiness.goods.api.AddGoodApi;
import cn.melveren.tvbusiness.goods.apibean.ASpecBean;
import cn.melveren.tvbusiness.goods.bean.BrandBean;
import cn.melveren.tvbusiness.goods.bean.GoodBean;
import cn.melveren.tvbusiness.goods.bean.MenuData;
import cn.melveren.tvbusiness.goods.bean.SalePropertyBean;
import cn.melveren.tvbusiness.goods.pbean.ItemBean;
import cn.melveren.tvbusiness.goods.pbean.ParamJsonBean;
import cn.melveren.tvbusiness.goods.pbean.SkuBean;
import cn.melveren.tvbusiness.goods.pbean.SkuItemBean;
import cn.melveren.tvbusiness.login.LoginActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.view.ImageSelectorView;
import me.nereo.multi_image_selector.view.OnImageSelectedListener;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ScrollViewListener so that rootScrollView can report scroll deltas to
 * onScrollChanged, which slides the title bar out of view and back.
 */
public class AddGoodActivity extends BaseActivity implements ScrollViewListener {
    /**
     * Codes 200 to 208 serve as startActivityForResult request codes. Several are also passed as
     * the "list_type" extra to BrandTypeActivity or SelfCatActivity. onActivityResult hands any
     * request code outside this set to the image selector.
     */
    public static final int REQUEST_RELEASE_PLATFORM_CAT = 200;
    public static final int REQUEST_GET_BRAND_TYPE = 201;
    public static final int REQUEST_SELF_CAT_TYPE = 202;
    public static final int REQUEST_FREIGHT_TYPE = 203;
    public static final int REQUEST_SUPPILER_ITEM = 204;

    public static final int REQUEST_NATURE_PROPERTY = 205;
    public static final int REQUEST_SALE_PROPERTY = 206;
    public static final int REQUEST_KUCUN_MODE = 207;
    public static final int REQUEST_TUWEN = 208;

    /**
     * Result code that onActivityResult compares against. For REQUEST_TUWEN the meaning is
     * reversed: only this code applies the returned html.
     */
    public static final int RESULT_NO_SELECT = 199;
    /**
     * Request code for the storage permission prompt, matched in onRequestPermissionsResult.
     */
    public static final int REQUEST_PERMISSION_READ_STORAGE = 0x48;

    /**
     * ButterKnife.bind in onCreate fills these view fields, so they are null until that call has
     * run.
     */
    @Bind(R.id.rl_add_good_title)
    RelativeLayout titleBarRootLayout;
    @Bind(R.id.root_content_layout)
    RelativeLayout contentRootLayout;
    @Bind(R.id.tv_platform_cat_path)
    TextView platformPathTv;// 平台分类浏览
    @Bind(R.id.et_new_good_title)
    EditText newGoodTitleEt;// 商品标题
    @Bind(R.id.et_new_good_sub_title)
    EditText newGoodSubTitleEt;// 副标题
    @Bind(R.id.et_new_good_huohao)
    EditText newGoodHuoHaoEt;// 货号
    @Bind(R.id.tv_brand_type_name)
    TextView brandTypeName;// 品牌
    @Bind(R.id.tv_release_platform_name)
    TextView releasePlatformTv;// 发布平台
    /**
     * Submit validation and generateParams read the checked state directly, while isVirtualGood
     * tracks the same state for toggling.
     */
    @Bind(R.id.sc_switch_is_virtual_good)
    SwitchCompat virtualGoodSwitch; // 是否为虚拟商品
    @Bind(R.id.tv_label_yes)
    TextView yesLabelTv; // 是
    @Bind(R.id.tv_label_no)
    TextView noLabelTv; // 否
    @Bind(R.id.sv_root_view)
    ListenerScrollView rootScrollView;
    /**
     * Both labels show either a placeholder or a time formatted by sf; submit detects an untouched
     * label by comparing it with the AppSP placeholder constants.
     */
    @Bind(R.id.tv_start_time)
    TextView startTimeTv;
    @Bind(R.id.tv_end_time)
    TextView endTimeTv;
    @Bind(R.id.et_new_good_use_hint)
    EditText newUseHintEt;
    @Bind(R.id.ll_add_good)
    LinearLayout commitLayout;
    @Bind(R.id.et_new_qrcode)
    EditText newQrcodeEt;
    @Bind(R.id.et_new_good_standard_price)
    EditText newStandardPriceEt;
    @Bind(R.id.et_new_good_market_price)
    EditText newMktPriceEt;
    @Bind(R.id.et_new_good_chengben)
    EditText newChengBenPriceEt;
    @Bind(R.id.et_new_good_store)
    EditText newStoreEt;
    @Bind(R.id.tv_jian_kucun_way)
    TextView kuCunModeTv;
    @Bind(R.id.et_new_good_weight)
    EditText newWeightEt;
    @Bind(R.id.tv_freight_name)
    TextView freightName;
    @Bind(R.id.ll_setup_item_8)
    LinearLayout suppilerNameLL;
    @Bind(R.id.tv_suppiler_name)
    TextView suppilerNameTv;
    @Bind(R.id.tv_nature_property_name)
    TextView naturePropTv;
    /**
     * Shown for virtual goods, while realGoodCustomer is shown for physical ones; the virtual
     * switch toggles the two rows together.
     */
    @Bind(R.id.ll_virtual_good_customer)
    LinearLayout virtualGoodPeriodLL;
    @Bind(R.id.tv_sail_property_name)
    TextView salePropTv;
    @Bind(R.id.ll_real_goods_customer)
    LinearLayout realGoodCustomer;
    @Bind(R.id.tv_self_cat_name)
    TextView selfCatName;
    @Bind(R.id.tv_rich_text)
    TextView richEditorTv;
    @Bind(R.id.is_add_good_imageSelector)
    ImageSelectorView imageSelector;

    /**
     * Parsed from the "platform_id" extra. A value of 0 means no platform category, which blocks
     * the brand, nature and sale property pickers; it is also sent as cat_id.
     */
    private int platformId;
    private String platformPath;
    // 返回的数据
    private BrandBean selectReleasePlatformData;
    private BrandBean selectBrandData;
    private MenuData selectSelfCatData;
    private BrandBean selectFreightData;

    private BrandBean selectSuppilerData;
    /**
     * Nature property choices keyed by Integer. The map is sent to PropertyNatureActivity as
     * "result_map" and replaced as a whole when that activity returns; generateParams maps each
     * key to its chosen menuId.
     */
    private Map<Integer, MenuData> selectedNaturePropertyResultMap = new HashMap<>();
    /**
     * Set from the picker's "NatureListIsEmpty" extra; when true, submit accepts an empty nature
     * map.
     */
    private boolean isEmptyNatureProp = false;
    /**
     * Sale property combinations from PropertySaleActivity. Each entry becomes one SKU, and their
     * stock counts must add up to the total stock field.
     */
    private List<SalePropertyBean> mainMixList = new ArrayList<>();
    private boolean isEmptySaleProp = false;
    private BrandBean selectKuCunModeData;
    /**
     * Spec map returned with the sale properties and sent unchanged as the item's spec.
     */
    private Map<String, ASpecBean> apiSpecMap = new HashMap<>();
    /**
     * Rich description returned by TuwenActivity, sent as both desc and wap_desc; it stays empty
     * until the editor returns.
     */
    private String html = "";


    /**
     * Holds the virtual flag as "1" or "0", updated each time the switch flips.
     */
    private GoodBean mainGoodBean = new GoodBean();
    /**
     * Starts true, so the form opens in virtual-goods mode with the validity period row visible.
     */
    private boolean isVirtualGood = true; // 是否为虚拟商品
    /**
     * True when the stored account_type is "sysshop"; this shows the supplier row and makes
     * generateParams set supplier_id.
     */
    private boolean isShop = false;
    private TimePickerDialog mStartTimePickDialog;
    private TimePickerDialog mEndTimePickDialog;
    /**
     * Pattern used both to render picker results into the time labels and to parse them back at
     * submit, so the two stay in step.
     */
    private SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    private ProgressDialog mProgressDialog;
    private AddGoodApi addGoodApi;

    /**
     * Login preferences holding sess_id, expires and account_type; both network paths read and
     * rewrite them.
     */
    private SharedPreferences mLoginSP;
    private SharedPreferences.Editor mLoginSPEditor;

    /**
     * Records each image path already sent for upload, so selecting the same path again starts no
     * second upload. Only the key's presence matters; the stored time string is never read back.
     */
    private HashMap<String, Object> hashMap = new HashMap<>();

    /**
     * Serializes the ParamJsonBean request body in httpPostJSON.
     */
    final GsonBuilder gsonBuilder = new GsonBuilder();
    final Gson gson = gsonBuilder.create();

    /**
     * The image selector's own handler, fetched in init; upload threads post progress (what 0) and
     * completion (what 1) messages to it.
     */
    private Handler handler;
    /**
     * This handler is created while the activity is constructed on the main thread, so messages
     * sent from the OkHttp callback thread are handled on the main thread. Message 40 shows the
     * success dialog and 41 shows the server message, or why the request failed, as a toast; both
     * carry the message string in obj.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 40:
                    // The dialog offers two choices. The negative button returns to
                    // GoodsListActivity and the positive button does nothing, which leaves the
                    // filled form in place for adding another item.
                    new AlertDialog.Builder(AddGoodActivity.this).setTitle("提示").setMessage((String) msg.obj)
                            .setNegativeButton("返回商品列表", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(AddGoodActivity.this, GoodsListActivity.class);
                                    // With FLAG_ACTIVITY_CLEAR_TOP, an existing GoodsListActivity
                                    // in the task is brought forward and the activities above it,
                                    // this one included, are finished.
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                    // Posts a GoodListFilterEvent on the default EventBus, so that
                                    // subscribers on the list screen receive these filter values.
                                    EventBus.getDefault().post(new GoodListFilterEvent(1, "instock", ""));
                                }
                            })
                            .setPositiveButton("留下来继续添加", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                    break;
                case 41:
                    String ms = (String) msg.obj;
                    Toast.makeText(AddGoodActivity.this, ms, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_good_new);
        // Binding must come before init, which reads and configures the bound views.
        ButterKnife.bind(this);

        init();
    }

    /**
     * Runs on a worker thread started from onImageSelected. It builds form parameters, uploads one
     * file, and reports back through the given handler, using filepath as the key so the selector
     * can match each message to its image.
     */
    private void uploadImageFile(final String filepath, final Handler handler) {
        String postFileUrl = ApiUrl.UPLOAD_IMG_FILE;
        Map<String, String> paramsMap = new HashMap<>();

        paramsMap.put("name", "upload_files");
        paramsMap.put("type", "item");
        // Timestamp in whole seconds. The same string goes into the form and into the signed list,
        // so the sign matches the sent values.
        String timeStampStr = String.valueOf((System.currentTimeMillis() / 1000));
        paramsMap.put("format", "json");
        paramsMap.put("sign_type", "MD5");
        paramsMap.put("timestamp", timeStampStr);
        List<Map<String, String>> paramsList = new ArrayList<>();
        Map<String, String> m1 = new HashMap<String, String>();
        m1.put("format", "json");
        Map<String, String> m2 = new HashMap<String, String>();
        m2.put("timestamp", timeStampStr);
        Map<String, String> m3 = new HashMap<String, String>();
        m3.put("sign_type", "MD5");
        paramsList.add(m1);
        paramsList.add(m2);
        paramsList.add(m3);
        // The sign is computed by ParamsUtils.getMi over the same three pairs, format, timestamp
        // and sign_type, that httpPostJSON signs.
        String codeStr = ParamsUtils.getMi(paramsList);
        paramsMap.put("sign", codeStr);
        // Without a stored session an empty sess_id is sent.
        paramsMap.put("sess_id", mLoginSP.getString("sess_id", ""));

        FileUploader.upload(postFileUrl, new File(filepath), paramsMap, new FileUploader.FileUploadListener() {
            @Override
            public void onProgress(long pro, double precent) {
                Message msgProgress = new Message();
                msgProgress.what = 0;
                Bundle bundleProgress = new Bundle();
                bundleProgress.putString("path", filepath);
                // The fraction is scaled to a whole percent; for example, 0.5 becomes 50 and 0.999
                // becomes 99 through truncation.
                bundleProgress.putInt("progress", (int) (precent * 100));
                msgProgress.setData(bundleProgress);
                handler.sendMessage(msgProgress);
            }

            @Override
            public void onFinish(int code, String res, Map<String, List<String>> headers) {
                String urlPath = "";
                try {
                    JSONObject object = new JSONObject(res);
                    // The id is read from message.upload_files.image_id and every backslash is
                    // stripped, so "a\/b" becomes "a/b".
                    urlPath = object.getJSONObject("message").getJSONObject("upload_files").getString("image_id");
                    urlPath = urlPath.replace("\\", "");
                    // This local editor shadows the field. It stores the refreshed sess_id and
                    // expires from the reply, so later requests use the new session.
                    SharedPreferences.Editor mLoginSPEditor = mLoginSP.edit();
                    mLoginSPEditor.putString("sess_id", object.getString("sess_id"));
                    mLoginSPEditor.putLong("expires", object.getLong("expires"));
                    mLoginSPEditor.apply();
                    mLoginSPEditor.commit();


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Completion message: what 1 with the path, a done flag and the image id. The
                // bundle keys are kept as they are spelled here, because the selector's handler
                // reads them by these names.
                Message msgFinish = new Message();
                msgFinish.what = 1;
                Bundle bundleFinish = new Bundle();
                bundleFinish.putString("path", filepath);
                bundleFinish.putBoolean("uplodaed", true);
                bundleFinish.putString("uplodadedpath", urlPath);
                msgFinish.setData(bundleFinish);
                handler.sendMessage(msgFinish);
            }

            // An error sends the completion message with an empty image id, so the selector marks
            // the image as failed and no longer waits for it.
            @Override
            public void onError(String error) {
                Message msgFinish = new Message();
                msgFinish.what = 1;
                Bundle bundleFinish = new Bundle();
                bundleFinish.putString("path", filepath);
                bundleFinish.putBoolean("uplodaed", true);
                bundleFinish.putString("uplodadedpath", "");
                msgFinish.setData(bundleFinish);
                handler.sendMessage(msgFinish);
            }
        });
    }

    /**
     * Called once from onCreate after binding. mLoginSP has to be loaded before isShop is derived
     * and before any image upload reads sess_id.
     */
    private void init() {
        addGoodApi = new AddGoodApi(this);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("加载中...");

        final Intent i = getIntent();
        // Both extras are needed together. "platform_id" must be a decimal integer string, because
        // parseInt throws NumberFormatException on anything else.
        if (i.hasExtra("platform_id") && i.hasExtra("platform_path")) {
            platformId = Integer.parseInt(i.getStringExtra("platform_id"));
            Log.e("platformId-> ", "" + platformId);
            platformPath = i.getStringExtra("platform_path");
            // An empty path hides the category label rather than showing an empty prefix.
            if (!"".equals(platformPath)) {
                platformPathTv.setText("平台分类: " + platformPath);
            } else {
                platformPathTv.setVisibility(View.GONE);
            }
        }

        mLoginSP = getSharedPreferences(AppSP.LOGIN_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        mLoginSPEditor = mLoginSP.edit();

        // A missing account_type reads as "", which leaves isShop false and hides the supplier
        // row.
        isShop = "sysshop".equals(mLoginSP.getString("account_type", ""));
        if (isShop) {
            suppilerNameLL.setVisibility(View.VISIBLE);
        } else {
            suppilerNameLL.setVisibility(View.GONE);
        }

        rootScrollView.setScrollViewListener(this);

        // The handler has to be fetched before any image is selected, because the upload threads
        // capture it.
        handler = imageSelector.getHandler();
        imageSelector.register(this, 2, new OnImageSelectedListener() {
            @Override
            public void onImageSelected(final String path) {
                // The first selection of a path marks it in hashMap and uploads it on a new
                // thread, which keeps the network I/O off the main thread. A repeated path is
                // ignored.
                if (hashMap.get(path) == null) {
                    hashMap.put(path, "" + SystemClock.currentThreadTimeMillis());

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            uploadImageFile(path, handler);
                        }
                    }).start();

                }
            }
        });


        // Puts the form in its virtual default: switch on, period row shown, physical-goods row
        // hidden. The label colors keep their layout values until the first toggle.
        mainGoodBean.setIsVirtualGood(isVirtualGood ? "1" : "0"); // 是否为虚拟商品
        virtualGoodSwitch.setChecked(isVirtualGood);
        virtualGoodPeriodLL.setVisibility(View.VISIBLE);
        realGoodCustomer.setVisibility(View.GONE);
        // 时间的设置
        long hundredYears = 100L * 365 * 1000 * 60 * 60 * 24L;
        long twentyYears = 20L * 365 * 1000 * 60 * 60 * 24L;
        // End-time picker spanning from twenty years ago to a hundred years ahead. Its settings
        // match the start picker below; only the callback differs, and it writes endTimeTv.
        mEndTimePickDialog = new TimePickerDialog.Builder()
                .setCallBack(new EndTimeDateListener())
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .setTitleStringId("时间选择")
                .setYearText("年")
                .setMonthText("月")
                .setDayText("日")
                .setHourText("时")
                .setMinuteText("分")
                .setCyclic(false)
                .setMinMillseconds(System.currentTimeMillis() - twentyYears)
                .setMaxMillseconds(System.currentTimeMillis() + hundredYears)
                .setCurrentMillseconds(System.currentTimeMillis())
                .setThemeColor(getResources().getColor(R.color.timepicker_dialog_bg))
                .setType(Type.ALL)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.timepicker_toolbar_bg))
                .setWheelItemTextSize(12)
                .build();
        // Start-time picker with the same range; StartTimeDateListener writes the chosen time into
        // startTimeTv.
        mStartTimePickDialog = new TimePickerDialog.Builder()
                .setCallBack(new StartTimeDateListener())
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .setTitleStringId("时间选择")
                .setYearText("年")
                .setMonthText("月")
                .setDayText("日")
                .setHourText("时")
                .setMinuteText("分")
                .setCyclic(false)
                .setMinMillseconds(System.currentTimeMillis() - twentyYears)
                .setMaxMillseconds(System.currentTimeMillis() + hundredYears)
                .setCurrentMillseconds(System.currentTimeMillis())
                .setThemeColor(getResources().getColor(R.color.timepicker_dialog_bg))
                .setType(Type.ALL)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.timepicker_toolbar_bg))
                .setWheelItemTextSize(12)
                .build();

        // 读存储权限
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // The prompt is only shown when the permission is missing; onRequestPermissionsResult
            // handles the user's answer.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION_READ_STORAGE);
        }

        // Sets the starting layout: title bar at translation 0 and content shifted down by
        // title_bar_height.
        showHideTitleBar(true);

        // The two price fields, the cost field and the weight field get KeyNumersCheckListener
        // watchers; the title, code and store fields get none.
        newStandardPriceEt.addTextChangedListener(new KeyNumersCheckListener(this, newStandardPriceEt));
        newMktPriceEt.addTextChangedListener(new KeyNumersCheckListener(this, newMktPriceEt));
        newChengBenPriceEt.addTextChangedListener(new KeyNumersCheckListener(this, newChengBenPriceEt));
        newWeightEt.addTextChangedListener(new KeyNumersCheckListener(this, newWeightEt));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_READ_STORAGE:
                // On denial a non-cancelable dialog offers two choices: asking again, which comes
                // back through this method, or finishing the activity.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    new AlertDialog.Builder(this).setTitle("提示")
                            .setMessage("选择本地图片需要权限哦")
                            .setCancelable(false)
                            .setPositiveButton("授权", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(AddGoodActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_PERMISSION_READ_STORAGE);
                                }
                            })
                            .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();
                }
                break;
            default:
                // Any other request code goes to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @OnClick({R.id.rl_back_btn, R.id.rl_setup_item_2, R.id.ll_setup_item_3, R.id.ll_setup_item_4, R.id.ll_setup_item_5,
            R.id.ll_setup_item_6, R.id.ll_setup_item_7, R.id.ll_setup_item_8, R.id.sc_switch_is_virtual_good, R.id.tv_start_time,
            R.id.tv_end_time, R.id.btn_add_goods, R.id.rl_setup_item_3, R.id.tuwenmiaoshu})
    public void onClickTemp(View v) {
        // One handler for every bound id. rl_setup_item_3 opens the stock-mode picker and
        // ll_setup_item_3 the brand picker, so the two ids must not be confused.
        switch (v.getId()) {
            case R.id.rl_back_btn: // 返回
                finish();
                break;
            case R.id.rl_setup_item_2: // 发布平台
                Intent iPlatformCatBrowser = new Intent(AddGoodActivity.this, BrandTypeActivity.class);
                iPlatformCatBrowser.putExtra("list_type", REQUEST_RELEASE_PLATFORM_CAT);
                startActivityForResult(iPlatformCatBrowser, REQUEST_RELEASE_PLATFORM_CAT);
                break;
            case R.id.ll_setup_item_3: // 品牌
                // The brand list depends on the platform category, so its id is sent as cat_id and
                // the picker is blocked while platformId is 0.
                if (platformId != 0) {
                    Intent iBrandBrowser = new Intent(AddGoodActivity.this, BrandTypeActivity.class);
                    iBrandBrowser.putExtra("cat_id", platformId);
                    iBrandBrowser.putExtra("list_type", REQUEST_GET_BRAND_TYPE);
                    startActivityForResult(iBrandBrowser, REQUEST_GET_BRAND_TYPE);
                } else {
                    Toast.makeText(AddGoodActivity.this, "请先选择平台分类", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_setup_item_4: // 运费模板
                Intent iFreightBrowser = new Intent(AddGoodActivity.this, BrandTypeActivity.class);
                iFreightBrowser.putExtra("list_type", REQUEST_FREIGHT_TYPE);
                startActivityForResult(iFreightBrowser, REQUEST_FREIGHT_TYPE);

                break;
            case R.id.ll_setup_item_5: // 店铺自有分类
                Intent iSelfCatBrowser = new Intent(AddGoodActivity.this, SelfCatActivity.class);
                iSelfCatBrowser.putExtra("list_type", REQUEST_SELF_CAT_TYPE);
                startActivityForResult(iSelfCatBrowser, REQUEST_SELF_CAT_TYPE);

                break;
            case R.id.ll_setup_item_6: // 自然属性
                if (platformId != 0) {
                    Intent iNaturePropBrowser = new Intent(AddGoodActivity.this, PropertyNatureActivity.class);
                    iNaturePropBrowser.putExtra("cat_id", platformId);
                    // The current choices go in as Serializable, which works because the field is
                    // a HashMap.
                    iNaturePropBrowser.putExtra("result_map", (Serializable) selectedNaturePropertyResultMap);
                    startActivityForResult(iNaturePropBrowser, REQUEST_NATURE_PROPERTY);
                } else {
                    Toast.makeText(AddGoodActivity.this, "请先选择平台分类", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_setup_item_7: // 销售属性
                if (platformId != 0) {
                    Intent iSalePropBrowser = new Intent(AddGoodActivity.this, PropertySaleActivity.class);
                    iSalePropBrowser.putExtra("cat_id", platformId);
                    startActivityForResult(iSalePropBrowser, REQUEST_SALE_PROPERTY);
                } else {
                    Toast.makeText(AddGoodActivity.this, "请先选择平台分类", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_setup_item_8: // 供应商名
                Intent iSuppilerBrowser = new Intent(AddGoodActivity.this, BrandTypeActivity.class);
                iSuppilerBrowser.putExtra("list_type", REQUEST_SUPPILER_ITEM);
                startActivityForResult(iSuppilerBrowser, REQUEST_SUPPILER_ITEM);

                break;
            case R.id.sc_switch_is_virtual_good:
                // Each tap flips isVirtualGood and then sets the switch, the bean flag, the label
                // colors and the two customer rows from the new value, so all of them agree.
                if (isVirtualGood) {
                    isVirtualGood = false;
                    virtualGoodSwitch.setChecked(isVirtualGood);
                    mainGoodBean.setIsVirtualGood(isVirtualGood ? "1" : "0");
                    noLabelTv.setTextColor(getResources().getColor(R.color.sms_code_check));
                    yesLabelTv.setTextColor(getResources().getColor(R.color.list_item_gray_text_color));

                    virtualGoodPeriodLL.setVisibility(View.GONE);
                    realGoodCustomer.setVisibility(View.VISIBLE);
                } else {
                    isVirtualGood = true;
                    virtualGoodSwitch.setChecked(isVirtualGood);
                    mainGoodBean.setIsVirtualGood(isVirtualGood ? "1" : "0");

                    noLabelTv.setTextColor(getResources().getColor(R.color.list_item_gray_text_color));
                    yesLabelTv.setTextColor(getResources().getColor(R.color.sms_code_check));

                    virtualGoodPeriodLL.setVisibility(View.VISIBLE);
                    realGoodCustomer.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_start_time: // 起始时间
                mStartTimePickDialog.show(getSupportFragmentManager(), "年-月-日-时-分");
                break;
            case R.id.tv_end_time: // 结束时间
                mEndTimePickDialog.show(getSupportFragmentManager(), "年-月-日-时-分");
                break;
            case R.id.btn_add_goods: // 提交商品
                // Checks run in a fixed order: self category, title, brand, platform, price, total
                // stock, stock mode, then the virtual or physical fields, nature and sale
                // properties, and finally the stock sum. The first failing check shows a toast and
                // stops the submit.
                if (selectSelfCatData != null) {
                    if ("".equals(newGoodTitleEt.getText().toString().trim())) {
                        Toast.makeText(AddGoodActivity.this, "请输入【商品标题】", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (selectBrandData == null) {
                        Toast.makeText(AddGoodActivity.this, "请选择【品牌】", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (selectReleasePlatformData == null) {
                        Toast.makeText(AddGoodActivity.this, "请选择【发布平台】", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 判断价钱
                    if ("".equals(newStandardPriceEt.getText().toString().trim())) {
                        Toast.makeText(AddGoodActivity.this, "请输入【标准售价】", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if ("".equals(newStoreEt.getText().toString().trim())) {
                        Toast.makeText(AddGoodActivity.this, "请输入【总库存】", Toast.LENGTH_SHORT).show();
                        return;
                    }


                    if (selectKuCunModeData == null) {
                        Toast.makeText(AddGoodActivity.this, "请选择【库存计数】", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (virtualGoodSwitch.isChecked()) { // 是否为虚拟商品 是
                        String startTime = startTimeTv.getText().toString().trim();
                        String endTime = endTimeTv.getText().toString().trim();
                        // A label still equal to its placeholder means no time was picked. The
                        // toast shows that same placeholder text.
                        if (AppSP.ADD_NEW_GOODS_START_TIME.equals(startTime)) {
                            Toast.makeText(AddGoodActivity.this, AppSP.ADD_NEW_GOODS_START_TIME, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (AppSP.ADD_NEW_GOODS_END_TIME.equals(endTime)) {
                            Toast.makeText(AddGoodActivity.this, AppSP.ADD_NEW_GOODS_END_TIME, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (!AppSP.ADD_NEW_GOODS_START_TIME.equals(startTime) && !AppSP.ADD_NEW_GOODS_END_TIME.equals(endTime)) { // 时间都被选择
                            // Start must be strictly before end, so equal times are rejected. A
                            // parse error is only logged, and the submit goes on.
                            try {
                                Date d1 = sf.parse(startTime);
                                Date d2 = sf.parse(endTime);
                                if (d1.getTime() >= d2.getTime()) { // 起始时间 在截止时间之后
                                    Toast.makeText(AddGoodActivity.this, "起始时间应早于截止时间", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else { // 是否为虚拟商品 否
                        // Physical goods need a weight and a freight template instead of a
                        // validity period.
                        if ("".equals(newWeightEt.getText().toString().trim())) {
                            Toast.makeText(AddGoodActivity.this, "请输入【重量】", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (selectFreightData == null) {
                            Toast.makeText(AddGoodActivity.this, "请选择【运费模板】", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    boolean isAnyNatureProp = false;
                    // Passes when the picker reported an empty property list or at least one
                    // property was chosen; it is false only when neither holds.
                    if ((!isEmptyNatureProp && selectedNaturePropertyResultMap.keySet().size() > 0) || isEmptyNatureProp) {
                        isAnyNatureProp = true;
                    } else {
                        isAnyNatureProp = false;
                    }
                    if (!isAnyNatureProp) {
                        Toast.makeText(AddGoodActivity.this, "请选择【自然属性】", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    boolean isAnySaleProp = false;
                    // The same rule for sale properties: an empty list is accepted only when the
                    // picker flagged that the category has none.
                    if ((!isEmptySaleProp && mainMixList.size() > 0) || isEmptySaleProp) {
                        isAnySaleProp = true;
                    } else {
                        isAnySaleProp = false;
                    }
                    if (!isAnySaleProp) {
                        Toast.makeText(AddGoodActivity.this, "请选择【销售属性】", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!isEmptySaleProp) {
                        // Adds up the per-combination stock, skipping null counts. For example,
                        // counts 3 and 5 require a total of 8 in the store field, and any other
                        // total is refused.
                        int sum = 0;
                        for (int indexI = 0; indexI < mainMixList.size(); indexI++) {
                            if (mainMixList.get(indexI).getKuCunNum() != null) {
                                sum += Integer.parseInt(mainMixList.get(indexI).getKuCunNum());
                            }
                        }
                        if (Integer.parseInt(newStoreEt.getText().toString().trim()) != sum) {
                            Toast.makeText(AddGoodActivity.this, "【销售属性】中的库存之和应该等于【总库存】", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // httpPostJSON can still stop the submit, either on an expired session or
                    // while image uploads are unfinished.
                    ItemBean iBean = generateParams();
                    httpPostJSON(iBean);
                } else {
                    Toast.makeText(AddGoodActivity.this, "请选择【店铺自有分类】", Toast.LENGTH_SHORT).show();
                }


                break;
            case R.id.rl_setup_item_3:
                Intent i = new Intent(AddGoodActivity.this, BrandTypeActivity.class);
                i.putExtra("list_type", REQUEST_KUCUN_MODE);
                // Stock mode comes from BrandTypeActivity's list chosen by REQUEST_KUCUN_MODE and
                // returns in the "Brand_Type" extra like the other bean pickers.
                startActivityForResult(i, REQUEST_KUCUN_MODE);
                break;
            case R.id.tuwenmiaoshu:
                Intent iTuwen = new Intent(AddGoodActivity.this, TuwenActivity.class);
                boolean isEdit = true;
                if (isEdit) {
                    iTuwen.putExtra("isEdit", true);
                    // The current html is passed along, so the editor opens on what was written
                    // before.
                    iTuwen.putExtra("html", html);
                } else {
                    iTuwen.putExtra("isEdit", false);
                }
                startActivityForResult(iTuwen, REQUEST_TUWEN);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base call runs first; the image selector only receives results that match none of
        // the cases below.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_RELEASE_PLATFORM_CAT:
                // In the picker cases, except sale properties and the rich text, RESULT_NO_SELECT
                // means nothing was chosen and the earlier selection is kept. A bean picker's label
                // only changes when a non-null bean comes back.
                if (resultCode != RESULT_NO_SELECT) {
                    selectReleasePlatformData = (BrandBean) data.getSerializableExtra("Brand_Type");
                    if (selectReleasePlatformData != null) {
                        releasePlatformTv.setText(selectReleasePlatformData.getName());
                    }
                }
                break;
            case REQUEST_GET_BRAND_TYPE:
                if (resultCode != RESULT_NO_SELECT) {
                    selectBrandData = (BrandBean) data.getSerializableExtra("Brand_Type");
                    if (selectBrandData != null) {
                        brandTypeName.setText(selectBrandData.getName());
                    }
                }
                break;
            case REQUEST_SELF_CAT_TYPE:
                if (resultCode != RESULT_NO_SELECT) {
                    selectSelfCatData = (MenuData) data.getSerializableExtra("Self_Cat");
                    String shopCatPath = data.getStringExtra("extra_shopCatPath");
                    if (selectSelfCatData != null) {
                        // The label shows the path string returned alongside the bean, not the
                        // bean's own name.
                        selfCatName.setText(shopCatPath);
                    }
                }
                break;
            case REQUEST_FREIGHT_TYPE:
                if (resultCode != RESULT_NO_SELECT) {
                    selectFreightData = (BrandBean) data.getSerializableExtra("Brand_Type");
                    if (selectFreightData != null) {
                        freightName.setText(selectFreightData.getName());
                    }
                }
                break;
            case REQUEST_SUPPILER_ITEM:
                if (resultCode != RESULT_NO_SELECT) {
                    selectSuppilerData = (BrandBean) data.getSerializableExtra("Brand_Type");
                    if (selectSuppilerData != null) {
                        suppilerNameTv.setText(selectSuppilerData.getName());
                    }
                }
                break;
            case REQUEST_NATURE_PROPERTY:
                if (resultCode != RESULT_NO_SELECT) {
                    selectedNaturePropertyResultMap.clear();
                    // The cast assumes the extra is a map of Integer to MenuData.
                    selectedNaturePropertyResultMap.putAll((Map<? extends Integer, ? extends MenuData>) data.getSerializableExtra("selectedListMap"));
                    isEmptyNatureProp = data.getBooleanExtra("NatureListIsEmpty", false);
                    // Because && binds tighter than ||, this reads as (map not null and non-empty)
                    // or isEmptyNatureProp. The label only ever moves to the set state here and
                    // never back.
                    if (selectedNaturePropertyResultMap != null && selectedNaturePropertyResultMap.keySet().size() > 0 || isEmptyNatureProp) {
                        naturePropTv.setTextAppearance(this, R.style.addGoods_selectedDone);
                        naturePropTv.setText("已设置");
                    }
                }
                break;
            case REQUEST_SALE_PROPERTY:
                // Unlike the other pickers, RESULT_NO_SELECT resets the label to the unset state
                // but keeps mainMixList, apiSpecMap and isEmptySaleProp, so submit still judges by
                // the earlier data.
                if (resultCode != RESULT_NO_SELECT) {
                    isEmptySaleProp = data.getBooleanExtra("SalePropIsEmpty", false);
                    // Both the combination list and the spec map are replaced in full, so no
                    // entries from an earlier return remain.
                    mainMixList.clear();
                    mainMixList.addAll((Collection<? extends SalePropertyBean>) data.getSerializableExtra("sale_property_MixList"));
                    apiSpecMap.clear();
                    apiSpecMap.putAll((Map<? extends String, ? extends ASpecBean>) data.getSerializableExtra("sale_prop_guige"));
                    if (mainMixList.size() > 0 || isEmptySaleProp) {
                        salePropTv.setTextAppearance(this, R.style.addGoods_selectedDone);
                        salePropTv.setText("已设置");
                        Log.e("result_sale", "" + mainMixList.size());
                    } else {
                        salePropTv.setTextAppearance(this, R.style.addGoods_selectedClear);
                        salePropTv.setText("请设置");
                    }

                } else {
                    salePropTv.setTextAppearance(this, R.style.addGoods_selectedClear);
                    salePropTv.setText("请设置");
                }
                break;
            case REQUEST_KUCUN_MODE:
                if (resultCode != RESULT_NO_SELECT) {
                    selectKuCunModeData = (BrandBean) data.getSerializableExtra("Brand_Type");
                    if (selectKuCunModeData != null) {
                        kuCunModeTv.setText(selectKuCunModeData.getName());
                    }
                }
                break;
            case REQUEST_TUWEN:
                // Only this result code stores the returned html; any other code leaves the
                // description as it was.
                if (resultCode == RESULT_NO_SELECT) {
                    html = data.getStringExtra("html");
                    richEditorTv.setTextAppearance(this, R.style.addGoods_selectedDone);
                    richEditorTv.setText("已设置");
                    Log.e("rich_editor", html);
                }
                break;
            default:
                // Request codes that are not this activity's own belong to the image selector's
                // picker.
                imageSelector.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Assumes the submit checks have passed. The self category, brand, platform and stock mode
     * must be non-null, and for physical goods so must the freight template. Text values are
     * trimmed, and item_id is sent empty.
     */
    private ItemBean generateParams() {
        ItemBean mainBean = new ItemBean();
        mainBean.setItem_id("");
        // supplier_id is only set for shop accounts, and is "" when no supplier was picked.
        if (isShop) {
            if (selectSuppilerData != null) {
                mainBean.setSupplier_id(selectSuppilerData.getId());
            } else {
                mainBean.setSupplier_id("");
            }
        }

        mainBean.setTitle(newGoodTitleEt.getText().toString().trim());
        mainBean.setSub_title(newGoodSubTitleEt.getText().toString().trim());
        mainBean.setBrand_id(selectBrandData.getId());
        mainBean.setBn(newGoodHuoHaoEt.getText().toString().trim());
        mainBean.setRight_logo("");
        mainBean.setUse_platform(selectReleasePlatformData.getId());
        mainBean.setIs_virtual(virtualGoodSwitch.isChecked() ? "1" : "0");
        mainBean.setBarcode(newQrcodeEt.getText().toString().trim());
        mainBean.setPrice(newStandardPriceEt.getText().toString().trim());
        mainBean.setStore(newStoreEt.getText().toString().trim());
        mainBean.setSub_stock(selectKuCunModeData.getId());
        mainBean.setMkt_price(newMktPriceEt.getText().toString().trim());
        mainBean.setCost_price(newChengBenPriceEt.getText().toString().trim());
        // Virtual goods send the validity period and the use hint and leave weight and template
        // empty; physical goods do the reverse.
        if (virtualGoodSwitch.isChecked()) { // 虚拟
            String startTime = startTimeTv.getText().toString().trim();
            String endTime = endTimeTv.getText().toString().trim();
            // Only when both labels still show these texts is valid_time empty. Otherwise it is
            // the start label, "-" and the end label joined.
            if ("请选择起始时间".equals(startTime) && "请选择截止时间".equals(endTime)) {
                mainBean.setValid_time("");
            } else {
                mainBean.setValid_time(startTimeTv.getText().toString().trim() + "-" + endTimeTv.getText().toString().trim());
            }
            mainBean.setDescription(newUseHintEt.getText().toString().trim());

            mainBean.setWeight("");
            mainBean.setDlytmpl_id("");
        } else {
            mainBean.setValid_time("");
            mainBean.setDescription("");
            mainBean.setWeight(newWeightEt.getText().toString().trim());
            mainBean.setDlytmpl_id(selectFreightData.getId());
        }

        mainBean.setDesc(html);
        mainBean.setWap_desc(html);
        // The self category is sent as a one-element array of its menuId.
        mainBean.setShop_cids(new int[]{selectSelfCatData.menuId});

        // 自然属性
        Map<Integer, Integer> naturePropMap = new HashMap<>();
        // Each nature key is mapped to the menuId of its chosen value; for example, key 5 with a
        // chosen menuId of 12 gives 5 → 12.
        for (Iterator<Integer> it = selectedNaturePropertyResultMap.keySet().iterator(); it.hasNext(); ) {
            int keyId = it.next();
            naturePropMap.put(keyId, selectedNaturePropertyResultMap.get(keyId).menuId);
        }
        mainBean.setNature_props(naturePropMap);

        // 销售属性
        Map<String, SkuBean> skuMap = new HashMap<>();

        // Each combination becomes one SkuBean keyed by the first 10 characters of AppUtils.getMD5
        // over its value ids. Two combinations with the same id string get the same key, and the
        // later one replaces the earlier.
        for (int i = 0; i < mainMixList.size(); i++) {
            SkuBean sb1 = new SkuBean();

            SalePropertyBean spb = mainMixList.get(i);
            SkuItemBean siBean = new SkuItemBean();

            Map<String, String> specPrivateValueIdMap = new HashMap<>();
            Map<String, String> specValueMap = new HashMap<>();
            Map<String, String> specValueId = new HashMap<>();
            List<MenuData> valueList = spb.getPropertyValueListMix();
            StringBuffer sb = new StringBuffer("");
            // All three spec maps are keyed by the value's property id from getKeyMenuId. The
            // private value id is always "", and the name and value id come from the MenuData.
            for (int j = 0; j < valueList.size(); j++) {
                String keyId = valueList.get(j).getKeyMenuId() + "";
                specPrivateValueIdMap.put(keyId, "");
                specValueMap.put(keyId, valueList.get(j).menuName);
                specValueId.put(keyId, valueList.get(j).menuId + "");
                sb.append(valueList.get(j).menuId + ";");

            }
            siBean.setSpec_private_value_id(specPrivateValueIdMap);
            siBean.setSpec_value(specValueMap);
            siBean.setSpec_value_id(specValueId);

            sb1.setSpec_desc(siBean);
            // "new" marks every SKU as one being created.
            sb1.setSku_id("new");
            sb1.setPrice(spb.getSalePrice());
            sb1.setMkt_price(spb.getMktPrice());
            sb1.setCost_price(spb.getChengBenPrice());
            sb1.setStore(spb.getKuCunNum());
            sb1.setBn("");
            sb1.setBarcode("");

            int l = sb.length();
            Log.e("sb1", sb.toString());
            // Drops the trailing ";", so ids 3 and 7 give "3;7". This expects at least one value;
            // with an empty list the length is 0 and substring(0, -1) throws.
            String stemp = sb.substring(0, l - 1);
            Log.e("stemp2", stemp);
            try {
                String md5Str = AppUtils.getMD5(stemp);
                String md5Temp = md5Str;
                if (md5Str.length() > 10) {
                    md5Temp = md5Str.substring(0, 10);
                    Log.e("md5Temp3", md5Temp);
                }
                skuMap.put(md5Temp, sb1);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        mainBean.setSku(skuMap);


        mainBean.setSpec(apiSpecMap);

        return mainBean;
    }

    /**
     * Writes the picked start time into startTimeTv as text; submit parses that text back with sf.
     */
    private class StartTimeDateListener implements OnDateSetListener {

        @Override
        public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
            startTimeTv.setText(getDateToString(millseconds));
        }
    }

    /**
     * Same as the start listener, for endTimeTv.
     */
    private class EndTimeDateListener implements OnDateSetListener {

        @Override
        public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
            endTimeTv.setText(getDateToString(millseconds));
        }
    }

    /**
     * Formats epoch milliseconds with sf in the device's default time zone.
     */
    public String getDateToString(long time) {
        Date d = new Date(time);
        return sf.format(d);
    }

    /**
     * Signed distance scrolled in the direction that would toggle the title bar; it is reset to 0
     * after each toggle. Movement of more than 10 pixels in that direction triggers the toggle.
     */
    private int scrolledDistance = 0;
    private boolean controlsVisible = true;
    private static final int HIDE_THRESHOLD = 10;

    @Override
    public void onScrollChanged(ListenerScrollView scrollView, int x, int y,
                                int oldx, int oldy) {
        // The threshold is checked before this event's delta is added, so the toggle happens one
        // event late. For example, with the bar visible and deltas of 4, 4, 4, the sum reaches 12
        // and the fourth downward event hides the bar and resets the sum.
        if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
            showHideTitleBar(false);
            controlsVisible = false;
            scrolledDistance = 0;
        } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
            showHideTitleBar(true);
            controlsVisible = true;
            scrolledDistance = 0;
        }

        // Only movement toward the pending toggle is added: downward while visible, upward while
        // hidden. Movement the other way neither adds nor resets, so the sum keeps building across
        // pauses.
        if ((controlsVisible && y - oldy > 0) || (!controlsVisible && y - oldy < 0)) {
            scrolledDistance += (y - oldy);
        }
    }

    private Animator mAnimatorTitle, mAnimatorContent;

    /**
     * Running animators are cancelled first, so the new ones start from the current translation
     * instead of fighting the old ones. Showing moves the title to 0 and the content down by
     * title_bar_height; hiding moves the title up by its own height and the content back to 0.
     */
    private void showHideTitleBar(boolean tag) {
        ScreenUtils.getScreenHeight(this);
        if (mAnimatorTitle != null && mAnimatorTitle.isRunning()) {
            mAnimatorTitle.cancel();
        }
        if (mAnimatorContent != null && mAnimatorContent.isRunning()) {
            mAnimatorContent.cancel();
        }
        if (tag) {
            mAnimatorTitle = ObjectAnimator
                    .ofFloat(titleBarRootLayout, "translationY",
                            new float[]{titleBarRootLayout.getTranslationY(), 0});
            mAnimatorContent = ObjectAnimator
                    .ofFloat(contentRootLayout, "translationY",
                            new float[]{contentRootLayout.getTranslationY(),
                                    getResources().getDimension(R.dimen.title_bar_height)});
        } else {
            mAnimatorTitle = ObjectAnimator
                    .ofFloat(titleBarRootLayout, "translationY",
                            new float[]{titleBarRootLayout.getTranslationY(),
                                    -titleBarRootLayout.getHeight()});
            mAnimatorContent = ObjectAnimator
                    .ofFloat(contentRootLayout, "translationY",
                            new float[]{contentRootLayout.getTranslationY(), 0});
        }
        mAnimatorTitle.start();
        mAnimatorContent.start();
    }


    private void httpPostJSON(ItemBean itemBean) {
        // expires and the current time are both in seconds, so the Date wrappers compare like with
        // like. A stored 0 means no expiry is known and the check is skipped; for example, expires
        // 1000 and now 1001 count as expired.
        long historyTime = mLoginSP.getLong("expires", 0);
        long currentTime = System.currentTimeMillis() / 1000;
        if (historyTime != 0) {
            Date historyDate = new Date(historyTime);
            Date currentDate = new Date(currentTime);
            if (historyDate.getTime() < currentDate.getTime()) {
                mLoginSPEditor.putString("sess_id", "");
                // SharedPreferences applies clear() before the puts when changes are written, so
                // every login value is removed and sess_id is left as "". After that the login
                // screen opens and this activity closes.
                mLoginSPEditor.clear();
                mLoginSPEditor.apply();
                mLoginSPEditor.commit();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }
        }

        // The request is signed over the same format, timestamp and sign_type triple as the image
        // upload, with the timestamp in seconds.
        ParamJsonBean psb = new ParamJsonBean();
        String timeStampStr = String.valueOf((System.currentTimeMillis() / 1000));
        psb.setFormat("json");
        psb.setSign_type("MD5");
        psb.setTimestamp(timeStampStr);
        List<Map<String, String>> paramsList = new ArrayList<>();
        Map<String, String> m1 = new HashMap<String, String>();
        m1.put("format", "json");
        Map<String, String> m2 = new HashMap<String, String>();
        m2.put("timestamp", timeStampStr);
        Map<String, String> m3 = new HashMap<String, String>();
        m3.put("sign_type", "MD5");
        paramsList.add(m1);
        paramsList.add(m2);
        paramsList.add(m3);
        String codeStr = ParamsUtils.getMi(paramsList);
        psb.setSign(codeStr);
        psb.setSess_id(mLoginSP.getString("sess_id", ""));
        psb.setCat_id(platformId + "");
        psb.setItem(itemBean);
        // Nothing is sent until the selector reports every upload finished; until then a toast
        // asks the user to wait and submit again.
        if (imageSelector.isUplodadedFinished()) {
            List<String> imagesList = imageSelector.getUplodaded();
            String[] imagesArray = new String[imagesList.size()];
            imagesList.toArray(imagesArray);
            psb.setListimages(imagesArray);

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");

            String url = ApiUrl.ADD_NEW_GOOD;
            OkHttpClient client = new OkHttpClient();
            // Gson serializes the whole ParamJsonBean, nested item and image ids included, as the
            // JSON body.
            RequestBody body = RequestBody.create(JSON, gson.toJson(psb));
            final Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            final Call call = client.newCall(request);
            mProgressDialog.show();
            // OkHttp runs these callbacks on its own worker thread, so dialogs and toasts go
            // through mHandler to the main thread.
            call.enqueue(new Callback() {

                @Override
                public void onResponse(Response response) throws IOException {
                    String responseStr = null;
                    if (response.isSuccessful()) {
                        mProgressDialog.dismiss();
                        responseStr = response.body().string();
                        try {
                            JSONObject rootOjb = new JSONObject(responseStr);

                            // An "error" of "0" means success. The refreshed sess_id and expires
                            // are stored and the server message is shown in the success dialog;
                            // any other value is shown as a toast.
                            if ("0".equals(rootOjb.getString("error"))) {
                                mLoginSPEditor.putString("sess_id", rootOjb.getString("sess_id"));
                                mLoginSPEditor.putLong("expires", rootOjb.getLong("expires"));
                                mLoginSPEditor.apply();
                                mLoginSPEditor.commit();
                                Message m1 = mHandler.obtainMessage();
                                m1.what = 40;
                                m1.obj = rootOjb.getString("message");
                                mHandler.sendMessage(m1);
                            } else {
                                Message m2 = mHandler.obtainMessage();
                                m2.what = 41;
                                m2.obj = rootOjb.getString("message");
                                mHandler.sendMessage(m2);
                            }
                        } catch (Exception e) {
                            // A reply that is not valid JSON, or lacks an expected key, shows a
                            // parse-failure toast.
                            e.printStackTrace();
                            mHandler.obtainMessage(41, "后台数据解析异常").sendToTarget();
                        }

                    } else {
                        // A non-2xx answer: the body is closed and the user is told.
                        mProgressDialog.dismiss();
                        response.body().close();
                        mHandler.obtainMessage(41, "服务器未返回正确数据").sendToTarget();
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    // Network failures dismiss the progress dialog and show a connectivity toast;
                    // the form stays filled, so the user can submit again.
                    Log.i("a", "onFailure: " + e);
                    mProgressDialog.dismiss();
                    mHandler.obtainMessage(41, "网络异常，请检查网络连接").sendToTarget();
                }
            });
        } else {
            Toast.makeText(this, "请等待图片上传完成", Toast.LENGTH_SHORT).show();
        }
    }


}
