/*
 * Requests the brands under one platform category and parses the reply into id/name rows. The
 * caller sets the category with setCatId, runs the request through the ApiUrl base class, and
 * reads getmList after analysisOutput has returned true.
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
 * 获取平台分类下的品牌
 */
public class GetBrandListApi extends ApiUrl {
    @WebAPIParams
    private String cat_id = "";

    private List<BrandBean> mList = new ArrayList<>();

    public GetBrandListApi(Context context) {
        super(context);
    }

    public void setCatId(String catId) {
        this.cat_id = catId;
    }

    public List<BrandBean> getmList() {
        return mList;
    }

    @Override
    protected String getURL() {
        return GET_BRAND_CAT;
    }

    @Override
    protected boolean analysisOutput(String json) throws JSONException {
        // A reply with no error field counts as -1 and so fails, leaving the previous list in
        // place.
        JSONObject root = new JSONObject(json);
        if (root.optInt("error", -1) != 0) {
            return false;
        }
        // The rows go into a local list that is assigned only at the end, so a JSONException from
        // a non-object element leaves mList unchanged. A missing message array gives an empty list
        // and still returns true.
        List<BrandBean> list = new ArrayList<>();
        JSONArray array = root.optJSONArray("message");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            list.add(new BrandBean(o.optString("brand_id"), o.optString("brand_name")));
        }
        mList = list;
        return true;
    }
}
