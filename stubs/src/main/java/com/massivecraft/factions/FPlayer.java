// Stand-in for the Factions plug-in (FactionsUUID 1.6 API).
package com.massivecraft.factions;

public class FPlayer {
	private final Faction faction;

	public FPlayer(Faction faction) {
		this.faction = faction;
	}

	public Faction getFaction() {
		return faction;
	}
}
