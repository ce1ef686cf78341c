// Stand-in server host (stubs/): starts the stand-in server and runs its console; not the real server.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;

/**
 * The stand-in server with its console: {@code java -jar <stub jar> <plugin jars...>} in the
 * folder the server runs in. Tests make one in-process and call {@link #run(String)}.
 */
public final class Console {

    private final Server server;
    private final List<String> printed = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            server.print("[console] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };
    private boolean stopped;

    /** Starts the server in the folder with the built-in PlaceholderAPI enabled. */
    public Console(File folder, Consumer<String> echo) throws IOException {
        server = new Server(folder, line -> {
            printed.add(line);
            echo.accept(line);
        });
        // No run here may report to the bStats service.
        File bStats = new File(folder, "plugins/bStats/config.yml");
        if (!bStats.exists()) {
            Files.createDirectories(bStats.getParentFile().toPath());
            Files.writeString(bStats.toPath(), "enabled: false\n");
        }
        enable(new PlaceholderAPIPlugin(), new PluginDescriptionFile(new java.io.StringReader(
                "name: PlaceholderAPI\nmain: " + PlaceholderAPIPlugin.class.getName() + "\nversion: stand-in\n")));
    }

    public static void main(String[] jars) throws IOException {
        Console host = new Console(new File("."), System.out::println);
        for (String jar : jars) {
            host.load(new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}, Console.class.getClassLoader()));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!host.stopped && (line = in.readLine()) != null) {
            host.run(line);
        }
        if (!host.stopped) {
            host.run("stop");
        }
    }

    public Server getServer() {
        return server;
    }

    /** Loads and enables the plug-in whose plugin.yml the class loader finds. */
    public JavaPlugin load(ClassLoader loader) throws IOException {
        URL yml = loader.getResource("plugin.yml");
        if (yml == null) {
            throw new IOException("No plugin.yml found");
        }
        PluginDescriptionFile description;
        try (Reader reader = new InputStreamReader(yml.openStream(), StandardCharsets.UTF_8)) {
            description = new PluginDescriptionFile(reader);
        }
        try {
            JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                    .getDeclaredConstructor().newInstance();
            enable(plugin, description);
            return plugin;
        } catch (ReflectiveOperationException e) {
            throw new IOException("Cannot create " + description.getMain(), e);
        }
    }

    private void enable(JavaPlugin plugin, PluginDescriptionFile description) {
        plugin.init(description, new File(server.getFolder(), "plugins/" + description.getName()));
        server.getPluginManager().enablePlugin(plugin);
    }

    /** Runs one console line and returns what it printed. */
    public List<String> run(String line) {
        int start = printed.size();
        String text = line.stripLeading(); // a trailing space stays: `tab` completes an empty last argument
        if (!text.isBlank() && !text.startsWith("#")) {
            String[] words = text.split(" +");
            try {
                verb(words[0].toLowerCase(Locale.ROOT), words, text);
            } catch (RuntimeException e) {
                server.fail("running '" + text + "'", e);
            }
        }
        return new ArrayList<>(printed.subList(start, printed.size()));
    }

    private void verb(String verb, String[] w, String text) {
        PluginManager plugins = server.getPluginManager();
        World world = server.getWorlds().get(0);
        switch (verb) {
            case "join" -> {
                if (server.getPlayersByName().containsKey(w[1])) {
                    throw new IllegalArgumentException(w[1] + " is online already");
                }
                // Joining fires no PlayerJoinEvent here, unlike the server, so listeners first see
                // the player through later events.
                server.getPlayersByName().put(w[1], new Player(w[1], w.length > 2 && w[2].equals("op"), world.getSpawnLocation()));
            }
            case "quit" -> {
                Player player = player(w[1]);
                plugins.callEvent(new PlayerQuitEvent(player));
                server.getPlayersByName().remove(player.getName());
                player.setOnline(false);
            }
            case "as" -> dispatch(player(w[1]), rest(text, 2), false);
            case "console" -> dispatch(console, rest(text, 1), false);
            case "tab" -> dispatch(player(w[1]), rest(text, 2), true);
            case "tp" -> player(w[1]).teleport(new Location(world, num(w[2]), num(w[3]), num(w[4]),
                    w.length > 5 ? (float) num(w[5]) : 0f, w.length > 6 ? (float) num(w[6]) : 0f));
            case "setblock" -> block(world, w, 1).setBlockData(Bukkit.createBlockData(w[4]), false);
            case "block" -> server.print("[block] " + block(world, w, 1).getBlockData().getAsString());
            case "give" -> player(w[1]).getInventory().addItem(
                    new ItemStack(Material.valueOf(w[2].toUpperCase(Locale.ROOT)), w.length > 3 ? Integer.parseInt(w[3]) : 1));
            case "hold" -> player(w[1]).getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
            case "place" -> place(player(w[1]), block(world, w, 2));
            case "break" -> {
                Block block = block(world, w, 2);
                BlockBreakEvent event = new BlockBreakEvent(block, player(w[1]));
                plugins.callEvent(event);
                if (!event.isCancelled()) {
                    // The block becomes air with no items dropped, unlike the server, which drops
                    // the block's items after an uncancelled break in survival.
                    block.setType(Material.AIR, true);
                }
            }
            case "damage" -> damage(player(w[1]), num(w[2]), w.length > 3
                    ? EntityDamageEvent.DamageCause.valueOf(w[3].toUpperCase(Locale.ROOT)) : EntityDamageEvent.DamageCause.CUSTOM);
            case "interact" -> {
                Player player = player(w[1]);
                Entity target = world.getEntities().stream()
                        .filter(entity -> entity.getEntityId() == Integer.parseInt(w[2])).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("No entity " + w[2]));
                plugins.callEvent(new PlayerInteractEntityEvent(player, target, EquipmentSlot.HAND));
                plugins.callEvent(new PlayerInteractEntityEvent(player, target, EquipmentSlot.OFF_HAND));
            }
            case "use" -> {
                Player player = player(w[1]);
                plugins.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR,
                        player.getInventory().getItem(EquipmentSlot.HAND), EquipmentSlot.HAND));
            }
            case "drink" -> drink(player(w[1]));
            case "pearl" -> {
                Player player = player(w[1]);
                Location to = new Location(world, num(w[2]), num(w[3]), num(w[4]));
                PlayerTeleportEvent event = new PlayerTeleportEvent(player, to, PlayerTeleportEvent.TeleportCause.ENDER_PEARL);
                plugins.callEvent(event);
                if (!event.isCancelled()) {
                    player.teleport(to);
                }
            }
            case "click" -> click(player(w[1]), Integer.parseInt(w[2]));
            case "drag" -> plugins.callEvent(new InventoryDragEvent(menu(player(w[1]))));
            case "tick" -> {
                for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) {
                    server.tick();
                }
            }
            case "show" -> show(player(w[1]));
            case "entities" -> {
                for (Entity entity : world.getEntities()) {
                    Location at = entity.getLocation();
                    server.print("[entity] #" + entity.getEntityId() + " " + entity.getClass().getSimpleName() + " "
                            + at.getBlockX() + " " + at.getBlockY() + " " + at.getBlockZ() + entity.describe());
                }
            }
            case "papi" -> server.print("[papi] " + PlaceholderAPI.setPlaceholders(player(w[1]), rest(text, 2)));
            case "stop" -> {
                List<JavaPlugin> loaded = plugins.getPlugins();
                for (int i = loaded.size() - 1; i >= 0; i--) {
                    plugins.disablePlugin(loaded.get(i));
                }
                stopped = true;
            }
            default -> server.print("[host] unknown verb " + verb);
        }
    }

    /** The text after the first n words. */
    private static String rest(String text, int words) {
        String[] parts = text.split(" +", words + 1);
        return parts.length > words ? parts[words] : "";
    }

    private static double num(String text) {
        return Double.parseDouble(text);
    }

    private Player player(String name) {
        Player player = server.getPlayersByName().get(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private static Block block(World world, String[] w, int from) {
        return world.getBlockAt(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    private static Inventory menu(Player player) {
        if (player.getOpenInventory() == null) {
            throw new IllegalArgumentException(player.getName() + " has no menu open");
        }
        return player.getOpenInventory();
    }

    /** A typed command line; for completion, a trailing space means an empty last argument. */
    private void dispatch(CommandSender sender, String line, boolean complete) {
        String[] parts = line.split(" ", complete ? -1 : 0);
        PluginCommand command = server.getPluginManager().getCommand(parts[0]);
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else if (!complete) {
            command.getExecutor().onCommand(sender, command, parts[0], args);
        } else if (args.length > 0 && command.getTabCompleter() != null) {
            server.print("[" + sender.getName() + " tab] "
                    + String.join(" ", command.getTabCompleter().onTabComplete(sender, command, parts[0], args)));
        }
    }

    /** The held block is set, then taken back if the event is cancelled; else one item is used. */
    private void place(Player player, Block block) {
        PlayerInventory inventory = player.getInventory();
        ItemStack held = inventory.getItem(EquipmentSlot.HAND);
        if (held == null || !held.getType().isBlock()) {
            throw new IllegalArgumentException(player.getName() + " holds no block");
        }
        BlockState replaced = block.getState();
        block.setType(held.getType(), true);
        BlockPlaceEvent event = new BlockPlaceEvent(block, replaced, player);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            block.setBlockData(replaced.getBlockData(), true);
        } else {
            held.setAmount(held.getAmount() - 1);
            inventory.setItem(EquipmentSlot.HAND, held.getAmount() > 0 ? held : null);
        }
    }

    /** Health drops unless cancelled; at 0 the player respawns at the world spawn with full health. */
    private void damage(Player player, double amount, EntityDamageEvent.DamageCause cause) {
        EntityDamageEvent event = new EntityDamageEvent(player, cause, amount);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        if (player.getHealth() - amount > 0) {
            player.setHealth(player.getHealth() - amount);
        } else {
            server.print("[host] " + player.getName() + " died");
            player.setHealth(20.0);
            player.teleport(player.getWorld().getSpawnLocation());
        }
    }

    private void drink(Player player) {
        PlayerInventory inventory = player.getInventory();
        ItemStack held = inventory.getItem(EquipmentSlot.HAND);
        if (held == null || held.getType() != Material.POTION) {
            throw new IllegalArgumentException(player.getName() + " holds no potion");
        }
        PlayerItemConsumeEvent event = new PlayerItemConsumeEvent(player, held);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            // Only custom effects are applied, unlike the server, which also applies the effects
            // of the potion's base type.
            if (held.getItemMeta() instanceof PotionMeta meta) {
                for (PotionEffect effect : meta.getCustomEffects()) {
                    player.addPotionEffect(effect);
                }
            }
            inventory.setItem(EquipmentSlot.HAND, new ItemStack(Material.GLASS_BOTTLE));
        }
    }

    /** Unless cancelled, a click on a menu slot takes its item into the player's inventory. */
    private void click(Player player, int raw) {
        Inventory menu = menu(player);
        InventoryClickEvent event = new InventoryClickEvent(player, menu, raw);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled() && raw >= 0 && raw < menu.getSize() && menu.getItem(raw) != null) {
            // The item goes straight into the player's inventory, unlike the server, where a plain
            // click puts it on the cursor.
            player.getInventory().addItem(menu.getItem(raw));
            menu.setItem(raw, null);
        }
    }

    private void show(Player player) {
        server.print("[show] " + player.status());
        PlayerInventory inventory = player.getInventory();
        server.print("[show] held slot " + inventory.getHeldItemSlot());
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) {
                server.print("[show] slot " + slot + ": " + inventory.getItem(slot));
            }
        }
        Inventory menu = player.getOpenInventory();
        if (menu != null) {
            server.print("[show] menu \"" + menu.getTitle() + "\"");
            for (int slot = 0; slot < menu.getSize(); slot++) {
                if (menu.getItem(slot) != null) {
                    server.print("[show] menu slot " + slot + ": " + menu.getItem(slot));
                }
            }
        }
        for (String line : player.getScoreboard().getSidebar()) {
            server.print("[show] sidebar " + line);
        }
    }
}
