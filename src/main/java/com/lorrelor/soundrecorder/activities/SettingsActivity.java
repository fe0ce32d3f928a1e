/*
 * Settings screen for the recorder. It reads the format, the quality and three on/off options from
 * the shared preferences file, shows them in switches and summary rows, and writes each change
 * straight back to that file. Setup is split across the base-class hooks initParams, initView and
 * initData, and initData relies on the values initView loads. Row clicks open list or confirm
 * dialogs whose answers come back through the listener callbacks, matched by request codes 16, 17
 * and 18. Turning mute on may first send the user to the system notification policy access screen,
 * with the flow resuming in onActivityResult under code 12.
 */
package com.lorrelor.soundrecorder.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorrelor.commonlib.base.BaseActivity;
import com.lorrelor.commonlib.dialogs.fragment.ListDialogFragment;
import com.lorrelor.soundrecorder.R;

import unnamed.DialogButtonListener;
import unnamed.PolicyDialogListener;
import unnamed.TipDialogs;

public class SettingsActivity extends BaseActivity implements DialogButtonListener, PolicyDialogListener, CompoundButton.OnCheckedChangeListener {
    @BindView(R.id.ll_back)
    public LinearLayout llBack;
    @BindView(R.id.mute_switch)
    public Switch muteSwitch;
    @BindView(R.id.rl_mute)
    public RelativeLayout rlMute;
    @BindView(R.id.rename_switch)
    public Switch renameSwitch;
    @BindView(R.id.rl_rename)
    public RelativeLayout rlRename;
    @BindView(R.id.notification_switch)
    public Switch notificationSwitch;
    @BindView(R.id.rl_notification)
    public RelativeLayout rlNotification;
    @BindView(R.id.tv_format)
    public TextView tvFormat;
    @BindView(R.id.rl_format)
    public RelativeLayout rlFormat;
    @BindView(R.id.tv_quality)
    public TextView tvQuality;
    @BindView(R.id.rl_quality)
    public RelativeLayout rlQuality;
    @BindView(R.id.rl_restore)
    public RelativeLayout rlRestore;
    @BindView(R.id.rl_privacy)
    public RelativeLayout rlPrivacy;
    @BindView(R.id.rl_about)
    public RelativeLayout rlAbout;
    @BindView(R.id.rl_feedback)
    public RelativeLayout rlFeedback;

    /**
     * Loaded in initView. Every handler below writes through it, so it has to be set before any
     * switch or dialog callback runs.
     */
    public SharedPreferences prefs = null;

    public Context context;
    /**
     * Stored format code, which is one more than its position in the format_file array; for
     * example, 1 is the first entry.
     */
    public int selectedFormat = -1;
    /**
     * Stored quality code. Only the codes 2, 5 and 7 are mapped to list positions 0, 1 and 2.
     */
    public int selectedQuality = -1;
    /**
     * List positions used as the checked item when the dialogs open. refreshSummaries and
     * onListItemSelected keep them in step with the stored codes.
     */
    public int formatIndex = -1;
    public int qualityIndex = -1;
    public boolean muteMode = false;
    public boolean hideNotification = false;
    public boolean renameEnabled = false;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    public void initParams(Bundle savedInstanceState) {
        context = this;
    }

    /**
     * Reads each setting, using a resource default when its key is absent, and sets the switches.
     * The listener is attached only afterwards, so these first setChecked calls don't fire
     * onCheckedChanged and rewrite the preferences.
     */
    @Override
    public void initView() {
        if (prefs == null) {
            prefs = getSharedPreferences("sound_recorder_data", 0);
        }

        selectedFormat = prefs.getInt("selected_recording_format", getResources().getInteger(R.integer.default_format));
        // The same quality key string is used in onPositiveClick and onListItemSelected, and all
        // three must match exactly or reads and writes go to different entries.
        selectedQuality = prefs.getInt("selected_recording_qulity", getResources().getInteger(R.integer.default_quality));
        muteMode = prefs.getBoolean("selected_recording_mute", getResources().getBoolean(R.bool.isMuteMode));
        hideNotification = prefs.getBoolean("selected_recording_notification", getResources().getBoolean(R.bool.isHideNotification));
        renameEnabled = prefs.getBoolean("selected_recording_rename", getResources().getBoolean(R.bool.isRename));

        muteSwitch.setChecked(muteMode);
        notificationSwitch.setChecked(hideNotification);
        renameSwitch.setChecked(renameEnabled);
        muteSwitch.setOnCheckedChangeListener(this);
        notificationSwitch.setOnCheckedChangeListener(this);
        renameSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void initData() {
        refreshSummaries();
    }

    /**
     * Turns the stored codes into list positions and shows the matching array labels. For example,
     * format 2 gives index 1, and quality 5 gives index 1. A quality code other than 2, 5 or 7
     * leaves qualityIndex at its previous value.
     */
    public final void refreshSummaries() {
        formatIndex = selectedFormat - 1;
        tvFormat.setText(getResources().getStringArray(R.array.format_file)[formatIndex]);
        if (selectedQuality == 7)
            qualityIndex = 2;
        if (selectedQuality == 5)
            qualityIndex = 1;
        if (selectedQuality == 2)
            qualityIndex = 0;
        tvQuality.setText(getResources().getStringArray(R.array.quality_file)[qualityIndex]);
    }

    /**
     * Runs when the user returns from the notification policy access screen (request 12). On M and
     * later, the switch is set to whether access was granted and that value is saved; below M,
     * mute is saved as on. If access was granted, setChecked(true) changes nothing and fires no
     * listener, so the explicit save here is what stores it. If access was refused,
     * setChecked(false) fires onCheckedChanged, which also saves false.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 12:
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (notificationManager.isNotificationPolicyAccessGranted()) {
                        muteMode = true;
                        muteSwitch.setChecked(muteMode);
                        prefs.edit().putBoolean("selected_recording_mute", muteMode).apply();
                    }else {
                        muteMode = false;
                        muteSwitch.setChecked(muteMode);
                        prefs.edit().putBoolean("selected_recording_mute", muteMode).apply();
                    }
                }else {
                    muteMode = true;
                    muteSwitch.setChecked(muteMode);
                    prefs.edit().putBoolean("selected_recording_mute", muteMode).apply();
                }
                break;
        }
    }

    /**
     * Restore defaults (request 18) resets every field from resources and refreshes the labels.
     * Only format and quality are written here. The three switches are saved through
     * onCheckedChanged, which setChecked triggers only when a switch actually changes state. A
     * mute switch turned back on this way may open the policy access screen again.
     */
    @Override
    public void onPositiveClick(int requestCode) {
        switch (requestCode){
        case 18:
            selectedFormat = getResources().getInteger(R.integer.default_format);
            selectedQuality = getResources().getInteger(R.integer.default_quality);
            muteMode = getResources().getBoolean(R.bool.isMuteMode);
            hideNotification = getResources().getBoolean(R.bool.isHideNotification);
            renameEnabled = getResources().getBoolean(R.bool.isRename);
            muteSwitch.setChecked(muteMode);
            notificationSwitch.setChecked(hideNotification);
            renameSwitch.setChecked(renameEnabled);
            refreshSummaries();

            prefs.edit()
                    .putInt("selected_recording_format", selectedFormat)
                    .putInt("selected_recording_qulity", selectedQuality)
                    .apply();
            break;
        }
    }

    /**
     * Receives the choice from the list dialogs. Request 16 is quality, whose positions 0, 1 and 2
     * are stored as codes 2, 5 and 7. Request 17 is format, stored as position plus one, so
     * position 0 becomes 1.
     */
    @Override
    public void onListItemSelected(CharSequence text, int position, int requestCode) {
        switch (requestCode) {
            case 16:
                tvQuality.setText(text);
                qualityIndex = position;

                if (position == 0)
                    selectedQuality = 2;
                if (position == 1)
                    selectedQuality = 5;
                if (position == 2)
                    selectedQuality = 7;
                prefs.edit().putInt("selected_recording_qulity", selectedQuality).apply();
                break;

            case 17:
                tvFormat.setText(text);
                formatIndex = position;
                selectedFormat = position + 1;
                prefs.edit().putInt("selected_recording_format", selectedFormat).apply();
                break;
        }
    }

    /**
     * The neutral and negative buttons need no action; cancelling the restore dialog leaves every
     * setting unchanged.
     */
    @Override
    public void onNeutralClick(int requestCode) {

    }

    @Override
    public void onNegativeClick(int requestCode) {

    }

    /**
     * Handles all three switches, including flips made by setChecked elsewhere in this class. On M
     * and later, turning mute on without policy access opens the system access screen instead of
     * saving, and the outcome arrives in onActivityResult while the switch already shows on. In
     * that case apply still runs, with nothing queued.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor = prefs.edit();
        switch (buttonView.getId()){
        case R.id.mute_switch:
            if (isChecked){
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted()) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    startActivityForResult(intent, 12);
                }else {
                    muteMode = isChecked;
                    editor.putBoolean("selected_recording_mute", muteMode);
                }
            }else {
                muteMode = isChecked;
                editor.putBoolean("selected_recording_mute", muteMode);
            }
            break;
        case R.id.notification_switch:
            hideNotification = isChecked;
            editor.putBoolean("selected_recording_notification", hideNotification);
            break;
        case R.id.rename_switch:
            renameEnabled = isChecked;
            editor.putBoolean("selected_recording_rename", renameEnabled);
            break;
        }
        editor.apply();
    }

    /**
     * Tapping a whole settings row flips its switch, and the flip goes through onCheckedChanged,
     * which saves the new value.
     */
    @OnClick({R.id.ll_back, R.id.rl_mute, R.id.rl_rename, R.id.rl_notification, R.id.rl_format, R.id.rl_quality, R.id.rl_restore, R.id.rl_privacy, R.id.rl_about, R.id.rl_feedback, R.id.rl_rate})
    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.rl_mute:
                muteSwitch.setChecked(!muteSwitch.isChecked());
                break;
            case R.id.rl_rename:
                renameSwitch.setChecked(!renameSwitch.isChecked());
                break;
            case R.id.rl_notification:
                notificationSwitch.setChecked(!notificationSwitch.isChecked());
                break;
            case R.id.rl_quality:
                // The quality list opens with the current position checked, and the choice returns
                // to onListItemSelected with request code 16.
                ListDialogFragment.ListDialogBuilder qualityBuilder = ListDialogFragment.createBuilder(SettingsActivity.this, getSupportFragmentManager());
                qualityBuilder.setTitle(getString(R.string.quality));
                qualityBuilder.setItems(getResources().getStringArray(R.array.quality_file));
                ListDialogFragment.ListDialogBuilder qualityDialog = qualityBuilder.setRequestCode(16);
                qualityDialog.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                qualityDialog.setConfirmButtonText(R.string.button_ok);
                qualityDialog.setCheckedItems(new int[]{qualityIndex});
                qualityDialog.show();
                break;
            case R.id.rl_format:
                // Same as the quality row: the format list reports back with request code 17.
                ListDialogFragment.ListDialogBuilder formatDialog = ListDialogFragment.createBuilder(SettingsActivity.this, getSupportFragmentManager());
                formatDialog.setTitle(getString(R.string.format));
                formatDialog.setItems(getResources().getStringArray(R.array.format_file));
                formatDialog.setRequestCode(17);
                formatDialog.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                formatDialog.setConfirmButtonText(R.string.button_ok);
                formatDialog.setCheckedItems(new int[]{formatIndex});
                formatDialog.show();
                break;
            case R.id.rl_restore:
                // The positive button comes back to onPositiveClick with request code 18.
                TipDialogs.TipDialogBuilder restoreDialog = TipDialogs.createBuilder(SettingsActivity.this, getSupportFragmentManager());
                restoreDialog.setTitle(R.string.restore_title);
                restoreDialog.setMessage(R.string.restore_content);
                restoreDialog.setPositiveButtonText(R.string.button_ok);
                restoreDialog.setNegativeButtonText(R.string.cancel);
                restoreDialog.setRequestCode(18).show();
                break;
            case R.id.rl_privacy:
                // Opens the privacy page with a view intent. When no app can show it, a toast is
                // shown instead of letting the exception escape.
                try {
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse("https://recorder-app.example/privacy.html");
                    intent.setData(uri);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, getResources().getString(R.string.application_not_found), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
            case R.id.rl_about:
                //Start AboutActivity
                AboutActivity.start(SettingsActivity.this);
                break;
            case R.id.rl_rate:
                break;
            case R.id.rl_feedback:
                // Sends a prefilled feedback mail. The message/rfc822 type targets mail apps, and
                // the chooser lets the user pick one each time.
                Intent Email = new Intent(Intent.ACTION_SEND);
                Email.setType("message/rfc822");
                Email.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@recorder-app.example" });
                Email.putExtra(Intent.EXTRA_SUBJECT, "Hi, This is a feedback mail.");
                Email.putExtra(Intent.EXTRA_TEXT, "Did you get this mail? if so please reply back");
                startActivity(Intent.createChooser(Email, "Choose an Email Client"));
                break;
        }
    }
}
