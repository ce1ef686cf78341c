package cz.valbenor.hrdaBedwars.game;

import org.bukkit.Location;
import org.bukkit.block.data.BlockData;

/** Uložení a obnovení bloku (např. polovina postele). */
public record BlockSnapshot(Location location, BlockData data) {}
