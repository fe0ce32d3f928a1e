/*
 * Drives the settings screen through Robolectric and checks each control against the
 * shared-preferences file sound_recorder_data. The screen writes that file on clicks and reads it
 * back when a fresh instance opens. Each test builds its own activity with open(), and a second
 * open() proves persistence because the new instance has only what was stored. Switches and rows
 * toggle booleans, the two list rows go through a list dialog fragment (click, tick, confirm), and
 * restore goes through a confirmation dialog. Notification-policy access is set on the shadow
 * NotificationManager before opening wherever mute is touched, since mute depends on it.
 */
package com.lorrelor.soundrecorder.activities;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.lorrelor.commonlib.dialogs.fragment.ListDialogFragment;
import com.lorrelor.soundrecorder.Host;
import com.lorrelor.soundrecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import unnamed.TipDialogs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reading the activity's own preferences file directly lets each test check what a click
     * stored without going through the UI.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("sound_recorder_data", Context.MODE_PRIVATE);

    /**
     * setup() runs create, start, resume and visible, so the views are laid out and clickable and
     * any stored values are already bound to them.
     */
    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Grants or withdraws do-not-disturb policy access on the shadow NotificationManager; the mute
     * tests rely on the activity checking this on click and again when the access screen returns.
     */
    private void policyAccess(boolean granted) {
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(granted);
    }

    /**
     * The dialog fragment the last click showed, checked for its request code.
     */
    private static AlertDialog dialog(SettingsActivity settings, String tag, String codeKey, int code) {
        // If no fragment has this tag the cast yields null and the next line throws, failing the
        // test; requireArguments also throws if the fragment carries no arguments.
        DialogFragment fragment = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(tag);
        assertEquals(code, fragment.requireArguments().getInt(codeKey));
        return (AlertDialog) fragment.getDialog();
    }

    /**
     * Opens a list row, ticks the item at position and confirms.
     */
    private static void choose(SettingsActivity settings, int row, int code, int position) {
        Host.click(settings.findViewById(row));
        AlertDialog list = dialog(settings, ListDialogFragment.TAG, ListDialogFragment.ARG_REQUEST_CODE, code);
        // With a null view this runs the ListView's own item-click path for the position, as a tap
        // would, and the id argument is simply set equal to the position.
        list.getListView().performItemClick(null, position, position);
        // The tests read prefs straight after this returns, so the choice must be stored by the
        // time the positive button is handled.
        Host.click(list.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void switchesAndRowsStoreValuesThatComeBackOnReopen() {
        // With access granted, clicking mute toggles it directly instead of opening the
        // policy-access screen.
        policyAccess(true);
        SettingsActivity settings = open();
        // On a fresh preferences file each switch starts off, so one click turns it on and stores
        // true.
        Host.click(settings.muteSwitch);
        Host.click(settings.renameSwitch);
        Host.click(settings.notificationSwitch);
        assertTrue(prefs.getBoolean("selected_recording_mute", false));
        assertTrue(prefs.getBoolean("selected_recording_rename", false));
        assertTrue(prefs.getBoolean("selected_recording_notification", false));
        // A row click flips the same preference as its switch, so mute and rename go back to
        // false.
        Host.click(settings.rlMute);
        Host.click(settings.rlRename);
        assertFalse(prefs.getBoolean("selected_recording_mute", true));
        assertFalse(prefs.getBoolean("selected_recording_rename", true));
        // Rename is flipped again to true so the reopen check sees a mix: mute false, rename true,
        // notification false.
        Host.click(settings.rlRename);
        Host.click(settings.rlNotification);
        assertFalse(prefs.getBoolean("selected_recording_notification", true));

        // A new instance has only the stored values to go on, so its switch states show the
        // preferences are read back on open.
        SettingsActivity reopened = open();
        assertFalse(reopened.muteSwitch.isChecked());
        assertTrue(reopened.renameSwitch.isChecked());
        assertFalse(reopened.notificationSwitch.isChecked());
    }

    @Test
    public void muteWithoutPolicyAccessAsksAndKeepsTheResult() {
        // Without policy access a mute click must not toggle anything; it asks the system for
        // access instead.
        policyAccess(false);
        SettingsActivity settings = open();
        ShadowActivity shadow = shadowOf(settings);
        Host.click(settings.rlMute);
        // The access screen is started for result with request code 12, which ties the answer back
        // to mute.
        ShadowActivity.IntentForResult ask = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, ask.intent.getAction());
        assertEquals(12, ask.requestCode);
        // Nothing is written before the answer comes back.
        assertFalse(prefs.contains("selected_recording_mute"));
        shadow.receiveResult(ask.intent, 0, null); // back without granting
        // The result code is 0 both times; the outcome depends on whether access is granted when
        // the result arrives, so here the switch stays off and false is stored.
        assertFalse(settings.muteSwitch.isChecked());
        assertFalse(prefs.getBoolean("selected_recording_mute", true));

        Host.click(settings.muteSwitch);
        ask = shadow.getNextStartedActivityForResult();
        // Access is granted while the system screen is open, so the same result code 0 now turns
        // mute on and stores true.
        policyAccess(true);
        shadow.receiveResult(ask.intent, 0, null);
        assertTrue(settings.muteSwitch.isChecked());
        assertTrue(prefs.getBoolean("selected_recording_mute", false));
    }

    @Test
    public void qualityAndFormatListsMapPositionsToStoredValues() {
        SettingsActivity settings = open();
        // Quality positions 0, 1 and 2 store 2, 5 and 7, and the row label shows the matching
        // entry of quality_file.
        int[] stored = {2, 5, 7};
        for (int position = 0; position < 3; position++) {
            // Request code 16 identifies the quality list's dialog and 17 the format list's.
            choose(settings, R.id.rl_quality, 16, position);
            assertEquals(stored[position], prefs.getInt("selected_recording_qulity", -1));
            assertEquals(settings.getResources().getStringArray(
                    R.array.quality_file)[position], settings.tvQuality.getText());
        }
        // Format position 0 stores 1 and labels the row MP3.
        choose(settings, R.id.rl_format, 17, 0);
        assertEquals(1, prefs.getInt("selected_recording_format", -1));
        assertEquals("MP3", settings.tvFormat.getText().toString());

        // The loop ends on quality position 2, stored as 7, which the reopened screen shows as
        // Low.
        SettingsActivity reopened = open();
        assertEquals("Low", reopened.tvQuality.getText().toString());
        assertEquals("MP3", reopened.tvFormat.getText().toString());
    }

    @Test
    public void restorePutsEveryDefaultBack() {
        // With access granted, every switch is turned on and quality is set to position 2 (value
        // 7), so each value differs from its default.
        policyAccess(true);
        SettingsActivity settings = open();
        Host.click(settings.rlMute);
        Host.click(settings.rlRename);
        Host.click(settings.rlNotification);
        choose(settings, R.id.rl_quality, 16, 2);
        // Format is written straight into the file, bypassing the list, so restore is checked
        // against a value the screen did not set itself.
        prefs.edit().putInt("selected_recording_format", 2).apply();

        Host.click(settings.rlRestore);
        // Restore asks first through a confirmation dialog with request code 18, and the defaults
        // are applied on its positive button.
        AlertDialog ask = dialog(settings, TipDialogs.TAG, TipDialogs.ARG_REQUEST_CODE, 18);
        Host.click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(settings.muteSwitch.isChecked() || settings.renameSwitch.isChecked()
                || settings.notificationSwitch.isChecked());
        assertFalse(prefs.getBoolean("selected_recording_mute", true));
        assertFalse(prefs.getBoolean("selected_recording_rename", true));
        assertFalse(prefs.getBoolean("selected_recording_notification", true));
        // The defaults are all three switches off, format 1 and quality 5, which is quality
        // position 1 and labels the row Standard.
        assertEquals(1, prefs.getInt("selected_recording_format", -1));
        assertEquals(5, prefs.getInt("selected_recording_qulity", -1));
        assertEquals("Standard", settings.tvQuality.getText().toString());
    }

    @Test
    public void rowsOpenTheirPagesAndBackFinishes() {
        SettingsActivity settings = open();
        ShadowActivity shadow = shadowOf(settings);
        // The privacy row starts a plain view intent for the privacy page, read back from the
        // shadow's queue of started activities.
        Host.click(settings.rlPrivacy);
        Intent privacy = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://recorder-app.example/privacy.html", privacy.getDataString());

        Host.click(settings.rlFeedback);
        // Feedback goes through a chooser, and the real mail intent sits in its EXTRA_INTENT: a
        // send intent typed as an RFC 822 message with one recipient.
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"feedback@recorder-app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // isFinishing turns true as soon as finish is called, without the activity being
        // destroyed.
        Host.click(settings.llBack);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aboutOpensAndItsBackRowCloses() {
        SettingsActivity settings = open();
        Host.click(settings.rlAbout);
        Intent about = shadowOf(settings).getNextStartedActivity();
        // About is opened by explicit component; the test then builds that screen from the very
        // intent the settings screen started, so any extras it carries reach AboutActivity.
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        Host.click(aboutScreen.llBack);
        assertTrue(aboutScreen.isFinishing());
    }
}
