/*
 * Wires a MainActivity to its layout by finding twelve views by id and storing each in the
 * matching activity field. Five of them also forward debounced clicks to the single
 * onViewClicked(View), which tells them apart by the view it receives. Those five are kept in
 * their own fields, so unbind can detach their listeners after every activity field has been
 * nulled. source must already contain all twelve ids, and unbind can succeed only once.
 */
package com.lorrelor.soundrecorder.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionButton;
import com.shuyu.waveview.AudioWaveView;
import com.lorrelor.soundrecorder.R;
import com.lorrelor.soundrecorder.view.TimerUpdateView;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which makes any later unbind throw IllegalStateException.
   */
  public MainActivity target;

  /**
   * This field and the four *View fields below exist only so unbind can reach the clickable views
   * after the activity's own fields are cleared.
   */
  public View llSettingsView;

  public View audioWaveView;

  public View btnFlagView;

  public View btnRecordView;

  public View btnSaveView;

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws with its quoted description when the id is absent, so a single
    // missing view stops the whole bind.
    view = Utils.findRequiredView(source, R.id.ll_settings, "field 'llSettings' and method 'onViewClicked'");
    target.llSettings = Utils.castView(view, R.id.ll_settings, "field 'llSettings'", LinearLayout.class);
    llSettingsView = view;
    // DebouncingOnClickListener ignores a click that arrives before its posted re-enable has run,
    // so rapid repeated taps reach onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // ivSettings has no click handler, so the typed lookup is used and no extra reference is kept
    // for unbind.
    target.ivSettings = Utils.findRequiredViewAsType(source, R.id.iv_settings, "field 'ivSettings'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.audioWave, "field 'audioWave' and method 'onViewClicked'");
    target.audioWave = Utils.castView(view, R.id.audioWave, "field 'audioWave'", AudioWaveView.class);
    audioWaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFlag, "field 'btnFlag' and method 'onViewClicked'");
    target.btnFlag = Utils.castView(view, R.id.btnFlag, "field 'btnFlag'", FloatingActionButton.class);
    btnFlagView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRecord, "field 'btnRecord' and method 'onViewClicked'");
    target.btnRecord = Utils.castView(view, R.id.btnRecord, "field 'btnRecord'", FloatingActionButton.class);
    btnRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSave, "field 'btnSave' and method 'onViewClicked'");
    target.btnSave = Utils.castView(view, R.id.btnSave, "field 'btnSave'", FloatingActionButton.class);
    btnSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views without handlers are found and cast in one step. unbind only nulls their activity
    // fields.
    target.llRecord = Utils.findRequiredViewAsType(source, R.id.llRecord, "field 'llRecord'", LinearLayout.class);
    target.mChronometer = Utils.findRequiredViewAsType(source, R.id.chronometer, "field 'mChronometer'", TextView.class);
    target.tvQuality = Utils.findRequiredViewAsType(source, R.id.tv_quality, "field 'tvQuality'", TextView.class);
    target.recordingStatusText = Utils.findRequiredViewAsType(source, R.id.recording_status_text, "field 'recordingStatusText'", TextView.class);
    // The view with id time is cast to TimerUpdateView, so the layout must hold that widget type
    // under this id or the cast fails here.
    target.timerUpdateView = Utils.findRequiredViewAsType(source, R.id.time, "field 'timerUpdateView'", TimerUpdateView.class);
    target.rlTop = Utils.findRequiredViewAsType(source, R.id.ll_top, "field 'rlTop'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All twelve fields are nulled, matching the twelve assignments in the constructor.
    target.llSettings = null;
    target.ivSettings = null;
    target.audioWave = null;
    target.btnFlag = null;
    target.btnRecord = null;
    target.btnSave = null;
    target.llRecord = null;
    target.mChronometer = null;
    target.tvQuality = null;
    target.recordingStatusText = null;
    target.timerUpdateView = null;
    target.rlTop = null;

    // The anonymous listeners capture the final target parameter. Clearing them drops the views'
    // last path back to the activity.
    llSettingsView.setOnClickListener(null);
    llSettingsView = null;
    audioWaveView.setOnClickListener(null);
    audioWaveView = null;
    btnFlagView.setOnClickListener(null);
    btnFlagView = null;
    btnRecordView.setOnClickListener(null);
    btnRecordView = null;
    btnSaveView.setOnClickListener(null);
    btnSaveView = null;
  }
}
