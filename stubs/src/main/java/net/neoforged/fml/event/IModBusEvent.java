// Stand-in for NeoForge's IModBusEvent (host API; the host can't be had here).
package net.neoforged.fml.event;

/** Marks the events that go to a mod's own bus rather than the game bus. */
public interface IModBusEvent {
}
