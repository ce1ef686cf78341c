/*
 * Builds arenas from the plugin config's "arenas" section and keeps them in a registry keyed by
 * lower-cased name, together with a map from each player's UUID to the arena they are in. Loading
 * reads locations, teams with their bed blocks, generators and shop points, then registers the
 * arena and logs whatever its validate() reports. Arenas whose isActive() is true are skipped on
 * reload so a running game is not replaced. Joining runs a fixed chain of checks before delegating
 * to the arena, and shutdown closes every arena and empties both maps.
 */
package cz.valbenor.hrdaBedwars.game;

import cz.valbenor.hrdaBedwars.HrdaBedwars;
import cz.valbenor.hrdaBedwars.generators.ItemGenerator;
import cz.valbenor.hrdaBedwars.lang.LangManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * Správce arén – načítá je z configu, drží registr hráčů a aktivních her
 * a načítá hlavní lobby.
 */
public class ArenaManager {

    private final HrdaBedwars plugin;
    private final LangManager lang;

    /**
     * Keyed by name.toLowerCase(Locale.ROOT) so lookups ignore case; LinkedHashMap keeps config
     * order for getArenaNames and iteration.
     */
    private final Map<String, GameArena> arenas = new LinkedHashMap<>();
    /**
     * One arena per player UUID; setPlayerArena overwrites and clearPlayer removes, so this class
     * does not keep it in sync by itself.
     */
    private final Map<UUID, GameArena> playerArena = new HashMap<>();

    public ArenaManager(HrdaBedwars plugin) {
        this.plugin = plugin;
        this.lang = plugin.getLangManager();
    }

    // --- Načítání ---

    /** Načte všechny arény z configu. */
    public void loadAll() {
        // Missing "arenas" section means nothing is loaded and arenas already registered stay as
        // they are.
        var section = plugin.getConfig().getConfigurationSection("arenas");
        if (section == null) return;

        for (String name : section.getKeys(false)) {
            GameArena existing = getArena(name);
            // An active arena keeps its current object; every other key is rebuilt from scratch by
            // loadArena.
            if (existing != null && existing.isActive()) continue; // neruš rozehranou hru
            loadArena(name);
        }
    }

    /** @return false pokud se arénu nepodařilo znovu načíst (běží hra) */
    public boolean reloadArena(String name) {
        // Same guard as loadAll; true means loadArena ran, which may also have removed the arena
        // if its section is gone.
        GameArena existing = getArena(name);
        if (existing != null && existing.isActive()) return false;
        loadArena(name);
        return true;
    }

    private void loadArena(String name) {
        // A deleted config section unregisters the arena instead of leaving a stale entry.
        var sec = plugin.getConfig().getConfigurationSection("arenas." + name);
        if (sec == null) {
            arenas.remove(name.toLowerCase(Locale.ROOT));
            return;
        }
        GameArena arena = new GameArena(name, plugin);
        // Defaults to 1 player per team when "settings.max-per-team" is absent.
        arena.setMaxPlayersPerTeam(sec.getInt("settings.max-per-team", 1));

        arena.setWaitingLobby(readLocation(sec.getConfigurationSection("waiting-lobby")));
        arena.setPos1(readLocation(sec.getConfigurationSection("region.pos1")));
        arena.setPos2(readLocation(sec.getConfigurationSection("region.pos2")));

        loadTeams(arena, sec.getConfigurationSection("teams"));
        loadGenerators(arena, sec.getConfigurationSection("generators"));

        arena.getItemShopLocations().addAll(readLocations(sec.getConfigurationSection("shops.item")));
        arena.getUpgradeShopLocations().addAll(readLocations(sec.getConfigurationSection("shops.upgrade")));

        // Registered before validation, so an incomplete arena is still listed and only the
        // warning differs; joinArena later refuses it while validate() reports problems.
        arenas.put(name.toLowerCase(Locale.ROOT), arena);

        List<String> problems = arena.validate();
        if (problems.isEmpty()) {
            plugin.getLogger().info("Aréna " + name + " byla úspěšně načtena.");
        } else {
            plugin.getLogger().warning("Aréna " + name + " ještě není hotová: " + String.join("; ", problems));
        }
    }

    private void loadTeams(GameArena arena, ConfigurationSection teamsSec) {
        if (teamsSec == null) return;
        for (String key : teamsSec.getKeys(false)) {
            // Team keys are color names matched case-insensitively, e.g. "red" or "RED" both give
            // RED; unknown keys are logged and skipped.
            TeamColor color = TeamColor.fromString(key);
            if (color == null) {
                plugin.getLogger().warning("Aréna " + arena.getName() + ": neznámá barva týmu '" + key + "'.");
                continue;
            }
            ConfigurationSection teamSec = teamsSec.getConfigurationSection(key);
            if (teamSec == null) continue;

            GameTeam team = new GameTeam(color);
            team.setSpawnPoint(readLocation(teamSec.getConfigurationSection("spawn")));

            ConfigurationSection bed = teamSec.getConfigurationSection("bed");
            if (bed != null) {
                // Each bed half that reads a location and block data becomes a snapshot; a missing
                // or invalid half is simply left out.
                for (String part : new String[]{"head", "foot"}) {
                    BlockSnapshot snapshot = readBlock(bed.getConfigurationSection(part));
                    if (snapshot != null) team.getBedBlocks().add(snapshot);
                }
            }
            arena.getTeams().add(team);
        }
    }

    private void loadGenerators(GameArena arena, ConfigurationSection genSec) {
        if (genSec == null) return;
        for (String type : genSec.getKeys(false)) {
            Material material = generatorMaterial(type);
            if (material == null) {
                plugin.getLogger().warning("Aréna " + arena.getName() + ": neznámý typ generátoru '" + type + "'.");
                continue;
            }
            ConfigurationSection typeSec = genSec.getConfigurationSection(type);
            if (typeSec == null) continue;

            // Timing comes from the global "generators.<type>" section, not the arena's, so all
            // arenas share interval and max-items per type.
            String base = "generators." + type.toLowerCase(Locale.ROOT);
            // Clamped to at least 1, so a configured 0 or negative value becomes 1; unset interval
            // is 1 and max-items 32.
            int interval = Math.max(1, plugin.getConfig().getInt(base + ".interval", 1));
            int maxItems = Math.max(1, plugin.getConfig().getInt(base + ".max-items", 32));

            for (Location loc : readLocations(typeSec)) {
                arena.getGenerators().add(new ItemGenerator(loc, material, interval, maxItems));
            }
        }
    }

    /** Mapování názvu generátoru na typ materiálu. */
    public static Material generatorMaterial(String type) {
        // Case-insensitive; any other name returns null, which loadGenerators treats as an unknown
        // type.
        return switch (type.toLowerCase(Locale.ROOT)) {
            case "iron" -> Material.IRON_INGOT;
            case "gold" -> Material.GOLD_INGOT;
            case "diamond" -> Material.DIAMOND;
            case "emerald" -> Material.EMERALD;
            default -> null;
        };
    }

    /**
     * Each child key of the section is one location; entries that fail readLocation are dropped,
     * and a null section yields an empty list.
     */
    private List<Location> readLocations(ConfigurationSection parent) {
        List<Location> list = new ArrayList<>();
        if (parent == null) return list;
        for (String key : parent.getKeys(false)) {
            Location loc = readLocation(parent.getConfigurationSection(key));
            if (loc != null) list.add(loc);
        }
        return list;
    }

    /**
     * Returns null when the section or its "world" key is missing, or when that world is not
     * loaded (the last case is logged with the config path).
     */
    private Location readLocation(ConfigurationSection sec) {
        if (sec == null) return null;
        String worldName = sec.getString("world");
        if (worldName == null) return null;
        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            plugin.getLogger().warning("Svět '" + worldName + "' není načtený (" + sec.getCurrentPath() + ").");
            return null;
        }
        // Missing coordinate, yaw or pitch keys read as 0 through getDouble's default.
        return new Location(world,
                sec.getDouble("x"), sec.getDouble("y"), sec.getDouble("z"),
                (float) sec.getDouble("yaw"), (float) sec.getDouble("pitch"));
    }

    private BlockSnapshot readBlock(ConfigurationSection sec) {
        Location loc = readLocation(sec);
        // Needs both a readable location and a "data" string; otherwise null without a log entry.
        String data = sec == null ? null : sec.getString("data");
        if (loc == null || data == null) return null;
        try {
            // createBlockData rejects unparsable strings with IllegalArgumentException, which is
            // logged and turned into null.
            return new BlockSnapshot(loc, Bukkit.createBlockData(data));
        } catch (IllegalArgumentException ex) {
            plugin.getLogger().warning("Neplatná data bloku v configu (" + sec.getCurrentPath() + ").");
            return null;
        }
    }

    // --- Registr ---

    public GameArena getArena(String name) {
        // Null-tolerant; the name is lower-cased the same way as on insert.
        return name == null ? null : arenas.get(name.toLowerCase(Locale.ROOT));
    }

    /**
     * Returns the live map, so callers' changes affect the registry.
     */
    public Map<String, GameArena> getArenas() {
        return arenas;
    }

    public List<String> getArenaNames() {
        List<String> names = new ArrayList<>();
        // Uses each arena's own name as given in config, not the lower-cased map key.
        for (GameArena arena : arenas.values()) names.add(arena.getName());
        return names;
    }

    public GameArena getArenaByPlayer(Player player) {
        return playerArena.get(player.getUniqueId());
    }

    public void setPlayerArena(Player player, GameArena arena) {
        playerArena.put(player.getUniqueId(), arena);
    }

    public void clearPlayer(UUID id) {
        playerArena.remove(id);
    }

    /** Zda je blok v některé aréně postavený hráčem. */
    public boolean isPlacedBlock(Block block) {
        // True as soon as any registered arena reports the block as placed.
        for (GameArena arena : arenas.values()) {
            if (arena.isPlacedBlock(block)) return true;
        }
        return false;
    }

    /** Validací projde připojení hráče do vybrané arény. */
    public void joinArena(Player player, String name) {
        // Checks run in order: existence, player not already registered, arena complete, state
        // LOBBY or STARTING, free slot; the first failure sends its message and stops.
        GameArena arena = getArena(name);
        if (arena == null) {
            lang.send(player, "arena.join.not-found");
            return;
        }
        if (getArenaByPlayer(player) != null) {
            lang.send(player, "arena.join.already-in-game");
            return;
        }
        if (!arena.validate().isEmpty()) {
            lang.send(player, "arena.join.not-ready");
            return;
        }
        if (arena.getState() != GameState.LOBBY && arena.getState() != GameState.STARTING) {
            lang.send(player, "arena.join.already-started");
            return;
        }
        if (arena.getPlayerCount() >= arena.getMaxPlayers()) {
            lang.send(player, "arena.join.full");
            return;
        }
        arena.addPlayer(player);
    }

    /** Odebere konkrétní arénu za běhu. */
    public void unloadArena(String name) {
        // The arena is closed before it is removed from the registry.
        GameArena arena = getArena(name);
        if (arena == null) return;
        arena.closeArena();
        arenas.remove(name.toLowerCase(Locale.ROOT));
    }

    /** Odstraní obchodníky ve všech arénách. */
    public void cleanupLeftovers() {
        for (GameArena arena : arenas.values()) {
            arena.removeShops();
        }
    }

    /** Uzavře všechny arény a vyčistí registry. */
    public void shutdown() {
        // Closes every arena, then clears both registries, so player mappings are dropped too.
        for (GameArena arena : arenas.values()) {
            arena.closeArena();
        }
        arenas.clear();
        playerArena.clear();
    }

    // --- Hlavní lobby ---

    public Location getMainLobby() {
        // Read fresh from config on each call; if "main-lobby" is missing or its world is not
        // loaded, falls back to the spawn of the first loaded world.
        Location loc = readLocation(plugin.getConfig().getConfigurationSection("main-lobby"));
        if (loc != null) return loc;
        return Bukkit.getWorlds().get(0).getSpawnLocation();
    }
}
