/*
 * Describes one check of a voucher code for a supplier. The code and the supplier id sit in
 * annotated string fields, both empty until their setters run. analysisOutput logs the reply as
 * JSON and returns true without inspecting it.
 */
package cn.melveren.tvbusiness.verification.api;

import android.content.Context;

import cn.melveren.tvbusiness.ApiUrl;
import cn.melveren.tvbusiness.common.webapi.WebAPIParams;

import com.orhanobut.logger.Logger;

import org.json.JSONException;

/**
 * 核销码（短信码/二维码）验证
 */
public class TicketCheckApi extends ApiUrl {

    @WebAPIParams
    private String voucher_code = "";
    @WebAPIParams
    private String supplier_id = "";

    public TicketCheckApi(Context context) {
        super(context);
    }

    @Override
    protected String getURL() {
        return CHECK_QR_CODE;
    }

    @Override
    protected boolean analysisOutput(String result) throws JSONException {
        Logger.json(result);
        return true;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucher_code = voucherCode;
    }

    public void setSupplierId(String supplierId) {
        this.supplier_id = supplierId;
    }
}
