/*
 * Exercises schematic storage in the world's schematic folder. It saves clipboard data and reads
 * it back, reads Sponge files of versions 2 and 3 built here in memory, refuses files over the
 * volume setting, and takes uploads sent in pieces. Each load goes through a listing first, as the
 * panel does. It yields the data together with a count of unknown blocks and the mods they name.
 * The after-each hook restores the two settings the tests lower, since they are shared config
 * values.
 */
package com.galnetec.terrabrush.build;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.galnetec.terrabrush.Config;
import com.galnetec.terrabrush.HostTest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.ShortTag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;

/** Schematic files: saving, the structure and Sponge formats, and uploads. */
class SchematicsTest extends HostTest {
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();
    private static final BlockState STAIR = Blocks.OAK_STAIRS.defaultBlockState()
            .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST)
            .setValue(BlockStateProperties.HALF, Half.TOP);
    private static final BlockState LOG = Blocks.OAK_LOG.defaultBlockState()
            .setValue(BlockStateProperties.AXIS, Direction.Axis.Z);
    /** A 2 wide, 2 high, 3 long build as Sponge cells (x fastest, then z, then y). */
    private static final List<String> PALETTE = List.of("minecraft:air", "minecraft:stone",
            "minecraft:oak_stairs[facing=east,half=top]", "minecraft:oak_log[axis=z]");
    /**
     * With width 2 and length 3, a cell's index is x + 2z + 6y, so twelve values cover the whole
     * box.
     */
    private static final int[] CELLS = {1, 1, 0, 3, 0, 0, 2, 0, 0, 0, 0, 3};

    private final UUID player = UUID.randomUUID();

    @AfterEach
    void resetSettings() {
        // These config values are static, so a lowered limit would otherwise carry over into later
        // tests.
        Config.MAX_SCHEMATIC_VOLUME.set(Config.MAX_SCHEMATIC_VOLUME.getDefault());
        Config.MAX_UPLOAD_KB.set(Config.MAX_UPLOAD_KB.getDefault());
    }

    /** A Sponge schematic: v2 keeps its blocks at the top level, v3 under Schematic.Blocks. */
    private static CompoundTag sponge(int version, int width, int height, int length, List<String> palette, int... cells) {
        CompoundTag paletteTag = new CompoundTag();
        // Each palette name maps to its index in the list.
        for (int i = 0; i < palette.size(); i++) paletteTag.putInt(palette.get(i), i);
        ByteArrayOutputStream varints = new ByteArrayOutputStream();
        for (int cell : cells) {
            // Each value is written as a varint: low 7 bits first, with the high bit set on every
            // byte but the last. For example, 200 is written as 200 (72 with the high bit) and
            // then 1. Shifting the loop variable leaves the array unchanged.
            for (; (cell & ~127) != 0; cell >>>= 7) varints.write(cell & 127 | 128);
            varints.write(cell);
        }
        // The data version tag is set to the running game's data version.
        CompoundTag s = NbtUtils.addCurrentDataVersion(new CompoundTag());
        s.putInt("Version", version);
        s.put("Width", ShortTag.valueOf((short) width));
        s.put("Height", ShortTag.valueOf((short) height));
        s.put("Length", ShortTag.valueOf((short) length));
        ByteArrayTag data = new ByteArrayTag(varints.toByteArray());
        if (version < 3) {
            s.put("Palette", paletteTag);
            s.putInt("PaletteMax", palette.size());
            s.put("BlockData", data);
            return s;
        }
        CompoundTag blocks = new CompoundTag();
        blocks.put("Palette", paletteTag);
        blocks.put("Data", data);
        s.put("Blocks", blocks);
        CompoundTag root = new CompoundTag();
        root.put("Schematic", s);
        return root;
    }

    private static void write(String name, CompoundTag tag) throws IOException {
        // Files go straight into the folder that the listing reads.
        NbtIo.writeCompressed(tag, Schematics.folder().resolve(name));
    }

    private static byte[] gzip(CompoundTag tag) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        NbtIo.writeCompressed(tag, out);
        return out.toByteArray();
    }

    /** Lists the folder as the schematic panel does, then loads one name. */
    private Schematics.LoadResult load(String name) {
        Schematics.list(level);
        return Schematics.loadWithReport(level, name);
    }

    @Test
    void aSavedClipboardLoadsBackEqual() throws IOException {
        BlockPos low = new BlockPos(10, 160, 10);
        level.setBlock(low, STAIR, 3);
        level.setBlock(low.offset(1, 1, 2), LOG, 3);
        level.setBlock(low.offset(0, 0, 2), STONE, 3);
        Clipboard.Data copied = Clipboard.copy(level, player, low, low.offset(1, 1, 2));

        // The messy name comes out as my_houses/hut, as the file check below shows: trimmed,
        // lowercased, spaces turned into underscores, the double slash folded and the mark
        // dropped.
        assertTrue(Schematics.save(level, copied, Schematics.idFor(" My Houses//Hut! ")));
        // A name whose dots climb out of the folder gets no id at all, so there is nothing to save
        // under.
        assertNull(Schematics.idFor("houses/../../escape"), "a name may not leave the folder");
        assertTrue(Files.isRegularFile(Schematics.folder().resolve("my_houses/hut.nbt")));
        // The listing shows a folder with a trailing slash, as well as the files in it, all under
        // the terrabrush namespace.
        assertTrue(Schematics.list(level).containsAll(List.of("terrabrush:my_houses/", "terrabrush:my_houses/hut")));
        Schematics.LoadResult loaded = load("terrabrush:my_houses/hut");
        assertEquals(Optional.of(copied), loaded.data());
        // A file saved from this mod's own data has no unknown blocks.
        assertEquals(0, loaded.missingBlocks());
        // Deleted after the listing, the listed name loads nothing.
        Files.delete(Schematics.folder().resolve("my_houses/hut.nbt"));
        assertEquals(Optional.empty(), Schematics.load(level, "terrabrush:my_houses/hut"));
    }

    @Test
    void spongeV2AndV3LoadToTheSameClipboard() throws IOException {
        write("v2.schem", sponge(2, 2, 2, 3, PALETTE, CELLS));
        write("v3.schem", sponge(3, 2, 2, 3, PALETTE, CELLS));
        Clipboard.Data v2 = load("terrabrush:v2").data().orElseThrow();
        // Both versions hold the same palette and cells, so the two loads must give equal data.
        assertEquals(v2, load("terrabrush:v3").data().orElseThrow());
        assertEquals(List.of(2, 2, 3), List.of(v2.sizeX(), v2.sizeY(), v2.sizeZ()));
        assertEquals(12, v2.entries().size());
        assertEquals(Map.of(new BlockPos(0, 0, 0), STONE, new BlockPos(1, 0, 0), STONE, new BlockPos(1, 0, 1), LOG,
                new BlockPos(0, 1, 0), STAIR, new BlockPos(1, 1, 2), LOG), ClipboardTest.solid(v2));
    }

    @Test
    void unknownBlocksBecomeAirAndAreCountedByMod() throws IOException {
        // Three of the four cells name blocks that no loaded mod provides.
        write("modded.schem", sponge(2, 4, 1, 1,
                List.of("minecraft:stone", "zeta:gem[shiny=true]", "alpha:crystal"), 0, 2, 1, 2));
        Schematics.LoadResult loaded = load("terrabrush:modded");
        assertEquals(4, loaded.data().orElseThrow().entries().size());
        assertEquals(Map.of(BlockPos.ZERO, STONE), ClipboardTest.solid(loaded.data().get()));
        // Unknown cells load as air and are each counted, but each mod is listed once, in sorted
        // order.
        assertEquals(3, loaded.missingBlocks());
        assertEquals("alpha, zeta", loaded.missingMods());
    }

    @Test
    void schematicsOverTheVolumeSettingAreRefused() throws IOException {
        // 100 x 101 x 100 is just over the smallest allowed setting of 1,000,000.
        write("big_sponge.schem", sponge(3, 100, 101, 100, PALETTE));
        // The structure file holds only its size list, which is all that is needed to measure its
        // volume.
        CompoundTag structure = new CompoundTag();
        ListTag size = new ListTag();
        for (int side : new int[] {100, 101, 100}) size.add(IntTag.valueOf(side));
        structure.put("size", size);
        write("big_structure.nbt", structure);
        // Both files are 100 x 101 x 100 = 1,010,000 blocks, which the default setting allows.
        assertTrue(load("terrabrush:big_sponge").data().isPresent());
        assertTrue(load("terrabrush:big_structure").data().isPresent());

        Config.MAX_SCHEMATIC_VOLUME.set(1_000_000);
        assertFalse(load("terrabrush:big_sponge").data().isPresent());
        assertFalse(load("terrabrush:big_structure").data().isPresent());
    }

    @Test
    void uploadsArriveInPiecesAndAreKeptByTheirKind() throws IOException {
        byte[] sponge = gzip(sponge(3, 2, 2, 3, PALETTE, CELLS));
        // The file is sent in two pieces. The first gives null, meaning nothing to report yet, and
        // the last gives the folder and the stored path.
        int half = sponge.length / 2;
        assertNull(SchematicTransfer.piece(player, "My Castle.schem", 0, 2, Arrays.copyOfRange(sponge, 0, half)));
        assertArrayEquals(new String[] {"uploaded", "uploaded/my_castle.schem"},
                SchematicTransfer.piece(player, "My Castle.schem", 1, 2, Arrays.copyOfRange(sponge, half, sponge.length)));
        Path uploaded = Schematics.folder().resolve("uploaded");
        assertArrayEquals(sponge, Files.readAllBytes(uploaded.resolve("my_castle.schem")));

        // The contents decide the kind: a structure is kept as .nbt whatever its name says.
        Clipboard.Data one = new Clipboard.Data(1, 1, 1, List.of(new Clipboard.Entry(0, 0, 0, STONE, null)));
        assertTrue(Schematics.save(level, one, Schematics.idFor("tower")));
        // The bytes of a saved structure file, to be sent under a Sponge-style name.
        byte[] structure = Files.readAllBytes(Schematics.folder().resolve("tower.nbt"));
        assertArrayEquals(new String[] {"uploaded", "uploaded/tower.nbt"},
                SchematicTransfer.piece(player, "Tower.schem", 0, 1, structure));

        assertTrue(load("terrabrush:uploaded/my_castle").data().isPresent());
        assertEquals(Optional.of(one), load("terrabrush:uploaded/tower").data());
    }

    @Test
    void uploadsOutOfOrderTooBigOrUnreadableAreRefused() {
        // 30,000 random bytes from a fixed seed, which are not compressed NBT.
        byte[] piece = new byte[30_000];
        new Random(1).nextBytes(piece);
        assertNull(SchematicTransfer.piece(player, "a.schem", 0, 3, piece));
        // Piece 2 arriving right after piece 0 skips piece 1, so the upload fails.
        assertEquals("upload_failed", SchematicTransfer.piece(player, "a.schem", 2, 3, piece)[0]);
        assertEquals("ignored", SchematicTransfer.piece(player, "a.schem", 1, 3, piece)[0],
                "the upload was dropped, so its next piece is let go without a second message");

        // 64 KB lies between 60,000 and 90,000 bytes, so only the third piece pushes the upload
        // over and is refused with the limit in KB.
        Config.MAX_UPLOAD_KB.set(64);
        assertNull(SchematicTransfer.piece(player, "b.schem", 0, 3, piece));
        assertNull(SchematicTransfer.piece(player, "b.schem", 1, 3, piece));
        assertArrayEquals(new String[] {"upload_too_big", "64"}, SchematicTransfer.piece(player, "b.schem", 2, 3, piece));

        // A single piece is the whole file and is read at once; random bytes fail as NBT.
        assertEquals("upload_failed", SchematicTransfer.piece(player, "c.schem", 0, 1, piece)[0], "not NBT");
        // None of the refused uploads left an uploaded folder behind.
        assertFalse(Files.exists(Schematics.folder().resolve("uploaded")));
    }
}
