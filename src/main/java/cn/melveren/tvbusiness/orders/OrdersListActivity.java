/*
 * Shows orders in four tabs, each a fragment built from the intent's isToday flag and a tab-index
 * constant, and gives "sysshop" accounts a supplier filter. The filter button fetches the supplier
 * list, shows it in a picker, and posts a QuanListFilterEvent on the default EventBus with the
 * current page number plus one and the chosen supplier id. The activity is registered on that bus
 * only between onStart and onStop. While registered, it slides its title bar and content in or out
 * on ShowHideEvent types 3 and 4. Leaving returns to MainActivity when the launching intent
 * carried coming_from_my_receiver as true.
 */
package cn.melveren.tvbusiness.orders;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melveren.tvbusiness.AppSP;
import cn.melveren.tvbusiness.BaseActivity;
import cn.melveren.tvbusiness.MainActivity;
import cn.melveren.tvbusiness.R;
import cn.melveren.tvbusiness.common.FragmentAdapter;
import cn.melveren.tvbusiness.common.eventbus.QuanListFilterEvent;
import cn.melveren.tvbusiness.common.eventbus.ShowHideEvent;
import cn.melveren.tvbusiness.common.utils.ScreenUtils;
import cn.melveren.tvbusiness.common.webapi.WebAPIListener;
import cn.melveren.tvbusiness.orders.order.OrderListFragment;
import cn.melveren.tvbusiness.orders.order.SingleFragment;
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

public class OrdersListActivity extends BaseActivity {

    public static final int ORDER_TYPE_TRUE = 0x00B;
    public static final int ORDER_TYPE_VIRTUAL = 0x00C;
    public static final int ORDER_TYPE_ALL = 0x00A;
    /**
     * Tab-index codes 1 to 4 go, in order, to the four fragments built in setupViewPager. The
     * filter event's page number (current item plus one) lines up with these values.
     */
    public static final int ORDER_TYPE_INDEX_UNDELIVERY = 0x01;         //未发货
    public static final int ORDER_TYPE_INDEX_DELIVERIED = 0x02;         //已发货
    public static final int ORDER_TYPE_INDEX_DONE_FINISH = 0X03;          //已完成
    public static final int ORDER_TYPE_INDEX_AFTER_RETURN = 0X04;        //售后退货
    public static final int ORDER_TYPE_INDEX_AFTER_RETURNING = 0X05;        //售后退货
    public static final int ORDER_TYPE_INDEX_AFTER_RETURNED = 0X06;        //售后退货
    @Bind(R.id.tabs)
    TabLayout mTabLayout;
    @Bind(R.id.vp_order_viewpager)
    ViewPager mViewPager;
    @Bind(R.id.ll_content_root)
    LinearLayout mllContentRoot;
    @Bind(R.id.orderdetail_title)
    RelativeLayout mllTitleBarRoot;
    @Bind(R.id.iv_select_offer_order)
    ImageView filterSuppilerBtn;
    @Bind(R.id.tv_title_bar_text)
    TextView tv_title_bar_text;
    /**
     * Kept so that a later showHideTitleBar call can cancel an animation that is still running
     * before it starts new ones.
     */
    private Animator mAnimatorTitle;
    private Animator mAnimatorContent;
    private SharedPreferences mLoginSP;
    /**
     * Stays false unless the intent carries the extra set to true. It decides in checkComingFrom
     * whether leaving also opens MainActivity.
     */
    private boolean isComingFromMyReceiver = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_list);

        ButterKnife.bind(this);

        init();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Pairing register here with unregister in onStop means ShowHideEvent is only handled
        // while the activity is started. Registering the same subscriber twice would make EventBus
        // throw, so the two calls must stay balanced.
        EventBus.getDefault().register(this);

        // Each start animates the bar back into view, so a bar hidden before the activity stopped
        // reappears on return.
        showHideTitleBar(true);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    private void init() {

        // The same flag is read again in setupViewPager and handed to every fragment, so the title
        // and the fragments agree.
        final boolean isToday = getIntent().getBooleanExtra("isToday", false);
        if (isToday) {
            tv_title_bar_text.setText("今日订单");
        } else {
            tv_title_bar_text.setText("订单管理");
        }

        // These login preferences supply account_type below and shop_id for the supplier request.
        mLoginSP = getSharedPreferences(AppSP.LOGIN_SHARED_PREFERENCES, Context.MODE_PRIVATE);

        Intent i = getIntent();
        if (i.hasExtra("coming_from_my_receiver")) {
            isComingFromMyReceiver = i.getBooleanExtra("coming_from_my_receiver", false);
        }


        setupViewPager();


        String userLevel = mLoginSP.getString("account_type", "");
        // Only this account type gets a click listener on the filter button; for any other value,
        // including the empty default, no listener is set here.
        if ("sysshop".equals(userLevel)) {

            // A one-element array lets the anonymous callbacks assign and read the wait dialog,
            // since captured locals must be final.
            final AlertDialog[] dialog = new AlertDialog[1];
            filterSuppilerBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // A non-cancelable dialog with a single text item serves as the wait indicator
                    // until onSuccess or onFail dismisses it.
                    dialog[0] = new AlertDialog.Builder(OrdersListActivity.this)
                            .setTitle("").setCancelable(false)
                            .setItems(new CharSequence[]{"请稍候..."}, null)
                            .create();

                    dialog[0].show();
                    final HashMap<String, String> params = new HashMap<>();
                    GetOfferListApi getOfferListApi = new GetOfferListApi(OrdersListActivity.this);
                    getOfferListApi.setShopID(mLoginSP.getString("shop_id", ""));
                    getOfferListApi.doHttpPost(new WebAPIListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onSuccess(String result) {
                            if (dialog[0] != null) {
                                dialog[0].dismiss();
                            } else {
                                return;
                            }
                            try {
                                // The raw message.data array is checked before Gson mapping, so an
                                // empty list shows a toast instead of an empty picker. Any parse
                                // error is only printed, and nothing is shown.
                                JSONArray data = new JSONObject(result)
                                        .getJSONObject("message")
                                        .getJSONArray("data");
                                if (data.length() > 0) {

                                    OfferBean offerBean = new Gson().fromJson(result, OfferBean.class);

                                    // Supplier names are the map keys, so with duplicate names the
                                    // later id wins. Both names still appear in the picker, and
                                    // picking either one sends that later id.
                                    final Map<String, Integer> offerMap = new HashMap<>();
                                    final CharSequence[] chars;
                                    chars = new CharSequence[offerBean.getMessage().getData().size()];
                                    for (int i = 0; i < offerBean.getMessage().getData().size(); i++) {
                                        offerMap.put(offerBean.getMessage().getData().get(i).getSupplier_name(),
                                                offerBean.getMessage().getData().get(i).getSupplier_id());
                                        chars[i] = offerBean.getMessage().getData().get(i).getSupplier_name();
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(OrdersListActivity.this);
                                    builder.setTitle("请选择供应商")
                                            .setCancelable(true)
                                            .setItems(chars, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The id is found through the displayed name,
                                                    // relying on chars and offerMap having been filled
                                                    // from the same entries.
                                                    int supplierID = offerMap.get(chars[which]);
                                                    // With the second tab (index 1) showing, the event
                                                    // carries 2, which equals
                                                    // ORDER_TYPE_INDEX_DELIVERIED. The supplier id is
                                                    // sent as a string.
                                                    EventBus.getDefault().post(new QuanListFilterEvent(OrderListFragment.FILTER_EVENT_TYPE, mViewPager.getCurrentItem() + 1, "" + supplierID));
                                                }
                                            })
                                            .create()
                                            .show();

                                } else {
                                    Toast.makeText(OrdersListActivity.this, "无供应商数据", Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFail(int errCode, String errMessage) {
                            // On failure only the wait dialog is closed; no message is shown.
                            if (dialog[0] != null) {
                                dialog[0].dismiss();
                            }
                        }
                    });

                }
            });
        }

    }

    /**
     * Titles and fragments are added in the same order, so FragmentAdapter pairs them by position.
     */
    private void setupViewPager() {
        List<String> titles = new ArrayList<>();
        List<Fragment> fragments = new ArrayList<>();
        titles.add("已购买");
        titles.add("已发货");
        titles.add("已完成");
        titles.add("售后");

        fragments.add(SingleFragment.newInstance(getIntent().getBooleanExtra("isToday", false), ORDER_TYPE_INDEX_UNDELIVERY));
        // Only the second tab uses OrderListFragment, which takes an extra argument of 2; the
        // other tabs use SingleFragment.
        fragments.add(OrderListFragment.newInstance(getIntent().getBooleanExtra("isToday", false), 2, ORDER_TYPE_INDEX_DELIVERIED));


        fragments.add(SingleFragment.newInstance(getIntent().getBooleanExtra("isToday", false), ORDER_TYPE_INDEX_DONE_FINISH));


        fragments.add(SingleFragment.newInstance(getIntent().getBooleanExtra("isToday", false), ORDER_TYPE_INDEX_AFTER_RETURN));

        mTabLayout.setTabTextColors(Color.parseColor("#606060"), Color.parseColor("#000000"));
        for (String title : titles) {
            mTabLayout.addTab(mTabLayout.newTab().setText(title));
        }
        FragmentAdapter fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments, titles);
        mViewPager.setAdapter(fragmentAdapter);
        // A limit equal to the tab count keeps all four fragments alive while the user switches
        // pages, so none are torn down and rebuilt.
        mViewPager.setOffscreenPageLimit(titles.size());
        // Links the tabs and the pager, so selecting a tab changes the page and swiping changes
        // the selected tab.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabsFromPagerAdapter(fragmentAdapter);

    }

    @OnClick({R.id.rl_back_btn})
    public void onClickTemp(View v) {

        switch (v.getId()) {
            case R.id.rl_back_btn:
                checkComingFrom();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        checkComingFrom();
    }

    /**
     * With the receiver flag set, MainActivity is started before finishing, so the user lands
     * there instead of on whatever lies beneath in the back stack.
     */
    private void checkComingFrom() {
        if (isComingFromMyReceiver) {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
        } else {
            finish();
        }
    }

    @Subscribe
    public void onMessageEvent(ShowHideEvent event) {
        int screenHeight = ScreenUtils.getScreenHeight(this);
        // Type 3 hides the bar and type 4 shows it; other types are ignored.
        switch (event.getEventType()) {
            case 3:

                showHideTitleBar(false);
                break;
            case 4:
                showHideTitleBar(true);
                break;
        }
    }

    /**
     * Each animation starts from the view's current translation, so a reversed, half-finished
     * slide continues from where it stopped. Showing moves the bar to 0 and the content down by
     * title_bar_height. Hiding moves the bar up by its own height and the content to 0. For
     * example, with a 48px bar, hiding moves the bar to -48 while the content slides from its
     * offset to 0.
     */
    private void showHideTitleBar(boolean tag) {
        if (mAnimatorTitle != null && mAnimatorTitle.isRunning()) {
            mAnimatorTitle.cancel();
        }

        if (mAnimatorContent != null && mAnimatorContent.isRunning()) {
            mAnimatorContent.cancel();
        }

        if (tag) {
            mAnimatorTitle = ObjectAnimator.ofFloat(mllTitleBarRoot, "translationY",
                    mllTitleBarRoot.getTranslationY(), 0);
            mAnimatorContent = ObjectAnimator.ofFloat(mllContentRoot, "translationY",
                    mllContentRoot.getTranslationY(), getResources().getDimension(R.dimen.title_bar_height));
        } else {
            mAnimatorTitle = ObjectAnimator.ofFloat(mllTitleBarRoot, "translationY",
                    mllTitleBarRoot.getTranslationY(), -mllTitleBarRoot.getHeight());
            mAnimatorContent = ObjectAnimator.ofFloat(mllContentRoot, "translationY",
                    mllContentRoot.getTranslationY(), 0);
        }

        mAnimatorTitle.start();
        mAnimatorContent.start();
    }

}
