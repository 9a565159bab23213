/*
 * Fetches the sale specs of a platform category and builds two results: for each spec, a list of
 * SalePropertyBean rows with one row per value, and a map from spec id string to ASpecBean. Each
 * row is already a one-value combination, so code that combines specs can start from these lists.
 * mList and apiSpecBean are swapped in together after the whole reply has parsed.
 */
package cn.melveren.tvbusiness.goods.api;

import android.content.Context;

import cn.melveren.tvbusiness.ApiUrl;
import cn.melveren.tvbusiness.common.webapi.WebAPIParams;
import cn.melveren.tvbusiness.goods.apibean.ASpecBean;
import cn.melveren.tvbusiness.goods.bean.MenuData;
import cn.melveren.tvbusiness.goods.bean.SalePropertyBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取平台分类的销售规格：每个规格一组值（每个值已是只含自己的组合），以及以规格id为键的规格表
 */
public class GetSalePropertyApi extends ApiUrl {
    @WebAPIParams
    private String cat_id = "";
    @WebAPIParams
    private String type = "";
    @WebAPIParams
    private String item_id = "";

    private List<List<SalePropertyBean>> mList = new ArrayList<>();
    private HashMap<String, ASpecBean> apiSpecBean = new HashMap<>();

    public GetSalePropertyApi(Context context) {
        super(context);
    }

    public void setCatId(String catId) {
        this.cat_id = catId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setItemId(String itemId) {
        this.item_id = itemId;
    }

    public List<List<SalePropertyBean>> getmList() {
        return mList;
    }

    public HashMap<String, ASpecBean> getApiSpecBean() {
        return apiSpecBean;
    }

    @Override
    protected String getURL() {
        return GET_GOOD_PROPERTY;
    }

    @Override
    protected boolean analysisOutput(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        if (root.optInt("error", -1) != 0) {
            return false;
        }
        List<List<SalePropertyBean>> specs = new ArrayList<>();
        HashMap<String, ASpecBean> specMap = new HashMap<>();
        JSONArray array = root.optJSONArray("message");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            int specId = o.optInt("spec_id");
            // The int id becomes its string form for both the key and the bean, so spec_id 12
            // gives key "12". A repeated spec_id replaces the earlier map entry but still adds
            // another value list.
            specMap.put(specId + "", new ASpecBean(specId + "", o.optString("spec_name")));
            List<SalePropertyBean> valueList = new ArrayList<>();
            JSONArray vs = o.optJSONArray("values");
            for (int j = 0; vs != null && j < vs.length(); j++) {
                JSONObject v = vs.getJSONObject(j);
                MenuData value = new MenuData(v.optInt("spec_value_id"), v.optString("spec_value"), false);
                value.setKeyMenuId(specId);
                // A one-element mix list, plus the value's own name as the combination name, makes
                // each row a complete one-spec combination. The price and stock fields are left
                // null here.
                List<MenuData> mix = new ArrayList<>();
                mix.add(value);
                SalePropertyBean bean = new SalePropertyBean();
                bean.setValueData(value);
                bean.setPropertyNameMix(value.menuName);
                bean.setPropertyValueListMix(mix);
                valueList.add(bean);
            }
            // Lists are added in reply order, so index i of mList matches the i-th spec in the
            // message array, even when that spec has no values and its list is empty.
            specs.add(valueList);
        }
        mList = specs;
        apiSpecBean = specMap;
        return true;
    }
}
