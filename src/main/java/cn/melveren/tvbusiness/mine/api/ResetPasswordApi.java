/*
 * Password-change request carrying the old and new passwords, which start null until their setters
 * run. The reply is only logged and analysisOutput returns true, so callers must inspect the
 * result string to learn whether the change took effect.
 */
package cn.melveren.tvbusiness.mine.api;

import android.content.Context;

import cn.melveren.tvbusiness.ApiUrl;
import cn.melveren.tvbusiness.common.webapi.WebAPIParams;

import com.orhanobut.logger.Logger;

import org.json.JSONException;

/**
 * 修改登录密码
 */
public class ResetPasswordApi extends ApiUrl {
    @WebAPIParams
    private String old_password;
    @WebAPIParams
    private String new_password;

    public ResetPasswordApi(Context context) {
        super(context);
    }

    @Override
    protected String getURL() {
        return RESET_PASSWORD;
    }

    @Override
    protected boolean analysisOutput(String result) throws JSONException {
        Logger.json(result);
        return true;
    }

    public void setOldPassword(String oldPassword) {
        this.old_password = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.new_password = newPassword;
    }
}
