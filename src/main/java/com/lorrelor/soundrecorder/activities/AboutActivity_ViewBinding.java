/*
 * Connects an AboutActivity to its layout. The constructor finds the back row, stores it in the
 * activity's llBack field and routes its debounced clicks to onViewClicked. unbind reverses both
 * steps.
 */
package com.lorrelor.soundrecorder.activities;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrelor.soundrecorder.R;

public class AboutActivity_ViewBinding implements Unbinder {
  public AboutActivity target;

  public View sourceView;

  @UiThread
  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, naming the given field and method, when ll_back is not found in
    // source, so a layout without it fails at bind time.
    view = Utils.findRequiredView(source, R.id.ll_back, "field 'llBack' and method 'onViewClicked'");
    target.llBack = Utils.castView(view, R.id.ll_back, "field 'llBack'", LinearLayout.class);
    sourceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutActivity target = this.target;
    // A second unbind throws here, because the first call cleared target before doing anything
    // else.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llBack = null;

    sourceView.setOnClickListener(null);
    sourceView = null;
  }
}
