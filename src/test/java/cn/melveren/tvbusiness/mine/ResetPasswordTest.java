/*
 * Exercises the password-reset screen with Robolectric. loggedIn opens a session, and fill types
 * the three fields, presses confirm and drains the main looper. Each test then reads the latest
 * toast, the next started activity, the finishing flag or the login preferences. The validation
 * test reuses one activity for every case, so each case must raise its own toast. The success test
 * passes the returned intent into a real login with the new password.
 */
package cn.melveren.tvbusiness.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.melveren.tvbusiness.AppSP;
import cn.melveren.tvbusiness.AppTestBase;
import cn.melveren.tvbusiness.MainActivity;
import cn.melveren.tvbusiness.R;
import cn.melveren.tvbusiness.common.utils.AppUtils;
import cn.melveren.tvbusiness.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ResetPasswordTest extends AppTestBase {

    /** Logs in and drops the dashboard start that loginAs leaves in the app's started-activity queue. */
    private static void loggedIn(String type) {
        loginAs(type);
        // Without this, the dashboard intent from the login would come out of
        // getNextStartedActivity first, and the final assertNull in the validation test would
        // fail.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private static void fill(Activity a, String old, String pw, String again) {
        ((EditText) a.findViewById(R.id.et_old_password)).setText(old);
        ((EditText) a.findViewById(R.id.et_new_password)).setText(pw);
        ((EditText) a.findViewById(R.id.et_new_password_again)).setText(again);
        a.findViewById(R.id.btn_check_confirm).performClick();
        // The toast is raised by work that runs on the main looper, so the queue is drained before
        // the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachFieldCheckStopsWithItsMessage() {
        loggedIn(AppSP.LOGIN_TYPE_SHOP);
        Activity a = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        // Each row gives the old password, the new one, the repeat and the expected toast, and
        // each row breaks exactly one check. "abc999" differs from the abc123 that the success
        // test accepts. "xyzxyz" has six characters but no digit.
        String[][] cases = {
                {"", "xyz789", "xyz789", "请输入原密码"},
                {"abc123", "", "xyz789", "请输入新密码"},
                {"abc123", "xyz789", "", "请再次输入新密码"},
                {"abc999", "xyz789", "xyz789", "原密码不正确"},
                {"abc123", "xyzxyz", "xyzxyz", "密码必须为6到20位的数字与字母混合"},
                {"abc123", "xyz789", "xyz788", "两次输入的新密码不一致\n请重新输入"},
        };
        for (String[] c : cases) {
            fill(a, c[0], c[1], c[2]);
            // getTextOfLatestToast only returns the newest toast. A case that raised none would be
            // compared against the previous case's message.
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // After all six refusals, nothing has been started and the screen is still open.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test
    public void passwordRuleWantsSixToTwentyLettersAndDigitsMixed() {
        // These are the boundaries: 6 and 20 characters pass, and 5 ("ab123") and 21 fail. Only
        // digits or only letters fail at any length.
        assertTrue(AppUtils.passwordIsVaild("abc123"));
        assertTrue(AppUtils.passwordIsVaild("a1234567890123456789"));
        assertFalse(AppUtils.passwordIsVaild("ab123"));
        assertFalse(AppUtils.passwordIsVaild("a12345678901234567890"));
        assertFalse(AppUtils.passwordIsVaild("12345678"));
        assertFalse(AppUtils.passwordIsVaild("abcdefgh"));
    }

    @Test
    public void successReturnsToLoginAndTheNewPasswordWorks() {
        loggedIn(AppSP.LOGIN_TYPE_SHOP);
        final Activity a = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        fill(a, "abc123", "xyz789", "xyz789");
        // The login screen is started only after the reset completes, so the test waits on peek,
        // which leaves the intent queued for getNextStartedActivity.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // clearing the task of the logged-in screens takes a new task as well
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        assertTrue(a.isFinishing());
        // A successful reset empties the login preferences, so the old session cannot be reused.
        assertTrue(RuntimeEnvironment.getApplication()
                .getSharedPreferences(AppSP.LOGIN_SHARED_PREFERENCES, Context.MODE_PRIVATE).getAll().isEmpty());

        // Logging in as shop01 with xyz789 reaches MainActivity, which shows the new password was
        // stored.
        final Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.et_login_name)).setText("shop01");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("xyz789");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
