// Stand-in for the Bukkit server API.
package org.bukkit.block;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
	private final World world;
	private final int x;
	private final int y;
	private final int z;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	private List<Integer> key() {
		return Arrays.asList(x, y, z);
	}

	public Material getType() {
		return world.blocks.getOrDefault(key(), y < 64 && (world.getEnvironment() != World.Environment.THE_END || x * x + z * z < 10000) ? world.ground : Material.AIR);
	}

	public void setType(Material type) {
		world.blocks.put(key(), type);
	}

	public BlockState getState() {
		return getType() == Material.SIGN_POST ? new Sign(world.signs.getOrDefault(key(), "")) : new BlockState();
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}
}
