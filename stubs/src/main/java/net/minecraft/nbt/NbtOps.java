// Stand-in for Minecraft's NbtOps (host API; the host can't be had here).
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

/** Says a {@link com.mojang.serialization.Dynamic} holds NBT. */
public final class NbtOps implements DynamicOps<Tag> {
    /**
     * Has no conversions at all, unlike Minecraft's, which converts NBT to and from other formats.
     */
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }
}
