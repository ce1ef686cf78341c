// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/** A player placed a block; it already stands and is taken back when the event is cancelled. */
public class BlockPlaceEvent extends Event implements Cancellable {

    private final Block block;
    private final BlockState replaced;
    private final Player player;

    public BlockPlaceEvent(Block block, BlockState replaced, Player player) {
        this.block = block;
        this.replaced = replaced;
        this.player = player;
    }

    public Block getBlock() {
        return block;
    }

    public BlockState getBlockReplacedState() {
        return replaced;
    }

    public Player getPlayer() {
        return player;
    }
}
