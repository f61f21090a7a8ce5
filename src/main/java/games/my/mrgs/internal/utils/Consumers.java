/*
 * Hands out shared no-op Consumer and BiConsumer instances, cast to whatever type arguments the
 * caller asks for, so callers can pass a listener that ignores its input instead of null.
 */
package games.my.mrgs.internal.utils;

import androidx.annotation.NonNull;

import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Consumer;

public final class Consumers {

    @SuppressWarnings("unchecked")
    @NonNull
    public static <T> Consumer<T> emptyConsumer() {
        // The unchecked cast is harmless because accept never reads its argument, so one shared
        // instance serves every T.
        return (Consumer<T>) EMPTY_CONSUMER;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public static <T, U> BiConsumer<T, U> emptyBiConsumer() {
        return (BiConsumer<T, U>) EMPTY_BI_CONSUMER;
    }

    private Consumers() {
    }

    private static final Consumer<Object> EMPTY_CONSUMER = new EmptyConsumer();
    private static final BiConsumer<Object, Object> EMPTY_BI_CONSUMER = new EmptyBiConsumer();

    private static final class EmptyConsumer implements Consumer<Object> {
        @Override
        public void accept(Object from) {
            // do nothing.
        }
    }

    private static final class EmptyBiConsumer implements BiConsumer<Object, Object> {
        @Override
        public void accept(Object t, Object u) {
            // do nothing.
        }
    }
}
