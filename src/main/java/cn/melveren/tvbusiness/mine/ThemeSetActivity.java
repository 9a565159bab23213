/*
 * Lets the user pick between two app themes, stored as one boolean where true means the clear
 * (simple) theme and false the dark one. init reads the flag and highlights the matching tile with
 * a selected image and accent text colour. The other tile gets its plain image and black text. A
 * tile tap applies the same highlighting, saves the flag and opens MainActivity.
 */
package cn.melveren.tvbusiness.mine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melveren.tvbusiness.AppSP;
import cn.melveren.tvbusiness.BaseActivity;
import cn.melveren.tvbusiness.MainActivity;
import cn.melveren.tvbusiness.R;

public class ThemeSetActivity extends BaseActivity {

    @Bind(R.id.hint_text1)
    TextView mHintTv1;
    @Bind(R.id.hint_text2)
    TextView mHintTv2;
    @Bind(R.id.iv_dark_img)
    ImageView mHint2;
    @Bind(R.id.iv_clear_img)
    ImageView mHint1;
    private boolean clearThemeTpye;
    private SharedPreferences themeSp;
    private SharedPreferences.Editor spEditor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_setup);
        ButterKnife.bind(this);
        init();
    }

    private void init() {

        // These are starting values set before the stored flag is read; both branches below set
        // all four views again.
        mHint2.setImageResource(R.mipmap.theme_dark);
        mHintTv2.setTextColor(getResources().getColor(R.color.black));

        themeSp = getSharedPreferences(AppSP.SHARED_PREFERENCES_APP_THEME, Context.MODE_PRIVATE);
        spEditor = themeSp.edit();
        // With nothing stored, the default true selects the clear theme.
        boolean clearThemeTpye = themeSp.getBoolean(AppSP.SHARED_PREFERENCES_APP_THEME_SIMPLE, true);
        if (clearThemeTpye) {
            mHint2.setImageResource(R.mipmap.theme_dark);
            mHint1.setImageResource(R.mipmap.theme_clear_selected);
            // commont_btn_bg_color marks the chosen label and black the other; the two click cases
            // below repeat these exact pairings.
            mHintTv1.setTextColor(getResources().getColor(R.color.commont_btn_bg_color));
            mHintTv2.setTextColor(getResources().getColor(R.color.black));
        } else {
            mHint2.setImageResource(R.mipmap.theme_dark_selected);
            mHint1.setImageResource(R.mipmap.theme_clear);
            mHintTv1.setTextColor(getResources().getColor(R.color.black));
            mHintTv2.setTextColor(getResources().getColor(R.color.commont_btn_bg_color));
        }
    }

    @OnClick({R.id.rl_back_btn, R.id.ll_theme_1, R.id.ll_theme_2})
    public void onClickTemp(View view) {
        switch (view.getId()) {
            case R.id.rl_back_btn:
                finish();
                break;
            case R.id.ll_theme_1://简洁风
                clearThemeTpye = true;
                mHint2.setImageResource(R.mipmap.theme_dark);
                mHint1.setImageResource(R.mipmap.theme_clear_selected);
                mHintTv1.setTextColor(getResources().getColor(R.color.commont_btn_bg_color));
                mHintTv2.setTextColor(getResources().getColor(R.color.black));
                // The flag is saved before navigating, so it is on file by the time MainActivity
                // starts.
                spEditor.putBoolean(AppSP.SHARED_PREFERENCES_APP_THEME_SIMPLE, true);
                spEditor.apply();
                spEditor.commit();
                gotoMainActivity();
                break;
            case R.id.ll_theme_2://黑夜风
                clearThemeTpye = false;
                mHint2.setImageResource(R.mipmap.theme_dark_selected);
                mHint1.setImageResource(R.mipmap.theme_clear);
                mHintTv1.setTextColor(getResources().getColor(R.color.black));
                mHintTv2.setTextColor(getResources().getColor(R.color.commont_btn_bg_color));
                spEditor.putBoolean(AppSP.SHARED_PREFERENCES_APP_THEME_SIMPLE, false);
                spEditor.apply();
                spEditor.commit();
                gotoMainActivity();
                break;
        }
    }

    /**
     * Starts MainActivity and finishes this screen, so pressing back does not return to the theme
     * picker.
     */
    private void gotoMainActivity() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }
}
