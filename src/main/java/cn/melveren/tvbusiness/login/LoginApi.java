/*
 * Login request whose three fields are filled through setters with different names: setLoginName
 * fills login_account and setLoginType fills account_type. The reply is only logged, and
 * analysisOutput returns true without checking any error field.
 */
package cn.melveren.tvbusiness.login;

import android.content.Context;

import cn.melveren.tvbusiness.ApiUrl;
import cn.melveren.tvbusiness.common.webapi.WebAPIParams;

import com.orhanobut.logger.Logger;

import org.json.JSONException;

/**
 * 账号密码登录
 */
public class LoginApi extends ApiUrl {
    /**
     * These fields have no defaults and stay null until their setters run.
     */
    @WebAPIParams
    private String login_account;
    @WebAPIParams
    private String login_password;
    @WebAPIParams
    private String account_type;

    public LoginApi(Context context) {
        super(context);
    }

    @Override
    protected String getURL() {
        return LOGIN;
    }

    @Override
    protected boolean analysisOutput(String result) throws JSONException {
        Logger.json(result);
        return true;
    }

    public void setLoginName(String loginName) {
        this.login_account = loginName;
    }

    public void setLoginPassword(String loginPassword) {
        this.login_password = loginPassword;
    }

    public void setLoginType(String loginType) {
        this.account_type = loginType;
    }
}
