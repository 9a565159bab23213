/*
 * Fetches the shop's own two-level categories in one call and flattens the nested children arrays
 * into two results: a first-level list, and a map from first-level id to child rows. Child rows
 * are always marked as having no children. Both fields are replaced together on success.
 */
package cn.melveren.tvbusiness.goods.api;

import android.content.Context;

import cn.melveren.tvbusiness.ApiUrl;
import cn.melveren.tvbusiness.goods.bean.MenuData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取店铺自有分类（两级）：第一级列表，以及按第一级id索引的第二级列表
 */
public class GetSelfCatApi extends ApiUrl {
    private List<MenuData> firstLevelCatList = new ArrayList<>();
    private Map<Integer, List<MenuData>> secondSubCatMap = new HashMap<>();

    public GetSelfCatApi(Context context) {
        super(context);
    }

    public List<MenuData> getFirstLevelCatList() {
        return firstLevelCatList;
    }

    public Map<Integer, List<MenuData>> getSecondSubCatMap() {
        return secondSubCatMap;
    }

    @Override
    protected String getURL() {
        return GET_SELF_CAT;
    }

    @Override
    protected boolean analysisOutput(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        if (root.optInt("error", -1) != 0) {
            return false;
        }
        List<MenuData> first = new ArrayList<>();
        Map<Integer, List<MenuData>> second = new HashMap<>();
        JSONArray array = root.optJSONArray("message");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            JSONArray children = o.optJSONArray("children");
            List<MenuData> subList = new ArrayList<>();
            for (int j = 0; children != null && j < children.length(); j++) {
                JSONObject c = children.getJSONObject(j);
                // Children are read only one level deep; any deeper nesting in the reply is
                // ignored.
                subList.add(new MenuData(c.optInt("cat_id"), c.optString("cat_name"), false));
            }
            first.add(new MenuData(o.optInt("cat_id"), o.optString("cat_name"), subList.size() > 0));
            // Each first-level entry gets a map entry, which is empty when it has no children, so
            // looking up a listed id does not return null. An entry with no cat_id is stored under
            // 0.
            second.put(o.optInt("cat_id"), subList);
        }
        firstLevelCatList = first;
        secondSubCatMap = second;
        return true;
    }
}
