package com.fenratia.gkid.utils;

import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * List helpers taking an Rx Predicate. An exception thrown by the predicate reaches the caller
 * unchecked.
 */
public class IterableUtil {

    /**
     * Removes from the list, in place, every item the predicate rejects.
     */
    public static <T> void filter(List<T> list, Predicate<? super T> predicate) {
        Iterator<T> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (!test(predicate, iterator.next())) {
                iterator.remove();
            }
        }
    }

    /**
     * A new list of the items the predicate accepts, in their order; the list itself is unchanged.
     */
    public static <T> List<T> extract(List<T> list, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (T item : list) {
            if (test(predicate, item)) {
                result.add(item);
            }
        }
        return result;
    }

    private static <T> boolean test(Predicate<? super T> predicate, T item) {
        try {
            return predicate.test(item);
        } catch (Throwable t) {
            throw Exceptions.propagate(t);
        }
    }
}
