/*
 * Shows an editable list of sale-property combinations passed in through the launching Intent, and
 * returns them as the activity result. onCreate inflates the layout and binds the views, then init
 * reads the extras, attaches a PropertySaleAdapter over the passed list and sends a spec request
 * for the category and item. Back key, back button and done button all lead to checkIfAllHasInput.
 * That method either returns the adapter's combinations with the API's spec bean or, after a
 * dialog, returns with no selection. transformList and doubleTurns build combination rows as a
 * cross product of property groups.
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EditPropertySaleActivity extends BaseActivity {

    @Bind(R.id.fpl_rv_list_property_list)
    RecyclerView mListView;

    private PropertySaleAdapter propertyAdapter;

    /**
     * The adapter is built on this same list object, and its size decides the SalePropIsEmpty flag
     * in the result.
     */
    private List<SalePropertyBean> mList;//装载全部属性

    private GetSalePropertyApi getSalePropertyApi;
    private ProgressDialog mProgressDialog;

    private Intent intent;
    private int catId;

    /**
     * Assigned only when the launching Intent carries result_map; otherwise it stays null.
     */
    private Map<Integer, MenuData> intentResultMap;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_sale);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("加载中...");

        intent = getIntent();
        // A missing cat_id extra yields 0, which is then sent to the API as "0".
        catId = intent.getIntExtra("cat_id", 0);

        if (intent.hasExtra("result_map")) {
            intentResultMap = (Map<Integer, MenuData>) intent.getSerializableExtra("result_map");
        }

        // Read from the mainMixList extra and handed straight to the adapter below.
        mList = (List<SalePropertyBean>) getIntent().getSerializableExtra("mainMixList");
        getSalePropertyApi = new GetSalePropertyApi(this);

        propertyAdapter = new PropertySaleAdapter(this, mList);
        mListView.setAdapter(propertyAdapter);
        mListView.setLayoutManager(new LinearLayoutManager(this));
        mListView.setHasFixedSize(true);
        // The request starts as soon as the screen is created, and the loading dialog shown there
        // closes in onFinish.
        getGuanLianPropertyApi();
    }

    private void getGuanLianPropertyApi() {
        mProgressDialog.show();
        // The int is turned into a String by concatenation, e.g. 12 becomes "12"; item_id below
        // defaults to 0 the same way.
        getSalePropertyApi.setCatId(catId + "");//cat_id
        getSalePropertyApi.setType("spec");
        getSalePropertyApi.setItemId(String.valueOf(getIntent().getIntExtra("item_id", 0)));
        // Only onFinish acts, closing the loading dialog however the request ends.
        getSalePropertyApi.doHttpPost(new WebAPIListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                mProgressDialog.dismiss();
            }

            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onFail(int errCode, String errMessage) {
            }
        });

    }

    /**
     * Replaces the default back behaviour, so the activity does not simply close; the same input
     * check as the buttons runs instead.
     */
    @Override
    public void onBackPressed() {
        checkIfAllHasInput();
    }

    @OnClick({R.id.rl_back_btn, R.id.rl_done_btn})
    public void onClickTemp(View view) {
        // Both bound ids fall through to one check, so back and done behave the same.
        switch (view.getId()) {
            case R.id.rl_back_btn:
            case R.id.rl_done_btn:
                checkIfAllHasInput();
                break;
        }
    }

    private void checkIfAllHasInput() {
        // 1.先检查全输了没有
        boolean ifAllFull = propertyAdapter.ifAllEditTextHasInput();
        if (ifAllFull) {
            Intent i = new Intent();
            // The cast to Serializable throws unless the adapter returns a serializable List
            // implementation.
            i.putExtra("sale_property_MixList", (Serializable) propertyAdapter.getMainMixList());
            i.putExtra("sale_prop_guige", getSalePropertyApi.getApiSpecBean());
            // True only when the passed list had no rows, e.g. 0 rows gives true and 3 rows gives
            // false.
            i.putExtra("SalePropIsEmpty", mList.size() > 0 ? false : true);
            // REQUEST_SALE_PROPERTY is passed as the result code, so the caller must compare
            // resultCode against that constant.
            setResult(EditGoodActivity.REQUEST_SALE_PROPERTY, i);
            finish();
        } else { //如果有没输的
            // Cancel leaves the user on this screen with the edits intact; the positive button
            // ends the activity with RESULT_NO_SELECT and an empty Intent, dropping the entries.
            new AlertDialog.Builder(this).setTitle("提示")
                    .setMessage("每条属性组合中的所有参数都必须输入具体值哦~")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setPositiveButton("稍后再填", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent();
                            setResult(EditGoodActivity.RESULT_NO_SELECT, i);
                            finish();
                        }
                    }).show();

        }

    }

    /**
     * Flattens property groups into combination rows. With one group, each bean gets a one-element
     * value list holding its own value and is returned itself, so the input beans are changed in
     * place. With no groups, it returns an empty list. With two or more, the groups are folded
     * left through doubleTurns, e.g. groups of sizes 2, 3 and 2 give 6 rows and then 12.
     */
    private List<SalePropertyBean> transformList(List<List<SalePropertyBean>> mainList) {
        List<SalePropertyBean> tempMainList = new ArrayList<>();


        if (mainList.size() == 1) {
            List<SalePropertyBean> tempList = mainList.get(0);
            for (int i = 0; i < tempList.size(); i++) {

                SalePropertyBean data = tempList.get(i);
                List<MenuData> list = new ArrayList<>();
                list.add(data.getValueData());      //要注意下为空的情况
                data.setPropertyValueListMix(list);
                tempMainList.add(data);
            }
            return tempMainList;
        } else if (mainList.size() == 0) {
            return tempMainList;
        } else {
            for (int i = 0; i < mainList.size(); i++) {
                // The first pass combines groups 0 and 1 and advances i once more; with the loop's
                // own increment, the next pass starts at group 2.
                if (i == 0) {
                    tempMainList = doubleTurns(mainList.get(0), mainList.get(1));
                    i++;//直接干双算掉
                } else {
                    tempMainList = doubleTurns(tempMainList, mainList.get(i));
                }
            }
            return tempMainList;
        }

    }

    /**
     * Builds the cross product of two row lists, with every row of sec taken for each row of
     * first. Names are joined with two spaces, and value lists are concatenated first's then
     * sec's, skipping null ones. Example: first [S, M] and sec [Red, Blue] give "S  Red", "S
     * Blue", "M  Red", "M  Blue". An empty list on either side gives an empty result.
     */
    private List<SalePropertyBean> doubleTurns(List<SalePropertyBean> first, List<SalePropertyBean> sec) {

        List<SalePropertyBean> target = new ArrayList<>();
        int a1 = 0;
        int a2 = 0;
        // a1 and a2 work like a two-digit counter: a2 walks sec and, on reaching sec.size(), wraps
        // to 0 while a1 advances. This keeps a1 below first.size() for all first.size()*sec.size()
        // passes.
        for (int i = 0; i < first.size() * sec.size(); i++) {

            SalePropertyBean data = new SalePropertyBean();
            SalePropertyBean d1 = first.get(a1);
            SalePropertyBean d2 = sec.get(a2);

            data.setPropertyNameMix(d1.getPropertyNameMix() + "  " + d2.getPropertyNameMix());
            List<MenuData> name2Mix = new ArrayList<>();

            if (d1.getPropertyValueListMix() != null) {
                name2Mix.addAll(d1.getPropertyValueListMix());
            }

            if (d2.getPropertyValueListMix() != null) {
                name2Mix.addAll(d2.getPropertyValueListMix());
            }

            data.setPropertyValueListMix(name2Mix);
            a2++;

            if (a2 == sec.size()) {
                a2 = 0;
                a1++;
            }

            target.add(data);

        }

        return target;
    }

}
