/*
 * Robolectric tests for the dashboard MainActivity. Each test logs in, stores the theme choice and
 * builds the activity through a controller that @After tears down. The expected counters and gauge
 * values are recomputed on their own from MallApiServer's live seed data by figures, shown, range
 * and unit. assertFigures then compares them with the TextViews and with the javascript: URLs
 * loaded into the gauge WebView, advancing the main looper by 2 s and then by 1 s to catch the
 * range call and then the value call. The remaining tests cover the refresh button, the storage
 * permission prompt and where each tile leads.
 */
package cn.melveren.tvbusiness.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.melveren.tvbusiness.AppSP;
import cn.melveren.tvbusiness.AppTestBase;
import cn.melveren.tvbusiness.MainActivity;
import cn.melveren.tvbusiness.R;
import cn.melveren.tvbusiness.goods.GoodsListActivity;
import cn.melveren.tvbusiness.mine.PersonalCenterActivity;
import cn.melveren.tvbusiness.orders.OrdersListActivity;
import cn.melveren.tvbusiness.verification.QuanListActivity;
import cn.melveren.tvbusiness.verification.SmsCodeCheckActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.DecimalFormat;
import java.time.Duration;
import java.util.Calendar;

import mallapi.MallApiServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class DashboardTest extends AppTestBase {

    /**
     * The gauge page the dashboard loads first, light theme here and dark theme below.
     */
    private static final String LIGHT_PAGE = "file:///android_asset/homeWeb/gauge-car-light2.html";
    private static final String DARK_PAGE = "file:///android_asset/homeWeb/gauge-car-dark.html";

    /**
     * Set by dashboard() so closeDashboard can run the teardown even when a test fails.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void closeDashboard() {
        // The dashboard stays registered on EventBus until it is destroyed.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Logs in, picks the theme and opens the dashboard; waits for its first figures. */
    private MainActivity dashboard(String accountType, boolean lightTheme) {
        loginAs(accountType);
        // Removes the dashboard start that loginAs queued, so only this dashboard's own starts are
        // seen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Granted up front so the dashboard does not ask for it; the denial test revokes it to
        // make it ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        context().getSharedPreferences(AppSP.SHARED_PREFERENCES_APP_THEME, Context.MODE_PRIVATE).edit()
                .putBoolean(AppSP.SHARED_PREFERENCES_APP_THEME_SIMPLE, lightTheme).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        // The title is filled from the server's answer, so a non-empty title means the first
        // figures have arrived.
        waitFor(() -> text(main, R.id.tv_title_name).length() > 0);
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String lastUrl(MainActivity main) {
        // The WebView is read as the container's first child, and javascript: calls count as
        // loads, so the last URL is the latest gauge call.
        WebView web = (WebView) ((ViewGroup) main.findViewById(R.id.ll_webview_container)).getChildAt(0);
        return shadowOf(web).getLastLoadedUrl();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * {count, sum} of today's paid orders, all paid orders and the vouchers checked today, taken
     * from the server's state (supplierId null = the whole shop).
     */
    private static double[][] figures(String supplierId) {
        // Local midnight today, turned into epoch seconds to compare with the server's
        // second-based times.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long today = c.getTimeInMillis() / 1000;
        // Row 0 is today's paid orders, row 1 is all paid orders and row 2 is vouchers checked
        // today, each as {count, sum}.
        double[][] f = new double[3][2];
        for (JsonElement e : MallApiServer.data().getAsJsonArray("trades")) {
            JsonObject t = e.getAsJsonObject();
            // Trades of another supplier and unpaid ones (pay_time 0 or less) are skipped.
            if ((supplierId != null && !supplierId.equals(t.get("supplier_id").getAsString()))
                    || t.get("pay_time").getAsLong() <= 0) {
                continue;
            }
            // A trade's amount is post_fee plus price times num over its orders; for example
            // post_fee 10 and one order of price 25.5 with num 2 gives 61.
            double fee = t.get("post_fee").getAsDouble();
            for (JsonElement o : t.getAsJsonArray("orders")) {
                fee += o.getAsJsonObject().get("price").getAsDouble() * o.getAsJsonObject().get("num").getAsInt();
            }
            add(f[1], fee);
            // Whether a trade is today's goes by created_time, not pay_time.
            if (t.get("created_time").getAsLong() >= today) {
                add(f[0], fee);
            }
        }
        for (JsonElement e : MallApiServer.data().getAsJsonArray("vouchers")) {
            JsonObject v = e.getAsJsonObject();
            // A voucher counts only if it has been checked (WRITE_FINISHED) today, and it adds its
            // price.
            if ((supplierId == null || supplierId.equals(v.get("supplier_id").getAsString()))
                    && "WRITE_FINISHED".equals(v.get("status").getAsString())
                    && v.get("write_time").getAsLong() >= today) {
                add(f[2], v.get("price").getAsDouble());
            }
        }
        return f;
    }

    private static void add(double[] countSum, double fee) {
        countSum[0]++;
        countSum[1] += fee;
    }

    /** The gauge value as shown: two decimals, in units of 10,000 above 10000. */
    private static String shown(double sum) {
        // For example 12345.6 becomes 1.23 in units of 10,000, while exactly 10000 stays as
        // 10000.00. The pattern has no leading zero, so 0 becomes .00.
        return new DecimalFormat("#.00").format(sum > 10000 ? sum / 10000 : sum);
    }

    /** Gauge maximum: twice the leading digit at its place (1 for 0), in the value's unit. */
    private static String range(double sum) {
        // The integer part is used, so for 3456.7 place ends at 1000 and max is 3*2*1000 = 6000,
        // written as "6000.0". For 12345 the max is 20000, written as "2.0" in units of 10,000.
        int n = (int) sum;
        int place = 1;
        while (place * 10 <= n) {
            place *= 10;
        }
        double max = n == 0 ? 1 : (n / place) * 2 * place;
        return sum > 10000 ? max / 10000 + "" : max + "";
    }

    private static String unit(double sum) {
        return sum > 10000 ? "/万元" : "/元";
    }

    /** Counters and the calls the gauge page receives, 2 s (ranges) and 3 s (values) after the answer. */
    private static void assertFigures(MainActivity main, double[][] f, String page) {
        // The counters use 单 for orders and 券 for vouchers.
        assertEquals((int) f[0][0] + "单", text(main, R.id.tv_today_order_num));
        assertEquals((int) f[1][0] + "单", text(main, R.id.tv_all_order_num));
        assertEquals((int) f[2][0] + "券", text(main, R.id.tv_quan_num));

        // Before the looper advances, the last load is still the theme's page itself.
        assertEquals(page, lastUrl(main));
        idleFor(2000);
        // Ranges come in the order today, all, vouchers, but the unit labels come all-orders
        // first, then today's orders, then vouchers.
        assertEquals("javascript:updateRange('" + range(f[0][1]) + "','" + range(f[1][1]) + "','" + range(f[2][1])
                + "','总订单额" + unit(f[1][1]) + "','今日订单" + unit(f[0][1]) + "','今日验券" + unit(f[2][1]) + "')",
                lastUrl(main));
        idleFor(1000);
        assertEquals("javascript:setAllGaugeValue('" + shown(f[0][1]) + "','" + shown(f[1][1]) + "','"
                + shown(f[2][1]) + "')", lastUrl(main));
    }

    @Test
    public void shopDashboardShowsTheServersFiguresAndFeedsTheGaugePage() {
        MainActivity main = dashboard(AppSP.LOGIN_TYPE_SHOP, true);
        assertEquals("TV Plaza 旗舰店", text(main, R.id.tv_title_name));
        double[][] f = figures(null);
        // The seed's shop total is above 10000, so the all-orders gauge works in 万元.
        assertTrue(f[1][1] > 10000);
        assertFigures(main, f, LIGHT_PAGE);
    }

    @Test
    public void supplierDashboardInTheDarkThemeCountsOnlyItsOwnOrdersAndVouchers() {
        MainActivity main = dashboard(AppSP.LOGIN_TYPE_SUPPLIER, false);
        // This view exists only in the dark layout, as the theme test in MineScreensTest shows.
        assertNotNull(main.findViewById(R.id.iv_four_btn1_bg));
        assertEquals("华东供应商", text(main, R.id.tv_title_name));
        double[][] f = figures("1");
        // The supplier's order count must differ from the whole shop's, or the filtering would go
        // unchecked.
        assertFalse(f[1][0] == figures(null)[1][0]);
        assertFigures(main, f, DARK_PAGE);
    }

    @Test
    public void refreshButtonFetchesTheFiguresAgain() {
        final MainActivity main = dashboard(AppSP.LOGIN_TYPE_SHOP, true);
        int vouchers = (int) figures(null)[2][0];
        assertEquals(vouchers + "券", text(main, R.id.tv_quan_num));

        // A voucher is checked elsewhere meanwhile.
        for (JsonElement e : MallApiServer.data().getAsJsonArray("vouchers")) {
            JsonObject v = e.getAsJsonObject();
            if ("100000000001".equals(v.get("voucher_code").getAsString())) {
                v.addProperty("status", "WRITE_FINISHED");
                // A write time of now makes the voucher count as checked today.
                v.addProperty("write_time", System.currentTimeMillis() / 1000);
            }
        }
        main.findViewById(R.id.iv_update_btn).performClick();
        // Waits until the refreshed answer has replaced the counter, one voucher higher.
        waitFor(() -> text(main, R.id.tv_quan_num).equals((vouchers + 1) + "券"));
        assertFigures(main, figures(null), LIGHT_PAGE);
    }

    @Test
    public void deniedStoragePermissionIsNotAskedAgainWhenItsDialogCloses() {
        MainActivity main = dashboard(AppSP.LOGIN_TYPE_SHOP, true);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Resuming without the permission makes the dashboard request it with its own request
        // code.
        controller.pause().resume();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(MainActivity.REQUEST_PERMISSION_WRITE_STORAGE, asked.requestCode);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Right after a denial, one resume passes without a new request, so the same request
        // object is still the last one.
        controller.pause().resume();
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
        // the next return to the screen asks again
        controller.pause().resume();
        assertNotSame(asked, shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void tilesOpenTheirScreens() {
        MainActivity main = dashboard(AppSP.LOGIN_TYPE_SHOP, true);
        // Each row holds a view id, the activity it must open and the isToday extra it must carry.
        // Only the today-orders gauge and its counter pass true.
        Object[][] tiles = {
                {R.id.rl_item_smscode_check, SmsCodeCheckActivity.class, false},
                {R.id.rl_item_goods_manage, GoodsListActivity.class, false},
                {R.id.rl_item_orders_manage, OrdersListActivity.class, false},
                {R.id.iv_personal_center_btn, PersonalCenterActivity.class, false},
                {R.id.ll_test_gauge1, OrdersListActivity.class, true},
                {R.id.ll_today_order, OrdersListActivity.class, true},
                {R.id.ll_test_gauge2, OrdersListActivity.class, false},
                {R.id.ll_all_order, OrdersListActivity.class, false},
                {R.id.ll_test_gauge3, QuanListActivity.class, false},
                {R.id.ll_today_quan, QuanListActivity.class, false},
        };
        for (Object[] tile : tiles) {
            main.findViewById((Integer) tile[0]).performClick();
            // Idling lets click handlers posted to the main looper start their activity.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(main).getNextStartedActivity();
            // The resource name labels a failing row in the assertion message.
            String name = main.getResources().getResourceEntryName((Integer) tile[0]);
            assertEquals(name, ((Class<?>) tile[1]).getName(), next.getComponent().getClassName());
            assertEquals(name, tile[2], next.getBooleanExtra("isToday", false));
        }
        // No click may start more than one activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
