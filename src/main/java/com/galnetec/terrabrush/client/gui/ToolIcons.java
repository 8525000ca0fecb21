package com.galnetec.terrabrush.client.gui;

import com.galnetec.terrabrush.tool.BrushTool;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/** Draws the tool glyphs from the bundled icon atlas. */
public final class ToolIcons {
    private static final Identifier ATLAS = Identifier.fromNamespaceAndPath(
            "terrabrush", "textures/gui/tool_icons.png");
    private static final int PER_ROW = 8;
    private static final int ATLAS_W = 128;
    private static final int ATLAS_H = 64;

    private ToolIcons() {}

    /** Blits {@code tool}'s glyph so it fills a {@code size}x{@code size} square at the
     *  given position. The glyph is picked by the tool's ordinal, 16x16 cells per row. */
    public static void draw(GuiGraphicsExtractor g, BrushTool tool, int x, int y, int size) {
        // Icons follow enum order, so reordering BrushTool shifts them. For example, ordinal 9
        // picks u 16, v 16. The 128x64 atlas holds 32 glyphs.
        int index = tool.ordinal();
        int u = (index % PER_ROW) * 16;
        int v = (index / PER_ROW) * 16;
        // The 16x16 source cell is stretched to size x size.
        g.blit(RenderPipelines.GUI_TEXTURED, ATLAS, x, y, u, v, size, size, 16, 16, ATLAS_W, ATLAS_H);
    }
}
