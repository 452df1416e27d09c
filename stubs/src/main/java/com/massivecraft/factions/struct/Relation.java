// Stand-in for the Factions plug-in (FactionsUUID 1.6 API).
package com.massivecraft.factions.struct;

public enum Relation {
	NEUTRAL, ALLY, ENEMY, MEMBER
}
