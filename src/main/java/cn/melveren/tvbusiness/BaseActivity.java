package cn.melveren.tvbusiness;

import android.support.v7.app.AppCompatActivity;

/**
 * 除主界面外所有界面的基类
 */
public class BaseActivity extends AppCompatActivity {
}
