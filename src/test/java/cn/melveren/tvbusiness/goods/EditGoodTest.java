/*
 * Drives the supplier's goods editor end to end against MallApiServer. Each test opens
 * EditGoodActivity, either from a row of GoodsListActivity or straight from an item_id extra, and
 * waits for its progress dialog to close. It then edits the form, or the sale property editor it
 * opens, saves, and reads the stored good back from MallApiServer.data(). The row helpers lay out
 * the list window themselves, and the form helpers come from AddGoodTest. The upload test
 * redirects all app traffic by changing the http.proxyPort system property and restores it in a
 * finally block so later tests reach the API server again.
 */
package cn.melveren.tvbusiness.goods;

import static cn.melveren.tvbusiness.goods.AddGoodTest.click;
import static cn.melveren.tvbusiness.goods.AddGoodTest.good;
import static cn.melveren.tvbusiness.goods.AddGoodTest.open;
import static cn.melveren.tvbusiness.goods.AddGoodTest.pickRow;
import static cn.melveren.tvbusiness.goods.AddGoodTest.pickTime;
import static cn.melveren.tvbusiness.goods.AddGoodTest.returnTo;
import static cn.melveren.tvbusiness.goods.AddGoodTest.row;
import static cn.melveren.tvbusiness.goods.AddGoodTest.text;
import static cn.melveren.tvbusiness.goods.AddGoodTest.type;
import static cn.melveren.tvbusiness.goods.AddGoodTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.melveren.tvbusiness.AppSP;
import cn.melveren.tvbusiness.AppTestBase;
import cn.melveren.tvbusiness.R;

import com.google.gson.JsonObject;
import com.squareup.okhttp.ConnectionPool;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;

import mallapi.MallApiServer;
import me.nereo.multi_image_selector.view.ImageSelectorView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class EditGoodTest extends AppTestBase {

    @Before
    public void grantStorage() {
        // The image selector reads picked files from storage, so every test starts with the read
        // permission granted in the shadow application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The goods row showing title, once the list has laid it out (null while it has not). */
    private static View goodsRow(View v, String title) {
        // Searches depth first for a TextView whose whole text equals title, then climbs from it
        // to the child directly under the RecyclerView, so the caller gets the clickable item view
        // and not the label.
        if (v instanceof TextView && title.equals(((TextView) v).getText().toString())) {
            // This assumes the match sits inside a RecyclerView item; a matching text elsewhere in
            // the window would climb past the root.
            while (!(v.getParent() instanceof RecyclerView)) {
                v = (View) v.getParent();
            }
            return v;
        }
        // The instanceof check in the loop condition makes leaves and non-matching TextViews end
        // the loop at once and fall through to null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = goodsRow(((ViewGroup) v).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View waitForRow(final Activity list, final String title) {
        // Measures and lays out the decor view on every poll, because under Robolectric nothing
        // else makes the RecyclerView bind rows. The 4000 pixel height leaves room for many rows
        // at once.
        waitFor(() -> {
            View decor = list.getWindow().getDecorView();
            decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 720, 4000);
            return goodsRow(decor, title) != null;
        });
        // Searches again after the wait, since the condition only reports whether the row exists.
        return goodsRow(list.getWindow().getDecorView(), title);
    }

    private static void waitLoaded(final Activity edit) {
        // Reads the activity's private mProgressDialog by reflection, so the activity must have
        // created it before this is called, or the cast and isShowing throw.
        waitFor(() -> !((Dialog) ReflectionHelpers.getField(edit, "mProgressDialog")).isShowing());
    }

    private static AlertDialog waitForSaved() {
        // Both checks are needed: the latest dialog may still be the progress dialog, or an alert
        // that has already been dismissed.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void goodsRowOpensItInTheFormAndSavedChangeReachesServerAndList() {
        loginAs(AppSP.LOGIN_TYPE_SUPPLIER);
        // setup() drives the list through create, start and resume, so its first page request is
        // already under way.
        Activity list = Robolectric.buildActivity(GoodsListActivity.class).setup().get();
        waitForRow(list, "星巴克双杯券").performClick();
        // open takes the activity that the row click started from the list, so the click must come
        // first.
        EditGoodActivity edit = open(list, EditGoodActivity.class);
        waitLoaded(edit);

        assertEquals("修改商品", text(edit, R.id.tv_title_bar_text));
        assertEquals("星巴克双杯券", text(edit, R.id.et_new_good_title));
        assertEquals("1099.00", text(edit, R.id.et_new_good_standard_price));
        assertEquals("19", text(edit, R.id.et_new_good_store));
        assertEquals("星巴克", text(edit, R.id.tv_brand_type_name));
        assertEquals("卡券/餐饮券", text(edit, R.id.tv_self_cat_name));
        assertEquals("平台分类: 美食生活/餐饮卡券/餐饮券", text(edit, R.id.tv_platform_cat_path));
        assertTrue(((SwitchCompat) edit.findViewById(R.id.sc_switch_is_virtual_good)).isChecked());
        // With no SKUs the seed good gets no sale property section.
        assertEquals(View.GONE, edit.findViewById(R.id.ll_setup_item_7).getVisibility());   // no skus
        // The supplier login gets no account picker.
        assertEquals(View.GONE, edit.findViewById(R.id.ll_setup_item_8).getVisibility());   // supplier account

        type(edit, R.id.et_new_good_title, "星巴克三杯券");
        type(edit, R.id.et_new_good_standard_price, "1299");
        pickRow(edit, R.id.ll_setup_item_3, 0);   // 肯德基
        pickTime(edit, R.id.tv_start_time, 0);
        pickTime(edit, R.id.tv_end_time, 1);
        // The save goes through after the brand, title, price and times are changed.
        click(edit, R.id.btn_add_goods);
        AlertDialog saved = waitForSaved();

        JsonObject g = good("星巴克三杯券");
        assertEquals("15", g.get("item_id").getAsString());
        assertEquals("1299.00", g.get("price").getAsString());
        assertEquals("4", g.get("brand_id").getAsString());
        assertEquals("onsale", g.get("status").getAsString());
        // The images array is unchanged because no picture was touched.
        assertEquals("[\"/images/3.png\"]", g.get("images").toString());
        // Only the order of the two stored times is asserted, not their values.
        assertTrue(g.get("end_time").getAsLong() > g.get("start_time").getAsLong());
        assertEquals(15, MallApiServer.data().getAsJsonArray("goods").size());

        saved.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // 返回商品列表
        // The negative button starts a fresh GoodsListActivity, and its list must show the new
        // title, which proves the list reloads from the server.
        Activity back = open(edit, GoodsListActivity.class);
        waitForRow(back, "星巴克三杯券");
    }

    @Test
    public void skuChangeFromSalePropertyEditorIsSavedAndScrollingUpBringsTitleBarBack() {
        loginAs(AppSP.LOGIN_TYPE_SUPPLIER);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditGoodActivity.class).putExtra("item_id", "1");
        // An item_id of "1" opens the seed good that has SKUs, sale and nature properties, and a
        // freight template.
        EditGoodActivity edit = Robolectric.buildActivity(EditGoodActivity.class, intent).setup().get();
        waitLoaded(edit);
        assertEquals("已设置", text(edit, R.id.tv_sail_property_name));
        assertEquals("已设置", text(edit, R.id.tv_nature_property_name));
        assertEquals("全国包邮", text(edit, R.id.tv_freight_name));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ll_real_goods_customer).getVisibility());

        // the title bar hides on scrolling down and comes back on scrolling up
        View content = edit.findViewById(R.id.root_content_layout);
        // The arguments are the new and old scroll positions: 0 to 20 to 40 scrolls down. After a
        // second of idle time the content sits at 0, which is where it is when the bar is hidden.
        edit.onScrollChanged(null, 0, 20, 0, 0);
        edit.onScrollChanged(null, 0, 40, 0, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, content.getTranslationY(), 0.01);
        // Scrolling back from 40 to 25 to 10 moves up, and the content slides down by exactly
        // title_bar_height to make room for the bar.
        edit.onScrollChanged(null, 0, 25, 0, 40);
        edit.onScrollChanged(null, 0, 10, 0, 25);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(edit.getResources().getDimension(R.dimen.title_bar_height), content.getTranslationY(), 0.01);

        click(edit, R.id.ll_setup_item_7);
        // Clicking the sale property row starts EditPropertySaleActivity, which loads its own data
        // and shows its own progress dialog.
        final Activity sale = open(edit, EditPropertySaleActivity.class);
        waitLoaded(sale);
        View first = row(sale, R.id.fpl_rv_list_property_list, 0);
        assertEquals("3999.00", ((EditText) first.findViewById(R.id.et_property_sale_price)).getText().toString());
        ((EditText) first.findViewById(R.id.et_property_sale_price)).setText("3888");
        ((EditText) first.findViewById(R.id.et_property_kucun)).setText("5");
        click(sale, R.id.rl_done_btn);
        // returnTo delivers the sale editor's result back to the form, so the form now holds the
        // changed SKU list.
        returnTo(edit, sale);

        click(edit, R.id.btn_add_goods);
        // The first save is refused: the new SKU stocks no longer add up to the total stock field.
        assertEquals("【销售属性】中的库存之和应该等于【总库存】", ShadowToast.getTextOfLatestToast());
        // 11 is the sum of the stock of 5 typed into the first SKU and the other SKU's stock of 6
        // (asserted below), so the second save passes the check.
        type(edit, R.id.et_new_good_store, "11");
        click(edit, R.id.btn_add_goods);
        waitForSaved();

        JsonObject g = good("华为 P60 手机");
        assertEquals("11", g.get("store").getAsString());
        JsonObject skus = g.getAsJsonObject("skus");
        // The typed price of 3888 is stored with two decimals, as the base price was.
        assertEquals("3888.00", skus.getAsJsonObject("a1b2c3d4e5").get("price").getAsString());
        assertEquals(5, skus.getAsJsonObject("a1b2c3d4e5").get("store").getAsInt());
        assertEquals(6, skus.getAsJsonObject("f6a7b8c9d0").get("store").getAsInt());
        // The spec values, nature props, spec names and template id all come unchanged from the
        // seed, so this checks that the editor sends back the fields it did not edit.
        JsonObject values = skus.getAsJsonObject("f6a7b8c9d0").getAsJsonObject("spec_desc").getAsJsonObject("spec_value");
        assertEquals("黑/256G", values.get("4").getAsString() + "/" + values.get("5").getAsString());
        assertEquals("12", g.getAsJsonObject("nature_props").get("1").getAsString());
        assertEquals("内存", g.getAsJsonObject("spec").getAsJsonObject("5").get("spec_name").getAsString());
        assertEquals("1", g.get("dlytmpl_id").getAsString());
    }

    @Test
    public void failedImageUploadEndsAndRefusedSaveIsShown() throws Exception {
        loginAs(AppSP.LOGIN_TYPE_SUPPLIER);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditGoodActivity.class).putExtra("item_id", "1");
        EditGoodActivity edit = Robolectric.buildActivity(EditGoodActivity.class, intent).setup().get();
        waitLoaded(edit);
        // An empty file in the cache directory is enough to start an upload. Its content never
        // reaches a server.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lost.png");
        image.createNewFile();
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // This server answers every path with status 500 and no body.
        refusing.createContext("/", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        refusing.start();
        System.setProperty("http.proxyPort", "1");   // nothing answers there
        // Drops pooled OkHttp connections so the next request connects through the port just set,
        // instead of reusing a connection to the API server.
        ConnectionPool.getDefault().evictAll();
        try {
            final ImageSelectorView selector = (ImageSelectorView) edit.findViewById(R.id.is_add_good_imageSelector);
            // Delivers a RESULT_OK result under request code 2 carrying the file's Uri, as if it
            // had been picked, which starts the upload to the unreachable port.
            result(edit, 2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
            // The test requires the selector to report the upload as finished even though it
            // failed; otherwise this wait would never end.
            waitFor(() -> selector.isUplodadedFinished());
            System.setProperty("http.proxyPort", String.valueOf(refusing.getAddress().getPort()));
            click(edit, R.id.btn_add_goods);
            // The 500 reply to the save produces this toast. The assert below checks that the
            // progress dialog opened for the save was closed on failure.
            waitFor(() -> "服务器未返回正确数据".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(((Dialog) ReflectionHelpers.getField(edit, "mProgressDialog")).isShowing());
        } finally {
            // Restores the proxy to the port returned by MallApiServer.start() rather than to a
            // saved value.
            System.setProperty("http.proxyPort", String.valueOf(MallApiServer.start()));
            refusing.stop(0);
        }
    }
}
