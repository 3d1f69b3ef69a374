/*
 * End-to-end tests of the home, warp and back commands. Each test feeds console lines to a fresh
 * server process and checks pieces of the text it prints. Files written in the temporary directory
 * stay there between runs in the same test, so a test that calls run more than once can check
 * saved homes and warps. The expected texts rely on the console echoing each input as "> line", on
 * replies starting with [success], [failure], [error] or [suggestions], and on the position line
 * printed after each player command.
 */
package com.melsaria;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.ServerConsole;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each run starts the server console on the same directory in a new process, as the README does,
 * types the lines and returns what it printed; a second run is a server restart.
 */
class HomeEssentialsTest {
    /**
     * JUnit gives each test method a new directory, so homes and warps never carry over from one
     * test to the next; the warps test shows that the mod keeps its files under homeessentials
     * here.
     */
    @TempDir
    Path dir;

    /**
     * Blocks until the server exits, which happens once closing its standard input ends the
     * server's read loop.
     */
    private String run(String... lines) throws Exception {
        // Starts the server on the test's own JVM and class path so that the stub server and the
        // mod under test are found; merging stderr into stdout puts any stack trace into the
        // returned text.
        Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), ServerConsole.class.getName(), dir.toString())
                .redirectErrorStream(true).start();
        // Every line, including the last, ends with a newline so it is read whole, and closing the
        // writer signals end of input.
        try (Writer in = new OutputStreamWriter(server.getOutputStream(), StandardCharsets.UTF_8)) {
            in.write(String.join("\n", lines) + "\n");
        }
        // Reading to the end before waitFor keeps the server from blocking on a full output pipe.
        String out = new String(server.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        server.waitFor();
        return out;
    }

    /**
     * Checks only that each text occurs somewhere; multi-line expectations also pin which lines
     * sit next to each other.
     */
    private static void assertPrinted(String out, String... expected) {
        for (String text : expected) {
            assertTrue(out.contains(text), "expected \"" + text + "\" in:\n" + out);
        }
    }

    @Test
    void loadsAndRegistersItsCommands() throws Exception {
        // Completing after a bare slash completes an empty first word, so every root literal the
        // console may use is listed, sorted by the dispatcher.
        assertPrinted(run("tab console /"),
                "[suggestions] back, delhome, delwarp, home, homelist, sethome, setwarp, warp, warplist");
    }

    @Test
    void homeTeleportsToAnotherDimensionWithRotationAndIgnoresCase() throws Exception {
        // The move in between proves that /home changes dimension, and "BASE" finds "Base"; the
        // reply echoes the name as typed.
        assertPrinted(run("move Steve minecraft:the_nether 10 70 -5 90 30", "Steve /sethome Base",
                        "move Steve minecraft:overworld 1 2 3 0 0", "Steve /home BASE"),
                "[success] Home 'Base' set!",
                "[success] Teleported to home 'BASE'!\nSteve is in minecraft:the_nether at 10.0 70.0 -5.0 yaw 90.0 pitch 30.0");
    }

    @Test
    void deletedOrUnknownHomeIsNotFound() throws Exception {
        // "A" deletes "a", after which both /home and a second /delhome fail, and the failed /home
        // leaves Steve at 0 64 0.
        assertPrinted(run("Steve /sethome a", "Steve /delhome A", "Steve /home a", "Steve /delhome a"),
                "[success] Home 'A' deleted!",
                "[failure] Home 'a' not found!\nSteve is in minecraft:overworld at 0.0 64.0 0.0",
                "> Steve /delhome a\n[failure] Home 'a' not found!");
    }

    @Test
    void homelistIsEmptyThenListsTheCallersHomes() throws Exception {
        // "B" is listed as "b", and Alex's "c" is absent because each player sees only their own
        // homes.
        assertPrinted(run("Steve /homelist", "Steve /sethome a", "Steve /sethome B", "Alex /sethome c", "Steve /homelist"),
                "[success] You have no saved homes. Use /sethome <name> to create one!",
                "[success] Your homes: a, b\n");
    }

    @Test
    void operatorSetsWarpThatOthersUseAndNonOperatorIsRefused() throws Exception {
        // Steve is not an operator, so the setwarp node's requirement refuses him while parsing,
        // before the command runs.
        String out = run("Steve /setwarp mine", "op Alex", "move Alex minecraft:the_end 100 50 0 45 10",
                "Alex /setwarp Spawn", "Steve /warp spawn");
        assertPrinted(out, "[error] You do not have permission to use: setwarp",
                "[success] Warp 'Spawn' set!",
                "[success] Teleported to warp 'spawn'!\nSteve is in minecraft:the_end at 100.0 50.0 0.0 yaw 45.0 pitch 10.0");
        // Checks that the refused command saved nothing.
        assertFalse(out.contains("Warp 'mine' set"), out);
    }

    @Test
    void consoleDeletesWarpThenItIsNotFound() throws Exception {
        // The console has no player yet can delete warps; after that, a second delete and Steve's
        // /warp both fail.
        assertPrinted(run("op Alex", "Alex /setwarp spawn", "console /delwarp spawn", "console /delwarp spawn",
                        "Steve /warp spawn"),
                "[success] Warp 'spawn' deleted!",
                "> console /delwarp spawn\n[failure] Warp 'spawn' not found!",
                "> Steve /warp spawn\n[failure] Warp 'spawn' not found!");
    }

    @Test
    void consoleListsWarps() throws Exception {
        assertPrinted(run("console /warplist", "op Alex", "Alex /setwarp a", "Alex /setwarp b", "console /warplist"),
                "[success] No warps have been set. Operators can use /setwarp <name> to create one!",
                "[success] Available warps: a, b\n");
    }

    @Test
    void backReturnsWhereTheLastTeleportStartedAndToggles() throws Exception {
        // The first /back fails because no teleport has happened yet; /home h stores the Nether
        // spot, and each later /back swaps the stored and current places, so two calls alternate
        // between them.
        assertPrinted(run("Steve /back", "Steve /sethome h", "move Steve minecraft:the_nether 5 6 7 8 9",
                        "Steve /home h", "Steve /back", "Steve /back"),
                "[failure] No previous location to return to!",
                "> Steve /back\n[success] Returned to your previous location!\n"
                        + "Steve is in minecraft:the_nether at 5.0 6.0 7.0 yaw 8.0 pitch 9.0\n"
                        + "> Steve /back\n[success] Returned to your previous location!\n"
                        + "Steve is in minecraft:overworld at 0.0 64.0 0.0 yaw 0.0 pitch 0.0");
    }

    @Test
    void tabCompletesTheCallersHomesAndTheWarps() throws Exception {
        // Prefixes are matched ignoring case and results come back in lower case, limited to the
        // caller's homes: "A" yields alpha and attic but not Alex's apple; warps are shared, and
        // the console gets no home suggestions.
        assertPrinted(run("Steve /sethome alpha", "Steve /sethome Attic", "Steve /sethome beta", "Alex /sethome apple",
                        "op Alex", "Alex /setwarp spawn", "Alex /setwarp shop", "Alex /setwarp mine",
                        "tab Steve /home A", "tab Steve /warp s", "tab console /home "),
                "> tab Steve /home A\n[suggestions] alpha, attic\n",
                "> tab Steve /warp s\n[suggestions] shop, spawn\n",
                "> tab console /home \n[suggestions] \n");
    }

    @Test
    void homesAndWarpsOutliveARestart() throws Exception {
        // The end of this process is the restart.
        run("Steve /sethome a", "Steve /sethome b", "op Alex", "Alex /setwarp spawn");
        // The second process adds c to the reloaded a and b and still finds the warp.
        assertPrinted(run("Steve /sethome c", "Steve /homelist", "Steve /warp spawn"),
                "[success] Your homes: a, b, c\n", "[success] Teleported to warp 'spawn'!");
        // A deletion is saved as well: the next process no longer lists a.
        assertPrinted(run("Steve /delhome a"), "[success] Home 'a' deleted!");
        assertPrinted(run("Steve /homelist"), "[success] Your homes: b, c\n");
    }

    @Test
    void commandsThatCannotRunSaySo() throws Exception {
        // "my base" is two words, so the single-word argument takes "my" and the leftover "base"
        // fails to parse.
        String out = run("console /sethome x", "Steve /sethome my base", "Steve /homelist");
        // The final empty /homelist shows that neither failed command saved a home.
        assertPrinted(out, "[failure] Failed to set home: A player is required to run this command here",
                "[error] Trailing data: base", "[success] You have no saved homes.");
    }

    @Test
    void warpToADimensionThatIsNotLoadedFails() throws Exception {
        Files.createDirectories(dir.resolve("homeessentials"));
        // The dimension is written in the form ServerLevel.dimension() prints, but it names a
        // level this server does not have.
        Files.writeString(dir.resolve("homeessentials/warps.json"), "{\"old\": {\"x\": 1, \"y\": 2, \"z\": 3, "
                + "\"yaw\": 0, \"pitch\": 0, \"dimension\": \"ResourceKey[minecraft:dimension / minecraft:gone]\"}}");
        // The refused warp leaves Steve at spawn.
        assertPrinted(run("Steve /warp old"), "[failure] The dimension for this warp no longer exists!\n"
                + "Steve is in minecraft:overworld at 0.0 64.0 0.0");
    }
}
