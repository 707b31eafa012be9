package org.brabelix.playmusiccommandplugin;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Hashtable;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plays a record effect to one player and remembers when that track should end, so overlapping
 * non-forced plays are skipped.
 */
public final class PlayMusicCommandPlugin extends JavaPlugin implements Listener {

    // Effect.RECORD_PLAY IDs
    private static int[] recordIDs = {0, 2256, 2257, 2258, 2259, 2260, 2261, 2262, 2263, 2264, 2265, 2266, 2267};

    // Names of the records
    private static String[] recordNames = {"Stop", "13", "Cat", "Blocks", "Chirp", "Far", "Mall", "Mellohi", "Stal", "Strad", "Ward", "11", "Wait"};

    // Lengths of the records (seconds)
    private static int[] recordLengths = {1, 178, 185, 345, 185, 174, 197, 96, 150, 188, 251, 71, 231};

    // Associates a player to the time they will stop playing music
    private Hashtable<String, Long> lastPlayEnds ;

    @Override
    public void onEnable() {
        lastPlayEnds = new Hashtable<String, Long>();
        getServer().getPluginManager().registerEvents(this, this);
        getLogger().info("PlayMusicCommandPlugin enabled");
    }

    @Override
    public void onDisable() {
        // Handlers still check for null after this.
        lastPlayEnds = null;
        getLogger().info("PlayMusicCommandPlugin disabled");
    }

    @EventHandler
    public void onPlayerLogin(PlayerLoginEvent event) {
        // Clears any pending end time so the next play is not blocked.
        resetPlayerMusic(event.getPlayer());
    }

    @EventHandler
    public void onPlayerChangedWorld(PlayerChangedWorldEvent event) {
        resetPlayerMusic(event.getPlayer());
    }

    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (cmd.getName().equalsIgnoreCase("playmusic")) {
            try {
                // Vars for command-line params
                String playerArg;
                String discNameArg;
                boolean forceStartArg = false;
                boolean hasLocationArgs = false;
                double xArg = 0.00;
                double yArg = 0.00;
                double zArg = 0.00;

                // Verify minimum command-line params are present
                if (args.length < 2)
                    return false;

                // Does one of the params tell us to force start the next track even if there is current music playing
                if (args.length > 2 && args[2].equalsIgnoreCase("forcestart")){
                // playmusic <player> <discname> forcestart [x] [y] [z]
                    forceStartArg = true;
                    playerArg = args[0];
                    discNameArg = args[1];
                    // All three coordinates are needed. With only one or two given, they are
                    // ignored and the player's own position is used.
                    if (args.length > 5) {
                        hasLocationArgs = true;
                        // A non-numeric coordinate throws here and ends in the generic error reply
                        // below.
                        xArg = Double.parseDouble(args[3]);
                        yArg = Double.parseDouble(args[4]);
                        zArg = Double.parseDouble(args[5]);
                    }
                } else {
                // playmusic <player> <discname> [x] [y] [z]
                    playerArg = args[0];
                    discNameArg = args[1];
                    // Without forcestart the coordinates start at args[2], so five args are
                    // needed.
                    if (args.length > 4) {
                        hasLocationArgs = true;
                        xArg = Double.parseDouble(args[2]);
                        yArg = Double.parseDouble(args[3]);
                        zArg = Double.parseDouble(args[4]);
                    }
                    // Stopping always takes effect, even if music is playing
                    if (discNameArg.equalsIgnoreCase("stop")) {
                        // Stop is stored with a 1 second length, so a later non-forced play is
                        // blocked for only about a second.
                        forceStartArg = true;
                    }
                }

                Player player = Bukkit.getServer().getPlayer(playerArg);
                if (player == null) {
                    sender.sendMessage("Player '" + playerArg + "' not found");
                    return false;
                }
                // Keyed by the server's name for the player, not the typed argument.
                String playerName = player.getName();

                // If the player already has music playing return true (meaning don't print any messages and keep on going)
                if (!forceStartArg && lastPlayEnds.containsKey(playerName)) {
                    // Ignores the request while the stored end time is still ahead. For example,
                    // Cat started at time t blocks until t + 185000 ms, and an expired entry is
                    // dropped.
                    if (lastPlayEnds.get(playerName) > new Date().getTime())
                        return true;
                    else
                        lastPlayEnds.remove(playerName);
                }

                // Get the disc mapping info
                int disc = -1;
                // The matched index selects from recordIDs, recordNames and recordLengths alike,
                // so the three arrays must keep the same length and order. The first
                // case-insensitive match wins.
                for (int i = 0; i < recordNames.length; i++) {
                    if (recordNames[i].equalsIgnoreCase(discNameArg)) {
                        disc = i;
                        break;
                    }
                }
                if (disc < 0){
                    sender.sendMessage("Disc '" + discNameArg + "' not found");
                    return false;
                }

                // Get the player location
                Location location = player.getLocation();

                // Did they send coordinates
                if (hasLocationArgs) {
                    // Only x, y and z are replaced. The world, yaw and pitch stay the player's.
                    location.setX(xArg);
                    location.setY(yArg);
                    location.setZ(zArg);
                }

                // Play!
                player.playEffect(location, Effect.RECORD_PLAY, recordIDs[disc]);

                // Store this player's expected end of music time in unix ms
                lastPlayEnds.put(playerName, (new Date()).getTime() + recordLengths[disc] * 1000);

                // Also true when a play was skipped, so no usage message is shown.
                return true;

            } catch (Exception e) {
                sender.sendMessage("Error executing command");
                getLogger().info("PlayMusicCommandPlugin command exception " + getStackTrace(e));
            }
        }
        return false;
    }

    private void resetPlayerMusic(Player player) {
        try {
            String playerName = player.getName();
            // Forget the player's expected end of music time
            if (lastPlayEnds != null && lastPlayEnds.containsKey(playerName)) {
                lastPlayEnds.remove(playerName);
            }
        } catch (Exception e) {
            getLogger().info("PlayMusicCommandPlugin resetPlayerMusic exception " + getStackTrace(e));
        }
    }

    private String getStackTrace(Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }
}
