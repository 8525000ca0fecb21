/*
 * Shows blocks from a supplier as a fixed grid of 18-pixel cells, columns by rows, that scrolls
 * one row at a time. Each render, click, scroll and tooltip fetches the list through list(), which
 * resets scrolling when the supplier hands back a different list instance. The selected predicate
 * highlights cells, and a click passes the hit block to onPick. A thin scrollbar is drawn just
 * right of the grid whenever there are more rows than fit.
 */
package com.galnetec.terrabrush.client.gui;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

public class BlockGrid extends Widget {

    public static final int CELL = 18;

    private final int columns;
    private final int rows;
    private final Supplier<List<Block>> blocks;
    private final Predicate<Block> selected;
    private final Consumer<Block> onPick;

    private int scrollRow;
    private List<Block> lastList;

    public BlockGrid(int columns, int rows, Supplier<List<Block>> blocks, Predicate<Block> selected,
                     Consumer<Block> onPick) {
        super(columns * CELL, rows * CELL);
        this.columns = columns;
        this.rows = rows;
        this.blocks = blocks;
        this.selected = selected;
        this.onPick = onPick;
    }

    private List<Block> list() {
        List<Block> list = this.blocks.get();
        // A different list instance means new content, so scrolling starts over.
        if (list != this.lastList) {
            this.lastList = list;
            this.scrollRow = 0;
        }
        return list;
    }

    /**
     * Counts rows that cannot be shown, using ceiling division. For example, 23 blocks in 5
     * columns make 5 rows, so with 3 visible rows the maximum scroll is 2.
     */
    private int maxScroll() {
        int totalRows = (list().size() + this.columns - 1) / this.columns;
        return Math.max(0, totalRows - this.rows);
    }

    @Override
    public void render(GuiGraphicsExtractor g, int ax, int ay, int mouseX, int mouseY) {
        List<Block> list = list();
        // Clamped here because the list may have shrunk since the last scroll.
        this.scrollRow = Mth.clamp(this.scrollRow, 0, maxScroll());

        for (int row = 0; row < this.rows; row++) {
            for (int col = 0; col < this.columns; col++) {
                // Position in the full list, offset by the rows already scrolled past.
                int index = (this.scrollRow + row) * this.columns + col;
                int cx = ax + col * CELL;
                int cy = ay + row * CELL;
                boolean hover = UiTheme.inside(mouseX, mouseY, cx, cy, CELL, CELL);

                g.fill(cx + 1, cy + 1, cx + CELL - 1, cy + CELL - 1, hover ? UiTheme.CELL_HOVER : UiTheme.CELL);

                if (index < list.size()) {
                    Block block = list.get(index);
                    if (this.selected.test(block)) {
                        g.fill(cx + 1, cy + 1, cx + CELL - 1, cy + CELL - 1, 0x503CC8DC);
                        g.outline(cx, cy, CELL, CELL, UiTheme.ACCENT);
                    }
                    g.item(new ItemStack(block), cx + 1, cy + 1);
                }
            }
        }

        int max = maxScroll();
        if (max > 0) {
            // The bar sits outside the widget's width, one pixel right of the last column.
            int barX = ax + this.width + 1;
            g.fill(barX, ay, barX + 2, ay + this.height, UiTheme.TRACK);
            // Thumb length is proportional to the visible share of rows, with a minimum of 8
            // pixels. For example, 3 rows of height 54 with a maximum scroll of 2 give 54 * 3 / 5
            // = 32, and the thumb top then moves by (54 - 32) * scrollRow / 2, which is 0, 11 or
            // 22.
            int thumb = Math.max(8, this.height * this.rows / (this.rows + max));
            int thumbY = ay + (this.height - thumb) * this.scrollRow / max;
            g.fill(barX, thumbY, barX + 2, thumbY + thumb, UiTheme.ACCENT);
        }
    }

    @Nullable
    private Block blockAt(double mx, double my, int ax, int ay) {
        int col = (int) ((mx - ax) / CELL);
        int row = (int) ((my - ay) / CELL);
        if (col < 0 || row < 0 || col >= this.columns || row >= this.rows) return null;
        int index = (this.scrollRow + row) * this.columns + col;
        List<Block> list = list();
        return index < list.size() ? list.get(index) : null;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int ax, int ay, int button) {
        Block block = blockAt(mx, my, ax, ay);
        if (block != null) this.onPick.accept(block);
        return true;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, int ax, int ay, double delta) {
        // Each wheel event moves one row whatever the size of delta, and a positive delta scrolls
        // up.
        this.scrollRow = Mth.clamp(this.scrollRow - (int) Math.signum(delta), 0, maxScroll());
        return true;
    }

    @Override
    @Nullable
    public Component tooltipAt(double mx, double my, int ax, int ay) {
        Block block = blockAt(mx, my, ax, ay);
        return block == null ? null : block.getName();
    }
}
