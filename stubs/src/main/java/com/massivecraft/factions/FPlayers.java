// Stand-in for the Factions plug-in (FactionsUUID 1.6 API).
package com.massivecraft.factions;

import org.bukkit.entity.Player;

public class FPlayers {
	public static FPlayers getInstance() {
		return new FPlayers();
	}

	public FPlayer getByPlayer(Player player) {
		final Factions store = Factions.getInstance();
		return new FPlayer(store.members.getOrDefault(player.getName(), store.getWilderness()));
	}
}
