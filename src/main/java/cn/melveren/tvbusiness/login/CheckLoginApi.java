/*
 * Posts to the login-check endpoint with no fields of its own. The reply is only logged, and
 * analysisOutput returns true without reading it, so callers must read the raw result themselves.
 */
package cn.melveren.tvbusiness.login;

import android.content.Context;

import cn.melveren.tvbusiness.ApiUrl;

import com.orhanobut.logger.Logger;

import org.json.JSONException;

/**
 * 检验当前会话（sess_id）是否仍然有效
 */
public class CheckLoginApi extends ApiUrl {

    public CheckLoginApi(Context context) {
        super(context);
    }

    @Override
    protected String getURL() {
        return CHECK_LOGIN;
    }

    @Override
    protected boolean analysisOutput(String result) throws JSONException {
        Logger.json(result);
        return true;
    }
}
