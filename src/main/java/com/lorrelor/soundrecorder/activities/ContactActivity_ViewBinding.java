/*
 * Binds a ContactActivity's back row. The constructor stores the found LinearLayout in llBack and
 * sends its debounced clicks to onViewClicked. unbind clears that field and the listener.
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

public class ContactActivity_ViewBinding implements Unbinder {
  public ContactActivity target;

  public View sourceView;

  @UiThread
  public ContactActivity_ViewBinding(final ContactActivity target, View source) {
    this.target = target;

    View view;
    // The quoted description ends up in the error message when ll_back is missing from source.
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
    ContactActivity target = this.target;
    // Throws on a second call. target is nulled before the fields are cleared, so any repeat is
    // caught here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llBack = null;

    sourceView.setOnClickListener(null);
    sourceView = null;
  }
}
