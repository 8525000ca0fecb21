/*
 * Acts as the block list supplier for a search field. With an empty trimmed query it passes the
 * normal list through, and otherwise it filters the searching list to blocks matching every typed
 * word. The filtered result is cached and rebuilt only when the query or the source list instance
 * changes, so a grid fed by it keeps its scroll position until the results change.
 */
package com.galnetec.terrabrush.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;

public final class BlockSearch implements Supplier<List<Block>> {

    private final TextField field;
    private final Supplier<List<Block>> normal;
    private final Supplier<List<Block>> searching;

    private String lastQuery = "";
    private List<Block> lastSource;
    private List<Block> result = List.of();

    public BlockSearch(TextField field, Supplier<List<Block>> normal, Supplier<List<Block>> searching) {
        this.field = field;
        this.normal = normal;
        this.searching = searching;
    }

    @Override
    public List<Block> get() {
        String query = this.field.text().trim().toLowerCase(Locale.ROOT);
        if (query.isEmpty()) return this.normal.get();

        List<Block> source = this.searching.get();
        if (!query.equals(this.lastQuery) || source != this.lastSource) {
            this.lastQuery = query;
            this.lastSource = source;
            String[] words = query.split("\\s+");
            List<Block> found = new ArrayList<>();
            for (Block block : source) {
                if (matches(block, words)) found.add(block);
            }
            this.result = found;
        }
        return this.result;
    }

    private static boolean matches(Block block, String[] words) {
        String name = block.getName().getString().toLowerCase(Locale.ROOT);
        String id = BuiltInRegistries.BLOCK.getKey(block).toString();
        for (String word : words) {
            // Each word must occur in either the lowercased display name or the registry id. For
            // example, "minecraft:" matches every vanilla block through its id.
            if (!name.contains(word) && !id.contains(word)) return false;
        }
        return true;
    }
}
