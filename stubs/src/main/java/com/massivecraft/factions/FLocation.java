// Stand-in for the Factions plug-in (FactionsUUID 1.6 API).
package com.massivecraft.factions;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;

public class FLocation {
	public final List<Object> chunk;

	public FLocation(Location loc) {
		chunk = Arrays.asList(loc.getWorld().getName(), loc.getBlockX() >> 4, loc.getBlockZ() >> 4);
	}
}
