package cn.melveren.tvbusiness;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.melveren.tvbusiness.login.LoginActivity;

import java.util.concurrent.Callable;

import mallapi.MallApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the API server replacement runs on 127.0.0.1 and the app reaches it
 * through the JVM's http proxy setting; every test starts from the server's seed state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startServer() {
        MallApiServer.start();
        MallApiServer.reset();
    }

    /**
     * ButterKnife's click debouncer takes clicks again only when the main looper runs once more;
     * the host drops what is pending at the end of a test, so run it here for the next test.
     */
    @After
    public void runPending() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until cond holds (requests answer on OkHttp's threads). */
    protected static void waitFor(Callable<Boolean> cond) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (cond.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in 10 s");
    }

    /** Logs in through LoginActivity as the seed account of that type. */
    protected static void loginAs(String accountType) {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        boolean shop = AppSP.LOGIN_TYPE_SHOP.equals(accountType);
        login.findViewById(shop ? R.id.tv_btn_login_shop : R.id.tv_btn_login_supplier).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.et_login_name)).setText(shop ? "shop01" : "supplier01");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("abc123");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
    }

    /** The list of a ListPagingFragment. */
    protected static RecyclerView list(Fragment f) {
        return (RecyclerView) f.getView().findViewById(R.id.rv_list_paging);
    }

    /** Binds row p through the list's own adapter. */
    @SuppressWarnings("unchecked")
    protected static View bindRow(Fragment f, int p) {
        RecyclerView rv = list(f);
        RecyclerView.Adapter adapter = rv.getAdapter();
        RecyclerView.ViewHolder vh = adapter.createViewHolder(rv, adapter.getItemViewType(p));
        adapter.bindViewHolder(vh, p);
        return vh.itemView;
    }

    protected static String textOf(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
