// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** The loaded plug-ins, their commands and permissions, and the event handlers they registered. */
public class PluginManager {

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler spec) {
    }

    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    /** Registers a plug-in with the commands and permissions of its plugin.yml, then enables it. */
    public void enablePlugin(JavaPlugin plugin) {
        plugins.put(plugin.getName(), plugin);
        for (String name : plugin.getDescription().getCommandNames()) {
            commands.put(name.toLowerCase(Locale.ROOT), new PluginCommand(name, plugin));
        }
        permissionDefaults.putAll(plugin.getDescription().getPermissionDefaults());
        try {
            plugin.setEnabled(true);
        } catch (RuntimeException | LinkageError e) {
            Bukkit.getServer().fail("enabling " + plugin.getName(), e);
            disablePlugin(plugin);
        }
    }

    public void disablePlugin(Plugin plugin) {
        // Only the enabled flag changes here; Bukkit also unregisters the plug-in's listeners and
        // cancels its tasks, while this stub's callEvent merely skips its handlers.
        if (plugin instanceof JavaPlugin java && java.isEnabled()) {
            java.setEnabled(false);
        }
    }

    public boolean isPluginEnabled(String name) {
        Plugin plugin = plugins.get(name);
        return plugin != null && plugin.isEnabled();
    }

    public List<JavaPlugin> getPlugins() {
        return new ArrayList<>(plugins.values());
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /** What a player who is not an op has: "true" and "not op" permissions. */
    public boolean isPermittedByDefault(String permission) {
        String value = permissionDefaults.getOrDefault(permission, "false").toLowerCase(Locale.ROOT);
        return value.equals("true") || value.equals("not op") || value.equals("!op");
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only methods declared on the listener's own class are scanned; Bukkit also picks up
        // inherited public handler methods.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler spec = method.getAnnotation(EventHandler.class);
            if (spec != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new Handler(plugin, listener, method, spec));
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.spec().priority()));
    }

    /** Runs the handlers for the event by priority, skipping cancelled events where they ask to. */
    public void callEvent(Event event) {
        for (Handler handler : new ArrayList<>(handlers)) {
            if (!handler.plugin().isEnabled() || !handler.method().getParameterTypes()[0].isInstance(event)
                    || (handler.spec().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled())) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                Bukkit.getServer().fail("passing " + event.getClass().getSimpleName() + " to " + handler.plugin().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
