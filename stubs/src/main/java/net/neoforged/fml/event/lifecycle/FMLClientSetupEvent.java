// Stand-in for NeoForge's FMLClientSetupEvent (host API; the host can't be had here).
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Lacks NeoForge's enqueueWork.
 */
public class FMLClientSetupEvent extends Event implements IModBusEvent {
}
