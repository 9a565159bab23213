/*
 * Lets a user pick shop or supplier login, posts the credentials through LoginApi, and on success
 * saves the returned profile to the login preferences before opening MainActivity. The two role
 * labels flip currentLoginTypeIsShop, write account_type and swap their colors. The login button
 * marks a request in progress, sends trimmed name, password and the chosen type, and shows a
 * spinner until the call finishes. A reply with error 0 is unpacked into preference keys that
 * other screens read, such as account_type and supplier_id.
 */
package cn.melveren.tvbusiness.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melveren.tvbusiness.AppSP;
import cn.melveren.tvbusiness.BaseActivity;
import cn.melveren.tvbusiness.MainActivity;
import cn.melveren.tvbusiness.R;
import cn.melveren.tvbusiness.common.webapi.WebAPIListener;
import cn.melveren.tvbusiness.mine.ResetPasswordActivity;

import com.orhanobut.logger.Logger;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    @Bind(R.id.et_login_name)
    EditText etLoginName;
    @Bind(R.id.et_login_password)
    EditText etPassword;
    @Bind(R.id.btn_login)
    Button loginBtn;
    @Bind(R.id.tv_forget_password_btn)
    TextView mForgetPassword;
    @Bind(R.id.tv_btn_login_shop)
    TextView iAmShop;
    @Bind(R.id.tv_btn_login_supplier)
    TextView iAmSupplier;

    private SharedPreferences mLoginSP;
    private SharedPreferences.Editor mLoginSPEditor;
    private LoginApi loginApi;

    /**
     * Starts as shop, which matches the shop-first label colors the role taps swap.
     */
    private boolean currentLoginTypeIsShop = true;
    private ProgressDialog mProgressDialog;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        // The light status bar flag exists only from API 23 (M) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        mLoginSP = getSharedPreferences(AppSP.LOGIN_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        mLoginSPEditor = mLoginSP.edit();
        loginApi = new LoginApi(this);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog can be closed with Back but not by touching outside it.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("登录中...");
    }

    @OnClick({R.id.btn_login, R.id.tv_forget_password_btn, R.id.tv_btn_login_supplier, R.id.tv_btn_login_shop})
    public void onClickTemp(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_login_shop:
                //我是商户
                if (!currentLoginTypeIsShop) {
                    mLoginSPEditor.putString("account_type", AppSP.LOGIN_TYPE_SHOP);
                    mLoginSPEditor.apply();
                    mLoginSPEditor.commit();
                    currentLoginTypeIsShop = true;
                    iAmSupplier.setTextColor(getResources().getColor(R.color.list_item_gray_text_color));
                    iAmShop.setTextColor(getResources().getColor(R.color.commont_btn_bg_color));
                }


                break;
            case R.id.tv_btn_login_supplier:
                //我是供应商
                if (currentLoginTypeIsShop) {
                    currentLoginTypeIsShop = false;
                    mLoginSPEditor.putString("account_type", AppSP.LOGIN_TYPE_SUPPLIER);
                    mLoginSPEditor.apply();
                    mLoginSPEditor.commit();
                    iAmSupplier.setTextColor(getResources().getColor(R.color.commont_btn_bg_color));
                    iAmShop.setTextColor(getResources().getColor(R.color.list_item_gray_text_color));
                }
                break;

            case R.id.btn_login:
                loginApp();
                break;


            case R.id.tv_forget_password_btn:
                startActivity(new Intent(this, ResetPasswordActivity.class));
                break;
            default:
                break;
        }
    }

    private void loginApp() {
        // Marked true before sending and set back to false only after a successful save; a failed
        // login leaves it true.
        mLoginSPEditor.putBoolean("isLoginRequest", true);
        mLoginSPEditor.apply();
        mLoginSPEditor.commit();
        // Name and password are trimmed, so "  bob " is sent as "bob".
        loginApi.setLoginName(etLoginName.getText().toString().trim());
        loginApi.setLoginPassword(etPassword.getText().toString().trim());
        // Sends "sysshop" or "syssupplier" according to the selected role.
        loginApi.setLoginType(currentLoginTypeIsShop ? "sysshop" : "syssupplier");
        loginApi.doHttpPost(new WebAPIListener() {
            @Override
            public void onStart() {
                mProgressDialog.show();
            }

            @Override
            public void onFinish() {
                mProgressDialog.dismiss();
            }

            @Override
            public void onSuccess(String result) {
                Logger.json(result);
                try {
                    JSONObject rootObj = new JSONObject(result);
                    Object errorObj = rootObj.get("error");
                    //登录失败时提示返回的信息
                    if (errorObj == null || "null".equals(errorObj.toString()) || rootObj.getInt("error") != 0) {
                        Toast.makeText(LoginActivity.this, rootObj.getString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Both bguser and shop_info must be present; if either is missing the
                    // exception goes to the catch below, which skips saving and navigation.
                    JSONObject tempObj = rootObj.getJSONObject("message");

                    JSONObject userInfoObj = tempObj.getJSONObject("bguser");
                    JSONObject shopInfoObj = tempObj.getJSONObject("shop_info");

                    // Stores the account type sent back by the server, which replaces the value
                    // written when the role was picked.
                    mLoginSPEditor.putString("account_type", tempObj.getString("account_type"));
                    mLoginSPEditor.putString("password", etPassword.getText().toString().trim());
                    //商户
                    if (currentLoginTypeIsShop) {

                        mLoginSPEditor.putString("shopInfo_shop_name", shopInfoObj.get("shop_name").toString());
                        mLoginSPEditor.putString("name", userInfoObj.get("name").toString());
                        mLoginSPEditor.putString("role_id", userInfoObj.get("role_id").toString());
                        mLoginSPEditor.putString("seller_id", userInfoObj.get("seller_id").toString());
                        mLoginSPEditor.putString("seller_type", userInfoObj.get("seller_type").toString());

                    } else {
                        //供应商
                        mLoginSPEditor.putString("supplier_id", userInfoObj.get("supplier_id").toString());
                        mLoginSPEditor.putString("supplier_name", userInfoObj.get("supplier_name").toString());
                        mLoginSPEditor.putString("company_name", userInfoObj.get("company_name").toString());
                    }
                    // These fields are saved for both roles.
                    mLoginSPEditor.putString("login_account", userInfoObj.get("login_account").toString());

                    mLoginSPEditor.putString("shop_id", userInfoObj.get("shop_id").toString());
                    mLoginSPEditor.putString("mobile", userInfoObj.get("mobile").toString());
                    mLoginSPEditor.putString("email", userInfoObj.get("email").toString());
                    mLoginSPEditor.putBoolean("isLoginRequest", false);
                    mLoginSPEditor.apply();
                    mLoginSPEditor.commit();
                    // finish() drops the login screen so Back from MainActivity does not return to
                    // it.
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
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
