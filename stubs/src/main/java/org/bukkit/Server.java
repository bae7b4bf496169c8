// Stand-in for Bukkit's Server: holds the online players and the worlds, loads the plug-in that
// plugin.yml names, and runs the console lines that README.md lists.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.yaml.snakeyaml.Yaml;

/**
 * Here this is a concrete class that starts itself and runs console lines, where Bukkit's Server
 * is an interface. It only ever has the two worlds world and world_nether.
 */
public class Server {
    private final PrintStream out;
    private final List<World> worlds = List.of(new World("world"), new World("world_nether"));
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final CommandSender console = new CommandSender(this, "CONSOLE", true);
    private final JavaPlugin plugin;

    // starts in the given folder with the named players online, and enables the plug-in
    public Server(Path folder, PrintStream out, String... playerNames) throws ReflectiveOperationException {
        this.out = out;
        for (String name : playerNames) {
            players.put(name, new Player(this, name, new Location(worlds.get(0), 0, 64, 0, 0, 0)));
        }
        Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        for (Object command : ((Map<?, ?>) description.get("commands")).keySet()) {
            commands.put((String) command, new PluginCommand((String) command));
        }
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.init(this, name, folder.resolve("plugins").resolve(name));
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(Path.of(""), System.out, args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            try {
                server.run(line);
            } catch (RuntimeException exception) {
                System.out.println("Error: " + exception.getMessage());
            }
        }
        server.stop();
    }

    // one console line
    public void run(String line) {
        run(console, line);
    }

    private void run(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        switch (words[0]) {
            case "op" -> player(words[1]).setOp(true);
            case "as" -> run(player(words[1]), line.substring(words[0].length() + words[1].length() + 2));
            case "tab" -> {
                PluginCommand command = commands.get(words[1]);
                print(command == null ? "Unknown command"
                        : String.valueOf(command.tabComplete(sender, words[1], Arrays.copyOfRange(words, 2, words.length))));
            }
            case "tp" -> player(words[1]).teleport(new Location(getWorld(words[2]), Double.parseDouble(words[3]),
                    Double.parseDouble(words[4]), Double.parseDouble(words[5]),
                    words.length > 6 ? Float.parseFloat(words[6]) : 0, words.length > 7 ? Float.parseFloat(words[7]) : 0));
            case "give" -> player(words[1]).getInventory()
                    .addItem(new ItemStack(words[2], words.length > 3 ? Integer.parseInt(words[3]) : 1));
            case "effect" -> player(words[1]).addPotionEffects(List.of(new PotionEffect(words[2],
                    Integer.parseInt(words[3]), words.length > 4 ? Integer.parseInt(words[4]) : 0)));
            case "set" -> player(words[1]).set(words[2], words[3]);
            case "show" -> print(player(words[1]).show());
            default -> {
                PluginCommand command = commands.get(words[0]);
                if (command == null) {
                    print("Unknown command");
                } else {
                    command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
                }
            }
        }
    }

    // disables the plug-in
    public void stop() {
        plugin.onDisable();
    }

    public void print(String message) {
        out.println(message);
    }

    private Player player(String name) {
        return Objects.requireNonNull(getPlayerExact(name), "Player '" + name + "' is not online.");
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public Collection<Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    /**
     * This lookup is case-sensitive, unlike Bukkit's getPlayerExact, which ignores case.
     */
    public Player getPlayerExact(String name) {
        return players.get(name);
    }

    public World getWorld(String name) {
        return worlds.stream().filter(world -> world.getName().equals(name)).findFirst().orElse(null);
    }

    public World getWorld(UUID uid) {
        return worlds.stream().filter(world -> world.getUID().equals(uid)).findFirst().orElse(null);
    }
}
