/*
 * Removes from the list every item whose id, read through IdGetter, appears in ids, then empties
 * ids; any null argument makes the call do nothing.
 */
package com.eldenor.semiknow.utils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ListDeleteUtils {

    public static <T> void removeById(List<T> list, List<Integer> ids, IdGetter<T> idGetter) {
        if (list == null || ids == null || idGetter == null) {
            return;
        }

        // The set turns each containment check into a hash lookup, and it also lets ids be cleared
        // safely afterwards.
        Set<Integer> idSet = new HashSet<>(ids);
        list.removeIf(item -> idSet.contains(idGetter.getId(item)));
        ids.clear();
    }

    // ID 获取接口
    public interface IdGetter<T> {
        Integer getId(T item);
    }
}
