/*
 * Static helpers: a password format check, a lowercase hex MD5 digest, and the image options used
 * for list pictures.
 */
package cn.melveren.tvbusiness.common.utils;

import android.widget.ImageView;

import org.xutils.image.ImageOptions;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 通用工具
 */
public class AppUtils {

    /**
     * 密码必须为6到20位的数字与字母混合
     */
    public static boolean passwordIsVaild(String password) {
        // The two lookaheads require at least one digit and one letter. "abc123" passes; "abcdef"
        // fails because it has no digit, and any other character such as "_" fails the character
        // class.
        return password != null && password.matches("^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{6,20}$");
    }

    /**
     * 字符串（UTF-8）的MD5，小写十六进制
     */
    public static String getMD5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps the signed byte to 0..255 so that %02x prints exactly two digits;
                // a byte of -1 gives "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 列表图片的加载参数
     */
    public static ImageOptions getImageOptions() {
        return new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();
    }
}
