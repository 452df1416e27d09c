// Stand-in for the Bukkit server API: its messages go to the console output.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	public final Map<String, Boolean> permissions = new HashMap<String, Boolean>();
	public Location location;
	private final Server server;
	private final String name;
	private boolean op;

	public Player(Server server, String name, Location location) {
		this.server = server;
		this.name = name;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	public Server getServer() {
		return server;
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public Location getLocation() {
		return location.clone();
	}

	// The player falls until a block is under the feet.
	public boolean teleport(Location to) {
		location = to.clone();
		// Bukkit puts the player at the target exactly; this drop is instant.
		while (location.getBlockY() > 0 && location.clone().subtract(0, 1, 0).getBlock().getType() == Material.AIR) {
			location.subtract(0, 1, 0);
		}
		return true;
	}

	public void sendMessage(String message) {
		server.out.println("[" + name + "] " + message);
	}

	// A permission set for the player wins, else the default that a plugin.yml declares; undeclared nodes are for ops.
	public boolean hasPermission(String node) {
		if (permissions.containsKey(node)) {
			return permissions.get(node);
		}
		final String def = server.permissionDefaults.get(node);
		return "true".equals(def) || (op && (def == null || "op".equals(def)));
	}
}
