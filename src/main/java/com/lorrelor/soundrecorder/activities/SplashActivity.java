/*
 * Runs the launch screen. On first launch it shows a privacy panel, and its start button works
 * only once the checkbox is ticked. After that it shows the logo and loads a splash ad. Either ad
 * outcome, dismissal or no ad, leads to one runtime permission request, and the main screen opens
 * when the permission helper reports success. The agreement flag is kept in PreferenceStore under
 * "is_policy_agree" and read again on each launch, so later launches skip the panel. Dialog
 * callbacks with request codes 42 and 43 store agreement or open the app's system settings.
 */
package com.lorrelor.soundrecorder.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.lorrelor.soundrecorder.R;

import java.util.Locale;

import unnamed.AdInfo;
import unnamed.AdListener;
import unnamed.AdLoader;
import unnamed.AdResult;
import unnamed.AppSettingsHelper;
import unnamed.PermissionHelper;
import unnamed.PolicyDialogListener;
import unnamed.PreferenceStore;
import unnamed.TipDialogs;

/**
 * Receives ad outcomes as AdListener and dialog buttons as PolicyDialogListener. The view fields
 * are filled in onCreate before setupPolicyView reads them.
 */
public class SplashActivity  extends AppCompatActivity implements PolicyDialogListener, AdListener {
    /**
     * Set to this activity in setupPolicyView and used as the context of the disagree toast.
     */
    public Context activityContext;
    public LinearLayout llPrivacy;
    public CardView cvStart;
    public ImageView ivCheck;
    public TextView tvPrivacy;
    public FrameLayout flBg;
    public LinearLayout appLogo;
    public AdLoader adLoader;
    /**
     * Checkbox state of the privacy panel; the start button does nothing while it is false.
     */
    public boolean policyAgreed;
    /**
     * Guards requestPermissions so the request is made at most once per activity instance, even if
     * both ad callbacks fire.
     */
    public boolean permissionRequested;
    
    public SplashActivity() {
        this.policyAgreed = false;
        this.permissionRequested = false;
    }
    
    public final void openMainActivity() {
        // finish() takes the splash off the back stack, so Back from the main screen does not
        // return here.
        this.startActivity(new Intent(this, MainActivity.class));
        this.finish();
    }
    
    /**
     * Sizes the ad container from the current orientation and locks the screen to the sensor
     * variant of that orientation, which keeps the computed sizes matched to the display. On a
     * 2400x1080 landscape display the width is (int)(2400*0.9)=2160 and the height 1080. On a
     * 1080x2400 portrait display the width is 1080 and the height (int)(2400*0.85)=2040.
     */
    public final void loadSplashAd() {
        final FrameLayout frameLayout = this.findViewById(R.id.splash_ad_container);
        // The container's own params object is changed in place, so the new sizes apply at its
        // next layout pass.
        final ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
        switch (this.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                layoutParams.width = (int)(this.getResources().getDisplayMetrics().widthPixels * 0.9);
                layoutParams.height = this.getResources().getDisplayMetrics().heightPixels;
                break;
            }
            case Configuration.ORIENTATION_PORTRAIT: {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                layoutParams.width = this.getResources().getDisplayMetrics().widthPixels;
                layoutParams.height = (int)(this.getResources().getDisplayMetrics().heightPixels * 0.85);
                break;
            }
            // Any other orientation value, such as undefined, gets the portrait sizing.
            default: {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                layoutParams.width = this.getResources().getDisplayMetrics().widthPixels;
                layoutParams.height = (int)(this.getResources().getDisplayMetrics().heightPixels * 0.85);
                break;
            }
        }
        // Stored so onDestroy can destroy it. This activity is passed as the listener, so the
        // permission step starts from onAdDismiss or onNoAd.
        this.adLoader = new AdLoader(this, frameLayout, "YOUR_SPLASH_AD_ID", null, this);
    }
    
    @Override
    public void onAdShow(final AdInfo adInfo) {
    }
    
    @Override
    public void onAdClick(final AdInfo adInfo) {
    }
    
    @Override
    public void onAdDismiss(final AdInfo adInfo) {
        // The ad has closed, so the flow moves on to permissions; repeat calls are ignored by
        // requestPermissions.
        this.requestPermissions();
    }
    
    @Override
    public void onNoAd(final AdResult adResult) {
        // With no ad to show, the flow goes straight to the permission step.
        this.requestPermissions();
    }
    
    @Override
    public void onNeutralClick(final int requestCode) {
    }
    
    @Override
    public void onPositiveClick(final int requestCode) {
        // Under code 42 the agreement flag is stored. The main screen opens only if
        // PermissionHelper.checkPermissions returns true for the required list; otherwise the
        // activity stays on screen.
        if (requestCode == 42) {
            PreferenceStore.getInstance(this).put("is_policy_agree", true);
            if (PermissionHelper.checkPermissions(this, this.getRequiredPermissions())) {
                this.openMainActivity();
            }
        }
        else if (requestCode == 43) {
            AppSettingsHelper.openAppSettings(this, this.getPackageName());
        }
    }
    
    @Override
    public void onNegativeClick(final int requestCode) {
        // Declining under code 42 only shows a toast. No state changes and the activity stays
        // open.
        if (requestCode == 42) {
            Toast.makeText(this.activityContext, R.string.dialog_disagree_toast, Toast.LENGTH_SHORT).show();
        }
    }
    
    public String[] getRequiredPermissions() {
        // JELLY_BEAN is API level 16. From there on all seven permissions are requested; below it
        // only external storage writing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return new String[] { "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO", "android.permission.INTERNET", "android.permission.WAKE_LOCK", "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.ACCESS_NOTIFICATION_POLICY" };
        }
        return new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" };
    }
    
    @Override
    public void onAdLoaded() {
    }
    
    /**
     * The theme is set before setContentView so the inflated layout uses it. The six views must
     * exist in activity_splash, because setupPolicyView calls methods on them directly.
     */
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setTheme(R.style.SplashThemeEnd);
        this.setContentView(R.layout.activity_splash);
        this.llPrivacy = this.findViewById(R.id.ll_pravity);
        this.cvStart = this.findViewById(R.id.cv_start);
        this.tvPrivacy = this.findViewById(R.id.tv_privacy);
        this.ivCheck = this.findViewById(R.id.iv_check);
        this.flBg = this.findViewById(R.id.fl_bg);
        this.appLogo = this.findViewById(R.id.app_logo);
        this.setupPolicyView();
    }
    
    /**
     * adLoader stays null when loadSplashAd never ran, for example when the panel was left without
     * agreeing.
     */
    public void onDestroy() {
        super.onDestroy();
        if (this.adLoader != null) {
            this.adLoader.destroy();
        }
    }
    
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper sorts the result into three cases. Permanent denial opens settings directly,
        // plain denial shows a tip dialog, and success opens the main screen.
        PermissionHelper.handleRequestResult(this, permissions, grantResults, new PermissionHelper.PermissionResultCallback() {
            @Override
            public void onPermanentlyDenied() {
                AppSettingsHelper.openAppSettings(SplashActivity.this, SplashActivity.this.getPackageName());
            }
            
            @Override
            public void onDenied() {
                // The builder gets the activity's fragment manager to show the dialog. Request
                // code 43 is the value onPositiveClick checks before opening the settings page.
                final TipDialogs.TipDialogBuilder builder = TipDialogs.createBuilder(SplashActivity.this.getBaseContext(), SplashActivity.this.getSupportFragmentManager());
                builder.setTitle(R.string.permission_title_less);
                builder.setMessage(R.string.permission_content_less);
                builder.setNegativeButtonText(R.string.cancel);
                builder.setPositiveButtonText(R.string.permission_confirm_less);
                builder.setRequestCode(43).show();
            }
            
            public void onSuccess() {
                SplashActivity.this.openMainActivity();
            }
        });
    }
    
    public void requestPermissions() {
        if (!this.permissionRequested) {
            this.permissionRequested = true;
            // When the helper returns true the main screen opens at once; otherwise the outcome
            // arrives later in onRequestPermissionsResult.
            if (PermissionHelper.checkAndRequestPermissions(this, this.getRequiredPermissions())) {
                this.openMainActivity();
            }
        }
    }
    
    public void setupPolicyView() {
        this.activityContext = this;
        // Defaults to false, so a first launch or cleared storage shows the panel.
        final boolean agreed = PreferenceStore.getInstance(this).get("is_policy_agree", false);
        if (!agreed) {
            this.flBg.setVisibility(View.VISIBLE);
            this.appLogo.setVisibility(View.GONE);
            // agreed is false here, so the checkbox starts unchecked.
            this.policyAgreed = agreed;
            this.llPrivacy.setVisibility(View.VISIBLE);
            this.cvStart.setVisibility(View.VISIBLE);
            this.ivCheck.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    // XOR with true flips the flag: false becomes true, and true becomes false.
                    SplashActivity.this.policyAgreed ^= true;
                    if (SplashActivity.this.policyAgreed) {
                        SplashActivity.this.ivCheck.setImageResource(R.drawable.checkbox_check);
                    }
                    else {
                        SplashActivity.this.ivCheck.setImageResource(R.drawable.checkbox_outline);
                    }
                    // Every toggle is persisted, so ticking alone counts as agreement on the next
                    // launch even if the start button was never tapped.
                    PreferenceStore.getInstance(SplashActivity.this).put("is_policy_agree", SplashActivity.this.policyAgreed);
                }
            });
            this.cvStart.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    // Taps are ignored until the checkbox is ticked.
                    if (!SplashActivity.this.policyAgreed) {
                        return;
                    }
                    // Hides the panel background and shows the logo, the same state the
                    // already-agreed branch sets up.
                    SplashActivity.this.flBg.setVisibility(View.GONE);
                    SplashActivity.this.appLogo.setVisibility(View.VISIBLE);
                    SplashActivity.this.loadSplashAd();
                }
            });
            final String language = Locale.getDefault().getLanguage();
            final String privacyText = this.getString(R.string.privacy_title);
            // The link positions inside the privacy text depend on the language
            if (!language.equals("zh")) {
                // Offsets 14..28 (end exclusive, 14 characters) index into privacy_title and must
                // match its text; an end beyond the string length makes setSpan throw.
                final SpannableStringBuilder text = new SpannableStringBuilder(privacyText);
                // Opens the privacy page in any app that handles a VIEW intent for it. If none is
                // installed, the ActivityNotFoundException is caught and a toast is shown instead.
                text.setSpan(new ClickableSpan() {
                    public void onClick(final View view) {
                        try {
                            final Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            intent.setData(Uri.parse("https://app.example/privacy.html"));
                            SplashActivity.this.startActivity(intent);
                        }
                        catch (ActivityNotFoundException ex) {
                            Toast.makeText(SplashActivity.this, SplashActivity.this.getResources().getString(R.string.application_not_found), Toast.LENGTH_SHORT).show();
                            ex.printStackTrace();
                        }
                    }
                    
                    // Replaces the default link look with a fixed colour, an underline and a bold
                    // face.
                    public void updateDrawState(final TextPaint textPaint) {
                        textPaint.setColor(Color.parseColor("#3072F6"));
                        textPaint.setUnderlineText(true);
                        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                }, 14, 28, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                // LinkMovementMethod is needed for taps on a ClickableSpan to reach its onClick.
                this.tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
                this.tvPrivacy.setText(text);
            }
            else {
                // Chinese text gets two links: characters 8 to 13 open the privacy page and 15 to
                // 20 open the terms page. Both ranges must fit privacy_title in that locale.
                final SpannableStringBuilder text = new SpannableStringBuilder(privacyText);
                text.setSpan(new ClickableSpan() {
                    public void onClick(final View view) {
                        try {
                            final Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            intent.setData(Uri.parse("https://app.example/privacy.html"));
                            SplashActivity.this.startActivity(intent);
                        }
                        catch (ActivityNotFoundException ex) {
                            Toast.makeText(SplashActivity.this, SplashActivity.this.getResources().getString(R.string.application_not_found), Toast.LENGTH_SHORT).show();
                            ex.printStackTrace();
                        }
                    }
                    
                    public void updateDrawState(final TextPaint textPaint) {
                        textPaint.setColor(Color.parseColor("#3072F6"));
                        textPaint.setUnderlineText(true);
                        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                }, 8, 14, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                // The second span has the same look but opens the terms page.
                text.setSpan(new ClickableSpan() {
                    public void onClick(final View view) {
                        try {
                            final Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            intent.setData(Uri.parse("https://app.example/terms.html"));
                            SplashActivity.this.startActivity(intent);
                        }
                        catch (ActivityNotFoundException ex) {
                            Toast.makeText(SplashActivity.this, SplashActivity.this.getResources().getString(R.string.application_not_found), Toast.LENGTH_SHORT).show();
                            ex.printStackTrace();
                        }
                    }
                    
                    public void updateDrawState(final TextPaint textPaint) {
                        textPaint.setColor(Color.parseColor("#3072F6"));
                        textPaint.setUnderlineText(true);
                        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                }, 15, 21, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                this.tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
                this.tvPrivacy.setText(text);
            }
        }
        else {
            // Agreement is already stored, so the panel is skipped and the ad loads straight away.
            this.flBg.setVisibility(View.GONE);
            this.appLogo.setVisibility(View.VISIBLE);
            this.loadSplashAd();
        }
    }
}
