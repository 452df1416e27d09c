/*
 * Runs the WildTP plug-in in the console server of org.bukkit.Main and checks the printed output.
 * Each test may write config.yml into its temporary folder, then feeds Main.run a script of lines:
 * slash lines are the current player's commands, and others such as wait, move, set and where act
 * on the world. Two runs in one test share the folder, which is how saved state is tested.
 */
package pellalin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Starts the stand-in server with the plug-in's classes and types lines as a server owner would.
class WildTPTest {
	/**
	 * New and empty for each test, so no config.yml or saved data carries over.
	 */
	@TempDir
	File dir;
	/**
	 * Factions version for Main.run; null loads no Factions plug-in.
	 */
	String factions;

	private File config() {
		return new File(dir, "plugins/WildTP/config.yml");
	}

	/**
	 * A null config writes nothing, so a file from an earlier run in the same test stays.
	 */
	private String run(String config, String... lines) throws Exception {
		if (config != null) {
			config().getParentFile().mkdirs();
			Files.write(config().toPath(), config.getBytes(StandardCharsets.UTF_8));
		}
		return run(new BufferedReader(new StringReader(String.join("\n", lines))));
	}

	private String run(BufferedReader in) throws Exception {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Output is decoded as UTF-8 so § colour codes compare exactly.
		Main.run(dir, new File[] {new File("target/classes")}, factions, in, new PrintStream(out, true, "UTF-8"));
		return out.toString("UTF-8");
	}

	// The last where line: world, x, y, z and the block under the feet.
	private static String[] where(String out) {
		// (?ms) together with the greedy .* makes this match the last such line.
		final Matcher m = Pattern.compile("(?ms).*^(world\\S* -?\\d+ -?\\d+ -?\\d+ \\w+)$").matcher(out);
		assertTrue(m.find(), out);
		return m.group(1).split(" ");
	}

	@Test
	void wildTeleportsOntoTheGroundInRangeThenCooldownRefuses() throws Exception {
		// wait 6 is 120 ticks, past the 5-second delay; ground tops out at y 63, so 64 on GRASS is
		// the surface.
		final String out = run(null, "/wild", "wait 6", "where", "/wild");
		assertTrue(out.contains("Teleporting in 5 seconds"), out);
		final String[] at = where(out);
		assertEquals("world", at[0]);
		assertTrue(Math.abs(Integer.parseInt(at[1])) <= 1000 && Math.abs(Integer.parseInt(at[3])) <= 1000, out);
		assertEquals("64 GRASS", at[2] + " " + at[4]);
		assertTrue(out.contains("Teleported to X: " + at[1]), out);
		assertTrue(out.contains("You can go to the wild again in 59s."), out);
	}

	@Test
	void movingDuringTheDelayCancels() throws Exception {
		// The move fires PlayerMoveEvent during the delay; the player must stay where the move put
		// them.
		final String out = run(null, "/wild", "move 5 64 0", "wait 6", "where");
		assertTrue(out.contains("Teleport cancelled: you moved."), out);
		assertFalse(out.contains("Teleported"), out);
		assertEquals("world 5 64 0 GRASS", String.join(" ", where(out)));
	}

	@Test
	void onlyTheWildSignTeleports() throws Exception {
		// The Shop click comes first; a single teleport start, printed after the where at 0 64 0,
		// shows that click was ignored.
		final String out = run(null, "set 2 64 2 SIGN_POST [Wild]", "set 3 64 3 SIGN_POST Shop", "click 3 64 3", "wait 6", "where", "click 2 64 2", "wait 6", "where");
		assertEquals(1, out.split("Teleporting in").length - 1, out);
		assertTrue(out.indexOf("world 0 64 0 GRASS") < out.indexOf("Teleporting in"), out);
		assertTrue(out.contains("Teleported to"), out);
	}

	@Test
	void listShowsCooldownsAndClearEmptiesIt() throws Exception {
		// Alex's first clear lacks wildtp.clear, so the list still holds both UUIDs.
		final String out = run(null, "/wild", "wait 6", "player Alex", "/wilderness", "wait 6", "/wild clear", "/wild list", "perm wildtp.clear true", "/wild clear", "/wild list");
		final String list = out.substring(out.indexOf("Cooldown List"));
		assertTrue(list.contains(uuid("Steve") + "=") && list.contains(uuid("Alex") + "="), out);
		assertTrue(out.contains("Cooldown List: {}"), out);
	}

	private static UUID uuid(String name) {
		// The offline-mode UUID form that Player.getUniqueId also builds.
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void infoShowsTheVersion() throws Exception {
		assertTrue(run(null, "/wild info").contains("Version \u00a791.0"));
	}

	@Test
	void reloadReadsTheEditedConfig() throws Exception {
		// The file changes only when /wild reload is read, after startup, so Edited proves the
		// reload.
		final String out = run(new BufferedReader(new StringReader("op\n/wild reload")) {
			@Override
			public String readLine() throws IOException {
				final String line = super.readLine();
				if ("/wild reload".equals(line)) {
					Files.write(config().toPath(), "messages:\n  reloaded: Edited\n".getBytes(StandardCharsets.UTF_8));
				}
				return line;
			}
		});
		assertTrue(out.contains("[Steve] Edited"), out);
	}

	@Test
	void cooldownSurvivesARestart() throws Exception {
		// stop lets onDisable run; the second run uses the same folder and must read the cooldown
		// back.
		run(null, "/wild", "wait 6", "stop");
		assertTrue(run(null, "/wild").contains("again in"));
	}

	@Test
	void refusesInTheNetherAndWithoutPermission() throws Exception {
		assertTrue(run(null, "move 0 64 0 world_nether", "/wild").contains("You cannot go to the wild from this world."));
		assertTrue(run(null, "perm wildtp.wild false", "/wild").contains("You do not have permission to do that."));
	}

	// The instant /wild first: it sets no cooldown.
	@Test
	void theEndLandsOnABlock() throws Exception {
		// More than 100 blocks from 0,0 the End has no ground, so where would show AIR.
		for (final String who : new String[] {"op", "player Steve"}) {
			final String[] at = where(run(null, who, "move 0 64 0 world_the_end", "/wild", "wait 6", "where"));
			assertEquals("world_the_end ENDER_STONE", at[0] + " " + at[4]);
		}
	}

	// Four columns, three of them under water: with the rule on every teleport lands on the dry one, with it off some land in water.
	// With all four under water, the delayed and the instant /wild refuse at once.
	@Test
	void noTeleportInWater() throws Exception {
		final String water = "teleportation:\n  delay: 9\n  minimum-x: 0\n  maximum-x: 2\n  minimum-z: 0\n  maximum-z: 2\n  no-teleport-in-water: ";
		for (final boolean rule : new boolean[] {true, false}) {
			// Water at y 63 leaves 1,1 as the only dry column; wait 10 outlasts delay 9, and clear
			// lets every round teleport.
			final String out = run(water + rule + "\n", "perm wildtp.clear true",
				"set 0 63 0 WATER", "set 1 63 0 WATER", "set 0 63 1 WATER", String.join("\n", Collections.nCopies(10, "/wild\nwait 10\nwhere\n/wild clear")));
			final int dry = out.split("world 1 64 1 GRASS").length - 1;
			assertTrue(rule ? dry == 10 : dry < 10, out);
		}
		// Both refusals must come within 5 seconds of real time.
		final long start = System.currentTimeMillis();
		final String out = run(water + "true\n", "set 0 63 0 WATER", "set 1 63 0 WATER", "set 0 63 1 WATER", "set 1 63 1 WATER", "/wild", "op", "/wild");
		assertTrue(System.currentTimeMillis() - start < 5000, out);
		assertEquals(2, out.split("Invalid teleport location!").length - 1, out);
	}

	@Test
	void instantTeleportReportsWhereThePlayerIs() throws Exception {
		final String out = run(null, "op", "/wild", "where");
		final String[] at = where(out);
		assertTrue(out.contains("X: " + at[1] + " Y: ") && out.contains("Z: " + at[3] + ","), out);
	}

	// Chunk 0 (x 15) is claimed, chunk 1 (x 16) is wilderness, with water at 16,0.
	@Test
	void factionsClaimRulesOfBothApis() throws Exception {
		// The chunk is block x >> 4: x 15 is chunk 0, and x 16 and 17 are chunk 1.
		final String rules = "teleportation:\n  delay: 1\n  minimum-x: 15\n  maximum-x: 17\n  minimum-z: 0\n  maximum-z: 2\nfactions:\n  enabled: true\n";
		for (final String version : new String[] {"1.6.9.5-U0.2.1", "2.14.0"}) {
			factions = version;
			// blue, red's enemy, claims chunk 0; the last landing must be in chunk 1, and never on
			// water.
			final String enemy = run(rules, "perm wildtp.clear true", "/wild clear", "join red", "claim blue 0 0", "relation red blue ENEMY", "set 16 63 0 WATER",
				String.join("\n", Collections.nCopies(10, "/wild\nwait 2\nwhere\n/wild clear")));
			assertTrue(Integer.parseInt(where(enemy)[1]) >= 16 && !enemy.contains("WATER"), enemy);
			// Wilderness off, allies on: ally green's chunk 0 holds the only column below 16,
			// which is x 15.
			final String[] ally = where(run(rules + "  wilderness: false\n  ally: true\n", "perm wildtp.clear true", "/wild clear", "join red", "claim green 0 0", "relation red green ALLY", "/wild", "wait 2", "where"));
			assertTrue(Integer.parseInt(ally[1]) < 16, version);
		}
	}

	@Test
	void timeFromSecLeavesOutZeroParts() {
		// 3661 is 1 h, and the 61 s left give 1 m 1 s; 0 prints 0s, as sec == 0 is the only case
		// where a zero part shows.
		assertEquals("1h 1m 1s", Util.timeFromSec(3661));
		assertEquals("1h", Util.timeFromSec(3600));
		assertEquals("2m", Util.timeFromSec(120));
		assertEquals("0s", Util.timeFromSec(0));
	}
}
