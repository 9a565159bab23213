/*
 * Checks the voucher list screen against MallApiServer's seed. open waits until each of the four
 * tabs shows rows or its empty view, and shown reads the codes a tab binds. expected rebuilds each
 * tab's codes from status, check time and end time relative to local midnight and the current
 * time. A shop login gets a supplier choice that filters only the current tab and can be lifted. A
 * supplier login gets no choice.
 */
package cn.melveren.tvbusiness.verification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.melveren.tvbusiness.AppSP;
import cn.melveren.tvbusiness.AppTestBase;
import cn.melveren.tvbusiness.R;
import cn.melveren.tvbusiness.common.FragmentAdapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import mallapi.MallApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Vouchers: QuanListActivity's four tabs of QuanListFragment and the shop's supplier
 * choice (QuanListFilterEvent).
 */
public class QuanListTest extends AppTestBase {

    private static QuanListActivity open() {
        final QuanListActivity activity = Robolectric.buildActivity(QuanListActivity.class).setup().get();
        waitFor(() -> {
            for (int i = 0; i < 4; i++) {
                Fragment f = tab(activity, i);
                // Same loaded rule as the orders screen: a tab with no rows counts only once its
                // empty view is visible.
                if (f.getView() == null || (list(f).getAdapter().getItemCount() == 0
                        && f.getView().findViewById(R.id.empty_view).getVisibility() != View.VISIBLE)) {
                    return false;
                }
            }
            return true;
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    private static Fragment tab(QuanListActivity activity, int index) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_goods_viewpager);
        // This screen's pager has a different id from the orders screen.
        return ((FragmentAdapter) pager.getAdapter()).getItem(index);
    }

    /** The voucher codes the tab shows, sorted. */
    private static List<String> shown(Fragment f) {
        List<String> codes = new ArrayList<>();
        for (int p = 0; p < list(f).getAdapter().getItemCount(); p++) {
            codes.add(textOf(bindRow(f, p), R.id.tv_quan_code).replace("券码：", ""));
        }
        Collections.sort(codes);
        return codes;
    }

    private static List<JsonObject> vouchers() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : MallApiServer.data().getAsJsonArray("vouchers")) {
            all.add(e.getAsJsonObject());
        }
        return all;
    }

    /** Tab num (1 today's checked, 2 waiting, 3 checked, 4 expired) as the seed has it, sorted codes. */
    private static List<String> expected(int num, String supplierId) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Server times are in seconds, so midnight and now are both converted from milliseconds.
        long midnight = c.getTimeInMillis() / 1000;
        long now = System.currentTimeMillis() / 1000;
        List<String> codes = new ArrayList<>();
        for (JsonObject v : vouchers()) {
            boolean used = "WRITE_FINISHED".equals(v.get("status").getAsString());
            // Only waiting vouchers can expire. A used voucher past its end_time still counts as
            // checked, not expired.
            boolean expired = !used && v.get("end_time").getAsLong() < now;
            // For example, a voucher checked before midnight appears in tab 3 only. A waiting
            // voucher whose end_time is already past appears in tab 4, not tab 2.
            boolean in = num == 1 ? used && v.get("write_time").getAsLong() >= midnight
                    : num == 2 ? !used && !expired : num == 3 ? used : expired;
            if (in && (supplierId == null || supplierId.equals(v.get("supplier_id").getAsString()))) {
                codes.add(v.get("voucher_code").getAsString());
            }
        }
        Collections.sort(codes);
        return codes;
    }

    @Test
    public void theTabsListTheServersVouchersOfEachStatus() {
        loginAs(AppSP.LOGIN_TYPE_SHOP);
        QuanListActivity activity = open();
        for (int num = 1; num <= 4; num++) {
            List<String> want = expected(num, null);
            assertTrue("tab " + num, want.size() > 0);
            assertEquals("tab " + num, want, shown(tab(activity, num - 1)));
        }
        // Today's checked are a part of all checked ones.
        assertTrue(expected(1, null).size() < expected(3, null).size());

        // A row: the good's title, the code, and the check time (checked) or the end of validity.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (int num : new int[]{2, 3}) {
            View first = bindRow(tab(activity, num - 1), 0);
            String code = textOf(first, R.id.tv_quan_code).replace("券码：", "");
            for (JsonObject v : vouchers()) {
                // Finds the seed record for the first row. If no record matched, this tab would be
                // left without assertions.
                if (code.equals(v.get("voucher_code").getAsString())) {
                    assertEquals(v.get("title").getAsString(), textOf(first, R.id.tv_quan_title));
                    String time = num == 3 ? "核销时间：" + format.format(new Date(v.get("write_time").getAsLong() * 1000))
                            : "有效期至：" + format.format(new Date(v.get("end_time").getAsLong() * 1000));
                    assertEquals(time, textOf(first, R.id.tv_quan_time));
                }
            }
        }
    }

    @Test
    public void aShopsSupplierChoiceNarrowsTheCurrentTab() {
        loginAs(AppSP.LOGIN_TYPE_SHOP);
        final QuanListActivity activity = open();
        ((ViewPager) activity.findViewById(R.id.vp_goods_viewpager)).setCurrentItem(2);
        View select = activity.findViewById(R.id.iv_select_offer);
        assertEquals(View.VISIBLE, select.getVisibility());

        final List<String> checkedOf2 = expected(3, "2");
        // Supplier 2 must own some but not all checked vouchers, or the narrowing would not be
        // visible.
        assertTrue(checkedOf2.size() > 0 && checkedOf2.size() < expected(3, null).size());
        AlertDialog chooser = chooser(select);
        List<String> names = new ArrayList<>();
        for (CharSequence item : shadowOf(chooser).getItems()) {
            names.add(item.toString());
        }
        assertTrue(names.toString(), names.contains("华南供应商"));
        shadowOf(chooser).clickOnItem(names.indexOf("华南供应商"));
        waitFor(() -> checkedOf2.equals(shown(tab(activity, 2))));
        // Waits so any reaction in the other tabs would have shown up before they are compared
        // with the unfiltered lists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The other tabs keep all suppliers.
        assertEquals(expected(1, null), shown(tab(activity, 0)));
        assertEquals(expected(2, null), shown(tab(activity, 1)));

        // "查看全部" lifts the filter again.
        chooser(select).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button, the checked tab returns to every supplier's vouchers.
        waitFor(() -> expected(3, null).equals(shown(tab(activity, 2))));
    }

    @Test
    public void aSupplierSeesOnlyItsOwnVouchersAndNoChoice() {
        loginAs(AppSP.LOGIN_TYPE_SUPPLIER);
        QuanListActivity activity = open();
        // For a supplier login, the choice control is hidden (GONE).
        assertEquals(View.GONE, activity.findViewById(R.id.iv_select_offer).getVisibility());
        // Comparing with supplier "1" means this supplier account is supplier id 1 in the seed.
        assertEquals(expected(3, "1"), shown(tab(activity, 2)));
    }

    private static AlertDialog chooser(View select) {
        select.performClick();
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Matching the title keeps an older dialog still held by ShadowAlertDialog from being
            // returned.
            return d != null && d.isShowing() && "请选择供应商".equals(String.valueOf(shadowOf(d).getTitle()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
