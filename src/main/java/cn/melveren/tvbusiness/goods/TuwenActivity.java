/*
 * Builds its layout in code: a description editor filling the screen above a done button. Existing
 * text is loaded only when the intent sets "isEdit" to true and supplies "html"; the button
 * returns the current text and closes the screen.
 */
package cn.melveren.tvbusiness.goods;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.melveren.tvbusiness.BaseActivity;

/**
 * 图文描述：编辑传入的"html"，点"完成"以结果码199把"html"带回（返回键则不带回）
 */
public class TuwenActivity extends BaseActivity {
    private static final int RESULT_HTML = 199;

    private EditText htmlEt;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        htmlEt = new EditText(this);
        htmlEt.setId(android.R.id.edit);
        htmlEt.setGravity(Gravity.TOP);
        htmlEt.setHint("请输入图文描述");
        if (getIntent().getBooleanExtra("isEdit", false) && getIntent().getStringExtra("html") != null) {
            htmlEt.setText(getIntent().getStringExtra("html"));
        }
        // A height of 0 with weight 1 gives the editor all the space left above the button.
        root.addView(htmlEt, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        Button doneBtn = new Button(this);
        doneBtn.setId(android.R.id.button1);
        doneBtn.setText("完成");
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("html", htmlEt.getText().toString());
                // The result code is 199, not RESULT_OK, so the caller must compare against that
                // value. Leaving with the back key gives RESULT_CANCELED and no data.
                setResult(RESULT_HTML, intent);
                finish();
            }
        });
        root.addView(doneBtn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }
}
