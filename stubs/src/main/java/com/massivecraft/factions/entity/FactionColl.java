// Stand-in for the Factions plug-in (Factions 2.x API).
package com.massivecraft.factions.entity;

import java.util.HashMap;
import java.util.Map;

import com.massivecraft.factions.Factions;

public class FactionColl {
	private static final FactionColl instance = new FactionColl();
	private final Map<com.massivecraft.factions.Faction, Faction> wrappers = new HashMap<com.massivecraft.factions.Faction, Faction>();

	public static FactionColl get() {
		return instance;
	}

	Faction wrap(com.massivecraft.factions.Faction faction) {
		return wrappers.computeIfAbsent(faction, Faction::new);
	}

	public Faction getNone() {
		return wrap(Factions.getInstance().getWilderness());
	}

	public Faction getSafezone() {
		return wrap(Factions.getInstance().getSafeZone());
	}

	public Faction getWarzone() {
		return wrap(Factions.getInstance().getWarZone());
	}
}
