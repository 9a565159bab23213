/*
 * Request to the ADD_NEW_GOOD endpoint. The base class's parameters are merged with an optional
 * map set by the caller, and every response is logged and reported as a success.
 */
package cn.melveren.tvbusiness.goods.api;

import android.content.Context;

import cn.melveren.tvbusiness.ApiUrl;

import com.orhanobut.logger.Logger;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 添加商品
 */
public class AddGoodApi extends ApiUrl {
    private HashMap<String, Object> tempParams;

    public AddGoodApi(Context context) {
        super(context);
    }

    @Override
    protected String getURL() {
        return ADD_NEW_GOOD;
    }

    @Override
    protected void getParams(HashMap<String, Object> params) {
        super.getParams(params);
        if (tempParams != null) {
            // Added after the base parameters, so a key in tempParams replaces a base value with
            // the same name.
            params.putAll(tempParams);
        }
    }

    @Override
    protected boolean analysisOutput(String result) throws JSONException {
        Logger.json(result);
        return true;
    }

    public void setTempParams(HashMap<String, Object> tempParams) {
        this.tempParams = tempParams;
    }
}
