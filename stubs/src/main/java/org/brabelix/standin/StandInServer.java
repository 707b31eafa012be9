// Stand-in for a Minecraft server, which can't be had here: loads one plug-in from its plugin.yml,
// reads console lines from standard input and prints what reaches people.
package org.brabelix.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements Server, PluginManager {
    private final Map<String, Player> players = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();

    /** Runs the plug-in in the jar (or classes folder) args[0] until "stop" or the end of input. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        Bukkit.setServer(server);
        URLClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()},
                StandInServer.class.getClassLoader());
        Map<String, Object> description = new Yaml().load(loader.findResource("plugin.yml").openStream());
        @SuppressWarnings("unchecked")
        Map<String, Map<String, String>> commands = (Map<String, Map<String, String>>) description.get("commands");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        plugin.onEnable();
        CommandSender console = System.out::println;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("join")) {
                Player player = new OnlinePlayer(words[1]);
                server.players.put(words[1].toLowerCase(), player);
                server.fire(new PlayerLoginEvent(player));
            } else if (words[0].equals("world")) {
                Player player = server.getPlayer(words[1]);
                if (player != null) {
                    server.fire(new PlayerChangedWorldEvent(player));
                }
            } else if (!commands.containsKey(words[0])) {
                console.sendMessage("Unknown command");
            } else if (!plugin.onCommand(console, new Command(words[0]), words[0],
                    Arrays.copyOfRange(words, 1, words.length))) {
                console.sendMessage(commands.get(words[0]).get("usage"));
            }
        }
        plugin.onDisable();
    }

    public Player getPlayer(String name) {
        return players.get(name.toLowerCase());
    }

    public PluginManager getPluginManager() {
        return this;
    }

    /**
     * The plugin argument is ignored here, whereas Bukkit ties each registered listener to the
     * plug-in that registered it.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.add(listener);
    }

    private void fire(Object event) throws Exception {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            }
        }
    }

    /** An online player, who stands at 0 64 0 and sees effects and messages on the console. */
    private static final class OnlinePlayer implements Player {
        private final String name;

        OnlinePlayer(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Every player stands at the fixed point 0 64 0 in this stub, unlike a Bukkit player,
         * whose location follows where the player actually is.
         */
        public Location getLocation() {
            return new Location(0, 64, 0);
        }

        public void playEffect(Location location, Effect effect, int data) {
            System.out.println(name + " gets " + effect + " " + data + " at " + location);
        }

        public void sendMessage(String message) {
            System.out.println(message);
        }
    }
}
