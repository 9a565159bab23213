/*
 * Holds a sale spec id and its name, with no setters. GetSalePropertyApi builds it with the id in
 * string form and stores it in a map keyed by that same string.
 */
package cn.melveren.tvbusiness.goods.apibean;

import java.io.Serializable;

/**
 * 接口返回的一个销售规格（随商品一起提交）
 */
public class ASpecBean implements Serializable {
    private String spec_id;
    private String spec_name;

    public ASpecBean(String spec_id, String spec_name) {
        this.spec_id = spec_id;
        this.spec_name = spec_name;
    }

    public String getSpec_id() {
        return spec_id;
    }

    public String getSpec_name() {
        return spec_name;
    }
}
