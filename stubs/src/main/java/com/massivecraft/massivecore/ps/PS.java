// Stand-in for the Factions plug-in (MassiveCore 2.x API).
package com.massivecraft.massivecore.ps;

import com.massivecraft.factions.FLocation;
import org.bukkit.Location;

public class PS {
	public final FLocation location;

	private PS(Location loc) {
		location = new FLocation(loc);
	}

	public static PS valueOf(Location loc) {
		return new PS(loc);
	}
}
