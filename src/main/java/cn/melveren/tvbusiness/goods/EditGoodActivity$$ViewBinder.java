/*
 * Connects EditGoodActivity's fields to views in its layout and routes clicks to a single handler.
 * bind looks up each id with findRequiredView, casts the view to the field's declared type with
 * castView and stores it on the target. For fourteen views it also installs a
 * DebouncingOnClickListener that forwards the clicked view to target.onClickTemp. Ten of those
 * clickable views, such as the back button and the setup rows, are never stored in a field. unbind
 * clears the 33 view fields but leaves the click listeners in place, and bind needs the activity's
 * content view already set because every lookup is required.
 */
package cn.melveren.tvbusiness.goods;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.melveren.tvbusiness.R;

/**
 * T is bounded to EditGoodActivity so the binder can assign its view fields and call onClickTemp
 * directly, which means those members cannot be private.
 */
public class EditGoodActivity$$ViewBinder<T extends cn.melveren.tvbusiness.goods.EditGoodActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * target is final because the anonymous listeners below capture it; source is the object the
   * finder searches for each id.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One variable is reused for every lookup, so each setOnClickListener must directly follow the
    // lookup of the view it belongs to.
    View view;
    // The quoted description names the member waiting for this view; ButterKnife puts it into the
    // exception it throws when the id is absent from the layout, so a missing R.id.sv_root_view
    // fails here at bind time rather than as a later null.
    view = finder.findRequiredView(source, R.id.sv_root_view, "field 'rootScrollView'");
    // castView checks the found view against rootScrollView's declared type and fails with the
    // same description on a mismatch.
    target.rootScrollView = finder.castView(view, R.id.sv_root_view, "field 'rootScrollView'");
    view = finder.findRequiredView(source, R.id.is_add_good_imageSelector, "field 'imageSelector'");
    target.imageSelector = finder.castView(view, R.id.is_add_good_imageSelector, "field 'imageSelector'");
    view = finder.findRequiredView(source, R.id.tv_release_platform_name, "field 'releasePlatformTv'");
    target.releasePlatformTv = finder.castView(view, R.id.tv_release_platform_name, "field 'releasePlatformTv'");
    view = finder.findRequiredView(source, R.id.tv_brand_type_name, "field 'brandTypeName'");
    target.brandTypeName = finder.castView(view, R.id.tv_brand_type_name, "field 'brandTypeName'");
    view = finder.findRequiredView(source, R.id.tv_self_cat_name, "field 'selfCatName'");
    target.selfCatName = finder.castView(view, R.id.tv_self_cat_name, "field 'selfCatName'");
    view = finder.findRequiredView(source, R.id.tv_freight_name, "field 'freightName'");
    target.freightName = finder.castView(view, R.id.tv_freight_name, "field 'freightName'");
    view = finder.findRequiredView(source, R.id.tv_platform_cat_path, "field 'platformPathTv'");
    target.platformPathTv = finder.castView(view, R.id.tv_platform_cat_path, "field 'platformPathTv'");
    view = finder.findRequiredView(source, R.id.tv_jian_kucun_way, "field 'kuCunModeTv'");
    target.kuCunModeTv = finder.castView(view, R.id.tv_jian_kucun_way, "field 'kuCunModeTv'");
    view = finder.findRequiredView(source, R.id.ll_real_goods_customer, "field 'realGoodCustomer'");
    target.realGoodCustomer = finder.castView(view, R.id.ll_real_goods_customer, "field 'realGoodCustomer'");
    // This row is both stored in suppilerNameLL and made clickable, which the description records
    // as a field plus a method.
    view = finder.findRequiredView(source, R.id.ll_setup_item_8, "field 'suppilerNameLL' and method 'onClickTemp'");
    target.suppilerNameLL = finder.castView(view, R.id.ll_setup_item_8, "field 'suppilerNameLL'");
    // DebouncingOnClickListener ignores further clicks on any bound view until its re-enable runs
    // on the main thread, so a fast double tap calls onClickTemp once; every listener calls that
    // same method, so it must tell views apart by id.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // p0 is the clicked view itself, so onClickTemp receives the row and can switch on its
          // id.
          target.onClickTemp(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_virtual_good_customer, "field 'virtualGoodPeriodLL'");
    target.virtualGoodPeriodLL = finder.castView(view, R.id.ll_virtual_good_customer, "field 'virtualGoodPeriodLL'");
    // The switch is stored as a field, and a click on it reaches onClickTemp through the same path
    // as the rows.
    view = finder.findRequiredView(source, R.id.sc_switch_is_virtual_good, "field 'virtualGoodSwitch' and method 'onClickTemp'");
    target.virtualGoodSwitch = finder.castView(view, R.id.sc_switch_is_virtual_good, "field 'virtualGoodSwitch'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickTemp(p0);
        }
      });
    // Both time fields are clickable text views; each click forwards to onClickTemp with
    // R.id.tv_start_time or R.id.tv_end_time as the id.
    view = finder.findRequiredView(source, R.id.tv_start_time, "field 'startTimeTv' and method 'onClickTemp'");
    target.startTimeTv = finder.castView(view, R.id.tv_start_time, "field 'startTimeTv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickTemp(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_end_time, "field 'endTimeTv' and method 'onClickTemp'");
    target.endTimeTv = finder.castView(view, R.id.tv_end_time, "field 'endTimeTv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickTemp(p0);
        }
      });
    // From here through newWeightEt the views are only stored; none of them gets a listener.
    view = finder.findRequiredView(source, R.id.tv_rich_text, "field 'richEditorTv'");
    target.richEditorTv = finder.castView(view, R.id.tv_rich_text, "field 'richEditorTv'");
    view = finder.findRequiredView(source, R.id.tv_nature_property_name, "field 'naturePropTv'");
    target.naturePropTv = finder.castView(view, R.id.tv_nature_property_name, "field 'naturePropTv'");
    view = finder.findRequiredView(source, R.id.tv_sail_property_name, "field 'salePropTv'");
    target.salePropTv = finder.castView(view, R.id.tv_sail_property_name, "field 'salePropTv'");
    view = finder.findRequiredView(source, R.id.tv_suppiler_name, "field 'suppilerNameTv'");
    target.suppilerNameTv = finder.castView(view, R.id.tv_suppiler_name, "field 'suppilerNameTv'");
    view = finder.findRequiredView(source, R.id.tv_label_yes, "field 'yesLabelTv'");
    target.yesLabelTv = finder.castView(view, R.id.tv_label_yes, "field 'yesLabelTv'");
    view = finder.findRequiredView(source, R.id.tv_label_no, "field 'noLabelTv'");
    target.noLabelTv = finder.castView(view, R.id.tv_label_no, "field 'noLabelTv'");
    view = finder.findRequiredView(source, R.id.rl_add_good_title, "field 'titleBarRootLayout'");
    target.titleBarRootLayout = finder.castView(view, R.id.rl_add_good_title, "field 'titleBarRootLayout'");
    view = finder.findRequiredView(source, R.id.ll_add_good, "field 'commitLayout'");
    target.commitLayout = finder.castView(view, R.id.ll_add_good, "field 'commitLayout'");
    view = finder.findRequiredView(source, R.id.root_content_layout, "field 'contentRootLayout'");
    target.contentRootLayout = finder.castView(view, R.id.root_content_layout, "field 'contentRootLayout'");
    view = finder.findRequiredView(source, R.id.et_new_good_title, "field 'newGoodTitleEt'");
    target.newGoodTitleEt = finder.castView(view, R.id.et_new_good_title, "field 'newGoodTitleEt'");
    view = finder.findRequiredView(source, R.id.et_new_good_sub_title, "field 'newGoodSubTitleEt'");
    target.newGoodSubTitleEt = finder.castView(view, R.id.et_new_good_sub_title, "field 'newGoodSubTitleEt'");
    view = finder.findRequiredView(source, R.id.et_new_good_huohao, "field 'newGoodHuoHaoEt'");
    target.newGoodHuoHaoEt = finder.castView(view, R.id.et_new_good_huohao, "field 'newGoodHuoHaoEt'");
    view = finder.findRequiredView(source, R.id.et_new_qrcode, "field 'newQrcodeEt'");
    target.newQrcodeEt = finder.castView(view, R.id.et_new_qrcode, "field 'newQrcodeEt'");
    view = finder.findRequiredView(source, R.id.et_new_good_standard_price, "field 'newStandardPriceEt'");
    target.newStandardPriceEt = finder.castView(view, R.id.et_new_good_standard_price, "field 'newStandardPriceEt'");
    view = finder.findRequiredView(source, R.id.et_new_good_store, "field 'newStoreEt'");
    target.newStoreEt = finder.castView(view, R.id.et_new_good_store, "field 'newStoreEt'");
    view = finder.findRequiredView(source, R.id.et_new_good_market_price, "field 'newMktPriceEt'");
    target.newMktPriceEt = finder.castView(view, R.id.et_new_good_market_price, "field 'newMktPriceEt'");
    view = finder.findRequiredView(source, R.id.et_new_good_chengben, "field 'newChengBenPriceEt'");
    target.newChengBenPriceEt = finder.castView(view, R.id.et_new_good_chengben, "field 'newChengBenPriceEt'");
    view = finder.findRequiredView(source, R.id.et_new_good_use_hint, "field 'newUseHintEt'");
    target.newUseHintEt = finder.castView(view, R.id.et_new_good_use_hint, "field 'newUseHintEt'");
    view = finder.findRequiredView(source, R.id.et_new_good_weight, "field 'newWeightEt'");
    target.newWeightEt = finder.castView(view, R.id.et_new_good_weight, "field 'newWeightEt'");
    // The back button has no field: it is looked up only to attach the click forward, so unbind
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.rl_back_btn, "method 'onClickTemp'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickTemp(p0);
        }
      });
    // The setup rows from here on are click-only too; rl_setup_item_3 and ll_setup_item_3 are two
    // different ids, and both reach onClickTemp.
    view = finder.findRequiredView(source, R.id.rl_setup_item_2, "method 'onClickTemp'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickTemp(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_setup_item_3, "method 'onClickTemp'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickTemp(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_setup_item_4, "method 'onClickTemp'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickTemp(p0);
        }
      });
    // btn_add_goods also goes through onClickTemp rather than a handler of its own.
    view = finder.findRequiredView(source, R.id.btn_add_goods, "method 'onClickTemp'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickTemp(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_setup_item_5, "method 'onClickTemp'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickTemp(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_setup_item_6, "method 'onClickTemp'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickTemp(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_setup_item_7, "method 'onClickTemp'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickTemp(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rl_setup_item_3, "method 'onClickTemp'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickTemp(p0);
        }
      });
    // Last click target; with it, ten views are click-only and four are both fields and click
    // targets.
    view = finder.findRequiredView(source, R.id.tuwenmiaoshu, "method 'onClickTemp'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickTemp(p0);
        }
      });
  }

  /**
   * Nulls each field assigned in bind; the click-only views have no field, and no listener is
   * removed, so each listener holding target stays on its view until that view is released.
   */
  @Override public void unbind(T target) {
    target.rootScrollView = null;
    target.imageSelector = null;
    target.releasePlatformTv = null;
    target.brandTypeName = null;
    target.selfCatName = null;
    target.freightName = null;
    target.platformPathTv = null;
    target.kuCunModeTv = null;
    target.realGoodCustomer = null;
    target.suppilerNameLL = null;
    target.virtualGoodPeriodLL = null;
    target.virtualGoodSwitch = null;
    target.startTimeTv = null;
    target.endTimeTv = null;
    target.richEditorTv = null;
    target.naturePropTv = null;
    target.salePropTv = null;
    target.suppilerNameTv = null;
    target.yesLabelTv = null;
    target.noLabelTv = null;
    target.titleBarRootLayout = null;
    target.commitLayout = null;
    target.contentRootLayout = null;
    target.newGoodTitleEt = null;
    target.newGoodSubTitleEt = null;
    target.newGoodHuoHaoEt = null;
    target.newQrcodeEt = null;
    target.newStandardPriceEt = null;
    target.newStoreEt = null;
    target.newMktPriceEt = null;
    target.newChengBenPriceEt = null;
    target.newUseHintEt = null;
    // After unbind these fields read null, so activity code that can still run afterwards must not
    // touch them.
    target.newWeightEt = null;
  }
}
