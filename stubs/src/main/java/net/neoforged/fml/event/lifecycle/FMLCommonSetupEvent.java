// Stand-in for NeoForge's FMLCommonSetupEvent (host API; the host can't be had here).
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Lacks NeoForge's enqueueWork.
 */
public class FMLCommonSetupEvent extends Event implements IModBusEvent {
}
