// Stand-in for the ad SDK's description of a shown ad (obfuscated in the original app).
package unnamed;

public class AdInfo {
    public String adId;

    public AdInfo(String adId) {
        this.adId = adId;
    }
}
