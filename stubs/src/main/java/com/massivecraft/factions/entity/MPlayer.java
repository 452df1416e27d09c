// Stand-in for the Factions plug-in (Factions 2.x API).
package com.massivecraft.factions.entity;

import com.massivecraft.factions.FPlayers;
import org.bukkit.entity.Player;

public class MPlayer {
	private final Player player;

	private MPlayer(Player player) {
		this.player = player;
	}

	public static MPlayer get(Player player) {
		return new MPlayer(player);
	}

	public Faction getFaction() {
		return FactionColl.get().wrap(FPlayers.getInstance().getByPlayer(player).getFaction());
	}
}
