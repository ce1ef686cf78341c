// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit;

/** Colour codes: the section sign followed by one code character. */
public final class ChatColor {

    private static final String CODES = "0123456789abcdefklmnorxABCDEFKLMNORX";

    private ChatColor() {
    }

    public static String translateAlternateColorCodes(char alternate, String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == alternate && CODES.indexOf(chars[i + 1]) >= 0) {
                chars[i] = '\u00a7';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }

    public static String stripColor(String text) {
        // Strips lowercase codes only; Bukkit ignores case and strips uppercase ones too.
        return text == null ? null : text.replaceAll("\u00a7[0-9a-fk-orx]", "");
    }
}
