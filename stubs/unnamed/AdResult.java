// Stand-in for the ad SDK's load result (obfuscated in the original app).
// The app only receives it, so it carries no members.
package unnamed;

public class AdResult {
}
