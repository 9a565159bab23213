/*
 * Posts to the logout endpoint with no fields of its own. The reply is logged and treated as
 * success, and PersonalCenterActivity clears local login state either way.
 */
package cn.melveren.tvbusiness.mine.api;

import android.content.Context;

import cn.melveren.tvbusiness.ApiUrl;

import com.orhanobut.logger.Logger;

import org.json.JSONException;

/**
 * 退出登录，结束当前会话
 */
public class LogoutApi extends ApiUrl {

    public LogoutApi(Context context) {
        super(context);
    }

    @Override
    protected String getURL() {
        return LOGIN_OUT;
    }

    @Override
    protected boolean analysisOutput(String result) throws JSONException {
        Logger.json(result);
        return true;
    }
}
