/*
 * Fetches one level of platform categories for a shop and turns each entry into a MenuData row
 * holding its id, its name and whether it has children. Set the shop id and the category id before
 * the request. Each successful parse replaces mList with a list built from scratch.
 */
package cn.melveren.tvbusiness.goods.api;

import android.content.Context;

import cn.melveren.tvbusiness.ApiUrl;
import cn.melveren.tvbusiness.common.webapi.WebAPIParams;
import cn.melveren.tvbusiness.goods.bean.MenuData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取平台分类：cat_id为空取第一级，否则取该分类的下一级
 */
public class GetGoodsCatApi extends ApiUrl {
    @WebAPIParams
    private String shop_id = "";
    @WebAPIParams
    private String cat_id = "";

    private List<MenuData> mList = new ArrayList<>();

    public GetGoodsCatApi(Context context) {
        super(context);
    }

    public void setShopId(String shopId) {
        this.shop_id = shopId;
    }

    public void setCatId(String catId) {
        this.cat_id = catId;
    }

    /**
     * 最近一次返回的分类，每次返回都是新的列表
     */
    public List<MenuData> getmList() {
        return mList;
    }

    @Override
    protected String getURL() {
        return GET_PLATFORM_CAT;
    }

    @Override
    protected boolean analysisOutput(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        // A non-zero or missing error returns false and keeps the last list.
        if (root.optInt("error", -1) != 0) {
            return false;
        }
        List<MenuData> list = new ArrayList<>();
        JSONArray array = root.optJSONArray("message");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            // A missing cat_id becomes 0 and a missing has_child becomes false, so such rows look
            // like childless leaves.
            list.add(new MenuData(o.optInt("cat_id"), o.optString("cat_name"), o.optBoolean("has_child")));
        }
        mList = list;
        return true;
    }
}
