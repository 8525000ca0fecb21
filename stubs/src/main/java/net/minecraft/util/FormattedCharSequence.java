// Stand-in for Minecraft's FormattedCharSequence (host API; the host can't be had here).
package net.minecraft.util;

/** A line of text ready to draw, as {@code Font.split} cuts it. */
@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";

    String text();
}
