package com.galnetec.terrabrush.network;

import com.galnetec.terrabrush.build.Clipboard;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;

/**
 * A top-down color preview of one schematic, drawn like a map. It is built
 * from the schematic's blocks and carries a small pixel array, ARGB.
 */
public record SchematicPreviewPayload(
		String name,
		int sizeX, int sizeY, int sizeZ,
		int solid,
		int width, int height,
		List<Integer> pixels
) implements CustomPacketPayload {

	/**
	 * Upper bound for the preview's width and height; the codec below caps the pixel list at 48 *
	 * 48 = 2304 entries.
	 */
	public static final int MAX_SIDE = 48;

	public static final Type<SchematicPreviewPayload> TYPE = new Type<>(
			Identifier.fromNamespaceAndPath("terrabrush", "schematic_preview"));

	/**
	 * Field order must match the record components, because composite decodes them into the
	 * constructor in this order.
	 */
	public static final StreamCodec<ByteBuf, SchematicPreviewPayload> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.stringUtf8(256), SchematicPreviewPayload::name,
			ByteBufCodecs.VAR_INT, SchematicPreviewPayload::sizeX,
			ByteBufCodecs.VAR_INT, SchematicPreviewPayload::sizeY,
			ByteBufCodecs.VAR_INT, SchematicPreviewPayload::sizeZ,
			ByteBufCodecs.VAR_INT, SchematicPreviewPayload::solid,
			ByteBufCodecs.VAR_INT, SchematicPreviewPayload::width,
			ByteBufCodecs.VAR_INT, SchematicPreviewPayload::height,
			ByteBufCodecs.INT.apply(ByteBufCodecs.list(MAX_SIDE * MAX_SIDE)),
			SchematicPreviewPayload::pixels,
			SchematicPreviewPayload::new);

	/** An empty preview for a schematic that could not be loaded. */
	public static SchematicPreviewPayload missing(String name) {
		// All sizes are zero and there are no pixels, so width * height still matches the list
		// length.
		return new SchematicPreviewPayload(name, 0, 0, 0, 0, 0, 0, List.of());
	}

	/**
	 * Build the preview from the loaded clipboard: the topmost block of every
	 * column, colored by its vanilla map color with a simple brightness ramp
	 * (higher is brighter).
	 */
	public static SchematicPreviewPayload of(String name, Clipboard.Data data) {
		int sx = data.sizeX();
		int sz = data.sizeZ();
		// Column index is x * sizeZ + z, so entry coordinates must lie in [0, sizeX) and [0,
		// sizeZ).
		int[] topY = new int[sx * sz];
		BlockState[] top = new BlockState[sx * sz];
		// -1 marks an empty column, so any block at y 0 or higher replaces it.
		Arrays.fill(topY, -1);
		for (Clipboard.Entry entry : data.entries()) {
			if (entry.state().isAir()) {
				continue;
			}
			int i = entry.x() * sz + entry.z();
			if (entry.y() > topY[i]) {
				topY[i] = entry.y();
				top[i] = entry.state();
			}
		}

		// Square cells, ceil(longest side / 48) blocks wide, at least 1: a 100 x 30 schematic
		// gives cell 3, so the preview is 34 x 10.
		int cell = Math.max(1, (Math.max(sx, sz) + MAX_SIDE - 1) / MAX_SIDE);
		int w = (sx + cell - 1) / cell;
		int h = (sz + cell - 1) / cell;
		// Kept at least 1 so the division below is defined for schematics one block tall.
		int maxY = Math.max(1, data.sizeY() - 1);

		List<Integer> pixels = new ArrayList<>(w * h);
		for (int pz = 0; pz < h; pz++) {
			for (int px = 0; px < w; px++) {
				int bestY = -1;
				BlockState best = null;
				for (int x = px * cell; x < Math.min(sx, (px + 1) * cell); x++) {
					for (int z = pz * cell; z < Math.min(sz, (pz + 1) * cell); z++) {
						int i = x * sz + z;
						if (topY[i] > bestY) {
							bestY = topY[i];
							best = top[i];
						}
					}
				}
				// Pixels run row by row, so pixel (px, pz) is at pz * width + px; a cell with no
				// blocks stays 0.
				pixels.add(best == null ? 0 : color(best, bestY / (double) maxY));
			}
		}
		return new SchematicPreviewPayload(name, sx, data.sizeY(), sz, data.solidBlocks(),
				w, h, pixels);
	}

	private static int color(BlockState state, double height) {
		MapColor map;
		try {
			// Queried against an empty level; fall back to stone if the block needs more
			map = state.getMapColor(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
		} catch (RuntimeException ignored) {
			map = MapColor.STONE;
		}
		// Blocks without a map color are drawn as stone rather than left blank.
		if (map == MapColor.NONE) {
			map = MapColor.STONE;
		}
		// Height is y divided by (sizeY - 1): with sizeY 10, a top block at y 7 gives 0.78, which
		// is HIGH.
		MapColor.Brightness brightness = height > 0.66
				? MapColor.Brightness.HIGH
				: height > 0.33 ? MapColor.Brightness.NORMAL : MapColor.Brightness.LOW;
		// Forced opaque so a drawn pixel never equals the empty value 0.
		return map.calculateARGBColor(brightness) | 0xFF000000;
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
