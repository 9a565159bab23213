/*
 * Hosts the goods list as three tabbed GoodsListFragment pages and slides the title bar, content
 * and add-goods button in response to ShowHideEvents. Tab keys sit in tabListStr in page order, so
 * the current ViewPager position maps to the key sent in filter events. For a shop whose stored
 * account_type is sysshop, a supplier button fetches the supplier list. It then posts a
 * GoodListFilterEvent for the current tab with the chosen supplier id, or an empty id for all
 * suppliers. EventBus registration runs from onStart to onStop, so events are handled only in that
 * span.
 */
package cn.melveren.tvbusiness.goods;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melveren.tvbusiness.AppSP;
import cn.melveren.tvbusiness.BaseActivity;
import cn.melveren.tvbusiness.R;
import cn.melveren.tvbusiness.common.FragmentAdapter;
import cn.melveren.tvbusiness.common.eventbus.GoodListFilterEvent;
import cn.melveren.tvbusiness.common.eventbus.ShowHideEvent;
import cn.melveren.tvbusiness.common.utils.ScreenUtils;
import cn.melveren.tvbusiness.common.webapi.WebAPIListener;
import cn.melveren.tvbusiness.goods.fragment.GoodsListFragment;
import cn.melveren.tvbusiness.verification.quan.GetOfferListApi;
import cn.melveren.tvbusiness.verification.quan.OfferBean;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsListActivity extends BaseActivity {

    @Bind(R.id.goods_tabs)
    TabLayout mTabLayout;
    @Bind(R.id.vp_goods_viewpager)
    ViewPager mViewPager;
    @Bind(R.id.ll_add_good_btn)
    RelativeLayout mllButton;
    @Bind(R.id.btn_add_goods)
    Button addBtn;
    @Bind(R.id.ll_title_bar_root)
    LinearLayout mllTitleBarRoot;
    @Bind(R.id.orderdetail_title)
    RelativeLayout mRlTitleBar;
    @Bind(R.id.iv_select_offer_good)
    ImageView openSuppilerBtn;  //选择商品 保留当前tab，返回其他供应商的货
    @Bind(R.id.ll_list_content_root)
    LinearLayout mllContentRoot;
    /**
     * Tab keys in page order, so an index equals a ViewPager position, e.g. position 1 maps to
     * "instock"; filled once in setupViewPager.
     */
    private List<String> tabListStr = new ArrayList<>();
    private SharedPreferences mLoginSP;
    /**
     * The last animators started by showHideTitleBar, kept so a new show or hide can cancel one
     * that is still running.
     */
    private Animator mAnimatorTitle;
    private Animator mAnimatorContent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_list);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        // These preferences supply account_type and shop_id below; a missing account_type reads as
        // "", so the supplier button is not made visible.
        mLoginSP = getSharedPreferences(AppSP.LOGIN_SHARED_PREFERENCES, MODE_PRIVATE);
        //判断当前是否是官方货店铺类型，是则显示可以选择供应商
        if ("sysshop".equals(mLoginSP.getString("account_type", ""))) {
            // The one-element array lets the anonymous listeners assign and read the loading
            // dialog, since captured locals must be effectively final; each click replaces it.
            final AlertDialog[] dialog = new AlertDialog[1];
            openSuppilerBtn.setVisibility(View.VISIBLE);
            openSuppilerBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A non-cancelable dialog with one "please wait" item blocks input until
                    // onSuccess or onFail dismisses it.
                    dialog[0] = new AlertDialog.Builder(GoodsListActivity.this).setTitle("")
                            .setCancelable(false)
                            .setItems(new CharSequence[]{"请稍候..."}, null)
                            .create();
                    dialog[0].show();
                    HashMap<String, String> signMap = new HashMap<>();
                    GetOfferListApi getOfferListApi = new GetOfferListApi(GoodsListActivity.this);
                    // A missing shop_id is sent as an empty string.
                    getOfferListApi.setShopID(mLoginSP.getString("shop_id", ""));
                    getOfferListApi.doHttpPost(new WebAPIListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onSuccess(String response) {
                            if (dialog[0] != null) {
                                dialog[0].dismiss();
                                try {
                                    // Checks that message.data is non-empty before the full Gson
                                    // parse. Missing keys throw and land in the catch below, after
                                    // the loading dialog has already been dismissed, and a toast
                                    // says so.
                                    JSONArray suppliers = new JSONObject(response)
                                            .getJSONObject("message")
                                            .getJSONArray("data");
                                    // An empty data array shows a "no supplier data" toast and no
                                    // picker.
                                    if (suppliers.length() > 0) {
                                        OfferBean offerBean = new Gson().fromJson(response, OfferBean.class);
                                        // Maps supplier name to id so the label of a picked row
                                        // can be turned back into an id. Two suppliers with the
                                        // same name keep only the last id put, so both rows filter
                                        // by that id.
                                        final Map<String, Integer> offerMap = new HashMap<>();
                                        // chars is filled in response order, so picker row which
                                        // matches data index which.
                                        final CharSequence[] chars = new CharSequence[offerBean.getMessage().getData().size()];
                                        for (int i = 0; i < offerBean.getMessage().getData().size(); i++) { //这层处理后，点击item时取出相应的id供给用
                                            offerMap.put(offerBean.getMessage().getData().get(i).getSupplier_name(), offerBean.getMessage().getData().get(i).getSupplier_id()); //供应商id
                                            chars[i] = offerBean.getMessage().getData().get(i).getSupplier_name();
                                        }

                                        new AlertDialog.Builder(GoodsListActivity.this).setTitle("请选择供应商").setCancelable(true)
                                                .setPositiveButton("查看全部", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // An empty supplier string asks for all goods on the
                                                        // current tab, with the tab key taken from the
                                                        // current page, e.g. page 2 sends "oversku".
                                                        EventBus.getDefault().post(new GoodListFilterEvent(1, tabListStr.get(mViewPager.getCurrentItem()), ""));   //不传id标识查全部
                                                    }
                                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                                .setItems(chars, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // The id is unboxed from offerMap and sent as a
                                                        // decimal string, e.g. 37 becomes "37".
                                                        int id = offerMap.get(chars[which]);
                                                        EventBus.getDefault().post(new GoodListFilterEvent(1, tabListStr.get(mViewPager.getCurrentItem()), id + ""));
                                                    }
                                                }).create().show();
                                    } else {
                                        Toast.makeText(GoodsListActivity.this, "无供应商数据", Toast.LENGTH_SHORT).show();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(GoodsListActivity.this, "供应商数据获取失败", Toast.LENGTH_SHORT).show();
                                }

                            }
                        }
                        @Override
                        public void onFail(int errCode, String errMessage) {
                            // A failed request only closes the loading dialog, and no message is
                            // shown.
                            if (dialog[0] != null) {
                                dialog[0].dismiss();
                            }
                        }
                    });

                }
            });
        }

        setupViewPager();
        // Starts with the title bar shown and the content pushed below it.
        showHideTitleBar(true);
    }

    private void setupViewPager() {
        List<String> tabNameList = new ArrayList<>();
        final List<Fragment> fragmentList = new ArrayList<>();

        tabNameList.add("上架中");
        tabNameList.add("仓库中");
        tabNameList.add("已售罄");

        tabListStr.add("onsale");
        tabListStr.add("instock");
        tabListStr.add("oversku");

        // Each fragment is created with its tab key in the same order as the tab names, so page i
        // shows label i.
        fragmentList.add(GoodsListFragment.newInstance(tabListStr.get(0)));
        fragmentList.add(GoodsListFragment.newInstance(tabListStr.get(1)));
        fragmentList.add(GoodsListFragment.newInstance(tabListStr.get(2)));

        for (String tabName : tabNameList) {
            mTabLayout.addTab(mTabLayout.newTab().setText(tabName));
        }

        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList, tabNameList);
        mViewPager.setAdapter(adapter);
        // A limit of 3 exceeds the two other pages, so all three fragments stay alive while
        // switching tabs.
        mViewPager.setOffscreenPageLimit(3);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabsFromPagerAdapter(adapter);
    }

    @OnClick({R.id.rl_back_btn, R.id.btn_add_goods})
    public void onClickTemp(View view) {
        switch (view.getId()) {
            case R.id.rl_back_btn:
                finish();
                break;
            case R.id.btn_add_goods:
                // Adding goods starts at SelectPlatformCatActivity, and this activity stays on the
                // back stack.
                startActivity(new Intent(this, SelectPlatformCatActivity.class));
                break;
            default:
                break;
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Registration here pairs with unregister in onStop; EventBus rejects registering the same
        // subscriber twice, so the two calls must stay paired.
        EventBus.getDefault().register(this);


        // Each time the activity starts, after one second the add-goods button is made visible and
        // slides to translationY 0 over 400 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mllButton.setVisibility(View.VISIBLE);
                mllButton.animate()
                        .translationY(0)
                        .setInterpolator(new DecelerateInterpolator(2))
                        .setDuration(400)
                        .start();
            }
        }, 1000);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onMessageEvent(ShowHideEvent event) {

        // The screen height is the base for how far the button slides down.
        int height = ScreenUtils.getScreenHeight(this);

        Log.d("onMessageEvent", event.getEventType() + "");
        // Type 1 slides the button down to the screen height minus twice the button height (e.g.
        // 1920 and 120 give 1680) and hides the title bar. Type 2 brings both back. Other types
        // are ignored.
        switch (event.getEventType()) {
            case 1:
                mllButton.animate()
                        .translationY(height - addBtn.getHeight() * 2)
                        .setInterpolator(new AccelerateInterpolator(2))
                        .setDuration(300)
                        .start();
                showHideTitleBar(false);
                break;
            case 2:
                mllButton.animate()
                        .translationY(0)
                        .setInterpolator(new DecelerateInterpolator(2))
                        .setDuration(300)
                        .start();
                showHideTitleBar(true);
                break;
        }
    }

    /**
     * tag true shows the title bar and false hides it. Running animators are cancelled first, so
     * each new animation starts from the view's current translationY, e.g. hiding midway through a
     * show starts from where the title stopped.
     */
    private void showHideTitleBar(boolean tag) {
        if (mAnimatorTitle != null && mAnimatorTitle.isRunning()) mAnimatorTitle.cancel();
        if (mAnimatorContent != null && mAnimatorContent.isRunning()) mAnimatorContent.cancel();

        if (tag) {  //标题栏
            mAnimatorTitle = ObjectAnimator.ofFloat(mllTitleBarRoot, "translationY", mllTitleBarRoot.getTranslationY(), 0);
            // Content moves down by title_bar_height to sit below the shown title. When hiding,
            // the title moves up by its own height and the content rises to 0 to fill the gap.
            mAnimatorContent = ObjectAnimator.ofFloat(mllContentRoot, "translationY", mllContentRoot.getTranslationY(), getResources().getDimension(R.dimen.title_bar_height));
        } else {
            mAnimatorTitle = ObjectAnimator.ofFloat(mllTitleBarRoot, "translationY", mllTitleBarRoot.getTranslationY(), -mllTitleBarRoot.getHeight());
            mAnimatorContent = ObjectAnimator.ofFloat(mllContentRoot, "translationY", mllContentRoot.getTranslationY(), 0);

        }
        mAnimatorTitle.start();
        mAnimatorContent.start();

    }
}
