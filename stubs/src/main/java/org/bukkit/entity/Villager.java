// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit.entity;

import org.bukkit.Location;

/** A villager; it never moves here, so the AI and collision flags are only kept. */
public class Villager extends Entity {

    /**
     * Two professions only; Bukkit's Villager.Profession has many more.
     */
    public enum Profession { NITWIT, LIBRARIAN }

    private Profession profession;
    private boolean ai = true;
    private boolean invulnerable;
    private boolean silent;
    private boolean collidable = true;
    private boolean removeWhenFarAway = true;

    public Villager(Location location) {
        super(location);
    }

    public void setProfession(Profession profession) {
        this.profession = profession;
    }

    public void setAI(boolean ai) {
        this.ai = ai;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setCollidable(boolean collidable) {
        this.collidable = collidable;
    }

    public void setRemoveWhenFarAway(boolean remove) {
        this.removeWhenFarAway = remove;
    }

    @Override
    public String describe() {
        return super.describe() + " " + profession + (ai ? "" : " noAI") + (invulnerable ? " invulnerable" : "")
                + (silent ? " silent" : "") + (collidable ? "" : " noCollide") + (removeWhenFarAway ? "" : " persistent");
    }
}
