/*
 * Linear search over a list using a two-argument predicate, so the value to match travels
 * alongside each item.
 */
package games.my.mrgs.utils;

import games.my.mrgs.utils.optional.Optional;

import java.util.List;

public final class MRGSCollections {
    private MRGSCollections() {
    }

    /**
     * The first item the predicate matches against the element, or empty.
     */
    public static <T, E> Optional<T> find(List<T> items, E element, Predicate<T, E> predicate) {
        // A null list throws. The first match wins, so later duplicates are never reached.
        for (T item : items) {
            if (predicate.test(item, element)) {
                return Optional.ofNullable(item);
            }
        }
        return Optional.empty();
    }

    public interface Predicate<T, E> {
        boolean test(T item, E element);
    }
}
