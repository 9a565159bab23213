/*
 * Checks the orders screen against the data held by MallApiServer. open builds the activity and
 * waits until each of its four tabs has a page. shown reads the order numbers a tab binds, and
 * expected rebuilds that list from the server JSON under the optional today and supplier filters.
 * Both lists are sorted, so row order never matters. The tests cover tab contents and row totals,
 * the dashboard's today shortcut, the details screen, and the supplier dialog, which narrows only
 * the tab on screen.
 */
package cn.melveren.tvbusiness.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melveren.tvbusiness.AppSP;
import cn.melveren.tvbusiness.AppTestBase;
import cn.melveren.tvbusiness.MainActivity;
import cn.melveren.tvbusiness.R;
import cn.melveren.tvbusiness.common.FragmentAdapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import mallapi.MallApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Orders: OrdersListActivity's four tabs (SingleFragment / OrderListFragment on
 * ListPagingFragment, OrderListAdapter), the supplier choice, and OrderDetailsActivity.
 */
public class OrdersListTest extends AppTestBase {

    /**
     * Tabs 0 to 2 map to these statuses by index. Tab 3 is after-sales, has no entry here and is
     * handled separately in expected.
     */
    private static final String[] STATUS = {"WAIT_SELLER_SEND_GOODS", "WAIT_BUYER_CONFIRM_GOODS", "TRADE_FINISHED"};

    private static OrdersListActivity open(Intent intent) {
        final OrdersListActivity activity = Robolectric.buildActivity(OrdersListActivity.class, intent).setup().get();
        // setup creates all four pages, but their pages arrive asynchronously, so every tab must
        // pass loaded before open returns.
        waitFor(() -> {
            for (int i = 0; i < 4; i++) {
                if (!loaded(tab(activity, i))) return false;
            }
            return true;
        });
        // Work posted shortly after the load runs now rather than in the middle of the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    private static Fragment tab(OrdersListActivity activity, int index) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_order_viewpager);
        // The getView checks below only make sense if getItem returns the same fragment instance
        // the pager attached.
        return ((FragmentAdapter) pager.getAdapter()).getItem(index);
    }

    /** A page has arrived: rows are shown, or the empty view is. */
    private static boolean loaded(Fragment f) {
        // A tab with no orders counts as loaded only once its empty view is visible. Before that,
        // an empty adapter means the page has not arrived.
        return f.getView() != null && (list(f).getAdapter().getItemCount() > 0
                || f.getView().findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
    }

    /** The order numbers the tab shows, sorted. */
    private static List<String> shown(Fragment f) {
        List<String> tids = new ArrayList<>();
        for (int p = 0; p < list(f).getAdapter().getItemCount(); p++) {
            // Removes the row's label prefix, so the text compares directly with the server's tid.
            tids.add(textOf(bindRow(f, p), R.id.tv_order_id).replace("订单编号：", ""));
        }
        Collections.sort(tids);
        return tids;
    }

    private static JsonObject trade(String tid) {
        for (JsonElement e : MallApiServer.data().getAsJsonArray("trades")) {
            if (tid.equals(e.getAsJsonObject().get("tid").getAsString())) return e.getAsJsonObject();
        }
        // A tid missing from the seed fails the test with a clear message instead of a
        // NullPointerException later.
        throw new AssertionError("no trade " + tid);
    }

    /**
     * With today set, a trade is kept only if created_time is at or after local midnight. With
     * supplierId null, every supplier is kept.
     */
    private static boolean keeps(JsonObject t, boolean today, String supplierId) {
        long midnight;
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Server times are in seconds. For example, 86,400,000 ms gives a midnight of 86,400, so a
        // trade created at 86,399 is dropped by the today filter.
        midnight = c.getTimeInMillis() / 1000;
        return (!today || t.get("created_time").getAsLong() >= midnight)
                && (supplierId == null || supplierId.equals(t.get("supplier_id").getAsString()));
    }

    /** The server's orders of tab i (0-2 by status, 3 after-sales), sorted. */
    private static List<String> expected(int i, boolean today, String supplierId) {
        List<String> tids = new ArrayList<>();
        if (i < 3) {
            for (JsonElement e : MallApiServer.data().getAsJsonArray("trades")) {
                JsonObject t = e.getAsJsonObject();
                if (STATUS[i].equals(t.get("status").getAsString()) && keeps(t, today, supplierId)) {
                    tids.add(t.get("tid").getAsString());
                }
            }
        } else {
            // After-sales entries carry only a tid, so the linked trade supplies the creation time
            // and supplier. A tid listed twice would be expected twice.
            for (JsonElement e : MallApiServer.data().getAsJsonArray("aftersales")) {
                String tid = e.getAsJsonObject().get("tid").getAsString();
                if (keeps(trade(tid), today, supplierId)) tids.add(tid);
            }
        }
        Collections.sort(tids);
        return tids;
    }

    @Test
    public void eachTabListsTheServersOrdersOfItsStatus() {
        loginAs(AppSP.LOGIN_TYPE_SHOP);
        OrdersListActivity activity = open(new Intent());
        assertEquals("订单管理", ((TextView) activity.findViewById(R.id.tv_title_bar_text)).getText().toString());
        for (int i = 0; i < 4; i++) {
            List<String> want = expected(i, false, null);
            // Requires the seed to have orders in every tab, so an empty tab cannot pass by
            // matching an empty expectation.
            assertTrue("tab " + i, want.size() > 0);
            assertEquals("tab " + i, want, shown(tab(activity, i)));
        }

        // A row shows the trade's first good, its count, the freight and the paid sum.
        Fragment shipped = tab(activity, 1);
        View first = bindRow(shipped, 0);
        JsonObject t = trade(textOf(first, R.id.tv_order_id).replace("订单编号：", ""));
        // The total starts at the freight and adds price times num for each good. For example,
        // post_fee 10 with goods 2 x 25.5 and 1 x 9 gives 69.00, and a count of 3.
        double sum = t.get("post_fee").getAsDouble();
        int num = 0;
        for (JsonElement e : t.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            sum += o.get("price").getAsDouble() * o.get("num").getAsInt();
            num += o.get("num").getAsInt();
        }
        JsonObject good = t.getAsJsonArray("orders").get(0).getAsJsonObject();
        assertEquals(good.get("title").getAsString(), textOf(first, R.id.tv_order_name));
        assertEquals(good.get("spec_nature_info").getAsString(), textOf(first, R.id.tv_order_desc));
        // The price is compared with the server's own number text, not a reformatted value.
        assertEquals("￥" + good.get("price").getAsString(), textOf(first, R.id.tv_order_price));
        assertEquals("x" + num, textOf(first, R.id.tv_order_sold_count));
        assertEquals("运费 ￥" + t.get("post_fee").getAsString(), textOf(first, R.id.tv_freight_fee));
        // Formats the total with two decimals in the default locale, matching the row's total
        // text.
        assertEquals("合计 ￥" + String.format("%.2f", sum), textOf(first, R.id.tv_order_total_cost));
    }

    @Test
    public void todaysOrdersFromTheDashboardListOnlyTodays() {
        loginAs(AppSP.LOGIN_TYPE_SHOP);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_today_order).performClick();
        // The dashboard's today tile starts the orders screen, and that intent carries the today
        // mode into open.
        OrdersListActivity activity = open(shadowOf(main).getNextStartedActivity());
        assertEquals("今日订单", ((TextView) activity.findViewById(R.id.tv_title_bar_text)).getText().toString());

        boolean someOlder = false;
        for (int i = 0; i < 4; i++) {
            List<String> want = expected(i, true, null);
            // Records whether the today filter removed anything from any tab. Without the final
            // assertion, a seed whose orders are all from today would not test the filter at all.
            someOlder |= want.size() < expected(i, false, null).size();
            assertEquals("tab " + i, want, shown(tab(activity, i)));
            // Empty tabs show the empty view, and the others hide it with GONE rather than
            // INVISIBLE.
            assertEquals("tab " + i, want.isEmpty() ? View.VISIBLE : View.GONE,
                    tab(activity, i).getView().findViewById(R.id.empty_view).getVisibility());
        }
        assertTrue(someOlder);
    }

    @Test
    public void aRowOpensTheOrdersDetails() {
        loginAs(AppSP.LOGIN_TYPE_SHOP);
        OrdersListActivity activity = open(new Intent());
        Fragment paid = tab(activity, 0);
        // Row 0 must already be laid out for findViewHolderForAdapterPosition to return it. The
        // click starts the details screen with the tid under the "id" extra.
        list(paid).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent toDetails = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), toDetails.getComponent().getClassName());
        String tid = toDetails.getStringExtra("id");
        assertEquals("订单编号：" + tid, textOf(bindRow(paid, 0), R.id.tv_order_id));

        final OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, toDetails).setup().get();
        // The details fill in after the server replies, so the wait ends only when the goods list
        // has children.
        waitFor(() -> ((LinearLayout) details.findViewById(R.id.ll_order_detail_items)).getChildCount() > 0);
        JsonObject t = trade(tid);
        View root = details.getWindow().getDecorView();
        assertEquals("订单编号：" + tid, textOf(root, R.id.tv_order_detail_tid));
        // The order came from tab 0, so its status is WAIT_SELLER_SEND_GOODS, and the screen shows
        // that status's label.
        assertEquals("待发货", textOf(root, R.id.tv_order_detail_status));
        assertEquals("收货人：" + t.get("receiver_name").getAsString() + "  " + t.get("receiver_mobile").getAsString(),
                textOf(root, R.id.tv_order_detail_receiver));
        assertEquals("收货地址：" + t.get("receiver_address").getAsString(), textOf(root, R.id.tv_order_detail_address));
        assertEquals("运费 ￥" + t.get("post_fee").getAsString(), textOf(root, R.id.tv_order_detail_post_fee));
        LinearLayout items = (LinearLayout) details.findViewById(R.id.ll_order_detail_items);
        assertEquals(t.getAsJsonArray("orders").size(), items.getChildCount());
        for (int k = 0; k < items.getChildCount(); k++) {
            String line = ((TextView) items.getChildAt(k)).getText().toString();
            JsonObject o = t.getAsJsonArray("orders").get(k).getAsJsonObject();
            // Only the start (title) and the end (price and count) of each goods line are fixed.
            // The text in between is not checked.
            assertTrue(line, line.startsWith(o.get("title").getAsString())
                    && line.endsWith("￥" + o.get("price").getAsString() + " x" + o.get("num").getAsString()));
        }

        // An order the server does not know shows its refusal.
        Intent unknown = new Intent(details, OrderDetailsActivity.class).putExtra("id", "999999");
        final OrderDetailsActivity missing = Robolectric.buildActivity(OrderDetailsActivity.class, unknown).setup().get();
        // For an id the server lacks, the toast carries the server's message and the order number
        // field stays empty.
        waitFor(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", textOf(missing.getWindow().getDecorView(), R.id.tv_order_detail_tid));
    }

    @Test
    public void theSupplierChoiceNarrowsTheCurrentTab() {
        loginAs(AppSP.LOGIN_TYPE_SHOP);
        final OrdersListActivity activity = open(new Intent());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_order_viewpager);
        View select = activity.findViewById(R.id.iv_select_offer_order);

        // First tab (SingleFragment), supplier 2.
        final List<String> paidOf2 = expected(0, false, "2");
        // Supplier 2 must own some paid orders but not all of them, otherwise filtering could not
        // be told apart from no filtering.
        assertTrue(paidOf2.size() > 0 && paidOf2.size() < expected(0, false, null).size());
        choose(select, "华南供应商");
        // The name chosen must belong to supplier id 2 in the seed, or the shown list will never
        // equal paidOf2.
        waitFor(() -> paidOf2.equals(shown(tab(activity, 0))));

        // Shipped tab (OrderListFragment), supplier 1: only that tab follows.
        pager.setCurrentItem(1);
        final List<String> shippedOf1 = expected(1, false, "1");
        assertTrue(shippedOf1.size() > 0 && shippedOf1.size() < expected(1, false, null).size());
        choose(select, "华东供应商");
        waitFor(() -> shippedOf1.equals(shown(tab(activity, 1))));
        // Gives the other tabs time to react, then checks that tab 0 still holds supplier 2 and
        // tab 2 is unfiltered. The choice applies only to the current tab.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(paidOf2, shown(tab(activity, 0)));
        assertEquals(expected(2, false, null), shown(tab(activity, 2)));

        // After-sales tab, supplier 1.
        pager.setCurrentItem(3);
        final List<String> afterOf1 = expected(3, false, "1");
        assertTrue(afterOf1.size() > 0 && afterOf1.size() < expected(3, false, null).size());
        choose(select, "华东供应商");
        waitFor(() -> afterOf1.equals(shown(tab(activity, 3))));
    }

    private static void choose(View select, String supplierName) {
        select.performClick();
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Matching the title ensures an older dialog still held by ShadowAlertDialog is not
            // used.
            return d != null && d.isShowing() && "请选择供应商".equals(String.valueOf(shadowOf(d).getTitle()));
        });
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        List<String> names = new ArrayList<>();
        for (CharSequence item : shadowOf(chooser).getItems()) {
            names.add(item.toString());
        }
        assertTrue(names.toString(), names.contains(supplierName));
        // Picks the item by its position in the dialog's list. The assertion above prints every
        // name if the supplier is absent.
        shadowOf(chooser).clickOnItem(names.indexOf(supplierName));
    }
}
