/*
 * Exposes a raw list as an ItemSource of strings: getItem returns an empty string for an
 * out-of-range index and otherwise casts the element to String.
 */
package app.adapter;

import java.util.List;

import datasource.ItemSource;

///适配器数据源
public class StringListSource implements ItemSource {
    private final List items;
    public StringListSource(List items) { this.items = items; }
    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public String getItem(int index) {
        if (index < 0 || index >= items.size()) {
            return "";
        }
        return (String) items.get(index);
    }
}
