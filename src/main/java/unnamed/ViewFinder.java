package unnamed;

/**
 * The same lookups as ViewBindingUtils, under the name some bindings use.
 */
public class ViewFinder extends ViewBindingUtils {
}
