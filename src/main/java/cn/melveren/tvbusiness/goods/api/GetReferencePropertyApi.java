/*
 * Fetches the natural properties of a platform category and splits them into two structures: a
 * list of properties, and a map from property id to that property's values. Each value carries its
 * property id through setKeyMenuId, so a picked value can be traced back to its property. Both
 * results are replaced together, and only after the whole reply has parsed.
 */
package cn.melveren.tvbusiness.goods.api;

import android.content.Context;

import cn.melveren.tvbusiness.ApiUrl;
import cn.melveren.tvbusiness.common.webapi.WebAPIParams;
import cn.melveren.tvbusiness.goods.bean.MenuData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取平台分类的自然属性：属性列表，以及按属性id索引的可选值
 */
public class GetReferencePropertyApi extends ApiUrl {
    @WebAPIParams
    private String cat_id = "";
    @WebAPIParams
    private String type = "";
    @WebAPIParams
    private String item_id = "";

    private List<MenuData> firstLevelCatList;
    /**
     * The map starts empty while the list starts null, so reading the map before a reply gives no
     * entries rather than null.
     */
    private Map<Integer, List<MenuData>> secondSubCatMap = new HashMap<>();

    public GetReferencePropertyApi(Context context) {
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

    /**
     * 请求返回前为null
     */
    public List<MenuData> getFirstLevelCatList() {
        return firstLevelCatList;
    }

    public Map<Integer, List<MenuData>> getSecondSubCatMap() {
        return secondSubCatMap;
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
        List<MenuData> props = new ArrayList<>();
        Map<Integer, List<MenuData>> values = new HashMap<>();
        JSONArray array = root.optJSONArray("message");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            // A missing prop_id becomes 0. If two entries share an id, the later value list
            // overwrites the earlier one in the map, while both properties stay in the list.
            int propId = o.optInt("prop_id");
            List<MenuData> valueList = new ArrayList<>();
            JSONArray vs = o.optJSONArray("values");
            for (int j = 0; vs != null && j < vs.length(); j++) {
                JSONObject v = vs.getJSONObject(j);
                MenuData value = new MenuData(v.optInt("prop_value_id"), v.optString("prop_value"), false);
                value.setKeyMenuId(propId);
                valueList.add(value);
            }
            // A property is marked as having children only when at least one value was parsed. For
            // example, an entry with an empty values array gives false and maps to an empty list.
            props.add(new MenuData(propId, o.optString("prop_name"), valueList.size() > 0));
            values.put(propId, valueList);
        }
        firstLevelCatList = props;
        secondSubCatMap = values;
        return true;
    }
}
