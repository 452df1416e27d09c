// Stand-in for the Factions plug-in (FactionsUUID 1.6 API): the one store that both APIs read.
package com.massivecraft.factions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Factions {
	private static Factions instance = new Factions();

	public final Map<List<Object>, Faction> claims = new HashMap<List<Object>, Faction>();
	public final Map<String, Faction> members = new HashMap<String, Faction>();
	private final Map<String, Faction> factions = new HashMap<String, Faction>();

	public static Factions getInstance() {
		return instance;
	}

	// A new server starts with an empty store.
	public static void reset() {
		instance = new Factions();
	}

	// wilderness, safezone and warzone are the special factions; another name makes a faction on first use.
	public Faction getByName(String name) {
		return factions.computeIfAbsent(name, n -> new Faction());
	}

	public Faction getWilderness() {
		return getByName("wilderness");
	}

	public Faction getSafeZone() {
		return getByName("safezone");
	}

	public Faction getWarZone() {
		return getByName("warzone");
	}
}
