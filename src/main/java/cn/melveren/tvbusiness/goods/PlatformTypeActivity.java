/*
 * Lets the user pick a goods category in three levels and returns the chosen leaf, with its name
 * path, to the caller. init starts a level-1 request for the shop id stored at login. That
 * response builds the pager pages and the first list, and an item click in each list requests the
 * next level through getMenuList. Every request goes through one GetGoodsCatApi, and its list is
 * assigned to firstList before it feeds the adapter of the level that was asked for.
 * platformPathStringB is rebuilt as the user moves down, so it holds only the names of the current
 * choices. A level-3 click sends the result with code 0 and finishes, while back leaves with
 * RESULT_NO_SELECT.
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
import cn.melveren.tvbusiness.goods.api.GetGoodsCatApi;
import cn.melveren.tvbusiness.goods.bean.MenuData;

import java.util.ArrayList;
import java.util.List;

public class PlatformTypeActivity extends BaseActivity {
    /**
     * Spinner shown while a request runs; the back key can cancel it but a touch outside cannot,
     * and each request's onFinish closes it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Three pager pages inflated from the same layout; view3 is added to views when level-3 data
     * arrives and removed when a higher-level click makes it stale.
     */
    private View view1, view2, view3;
    private ListView mListView1, mListView2, mListView3;
    /**
     * Adapter 1 is built together with the pages, but adapters 2 and 3 stay null until the first
     * response of their level, which is why the click handlers check them for null.
     */
    private MenuListAdapter mListView1Adapter, mListView2Adapter, mListView3Adapter;
    // 最近一次获取到的分类列表
    private List<MenuData> firstList;
    // 已选的1、2、3级分类路径
    private StringBuffer platformPathStringB = new StringBuffer("");
    private GetGoodsCatApi getGoodsCatApi;
    /**
     * Bound by ButterKnife in onCreate, so it is null until bind has run.
     */
    @Bind(R.id.tvp_view_pager) TribleViewPager mViewpager;
    /**
     * Pages in pager order, handed to MyPagerAdapter; every add or remove on it is followed by
     * notifyDataSetChanged on the pager adapter.
     */
    private List<View> views = new ArrayList<>();
    /**
     * Login preferences, read again for the shop id on each request.
     */
    private SharedPreferences mLoginSP;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seft_cat);
        // bind must run before init, because the level-1 response uses mViewpager.
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mLoginSP = getSharedPreferences(AppSP.LOGIN_SHARED_PREFERENCES, MODE_PRIVATE);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("加载中...");
        getGoodsCatApi = new GetGoodsCatApi(PlatformTypeActivity.this);
        //获取分类列表
        getMenuList(1, "");
    }

    /**
     * Level picks which list the response fills; catId is empty for the top level. All levels
     * share getGoodsCatApi and firstList, so both hold the latest response only. onFail shows the
     * error, and the dialog is closed in onFinish either way.
     */
    private void getMenuList(final int Level, String catId) {
        mProgressDialog.show();
        // The shop id is read fresh on each request; if the key is absent, an empty string is
        // sent.
        getGoodsCatApi.setShopId(mLoginSP.getString("shop_id",""));
        getGoodsCatApi.setCatId(catId);
        getGoodsCatApi.doHttpPost(new WebAPIListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                mProgressDialog.dismiss();
            }

            @Override
            public void onSuccess(String result) {
                Log.e("get1List", result);
                    switch (Level) {
                        case 1:
                            // The level-1 response builds all three pages, so mListView2 and
                            // mListView3 exist only after this call, and updateOneTwoMenuList
                            // reads firstList, so the assignment must come first.
                            firstList = getGoodsCatApi.getmList();
                            updateOneTwoMenuList();
                            break;
                        case 2:
                            // 第二个listView
                            firstList = getGoodsCatApi.getmList();
                            // Created on the first level-2 response because the list view exists
                            // only after level 1; later responses swap the data in place and keep
                            // this adapter.
                            if (mListView2Adapter == null) {
                                mListView2Adapter = new MenuListAdapter(PlatformTypeActivity.this, firstList);
                                mListView2Adapter.setNormalBackgroundResource(R.color.white);
                                mListView2.setAdapter(mListView2Adapter);
                            } else {
                                mListView2Adapter.setData(firstList);
                                mListView2Adapter.notifyDataSetChanged();
                            }
                            break;
                        case 3:
                            // ListView3
                            firstList = getGoodsCatApi.getmList();
                            // Same lazy set-up as level 2, but with no divider and a gray
                            // background.
                            if (mListView3Adapter == null) {
                                mListView3Adapter = new MenuListAdapter(PlatformTypeActivity.this, firstList);
                                mListView3Adapter.setHasDivider(false);
                                mListView3Adapter.setNormalBackgroundResource(R.color.menudialog_bg_gray);
                                mListView3.setAdapter(mListView3Adapter);
                            } else {
                                mListView3Adapter.setData(firstList);
                                mListView3Adapter.notifyDataSetChanged();
                            }

                            // The click handlers for levels 1 and 2 remove view3 before they
                            // request new data, so the level-3 page is only added once data for it
                            // exists, and only once when two requests answer.
                            if (!views.contains(view3)) views.add(view3);
                            mViewpager.getAdapter().notifyDataSetChanged();
                            // The switch runs 300 ms after the adapter is notified; with three
                            // pages, views.size() - 1 is 2, the level-3 page.
                            mViewpager.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mViewpager.setCurrentItem(views.size() - 1);
                                }
                            }, 300);
                            break;
                        default:
                            break;
                    }
            }

            @Override
            public void onFail(int errCode, String errMessage) {
                Toast.makeText(PlatformTypeActivity.this, errMessage, Toast.LENGTH_SHORT).show();
                // A failed level-2 request empties the level-2 list, so no item of the earlier
                // level-1 choice stays under the new path.
                if (Level == 2 && mListView2Adapter != null) {
                    mListView2Adapter.setData(new ArrayList<MenuData>());
                    mListView2Adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Called from the level-1 response: it inflates the three pages, attaches adapter 1, shows
     * only pages 1 and 2, and installs the item clicks that move between levels.
     */
    private void updateOneTwoMenuList() {
        // view pager -------------------------
        LayoutInflater inflater = LayoutInflater.from(this);
        view1 = inflater.inflate(R.layout.pager_number, null);
        view2 = inflater.inflate(R.layout.pager_number, null);
        view3 = inflater.inflate(R.layout.pager_number, null);

        mListView1 = (ListView) view1.findViewById(R.id.listview);
        mListView2 = (ListView) view2.findViewById(R.id.listview);
        mListView3 = (ListView) view3.findViewById(R.id.listview);

        // listview设置一
        mListView1Adapter = new MenuListAdapter(PlatformTypeActivity.this, firstList);
        mListView1Adapter.setSelectedBackgroundResource(R.mipmap.select_white);
        mListView1Adapter.setHasDivider(false);
        mListView1Adapter.setNormalBackgroundResource(R.color.menudialog_bg_gray);
        mListView1.setAdapter(mListView1Adapter);

        // view3 is left out here; the level-3 response adds it.
        views.add(view1);
        views.add(view2);
        mViewpager.setAdapter(new MyPagerAdapter(views));

        mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A new level-1 choice resets the level-2 position to -1 and drops the level-3
                // page, since both belonged to the old choice.
                if (mListView1Adapter != null) mListView1Adapter.setSelectedPos(position);
                if (mListView2Adapter != null) mListView2Adapter.setSelectedPos(-1);
                if (views.contains(view3)) {
                    views.remove(view3);
                    mViewpager.getAdapter().notifyDataSetChanged();
                }
                MenuData menuData1 = (MenuData) parent.getItemAtPosition(position);
                // When flag is false, no level-2 request is sent and list 2 is emptied, while the
                // path buffer keeps its old content.
                if (!menuData1.flag) {
                    if (mListView2Adapter != null) {
                        mListView2Adapter.setData(new ArrayList<MenuData>());
                        mListView2Adapter.notifyDataSetChanged();
                    }
                } else {
                    // The path is rebuilt from nothing; for example, choosing "Phones" leaves
                    // "Phones/" whatever the buffer held before.
                    int sb_length = platformPathStringB.length();
                    platformPathStringB.delete(0, sb_length);
                    platformPathStringB.append(menuData1.menuName + "/");
                    Log.d("platformPathStringB", platformPathStringB.toString());
                    getMenuList(2, menuData1.menuId + "");
                    Log.e("menuData1.menuId", menuData1.menuId + "");
                }
            }
        });

        mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListView2Adapter != null) {
                    mListView2Adapter.setSelectedPos(position);
                    // The selected background is set here rather than at creation, because adapter
                    // 2 is only built in the level-2 response.
                    mListView2Adapter.setSelectedBackgroundResource(R.mipmap.select_gray);
                }
                if (views.contains(view3)) {
                    views.remove(view3);
                    mViewpager.getAdapter().notifyDataSetChanged();
                }
                MenuData dictUnit = (MenuData) parent.getItemAtPosition(position);
                // When flag is false, nothing is requested and the level-3 page stays removed.
                if (dictUnit.flag) {
                    // Everything after the first slash is cut before appending, so only the
                    // level-1 name stays: "Phones/Audio/" has its slash at index 6, becomes
                    // "Phones/", then "Phones/Android/" for the new choice.
                    int firstDivide = platformPathStringB.indexOf("/");
                    int length = platformPathStringB.length();
                    platformPathStringB.delete(firstDivide + 1, length);
                    platformPathStringB.append(dictUnit.menuName + "/");
                    Log.d("platformPathStringB", platformPathStringB.toString());
                    getMenuList(3, dictUnit.menuId + "");
                    Log.e("menuData2.menuId", dictUnit.menuId + "");
                }
            }
        });

        mListView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuData menuData2 = (MenuData) parent.getItemAtPosition(position);
                // The leaf name is appended without a slash, giving for example
                // "Phones/Android/Case", and the screen finishes at once.
                platformPathStringB.append(menuData2.menuName);
                setResultDate(menuData2);
            }
        });
    }

    /**
     * Returns the picked MenuData under "Selected_MenuData" and the path under
     * "extra_platformPath" with result code 0, a code the two leave paths below do not use.
     */
    private void setResultDate(MenuData menuData2) {
        Intent intent = new Intent();
        intent.putExtra("Selected_MenuData", menuData2);
        intent.putExtra("extra_platformPath", platformPathStringB.toString());
        setResult(0, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Leaving by back sends RESULT_NO_SELECT with an empty intent, so the caller gets neither
        // path nor item.
        setResult(SelectPlatformCatActivity.RESULT_NO_SELECT, intent);
        super.onBackPressed();
    }

    @OnClick(R.id.rl_back_btn)
    public void onClickTemp(View v){
        switch (v.getId()) {
            // Same result as the system back key, then finish.
            case R.id.rl_back_btn:
                Intent intent = new Intent();
                setResult(SelectPlatformCatActivity.RESULT_NO_SELECT, intent);
                finish();
                break;
        }
    }

}
