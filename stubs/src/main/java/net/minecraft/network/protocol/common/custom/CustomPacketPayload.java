// Stand-in for Minecraft's CustomPacketPayload (host API; the host can't be had here).
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

/** A mod's packet, sent on the channel its type names. */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(Identifier id) {
    }
}
