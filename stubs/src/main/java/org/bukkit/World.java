// Stand-in for the Bukkit server API: flat ground (y 0 to 63) under air, in the End only within 100 blocks of 0,0, and the blocks placed.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;

public class World {
	public enum Environment { NORMAL, NETHER, THE_END }

	public final Map<List<Integer>, Material> blocks = new HashMap<List<Integer>, Material>();
	public final Map<List<Integer>, String> signs = new HashMap<List<Integer>, String>();
	public final Material ground;
	private final String name;
	private final Environment environment;

	public World(String name, Environment environment) {
		this.name = name;
		this.environment = environment;
		this.ground = environment == Environment.THE_END ? Material.ENDER_STONE : Material.GRASS;
	}

	public String getName() {
		return name;
	}

	public Environment getEnvironment() {
		return environment;
	}

	public Block getBlockAt(int x, int y, int z) {
		return new Block(this, x, y, z);
	}

	public Block getBlockAt(Location loc) {
		return getBlockAt(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
	}

	public Block getHighestBlockAt(int x, int z) {
		int y = 255;
		while (y > 0 && getBlockAt(x, y, z).getType() == Material.AIR) {
			y--;
		}
		return getBlockAt(x, y, z);
	}

	public Block getHighestBlockAt(Location loc) {
		return getHighestBlockAt(loc.getBlockX(), loc.getBlockZ());
	}
}
