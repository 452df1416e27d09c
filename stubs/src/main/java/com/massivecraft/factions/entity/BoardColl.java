// Stand-in for the Factions plug-in (Factions 2.x API).
package com.massivecraft.factions.entity;

import com.massivecraft.factions.Board;
import com.massivecraft.massivecore.ps.PS;

public class BoardColl {
	public static BoardColl get() {
		return new BoardColl();
	}

	public Faction getFactionAt(PS ps) {
		return FactionColl.get().wrap(Board.getInstance().getFactionAt(ps.location));
	}
}
