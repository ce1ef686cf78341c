/*
 * Runs one arena through the LOBBY, STARTING, INGAME, ENDING and back to LOBBY states, keeping
 * joined players and eliminated players as UUID sets. addPlayer starts a one-second countdown once
 * the configured minimum is reached, and the countdown calls startGame. startGame validates the
 * setup, resets teams, deals players into teams, assigns iron and gold generators to nearby bases,
 * spawns tagged shop villagers and starts a GeneratorTask. Eliminations and departures call
 * checkWinCondition, whose endGame schedules closeArena. closeArena sends everyone to the main
 * lobby, and resetArena restores recorded blocks and beds and removes shops and stray entities.
 * tickTeamEffects is the periodic hook for heal pools and traps.
 */
package cz.valbenor.hrdaBedwars.game;

import cz.valbenor.hrdaBedwars.HrdaBedwars;
import cz.valbenor.hrdaBedwars.generators.GeneratorTask;
import cz.valbenor.hrdaBedwars.generators.ItemGenerator;
import cz.valbenor.hrdaBedwars.lang.LangManager;
import cz.valbenor.hrdaBedwars.shop.ShopCatalog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Jedna aréna a logika průběhu hry v ní — lobby a odpočet, týmy, obchody,
 * týmové efekty, pasti a úklid po konci.
 */
public class GameArena {

    private final String name;
    private final HrdaBedwars plugin;
    private final LangManager lang;
    /**
     * Each arena has its own scoreboard, built in the constructor around this instance.
     */
    private final BedWarsScoreboard scoreboard;

    /**
     * Moves to STARTING only in startCountdown, to INGAME only in startGame and to ENDING only in
     * endGame. It returns to LOBBY through cancelCountdown, a failed startGame or closeArena.
     */
    private GameState state = GameState.LOBBY;
    /** hráči připojení do arény v jakékoli fázi, včetně těch vyřazených. */
    private final Set<UUID> players = new LinkedHashSet<>();
    /** hráči vyřazení v aktuálním kole. Při další hře se vymaže. */
    private final Set<UUID> eliminated = new HashSet<>();

    /**
     * List order matters: assignTeams deals players round-robin in this order, and on equal
     * distance assignGeneratorOwners gives a generator to the later team.
     */
    private final List<GameTeam> teams = new ArrayList<>();
    /**
     * At each start every generator is reset, and only iron and gold ones get an owner team.
     */
    private final List<ItemGenerator> generators = new ArrayList<>();
    /**
     * These positions are both spawn points for shop villagers and the search centres removeShops
     * uses to find them again.
     */
    private final List<Location> itemShopLocations = new ArrayList<>();
    private final List<Location> upgradeShopLocations = new ArrayList<>();

    /**
     * Bloky změněné během hry s jejich původními daty, pro reset do původního stavu po jejím konci.
     */
    private final Map<Block, BlockData> placedBlocks = new HashMap<>();

    /**
     * May be null. addPlayer then skips the teleport, and validate reports it as a problem.
     */
    private Location waitingLobby;
    /** první roh herní zóny arény. */
    private Location pos1;
    /** druhý roh herní zóny arény. */
    private Location pos2;
    /**
     * The setter keeps this at least 1, so getMaxPlayers and the team-capacity check in
     * assignTeams never see zero.
     */
    private int maxPlayersPerTeam = 1;

    /**
     * Seconds remaining in the countdown. It is set from config in startCountdown and decreased
     * once per one-second run.
     */
    private int countdownLeft;
    /**
     * Each task handle is null when no such task is scheduled. The cancel helpers null it after
     * cancelling.
     */
    private BukkitTask countdownTask;
    private BukkitTask generatorTask;
    private BukkitTask endingTask;

    public GameArena(String name, HrdaBedwars plugin) {
        this.name = name;
        this.plugin = plugin;
        // The language manager is read once here, so the plugin must already have it set up when
        // an arena is constructed.
        this.lang = plugin.getLangManager();
        this.scoreboard = new BedWarsScoreboard(this, plugin);
    }

    // ------------------------------------------------------------------ základní údaje o aréně

    public String getName() {
        return name;
    }

    public GameState getState() {
        return state;
    }

    public List<GameTeam> getTeams() {
        // Returns the live list, so callers that add or remove teams change this arena directly.
        return teams;
    }

    public List<ItemGenerator> getGenerators() {
        return generators;
    }

    public List<Location> getItemShopLocations() {
        return itemShopLocations;
    }

    public List<Location> getUpgradeShopLocations() {
        return upgradeShopLocations;
    }

    public Location getWaitingLobby() {
        return waitingLobby;
    }

    public void setWaitingLobby(Location loc) {
        this.waitingLobby = loc;
    }

    public void setPos1(Location loc) {
        this.pos1 = loc;
    }

    public void setPos2(Location loc) {
        this.pos2 = loc;
    }

    public void setMaxPlayersPerTeam(int max) {
        // Values below 1 are raised, e.g. 0 or -3 both become 1.
        this.maxPlayersPerTeam = Math.max(1, max);
    }

    public int getMaxPlayersPerTeam() {
        return maxPlayersPerTeam;
    }

    /** Maximální počet hráčů v aréně: počet týmů × velikost týmu. */
    public int getMaxPlayers() {
        // For example, 4 teams with 2 per team gives 8. addPlayer shows this as {max} in the join
        // message.
        return teams.size() * maxPlayersPerTeam;
    }

    public int getCountdownLeft() {
        return countdownLeft;
    }

    // ------------------------------------------------------------------ hráči

    public int getPlayerCount() {
        // Counts every joined UUID, including eliminated and offline ones.
        return players.size();
    }

    public boolean hasPlayer(Player player) {
        return players.contains(player.getUniqueId());
    }

    public boolean isEliminated(Player player) {
        return eliminated.contains(player.getUniqueId());
    }

    public List<Player> getPlayers() {
        // Builds a new list each call, skipping UUIDs whose player is not online. It can therefore
        // be shorter than getPlayerCount, and callers may shuffle it freely.
        List<Player> out = new ArrayList<>();
        for (UUID id : players) {
            Player p = Bukkit.getPlayer(id);
            if (p != null) {
                out.add(p);
            }
        }
        return out;
    }

    public GameTeam getPlayerTeam(Player player) {
        // Linear scan over teams. It returns null for a player in no team, e.g. before assignTeams
        // or when every team was full.
        for (GameTeam team : teams) {
            if (team.isMember(player)) {
                return team;
            }
        }
        return null;
    }

    /** Je aréna obsazená — mimo stav LOBBY nebo s alespoň jedním hráčem? */
    public boolean isActive() {
        // An empty arena in LOBBY is the only inactive case. STARTING, INGAME and ENDING count as
        // active even with no players.
        return state != GameState.LOBBY || !players.isEmpty();
    }

    private int minPlayers() {
        // Config value settings.min-players, default 2, raised to at least 1.
        return Math.max(1, plugin.getConfig().getInt("settings.min-players", 2));
    }

    private int countdownSeconds() {
        // Countdown length in seconds, default 20, at least 1.
        return Math.max(1, plugin.getConfig().getInt("settings.countdown", 20));
    }

    private int respawnSeconds() {
        // Respawn delay in seconds, default 5. Zero is allowed and makes the respawn runnable
        // revive on its first run.
        return Math.max(0, plugin.getConfig().getInt("settings.respawn-time", 5));
    }

    private int endingSeconds() {
        // Seconds between endGame and closeArena, default 10, at least 1.
        return Math.max(1, plugin.getConfig().getInt("settings.ending-time", 10));
    }

    /**
     * Ověří, zda je aréna kompletně nastavená a připravená rozehrát hru.
     * Vrací popisy problémů. Mít 0 položek znamená "připraveno".
     */
    public List<String> validate() {
        // Every failed check appends a localized message instead of stopping, so one call reports
        // all setup gaps. startGame refuses to start unless this list is empty.
        List<String> problems = new ArrayList<>();
        if (waitingLobby == null) {
            problems.add(lang.get("arena.validate.missing-waiting-lobby"));
        }
        if (pos1 == null || pos2 == null) {
            problems.add(lang.get("arena.validate.missing-region"));
        }
        if (teams.size() < 2) {
            problems.add(lang.get("arena.validate.not-enough-teams"));
        }
        for (GameTeam team : teams) {
            String n = team.getColor().name();
            if (team.getSpawnPoint() == null) {
                problems.add(lang.get("arena.validate.missing-team-spawn", "{team}", n));
            }
            // A team needs at least two recorded bed blocks, not just one.
            if (team.getBedBlocks().size() < 2) {
                problems.add(lang.get("arena.validate.missing-team-bed", "{team}", n));
            }
        }
        if (generators.isEmpty()) {
            problems.add(lang.get("arena.validate.missing-generator"));
        }
        return problems;
    }

    // ------------------------------------------------------------------ lobby a připojení hráče

    /** Připojí hráče do čekací lobby a spustí odpočet, dosáhne-li minimální hranice hráčů. */
    public void addPlayer(Player player) {
        // A repeated join leaves the set unchanged, but the reset, teleport and broadcast below
        // still run again.
        players.add(player.getUniqueId());
        // Registers this arena for the player with the manager. removePlayer and closeArena undo
        // it with clearPlayer.
        plugin.getArenaManager().setPlayerArena(player, this);

        resetPlayer(player);
        // resetPlayer switches to SURVIVAL, so ADVENTURE has to be set after it for the waiting
        // lobby.
        player.setGameMode(GameMode.ADVENTURE);
        if (waitingLobby != null) {
            player.teleport(waitingLobby);
        }
        scoreboard.show(player);

        broadcastKey("arena.player-join",
                "{player}", player.getName(),
                "{players}", String.valueOf(players.size()),
                "{max}", String.valueOf(getMaxPlayers()));
        scoreboard.update();

        // Only LOBBY starts a countdown. In STARTING the running countdown simply continues, and
        // joins in later states never touch it.
        if (state == GameState.LOBBY && players.size() >= minPlayers()) {
            startCountdown();
        }
    }

    /**
     * Odstraní hráče z arény v jakékoli fázi hry a vrátí ho do hlavní lobby.
     * Podle fáze zruší odpočet pod minimem hráčů, zkontroluje vítěze nebo uzavře prázdnou arénu.
     */
    public void removePlayer(Player player) {
        UUID id = player.getUniqueId();
        // A player who is not in the arena returns here, so a second call for the same player does
        // nothing.
        if (!players.remove(id)) {
            return;
        }
        plugin.getArenaManager().clearPlayer(id);
        sendToLobby(player);
        broadcastKey("arena.player-leave", "{player}", player.getName());

        switch (state) {
            case LOBBY:
            case STARTING:
                // LOBBY falls through to share the scoreboard update. Only STARTING checks the
                // minimum. With a minimum of 2 and two players counting down, one leaving drops
                // the count to 1 and returns the arena to LOBBY.
                if (state == GameState.STARTING && players.size() < minPlayers()) {
                    cancelCountdown();
                    broadcastKey("arena.countdown-cancelled");
                }
                scoreboard.update();
                break;
            case INGAME:
                // An emptied game closes and resets at once. Otherwise a departure may leave a
                // single team standing, so the win check runs.
                if (players.isEmpty()) {
                    closeArena();
                } else {
                    scoreboard.update();
                    checkWinCondition();
                }
                break;
            case ENDING:
                // If everyone leaves during ENDING, the arena closes now instead of waiting for
                // endingTask. closeArena cancels that task.
                if (players.isEmpty()) {
                    closeArena();
                }
                break;
            default:
                break;
        }
    }

    /** Vyřadí hráče ze hry a zkontroluje, zda už je vítěz. */
    public void eliminate(Player player) {
        // The player stays in players, so they still get broadcasts and count in getPlayerCount.
        // countAlive no longer counts them.
        eliminated.add(player.getUniqueId());
        player.setGameMode(GameMode.SPECTATOR);
        // Title timings are in ticks: 5 fade-in, 50 stay, 10 fade-out.
        player.sendTitle(
                lang.get("arena.eliminated.title"),
                lang.get("arena.eliminated.subtitle"), 5, 50, 10);
        scoreboard.update();
        checkWinCondition();
    }

    /**
     * Odpočítá respawn hráče a po jeho dokončení ho vrátí do survival módu.
     * Odpočet se zruší, pokud se hráč odpojil, opustil arénu, byl vyřazen nebo hra skončila.
     */
    public void startRespawn(Player player) {
        GameTeam team = getPlayerTeam(player);
        // Players without a team get no respawn handling at all.
        if (team == null) {
            return;
        }
        // přepnutí do spectatora proběhne až v dalším ticku
        Bukkit.getScheduler().runTask(plugin, () -> player.setGameMode(GameMode.SPECTATOR));

        // The first run comes 2 ticks after scheduling, then every 20 ticks. left is read from
        // config once, when the runnable is created.
        new BukkitRunnable() {
            int left = respawnSeconds();

            @Override
            public void run() {
                UUID id = player.getUniqueId();
                // Any of these ends the countdown silently: disconnect, leaving the arena,
                // elimination or the game leaving INGAME.
                if (!player.isOnline() || state != GameState.INGAME
                        || !players.contains(id) || eliminated.contains(id)) {
                    cancel();
                    return;
                }
                // With 5 seconds, the runs at ticks 2, 22, 42, 62 and 82 show 5 to 1. The run at
                // tick 102 finds left at 0 and revives the player.
                if (left <= 0) {
                    cancel();
                    respawnNow(player, team);
                    return;
                }
                // The title stays 25 ticks against a 20-tick period, so consecutive numbers show
                // without a gap.
                player.sendTitle(
                        lang.get("arena.respawn.countdown-title"),
                        lang.get("arena.respawn.countdown-subtitle", "{seconds}", String.valueOf(left)),
                        0, 25, 0);
                left--;
            }
        }.runTaskTimer(plugin, 2L, 20L);
    }

    /** Vrátí hráče na základnu; úroveň krumpáče po smrti klesne o jednu (nejméně na 1). */
    private void respawnNow(Player player, GameTeam team) {
        int level = team.getPickaxeLevel(player);
        // Only levels above 1 drop. For example, 3 becomes 2 and the held pickaxe is swapped.
        // Level 1 or lower stays unchanged.
        if (level > 1) {
            level--;
            team.setPickaxeLevel(player, level);
            ShopCatalog.replacePickaxe(player, level);
        }

        // The inventory is not cleared here, unlike resetPlayer, so ensureKit below only fills in
        // missing armour and sword.
        player.setGameMode(GameMode.SURVIVAL);
        player.setHealth(20.0);
        player.setFoodLevel(20);
        player.setFireTicks(0);
        player.setFallDistance(0.0F);
        for (PotionEffect effect : player.getActivePotionEffects()) {
            player.removePotionEffect(effect.getType());
        }
        // Without a spawn point the player revives where they are standing.
        if (team.getSpawnPoint() != null) {
            player.teleport(team.getSpawnPoint());
        }
        ensureKit(player, team);
        player.sendTitle(
                lang.get("arena.respawn.done-title"),
                lang.get("arena.respawn.done-subtitle"), 0, 20, 10);
    }

    /** Resetuje hráče na čerstvou survival instanci (prázdný ekvip, plné zdraví). */
    public static void resetPlayer(Player player) {
        // Static and shared by addPlayer, startGame and sendToLobby. It wipes inventory, armour,
        // off-hand and effects and restores full vitals in SURVIVAL.
        player.getInventory().clear();
        player.getInventory().setArmorContents(null);
        player.getInventory().setItemInOffHand(null);
        for (PotionEffect effect : player.getActivePotionEffects()) {
            player.removePotionEffect(effect.getType());
        }
        player.setGameMode(GameMode.SURVIVAL);
        player.setAllowFlight(false);
        player.setFlying(false);
        player.setHealth(20.0);
        player.setFoodLevel(20);
        player.setSaturation(20.0F);
        player.setExp(0.0F);
        player.setLevel(0);
        player.setFireTicks(0);
        player.setFallDistance(0.0F);
    }

    /** Resetuje hráče a pošle ho do hlavní lobby. */
    private void sendToLobby(Player player) {
        // The scoreboard is hidden before the reset and the teleport to the manager's main lobby.
        scoreboard.hide(player);
        resetPlayer(player);
        player.teleport(plugin.getArenaManager().getMainLobby());
    }

    // ------------------------------------------------------------------ odpočet a start hry

    /** Spustí odpočet; při nule spustí hru. */
    private void startCountdown() {
        // The guard stops a second join during STARTING from scheduling a second countdown task.
        if (state != GameState.LOBBY) {
            return;
        }
        state = GameState.STARTING;
        countdownLeft = countdownSeconds();
        // Runs immediately, then once per second.
        countdownTask = new BukkitRunnable() {
            @Override
            public void run() {
                // The minimum is rechecked every second, so departures not caught by removePlayer
                // still stop the countdown.
                if (players.size() < minPlayers()) {
                    cancelCountdown();
                    broadcastKey("arena.countdown-cancelled");
                    return;
                }
                // With 20 seconds, runs one to twenty show 20 down to 1. The twenty-first run sees
                // 0 and starts the game.
                if (countdownLeft <= 0) {
                    cancel();
                    // Nulled before startGame so a later cancelCountdownTask does not touch this
                    // finished task.
                    countdownTask = null;
                    startGame();
                    return;
                }
                // For example, from 20 it announces and clicks at 20, 10, 5, 4, 3, 2 and 1.
                if (countdownLeft % 10 == 0 || countdownLeft <= 5) {
                    broadcastKey("arena.countdown-tick", "{seconds}", String.valueOf(countdownLeft));
                    broadcastSound(Sound.UI_BUTTON_CLICK);
                }
                scoreboard.update();
                countdownLeft--;
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    /** Zastaví odpočet a vrátí arenu do LOBBY. */
    public void cancelCountdown() {
        // The task is cancelled in any state, but only STARTING is reverted to LOBBY.
        cancelCountdownTask();
        if (state == GameState.STARTING) {
            state = GameState.LOBBY;
            scoreboard.update();
        }
    }

    private void cancelCountdownTask() {
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    /** Okamžitě přeskočí odpočet a spustí hru. */
    public boolean forceStart() {
        // Allowed only before the game with at least one player. It does not check minPlayers.
        if (!(state == GameState.LOBBY || state == GameState.STARTING) || players.isEmpty()) {
            return false;
        }
        // The countdown must stop first, or it would call startGame a second time.
        cancelCountdownTask();
        startGame();
        // startGame can bail out on validation and leave LOBBY, so success is read back from the
        // state.
        return state == GameState.INGAME;
    }

    /**
     * Start hry — rozdělení hráčů do týmů, teleport na základny, spawn obchodů a spuštění generátorů.
     */
    private void startGame() {
        // On a setup problem the arena goes back to LOBBY. Both callers have already stopped the
        // countdown task.
        if (!validate().isEmpty()) {
            broadcastKey("arena.start-invalid");
            state = GameState.LOBBY;
            scoreboard.update();
            return;
        }

        // Clears last round's eliminations and resets each team before new members are dealt.
        eliminated.clear();
        for (GameTeam team : teams) {
            team.reset();
        }

        assignTeams();
        // Runs after assignTeams because owner selection only considers teams whose isActive is
        // true at this point.
        assignGeneratorOwners();
        // INGAME is set before the teleports and kits below.
        state = GameState.INGAME;

        // teleport hráčů, reset a kit na základnách; týmy bez hráčů přijdou o postel
        for (GameTeam team : teams) {
            if (!team.isActive()) {
                // A team with no players has its bed marked dead and removed, so it cannot play
                // on.
                team.setBedAlive(false);
                team.removeBed();
                continue;
            }
            for (Player member : team.getOnlineMembers()) {
                resetPlayer(member);
                if (team.getSpawnPoint() != null) {
                    member.teleport(team.getSpawnPoint());
                }
                ensureKit(member, team);
                lang.send(member, "arena.game-started", "{team}", team.getName());
            }
        }

        // spawnShops clears old tagged villagers first, so repeated starts do not pile them up.
        spawnShops();
        // The generator task first runs after 20 ticks, then every 20. The handle is kept for
        // cancelGeneratorTask.
        generatorTask = new GeneratorTask(this).runTaskTimer(plugin, 20L, 20L);
        scoreboard.update();
    }

    /** Rozdělí zamíchané hráče postupně do týmů, které ještě nejsou plné. */
    private void assignTeams() {
        // index carries over between players, so teams fill in turn. With teams A and B of size 1
        // and three players, p1 goes to A and p2 to B. p3 finds both full after two tries and gets
        // no team, so startGame neither teleports nor equips them.
        List<Player> list = getPlayers();
        Collections.shuffle(list);
        int index = 0;
        for (Player player : list) {
            GameTeam target = null;
            for (int tries = 0; tries < teams.size(); tries++) {
                GameTeam candidate = teams.get(index % teams.size());
                index++;
                if (candidate.getMemberCount() < maxPlayersPerTeam) {
                    target = candidate;
                    break;
                }
            }
            if (target != null) {
                target.addMember(player);
                lang.send(player, "arena.team-assigned", "{team}", target.getName());
            }
        }
    }

    // ------------------------------------------------------------------ základní kit

    /**
     * Doplní chybějící kusy kožené zbroje v barvě týmu a dřevěný meč, pokud hráč žádný meč nemá;
     * pak aplikuje týmová vylepšení.
     */
    public void ensureKit(Player player, GameTeam team) {
        PlayerInventory inv = player.getInventory();
        // All four leather pieces use the team colour's armour colour.
        Color c = team.getColor().getArmorColor();

        if (isEmpty(inv.getHelmet())) {
            inv.setHelmet(leather(Material.LEATHER_HELMET, c));
        }
        if (isEmpty(inv.getChestplate())) {
            inv.setChestplate(leather(Material.LEATHER_CHESTPLATE, c));
        }
        if (isEmpty(inv.getLeggings())) {
            inv.setLeggings(leather(Material.LEATHER_LEGGINGS, c));
        }
        if (isEmpty(inv.getBoots())) {
            inv.setBoots(leather(Material.LEATHER_BOOTS, c));
        }

        boolean hasSword = false;
        // Only main storage is searched. Any material whose name ends in _SWORD counts, and armour
        // and off-hand slots are not checked.
        for (ItemStack item : inv.getStorageContents()) {
            if (item != null && item.getType().name().endsWith("_SWORD")) {
                hasSword = true;
                break;
            }
        }
        if (!hasSword) {
            // The wooden sword is wrapped by ShopCatalog.unbreakable before being added.
            inv.addItem(ShopCatalog.unbreakable(new ItemStack(Material.WOODEN_SWORD)));
        }
        // Upgrades are applied after the kit is complete, so newly added pieces are covered.
        team.applyUpgrades(player);
    }

    private boolean isEmpty(ItemStack item) {
        // Null and any air type both count as an empty slot.
        return item == null || item.getType().isAir();
    }

    private ItemStack leather(Material material, Color color) {
        ItemStack item = new ItemStack(material);
        // If the material's meta is not LeatherArmorMeta, the plain item is returned without
        // colour or unbreakable flag.
        if (item.getItemMeta() instanceof LeatherArmorMeta meta) {
            meta.setColor(color);
            meta.setUnbreakable(true);
            item.setItemMeta(meta);
        }
        return item;
    }

    // ------------------------------------------------------------------ výhra a konec hry

    /** Tým je naživu, dokud alespoň jeden jeho člen je v aréně a není vyřazený. */
    public boolean isTeamAlive(GameTeam team) {
        return countAlive(team) > 0;
    }

    public int countAlive(GameTeam team) {
        int count = 0;
        // A member counts only while still in the arena and not eliminated. Someone who left was
        // removed from players and no longer counts.
        for (UUID id : team.getMemberIds()) {
            if (players.contains(id) && !eliminated.contains(id)) {
                count++;
            }
        }
        return count;
    }

    /** Ukončí hru, zbývá-li nejvýše jeden živý tým. */
    public void checkWinCondition() {
        // Outside INGAME the call is ignored, so eliminations or leaves during ENDING cannot end
        // the game twice.
        if (state != GameState.INGAME) {
            return;
        }
        int teamsAlive = 0;
        GameTeam last = null;
        for (GameTeam team : teams) {
            // A team counts only if it is active and has at least one living member.
            if (team.isActive() && isTeamAlive(team)) {
                teamsAlive++;
                last = team;
            }
        }
        // Zero living teams calls endGame with null, meaning no winner. Exactly one passes that
        // team as winner.
        if (teamsAlive <= 1) {
            endGame(last);
        }
    }

    private void endGame(GameTeam winner) {
        // ENDING is set first so any win check triggered from here returns early.
        state = GameState.ENDING;
        // Only generators stop here. The ending task is created below.
        cancelGeneratorTask();

        String winnerName = winner != null ? winner.getName() : lang.get("arena.game-ended.no-winner");
        for (String line : lang.getList("arena.game-ended.broadcast", "{winner}", winnerName)) {
            broadcast(line);
        }
        for (Player p : getPlayers()) {
            boolean won = winner != null && winner.isMember(p);
            // Title timings are 10 fade-in, 70 stay, 20 fade-out ticks. Winners also get a
            // level-up sound.
            p.sendTitle(
                    won ? lang.get("arena.game-ended.victory-title") : lang.get("arena.game-ended.defeat-title"),
                    winner != null ? lang.get("arena.game-ended.winner-subtitle", "{team}", winner.getName())
                            : lang.get("arena.game-ended.no-winner-subtitle"), 10, 70, 20);
            if (won) {
                p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0F, 1.0F);
            }
        }
        scoreboard.update();
        // With the default of 10 seconds, closeArena runs 200 ticks later.
        endingTask = Bukkit.getScheduler().runTaskLater(plugin, this::closeArena, endingSeconds() * 20L);
    }

    // ------------------------------------------------------------------ úklid arény

    /** Uzavře arenu po hře a vrátí všechny v ní zbývající hráče do hlavní lobby. */
    public void closeArena() {
        // Cancelling first stops a pending endingTask from calling closeArena again after an early
        // close.
        cancelTasks();
        // Iterates a snapshot of the joined UUIDs. Offline players are only cleared from the
        // manager, and online ones are also reset and teleported.
        for (UUID id : new ArrayList<>(players)) {
            plugin.getArenaManager().clearPlayer(id);
            Player p = Bukkit.getPlayer(id);
            if (p != null) {
                sendToLobby(p);
            }
        }
        players.clear();
        eliminated.clear();
        resetArena();
        // LOBBY is set last, after the world and teams are restored.
        state = GameState.LOBBY;
    }

    /** Přivede arenu do stavu před hrou — odstraní obchody, vrátí změněné bloky, obnoví postele a vyčistí entity. */
    public void resetArena() {
        removeShops();
        for (Map.Entry<Block, BlockData> entry : placedBlocks.entrySet()) {
            // Passing false skips physics updates, so restored blocks do not cause neighbours to
            // update while the arena is rebuilt.
            entry.getKey().setBlockData(entry.getValue(), false);
        }
        placedBlocks.clear();
        for (GameTeam team : teams) {
            // Each bed is restored before its team is reset.
            team.restoreBed();
            team.reset();
        }
        clearEntities();
    }

    /** Smaže dropnuté itemy, TNT a firebally uvnitř regionu arény. */
    private void clearEntities() {
        // Without a first corner or its world there is nothing to scan.
        if (pos1 == null || pos1.getWorld() == null) {
            return;
        }
        // Fetches every item, primed TNT and fireball in pos1's world, then removes only those
        // inside the region box.
        for (Entity entity : pos1.getWorld().getEntitiesByClasses(
                Item.class, TNTPrimed.class, Fireball.class)) {
            if (isInsideRegion(entity.getLocation())) {
                entity.remove();
            }
        }
    }

    private void cancelGeneratorTask() {
        if (generatorTask != null) {
            generatorTask.cancel();
            generatorTask = null;
        }
    }

    private void cancelTasks() {
        cancelCountdownTask();
        cancelGeneratorTask();
        if (endingTask != null) {
            endingTask.cancel();
            endingTask = null;
        }
    }

    // ------------------------------------------------------------------ týmové efekty (heal pool + pasti)

    /** Poloměr základny kolem spawnu týmu. */
    private double baseRadius() {
        // Config value settings.base-radius, default 20, at least 5 blocks.
        return Math.max(5, plugin.getConfig().getInt("settings.base-radius", 20));
    }

    private long trapCooldownMillis() {
        // Config value settings.trap-cooldown in seconds, converted to milliseconds. The default
        // 30 gives 30000, and negatives become 0.
        return Math.max(0, plugin.getConfig().getInt("settings.trap-cooldown", 30)) * 1000L;
    }

    /**
     * Přiřadí každý iron/gold generátor nejbližšímu aktivnímu týmu, jehož spawn leží v poloměru základny.
     */
    private void assignGeneratorOwners() {
        // Distances are compared squared. Starting bestDistance at radius squared means only
        // spawns within the radius can win. With radius 20, a generator 10 blocks from A (100) and
        // 15 from B (225) goes to A.
        double radius = baseRadius();
        for (ItemGenerator generator : generators) {
            generator.reset();
            Material m = generator.getMaterial();
            // Other materials are reset but skipped before setOwner is called.
            if (m != Material.IRON_INGOT && m != Material.GOLD_INGOT) {
                continue;
            }
            GameTeam best = null;
            double bestDistance = radius * radius;
            for (GameTeam team : teams) {
                Location spawn = team.getSpawnPoint();
                // Teams that are inactive, have no spawn or whose spawn is in another world are
                // ignored. Without the world check, distanceSquared would throw.
                if (!team.isActive() || spawn == null || spawn.getWorld() == null
                        || !spawn.getWorld().equals(generator.getLocation().getWorld())) {
                    continue;
                }
                double distance = spawn.distanceSquared(generator.getLocation());
                // Because of <=, on equal distances the later team in the list wins.
                if (distance <= bestDistance) {
                    best = team;
                    bestDistance = distance;
                }
            }
            // The owner is null when no active spawn is within the radius.
            generator.setOwner(best);
        }
    }

    /** Je hráč v aréně, nevyřazený a v survival módu? */
    private boolean isFighting(Player player) {
        UUID id = player.getUniqueId();
        // Spectators are excluded, and that covers both respawning and eliminated players.
        return players.contains(id) && !eliminated.contains(id)
                && player.getGameMode() == GameMode.SURVIVAL;
    }

    private boolean isNear(Player player, Location base, double radiusSq) {
        // The world is compared first, because Location.distanceSquared throws for locations in
        // different worlds.
        return player.getWorld().equals(base.getWorld())
                && player.getLocation().distanceSquared(base) <= radiusSq;
    }

    /** Periodický tik pro regen na základně a pasti. */
    public void tickTeamEffects() {
        double radius = baseRadius();
        double radiusSq = radius * radius;
        // Wall-clock milliseconds, compared with each team's trap cooldown deadline.
        long now = System.currentTimeMillis();

        for (GameTeam team : teams) {
            Location base = team.getSpawnPoint();
            if (!team.isActive() || base == null || base.getWorld() == null) {
                continue;
            }

            if (team.hasHealPool()) {
                for (Player member : team.getOnlineMembers()) {
                    if (isFighting(member) && isNear(member, base, radiusSq)) {
                        member.addPotionEffect(new PotionEffect(
                                PotionEffectType.REGENERATION, 60, 0, false, false));
                    }
                }
            }

            // A trap fires only when the queue is not empty and the cooldown has passed. The break
            // limits each team to one trap per tick, triggered by the first matching enemy.
            if (!team.getTraps().isEmpty() && now >= team.getTrapCooldownUntil()) {
                for (Player candidate : getPlayers()) {
                    if (isFighting(candidate) && !team.isMember(candidate)
                            && isNear(candidate, base, radiusSq)) {
                        triggerTrap(team, candidate, base, radiusSq);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Aktivuje nejstarší past týmu (FIFO). Efekt dopadne na narušitele,
     * u COUNTER na členy týmu poblíž základny.
     */
    private void triggerTrap(GameTeam team, Player intruder, Location base, double radiusSq) {
        // Takes the front of the queue, so traps fire in the order they were added.
        TrapType trap = team.getTraps().remove(0);
        // The cooldown starts before the effect is applied.
        team.setTrapCooldownUntil(System.currentTimeMillis() + trapCooldownMillis());

        switch (trap) {
            case TRAP:
                intruder.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 160, 0));
                intruder.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 160, 1));
                break;
            case COUNTER:
                for (Player member : team.getOnlineMembers()) {
                    if (isFighting(member) && isNear(member, base, radiusSq)) {
                        // Speed II and Jump Boost II for 300 ticks (15 s), only for fighting
                        // members near base.
                        member.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 300, 1));
                        member.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, 300, 1));
                    }
                }
                break;
            case ALARM:
                // Invisibility is removed and Glowing added for 200 ticks (10 s), so the intruder
                // can be seen.
                intruder.removePotionEffect(PotionEffectType.INVISIBILITY);
                intruder.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 200, 0));
                break;
            case FATIGUE:
                intruder.addPotionEffect(new PotionEffect(PotionEffectType.MINING_FATIGUE, 200, 0));
                break;
            default:
                break;
        }

        for (Player member : team.getOnlineMembers()) {
            // Every member still in the arena is alerted, including eliminated or respawning ones.
            if (!hasPlayer(member)) {
                continue;
            }
            member.sendTitle(lang.get("arena.trap.triggered-title"),
                    lang.get("arena.trap.triggered-subtitle",
                            "{trap}", trap.getName(), "{player}", intruder.getName()), 5, 40, 10);
            member.playSound(member.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1.0F, 1.0F);
        }
        lang.send(intruder, "arena.trap.intruder-message", "{team}", team.getName());
    }

    // ------------------------------------------------------------------ NPC obchody

    private void spawnShops() {
        // Clears villagers left at the stored positions before spawning new ones.
        removeShops();
        for (Location loc : itemShopLocations) {
            spawnShop(loc, lang.get("shop.npc.item-title"), "item", Villager.Profession.NITWIT);
        }
        for (Location loc : upgradeShopLocations) {
            spawnShop(loc, lang.get("shop.npc.upgrade-title"), "upgrade", Villager.Profession.LIBRARIAN);
        }
    }

    private void spawnShop(Location loc, String title, String type, Villager.Profession profession) {
        if (loc == null || loc.getWorld() == null) {
            return;
        }
        // Bukkit runs the consumer before the entity is added to the world, so the villager
        // appears already configured.
        loc.getWorld().spawn(loc, Villager.class, villager -> {
            villager.setCustomName(title);
            villager.setCustomNameVisible(true);
            villager.setAI(false);
            villager.setInvulnerable(true);
            villager.setSilent(true);
            villager.setCollidable(false);
            villager.setRemoveWhenFarAway(false);
            villager.setProfession(profession);
            // Tags the villager with the plugin's shop key and the type "item" or "upgrade".
            // removeShops checks only that the key is present.
            villager.getPersistentDataContainer().set(plugin.getShopKey(), PersistentDataType.STRING, type);
        });
    }

    /** Odstraní NPC obchodů v okolí uložených pozic obchodů. */
    public void removeShops() {
        List<Location> all = new ArrayList<>(itemShopLocations);
        all.addAll(upgradeShopLocations);
        for (Location loc : all) {
            if (loc == null || loc.getWorld() == null) {
                continue;
            }
            // načte chunk, aby byly entity dostupné
            loc.getChunk();
            // Searches a box extending 3 blocks from the stored position on each axis. Every
            // entity carrying the shop key there is removed, whatever its type value.
            for (Entity entity : loc.getWorld().getNearbyEntities(loc, 3, 3, 3)) {
                if (entity.getPersistentDataContainer().has(plugin.getShopKey(), PersistentDataType.STRING)) {
                    entity.remove();
                }
            }
        }
    }

    // ------------------------------------------------------------------ bloky

    public void addPlacedBlock(Block block, BlockData original) {
        // putIfAbsent keeps the first recorded data, so a block changed several times is restored
        // to its state before the game.
        placedBlocks.putIfAbsent(block, original);
    }

    public boolean isPlacedBlock(Block block) {
        return placedBlocks.containsKey(block);
    }

    /** Je lokace uvnitř herní zóny (nebo žádný region neexistuje)? */
    public boolean isInsideRegion(Location loc) {
        // With no region set, or a location without a world, every location counts as inside.
        if (pos1 == null || pos2 == null || loc.getWorld() == null) {
            return true;
        }
        if (!loc.getWorld().equals(pos1.getWorld())) {
            return false;
        }
        // Block coordinates are compared inclusively against min and max, so the corners can be in
        // any order. Corners x=10 and x=0 accept x from 0 to 10.
        return loc.getBlockX() >= Math.min(pos1.getBlockX(), pos2.getBlockX())
                && loc.getBlockX() <= Math.max(pos1.getBlockX(), pos2.getBlockX())
                && loc.getBlockY() >= Math.min(pos1.getBlockY(), pos2.getBlockY())
                && loc.getBlockY() <= Math.max(pos1.getBlockY(), pos2.getBlockY())
                && loc.getBlockZ() >= Math.min(pos1.getBlockZ(), pos2.getBlockZ())
                && loc.getBlockZ() <= Math.max(pos1.getBlockZ(), pos2.getBlockZ());
    }

    // ------------------------------------------------------------------ sdílené utility

    public void broadcast(String message) {
        for (Player p : getPlayers()) {
            p.sendMessage(message);
        }
    }

    public void broadcastKey(String key, String... placeholders) {
        // placeholders are passed straight to lang.get as alternating token and value strings,
        // e.g. "{player}", name.
        broadcast(lang.get(key, placeholders));
    }

    public void broadcastSound(Sound sound) {
        for (Player p : getPlayers()) {
            // Each player hears the sound at their own location, volume 1 and pitch 1.
            p.playSound(p.getLocation(), sound, 1.0F, 1.0F);
        }
    }

    /** Aktualizuje scoreboard arény. */
    public void updateScoreboard() {
        scoreboard.update();
    }
}
