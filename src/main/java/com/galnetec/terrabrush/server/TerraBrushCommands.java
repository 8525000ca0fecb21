/*
 * Registers the /terrabrush command tree with Brigadier: undo and redo hand the calling player to
 * EditQueue, and the protect branch is a thin layer over Protection that turns its results into
 * chat feedback and command return values. The whole tree is gated by EditorAccess on the source's
 * permissions. Every subcommand except protect list needs a player source, because each calls
 * getPlayerOrException; list can run from the console. Commands return 1 on success, 0 on failure,
 * and list returns the number of areas.
 */
package com.galnetec.terrabrush.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.galnetec.terrabrush.edit.EditQueue;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = "terrabrush")
public final class TerraBrushCommands {

    private TerraBrushCommands() {
    }

    @SubscribeEvent
    static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // The requires check sits on the root literal, so it gates every subcommand beneath it.
        dispatcher.register(Commands.literal("terrabrush")
                // Only sources with editor access see these commands.
                .requires(source -> EditorAccess.canUse(source.permissions()))
                .then(Commands.literal("undo").executes(context -> {
                    // getPlayerOrException throws a command syntax exception for non-player
                    // sources, which Brigadier reports as a failed command.
                    EditQueue.undo(context.getSource().getPlayerOrException());
                    // Returns 1 whether or not there was anything to undo.
                    return 1;
                }))
                .then(Commands.literal("redo").executes(context -> {
                    EditQueue.redo(context.getSource().getPlayerOrException());
                    return 1;
                }))
                .then(Commands.literal("protect")
                        .then(Commands.literal("list").executes(context -> {
                            List<Protection.Area> areas = Protection.areas();
                            if (areas.isEmpty()) {
                                // With no areas this still returns 0 below, and the false
                                // broadcast flag shows the line only to the caller.
                                context.getSource().sendSuccess(() -> Protection.msg("none", "No protected areas"), false);
                            }
                            for (Protection.Area area : areas) {
                                // Each line reads like "farm: minecraft:overworld 1, 60, -3 to 5,
                                // 70, 4 (2 allowed)".
                                context.getSource().sendSuccess(() -> Component.literal(area.name() + ": "
                                        + area.dimension().identifier() + " " + area.min().toShortString()
                                        + " to " + area.max().toShortString() + " (" + area.allowed().size() + " allowed)"), false);
                            }
                            return areas.size();
                        }))
                        .then(Commands.literal("add")
                                .then(Commands.argument("name", StringArgumentType.string())
                                        .then(Commands.argument("from", BlockPosArgument.blockPos())
                                                .then(Commands.argument("to", BlockPosArgument.blockPos())
                                                        .executes(context -> {
                                                            ServerPlayer player = context.getSource().getPlayerOrException();
                                                            // The name uses StringArgumentType.string(), so a
                                                            // name with spaces must be quoted; the corners may
                                                            // be relative to the source's position.
                                                            Component problem = Protection.add(player,
                                                                    StringArgumentType.getString(context, "name"),
                                                                    BlockPosArgument.getBlockPos(context, "from"),
                                                                    BlockPosArgument.getBlockPos(context, "to"));
                                                            // Protection.add returns a message only on failure;
                                                            // null means the area was stored and saved.
                                                            if (problem != null) {
                                                                context.getSource().sendFailure(problem);
                                                                return 0;
                                                            }
                                                            // Passing true also broadcasts the success to
                                                            // operators' admin feedback.
                                                            context.getSource().sendSuccess(
                                                                    () -> Protection.msg("added_short", "Area protected"), true);
                                                            return 1;
                                                        })))))
                        .then(Commands.literal("remove")
                                .then(Commands.argument("name", StringArgumentType.string()).executes(context -> {
                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                    // The lookup ignores case, so "FARM" finds "farm".
                                    Protection.Area area = Protection.get(StringArgumentType.getString(context, "name"));
                                    // A missing area and one the player may not manage give the
                                    // same message, so the reply does not reveal whether the name
                                    // exists.
                                    if (area == null || !Protection.mayManage(player, area)) {
                                        context.getSource().sendFailure(Protection.msg("cant_remove",
                                                "No such area of yours"));
                                        return 0;
                                    }
                                    Protection.remove(context.getSource().getServer(), area);
                                    context.getSource().sendSuccess(
                                            () -> Protection.msg("removed_short", "Area removed"), true);
                                    return 1;
                                })))
                        .then(Commands.literal("allow")
                                .then(allowArgs(true)))
                        .then(Commands.literal("disallow")
                                .then(allowArgs(false)))));
    }

    /**
     * Builds the shared name-then-player chain for allow and disallow; the captured flag decides
     * whether the player is added to the set or removed from it.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> allowArgs(boolean allow) {
        return Commands.argument("name", StringArgumentType.string())
                .then(Commands.argument("player", EntityArgument.player()).executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    Protection.Area area = Protection.get(StringArgumentType.getString(context, "name"));
                    // Same management rule as remove: the owner or an owner-level player.
                    if (area == null || !Protection.mayManage(player, area)) {
                        context.getSource().sendFailure(Protection.msg("cant_share", "No such area of yours"));
                        return 0;
                    }
                    // EntityArgument.player resolves to exactly one online player, so only players
                    // who are online can be named.
                    ServerPlayer other = EntityArgument.getPlayer(context, "player");
                    // Adding someone already allowed or removing someone not in the set still
                    // saves the file and resends the list.
                    Protection.setAllowed(context.getSource().getServer(), area, other.getUUID(), allow);
                    context.getSource().sendSuccess(() -> Protection.msg(allow ? "allowed" : "disallowed",
                            allow ? "%s may now edit %s" : "%s may no longer edit %s", other.getName().getString(), area.name()), true);
                    return 1;
                }));
    }

}
