/*
 * Three string-to-string maps for one SKU, read together by spec id key: spec_value holds the
 * value text, and the two id maps hold identifiers for the same spec.
 */
package cn.melveren.tvbusiness.goods.pbean;

import java.util.Map;

/**
 * 提交参数：一个SKU的规格描述，各表均以规格id为键
 */
public class SkuItemBean {
    private Map<String, String> spec_private_value_id;
    private Map<String, String> spec_value;
    private Map<String, String> spec_value_id;

    public void setSpec_private_value_id(Map<String, String> spec_private_value_id) {
        this.spec_private_value_id = spec_private_value_id;
    }

    public void setSpec_value(Map<String, String> spec_value) {
        this.spec_value = spec_value;
    }

    public void setSpec_value_id(Map<String, String> spec_value_id) {
        this.spec_value_id = spec_value_id;
    }
}
