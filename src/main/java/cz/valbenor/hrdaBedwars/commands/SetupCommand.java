/*
 * Handles /bw for players only and routes it by its first argument. join, leave and list are open
 * to any player. Other subcommands need hrdabedwars.admin and either act on a loaded arena or
 * write locations and settings into the plugin config under arenas.<name>. Config writes go
 * through saveLocation or saveBlock and then commit, which saves the file, sends the message and
 * reloads that arena. The arena helper resolves args[1] and sends the usage or not-found message
 * itself, so callers only return on null.
 */
package cz.valbenor.hrdaBedwars.commands;

import cz.valbenor.hrdaBedwars.HrdaBedwars;
import cz.valbenor.hrdaBedwars.game.GameArena;
import cz.valbenor.hrdaBedwars.game.GameTeam;
import cz.valbenor.hrdaBedwars.game.TeamColor;
import cz.valbenor.hrdaBedwars.lang.LangManager;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Keyed;
import org.bukkit.Location;
import org.bukkit.Tag;
import org.bukkit.block.Block;
import org.bukkit.block.data.type.Bed;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Zpracování příkazu /bw.
 * <p>
 * Hráčské příkazy: <i>/bw join</i>, <i>/bw leave</i>, <i>/bw list</i>.
 * Administrátorské podpříkazy (oprávnění hrdabedwars.admin) nastavují arény – změny se
 * zapisují do configu a aréna se znovu načte. Veškerý výstup se posílá přes lang.yml.
 */

public class SetupCommand implements CommandExecutor {

    // Přípustné hodnoty pro poziční argumenty příkazů setup.
    public static final List<String> GENERATOR_TYPES = List.of("iron", "gold", "diamond", "emerald");
    /**
     * SetupTabCompleter offers these same lists, so editing them changes both what is accepted and
     * what is suggested.
     */
    public static final List<String> SHOP_TYPES = List.of("item", "upgrade");

    private final HrdaBedwars plugin;
    /**
     * Cached once at construction. A LangManager replaced on the plugin later would not be seen
     * here.
     */
    private final LangManager lang;

    public SetupCommand(HrdaBedwars plugin) {
        this.plugin = plugin;
        this.lang = plugin.getLangManager();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command blocks get only-players, because every subcommand uses the sender's
        // location or the sender as a game participant.
        if (!(sender instanceof Player player)) {
            lang.send(sender, "commands.only-players");
            return true;
        }

        if (args.length < 1) {
            sendHelp(player);
            return true;
        }

        // Only the subcommand name is lowercased. Arena names in args[1] are passed on exactly as
        // typed.
        String sub = args[0].toLowerCase();

        // --- Hráčské příkazy: join/leave/list -------------------------------
        switch (sub) {
            // These cases return before the admin check. join checks hrdabedwars.play itself,
            // while leave and list need no permission at all.
            case "join" -> { join(player, args); return true; }
            case "leave" -> { leave(player); return true; }
            case "list" -> { list(player); return true; }
        }

        // --- Administrátorské podpříkazy, oprávnění hrdabedwars.admin

        if (!player.hasPermission("hrdabedwars.admin")) {
            lang.send(player, "commands.no-permission");
            return true;
        }

        // An admin who types an unknown subcommand reaches the default branch and gets help. A
        // non-admin gets no-permission for any unknown word.
        admin(player, sub, args);

        // Always returns true, so Bukkit never prints the plugin.yml usage text.
        return true;
    }

    /** Administrátorské podpříkazy arény. */
    private void admin(Player player, String sub, String[] args) {
        // setmainlobby and reload take no arena name. Every other case resolves args[1] through
        // the arena helper.
        switch (sub) {
            case "create" -> create(player, args);
            case "delete" -> delete(player, args);
            case "info" -> info(player, args);
            case "setmainlobby" -> setMainLobby(player);
            case "setwaitinglobby" -> setWaitingLobby(player, args);
            case "setpos" -> setPos(player, args);
            case "setteampoint" -> setTeamPoint(player, args);
            case "setgen" -> setGenerator(player, args);
            case "setshop" -> setShop(player, args);
            case "setmaxplayers" -> setMaxPlayers(player, args);
            case "clear" -> clear(player, args);
            case "forcestart" -> forceStart(player, args);
            case "stop" -> stop(player, args);
            case "reload" -> reload(player);
            default -> sendHelp(player);
        }
    }

    // ------------------------------------------------------------------
    // Hráčské příkazy
    // ------------------------------------------------------------------

    private void join(Player player, String[] args) {
        if (!player.hasPermission("hrdabedwars.play")) {
            lang.send(player, "commands.no-permission");
            return;
        }
        if (args.length < 2) {
            lang.send(player, "commands.usage.join");
            return;
        }
        // The name goes to joinArena unchecked. That method handles lookup and the player-facing
        // messages.
        plugin.getArenaManager().joinArena(player, args[1]);
    }

    private void leave(Player player) {
        GameArena arena = plugin.getArenaManager().getArenaByPlayer(player);
        if (arena == null) {
            lang.send(player, "commands.leave.not-in-game");
            return;
        }
        // Removes the player first, then confirms with the success message.
        arena.removePlayer(player);
        lang.send(player, "commands.leave.success");
    }

    private void list(Player player) {
        if (plugin.getArenaManager().getArenas().isEmpty()) {
            lang.send(player, "commands.list.empty");
            return;
        }
        lang.send(player, "commands.list.header");
        for (GameArena arena : plugin.getArenaManager().getArenas().values()) {
            lang.send(player, "commands.list.entry",
                    "{arena}", arena.getName(),
                    "{state}", stateText(arena),
                    "{players}", String.valueOf(arena.getPlayerCount()),
                    "{max}", String.valueOf(arena.getMaxPlayers()));
        }
    }

    private String stateText(GameArena arena) {
        return switch (arena.getState()) {
            // A lobby arena shows as incomplete while validate reports any problem. The switch
            // expression has no default, so it has to cover every state constant.
            case LOBBY -> arena.validate().isEmpty()
                    ? lang.get("arena.state.lobby") : lang.get("arena.state.incomplete");
            case STARTING -> lang.get("arena.state.starting");
            case INGAME -> lang.get("arena.state.ingame");
            case ENDING -> lang.get("arena.state.ending");
        };
    }

    //------------------------------------------------------------------
    // Administrátorské podpříkazy
    //------------------------------------------------------------------

    private void create(Player player, String[] args) {
        if (args.length < 2) {
            lang.send(player, "commands.usage.create");
            return;
        }
        String arenaName = args[1];
        // Accepts 1 to 32 letters, digits, underscores or hyphens. "red_1" passes, while "my
        // arena" or "a.b" fails. Keeping dots out keeps the name a single config path segment.
        if (!arenaName.matches("[A-Za-z0-9_\\-]{1,32}")) {
            lang.send(player, "commands.create.invalid-name");
            return;
        }
        if (plugin.getArenaManager().getArena(arenaName) != null) {
            lang.send(player, "commands.create.already-exists", "{arena}", arenaName);
            return;
        }
        // Writing a single setting is enough to create the arenas.<name> section, which
        // reloadArena then loads. Unlike commit, the result of reloadArena is ignored here.
        plugin.getConfig().set("arenas." + arenaName + ".settings.max-per-team", 1);
        plugin.saveConfig();
        plugin.getArenaManager().reloadArena(arenaName);
        lang.send(player, "commands.create.success", "{arena}", arenaName);
    }

    private void delete(Player player, String[] args) {
        GameArena arena = arena(player, args, "commands.usage.delete");
        if (arena == null) return;
        String arenaName = arena.getName();

        // The arena is unloaded first, and then its whole config section is removed by setting it
        // to null and saving.
        plugin.getArenaManager().unloadArena(arenaName);
        plugin.getConfig().set("arenas." + arenaName, null);
        plugin.saveConfig();
        lang.send(player, "commands.delete.success", "{arena}", arenaName);
    }

    private void info(Player player, String[] args) {
        GameArena arena = arena(player, args, "commands.usage.info");
        if (arena == null) return;

        lang.send(player, "commands.info.header", "{arena}", arena.getName(), "{state}", stateText(arena));
        lang.send(player, "commands.info.players",
                "{players}", String.valueOf(arena.getPlayerCount()),
                "{max}", String.valueOf(arena.getMaxPlayers()),
                "{per_team}", String.valueOf(arena.getMaxPlayersPerTeam()));
        // Team names are joined with a gray color code before each comma. An arena without teams
        // shows the teams-none text instead.
        String teams = arena.getTeams().isEmpty() ? lang.get("commands.info.teams-none")
                : arena.getTeams().stream().map(GameTeam::getName).collect(Collectors.joining("§7, "));
        lang.send(player, "commands.info.teams", "{teams}", teams);
        lang.send(player, "commands.info.stats",
                "{generators}", String.valueOf(arena.getGenerators().size()),
                "{item_shops}", String.valueOf(arena.getItemShopLocations().size()),
                "{upgrade_shops}", String.valueOf(arena.getUpgradeShopLocations().size()));

        // Each problem string from validate is sent as its own line under the missing header.
        List<String> problems = arena.validate();
        if (problems.isEmpty()) {
            lang.send(player, "commands.info.ready");
        } else {
            lang.send(player, "commands.info.missing-header");
            for (String problem : problems) lang.send(player, "commands.info.missing-item", "{problem}", problem);
        }
    }

    /** Vynutí start arény. */
    private void forceStart(Player player, String[] args) {
        GameArena arena = arena(player, args, "commands.usage.forcestart");
        if (arena == null) return;
        // forceStart reports whether the start happened. On false, only a generic failure message
        // is sent.
        if (arena.forceStart()) {
            lang.send(player, "commands.forcestart.success", "{arena}", arena.getName());
        } else {
            lang.send(player, "commands.forcestart.failed");
        }
    }

    /** Zavře arénu. */
    private void stop(Player player, String[] args) {
        GameArena arena = arena(player, args, "commands.usage.stop");
        if (arena == null) return;
        // The success message is sent unconditionally after closeArena.
        arena.closeArena();
        lang.send(player, "commands.stop.success", "{arena}", arena.getName());
    }

    private void reload(Player player) {
        // reloadConfig replaces the in-memory config with the file on disk, so loadAll reads what
        // is saved there.
        plugin.reloadConfig();
        lang.reload();
        plugin.getArenaManager().loadAll();
        lang.send(player, "commands.reload.success");
    }

    // ------------------------------------------------------------------
    // Setup lokace / hráčů
    // ------------------------------------------------------------------

    private void setMainLobby(Player player) {
        // The main lobby is a top-level key outside any arena, so it is saved directly without
        // reloading an arena.
        saveLocation("main-lobby", player.getLocation());
        plugin.saveConfig();
        lang.send(player, "commands.setmainlobby.success");
    }

    private void setWaitingLobby(Player player, String[] args) {
        GameArena arena = arena(player, args, "commands.usage.setwaitinglobby");
        if (arena == null) return;
        saveLocation(path(arena) + ".waiting-lobby", player.getLocation());
        commit(player, arena, lang.get("commands.setwaitinglobby.success", "{arena}", arena.getName()));
    }

    private void setPos(Player player, String[] args) {
        GameArena arena = arena(player, args, "commands.usage.setpos");
        if (arena == null) return;
        // Only the exact strings "1" and "2" are accepted. They select region.pos1 or region.pos2.
        if (args.length < 3 || !(args[2].equals("1") || args[2].equals("2"))) {
            lang.send(player, "commands.usage.setpos");
            return;
        }
        saveLocation(path(arena) + ".region.pos" + args[2], player.getLocation());
        commit(player, arena, lang.get("commands.setpos.success", "{pos}", args[2]));
    }

    private void setMaxPlayers(Player player, String[] args) {
        GameArena arena = arena(player, args, "commands.usage.setmaxplayers");
        if (arena == null) return;
        if (args.length < 3) {
            lang.send(player, "commands.usage.setmaxplayers");
            return;
        }
        int amount;
        try {
            amount = Integer.parseInt(args[2]);
        } catch (NumberFormatException e) {
            lang.send(player, "commands.setmaxplayers.not-a-number", "{input}", args[2]);
            return;
        }
        // Inclusive range 1 to 16: "0" or "17" gives invalid-range, and "abc" gives not-a-number.
        // The value is written to settings.max-per-team, which is a per-team limit.
        if (amount < 1 || amount > 16) {
            lang.send(player, "commands.setmaxplayers.invalid-range");
            return;
        }
        plugin.getConfig().set(path(arena) + ".settings.max-per-team", amount);
        commit(player, arena, lang.get("commands.setmaxplayers.success", "{amount}", String.valueOf(amount)));
    }

    private void setTeamPoint(Player player, String[] args) {
        GameArena arena = arena(player, args, "commands.usage.setteampoint");
        if (arena == null) return;
        // Expects /bw setteampoint <arena> <color> <spawn|bed>. The color is validated before the
        // point type.
        if (args.length < 4) {
            lang.send(player, "commands.usage.setteampoint");
            return;
        }
        // fromString returns null for unknown input, and the player then sees the list of every
        // constant name.
        TeamColor color = TeamColor.fromString(args[2]);
        if (color == null) {
            lang.send(player, "commands.setteampoint.invalid-color", "{colors}", colorList());
            return;
        }
        // The key uses the enum constant name, e.g. arenas.<name>.teams.RED for red.
        String base = path(arena) + ".teams." + color.name();
        switch (args[3].toLowerCase()) {
            case "spawn" -> {
                saveLocation(base + ".spawn", player.getLocation());
                commit(player, arena, lang.get("commands.setteampoint.spawn-success",
                        "{team}", color.getColoredName(), "{arena}", arena.getName()));
            }
            case "bed" -> {
                // Takes the first block in the line of sight within 6 blocks, or null when there
                // is none.
                Block target = player.getTargetBlockExact(6);
                if (target == null || !Tag.BEDS.isTagged(target.getType())) {
                    lang.send(player, "commands.setteampoint.not-a-bed");
                    return;
                }
                // Any block tagged as a bed carries Bed block data, which provides the part and
                // the facing.
                Bed bed = (Bed) target.getBlockData();
                boolean targetIsHead = bed.getPart() == Bed.Part.HEAD;
                // A bed faces from its foot toward its head. From the head, step against the
                // facing to reach the foot; from the foot, step along it to reach the head.
                // Example: a foot at z=0 facing SOUTH has its head at z=1.
                Block other = targetIsHead
                        ? target.getRelative(bed.getFacing().getOppositeFace())
                        : target.getRelative(bed.getFacing());
                Block head = targetIsHead ? target : other;
                Block foot = targetIsHead ? other : target;
                // Smazat předchozí postel a uložit obě její poloviny
                plugin.getConfig().set(base + ".bed", null);
                // Both halves are stored with integer coordinates and their block data string,
                // whichever half the player aimed at.
                saveBlock(base + ".bed.head", head);
                saveBlock(base + ".bed.foot", foot);
                commit(player, arena, lang.get("commands.setteampoint.bed-success",
                        "{team}", color.getColoredName(), "{arena}", arena.getName()));
            }
            default -> lang.send(player, "commands.usage.setteampoint");
        }
    }

    private void setGenerator(Player player, String[] args) {
        GameArena arena = arena(player, args, "commands.usage.setgen");
        if (arena == null) return;
        // The type is matched in lowercase against GENERATOR_TYPES. The usage text lists them
        // joined with "|".
        if (args.length < 3 || !GENERATOR_TYPES.contains(args[2].toLowerCase())) {
            lang.send(player, "commands.usage.setgen", "{types}", String.join("|", GENERATOR_TYPES));
            return;
        }
        String type = args[2].toLowerCase();
        String base = path(arena) + ".generators." + type;
        // Each generator type has its own numbering under generators.<type>.
        String id = nextId(base, "gen_");
        // Uloží střed bloku, na kterém hráč stojí.
        Location center = player.getLocation().getBlock().getLocation().add(0.5, 0.0, 0.5);
        saveLocation(base + "." + id, center);
        commit(player, arena, lang.get("commands.setgen.success", "{type}", type, "{id}", id));
    }

    private void setShop(Player player, String[] args) {
        GameArena arena = arena(player, args, "commands.usage.setshop");
        if (arena == null) return;
        if (args.length < 3 || !SHOP_TYPES.contains(args[2].toLowerCase())) {
            lang.send(player, "commands.usage.setshop");
            return;
        }
        String type = args[2].toLowerCase();
        String base = path(arena) + ".shops." + type;
        String id = nextId(base, "shop_");
        // Střed bloku se zachovaným natočením hráče, pitch vynulován
        Location loc = player.getLocation();
        loc.setX(loc.getBlockX() + 0.5);
        loc.setZ(loc.getBlockZ() + 0.5);
        loc.setPitch(0f);
        saveLocation(base + "." + id, loc);
        // The type is uppercased only for the message. The config key stays lowercase.
        commit(player, arena, lang.get("commands.setshop.success",
                "{type}", type.toUpperCase(), "{arena}", arena.getName(), "{id}", id));
    }

    private void clear(Player player, String[] args) {
        GameArena arena = arena(player, args, "commands.usage.clear");
        if (arena == null) return;
        if (args.length < 3) {
            lang.send(player, "commands.usage.clear");
            return;
        }
        // gens removes every generator type and shops removes both shop types. Afterwards nextId
        // numbering starts again at 1.
        switch (args[2].toLowerCase()) {
            case "gens" -> {
                plugin.getConfig().set(path(arena) + ".generators", null);
                commit(player, arena, lang.get("commands.clear.gens-success", "{arena}", arena.getName()));
            }
            case "shops" -> {
                plugin.getConfig().set(path(arena) + ".shops", null);
                commit(player, arena, lang.get("commands.clear.shops-success", "{arena}", arena.getName()));
            }
            default -> lang.send(player, "commands.usage.clear");
        }
    }

    // ------------------------------------------------------------------
    // Pomocné metody
    // ------------------------------------------------------------------

    /**
     * Načte arénu zadanou jako args[1]. Zobrazí {@code usageKey}, když název chybí,
     * a hlášku o nenalezené aréně, když aréna neexistuje.
     */
    private GameArena arena(Player player, String[] args, String usageKey) {
        if (args.length < 2) {
            lang.send(player, usageKey);
            return null;
        }
        // The name goes to the manager as typed. A null result is returned to the caller after the
        // not-found message.
        GameArena arena = plugin.getArenaManager().getArena(args[1]);
        if (arena == null) lang.send(player, "commands.arena-not-found", "{arena}", args[1]);
        return arena;
    }

    private String path(GameArena arena) {
        return "arenas." + arena.getName();
    }

    /** Uloží změny do configu a znovu načte arénu. */
    private void commit(Player player, GameArena arena, String message) {
        // The config is saved and the message sent before the reload. A false result from
        // reloadArena adds a warning, but the change is already saved.
        plugin.saveConfig();
        player.sendMessage(message);
        if (!plugin.getArenaManager().reloadArena(arena.getName())) {
            lang.send(player, "commands.arena-running-warning");
        }
    }

    /** Vrátí první volné ID ({@code prefix + číslo}) v dané cestě. */
    private String nextId(String path, String prefix) {
        // Returns the lowest free number, not the highest plus one. With gen_2 and gen_3 present
        // but gen_1 removed, it returns gen_1.
        int i = 1;
        while (plugin.getConfig().contains(path + "." + prefix + i)) i++;
        return prefix + i;
    }

    private String colorList() {
        return Arrays.stream(TeamColor.values()).map(Enum::name).collect(Collectors.joining(", "));
    }

    /**
     * Stores the world by name plus double coordinates and the float yaw and pitch, keeping
     * sub-block precision.
     */
    private void saveLocation(String path, Location loc) {
        plugin.getConfig().set(path + ".world", loc.getWorld().getName());
        plugin.getConfig().set(path + ".x", loc.getX());
        plugin.getConfig().set(path + ".y", loc.getY());
        plugin.getConfig().set(path + ".z", loc.getZ());
        plugin.getConfig().set(path + ".yaw", loc.getYaw());
        plugin.getConfig().set(path + ".pitch", loc.getPitch());
    }

    /**
     * Stores integer block coordinates and the block data string but no yaw or pitch, which is
     * unlike saveLocation.
     */
    private void saveBlock(String path, Block block) {
        plugin.getConfig().set(path + ".world", block.getWorld().getName());
        plugin.getConfig().set(path + ".x", block.getX());
        plugin.getConfig().set(path + ".y", block.getY());
        plugin.getConfig().set(path + ".z", block.getZ());
        plugin.getConfig().set(path + ".data", block.getBlockData().getAsString());
    }

    private void sendHelp(Player player) {
        // The admin help lines appear only with hrdabedwars.admin. The footer is always sent.
        lang.sendList(player, "commands.help.player");
        if (player.hasPermission("hrdabedwars.admin")) {
            lang.sendList(player, "commands.help.admin");
        }
        lang.send(player, "commands.help.footer");
    }
}
