// Stand-in for the Factions plug-in (FactionsUUID 1.6 API): unclaimed chunks are wilderness.
package com.massivecraft.factions;

public class Board {
	public static Board getInstance() {
		return new Board();
	}

	public Faction getFactionAt(FLocation loc) {
		final Factions store = Factions.getInstance();
		return store.claims.getOrDefault(loc.chunk, store.getWilderness());
	}
}
