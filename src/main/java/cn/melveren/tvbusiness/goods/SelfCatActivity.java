/*
 * Shows the shop's own category tree as two lists on pages of a TribleViewPager, loaded once from
 * GetSelfCatApi. Tapping a first-level entry either returns it at once, when its flag is false, or
 * fills the second list from the API's sub-category map keyed by menu id. Tapping a second-level
 * entry returns it. A chosen entry goes back with RESULT_OK together with the path built in
 * shopCatPathStringB. The back key and back button return AddGoodActivity.RESULT_NO_SELECT with an
 * empty intent.
 */
package cn.melveren.tvbusiness.goods;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melveren.tvbusiness.AppSP;
import cn.melveren.tvbusiness.BaseActivity;
import cn.melveren.tvbusiness.R;
import cn.melveren.tvbusiness.common.TribleViewPager;
import cn.melveren.tvbusiness.common.webapi.WebAPIListener;
import cn.melveren.tvbusiness.goods.adapter.MenuListAdapter;
import cn.melveren.tvbusiness.goods.adapter.MyPagerAdapter;
import cn.melveren.tvbusiness.goods.api.GetSelfCatApi;
import cn.melveren.tvbusiness.goods.bean.BrandBean;
import cn.melveren.tvbusiness.goods.bean.MenuData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelfCatActivity extends BaseActivity {

    @Bind(R.id.tvp_view_pager)
    TribleViewPager mViewpager;
    @Bind(R.id.tv_title_bar_text)
    TextView textTitleBar;
    private View view1, view2, view3;
    /**
     * Pages of the pager. MyPagerAdapter is built over this list in updateOneTwoMenuList.
     */
    private List<View> views = new ArrayList<>();
    private ListView mListView1, mListView2, mListView3;
    private MenuListAdapter mListView1Adapter, mListView2Adapter, mListView3Adapter;
    /**
     * Filled from the API in onSuccess before the pages are built.
     */
    private List<MenuData> firstList;
    private List<MenuData> secondList;
    private Map<BrandBean, List<BrandBean>> mainMapList;
    private SharedPreferences mLoginSP;
    private GetSelfCatApi getSelfCatApi;
    private ProgressDialog mProgressDialog;
    /**
     * Category path sent back to the caller. A first-level tap resets it, and a second-level tap
     * appends to it, for example "Food/" then "Snacks" gives "Food/Snacks".
     */
    private StringBuffer shopCatPathStringB = new StringBuffer("");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seft_cat);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        textTitleBar.setText("自有分类");
        mLoginSP = getSharedPreferences(AppSP.LOGIN_SHARED_PREFERENCES, MODE_PRIVATE);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("加载中...");

        getSelfCatApi = new GetSelfCatApi(this);

        // Only level 1 is requested here. Deeper levels come from the map the API already holds.
        getMenuList(1, "");
    }

    private void getMenuList(final int level, String catId) {
        mProgressDialog.show();
        getSelfCatApi.doHttpPost(new WebAPIListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                mProgressDialog.dismiss();
            }

            @Override
            public void onSuccess(String result) {
                // Only level 1 is handled; any other level would leave the screen unchanged.
                switch (level) {
                    case 1:
                        firstList = getSelfCatApi.getFirstLevelCatList();
                        // The pages are built only once first-level data exists, because the first
                        // adapter is created from firstList.
                        updateOneTwoMenuList();
                        break;
                }
            }

            @Override
            public void onFail(int errCode, String errMessage) {
                Toast.makeText(SelfCatActivity.this, errMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateOneTwoMenuList() {

        LayoutInflater inflater = LayoutInflater.from(this);
        // Both pages use the same layout, and each page's list is looked up within its own
        // inflated view.
        view1 = inflater.inflate(R.layout.pager_number, null);
        view2 = inflater.inflate(R.layout.pager_number, null);

        mListView1 = (ListView) view1.findViewById(R.id.listview);
        mListView2 = (ListView) view2.findViewById(R.id.listview);

        mListView1Adapter = new MenuListAdapter(this, firstList);
        mListView1Adapter.setSelectedBackgroundResource(R.mipmap.select_white);
        mListView1Adapter.setHasDivider(false);
        mListView1Adapter.setNormalBackgroundResource(R.color.menudialog_bg_gray);
        mListView1.setAdapter(mListView1Adapter);
        views.add(view1);
        views.add(view2);
        // The pager adapter is created over the views list after both pages have been added to it.
        mViewpager.setAdapter(new MyPagerAdapter(views));

        mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped row and clears any selection in the second list with -1.
                if (mListView1Adapter != null) {
                    mListView1Adapter.setSelectedPos(position);
                }
                if (mListView2Adapter != null) {
                    mListView2Adapter.setSelectedPos(-1);
                }
                if (views.contains(view3)) {
                    views.remove(view3);
                    mViewpager.getAdapter().notifyDataSetChanged();
                }
                MenuData menuData = (MenuData) parent.getItemAtPosition(position);
                // A false flag means this entry is returned directly. The second list is emptied
                // so no stale children show before the screen closes.
                if (!menuData.flag) {
                    if (mListView2Adapter != null) {
                        mListView2Adapter.setData(new ArrayList<MenuData>());
                        mListView2Adapter.notifyDataSetChanged();
                    }

                    int sb_length = shopCatPathStringB.length();
                    // Resets the path so it begins with this first-level name.
                    shopCatPathStringB.delete(0, sb_length);
                    shopCatPathStringB.append(menuData.menuName);

                    setResultDate(menuData);
                } else {
                    int sb_length = shopCatPathStringB.length();
                    shopCatPathStringB.delete(0, sb_length);
                    // The trailing slash lets the second-level tap append its name straight after.
                    shopCatPathStringB.append(menuData.menuName + "/");

                    // Children come from the sub-category map the API filled in the same response,
                    // looked up by this entry's menuId.
                    secondList = getSelfCatApi.getSecondSubCatMap().get(menuData.menuId);

                    // The second adapter is created lazily on the first tap that has children, and
                    // reused after that.
                    if (mListView2Adapter == null) {
                        mListView2Adapter = new MenuListAdapter(SelfCatActivity.this, secondList);
                        mListView2Adapter.setNormalBackgroundResource(R.color.white);
                        mListView2.setAdapter(mListView2Adapter);
                    } else {
                        mListView2Adapter.setData(secondList);
                        mListView2Adapter.notifyDataSetChanged();
                    }
                    Log.e("menuData1.menuId", "" + menuData.menuId);
                }

            }
        });

        mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListView2Adapter != null) {
                    mListView2Adapter.setSelectedPos(position);
                    mListView2Adapter.setSelectedBackgroundResource(R.mipmap.select_gray);
                }

                if (views.contains(view3)) {
                    views.remove(view3);

                }
                //到最后一级自动返回主页面
                MenuData menuData = (MenuData) parent.getItemAtPosition(position);
                // Appends to the "parent/" prefix set by the first-level tap. The second list has
                // rows only after such a tap.
                shopCatPathStringB.append(menuData.menuName);

                setResultDate(menuData);
            }
        });
    }


    /**
     * Returns the chosen MenuData under "Self_Cat" and the built path under "extra_shopCatPath"
     * with RESULT_OK, then closes the screen.
     */
    private void setResultDate(MenuData menuData) {
        Intent intent = new Intent();
        intent.putExtra("Self_Cat", menuData);
        intent.putExtra("extra_shopCatPath", shopCatPathStringB.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The result is set before super.onBackPressed so that it is in place when the activity
        // finishes.
        setResult(AddGoodActivity.RESULT_NO_SELECT, intent);
        super.onBackPressed();
    }

    @OnClick({R.id.rl_back_btn})
    public void onClickTemp(View view) {
        switch (view.getId()) {
            case R.id.rl_back_btn:
                // The back button mirrors the back key: an empty intent with the no-selection
                // code.
                Intent intent = new Intent();
                setResult(AddGoodActivity.RESULT_NO_SELECT, intent);
                finish();
                break;
        }
    }

}
