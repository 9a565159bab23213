/*
 * Loads the sale property groups for one category from GetSalePropertyApi, expands them into every
 * combination with transformList and doubleTurns, and shows each combination as a row of
 * PropertySaleAdapter in a RecyclerView. init reads the intent, hands the adapter the shared mList
 * and starts the one request. onSuccess refills that same list and notifies the adapter. Every
 * exit the user can take (back key, back button, done button) goes through checkIfAllHasInput,
 * which returns the adapter's combinations only when every field is filled and otherwise offers to
 * leave with no data.
 */
package cn.melveren.tvbusiness.goods;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melveren.tvbusiness.BaseActivity;
import cn.melveren.tvbusiness.R;
import cn.melveren.tvbusiness.common.webapi.WebAPIListener;
import cn.melveren.tvbusiness.goods.adapter.PropertySaleAdapter;
import cn.melveren.tvbusiness.goods.api.GetSalePropertyApi;
import cn.melveren.tvbusiness.goods.bean.MenuData;
import cn.melveren.tvbusiness.goods.bean.SalePropertyBean;

import com.orhanobut.logger.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Screen listing every combination of sale property values for the category in "cat_id". It
 * returns result code 206 with the combinations, or 199 with no data when the user chooses to fill
 * them in later or the load fails.
 */
public class PropertySaleActivity extends BaseActivity {


    /**
     * Bound by ButterKnife in onCreate, so it is only usable after ButterKnife.bind has run.
     */
    @Bind(R.id.fpl_rv_list_property_list)
    RecyclerView mListView;
    private ProgressDialog mProgressDialog;
    private GetSalePropertyApi getSalePropertyApi;
    private PropertySaleAdapter propertyAdapter;
    /**
     * The same list object is given to the adapter in init. onSuccess clears and refills it rather
     * than replacing it, then notifies the adapter.
     */
    private List<SalePropertyBean> mList;
    private Map<Integer, MenuData> intentResultMap;
    private Intent intent;
    /**
     * Read from the "cat_id" extra. It is 0 when the extra is absent and is sent to the API as
     * text.
     */
    private int catId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_sale);
        // Must come before init, which sets the adapter and layout manager on mListView.
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The back key can dismiss the spinner, but a touch outside it cannot.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("加载中...");

        intent = getIntent();
        catId = intent.getIntExtra("cat_id", 0);
        if (intent.hasExtra("result_map")) {
            intentResultMap = (Map<Integer, MenuData>) intent.getSerializableExtra("result_map");
        }

        getSalePropertyApi = new GetSalePropertyApi(this);
        mList = new ArrayList<>();
        propertyAdapter = new PropertySaleAdapter(this, mList);
        mListView.setAdapter(propertyAdapter);
        mListView.setLayoutManager(new LinearLayoutManager(this));
        mListView.setHasFixedSize(true);

        // The request is made once, from init. There is no retry path on this screen.
        getGuanLianPropertyApi();

    }

    private void getGuanLianPropertyApi() {
        mProgressDialog.show();
        // The API takes the id as a string, for example catId 12 becomes "12".
        getSalePropertyApi.setCatId("" + catId);
        getSalePropertyApi.setType("spec");
        getSalePropertyApi.setItemId("");
        getSalePropertyApi.doHttpPost(new WebAPIListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                // The spinner shown at the start of getGuanLianPropertyApi is hidden here.
                mProgressDialog.dismiss();
            }

            @Override
            public void onSuccess(String result) {
                Logger.json(result);
                // Clearing first keeps a repeated success from appending a second copy of the
                // combinations.
                mList.clear();
                List<List<SalePropertyBean>> mainMixList = getSalePropertyApi.getmList();
                mList.addAll(transformList(mainMixList));
                propertyAdapter.notifyDataSetChanged();
                // The test is on the number of property groups, not on the number of combinations.
                // If groups exist but one of them is empty, doubleTurns yields no rows and this
                // dialog is not shown.
                if (mainMixList.size() <= 0) {
                    new AlertDialog.Builder(PropertySaleActivity.this)
                            .setTitle("提示")
                            .setCancelable(false)
                            .setMessage("当前平台分类无销售属性\n无需配置~")
                            .setNegativeButton("", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            })
                            .setPositiveButton("返回", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Leaves through the normal return path, so the caller gets an
                                    // empty combination list with SalePropIsEmpty set to true.
                                    backToAddMainActivity();
                                }
                            })
                            .show();
                }
            }

            @Override
            public void onFail(int errCode, String errMessage) {
                // Nothing was loaded, so the screen leaves with 199 rather than claim the category
                // has no sale properties.
                Toast.makeText(PropertySaleActivity.this, errMessage, Toast.LENGTH_SHORT).show();
                setResult(AddGoodActivity.RESULT_NO_SELECT, new Intent());
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key cannot close the screen without passing the input
        // check.
        checkIfAllHasInput();
    }

    @OnClick({R.id.rl_back_btn, R.id.rl_done_btn})
    public void onClickTemp(View v) {
        switch (v.getId()) {
            // back or "done": check the input before leaving
            case R.id.rl_back_btn:
            case R.id.rl_done_btn:
                checkIfAllHasInput();
                break;
            default:
                break;
        }
    }

    /**
     * Packs the adapter's combination list, the API's spec bean and an emptiness flag, then
     * finishes. The list is cast to Serializable, so the adapter's list must be serializable at
     * runtime.
     */
    private void backToAddMainActivity() {
        Intent i = new Intent();
        i.putExtra("sale_property_MixList", (Serializable) propertyAdapter.getMainMixList());
        i.putExtra("sale_prop_guige", getSalePropertyApi.getApiSpecBean());
        // true when transformList produced no rows. For example, zero groups gives true.
        i.putExtra("SalePropIsEmpty", mList.size() <= 0);
        // The caller distinguishes this return by AddGoodActivity.REQUEST_SALE_PROPERTY used as
        // the result code.
        setResult(AddGoodActivity.REQUEST_SALE_PROPERTY, i);
        finish();
    }

    private void checkIfAllHasInput() {
        // The adapter decides whether every input field of every combination holds a value.
        if (propertyAdapter.ifAllEditTextHasInput()) {
            backToAddMainActivity();
        } else {
            // The negative button only closes the dialog and keeps the user on the screen. The
            // positive one leaves without data.
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("每条属性组合中的所有参数都必须输入具体值哦~")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .setPositiveButton("稍后再填", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent();
                            setResult(AddGoodActivity.RESULT_NO_SELECT, intent);
                            finish();
                        }
                    })
                    .show();
        }
    }

    /**
     * Combines the items of every property list with each other into mixed items.
     *
     * @param list the property lists to combine
     */
    private List<SalePropertyBean> transformList(List<List<SalePropertyBean>> list) {
        // Zero groups give an empty list. One group returns its own beans, each given a
        // one-element value list. Two or more are folded pairwise: groups of sizes 2, 3 and 2 give
        // 6 and then 12 rows.
        List<SalePropertyBean> tempMainList = new ArrayList<>();
        if (list.size() == 1) {
            // In the single-group case the API's beans themselves are modified and returned, not
            // copies.
            List<SalePropertyBean> valueList = list.get(0);
            for (int i = 0; i < valueList.size(); i++) {
                    SalePropertyBean b = valueList.get(i);
                    List<MenuData> tempL = new ArrayList<>();
                    tempL.add(b.getValueData());
                    b.setPropertyValueListMix(tempL);
                    tempMainList.add(b);
            }
            return tempMainList;
        } else if (list.size() == 0) {
            return tempMainList;
        } else {
            // The first pass combines groups 0 and 1 and then skips index 1 with the extra
            // increment. Each later pass multiplies the running result by the next group.
            for (int i = 0; i < list.size(); i++) {
                if (i == 0) {
                    tempMainList = doubleTurns(list.get(0), list.get(1));
                    i++;
                }
                else {
                    tempMainList = doubleTurns(tempMainList, list.get(i));
                }
            }
        }

        return tempMainList;
    }

    /**
     * Pairs every item of list1 with every item of list2, joining names and value lists.
     */

    private List<SalePropertyBean> doubleTurns(List<SalePropertyBean> list1, List<SalePropertyBean> list2) {
        // Walks the pairs in row-major order: a2 runs through list2, and a1 advances when a2
        // wraps. For [A,B] × [x,y,z] this gives Ax, Ay, Az, Bx, By, Bz, with names joined by two
        // spaces.
        List<SalePropertyBean> target = new ArrayList<>();
        int a1 = 0;
        int a2 = 0;
        // The row count is the product of the two sizes, so an empty list on either side yields an
        // empty result.
        for (int i = 0; i < list1.size()*list2.size(); i++) {
            SalePropertyBean bean = new SalePropertyBean();
            SalePropertyBean b1 = list1.get(a1);
            SalePropertyBean b2 = list2.get(a2);
            bean.setPropertyNameMix(b1.getPropertyNameMix() + "  " +b2.getPropertyNameMix());
            List<MenuData> mixList = new ArrayList<>();
            // A bean with no value list still contributes its name but adds no values.
            if (b1.getPropertyValueListMix() != null) {
                mixList.addAll(b1.getPropertyValueListMix());
            }
            if (b2.getPropertyValueListMix() != null) {
                mixList.addAll(b2.getPropertyValueListMix());
            }
            bean.setPropertyValueListMix(mixList);
            a2++;
            // Wrapping a2 back to 0 and moving a1 on is what keeps list1.get(a1) in range until
            // the last row.
            if (a2 == list2.size()) {
                a2 = 0;
                a1++;
            }
            target.add(bean);
        }
        return target;
    }
}
