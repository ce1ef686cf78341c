/*
 * Plugin entry point: onEnable builds the language manager, the shop and explosive keys, the arena
 * manager and the placeholder manager, wires /bw to its executor and tab completer, registers five
 * listeners, and schedules arena loading for a later tick. Commands and listeners get the plugin
 * in their constructors and reach the shared instances through the getters. onDisable unregisters
 * placeholders and shuts the arena manager down.
 */
package cz.valbenor.hrdaBedwars;

import org.bstats.bukkit.Metrics;
import cz.valbenor.hrdaBedwars.commands.SetupCommand;
import cz.valbenor.hrdaBedwars.commands.SetupTabCompleter;
import cz.valbenor.hrdaBedwars.game.ArenaManager;
import cz.valbenor.hrdaBedwars.lang.LangManager;
import cz.valbenor.hrdaBedwars.listeners.BedBreakListener;
import cz.valbenor.hrdaBedwars.listeners.BlockListener;
import cz.valbenor.hrdaBedwars.listeners.PlayerListener;
import cz.valbenor.hrdaBedwars.listeners.ShopListener;
import cz.valbenor.hrdaBedwars.listeners.SpecialItemListener;
import cz.valbenor.hrdaBedwars.placeholder.PlaceholderManager;

import org.bukkit.NamespacedKey;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Hlavní třída pluginu – registruje příkazy, listenery, bstats a drží odkazy na manažery.
 */
public final class HrdaBedwars extends JavaPlugin {

    private LangManager langManager;
    private ArenaManager arenaManager;
    private NamespacedKey shopKey;
    private NamespacedKey explosiveKey;
    private PlaceholderManager placeholderManager;

    @Override
    public void onEnable() {
        // ID pluginu na bStats – doplňte vlastní
        int bstatsPluginId = 0;
        new Metrics(this, bstatsPluginId);

        saveDefaultConfig();

        // Must be assigned before the SetupCommand constructor runs, because that constructor
        // reads getLangManager once and keeps the result.
        this.langManager = new LangManager(this);
        this.shopKey = new NamespacedKey(this, "shop");
        this.explosiveKey = new NamespacedKey(this, "explosive");
        this.arenaManager = new ArenaManager(this);
        this.placeholderManager = new PlaceholderManager(this);
        this.placeholderManager.register();

        // getCommand returns null when plugin.yml does not declare "bw". The early return then
        // skips listener registration and arena loading, although the managers and placeholders
        // above are already set up; disabling the plugin runs onDisable, which cleans them up.
        PluginCommand bw = getCommand("bw");
        if (bw == null) {
            getLogger().severe("Příkaz 'bw' chybí v plugin.yml – vypínám plugin.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        bw.setExecutor(new SetupCommand(this));
        bw.setTabCompleter(new SetupTabCompleter(this));

        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        getServer().getPluginManager().registerEvents(new BlockListener(this), this);
        getServer().getPluginManager().registerEvents(new BedBreakListener(this), this);
        getServer().getPluginManager().registerEvents(new SpecialItemListener(this), this);
        getServer().getPluginManager().registerEvents(new ShopListener(this), this);

        // Načtení arén – odložené o jeden tick.
        getServer().getScheduler().runTask(this, () -> {
            // The task runs on the main server thread after onEnable has returned. Loading comes
            // before the cleanup of leftovers.
            arenaManager.loadAll();
            // Úklid zbytků z minulého běhu.
            arenaManager.cleanupLeftovers();
        });

        getLogger().info("HrdaBedwars je zapnutý.");
    }

    @Override
    public void onDisable() {
        // Null checks cover a failure inside onEnable before these fields were assigned, since
        // onDisable can still run afterwards.
        if (placeholderManager != null) {
            placeholderManager.unregister();
        }
        if (arenaManager != null) {
            arenaManager.shutdown();
        }
        getLogger().info("HrdaBedwars je vypnutý.");
    }

    /**
     * The getters return the instances created in onEnable and return null until it has run.
     */
    public LangManager getLangManager() {
        return langManager;
    }

    public ArenaManager getArenaManager() {
        return arenaManager;
    }

    public NamespacedKey getShopKey() {
        return shopKey;
    }

    public NamespacedKey getExplosiveKey() {
        return explosiveKey;
    }

    public PlaceholderManager getPlaceholderManager() {
        return placeholderManager;
    }
}
