// Stand-in for Minecraft's OptionInstance (host API; the host can't be had here).
package net.minecraft.client;

/** One setting of the options screen. */
public final class OptionInstance<T> {
    private T value;

    public OptionInstance(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    /**
     * Takes any value, with none of Minecraft's range checks or change callbacks.
     */
    public void set(T value) {
        this.value = value;
    }
}
