/*
 * Drives the add-good form and its picker screens end to end against the local API server, with
 * every test starting from the server's seed data. Helpers open the activity that a screen has
 * just started for a result, remember its request code in a static field, and later hand the
 * picker's result back through onActivityResult. row and pickMenu wait for server data before
 * touching lists. One test fills every field through real pickers and checks the stored good; one
 * walks the submit checks in order; one cuts the network and checks that the pickers and the image
 * upload give up.
 */
package cn.melveren.tvbusiness.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.melveren.tvbusiness.AppSP;
import cn.melveren.tvbusiness.AppTestBase;
import cn.melveren.tvbusiness.R;
import cn.melveren.tvbusiness.goods.bean.BrandBean;
import cn.melveren.tvbusiness.goods.bean.MenuData;
import cn.melveren.tvbusiness.goods.bean.SalePropertyBean;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.okhttp.ConnectionPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mallapi.MallApiServer;
import me.nereo.multi_image_selector.view.ImageSelectorView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class AddGoodTest extends AppTestBase {

    /**
     * Set by open and read by returnTo, so only one picker can be pending at a time; opening
     * another before returning overwrites it.
     */
    private static int requestCode;

    /**
     * Runs before each test, so a check for read-external-storage permission passes when the form
     * picks an image.
     */
    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Builds the screen that from has just started and remembers its request code. */
    static <T extends Activity> T open(Activity from, Class<T> cls) {
        // Idling first lets work posted by the preceding click start the activity. The shadow then
        // hands over that started intent, and the assertion fails if a different screen was
        // started.
        idle();
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        requestCode = started.requestCode;
        // Built from the same intent, so the picker sees the extras the form put on it.
        return Robolectric.buildActivity(cls, started.intent).setup().get();
    }

    /** Hands the closed picker's result to the screen that opened it. */
    static void returnTo(Activity from, Activity picker) {
        assertTrue(picker.isFinishing());
        // The picker's result code and data are read from its shadow and delivered with the
        // request code that open saved.
        result(from, requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    static void result(Activity to, int request, int code, Intent data) {
        // onActivityResult is protected, so it is called by reflection with explicit parameter
        // types; the idle after it runs whatever the screen posted in response.
        ReflectionHelpers.callInstanceMethod(to, "onActivityResult", ClassParameter.from(int.class, request),
                ClassParameter.from(int.class, code), ClassParameter.from(Intent.class, data));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** The row at pos of a RecyclerView, once its data has come. */
    static View row(final Activity a, int rvId, int pos) {
        final RecyclerView rv = (RecyclerView) a.findViewById(rvId);
        // Rows exist only after the server reply has filled the adapter.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        View decor = a.getWindow().getDecorView();
        // Measuring and laying out the decor view at a fixed 720 by 4000 pixels makes the
        // RecyclerView create holders; without a layout, findViewHolderForAdapterPosition returns
        // null. The tall height keeps several rows laid out, such as the four sale rows used
        // below.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 4000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Opens a BrandTypeActivity picker by tapping id and takes its row pos. */
    static void pickRow(Activity form, int id, int pos) {
        click(form, id);
        Activity picker = open(form, BrandTypeActivity.class);
        row(picker, R.id.fpl_rv_list_brand_list, pos).performClick();
        returnTo(form, picker);
    }

    /** Taps the item pos of the picker's list field (e.g. "mListView1") once it has data. */
    static void pickMenu(final Activity picker, final String field, int pos) {
        // The list field is read by reflection and may still be null or empty while its menu data
        // loads, so the wait checks all three conditions.
        waitFor(() -> ReflectionHelpers.getField(picker, field) != null
                && ((ListView) ReflectionHelpers.getField(picker, field)).getAdapter() != null
                && ((ListView) ReflectionHelpers.getField(picker, field)).getAdapter().getCount() > 0);
        ListView list = ReflectionHelpers.getField(picker, field);
        // Passes a view made by the adapter for pos and uses pos as the item id too.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        idle();
    }

    /** Taps a time field, moves the year wheel by years and presses the sure button. */
    static void pickTime(Activity form, int id, int years) {
        click(form, id);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first NumberPicker found depth-first in the dialog is taken as the year wheel. With
        // years 0 the value stays, and with 1 it moves one step up.
        NumberPicker year = findPicker(dialog.getWindow().getDecorView());
        year.setValue(year.getValue() + years);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Depth-first search in child order. Returns the first NumberPicker found or null; a view that
     * is not a ViewGroup is only checked itself.
     */
    private static NumberPicker findPicker(View v) {
        if (v instanceof NumberPicker) {
            return (NumberPicker) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            NumberPicker p = findPicker(((ViewGroup) v).getChildAt(i));
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    /**
     * Linear search of the server's goods array by exact title. Returns the first match, or null
     * while the good has not been stored.
     */
    static JsonObject good(String title) {
        for (JsonElement e : MallApiServer.data().getAsJsonArray("goods")) {
            if (title.equals(e.getAsJsonObject().get("title").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void addGoodThroughCategoryAndEveryPickerStoresItOnServer() throws Exception {
        // A shop login: unlike the supplier login in the next test, the form shows the supplier
        // picker row, and this test uses it.
        loginAs(AppSP.LOGIN_TYPE_SHOP);
        Activity select = Robolectric.buildActivity(SelectPlatformCatActivity.class).setup().get();
        click(select, R.id.rl_first_setup_item_1);
        Activity cats = open(select, PlatformTypeActivity.class);
        pickMenu(cats, "mListView1", 0);   // 数码家电
        pickMenu(cats, "mListView2", 0);   // 手机通讯
        pickMenu(cats, "mListView3", 0);   // 手机 (111)
        returnTo(select, cats);
        assertEquals("数码家电/手机通讯/手机", text(select, R.id.tv_platform_cat_name));
        click(select, R.id.btn_add_goods);
        final AddGoodActivity add = open(select, AddGoodActivity.class);
        assertEquals("平台分类: 数码家电/手机通讯/手机", text(add, R.id.tv_platform_cat_path));

        type(add, R.id.et_new_good_title, "荣耀测试机");
        type(add, R.id.et_new_good_sub_title, "副标题");
        type(add, R.id.et_new_good_huohao, "HN-1");
        type(add, R.id.et_new_qrcode, "690123");
        type(add, R.id.et_new_good_standard_price, "1999.5");
        type(add, R.id.et_new_good_market_price, "2099");
        type(add, R.id.et_new_good_chengben, "1500");
        type(add, R.id.et_new_good_store, "8");
        type(add, R.id.et_new_good_use_hint, "到店使用");
        // The assertions below expect these picks back as use_platform 1, brand_id 1, sub_stock 1
        // and supplier_id 2.
        pickRow(add, R.id.rl_setup_item_2, 1);          // 电脑端
        pickRow(add, R.id.ll_setup_item_3, 0);          // 华为
        pickRow(add, R.id.rl_setup_item_3, 1);          // 下单减库存
        pickRow(add, R.id.ll_setup_item_8, 1);          // supplier 2
        assertEquals("华为", text(add, R.id.tv_brand_type_name));

        click(add, R.id.ll_setup_item_5);
        Activity selfCat = open(add, SelfCatActivity.class);
        pickMenu(selfCat, "mListView1", 0);  // 数码
        pickMenu(selfCat, "mListView2", 1);  // 电视 (12)
        returnTo(add, selfCat);
        assertEquals("数码/电视", text(add, R.id.tv_self_cat_name));

        click(add, R.id.ll_setup_item_6);
        Activity nature = open(add, PropertyNatureActivity.class);
        ((RadioGroup) row(nature, R.id.fpl_rv_list_property_list, 0).findViewById(R.id.rg_property_values))
                .getChildAt(1).performClick();   // 网络制式 5G (12)
        click(nature, R.id.rl_done_btn);
        returnTo(add, nature);
        assertEquals("已设置", text(add, R.id.tv_nature_property_name));

        click(add, R.id.ll_setup_item_7);
        Activity sale = open(add, PropertySaleActivity.class);
        // Four sale rows with stock 2 each sum to 8, equal to the total store typed above; the
        // submit check rejects a different sum.
        for (int i = 0; i < 4; i++) {   // 红/黑 x 128G/256G
            View r = row(sale, R.id.fpl_rv_list_property_list, i);
            ((EditText) r.findViewById(R.id.et_property_sale_price)).setText("19" + i);
            ((EditText) r.findViewById(R.id.et_property_mkt_price)).setText("29" + i);
            ((EditText) r.findViewById(R.id.et_property_chengben_price)).setText("9" + i);
            ((EditText) r.findViewById(R.id.et_property_kucun)).setText("2");
        }
        assertEquals("红  128G", ((TextView) row(sale, R.id.fpl_rv_list_property_list, 0)
                .findViewById(R.id.tv_property_mix_name)).getText().toString());
        click(sale, R.id.rl_done_btn);
        returnTo(add, sale);

        click(add, R.id.tuwenmiaoshu);
        Activity tuwen = open(add, TuwenActivity.class);
        ((EditText) tuwen.findViewById(android.R.id.edit)).setText("<p>好货</p>");
        click(tuwen, android.R.id.button1);
        returnTo(add, tuwen);
        assertEquals("已设置", text(add, R.id.tv_rich_text));

        // The start year stays and the end year moves one ahead, which the check below that end
        // minus start exceeds 360 days relies on.
        pickTime(add, R.id.tv_start_time, 0);
        pickTime(add, R.id.tv_end_time, 1);

        // A small file written into the app cache is returned as the chosen image. The selector's
        // last child opens the chooser, and the result hands back the file's URI.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "good.png");
        FileOutputStream out = new FileOutputStream(image);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        out.close();
        final ImageSelectorView selector = (ImageSelectorView) add.findViewById(R.id.is_add_good_imageSelector);
        selector.getChildAt(selector.getChildCount() - 1).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        result(add, chooser.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // Waits for the upload, so the submitted good carries the single image counted below.
        waitFor(() -> selector.isUplodadedFinished());

        click(add, R.id.btn_add_goods);
        // The good appears in the server data only after the save request is answered, so the test
        // polls for it by title.
        waitFor(() -> good("荣耀测试机") != null);

        JsonObject g = good("荣耀测试机");
        assertEquals("instock", g.get("status").getAsString());
        assertEquals("111", g.get("cat_id").getAsString());
        assertEquals("1", g.get("brand_id").getAsString());
        assertEquals("2", g.get("supplier_id").getAsString());
        assertEquals("[12]", g.get("shop_cids").toString());
        assertEquals("1", g.get("use_platform").getAsString());
        assertEquals("1", g.get("sub_stock").getAsString());
        assertEquals("1", g.get("is_virtual").getAsString());
        // The typed 1999.5 is expected back with two decimals, as 1999.50.
        assertEquals("1999.50", g.get("price").getAsString());
        assertEquals("8", g.get("store").getAsString());
        assertEquals("副标题|HN-1|690123|到店使用|<p>好货</p>", g.get("sub_title").getAsString() + "|"
                + g.get("bn").getAsString() + "|" + g.get("barcode").getAsString() + "|"
                + g.get("description").getAsString() + "|" + g.get("wap_desc").getAsString());
        assertEquals("12", g.getAsJsonObject("nature_props").get("1").getAsString());
        long start = g.get("start_time").getAsLong();
        long end = g.get("end_time").getAsLong();
        // Times are compared in seconds: the start must lie within two minutes of now.
        assertTrue(Math.abs(start - System.currentTimeMillis() / 1000) < 120);
        assertTrue(end - start > 360L * 24 * 3600);
        assertEquals(1, g.getAsJsonArray("images").size());
        assertEquals(4, g.getAsJsonObject("skus").size());
        int store = 0;
        for (java.util.Map.Entry<String, JsonElement> e : g.getAsJsonObject("skus").entrySet()) {
            JsonObject sku = e.getValue().getAsJsonObject();
            store += sku.get("store").getAsInt();
            // Each SKU combines one colour and one capacity value, hence two spec value ids.
            assertEquals(2, sku.getAsJsonObject("spec_desc").getAsJsonObject("spec_value_id").size());
        }
        assertEquals(8, store);
        assertEquals("颜色", g.getAsJsonObject("spec").getAsJsonObject("4").get("spec_name").getAsString());
        // The success message comes in a support-library AlertDialog, so the test waits until such
        // a dialog is the latest.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertEquals("添加商品成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message))
                .getText().toString());
    }

    private static Intent brand(String id, String name) {
        return new Intent().putExtra("Brand_Type", new BrandBean(id, name));
    }

    private static void submitShows(Activity add, String message) {
        click(add, R.id.btn_add_goods);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submitChecksNameTheFirstMissingFieldAndServerRefusalIsShown() {
        // A supplier login opens the form directly, with the platform category passed as extras;
        // for this account the supplier row is hidden.
        loginAs(AppSP.LOGIN_TYPE_SUPPLIER);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AddGoodActivity.class)
                .putExtra("platform_id", "111").putExtra("platform_path", "数码家电/手机通讯/手机");
        final AddGoodActivity add = Robolectric.buildActivity(AddGoodActivity.class, start).setup().get();
        assertEquals(View.GONE, add.findViewById(R.id.ll_setup_item_8).getVisibility());

        // Each submitShows checks the toast for the first missing field, and the next step
        // supplies exactly that field, so the call order mirrors the order of the form's checks.
        submitShows(add, "请选择【店铺自有分类】");
        // Picker results go straight into onActivityResult with the form's request constants,
        // without opening the pickers.
        result(add, AddGoodActivity.REQUEST_SELF_CAT_TYPE, Activity.RESULT_OK,
                new Intent().putExtra("Self_Cat", new MenuData(11, "手机", false)));
        submitShows(add, "请输入【商品标题】");
        type(add, R.id.et_new_good_title, "检查用商品");
        submitShows(add, "请选择【品牌】");
        result(add, AddGoodActivity.REQUEST_GET_BRAND_TYPE, Activity.RESULT_OK, brand("3", "海信"));
        submitShows(add, "请选择【发布平台】");
        result(add, AddGoodActivity.REQUEST_RELEASE_PLATFORM_CAT, Activity.RESULT_OK, brand("0", "电脑端与手机端"));
        submitShows(add, "请输入【标准售价】");
        type(add, R.id.et_new_good_standard_price, "10");
        submitShows(add, "请输入【总库存】");
        type(add, R.id.et_new_good_store, "5");
        submitShows(add, "请选择【库存计数】");
        result(add, AddGoodActivity.REQUEST_KUCUN_MODE, Activity.RESULT_OK, brand("0", "付款减库存"));
        submitShows(add, "请选择起始时间");
        // The start moves a year ahead while the end stays, so the start lies after the end and
        // the order check fires.
        pickTime(add, R.id.tv_start_time, 1);
        submitShows(add, "请选择截止时间");
        pickTime(add, R.id.tv_end_time, 0);
        submitShows(add, "起始时间应早于截止时间");

        // a real good needs weight and freight instead of the period
        click(add, R.id.sc_switch_is_virtual_good);
        assertEquals(View.VISIBLE, add.findViewById(R.id.ll_real_goods_customer).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.ll_virtual_good_customer).getVisibility());
        submitShows(add, "请输入【重量】");
        type(add, R.id.et_new_good_weight, "1.5");
        submitShows(add, "请选择【运费模板】");
        pickRow(add, R.id.ll_setup_item_4, 0);
        submitShows(add, "请选择【自然属性】");
        HashMap<Integer, MenuData> nature = new HashMap<>();
        nature.put(1, new MenuData(11, "4G", false));
        result(add, AddGoodActivity.REQUEST_NATURE_PROPERTY, 205,
                new Intent().putExtra("selectedListMap", nature));
        submitShows(add, "请选择【销售属性】");
        // Two SKUs with stock 2 each make 4 while the total store is 5, which triggers the sum
        // check. Setting the store to 4 below lets every check pass.
        List<SalePropertyBean> mix = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            MenuData v = new MenuData(41 + i, i == 0 ? "红" : "黑", false);
            v.setKeyMenuId(4);
            SalePropertyBean b = new SalePropertyBean();
            b.setPropertyValueListMix(new ArrayList<MenuData>());
            b.getPropertyValueListMix().add(v);
            b.setSalePrice("10");
            b.setMktPrice("12");
            b.setChengBenPrice("8");
            b.setKuCunNum("2");
            mix.add(b);
        }
        result(add, AddGoodActivity.REQUEST_SALE_PROPERTY, 206, new Intent()
                .putExtra("sale_property_MixList", (Serializable) mix)
                .putExtra("sale_prop_guige", new HashMap<String, Object>()));
        submitShows(add, "【销售属性】中的库存之和应该等于【总库存】");

        // the checks pass; the server refuses a brand of another category and the app shows why
        type(add, R.id.et_new_good_store, "4");
        click(add, R.id.btn_add_goods);
        // The server refuses brand 3 for this category; its text becomes a toast, and no good with
        // this title is stored.
        waitFor(() -> "品牌不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(good("检查用商品"));
    }

    @Test
    public void failedPropertyLoadsAndImageUploadAreShownAndEndTheWait() throws Exception {
        loginAs(AppSP.LOGIN_TYPE_SUPPLIER);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AddGoodActivity.class)
                .putExtra("platform_id", "111").putExtra("platform_path", "数码家电/手机通讯/手机");
        AddGoodActivity add = Robolectric.buildActivity(AddGoodActivity.class, start).setup().get();
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lost.png");
        // The picked image is an empty file.
        image.createNewFile();
        System.setProperty("http.proxyPort", "1");   // nothing answers there
        // Evicting pooled connections stops requests from reusing a connection through the working
        // port, so the new proxy port takes effect.
        ConnectionPool.getDefault().evictAll();
        try {
            for (Class<? extends Activity> cls : java.util.Arrays.asList(PropertyNatureActivity.class, PropertySaleActivity.class)) {
                click(add, cls == PropertyNatureActivity.class ? R.id.ll_setup_item_6 : R.id.ll_setup_item_7);
                final Activity picker = open(add, cls);
                // Each picker finishes itself after its load fails and leaves the network error
                // toast behind.
                waitFor(() -> picker.isFinishing());
                assertEquals("网络异常，请检查网络连接", ShadowToast.getTextOfLatestToast());
                returnTo(add, picker);
            }
            // The sale property label keeps its unset text because the picker returned no data.
            assertEquals("请设置", text(add, R.id.tv_sail_property_name));
            final ImageSelectorView selector = (ImageSelectorView) add.findViewById(R.id.is_add_good_imageSelector);
            result(add, 2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
            // The upload counts as finished with nothing uploaded.
            waitFor(() -> selector.isUplodadedFinished());
            assertTrue(selector.getUplodaded().isEmpty());
        } finally {
            // Restores the proxy port to the value returned by MallApiServer.start, so later tests
            // reach the server again.
            System.setProperty("http.proxyPort", String.valueOf(MallApiServer.start()));
        }
    }
}
