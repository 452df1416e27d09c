// Stand-in for the Factions plug-in (FactionsUUID 1.6 API).
package com.massivecraft.factions;

import java.util.HashMap;
import java.util.Map;

import com.massivecraft.factions.struct.Relation;

public class Faction {
	public final Map<Faction, Relation> relations = new HashMap<Faction, Relation>();

	public Relation getRelationTo(Faction other) {
		if (other == this) {
			return Relation.MEMBER;
		}
		return relations.getOrDefault(other, Relation.NEUTRAL);
	}
}
