/*
 * Tests voucher checking, both with codes typed on SmsCodeCheckActivity and with codes scanned
 * from the dashboard. A scanned code reaches the dashboard either as an activity result or over
 * EventBus. Outcomes are read back from MallApiServer's voucher records, which a successful check
 * updates. dashboard() keeps its controller in a field so closeDashboard can tear the activity
 * down after the test.
 */
package cn.melveren.tvbusiness.verification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.melveren.tvbusiness.AppSP;
import cn.melveren.tvbusiness.AppTestBase;
import cn.melveren.tvbusiness.MainActivity;
import cn.melveren.tvbusiness.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hz.qrscan.activity.ScanActivity;

import mallapi.MallApiServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class CodeCheckTest extends AppTestBase {

    private ActivityController<MainActivity> controller;

    @After
    public void closeDashboard() {
        // The dashboard stays registered on EventBus until it is destroyed.
        if (controller != null) {
            // Walks the full lifecycle down to destroy. Otherwise a dashboard from this test would
            // still receive events posted in a later one.
            controller.pause().stop().destroy();
        }
    }

    private static void loggedIn(String type) {
        loginAs(type);
        // Drops the dashboard start from the login, so the next started activity comes from the
        // screen under test.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private static JsonObject voucher(String code) {
        for (JsonElement e : MallApiServer.data().getAsJsonArray("vouchers")) {
            if (code.equals(e.getAsJsonObject().get("voucher_code").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no voucher " + code);
    }

    private static SmsCodeCheckActivity codeScreen(Intent intent) {
        return Robolectric.buildActivity(SmsCodeCheckActivity.class, intent).setup().get();
    }

    private static EditText codeField(Activity screen) {
        return (EditText) screen.findViewById(R.id.et_input_code);
    }

    private static void confirm(Activity screen, String code) {
        codeField(screen).setText(code);
        screen.findViewById(R.id.btn_check_confirm).performClick();
    }

    @Test
    public void validTypedCodeOpensTheResultAndTheServerMarksItUsed() {
        loggedIn(AppSP.LOGIN_TYPE_SUPPLIER);
        // A null intent opens the typed mode, where the code field is editable.
        final SmsCodeCheckActivity screen = codeScreen(null);
        // A supplier login shows its supplier's name where a shop login shows the shop's name.
        assertEquals("华东供应商", ((TextView) screen.findViewById(R.id.tv_shop_name)).getText().toString());
        assertTrue(codeField(screen).isEnabled());

        // The spaces around the code still lead to voucher 100000000001 being checked, so the
        // input is trimmed before it is sent.
        confirm(screen, " 100000000001 ");
        // The result screen is started after the server replies, and the code screen finishes
        // along with it.
        waitFor(() -> screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CheckResultActivity.class.getName(), next.getComponent().getClassName());
        // A successful check makes the server set the status to WRITE_FINISHED and record a
        // nonzero write_time.
        assertEquals("WRITE_FINISHED", voucher("100000000001").get("status").getAsString());
        assertTrue(voucher("100000000001").get("write_time").getAsLong() > 0);

        Activity result = Robolectric.buildActivity(CheckResultActivity.class, next).setup().get();
        result.findViewById(R.id.btn_check_done).performClick();
        assertTrue(result.isFinishing());
    }

    @Test
    public void usedOrUnknownCodeShowsTheServersMessage() {
        loggedIn(AppSP.LOGIN_TYPE_SHOP);
        final SmsCodeCheckActivity screen = codeScreen(null);
        assertEquals("TV Plaza 旗舰店", ((TextView) screen.findViewById(R.id.tv_shop_name)).getText().toString());
        String[][] cases = {{"100000000003", "该券已核销"}, {"999999999999", "核销码不存在"}};
        for (String[] c : cases) {
            // Without the reset, the second case could match the toast left over from the first.
            ShadowToast.reset();
            confirm(screen, c[0]);
            waitFor(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
            // Drains the work still left from this case before the next code is typed.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The typed-code refusals leave the other voucher's record as waiting.
        assertEquals("WAIT_WRITE", voucher("100000000001").get("status").getAsString());
    }

    /** Types the code into the scanner stand-in's field and confirms it. */
    private static void scan(Activity scanner, String code) {
        // The first child of the content frame is the scanner's layout. All EditTexts are filled
        // before any Button is clicked, so the code is in place when confirm runs.
        ViewGroup root = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof EditText) {
                ((EditText) v).setText(code);
            }
        }
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof Button) {
                root.getChildAt(i).performClick();
            }
        }
    }

    private MainActivity dashboard() {
        loggedIn(AppSP.LOGIN_TYPE_SHOP);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Stored in the field so the @After method can destroy this dashboard.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private static void assertFilledAndLocked(Intent toCodeScreen, String code) {
        assertEquals(SmsCodeCheckActivity.class.getName(), toCodeScreen.getComponent().getClassName());
        SmsCodeCheckActivity screen = codeScreen(toCodeScreen);
        assertEquals(code, codeField(screen).getText().toString());
        // A code that arrives with the intent is shown read-only.
        assertFalse(codeField(screen).isEnabled());
    }

    @Test
    public void scannedCodeReturnedAsResultOpensTheCodeScreenFilledAndLocked() {
        // With the camera granted up front, the click starts the scanner directly, for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = dashboard();
        main.findViewById(R.id.rl_item_scan_check).performClick();
        ShadowActivity.IntentForResult toScanner = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), toScanner.intent.getComponent().getClassName());

        Activity scanner = Robolectric.buildActivity(ScanActivity.class, toScanner.intent).setup().get();
        // This test gives the scanner a calling activity, and the code comes back as a result. The
        // EventBus test sets none, and the code reaches the dashboard without a result.
        shadowOf(scanner).setCallingActivity(main.getComponentName());
        scan(scanner, "100000000002");
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        // Hands the scanner's result to the dashboard against the request that started it, which
        // makes the dashboard open the code screen.
        shadowOf(main).receiveResult(toScanner.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertFilledAndLocked(shadowOf(main).getNextStartedActivity(), "100000000002");
    }

    @Test
    public void scannedCodePostedOnTheEventBusOpensTheCodeScreenFilledAndLocked() {
        MainActivity main = dashboard();
        main.findViewById(R.id.rl_item_scan_check).performClick();
        // Without the camera permission only the permission is asked for; the scanner waits for the grant.
        assertEquals(MainActivity.REQUEST_PERMISSION_SCAN_QRCODE, shadowOf(main).getLastRequestedPermission().requestCode);
        // Robolectric records the permission request as a started activity with this action. The
        // following null shows the scanner was not started alongside it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Simulates the user granting the camera by calling the callback directly, which then
        // starts the scanner.
        main.onRequestPermissionsResult(MainActivity.REQUEST_PERMISSION_SCAN_QRCODE,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent toScanner = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), toScanner.getComponent().getClassName());

        Activity scanner = Robolectric.buildActivity(ScanActivity.class, toScanner).setup().get();
        scan(scanner, "100000000001");
        assertTrue(scanner.isFinishing());
        // No result is delivered here. The dashboard, still registered because it is not yet
        // destroyed, opens the code screen from the posted code.
        assertFilledAndLocked(shadowOf(main).getNextStartedActivity(), "100000000001");
    }
}
