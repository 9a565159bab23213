/*
 * Supplies the MAIN_DATA endpoint to the ApiUrl base class and treats every response as a success
 * once it has been logged.
 */
package cn.melveren.tvbusiness;

import android.content.Context;

import com.orhanobut.logger.Logger;

import org.json.JSONException;

/**
 * 首页数据：今日订单、总订单、今日验券（按当前会话的商户或供货商统计）
 */
public class MainDataApi extends ApiUrl {

    public MainDataApi(Context context) {
        super(context);
    }

    @Override
    protected String getURL() {
        return MAIN_DATA;
    }

    @Override
    protected boolean analysisOutput(String result) throws JSONException {
        // The response is only pretty-printed by Logger and never parsed, so its content does not
        // affect the true result.
        Logger.json(result);
        return true;
    }
}
