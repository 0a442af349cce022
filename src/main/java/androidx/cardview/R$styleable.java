/*
 * Declares a single constant array of attribute resource ids, grouped under the CardView styleable
 * name.
 */
package androidx.cardview;

public final class R$styleable {
    public static final int[] CardView = new int[]{16843071, 16843072, 2130903116, 2130903117, 2130903118, 2130903119, 2130903120, 2130903121, 2130903150, 2130903151, 2130903152, 2130903153, 2130903154};
}
