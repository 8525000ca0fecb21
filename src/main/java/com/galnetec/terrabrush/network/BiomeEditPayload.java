/*
 * Receives a custom biome designed on the client and saves it on the server. The handler turns the
 * typed name into a terrabrush identifier and the raw fields into a BiomeEditor.Changes.
 * BiomeEditor then saves it against a base biome looked up in the server registry, and the result
 * is sent back to the player as a system message. It stops silently for non-editors, inactive
 * sessions or an unknown base key, and warns the player when the name is unusable.
 */
package com.galnetec.terrabrush.network;

import com.galnetec.terrabrush.server.EditorAccess;
import com.galnetec.terrabrush.server.EditorSessions;
import com.galnetec.terrabrush.tool.BiomeEditor;

import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client -> server: save the custom biome designed in the biome editor window. Colours travel as
 * ints; a negative value means the colour is left unset.
 */
public record BiomeEditPayload(String name,
                               ResourceKey<Biome> base,
                               int sky,
                               int fog,
                               int water,
                               int waterFog,
                               int grass,
                               int foliage,
                               float temperature,
                               float downfall,
                               int precipitation,
                               String music,
                               String particle,
                               float particleChance) implements CustomPacketPayload {

    public static final Type<BiomeEditPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("terrabrush", "biome_edit"));

    /**
     * The field order here must match the record components. The name is capped at 64 characters,
     * music and particle at 128, and precipitation travels as a var-int.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BiomeEditPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.stringUtf8(64), BiomeEditPayload::name,
                    ResourceKey.streamCodec(Registries.BIOME), BiomeEditPayload::base,
                    ByteBufCodecs.INT, BiomeEditPayload::sky,
                    ByteBufCodecs.INT, BiomeEditPayload::fog,
                    ByteBufCodecs.INT, BiomeEditPayload::water,
                    ByteBufCodecs.INT, BiomeEditPayload::waterFog,
                    ByteBufCodecs.INT, BiomeEditPayload::grass,
                    ByteBufCodecs.INT, BiomeEditPayload::foliage,
                    ByteBufCodecs.FLOAT, BiomeEditPayload::temperature,
                    ByteBufCodecs.FLOAT, BiomeEditPayload::downfall,
                    ByteBufCodecs.VAR_INT, BiomeEditPayload::precipitation,
                    ByteBufCodecs.stringUtf8(128), BiomeEditPayload::music,
                    ByteBufCodecs.stringUtf8(128), BiomeEditPayload::particle,
                    ByteBufCodecs.FLOAT, BiomeEditPayload::particleChance,
                    BiomeEditPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    static void handle(final BiomeEditPayload payload, final IPayloadContext context) {
        ServerPlayer player = EditorAccess.requireEditor(context);
        if (player == null || !EditorSessions.isActive(player)) return;
        // Normalises the name: " Red Sands!" becomes "red_sands" after trimming, lower-casing,
        // turning spaces into underscores and stripping everything outside a-z, 0-9 and _.
        String clean = payload.name().trim().toLowerCase(Locale.ROOT)
                .replace(' ', '_').replaceAll("[^a-z0-9_]", "");
        // A name that strips down to nothing gets no id, and tryBuild may also return null; both
        // cases lead to the same warning below.
        Identifier id = clean.isEmpty() ? null : Identifier.tryBuild("terrabrush", clean);
        if (id == null) {
            player.sendOverlayMessage(Component.translatableWithFallback(
                    "terrabrush.biome_editor.bad_name",
                    "Give the biome a name (letters, numbers and _)"));
            return;
        }
        Holder<Biome> base = player.level().registryAccess()
                .lookupOrThrow(Registries.BIOME).get(payload.base()).orElse(null);
        // An unknown base key ends the handler without sending the player any message.
        if (base == null) return;
        // Colours go through color() and blank music or particle strings become null, so unset
        // values reach BiomeEditor as null rather than as sentinels.
        BiomeEditor.Changes changes = new BiomeEditor.Changes(
                color(payload.sky()), color(payload.fog()), color(payload.water()),
                color(payload.waterFog()), color(payload.grass()), color(payload.foliage()),
                payload.temperature(), payload.downfall(), payload.precipitation(),
                payload.music().isBlank() ? null : payload.music().trim(),
                payload.particle().isBlank() ? null : payload.particle().trim(),
                payload.particleChance());
        player.sendSystemMessage(
                BiomeEditor.save(player.level().getServer(), base, id, changes));
    }

    /**
     * A negative value means unset and gives null. Any other value keeps only its low 24 bits, so
     * 0x7F00FF00 becomes 0x00FF00.
     */
    private static Integer color(int value) {
        return value < 0 ? null : value & 0xFFFFFF;
    }
}
