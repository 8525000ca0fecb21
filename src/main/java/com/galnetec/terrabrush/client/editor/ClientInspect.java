/*
 * Builds text readouts of the block under the crosshair from the client's level: a one-line status
 * and a multi-line inspection. Both read the block at the hit position and its biome, and take the
 * light value from the block above it; the full readout adds registry id, state properties,
 * coordinates, light split into block and sky, slope and depth below the surface, taken from the
 * motion-blocking, no-leaves heightmap.
 */
package com.galnetec.terrabrush.client.editor;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Static helpers only; the private constructor stops instances.
 */
public final class ClientInspect {
    private ClientInspect() {}

    /** One-line readout of whatever the crosshair is on, for the status row. */
    @Nullable
    public static String status(@Nullable BlockHitResult hit) {
        Minecraft mc = Minecraft.getInstance();
        // With nothing targeted or no level loaded, a prompt is returned instead of a readout.
        if (hit == null || mc.level == null) return "Point at a block to inspect it";
        var pos = hit.getBlockPos();
        BlockState state = mc.level.getBlockState(pos);
        // Locale.ROOT keeps number formatting the same whatever the player's locale.
        return String.format(java.util.Locale.ROOT, "%s   %s   Light %d",
                state.getBlock().getName().getString(),
                BiomeNames.of(mc.level.getBiome(pos)).getString(),
                light(mc.level, pos.above()));
    }

    /** Full readout: block, properties, position, biome, light, slope, depth. */
    public static java.util.List<String> lines(@Nullable BlockHitResult hit) {
        java.util.List<String> out = new java.util.ArrayList<>();
        var mc = Minecraft.getInstance();
        if (hit == null || mc.level == null) {
            out.add("Point at a block to inspect it.");
            return out;
        }
        var level = mc.level;
        var pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);

        out.add(state.getBlock().getName().getString());
        out.add(net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        for (net.minecraft.world.level.block.state.properties.Property<?> prop : state.getProperties()) {
            out.add("  " + prop.getName() + " = " + value(state, prop));
        }

        out.add(String.format(java.util.Locale.ROOT, "X %d  Y %d  Z %d", pos.getX(), pos.getY(), pos.getZ()));
        out.add("Biome: " + BiomeNames.of(level.getBiome(pos)).getString());

        // Light is read one block up, where the top face of the targeted block is lit.
        BlockPos above = pos.above();
        out.add(String.format(java.util.Locale.ROOT, "Light on top: %d (blocks %d, sky %d)",
                light(level, above),
                level.getBrightness(net.minecraft.world.level.LightLayer.BLOCK, above),
                level.getBrightness(net.minecraft.world.level.LightLayer.SKY, above)));

        out.add(String.format(java.util.Locale.ROOT, "Slope: %.0f degrees", slope(level, pos)));

        int surface = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                pos.getX(), pos.getZ()) - 1;
        // The heightmap value less one gives the surface: heightmap 70 makes the surface 69, and a
        // block at 65 reads "4 blocks under the surface"; blocks at or above it add no line.
        if (surface > pos.getY()) out.add((surface - pos.getY()) + " blocks under the surface");
        return out;
    }

    /** State property read as its word, whatever the property type. */
    private static <T extends Comparable<T>> String value(BlockState state, net.minecraft.world.level.block.state.properties.Property<T> prop) {
        // The type parameter ties the value to its property so the wildcard properties from the
        // loop can be named.
        return prop.getName(state.getValue(prop));
    }

    /** Effective light: block light or darkened sky light, whichever is brighter. */
    private static int light(net.minecraft.client.multiplayer.ClientLevel level, BlockPos pos) {
        return Math.max(level.getBrightness(net.minecraft.world.level.LightLayer.BLOCK, pos),
                level.getBrightness(net.minecraft.world.level.LightLayer.SKY, pos)
                        - level.getSkyDarken());
    }

    /**
     * Slope in degrees from central height differences: heights 64 east and 62 west give dx 1, and
     * with dz 0 the slope is atan(1), 45 degrees.
     */
    private static double slope(net.minecraft.client.multiplayer.ClientLevel level, BlockPos pos) {
        double dx = (height(level, pos.getX() + 1, pos.getZ()) - height(level, pos.getX() - 1, pos.getZ())) / 2.0;
        double dz = (height(level, pos.getX(), pos.getZ() + 1) - height(level, pos.getX(), pos.getZ() - 1)) / 2.0;
        return Math.toDegrees(Math.atan(Math.sqrt(dx * dx + dz * dz)));
    }

    /**
     * Both the slope and the surface depth read this heightmap, so leaves don't count as ground.
     */
    private static int height(net.minecraft.client.multiplayer.ClientLevel level, int x, int z) {
        return level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
    }
}
