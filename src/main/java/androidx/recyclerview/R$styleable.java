/*
 * Declares a single constant array of attribute resource ids, grouped under the RecyclerView
 * styleable name.
 */
package androidx.recyclerview;

public final class R$styleable {
    public static final int[] RecyclerView = new int[]{16842948, 16842993, 2130903198, 2130903199, 2130903200, 2130903201, 2130903202, 2130903241, 2130903311, 2130903333, 2130903340};
}
