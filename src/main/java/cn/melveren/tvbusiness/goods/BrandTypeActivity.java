/*
 * Shows a single-choice list for the goods form, picking one of five option sets by the
 * "list_type" extra. Brands for a category, freight templates and suppliers are fetched from web
 * APIs, while the release-platform and stock-deduction options are built in place. init sets up
 * the progress dialog, the backing list and BrandTypeAdapter, then starts any request. Each
 * request callback refills the same list object the adapter was built with and calls
 * notifyDataSetChanged. Leaving by the back button or the system back key sets RESULT_NO_SELECT
 * with an empty Intent before finishing.
 */
package cn.melveren.tvbusiness.goods;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melveren.tvbusiness.AppSP;
import cn.melveren.tvbusiness.BaseActivity;
import cn.melveren.tvbusiness.R;
import cn.melveren.tvbusiness.common.webapi.WebAPIListener;
import cn.melveren.tvbusiness.goods.adapter.BrandTypeAdapter;
import cn.melveren.tvbusiness.goods.api.GetBrandListApi;
import cn.melveren.tvbusiness.goods.api.GetFreightApi;
import cn.melveren.tvbusiness.goods.api.GetSuppilerListApi;
import cn.melveren.tvbusiness.goods.bean.BrandBean;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class BrandTypeActivity extends BaseActivity {

    @Bind(R.id.fpl_rv_list_brand_list)
    RecyclerView recyclerView;

    @Bind(R.id.tv_title_bar_text)
    TextView titleBarName;

    /**
     * One adapter serves every list type; init creates it around whichever list the chosen case
     * fills.
     */
    private BrandTypeAdapter brandTypeAdapter;
    private GetBrandListApi getBrandListApi;
    /**
     * Backing list for brands; the adapter keeps this reference, so it is refilled in place rather
     * than replaced.
     */
    private List<BrandBean> mList1;
    private GetFreightApi getFreightApi;
    private List<BrandBean> mList2;
    private ProgressDialog mProgressDialog;
    private SharedPreferences mLoginSP;
    private GetSuppilerListApi getSuppilerListApi;
    /**
     * Shared by the platform, stock-mode and supplier cases; only one case runs per activity, so
     * they never collide.
     */
    private List<BrandBean> mList3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_true_type);
        // Binding must come before init, which reads titleBarName and recyclerView.
        ButterKnife.bind(this);
        init();

    }

    private void init() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(true);
        // The back key cancels the dialog, but a touch outside it does not.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("加载中...");
        mLoginSP = getSharedPreferences(AppSP.LOGIN_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // The caller's request code serves as the list type; an absent extra reads as 0.
        int list_type = getIntent().getIntExtra("list_type", 0);
        switch (list_type) {
            case AddGoodActivity.REQUEST_GET_BRAND_TYPE:
                mList1 = new ArrayList<BrandBean>();
                brandTypeAdapter = new BrandTypeAdapter(this, mList1);
                // Category whose brands are fetched; an absent extra is sent as "0".
                int cat_id = getIntent().getIntExtra("cat_id", 0);
                getBrandData(cat_id);
                titleBarName.setText("品牌分类");
                break;

            case AddGoodActivity.REQUEST_FREIGHT_TYPE://运费模板
                mList2 = new ArrayList<BrandBean>();
                brandTypeAdapter = new BrandTypeAdapter(this, mList2);
                getFreightData();
                titleBarName.setText("运费模板");
                break;

            case AddGoodActivity.REQUEST_RELEASE_PLATFORM_CAT:
                mList3 = new ArrayList<BrandBean>();
                // Fixed options need no request, so the dialog is never shown for this case or the
                // stock-mode case.
                mList3.add(new BrandBean("0", "电脑端与手机端"));
                mList3.add(new BrandBean("1", "电脑端"));
                mList3.add(new BrandBean("2", "手机端"));
                brandTypeAdapter = new BrandTypeAdapter(this, mList3);

                titleBarName.setText("发布平台");
                break;
            case AddGoodActivity.REQUEST_KUCUN_MODE:
                mList3 = new ArrayList<BrandBean>();
                mList3.add(new BrandBean("0", "付款减库存"));
                mList3.add(new BrandBean("1", "下单减库存"));

                brandTypeAdapter = new BrandTypeAdapter(this, mList3);
                titleBarName.setText("库存计数");
                break;
            case AddGoodActivity.REQUEST_SUPPILER_ITEM:
                // Starts empty and is filled when the supplier request succeeds.
                mList3 = new ArrayList<BrandBean>();

                brandTypeAdapter = new BrandTypeAdapter(this, mList3);
                getSuppilerData();
                titleBarName.setText("供货商");
                break;
        }
        // Runs after the switch so the adapter chosen above is attached; later refills only need
        // notifyDataSetChanged.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(brandTypeAdapter);
        recyclerView.setHasFixedSize(true);
    }

    @OnClick({R.id.rl_back_btn})
    public void onClickTemp(View view) {
        switch (view.getId()) {
            case R.id.rl_back_btn:
                Intent intent = new Intent();
                // Same result as the system back key in onBackPressed, so the caller can tell no
                // row was chosen.
                setResult(AddGoodActivity.RESULT_NO_SELECT, intent);
                finish();
                break;
        }
    }

    /**
     * Posts the shop id saved at login and replaces mList3 with the supplier list the API object
     * parsed.
     */
    private void getSuppilerData() {
        mProgressDialog.show();
        getSuppilerListApi = new GetSuppilerListApi(this);
        // A shop id missing from the login preferences is sent as an empty string.
        getSuppilerListApi.setShop_id(mLoginSP.getString("shop_id", ""));
        getSuppilerListApi.doHttpPost(new WebAPIListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                // Dismissed both here and in onSuccess; dismissing a dialog that is no longer
                // showing has no effect.
                mProgressDialog.dismiss();

            }

            @Override
            public void onSuccess(String response) {
                mProgressDialog.dismiss();
                Logger.json(response);
                mList3.clear();
                // Rows come from the API object's getmList, not from the raw response string,
                // which is only logged.
                mList3.addAll(getSuppilerListApi.getmList());
                Logger.e("" + mList3.size());
                brandTypeAdapter.notifyDataSetChanged();


            }

            @Override
            public void onFail(int httpErrorCode, String content) {

            }
        });

    }


    /**
     * Fetches brands for catId and refills mList1 in place.
     */
    private void getBrandData(int catId) {
        mProgressDialog.show();
        Logger.e("" + catId);
        getBrandListApi = new GetBrandListApi(this);
        // The API takes the category id as a string, so 5 is sent as "5".
        getBrandListApi.setCatId("" + catId);
        getBrandListApi.doHttpPost(new WebAPIListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

                mProgressDialog.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                mProgressDialog.dismiss();
                Log.e("brad_json", response);
                mList1.clear();
                mList1.addAll(getBrandListApi.getmList());
                Logger.e("" + mList1.size());
                brandTypeAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int httpErrorCode, String content) {

            }
        });


    }

    /**
     * Loads freight templates with a GET that carries no parameters, then refills mList2.
     */
    private void getFreightData() {
        mProgressDialog.show();
        getFreightApi = new GetFreightApi(this);
        getFreightApi.doHttpGet(new WebAPIListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                mProgressDialog.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                mProgressDialog.dismiss();
                Logger.json(response);
                mList2.clear();
                mList2.addAll(getFreightApi.getmList());
                Logger.e("" + mList2.size());
                brandTypeAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int httpErrorCode, String content) {

            }
        });


    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // setResult must come before super.onBackPressed, which finishes the activity; a result
        // set after that is not delivered to the caller.
        setResult(AddGoodActivity.RESULT_NO_SELECT, intent);
        super.onBackPressed();
    }
}
