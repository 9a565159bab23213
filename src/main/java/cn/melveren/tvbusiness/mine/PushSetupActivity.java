/*
 * Shows and stores four push-notification settings: master push enable, sound, vibration (shake)
 * and quiet mode. init loads each flag from the push SharedPreferences file into a field, ticks
 * the matching switch and writes all four values back. Each switch tap then flips its field,
 * re-syncs the switch and saves the new value through the same editor. Only the master switch acts
 * beyond storage, stopping or resuming JPush; the other three are only persisted here, for other
 * code to read.
 */
package cn.melveren.tvbusiness.mine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;
import cn.melveren.tvbusiness.AppSP;
import cn.melveren.tvbusiness.BaseActivity;
import cn.melveren.tvbusiness.R;

public class PushSetupActivity extends BaseActivity {

    @Bind(R.id.sc_switch_btn1)
    SwitchCompat isPushSwitch;
    @Bind(R.id.sc_switch_btn)
    SwitchCompat shakeSwitch;
    @Bind(R.id.sc_switch_btn2)
    SwitchCompat soundSwitch;
    @Bind(R.id.sc_switch_btn4)
    SwitchCompat quietSwitch;
    private SharedPreferences mPushSP;
    /**
     * One editor is created in init and reused for every write on this screen.
     */
    private SharedPreferences.Editor mPushSPEditor;
    /**
     * In-memory copies of the stored flags. Taps toggle these rather than reading the switches, so
     * after init they must match the switch states.
     */
    private boolean pushEnable;
    private boolean pushShake;
    private boolean pushQueit;
    private boolean pushSound;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_setup);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mPushSP = getSharedPreferences(AppSP.PUSH_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        mPushSPEditor = mPushSP.edit();
        // Defaults apply when a key is absent: on first launch enable, sound and shake come out
        // true and quiet false, so every switch except quiet starts checked.
        pushEnable = mPushSP.getBoolean(AppSP.PUSH_ENABLE, true);
        pushSound = mPushSP.getBoolean((AppSP.PUSH_SOUND), true);
        pushShake = mPushSP.getBoolean((AppSP.PUSH_SHAKE), true);
        pushQueit = mPushSP.getBoolean((AppSP.PUSH_QUIET), false);
        isPushSwitch.setChecked(pushEnable);
        soundSwitch.setChecked(pushSound);
        shakeSwitch.setChecked(pushShake);
        quietSwitch.setChecked(pushQueit);
        // Writing the just-read values back makes the defaults explicit in the file, so anything
        // reading it later sees the same values even before any tap.
        mPushSPEditor.putBoolean(AppSP.PUSH_ENABLE, pushEnable);
        mPushSPEditor.putBoolean(AppSP.PUSH_SOUND, pushSound);
        mPushSPEditor.putBoolean(AppSP.PUSH_SHAKE, pushShake);
        mPushSPEditor.putBoolean(AppSP.PUSH_QUIET, pushQueit);
        mPushSPEditor.apply();
        mPushSPEditor.commit();
    }


    @OnClick({R.id.rl_back_btn, R.id.sc_switch_btn1, R.id.sc_switch_btn2, R.id.sc_switch_btn, R.id.sc_switch_btn4})
    public void onClickTemp(View v) {
        switch (v.getId()) {
            case R.id.rl_back_btn:
                finish();
                break;
            case R.id.sc_switch_btn1:
                // The field, not the switch's own toggled state, decides the new value. For
                // example, a stored true becomes false, push is stopped, the switch is set
                // unchecked and false is saved.
                if (pushEnable) {
                    pushEnable = false;
                    JPushInterface.stopPush(this);
                } else {
                    pushEnable = true;
                    JPushInterface.resumePush(this);
                }
                isPushSwitch.setChecked(pushEnable);
                mPushSPEditor.putBoolean(AppSP.PUSH_ENABLE, pushEnable);
                mPushSPEditor.apply();
                mPushSPEditor.commit();
                break;
            case R.id.sc_switch_btn2:
                if (pushSound) {
                    pushSound = false;
                } else {
                    pushSound = true;
                }
                soundSwitch.setChecked(pushSound);
                mPushSPEditor.putBoolean(AppSP.PUSH_SOUND, pushSound);
                mPushSPEditor.apply();
                mPushSPEditor.commit();
                break;
            case R.id.sc_switch_btn:
                if (pushShake) {
                    pushShake = false;
                } else {
                    pushShake = true;
                }
                shakeSwitch.setChecked(pushShake);
                mPushSPEditor.putBoolean(AppSP.PUSH_SHAKE, pushShake);
                mPushSPEditor.apply();
                mPushSPEditor.commit();
                break;
            case R.id.sc_switch_btn4:
                if (pushQueit) {
                    pushQueit = false;
                } else {
                    pushQueit = true;
                }
                quietSwitch.setChecked(pushQueit);
                mPushSPEditor.putBoolean(AppSP.PUSH_QUIET, pushQueit);
                mPushSPEditor.apply();
                mPushSPEditor.commit();
                break;
        }
    }

    private void mute() {
    }
}
