/*
 * Describes one request for the suppliers of a shop. The shop id sits in an annotated field that
 * stays empty until setShopID runs, and analysisOutput logs the reply as JSON and returns true
 * without reading it.
 */
package cn.melveren.tvbusiness.verification.quan;

import android.content.Context;

import cn.melveren.tvbusiness.ApiUrl;
import cn.melveren.tvbusiness.common.webapi.WebAPIParams;

import com.orhanobut.logger.Logger;

import org.json.JSONException;

/**
 * 店铺的供应商列表（商品、订单、卡券按供应商筛选用）
 */
public class GetOfferListApi extends ApiUrl {
    @WebAPIParams
    private String shop_id = "";

    public GetOfferListApi(Context context) {
        super(context);
    }

    @Override
    protected String getURL() {
        return GET_OFFER_LIST;
    }

    @Override
    protected boolean analysisOutput(String result) throws JSONException {
        Logger.json(result);
        return true;
    }

    public void setShopID(String shopID) {
        this.shop_id = shopID;
    }
}
