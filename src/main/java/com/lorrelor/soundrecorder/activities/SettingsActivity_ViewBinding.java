/*
 * Binds the settings screen's layout to its fields and sends clicks on eleven views to the
 * screen's onViewClicked handler. The constructor looks up each id in the inflated root, assigns
 * the view to the matching target field, and also keeps each clickable view here. Keeping them
 * lets unbind detach their listeners later. Switches and text labels get fields only, because the
 * screen handles their changes itself. unbind clears everything and may be called only once.
 */
package com.lorrelor.soundrecorder.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrelor.soundrecorder.R;

public class SettingsActivity_ViewBinding implements Unbinder {
    /**
     * unbind sets this to null, which makes a repeated unbind throw.
     */
    public SettingsActivity target;

    /**
     * Held apart from the target's fields so that listeners can still be removed after those
     * fields are cleared. viewRlRate is the only reference to that row, since the screen has no
     * field for it.
     */
    public View viewLlBack;
    public View viewRlMute;
    public View viewRlRename;
    public View viewRlNotification;
    public View viewRlFormat;
    public View viewRlQuality;
    public View viewRlRestore;
    public View viewRlPrivacy;
    public View viewRlAbout;
    public View viewRlFeedback;
    public View viewRlRate;

    /**
     * Needs the main thread and a root that contains every id looked up below. A missing id makes
     * the lookup throw with the quoted description, so the layout and these bindings must change
     * together.
     */
    @UiThread
    public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.ll_back, "field 'llBack' and method 'onViewClicked'");
        target.llBack = Utils.castView(view, R.id.ll_back, "field 'llBack'", LinearLayout.class);
        viewLlBack = view;
        // A second click delivered before the first one is handled is ignored. This keeps a fast
        // double tap from, for instance, opening two dialogs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The switches get no listener here. The screen attaches its own checked-change listener
        // after it has read the stored values.
        target.muteSwitch = Utils.findRequiredViewAsType(source, R.id.mute_switch, "field 'muteSwitch'", Switch.class);
        // The row, not the switch, carries the click, and the handler flips the switch inside it.
        view = Utils.findRequiredView(source, R.id.rl_mute, "field 'rlMute' and method 'onViewClicked'");
        target.rlMute = Utils.castView(view, R.id.rl_mute, "field 'rlMute'", RelativeLayout.class);
        viewRlMute = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.renameSwitch = Utils.findRequiredViewAsType(source, R.id.rename_switch, "field 'renameSwitch'", Switch.class);
        view = Utils.findRequiredView(source, R.id.rl_rename, "field 'rlRename' and method 'onViewClicked'");
        target.rlRename = Utils.castView(view, R.id.rl_rename, "field 'rlRename'", RelativeLayout.class);
        viewRlRename = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.notificationSwitch = Utils.findRequiredViewAsType(source, R.id.notification_switch, "field 'notificationSwitch'", Switch.class);
        view = Utils.findRequiredView(source, R.id.rl_notification, "field 'rlNotification' and method 'onViewClicked'");
        target.rlNotification = Utils.castView(view, R.id.rl_notification, "field 'rlNotification'", RelativeLayout.class);
        viewRlNotification = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.tvFormat = Utils.findRequiredViewAsType(source, R.id.tv_format, "field 'tvFormat'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rl_format, "field 'rlFormat' and method 'onViewClicked'");
        target.rlFormat = Utils.castView(view, R.id.rl_format, "field 'rlFormat'", RelativeLayout.class);
        viewRlFormat = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.tvQuality = Utils.findRequiredViewAsType(source, R.id.tv_quality, "field 'tvQuality'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rl_quality, "field 'rlQuality' and method 'onViewClicked'");
        target.rlQuality = Utils.castView(view, R.id.rl_quality, "field 'rlQuality'", RelativeLayout.class);
        viewRlQuality = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_restore, "field 'rlRestore' and method 'onViewClicked'");
        target.rlRestore = Utils.castView(view, R.id.rl_restore, "field 'rlRestore'", RelativeLayout.class);
        viewRlRestore = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_privacy, "field 'rlPrivacy' and method 'onViewClicked'");
        target.rlPrivacy = Utils.castView(view, R.id.rl_privacy, "field 'rlPrivacy'", RelativeLayout.class);
        viewRlPrivacy = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_about, "field 'rlAbout' and method 'onViewClicked'");
        target.rlAbout = Utils.castView(view, R.id.rl_about, "field 'rlAbout'", RelativeLayout.class);
        viewRlAbout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_feedback, "field 'rlFeedback' and method 'onViewClicked'");
        target.rlFeedback = Utils.castView(view, R.id.rl_feedback, "field 'rlFeedback'", RelativeLayout.class);
        viewRlFeedback = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The rate row is bound only for its click, so the description names the method alone
        // because there is no field to fill.
        view = Utils.findRequiredView(source, R.id.rl_rate, "method 'onViewClicked'");
        viewRlRate = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SettingsActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the rest so that a second unbind throws at the check above.
        this.target = null;

        target.llBack = null;
        target.muteSwitch = null;
        target.rlMute = null;
        target.renameSwitch = null;
        target.rlRename = null;
        target.notificationSwitch = null;
        target.rlNotification = null;
        target.tvFormat = null;
        target.rlFormat = null;
        target.tvQuality = null;
        target.rlQuality = null;
        target.rlRestore = null;
        target.rlPrivacy = null;
        target.rlAbout = null;
        target.rlFeedback = null;

        // The anonymous listeners hold the screen. Removing them stops the views from calling into
        // it and from keeping it in memory after unbinding.
        viewLlBack.setOnClickListener(null);
        viewLlBack = null;
        viewRlMute.setOnClickListener(null);
        viewRlMute = null;
        viewRlRename.setOnClickListener(null);
        viewRlRename = null;
        viewRlNotification.setOnClickListener(null);
        viewRlNotification = null;
        viewRlFormat.setOnClickListener(null);
        viewRlFormat = null;
        viewRlQuality.setOnClickListener(null);
        viewRlQuality = null;
        viewRlRestore.setOnClickListener(null);
        viewRlRestore = null;
        viewRlPrivacy.setOnClickListener(null);
        viewRlPrivacy = null;
        viewRlAbout.setOnClickListener(null);
        viewRlAbout = null;
        viewRlFeedback.setOnClickListener(null);
        viewRlFeedback = null;
        viewRlRate.setOnClickListener(null);
        viewRlRate = null;
    }
}
