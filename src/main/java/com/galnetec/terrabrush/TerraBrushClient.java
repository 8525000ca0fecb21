/*
 * Client-only entry point. Its constructor registers NeoForge's generic ConfigurationScreen as the
 * factory for this mod's settings screen, built from the registered config spec. The static client
 * setup listener, picked up through EventBusSubscriber, only logs.
 */
package com.galnetec.terrabrush;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@Mod(value = TerraBrush.MODID, dist = Dist.CLIENT)
@EventBusSubscriber(modid = TerraBrush.MODID, value = Dist.CLIENT)
public class TerraBrushClient {
    public TerraBrushClient(ModContainer container) {
        // ConfigurationScreen::new serves as the IConfigScreenFactory, so no screen class of the
        // mod's own is needed.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }

    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
        // Client-side init only.
        TerraBrush.LOGGER.info("Terra Brush client setup");
    }
}
