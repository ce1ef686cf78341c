// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/** The running server: its folder, worlds, online players, plug-ins and ticking scheduler. */
public class Server {

    private final File folder;
    private final Consumer<String> out;
    private final PluginManager pluginManager = new PluginManager();
    private final host.Scheduler scheduler = new host.Scheduler();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final List<World> worlds = new ArrayList<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private int lastEntityId;

    public Server(File folder, Consumer<String> out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
        worlds.add(new World("world"));
    }

    public File getFolder() {
        return folder;
    }

    /** Prints a line on the console, colour codes stripped. */
    public void print(String line) {
        out.accept(ChatColor.stripColor(line));
    }

    /** Reports an exception a plug-in threw, as the real server logs it, and goes on. */
    public void fail(String doing, Throwable error) {
        print("[host] error " + doing + ": " + error);
        error.printStackTrace();
    }

    public boolean getOnlineMode() {
        // Always false, whereas a real server reports its online-mode setting.
        return false;
    }

    public String getVersion() {
        // A fixed string, not the running server's version as Bukkit gives it.
        return "stand-in 1.21";
    }

    public String getName() {
        return "StandInServer";
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    public Map<String, Player> getPlayersByName() {
        return players;
    }

    public Player getPlayer(UUID id) {
        for (Player player : players.values()) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    public World getWorld(String name) {
        for (World world : worlds) {
            if (world.getName().equals(name)) {
                return world;
            }
        }
        return null;
    }

    public List<World> getWorlds() {
        return worlds;
    }

    public int nextEntityId() {
        return ++lastEntityId;
    }

    /** One tick: due tasks, then players' cooldowns and effects, then TNT and fireballs. */
    public void tick() {
        scheduler.tick();
        for (Player player : getOnlinePlayers()) {
            player.tick();
        }
        for (World world : worlds) {
            for (Entity entity : new ArrayList<>(world.getEntities())) {
                entity.tick();
            }
        }
    }
}
