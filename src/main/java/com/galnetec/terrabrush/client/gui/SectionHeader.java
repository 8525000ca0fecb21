/*
 * A clickable 14-pixel bar that flips its own collapsed flag on each press and draws a + or -
 * marker for the current state. The title comes from a supplier read every frame, so its text can
 * change. It hides nothing itself; other code has to read isOpen() to act on the state.
 */
package com.galnetec.terrabrush.client.gui;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** A collapsible divider inside a tool panel. */
public class SectionHeader extends Widget {
    private final Supplier<Component> title;
    private boolean collapsed;

    public SectionHeader(int width, Supplier<Component> title, boolean collapsed) {
        super(width, 14);
        this.title = title;
        this.collapsed = collapsed;
    }

    public boolean isOpen() {
        return !collapsed;
    }

    @Override
    public void render(GuiGraphicsExtractor g, int ax, int ay, int mouseX, int mouseY) {
        Font font = Minecraft.getInstance().font;
        boolean hover = UiTheme.inside(mouseX, mouseY, ax, ay, width, height);
        UiTheme.softRect(g, ax, ay, width, height, hover ? UiTheme.BUTTON_HOVER : UiTheme.PANEL_TITLE);
        // Draws a 1-pixel divider along the bottom edge, inside the widget's height.
        g.fill(ax, ay + height - 1, ax + width, ay + height, UiTheme.DIVIDER);
        g.text(font, title.get(), ax + 4, ay + 3, UiTheme.ACCENT, false);
        String chevron = collapsed ? "+" : "-";
        g.text(font, chevron, ax + width - 4 - font.width(chevron), ay + 3, UiTheme.TEXT_MUTED, false);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int ax, int ay, int button) {
        // Any mouse button toggles the state; returning true makes Panel treat this header as the
        // active widget.
        collapsed = !collapsed;
        return true;
    }
}
