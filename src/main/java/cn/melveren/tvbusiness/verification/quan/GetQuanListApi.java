/*
 * Describes one request for a page of vouchers. Page number, status and supplier id sit in
 * annotated string fields that setters overwrite before the caller posts the request, and
 * analysisOutput only logs the reply as JSON and returns true.
 */
package cn.melveren.tvbusiness.verification.quan;

import android.content.Context;

import cn.melveren.tvbusiness.ApiUrl;
import cn.melveren.tvbusiness.common.webapi.WebAPIParams;

import com.orhanobut.logger.Logger;

import org.json.JSONException;

/**
 * 卡券列表（按状态分页）
 */
public class GetQuanListApi extends ApiUrl {

    @WebAPIParams
    private String page_no = "1";
    @WebAPIParams
    private String status = "";
    @WebAPIParams
    private String supplier_id = "";

    public GetQuanListApi(Context context) {
        super(context);
    }

    @Override
    protected String getURL() {
        return GET_QUAN_LIST;
    }

    @Override
    protected boolean analysisOutput(String result) throws JSONException {
        Logger.json(result);
        return true;
    }

    public void setPageNo(String pageNo) {
        this.page_no = pageNo;
    }

    /**
     * QuanListFragment passes one of its STATUS names here, for example "WAIT_WRITE".
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setSupplierId(String supplierId) {
        this.supplier_id = supplierId;
    }
}
