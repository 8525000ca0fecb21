/*
 * Common entry point of the mod, loaded on both client and server. The constructor subscribes
 * commonSetup to the mod event bus, moves settings files left by older installs, and then
 * registers Config.SPEC as a LOCAL config under the terrabrush config folder.
 */
package com.galnetec.terrabrush;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

import org.slf4j.Logger;

@Mod(TerraBrush.MODID)
public class TerraBrush {
    public static final String MODID = "terrabrush";
    public static final Logger LOGGER = LogUtils.getLogger();

    public TerraBrush(IEventBus modEventBus, ModContainer modContainer) {
        modEventBus.addListener(this::commonSetup);
        // Runs before registerConfig, so a moved settings file already sits at its new path when
        // the config is registered.
        ConfigFiles.moveOldFiles();
        // LOCAL config, stored in config/terrabrush/.
        modContainer.registerConfig(ModConfig.Type.LOCAL, Config.SPEC, ConfigFiles.SETTINGS);
    }

    /**
     * Only writes a log line once common setup fires.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("Terra Brush loaded");
    }
}
