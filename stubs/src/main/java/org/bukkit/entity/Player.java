// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;

/** A connected player. What the server sends the player is printed on the console. */
public class Player extends HumanEntity implements CommandSender, OfflinePlayer {

    private final String name;
    private final boolean op;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final Map<Material, Integer> cooldowns = new EnumMap<>(Material.class);
    private GameMode gameMode = GameMode.SURVIVAL;
    private double health = 20.0;
    private int foodLevel = 20;
    private float saturation = 5.0f;
    private float exp;
    private int level;
    private int fireTicks;
    private float fallDistance;
    private boolean allowFlight;
    private boolean flying;
    private boolean online = true;
    private Scoreboard scoreboard;
    private Inventory openInventory;

    /** Offline-mode identity: the same name always gets the same id. */
    public Player(String name, boolean op, Location location) {
        super(location, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
        this.op = op;
        this.scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /** Ops have every permission; everyone else gets the defaults the plugin.yml files declare. */
    @Override
    public boolean hasPermission(String permission) {
        // Here an op passes every check, even for a node declared default false, which Bukkit
        // denies to ops.
        return op || Bukkit.getPluginManager().isPermittedByDefault(permission);
    }

    @Override
    public void sendMessage(String message) {
        // Only printed on the console, with the name in front; Bukkit sends it to the player's
        // client.
        Bukkit.getServer().print("[" + name + "] " + message);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        Bukkit.getServer().print("[" + name + " title] " + title + " | " + subtitle);
    }

    public void playSound(Location at, Sound sound, float volume, float pitch) {
        Bukkit.getServer().print("[" + name + " sound] " + sound);
    }

    public boolean teleport(Location to) {
        // Moves at once and always returns true; Bukkit fires a PlayerTeleportEvent first and
        // returns false when it is cancelled.
        location = to.clone();
        return true;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public void updateInventory() {
        // The console shows the inventory as it is; nothing to resend.
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        // The upper bound is fixed at 20 here; Bukkit checks against the player's maximum health,
        // which can be changed.
        if (health < 0 || health > 20) {
            throw new IllegalArgumentException("Health must be between 0 and 20, not " + health);
        }
        this.health = health;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public void setExp(float exp) {
        this.exp = exp;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setFireTicks(int ticks) {
        this.fireTicks = ticks;
    }

    public void setFallDistance(float distance) {
        this.fallDistance = distance;
    }

    public void setAllowFlight(boolean allow) {
        this.allowFlight = allow;
    }

    public void setFlying(boolean flying) {
        this.flying = flying;
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    /** A stronger or longer effect of the same type replaces the one the player has. */
    public boolean addPotionEffect(PotionEffect effect) {
        PotionEffect old = effects.get(effect.getType());
        if (old == null || effect.getAmplifier() > old.getAmplifier()
                || (effect.getAmplifier() == old.getAmplifier()
                && (effect.getDuration() < 0 || (old.getDuration() >= 0 && effect.getDuration() >= old.getDuration())))) {
            effects.put(effect.getType(), effect);
        }
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    public boolean hasCooldown(Material material) {
        return cooldowns.containsKey(material);
    }

    public void setCooldown(Material material, int ticks) {
        if (ticks > 0) {
            cooldowns.put(material, ticks);
        } else {
            cooldowns.remove(material);
        }
    }

    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    /**
     * Null when no menu is open; Bukkit returns an InventoryView, never null.
     */
    public Inventory getOpenInventory() {
        return openInventory;
    }

    /**
     * Only records the menu; Bukkit also fires InventoryOpenEvent and shows the menu to the
     * client.
     */
    public void openInventory(Inventory menu) {
        this.openInventory = menu;
    }

    public void closeInventory() {
        this.openInventory = null;
    }

    private Location eye() {
        return getLocation().add(0, 1.62, 0);
    }

    /** The first non-AIR block on the line of sight, within the distance; else null. */
    public Block getTargetBlockExact(int maxDistance) {
        // Samples a point every 0.05 blocks (maxDistance 5 gives 101 points) and stops at any
        // non-AIR block, fluids included; Bukkit traces exact collision shapes and ignores fluids.
        Location at = eye();
        double yaw = Math.toRadians(at.getYaw());
        double pitch = Math.toRadians(at.getPitch());
        double dx = -Math.sin(yaw) * Math.cos(pitch) * 0.05;
        double dy = -Math.sin(pitch) * 0.05;
        double dz = Math.cos(yaw) * Math.cos(pitch) * 0.05;
        for (int i = 0; i <= maxDistance * 20; i++) {
            Block block = at.getBlock();
            if (!block.getType().isAir()) {
                return block;
            }
            at.add(dx, dy, dz);
        }
        return null;
    }

    /** Launches a fireball from the player's eyes the way the player looks. */
    public <T extends Entity> T launchProjectile(Class<? extends T> type) {
        return getWorld().spawn(eye(), type, null);
    }

    /** One tick: cooldowns and potion effects count down. */
    @Override
    public void tick() {
        cooldowns.replaceAll((material, ticks) -> ticks - 1);
        cooldowns.values().removeIf(ticks -> ticks <= 0);
        effects.replaceAll((type, effect) -> effect.getDuration() < 0 ? effect
                : new PotionEffect(type, effect.getDuration() - 1, effect.getAmplifier()));
        effects.values().removeIf(effect -> effect.getDuration() == 0);
    }

    @Override
    public String describe() {
        return "";
    }

    /** What the console's "show" prints about the player itself. */
    public String status() {
        return name + " at " + location + " " + gameMode + " health " + health + " food " + foodLevel
                + " effects " + effects.values() + " cooldowns " + cooldowns
                + (allowFlight || flying ? " flying" : "") + (fireTicks > 0 ? " burning" : "")
                + " saturation " + saturation + " exp " + exp + " level " + level + " fall " + fallDistance;
    }
}
