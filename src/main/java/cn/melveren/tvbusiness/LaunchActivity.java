/*
 * Shows a full-screen launch screen and decides where the app starts. On the first launch, or when
 * no password is stored, it waits one second and opens the login screen. Otherwise it asks the
 * server, through CheckLoginApi, whether the stored session is still valid, and opens the main
 * screen or the login screen depending on the reply. In each of these branches the launch activity
 * finishes itself after starting the next screen.
 */
package cn.melveren.tvbusiness;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.melveren.tvbusiness.common.webapi.WebAPI;
import cn.melveren.tvbusiness.common.webapi.WebAPIListener;
import cn.melveren.tvbusiness.login.CheckLoginApi;
import cn.melveren.tvbusiness.login.LoginActivity;

import com.orhanobut.logger.Logger;

import org.json.JSONObject;

public class LaunchActivity extends BaseActivity {

    private SharedPreferences mLoginSP;
    private SharedPreferences mPushSP;
    private SharedPreferences.Editor mPushSPEditor;
    private CheckLoginApi checkLoginApi;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏
        setContentView(R.layout.activity_launch);
        checkLoginApi=new CheckLoginApi(this);
        mLoginSP=getSharedPreferences(AppSP.LOGIN_SHARED_PREFERENCES ,MODE_PRIVATE);
        mPushSP=getSharedPreferences(AppSP.PUSH_SHARED_PREFERENCES,MODE_PRIVATE);
        mPushSPEditor=mPushSP.edit();
        // The isFirstLaunch flag lives in the push preferences file and defaults to true, so it is
        // cleared first. The first launch always goes to the login screen, even if a password is
        // stored.
        if(mPushSP.getBoolean("isFirstLaunch",true)){
            mPushSPEditor.putBoolean("isFirstLaunch",false);
            mPushSPEditor.apply();
            mPushSPEditor.commit();
            delayLaunch();
        }else {
            // A non-empty stored password is taken as the sign of an earlier login, and only then
            // is the session checked with the server.
            if(!"".equals(mLoginSP.getString("password",""))){
                checkLoginState();
            }else {
                delayLaunch();
            }
        }
    }

    private void delayLaunch(){
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(LaunchActivity.this,LoginActivity.class);
                // CLEAR_TASK together with NEW_TASK clears the existing task, so Back from the
                // login screen cannot return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        }, 1000);
    }

    private void checkLoginState(){
        checkLoginApi.doHttpPost(new WebAPIListener() {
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
                    JSONObject jsonResult=new JSONObject(result);
                    // An error value of 0 means the session is still valid. Any other value sends
                    // the user back to login, and so does a missing error key, which throws and is
                    // routed to onFail.
                    int errorCode=jsonResult.getInt("error");
                    if(errorCode==0){
                        // Push is initialised and resumed only after the session is confirmed.
                        JPushInterface.init(LaunchActivity.this);
                        JPushInterface.resumePush(LaunchActivity.this);
                        startActivity(new Intent(LaunchActivity.this,MainActivity.class));
                    }else {
                        Toast.makeText(LaunchActivity.this,"登录状态已过期 请重新登录~",Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(LaunchActivity.this,LoginActivity.class));
                    }
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    onFail(WebAPI.ERROR_DATA, "数据解析异常");
                }
            }

            @Override
            public void onFail(int errCode, String errMessage) {
                // Reached for network, server and parse failures reported by WebAPI, and for
                // exceptions thrown while handling the reply above. Each case shows the message
                // and returns to the login screen.
                Toast.makeText(LaunchActivity.this,errMessage,Toast.LENGTH_SHORT).show();
                startActivity(new Intent(LaunchActivity.this,LoginActivity.class));
                finish();
            }
        });
    }
}
