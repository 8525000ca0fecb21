package com.galnetec.terrabrush.client.gui;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;

import org.jetbrains.annotations.Nullable;

/** A scrollable grid of text cells. Clicking a cell fires the callback; the cells come
 *  from a supplier so they stay in step with whatever currently filters the list, and
 *  the grid scrolls rather than outgrowing the screen. */
public class TextGrid<T> extends Widget {
    private static final int CELL_HEIGHT = 13;

    private final int columns;
    private final int rows;
    /**
     * The list is compared by identity. The supplier should return the same instance while the
     * contents are unchanged and a new one when the filter changes.
     */
    private final Supplier<List<T>> items;
    private final Function<T, Component> label;
    private final Predicate<T> selected;
    private final Consumer<T> onPick;
    private int scrollRow;
    private List<T> lastList;
    /** The last cell under the cursor and when it was last seen there. */
    private @Nullable T hovered;
    private long hoveredAt;

    public TextGrid(int width, int columns, int rows, Supplier<List<T>> items,
                    Function<T, Component> label, Predicate<T> selected, Consumer<T> onPick) {
        super(width, rows * CELL_HEIGHT);
        this.columns = columns;
        this.rows = rows;
        this.items = items;
        this.label = label;
        this.selected = selected;
        this.onPick = onPick;
    }

    private List<T> list() {
        List<T> list = items.get();
        // A new list object resets the scroll even if its contents are equal. A list changed in
        // place keeps the offset.
        if (list != lastList) {
            // The filter changed what is shown, so a stored offset would land mid-page.
            lastList = list;
            scrollRow = 0;
        }
        return list;
    }

    private int cellWidth() {
        // 4 px are kept for the scrollbar. For example, width 100 with 3 columns gives cells of 32
        // px.
        return (width - 4) / columns;
    }

    private int maxScroll() {
        // Rounds up so a partial last row counts. For example, 10 items in 3 columns make 4 rows,
        // and with rows = 3 the max scroll is 1.
        int totalRows = (list().size() + columns - 1) / columns;
        return Math.max(0, totalRows - rows);
    }

    /** The last cell under the cursor, kept for a short moment after the cursor leaves
     *  it, or null once that has passed. */
    public @Nullable T hovered() {
        // Grace period of 200 ms.
        return Util.getMillis() - hoveredAt < 200L ? hovered : null;
    }

    @Override
    public void render(GuiGraphicsExtractor g, int ax, int ay, int mouseX, int mouseY) {
        Font font = Minecraft.getInstance().font;
        List<T> list = list();
        // hovered only changes while the cursor is on a cell, so an old value simply ages out.
        T under = UiTheme.inside(mouseX, mouseY, ax, ay, width, height)
                ? itemAt(mouseX, mouseY, ax, ay) : null;
        if (under != null) {
            hovered = under;
            hoveredAt = Util.getMillis();
        }
        // Re-clamped each frame because the list may have shrunk since the last scroll.
        scrollRow = Mth.clamp(scrollRow, 0, maxScroll());
        int cw = cellWidth();

        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                int index = (scrollRow + row) * columns + col;
                // continue rather than break, so a partial last row still draws its filled cells.
                if (index >= list.size()) continue;
                T item = list.get(index);
                int cx = ax + col * cw;
                int cy = ay + row * CELL_HEIGHT;
                boolean on = selected.test(item);
                boolean hover = UiTheme.inside(mouseX, mouseY, cx, cy, cw - 1, CELL_HEIGHT - 1);
                int fill = on ? UiTheme.ACCENT : (hover ? UiTheme.CELL_HOVER : UiTheme.CELL);
                UiTheme.softRect(g, cx, cy, cw - 2, CELL_HEIGHT - 2, fill);
                // A long name like NETHER_QUARTZ_ORE straddles well past the cell, so clip
                // it to the box. Hovering names the full block via the tooltip.
                String text = font.plainSubstrByWidth(label.apply(item).getString(), cw - 8);
                // An ellipsis is added only when clipping dropped characters. The text is then
                // clipped again to make room for it.
                if (text.length() < label.apply(item).getString().length()) {
                    text = font.plainSubstrByWidth(text, cw - 8 - font.width("...")) + "...";
                }
                g.text(font, text, cx + 3, cy + 2, on ? UiTheme.TEXT_ON_ACCENT : UiTheme.TEXT, false);
            }
        }
        int max = maxScroll();
        if (max > 0) {
            int barX = ax + width - 2;
            g.fill(barX, ay, barX + 2, ay + height, UiTheme.TRACK);
            // The thumb is sized by the visible share, at least 8 px. For example, height 39, rows
            // 3 and max 1 give 39 * 3 / 4 = 29.
            int thumb = Math.max(8, height * rows / (rows + max));
            int thumbY = ay + (height - thumb) * scrollRow / max;
            g.fill(barX, thumbY, barX + 2, thumbY + thumb, UiTheme.ACCENT);
        }
    }

    private @Nullable T itemAt(double mx, double my, int ax, int ay) {
        int col = (int) ((mx - ax) / cellWidth());
        int row = (int) ((my - ay) / CELL_HEIGHT);
        // The scrollbar strip past the last column gives col >= columns, so it maps to no cell.
        if (col < 0 || row < 0 || col >= columns || row >= rows) return null;
        int index = (scrollRow + row) * columns + col;
        List<T> list = list();
        return index < list.size() ? list.get(index) : null;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int ax, int ay, int button) {
        T item = itemAt(mx, my, ax, ay);
        if (item != null) onPick.accept(item);
        // Consumed even off a cell, so the click doesn't pass through the grid.
        return true;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, int ax, int ay, double delta) {
        // Moves one row per scroll event, whatever the size of delta.
        scrollRow = Mth.clamp(scrollRow - (int) Math.signum(delta), 0, maxScroll());
        return true;
    }

    @Override
    public @Nullable Component tooltipAt(double mx, double my, int ax, int ay) {
        T item = itemAt(mx, my, ax, ay);
        return item == null ? null : label.apply(item);
    }
}
