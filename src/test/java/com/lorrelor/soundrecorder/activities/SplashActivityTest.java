/*
 * Launches the splash screen from the manifest's launcher entry and follows it through policy
 * agreement, the ad step, the runtime-permission request and the hand-off to MainActivity.
 * Agreement is kept in PreferenceStore under is_policy_agree, and an agreed launch hides the
 * privacy panel and shows the logo. Permission outcomes come from calling
 * onRequestPermissionsResult directly with chosen grant arrays. The shadow package manager's
 * rationale flag then decides between an explanatory TipDialogs dialog and opening the app's
 * system settings page at once. The privacy text's clickable spans are checked word by word in
 * English and in Chinese.
 */
package com.lorrelor.soundrecorder.activities;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.lorrelor.soundrecorder.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import unnamed.PreferenceStore;
import unnamed.TipDialogs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the manifest's launcher activity as Android does.
     */
    private SplashActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Resolving through the package manager checks that the manifest really declares
        // SplashActivity as the launcher; get(0) throws if nothing matches.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        assertEquals(SplashActivity.class.getName(), info.activityInfo.name);
        // The resolved class is set on the intent so the activity receives the same explicit
        // intent a launcher would send.
        launcher.setClassName(app, info.activityInfo.name);
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    private boolean agreed() {
        // The store hands back an Object, so the value is cast; false is the default before any
        // tick.
        return (Boolean) PreferenceStore.getInstance(app).get("is_policy_agree", false);
    }

    @Test
    public void tickThenStartGoesThroughAdAndPermissionsToMain() {
        SplashActivity splash = launch();
        ShadowActivity shadow = shadowOf(splash);
        // Before agreement the logo is hidden.
        assertEquals(View.GONE, splash.appLogo.getVisibility());
        // Start without agreement only reveals the privacy panel: no ad loader is created and no
        // permission is requested.
        Host.click(splash.cvStart);
        assertTrue(splash.llPrivacy.isShown());
        assertNull(splash.adLoader);
        assertNull(shadow.getLastRequestedPermission());

        // Each tick flips and stores the agreement at once, not only on Start, so three ticks
        // leave it true.
        Host.click(splash.ivCheck);
        assertTrue(agreed());
        Host.click(splash.ivCheck);
        assertFalse(agreed());
        Host.click(splash.ivCheck);
        assertTrue(agreed());

        // With agreement given, Start hides the panel, shows the logo and moves on to the ad step,
        // after which the permissions are requested.
        Host.click(splash.cvStart);
        assertFalse(splash.llPrivacy.isShown());
        assertEquals(View.VISIBLE, splash.appLogo.getVisibility());
        Host.idle(); // the stand-in reports onNoAd
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertNotNull(request);
        assertTrue(java.util.Arrays.asList(request.requestedPermissions)
                .contains("android.permission.RECORD_AUDIO"));
        // Only the system's permission screen has opened so far.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
        assertNull(shadow.getNextStartedActivity());

        // A fresh int array is all zeros, which equals PackageManager.PERMISSION_GRANTED, so this
        // grants every permission asked.
        int[] granted = new int[request.requestedPermissions.length];
        // Feeding the result straight to the handler with the request's own code shows that
        // granting everything starts MainActivity and finishes the splash.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        assertEquals(MainActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void englishLinkSpanCoversPrivacyPolicyAndOpensPage() {
        SplashActivity splash = launch();
        // The English text carries exactly one link span, over Privacy Policy.
        ClickableSpan[] spans = spans(splash, "Privacy Policy");
        spans[0].onClick(splash.tvPrivacy);
        Intent view = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://app.example/privacy.html", view.getDataString());
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseLinkSpansCoverPolicyAndTerms() {
        // The zh qualifier switches the resources, and the JVM default Locale is set to Chinese as
        // well, so both agree.
        Locale.setDefault(Locale.CHINESE);
        SplashActivity splash = launch();
        // The Chinese text carries two spans, policy then terms; the second opens the terms page.
        ClickableSpan[] spans = spans(splash, "《隐私政策》", "《用户协议》");
        spans[1].onClick(splash.tvPrivacy);
        assertEquals("https://app.example/terms.html",
                shadowOf(splash).getNextStartedActivity().getDataString());
    }

    /**
     * The clickable spans of tv_privacy, in text order, checked against the words they cover.
     */
    private static ClickableSpan[] spans(SplashActivity splash, String... words) {
        Spanned text = (Spanned) splash.tvPrivacy.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // getSpans promises no text order, so the spans are sorted by start offset; the
        // subtraction cannot overflow since both offsets lie within the text length.
        java.util.Arrays.sort(spans, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
        // A wrong span count fails here, before any word is compared.
        assertEquals(words.length, spans.length);
        for (int i = 0; i < words.length; i++) {
            assertEquals(words[i], text.subSequence(text.getSpanStart(spans[i]),
                    text.getSpanEnd(spans[i])).toString());
        }
        return spans;
    }

    /**
     * Second run with permissions still missing: the request is made after the ad step.
     */
    private SplashActivity requested() {
        // Agreement is stored before launch so the panel is skipped, but permissions stay
        // ungranted, so idling past the ad step leads to a request.
        PreferenceStore.getInstance(app).put("is_policy_agree", true);
        SplashActivity splash = launch();
        Host.idle();
        assertNotNull(shadowOf(splash).getLastRequestedPermission());
        // The request opened the system's permission screen; clearing it leaves later
        // getNextStartedActivity calls for what the denial handling starts.
        shadowOf(splash).clearNextStartedActivities();
        return splash;
    }

    private static void deny(SplashActivity splash) {
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        // Only the first permission asked is refused and the rest are granted, so the outcome
        // hinges on how the activity treats a single refusal.
        results[0] = PackageManager.PERMISSION_DENIED;
        for (int i = 1; i < results.length; i++) {
            results[i] = PackageManager.PERMISSION_GRANTED;
        }
        // The request code is passed as a fixed 100, taken to be the code the activity asked with.
        splash.onRequestPermissionsResult(100, asked, results);
        // Idling runs any work the handler has posted before the caller inspects the result.
        Host.idle();
    }

    private static void assertAppSettings(SplashActivity splash) {
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data is a package: URI naming this app, which opens its system details page.
        assertEquals("package:" + splash.getPackageName(), settings.getDataString());
    }

    @Test
    public void permissionOutcomes() {
        // Denied, the system would still ask: the code-43 dialog, whose positive button opens settings.
        SplashActivity splash = requested();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // With the rationale flag true the system would still show the prompt again, so the
        // activity explains in a dialog instead of starting anything.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], true);
        deny(splash);
        assertNull(shadowOf(splash).getNextStartedActivity());
        TipDialogs tip = (TipDialogs) splash.getSupportFragmentManager().findFragmentByTag(TipDialogs.TAG);
        // The explanation is a TipDialogs fragment with request code 43.
        assertEquals(43, tip.requireArguments().getInt(TipDialogs.ARG_REQUEST_CODE));
        Dialog dialog = tip.getDialog();
        assertTrue(dialog.isShowing());
        Host.click(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
        assertAppSettings(splash);
        // Opening settings from the dialog does not finish the splash.
        assertFalse(splash.isFinishing());

        // Denied for good (no rationale): the settings open directly, no dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], false);
        // The flag was set before this new launch and stays on the shadow package manager, so this
        // run's refusal sees no rationale.
        SplashActivity again = requested();
        // Resetting clears the dialog remembered from the first part, so a null latest dialog
        // means none was shown this time.
        ShadowDialog.reset();
        deny(again);
        assertNull(ShadowDialog.getLatestDialog());
        assertAppSettings(again);
    }

    @Test
    public void secondRunWithPolicyAgreedSkipsPanel() throws Exception {
        PreferenceStore.getInstance(app).put("is_policy_agree", true);
        // Every permission the manifest requests is granted up front, so no request should follow.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(
                app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        SplashActivity splash = launch();
        assertFalse(splash.llPrivacy.isShown());
        assertEquals(View.VISIBLE, splash.appLogo.getVisibility());
        // After the ad step no permission is requested and MainActivity starts at once, finishing
        // the splash.
        Host.idle();
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
