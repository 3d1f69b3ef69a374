// Stand-in for the game server and the mod loader's start: loads the mod as the loader does, starts the
// server at a directory (first argument, else the working directory) and reads lines from standard input:
//   NAME /command args    player NAME types a command (joins on first mention)
//   console /command args the server console types it
//   op NAME               NAME becomes an operator
//   move NAME DIMENSION X Y Z YAW PITCH
//   tab NAME|console /partial command
package net.minecraft.server;

import com.melsaria.MelsaRia;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

public class ServerConsole {
    private static final int CONSOLE_LEVEL = 4;
    private static final int OPERATOR_LEVEL = 4;

    private static MinecraftServer server;
    private static final Map<String, ServerPlayer> players = new HashMap<>();
    private static final Set<String> operators = new HashSet<>();

    public static void main(String[] args) throws Exception {
        loadMod(MelsaRia.class);

        server = new MinecraftServer(Path.of(args.length > 0 ? args[0] : "").toAbsolutePath());
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.stripLeading().split(" ", 2);
            if (words.length < 2) {
                continue;
            }
            System.out.println("> " + line);
            String[] rest = words[1].split(" ");
            try {
                switch (words[0]) {
                    case "op" -> {
                        operators.add(words[1]);
                        System.out.println(words[1] + " is now an operator");
                    }
                    case "move" -> {
                        player(rest[0]).teleportTo(level(rest[1]), Double.parseDouble(rest[2]), Double.parseDouble(rest[3]),
                                Double.parseDouble(rest[4]), Set.of(), Float.parseFloat(rest[5]), Float.parseFloat(rest[6]), false);
                        printPosition(rest[0]);
                    }
                    case "tab" -> System.out.println("[suggestions] " + String.join(", ", dispatcher.getCompletionSuggestions(
                            words[1].split(" ", 2)[1].replaceFirst("^/", ""), source(rest[0])).getList()));
                    default -> {
                        try {
                            dispatcher.execute(words[1].replaceFirst("^/", ""), source(words[0]));
                        } catch (CommandSyntaxException e) {
                            System.out.println("[error] " + e.getMessage());
                        }
                        if (!words[0].equals("console")) {
                            printPosition(words[0]);
                        }
                    }
                }
            } catch (RuntimeException e) {
                System.out.println("[console] cannot do that: " + e);
            }
        }
    }

    /** As the loader does: the class is bound only if its @Mod id is the one in the mod metadata. */
    private static void loadMod(Class<?> modClass) throws Exception {
        String metadata;
        try (InputStream in = modClass.getClassLoader().getResourceAsStream("META-INF/neoforge.mods.toml")) {
            metadata = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher modId = Pattern.compile("modId\\s*=\\s*\"([^\"]*)\"").matcher(metadata);
        Mod mod = modClass.getAnnotation(Mod.class);
        if (!modId.find() || mod == null || !mod.value().equals(modId.group(1))) {
            throw new IllegalStateException(modClass.getName() + " is not the mod declared in META-INF/neoforge.mods.toml");
        }
        // Only a constructor taking a single IEventBus is tried, while NeoForge also accepts
        // constructors taking a ModContainer or Dist, or none; nothing is ever posted to this bus,
        // unlike the loader's mod bus, which receives lifecycle events such as common setup.
        modClass.getConstructor(IEventBus.class).newInstance(new EventBus());
    }

    private static CommandSourceStack source(String name) {
        if (name.equals("console")) {
            return new CommandSourceStack(server, null, CONSOLE_LEVEL);
        }
        return new CommandSourceStack(server, player(name), operators.contains(name) ? OPERATOR_LEVEL : 0);
    }

    /** A player joins on first mention, at 0 64 0 in the overworld, with the offline-mode UUID of the name. */
    private static ServerPlayer player(String name) {
        return players.computeIfAbsent(name, n -> {
            ServerPlayer player = new ServerPlayer(UUID.nameUUIDFromBytes(("OfflinePlayer:" + n).getBytes(StandardCharsets.UTF_8)));
            // Every player starts at 0 64 0 with zero rotation; the game places a joining player
            // at the world spawn or where they last logged out.
            player.teleportTo(level("minecraft:overworld"), 0, 64, 0, Set.of(), 0, 0, false);
            return player;
        });
    }

    private static ServerLevel level(String id) {
        for (ServerLevel level : server.getAllLevels()) {
            if (level.id().equals(id)) {
                return level;
            }
        }
        throw new IllegalArgumentException("no level " + id);
    }

    private static void printPosition(String name) {
        ServerPlayer player = player(name);
        System.out.println(name + " is in " + player.level().id() + " at " + player.getX() + " " + player.getY() + " "
                + player.getZ() + " yaw " + player.getYRot() + " pitch " + player.getXRot());
    }
}
