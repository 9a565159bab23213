/*
 * Robolectric tests for the personal centre, push and theme settings screens. The first test
 * follows the centre's entries and logout, then checks with CheckLoginApi that the server has also
 * ended the logged-out session. The push test toggles every switch and reads the states back in a
 * fresh activity. The theme test checks that both an already open dashboard and a new one pick up
 * the dark layout. The login SharedPreferences, JPush's stopped state and the activities' start
 * queues are the state these tests check.
 */
package cn.melveren.tvbusiness.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.melveren.tvbusiness.AppSP;
import cn.melveren.tvbusiness.AppTestBase;
import cn.melveren.tvbusiness.MainActivity;
import cn.melveren.tvbusiness.R;
import cn.melveren.tvbusiness.common.webapi.WebAPIListener;
import cn.melveren.tvbusiness.login.CheckLoginApi;
import cn.melveren.tvbusiness.login.LoginActivity;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MineScreensTest extends AppTestBase {

    /** Logs in and drops the dashboard start that loginAs leaves in the app's started-activity queue. */
    private static void loggedIn(String type) {
        loginAs(type);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private static SharedPreferences loginSp() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(AppSP.LOGIN_SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Idling runs whatever the click posted to the main looper before the caller inspects the
     * result.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Consumes the next started intent and returns its class name, or null if nothing was started.
     */
    private static String opened(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void personalCentreOpensEachScreenAndLogsOut() throws Exception {
        loggedIn(AppSP.LOGIN_TYPE_SHOP);
        final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities(); // its storage permission request
        click(main, R.id.iv_personal_center_btn);
        Intent toCentre = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonalCenterActivity.class.getName(), toCentre.getComponent().getClassName());

        // The centre is built from the intent the dashboard sent, so it sees any extras that
        // intent carries.
        final Activity centre = Robolectric.buildActivity(PersonalCenterActivity.class, toCentre).setup().get();
        assertEquals("shop01", ((TextView) centre.findViewById(R.id.tv_account_name)).getText().toString());
        click(centre, R.id.rl_push_setup);
        assertEquals(PushSetupActivity.class.getName(), opened(centre));
        click(centre, R.id.rl_theme_setup);
        assertEquals(ThemeSetActivity.class.getName(), opened(centre));
        click(centre, R.id.rl_reset_password);
        assertEquals(ResetPasswordActivity.class.getName(), opened(centre));

        // Read before logout, because logout clears sess_id to an empty string.
        String sessId = loginSp().getString("sess_id", "");
        click(centre, R.id.btn_logout);
        // Logout finishes only after a server answer, so the login start appears asynchronously.
        waitFor(() -> shadowOf(centre).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), opened(centre));
        assertTrue(centre.isFinishing());
        // Logging out also finishes the dashboard underneath.
        assertTrue(main.isFinishing());
        assertTrue(JPushInterface.isPushStopped(centre));
        assertEquals("", loginSp().getString("password", ""));
        assertEquals("", loginSp().getString("sess_id", ""));

        // the old session is over on the server too
        loginSp().edit().putString("sess_id", sessId).commit();
        final AtomicReference<String> answer = new AtomicReference<>();
        Activity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        new CheckLoginApi(host).doHttpPost(new WebAPIListener() {
            public void onStart() { }
            public void onFinish() { }
            public void onSuccess(String result) { answer.set(result); }
            public void onFail(int errCode, String errMessage) { answer.set(errMessage); }
        });
        waitFor(() -> answer.get() != null);
        assertTrue(new JSONObject(answer.get()).getInt("error") != 0);
    }

    @Test
    public void pushSwitchesKeepTheirStatesAcrossARestart() {
        Activity a = Robolectric.buildActivity(PushSetupActivity.class).setup().get();
        int[] ids = {R.id.sc_switch_btn1, R.id.sc_switch_btn2, R.id.sc_switch_btn, R.id.sc_switch_btn4};
        // Expected starting states for the four switches above, in the same order; each is clicked
        // once, which flips it.
        boolean[] defaults = {true, true, true, false};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(defaults[i], ((SwitchCompat) a.findViewById(ids[i])).isChecked());
            click(a, ids[i]);
        }
        // With the switches flipped, push ends up stopped.
        assertTrue(JPushInterface.isPushStopped(a));

        // A new activity reads the saved states, so each must be the flipped one.
        Activity again = Robolectric.buildActivity(PushSetupActivity.class).setup().get();
        for (int i = 0; i < ids.length; i++) {
            assertEquals(!defaults[i], ((SwitchCompat) again.findViewById(ids[i])).isChecked());
        }
        click(again, R.id.sc_switch_btn1);
        // Turning the first switch back on resumes push.
        assertFalse(JPushInterface.isPushStopped(again));
        assertTrue(((SwitchCompat) again.findViewById(R.id.sc_switch_btn1)).isChecked());
    }

    @Test
    public void darkThemeMakesTheDashboardUseItsDarkLayout() {
        loggedIn(AppSP.LOGIN_TYPE_SHOP);
        ActivityController<MainActivity> mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        // The light layout lacks this view.
        assertNull(mainCtl.get().findViewById(R.id.iv_four_btn1_bg));
        shadowOf(mainCtl.get()).clearNextStartedActivities(); // its storage permission request

        Activity theme = Robolectric.buildActivity(ThemeSetActivity.class).setup().get();
        // Picking the second theme starts the dashboard and closes the theme screen.
        click(theme, R.id.ll_theme_2);
        Intent toMain = shadowOf(theme).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue(theme.isFinishing());

        // the dashboard already open switches when it comes back, a new one starts dark
        mainCtl.pause().stop().restart().start().resume();
        assertNotNull(mainCtl.get().findViewById(R.id.iv_four_btn1_bg));
        Activity fresh = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        assertNotNull(fresh.findViewById(R.id.iv_four_btn1_bg));
    }
}
