/*
 * Shows the account name from the login preferences and sends each row tap to its settings screen.
 * Logging out calls the server, then clears local state whether the call succeeds or fails, so the
 * user ends up back at the login screen in both cases.
 */
package cn.melveren.tvbusiness.mine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;
import cn.melveren.tvbusiness.AppSP;
import cn.melveren.tvbusiness.BaseActivity;
import cn.melveren.tvbusiness.R;
import cn.melveren.tvbusiness.common.eventbus.LogoutEvent;
import cn.melveren.tvbusiness.common.webapi.WebAPIListener;
import cn.melveren.tvbusiness.login.LoginActivity;
import cn.melveren.tvbusiness.mine.api.LogoutApi;

import org.greenrobot.eventbus.EventBus;

/**
 * 个人中心：当前账号、推送设置、主题设置、修改密码、退出登录
 */
public class PersonalCenterActivity extends BaseActivity {

    @Bind(R.id.tv_account_name)
    TextView tvAccountName;

    /**
     * Opened in init and used both to show the account and to wipe it on logout.
     */
    private SharedPreferences mLoginSP;
    private LogoutApi logoutApi;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mLoginSP = getSharedPreferences(AppSP.LOGIN_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        logoutApi = new LogoutApi(this);
        // Reads the login_account key from the login preferences; an empty name is shown when the
        // key is absent.
        tvAccountName.setText(mLoginSP.getString("login_account", ""));
    }

    @OnClick({R.id.rl_back_btn, R.id.rl_push_setup, R.id.rl_theme_setup, R.id.rl_reset_password, R.id.btn_logout})
    public void onClickTemp(View v) {
        switch (v.getId()) {
            case R.id.rl_back_btn:
                finish();
                break;
            case R.id.rl_push_setup:
                startActivity(new Intent(this, PushSetupActivity.class));
                break;
            case R.id.rl_theme_setup:
                startActivity(new Intent(this, ThemeSetActivity.class));
                break;
            case R.id.rl_reset_password:
                startActivity(new Intent(this, ResetPasswordActivity.class));
                break;
            case R.id.btn_logout:
                logout();
                break;
        }
    }

    private void logout() {
        logoutApi.doHttpPost(new WebAPIListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(String result) {
                // Local cleanup runs whatever the reply says, since this callback does not check
                // an error code.
                logoutLocal();
            }

            @Override
            public void onFail(int errCode, String errMessage) {
                //服务器不可达时本地也退出
                logoutLocal();
            }
        });
    }

    private void logoutLocal() {
        // Clearing the whole login preference file removes every saved login value, not just the
        // account name. commit writes it synchronously, before the login screen starts.
        SharedPreferences.Editor editor = mLoginSP.edit();
        editor.clear();
        editor.commit();
        JPushInterface.stopPush(this);
        // The logout is posted to EventBus subscribers before this screen starts the login screen
        // and finishes itself.
        EventBus.getDefault().post(new LogoutEvent(true));
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
