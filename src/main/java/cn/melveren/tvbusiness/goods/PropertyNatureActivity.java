/*
 * Shows the nature properties of one platform category, lets the user give each a value, then
 * hands the picks back to the calling screen. init reads the category id and any earlier picks
 * from the intent, gives PropertyNatureAdapter the list and map it fills, and sends one GET
 * request. Back, the back button and done all go through checkIfAllHasSelectedAndHint. When the
 * adapter reports every property chosen, the picks return with REQUEST_NATURE_PROPERTY as the
 * result code; otherwise a dialog offers to stay or to leave with RESULT_NO_SELECT. A category
 * with no nature properties gets a dialog whose only way out returns the empty picks.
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
import cn.melveren.tvbusiness.goods.adapter.PropertyNatureAdapter;
import cn.melveren.tvbusiness.goods.api.GetReferencePropertyApi;
import cn.melveren.tvbusiness.goods.bean.MenuData;

import com.orhanobut.logger.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关联基本信息 > 关联自然属性
 */
public class PropertyNatureActivity extends BaseActivity {

    private ProgressDialog mProgressDialog;

    @Bind(R.id.fpl_rv_list_property_list) RecyclerView mListView;

    private PropertyNatureAdapter propertyAdapter;
    /**
     * First-level properties from the response, filled in place so that the object given to the
     * adapter is the one updated.
     */
    private List<MenuData> mList1;
    /**
     * Second-level values keyed by integer, merged in from the response with putAll.
     */
    private Map<Integer, List<MenuData>> mList2;
    private Map<Integer, MenuData> intentResultMap; //传递过来的已选列表
    private GetReferencePropertyApi getReferencePropertyApi;
    /**
     * Category id from the "cat_id" extra, 0 when that extra is absent.
     */
    private int catId;
    private Intent intent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_nature);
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
        catId = intent.getIntExtra("cat_id", 0);
        // Without a "result_map" extra the map stays null, and the adapter is given null.
        if (intent.hasExtra("result_map")) intentResultMap = (Map<Integer, MenuData>) intent.getSerializableExtra("result_map");
        getReferencePropertyApi = new GetReferencePropertyApi(this);
        mList1 = new ArrayList<>();
        mList2 = new HashMap<>();
        // The adapter gets mList1 and mList2 before they hold data; onSuccess fills these same
        // objects, so a notify is enough to show the result.
        propertyAdapter = new PropertyNatureAdapter(this, mList1, mList2, intentResultMap);
        mListView.setLayoutManager(new LinearLayoutManager(this));
        mListView.setAdapter(propertyAdapter);
        mListView.setHasFixedSize(true);

        getGuanLianPropertyApi();
    }


    @OnClick({R.id.rl_back_btn, R.id.rl_done_btn})
    public void onClickTemp(View v){
        switch (v.getId()) {
            case R.id.rl_back_btn:
            case R.id.rl_done_btn:
                // Both buttons lead to the same check, so done and back leave the same way.
                checkIfAllHasSelectedAndHint();
                break;
        }
    }

    /**
     * 获取关联属性
     */
    private void getGuanLianPropertyApi() {
        mProgressDialog.show();
        // An id of 0 goes out as "0"; the type is fixed to nature and the item id is sent empty.
        getReferencePropertyApi.setCatId(""+catId);
        getReferencePropertyApi.setType("nature");
        getReferencePropertyApi.setItemId("");

        getReferencePropertyApi.doHttpGet(new WebAPIListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                mProgressDialog.dismiss();
            }

            @Override
            public void onSuccess(String result) {
                Logger.json(result);
                // mList1 is cleared before the new entries are added, but mList2 is only merged,
                // so keys missing from a response would keep their earlier values.
                mList1.clear();
                mList1.addAll(getReferencePropertyApi.getFirstLevelCatList());
                mList2.putAll(getReferencePropertyApi.getSecondSubCatMap());
                propertyAdapter.notifyDataSetChanged();

                // An empty first level means there is nothing to configure; the dialog cannot be
                // cancelled, so "返回" is the way out, and it returns the empty picks.
                if (mList1.size() <= 0) {
                    new AlertDialog.Builder(PropertyNatureActivity.this)
                            .setTitle("提示")
                            .setCancelable(false)
                            .setMessage("当前平台分类无自然属性\n无需配置~")
                            .setNegativeButton("", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            })
                            .setPositiveButton("返回", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    backToAddMainActivity();
                                }
                            })
                            .show();
                }
            }

            @Override
            public void onFail(int errCode, String errMessage) {
                // Nothing was loaded, so the screen leaves with 199 and the earlier selection stays.
                Toast.makeText(PropertyNatureActivity.this, errMessage, Toast.LENGTH_SHORT).show();
                setResult(AddGoodActivity.RESULT_NO_SELECT, new Intent());
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key leaves the screen only through the finish calls
        // reached from the check.
        checkIfAllHasSelectedAndHint();
    }

    private void backToAddMainActivity() {
        Intent i = new Intent();
        // The cast selects the Serializable overload of putExtra for the map of picks.
        i.putExtra("selectedListMap", (Serializable)propertyAdapter.getSelectedResultMap());
        // NatureListIsEmpty is added only when the API holds a list; it is true for a category
        // without nature properties.
        if (getReferencePropertyApi.getFirstLevelCatList() != null) {
            i.putExtra("NatureListIsEmpty", getReferencePropertyApi.getFirstLevelCatList().size() <= 0);
        }
        // REQUEST_NATURE_PROPERTY also serves as the result code for a completed pick.
        setResult(AddGoodActivity.REQUEST_NATURE_PROPERTY, i);
        finish();
    }

    /**
     * 检查是否有未选择项，有提示
     */
    private void checkIfAllHasSelectedAndHint(){
        if (allHasSelected()){
            backToAddMainActivity();
        } else{
            new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("每项产品属性必须选择一个值哦")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .setPositiveButton("稍后再选", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent();
                            // "稍后再选" leaves with RESULT_NO_SELECT and no picks, while "取消" only
                            // closes the dialog and keeps the screen open.
                            setResult(AddGoodActivity.RESULT_NO_SELECT, intent);
                            finish();
                        }
                    })
                    .show();
        }
    }

    /**
     * 是否是全部选择
     */
    private boolean allHasSelected(){
        // The adapter decides completeness from the picks it holds.
        return propertyAdapter.allHasSelected();
    }
}
