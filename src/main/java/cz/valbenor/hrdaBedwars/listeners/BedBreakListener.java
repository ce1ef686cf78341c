/*
 * Handles team beds in a running game. When an arena player breaks a block of a team's living bed,
 * the break is cancelled. A member's own bed stays and the member gets a message. An enemy bed is
 * marked dead and removed, announced to the arena with a sound, shown as a title to that team's
 * members still in the arena, and followed by a scoreboard refresh.
 */
package cz.valbenor.hrdaBedwars.listeners;

import cz.valbenor.hrdaBedwars.HrdaBedwars;
import cz.valbenor.hrdaBedwars.game.GameArena;
import cz.valbenor.hrdaBedwars.game.GameState;
import cz.valbenor.hrdaBedwars.game.GameTeam;
import cz.valbenor.hrdaBedwars.lang.LangManager;

import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

public class BedBreakListener implements Listener {

    private final HrdaBedwars plugin;
    private final LangManager lang;

    public BedBreakListener(HrdaBedwars plugin) {
        this.plugin = plugin;
        this.lang = plugin.getLangManager();
    }

    @EventHandler(ignoreCancelled = true)
    public void onBedBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        GameArena arena = plugin.getArenaManager().getArenaByPlayer(player);
        // Players in no arena, and arenas outside the INGAME state, are left to the other
        // listeners.
        if (arena == null || arena.getState() != GameState.INGAME) {
            return;
        }
        Block block = event.getBlock();
        for (GameTeam team : arena.getTeams()) {
            // A block placed where a destroyed bed stood is an ordinary placed block.
            if (!team.isBedAlive() || !team.isBedBlock(block)) {
                continue;
            }
            // Cancelled in both cases: the own bed stays, and an enemy bed is removed below
            // without dropping an item.
            event.setCancelled(true);
            if (team.isMember(player)) {
                lang.send(player, "game.bed.own-bed");
                return;
            }
            // Once the bed is marked dead, a fatal hit in PlayerListener eliminates the team's
            // members instead of starting a respawn.
            team.setBedAlive(false);
            team.removeBed();
            arena.broadcastKey("game.bed.destroyed", "{team}", team.getName(), "{player}", player.getName());
            arena.broadcastSound(Sound.ENTITY_ENDER_DRAGON_GROWL);
            for (Player member : team.getOnlineMembers()) {
                // Members who are online but no longer in this arena get no title.
                if (!arena.hasPlayer(member)) {
                    continue;
                }
                // The last three arguments are the fade-in, stay and fade-out times in ticks, so
                // the title lasts four seconds in all.
                member.sendTitle(lang.get("game.bed.destroyed-title"),
                        lang.get("game.bed.destroyed-subtitle", "{player}", player.getName()), 10, 60, 10);
            }
            arena.updateScoreboard();
            return;
        }
    }
}
