/*
 * Edits one double through getter and setter callbacks, so the slider stores no value and always
 * draws what the getter returns. The bounds are suppliers too, read at each use, so they can
 * change at runtime. Clicks and drags map the pointer's x along the full width to a value snapped
 * to step and clamped to the bounds. The wheel moves the value by one step in the wheel's
 * direction.
 */
package com.galnetec.terrabrush.client.gui;

import java.util.function.DoubleConsumer;
import java.util.function.DoubleFunction;
import java.util.function.DoubleSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/** A labelled slider: label + value on top, track below. */
public class Slider extends Widget {
    private static final int TRACK_HEIGHT = 4;

    private final Component label;
    private final DoubleSupplier min;
    private final DoubleSupplier max;
    private final double step;
    private final DoubleSupplier getter;
    private final DoubleConsumer setter;
    private final DoubleFunction<String> format;

    public Slider(int width, Component label, DoubleSupplier min, DoubleSupplier max, double step,
                  DoubleSupplier getter, DoubleConsumer setter, DoubleFunction<String> format) {
        super(width, 7 + 3 + 8 + 4);
        this.label = label;
        this.min = min;
        this.max = max;
        this.step = step;
        this.getter = getter;
        this.setter = setter;
        this.format = format;
    }

    @Override
    public void render(GuiGraphicsExtractor g, int ax, int ay, int mouseX, int mouseY) {
        Font font = Minecraft.getInstance().font;
        String value = format.apply(getter.getAsDouble());
        g.text(font, this.label, ax, ay, UiTheme.TEXT_MUTED, false);
        g.text(font, value, ax + width - font.width(value), ay, UiTheme.TEXT, false);

        // The track starts 4 pixels below the label line.
        int trackY = ay + font.lineHeight + 4;
        UiTheme.softRect(g, ax, trackY, width, TRACK_HEIGHT, UiTheme.TRACK);
        double fraction = fraction();
        // Fill width in pixels; for example, range 0 to 10, value 2.5 and width 100 give 25.
        int filled = (int) Math.round(fraction * width);
        if (filled > 0) {
            UiTheme.softRect(g, ax, trackY, filled, TRACK_HEIGHT, UiTheme.ACCENT_DARK);
        }
        // The 4-pixel knob is centred on the fill end and clamped so it never leaves the track.
        int knobX = ax + Mth.clamp(filled - 2, 0, width - 4);
        boolean hover = UiTheme.inside(mouseX, mouseY, ax, ay, width, height);
        UiTheme.softRect(g, knobX, trackY - 2, 4, TRACK_HEIGHT + 4, hover ? 0xFFFFFFFF : UiTheme.ACCENT);
    }

    private double fraction() {
        double lo = min.getAsDouble();
        double hi = max.getAsDouble();
        // An empty or inverted range yields 0 instead of dividing by zero or a negative span.
        return hi <= lo ? 0.0 : Mth.clamp((getter.getAsDouble() - lo) / (hi - lo), 0.0, 1.0);
    }

    private void setFromMouse(double mx, int ax) {
        double lo = min.getAsDouble();
        double hi = max.getAsDouble();
        // Example: width 100, range 1 to 32, step 1, offset 40 gives fraction 0.4, raw 13.4,
        // stored 13. Snapping counts multiples of step from zero, not from lo, before the clamp.
        double fraction = Mth.clamp((mx - ax) / width, 0.0, 1.0);
        double raw = lo + fraction * (hi - lo);
        setter.accept(Mth.clamp(Math.round(raw / step) * step, lo, hi));
    }

    @Override
    public boolean mouseClicked(double mx, double my, int ax, int ay, int button) {
        setFromMouse(mx, ax);
        return true;
    }

    @Override
    public void mouseDragged(double mx, double my, int ax, int ay) {
        setFromMouse(mx, ax);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, int ax, int ay, double delta) {
        // The wheel adds exactly one step to the current value without re-snapping, and only the
        // sign of delta matters.
        double next = getter.getAsDouble() + Math.signum(delta) * step;
        setter.accept(Mth.clamp(next, min.getAsDouble(), max.getAsDouble()));
        return true;
    }
}
