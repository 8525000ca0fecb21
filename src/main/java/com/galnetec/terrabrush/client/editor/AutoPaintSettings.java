/*
 * Holds the client's four auto-paint rules (steep, high, shore, rest), each addressed by an index
 * from 0 to 3 that means the same rule in KEYS, blocks and on. It also holds the clamped
 * thresholds and a dirty flag. Every setter that changes the ruleset marks it dirty, and
 * ensureSent sends one AutoPaintRulesPayload only while the flag is set, then clears it. The flag
 * starts true, so the first ensureSent always sends, and resend forces the next one.
 */
package com.galnetec.terrabrush.client.editor;

import com.galnetec.terrabrush.network.AutoPaintRulesPayload;
import com.galnetec.terrabrush.tool.AutoPaintTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * The client side of the auto-paint ruleset: the four base blocks, which rules are
 * on, and the thresholds. Edited locally, pushed to the server when changed.
 */
public final class AutoPaintSettings {
    private static final String[] KEYS = {"steep", "high", "shore", "rest"};

    /**
     * Per-rule arrays in KEYS order; an index outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final Block[] blocks = {
            Blocks.STONE, Blocks.SNOW_BLOCK, Blocks.SAND, Blocks.GRASS_BLOCK
    };
    private static final boolean[] on = {true, true, true, true};
    /**
     * The rule that setBlock edits, starting at 3, the rest rule. select doesn't mark dirty
     * because it changes nothing that is sent.
     */
    private static int selected = 3;

    private static int steepDegrees = 50;
    private static int highY = 120;
    private static int shoreDistance = 3;
    private static int depth = 2;

    private static boolean dirty = true;

    private AutoPaintSettings() {}

    public static int selected() {
        return selected;
    }

    public static void select(int rule) {
        selected = rule;
    }

    public static boolean on(int rule) {
        return on[rule];
    }

    public static void toggle(int rule) {
        on[rule] = !on[rule];
        dirty = true;
    }

    public static Block block(int rule) {
        return blocks[rule];
    }

    /**
     * Picking a block also turns its rule on, so choosing sand for the shore rule enables it even
     * if it had been toggled off.
     */
    public static void setBlock(Block block) {
        blocks[selected] = block;
        on[selected] = true;
        dirty = true;
    }

    public static Component label(int rule) {
        return Component.translatable("terrabrush.ui.autopaint_" + KEYS[rule], blocks[rule].getName());
    }

    public static int steepDegrees() {
        return steepDegrees;
    }

    /**
     * Clamped before it is stored, so 90 becomes 85 and 5 becomes 10. Like the other setters, it
     * marks dirty even when the clamped value equals the old one.
     */
    public static void setSteepDegrees(int value) {
        steepDegrees = Mth.clamp(value, 10, 85);
        dirty = true;
    }

    public static int highY() {
        return highY;
    }

    public static void setHighY(int value) {
        highY = Mth.clamp(value, -64, 320);
        dirty = true;
    }

    public static int shoreDistance() {
        return shoreDistance;
    }

    public static void setShoreDistance(int value) {
        shoreDistance = Mth.clamp(value, 1, 8);
        dirty = true;
    }

    public static int depth() {
        return depth;
    }

    public static void setDepth(int value) {
        depth = Mth.clamp(value, 1, 8);
        dirty = true;
    }

    /** Force a re-send on the next use. */
    public static void resend() {
        dirty = true;
    }

    /** Push the ruleset to the server if anything changed since the last send. */
    public static void ensureSent() {
        if (!dirty) {
            return;
        }
        dirty = false;
        // A rule that is off is sent as an empty Optional, so the server always receives four
        // entries in fixed order. With high off, for example, the list is stone, empty, sand,
        // grass.
        List<Optional<BlockState>> states = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            states.add(on[i] ? Optional.of(blocks[i].defaultBlockState()) : Optional.empty());
        }
        ClientPacketDistributor.sendToServer(new AutoPaintRulesPayload(
                new AutoPaintTools.Rules(states, steepDegrees, highY, shoreDistance, depth)));
    }
}
