/*
 * Fetches the freight templates and stores them as BrandBean rows, with template_id as the id and
 * name as the name. The request takes no fields of its own; read getmList after analysisOutput
 * returns true.
 */
package cn.melveren.tvbusiness.goods.api;

import android.content.Context;

import cn.melveren.tvbusiness.ApiUrl;
import cn.melveren.tvbusiness.goods.bean.BrandBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取运费模板
 */
public class GetFreightApi extends ApiUrl {

    private List<BrandBean> mList = new ArrayList<>();

    public GetFreightApi(Context context) {
        super(context);
    }

    public List<BrandBean> getmList() {
        return mList;
    }

    @Override
    protected String getURL() {
        return GET_FREIGHT_FEE;
    }

    @Override
    protected boolean analysisOutput(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        // Any error other than 0, including a missing one (default -1), rejects the reply without
        // touching mList.
        if (root.optInt("error", -1) != 0) {
            return false;
        }
        List<BrandBean> list = new ArrayList<>();
        JSONArray array = root.optJSONArray("message");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            // optString gives an empty string for a missing key, so an entry with no template_id
            // is still added as a row.
            list.add(new BrandBean(o.optString("template_id"), o.optString("name")));
        }
        mList = list;
        return true;
    }
}
