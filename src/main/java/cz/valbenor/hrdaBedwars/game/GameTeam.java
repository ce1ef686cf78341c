/*
 * Holds one team's state inside an arena: member UUIDs, the saved bed blocks, purchased team
 * upgrades, traps and per-player pickaxe levels. Bed snapshots let the bed be removed and later
 * restored from the stored block data. applyUpgrades reads the upgrade levels and enchants the
 * player's swords and armor and gives Haste, and reset clears members and all bought state while
 * keeping color, spawn point and bed blocks.
 */
package cz.valbenor.hrdaBedwars.game;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Herní tým uvnitř konkrétní arény – hráči, postel, upgrady a pasti.
 */
public class GameTeam {

    private final TeamColor color;
    /**
     * Insertion-ordered set, so members keep join order and a repeated add changes nothing.
     */
    private final Set<UUID> members = new LinkedHashSet<>();
    private final List<BlockSnapshot> bedBlocks = new ArrayList<>();
    /**
     * Per-player levels; players without an entry read as level 0.
     */
    private final Map<UUID, Integer> pickaxeLevels = new HashMap<>();

    private Location spawnPoint;
    private boolean active;
    /**
     * Starts true and is set back to true by reset.
     */
    private boolean bedAlive = true;

    // Týmové upgrady
    private int sharpnessLevel;   // Sharpness pro celý tým
    private int protectionLevel;  // Protection pro celý tým
    private int hasteLevel;       // Haste (0 = nekoupeno)
    private int forgeLevel;       // Forge (efektivita generátorů)
    private boolean healPool;     // Heal Pool
    private final List<TrapType> traps = new ArrayList<>();
    /**
     * Timestamp in milliseconds; 0 after reset.
     */
    private long trapCooldownUntil;

    public GameTeam(TeamColor color) {
        this.color = color;
    }

    // --- Základ ---

    public TeamColor getColor() {
        return color;
    }

    public String getName() {
        return color.getColoredName();
    }

    public Location getSpawnPoint() {
        return spawnPoint;
    }

    public void setSpawnPoint(Location spawnPoint) {
        this.spawnPoint = spawnPoint;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    // --- Hráči týmu ---

    public void addMember(Player player) {
        // Adding any member marks the team active, which is what the scoreboard uses to list it.
        members.add(player.getUniqueId());
        active = true;
    }

    public boolean isMember(Player player) {
        return members.contains(player.getUniqueId());
    }

    public Set<UUID> getMemberIds() {
        // Returns the live set, so changes by callers change membership.
        return members;
    }

    public int getMemberCount() {
        return members.size();
    }

    public List<Player> getOnlineMembers() {
        List<Player> list = new ArrayList<>();
        for (UUID id : members) {
            // Members whose UUID has no online player are skipped.
            Player p = Bukkit.getPlayer(id);
            if (p != null) list.add(p);
        }
        return list;
    }

    // --- Postel ---

    public List<BlockSnapshot> getBedBlocks() {
        return bedBlocks;
    }

    public boolean isBedAlive() {
        return bedAlive;
    }

    public void setBedAlive(boolean bedAlive) {
        this.bedAlive = bedAlive;
    }

    public boolean isBedBlock(Block block) {
        for (BlockSnapshot snap : bedBlocks) {
            Location l = snap.location();
            // Matches by world and block coordinates only, ignoring the fractional part of the
            // stored location.
            if (l.getWorld() != null && l.getWorld().equals(block.getWorld())
                    && l.getBlockX() == block.getX()
                    && l.getBlockY() == block.getY()
                    && l.getBlockZ() == block.getZ()) {
                return true;
            }
        }
        return false;
    }

    /** Obnoví bloky postele. */
    public void restoreBed() {
        for (BlockSnapshot snap : bedBlocks) {
            // Writes the saved block data with physics updates turned off.
            snap.location().getBlock().setBlockData(snap.data(), false);
        }
    }

    /** Odstraní bloky postele. */
    public void removeBed() {
        for (BlockSnapshot snap : bedBlocks) {
            // Sets each saved position to air without physics updates.
            snap.location().getBlock().setType(Material.AIR, false);
        }
    }

    // --- Upgrady ---

    public int getSharpnessLevel() { return sharpnessLevel; }
    public void setSharpnessLevel(int level) { this.sharpnessLevel = level; }

    public int getProtectionLevel() { return protectionLevel; }
    public void setProtectionLevel(int level) { this.protectionLevel = level; }

    public int getHasteLevel() { return hasteLevel; }
    public void setHasteLevel(int level) { this.hasteLevel = level; }

    public int getForgeLevel() { return forgeLevel; }
    public void setForgeLevel(int level) { this.forgeLevel = level; }

    /** Násobič rychlosti generátorů podle stupně Forge (1× až 3×). */
    public static double forgeMultiplier(int level) {
        // Levels 1 to 4 step by 0.5 from 1.5 to 3.0, e.g. level 2 gives 2.0; level 0 and any other
        // value give 1.0.
        return switch (level) {
            case 1 -> 1.5;
            case 2 -> 2.0;
            case 3 -> 2.5;
            case 4 -> 3.0;
            default -> 1.0;
        };
    }

    public double getForgeMultiplier() {
        return forgeMultiplier(forgeLevel);
    }

    public boolean hasHealPool() {
        return healPool;
    }

    public void setHealPool(boolean healPool) {
        this.healPool = healPool;
    }

    public List<TrapType> getTraps() {
        return traps;
    }

    public long getTrapCooldownUntil() {
        return trapCooldownUntil;
    }

    public void setTrapCooldownUntil(long millis) {
        this.trapCooldownUntil = millis;
    }

    /** Stupeň krumpáče hráče (0 = výchozí). */
    public int getPickaxeLevel(Player player) {
        return pickaxeLevels.getOrDefault(player.getUniqueId(), 0);
    }

    public void setPickaxeLevel(Player player, int level) {
        pickaxeLevels.put(player.getUniqueId(), level);
    }

    /** Aplikuje týmové upgrady na hráče. */
    public void applyUpgrades(Player player) {
        PlayerInventory inv = player.getInventory();
        if (sharpnessLevel > 0) {
            // Slots 0 to 35 cover the hotbar and main inventory; armor and offhand are not
            // included.
            for (int i = 0; i < 36; i++) {
                ItemStack item = inv.getItem(i);
                if (item != null && item.getType().name().endsWith("_SWORD")) {
                    item.addUnsafeEnchantment(Enchantment.SHARPNESS, sharpnessLevel);
                    // Written back into the slot so the enchanted stack is what the inventory
                    // holds.
                    inv.setItem(i, item);
                }
            }
        }
        if (protectionLevel > 0) {
            // Enchants the array copy and stores it back with setArmorContents; empty and air
            // pieces are skipped.
            ItemStack[] armor = inv.getArmorContents();
            for (ItemStack piece : armor) {
                if (piece != null && !piece.getType().isAir()) {
                    piece.addUnsafeEnchantment(Enchantment.PROTECTION, protectionLevel);
                }
            }
            inv.setArmorContents(armor);
        }
        if (hasteLevel > 0) {
            // Amplifier is level minus one, so level 1 gives Haste I; duration -1 means the effect
            // does not run out, with no particles and no icon.
            player.addPotionEffect(new PotionEffect(PotionEffectType.HASTE, -1, hasteLevel - 1, false, false));
        }
    }

    // --- Reset ---

    public void reset() {
        // Clears members, pickaxe levels, upgrades, traps and cooldown, and marks the bed alive
        // again.
        members.clear();
        pickaxeLevels.clear();
        active = false;
        bedAlive = true;
        sharpnessLevel = 0;
        protectionLevel = 0;
        hasteLevel = 0;
        forgeLevel = 0;
        healPool = false;
        traps.clear();
        trapCooldownUntil = 0L;
    }
}
