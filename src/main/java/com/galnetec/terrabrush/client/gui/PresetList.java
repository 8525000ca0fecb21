/*
 * Lists saved brush presets as one row per name. Names are read fresh from BrushPresets on every
 * render, click and height query, so additions and deletions show up without notice. Each row has
 * a name area that loads the preset and a narrow right strip that deletes it. bottom() recomputes
 * the height from the current count, so a stacked Panel resizes as presets change. With no
 * presets, one row of height stays for the placeholder text.
 */
package com.galnetec.terrabrush.client.gui;

import com.galnetec.terrabrush.client.editor.BrushPresets;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/** Saved brush configurations. Click a row to load it, the x button to delete. */
public class PresetList extends Widget {
    /**
     * Row pitch; each drawn row is ROW - 2 tall, leaving a 2-pixel gap below it.
     */
    private static final int ROW = 16;
    private static final int REMOVE = 14;

    public PresetList(int width) {
        super(width, ROW);
    }

    @Override
    public int bottom() {
        // Height is stored as a side effect; 3 presets give 48, and none still gives 16 for the
        // empty message.
        this.height = Math.max(1, BrushPresets.names().size()) * ROW;
        return y + this.height;
    }

    private int removeX(int ax) {
        return ax + width - REMOVE;
    }

    @Override
    public void render(GuiGraphicsExtractor g, int ax, int ay, int mouseX, int mouseY) {
        Font font = Minecraft.getInstance().font;
        List<String> names = BrushPresets.names();
        if (names.isEmpty()) {
            g.text(font, Component.translatable("terrabrush.ui.no_presets"), ax + 2, ay + 4, UiTheme.TEXT_MUTED, false);
            return;
        }
        for (int i = 0; i < names.size(); i++) {
            int ry = ay + i * ROW;
            boolean hoverName = UiTheme.inside(mouseX, mouseY, ax, ry, width - REMOVE - 2, ROW - 2);
            UiTheme.softRect(g, ax, ry, width - REMOVE - 2, ROW - 2, hoverName ? UiTheme.BUTTON_HOVER : UiTheme.BUTTON);
            // The name is clipped to leave room for the delete strip, the gap and the text
            // padding.
            g.text(font, font.plainSubstrByWidth(names.get(i), width - REMOVE - 10), ax + 4, ry + 3, UiTheme.TEXT, false);

            boolean hoverX = UiTheme.inside(mouseX, mouseY, removeX(ax), ry, REMOVE, ROW - 2);
            UiTheme.softRect(g, removeX(ax), ry, REMOVE, ROW - 2, hoverX ? UiTheme.BUTTON_HOVER : 0xFF13191E);
            g.text(font, "x", removeX(ax) + 4, ry + 3, UiTheme.TEXT, false);
        }
    }

    @Nullable
    private String nameAt(double my, int ay) {
        // Integer division maps a y offset to a row, e.g. 37 / 16 = 2; gap pixels belong to the
        // row above them.
        int index = (int) ((my - ay) / ROW);
        List<String> names = BrushPresets.names();
        return index >= 0 && index < names.size() ? names.get(index) : null;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int ax, int ay, int button) {
        String name = nameAt(my, ay);
        if (name != null) {
            // Only the x position against removeX decides the action, so the 2-pixel gap left of
            // the strip counts as load.
            if (mx >= removeX(ax)) {
                BrushPresets.delete(name);
            } else {
                BrushPresets.load(name);
            }
        }
        // Claims the click even between or below rows, so Panel still makes this widget active.
        return true;
    }

    @Override
    @Nullable
    public Component tooltipAt(double mx, double my, int ax, int ay) {
        String name = nameAt(my, ay);
        if (name == null) {
            return null;
        }
        return Component.translatable(mx >= removeX(ax) ? "terrabrush.ui.preset_delete" : "terrabrush.ui.preset_load");
    }
}
