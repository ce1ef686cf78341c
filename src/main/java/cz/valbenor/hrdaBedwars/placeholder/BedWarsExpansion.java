/*
 * Answers PlaceholderAPI requests for the identifier returned by getIdentifier. Each parameter is
 * lower-cased and turned into a string using the plugin's arena manager and language manager.
 * onRequest first serves server-wide counts, then per-arena values addressed by a name suffix, and
 * only then values tied to the requesting online player, their arena and their team. Arena states
 * go through formatArenaState, which maps a state to a language key and reports a lobby that fails
 * validation as incomplete. Unrecognised keys yield null, while known player keys get fixed
 * fallback text when there is no arena or no team.
 */
package cz.valbenor.hrdaBedwars.placeholder;

import cz.valbenor.hrdaBedwars.HrdaBedwars;
import cz.valbenor.hrdaBedwars.game.ArenaManager;
import cz.valbenor.hrdaBedwars.game.GameArena;
import cz.valbenor.hrdaBedwars.game.GameState;
import cz.valbenor.hrdaBedwars.game.GameTeam;
import cz.valbenor.hrdaBedwars.lang.LangManager;

import java.util.List;
import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PlaceholderAPI expansion exposing plugin data.
 *
 * <ul>
 *   <li><code>%hrdabedwars_in_game%</code> – "true" pokud je hráč v aréně.</li>
 *   <li><code>%hrdabedwars_arena%</code> – název arény hráče.</li>
 *   <li><code>%hrdabedwars_state%</code> – stav arény pro hráče (lokalizovaný).</li>
 *   <li><code>%hrdabedwars_state_raw%</code> – stav arény pro hráče (interní hodnota).</li>
 *   <li><code>%hrdabedwars_players%</code> – počet hráčů v aréně.</li>
 *   <li><code>%hrdabedwars_max_players%</code> – maximální počet hráčů v aréně.</li>
 *   <li><code>%hrdabedwars_countdown%</code> – zbývající odpočet arény.</li>
 *   <li><code>%hrdabedwars_team%</code> – název týmu hráče.</li>
 *   <li><code>%hrdabedwars_team_id%</code> / <code>%hrdabedwars_team_name%</code> / <code>%hrdabedwars_team_color%</code>.</li>
 *   <li><code>%hrdabedwars_alive%</code> – "true" pokud hráč není vyřazen.</li>
 *   <li><code>%hrdabedwars_bed_alive%</code> – "true" pokud má tým hráče postel.</li>
 *   <li><code>%hrdabedwars_bed_status%</code> – lokalizovaný stav postele.</li>
 *   <li><code>%hrdabedwars_team_alive_count%</code> – živí členové týmu.</li>
 *   <li><code>%hrdabedwars_upgrade_*%</code> – úrovně vylepšení hráčova týmu.</li>
 *   <li><code>%hrdabedwars_traps_count%</code> – počet pastí týmu.</li>
 *   <li><code>%hrdabedwars_total_players%</code> – všichni hráči ve všech arénách.</li>
 *   <li><code>%hrdabedwars_arenas_count%</code> – počet arén.</li>
 *   <li><code>%hrdabedwars_arena_players_&lt;arena&gt;%</code> – počet hráčů v pojmenované aréně.</li>
 *   <li><code>%hrdabedwars_arena_max_&lt;arena&gt;%</code> – maximum hráčů v pojmenované aréně.</li>
 *   <li><code>%hrdabedwars_arena_state_&lt;arena&gt;%</code> – lokalizovaný stav pojmenované arény.</li>
 *   <li><code>%hrdabedwars_arena_state_raw_&lt;arena&gt;%</code> – interní stav pojmenované arény.</li>
 *   <li><code>%hrdabedwars_arena_countdown_&lt;arena&gt;%</code> – zbývající odpočet pojmenované arény.</li>
 * </ul>
 */
public class BedWarsExpansion extends PlaceholderExpansion {

    /**
     * Prefixes of the per-arena keys; whatever follows the prefix is passed as the arena name,
     * e.g. arena_players_castle looks up "castle".
     */
    private static final String ARENA_PLAYERS_PREFIX = "arena_players_";
    private static final String ARENA_MAX_PREFIX = "arena_max_";
    private static final String ARENA_STATE_PREFIX = "arena_state_";
    /**
     * This value also starts with arena_state_, so onRequest must test it before
     * ARENA_STATE_PREFIX.
     */
    private static final String ARENA_STATE_RAW_PREFIX = "arena_state_raw_";
    private static final String ARENA_COUNTDOWN_PREFIX = "arena_countdown_";

    /**
     * Read on every request for the arena manager and the language manager, and read for the
     * description that supplies the author and version.
     */
    private final HrdaBedwars plugin;

    public BedWarsExpansion(HrdaBedwars plugin) {
        this.plugin = plugin;
    }

    @Override
    @NotNull
    public String getIdentifier() {
        return "hrdabedwars";
    }

    @Override
    @NotNull
    public String getAuthor() {
        // Authors come from the plugin description and are joined with ", " (e.g. [A, B] becomes
        // "A, B"); when none are listed, a fixed name is returned instead.
        List<String> authors = plugin.getDescription().getAuthors();
        return authors.isEmpty() ? "Pavel Dvorak" : String.join(", ", authors);
    }

    @Override
    @NotNull
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true asks PlaceholderAPI to keep this expansion registered when it reloads its
        // expansions.
        return true;
    }

    @Nullable
    @Override
    public String onRequest(OfflinePlayer offlinePlayer, @NotNull String params) {
        // Matching uses the lower-cased key, but arena names are cut from the original params, so
        // ARENA_PLAYERS_Castle looks up "Castle" with its case kept.
        String key = params.toLowerCase(Locale.ROOT);
        ArenaManager manager = plugin.getArenaManager();
        LangManager lang = plugin.getLangManager();

        // Globální placeholdery (nevyžadují konkrétního hráče).
        switch (key) {
            case "arenas_count":
                // Counts every arena the manager holds, including empty ones.
                return String.valueOf(manager.getArenas().size());
            case "total_players": {
                // Sums player counts over all arenas, giving 0 when there are none.
                int total = 0;
                for (GameArena a : manager.getArenas().values()) {
                    total += a.getPlayerCount();
                }
                return String.valueOf(total);
            }
            default:
                break;
        }

        // Placeholdery na konkrétní arénu podle jména.
        if (key.startsWith(ARENA_PLAYERS_PREFIX)) {
            GameArena target = manager.getArena(params.substring(ARENA_PLAYERS_PREFIX.length()));
            // An unknown arena name gives "0" rather than null, so the placeholder still renders a
            // number.
            return target != null ? String.valueOf(target.getPlayerCount()) : "0";
        }
        if (key.startsWith(ARENA_MAX_PREFIX)) {
            GameArena target = manager.getArena(params.substring(ARENA_MAX_PREFIX.length()));
            return target != null ? String.valueOf(target.getMaxPlayers()) : "0";
        }
        if (key.startsWith(ARENA_COUNTDOWN_PREFIX)) {
            GameArena target = manager.getArena(params.substring(ARENA_COUNTDOWN_PREFIX.length()));
            return target != null ? String.valueOf(target.getCountdownLeft()) : "0";
        }
        // Tested before the plain state prefix because arena_state_raw_castle also starts with
        // arena_state_; in the other order it would look up an arena named "raw_castle".
        if (key.startsWith(ARENA_STATE_RAW_PREFIX)) {
            GameArena target = manager.getArena(params.substring(ARENA_STATE_RAW_PREFIX.length()));
            return target != null ? target.getState().name() : "UNKNOWN";
        }
        if (key.startsWith(ARENA_STATE_PREFIX)) {
            GameArena target = manager.getArena(params.substring(ARENA_STATE_PREFIX.length()));
            // Unlike the raw variant's fixed "UNKNOWN", a missing arena here gets localised text.
            return target != null ? formatArenaState(target, lang) : lang.get("placeholders.unknown-arena");
        }

        // Hráčské placeholdery – potřebují online hráče (jinak prázdný řetězec).
        Player player = offlinePlayer != null ? offlinePlayer.getPlayer() : null;
        if (player == null) {
            return "";
        }
        GameArena arena = manager.getArenaByPlayer(player);

        // in_game is answered before the no-arena branch because it is the only player key whose
        // value is meant to be false outside an arena.
        if (key.equals("in_game")) {
            return String.valueOf(arena != null);
        }

        // Outside an arena, text keys get localised no-arena or no-team text, numeric keys get
        // "0", boolean keys get "false", and colour, bed status and raw state get "". Unrecognised
        // keys get null.
        if (arena == null) {
            return switch (key) {
                case "arena", "state" -> lang.get("placeholders.no-arena");
                case "team", "team_name", "team_id" -> lang.get("placeholders.no-team");
                case "team_color", "bed_status", "state_raw" -> "";
                case "players", "max_players", "countdown", "team_alive_count",
                     "upgrade_sharpness", "upgrade_protection", "upgrade_haste", "upgrade_forge",
                     "traps_count" -> "0";
                case "alive", "bed_alive", "upgrade_healpool" -> "false";
                default -> null;
            };
        }

        // The team can be null even inside an arena, so every team-based key below carries its own
        // fallback.
        GameTeam team = arena.getPlayerTeam(player);
        return switch (key) {
            case "arena" -> arena.getName();
            case "state" -> formatArenaState(arena, lang);
            case "state_raw" -> arena.getState().name();
            case "players" -> String.valueOf(arena.getPlayerCount());
            case "max_players" -> String.valueOf(arena.getMaxPlayers());
            case "countdown" -> String.valueOf(arena.getCountdownLeft());
            // Based only on the arena's elimination check, not on the team or bed.
            case "alive" -> String.valueOf(!arena.isEliminated(player));
            case "team" -> team != null ? team.getName() : lang.get("placeholders.no-team");
            // team_name is the colour's display name, whereas team is the team's own name.
            case "team_name" -> team != null ? team.getColor().getDisplayName() : lang.get("placeholders.no-team");
            case "team_color" -> team != null ? team.getColor().getChat() : "";
            // Gives the colour constant's name in lower case, or "none" without a team, while the
            // no-arena branch gives localised no-team text for the same key.
            case "team_id" -> team != null ? team.getColor().name().toLowerCase(Locale.ROOT) : "none";
            case "bed_alive" -> String.valueOf(team != null && team.isBedAlive());
            // Chooses between the scoreboard's bed and dead labels; the result is empty without a
            // team.
            case "bed_status" -> team == null ? "" : (team.isBedAlive()
                    ? lang.get("scoreboard.game.status-bed") : lang.get("scoreboard.game.status-dead"));
            // Alive members are counted by the arena, not by the team object.
            case "team_alive_count" -> team != null ? String.valueOf(arena.countAlive(team)) : "0";
            case "upgrade_sharpness" -> team != null ? String.valueOf(team.getSharpnessLevel()) : "0";
            case "upgrade_protection" -> team != null ? String.valueOf(team.getProtectionLevel()) : "0";
            case "upgrade_haste" -> team != null ? String.valueOf(team.getHasteLevel()) : "0";
            case "upgrade_forge" -> team != null ? String.valueOf(team.getForgeLevel()) : "0";
            case "upgrade_healpool" -> String.valueOf(team != null && team.hasHealPool());
            case "traps_count" -> team != null ? String.valueOf(team.getTraps().size()) : "0";
            // Unrecognised keys return null, as in the no-arena branch.
            default -> null;
        };
    }

    /**
     * Builds the key "arena.state." plus the lower-cased state name: a LOBBY arena whose
     * validate() list is empty gives "arena.state.lobby", while any validation entry gives
     * "arena.state.incomplete". Only LOBBY arenas are validated.
     */
    private String formatArenaState(GameArena arena, LangManager lang) {
        if (arena.getState() == GameState.LOBBY) {
            // Lobby aréna bez kompletní konfigurace se hlásí jako nekompletní.
            if (!arena.validate().isEmpty()) {
                return lang.get("arena.state.incomplete");
            }
        }
        return lang.get("arena.state." + arena.getState().name().toLowerCase(Locale.ROOT));
    }
}
