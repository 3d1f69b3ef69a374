/*
 * Provides chat commands for per-player homes, shared warps and a /back return point. When the
 * server starts, onServerStarting initializes HomeDataManager and WarpDataManager with the server,
 * and onRegisterCommands adds nine command trees to the dispatcher, each routed to one private
 * handler. Handlers read the calling player's position and dimension, store or look up a location
 * through the matching data manager, resolve the stored dimension string back to a ServerLevel
 * with getLevel, then teleport. Each teleport handler first records the player's current spot in
 * the in-memory lastLocations map, which is what /back reads and rewrites.
 */
package com.melsaria.command;

import com.melsaria.MelsaRia;
import com.melsaria.data.HomeDataManager;
import com.melsaria.data.WarpDataManager;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

public class ModCommands {
    // In-memory storage for /back locations (per player)
    private static final Map<UUID, BackLocation> lastLocations = new ConcurrentHashMap<>();

    /**
     * Holds the same six values that homes and warps store; the dimension is the string from
     * getDimensionString, so getLevel can match it against loaded levels later. The map holding
     * these records is never written to disk, so every entry is lost when the server stops.
     */
    private record BackLocation(double x, double y, double z, float yaw, float pitch, String dimension) {}

    // Tab completion for player homes
    private static final com.mojang.brigadier.suggestion.SuggestionProvider<CommandSourceStack> HOME_SUGGESTIONS =
            (context, builder) -> {
                // getPlayerOrException throws when the source is not a player, such as the console
                // or a command block, so home completion only works for players.
                ServerPlayer player = context.getSource().getPlayerOrException();
                java.util.Set<String> homes = HomeDataManager.listHomes(player.getUUID());
                // suggest keeps only the names that match what the user has typed so far in the
                // builder's remaining input.
                return net.minecraft.commands.SharedSuggestionProvider.suggest(homes, builder);
            };

    // Tab completion for warps
    private static final com.mojang.brigadier.suggestion.SuggestionProvider<CommandSourceStack> WARP_SUGGESTIONS =
            (context, builder) -> {
                // Warps are global, so no player is needed and completion works from any command
                // source.
                java.util.Set<String> warps = WarpDataManager.listWarps();
                return net.minecraft.commands.SharedSuggestionProvider.suggest(warps, builder);
            };

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // Both managers receive the server here, at server start, before any of the handlers below
        // can read or write through them.
        HomeDataManager.init(event.getServer());
        WarpDataManager.init(event.getServer());
        MelsaRia.LOGGER.info("Home Essentials data managers initialized");
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Each command is a literal, optionally followed by a name parsed with
        // StringArgumentType.word(), which accepts one unquoted token of letters, digits and the
        // characters _ - . + only, so a name with a space such as "my base" cannot be typed.
        // setwarp and delwarp carry a requires check at Commands.LEVEL_GAMEMASTERS, which hides
        // them from players below that permission level and blocks their use; every other command
        // is open to all sources. home, delhome, warp and delwarp attach the suggestion providers
        // above.
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // /sethome <name>
        dispatcher.register(
                Commands.literal("sethome")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(ModCommands::setHome))
        );

        // /home <name>
        dispatcher.register(
                Commands.literal("home")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .suggests(HOME_SUGGESTIONS)
                                .executes(ModCommands::goHome))
        );

        // /delhome <name>
        dispatcher.register(
                Commands.literal("delhome")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .suggests(HOME_SUGGESTIONS)
                                .executes(ModCommands::deleteHome))
        );

        // /homelist
        dispatcher.register(
                Commands.literal("homelist")
                        .executes(ModCommands::listHomes)
        );

        // /setwarp <name> (operator only)
        dispatcher.register(
                Commands.literal("setwarp")
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(ModCommands::setWarp))
        );

        // /warp <name>
        dispatcher.register(
                Commands.literal("warp")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .suggests(WARP_SUGGESTIONS)
                                .executes(ModCommands::goWarp))
        );

        // /delwarp <name> (operator only)
        dispatcher.register(
                Commands.literal("delwarp")
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.argument("name", StringArgumentType.word())
                                .suggests(WARP_SUGGESTIONS)
                                .executes(ModCommands::deleteWarp))
        );

        // /warplist
        dispatcher.register(
                Commands.literal("warplist")
                        .executes(ModCommands::listWarps)
        );

        // /back
        dispatcher.register(
                Commands.literal("back")
                        .executes(ModCommands::goBack)
        );

        MelsaRia.LOGGER.info("Home Essentials commands registered");
    }

    // Helper to get dimension string
    private static String getDimensionString(ServerPlayer player) {
        // dimension() is a ResourceKey whose toString form includes both the registry and the
        // location; getLevel compares this exact text, so stored strings must come from this
        // helper to be found again.
        return player.level().dimension().toString();
    }

    // Helper to get level from dimension string
    private static ServerLevel getLevel(net.minecraft.server.MinecraftServer server, String dimensionString) {
        // Scans every loaded level and compares string forms; when none matches, null is returned
        // and the callers report that the dimension no longer exists.
        for (ServerLevel level : server.getAllLevels()) {
            if (level.dimension().toString().equals(dimensionString)) {
                return level;
            }
        }
        return null;
    }

    private static void saveLastLocation(ServerPlayer player) {
        // put replaces any earlier entry for the player, so only the single most recent departure
        // point is kept. Only goHome, goWarp and goBack call this method, so other kinds of
        // movement leave the entry unchanged.
        lastLocations.put(player.getUUID(), new BackLocation(
                player.getX(),
                player.getY(),
                player.getZ(),
                player.getYRot(),
                player.getXRot(),
                getDimensionString(player)
        ));
    }

    // Helper methods for formatted messages
    private static MutableComponent successMsg(String text) {
        // Each helper wraps text in one color; callers chain append calls so a single message
        // mixes colors, with the home or warp name shown gold between green or red parts.
        return Component.literal(text).withStyle(ChatFormatting.GREEN);
    }

    private static MutableComponent errorMsg(String text) {
        return Component.literal(text).withStyle(ChatFormatting.RED);
    }

    private static MutableComponent infoMsg(String text) {
        return Component.literal(text).withStyle(ChatFormatting.AQUA);
    }

    private static MutableComponent highlightMsg(String text) {
        return Component.literal(text).withStyle(ChatFormatting.GOLD);
    }

    // /sethome <name>
    private static int setHome(CommandContext<CommandSourceStack> context) {
        // Every handler follows this shape: any exception, including the one from
        // getPlayerOrException when run from the console, is caught and its message shown in red
        // with a result of 0, while success returns Command.SINGLE_SUCCESS, which is 1.
        try {
            ServerPlayer player = context.getSource().getPlayerOrException();
            String name = StringArgumentType.getString(context, "name");

            // Yaw comes from getYRot and pitch from getXRot; the teleport handlers read them back
            // in the same order through yaw() and pitch().
            HomeDataManager.HomeLocation location = new HomeDataManager.HomeLocation(
                    player.getX(),
                    player.getY(),
                    player.getZ(),
                    player.getYRot(),
                    player.getXRot(),
                    getDimensionString(player)
            );

            HomeDataManager.setHome(player.getUUID(), name, location);

            // Passing false keeps the confirmation to the caller alone instead of also
            // broadcasting it to operators and the server log.
            context.getSource().sendSuccess(() -> successMsg("Home '")
                    .append(highlightMsg(name))
                    .append(successMsg("' set!")), false);
            return Command.SINGLE_SUCCESS;
        } catch (Exception e) {
            context.getSource().sendFailure(errorMsg("Failed to set home: " + e.getMessage()));
            return 0;
        }
    }

    // /home <name>
    private static int goHome(CommandContext<CommandSourceStack> context) {
        try {
            ServerPlayer player = context.getSource().getPlayerOrException();
            String name = StringArgumentType.getString(context, "name");

            // A null result means this player has no home under that name; homes of other players
            // are never looked up because the key is the caller's UUID.
            HomeDataManager.HomeLocation home = HomeDataManager.getHome(player.getUUID(), name);

            if (home == null) {
                context.getSource().sendFailure(errorMsg("Home '")
                        .append(highlightMsg(name))
                        .append(errorMsg("' not found!")));
                return 0;
            }

            // Get target dimension level
            var server = context.getSource().getServer();
            ServerLevel targetLevel = getLevel(server, home.dimension());

            // Both lookups are checked before saveLastLocation runs, so a failed /home leaves the
            // player's earlier /back entry untouched. The teleport then passes an empty
            // relative-movement set, so the stored coordinates and rotation are applied as
            // absolute values.
            if (targetLevel == null) {
                context.getSource().sendFailure(errorMsg("The dimension for this home no longer exists!"));
                return 0;
            }

            // Save current location for /back
            saveLastLocation(player);

            // Teleport to home
            player.teleportTo(targetLevel, home.x(), home.y(), home.z(), java.util.Set.of(), home.yaw(), home.pitch(), false);

            context.getSource().sendSuccess(() -> successMsg("Teleported to home '")
                    .append(highlightMsg(name))
                    .append(successMsg("'!")), false);
            return Command.SINGLE_SUCCESS;
        } catch (Exception e) {
            context.getSource().sendFailure(errorMsg("Failed to teleport: " + e.getMessage()));
            return 0;
        }
    }

    // /delhome <name>
    private static int deleteHome(CommandContext<CommandSourceStack> context) {
        try {
            ServerPlayer player = context.getSource().getPlayerOrException();
            String name = StringArgumentType.getString(context, "name");

            // The boolean from deleteHome decides between the success message and the not-found
            // message, and therefore between a result of 1 and 0.
            if (HomeDataManager.deleteHome(player.getUUID(), name)) {
                context.getSource().sendSuccess(() -> successMsg("Home '")
                        .append(highlightMsg(name))
                        .append(successMsg("' deleted!")), false);
                return Command.SINGLE_SUCCESS;
            } else {
                context.getSource().sendFailure(errorMsg("Home '")
                        .append(highlightMsg(name))
                        .append(errorMsg("' not found!")));
                return 0;
            }
        } catch (Exception e) {
            context.getSource().sendFailure(errorMsg("Failed to delete home: " + e.getMessage()));
            return 0;
        }
    }

    // /homelist
    private static int listHomes(CommandContext<CommandSourceStack> context) {
        try {
            ServerPlayer player = context.getSource().getPlayerOrException();
            java.util.Set<String> homes = HomeDataManager.listHomes(player.getUUID());

            // An empty list is still a success and returns 1; the message only tells the player
            // how to create a home.
            if (homes.isEmpty()) {
                context.getSource().sendSuccess(() -> infoMsg("You have no saved homes. Use /sethome <name> to create one!"), false);
            } else {
                // Names appear in whatever order the set returned by listHomes iterates, joined by
                // a comma and a space, for example "base, farm".
                String homeList = String.join(", ", homes);
                context.getSource().sendSuccess(() -> infoMsg("Your homes: ")
                        .append(highlightMsg(homeList)), false);
            }
            return Command.SINGLE_SUCCESS;
        } catch (Exception e) {
            context.getSource().sendFailure(errorMsg("Failed to list homes: " + e.getMessage()));
            return 0;
        }
    }

    // /setwarp <name>
    private static int setWarp(CommandContext<CommandSourceStack> context) {
        try {
            // The warp position is taken from the caller, so even with the required permission
            // level, running /setwarp from the console fails here and reports the exception
            // message.
            ServerPlayer player = context.getSource().getPlayerOrException();
            String name = StringArgumentType.getString(context, "name");

            WarpDataManager.WarpLocation location = new WarpDataManager.WarpLocation(
                    player.getX(),
                    player.getY(),
                    player.getZ(),
                    player.getYRot(),
                    player.getXRot(),
                    getDimensionString(player)
            );

            WarpDataManager.setWarp(name, location);

            // Passing true, unlike the home commands, also broadcasts the confirmation to other
            // operators and the server log, since every player shares warps.
            context.getSource().sendSuccess(() -> successMsg("Warp '")
                    .append(highlightMsg(name))
                    .append(successMsg("' set!")), true);
            return Command.SINGLE_SUCCESS;
        } catch (Exception e) {
            context.getSource().sendFailure(errorMsg("Failed to set warp: " + e.getMessage()));
            return 0;
        }
    }

    // /warp <name>
    private static int goWarp(CommandContext<CommandSourceStack> context) {
        try {
            ServerPlayer player = context.getSource().getPlayerOrException();
            String name = StringArgumentType.getString(context, "name");

            WarpDataManager.WarpLocation warp = WarpDataManager.getWarp(name);

            if (warp == null) {
                context.getSource().sendFailure(errorMsg("Warp '")
                        .append(highlightMsg(name))
                        .append(errorMsg("' not found!")));
                return 0;
            }

            // Get target dimension level
            var server = context.getSource().getServer();
            ServerLevel targetLevel = getLevel(server, warp.dimension());

            if (targetLevel == null) {
                context.getSource().sendFailure(errorMsg("The dimension for this warp no longer exists!"));
                return 0;
            }

            // Save current location for /back
            saveLastLocation(player);

            // Teleport to warp
            player.teleportTo(targetLevel, warp.x(), warp.y(), warp.z(), java.util.Set.of(), warp.yaw(), warp.pitch(), false);

            context.getSource().sendSuccess(() -> successMsg("Teleported to warp '")
                    .append(highlightMsg(name))
                    .append(successMsg("'!")), false);
            return Command.SINGLE_SUCCESS;
        } catch (Exception e) {
            context.getSource().sendFailure(errorMsg("Failed to teleport: " + e.getMessage()));
            return 0;
        }
    }

    // /delwarp <name>
    private static int deleteWarp(CommandContext<CommandSourceStack> context) {
        try {
            // No player is read here, so a source with the required permission, including the
            // console, can delete a warp.
            String name = StringArgumentType.getString(context, "name");

            if (WarpDataManager.deleteWarp(name)) {
                context.getSource().sendSuccess(() -> successMsg("Warp '")
                        .append(highlightMsg(name))
                        .append(successMsg("' deleted!")), true);
                return Command.SINGLE_SUCCESS;
            } else {
                context.getSource().sendFailure(errorMsg("Warp '")
                        .append(highlightMsg(name))
                        .append(errorMsg("' not found!")));
                return 0;
            }
        } catch (Exception e) {
            context.getSource().sendFailure(errorMsg("Failed to delete warp: " + e.getMessage()));
            return 0;
        }
    }

    // /warplist
    private static int listWarps(CommandContext<CommandSourceStack> context) {
        try {
            // Needs no player, so /warplist works from any source, and an empty set still returns
            // 1.
            java.util.Set<String> warps = WarpDataManager.listWarps();

            if (warps.isEmpty()) {
                context.getSource().sendSuccess(() -> infoMsg("No warps have been set. Operators can use /setwarp <name> to create one!"), false);
            } else {
                String warpList = String.join(", ", warps);
                context.getSource().sendSuccess(() -> infoMsg("Available warps: ")
                        .append(highlightMsg(warpList)), false);
            }
            return Command.SINGLE_SUCCESS;
        } catch (Exception e) {
            context.getSource().sendFailure(errorMsg("Failed to list warps: " + e.getMessage()));
            return 0;
        }
    }

    // /back
    private static int goBack(CommandContext<CommandSourceStack> context) {
        try {
            ServerPlayer player = context.getSource().getPlayerOrException();
            // The entry exists only if this player has used /home, /warp or /back since the server
            // started; it survives logging out and back in, because the map is keyed by UUID and
            // never cleared.
            BackLocation back = lastLocations.get(player.getUUID());

            if (back == null) {
                context.getSource().sendFailure(errorMsg("No previous location to return to!"));
                return 0;
            }

            // Get target dimension level
            var server = context.getSource().getServer();
            ServerLevel targetLevel = getLevel(server, back.dimension());

            // Saving the current spot before teleporting makes repeated /back calls swap between
            // two points: at A, /home to B stores A; /back stores B and goes to A; a second /back
            // stores A and returns to B.
            if (targetLevel == null) {
                context.getSource().sendFailure(errorMsg("The dimension for your previous location no longer exists!"));
                return 0;
            }

            // Save current location before going back
            saveLastLocation(player);

            // Teleport back
            player.teleportTo(targetLevel, back.x(), back.y(), back.z(), java.util.Set.of(), back.yaw(), back.pitch(), false);

            context.getSource().sendSuccess(() -> successMsg("Returned to your previous location!"), false);
            return Command.SINGLE_SUCCESS;
        } catch (Exception e) {
            context.getSource().sendFailure(errorMsg("Failed to go back: " + e.getMessage()));
            return 0;
        }
    }
}
