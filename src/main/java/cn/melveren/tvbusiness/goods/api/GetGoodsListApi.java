/*
 * Holds the paging, status and supplier fields for a goods-list request. The reply is only logged
 * and not parsed, and analysisOutput returns true without reading it.
 */
package cn.melveren.tvbusiness.goods.api;

import android.content.Context;

import cn.melveren.tvbusiness.ApiUrl;
import cn.melveren.tvbusiness.common.webapi.WebAPIParams;

import com.orhanobut.logger.Logger;

import org.json.JSONException;

/**
 * 商品列表（按状态、供应商分页）
 */
public class GetGoodsListApi extends ApiUrl {
    /**
     * The page number is a string. The defaults ask for page "1" of goods with status "onsale" and
     * an empty supplier_id.
     */
    @WebAPIParams
    private String page_no = "1";
    @WebAPIParams
    private String status = "onsale";
    @WebAPIParams
    private String supplier_id = "";

    public GetGoodsListApi(Context context) {
        super(context);
    }

    @Override
    protected String getURL() {
        return GET_GOODS_LIST;
    }

    @Override
    protected boolean analysisOutput(String result) throws JSONException {
        Logger.json(result);
        return true;
    }

    public void setPageNo(String pageNo) {
        this.page_no = pageNo;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSupplierId(String supplierId) {
        this.supplier_id = supplierId;
    }
}
