/*
 * Describes one request for a page of after-sale records: the page number, a today-only flag and a
 * supplier id sit in annotated string fields with defaults of page 1, not today and no supplier.
 * Setters overwrite them before the caller posts the request, and analysisOutput only logs the
 * reply as JSON and returns true without reading it.
 */
package cn.melveren.tvbusiness.orders.order;

import android.content.Context;

import cn.melveren.tvbusiness.ApiUrl;
import cn.melveren.tvbusiness.common.webapi.WebAPIParams;

import com.orhanobut.logger.Logger;

import org.json.JSONException;

/**
 * 售后列表（分页）
 */
public class GetAfterSaleListApi extends ApiUrl {

    @WebAPIParams
    private String page_no = "1";
    @WebAPIParams
    private String is_today = "0";
    @WebAPIParams
    private String supplier_id = "";

    public GetAfterSaleListApi(Context context) {
        super(context);
    }

    @Override
    protected String getURL() {
        return GET_AFTERSALE_LIST;
    }

    @Override
    protected boolean analysisOutput(String result) throws JSONException {
        Logger.json(result);
        return true;
    }

    public void setPageNo(String pageNo) {
        this.page_no = pageNo;
    }

    public void setToday(boolean isToday) {
        this.is_today = isToday ? "1" : "0";
    }

    public void setSupplierId(String supplierId) {
        this.supplier_id = supplierId;
    }
}
