/*
 * Suggests /bw arguments by position and permission. Level one gives player commands plus admin
 * commands, level two gives arena names, level three gives per-subcommand values, and level four
 * gives spawn or bed for setteampoint. Candidates are then filtered by the prefix of the word
 * being typed and sorted. The lists mirror SetupCommand, so a subcommand missing here still runs
 * when typed but is never suggested.
 */
package cz.valbenor.hrdaBedwars.commands;

import cz.valbenor.hrdaBedwars.HrdaBedwars;
import cz.valbenor.hrdaBedwars.game.TeamColor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.util.StringUtil;

/**
 * Dokončení tabulátorem pro /bw.
 *
 * Na první úrovni nabízí hráčské (join/leave/list) a administrátorské podpříkazy
 * podle oprávnění; na druhé úrovni názvy arén; na dalších úrovních hodnoty
 * argumentů administrátorských podpříkazů.
 */
public class SetupTabCompleter implements TabCompleter {

    private static final List<String> PLAYER_COMMANDS = List.of("join", "leave", "list");
    /**
     * Needs to match the admin switch in SetupCommand. ARENA_ARG omits create, because create
     * takes a new name rather than an existing arena.
     */
    private static final List<String> ADMIN_COMMANDS = List.of(
            "create", "delete", "info", "setmainlobby", "setwaitinglobby", "setpos", "setteampoint",
            "setgen", "setshop", "setmaxplayers", "clear",
            "forcestart", "stop", "reload");
    /** Podpříkazy, jejichž druhým argumentem je název arény. */
    private static final Set<String> ARENA_ARG = Set.of(
            "join", "delete", "info", "setwaitinglobby", "setpos", "setteampoint", "setgen", "setshop", "setmaxplayers",
            "clear", "forcestart", "stop");

    private final HrdaBedwars plugin;

    public SetupTabCompleter(HrdaBedwars plugin) {
        this.plugin = plugin;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        boolean admin = sender.hasPermission("hrdabedwars.admin");
        // Bukkit passes at least one argument, which may be empty, so args[0] is always present.
        String sub = args[0].toLowerCase();
        List<String> options = new ArrayList<>();
        if (args.length == 1) {
            options.addAll(PLAYER_COMMANDS);
            if (admin) options.addAll(ADMIN_COMMANDS);
        } else if (args.length == 2) {
            // join offers arena names to anyone. Other arena subcommands offer them only to
            // admins.
            if (sub.equals("join") || (admin && ARENA_ARG.contains(sub))) {
                options.addAll(plugin.getArenaManager().getArenaNames());
            }
        } else if (args.length == 3 && admin) {
            switch (sub) {
                case "setgen" -> options.addAll(SetupCommand.GENERATOR_TYPES);
                case "setshop" -> options.addAll(SetupCommand.SHOP_TYPES);
                case "setpos" -> options.addAll(List.of("1", "2"));
                // Only 1 to 4 are suggested, although the command accepts values up to 16.
                case "setmaxplayers" -> options.addAll(List.of("1", "2", "3", "4"));
                case "clear" -> options.addAll(List.of("gens", "shops"));
                case "setteampoint" -> Arrays.stream(TeamColor.values())
                        .forEach(c -> options.add(c.name()));
                default -> { }
            }
        } else if (args.length == 4 && admin && sub.equals("setteampoint")) {
            options.addAll(List.of("spawn", "bed"));
        }

        List<String> result = new ArrayList<>();
        // Keeps the options that start with the last argument, ignoring case; "setp" keeps only
        // setpos, and an empty word keeps everything. The result is then sorted alphabetically.
        StringUtil.copyPartialMatches(args[args.length - 1], options, result);
        Collections.sort(result);
        return result;
    }
}
