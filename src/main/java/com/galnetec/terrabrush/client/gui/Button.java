/*
 * Clickable button widget whose label is read from a supplier on each render, with an optional
 * tool icon and selected and enabled states read from BooleanSuppliers. The builder-style setters
 * return the button for chaining. Rendering picks the fill by priority (disabled, then selected,
 * then hovered, then normal), and a click runs the action only while the button is enabled.
 */
package com.galnetec.terrabrush.client.gui;

import com.galnetec.terrabrush.tool.BrushTool;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public class Button extends Widget {

    private final Supplier<Component> label;
    private final Runnable onClick;
    /**
     * These defaults make a plain button that is never selected and always enabled.
     */
    private BooleanSupplier selected = () -> false;
    private BooleanSupplier enabled = () -> true;

    @Nullable
    private BrushTool icon;

    public Button icon(BrushTool tool) {
        this.icon = tool;
        return this;
    }

    public Button(int width, int height, Supplier<Component> label, Runnable onClick) {
        super(width, height);
        this.label = label;
        this.onClick = onClick;
    }

    public Button(int width, int height, Component label, Runnable onClick) {
        this(width, height, (Supplier<Component>) () -> label, onClick);
    }

    public Button selectedWhen(BooleanSupplier selected) {
        this.selected = selected;
        return this;
    }

    public Button enabledWhen(BooleanSupplier enabled) {
        this.enabled = enabled;
        return this;
    }

    @Override
    public void render(GuiGraphicsExtractor g, int ax, int ay, int mouseX, int mouseY) {
        boolean on = this.selected.getAsBoolean();
        boolean usable = this.enabled.getAsBoolean();
        // A disabled button never shows hover.
        boolean hover = usable && UiTheme.inside(mouseX, mouseY, ax, ay, this.width, this.height);

        int fill = !usable ? UiTheme.BUTTON_DISABLED
                : on ? UiTheme.ACCENT : hover ? UiTheme.BUTTON_HOVER : UiTheme.BUTTON;
        UiTheme.softRect(g, ax, ay, this.width, this.height, fill);
        // A hovered, unselected button gets an accent line along its bottom edge.
        if (hover && !on) {
            g.fill(ax + 1, ay + this.height - 1, ax + this.width - 1, ay + this.height, UiTheme.ACCENT);
        }

        Font font = Minecraft.getInstance().font;
        int color = !usable ? UiTheme.TEXT_MUTED : on ? UiTheme.TEXT_ON_ACCENT : UiTheme.TEXT;
        Component text = this.label.get();

        if (this.icon != null) {
            // The icon is at most 12 pixels and leaves a pixel above and below. For example, a
            // 16-pixel-tall button gets size 12, and the label is cut to width - 18 pixels and
            // centred in the space right of the icon.
            int size = Math.min(12, this.height - 2);
            ToolIcons.draw(g, this.icon, ax + 2, ay + (this.height - size) / 2, size);
            int left = ax + size + 4;
            int room = this.width - size - 6;
            String shown = font.plainSubstrByWidth(text.getString(), room);
            g.text(font, shown, left + Math.max(0, (room - font.width(shown)) / 2),
                    ay + (this.height - font.lineHeight) / 2 + 1, color, false);
            return;
        }

        // Without an icon, the full label is centred over the whole width and is not clipped.
        g.text(font, text, ax + (this.width - font.width(text)) / 2,
                ay + (this.height - font.lineHeight) / 2 + 1, color, false);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int ax, int ay, int button) {
        if (this.enabled.getAsBoolean()) this.onClick.run();
        // Consumes the click even when the button is disabled.
        return true;
    }
}
