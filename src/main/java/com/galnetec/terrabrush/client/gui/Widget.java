package com.galnetec.terrabrush.client.gui;

import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/** An immovable child of a panel: a button, a row of toggles, a list. Coordinates
 *  are relative to the panel's body, so a widget never needs to know where the
 *  panel itself has been dragged to. */
public abstract class Widget {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected @Nullable Component tooltip;
    /**
     * Visible until visibleWhen replaces this.
     */
    private BooleanSupplier visible = () -> true;

    /**
     * x and y stay 0 until at() places the widget.
     */
    protected Widget(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Positions the widget and returns it, so they read fluently in panel setup. */
    public Widget at(int x, int y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public Widget tooltip(Component tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    /** Only shows the widget while {@code visible} is true. */
    public Widget visibleWhen(BooleanSupplier visible) {
        this.visible = visible;
        return this;
    }

    public boolean isVisible() {
        return visible.getAsBoolean();
    }

    /** The lowest body-relative pixel the widget reaches. */
    public int bottom() {
        return y + height;
    }

    /** Whether the cursor sits on this widget, given where its panel currently is. */
    public boolean isOver(double mx, double my, int originX, int originY) {
        return UiTheme.inside(mx, my, originX + x, originY + y, width, height);
    }

    public abstract void render(GuiGraphicsExtractor g, int originX, int originY, int mouseX, int mouseY);

    /** Returns true when the click was consumed. */
    public boolean mouseClicked(double mx, double my, int originX, int originY, int button) {
        return false;
    }

    public void mouseDragged(double mx, double my, int originX, int originY) {
    }

    public void mouseReleased() {
    }

    /**
     * Defaults to not consumed, like mouseClicked.
     */
    public boolean mouseScrolled(double mx, double my, int originX, int originY, double deltaY) {
        return false;
    }

    /** The tooltip to show at the cursor, or null. Widgets with more than one hover
     *  target override this to name the one under the cursor. */
    public @Nullable Component tooltipAt(double mx, double my, int originX, int originY) {
        return tooltip;
    }
}
