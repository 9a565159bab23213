/*
 * Request body with setters only, whose field names serve as the JSON keys. item nests a whole
 * ItemBean, so the goods fields sit one level below the session and signature fields.
 */
package cn.melveren.tvbusiness.goods.pbean;

/**
 * 添加/修改商品时以JSON提交的请求体：公共参数、平台分类、图片与商品
 */
public class ParamJsonBean {
    private String format;
    private String sign_type;
    private String timestamp;
    private String sign;
    private String sess_id;
    private String cat_id;
    /**
     * Image references are written as a JSON array of strings, in the order they were set.
     */
    private String[] listimages;
    private ItemBean item;

    public void setFormat(String format) {
        this.format = format;
    }

    public void setSign_type(String sign_type) {
        this.sign_type = sign_type;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setSess_id(String sess_id) {
        this.sess_id = sess_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public void setListimages(String[] listimages) {
        this.listimages = listimages;
    }

    public void setItem(ItemBean item) {
        this.item = item;
    }
}
