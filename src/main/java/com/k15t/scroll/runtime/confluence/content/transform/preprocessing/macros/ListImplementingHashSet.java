package com.k15t.scroll.runtime.confluence.content.transform.preprocessing.macros;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * A list that holds each element once and looks elements up through a hash set, for the macro ids that Confluence
 * collects in a list while it updates the macros.
 */
class ListImplementingHashSet<E> extends ArrayList<E> {

    private final Set<Object> elements = new HashSet<>();

    @Override
    public boolean add(E element) {
        return elements.add(element) && super.add(element);
    }

    @Override
    public boolean contains(Object element) {
        return elements.contains(element);
    }
}
