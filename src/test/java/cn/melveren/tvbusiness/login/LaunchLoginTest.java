package cn.melveren.tvbusiness.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import cn.melveren.tvbusiness.AppSP;
import cn.melveren.tvbusiness.AppTestBase;
import cn.melveren.tvbusiness.LaunchActivity;
import cn.melveren.tvbusiness.MainActivity;
import cn.melveren.tvbusiness.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LaunchLoginTest extends AppTestBase {

    /** Logs in and drops the dashboard start that loginAs leaves in the app's started-activity queue. */
    private static void loggedIn(String type) {
        loginAs(type);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private static SharedPreferences loginSp() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(AppSP.LOGIN_SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Starts LaunchActivity as a later launch and waits for the screen it opens. */
    private static Intent relaunch() {
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSP.PUSH_SHARED_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putBoolean("isFirstLaunch", false).commit();
        final Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitFor(() -> shadowOf(launch).peekNextStartedActivity() != null);
        assertTrue(launch.isFinishing());
        return shadowOf(launch).getNextStartedActivity();
    }

    private static Activity login(boolean supplier, String name, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        if (supplier) {
            a.findViewById(R.id.tv_btn_login_supplier).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((EditText) a.findViewById(R.id.et_login_name)).setText(name);
        ((EditText) a.findViewById(R.id.et_login_password)).setText(password);
        a.findViewById(R.id.btn_login).performClick();
        return a;
    }

    @Test
    public void firstLaunchOpensLoginAfterOneSecond() {
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(launch).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void savedSessionOpensDashboardWhileEndedOrExpiredOneReturnsToLogin() {
        loggedIn(AppSP.LOGIN_TYPE_SHOP);
        assertEquals(MainActivity.class.getName(), relaunch().getComponent().getClassName());

        // the server no longer knows the session: it refuses, the app says so and goes to login
        loginSp().edit().putString("sess_id", "ended-session").commit();
        assertEquals(LoginActivity.class.getName(), relaunch().getComponent().getClassName());
        assertEquals("登录状态已过期 请重新登录~", ShadowToast.getTextOfLatestToast());

        // the saved expiry time has passed: WebAPI goes to login without asking the server
        loggedIn(AppSP.LOGIN_TYPE_SHOP);
        loginSp().edit().putLong("expires", System.currentTimeMillis() / 1000 - 60).commit();
        assertEquals(LoginActivity.class.getName(), relaunch().getComponent().getClassName());
        assertEquals("", loginSp().getString("sess_id", null));
    }

    @Test
    public void shopLoginStoresAnswerAndOpensDashboard() {
        final Activity a = login(false, "shop01", "abc123");
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences sp = loginSp();
        assertEquals(AppSP.LOGIN_TYPE_SHOP, sp.getString("account_type", ""));
        assertEquals("shop01", sp.getString("login_account", ""));
        assertEquals("abc123", sp.getString("password", ""));
        assertFalse(sp.getString("shopInfo_shop_name", "").isEmpty());
        assertFalse(sp.getString("shop_id", "").isEmpty());
        assertFalse(sp.getString("sess_id", "").isEmpty());
        assertTrue(sp.getLong("expires", 0) > System.currentTimeMillis() / 1000);
        assertFalse(sp.getBoolean("isLoginRequest", true));
    }

    @Test
    public void supplierLoginStoresAnswerAndOpensDashboard() {
        final Activity a = login(true, "supplier01", "abc123");
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences sp = loginSp();
        assertEquals(AppSP.LOGIN_TYPE_SUPPLIER, sp.getString("account_type", ""));
        assertEquals("supplier01", sp.getString("login_account", ""));
        assertEquals("1", sp.getString("supplier_id", ""));
        assertFalse(sp.getString("supplier_name", "").isEmpty());
        assertFalse(sp.getString("sess_id", "").isEmpty());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() {
        final Activity a = login(false, "shop01", "wrong999");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
        assertEquals("", loginSp().getString("password", ""));
    }
}
