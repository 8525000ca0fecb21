/*
 * Draws every BrushShape in a grid of fixed-height cells, filled row by row in enum order, and
 * sets the brush shape when a cell is clicked. Each thumbnail samples BrushFalloff.shape over a
 * 20×20 grid with the current falloff and a fixed seed, so the picture follows the falloff
 * setting. Rendering and hit-testing share the same cell arithmetic of cellWidth, CELL_HEIGHT and
 * columns, so changing one means changing the other.
 */
package com.galnetec.terrabrush.client.gui;

import com.galnetec.terrabrush.client.editor.BrushSettings;
import com.galnetec.terrabrush.tool.BrushFalloff;
import com.galnetec.terrabrush.tool.BrushShape;
import com.galnetec.terrabrush.tool.BrushStyle;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/** Brush footprint picker: every shape drawn as the pattern it stamps at the current falloff. */
public class ShapeGrid extends Widget {
    private static final int THUMB = 20;
    private static final int CELL_HEIGHT = 33;
    /**
     * Fixed seed passed to BrushFalloff.shape for every preview sample.
     */
    private static final long PREVIEW_SEED = 0x5EEDL;

    private final int columns;

    public ShapeGrid(int width, int columns) {
        // Height is fixed at construction from the rounded-up row count; for example, 7 shapes in
        // 3 columns give (7 + 2) / 3 = 3 rows, or 99 pixels.
        super(width, rows(columns) * CELL_HEIGHT);
        this.columns = columns;
    }

    private static int rows(int columns) {
        return (BrushShape.values().length + columns - 1) / columns;
    }

    private int cellWidth() {
        // Integer division leaves any remainder unused at the right edge; for example, width 130
        // over 3 columns gives 43, leaving 1 pixel spare.
        return width / columns;
    }

    @Override
    public void render(GuiGraphicsExtractor g, int ax, int ay, int mouseX, int mouseY) {
        Font font = Minecraft.getInstance().font;
        BrushShape[] shapes = BrushShape.values();
        int cw = cellWidth();
        for (int i = 0; i < shapes.length; i++) {
            BrushShape shape = shapes[i];
            int cx = ax + (i % columns) * cw;
            int cy = ay + (i / columns) * CELL_HEIGHT;
            boolean on = BrushSettings.shape() == shape;
            boolean hover = UiTheme.inside(mouseX, mouseY, cx, cy, cw - 2, CELL_HEIGHT - 2);
            UiTheme.softRect(g, cx, cy, cw - 2, CELL_HEIGHT - 2, hover ? UiTheme.BUTTON_HOVER : 0xFF13191E);
            if (on) {
                g.outline(cx, cy, cw - 2, CELL_HEIGHT - 2, UiTheme.ACCENT);
            }

            // Paint the stamp mask itself at the current falloff,
            // so this is the footprint seen from above.
            BrushStyle style = new BrushStyle(shape, (float) BrushSettings.falloff(), List.of());
            int tx = cx + (cw - 2 - THUMB) / 2;
            int ty = cy + 2;
            // A radius of 9.5 makes px - radius run from -9.5 to 9.5, symmetric about the centre
            // of the 20-pixel grid.
            double radius = THUMB / 2.0 - 0.5;
            for (int px = 0; px < THUMB; px++) {
                for (int pz = 0; pz < THUMB; pz++) {
                    double v = BrushFalloff.shape(px - radius, pz - radius, radius, style, px, pz, PREVIEW_SEED);
                    // The sample value is used as coverage: values at or below 0.02 are skipped,
                    // and the rest become the alpha over a fixed cyan RGB.
                    if (v > 0.02) {
                        int alpha = (int) Math.round(v * 255);
                        g.fill(tx + px, ty + pz, tx + px + 1, ty + pz + 1, (alpha << 24) | 0x3CC8DC);
                    }
                }
            }

            Component name = Component.translatable("terrabrush.shape." + shape.id);
            g.text(font, name, cx + (cw - 2 - font.width(name)) / 2, cy + THUMB + 3, on ? UiTheme.TEXT : UiTheme.TEXT_MUTED, false);
        }
    }

    @Nullable
    private BrushShape shapeAt(double mx, double my, int ax, int ay) {
        // Hit cells include the 2-pixel gap. The col < columns check rejects the spare pixels,
        // e.g. offset 129 at cell width 43 gives col 3. The index check rejects empty slots in the
        // last row.
        int col = (int) ((mx - ax) / cellWidth());
        int row = (int) ((my - ay) / CELL_HEIGHT);
        int index = row * columns + col;
        BrushShape[] shapes = BrushShape.values();
        return col >= 0 && col < columns && row >= 0 && index < shapes.length ? shapes[index] : null;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int ax, int ay, int button) {
        BrushShape shape = shapeAt(mx, my, ax, ay);
        if (shape != null) {
            BrushSettings.setShape(shape);
        }
        // Claims every click inside the widget, even on an empty slot.
        return true;
    }

    @Override
    @Nullable
    public Component tooltipAt(double mx, double my, int ax, int ay) {
        BrushShape shape = shapeAt(mx, my, ax, ay);
        return shape == null ? null : Component.translatable("terrabrush.shape." + shape.id + "_tip");
    }
}
