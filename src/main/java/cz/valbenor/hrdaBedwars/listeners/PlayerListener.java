/*
 * Keeps the players' arena state in step with server events. Quitting removes a player from their
 * arena. Damage to an arena player is cancelled outside live play. When it would be fatal, the
 * damage is replaced by the arena's respawn or elimination, so players never die in an arena.
 */
package cz.valbenor.hrdaBedwars.listeners;

import cz.valbenor.hrdaBedwars.HrdaBedwars;
import cz.valbenor.hrdaBedwars.game.GameArena;
import cz.valbenor.hrdaBedwars.game.GameState;
import cz.valbenor.hrdaBedwars.game.GameTeam;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {

    private final HrdaBedwars plugin;

    public PlayerListener(HrdaBedwars plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Leaving the server counts as leaving the arena, so the game can go on without the player.
        Player player = event.getPlayer();
        GameArena arena = plugin.getArenaManager().getArenaByPlayer(player);
        if (arena != null) {
            arena.removePlayer(player);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        GameArena arena = plugin.getArenaManager().getArenaByPlayer(player);
        if (arena == null) {
            return;
        }

        // No damage in the lobby, at the end of a game, or to eliminated and respawning players.
        if (arena.getState() != GameState.INGAME || arena.isEliminated(player)
                || player.getGameMode() != GameMode.SURVIVAL) {
            event.setCancelled(true);
            return;
        }
        // getFinalDamage is the damage after reductions. At 15 health a final damage of 5 leaves
        // 10, so the hit goes through, while 20 would leave -5 and is handled below.
        if (player.getHealth() - event.getFinalDamage() > 0) {
            return;
        }

        // Fatal damage never kills: the player stays alive with the inventory as it was, and the
        // arena decides between a respawn (bed standing) and elimination.
        event.setCancelled(true);
        GameTeam team = arena.getPlayerTeam(player);
        // A player with no team, or whose team's bed is gone, is eliminated.
        if (team != null && team.isBedAlive()) {
            // Spectator at once, so a second fatal hit in the same tick is cancelled above.
            player.setGameMode(GameMode.SPECTATOR);
            arena.startRespawn(player);
        } else {
            arena.eliminate(player);
        }
    }
}
