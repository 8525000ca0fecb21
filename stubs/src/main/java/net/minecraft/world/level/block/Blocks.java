// Stand-in for Minecraft's Blocks (host API; the host can't be had here).
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** The vanilla blocks, registered under their minecraft: ids. */
public final class Blocks {
    public static final Block AIR = register("air", new Block());
    public static final Block BEDROCK = register("bedrock", new Block());
    public static final Block STONE = register("stone", new Block());
    public static final Block END_PORTAL = register("end_portal", new Block());
    public static final Block END_PORTAL_FRAME = register("end_portal_frame", new Block());
    public static final Block END_GATEWAY = register("end_gateway", new Block());
    public static final Block NETHER_PORTAL = register("nether_portal", new Block());
    public static final Block BARRIER = register("barrier", new Block());
    public static final Block COMMAND_BLOCK = register("command_block", new Block());
    public static final Block CHAIN_COMMAND_BLOCK = register("chain_command_block", new Block());
    public static final Block REPEATING_COMMAND_BLOCK = register("repeating_command_block", new Block());
    public static final Block STRUCTURE_BLOCK = register("structure_block", new Block());
    public static final Block JIGSAW = register("jigsaw", new Block());

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(name), block);
    }
}
