/*
 * Shows four tab pages of QuanListFragment, built with types 1 to 4, in a ViewPager linked to a
 * TabLayout. For accounts whose stored account_type is "sysshop", a filter icon fetches the shop's
 * suppliers and shows them in a picker dialog. The picked supplier is broadcast through EventBus
 * as a QuanListFilterEvent that carries the current page's type. While started, the activity also
 * handles ShowHideEvent by sliding the bottom button and the title bar out of view or back in.
 */
package cn.melveren.tvbusiness.verification;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melveren.tvbusiness.AppSP;
import cn.melveren.tvbusiness.BaseActivity;
import cn.melveren.tvbusiness.R;
import cn.melveren.tvbusiness.common.FragmentAdapter;
import cn.melveren.tvbusiness.common.eventbus.QuanListFilterEvent;
import cn.melveren.tvbusiness.common.eventbus.ShowHideEvent;
import cn.melveren.tvbusiness.common.utils.ScreenUtils;
import cn.melveren.tvbusiness.common.webapi.WebAPIListener;
import cn.melveren.tvbusiness.goods.AddGoodActivity;
import cn.melveren.tvbusiness.verification.quan.GetOfferListApi;
import cn.melveren.tvbusiness.verification.quan.OfferBean;
import cn.melveren.tvbusiness.verification.quan.QuanListFragment;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class QuanListActivity extends BaseActivity {

    @Bind(R.id.vp_goods_viewpager)
    ViewPager mViewPager;
    @Bind(R.id.goods_tabs)
    TabLayout mTabLayout;

    /**
     * These are the pages in tab order. Position n holds the fragment built with type n + 1, which
     * is why filter events add 1 to getCurrentItem().
     */
    private List<Fragment> fragments;

    @Bind(R.id.btn_add_goods)
    Button addBtn;


    @Bind(R.id.ll_title_bar_root)
    LinearLayout mllTitleBarRoot;
    @Bind(R.id.ll_list_content_root)
    LinearLayout mllContentRoot;
    @Bind(R.id.ll_add_good_btn)
    RelativeLayout mllButton;

    @Bind(R.id.orderdetail_title)
    RelativeLayout mRlTitleBar;

    @Bind(R.id.iv_select_offer)
    ImageView iv_select_offer;

    /**
     * Both animators are kept so that showHideTitleBar can cancel a run still in progress before
     * it starts the next one.
     */
    private Animator mAnimatorContent;
    private Animator mAnimatorTitle;

    /**
     * Holds the login preferences, which supply account_type and shop_id. It is opened once in
     * init and is reused by the filter callback.
     */
    private SharedPreferences mLoginSP;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quan_list);
        ButterKnife.bind(this);
        init();
    }

    /**
     * The pages are built first. After that, only "sysshop" accounts get the filter icon revealed
     * and wired; other accounts never post filter events from this screen.
     */
    private void init() {
        mLoginSP = getSharedPreferences(AppSP.LOGIN_SHARED_PREFERENCES, MODE_PRIVATE);
        setupViewPager();

        if ("sysshop".equals(mLoginSP.getString("account_type", ""))) {
            // The anonymous listeners below must reassign the wait dialog and later dismiss it. A
            // captured local must be effectively final, so a one-element array holds the
            // reference.
            final AlertDialog[] dialog = new AlertDialog[1];
            iv_select_offer.setVisibility(View.VISIBLE);
            iv_select_offer.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View view) {
                                                       // Each tap builds a new wait dialog that cannot be
                                                       // cancelled, so it stays up while the supplier
                                                       // request is in flight. onSuccess or onFail closes
                                                       // it.
                                                       dialog[0] = new AlertDialog.Builder(QuanListActivity.this)
                                                               .setTitle("").setCancelable(false).setItems(new CharSequence[]{"请稍候..."}, null).create();
                                                       dialog[0].show();

                                                       Map<String, String> map = new HashMap<>();

                                                       GetOfferListApi getOfferListApi = new GetOfferListApi(QuanListActivity.this);
                                                       // The request is scoped by the stored shop_id, and
                                                       // an empty string is sent if none was saved.
                                                       getOfferListApi.setShopID(mLoginSP.getString("shop_id", ""));

                                                       getOfferListApi.doHttpPost(new WebAPIListener() {
                                                           @Override
                                                           public void onStart() {

                                                           }

                                                           @Override
                                                           public void onFinish() {

                                                           }

                                                           @Override
                                                           public void onSuccess(String o) {
                                                               if (dialog[0] != null) {
                                                                   dialog[0].dismiss();
                                                                   Gson gson = new Gson();
                                                                   OfferBean offerBean = gson.fromJson(o, OfferBean.class);

                                                                   // Names and ids are collected in one pass. chars
                                                                   // keeps the row order for the dialog, and offerMap
                                                                   // turns a tapped name back into its supplier_id. If
                                                                   // two suppliers share a name, the map keeps the
                                                                   // later id, so both rows post that id.
                                                                   final Map<String, Integer> offerMap = new HashMap<String, Integer>();
                                                                   final CharSequence[] chars = new CharSequence[offerBean.getMessage().getData().size()];
                                                                   for (int i = 0; i < offerBean.getMessage().getData().size(); i++) {
                                                                       offerMap.put(offerBean.getMessage().getData().get(i).getSupplier_name(),
                                                                               offerBean.getMessage().getData().get(i).getSupplier_id());
                                                                       chars[i] = offerBean.getMessage().getData().get(i).getSupplier_name();
                                                                   }
                                                                   // The supplier picker can be cancelled. The positive
                                                                   // button posts an empty supplier id, the negative
                                                                   // button only closes the dialog, and tapping a row
                                                                   // filters by that supplier.
                                                                   new AlertDialog.Builder(QuanListActivity.this).setTitle("请选择供应商").setCancelable(true).setPositiveButton("查看全部", new DialogInterface.OnClickListener() {
                                                                       @Override
                                                                       public void onClick(DialogInterface dialogInterface, int i) {
                                                                           // The second argument is the page type. For example,
                                                                           // on the third tab getCurrentItem() is 2, which
                                                                           // gives type 3 and matches the fragment made by
                                                                           // newInstance(3).
                                                                           EventBus.getDefault().post(new QuanListFilterEvent(QuanListFragment.FILTER_EVENT_TYPE, mViewPager.getCurrentItem() + 1, ""));
                                                                       }
                                                                   }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                                       @Override
                                                                       public void onClick(DialogInterface dialogInterface, int i) {
                                                                       }
                                                                   }).setItems(chars, new DialogInterface.OnClickListener() {
                                                                       @Override
                                                                       public void onClick(DialogInterface dialog, int which) {
                                                                           // The tapped label is looked up in offerMap, and its
                                                                           // id is sent as a string, so the filter event always
                                                                           // carries text.
                                                                           int id = offerMap.get(chars[which]);
                                                                           EventBus.getDefault().post(new QuanListFilterEvent(QuanListFragment.FILTER_EVENT_TYPE, mViewPager.getCurrentItem() + 1, "" + id));
                                                                       }
                                                                   }).create().show();

                                                               }
                                                           }

                                                           @Override
                                                           public void onFail(int errCode, String errMessage) {
                                                               // When the request fails, the wait dialog is only
                                                               // closed: no message is shown and no filter event is
                                                               // posted.
                                                               if (dialog[0] != null) {
                                                                   dialog[0].dismiss();
                                                               }
                                                           }
                                                       });
                                                   }
                                               }


            );
        }
        // Sets the starting state. The title bar animates to offset 0, and the content moves down
        // by title_bar_height so that it sits below the bar.
        showHideTitleBar(true);
    }

    /**
     * The titles and fragments lists are built in the same order and both are handed to
     * FragmentAdapter, so index i of one must match index i of the other.
     */
    private void setupViewPager() {
        List<String> titles = new ArrayList<>();
        fragments = new ArrayList<>();
        titles.add("今日核销");
        titles.add("待核销");
        titles.add("已核销");
        titles.add("已过期");
        fragments.add(QuanListFragment.newInstance(1));
        fragments.add(QuanListFragment.newInstance(2));
        fragments.add(QuanListFragment.newInstance(3));
        fragments.add(QuanListFragment.newInstance(4));
        for (String title : titles) {
            mTabLayout.addTab(mTabLayout.newTab().setText(title));  //添加tab选项卡
        }

        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments, titles);
        mViewPager.setAdapter(adapter);
        // The limit equals the page count, 4, which keeps every page alive instead of tearing
        // pages down and rebuilding them as the user swipes between tabs.
        mViewPager.setOffscreenPageLimit(fragments.size());
        //让tabLayout和viewpager联动
        //必须在mViewPager.setAdapter之后使用
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabsFromPagerAdapter(adapter);
    }


    /**
     * The back button closes the list. The add button opens AddGoodActivity on top, and this
     * activity stays in the back stack.
     */
    @OnClick({R.id.rl_back_btn, R.id.btn_add_goods})
    public void onClickTemp(View view) {
        switch (view.getId()) {
            case R.id.rl_back_btn:
                finish();
                break;
            case R.id.btn_add_goods:
                startActivity(new Intent(QuanListActivity.this, AddGoodActivity.class));
                break;
        }
    }

    /**
     * The activity receives ShowHideEvent only while it is started. onStop unregisters before
     * calling super, so events posted while the activity is stopped are not delivered here.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Type 1 hides the button and title bar, and type 2 brings them back. Any other type is only
     * logged.
     */
    @Subscribe
    public void onMessageEvent(ShowHideEvent event) {

        int height = ScreenUtils.getScreenHeight(this);

        Log.d("onMessageEvent", event.getEventType() + "");

        switch (event.getEventType()) {
            case 1:
                // The slide distance is the screen height minus twice the button height. For
                // example, on a 1920 px screen with a 96 px button, the container moves down 1920
                // − 192 = 1728 px.
                mllButton.animate().translationY(height - addBtn.getHeight() * 2).setInterpolator(new AccelerateInterpolator(2f)).setDuration(300).start();
                showHideTitleBar(false);
                break;

            case 2:
                // Setting translationY back to 0 returns the button container to its laid-out
                // position.
                mllButton.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2f)).setDuration(300).start();
                showHideTitleBar(true);
                break;

        }
    }

    /**
     * Passing true shows the title bar and passing false hides it. Running animators are cancelled
     * first, and each new one starts from the view's current translationY. A quick hide followed
     * by a show therefore reverses from wherever the bar is, rather than jumping.
     */
    private void showHideTitleBar(boolean tag) {
        if (mAnimatorTitle != null && mAnimatorTitle.isRunning()) {
            mAnimatorTitle.cancel();
        }
        if (mAnimatorContent != null && mAnimatorContent.isRunning()) {
            mAnimatorContent.cancel();
        }
        if (tag) {
            mAnimatorTitle = ObjectAnimator.ofFloat(mllTitleBarRoot, "translationY", mllTitleBarRoot.getTranslationY(), 0);
            // When the bar is shown, the content is offset by exactly title_bar_height; when the
            // bar is hidden, the offset goes back to 0.
            mAnimatorContent = ObjectAnimator.ofFloat(mllContentRoot, "translationY", mllContentRoot.getTranslationY(), getResources().getDimension(R.dimen.title_bar_height));
        } else {
            // Hiding moves the bar up by its own measured height. Before layout that height is 0,
            // so the bar would not move.
            mAnimatorTitle = ObjectAnimator.ofFloat(mllTitleBarRoot, "translationY", mllTitleBarRoot.getTranslationY(), -mllTitleBarRoot.getHeight());
            mAnimatorContent = ObjectAnimator.ofFloat(mllContentRoot, "translationY", mllContentRoot.getTranslationY(), 0);
        }
        mAnimatorTitle.start();
        mAnimatorContent.start();
    }
}
