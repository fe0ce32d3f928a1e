/*
 * Wires a RecorderActivity to its layout. Nine views are found by id and stored in the activity's
 * public fields, and the five with click handlers forward debounced clicks to onViewClicked(View),
 * which picks the action by view id. unbind nulls the activity fields and then detaches the five
 * listeners through the views kept here.
 */
package com.lorrelor.soundrecorder.activities;

import android.view.View;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionButton;
import com.shuyu.waveview.AudioWaveView;
import com.lorrelor.soundrecorder.R;

public class RecorderActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind. A second call finds it null and throws IllegalStateException.
   */
  public RecorderActivity target;

  /**
   * Kept only for unbind. Because the target's own fields are nulled first, these are the
   * remaining handles to the clickable views.
   */
  public View llSettingsView;

  public View audioWaveView;

  public View btnFlagView;

  public View btnRecordView;

  public View btnSaveView;

  @UiThread
  public RecorderActivity_ViewBinding(final RecorderActivity target, View source) {
    this.target = target;

    View view;
    // The description names the field and method that needed the view. findRequiredView puts it in
    // the error when ll_settings is missing from source.
    view = Utils.findRequiredView(source, R.id.ll_settings, "field 'llSettings' and method 'onViewClicked'");
    target.llSettings = Utils.castView(view, R.id.ll_settings, "field 'llSettings'", LinearLayout.class);
    llSettingsView = view;
    // Each listener captures the final target parameter, so it keeps calling the same activity
    // after this.target is cleared, until unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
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
    // RecorderActivity acts only on this button's click, yet all five clickable views are bound
    // the same way.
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
    // These views have no click handler. They are found and cast in one step, and no extra
    // reference is kept.
    target.llRecord = Utils.findRequiredViewAsType(source, R.id.llRecord, "field 'llRecord'", LinearLayout.class);
    // Cast to Chronometer to match RecorderActivity.mChronometer; any other widget under this id
    // fails the cast here.
    target.mChronometer = Utils.findRequiredViewAsType(source, R.id.chronometer, "field 'mChronometer'", Chronometer.class);
    target.tvQuality = Utils.findRequiredViewAsType(source, R.id.tv_quality, "field 'tvQuality'", TextView.class);
    target.recordingStatusText = Utils.findRequiredViewAsType(source, R.id.recording_status_text, "field 'recordingStatusText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecorderActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llSettings = null;
    target.audioWave = null;
    target.btnFlag = null;
    target.btnRecord = null;
    target.btnSave = null;
    target.llRecord = null;
    target.mChronometer = null;
    target.tvQuality = null;
    target.recordingStatusText = null;

    // Listeners are removed through the kept views, because the activity fields were already
    // nulled above.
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
