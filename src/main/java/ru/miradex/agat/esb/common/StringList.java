/*
 * An ArrayList of strings that can start empty, copy a list's elements, or hold one value.
 */
package ru.miradex.agat.esb.common;

import java.util.ArrayList;
import java.util.List;

public class StringList extends ArrayList<String> {
    public StringList() {
    }

    public StringList(List<String> data) {
        addAll(data);
    }

    public StringList(String value) {
        add(value);
    }
}
