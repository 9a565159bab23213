/*
 * Checks a voucher code with the server. The code comes either from a scan result passed in the
 * Intent or from typing. The confirm button sends it through TicketCheckApi, together with a
 * supplier id chosen by account type. On success the result screen opens and this screen finishes;
 * otherwise a toast shows the server message or the error.
 */
package cn.melveren.tvbusiness.verification;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melveren.tvbusiness.AppSP;
import cn.melveren.tvbusiness.BaseActivity;
import cn.melveren.tvbusiness.R;
import cn.melveren.tvbusiness.common.webapi.WebAPI;
import cn.melveren.tvbusiness.common.webapi.WebAPIListener;
import cn.melveren.tvbusiness.verification.api.TicketCheckApi;

import com.orhanobut.logger.Logger;

import org.json.JSONObject;

public class SmsCodeCheckActivity extends BaseActivity {

    @Bind(R.id.et_input_code)
    EditText mCheckInput;
    @Bind(R.id.tv_shop_name)
    TextView tvShopName;

    /**
     * Built once in init, where its supplier id is set. Each confirm only sets the voucher code
     * and posts again.
     */
    private TicketCheckApi ticketCheckApi;
    private SharedPreferences mLoginSP;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_code_check);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mLoginSP = getSharedPreferences(AppSP.LOGIN_SHARED_PREFERENCES, MODE_PRIVATE);
        ticketCheckApi = new TicketCheckApi(this);
        // "sysshop" accounts send an empty supplier id and show the shop name. Other accounts send
        // their stored supplier_id and show the supplier name. Both fall back to the same default
        // title when no name is stored.
        if ("sysshop".equals(mLoginSP.getString("account_type", ""))){
            tvShopName.setText(mLoginSP.getString("shopInfo_shop_name", "TVPlaza商户优惠券核销"));
            ticketCheckApi.setSupplierId("");
        }else {
            tvShopName.setText(mLoginSP.getString("supplier_name", "TVPlaza商户优惠券核销"));
            ticketCheckApi.setSupplierId(mLoginSP.getString("supplier_id", ""));
        }

        // A scanned code is shown read-only so that it is sent as scanned. Without the extra, the
        // field is cleared and can be typed in.
        if (getIntent().hasExtra("scan_result")) {
            mCheckInput.setText(getIntent().getStringExtra("scan_result"));
            mCheckInput.setEnabled(false);
        } else {
            mCheckInput.setText("");
            mCheckInput.setEnabled(true);
        }
    }

    @OnClick({R.id.rl_back_btn, R.id.btn_check_confirm})
    public void onClickTemk(View view) {
        switch (view.getId()) {
            case R.id.rl_back_btn:
                finish();
                break;
            case R.id.btn_check_confirm:

                // Whitespace around the code is trimmed before sending, and an empty field is
                // still posted as an empty code.
                ticketCheckApi.setVoucherCode(mCheckInput.getText().toString().trim());
                ticketCheckApi.doHttpPost(new WebAPIListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onSuccess(String s) {
                        JSONObject rootObj;
                        int errorCode;
                        try {
                            rootObj = new JSONObject(s);
                            Logger.json(s);
                            // An error of 0 means the check passed. Any other value shows the
                            // server message. A parse failure shows a data error.
                            errorCode = rootObj.getInt("error");
                            if (errorCode == 0) {
                                Intent i = new Intent(SmsCodeCheckActivity.this, CheckResultActivity.class);
                                startActivity(i);
                                mCheckInput.setText("");
                                finish();
                            } else {
                                Toast.makeText(SmsCodeCheckActivity.this, rootObj.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any JSON failure, including a missing error or message key, goes to
                            // onFail with WebAPI.ERROR_DATA, so it ends in the same toast as a
                            // network failure.
                            onFail(WebAPI.ERROR_DATA, "数据解析异常");
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMessage) {
                        Toast.makeText(SmsCodeCheckActivity.this, errMessage, Toast.LENGTH_SHORT).show();
                    }
                });
                break;
        }
    }
}
