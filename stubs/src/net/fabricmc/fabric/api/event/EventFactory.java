// Stand-in for Fabric API's EventFactory: array-backed events whose invoker is rebuilt from the listener array.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.function.Function;

public final class EventFactory {
    private EventFactory() {
    }

    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
        return new ArrayBackedEvent<>(type, invokerFactory);
    }

    private static final class ArrayBackedEvent<T> extends Event<T> {
        private final Class<? super T> type;
        private final Function<T[], T> invokerFactory;
        private T[] listeners;

        ArrayBackedEvent(Class<? super T> type, Function<T[], T> invokerFactory) {
            this.type = type;
            this.invokerFactory = invokerFactory;
            this.listeners = newArray(0);
            this.invoker = invokerFactory.apply(listeners);
        }

        /**
         * This stub has no null check and no phases. Fabric API, by contrast, rejects a null
         * listener when it is registered. A null listener here is stored and fails only when the
         * event fires.
         */
        @Override
        public synchronized void register(T listener) {
            T[] grown = newArray(listeners.length + 1);
            System.arraycopy(listeners, 0, grown, 0, listeners.length);
            grown[listeners.length] = listener;
            listeners = grown;
            invoker = invokerFactory.apply(grown.clone());
        }

        @SuppressWarnings("unchecked")
        private T[] newArray(int length) {
            return (T[]) Array.newInstance(type, length);
        }
    }
}
