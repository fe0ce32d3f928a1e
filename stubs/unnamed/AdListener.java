// Stand-in for the ad SDK's ad callback interface (obfuscated in the original app).
package unnamed;

public interface AdListener {
    void onAdLoaded();

    void onAdShow(AdInfo adInfo);

    void onAdClick(AdInfo adInfo);

    void onAdDismiss(AdInfo adInfo);

    void onNoAd(AdResult adResult);
}
