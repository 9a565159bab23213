/*
 * A result screen that SmsCodeCheckActivity opens after a successful voucher check. It only
 * inflates its layout and binds its views, and both of its buttons close it.
 */
package cn.melveren.tvbusiness.verification;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melveren.tvbusiness.BaseActivity;
import cn.melveren.tvbusiness.R;

public class CheckResultActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_result);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
    }

    /**
     * Both the back button and the done button reach a finish() call, so either one closes this
     * screen.
     */
    @OnClick({R.id.rl_back_btn,R.id.btn_check_done})
    public void onClickTemk(View view){
        switch (view.getId()){
            case R.id.rl_back_btn:
                finish();
            case R.id.btn_check_done:
                finish();
                break;
        }
    }
}
