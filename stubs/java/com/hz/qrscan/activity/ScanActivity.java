/*
 * A stand-in for the QR code scanner screen of the com.hz.qrscan library, which no registry serves
 * here. A camera can't run on this host, so the screen takes the code text the camera would have
 * read, typed into a field. Confirmed, it hands the code on the way the scanner does: as the
 * "scan_result" extra with RESULT_OK when it was started for a result, otherwise as a ScanBus
 * event posted on the default EventBus. An empty code is refused and the screen stays.
 */
package com.hz.qrscan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hz.qrscan.utils.TextUtil;

import org.greenrobot.eventbus.EventBus;

public class ScanActivity extends Activity {

    private EditText codeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        TextView hint = new TextView(this);
        hint.setText("扫描到的二维码内容");
        root.addView(hint);

        codeInput = new EditText(this);
        codeInput.setSingleLine(true);
        root.addView(codeInput, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCodeRead(codeInput.getText().toString().trim());
            }
        });
        root.addView(confirm);

        setContentView(root);
    }

    private void onCodeRead(String code) {
        if (TextUtil.isEmpty(code)) {
            Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (getCallingActivity() != null) {
            Intent data = new Intent();
            data.putExtra("scan_result", code);
            setResult(RESULT_OK, data);
        } else {
            EventBus.getDefault().post(new ScanBus(code));
        }
        finish();
    }
}
