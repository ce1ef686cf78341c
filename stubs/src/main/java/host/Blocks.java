// Stand-in server host (stubs/): block data of the stand-in world; not the real server.
package host;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Bed;

/** Block data values and their string form, e.g. {@code minecraft:red_bed[facing=north,part=head]}. */
public final class Blocks {

    private Blocks() {
    }

    record Plain(Material getMaterial) implements BlockData {
        @Override
        public String getAsString() {
            return "minecraft:" + getMaterial.name().toLowerCase(Locale.ROOT);
        }
    }

    record BedHalf(Material getMaterial, BlockFace getFacing, Part getPart) implements Bed {
        @Override
        public String getAsString() {
            // Unlike the server, whose bed string also lists occupied, this one has only facing
            // and part; an occupied state given to parse is dropped.
            return "minecraft:" + getMaterial.name().toLowerCase(Locale.ROOT) + "[facing="
                    + getFacing.name().toLowerCase(Locale.ROOT) + ",part=" + getPart.name().toLowerCase(Locale.ROOT) + "]";
        }
    }

    /** The default data of a material; a bed defaults to the foot half facing north. */
    public static BlockData of(Material material) {
        return Tag.BEDS.isTagged(material) ? new BedHalf(material, BlockFace.NORTH, Bed.Part.FOOT) : new Plain(material);
    }

    /** Parses "[minecraft:]name[key=value,...]"; unknown names or states throw IllegalArgumentException. */
    public static BlockData parse(String text) {
        String s = text.trim().toLowerCase(Locale.ROOT);
        if (s.startsWith("minecraft:")) {
            s = s.substring("minecraft:".length());
        }
        Map<String, String> states = new TreeMap<>();
        int open = s.indexOf('[');
        if (open >= 0) {
            if (!s.endsWith("]")) {
                throw new IllegalArgumentException("Bad block data: " + text);
            }
            for (String pair : s.substring(open + 1, s.length() - 1).split(",")) {
                String[] kv = pair.split("=", 2);
                if (kv.length != 2) {
                    throw new IllegalArgumentException("Bad block data: " + text);
                }
                states.put(kv[0].trim(), kv[1].trim());
            }
            s = s.substring(0, open);
        }
        Material material = Material.valueOf(s.toUpperCase(Locale.ROOT));
        BlockData data = of(material);
        if (data instanceof Bed bed) {
            BlockFace facing = BlockFace.valueOf(states.getOrDefault("facing", bed.getFacing().name()).toUpperCase(Locale.ROOT));
            Bed.Part part = Bed.Part.valueOf(states.getOrDefault("part", bed.getPart().name()).toUpperCase(Locale.ROOT));
            states.remove("facing");
            states.remove("part");
            states.remove("occupied");
            data = new BedHalf(material, facing, part);
        }
        // Any state on a non-bed block throws here, while the server accepts the states a block
        // really has.
        if (!states.isEmpty()) {
            throw new IllegalArgumentException("Unknown block states " + states.keySet() + " in " + text);
        }
        return data;
    }
}
