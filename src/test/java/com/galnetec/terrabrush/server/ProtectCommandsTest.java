/*
 * Checks the protect commands and the editor's protect panel: replies, refusals, the protected.nbt
 * file kept across a restart, and the area lists editors receive. Areas are given by two corners
 * in any order and listed from their low corner to their high one. Names match in any case, and
 * only an area's maker, or a server owner, can change or remove it.
 */
package com.galnetec.terrabrush.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.galnetec.terrabrush.ServerHostTest;
import com.galnetec.terrabrush.network.ProtectPayload;
import com.galnetec.terrabrush.network.ProtectedAreasPayload;
import com.galnetec.terrabrush.network.ProtectedAreasPayload.AreaInfo;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;

/** {@code /terrabrush protect ...} and the editor's protect panel: replies, refusals, the file, the editors' lists. */
class ProtectCommandsTest extends ServerHostTest {

    @Test
    void areasAreAddedSharedAndKeptOverARestart() {
        ServerPlayer bob = game.server().login("Bob", 2);
        // Corners given high first: the list shows them as 0, 64, -3 to 4, 70, 2.
        game.input("/terrabrush protect add home 4 70 -3 0 64 2");
        game.input("/terrabrush protect allow home Bob");
        game.input("/terrabrush protect list");
        assertTrue(game.output().contains("[Dev] Area protected"));
        assertTrue(game.output().contains("[Dev] Bob may now edit home"));
        // "(1 allowed)" counts Bob.
        assertTrue(game.output().contains("[Dev] home: minecraft:overworld 0, 64, -3 to 4, 70, 2 (1 allowed)"));
        assertTrue(Files.isRegularFile(dir.resolve("world/terrabrush/protected.nbt")));

        game.stop();
        // A new game on the same directory reads the areas back from protected.nbt.
        game = Main.start(dir, Dist.CLIENT);
        // Run from the console, the line has no player prefix.
        game.input("console /terrabrush protect list");
        assertTrue(game.output().contains("home: minecraft:overworld 0, 64, -3 to 4, 70, 2 (1 allowed)"));
        // Looking up "HOME" finds home, and the owner and Bob's permission survive the restart.
        Protection.Area home = Protection.get("HOME");
        assertEquals(game.player().getUUID(), home.owner());
        assertTrue(home.mayEdit(bob.getUUID()));

        // The new game has no Bob until he logs in again.
        game.server().login("Bob", 2);
        game.input("/terrabrush protect disallow home Bob");
        assertTrue(game.output().contains("[Dev] Bob may no longer edit home"));
        game.input("/terrabrush protect remove home");
        assertTrue(game.output().contains("[Dev] Area removed"));
        game.input("/terrabrush protect list");
        assertTrue(game.output().contains("[Dev] No protected areas"));
    }

    @Test
    void badNamesOtherPlayersAreasAndTheConsoleAreRefused() {
        ServerPlayer bob = game.server().login("Bob", 2);
        command(bob, "/terrabrush protect add bobs 10 60 10 12 62 12");
        game.input("/terrabrush protect add home 0 60 0 1 61 1");

        // A blank name and a 33-letter name get the same refusal.
        game.input("/terrabrush protect add \"  \" 0 0 0 1 1 1");
        game.input("/terrabrush protect add " + "a".repeat(33) + " 0 0 0 1 1 1");
        assertEquals(2, printed("[Dev] Give the area a name (up to 32 letters)"));
        // A name that differs only in case from an existing one is refused.
        game.input("/terrabrush protect add BOBS 0 0 0 1 1 1");
        assertTrue(game.output().contains("[Dev] There is already an area called BOBS"));

        command(bob, "/terrabrush protect remove nowhere");
        command(bob, "/terrabrush protect remove home");
        command(bob, "/terrabrush protect allow home Bob");
        // A missing area and Dev's area give Bob the same reply, three times.
        assertEquals(3, printed("[Bob] No such area of yours"));

        game.input("console /terrabrush protect add spawn 0 0 0 1 1 1");
        // The console has no player to own the area, so adding from it is refused.
        assertEquals(1, printed("A player is required to run this command here"));
        // Only the two valid areas exist after all the refusals.
        assertEquals(Set.of("bobs", "home"), Protection.areas().stream().map(Protection.Area::name).collect(Collectors.toSet()));

        // Without editor access the command isn't there; a server owner manages anyone's area.
        command(game.server().login("Carol", 1), "/terrabrush protect list");
        assertEquals(1, printed("[Carol] Unknown or incomplete command"));
        // Dev removes Bob's area.
        game.input("/terrabrush protect remove bobs");
        assertNull(Protection.get("bobs"));
    }

    @Test
    void theProtectPanelAddsAndRemovesAndEditorsGetTheList() {
        ServerPlayer dev = game.player();
        ServerPlayer bob = game.server().login("Bob", 2);
        ServerPlayer carol = game.server().login("Carol", 2);
        enterEditor(dev);
        enterEditor(bob);
        // The name is trimmed to "yard" and the corners are given high first; the stored area runs
        // from (0, 60, 0) to (5, 70, 5).
        send(dev, new ProtectPayload(false, " yard ", new BlockPos(5, 70, 5), new BlockPos(0, 60, 0)));
        assertEquals(1, printed("[Dev overlay] Protected yard: only you"));
        // The last flag is true in the maker's own list and false in Bob's.
        AreaInfo yard = new AreaInfo("yard", new BlockPos(0, 60, 0), new BlockPos(5, 70, 5), true);
        assertEquals(List.of(yard), last(dev, ProtectedAreasPayload.class).areas());
        assertEquals(List.of(new AreaInfo("yard", yard.min(), yard.max(), false)),
                last(bob, ProtectedAreasPayload.class).areas());
        // Carol is not in the editor, so she gets no list at all.
        assertEquals(List.of(), received(carol, ProtectedAreasPayload.class), "not in the editor");

        // "YARD" finds yard, but Bob did not make it, so he can't remove it.
        send(bob, new ProtectPayload(true, "YARD", BlockPos.ZERO, BlockPos.ZERO));
        assertEquals(1, printed("[Bob overlay] Only the player who made yard (or a server owner) can remove it"));
        assertNotNull(Protection.get("yard"));

        send(dev, new ProtectPayload(true, "yard", BlockPos.ZERO, BlockPos.ZERO));
        assertEquals(1, printed("[Dev overlay] Removed protected area yard"));
        assertNull(Protection.get("yard"));
        // Removal sends Bob an empty list.
        assertEquals(List.of(), last(bob, ProtectedAreasPayload.class).areas());
    }
}
