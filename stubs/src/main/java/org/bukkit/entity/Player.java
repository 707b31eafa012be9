// Stand-in for the Bukkit API's Player.
package org.bukkit.entity;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
    String getName();

    Location getLocation();

    void playEffect(Location location, Effect effect, int data);
}
