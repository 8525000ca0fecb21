// Stand-in for NeoForge's RegisterCommandsEvent (host API; the host can't be had here).
package net.neoforged.neoforge.event;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.neoforged.bus.api.Event;

/** Posted on the game bus once the host's commands are in, so mods add theirs to the dispatcher. */
public class RegisterCommandsEvent extends Event {
    /**
     * NeoForge's event also gives the command selection and build context.
     */
    private final CommandDispatcher<CommandSourceStack> dispatcher;

    public RegisterCommandsEvent(CommandDispatcher<CommandSourceStack> dispatcher) {
        this.dispatcher = dispatcher;
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }
}
