// Stand-in for the Bukkit server API: the start. Loads the plug-ins in ./plugins, then acts out typed lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.massivecraft.factions.FLocation;
import com.massivecraft.factions.Faction;
import com.massivecraft.factions.Factions;
import com.massivecraft.factions.struct.Relation;
import org.bspfsystems.yamlconfiguration.file.YamlConfiguration;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main {
	public static void main(String[] args) throws Exception {
		final File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		run(new File("."), jars == null ? new File[0] : jars, System.getProperty("factions"), new BufferedReader(new InputStreamReader(System.in)), System.out);
	}

	// Loads the plug-ins (jars or class folders) and, given its version, a Factions plug-in; enables them and runs one typed line at a time until stop or the end of input.
	public static void run(File dir, File[] jars, String factions, BufferedReader in, PrintStream out) throws Exception {
		final Server server = new Server(out);
		final PluginManager manager = server.getPluginManager();
		Factions.reset();
		final Factions store = Factions.getInstance();
		if (factions != null) {
			final JavaPlugin plugin = new JavaPlugin();
			plugin.init(server, new PluginDescriptionFile("Factions", factions), null, null);
			manager.plugins.put("Factions", plugin);
		}
		final Map<String, JavaPlugin> commands = new HashMap<String, JavaPlugin>();
		for (final File jar : jars) {
			final URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Main.class.getClassLoader());
			final YamlConfiguration yml = new YamlConfiguration();
			yml.options().pathSeparator('/');
			yml.load(new InputStreamReader(loader.findResource("plugin.yml").openStream(), StandardCharsets.UTF_8));
			final String name = yml.getString("name");
			final JavaPlugin plugin = (JavaPlugin) loader.loadClass(yml.getString("main")).getDeclaredConstructor().newInstance();
			plugin.init(server, new PluginDescriptionFile(name, yml.getString("version")), new File(dir, "plugins/" + name), loader);
			manager.plugins.put(name, plugin);
			for (final String command : yml.getConfigurationSection("commands").getKeys(false)) {
				commands.put(command, plugin);
				for (final String alias : yml.getStringList("commands/" + command + "/aliases")) {
					commands.put(alias, plugin);
				}
			}
			for (final String node : yml.getConfigurationSection("permissions").getKeys(false)) {
				server.permissionDefaults.put(node, yml.getString("permissions/" + node + "/default"));
			}
		}
		for (final JavaPlugin plugin : manager.plugins.values()) {
			out.println("Enabling " + plugin.getDescription().getName() + " v" + plugin.getDescription().getVersion());
			plugin.onEnable();
		}
		final Map<String, Player> players = new HashMap<String, Player>();
		Player p = join(server, players, "Steve");
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			// With at most six parts, a plug-in command gets at most five arguments, the last
			// holding the rest of the line; Bukkit splits every argument.
			final String[] a = line.trim().split(" +", 6);
			try {
				switch (a[0]) {
				case "player":
					p = join(server, players, a[1]);
					break;
				case "op":
					p.setOp(!p.isOp());
					break;
				case "perm":
					p.permissions.put(a[1], Boolean.valueOf(a[2]));
					break;
				case "move":
					final Location to = new Location(a.length > 4 ? server.getWorld(a[4]) : p.getWorld(), Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
					manager.callEvent(new PlayerMoveEvent(p, p.getLocation(), to));
					// The player moves whatever the listeners do; on a Bukkit server a cancelled
					// move sends the player back.
					p.location = to;
					break;
				case "set":
					final int[] at = {Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3])};
					p.getWorld().getBlockAt(at[0], at[1], at[2]).setType(Material.valueOf(a[4]));
					p.getWorld().signs.put(Arrays.asList(at[0], at[1], at[2]), a.length > 5 ? a[5] : "");
					break;
				case "click":
					manager.callEvent(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, p.getWorld().getBlockAt(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]))));
					break;
				case "wait":
					server.getScheduler().advance(Long.parseLong(a[1]) * 20);
					break;
				case "where":
					final Location l = p.getLocation();
					out.println(l.getWorld().getName() + " " + l.getBlockX() + " " + l.getBlockY() + " " + l.getBlockZ() + " " + l.subtract(0, 1, 0).getBlock().getType());
					break;
				case "claim":
					store.claims.put(new FLocation(new Location(p.getWorld(), Integer.parseInt(a[2]), 0, Integer.parseInt(a[3]))).chunk, store.getByName(a[1]));
					break;
				case "join":
					store.members.put(p.getName(), store.getByName(a[1]));
					break;
				case "relation":
					final Faction one = store.getByName(a[1]);
					final Faction two = store.getByName(a[2]);
					one.relations.put(two, Relation.valueOf(a[3]));
					two.relations.put(one, Relation.valueOf(a[3]));
					break;
				default:
					final JavaPlugin plugin = a[0].startsWith("/") ? commands.get(a[0].substring(1)) : null;
					if (plugin != null) {
						// No command permission is tested and a false result prints no usage,
						// unlike Bukkit's PluginCommand, which does both.
						plugin.onCommand(p, new Command(), a[0].substring(1), Arrays.copyOfRange(a, 1, a.length));
					} else {
						out.println("Unknown command: " + line);
					}
				}
			} catch (Exception e) {
				e.printStackTrace(out);
			}
		}
		// Plug-ins are disabled in the order they were enabled; Bukkit disables them in reverse
		// order.
		for (final JavaPlugin plugin : manager.plugins.values()) {
			out.println("Disabling " + plugin.getDescription().getName());
			plugin.onDisable();
		}
	}

	// A new player joins at the surface of world, at 0,0.
	private static Player join(Server server, Map<String, Player> players, String name) {
		if (!players.containsKey(name)) {
			players.put(name, new Player(server, name, new Location(server.getWorld("world"), 0, 64, 0)));
		}
		return players.get(name);
	}
}
