/*
 * Robolectric tests for the launch screen and the login screen, run against the local
 * MallApiServer that the app's HTTP requests reach through the http.proxyPort system property.
 * Each test drives a real activity, waits with AppTestBase's waitFor until the asynchronous server
 * answer has landed, and then checks the next started activity, the latest toast and the login
 * SharedPreferences. loggedIn, relaunch and login wrap the usual setups. relaunch has to mark the
 * app as already launched before it builds LaunchActivity. The session tests edit the saved login
 * preferences between relaunches to make the server or WebAPI turn the session away.
 */
package cn.melveren.tvbusiness.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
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
import cn.melveren.tvbusiness.common.webapi.WebAPI;
import cn.melveren.tvbusiness.common.webapi.WebAPIListener;

import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.OkHttpClient;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import javax.net.ssl.SSLSocketFactory;

import mallapi.MallApiServer;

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

    /**
     * The login answer is stored here: sess_id, expires in epoch seconds, account type and the
     * shop or supplier details.
     */
    private static SharedPreferences loginSp() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(AppSP.LOGIN_SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Starts LaunchActivity as a later launch and waits for the screen it opens. */
    private static Intent relaunch() {
        // Without this flag LaunchActivity takes the first-launch path, which opens login on a
        // timer without checking the saved session.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSP.PUSH_SHARED_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putBoolean("isFirstLaunch", false).commit();
        final Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // On a later launch the next screen is chosen after a server status check, so it appears
        // only once that answer has been handled.
        waitFor(() -> shadowOf(launch).peekNextStartedActivity() != null);
        assertTrue(launch.isFinishing());
        // getNextStartedActivity takes the intent out of the queue, while peekNextStartedActivity
        // above leaves it there.
        return shadowOf(launch).getNextStartedActivity();
    }

    /**
     * With supplier true the supplier tab is clicked and the looper idled so the switch takes
     * effect before the fields are filled. The activity is returned as soon as login is clicked,
     * so callers must wait for the answer themselves.
     */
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
        // After 900 ms nothing has started and by 1100 ms login has, so the delay falls between
        // the two.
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
        // The failed check must also show the expiry toast that the next line reads.
        assertEquals(LoginActivity.class.getName(), relaunch().getComponent().getClassName());
        assertEquals("登录状态已过期 请重新登录~", ShadowToast.getTextOfLatestToast());

        // the saved expiry time has passed: WebAPI goes to login without asking the server
        loggedIn(AppSP.LOGIN_TYPE_SHOP);
        // expires is in seconds, and this puts it one minute in the past.
        loginSp().edit().putLong("expires", System.currentTimeMillis() / 1000 - 60).commit();
        assertEquals(LoginActivity.class.getName(), relaunch().getComponent().getClassName());
        // The session id is overwritten with an empty string rather than removed, because the
        // default null is not returned.
        assertEquals("", loginSp().getString("sess_id", null));
    }

    @Test
    public void statusCheckThatFailsShowsWhyAndGoesToLogin() {
        loggedIn(AppSP.LOGIN_TYPE_SHOP);
        // the server can't be reached: nothing listens at the proxy's port
        ConnectionPool.getDefault().evictAll();
        System.setProperty("http.proxyPort", "1");
        try {
            assertEquals(LoginActivity.class.getName(), relaunch().getComponent().getClassName());
        } finally {
            // Points the proxy back at the port that MallApiServer.start() returns, even when the
            // assertion fails, so later tests reach the server again.
            System.setProperty("http.proxyPort", String.valueOf(MallApiServer.start()));
        }
        assertEquals("网络异常，请检查网络连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void certificatesSetAtStartStayForLaterRequests() throws Exception {
        String cert = "-----BEGIN CERTIFICATE-----\n" +
            "MIIBbzCCARWgAwIBAgIUIF9VzL0HrbX3N6qF/bMSJJUnEEEwCgYIKoZIzj0EAwIw\n" +
            "DDEKMAgGA1UEAwwBdDAgFw0yNjEyMTgyMTM3MDFaGA8yMTI2MTEyNDIxMzcwMVow\n" +
            "DDEKMAgGA1UEAwwBdDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABAWwmIZkbBKV\n" +
            "9ZiZiir+EyM43H7SSeEtiQiDgjHE+peIgXVPAPyTHtrO4c1uLWg2b7zNjXhllN+D\n" +
            "qjkhjZkNH8ujUzBRMB0GA1UdDgQWBBRZLhymp7qTFzG9J2MaejmW9714QTAfBgNV\n" +
            "HSMEGDAWgBRZLhymp7qTFzG9J2MaejmW9714QTAPBgNVHRMBAf8EBTADAQH/MAoG\n" +
            "CCqGSM49BAMCA0gAMEUCICg2gY1XXp4vPEm0KetBvLtdpZdfq6VmwbT2zRQ2lM5S\n" +
            "AiEA3dnmgIo6sLEgFzauwN4a9+rNOEdzpv8dpTHpabI6row=\n" +
            "-----END CERTIFICATE-----\n";
        // Only the third argument, a PEM certificate stream, is given.
        WebAPI.setCertificates(null, null, new ByteArrayInputStream(cert.getBytes("US-ASCII")));
        // mOkHttpClient is a private static field, which is why get(null) reads it with no
        // instance.
        Field client = WebAPI.class.getDeclaredField("mOkHttpClient");
        client.setAccessible(true);
        SSLSocketFactory set = ((OkHttpClient) client.get(null)).getSslSocketFactory();
        try {
            assertNotNull(set);
            loggedIn(AppSP.LOGIN_TYPE_SHOP);
            // A login after setup must keep the same socket factory instance, not build a new one.
            assertSame(set, ((OkHttpClient) client.get(null)).getSslSocketFactory());
        } finally {
            ((OkHttpClient) client.get(null)).setSslSocketFactory(null);
        }
    }

    @Test
    public void parameterLeftUnsetIsSentEmpty() {
        // The account type is never set, so the request carries only name and password values.
        LoginApi api = new LoginApi(Robolectric.buildActivity(LoginActivity.class).setup().get());
        api.setLoginName("shop01");
        api.setLoginPassword("abc123");
        // A one-slot array lets the anonymous listener write a result that the waitFor lambda can
        // read.
        final String[] answer = new String[1];
        api.doHttpPost(new WebAPIListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(String result) {
                answer[0] = result;
            }

            @Override
            public void onFail(int errCode, String errMessage) {
                // A failure stores its message too, so the wait below ends on either outcome.
                answer[0] = errMessage;
            }
        });
        waitFor(() -> answer[0] != null);
        // the account type went out empty, so the server finds the account but not its type
        assertTrue(answer[0], answer[0].contains("账号类型不正确"));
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
        // The stored expiry must lie in the future, counted in seconds.
        assertTrue(sp.getLong("expires", 0) > System.currentTimeMillis() / 1000);
        // The default is true, so the check passes only if the flag was actually written as false.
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
        // The seeded supplier account has id 1.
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
        // A failed login saves no password.
        assertEquals("", loginSp().getString("password", ""));
    }
}
