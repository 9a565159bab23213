/*
 * Rewrites an amount field's text after each edit, through the Editable passed in, so the EditText
 * always holds a normalized value.
 */
package cn.melveren.tvbusiness.common;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 金额、重量输入框的检查：以"."开头时补"0"，小数点后最多两位，多出的部分去掉并提示
 */
public class KeyNumersCheckListener implements TextWatcher {
    private Context context;
    private EditText editText;

    public KeyNumersCheckListener(Context context, EditText editText) {
        this.context = context;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        if (text.startsWith(".")) {
            // Changing s here calls afterTextChanged again on the new text, so returning lets that
            // pass run the decimal check; ".123" becomes "0.123" and then "0.12".
            s.insert(0, "0");
            return;
        }
        int dot = text.indexOf('.');
        if (dot >= 0 && text.length() - dot - 1 > 2) {
            // Keeps the dot plus two digits: for "3.1415" the dot is at 1 and 4 digits follow, so
            // indexes 4 to 6 are removed, leaving "3.14".
            s.delete(dot + 3, text.length());
            Toast.makeText(context, "最多输入两位小数", Toast.LENGTH_SHORT).show();
        }
    }
}
