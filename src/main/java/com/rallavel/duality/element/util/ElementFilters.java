package com.rallavel.duality.element.util;

import com.rallavel.duality.element.AfflictionSnapshot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * Utility for filtering and searching element snapshots.
 * READ-ONLY operations. returns new collections or optionals.
 */
public final class ElementFilters {

    private ElementFilters() {}

    /**
     * Metod: filter
     * Filters a collection based on a predicate.
     *
     * @param elements The source collection
     * @param predicate The test condition
     * @return A new list containing elements that match the predicate
     */
    public static List<AfflictionSnapshot> filter(Collection<AfflictionSnapshot> elements, Predicate<AfflictionSnapshot> predicate) {
        // Null or empty input and a null predicate all yield the shared immutable empty list,
        // never null.
        if (elements == null || elements.isEmpty() || predicate == null) {
            return Collections.emptyList();
        }

        List<AfflictionSnapshot> result = new ArrayList<>();
        for (AfflictionSnapshot s : elements) {
            // Null snapshots are dropped before the predicate runs, so predicates here need not
            // guard against null.
            if (s != null && predicate.test(s)) {
                result.add(s);
            }
        }
        // The result is wrapped as unmodifiable, so callers cannot add to or remove from the
        // returned list.
        return Collections.unmodifiableList(result);
    }

    /**
     * Metod: findFirst
     * Finds the first element matching the predicate.
     *
     * @param elements The source collection
     * @param predicate The test condition
     * @return Optional describing the first matching element, or empty if none found
     */
    public static Optional<AfflictionSnapshot> findFirst(Collection<AfflictionSnapshot> elements, Predicate<AfflictionSnapshot> predicate) {
        if (elements == null || elements.isEmpty() || predicate == null) {
            return Optional.empty();
        }

        // Which element counts as first follows the collection's iteration order, which is
        // unspecified for unordered sets.
        for (AfflictionSnapshot s : elements) {
            if (s != null && predicate.test(s)) {
                return Optional.of(s);
            }
        }
        return Optional.empty();
    }

    /**
     * Metod: selectHighest
     * Returns the single "highest" element according to a comparator.
     * Note: This does not "destroy" the element or modify state, purely a query.
     *
     * @param elements The source collection
     * @param comparator The comparator. Higher priority should be first in the sort, i.e. compare(a, b) < 0 means 'a' is better than 'b'
     * @return Optional describing the best element, or empty if collection is empty
     */
    public static Optional<AfflictionSnapshot> selectHighest(Collection<AfflictionSnapshot> elements, Comparator<AfflictionSnapshot> comparator) {
        if (elements == null || elements.isEmpty() || comparator == null) {
            return Optional.empty();
        }

        AfflictionSnapshot best = null;
        for (AfflictionSnapshot s : elements) {
            // Null entries are skipped, so a collection holding only nulls gives an empty Optional
            // rather than failing.
            if (s == null) continue;
            
            // Strict less-than keeps the earliest of equal elements, so ties go to iteration
            // order. For example, two snapshots of intensity 5 under BY_INTENSITY yield the first
            // one met.
            if (best == null || comparator.compare(s, best) < 0) {
                best = s;
            }
        }
        return Optional.ofNullable(best);
    }
}
