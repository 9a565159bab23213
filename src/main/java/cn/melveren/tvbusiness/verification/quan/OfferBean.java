/*
 * Mirrors the supplier-list reply as nested fields: the top level holds error, message, sess_id
 * and expires, message holds a data list, and each DataBean pairs a numeric supplier_id with a
 * supplier_name. Only the message path and the data entries have getters.
 */
package cn.melveren.tvbusiness.verification.quan;

import java.util.List;

/**
 * 供应商列表接口返回数据（Gson解析）
 */
public class OfferBean {
    private int error;
    private MessageBean message;
    private String sess_id;
    private long expires;

    public MessageBean getMessage() {
        return message;
    }

    public static class MessageBean {
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }
    }

    public static class DataBean {
        private int supplier_id;
        private String supplier_name;

        public int getSupplier_id() {
            return supplier_id;
        }

        public String getSupplier_name() {
            return supplier_name;
        }
    }
}
