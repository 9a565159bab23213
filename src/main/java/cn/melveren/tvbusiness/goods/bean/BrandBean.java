/*
 * Holds an id and a name with no setters. Both are strings, so the ids read with optString from a
 * reply are kept as text.
 */
package cn.melveren.tvbusiness.goods.bean;

import java.io.Serializable;

/**
 * 单选列表的一行（品牌、运费模板、供货商、发布平台、库存计数）：id与名称
 */
public class BrandBean implements Serializable {
    private String id;
    private String name;

    public BrandBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
