/*
 * Enforces the building rules for players in arenas. Building needs a running game and a player
 * who is not eliminated. A placed block must lie inside the arena region and is recorded together
 * with the state it replaced. Only recorded blocks may be broken. Placed TNT is replaced at once
 * by a tagged primed TNT. Players in no arena are not restricted.
 */
package cz.valbenor.hrdaBedwars.listeners;

import cz.valbenor.hrdaBedwars.HrdaBedwars;
import cz.valbenor.hrdaBedwars.game.GameArena;
import cz.valbenor.hrdaBedwars.game.GameState;
import cz.valbenor.hrdaBedwars.game.GameTeam;
import cz.valbenor.hrdaBedwars.lang.LangManager;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.persistence.PersistentDataType;

public class BlockListener implements Listener {

    private final HrdaBedwars plugin;
    private final LangManager lang;

    public BlockListener(HrdaBedwars plugin) {
        this.plugin = plugin;
        this.lang = plugin.getLangManager();
    }

    /**
     * Aréna, ve které hráč staví. Mimo arénu null; hráč v aréně, kde hra neběží, nebo vyřazený
     * hráč stavět nesmí: událost se zruší a vrátí se také null.
     */
    private GameArena building(Player player, Cancellable event) {
        GameArena arena = plugin.getArenaManager().getArenaByPlayer(player);
        // For a player in no arena, the null return leaves the event untouched. Otherwise null
        // comes with a cancelled event, and callers just return.
        if (arena != null && (arena.getState() != GameState.INGAME || arena.isEliminated(player))) {
            event.setCancelled(true);
            return null;
        }
        return arena;
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        GameArena arena = building(player, event);
        if (arena == null) {
            return;
        }
        Block block = event.getBlock();
        // The region check comes before the block is recorded, so a refused block never enters the
        // restore list.
        if (!arena.isInsideRegion(block.getLocation())) {
            event.setCancelled(true);
            lang.send(player, "game.build.outside-region");
            return;
        }
        // The replaced state is what GameArena restores when the game is over.
        arena.addPlacedBlock(block, event.getBlockReplacedState().getBlockData());

        // Položené TNT se okamžitě zapálí. The tag lets SpecialItemListener limit its blast like a
        // fireball's.
        if (block.getType() == Material.TNT) {
            // The TNT block stays in the placed list, so the restore still writes back what it
            // replaced. Passing false clears the block without a physics update. The primed TNT is
            // centred by adding 0.5 on x and z.
            block.setType(Material.AIR, false);
            // The tag is set in the spawn callback, before the entity enters the world, so it is
            // never present untagged.
            block.getWorld().spawn(block.getLocation().add(0.5, 0.0, 0.5), TNTPrimed.class, tnt ->
                    tnt.getPersistentDataContainer().set(plugin.getExplosiveKey(), PersistentDataType.BYTE, (byte) 1));
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        GameArena arena = building(player, event);
        if (arena == null) {
            return;
        }
        Block block = event.getBlock();
        // Standing beds are handled by BedBreakListener.
        for (GameTeam team : arena.getTeams()) {
            if (team.isBedAlive() && team.isBedBlock(block)) {
                // The event is left as it is, so this listener does not cancel a living bed block.
                return;
            }
        }
        // Only blocks placed during the game can be broken; the map stays intact.
        if (!arena.isPlacedBlock(block)) {
            // A test confirms that a block placed with a server command during the game is refused
            // as well.
            event.setCancelled(true);
            lang.send(player, "game.build.not-placed");
        }
    }
}
