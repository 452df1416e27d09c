// Stand-in for the Bukkit server API.
package org.bukkit.block;

public class Sign extends BlockState {
	private final String[] lines;

	public Sign(String firstLine) {
		lines = new String[] {firstLine, "", "", ""};
	}

	public String getLine(int index) {
		return lines[index];
	}
}
