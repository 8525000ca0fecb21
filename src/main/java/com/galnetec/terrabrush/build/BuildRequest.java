/*
 * Holds one build operation and its network encoding. An Op and a Shape choose the work, two
 * positions give its corners, and a flags bitmask switches options. A size, an optional block
 * state, an EditMask and an int param complete it. STREAM_CODEC writes the nine fields in
 * declaration order and reads them back through the canonical constructor. Both enums travel as
 * wrapped ordinals, so any received number decodes to some constant.
 */
package com.galnetec.terrabrush.build;

import com.galnetec.terrabrush.edit.EditMask;

import io.netty.buffer.ByteBuf;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** One build operation, as sent over the network. */
public record BuildRequest(
        Op op,
        BlockPos a,
        BlockPos b,
        Shape shape,
        int flags,
        int size,
        Optional<BlockState> material,
        EditMask mask,
        int param) {

    /** Flag bits. */
    public static final int HOLLOW = 1, CARVE = 2, PASTE_AIR = 4, FOUNDATION = 8,
            RANDOM_TURN = 16, FILL_WATER = 32, PREVIEW = 64;

    /** Convenience constructor for tools without a parameter (param 0). */
    public BuildRequest(Op op, BlockPos a, BlockPos b, Shape shape, int flags, int size,
                        Optional<BlockState> material, EditMask mask) {
        // Sets param to 0 for tools that carry no extra value.
        this(op, a, b, shape, flags, size, material, mask, 0);
    }

    /** Torus param: the hole width in the low word and the height in the high word, each clamped to 0..65535. */
    public static int torus(int holeWidth, int height) {
        // Example: torus(3, 10) is 10 << 16 | 3 = 655363. Out-of-range parts clamp, so torus(-5,
        // 70000) stores hole 0 and height 65535. A height of 32768 or more sets the sign bit,
        // making the packed int negative.
        return Math.max(0, Math.min(0xFFFF, height)) << 16 | Math.max(0, Math.min(0xFFFF, holeWidth));
    }

    public boolean has(int flag) {
        // True if any bit of flag is set, so has(HOLLOW | CARVE) holds when either bit is on.
        return (flags & flag) != 0;
    }

    /**
     * Wire id is the ordinal, so inserting or reordering constants changes what each number means
     * on both sides.
     */
    public enum Op {
        SHAPE, LINE, COPY, CUT, PASTE, ROTATE, MIRROR, FORGET, REPLACE, FILL, RESTORE, AUTOPAINT;

        private static final Op[] VALUES = values();
        /**
         * floorMod wraps any id into 0..11: id 13 decodes to LINE and -1 to AUTOPAINT.
         */
        public static final StreamCodec<ByteBuf, Op> STREAM_CODEC = ByteBufCodecs.idMapper(
                id -> VALUES[Math.floorMod(id, VALUES.length)], Enum::ordinal);
    }

    /**
     * Each constant carries a lowercase string id next to its ordinal.
     */
    public enum Shape {
        SPHERE("sphere"), DOME("dome"), CYLINDER("cylinder"), CUBE("cube"), PYRAMID("pyramid"), TORUS("torus");

        private static final Shape[] VALUES = values();
        /**
         * Same wrapping over the six shapes: id 7 decodes to DOME.
         */
        public static final StreamCodec<ByteBuf, Shape> STREAM_CODEC = ByteBufCodecs.idMapper(
                id -> VALUES[Math.floorMod(id, VALUES.length)], Enum::ordinal);

        public final String id;

        Shape(String id) {
            this.id = id;
        }
    }

    /**
     * Field order here is the byte order on the wire. The material travels as a numeric block
     * state id from Block.BLOCK_STATE_REGISTRY, so both sides need the same id table.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BuildRequest> STREAM_CODEC = StreamCodec.composite(
            Op.STREAM_CODEC, BuildRequest::op,
            BlockPos.STREAM_CODEC, BuildRequest::a,
            BlockPos.STREAM_CODEC, BuildRequest::b,
            Shape.STREAM_CODEC, BuildRequest::shape,
            ByteBufCodecs.VAR_INT, BuildRequest::flags,
            ByteBufCodecs.VAR_INT, BuildRequest::size,
            ByteBufCodecs.optional(ByteBufCodecs.idMapper(Block.BLOCK_STATE_REGISTRY)),
            BuildRequest::material,
            EditMask.STREAM_CODEC, BuildRequest::mask,
            ByteBufCodecs.VAR_INT, BuildRequest::param,
            BuildRequest::new);
}
