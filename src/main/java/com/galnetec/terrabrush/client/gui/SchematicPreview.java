/*
 * Shows a square top-view thumbnail and text readouts for a schematic chosen from the name the
 * hovered supplier reports. The last name ClientSchematics recognises as a schematic is kept in
 * shown, so the preview stays after the pointer moves away. Each render asks ClientSchematics for
 * a preview payload. A null payload shows a loading message, and a zero width shows a no-preview
 * message. Otherwise the widget draws size and solid-block counts beside a map scaled up from the
 * payload's pixel grid.
 */
package com.galnetec.terrabrush.client.gui;

import com.galnetec.terrabrush.client.editor.ClientSchematics;
import com.galnetec.terrabrush.network.SchematicPreviewPayload;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Thumbnail of the last hovered schematic: an icon-style top-view map
 * with name, size and block readouts.
 */
public class SchematicPreview extends Widget {
    /**
     * Side of the map area in pixels; the framed box around it is MAP + 4, giving a 2-pixel
     * border.
     */
    private static final int MAP = 48;

    private final Supplier<String> hovered;
    @Nullable
    private String shown;

    public SchematicPreview(int width, Supplier<String> hovered) {
        super(width, MAP + 4);
        this.hovered = hovered;
    }

    /**
     * Updates shown as a side effect: a null or non-schematic hover keeps the previous choice, and
     * nothing ever resets it to null.
     */
    public boolean hasSomething() {
        String now = hovered.get();
        if (now != null && ClientSchematics.isSchematic(now)) {
            shown = now;
        }
        return shown != null;
    }

    @Override
    public void render(GuiGraphicsExtractor g, int ax, int ay, int mouseX, int mouseY) {
        if (!hasSomething()) {
            return;
        }
        Font font = Minecraft.getInstance().font;
        UiTheme.softRect(g, ax, ay, MAP + 4, MAP + 4, 0xFF13191E);

        SchematicPreviewPayload preview = ClientSchematics.preview(shown);
        // Text starts right of the 52-pixel box with a 6-pixel gap, at ax + 58, and its width
        // leaves a 2-pixel right margin.
        int textX = ax + MAP + 6 + 4;
        int textWidth = width - (MAP + 6 + 4) - 2;

        String name = ClientSchematics.label(shown).getString();
        g.text(font, font.plainSubstrByWidth(name, textWidth), textX, ay + 2, UiTheme.TEXT, false);

        if (preview == null) {
            g.text(font, Component.translatable("terrabrush.ui.schematic_preview_loading"), textX, ay + 14, UiTheme.TEXT_MUTED, false);
            return;
        }
        if (preview.width() == 0) {
            g.text(font, Component.translatable("terrabrush.ui.schematic_preview_none"), textX, ay + 14, UiTheme.TEXT_MUTED, false);
            return;
        }
        g.text(font, Component.translatable("terrabrush.ui.schematic_preview_size", preview.sizeX(), preview.sizeY(), preview.sizeZ()), textX, ay + 14, UiTheme.TEXT_MUTED, false);
        // The %,d pattern groups thousands using the default locale's separator.
        g.text(font, Component.translatable("terrabrush.ui.schematic_preview_blocks", String.format("%,d", preview.solid())), textX, ay + 26, UiTheme.TEXT_MUTED, false);

        // The map: nearest-neighbour upscale, one colour per top-view pixel.
        int scale = Math.max(1, MAP / Math.max(preview.width(), preview.height()));
        int ox = ax + 2 + (MAP - preview.width() * scale) / 2;
        int oy = ay + 2 + (MAP - preview.height() * scale) / 2;
        for (int z = 0; z < preview.height(); z++) {
            for (int x = 0; x < preview.width(); x++) {
                // Pixels are row-major with z as the row; a colour of 0 is skipped so the box
                // background shows through.
                int color = preview.pixels().get(z * preview.width() + x);
                if (color == 0) {
                    continue;
                }
                g.fill(ox + x * scale, oy + z * scale, ox + (x + 1) * scale, oy + (z + 1) * scale, color);
            }
        }
    }
}
