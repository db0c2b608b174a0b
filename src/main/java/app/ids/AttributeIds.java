/*
 * Holds twelve slot constants, 0 through 11, whose values match positions in the twelve-element
 * attributeIds array, so attributeIds[slot3] is the fourth entry.
 */
package app.ids;

public final class AttributeIds {
    public static final int slot0 = 0;
    public static final int slot1 = 1;
    public static final int slot2 = 2;
    public static final int slot3 = 3;
    public static final int slot4 = 4;
    public static final int slot5 = 5;
    public static final int slot6 = 6;
    public static final int slot7 = 7;
    public static final int slot8 = 8;
    public static final int slot9 = 9;
    public static final int slot10 = 10;
    public static final int slot11 = 11;
    /**
     * Entries run consecutively in slot order, so adding a slot means appending here and keeping
     * the array length in step.
     */
    public static final int[] attributeIds = {2130969722, 2130969723, 2130969724, 2130969725,
            2130969726, 2130969727, 2130969728, 2130969729, 2130969730, 2130969731,
            2130969732, 2130969733};
}
