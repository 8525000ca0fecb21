/*
 * Starts a headless host in JUnit's fresh temporary folder before each test and gives subclasses
 * the game and its overworld.
 */
package com.galnetec.terrabrush;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import com.galnetec.terrabrush.edit.EditHistoryStore;

import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.api.distmarker.Dist;

/** Starts the host headless in a temporary game folder before each test, and stops it after. */
public abstract class HostTest {
    @TempDir
    protected Path dir;
    protected Main game;
    protected ServerLevel level;

    @BeforeEach
    void startHost() {
        // Each test gets an empty folder, so no world data carries over from one test to the next.
        game = Main.start(dir, Dist.CLIENT);
        level = game.server().overworld();
    }

    @AfterEach
    void stopHost() {
        // The host is stopped first because the history writes it queues only finish during the
        // wait below.
        game.stop();
        // Logouts at stop queue history writes; the folder is deleted only after they finish.
        EditHistoryStore.saveAllAndWait(game.server());
    }
}
