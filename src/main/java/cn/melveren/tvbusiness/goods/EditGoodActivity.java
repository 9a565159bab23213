/*
 * Loads an existing goods item from the server into the add-goods form, lets the user change it
 * through picker screens and inline fields, and submits it as one signed JSON post. onCreate
 * starts the item request, and its success callback fills the fields, starts two more requests
 * (the spec list and the existing SKU combinations), then calls init. init wires the image
 * selector, the time pickers and the permission check. A static three-slot flag array tracks the
 * three load requests so the spinner closes only after all of them have finished. Picker screens
 * return through onActivityResult into the select* fields, the submit branch of onClickTemp
 * validates them, generateParams builds an ItemBean, and httpPostJSON sends it with the uploaded
 * image paths.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import cn.melveren.tvbusiness.common.utils.ParamsUtils;
import cn.melveren.tvbusiness.common.utils.ScreenUtils;
import cn.melveren.tvbusiness.common.webapi.WebAPIListener;
import cn.melveren.tvbusiness.goods.api.AddGoodApi;
import cn.melveren.tvbusiness.goods.api.EditGoodApi;
import cn.melveren.tvbusiness.goods.api.EditPropertySaleGoodApi;
import cn.melveren.tvbusiness.goods.api.GetSalePropertyApi;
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
import com.hz.qrscan.utils.TextUtil;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.view.ImageSelectorView;
import me.nereo.multi_image_selector.view.ImageState;
import me.nereo.multi_image_selector.view.OnImageSelectedListener;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 修改商品界面
 */
public class EditGoodActivity extends BaseActivity implements ScrollViewListener {
    /**
     * Request codes for startActivityForResult. Several are also sent to BrandTypeActivity as the
     * "list_type" extra, so one list screen serves the platform, brand, freight, supplier and
     * stock-mode picks. onActivityResult switches on these same values.
     */
    public static final int REQUEST_FREIGHT_TYPE = 203;
    public static final int REQUEST_GET_BRAND_TYPE = 201;
    public static final int REQUEST_KUCUN_MODE = 207;
    public static final int REQUEST_NATURE_PROPERTY = 205;
    /**
     * Request code for the storage-read permission prompt, kept apart from the 200-range activity
     * codes and matched in onRequestPermissionsResult.
     */
    public static final int REQUEST_PERMISSION_READ_STORAGE = 72;
    public static final int REQUEST_RELEASE_PLATFORM_CAT = 200;
    public static final int REQUEST_SALE_PROPERTY = 206;
    public static final int REQUEST_SELF_CAT_TYPE = 202;
    public static final int REQUEST_SUPPILER_ITEM = 204;
    public static final int REQUEST_TUWEN = 208;
    /**
     * Result code a picker returns when nothing was chosen. Most onActivityResult cases skip any
     * update on it, the sale-property case resets its label on it, and the rich-text case reads
     * the html only on it.
     */
    public static final int RESULT_NO_SELECT = 199;
    /**
     * Completion flags of the three load requests: slot 0 is the item itself, slot 1 the spec list
     * and slot 2 the existing SKU combinations. The progress dialog is dismissed only when
     * dialogflagTrue sees all three set. Because the array is static, every instance of this
     * activity shares it.
     */
    private static boolean[] dialogflag = new boolean[3];
    /**
     * Scroll distance, in the units onScrollChanged reports, that must be exceeded in one
     * direction before the title bar hides or shows again.
     */
    private static final int HIDE_THRESHOLD = 10;
    private SharedPreferences mLoginSP;
    private SharedPreferences.Editor mLoginSPEditor;
    private BrandBean selectReleasePlatformData;//发布平台
    private BrandBean selectBrandData;//品牌
    private MenuData selectSelfCatData;//店铺自有分类
    private BrandBean selectFreightData;//运费模板
    /**
     * Chosen natural properties keyed by property id. Each value carries the chosen value id as
     * menuId and its text as menuName, and generateParams turns the map into property id to value
     * id.
     */
    private Map<Integer, MenuData> selectedNaturePropertyResultMap = new HashMap<>();//自然属性
    /**
     * Set from the NatureListIsEmpty extra of the nature picker. While it is true, the submit
     * checks accept an empty natural property map.
     */
    private boolean isEmptyNatureProp = false;//自然属性为空
    /**
     * One entry per SKU combination, holding its prices, stock and spec values. The SKU load in
     * onCreate fills it and the sale-property screen can replace it; submit sums its stock and
     * generateParams turns each entry into one SKU.
     */
    private List<SalePropertyBean> mainMixList = new ArrayList<>();//销售属性组合
    /**
     * The SKU load in onCreate sets this true when mainMixList has at least one entry, and the
     * sale-property screen may overwrite it with its SalePropIsEmpty extra. The submit checks
     * demand a non-empty list only while this is false.
     */
    private boolean isEmptySaleProp = false;//销售属性为空
    /**
     * Spec definitions from GetSalePropertyApi or from the sale-property screen. generateParams
     * copies every entry into each SKU's spec maps and also sends the whole map as the item's
     * spec.
     */
    private Map<String, ASpecBean> apiSpecMap = new HashMap<>();//通过接口获取到的规格
    private BrandBean selectKuCunModeData;//库存计数
    private BrandBean selectSuppilerData;//供货商
    /**
     * Rich-text description. It is loaded from wap_desc, edited through TuwenActivity and sent as
     * both desc and wap_desc.
     */
    private String html = "";//wap_desc

    //Other
    private boolean isShop;//是否为店铺账号
    private String platformPath;//平台分类地址
    /**
     * Platform category id taken from the loaded item's cat_id. It is zero until the item loads,
     * and the brand and natural-property pickers refuse to open while it is zero.
     */
    private int platformId;//平台分类Id
    /**
     * Only its virtual flag is ever set in this class; the data actually submitted is a fresh
     * ItemBean from generateParams.
     */
    private GoodBean mainGoodBean = new GoodBean();
    /**
     * Overwritten from is_virtual when the item loads, where any non-zero value means virtual.
     * init and the switch click keep the switch, the labels and the visible sections in line with
     * it.
     */
    private boolean isVirtualGood = true;//是否是虚拟商品 true:虚品;false:实品
    /**
     * One format shared by the loaded time labels, the picker results, the parsing during
     * validation and the valid_time text sent on submit. A label that does not match this pattern
     * fails to parse.
     */
    private SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    /**
     * Paths whose upload has already been started. The stored value only marks presence, so
     * selecting the same path again starts no second upload.
     */
    private HashMap<String, Object> hashMap = new HashMap<>();
    final GsonBuilder gsonBuilder = new GsonBuilder();
    final Gson gson = gsonBuilder.create();
    /**
     * True when the loaded item's natureProps array is empty. In that case the natural property
     * row is hidden and submit skips its natural property check.
     */
    private boolean isnatureEmpty = false;//自然属性是否为空
    /**
     * True when the item's nospec is 1. In that case the sale-property row is hidden and submit
     * skips both the SKU presence check and the stock-sum check.
     */
    private boolean issaleEmpty = false;//销售属性是否为空
    private ProgressDialog mProgressDialog;
    private AddGoodApi addGoodApi;
    /**
     * Selector-owned Handler taken in init. Upload threads post progress messages (what 0) and
     * finish messages (what 1) to it.
     */
    private Handler handler;

    /**
     * The title bar root and content root below are the two views that showHideTitleBar moves with
     * translationY.
     */
    @Bind(R.id.root_content_layout)
    RelativeLayout contentRootLayout;
    @Bind(R.id.rl_add_good_title)
    RelativeLayout titleBarRootLayout;
    @Bind(R.id.sv_root_view)
    ListenerScrollView rootScrollView;
    @Bind(R.id.et_new_good_title)
    EditText newGoodTitleEt;
    @Bind(R.id.et_new_good_sub_title)
    EditText newGoodSubTitleEt;
    @Bind(R.id.et_new_good_huohao)
    EditText newGoodHuoHaoEt;
    @Bind(R.id.et_new_qrcode)
    EditText newQrcodeEt;
    @Bind(R.id.is_add_good_imageSelector)
    ImageSelectorView imageSelector;
    @Bind(R.id.tv_brand_type_name)
    TextView brandTypeName;//品牌名称
    @Bind(R.id.sc_switch_is_virtual_good)
    SwitchCompat virtualGoodSwitch;//虚拟商品switch
    @Bind(R.id.tv_label_no)
    TextView noLabelTv;//实品
    @Bind(R.id.tv_label_yes)
    TextView yesLabelTv;//虚品
    @Bind(R.id.ll_virtual_good_customer)
    LinearLayout virtualGoodPeriodLL;//虚品有效时间段
    @Bind(R.id.tv_start_time)
    TextView startTimeTv;//开始时间
    @Bind(R.id.tv_end_time)
    TextView endTimeTv;//结束时间
    @Bind(R.id.ll_real_goods_customer)
    LinearLayout realGoodCustomer;//实品相关设置
    @Bind(R.id.tv_freight_name)
    TextView freightName;
    @Bind(R.id.tv_release_platform_name)
    TextView releasePlatformTv;

    @Bind(R.id.et_new_good_standard_price)
    EditText newStandardPriceEt;
    @Bind(R.id.et_new_good_store)
    EditText newStoreEt;
    @Bind(R.id.et_new_good_market_price)
    EditText newMktPriceEt;
    @Bind(R.id.et_new_good_chengben)
    EditText newChengBenPriceEt;
    @Bind(R.id.et_new_good_weight)
    EditText newWeightEt;
    @Bind(R.id.et_new_good_use_hint)
    EditText newUseHintEt;
    @Bind(R.id.tv_self_cat_name)
    TextView selfCatName;
    @Bind(R.id.tv_nature_property_name)
    TextView naturePropTv;
    @Bind(R.id.tv_sail_property_name)
    TextView salePropTv;
    @Bind(R.id.tv_jian_kucun_way)
    TextView kuCunModeTv;
    @Bind(R.id.tv_suppiler_name)
    TextView suppilerNameTv;
    /**
     * Supplier row, shown only for shop accounts by init.
     */
    @Bind(R.id.ll_setup_item_8)
    LinearLayout suppilerNameLL;
    @Bind(R.id.tv_rich_text)
    TextView richEditorTv;
    @Bind(R.id.tv_platform_cat_path)
    TextView platformPathTv;//平台分类显示文本

    @Bind(R.id.ll_add_good)
    LinearLayout commitLayout;

    /**
     * Item id echoed by the load response. It is sent to the spec and SKU requests, passed to the
     * sale-property screen and returned in the submitted ItemBean.
     */
    private int item_id;// 商品id
    /**
     * Raw nospec value of the loaded item, forwarded unchanged to the sale-property screen.
     */
    private int nospec;//销售属性设置按钮
    private GetSalePropertyApi getSalePropertyApi;//销售属性

    /**
     * Uploads one local image and reports through the given Handler. A what 0 message carries the
     * path and a whole percent. A what 1 message marks the path as uploaded with the server
     * image_id, or with an empty id on error. The request is signed by passing format, timestamp
     * and sign_type as three one-entry maps to ParamsUtils.getMi, the same scheme httpPostJSON
     * uses. It reads mLoginSP, which init assigns before it registers the selector that triggers
     * uploads.
     */
    private void uploadImageFile(final String filepath, final Handler handler) {
        String postFileUrl = ApiUrl.UPLOAD_IMG_FILE;
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("name", "upload_files");
        paramsMap.put("type", "item");
        // Seconds since the epoch, used both as the timestamp field and inside the signature
        // input, so both must come from this one value.
        String timeStampStr = String.valueOf(System.currentTimeMillis() / 1000);
        paramsMap.put("format", "json");
        paramsMap.put("sign_type", "MD5");
        paramsMap.put("timestamp", timeStampStr);

        List<Map<String, String>> paramsList = new ArrayList<>();
        Map<String, String> m1 = new HashMap<>();
        m1.put("format", "json");
        Map<String, String> m2 = new HashMap<>();
        m2.put("timestamp", timeStampStr);
        Map<String, String> m3 = new HashMap<>();
        m3.put("sign_type", "MD5");
        paramsList.add(m1);
        paramsList.add(m2);
        paramsList.add(m3);
        // Only these three fields are passed to getMi; the name, type and sess_id entries are sent
        // alongside them but are not part of its input.
        String codeStr = ParamsUtils.getMi(paramsList);
        paramsMap.put("sign", codeStr);
        // An empty string is sent when no session id is stored.
        paramsMap.put("sess_id", mLoginSP.getString("sess_id", ""));
        FileUploader.upload(postFileUrl, new File(filepath), paramsMap, new FileUploader.FileUploadListener() {
            @Override
            public void onProgress(long pro, double precent) {
                Message msgProgress = new Message();
                msgProgress.what = 0;
                Bundle bundle = new Bundle();
                bundle.putString("path", filepath);
                // The fraction is scaled to a percent and truncated by the int cast; for example,
                // 0.456 becomes 45.
                bundle.putInt("progress", (int) (precent * 100));
                msgProgress.setData(bundle);
                handler.sendMessage(msgProgress);
            }

            @Override
            public void onError(String error) {
                // A failed upload also sends the finish message, with an empty uploaded path, so
                // the selector marks the image as failed and no longer waits for it.
                Message msgFinish = new Message();
                msgFinish.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("path", filepath);
                bundle.putBoolean("uplodaed", true);
                bundle.putString("uplodadedpath", "");
                msgFinish.setData(bundle);
                handler.sendMessage(msgFinish);
            }

            @Override
            public void onFinish(int code, String res, Map<String, List<String>> headers) {
                // Stays empty if the response lacks the expected nesting, so the finish message
                // below then reports an empty uploaded path, just as onError does.
                String urlPath = "";
                try {
                    JSONObject response = new JSONObject(res);
                    urlPath = response.getJSONObject("message").getJSONObject("upload_files").getString("image_id");
                    // Every backslash is stripped from the returned id before it is reported.
                    urlPath = urlPath.replace("\\", "");
                    // A successful upload refreshes the stored session, so the next signed request
                    // uses the new sess_id and expires. If either key is missing, the
                    // JSONException skips this update, but urlPath has already been set.
                    SharedPreferences.Editor ex = mLoginSP.edit();
                    ex.putString("sess_id", response.getString("sess_id"));
                    ex.putLong("expires", response.getLong("expires"));
                    ex.apply();
                    ex.commit();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }


                // Sent whether or not parsing succeeded, so the selector always leaves the waiting
                // state for this path.
                Message msgFinish = new Message();
                msgFinish.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("path", filepath);
                bundle.putBoolean("uplodaed", true);
                bundle.putString("uplodadedpath", urlPath);
                msgFinish.setData(bundle);
                handler.sendMessage(msgFinish);
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();

        // The item id arrives as a String extra and is sent unchanged as item_id.
        EditGoodApi editGoodApi = new EditGoodApi(this);
        HashMap<String, Object> map = new HashMap<>();
        map.put("item_id", getIntent().getStringExtra("item_id"));
        editGoodApi.setTempParams(map);
        editGoodApi.doHttpPost(new WebAPIListener() {
            @Override
            public void onStart() {
                synchronized (this) {
                    dialogflag[0] = false;
                    // Slots 1 and 2 count as finished until a loaded item starts their requests,
                    // so a failed or refused load still lets the dialog close.
                    dialogflag[1] = true;
                    dialogflag[2] = true;
                }
            }

            @Override
            public void onFinish() {
                // Slot 0 is marked done when the load finishes. The dialog closes at this point
                // only if the two follow-up requests were never started or have already finished.
                synchronized (this) {
                    dialogflag[0] = true;
                    if (dialogflagTrue()) {
                        mProgressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onSuccess(String result) {
                Log.e("SSSSS", result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Any error value other than "0" leaves the form empty and skips init, so the
                    // image selector, the time pickers and the login preferences are never set up.
                    if (object.optString("error").equals("0")) {
                        JSONObject message = object.optJSONObject("message");
                        JSONObject item = message.optJSONObject("item");
                        platformPath = item.optString("cat_tree");
                        platformId = item.optInt("cat_id");
                        item_id = item.optInt("item_id");
                        nospec = item.optInt("nospec");
                        // The self category's id and tree text come straight from the item. optInt
                        // gives 0 and optString gives an empty text when a key is absent.
                        selectSelfCatData = new MenuData(item.optInt("shop_cat_id"), item.optString("shopCatTree"), false);
                        if (selectSelfCatData != null) {
                            selfCatName.setText(selectSelfCatData.menuName);
                        }
                        // Only stored here; init later applies it to the switch and the visible
                        // sections.
                        isVirtualGood = item.optInt("is_virtual") != 0;
                        newGoodTitleEt.setText(item.optString("title"));
                        newGoodSubTitleEt.setText(item.optString("sub_title"));
                        newGoodHuoHaoEt.setText(item.optString("bn"));
                        if (item.optJSONObject("supplier") != null) {
                            selectSuppilerData = new BrandBean(item.optJSONObject("supplier").optString("supplier_id"), item.optJSONObject("supplier").optString("supplier_name"));
                            if (selectSuppilerData != null) {
                                suppilerNameTv.setText(selectSuppilerData.getName());
                            }
                        }
                        if (item.optJSONObject("brand") != null) {
                            selectBrandData = new BrandBean(item.optJSONObject("brand").optString("brand_id"), item.optJSONObject("brand").optString("brand_name"));
                        }

                        if (selectBrandData != null) {
                            brandTypeName.setText(selectBrandData.getName());
                        }
                        // Server images are shown with ApiUrl.HOST prepended and are entered in
                        // statemap under that full URL, carrying the server-relative path, so the
                        // selector holds a state for each of them before any new upload.
                        imageSelector.images.clear();
                        List<String> imagepaht = new ArrayList<>();
                        JSONArray images = item.optJSONArray("images");
                        if (images != null) {
                            for (int i = 0; i < images.length(); i++) {
                                imagepaht.add(ApiUrl.HOST + images.getString(i));
                                imageSelector.statemap.put(ApiUrl.HOST + images.getString(i), new ImageState(images.getString(i), 100, true, true, null, images.getString(i)));
                            }
                            imageSelector.images.addAll(imagepaht);
                            imageSelector.notifyImage();
                        }
                        // nospec 0 shows the sale-property row and 1 hides it; any other value
                        // leaves the row and issaleEmpty unchanged. The same value is sent as
                        // nospec to the SKU request below.
                        int i = item.optInt("nospec");
                        if (i == 0) {
                            findViewById(R.id.ll_setup_item_7).setVisibility(View.VISIBLE);
                            issaleEmpty = false;
                        } else if (i == 1) {
                            findViewById(R.id.ll_setup_item_7).setVisibility(View.GONE);
                            issaleEmpty = true;
                        }
                        String name = "";
                        // use_platform codes 0, 1 and 2 map to labels. An unknown code keeps its
                        // id with an empty label, which still passes the submit check because the
                        // bean is not null.
                        switch (item.optString("use_platform")) {
                            case "0":
                                name = "电脑端与手机端";
                                break;
                            case "1":
                                name = "电脑端";
                                break;
                            case "2":
                                name = "手机端";
                                break;
                        }
                        selectReleasePlatformData = new BrandBean(item.optString("use_platform"), name);
                        if (selectReleasePlatformData != null)
                            releasePlatformTv.setText(selectReleasePlatformData.getName());
                        newQrcodeEt.setText(item.optString("barcode"));
                        newStandardPriceEt.setText(item.optString("price"));
                        // store is read with optInt, so a missing value shows as 0.
                        newStoreEt.setText(String.valueOf(item.optInt("store")));
                        String kc = "";
                        // sub_stock 0 and 1 map to labels. Any other value gives an empty label
                        // but keeps its id.
                        switch (item.optInt("sub_stock")) {
                            case 0:
                                kc = "付款减库存";
                                break;
                            case 1:
                                kc = "下单减库存";
                                break;
                        }
                        selectKuCunModeData = new BrandBean(String.valueOf(item.optInt("sub_stock")), kc);
                        if (selectKuCunModeData != null) {
                            kuCunModeTv.setText(selectKuCunModeData.getName());
                        }
                        newMktPriceEt.setText(item.optString("mkt_price"));
                        newChengBenPriceEt.setText(item.optString("cost_price"));
                        // A start_time of 0 means no validity period, so the placeholder prompts
                        // are shown. Otherwise both stored values are taken as seconds, multiplied
                        // by 1000 and formatted with sf; for example, 1500000000 becomes
                        // 1500000000000 milliseconds before formatting.
                        if (item.optLong("start_time") == 0) {
                            startTimeTv.setText("请选择起始时间");
                            endTimeTv.setText("请选择截止时间");
                        } else {
                            startTimeTv.setText(sf.format(item.optLong("start_time") * 1000));
                            endTimeTv.setText(sf.format(item.optLong("end_time") * 1000));
                        }
                        newUseHintEt.setText(item.optString("description"));
                        newWeightEt.setText(item.optString("weight"));
                        // The freight template is only stored in selectFreightData here; init
                        // copies its name to the label.
                        JSONObject dlytmpl = item.optJSONObject("dlytmpls");
                        if (dlytmpl != null) {
                            selectFreightData = new BrandBean(String.valueOf(dlytmpl.optInt("template_id")), dlytmpl.optString("name"));
                        }
                        selectedNaturePropertyResultMap.clear();
                        JSONArray natureProps = item.optJSONArray("natureProps");
                        if (natureProps != null) {
                            // An empty natureProps array hides the natural property row and
                            // exempts submit from that check. A missing array leaves both the row
                            // and isnatureEmpty as they were.
                            if (natureProps.length() == 0) {
                                findViewById(R.id.ll_setup_item_6).setVisibility(View.GONE);
                                isnatureEmpty = true;
                            } else {
                                findViewById(R.id.ll_setup_item_6).setVisibility(View.VISIBLE);
                                isnatureEmpty = false;
                                for (int j = 0; j < natureProps.length(); j++) {
                                    // Each entry maps prop_id to a MenuData holding its chosen
                                    // value id and text; if a prop_id repeats, the last entry
                                    // wins.
                                    MenuData data = new MenuData(natureProps.optJSONObject(j).optInt("prop_value_id"), natureProps.optJSONObject(j).optString("prop_value"), true);
                                    selectedNaturePropertyResultMap.put(natureProps.optJSONObject(j).optInt("prop_id"), data);
                                }
                                if (selectedNaturePropertyResultMap.size() > 0) {
                                    naturePropTv.setText("已设置");
                                    naturePropTv.setTextAppearance(EditGoodActivity.this, R.style.addGoods_selectedDone);
                                }
                            }
                        }
                        // Slot 1 is cleared before the spec request starts, so the dialog cannot
                        // close between this point and that request's onFinish.
                        synchronized (this) {
                            dialogflag[1] = false;
                        }
                        getSalePropertyApi = new GetSalePropertyApi(EditGoodActivity.this);
                        getSalePropertyApi.setCatId(String.valueOf(platformId));
                        getSalePropertyApi.setType("spec");
                        getSalePropertyApi.setItemId(String.valueOf(item_id));
                        getSalePropertyApi.doHttpPost(new WebAPIListener() {
                            @Override
                            public void onStart() {
                                synchronized (this) {
                                    dialogflag[1] = false;
                                }
                            }

                            @Override
                            public void onFinish() {
                                synchronized (this) {
                                    dialogflag[1] = true;
                                    if (dialogflagTrue()) {
                                        mProgressDialog.dismiss();
                                    }
                                }
                            }

                            @Override
                            public void onSuccess(String result) {
                                // The parsed spec map replaces apiSpecMap. A failed request leaves
                                // the empty map created at construction.
                                apiSpecMap = getSalePropertyApi.getApiSpecBean();
                            }

                            @Override
                            public void onFail(int errCode, String errMessage) {

                            }
                        });
                        synchronized (this) {
                            dialogflag[2] = false;
                        }
                        // Loads the existing SKU combinations for this category, item and nospec
                        // into mainMixList, with slot 2 guarding the dialog the same way slot 1
                        // does.
                        EditPropertySaleGoodApi editPropertySaleGoodApi = new EditPropertySaleGoodApi(EditGoodActivity.this);
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("cat_id", platformId);
                        map.put("item_id", item_id);
                        map.put("nospec", i);
                        editPropertySaleGoodApi.setTempParams(map);
                        editPropertySaleGoodApi.doHttpPost(new WebAPIListener() {
                            @Override
                            public void onStart() {
                                synchronized (this) {
                                    dialogflag[2] = false;
                                }
                            }

                            @Override
                            public void onFinish() {
                                synchronized (this) {
                                    dialogflag[2] = true;
                                    if (dialogflagTrue()) {
                                        mProgressDialog.dismiss();
                                    }
                                }

                            }

                            @Override
                            public void onSuccess(String result) {
                                Log.e("SSSSS", result);
                                try {
                                    JSONObject object = new JSONObject(result);
                                    JSONObject message = object.optJSONObject("message");
                                    message.optJSONArray("unique_id");
                                    JSONObject products = message.optJSONObject("products");
                                    // The list is replaced wholesale. Each key of products is an
                                    // SKU key, and each value becomes one SalePropertyBean.
                                    mainMixList.clear();
                                    Iterator<String> iterators = products.keys();
                                    while (iterators.hasNext()) {
                                        String key = iterators.next();
                                        JSONObject item = products.optJSONObject(key);
                                        SalePropertyBean salePropertyBean = new SalePropertyBean();
                                        String propName = item.optString("spec_info");
                                        salePropertyBean.setPropertyNameMix(propName);
                                        salePropertyBean.setMktPrice(item.optString("mkt_price"));
                                        salePropertyBean.setSalePrice(item.optString("price"));
                                        salePropertyBean.setChengBenPrice(item.optString("cost_price"));
                                        salePropertyBean.setKuCunNum(String.valueOf(item.optInt("store")));
                                        List<MenuData> menuDataList = new ArrayList<>();
                                        // When spec_desc is present, each spec key pairs its text
                                        // from spec_value with its id from spec_value_id, and the
                                        // key itself becomes keyMenuId. Every value also records
                                        // the SKU key it came from.
                                        JSONObject spec = item.optJSONObject("spec_desc");
                                        if (spec != null) {
                                            JSONObject spec_desc_value = item.optJSONObject("spec_desc").optJSONObject("spec_value");
                                            JSONObject spec_desc_id = item.optJSONObject("spec_desc").optJSONObject("spec_value_id");
                                            if (spec_desc_value != null) {
                                                Iterator<String> iterator = spec_desc_value.keys();
                                                while (iterator.hasNext()) {
                                                    String key1 = iterator.next();
                                                    MenuData menuData = new MenuData(spec_desc_id.optInt(key1), spec_desc_value.optString(key1), true);
                                                    // Spec keys must be numeric text, since
                                                    // Integer.valueOf parses them here.
                                                    menuData.setKeyMenuId(Integer.valueOf(key1));
                                                    menuData.sku_key = key;
                                                    menuDataList.add(menuData);
                                                }
                                                salePropertyBean.setPropertyValueListMix(menuDataList);
                                            }
                                        } else {
                                            // Without spec_desc, the combination gets one
                                            // placeholder value with menuId -999 and keyMenuId 0
                                            // that still carries the SKU key. generateParams
                                            // treats -999 as a combination with no spec values.
                                            MenuData menuData = new MenuData(-999, "", true);
                                            menuData.setKeyMenuId(0);
                                            menuData.sku_key = key;
                                            menuDataList.add(menuData);
                                            salePropertyBean.setPropertyValueListMix(menuDataList);
                                        }
                                        mainMixList.add(salePropertyBean);
                                    }
                                    // True exactly when at least one combination was read; the
                                    // label shows set or unset from the same test.
                                    isEmptySaleProp = mainMixList.size() > 0;
                                    if (isEmptySaleProp) {
                                        salePropTv.setText("已设置");
                                        salePropTv.setTextAppearance(EditGoodActivity.this, R.style.addGoods_selectedDone);
                                    } else {
                                        salePropTv.setText("请设置");
                                        salePropTv.setTextAppearance(EditGoodActivity.this, R.style.addGoods_selectedClear);
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }

                            }

                            @Override
                            public void onFail(int errCode, String errMessage) {

                            }
                        });
                        // wap_desc drives the rich-text label, and an empty text leaves the label
                        // unchanged.
                        html = item.optString("wap_desc");
                        if (!TextUtil.isEmpty(html)) {
                            richEditorTv.setText("已设置");
                            richEditorTv.setTextAppearance(EditGoodActivity.this, R.style.addGoods_selectedDone);
                        }

                        // init runs only on this success path, after the fields above are filled,
                        // because it reads platformPath and isVirtualGood.
                        init();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(int errCode, String errMessage) {
                // A failed item request is only logged, which leaves the form empty.
                Log.e("WWWWW", "fail");
            }
        });
        // The edit screen reuses the add-goods layout and changes only the title and the submit
        // button text.
        setContentView(R.layout.activity_add_good_new);
        TextView text = (TextView) findViewById(R.id.tv_title_bar_text);
        text.setText("修改商品");
        Button button = (Button) findViewById(R.id.btn_add_goods);
        button.setText("修改");

        ButterKnife.bind(this);
    }

    /**
     * True only when all three load slots are set; any false slot keeps the dialog up.
     */
    private boolean dialogflagTrue() {
        for (boolean b : dialogflag) {
            if (!b) return false;
        }
        return true;
    }

    /**
     * Finishes setup after a successful load: the category label, the login preferences and shop
     * mode, the image upload wiring, the virtual or real layout, the two time pickers, the storage
     * permission request, the title bar and the numeric input checks. mLoginSP, mLoginSPEditor,
     * handler and addGoodApi are assigned only here.
     */
    private void init() {
        addGoodApi = new AddGoodApi(this);
        if (!TextUtils.isEmpty(platformPath)) {
            platformPathTv.setText("平台分类: " + platformPath);
        } else {
            platformPathTv.setVisibility(View.GONE);
        }
        mLoginSP = getSharedPreferences(AppSP.LOGIN_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        mLoginSPEditor = mLoginSP.edit();
        // Only accounts whose stored account_type is "sysshop" see and send a supplier.
        isShop = "sysshop".equals(mLoginSP.getString("account_type", ""));
        if (isShop)
            suppilerNameLL.setVisibility(View.VISIBLE);
        else suppilerNameLL.setVisibility(View.GONE);

        rootScrollView.setScrollViewListener(this);
        // Progress and finish messages from uploadImageFile go to the selector's own handler.
        handler = imageSelector.getHandler();
        // Each newly selected path gets its own upload thread. The path is recorded in hashMap
        // before the thread starts, so a repeated selection is ignored.
        imageSelector.register(this, 2, new OnImageSelectedListener() {
            @Override
            public void onImageSelected(final String path) {
                if (hashMap.get(path) == null) {
                    hashMap.put(path, SystemClock.currentThreadTimeMillis() + "");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            uploadImageFile(path, handler);
                        }
                    }).start();
                }

            }
        });
        // Both branches set the switch to isVirtualGood and store "1" or "0" in mainGoodBean. A
        // real good shows the real-goods section and hides the validity period; a virtual good
        // does the reverse.
        if (!isVirtualGood) {
            virtualGoodSwitch.setChecked(isVirtualGood);
            mainGoodBean.setIsVirtualGood(isVirtualGood ? "1" : "0");
            noLabelTv.setTextColor(getResources().getColor(R.color.sms_code_check));
            yesLabelTv.setTextColor(getResources().getColor(R.color.list_item_gray_text_color));
            virtualGoodPeriodLL.setVisibility(View.GONE);//虚品有效时间段
            realGoodCustomer.setVisibility(View.VISIBLE);
        } else {
            virtualGoodSwitch.setChecked(isVirtualGood);
            mainGoodBean.setIsVirtualGood(isVirtualGood ? "1" : "0");
            noLabelTv.setTextColor(getResources().getColor(R.color.list_item_gray_text_color));
            yesLabelTv.setTextColor(getResources().getColor(R.color.sms_code_check));
            virtualGoodPeriodLL.setVisibility(View.VISIBLE);//虚品有效时间段
            realGoodCustomer.setVisibility(View.GONE);
        }

        if (selectFreightData != null) {
            freightName.setText(selectFreightData.getName());
        }
        //日期选择时间
        int countYears = 100;
        // Picker bounds ignore leap days. 20 times 365 days is 630,720,000,000 ms and 100 times
        // 365 days is 3,153,600,000,000 ms, so each picker spans from about twenty years before
        // now to about a hundred years after, starting at the current time.
        long hundredYears = countYears * 365L * 24 * 60 * 60 * 1000;
        long twentyYears = 20 * 365L * 24 * 60 * 60 * 1000;
        // The end and start pickers differ only in their callback, which writes the chosen time
        // into endTimeTv or startTimeTv through sf.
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
        // Storage access is requested only when it has not been granted yet; the answer arrives in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION_READ_STORAGE
            );
        }


        // Starts with the title bar shown and the content offset below it.
        showHideTitleBar(true);

        // The price and weight fields get KeyNumersCheckListener watchers; the total stock and
        // barcode fields do not.
        newStandardPriceEt.addTextChangedListener(new KeyNumersCheckListener(this, newStandardPriceEt));
        newMktPriceEt.addTextChangedListener(new KeyNumersCheckListener(this, newMktPriceEt));
        newChengBenPriceEt.addTextChangedListener(new KeyNumersCheckListener(this, newChengBenPriceEt));
        newWeightEt.addTextChangedListener(new KeyNumersCheckListener(this, newWeightEt));

    }

    /**
     * When storage access is refused, a dialog that cannot be cancelled offers either asking again
     * or leaving the screen; a grant needs no action. Other request codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_READ_STORAGE:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    new AlertDialog.Builder(this).setTitle("提示").setMessage("选择本地图片需要权限哦").setCancelable(false).setPositiveButton("授权", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(
                                    EditGoodActivity.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    REQUEST_PERMISSION_READ_STORAGE
                            );
                        }
                    }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Routes every click on the form. Picker rows start their screen for a result with the
     * matching request code, the switch flips between virtual and real, the time labels open the
     * pickers, and the submit button validates in a fixed order, showing the first failed rule as
     * a toast and stopping there.
     */
    @OnClick({R.id.rl_back_btn, R.id.rl_setup_item_2, R.id.ll_setup_item_3, R.id.ll_setup_item_4, R.id.ll_setup_item_5, R.id.ll_setup_item_6,
            R.id.ll_setup_item_7, R.id.ll_setup_item_8, R.id.sc_switch_is_virtual_good, R.id.tv_start_time, R.id.tv_end_time, R.id.btn_add_goods,
            R.id.rl_setup_item_3, R.id.tuwenmiaoshu})
    public void onClickTemp(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.rl_back_btn://返回
                finish();
                break;
            case R.id.rl_setup_item_2://发布平台
                intent = new Intent(this, BrandTypeActivity.class);
                intent.putExtra("list_type", REQUEST_RELEASE_PLATFORM_CAT);
                startActivityForResult(intent, REQUEST_RELEASE_PLATFORM_CAT);
                break;
            case R.id.ll_setup_item_3://品牌
                // Brand choices depend on the category, so this needs the loaded platformId to be
                // non-zero.
                if (platformId != 0) {
                    intent = new Intent(this, BrandTypeActivity.class);
                    intent.putExtra("cat_id", platformId);
                    intent.putExtra("list_type", REQUEST_GET_BRAND_TYPE);
                    startActivityForResult(intent, REQUEST_GET_BRAND_TYPE);
                } else {
                    Toast.makeText(this, "请先选择平台分类", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_setup_item_4://运费模板
                intent = new Intent(this, BrandTypeActivity.class);
                intent.putExtra("list_type", REQUEST_FREIGHT_TYPE);
                startActivityForResult(intent, REQUEST_FREIGHT_TYPE);
                break;
            case R.id.ll_setup_item_5://自有分类
                intent = new Intent(this, SelfCatActivity.class);
                intent.putExtra("list_type", REQUEST_SELF_CAT_TYPE);
                startActivityForResult(intent, REQUEST_SELF_CAT_TYPE);
                break;
            case R.id.ll_setup_item_6://自然属性
                if (platformId != 0) {
                    intent = new Intent(this, PropertyNatureActivity.class);
                    intent.putExtra("cat_id", platformId);
                    // The current selections are passed so the picker can start from them.
                    intent.putExtra("result_map", (Serializable) selectedNaturePropertyResultMap);
                    startActivityForResult(intent, REQUEST_NATURE_PROPERTY);
                } else {
                    Toast.makeText(this, "请先选择平台分类", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_setup_item_7://销售属性
                intent = new Intent(this, EditPropertySaleActivity.class);
                intent.putExtra("cat_id", platformId);
                intent.putExtra("item_id", item_id);
                intent.putExtra("nospec", nospec);
                // The current combinations, plus the loaded cat_id, item_id and nospec, go to the
                // sale-property screen, which returns new combinations and specs.
                intent.putExtra("mainMixList", (Serializable) mainMixList);
                startActivityForResult(intent, REQUEST_SALE_PROPERTY);
                break;
            case R.id.ll_setup_item_8://供货商
                intent = new Intent(this, BrandTypeActivity.class);
                intent.putExtra("list_type", REQUEST_SUPPILER_ITEM);
                startActivityForResult(intent, REQUEST_SUPPILER_ITEM);
                break;
            case R.id.sc_switch_is_virtual_good://虚品/实品切换
                // Toggles isVirtualGood, sets the switch to match it, and redraws the labels and
                // sections the same way init does.
                if (isVirtualGood) {
                    this.isVirtualGood = false;
                    virtualGoodSwitch.setChecked(isVirtualGood);
                    mainGoodBean.setIsVirtualGood(isVirtualGood ? "1" : "0");
                    noLabelTv.setTextColor(getResources().getColor(R.color.sms_code_check));
                    yesLabelTv.setTextColor(getResources().getColor(R.color.list_item_gray_text_color));
                    virtualGoodPeriodLL.setVisibility(View.GONE);//虚品有效时间段
                    realGoodCustomer.setVisibility(View.VISIBLE);

                } else {
                    isVirtualGood = true;
                    virtualGoodSwitch.setChecked(isVirtualGood);
                    mainGoodBean.setIsVirtualGood(isVirtualGood ? "1" : "0");
                    noLabelTv.setTextColor(getResources().getColor(R.color.list_item_gray_text_color));
                    yesLabelTv.setTextColor(getResources().getColor(R.color.sms_code_check));
                    virtualGoodPeriodLL.setVisibility(View.VISIBLE);//虚品有效时间段
                    realGoodCustomer.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_start_time://选择起始时间
                mStartTimePickDialog.show(getSupportFragmentManager(), "年-月-日-时-分");
                break;
            case R.id.tv_end_time://选择截止时间
                mEndTimePickDialog.show(getSupportFragmentManager(), "年-月-日-时-分");
                break;
            case R.id.btn_add_goods://提交
                // The checks shared by both modes run first, in this order: self category, title,
                // brand, platform, standard price, total stock and stock mode.
                if (selectSelfCatData == null) {
                    Toast.makeText(this, "请选择【店铺自有分类】", Toast.LENGTH_SHORT).show();
                } else if ("".equals(newGoodTitleEt.getText().toString().trim())) {
                    Toast.makeText(this, "请输入【商品标题】", Toast.LENGTH_SHORT).show();
                } else if (selectBrandData == null) {
                    Toast.makeText(this, "请选择【品牌】", Toast.LENGTH_SHORT).show();
                } else if (selectReleasePlatformData == null) {
                    Toast.makeText(this, "请选择【发布平台】", Toast.LENGTH_SHORT).show();
                } else if ("".equals(newStandardPriceEt.getText().toString().trim())) {
                    Toast.makeText(this, "请输入【标准售价】", Toast.LENGTH_SHORT).show();
                } else if ("".equals(newStoreEt.getText().toString().trim())) {
                    Toast.makeText(this, "请输入【总库存】", Toast.LENGTH_SHORT).show();
                } else if (selectKuCunModeData == null) {
                    Toast.makeText(this, "请选择【库存计数】", Toast.LENGTH_SHORT).show();
                } else if (virtualGoodSwitch.isChecked()) {
                    String startTime = startTimeTv.getText().toString().trim();
                    String endTime = endTimeTv.getText().toString().trim();
                    // The labels are compared with the AppSP prompt texts. A label still showing
                    // its prompt blocks submit and shows that prompt as the toast.
                    if (AppSP.ADD_NEW_GOODS_START_TIME.equals(startTime)) {
                        Toast.makeText(this, AppSP.ADD_NEW_GOODS_START_TIME, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (AppSP.ADD_NEW_GOODS_END_TIME.equals(endTime)) {
                        Toast.makeText(this, AppSP.ADD_NEW_GOODS_END_TIME, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (!AppSP.ADD_NEW_GOODS_START_TIME.equals(startTime) &&
                            !AppSP.ADD_NEW_GOODS_END_TIME.equals(endTime)
                            ) {
                        // A start that is not strictly before the end is refused, so equal times
                        // also fail. If either label does not parse with sf, the exception is
                        // printed and submit continues.
                        try {
                            Date d1 = sf.parse(startTime);
                            Date d2 = sf.parse(endTime);
                            if (d1.getTime() >= d2.getTime()) {
                                Toast.makeText(this, "起始时间应早于截止时间", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // This check fails only when the item has natural properties, the picker did
                    // not report an empty list, and no property is chosen.
                    if (!isnatureEmpty && (isEmptyNatureProp || selectedNaturePropertyResultMap.keySet().size() <= 0) && !isEmptyNatureProp) {
                        Toast.makeText(this, "请选择【自然属性】", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Likewise, combinations are required only when sale properties are in use,
                    // isEmptySaleProp is false and mainMixList is empty.
                    if (!issaleEmpty && (isEmptySaleProp || mainMixList.size() <= 0) && !isEmptySaleProp) {
                        Toast.makeText(this, "请选择【销售属性】", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The stock of all combinations is summed, skipping null counts; every other
                    // count must be an integer string. For example, counts 3, 5 and 2 give 10,
                    // which must equal the total stock field.
                    int sum = 0;
                    for (int i = 0; i < mainMixList.size(); i++) {
                        if (mainMixList.get(i).getKuCunNum() != null) {
                            sum += Integer.parseInt(mainMixList.get(i).getKuCunNum());
                        }
                    }
                    // With sale properties in use, a mismatch between the sum and the total stock
                    // blocks submit.
                    if (!issaleEmpty && (Integer.parseInt(newStoreEt.getText().toString().trim()) != sum)) {
                        Toast.makeText(this, "【销售属性】中的库存之和应该等于【总库存】", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //生成参数
                    ItemBean iBean = generateParams();
                    //提交修改
                    httpPostJSON(iBean);
                } else {
                    // The real-goods branch also requires a weight and a freight template, then
                    // runs the same property and stock-sum checks before sending.
                    if ("".equals(newWeightEt.getText().toString().trim())) {
                        Toast.makeText(this, "请输入【重量】", Toast.LENGTH_SHORT).show();
                    } else if (selectFreightData == null) {
                        Toast.makeText(this, "请选择【运费模板】", Toast.LENGTH_SHORT).show();
                    } else if (!isnatureEmpty && (isEmptyNatureProp || selectedNaturePropertyResultMap.keySet().size() <= 0) && !isEmptyNatureProp) {
                        Toast.makeText(this, "请选择【自然属性】", Toast.LENGTH_SHORT).show();

                    } else if (!issaleEmpty && (isEmptySaleProp || mainMixList.size() <= 0) && !isEmptySaleProp) {
                        Toast.makeText(this, "请选择【销售属性】", Toast.LENGTH_SHORT).show();
                    } else {
                        int sum = 0;
                        for (int i = 0; i < mainMixList.size(); i++) {
                            if (mainMixList.get(i).getKuCunNum() != null) {
                                sum += Integer.parseInt(mainMixList.get(i).getKuCunNum());
                            }
                        }
                        if (!issaleEmpty && (Integer.parseInt(newStoreEt.getText().toString().trim()) != sum)) {
                            Toast.makeText(this, "【销售属性】中的库存之和应该等于【总库存】", Toast.LENGTH_SHORT).show();

                        } else {
                            //生成参数
                            ItemBean iBean = generateParams();
                            //提交修改
                            httpPostJSON(iBean);
                        }
                    }

                }
                break;
            case R.id.rl_setup_item_3://库存计数
                intent = new Intent(this, BrandTypeActivity.class);
                intent.putExtra("list_type", REQUEST_KUCUN_MODE);
                startActivityForResult(intent, REQUEST_KUCUN_MODE);
                break;
            // TuwenActivity opens in edit mode with the current html.
            case R.id.tuwenmiaoshu://图文描述
                intent = new Intent(this, TuwenActivity.class);
                intent.putExtra("isEdit", true);
                if (true)
                    intent.putExtra("html", html);
                startActivityForResult(intent, REQUEST_TUWEN);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_RELEASE_PLATFORM_CAT://发布平台
                if (resultCode != RESULT_NO_SELECT) {
                    selectReleasePlatformData = (BrandBean) data.getSerializableExtra("Brand_Type");
                    if (selectReleasePlatformData != null)
                        releasePlatformTv.setText(selectReleasePlatformData.getName());
                }
                break;
            case REQUEST_GET_BRAND_TYPE://品牌
                if (resultCode != RESULT_NO_SELECT) {
                    selectBrandData = (BrandBean) data.getSerializableExtra("Brand_Type");
                    if (selectBrandData != null)
                        brandTypeName.setText(selectBrandData.getName());
                }
                break;
            case REQUEST_SELF_CAT_TYPE://自有分类
                if (resultCode != RESULT_NO_SELECT) {
                    selectSelfCatData = (MenuData) data.getSerializableExtra("Self_Cat");
                    // The label shows the path text returned with the category, not its menuName.
                    String shopCatPath = data.getStringExtra("extra_shopCatPath");
                    if (selectSelfCatData != null)
                        selfCatName.setText(shopCatPath);
                }
                break;
            case REQUEST_FREIGHT_TYPE://运费模板
                if (resultCode != RESULT_NO_SELECT) {
                    selectFreightData = (BrandBean) data.getSerializableExtra("Brand_Type");
                    if (selectFreightData != null)
                        freightName.setText(selectFreightData.getName());
                }
                break;
            case REQUEST_SUPPILER_ITEM://供货商
                if (resultCode != RESULT_NO_SELECT) {
                    selectSuppilerData = (BrandBean) data.getSerializableExtra("Brand_Type");
                    if (selectSuppilerData != null)
                        suppilerNameTv.setText(selectSuppilerData.getName());
                }
                break;
            case REQUEST_NATURE_PROPERTY://自然属性
                if (resultCode != RESULT_NO_SELECT) {
                    // The map is replaced rather than merged, and isEmptyNatureProp takes the
                    // picker's flag.
                    selectedNaturePropertyResultMap.clear();
                    selectedNaturePropertyResultMap.putAll((Map<Integer, MenuData>) data.getSerializableExtra("selectedListMap"));
                    isEmptyNatureProp = data.getBooleanExtra("NatureListIsEmpty", false);
                    if (selectedNaturePropertyResultMap != null && selectedNaturePropertyResultMap.keySet().size() > 0) {
                    	naturePropTv.setTextAppearance(EditGoodActivity.this, R.style.addGoods_selectedDone);
                    	naturePropTv.setText("已设置");
                    	Log.e("result_nature", "" + selectedNaturePropertyResultMap.keySet().size());
                    }
                }
                break;
            case REQUEST_SALE_PROPERTY://销售属性
                // Choosing nothing only resets the label; mainMixList and apiSpecMap keep their
                // previous content.
                if (resultCode == RESULT_NO_SELECT) {
                	salePropTv.setTextAppearance(EditGoodActivity.this, R.style.addGoods_selectedClear);
                	salePropTv.setText("请设置");
                } else {
                	// Otherwise the combinations and the spec map are both replaced by the
                	// screen's results.
                	isEmptySaleProp = data.getBooleanExtra("SalePropIsEmpty", false);
                	mainMixList.clear();
                	mainMixList.addAll((List<SalePropertyBean>) data.getSerializableExtra("sale_property_MixList"));
                	apiSpecMap.clear();
                	apiSpecMap.putAll((Map<String, ASpecBean>) data.getSerializableExtra("sale_prop_guige"));
                	if (mainMixList != null) {
                		salePropTv.setTextAppearance(EditGoodActivity.this, R.style.addGoods_selectedDone);
                		salePropTv.setText("已设置");
                		Log.e("result_sale", mainMixList.size() + "");
                	} else {
                		salePropTv.setTextAppearance(EditGoodActivity.this, R.style.addGoods_selectedClear);
                		salePropTv.setText("请设置");
                	}
                }
                break;
            case REQUEST_KUCUN_MODE://库存计数
                if (resultCode != RESULT_NO_SELECT) {
                    selectKuCunModeData = (BrandBean) data.getSerializableExtra("Brand_Type");
                    if (selectKuCunModeData != null)
                        kuCunModeTv.setText(selectKuCunModeData.getName());
                }
                break;
            // default sits before the rich-text case but catches only codes that no case names.
            default:
                imageSelector.onActivityResult(requestCode, resultCode, data);
                break;
            case REQUEST_TUWEN:
                // The html is taken only when TuwenActivity returns RESULT_NO_SELECT.
                if (resultCode == RESULT_NO_SELECT) {
                    html = data.getStringExtra("html");
                    richEditorTv.setTextAppearance(EditGoodActivity.this, R.style.addGoods_selectedDone);
                    richEditorTv.setText("已设置");
                    Log.e("rich_editor", html);
                }
                imageSelector.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Builds the submitted ItemBean from the form, relying on the submit checks having passed:
     * selectBrandData, selectReleasePlatformData, selectKuCunModeData and selectSelfCatData are
     * non-null, and in real mode so is selectFreightData. Virtual mode sends the validity text and
     * usage notes with an empty weight and freight. Real mode sends the weight and freight with an
     * empty validity and description.
     */
    private ItemBean generateParams() {
        ItemBean mainBean = new ItemBean();
        mainBean.setItem_id(String.valueOf(item_id));
        // supplier_id is set only for shop accounts, as an empty string when no supplier is
        // chosen.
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
        // is_virtual follows the switch state, which the click handler keeps equal to
        // isVirtualGood.
        mainBean.setIs_virtual(virtualGoodSwitch.isChecked() ? "1" : "0");
        mainBean.setBarcode(newQrcodeEt.getText().toString().trim());
        mainBean.setPrice(newStandardPriceEt.getText().toString().trim());
        mainBean.setStore(newStoreEt.getText().toString().trim());
        mainBean.setSub_stock(selectKuCunModeData.getId());
        mainBean.setMkt_price(newMktPriceEt.getText().toString().trim());
        mainBean.setCost_price(newChengBenPriceEt.getText().toString().trim());
        if (virtualGoodSwitch.isChecked()) {
            String startTime = startTimeTv.getText().toString().trim();
            String endTime = endTimeTv.getText().toString().trim();
            // Two untouched placeholders give an empty valid_time. Otherwise the value is the
            // start label, a hyphen and the end label, such as "yyyy/MM/dd HH:mm-yyyy/MM/dd HH:mm"
            // in sf's pattern.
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
        // The self category is sent as a one-element id array.
        mainBean.setShop_cids(new int[]{selectSelfCatData.menuId});
        Map<Integer, Integer> naturePropMap = new HashMap<>();
        // Natural properties are sent as property id to chosen value id.
        for (int keyId : selectedNaturePropertyResultMap.keySet()) {
            naturePropMap.put(keyId, selectedNaturePropertyResultMap.get(keyId).menuId);
        }
        mainBean.setNature_props(naturePropMap);
        Map<String, SkuBean> skuMap = new HashMap<>();
        // Each combination becomes one SkuBean with sku_id "new" and an empty bn and barcode,
        // keyed in skuMap by the SKU key of its first value.
        for (int i = 0; i < mainMixList.size(); i++) {
            SkuBean sb1 = new SkuBean();
            SalePropertyBean spb = mainMixList.get(i);
            SkuItemBean siBean = new SkuItemBean();
            Map<String, String> specPrivateValueIdMap = new HashMap<>();
            Map<String, String> specValueMap = new HashMap<>();
            Map<String, String> specValueId = new HashMap<>();
            StringBuffer sb = new StringBuffer("");
            // Every spec from apiSpecMap is first entered under its spec_id, with its name, its id
            // and an empty private value id.
            for (String s : apiSpecMap.keySet()) {
                ASpecBean aSpecBean = apiSpecMap.get(s);
                String keyId = aSpecBean.getSpec_id();
                specPrivateValueIdMap.put(keyId, "");
                specValueMap.put(keyId, aSpecBean.getSpec_name());
                specValueId.put(keyId, aSpecBean.getSpec_id());
                sb.append(aSpecBean.getSpec_id());
            }
            List<MenuData> valueList = spb.getPropertyValueListMix();
            // Combination values are then added under each value's keyMenuId, so a key equal to a
            // spec_id replaces that spec's entry. The -999 placeholder for items without specs
            // skips this step, leaving the SkuItemBean's maps unset.
            if (valueList != null && valueList.get(0) != null && valueList.get(0).menuId != -999) {
                for (int j = 0; j < valueList.size(); j++) {
                    String keyId = valueList.get(j).getKeyMenuId() + "";
                    specPrivateValueIdMap.put(keyId, "");
                    specValueMap.put(keyId, valueList.get(j).menuName);
                    specValueId.put(keyId, valueList.get(j).menuId + "");
                    // sb collects the spec ids and the value ids, each value id followed by a
                    // semicolon; it is only logged.
                    sb.append(valueList.get(j).menuId + ";");
                }
                siBean.setSpec_private_value_id(specPrivateValueIdMap);
                siBean.setSpec_value(specValueMap);
                siBean.setSpec_value_id(specValueId);
            }
            sb1.setSpec_desc(siBean);
            sb1.setSku_id("new");
            sb1.setPrice(spb.getSalePrice());
            sb1.setMkt_price(spb.getMktPrice());
            sb1.setCost_price(spb.getChengBenPrice());
            sb1.setStore(spb.getKuCunNum());
            sb1.setBn("");
            sb1.setBarcode("");
            sb.length();
            Log.e("sb1", sb.toString());
            try {
                // A null value list throws here and that combination is left out of skuMap.
                // Combinations that share a SKU key keep the last one.
                skuMap.put(valueList.get(0).sku_key, sb1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // setSku receives the same map on each pass, so with no combinations it is never
            // called.
            mainBean.setSku(skuMap);
        }
        // The spec map is sent once for the whole item rather than per SKU.
        mainBean.setSpec(apiSpecMap);
        return mainBean;
    }

    /**
     * Posts the item through addGoodApi with cat_id, an empty listimages and the ItemBean
     * converted to a JSONObject by Gson. Its callbacks take no action, and conversion errors are
     * only printed.
     */
    private void addNewGoodFun(ItemBean itemParams) {
        try {
            HashMap<String, Object> tempParams = new HashMap<>();
            tempParams.put("cat_id", platformId + "");
            tempParams.put("listimages", "");
            tempParams.put("item", new JSONObject(gson.toJson(itemParams)));
            addGoodApi.setTempParams(tempParams);
            addGoodApi.doHttpPost(new WebAPIListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(String result) {

                }

                @Override
                public void onFail(int errCode, String errMessage) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * ==============================================
     * ========自定义日期时间控件==========
     * ===============================================
     */
    private TimePickerDialog mEndTimePickDialog;
    /**
     * Both pickers are built in init, so they exist only after a successful load.
     */
    private TimePickerDialog mStartTimePickDialog;

    /**
     * Writes the chosen start time into its label in sf's format; validation and generateParams
     * read the label back.
     */
    private class StartTimeDateListener implements OnDateSetListener {
        @Override
        public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
            startTimeTv.setText(getDateToString(millseconds));
        }
    }

    private class EndTimeDateListener implements OnDateSetListener {
        @Override
        public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
            endTimeTv.setText(getDateToString(millseconds));
        }
    }

    /**
     * Formats epoch milliseconds with sf, matching the sf.parse calls in the submit check.
     */
    public String getDateToString(long time) {
        Date d = new Date(time);
        return sf.format(d);
    }

    /**
     * Created while the activity is constructed, so it handles messages on the main thread.
     * httpPostJSON's OkHttp callbacks send 40 or 41 here to show the dialog or the toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 40 follows a save the server accepted; 41 carries the server's error message or why
                // the save failed.
                case 40:
                    AlertDialog.Builder builder = new AlertDialog.Builder(EditGoodActivity.this)
                            .setTitle("提示")
                            .setMessage((String) msg.obj)
                            .setNegativeButton("返回商品列表", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Returns to the goods list, clearing the activities above it
                                    // if it is already on the stack, then posts a refresh event
                                    // for each of the three list filters.
                                    Intent intent = new Intent(EditGoodActivity.this, GoodsListActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);

                                    EventBus.getDefault().post(new GoodListFilterEvent(1, "instock", ""));
                                    EventBus.getDefault().post(new GoodListFilterEvent(1, "onsale", ""));
                                    EventBus.getDefault().post(new GoodListFilterEvent(1, "oversku", ""));
                                }
                            })
                            .setPositiveButton("留下来继续添加", new DialogInterface.OnClickListener() {
                                // Staying only closes the dialog.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    builder.show();
                    break;

                case 41:
                    String ms = (String) msg.obj;
                    Toast.makeText(EditGoodActivity.this, ms, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    /**
     * Scroll travel since the title bar last toggled. Only movement in the direction that would
     * toggle the bar is added.
     */
    private int scrolledDistance = 0;
    private boolean controlsVisible = true;


    /**
     * The threshold is tested before the new delta is added, so the toggle happens on the event
     * after the sum passes 10. For example, with the bar shown, deltas of 4, 4 and 4 bring the sum
     * to 12, and the next event hides the bar and resets the sum to 0. Movement against the
     * pending direction is ignored rather than subtracted.
     */
    @Override
    public void onScrollChanged(ListenerScrollView scrollView, int x, int y, int oldx, int oldy) {
        if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
            showHideTitleBar(false);
            controlsVisible = false;
            scrolledDistance = 0;
        } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
            showHideTitleBar(true);
            controlsVisible = true;
            scrolledDistance = 0;
        }
        if ((controlsVisible && (y - oldy > 0)) || (!controlsVisible && (y - oldy < 0))) {
            scrolledDistance += (y - oldy);
        }
    }

    /**
     * The last title and content animators, kept so the next toggle can cancel them.
     */
    private Animator mAnimatorTitle;   // 控制title隐藏、显示的动画
    private Animator mAnimatorContent; // 控制内容产升高、降低的动画

    /**
     * Animates from the views' current translation, so any running animator is cancelled first to
     * keep two animators off the same view. Showing moves the title to 0 and the content down by
     * title_bar_height; hiding moves the title up by its own height and the content to 0.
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
            mAnimatorTitle = ObjectAnimator.ofFloat(titleBarRootLayout, "translationY", titleBarRootLayout.getTranslationY(), 0);
            mAnimatorContent = ObjectAnimator.ofFloat(contentRootLayout, "translationY", contentRootLayout.getTranslationY(), getResources().getDimension(R.dimen.title_bar_height));
        } else {
            mAnimatorTitle = ObjectAnimator.ofFloat(titleBarRootLayout, "translationY", titleBarRootLayout.getTranslationY(), -titleBarRootLayout.getHeight());
            mAnimatorContent = ObjectAnimator.ofFloat(contentRootLayout, "translationY", contentRootLayout.getTranslationY(), 0);
        }
        mAnimatorTitle.start();
        mAnimatorContent.start();
    }


    /**
     * Sends the edited item as one signed JSON body to ApiUrl.ADD_NEW_GOOD. A stored expires in
     * the past logs the user out instead, and an unfinished image upload blocks sending with a
     * toast. Responses arrive on OkHttp's callback thread, so results reach the UI through
     * mHandler messages 40 and 41.
     */
    private void httpPostJSON(ItemBean itemBean) {
        long historyTime = mLoginSP.getLong("expires", 0);
        long currentTime = System.currentTimeMillis() / 1000;
        // Both values are epoch seconds, and new Date(x).getTime() returns x, so this is a plain
        // seconds comparison. An expires of 0, meaning none is stored, never forces a new login.
        if (historyTime != 0 && new Date(historyTime).getTime() < new Date(currentTime).getTime()) {//需要登录
            // The whole login preference file is cleared, not just the session id, before
            // LoginActivity starts and this screen closes.
            mLoginSPEditor.putString("sess_id", "");
            mLoginSPEditor.clear();
            mLoginSPEditor.apply();
            mLoginSPEditor.commit();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            ParamJsonBean psb = new ParamJsonBean();
            String timeStampStr = String.valueOf(System.currentTimeMillis() / 1000);
            psb.setFormat("json");
            psb.setSign_type("MD5");
            psb.setTimestamp(timeStampStr);
            // The signature input is the same three one-entry maps as in uploadImageFile, built
            // from this request's own timestamp.
            List<Map<String, String>> paramsList = new ArrayList<>();
            Map<String, String> m1 = new HashMap<>();
            m1.put("format", "json");
            Map<String, String> m2 = new HashMap<>();
            m2.put("timestamp", timeStampStr);
            Map<String, String> m3 = new HashMap<>();
            m3.put("sign_type", "MD5");
            paramsList.add(m1);
            paramsList.add(m2);
            paramsList.add(m3);
            String codeStr = ParamsUtils.getMi(paramsList);
            psb.setSign(codeStr);
            psb.setSess_id(mLoginSP.getString("sess_id", ""));
            psb.setCat_id(platformId + "");
            psb.setItem(itemBean);
            // Images are sent only when the selector reports every upload finished, and the
            // uploaded path list becomes listimages.
            if (imageSelector.isUplodadedFinished()) {
                List<String> imagesList = imageSelector.getUplodaded();
                String[] imagesArray = new String[imagesList.size()];
                imagesList.toArray(imagesArray);
                psb.setListimages(imagesArray);
                final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                String url = ApiUrl.ADD_NEW_GOOD;
                OkHttpClient client = new OkHttpClient();
                RequestBody body = RequestBody.create(JSON, gson.toJson(psb));
                Request request = new Request.Builder().url(url).post(body).build();
                Call call = client.newCall(request);
                // The load spinner is reused for the submit and dismissed on every outcome below.
                mProgressDialog.show();
                call.enqueue(new Callback() {
                    @Override
                    public void onResponse(Response response) throws IOException {
                        if (response.isSuccessful()) {
                            mProgressDialog.dismiss();
                            String responseStr = response.body().string();
                            try {
                                JSONObject rootOjb = new JSONObject(responseStr);
                                // On error "0", the returned session replaces the stored one and
                                // the server message appears in the success dialog. Any other
                                // error value shows its message as a toast.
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
                                e.printStackTrace();
                                // A body without the expected keys, or that is not JSON, ends in a
                                // generic parse-failure toast.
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
                        // Network failure, meaning no response was received.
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




}
