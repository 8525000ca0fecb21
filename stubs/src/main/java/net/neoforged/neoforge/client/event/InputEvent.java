// Stand-in for NeoForge's InputEvent (host API; the host can't be had here).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Keyboard and mouse input, posted on the game bus as the host gets it. */
public abstract class InputEvent extends Event {
    /** A mouse button pressed or released. */
    public abstract static class MouseButton extends InputEvent {
        private final int button;
        private final int action;

        protected MouseButton(int button, int action) {
            this.button = button;
            this.action = action;
        }

        /** The GLFW button: 0 left, 1 right, 2 middle. */
        public int getButton() {
            return button;
        }

        /** GLFW_PRESS or GLFW_RELEASE. */
        public int getAction() {
            return action;
        }

        /** Before the game handles the button; cancelled, the game does nothing more with it. */
        public static class Pre extends MouseButton implements ICancellableEvent {
            public Pre(int button, int action) {
                super(button, action);
            }
        }
    }

    /** The mouse wheel turned while no screen is open; cancelled, the hotbar doesn't scroll. */
    public static class MouseScrollingEvent extends InputEvent implements ICancellableEvent {
        /**
         * Only the vertical delta; NeoForge's event also gives the horizontal delta, the cursor
         * position and the held buttons.
         */
        private final double scrollDeltaY;

        public MouseScrollingEvent(double scrollDeltaY) {
            this.scrollDeltaY = scrollDeltaY;
        }

        public double getScrollDeltaY() {
            return scrollDeltaY;
        }
    }

    /**
     * The attack, use or pick-block key triggered in the game; cancelled, the action doesn't
     * happen, and the hand swings only if {@link #setSwingHand} left it on.
     */
    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        /**
         * Kept with no getter; NeoForge's event also gives the mapping, the hand and which of
         * attack, use or pick it is.
         */
        private final KeyMapping keyMapping;
        private boolean swingHand = true;

        public InteractionKeyMappingTriggered(KeyMapping keyMapping) {
            this.keyMapping = keyMapping;
        }

        /** The stand-in's player has no arm to swing; the choice is kept only. */
        public void setSwingHand(boolean swingHand) {
            this.swingHand = swingHand;
        }
    }
}
