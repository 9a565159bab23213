/*
 * Lets the user pick a platform category through PlatformTypeActivity and then opens
 * AddGoodActivity with that category's path and id. The path and id start as empty strings and are
 * filled only from a returned result whose code is not RESULT_NO_SELECT. The add button refuses to
 * go on while either one is still empty.
 */
package cn.melveren.tvbusiness.goods;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melveren.tvbusiness.BaseActivity;
import cn.melveren.tvbusiness.R;
import cn.melveren.tvbusiness.goods.bean.MenuData;

public class SelectPlatformCatActivity extends BaseActivity {

    public static final int REQUEST_GET_GOODS_CAT = 200;
    /**
     * Result code a picker sends when nothing was chosen. Any other code is treated as a selection
     * in onActivityResult.
     */
    public static final int RESULT_NO_SELECT = 199;
    @Bind(R.id.btn_add_goods)
    Button goToNextBtn;
    @Bind(R.id.tv_platform_cat_name)
    TextView platformPathTv;

    private MenuData selectData;
    private String platformPath, platformCatId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_platform_cat);
        ButterKnife.bind(this);

        // Empty strings mark "nothing selected yet". The add button checks for exactly this.
        platformPath = "";
        platformCatId = "";
    }

    @OnClick({R.id.rl_back_btn, R.id.btn_add_goods, R.id.rl_first_setup_item_1})
    public void onClickTemp(View v) {
        switch (v.getId()) {
            case R.id.rl_back_btn:
                finish();
                break;
            case R.id.btn_add_goods:
                // Both values must be set, which happens only after a successful return from the
                // picker.
                if (!"".equals(platformPath) && !"".equals(platformCatId)) {
                    Intent i = new Intent(SelectPlatformCatActivity.this, AddGoodActivity.class);
                    i.putExtra("platform_path", platformPath);
                    i.putExtra("platform_id", platformCatId);
                    startActivity(i);
                } else {
                    Toast.makeText(this, "请先选择平台分类", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_first_setup_item_1:
                Intent i = new Intent(SelectPlatformCatActivity.this, PlatformTypeActivity.class);
                // The answer arrives in onActivityResult under REQUEST_GET_GOODS_CAT.
                startActivityForResult(i, REQUEST_GET_GOODS_CAT);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_GET_GOODS_CAT:
                if (resultCode != RESULT_NO_SELECT) {
                    selectData = (MenuData) data.getSerializableExtra("Selected_MenuData");
                    // The menu id is kept as a string, for example 35 becomes "35", and passed on
                    // as "platform_id".
                    platformCatId = selectData.menuId + "";
                    platformPath = data.getStringExtra("extra_platformPath");
                    // The label is only updated when a non-empty path came back.
                    if (selectData != null && !"".equals(platformPath)) {
                        platformPathTv.setText(platformPath);
                    }
                }
                break;
            default:
                break;
        }
    }
}
