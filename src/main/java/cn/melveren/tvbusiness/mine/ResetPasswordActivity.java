/*
 * Lets a logged-in user change the password. init reads the stored mobile number from the login
 * SharedPreferences to fill a hint. The confirm tap validates the three fields locally, including
 * matching the old password against the one stored at login. Only then does checkNewPassword post
 * the old and new passwords through ResetPasswordApi. A reply with error 0 wipes the login data,
 * stops JPush and reopens the login screen; the server's message is toasted either way.
 */
package cn.melveren.tvbusiness.mine;

import android.content.Context;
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

import cn.jpush.android.api.JPushInterface;
import cn.melveren.tvbusiness.AppSP;
import cn.melveren.tvbusiness.BaseActivity;
import cn.melveren.tvbusiness.R;
import cn.melveren.tvbusiness.common.utils.AppUtils;
import cn.melveren.tvbusiness.common.webapi.WebAPIListener;
import cn.melveren.tvbusiness.login.LoginActivity;
import cn.melveren.tvbusiness.mine.api.ResetPasswordApi;

import com.orhanobut.logger.Logger;

import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity {

    @Bind(R.id.et_old_password)
    EditText etOldPassword;
    @Bind(R.id.et_new_password)
    EditText etNewPassword;
    @Bind(R.id.et_new_password_again)
    EditText etNewPasswordAgain;
    @Bind(R.id.tv_hint_phone)
    TextView tvPhoneHint;
    private ResetPasswordApi resetPasswordApi;
    private String oldCode, newCode, newCodeAgain;
    private SharedPreferences mLoginSP;
    private SharedPreferences.Editor mLoginSPEditor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password2);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        resetPasswordApi = new ResetPasswordApi(this);
        mLoginSP = getSharedPreferences(AppSP.LOGIN_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        mLoginSPEditor = mLoginSP.edit();
        String phone = mLoginSP.getString("mobile", "");
        // With no stored mobile (the empty default), the hint keeps the text from its layout.
        if (!"".equals(phone)) {
            tvPhoneHint.setText("将向" + phone + "发送验证码，请注意查收");
        }
    }

    @OnClick({R.id.rl_back_btn, R.id.btn_check_confirm})
    public void onClickTemp(View v) {
        switch (v.getId()) {
            case R.id.rl_back_btn:
                finish();
                break;
            case R.id.btn_check_confirm:
                // Checks run in a fixed order and stop at the first failure with a toast: empty
                // old, empty new, empty repeat, wrong old, invalid new, then mismatched repeat.
                oldCode = etOldPassword.getText().toString().trim();
                if ("".equals(oldCode)) {
                    Toast.makeText(ResetPasswordActivity.this, "请输入原密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                newCode = etNewPassword.getText().toString().trim();
                if ("".equals(newCode)) {
                    Toast.makeText(ResetPasswordActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                newCodeAgain = etNewPasswordAgain.getText().toString().trim();
                if ("".equals(newCodeAgain)) {
                    Toast.makeText(ResetPasswordActivity.this, "请再次输入新密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The old password is checked against the value saved under "password" in the
                // login file. If none is saved, the empty default never equals the already
                // non-empty input, so the change is refused.
                if (!oldCode.equals(mLoginSP.getString("password", ""))) {
                    Toast.makeText(ResetPasswordActivity.this, "原密码不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                // AppUtils decides validity; the toast tells the user the password must be 6 to 20
                // characters mixing digits and letters.
                if (!AppUtils.passwordIsVaild(newCode)) {
                    Toast.makeText(this, "密码必须为6到20位的数字与字母混合", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!newCode.equals(newCodeAgain)) {
                    Toast.makeText(ResetPasswordActivity.this, "两次输入的新密码不一致\n请重新输入", Toast.LENGTH_SHORT).show();
                    return;
                }
                checkNewPassword();
                break;
        }
    }

    private void checkNewPassword() {
        // Re-reading and trimming the field gives the same text that was already checked as
        // newCode.
        resetPasswordApi.setNewPassword(etNewPassword.getText().toString().trim());
        resetPasswordApi.setOldPassword(oldCode);
        resetPasswordApi.doHttpPost(new WebAPIListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(String result) {
                Logger.json(result);
                try {
                    JSONObject rootOjb = new JSONObject(result);
                    // getInt throws when "error" is missing or not numeric, and the catch below
                    // then skips the toast as well.
                    int errorCode = rootOjb.getInt("error");
                    if (errorCode == 0) {
                        // Clearing the editor removes every key in the login file, including the
                        // stored password and mobile, before the login screen opens.
                        mLoginSPEditor.clear();
                        mLoginSPEditor.apply();
                        mLoginSPEditor.commit();
                        JPushInterface.stopPush(ResetPasswordActivity.this);
                        Intent intent = new Intent(ResetPasswordActivity.this, LoginActivity.class);
                        // CLEAR_TASK together with NEW_TASK drops every activity in the current
                        // task, so pressing back from the login screen cannot return into the app.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                    // This runs for every reply that parses, so the server's message shows on
                    // success as well as on a non-zero error.
                    Toast.makeText(ResetPasswordActivity.this, rootOjb.get("message").toString(), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int errCode, String errMessage) {

            }
        });
    }
}
