// Stand-in for the ad SDK's load result (obfuscated in the original app): a code and a message.
package unnamed;

public class AdResult {
    public int code;
    public String message;

    public AdResult(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
