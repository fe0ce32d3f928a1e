// Stand-in for the ad SDK's ListOption, a parameter type of ParamBuilder (obfuscated in the original app).
// Nothing in the app builds one, so it carries no members.
package unnamed;

public class ListOption {
}
