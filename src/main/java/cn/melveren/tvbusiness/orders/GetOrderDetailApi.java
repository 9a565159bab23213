/*
 * Order-detail request keyed by tid. The reply is only logged and accepted here;
 * OrderDetailsActivity parses it itself in onSuccess.
 */
package cn.melveren.tvbusiness.orders;

import android.content.Context;

import cn.melveren.tvbusiness.ApiUrl;
import cn.melveren.tvbusiness.common.webapi.WebAPIParams;

import com.orhanobut.logger.Logger;

import org.json.JSONException;

/**
 * 订单详情
 */
public class GetOrderDetailApi extends ApiUrl {

    /**
     * Defaults to empty text, but OrderDetailsActivity overwrites it with the "id" extra, which
     * may be null.
     */
    @WebAPIParams
    private String tid = "";

    public GetOrderDetailApi(Context context) {
        super(context);
    }

    @Override
    protected String getURL() {
        return ORDER_DETAIL;
    }

    @Override
    protected boolean analysisOutput(String result) throws JSONException {
        Logger.json(result);
        return true;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }
}
