/*
 * Gives each tree species the blocks the trees brush builds it from, a crown shape and a size
 * multiplier. The stream codec sends a species as its ordinal, and bySapling finds a species from
 * its sapling block.
 */
package com.galnetec.terrabrush.tool;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The tree species the trees brush can place. */
public enum TreeSpecies {
    OAK(Blocks.OAK_SAPLING, Blocks.OAK_LOG, Blocks.OAK_WOOD, Blocks.OAK_LEAVES, Shape.ROUND, 1.0),
    BIRCH(Blocks.BIRCH_SAPLING, Blocks.BIRCH_LOG, Blocks.BIRCH_WOOD, Blocks.BIRCH_LEAVES, Shape.TALL, 0.75),
    SPRUCE(Blocks.SPRUCE_SAPLING, Blocks.SPRUCE_LOG, Blocks.SPRUCE_WOOD, Blocks.SPRUCE_LEAVES, Shape.CONE, 0.9),
    JUNGLE(Blocks.JUNGLE_SAPLING, Blocks.JUNGLE_LOG, Blocks.JUNGLE_WOOD, Blocks.JUNGLE_LEAVES, Shape.ROUND, 1.2),
    ACACIA(Blocks.ACACIA_SAPLING, Blocks.ACACIA_LOG, Blocks.ACACIA_WOOD, Blocks.ACACIA_LEAVES, Shape.FLAT, 0.85),
    DARK_OAK(Blocks.DARK_OAK_SAPLING, Blocks.DARK_OAK_LOG, Blocks.DARK_OAK_WOOD, Blocks.DARK_OAK_LEAVES, Shape.WIDE, 1.5),
    PALE_OAK(Blocks.PALE_OAK_SAPLING, Blocks.PALE_OAK_LOG, Blocks.PALE_OAK_WOOD, Blocks.PALE_OAK_LEAVES, Shape.WIDE, 1.5),
    CHERRY(Blocks.CHERRY_SAPLING, Blocks.CHERRY_LOG, Blocks.CHERRY_WOOD, Blocks.CHERRY_LEAVES, Shape.WIDE, 0.9),
    /**
     * Mangrove's sapling field holds the propagule, so bySapling maps a propagule to MANGROVE.
     */
    MANGROVE(Blocks.MANGROVE_PROPAGULE, Blocks.MANGROVE_LOG, Blocks.MANGROVE_WOOD, Blocks.MANGROVE_LEAVES, Shape.ROUND, 1.0);

    public enum Shape { ROUND, TALL, CONE, FLAT, WIDE }

    /**
     * Cached once so the codec and bySapling don't copy the array on each call.
     */
    private static final TreeSpecies[] VALUES = values();
    /**
     * Encoding writes the ordinal, so reordering constants changes the ids. Decoding wraps any id
     * with floorMod instead of failing: with nine constants, id 10 gives BIRCH and -1 gives
     * MANGROVE.
     */
    public static final StreamCodec<ByteBuf, TreeSpecies> STREAM_CODEC = ByteBufCodecs.idMapper(
            id -> VALUES[Math.floorMod(id, VALUES.length)], TreeSpecies::ordinal);

    public final Block sapling;
    public final Block log;
    public final Block wood;
    public final Block leaves;
    public final Shape shape;
    /** Size multiplier for the tree. */
    public final double girth;

    TreeSpecies(Block sapling, Block log, Block wood, Block leaves, Shape shape, double girth) {
        this.sapling = sapling;
        this.log = log;
        this.wood = wood;
        this.leaves = leaves;
        this.shape = shape;
        this.girth = girth;
    }

    /** The species planted from this sapling block, or null if it isn't one of the tree saplings. */
    public static TreeSpecies bySapling(Block block) {
        for (TreeSpecies species : VALUES) {
            // Matches by reference, and the first species in declaration order wins.
            if (species.sapling == block) {
                return species;
            }
        }
        // Reached for any block that isn't a listed sapling, and also for a null argument.
        return null;
    }
}
