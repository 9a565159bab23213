/*
 * Serializable holder for one menu option, with public id, name, flag and sku_key, plus a private
 * display style and attribute id reached through accessors.
 */
package cn.melveren.tvbusiness.goods.bean;

import java.io.Serializable;

public class MenuData implements Serializable {
    public int menuId;
    public String menuName;
    public boolean flag;
    public String sku_key;
    /**
     * 属性显示样式
     */
    private String showType;
    /**
     * 属性ID
     */
    private int keyMenuId;


    /**
     * Sets only id, name and flag; sku_key and showType stay null and keyMenuId stays 0.
     */
    public MenuData(int id, String name, boolean flag) {
        this.menuId = id;
        this.menuName = name;
        this.flag = flag;
    }

    /**
     * Leaves every field at its default: null strings, 0 ids, flag false.
     */
    public MenuData() {
        super();
    }

    public int getKeyMenuId() {
        return keyMenuId;
    }

    public void setKeyMenuId(int keyMenuId) {
        this.keyMenuId = keyMenuId;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

}
