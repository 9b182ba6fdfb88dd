/*
 * Small collection helpers that copy an Iterable, build lists from varargs, stream them, and join
 * lists.
 */
package ru.miradex.agat.esb.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

public final class Lists {
    public static <A> List<A> lst(Iterable<A> i) {
        List<A> values = new ArrayList<>();
        for (A a : i) values.add(a);
        return values;
    }

    public static <A> List<A> lst() {
        return new ArrayList<>();
    }

    @SafeVarargs
    public static <A> List<A> lst(A... as) {
        return Arrays.asList(as);
    }

    public static <A> Stream<A> stream(Iterable<A> i) {
        return lst(i).stream();
    }

    @SafeVarargs
    public static <A> Stream<A> stream(A... as) {
        return lst(as).stream();
    }

    @SafeVarargs
    public static <A> List<A> concat(List<A>... lists) {
        // The identity list is a new ArrayList that collects every element in order, so the input
        // lists are left unchanged.
        return stream(lists).reduce(lst(), (l1, l2) -> {
            l1.addAll(l2);
            return l1;
        });
    }
}
