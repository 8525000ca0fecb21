// Stand-in for Minecraft's RegistryFriendlyByteBuf (host API; the host can't be had here).
package net.minecraft.network;

import net.minecraft.core.RegistryAccess;

/** A payload buffer that knows the world's registries, for entries sent by id. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    private final RegistryAccess registryAccess;

    public RegistryFriendlyByteBuf(RegistryAccess registryAccess) {
        // Starts empty here; Minecraft's wraps a given ByteBuf.
        this.registryAccess = registryAccess;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}
