// Stand-in for NeoForge's NeoForge class (host API; the host can't be had here).
package net.neoforged.neoforge.common;

import java.util.function.Consumer;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    /** The game bus; each start of the host gives it a fresh bus underneath. */
    public static final GameBus EVENT_BUS = new GameBus();

    private NeoForge() {
    }

    /** Hands every call on to the bus of the running host. */
    public static final class GameBus implements IEventBus {
        private IEventBus bus = BusBuilder.builder().build();

        /**
         * Swaps in a new bus with no listeners, so everything registered before is dropped;
         * NeoForge's EVENT_BUS is one bus for the whole run.
         */
        public void reset() {
            bus = BusBuilder.builder().build();
        }

        @Override
        public void register(Object target) {
            bus.register(target);
        }

        @Override
        public <T extends Event> void addListener(Consumer<T> consumer) {
            bus.addListener(consumer);
        }

        @Override
        public <T extends Event> void addListener(Class<T> type, Consumer<T> consumer) {
            bus.addListener(type, consumer);
        }

        @Override
        public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
            bus.addListener(priority, consumer);
        }

        @Override
        public <T extends Event> void addListener(EventPriority priority, Class<T> type, Consumer<T> consumer) {
            bus.addListener(priority, type, consumer);
        }

        @Override
        public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Consumer<T> consumer) {
            bus.addListener(priority, receiveCanceled, consumer);
        }

        @Override
        public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type,
                Consumer<T> consumer) {
            bus.addListener(priority, receiveCanceled, type, consumer);
        }

        @Override
        public <T extends Event> void addListener(boolean receiveCanceled, Consumer<T> consumer) {
            bus.addListener(receiveCanceled, consumer);
        }

        @Override
        public <T extends Event> void addListener(boolean receiveCanceled, Class<T> type, Consumer<T> consumer) {
            bus.addListener(receiveCanceled, type, consumer);
        }

        @Override
        public void unregister(Object target) {
            bus.unregister(target);
        }

        @Override
        public <T extends Event> T post(T event) {
            return bus.post(event);
        }

        @Override
        public <T extends Event> T post(EventPriority phase, T event) {
            return bus.post(phase, event);
        }

        @Override
        public void start() {
            bus.start();
        }
    }
}
