/*
 * Checks GoodsListActivity's three status tabs against the seed goods in MallApiServer.data(). The
 * goods and expectedRow helpers rebuild from the seed the order and row texts the list should
 * show, and rowTexts reads the same four fields from a laid-out row. openList returns only after
 * every tab has finished its first load, so the tests can read counts and rows at once. The tests
 * also cover paging, the supplier filter the shop account can pick, and a failed load. The failed
 * load briefly points the http.proxyPort system property at a local server that answers with empty
 * bodies.
 */
package cn.melveren.tvbusiness.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melveren.tvbusiness.AppSP;
import cn.melveren.tvbusiness.AppTestBase;
import cn.melveren.tvbusiness.R;
import cn.melveren.tvbusiness.common.FragmentAdapter;
import cn.melveren.tvbusiness.common.eventbus.GoodListFilterEvent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.squareup.okhttp.ConnectionPool;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import mallapi.MallApiServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.x;

/**
 * Goods list: GoodsListActivity's three tabs of GoodsListFragment on ListPagingFragment,
 * against the API server replacement.
 */
public class GoodsListTest extends AppTestBase {

    /**
     * The statuses in tab order: index i is both the seed filter for tab i and the assert message
     * naming it.
     */
    private static final String[] STATUS = {"onsale", "instock", "oversku"};

    private GoodsListActivity openList() {
        // setup() starts the activity, whose pager creates the three fragments, each starting its
        // first page request.
        GoodsListActivity activity = Robolectric.buildActivity(GoodsListActivity.class).setup().get();
        final List<Fragment> tabs = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            tabs.add(tab(activity, i));
        }
        // Waits on all three tabs, not just the visible one, so later checks on any tab see loaded
        // data.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment f : tabs) {
                    if (!loaded(f)) return false;
                }
                return true;
            }
        });
        // After the data arrives, the extra 100 milliseconds let the RecyclerViews lay out rows,
        // so findViewHolderForAdapterPosition returns holders.
        frames(100);
        return activity;
    }

    private static Fragment tab(GoodsListActivity activity, int index) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_goods_viewpager);
        // The tests call this repeatedly and compare state across calls, so they rely on getItem
        // returning the fragment the pager actually shows.
        return ((FragmentAdapter) pager.getAdapter()).getItem(index);
    }

    private static int rows(Fragment f) {
        // Counts the rows loaded into the adapter so far, which is at most the pages fetched, not
        // the server total shown by total.
        return list(f).getAdapter().getItemCount();
    }

    private static String total(Fragment f) {
        return ((TextView) f.getView().findViewById(R.id.total_num)).getText().toString();
    }

    private static boolean loaded(Fragment f) {
        // A visible total_num is taken as the sign that the first load finished. The view null
        // check covers fragments not yet created.
        return f.getView() != null && f.getView().findViewById(R.id.total_num).getVisibility() == View.VISIBLE;
    }

    private static boolean emptyShown(Fragment f) {
        return f.getView().findViewById(R.id.empty_view).getVisibility() == View.VISIBLE;
    }

    /** Lets the paused clock run so layout passes and animations happen. */
    private static void frames(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The shown row's name, price, stock and sales texts. */
    private static String rowTexts(Fragment f, int position) {
        // The position must be laid out, or findViewHolderForAdapterPosition returns null, which
        // is why callers scroll and run frames first.
        View item = list(f).findViewHolderForAdapterPosition(position).itemView;
        return textOf(item, R.id.tv_goods_name) + "|" + textOf(item, R.id.tv_goods_price) + "|"
                + textOf(item, R.id.tv_goods_kucun) + "|" + textOf(item, R.id.tv_goods_sold_count);
    }

    /** Seed goods of that status (and supplier, when given), newest first, as the list should show them. */
    private static List<JsonObject> goods(String status, String supplierId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : MallApiServer.data().getAsJsonArray("goods")) {
            JsonObject g = e.getAsJsonObject();
            if (status.equals(g.get("status").getAsString())
                    && (supplierId == null || supplierId.equals(g.get("supplier_id").getAsString()))) {
                // Inserting at index 0 reverses seed order: matching seeds A, B, C come out as C,
                // B, A, so the last seeded good comes first.
                result.add(0, g);
            }
        }
        return result;
    }

    private static String expectedRow(JsonObject g) {
        // For example, a good titled T priced 9.90 with 3 in stock and 2 sold gives "T|￥9.90|库存:
        // 3|销量: 2", the same joining that rowTexts uses.
        return g.get("title").getAsString() + "|￥" + g.get("price").getAsString() + "|库存: "
                + g.get("store").getAsString() + "|销量: " + g.get("paid_quantity").getAsString();
    }

    @Test
    public void shopSeesEachTabsGoodsCountAndEmptyView() {
        loginAs(AppSP.LOGIN_TYPE_SHOP);
        // The seed is changed before the list loads, so the first onsale row gets an https picture
        // address.
        AddGoodTest.good("星巴克双杯券").getAsJsonArray("images").set(0, new JsonPrimitive("https://img.example/15.png"));
        GoodsListActivity activity = openList();

        for (int i = 0; i < 3; i++) {
            List<JsonObject> expected = goods(STATUS[i], null);
            Fragment f = tab(activity, i);
            // The total line counts every matching good, while rows is capped by the page size.
            assertEquals(STATUS[i], "总量: " + expected.size(), total(f));
            // The first page holds up to 10 goods.
            assertEquals(STATUS[i], Math.min(10, expected.size()), rows(f));
            assertEquals(STATUS[i], expected.isEmpty(), emptyShown(f));
        }
        // No seed good is oversku, so tab 2 is the one that checks the empty view.
        assertEquals(0, goods("oversku", null).size());
        Fragment onsale = tab(activity, 0);
        List<JsonObject> expected = goods("onsale", null);
        for (int p = 0; p < 3; p++) {
            assertEquals(expectedRow(expected.get(p)), rowTexts(onsale, p));
        }
        // A picture address with the secure scheme is loaded as it is.
        Map<ImageView, String> bound = ReflectionHelpers.getField(x.image(), "boundUrls");
        // boundUrls is read by reflection from the xUtils image manager to see which address each
        // ImageView got.
        assertEquals("https://img.example/15.png", bound.get(list(onsale).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.iv_goods_img)));
        // A row opens the good's editor.
        list(onsale).findViewHolderForAdapterPosition(1).itemView.performClick();
        // The started intent's item_id must be that of the second expected good, so the
        // row-to-good mapping follows list order.
        assertEquals(expected.get(1).get("item_id").getAsString(),
                shadowOf(activity).getNextStartedActivity().getStringExtra("item_id"));
    }

    @Test
    public void reachingTheEndLoadsTheNextPageAndScrollingMovesTheTitleBar() {
        loginAs(AppSP.LOGIN_TYPE_SHOP);
        GoodsListActivity activity = openList();
        final Fragment onsale = tab(activity, 0);
        // 12 goods on sale: a full page of 10, then a last page of 2.
        List<JsonObject> expected = goods("onsale", null);
        assertEquals(12, expected.size());
        assertEquals("总量: 12", total(onsale));
        assertEquals(10, rows(onsale));

        View titleBar = activity.findViewById(R.id.ll_title_bar_root);
        // A large scroll reaches the end of the first page, which triggers the request for page
        // two.
        list(onsale).scrollBy(0, 100000);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(onsale) == 12;
            }
        });
        // A full second lets the title bar animation end before its offset is read.
        frames(1000);
        // Scrolling down hid the title bar, scrolling up brings it back.
        assertEquals(-titleBar.getHeight(), titleBar.getTranslationY(), 0.5f);
        // This guards the assert above: with a height of 0, an offset of 0 would also pass it.
        assertTrue(titleBar.getHeight() > 0);
        // Row 11 lies off screen after the page grows, so it is scrolled into view and laid out
        // before it is read.
        list(onsale).scrollToPosition(11);
        frames(100);
        assertEquals(expectedRow(expected.get(11)), rowTexts(onsale, 11));

        // 300 pixels upward is enough to count as scrolling up and bring the bar back to 0.
        list(onsale).scrollBy(0, -300);
        frames(1000);
        assertEquals(0f, titleBar.getTranslationY(), 0.5f);
    }

    @Test
    public void supplierSeesOnlyItsOwnGoods() {
        loginAs(AppSP.LOGIN_TYPE_SUPPLIER);
        GoodsListActivity activity = openList();
        // The supplier account has no supplier picker.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_select_offer_good).getVisibility());

        for (int i = 0; i < 2; i++) {
            Fragment f = tab(activity, i);
            List<JsonObject> own = goods(STATUS[i], "1");
            // The supplier's share must be strictly between none and all, so the count proves
            // filtering happened.
            assertTrue(own.size() > 0 && own.size() < goods(STATUS[i], null).size());
            assertEquals(STATUS[i], "总量: " + own.size(), total(f));
            assertEquals(STATUS[i], own.size(), rows(f));
            assertEquals(expectedRow(own.get(0)), rowTexts(f, 0));
        }
        assertTrue(emptyShown(tab(activity, 2)));
    }

    @Test
    public void shopsSupplierChoiceReloadsTheCurrentTab() {
        loginAs(AppSP.LOGIN_TYPE_SHOP);
        GoodsListActivity activity = openList();
        ((ViewPager) activity.findViewById(R.id.vp_goods_viewpager)).setCurrentItem(1);
        final Fragment instock = tab(activity, 1);
        final Fragment onsale = tab(activity, 0);
        final int all = goods("instock", null).size();
        final List<JsonObject> ofSupplier2 = goods("instock", "2");
        // As above, supplier 2's instock goods must be a proper subset of all instock goods, so
        // the reload shows a visible change.
        assertTrue(ofSupplier2.size() > 0 && ofSupplier2.size() < all);

        View select = activity.findViewById(R.id.iv_select_offer_good);
        assertEquals(View.VISIBLE, select.getVisibility());
        AlertDialog chooser = chooseSupplier(select);
        List<String> names = new ArrayList<>();
        for (CharSequence item : shadowOf(chooser).getItems()) {
            names.add(item.toString());
        }
        // The item is found by name, not by position, so a change in the order of the supplier
        // list does not break the test. The wait below expects this choice to give supplier "2"'s
        // goods.
        int index = names.indexOf("华南供应商");
        assertTrue(names.toString(), index >= 0 && names.contains("华东供应商"));
        shadowOf(chooser).clickOnItem(index);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(instock) == ofSupplier2.size() && total(instock).equals("总量: " + ofSupplier2.size());
            }
        });
        frames(100);
        assertEquals(expectedRow(ofSupplier2.get(0)), rowTexts(instock, 0));
        // Only the current tab follows the choice.
        assertEquals("总量: " + goods("onsale", null).size(), total(onsale));

        // "查看全部" lifts the filter again.
        chooser = chooseSupplier(select);
        // The positive button, "查看全部", sends the filter with no supplier, and the wait expects the
        // full instock count back.
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(instock) == all && total(instock).equals("总量: " + all);
            }
        });
    }

    private static AlertDialog chooseSupplier(View select) {
        // The dialog is shown after the supplier list loads, so the wait polls for an alert with
        // this title.
        select.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                // String.valueOf turns a missing title into "null" instead of throwing.
                return d != null && d.isShowing() && "请选择供应商".equals(String.valueOf(shadowOf(d).getTitle()));
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void failedLoadReachesTheFragmentsOnFail() throws Exception {
        loginAs(AppSP.LOGIN_TYPE_SHOP);
        GoodsListActivity activity = openList();
        final Fragment onsale = tab(activity, 0);
        final int shown = rows(onsale);

        // A server on this machine that answers every request with an empty body.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        empty.start();
        // The current proxy port is saved so the finally block can restore it exactly.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(empty.getAddress().getPort()));
        ConnectionPool.getDefault().evictAll();
        try {
            // Posting a filter event for onsale with an empty third argument makes the onsale
            // fragment reload, this time from the empty-body server.
            EventBus.getDefault().post(new GoodListFilterEvent(1, "onsale", ""));
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "服务器未返回正确数据".equals(ShadowToast.getTextOfLatestToast());
                }
            });
        } finally {
            System.setProperty("http.proxyPort", port);
            // Evicting again closes connections to the empty server, so the reload below reaches
            // the API server.
            ConnectionPool.getDefault().evictAll();
            empty.stop(0);
        }
        // After the failure the fragment has no rows, and the check below confirms it had rows
        // before, so the drop is real.
        assertEquals(0, rows(onsale));
        assertTrue(shown > 0);

        // The fragment can load again after the failure.
        EventBus.getDefault().post(new GoodListFilterEvent(1, "onsale", ""));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(onsale) == shown;
            }
        });
    }
}
