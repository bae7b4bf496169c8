/*
 * Drives the SaveSlots commands saveslot, loadslot and clearslot from end to end by feeding
 * console lines to a Server started in a JUnit temporary folder, then comparing what was printed.
 * Every line any server prints lands in one byte buffer, and run clears it first, so each
 * assertion sees only the output of its own batch. Persistence is checked through
 * plugins/SaveSlots/config.yml in that folder, and a second Server started on the same folder
 * reads it back. changeAlice moves every value a slot keeps away from its start value, so a round
 * trip can be judged by comparing two show lines.
 */
package me.syrimex.saveSlots;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Each test runs the plug-in through the stand-in server, as its console does.
class SaveSlotsTest {
    /**
     * JUnit gives each test a fresh directory, so config.yml never carries over between tests,
     * while two servers started within one test share it.
     */
    @TempDir
    Path folder;
    /**
     * Every server a test starts prints here; the PrintStream flushes on each println, so the
     * buffer is current as soon as a command returns.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * The named players come online in world at 0 64 0, with the start values Player sets.
     */
    private Server start(String... players) throws Exception {
        return new Server(folder, new PrintStream(out, true, UTF_8), players);
    }

    // runs the lines and gives what they printed
    private String run(Server server, String... lines) {
        // Clearing first keeps earlier output out of this result, including anything onEnable or a
        // previous batch printed.
        out.reset();
        for (String line : lines) {
            server.run(line);
        }
        // Turning platform line separators into \n lets the expected strings stay the same on
        // every system.
        return out.toString(UTF_8).replace(System.lineSeparator(), "\n");
    }

    private Path config() {
        return folder.resolve("plugins/SaveSlots/config.yml");
    }

    // gives Alice a value other than the start for everything a slot keeps, and shows it
    private String changeAlice(Server server) {
        // Each value differs from Player's start state, for example health 15 against 20 and
        // saturation 2.5 against 5. Only show prints anything, so the result is Alice's single
        // show line.
        return run(server, "tp Alice world_nether 1.5 70 -3 90 45", "give Alice DIAMOND 3", "give Alice STICK",
                "effect Alice SPEED 200 1", "set Alice health 15", "set Alice foodLevel 10", "set Alice saturation 2.5",
                "set Alice exhaustion 1.5", "set Alice level 3", "set Alice totalExperience 40", "set Alice exp 0.5",
                "set Alice gameMode CREATIVE", "set Alice allowFlight true", "set Alice flying true",
                "set Alice fireTicks 60", "set Alice remainingAir 100", "set Alice maximumAir 200",
                "set Alice fallDistance 2.5", "show Alice");
    }

    @Test
    void startReadsSlotsBackAndSkipsBadEntries() throws Exception {
        // The file is written before the server starts so that onEnable reads it. It holds an id
        // that is not a UUID, an id whose value is a plain string, and Alice's entry with one
        // usable slot and one slot whose world-id does not parse.
        Files.createDirectories(config().getParent());
        Files.writeString(config(), """
                players:
                  not-a-uuid:
                    slots: {}
                  0b5d4b8e-1c1a-4a57-9c6c-1b1a1f1e1d1c: plain
                  10920508-d5d8-3eed-93d2-92f193afe7d7:
                    name: alice
                    slots:
                      good: {world-id: 00000000-0000-0000-0000-000000000001, world-name: world_nether, game-mode: CREATIVE}
                      bad: {world-id: nope, world-name: world, game-mode: CREATIVE}
                """);
        List<String> logged = new ArrayList<>();
        // The logger name matches the one init takes from plugin.yml's name, and the handler is
        // attached before start, so messages logged during onEnable are caught.
        Logger.getLogger("SaveSlots").addHandler(new Handler() {
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        Server server = start("Alice");
        // Only the bad id is logged; the plain-string entry and the bad world-id are dropped
        // without a message.
        assertEquals(List.of("Ignoring invalid saved player ID: not-a-uuid"), logged);
        // The bad slot is already gone after start, so the completions offer only good.
        assertEquals("[good]\n", run(server, "tab loadslot "));
        // the world id is unknown here, so the world is found by its name
        assertEquals("Loaded 'good' for 1 player(s).\n", run(server, "loadslot good Alice"));
        // The entry stores no coordinates, so x reads back as 0.0.
        assertTrue(run(server, "show Alice").startsWith("world=world_nether x=0.0"));
        // A slot dropped at start reports the same as one never saved, and the count excludes
        // Alice.
        assertEquals("No 'bad' slot saved for Alice.\nLoaded 'bad' for 0 player(s).\n", run(server, "loadslot bad Alice"));
    }

    @Test
    void saveslotWritesConfigAtOnce() throws Exception {
        Server server = start("Alice");
        // Op status is what grants the permission here. Replies to a player carry the [Alice]
        // prefix.
        assertEquals("[Alice] Saved 'home' for 1 player(s).\n", run(server, "op Alice", "as Alice saveslot home"));
        // The file is read without calling stop, so the save must reach disk when the command
        // runs.
        assertTrue(Files.readString(config()).contains("home:"));
    }

    @Test
    void targetsAreNamedOnlineOrAllOnline() throws Exception {
        Server server = start("Alice", "Bob");
        // With no target arguments nobody is chosen; saveslot does not fall back to all online
        // players.
        assertEquals("No online players matched.\n", run(server, "saveslot home"));
        // allonline adds Alice and Bob. Carol is reported but does not stop the save, so the count
        // is 2.
        assertEquals("Player 'Carol' is not online.\nSaved 'home' for 2 player(s).\n",
                run(server, "saveslot home allonline Carol"));
        // With no targets, clearslot reports a count of 0 rather than the "no players matched"
        // message saveslot gives.
        assertEquals("Cleared 'home' for 0 player(s).\n", run(server, "clearslot home"));
    }

    @Test
    void loadslotPutsSavedStateBack() throws Exception {
        Server server = start("Alice");
        run(server, "saveslot start Alice");
        String started = run(server, "show Alice");
        String changed = changeAlice(server);
        // start holds the state before changeAlice and home the state after it. Loading start must
        // undo every change, and loading home must bring them all back.
        run(server, "saveslot home Alice", "loadslot start Alice");
        assertEquals(started, run(server, "show Alice"));
        assertEquals("Loaded 'home' for 1 player(s).\n", run(server, "loadslot home Alice"));
        assertEquals(changed, run(server, "show Alice"));
    }

    @Test
    void loadCapsHealthNeedsAllowFlightAndReplacesEffects() throws Exception {
        Server server = start("Alice", "Bob");
        // flying is set without allowFlight, then after the save maxHealth drops to 10, health to
        // 5, and POISON is added. The saved slot keeps health 20, SPEED, and allowFlight false.
        run(server, "set Alice flying true", "effect Alice SPEED 100 0", "saveslot home Alice",
                "set Alice maxHealth 10", "set Alice health 5", "effect Alice POISON 50 0");
        // Bob never saved home, so he is reported and the count stays at 1.
        assertEquals("No 'home' slot saved for Bob.\nLoaded 'home' for 1 player(s).\n",
                run(server, "loadslot home Alice Bob"));
        String shown = run(server, "show Alice");
        // The saved health of 20 is capped at the current maxHealth of 10.
        assertTrue(shown.contains(" health=10.0 "), shown);
        // The saved allowFlight is false, so the saved flying true is not applied.
        assertTrue(shown.contains(" flying=false "), shown);
        // POISON is gone and SPEED is back, so loading replaces the active effects rather than
        // adding to them.
        assertTrue(shown.endsWith(" effects=[SPEED 100 0]\n"), shown);
    }

    @Test
    void clearslotRemovesTheSlot() throws Exception {
        Server server = start("Alice");
        run(server, "saveslot home Alice");
        // A name that is neither online nor saved gets "No saved slot", not "not online".
        assertEquals("No saved slot for nobody.\nCleared 'home' for 1 player(s).\n",
                run(server, "clearslot home Alice nobody"));
        assertEquals("No 'home' slot saved for Alice.\nLoaded 'home' for 0 player(s).\n",
                run(server, "loadslot home Alice"));
        // Alice had no other slot, so no home key is left in the file.
        assertFalse(Files.readString(config()).contains("home:"));
    }

    @Test
    void clearslotFindsOfflinePlayersBySavedNameUntilTheirLastSlotGoes() throws Exception {
        // This first server saves Bob's slot and writes the file. The second server, started on
        // the same folder with only Alice online, reads that file.
        start("Alice", "Bob").run("saveslot home Bob");
        Server server = start("Alice");
        // Offline players are offered under their saved name, bob in lower case, after the online
        // names and allonline.
        assertEquals("[Alice, allonline, bob]\n", run(server, "tab clearslot home "));
        assertEquals("Cleared 'home' for 1 player(s).\n", run(server, "clearslot home bob"));
        // Once Bob's last slot is cleared, his saved name is no longer known.
        assertEquals("No saved slot for bob.\nCleared 'home' for 0 player(s).\n", run(server, "clearslot home bob"));
    }

    @Test
    void guardChecksPermissionArgumentsAndSlotName() throws Exception {
        Server server = start("Alice");
        assertEquals("[Alice] You do not have permission to use this command.\n", run(server, "as Alice saveslot home"));
        // A sender without permission gets no completions at all.
        assertEquals("[]\n", run(server, "as Alice tab saveslot "));
        assertEquals("Usage: /loadslot <slot> [player|allonline] [more players]\n", run(server, "loadslot"));
        assertEquals("Slot names must contain 1-32 letters, numbers, underscores, or hyphens.\n",
                run(server, "saveslot b@d Alice"));
        // Slot names are stored in lower case, so Home is found as home.
        run(server, "saveslot Home Alice");
        assertEquals("Loaded 'home' for 1 player(s).\n", run(server, "loadslot home Alice"));
    }

    @Test
    void tabCompletesSlotsThenPlayersByPrefix() throws Exception {
        Server server = start("Alice", "Bob");
        // saveslot Home Bob goes to the same home slot, so completion lists two names, not three.
        run(server, "saveslot home Alice", "saveslot work Bob", "saveslot Home Bob");
        assertEquals("[home, work]\n", run(server, "tab saveslot "));
        // Prefix matching ignores case: W matches work.
        assertEquals("[work]\n", run(server, "tab clearslot W"));
        assertEquals("[Alice, allonline, Bob]\n", run(server, "tab loadslot home "));
        // The online player Alice and the saved name alice are both offered, because the saved
        // name is stored in lower case.
        assertEquals("[Alice, alice, allonline]\n", run(server, "tab clearslot home a"));
    }

    @Test
    void restartReadsBackEverySlotThatStopWrote() throws Exception {
        Server server = start("Alice");
        String changed = changeAlice(server);
        run(server, "saveslot home Alice");
        // Deleting the file means only what stop writes can bring the slot back after the restart.
        Files.delete(config());
        server.stop();
        Server restarted = start("Alice");
        assertEquals("Loaded 'home' for 1 player(s).\n", run(restarted, "loadslot home Alice"));
        assertEquals(changed, run(restarted, "show Alice"));
    }
}
