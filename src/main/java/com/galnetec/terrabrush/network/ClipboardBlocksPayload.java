package com.galnetec.terrabrush.network;

import com.galnetec.terrabrush.build.Clipboard;

import io.netty.buffer.ByteBuf;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/**
 * The server's current clipboard, as a set of individual blocks, for the 3D ghost
 * drawn in the world. Only blocks that could be seen are sent: blocks enclosed on
 * every side by opaque blocks are left out.
 * <p>
 * A handful of bytes per block, not a buffer of the whole box: air and hidden
 * blocks cost nothing.
 */
public record ClipboardBlocksPayload(int sizeX, int sizeY, int sizeZ, List<Integer> palette, byte[] data) implements CustomPacketPayload {
    /**
     * Most visible blocks sent individually. Past this the payload carries only the
     * size, with no blocks.
     */
    public static final int MAX_BLOCKS = 150_000;
    /**
     * Matches the byteArray limit in STREAM_CODEC, so of() never builds data longer than the codec
     * accepts.
     */
    private static final int MAX_BYTES = 1_000_000;

    public static final Type<ClipboardBlocksPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("terrabrush", "clipboard_blocks"));

    /**
     * Decoding accepts at most 1 << 16 = 65,536 palette entries.
     */
    public static final StreamCodec<ByteBuf, ClipboardBlocksPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ClipboardBlocksPayload::sizeX,
            ByteBufCodecs.VAR_INT, ClipboardBlocksPayload::sizeY,
            ByteBufCodecs.VAR_INT, ClipboardBlocksPayload::sizeZ,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(1 << 16)), ClipboardBlocksPayload::palette,
            ByteBufCodecs.byteArray(MAX_BYTES), ClipboardBlocksPayload::data,
            ClipboardBlocksPayload::new);

    /**
     * All-zero sizes with no blocks. The client clears its ghost on receiving this.
     */
    public static final ClipboardBlocksPayload EMPTY = new ClipboardBlocksPayload(0, 0, 0, List.of(), new byte[0]);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Every visible clipboard block, sorted by position and packed as position
     * deltas plus palette indices, so neighbouring blocks pack to small deltas.
     */
    public static ClipboardBlocksPayload of(Clipboard.Data clip) {
        int sx = clip.sizeX(), sy = clip.sizeY(), sz = clip.sizeZ();
        long volume = (long) sx * sy * sz;
        // BitSet takes an int size. A box too large for that is sent as size only.
        if (volume > Integer.MAX_VALUE - 8) {
            return new ClipboardBlocksPayload(sx, sy, sz, List.of(), new byte[0]);
        }
        // One bit per cell of the box, laid out by index().
        BitSet opaque = new BitSet((int) volume);
        for (Clipboard.Entry e : clip.entries()) {
            // Only non-air blocks that can occlude hide a neighbour. Any other block never hides
            // the blocks beside it.
            if (!e.state().isAir() && e.state().canOcclude()) {
                opaque.set(index(e.x(), e.y(), e.z(), sx, sz));
            }
        }
        // Faces on the outside of the box always count as seen.
        List<long[]> shown = new ArrayList<>();
        for (Clipboard.Entry e : clip.entries()) {
            if (e.state().isAir() || !visible(opaque, e.x(), e.y(), e.z(), sx, sy, sz)) {
                continue;
            }
            shown.add(new long[] { index(e.x(), e.y(), e.z(), sx, sz), Block.BLOCK_STATE_REGISTRY.getId(e.state()) });
            // Past MAX_BLOCKS no partial set is sent; only the size goes. Exactly 150,000 blocks
            // is still allowed.
            if (shown.size() > MAX_BLOCKS) {
                return new ClipboardBlocksPayload(sx, sy, sz, List.of(), new byte[0]);
            }
        }
        // Stored sorted by position, so neighbours pack to small deltas.
        shown.sort((a, b) -> Long.compare(a[0], b[0]));
        List<Integer> palette = new ArrayList<>();
        Map<Integer, Integer> paletteIndex = new HashMap<>();
        var out = new ByteArrayOutputStream();
        // The first delta is the full index counted from 0. After sorting, every later delta is
        // zero or positive.
        long previous = 0;
        for (long[] block : shown) {
            int stateId = (int) block[1];
            Integer index = paletteIndex.get(stateId);
            if (index == null) {
                index = palette.size();
                palette.add(stateId);
                paletteIndex.put(stateId, index);
            }
            // Indices 10, 11 and 75 pack as deltas 10, 1 and 64, one byte each.
            writeVarLong(out, block[0] - previous);
            writeVarLong(out, index);
            previous = block[0];
        }
        byte[] data = out.toByteArray();
        // A count under MAX_BLOCKS can still pack to more bytes than allowed. In that case only
        // the size is sent.
        if (data.length > MAX_BYTES) {
            return new ClipboardBlocksPayload(sx, sy, sz, List.of(), new byte[0]);
        }
        return new ClipboardBlocksPayload(sx, sy, sz, palette, data);
    }

    private static int index(int x, int y, int z, int sx, int sz) {
        // x varies fastest, then z, then y. With sx=4 and sz=3, cell (1,2,3) is 1 + 8 + 36 = 45.
        return x + z * sx + y * sx * sz;
    }

    /**
     * A block counts as visible when any of its six neighbours is outside the box or not opaque.
     */
    private static boolean visible(BitSet opaque, int x, int y, int z, int sx, int sy, int sz) {
        for (var d : Direction.values()) {
            int nx = x + d.getStepX(), ny = y + d.getStepY(), nz = z + d.getStepZ();
            if (nx < 0 || ny < 0 || nz < 0 || nx >= sx || ny >= sy || nz >= sz) {
                return true;
            }
            if (!opaque.get(index(nx, ny, nz, sx, sz))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Seven bits per byte, low bits first, with the high bit marking that more bytes follow. 300
     * packs as 0xAC 0x02.
     */
    private static void writeVarLong(ByteArrayOutputStream out, long value) {
        while ((value & ~0x7FL) != 0) {
            out.write((int) (value & 0x7F | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }
}
