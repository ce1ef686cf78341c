/*
 * Runs the admin subcommands of /bw as op Alice and checks three things for each: the exact reply
 * lines, what config.yml holds on disk, and what the live GameArena holds. says() keeps only
 * Alice's own output lines, so messages to other players do not interfere, and config() re-reads
 * the file, so saving and the in-memory model are both checked. Further tests cover reload while
 * an arena is in use, tab completion for a non-op and an op, and the LangManager rules after
 * lang.yml and config.yml are rewritten on disk.
 */
package cz.valbenor.hrdaBedwars;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import cz.valbenor.hrdaBedwars.game.GameArena;
import cz.valbenor.hrdaBedwars.game.TeamColor;
import cz.valbenor.hrdaBedwars.lang.LangManager;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** Jobs 3 to 10: the admin commands of /bw, their refusals, tab completion; the LangManager rules. */
class SetupCommandTest extends ServerTest {

    /** Alice types /bw command and is told exactly these lines, nothing else. */
    private void says(String command, String... lines) {
        // The whole list is compared, so a missing, extra or reordered line for Alice fails. Lines
        // for other senders are left out first.
        String out = run("as Alice bw " + command);
        assertEquals(Arrays.stream(lines).map(line -> "[Alice] " + line).toList(),
                out.lines().filter(line -> line.startsWith("[Alice]")).toList(), out);
    }

    /**
     * Returns null when no arena has that name; the lookup ignores case, since "arena_2" finds
     * Arena_2 below.
     */
    private GameArena arena(String name) {
        return plugin.getArenaManager().getArena(name);
    }

    @Test
    void createAndDelete() {
        run(ARENA);
        says("create", text("commands.usage.create"));
        // A name containing a dot is refused; the config paths checked here, such as
        // arenas.a.settings, are dot-separated.
        says("create a.b", text("commands.create.invalid-name"));
        // "A" clashes with the existing arena a because names are compared ignoring case; the
        // reply echoes the name as typed.
        says("create A", text("commands.create.already-exists", "{arena}", "A"));
        says("create Arena_2", text("commands.create.success", "{arena}", "Arena_2"));
        // The new arena is saved under the name as typed, with max-per-team 1.
        assertEquals(1, config().getInt("arenas.Arena_2.settings.max-per-team", 0));
        assertEquals("Arena_2", arena("arena_2").getName());
        says("delete nope", text("commands.arena-not-found", "{arena}", "nope"));
        // Deleting an arena someone waits in sends them back to the lobby.
        run("as Bob bw join a");
        // "A" finds arena a, and the reply uses the stored name "a".
        says("delete A", text("commands.delete.success", "{arena}", "a"));
        says("delete arena_2", text("commands.delete.success", "{arena}", "Arena_2"));
        // After both deletes, the arenas section is still there but has no keys.
        assertTrue(config().getConfigurationSection("arenas").getKeys(false).isEmpty());
        assertNull(arena("a"));
        // Bob is no longer mapped to an arena and has been moved to y 64.
        assertNull(plugin.getArenaManager().getArenaByPlayer(player("Bob")));
        assertEquals(64.0, player("Bob").getLocation().getY());
        says("list", text("commands.list.empty"));
    }

    @Test
    void locations() {
        // Alice stands at 1.5 70 -2.25 with yaw 90 and pitch 10; the z, yaw and y values are read
        // back below.
        run("join Alice op", "as Alice bw create a", "tp Alice 1.5 70 -2.25 90 10");
        says("setwaitinglobby", text("commands.usage.setwaitinglobby"));
        says("setwaitinglobby a", text("commands.setwaitinglobby.success", "{arena}", "a"));
        says("setpos a", text("commands.usage.setpos"));
        // Only positions 1 and 2 exist, so 3 gives the usage text.
        says("setpos a 3", text("commands.usage.setpos"));
        says("setpos a 2", text("commands.setpos.success", "{pos}", "2"));
        run("tp Alice 5 6 7");
        says("setmainlobby", text("commands.setmainlobby.success"));
        YamlConfiguration config = config();
        assertEquals(-2.25, config.getDouble("arenas.a.waiting-lobby.z"));
        assertEquals(90.0, config.getDouble("arenas.a.waiting-lobby.yaw"));
        assertEquals(70.0, config.getDouble("arenas.a.region.pos2.y"));
        // Only pos2 was set, and nothing is written for pos1.
        assertFalse(config.contains("arenas.a.region.pos1"));
        assertEquals(7.0, config.getDouble("main-lobby.z"));
        // The in-memory arena and the manager hold the same values as the file.
        assertEquals(-2.25, arena("a").getWaitingLobby().getZ());
        assertEquals(7.0, plugin.getArenaManager().getMainLobby().getZ());
    }

    @Test
    void teamSpawnAndBed() {
        run("join Alice op", "as Alice bw create a", "tp Alice -20.5 65 0.5 45 0");
        String colors = Arrays.stream(TeamColor.values()).map(Enum::name).collect(Collectors.joining(", "));
        says("setteampoint a red", text("commands.usage.setteampoint"));
        // The reply lists every TeamColor name, joined with commas in enum order.
        says("setteampoint a purple spawn", text("commands.setteampoint.invalid-color", "{colors}", colors));
        // A misspelt point type gives the usage text, not a colour error.
        says("setteampoint a red spwan", text("commands.usage.setteampoint"));
        says("setteampoint a red spawn",
                text("commands.setteampoint.spawn-success", "{team}", TeamColor.RED.getColoredName(), "{arena}", "a"));
        // Alice looks down at the foot half: first a stone there, then the bed.
        run("tp Alice -23.5 65 0.5 0 90", "setblock -23 64 0 stone");
        // With stone under her, the target is no bed, so the command is refused.
        says("setteampoint a red bed", text("commands.setteampoint.not-a-bed"));
        run("setblock -24 64 0 red_bed[facing=west,part=head]", "setblock -23 64 0 red_bed[facing=west,part=foot]");
        // "Red" is accepted, so colour names are matched ignoring case.
        says("setteampoint a Red bed",
                text("commands.setteampoint.bed-success", "{team}", TeamColor.RED.getColoredName(), "{arena}", "a"));
        YamlConfiguration config = config();
        assertEquals(45.0, config.getDouble("arenas.a.teams.RED.spawn.yaw"));
        // Both bed halves are saved with their coordinates and the full block data string,
        // including facing and part.
        assertEquals(-24, config.getInt("arenas.a.teams.RED.bed.head.x", 0));
        assertEquals("minecraft:red_bed[facing=west,part=head]", config.getString("arenas.a.teams.RED.bed.head.data"));
        assertEquals("minecraft:red_bed[facing=west,part=foot]", config.getString("arenas.a.teams.RED.bed.foot.data"));
        // The arena now holds both bed blocks for its first team.
        assertEquals(2, arena("a").getTeams().get(0).getBedBlocks().size());
    }

    @Test
    void generatorsAndShops() {
        run("join Alice op", "as Alice bw create a", "tp Alice -0.3 65.2 3.9 30 40");
        // An unknown type and a missing argument both give the usage text listing the four
        // generator types.
        says("setgen a copper", text("commands.usage.setgen", "{types}", "iron|gold|diamond|emerald"));
        says("setgen", text("commands.usage.setgen", "{types}", "iron|gold|diamond|emerald"));
        // "IRON" is accepted and echoed as "iron", and the ids count up, gen_1 then gen_2.
        says("setgen a IRON", text("commands.setgen.success", "{type}", "iron", "{id}", "gen_1"));
        says("setgen a iron", text("commands.setgen.success", "{type}", "iron", "{id}", "gen_2"));
        says("setshop a", text("commands.usage.setshop"));
        says("setshop a item", text("commands.setshop.success", "{type}", "ITEM", "{arena}", "a", "{id}", "shop_1"));
        YamlConfiguration config = config();
        // Alice at -0.3 65.2 3.9 with yaw 30 becomes -0.5 65.0 3.5 with yaw 0: x and z move to the
        // block centre and y to the block's bottom.
        assertEquals(List.of(-0.5, 65.0, 3.5, 0.0), Stream.of("x", "y", "z", "yaw")
                .map(key -> config.getDouble("arenas.a.generators.iron.gen_2." + key)).toList());
        // Shops also snap x and z to the block centre, but keep y 65.2 and yaw 30 as they were.
        // Pitch 40 is stored as 0.
        assertEquals(List.of(-0.5, 65.2, 3.5, 30.0, 0.0), Stream.of("x", "y", "z", "yaw", "pitch")
                .map(key -> config.getDouble("arenas.a.shops.item.shop_1." + key)).toList());
        assertEquals(2, arena("a").getGenerators().size());
        assertEquals(1, arena("a").getItemShopLocations().size());
        // The singular "gen" is not accepted; "SHOPS" shows the word's case does not matter.
        says("clear a gen", text("commands.usage.clear"));
        says("clear a gens", text("commands.clear.gens-success", "{arena}", "a"));
        says("clear a SHOPS", text("commands.clear.shops-success", "{arena}", "a"));
        // Clearing removes the generator and shop sections completely, leaving only settings under
        // arenas.a.
        assertEquals(List.of("settings"), List.copyOf(config().getConfigurationSection("arenas.a").getKeys(false)));
        assertTrue(arena("a").getGenerators().isEmpty());
        assertTrue(arena("a").getItemShopLocations().isEmpty());
    }

    @Test
    void teamSize() {
        run("join Alice op", "as Alice bw create a");
        says("setmaxplayers a", text("commands.usage.setmaxplayers"));
        says("setmaxplayers a two", text("commands.setmaxplayers.not-a-number", "{input}", "two"));
        // 17 is out of range while 16 is accepted, so 16 is the largest team size.
        says("setmaxplayers a 17", text("commands.setmaxplayers.invalid-range"));
        says("setmaxplayers a 16", text("commands.setmaxplayers.success", "{amount}", "16"));
        assertEquals(16, config().getInt("arenas.a.settings.max-per-team", 0));
        assertEquals(16, arena("a").getMaxPlayersPerTeam());
    }

    @Test
    void infoAndList() {
        run(ARENA);
        // Bob waits in a, so a's info shows one player; b stays empty and unset.
        run("as Alice bw create b", "as Bob bw join a");
        says("info a",
                text("commands.info.header", "{arena}", "a", "{state}", text("arena.state.lobby")),
                text("commands.info.players", "{players}", "1", "{max}", "2", "{per_team}", "1"),
                text("commands.info.teams", "{teams}", text("teams.colors.red") + ", " + text("teams.colors.blue")),
                text("commands.info.stats", "{generators}", "2", "{item_shops}", "1", "{upgrade_shops}", "1"),
                text("commands.info.ready"));
        // The expected reply for b: header, counts, no teams, zero stats, then the missing header
        // and one line for each failed check, in this order.
        String[] b = Stream.concat(Stream.of(
                text("commands.info.header", "{arena}", "b", "{state}", text("arena.state.incomplete")),
                text("commands.info.players", "{players}", "0", "{max}", "0", "{per_team}", "1"),
                text("commands.info.teams", "{teams}", text("commands.info.teams-none")),
                text("commands.info.stats", "{generators}", "0", "{item_shops}", "0", "{upgrade_shops}", "0"),
                text("commands.info.missing-header")),
                Stream.of("missing-waiting-lobby", "missing-region", "not-enough-teams", "missing-generator")
                        .map(key -> text("commands.info.missing-item", "{problem}", text("arena.validate." + key))))
                .toArray(String[]::new);
        says("info b", b);
        // Starting the game makes list show a as in game.
        run("as Alice bw join a", "as Alice bw forcestart a");
        // The arenas appear in the config in creation order, and list prints them in that same
        // order.
        assertEquals(List.of("a", "b"), List.copyOf(config().getConfigurationSection("arenas").getKeys(false)));
        says("list", text("commands.list.header"),
                text("commands.list.entry", "{arena}", "a", "{state}", text("arena.state.ingame"), "{players}", "2", "{max}", "2"),
                text("commands.list.entry", "{arena}", "b", "{state}", text("arena.state.incomplete"), "{players}", "0", "{max}", "0"));
    }

    @Test
    void reloadKeepsRunningArena() {
        run(ARENA);
        run("as Bob bw join a");
        GameArena running = arena("a");
        // A setting changed while the arena is in use is saved to disk at once, with an added
        // warning line.
        says("setmaxplayers a 2", text("commands.setmaxplayers.success", "{amount}", "2"),
                text("commands.arena-running-warning"));
        assertEquals(2, config().getInt("arenas.a.settings.max-per-team", 0));
        says("reload", text("commands.reload.success"));
        // Reload keeps the same GameArena while Bob is in it, and that arena keeps team size 1
        // although the file says 2.
        assertSame(running, arena("a"));
        assertEquals(1, running.getMaxPlayersPerTeam());
        run("as Bob bw leave");
        says("reload", text("commands.reload.success"));
        // Once the arena is empty, reload replaces it and the new team size 2 applies.
        assertEquals(2, arena("a").getMaxPlayersPerTeam());
    }

    @Test
    void tabCompletion() {
        run(ARENA);
        run("as Alice bw create b2");
        // The arena names in config order, as join completion offers them.
        String names = String.join(" ", config().getConfigurationSection("arenas").getKeys(false));
        // Bob is not op and is offered only join, leave and list.
        assertEquals("[Bob tab] join leave list\n", run("tab Bob bw "));
        assertEquals("[Bob tab] " + names + "\n", run("tab Bob bw join "));
        // info is admin-only, so Bob is offered nothing.
        assertEquals("[Bob tab] \n", run("tab Bob bw info "));
        // Matching ignores case: "C" gives clear and create, and "B" gives b2.
        assertEquals("[Alice tab] clear create\n", run("tab Alice bw C"));
        assertEquals("[Alice tab] b2\n", run("tab Alice bw info B"));
        assertEquals("[Alice tab] diamond\n", run("tab Alice bw setgen a d"));
        // Colours are offered as enum names in upper case.
        assertEquals("[Alice tab] RED\n", run("tab Alice bw setteampoint a r"));
        assertEquals("[Alice tab] bed spawn\n", run("tab Alice bw setteampoint a red "));
        // Only sizes 1 to 4 are suggested, although setmaxplayers accepts up to 16.
        assertEquals("[Alice tab] 1 2 3 4\n", run("tab Alice bw setmaxplayers a "));
    }

    @Test
    void langRulesAndReloadFromDisk() throws IOException {
        run("join Alice op");
        File folder = plugin.getDataFolder();
        // lang.yml is replaced: t holds a colour code, an unknown code &z and {a} twice, and l is
        // a list. Of the real keys, only commands.reload.success remains.
        Files.writeString(new File(folder, "lang.yml").toPath(), """
                t: "&cA {a}&z {a}"
                l: ["&a1 {a}", "2"]
                commands: {reload: {success: "&eok"}}
                """);
        // config.yml is replaced with a single arena z whose team size is 3.
        Files.writeString(new File(folder, "config.yml").toPath(), "arenas: {z: {settings: {max-per-team: 3}}}\n");
        // The reply already comes from the rewritten lang.yml.
        says("reload", "ok");
        assertEquals(3, arena("z").getMaxPlayersPerTeam());
        LangManager lang = plugin.getLangManager();
        // Codes are translated before the values go in; an '&' that is no code stays.
        assertEquals("§cA &1&z &1", lang.get("t", "{a}", "&1"));
        // A key missing from both files comes back as the key itself.
        assertEquals("nope", lang.get("nope"));
        assertEquals(List.of("§a1 x", "2"), lang.getList("l", "{a}", "x"));
        // A single string read as a list gives one line. With no values passed, {a} is left in
        // place.
        assertEquals(List.of("§cA {a}&z {a}"), lang.getList("t"));
        // A key missing on disk still comes from the bundled lang.yml.
        says("create a.b", text("commands.create.invalid-name"));
    }
}
