/*
 * Supplies the whole numbers from start to end, both included, as wheel items. For start 1 and end
 * 12, size is 12 and getItem(11) returns 12. Indexes outside 0 to size minus one give null.
 */
package app.adapter;

import wheel.WheelAdapter;

public class IntRangeList implements WheelAdapter {
    public final int start;
    public final int end;

    public IntRangeList(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public int size() {
        return end - start + 1;
    }

    @Override
    public Integer getItem(int index) {
        if (index >= 0 && index < size()) {
            return start + index;
        }
        return null;
    }
}
