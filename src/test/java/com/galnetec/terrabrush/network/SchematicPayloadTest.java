/*
 * Drives the schematic panel end to end on a hosted game: client helpers (ClientSchematics,
 * ClientTransfer) or SchematicPayload sends reach the server, and each test checks the reply
 * payloads, the overlay lines, the files on disk and the blocks that a later paste puts down.
 * Loads and previews answer from the background, so `until` ticks the game until the answer shows;
 * saves, lists, downloads and uploads are checked after at most one tick. Structure files are
 * built by hand with structure() and gzip(), so a test can choose their size and make them too big
 * to travel in one piece.
 */
package com.galnetec.terrabrush.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.galnetec.terrabrush.Config;
import com.galnetec.terrabrush.ServerHostTest;
import com.galnetec.terrabrush.build.BuildRequest;
import com.galnetec.terrabrush.build.BuildRequest.Op;
import com.galnetec.terrabrush.client.editor.ClientBuild;
import com.galnetec.terrabrush.client.editor.ClientSchematics;
import com.galnetec.terrabrush.client.editor.ClientTransfer;
import com.galnetec.terrabrush.edit.EditMask;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.ShortTag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * The schematic panel: list, save, load (saved files, Sponge files, structures saved in the world),
 * preview and download; and files uploaded from the client's transfer folder.
 */
class SchematicPayloadTest extends ServerHostTest {
    /**
     * Low corner of the box that saveListLoadAndPaste copies: LOW to LOW + (2, 1, 1), a 3 x 2 x 2
     * box.
     */
    private static final BlockPos LOW = new BlockPos(40, 160, 40);
    /**
     * The stair faces east and the log lies on z, not their default states, so a save, load or
     * paste that dropped block properties would fail the full-state map comparisons below.
     */
    private static final BlockState STAIR = Blocks.OAK_STAIRS.defaultBlockState()
            .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST);
    private static final BlockState LOG = Blocks.OAK_LOG.defaultBlockState()
            .setValue(BlockStateProperties.AXIS, Direction.Axis.Z);
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();
    /**
     * Prefix that Dev's overlay messages carry in the game output; the asserts match whole lines
     * that start with it.
     */
    private static final String OVERLAY = "[Dev overlay] ";

    /**
     * Every test starts with Dev in the editor and the panel at its top folder.
     */
    @BeforeEach
    void inTheEditor() {
        enterEditor(game.player());
        ClientSchematics.pick("up:"); // the panel at its top folder, whatever an earlier test browsed
    }

    /**
     * uploadsTooBigOrNotNbtAreRefusedOnce lowers the upload limit to 64 KB; putting the default
     * back keeps later tests from being refused.
     */
    @AfterEach
    void resetSettings() {
        Config.MAX_UPLOAD_KB.set(Config.MAX_UPLOAD_KB.getDefault());
    }

    /**
     * Where the server keeps saved schematics, under the game directory; saves and uploads land
     * here and the list reads it.
     */
    private Path schematics() {
        return dir.resolve("config/terrabrush/schematics");
    }

    /** Ticks until the answer from the background load is in (bounded). */
    private void until(BooleanSupplier done) throws InterruptedException {
        // At most 1000 ticks with a 2 ms sleep each, giving the background load time to finish
        // before the test gives up.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            game.tick();
            Thread.sleep(2);
        }
        assertTrue(done.getAsBoolean(), "no answer");
        // Once answered, the player must no longer be marked as loading, so an answer that left
        // the flag set also fails.
        assertFalse(SchematicPayload.isLoading(game.player().getUUID()));
    }

    private void build(Op op, BlockPos a, BlockPos b) {
        // The request names a sphere, zero numbers and no block; the ops sent through here are
        // COPY, PASTE and FORGET, and the test settles before it reads the world.
        ClientPacketDistributor.sendToServer(new BuildPayload(new BuildRequest(op, a, b, BuildRequest.Shape.SPHERE, 0, 0,
                Optional.empty(), EditMask.NONE)));
        settle();
    }

    /** Loads the named schematic as a click in the list does; ticks until the clipboard arrives. */
    private void load(String name) throws InterruptedException {
        // Counting first makes the wait end only on a new ClipboardInfoPayload: with two already
        // received, it waits for the third, not for an earlier load's answer.
        int infos = received(game.player(), ClipboardInfoPayload.class).size();
        ClientSchematics.pick(name);
        until(() -> received(game.player(), ClipboardInfoPayload.class).size() > infos);
    }

    /** The solid blocks a paste at {@code clicked} put down, by offset from the paste's low corner. */
    private Map<BlockPos, BlockState> paste(BlockPos clicked, int sizeX, int sizeZ) {
        build(Op.PASTE, clicked, clicked);
        // The paste's low corner: half the size back in x and z and one block up; clicking (60,
        // 150, 60) with a 3 x 2 footprint gives (59, 151, 59), since -3 / 2 truncates to -1.
        BlockPos origin = clicked.offset(-sizeX / 2, 1, -sizeZ / 2);
        Map<BlockPos, BlockState> out = new HashMap<>();
        // Scans one block past the footprint on every side and up to three above the origin, so a
        // paste put one block off shows as wrong offsets rather than going unseen.
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-1, -1, -1), origin.offset(sizeX, 3, sizeZ))) {
            BlockState state = level.getBlockState(pos);
            // Keys are offsets from the origin, so the map compares directly with the copied
            // positions; air is skipped, so air cells of the schematic never appear.
            if (!state.isAir()) out.put(pos.offset(-origin.getX(), -origin.getY(), -origin.getZ()), state);
        }
        return out;
    }

    /** A structure file as the game saves one: stone, then a north-south log, in a row along x. */
    private static CompoundTag structure(int padding) {
        // Size 2 x 1 x 1; each block's palette index equals its x, so x 0 is STONE and x 1 is LOG.
        CompoundTag root = new CompoundTag();
        root.put("size", ints(2, 1, 1));
        ListTag palette = new ListTag();
        palette.add(NbtUtils.writeBlockState(STONE));
        palette.add(NbtUtils.writeBlockState(LOG));
        root.put("palette", palette);
        ListTag blocks = new ListTag();
        for (int x = 0; x < 2; x++) {
            CompoundTag block = new CompoundTag();
            block.put("pos", ints(x, 0, 0));
            block.putInt("state", x);
            blocks.add(block);
        }
        root.put("blocks", blocks);
        root.put("entities", new ListTag());
        if (padding > 0) {
            // Random bytes the gzip can't shrink, to make a file of pieces.
            byte[] noise = new byte[padding];
            // A fixed seed makes the file the same on every run, so the number of download pieces
            // is fixed too.
            new Random(7).nextBytes(noise);
            root.put("noise", new ByteArrayTag(noise));
        }
        // Stamps the current data version on the root, as a saved structure carries one.
        return NbtUtils.addCurrentDataVersion(root);
    }

    private static ListTag ints(int... values) {
        // Size and position fields are stored as lists of ints, as in a saved structure.
        ListTag list = new ListTag();
        for (int value : values) list.add(IntTag.valueOf(value));
        return list;
    }

    private static byte[] gzip(CompoundTag tag) throws IOException {
        // The same compressed form NbtIo writes to disk, so the bytes can be compared with a
        // written file or with downloaded pieces joined back together.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        NbtIo.writeCompressed(tag, out);
        return out.toByteArray();
    }

    @Test
    void saveListLoadAndPaste() throws Exception {
        // Saving before anything is copied is refused with one message.
        ClientSchematics.save("Houses/Hut");
        game.tick();
        assertEquals(1, printed(OVERLAY + "Nothing copied yet: select a box and Copy first"));

        level.setBlock(LOW, STAIR, 3);
        level.setBlock(LOW.offset(1, 0, 0), LOG, 3);
        level.setBlock(LOW.offset(2, 1, 1), STONE, 3);
        build(Op.COPY, LOW, LOW.offset(2, 1, 1));
        // A name made of parent steps is refused by the name check.
        ClientSchematics.save("../..");
        game.tick();
        assertEquals(1, printed(OVERLAY + "Use letters, numbers, _ - . or / in the name"));
        // Surrounding spaces go and letters are lowercased: " Houses/Hut " is written as
        // houses/hut.nbt.
        ClientSchematics.save(" Houses/Hut ");
        game.tick();
        assertEquals(1, printed(OVERLAY + "Saved to config/terrabrush/schematics/houses/hut.nbt"));
        CompoundTag saved = NbtIo.readCompressed(schematics().resolve("houses/hut.nbt"), NbtAccounter.unlimitedHeap());
        // The saved size is the copied box, 3 x 2 x 2.
        assertEquals(ints(3, 2, 2), saved.get("size"));
        // Saving sends the list again, and a folder appears as its own entry ending in "/".
        assertTrue(last(game.player(), SchematicListPayload.class).names()
                .containsAll(List.of("terrabrush:houses/", "terrabrush:houses/hut")), "the list comes again");

        int lists = received(game.player(), SchematicListPayload.class).size();
        // A LIST request with an empty argument answers with exactly one list, checked without a
        // tick in between.
        send(game.player(), new SchematicPayload(SchematicPayload.LIST, ""));
        assertEquals(lists + 1, received(game.player(), SchematicListPayload.class).size());

        // FORGET is sent first, so the clipboard info that follows can only come from the load.
        build(Op.FORGET, BlockPos.ZERO, BlockPos.ZERO);
        load("terrabrush:houses/hut");
        assertEquals(1, printed(OVERLAY + "Loading terrabrush:houses/hut..."));
        assertEquals(1, printed(OVERLAY + "Loaded houses/hut (3 x 2 x 2); click to paste"));
        // Size 3 x 2 x 2 and a count of 3, the stair, the log and the stone; the air cells are not
        // counted.
        assertEquals(new ClipboardInfoPayload(3, 2, 2, 3), last(game.player(), ClipboardInfoPayload.class));
        assertTrue(ClientBuild.pasteMode(), "the client goes on to paste it");
        // Pasted at (60, 150, 60), the blocks sit at the same offsets from the corner as they
        // stood from LOW.
        assertEquals(Map.of(BlockPos.ZERO, STAIR, new BlockPos(1, 0, 0), LOG, new BlockPos(2, 1, 1), STONE),
                paste(new BlockPos(60, 150, 60), 3, 2));
    }

    @Test
    void spongeFilesAndStructuresInTheWorldLoad() throws Exception {
        // A Sponge v2 file 3 x 1 x 1: stone, a north stair, air.
        CompoundTag sponge = NbtUtils.addCurrentDataVersion(new CompoundTag());
        // Sponge version 2: Width, Height and Length as shorts, a Palette from state string to
        // index, and BlockData with one byte per block along x.
        sponge.putInt("Version", 2);
        sponge.put("Width", ShortTag.valueOf((short) 3));
        sponge.put("Height", ShortTag.valueOf((short) 1));
        sponge.put("Length", ShortTag.valueOf((short) 1));
        CompoundTag palette = new CompoundTag();
        palette.putInt("minecraft:stone", 0);
        palette.putInt("minecraft:oak_stairs[facing=north]", 1);
        palette.putInt("minecraft:air", 2);
        sponge.put("Palette", palette);
        sponge.put("BlockData", new ByteArrayTag(new byte[] {0, 1, 2}));
        Files.createDirectories(schematics());
        NbtIo.writeCompressed(sponge, schematics().resolve("castle.schem"));
        // A structure saved in the world, under generated/ruins/structures, is listed as
        // ruins:old/tower.
        Path tower = dir.resolve("world/generated/ruins/structures/old/tower.nbt");
        Files.createDirectories(tower.getParent());
        NbtIo.writeCompressed(structure(0), tower);

        send(game.player(), new SchematicPayload(SchematicPayload.LIST, ""));
        // Exactly these two entries, in this order: the saved Sponge file under terrabrush, then
        // the world structure under its own namespace.
        assertEquals(List.of("terrabrush:castle", "ruins:old/tower"), last(game.player(), SchematicListPayload.class).names());

        load("terrabrush:castle");
        // A count of 2: the air in the third cell is not counted.
        assertEquals(new ClipboardInfoPayload(3, 1, 1, 2), last(game.player(), ClipboardInfoPayload.class));
        // Only two entries, as paste() skips the air the file holds at x 2.
        assertEquals(Map.of(BlockPos.ZERO, STONE, new BlockPos(1, 0, 0), Blocks.OAK_STAIRS.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH)), paste(new BlockPos(60, 150, 60), 3, 1));

        load("ruins:old/tower");
        assertEquals(1, printed(OVERLAY + "Loaded ruins:old/tower (2 x 1 x 1); click to paste"));
        assertEquals(Map.of(BlockPos.ZERO, STONE, new BlockPos(1, 0, 0), LOG), paste(new BlockPos(70, 150, 60), 2, 1));

        // A missing name answers from the background too, so the test waits for the message
        // itself.
        ClientSchematics.pick("terrabrush:nowhere");
        until(() -> printed(OVERLAY + "No structure called terrabrush:nowhere (or it's too big)") == 1);
        // A failed load leaves the clipboard as the tower load set it.
        assertEquals(new ClipboardInfoPayload(2, 1, 1, 2), last(game.player(), ClipboardInfoPayload.class),
                "the clipboard stays");
    }

    @Test
    void previewAndDownloadInPieces() throws Exception {
        Files.createDirectories(schematics());
        // 600,000 random bytes that the gzip can't shrink make the file larger than two 256 KiB
        // pieces (524,288 bytes) but smaller than three, so it travels as three.
        byte[] file = gzip(structure(600_000));
        Files.write(schematics().resolve("big.nbt"), file);

        send(game.player(), new SchematicPayload(SchematicPayload.PREVIEW, "terrabrush:big"));
        until(() -> last(game.player(), SchematicPreviewPayload.class) != null);
        SchematicPreviewPayload preview = last(game.player(), SchematicPreviewPayload.class);
        // Name, the 2 x 1 x 1 size, 2 solid blocks and a 2 x 1 picture, one pixel for each x and z
        // column.
        assertEquals(List.of("terrabrush:big", 2, 1, 1, 2, 2, 1), List.of(preview.name(), preview.sizeX(), preview.sizeY(),
                preview.sizeZ(), preview.solid(), preview.width(), preview.height()));
        // A pixel of 0 would be a column without colour.
        assertTrue(preview.pixels().stream().allMatch(pixel -> pixel != 0), "both columns have a colour");
        send(game.player(), new SchematicPayload(SchematicPayload.PREVIEW, "terrabrush:gone"));
        until(() -> received(game.player(), SchematicPreviewPayload.class).size() == 2);
        // A missing name still gets an answer: the missing() preview, not silence.
        assertEquals(SchematicPreviewPayload.missing("terrabrush:gone"), last(game.player(), SchematicPreviewPayload.class));

        // The download button: the file comes in pieces of 256 KiB, and the client puts it in its transfer folder.
        ClientTransfer.download("terrabrush:big");
        // One tick delivers all three pieces.
        game.tick();
        List<SchematicFilePayload> pieces = received(game.player(), SchematicFilePayload.class);
        assertEquals(3, pieces.size());
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (int i = 0; i < pieces.size(); i++) {
            // Each piece carries the file name without its folder, its index from 0 and the total
            // of 3.
            assertEquals(List.of("big.nbt", i, 3), List.of(pieces.get(i).name(), pieces.get(i).index(), pieces.get(i).total()));
            joined.writeBytes(pieces.get(i).data());
        }
        assertArrayEquals(file, joined.toByteArray());
        // The client joins the pieces into its transfer folder byte for byte.
        assertArrayEquals(file, Files.readAllBytes(dir.resolve("config/terrabrush/transfer/big.nbt")));

        // A missing download is answered at once with a message, and no piece is sent: the count
        // stays 3.
        send(game.player(), new SchematicPayload(SchematicPayload.DOWNLOAD, "terrabrush:gone"));
        assertEquals(1, printed(OVERLAY + "No structure called terrabrush:gone (or it's too big)"));
        assertEquals(3, received(game.player(), SchematicFilePayload.class).size());
    }

    @Test
    void anUploadLandsInUploadedAndPastes() throws Exception {
        // 70 KB: three pieces of at most 30,000 bytes.
        byte[] file = gzip(structure(70_000));
        // A name with a capital and a space is stored as uploaded/my_tower.nbt: lowercased, the
        // space turned to an underscore.
        Files.write(ClientTransfer.folder().resolve("My Tower.nbt"), file);
        ClientTransfer.upload("My Tower.nbt");
        game.tick();
        assertEquals(1, printed("[Dev] Uploaded My Tower.nbt: it is in the Saved list as uploaded/my_tower.nbt"));
        // The uploaded bytes are stored unchanged.
        assertArrayEquals(file, Files.readAllBytes(schematics().resolve("uploaded/my_tower.nbt")));
        // The upload sends the list again with the new entry.
        assertTrue(last(game.player(), SchematicListPayload.class).names().contains("terrabrush:uploaded/my_tower"));

        load("terrabrush:uploaded/my_tower");
        assertEquals(Map.of(BlockPos.ZERO, STONE, new BlockPos(1, 0, 0), LOG), paste(new BlockPos(60, 150, 60), 2, 1));
    }

    @Test
    void uploadsTooBigOrNotNbtAreRefusedOnce() throws Exception {
        // 64 KB, while the random padding below makes a file of about 100 KB.
        Config.MAX_UPLOAD_KB.set(64);
        Files.write(ClientTransfer.folder().resolve("big.nbt"), gzip(structure(100_000)));
        ClientTransfer.upload("big.nbt");
        game.tick();
        assertEquals(1, printed("[Dev] Not uploaded: big.nbt is bigger than the server allows (64 KB)"));

        byte[] junk = new byte[1000];
        // 1000 random bytes are not a gzip NBT file, so the server refuses them as not a
        // structure.
        new Random(3).nextBytes(junk);
        Files.write(ClientTransfer.folder().resolve("junk.nbt"), junk);
        ClientTransfer.upload("junk.nbt");
        game.tick();
        assertEquals(1, printed("[Dev] Not uploaded: junk.nbt (not a structure or schematic file)"));
        // Each refused file gives exactly one line starting "[Dev] Not uploaded".
        assertEquals(2, printed("[Dev] Not uploaded"), "one message for each refused file");
        // Neither refusal creates the uploaded folder.
        assertFalse(Files.exists(schematics().resolve("uploaded")));
    }
}
