/*
 * Builds a request signature: all parameter maps are merged, sorted by key, joined as key=value
 * pairs, and hashed with AppUtils.getMD5.
 */
package cn.melveren.tvbusiness.common.utils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求参数签名
 */
public class ParamsUtils {

    /**
     * 把所有参数按键名排序后拼成 k1=v1&k2=v2... 再取其MD5（小写十六进制）
     */
    public static String getMi(List<Map<String, String>> paramsList) {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map<String, String> map : paramsList) {
            // Later maps overwrite earlier ones on a shared key; {b=2, a=1} followed by {a=3}
            // joins to "a=3&b=2" before hashing.
            sorted.putAll(map);
        }
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, String>> iter = sorted.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            sb.append(entry.getKey()).append("=").append(entry.getValue());
            if (iter.hasNext()) {
                sb.append("&");
            }
        }
        return AppUtils.getMD5(sb.toString());
    }
}
