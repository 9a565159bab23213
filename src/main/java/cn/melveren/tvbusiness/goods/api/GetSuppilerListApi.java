/*
 * Fetches the suppliers of one shop and parses them into BrandBean rows, with supplier_id as the
 * id and supplier_name as the name. Set the shop id first, then read getmList after analysisOutput
 * returns true.
 */
package cn.melveren.tvbusiness.goods.api;

import android.content.Context;

import cn.melveren.tvbusiness.ApiUrl;
import cn.melveren.tvbusiness.common.webapi.WebAPIParams;
import cn.melveren.tvbusiness.goods.bean.BrandBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取店铺的供货商
 */
public class GetSuppilerListApi extends ApiUrl {
    @WebAPIParams
    private String shop_id = "";

    private List<BrandBean> mList = new ArrayList<>();

    public GetSuppilerListApi(Context context) {
        super(context);
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public List<BrandBean> getmList() {
        return mList;
    }

    @Override
    protected String getURL() {
        return GET_SUPPILER_LIST;
    }

    @Override
    protected boolean analysisOutput(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        if (root.optInt("error", -1) != 0) {
            // A missing error field defaults to -1 and fails the parse, keeping the old list.
            return false;
        }
        List<BrandBean> list = new ArrayList<>();
        JSONArray array = root.optJSONArray("message");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            list.add(new BrandBean(o.optString("supplier_id"), o.optString("supplier_name")));
        }
        // The list is replaced only after every element has parsed. An absent message array yields
        // an empty list and a true result.
        mList = list;
        return true;
    }
}
