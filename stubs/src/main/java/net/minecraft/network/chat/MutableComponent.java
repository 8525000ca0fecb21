// Stand-in for Minecraft's MutableComponent (host API; the host can't be had here).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/** A text with the texts appended to it. */
public class MutableComponent implements Component {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?s");
    private final String literal;
    private final String key;
    private final String fallback;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Integer color;

    MutableComponent(String literal, String key, String fallback, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** Shown in the formatting's colour. */
    public MutableComponent withStyle(ChatFormatting formatting) {
        // Only the colour is kept, and a formatting with no colour sets it to null; Minecraft
        // merges the formatting into the style, so bold leaves an earlier colour in place.
        color = formatting.getColor();
        return this;
    }

    /** The colour it is shown in, as 0xRRGGBB; null for the default. */
    public Integer getColor() {
        return color;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(literal != null ? literal : format(Language.getInstance().getOrDefault(key,
                fallback != null ? fallback : key)));
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    private String format(String pattern) {
        Matcher m = ARG.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            // A missing argument becomes empty text here; Minecraft shows the untranslated pattern
            // instead.
            Object arg = index < args.length ? args[index] : "";
            m.appendReplacement(out, Matcher.quoteReplacement(arg instanceof Component c ? c.getString() : String.valueOf(arg)));
        }
        m.appendTail(out);
        return out.toString().replace("%%", "%");
    }

    @Override
    public String toString() {
        return getString();
    }
}
