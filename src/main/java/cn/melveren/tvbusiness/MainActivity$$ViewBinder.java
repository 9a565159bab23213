/*
 * Connects MainActivity's annotated view fields and its single click handler to the inflated
 * layout. bind looks up each view in the source by resource id, casts six of them into the
 * target's fields, and attaches listeners to thirteen views that all forward to onClickBind, which
 * tells the views apart by id. unbind clears the six fields again. bind has to run after the
 * activity has set its content view, because a lookup fails when the view is absent.
 */
package cn.melveren.tvbusiness;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Main页面
 */
public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * MainActivity calls ButterKnife.bind again each time it swaps layouts on a theme change, so
   * this re-points the fields at the new views and attaches listeners to the new instances. The
   * description string passed with each lookup names the field or method in ButterKnife's error if
   * the view is missing or of the wrong type.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_today_order_num, "field 'todayOrderNumTv'");
    target.todayOrderNumTv = finder.castView(view, R.id.tv_today_order_num, "field 'todayOrderNumTv'");
    view = finder.findRequiredView(source, R.id.tv_all_order_num, "field 'allOrderSumTv'");
    target.allOrderSumTv = finder.castView(view, R.id.tv_all_order_num, "field 'allOrderSumTv'");
    view = finder.findRequiredView(source, R.id.tv_quan_num, "field 'quanSumTv'");
    target.quanSumTv = finder.castView(view, R.id.tv_quan_num, "field 'quanSumTv'");
    // The refresh button is both kept in a field and made clickable, so one lookup serves the cast
    // and the listener.
    view = finder.findRequiredView(source, R.id.iv_update_btn, "field 'webviewUpdateBtn' and method 'onClickBind'");
    target.webviewUpdateBtn = finder.castView(view, R.id.iv_update_btn, "field 'webviewUpdateBtn'");
    // DebouncingOnClickListener drops a click that comes before clicks are re-enabled after the
    // previous one, so a quick double tap does not open two screens or send two requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBind(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_title_name, "field 'businessTitleTv'");
    target.businessTitleTv = finder.castView(view, R.id.tv_title_name, "field 'businessTitleTv'");
    view = finder.findRequiredView(source, R.id.ll_webview_container, "field 'llwebViewContainer'");
    target.llwebViewContainer = finder.castView(view, R.id.ll_webview_container, "field 'llwebViewContainer'");
    // From here on the views are only click targets: no field keeps them, so unbind has nothing to
    // clear for them.
    view = finder.findRequiredView(source, R.id.rl_item_smscode_check, "method 'onClickBind'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBind(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_item_scan_check, "method 'onClickBind'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBind(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_item_goods_manage, "method 'onClickBind'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBind(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_item_orders_manage, "method 'onClickBind'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBind(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_personal_center_btn, "method 'onClickBind'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBind(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_im_sms_btn, "method 'onClickBind'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBind(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_test_gauge1, "method 'onClickBind'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBind(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_test_gauge2, "method 'onClickBind'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBind(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_test_gauge3, "method 'onClickBind'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBind(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_today_quan, "method 'onClickBind'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBind(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_all_order, "method 'onClickBind'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBind(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_today_order, "method 'onClickBind'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBind(p0);
      }
    });
  }

  /**
   * Only the six fields set in bind are nulled; the click listeners attached there are not
   * removed.
   */
  @Override
  public void unbind(T target) {
    target.todayOrderNumTv = null;
    target.allOrderSumTv = null;
    target.quanSumTv = null;
    target.webviewUpdateBtn = null;
    target.businessTitleTv = null;
    target.llwebViewContainer = null;
  }
}
