// Stand-in for the Bukkit server API.
package org.bukkit;

public enum Material {
	AIR, GRASS, WATER, SIGN_POST, ENDER_STONE
}
