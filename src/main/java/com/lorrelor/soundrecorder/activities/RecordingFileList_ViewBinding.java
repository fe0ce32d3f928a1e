/*
 * Connects the recording list screen's layout to its fields. The constructor looks up each view by
 * id in the given root and stores it in the target's fields. Clicks on eight of those views go to
 * the target's single onViewClicked handler. The clickable views are also kept here, so unbind can
 * detach their listeners after the target fields have been cleared. The constructor must run after
 * the layout is inflated, and unbind may run only once, since a second call throws.
 */
package com.lorrelor.soundrecorder.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrelor.soundrecorder.R;

public class RecordingFileList_ViewBinding implements Unbinder {
    /**
     * The screen whose fields are filled in. unbind sets it to null, and that null is how a
     * repeated unbind is detected.
     */
    public RecordingFileList target;

    /**
     * Clickable views are held apart from the target's fields so that unbind can still reach them
     * to remove their listeners after those fields are nulled.
     */
    public View viewLlBack;
    public View viewLlSearch;
    public View viewIvPlay;
    public View viewIvMode;
    public View viewIvSpeed;
    public View viewTvShare;
    public View viewTvRename;
    public View viewTvDelete;

    /**
     * Must be called on the main thread with the inflated root view. Every id looked up here must
     * be present in that root, or the lookup fails with an exception that quotes the description
     * string, so removing a view from the layout means removing its binding too.
     */
    @UiThread
    public RecordingFileList_ViewBinding(final RecordingFileList target, View source) {
        this.target = target;

        View view;
        // findRequiredView plus castView is used here instead of findRequiredViewAsType because
        // the raw View is also needed, both to attach the click listener and to keep in
        // viewLlBack.
        view = Utils.findRequiredView(source, R.id.ll_back, "field 'llBack' and method 'onViewClicked'");
        target.llBack = Utils.castView(view, R.id.ll_back, "field 'llBack'", LinearLayout.class);
        viewLlBack = view;
        // The debouncing listener drops a click that arrives while an earlier one is still being
        // handled, so a quick repeat tap should not run onViewClicked twice. The handler tells the
        // buttons apart only by the view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_search, "field 'llSearch' and method 'onViewClicked'");
        target.llSearch = Utils.castView(view, R.id.ll_search, "field 'llSearch'", LinearLayout.class);
        viewLlSearch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // These views get no listener, so findRequiredViewAsType does the lookup and the type
        // check in one call.
        target.mRecordingFileListView = Utils.findRequiredViewAsType(source, R.id.recording_file_list_view, "field 'mRecordingFileListView'", ListView.class);
        target.tvStart = Utils.findRequiredViewAsType(source, R.id.tv_start, "field 'tvStart'", TextView.class);
        target.stateProgressBar = Utils.findRequiredViewAsType(source, R.id.stateProgressBar, "field 'stateProgressBar'", SeekBar.class);
        target.tvEnd = Utils.findRequiredViewAsType(source, R.id.tv_end, "field 'tvEnd'", TextView.class);
        target.ivCenter = Utils.findRequiredViewAsType(source, R.id.iv_center, "field 'ivCenter'", ImageView.class);
        target.rlCd = Utils.findRequiredViewAsType(source, R.id.rl_cd, "field 'rlCd'", RelativeLayout.class);
        target.ivPoint = Utils.findRequiredViewAsType(source, R.id.iv_point, "field 'ivPoint'", ImageView.class);
        target.rlControl = Utils.findRequiredViewAsType(source, R.id.rl_control, "field 'rlControl'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.iv_play, "field 'ivPlay' and method 'onViewClicked'");
        target.ivPlay = Utils.castView(view, R.id.iv_play, "field 'ivPlay'", ImageView.class);
        viewIvPlay = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_mode, "field 'ivMode' and method 'onViewClicked'");
        target.ivMode = Utils.castView(view, R.id.iv_mode, "field 'ivMode'", ImageView.class);
        viewIvMode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_speed, "field 'ivSpeed' and method 'onViewClicked'");
        target.ivSpeed = Utils.castView(view, R.id.iv_speed, "field 'ivSpeed'", ImageView.class);
        viewIvSpeed = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // ivBack and ivSearch are bound as plain fields with no click listener of their own here.
        target.ivBack = Utils.findRequiredViewAsType(source, R.id.ivBack, "field 'ivBack'", ImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.ivSearch = Utils.findRequiredViewAsType(source, R.id.iv_search, "field 'ivSearch'", ImageView.class);
        // Share, rename and delete use the same onViewClicked as the playback and navigation
        // views, so adding a button here also means adding its id to that handler's switch.
        view = Utils.findRequiredView(source, R.id.tv_share, "field 'tvShare' and method 'onViewClicked'");
        target.tvShare = Utils.castView(view, R.id.tv_share, "field 'tvShare'", TextView.class);
        viewTvShare = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_rename, "field 'tvRename' and method 'onViewClicked'");
        target.tvRename = Utils.castView(view, R.id.tv_rename, "field 'tvRename'", TextView.class);
        viewTvRename = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_delete, "field 'tvDelete' and method 'onViewClicked'");
        target.tvDelete = Utils.castView(view, R.id.tv_delete, "field 'tvDelete'", TextView.class);
        viewTvDelete = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.editPanel = Utils.findRequiredViewAsType(source, R.id.edit_panel, "field 'editPanel'", LinearLayout.class);
        target.flBottom = Utils.findRequiredViewAsType(source, R.id.fl_bottom, "field 'flBottom'", FrameLayout.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        RecordingFileList target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling target before anything else makes any second unbind hit the check above and
        // throw, instead of clearing twice.
        this.target = null;

        target.llBack = null;
        target.llSearch = null;
        target.mRecordingFileListView = null;
        target.tvStart = null;
        target.stateProgressBar = null;
        target.tvEnd = null;
        target.ivCenter = null;
        target.rlCd = null;
        target.ivPoint = null;
        target.rlControl = null;
        target.ivPlay = null;
        target.ivMode = null;
        target.ivSpeed = null;
        target.ivBack = null;
        target.tvTitle = null;
        target.ivSearch = null;
        target.tvShare = null;
        target.tvRename = null;
        target.tvDelete = null;
        target.editPanel = null;
        target.flBottom = null;
        target.mEmptyView = null;

        // The anonymous listeners capture target. While they stay attached, a view would keep the
        // screen reachable and could still call onViewClicked after unbinding.
        viewLlBack.setOnClickListener(null);
        viewLlBack = null;
        viewLlSearch.setOnClickListener(null);
        viewLlSearch = null;
        viewIvPlay.setOnClickListener(null);
        viewIvPlay = null;
        viewIvMode.setOnClickListener(null);
        viewIvMode = null;
        viewIvSpeed.setOnClickListener(null);
        viewIvSpeed = null;
        viewTvShare.setOnClickListener(null);
        viewTvShare = null;
        viewTvRename.setOnClickListener(null);
        viewTvRename = null;
        viewTvDelete.setOnClickListener(null);
        viewTvDelete = null;
    }
}
