/*
 * Null-tolerant helpers that pick one element from a collection or list, or split a list in two by
 * a predicate. A null collection or list never throws; it gives null or empty results.
 */
package kd.epm.eb.common.utils.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Small lookup helpers over collections.
 */
public final class LambdaUtils {

    private LambdaUtils() {
    }

    /**
     * Returns the first element (in iteration order) that matches the predicate, or null when none does or the
     * collection is null.
     */
    public static <T> T getTarget(Collection<T> collection, Predicate<? super T> predicate) {
        if (collection == null) {
            return null;
        }
        for (T item : collection) {
            // Null elements are passed to the predicate too, so the predicate must handle them; a
            // matching null element returns null, which cannot be told apart from no match.
            if (predicate.test(item)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the element at the index, or null when the list is null or the index is null or out of range.
     */
    public static <T> T getIndexTarget(List<T> list, Integer index) {
        // The null check must come before the range tests, because comparing a null Integer would
        // unbox it and throw; for example, index 3 on a 3-element list gives null.
        if (list == null || index == null || index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }

    /**
     * Splits the list by the predicate: left holds the matching elements, right the others, both in the original
     * order and both mutable.
     */
    public static <T> Pair<List<T>, List<T>> getMatchedAndNotMatchedListPair(List<T> list, Predicate<? super T> predicate) {
        // New lists are built even for null input, so callers always get two lists and never null.
        List<T> matched = new ArrayList<>();
        List<T> notMatched = new ArrayList<>();
        if (list != null) {
            for (T item : list) {
                if (predicate.test(item)) {
                    matched.add(item);
                } else {
                    notMatched.add(item);
                }
            }
        }
        // Pair.of fixes which two lists are held, but the lists themselves stay mutable and are
        // separate from the input list.
        return Pair.of(matched, notMatched);
    }
}
