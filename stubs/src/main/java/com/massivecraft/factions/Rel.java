// Stand-in for the Factions plug-in (Factions 2.x API).
package com.massivecraft.factions;

public enum Rel {
	NEUTRAL, ALLY, ENEMY, MEMBER
}
