package com.selnotro.atwork.infrastructure.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class CollectionUtil {

    /**
     * The messages as a new list.
     */
    public static List<com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage> toMessages(
            Collection<? extends com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage> messages) {
        // A copy: later changes to either collection do not reach the other.
        return new ArrayList<>(messages);
    }

    /**
     * @return a new list of the items, which may be changed
     */
    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        // Arrays.asList alone is fixed in size; the copy can grow and shrink.
        return new ArrayList<>(Arrays.asList(items));
    }

    public static List<String> toList(String item) {
        // A null item gives a one-element list holding null.
        return asList(item);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return null == collection || collection.isEmpty();
    }

    /**
     * @return a new list of the one item, which may be changed
     */
    public static <T> List<T> makeSingleList(T item) {
        return asList(item);
    }

    /**
     * @return whether the lists hold different items, in whatever order
     */
    public static boolean isDifferent(List<?> list1, List<?> list2) {
        // Membership is compared, not counts: [a, a, b] and [a, b, b] are not different.
        return list1.size() != list2.size() || !list1.containsAll(list2) || !list2.containsAll(list1);
    }
}
