// Stand-in for the Factions plug-in (Factions 2.x API).
package com.massivecraft.factions.entity;

import com.massivecraft.factions.Rel;

public class Faction {
	final com.massivecraft.factions.Faction faction;

	Faction(com.massivecraft.factions.Faction faction) {
		this.faction = faction;
	}

	public Rel getRelationTo(Faction other) {
		return Rel.valueOf(faction.getRelationTo(other.faction).name());
	}
}
