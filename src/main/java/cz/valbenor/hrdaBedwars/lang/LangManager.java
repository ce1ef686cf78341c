/*
 * Loads the player-facing texts from lang.yml in the data folder and copies the bundled file there
 * on first run. The bundled copy is set as defaults, so keys missing on disk still resolve. get
 * and getList first translate &-colour codes and then substitute placeholder pairs, and send and
 * sendList deliver the result. The constructor calls reload, so texts is set before any lookup.
 */
package cz.valbenor.hrdaBedwars.lang;

import cz.valbenor.hrdaBedwars.HrdaBedwars;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Texty pluginu z lang.yml v datové složce; chybějící klíče doplní přibalený lang.yml.
 */
public class LangManager {

    private static final String FILE = "lang.yml";

    private final HrdaBedwars plugin;
    /**
     * Replaced as a whole on every reload; the defaults attached to it answer keys that are absent
     * from the disk file.
     */
    private YamlConfiguration texts;

    public LangManager(HrdaBedwars plugin) {
        this.plugin = plugin;
        reload();
    }

    /** Znovu načte lang.yml z disku (při prvním spuštění ho zapíše). */
    public void reload() {
        File file = new File(plugin.getDataFolder(), FILE);
        if (!file.exists()) {
            // Passing false never overwrites a file, and here the call only runs when the file is
            // absent.
            plugin.saveResource(FILE, false);
        }
        texts = YamlConfiguration.loadConfiguration(file);
        InputStream bundled = plugin.getResource(FILE);
        if (bundled != null) {
            texts.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(bundled, StandardCharsets.UTF_8)));
        }
    }

    /**
     * Text klíče s přeloženými &amp;-kódy barev a dosazenými dvojicemi placeholderů
     * ("{arena}", hodnota). Neznámý klíč vrátí sám sebe, aby byla mezera vidět.
     */
    public String get(String key, String... placeholders) {
        String text = texts.getString(key);
        // null means the key is found neither in the disk file nor in the bundled defaults.
        return text == null ? key : format(text, placeholders);
    }

    /** Řádky seznamového klíče; prostý řetězec je jeden řádek. */
    public List<String> getList(String key, String... placeholders) {
        if (!texts.isList(key)) {
            // A missing key also lands here and comes back as one line that holds the key.
            return List.of(get(key, placeholders));
        }
        List<String> lines = new ArrayList<>();
        for (String line : texts.getStringList(key)) {
            lines.add(format(line, placeholders));
        }
        return lines;
    }

    public void send(CommandSender receiver, String key, String... placeholders) {
        receiver.sendMessage(get(key, placeholders));
    }

    public void sendList(CommandSender receiver, String key, String... placeholders) {
        for (String line : getList(key, placeholders)) {
            receiver.sendMessage(line);
        }
    }

    private String format(String text, String... placeholders) {
        // Codes are translated before the values go in, so a player name keeps its '&'.
        text = ChatColor.translateAlternateColorCodes('&', text);
        // Placeholders come as (name, value) pairs, and the i + 1 < length bound ignores a
        // trailing unpaired name, so three arguments use only the first pair. The pairs are
        // applied in order, so a value that contains a later placeholder name is replaced as well.
        for (int i = 0; i + 1 < placeholders.length; i += 2) {
            text = text.replace(placeholders[i], placeholders[i + 1]);
        }
        return text;
    }
}
