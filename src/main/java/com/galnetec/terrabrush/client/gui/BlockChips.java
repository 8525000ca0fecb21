/*
 * Draws a single row of removable block chips, one CELL-wide square per block, using the grid's
 * CELL size so chips line up with BlockGrid cells. The block list is fetched from the supplier on
 * every render, click and tooltip, so it reflects the caller's current state. Clicking a chip
 * passes that block to onRemove, and hovering shows a remove hint naming the block.
 */
package com.galnetec.terrabrush.client.gui;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

public class BlockChips extends Widget {

    private static final int CELL = BlockGrid.CELL;

    private final Supplier<List<Block>> blocks;
    private final Consumer<Block> onRemove;

    public BlockChips(int width, Supplier<List<Block>> blocks, Consumer<Block> onRemove) {
        super(width, CELL);
        this.blocks = blocks;
        this.onRemove = onRemove;
    }

    /**
     * Number of chips that fit in the width, never below 1. For example, a width of 80 gives 80 /
     * 18 = 4.
     */
    private int capacity() {
        return Math.max(1, this.width / CELL);
    }

    @Override
    public void render(GuiGraphicsExtractor g, int ax, int ay, int mouseX, int mouseY) {
        List<Block> list = this.blocks.get();
        if (list.isEmpty()) {
            g.text(Minecraft.getInstance().font, Component.translatable("terrabrush.ui.none"), ax + 2, ay + 5,
                    UiTheme.TEXT_MUTED, false);
            return;
        }

        int shown = Math.min(list.size(), capacity());
        for (int i = 0; i < shown; i++) {
            int cx = ax + i * CELL;
            boolean hover = UiTheme.inside(mouseX, mouseY, cx, ay, CELL, CELL);
            g.fill(cx + 1, ay + 1, cx + CELL - 1, ay + CELL - 1, hover ? UiTheme.CELL_HOVER : UiTheme.CELL);
            g.item(new ItemStack(list.get(i)), cx + 1, ay + 1);
        }
        // The overflow count is drawn right-aligned. For example, 6 blocks with capacity 4 show
        // four chips and "+2".
        if (list.size() > shown) {
            String more = "+" + (list.size() - shown);
            g.text(Minecraft.getInstance().font, more, ax + this.width - Minecraft.getInstance().font.width(more),
                    ay + 5, UiTheme.TEXT_MUTED, false);
        }
    }

    @Nullable
    private Block blockAt(double mx, int ax) {
        // Only the x position picks a chip, as the row is one cell tall. Indices past the chips
        // actually drawn return null.
        int index = (int) ((mx - ax) / CELL);
        List<Block> list = this.blocks.get();
        return index >= 0 && index < Math.min(list.size(), capacity()) ? list.get(index) : null;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int ax, int ay, int button) {
        Block block = blockAt(mx, ax);
        if (block != null) this.onRemove.accept(block);
        // Returns true even when no chip was hit.
        return true;
    }

    @Override
    @Nullable
    public Component tooltipAt(double mx, double my, int ax, int ay) {
        Block block = blockAt(mx, ax);
        return block == null ? null : Component.translatable("terrabrush.ui.click_to_remove", block.getName());
    }
}
