/*
 * One run moves every generator of the arena forward by a second and then ticks the arena's team
 * effects, in that order. How often it runs depends on where the task is scheduled.
 */
package cz.valbenor.hrdaBedwars.generators;

import cz.valbenor.hrdaBedwars.game.GameArena;

import org.bukkit.scheduler.BukkitRunnable;

/**
 * Sekundový tik běžící hry: generátory arény, pak regen na základně a pasti.
 */
public class GeneratorTask extends BukkitRunnable {

    private final GameArena arena;

    public GeneratorTask(GameArena arena) {
        this.arena = arena;
    }

    @Override
    public void run() {
        for (ItemGenerator generator : arena.getGenerators()) {
            generator.tick();
        }
        arena.tickTeamEffects();
    }
}
