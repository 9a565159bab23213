/*
 * Binds EditPropertySaleActivity's views when bind runs. It finds the property list view by id and
 * casts it into the activity's field. It also gives the back and done buttons debounced click
 * listeners that both forward to onClickTemp. unbind clears only the list field; the listeners
 * stay attached.
 */
package cn.melveren.tvbusiness.goods;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.melveren.tvbusiness.R;

public class EditPropertySaleActivity$$ViewBinder<T extends cn.melveren.tvbusiness.goods.EditPropertySaleActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the layout lacks this id, so the activity's layout must contain
    // all three ids used here.
    view = finder.findRequiredView(source, R.id.fpl_rv_list_property_list, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.fpl_rv_list_property_list, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.rl_back_btn, "method 'onClickTemp'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClickTemp(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rl_done_btn, "method 'onClickTemp'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClickTemp(p0);
        }
      });
  }

  @Override public void unbind(T target) {
    target.mListView = null;
  }
}
