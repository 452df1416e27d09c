/*
 * Teleports players to a random spot. It is triggered by the wild command or by clicking a sign
 * whose first line matches the configured text. Both entry points run the same sequence: they
 * check permission, cooldown and world, draw random x/z coordinates with newLoc, and retry for up
 * to about 50 ms to avoid water and disallowed faction land (check). The player is then teleported
 * at once, or a delayed teleport is scheduled that playerMove can cancel. Cooldowns are seconds
 * per player UUID string, counted down by a one-second repeating task, loaded from Storage.yml on
 * enable and written back on disable.
 */
package pellalin;

import com.massivecraft.factions.Board;
import com.massivecraft.factions.FLocation;
import com.massivecraft.factions.FPlayers;
import com.massivecraft.factions.Faction;
import com.massivecraft.factions.Factions;
import com.massivecraft.factions.Rel;
import com.massivecraft.factions.entity.BoardColl;
import com.massivecraft.factions.entity.FactionColl;
import com.massivecraft.factions.entity.MPlayer;
import com.massivecraft.factions.struct.Relation;
import com.massivecraft.massivecore.ps.PS;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;

/* Commands available
	/wild list
	/wild clear
	/wild info
	/wild reload
	/wild
*/

public class WildTP extends JavaPlugin implements Listener {
	/**
	 * Keys are UUID strings, as stored after a delayed teleport; values are remaining seconds. A
	 * key's presence alone means the player is on cooldown, and the entry is dropped once the
	 * countdown task sees 0.
	 */
	private final Map<String, Integer> cooldown = new HashMap<String, Integer>();
	/**
	 * Scheduler id of each player's pending delayed teleport; an entry lives from scheduling until
	 * the teleport runs, the player moves or a new request replaces it.
	 */
	private final Map<Player, Integer> task = new HashMap<Player, Integer>();
	/**
	 * Chooses which Factions API check() uses: true selects the Board/FPlayers/Factions classes,
	 * false the FactionColl/BoardColl/MPlayer classes.
	 */
	boolean useUUID = false;

	/**
	 * In-memory YAML of Storage.yml, filled by reload() and written out by save(); onEnable and
	 * onDisable rely on it being non-null.
	 */
	private FileConfiguration storageC = null;
	private File storage = null;

	public void onEnable() {
		// Writes the bundled default config.yml only when none exists yet, and fills in missing
		// keys from defaults.
		this.getConfig().options().copyDefaults(true);
		this.saveDefaultConfig();

		// Registers playerMove and signClick on this instance.
		this.getServer().getPluginManager().registerEvents(this, this);

		// Faction UUID check
		if (this.getServer().getPluginManager().getPlugin("Factions") != null) {
			// A plain substring test on the version string, so any version containing "1.6"
			// anywhere (for example "1.6.9" or "2.1.6") selects the first API.
			useUUID = getServer().getPluginManager().getPlugin("Factions").getDescription().getVersion().contains("1.6");
		}

		// Read cooldown file
		reload();
		// reload() above must run first so storageC exists; each stored entry is cast straight to
		// int, so values are expected to be whole numbers.
		if (storageC.isConfigurationSection("Cooldowns")) {
			for (final String p: storageC.getConfigurationSection("Cooldowns").getValues(false).keySet()) {
				cooldown.put(p, (int) storageC.getConfigurationSection("Cooldowns").getValues(false).get(p));
			}
		}

		// Cooldown scheduler
		this.getServer().getScheduler().scheduleSyncRepeatingTask(this, () -> {
			// Runs every 20 ticks, one second at normal tick rate. Expired keys are gathered into
			// a separate list and removed after the loop, because removing keys while iterating
			// keySet throws ConcurrentModificationException. Replacing a value with put is not a
			// structural change. Example: a value of 3 becomes 2, 1, 0 and is removed on the
			// fourth run, so it blocks for about four seconds.
			List<String> list = new ArrayList<String>();
			for (String p : cooldown.keySet()) {
				if (cooldown.get(p) == 0) {
					list.add(p);
				} else {
					cooldown.put(p, cooldown.get(p) - 1);
				}
			}
			for (final String s: list) {
				cooldown.remove(s);
			}
		}, 20L, 20L);
	}

	public void onDisable() {
		// Stops the countdown task and any pending teleports first, so the cooldown map no longer
		// changes while it is copied into the YAML.
		this.getServer().getScheduler().cancelTasks(this);
		// Either branch leaves the Cooldowns section holding the current map, which onEnable reads
		// back on the next start.
		if (storageC.isConfigurationSection("Cooldowns") && storageC.getString("Cooldowns") != null) {
			storageC.set("Cooldowns", cooldown);
		} else {
			storageC.createSection("Cooldowns", cooldown);
		}
		save();
	}

	/**
	 * Creates the File handle only once, but reparses the file on every call, so any changes to
	 * storageC that were not saved are discarded.
	 */
	private void reload() {
		if (storage == null) {
			storage = new File(getDataFolder(), "Storage.yml");
		}
		storageC = YamlConfiguration.loadConfiguration(storage);
	}

	/**
	 * Reloads first if either field is unset. An IOException is caught and ignored, so a failed
	 * write leaves the file unchanged with no message.
	 */
	private void save() {
		if ((storageC == null) || (storage == null)) {
			reload();
		}
		try {
			storageC.save(storage);
		} catch (IOException ex) {
		}
	}

	/**
	 * Returns true when the land at loc belongs to a category the factions.* config allows.
	 * Wilderness, safezone and warzone are matched by object identity against the registry's
	 * faction objects. Any other land is matched by the relation of its owning faction to the
	 * player's faction. Example: factions.ally true and land owned by an allied faction gives
	 * true; enemy land with factions.enemy false and no other match gives false.
	 */
	private boolean check(final Location loc, Player player) {
		// Variables
		final boolean wildAllowed = this.getConfig().getBoolean("factions.wilderness");
		final boolean safeAllowed = this.getConfig().getBoolean("factions.safezone");
		final boolean warAllowed = this.getConfig().getBoolean("factions.warzone");
		final boolean neutralAllowed = this.getConfig().getBoolean("factions.neutral");
		final boolean allyAllowed = this.getConfig().getBoolean("factions.ally");
		final boolean enemyAllowed = this.getConfig().getBoolean("factions.enemy");
		// Both branches apply the same rule; they differ only in which Factions classes and
		// relation enum they use.
		if (useUUID) {
			final Faction wild = Factions.getInstance().getWilderness();
			final Faction safe = Factions.getInstance().getSafeZone();
			final Faction war = Factions.getInstance().getWarZone();
			final Faction faction = Board.getInstance().getFactionAt(new FLocation(loc));
			final Faction fac = FPlayers.getInstance().getByPlayer(player).getFaction();
			if ((wildAllowed && wild == faction) || (safeAllowed && safe == faction) || (warAllowed && war == faction) ||
			(neutralAllowed && faction.getRelationTo(fac) == Relation.NEUTRAL) || (allyAllowed && faction.getRelationTo(fac) == Relation.ALLY) || (enemyAllowed && faction.getRelationTo(fac) == Relation.ENEMY)) {
				return true;
			} else {
				return false;
			}
		} else {
			final com.massivecraft.factions.entity.Faction wild = FactionColl.get().getNone();
			final com.massivecraft.factions.entity.Faction safe = FactionColl.get().getSafezone();
			final com.massivecraft.factions.entity.Faction war = FactionColl.get().getWarzone();
			final com.massivecraft.factions.entity.Faction faction = BoardColl.get().getFactionAt(PS.valueOf(loc));
			final com.massivecraft.factions.entity.Faction fac = MPlayer.get(player).getFaction();
			if ((wildAllowed && wild == faction) || (safeAllowed && safe == faction) || (warAllowed && war == faction) ||
			(neutralAllowed && faction.getRelationTo(fac) == Rel.NEUTRAL) || (allyAllowed && faction.getRelationTo(fac) == Rel.ALLY) || (enemyAllowed && faction.getRelationTo(fac) == Rel.ENEMY)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Picks x in [xmin, xmax) and z likewise, truncated to int by the cast. Example: xmin -1000,
	 * xmax 1000, nextDouble 0.25 gives -1000 + 2000 × 0.25 = -500. When end is false, Y comes from
	 * the highest block of that column; when true, Y is random in 0 to 255.
	 */
	private Location newLoc(World w, boolean end) {
		// Variables
		final int xmin = this.getConfig().getInt("teleportation.minimum-x");
		final int xmax = this.getConfig().getInt("teleportation.maximum-x");
		final int zmin = this.getConfig().getInt("teleportation.minimum-z");
		final int zmax = this.getConfig().getInt("teleportation.maximum-z");
		if(!end) {
			return w.getHighestBlockAt((int)(xmin + (xmax - xmin) * new Random().nextDouble()),(int)(zmin + (zmax - zmin) * new Random().nextDouble())).getLocation();
		} else {
			return new Location(w, (int)(xmin + (xmax - xmin) * new Random().nextDouble()),new Random().nextInt(256),(int)(zmin + (zmax - zmin) * new Random().nextDouble()));
		}
	}

	/**
	 * Does nothing unless the player has a pending delayed teleport. Block coordinates are scaled
	 * by 0.3 and rounded, and the teleport is cancelled when any axis's rounded value changes.
	 * Example: x 10 → 3.0 → 3 and x 11 → 3.3 → 3 keep it; x 12 → 3.6 → 4 cancels. Turning the head
	 * alone never cancels.
	 */
	@EventHandler
	public void playerMove(PlayerMoveEvent event) {
		Player player = event.getPlayer();
		if (!task.containsKey(player)) {
			return;
		} else if (
		((Math.round((event.getFrom().getBlockX())*0.3)) != (Math.round((event.getTo().getBlockX()*0.3)))) ||
		((Math.round((event.getFrom().getBlockY())*0.3)) != (Math.round((event.getTo().getBlockY()*0.3)))) ||
		((Math.round((event.getFrom().getBlockZ())*0.3)) != (Math.round((event.getTo().getBlockZ()*0.3))))
		) {
			// Cancels the scheduled teleport before dropping its id from the map.
			this.getServer().getScheduler().cancelTask(task.get(player));
			player.sendMessage(Util.color(this.getConfig().getString("messages.teleport-cancelled")));
			task.remove(player);
		}
	}

	@EventHandler
	public void signClick(final PlayerInteractEvent event) {
		// Both left- and right-click-on-block actions contain CLICK_BLOCK, so either kind of click
		// triggers; this also guarantees a clicked block for the next lines.
		if (!event.getAction().toString().contains("CLICK_BLOCK")) {
			return;
		}
		if (!(event.getClickedBlock().getState() instanceof Sign)) {
			return;
		}
		// The first sign line must equal the colour-translated sign-text exactly.
		if (!Util.color(this.getConfig().getString("sign-text")).equals(((Sign)event.getClickedBlock().getState()).getLine(0))) {
			return;
		}
		// Variables
		final Random random = new Random();
		final Player p = event.getPlayer();
		final String cordsformat = this.getConfig().getString("cords-format");
		final String world = this.getConfig().getString("world-teleportation.teleport-world");
		final boolean waterdisabled = this.getConfig().getBoolean("teleportation.no-teleport-in-water");
		final int timer = this.getConfig().getInt("teleportation.delay");
		// A new request replaces any pending one: the removed id is the one cancelled.
		if (task.containsKey(p)) {
			this.getServer().getScheduler().cancelTask(task.remove(p));
		}
		// Checks
		if (!p.hasPermission("wildtp.wild")) {
			p.sendMessage(Util.color(this.getConfig().getString("messages.no-permission")));
			return;
		}
		// Looked up by UUID string, matching the key written when a delayed teleport completes.
		if (cooldown.containsKey(p.getUniqueId().toString())) {
			p.sendMessage(Util.color(this.getConfig().getString("messages.in-cooldown").replaceAll("%timeleft%", Util.timeFromSec(cooldown.get(p.getUniqueId().toString())))));
			return;
		}
		final Location originalLocation = p.getLocation();
		World w = p.getWorld();
		// With option-1, the target world comes from config and originalLocation is moved into it,
		// so the later distance() compares two points in the same world; Bukkit's
		// Location.distance rejects points in different worlds.
		if (this.getConfig().getBoolean("world-teleportation.option-1")) {
			originalLocation.setWorld(w = this.getServer().getWorld(world));
		}
		// The nether is always refused. command-worlds is a lowercase substring test against the
		// player's current world name, not the target world, so "world,world_the_end" also admits
		// "world".
		if (w.getEnvironment().equals(World.Environment.NETHER) || !this.getConfig().getString("world-teleportation.command-worlds").toLowerCase().contains(p.getWorld().getName().toLowerCase())) {
			p.sendMessage(Util.color(this.getConfig().getString("messages.disabled-world")));
			return;
		}
		// End worlds get a random height; every other environment gets the surface block.
		Location teleportLocation = newLoc(w, w.getEnvironment().equals(World.Environment.THE_END));
		// Search for one tick (50 ms) at most
		final long time = System.currentTimeMillis();
		if (timer > 0 && !p.hasPermission("wildtp.bypass")) {
			p.sendMessage(Util.color(this.getConfig().getString("messages.teleporting").replaceAll("%time%", timer + "")));
		}
		if (w.getEnvironment().equals(World.Environment.NORMAL)) {
			// notWater records that a dry spot was found, so water is not retested until a new
			// point replaces it. The loop ends with the flag set once the faction filter is off or
			// passes.
			boolean notWater = false;
			boolean safe = false;
			while (!safe && time + 50 >= System.currentTimeMillis()) {
				// Matches any material whose name contains WATER.
				if (waterdisabled && !notWater && teleportLocation.getBlock().getType().toString().contains("WATER")) {
					teleportLocation = newLoc(w, false);
					if (teleportLocation.getBlock().getType().toString().contains("WATER")) {
						continue;
					} else {
						notWater = true;
					}
				}
				// A failed faction test draws a new point. If that point passes, notWater is reset
				// so the next pass retests it for water; otherwise the loop retries.
				if (this.getConfig().getBoolean("factions.enabled") && !check(teleportLocation, p)) {
					teleportLocation = newLoc(w, false);
					if (check(teleportLocation, p)) {
						notWater = false;
					} else {
						continue;
					}
				} else {
					safe = true;
				}
			}
			// Reached when the time budget ran out before a point passed both filters.
			if (!safe) {
				p.sendMessage(Util.color("&bWild&aTP &7>> &cInvalid teleport location!"));
				return;
			}
		} else if (w.getEnvironment().equals(World.Environment.THE_END)) {
			// Overwrites the height with a fresh random value from 0 to 255.
			teleportLocation.setY(random.nextInt(256));
			if (this.getConfig().getBoolean("factions.enabled")) {
				// Redraws until check passes or the 50 ms budget is spent, then gives up with a
				// message.
				while (!check(teleportLocation,p)) {
					if(time + 50 >= System.currentTimeMillis()) {
						teleportLocation = newLoc(w, true);
					} else {
						p.sendMessage(Util.color("&bWild&aTP &7>> &cInvalid teleport location!"));
						return;
					}
				}
			}
			// A solid block at the chosen point moves the target to the top of that column; open
			// air instead gets end stone placed one block below as a floor.
			if (!teleportLocation.getBlock().getType().equals(Material.AIR)) {
				teleportLocation = w.getHighestBlockAt(teleportLocation).getLocation();
			} else {
				w.getBlockAt(teleportLocation.clone().subtract(0,1,0)).setType(Material.ENDER_STONE);
			}
		}
		// Players with no delay configured, or with wildtp.bypass, skip this branch; the delay is
		// converted from seconds to ticks as timer × 20.
		if (timer > 0 && !p.hasPermission("wildtp.bypass")) {
			final Location finalLoc = teleportLocation;
			final int taskId = this.getServer().getScheduler().scheduleSyncDelayedTask(this, () -> {
				// subtract changes finalLoc itself one block down, so the teleport Y below is
				// original Y − 1 + 2. Example: Y 64 tests the block at 63 and lands the player at
				// 65, the same as the instant branch's +1.
				if (finalLoc.subtract(0,1,0).getBlock().getType() != Material.AIR) {
					if (this.getConfig().getBoolean("world-teleportation.option-1")) {
						// Uses the configured world; the other branch uses whatever world the
						// player is in when the task runs.
						p.teleport(new Location(p.getServer().getWorld(world),finalLoc.getX(),finalLoc.getY()+2,finalLoc.getZ()));
						// %cords% is filled from cords-format with block x/y/z, %blocksaway% is
						// the straight-line distance truncated to int, and %world% is the target
						// world's name.
						p.sendMessage(Util.color(this.getConfig().getString("messages.teleported").replaceAll("%cords%",cordsformat.replaceAll("%x%",String.format("%.0f",(double)finalLoc.getBlockX())).replaceAll("%y%",finalLoc.getBlockY()+"").replaceAll("%z%",String.format("%.0f",(double)finalLoc.getBlockZ()))).replaceAll("%blocksaway%",(int)finalLoc.distance(originalLocation)+"").replaceAll("%world%",finalLoc.getWorld().getName())));
					} else {
						p.teleport(new Location(p.getWorld(),finalLoc.getX(),finalLoc.getY()+2,finalLoc.getZ()));
						p.sendMessage(Util.color(this.getConfig().getString("messages.teleported").replaceAll("%cords%",cordsformat.replaceAll("%x%",String.format("%.0f",(double)finalLoc.getBlockX())).replaceAll("%y%",finalLoc.getBlockY()+"").replaceAll("%z%",String.format("%.0f",(double)finalLoc.getBlockZ()))).replaceAll("%blocksaway%",(int)finalLoc.distance(originalLocation)+"").replaceAll("%world%",finalLoc.getWorld().getName())));
					}
					// The cooldown starts only when a delayed teleport actually happens.
					task.remove(p);
					cooldown.put(p.getUniqueId().toString(), this.getConfig().getInt("teleportation.cooldown"));
				} else {
					// The block under the target turned out to be air; operators also get a block
					// of debug lines with both worlds, coordinates and block type.
					p.sendMessage(Util.color("&bWild&aTP &7>> &cInvalid teleport location!"));
					if (p.isOp() || p.getName().equals("ExampleDev")) {
						p.sendMessage(Util.color("&7----------&bWild&aTP &eLocation Debug&7----------"));
						p.sendMessage(Util.color("&aWorld&7: &c" + originalLocation.getWorld().getName()));
						p.sendMessage(Util.color("&aFinalWorld&7: &c" + finalLoc.getWorld().getName()));
						p.sendMessage(Util.color("&aCoords&7: &eX&7:&c" + finalLoc.getX() + " &eY&7:&c" + finalLoc.getY() + " &eZ&7:&c" + finalLoc.getZ()));
						p.sendMessage(Util.color("&aBlock&7: &c" + finalLoc.getBlock().getType()));
						p.sendMessage(Util.color("&7----------&bWild&aTP &eLocation Debug&7----------"));
					}
				}
			}, timer * 20);
			// Saved so playerMove or a later request can cancel this task.
			task.put(p, taskId);
			storageC.set(p.getName(), cooldown.get(p.getName()));
			save();
		} else {
			// Immediate teleport, one block above the chosen location; this branch sets no
			// cooldown.
			final double x = teleportLocation.getBlockX();
			final double z = teleportLocation.getBlockZ();
			// clone keeps teleportLocation unchanged for the coordinates shown in the message.
			p.teleport(teleportLocation.clone().add(0,1,0));
			p.sendMessage(Util.color(this.getConfig().getString("messages.teleported").replaceAll("%cords%",cordsformat.replaceAll("%x%",String.format("%.0f",x)).replaceAll("%y%",teleportLocation.getBlockY()+"").replaceAll("%z%",String.format("%.0f",z))).replaceAll("%blocksaway%",(int)teleportLocation.distance(originalLocation)+"").replaceAll("%world%",teleportLocation.getWorld().getName())));
		}
	}

	/**
	 * Non-players get false. Besides info, reload, clear and list, any other arguments, including
	 * reload or clear without permission, fall through to the teleport.
	 */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (!(sender instanceof Player)) {
			return false;
		}
		final Player p = (Player)sender;
		// Matches the label as typed, so only these two aliases are handled.
		if (label.equalsIgnoreCase("wild") || label.equalsIgnoreCase("wilderness")) {
			if (args.length == 1 && args[0].equalsIgnoreCase("info")) {
				p.sendMessage(Util.color("&bWild&aTP &7>> &6Made by &cExampleDev &6- Version &9" + this.getDescription().getVersion()));
			} else if (args.length == 1 && args[0].equalsIgnoreCase("reload") && p.hasPermission("wildtp.reload")) {
				this.getConfig().options().copyDefaults(true);
				this.saveDefaultConfig();
				// Rereads config.yml only; Storage.yml and the in-memory cooldowns are not
				// reloaded.
				this.reloadConfig();
				p.sendMessage(Util.color(this.getConfig().getString("messages.reloaded")));
			} else if (args.length == 1 && args[0].equalsIgnoreCase("clear") && p.hasPermission("wildtp.clear")) {
				// Removes every player's cooldown at once; nothing is written to Storage.yml until
				// the plugin is disabled.
				cooldown.clear();
				p.sendMessage(Util.color("&bWild&2TP &7>> &aCleared Cooldowns"));
			} else if (args.length == 1 && args[0].equalsIgnoreCase("list")) {
				// Prints the map's toString, which lists UUID strings with their remaining
				// seconds.
				p.sendMessage(Util.color("&bWild&2TP &7>> &aCooldown List: " + cooldown));
			} else {
				// Variables
				final Random random = new Random();
				final String cordsformat = this.getConfig().getString("cords-format");
				final String world = this.getConfig().getString("world-teleportation.teleport-world");
				final boolean waterdisabled = this.getConfig().getBoolean("teleportation.no-teleport-in-water");
				final int timer = this.getConfig().getInt("teleportation.delay");
				if (task.containsKey(p)) {
					this.getServer().getScheduler().cancelTask(task.remove(p));
				}
				// Checks
				if (!p.hasPermission("wildtp.wild")) {
					p.sendMessage(Util.color(this.getConfig().getString("messages.no-permission")));
					return true;
				}
				// Keyed by UUID string, the same key the delayed task writes.
				if (cooldown.containsKey(p.getUniqueId().toString())) {
					p.sendMessage(Util.color(this.getConfig().getString("messages.in-cooldown").replaceAll("%timeleft%", Util.timeFromSec(cooldown.get(p.getUniqueId().toString())))));
					return true;
				}
				final Location originalLocation = p.getLocation();
				World w = p.getWorld();
				if (this.getConfig().getBoolean("world-teleportation.option-1")) {
					originalLocation.setWorld(w = this.getServer().getWorld(world));
				}
				// As in signClick, the allowed-world test uses the player's current world, while
				// the nether test uses the target world.
				if (w.getEnvironment().equals(World.Environment.NETHER) || !this.getConfig().getString("world-teleportation.command-worlds").toLowerCase().contains(p.getWorld().getName().toLowerCase())) {
					p.sendMessage(Util.color(this.getConfig().getString("messages.disabled-world")));
					return true;
				}
				Location teleportLocation = newLoc(w, w.getEnvironment().equals(World.Environment.THE_END));
				// Search for one tick (50 ms) at most
				final long time = System.currentTimeMillis();
				if (timer > 0 && !p.hasPermission("wildtp.bypass")) {
					p.sendMessage(Util.color(this.getConfig().getString("messages.teleporting").replaceAll("%time%", timer + "")));
				}
				if (w.getEnvironment().equals(World.Environment.NORMAL)) {
					boolean notWater = false;
					boolean safe = false;
					// Same search loop as signClick: it stops after about 50 ms or once the flag
					// is set.
					while (!safe && time + 50 >= System.currentTimeMillis()) {
						if (waterdisabled && !notWater && teleportLocation.getBlock().getType().toString().contains("WATER")) {
							teleportLocation = newLoc(w, false);
							if (teleportLocation.getBlock().getType().toString().contains("WATER")) {
								continue;
							} else {
								notWater = true;
							}
						}
						if (this.getConfig().getBoolean("factions.enabled") && !check(teleportLocation, p)) {
							teleportLocation = newLoc(w, false);
							if (check(teleportLocation, p)) {
								notWater = false;
							} else {
								continue;
							}
						} else {
							safe = true;
						}
					}
					if (!safe) {
						p.sendMessage(Util.color("&bWild&aTP &7>> &cInvalid teleport location!"));
						return true;
					}
				} else if (w.getEnvironment().equals(World.Environment.THE_END)) {
					// Replaces the height with a new random value from 0 to 255, as in signClick.
					teleportLocation.setY(random.nextInt(256));
					if (this.getConfig().getBoolean("factions.enabled")) {
						while (!check(teleportLocation,p)) {
							if(time + 50 >= System.currentTimeMillis()) {
								teleportLocation = newLoc(w, true);
							} else {
								p.sendMessage(Util.color("&bWild&aTP &7>> &cInvalid teleport location!"));
								return true;
							}
						}
					}
					// Lands on the top block of the column, or places end stone below an open-air
					// point.
					if (!teleportLocation.getBlock().getType().equals(Material.AIR)) {
						teleportLocation = w.getHighestBlockAt(teleportLocation).getLocation();
					} else {
						w.getBlockAt(teleportLocation.clone().subtract(0,1,0)).setType(Material.ENDER_STONE);
					}
				}
				if (timer > 0 && !p.hasPermission("wildtp.bypass")) {
					final Location finalLoc = teleportLocation;
					final int taskId = this.getServer().getScheduler().scheduleSyncDelayedTask(this, () -> {
						// Moves finalLoc down one block, so the +2 below gives a net of one block
						// above the chosen point.
						if (finalLoc.subtract(0,1,0).getBlock().getType() != Material.AIR) {
							if (this.getConfig().getBoolean("world-teleportation.option-1")) {
								p.teleport(new Location(p.getServer().getWorld(world),finalLoc.getX(),finalLoc.getY()+2,finalLoc.getZ()));
								p.sendMessage(Util.color(this.getConfig().getString("messages.teleported").replaceAll("%cords%",cordsformat.replaceAll("%x%",String.format("%.0f",(double)finalLoc.getBlockX())).replaceAll("%y%",finalLoc.getBlockY()+"").replaceAll("%z%",String.format("%.0f",(double)finalLoc.getBlockZ()))).replaceAll("%blocksaway%",(int)finalLoc.distance(originalLocation)+"").replaceAll("%world%",finalLoc.getWorld().getName())));
							} else {
								p.teleport(new Location(p.getWorld(),finalLoc.getX(),finalLoc.getY()+2,finalLoc.getZ()));
								p.sendMessage(Util.color(this.getConfig().getString("messages.teleported").replaceAll("%cords%",cordsformat.replaceAll("%x%",String.format("%.0f",(double)finalLoc.getBlockX())).replaceAll("%y%",finalLoc.getBlockY()+"").replaceAll("%z%",String.format("%.0f",(double)finalLoc.getBlockZ()))).replaceAll("%blocksaway%",(int)finalLoc.distance(originalLocation)+"").replaceAll("%world%",finalLoc.getWorld().getName())));
							}
							task.remove(p);
							// The cooldown starts here only, after the delayed teleport succeeds.
							cooldown.put(p.getUniqueId().toString(), this.getConfig().getInt("teleportation.cooldown"));
						} else {
							p.sendMessage(Util.color("&bWild&aTP &7>> &cInvalid teleport location!"));
							if (p.isOp() || p.getName().equals("ExampleDev")) {
								p.sendMessage(Util.color("&7----------&bWild&aTP &eLocation Debug&7----------"));
								p.sendMessage(Util.color("&aWorld&7: &c" + originalLocation.getWorld().getName()));
								p.sendMessage(Util.color("&aFinalWorld&7: &c" + finalLoc.getWorld().getName()));
								p.sendMessage(Util.color("&aCoords&7: &eX&7:&c" + finalLoc.getX() + " &eY&7:&c" + finalLoc.getY() + " &eZ&7:&c" + finalLoc.getZ()));
								p.sendMessage(Util.color("&aBlock&7: &c" + finalLoc.getBlock().getType()));
								p.sendMessage(Util.color("&7----------&bWild&aTP &eLocation Debug&7----------"));
							}
						}
					}, timer * 20);
					// Lets playerMove or a repeated command cancel this pending teleport.
					task.put(p, taskId);
					storageC.set(p.getName(), cooldown.get(p.getName()));
					save();
				} else {
					final double x = teleportLocation.getBlockX();
					final double z = teleportLocation.getBlockZ();
					// Immediate path: teleports one block above the chosen point and starts no
					// cooldown.
					p.teleport(teleportLocation.clone().add(0,1,0));
					p.sendMessage(Util.color(this.getConfig().getString("messages.teleported").replaceAll("%cords%",cordsformat.replaceAll("%x%",String.format("%.0f",x)).replaceAll("%y%",teleportLocation.getBlockY()+"").replaceAll("%z%",String.format("%.0f",z))).replaceAll("%blocksaway%",(int)teleportLocation.distance(originalLocation)+"").replaceAll("%world%",teleportLocation.getWorld().getName())));
				}
			}
		}
		// Every path that reaches this line returns false, so Bukkit then shows the command's
		// configured usage text.
		return false;
	}
}
