// Stand-in for Minecraft's Font (host API; the host can't be had here).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * The GUI font, in GUI units: lines are 9 high; a character is 6 wide with its spacing, a space 4,
 * the narrow marks {@code i ! . , : ; ' |} 2 and {@code l} 3.
 */
public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) width += width(text.charAt(i));
        return width;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    private static int width(char c) {
        return switch (c) {
            case ' ' -> 4;
            case 'i', '!', '.', ',', ':', ';', '\'', '|' -> 2;
            case 'l' -> 3;
            default -> 6;
        };
    }

    /** The longest start of {@code text} at most {@code maxWidth} wide. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += width(text.charAt(i));
            if (width > maxWidth) return text.substring(0, i);
        }
        return text;
    }

    /** The text cut into lines at most {@code maxWidth} wide: at line breaks, then between words, else inside a word. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            while (width(rest) > maxWidth) {
                String head = plainSubstrByWidth(rest, maxWidth);
                int space = head.lastIndexOf(' ');
                if (space > 0) head = head.substring(0, space);
                else if (head.isEmpty()) head = rest.substring(0, 1);
                lines.add(line(head));
                rest = rest.substring(head.length()).stripLeading();
            }
            lines.add(line(rest));
        }
        return lines;
    }

    private static FormattedCharSequence line(String text) {
        // The line keeps only plain text; the text's styles are dropped, unlike Minecraft's split.
        return () -> text;
    }
}
