// Stand-in for the ad SDK's description of a shown ad (obfuscated in the original app).
// The app only receives it, so it carries no members.
package unnamed;

public class AdInfo {
}
