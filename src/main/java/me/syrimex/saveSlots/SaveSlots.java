package me.syrimex.saveSlots;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;

public final class SaveSlots extends JavaPlugin implements CommandExecutor, TabCompleter {
    private static final String ALL_ONLINE = "allonline";
    /**
     * Checked against the already lowercased name: 1 to 32 characters of a-z, 0-9, underscore or
     * hyphen.
     */
    private static final Pattern SLOT_NAME = Pattern.compile("[a-z0-9_-]{1,32}");

    private final Map<UUID, Map<String, PlayerSlot>> slots = new HashMap<>();
    private final Map<String, UUID> savedNames = new HashMap<>();

    //This runs when the plugin is enabled
    @Override
    public void onEnable() {
        registerCommand("saveslot");//makes saveslot be cosidered a command key
        registerCommand("loadslot");//makes loadslot be cosidered a command key
        registerCommand("clearslot");//makes clearslot be cosidered a command key
        loadSavedSlots();//starts the code that loads the data
    }
    @Override
    public void onDisable() {
        // The maps are written out before they are cleared, otherwise the clears would lose the
        // in-memory slots.
        saveSavedSlots();//saves data before shutdown
        slots.clear();//empties slots map
        savedNames.clear();//empties saved names
    }
    //when command "saveslot/loadslot/clearslot" is used this is ran. 
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("saveslots.admin")) {//stops senders without permission from using it
            sender.sendMessage("You do not have permission to use this command."); //worning if they try
            return true;
        }
        //tells the sender how to use the command
        if (args.length == 0) {
            sender.sendMessage("Usage: /" + label + " <slot> [player|allonline] [more players]");
            return true;
        }
        //args[0] means the first word after the command so args[1] means the one after that //args[2] means the next one ....
        String slotName = normalizeSlotName(args[0]);//grabs the first word after the command and checks to see if the word uses bad letters or symbols 
        //if it does it sends a warning and stops
        if (slotName == null) {
            sender.sendMessage("Slot names must contain 1-32 letters, numbers, underscores, or hyphens.");
            return true;
        }
        //takes command and makes lowercase and uses the one that matches
        switch (command.getName().toLowerCase(Locale.ROOT)) {
            case "saveslot" -> saveSlots(sender, slotName, getTargets(sender, args, 1, false));//targets the players after the slot name, or the sender if none are given; warns about players that are not online
            case "loadslot" -> loadSlots(sender, slotName, getTargets(sender, args, 1, false));//targets the players after the slot name, or the sender if none are given; warns about players that are not online
            case "clearslot" -> clearSlots(sender, slotName, args);//same as load and save but also finds offline players by their saved name
            default -> {//if the word didnt match any case up above return false
                return false;
            }
        }

        return true;//if everything runs well tell the server everything is going smoothly
    }

    @Override//suggests slot names and player names
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!sender.hasPermission("saveslots.admin") || args.length == 0) {
            return List.of();
        }

        List<String> options = new ArrayList<>();
        if (args.length == 1) {
            // Slot names from every player are offered. Repeats are removed by distinct below.
            for (Map<String, PlayerSlot> playerSlots : slots.values()) {
                options.addAll(playerSlots.keySet());
            }
        } else {
            options.add(ALL_ONLINE);
            for (Player player : getServer().getOnlinePlayers()) {
                options.add(player.getName());
            }
            // Offline saved names are only offered for clearslot, since only clearslot resolves
            // names that are not online.
            if (command.getName().equalsIgnoreCase("clearslot")) {
                options.addAll(savedNames.keySet());
            }
        }

        // Matching is case-insensitive on the word being typed, including an empty word, which
        // matches every option.
        String input = args[args.length - 1].toLowerCase(Locale.ROOT);
        return options.stream()
                .distinct()
                .filter(option -> option.toLowerCase(Locale.ROOT).startsWith(input))
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .toList();
    }
    //registercomand looks in plugin.yml and sets the executor and tab completer 
    private void registerCommand(String name) {
        PluginCommand command = getCommand(name);//get command that is passed in
        if (command == null) {//if it is missing then send out a warning
            getLogger().warning("Command '" + name + "' is missing from plugin.yml");
            return;
        }
        //set start of command and tab completer
        command.setExecutor(this);
        command.setTabCompleter(this);
    }
    //getTargets finds out which players the command applies to
    private Collection<Player> getTargets(CommandSender sender, String[] args, int targetStart, boolean allowMissing) {
        //makes an ordered set of targets
        Set<Player> targets = new LinkedHashSet<>();
        //if no player names are given and the sender is a player, the sender is the target
        if (args.length == targetStart) {
            if (sender instanceof Player player) {
                targets.add(player);
            }
            return targets;//finishes it and exits
        }

        //adds the named players in order and if allonline is used then adds all online players
        for (int i = targetStart; i < args.length; i++) {
            String arg = args[i];
            if (arg.equalsIgnoreCase(ALL_ONLINE)) {
                targets.addAll(getServer().getOnlinePlayers());
            } else {//if the name is an online player then add it to targets
                Player player = getServer().getPlayerExact(arg);
                if (player != null) {
                    targets.add(player);
                } else if (!allowMissing) {
                    sender.sendMessage("Player '" + arg + "' is not online.");
                }
            }
        }

        return targets;
    }
    //saves the slot for each target
    private void saveSlots(CommandSender sender, String slotName, Collection<Player> targets) {
        if (targets.isEmpty()) {//was the list empty
            sender.sendMessage("No online players matched.");//send worning if empty
            return;//exit
        }
        //saves the player state in the slot name according to player
        //saves savedNames name and Uuid
        for (Player player : targets) {
            // The player's map is created on first save. Saving under an existing slot name
            // overwrites it.
            slots.computeIfAbsent(player.getUniqueId(), ignored -> new HashMap<>())
                    .put(slotName, PlayerSlot.capture(player));
            // Names are keyed in lowercase so offline lookups ignore case. A player who saves
            // under a new name keeps the old key as well.
            savedNames.put(player.getName().toLowerCase(Locale.ROOT), player.getUniqueId());//saves players name so it can be called later 
        }
        // The config file is written after every save command, not only at shutdown.
        saveSavedSlots();//writes slots to config
        sender.sendMessage("Saved '" + slotName + "' for " + targets.size() + " player(s).");
    }
    //similar to above
    private void loadSlots(CommandSender sender, String slotName, Collection<Player> targets) {
        if (targets.isEmpty()) {//same practices
            sender.sendMessage("No online players matched.");
            return;
        }
        //counts how many players got the slot loaded
        int loaded = 0;
        //looks up the player's saved slot by UUID
        //if there is none it sends a warning 
        for (Player player : targets) {
            Map<String, PlayerSlot> playerSlots = slots.get(player.getUniqueId());
            PlayerSlot slot = playerSlots == null ? null : playerSlots.get(slotName);
            if (slot == null) {
                sender.sendMessage("No '" + slotName + "' slot saved for " + player.getName() + ".");
                continue;
            }
            //if there is data then go ahead and run apply action 
            slot.apply(player);
            loaded++;
        }

        sender.sendMessage("Loaded '" + slotName + "' for " + loaded + " player(s).");
    }
    //finds the target players, including offline ones by saved name, and removes the slot
    private void clearSlots(CommandSender sender, String slotName, String[] args) {
        int cleared = 0;
        Set<UUID> targetIds = new LinkedHashSet<>();

        // The sender is the default target only when no names follow the slot. From the console
        // with no names the set stays empty, and the command reports 0 cleared.
        if (args.length == 1 && sender instanceof Player player) {
            targetIds.add(player.getUniqueId());
        }

        for (int i = 1; i < args.length; i++) {
            String arg = args[i];
            if (arg.equalsIgnoreCase(ALL_ONLINE)) {
                for (Player player : getServer().getOnlinePlayers()) {
                    targetIds.add(player.getUniqueId());
                }
                continue;
            }
            Player onlinePlayer = getServer().getPlayerExact(arg);//checks for the player in game
            // An online player is matched by exact name first. Only if none is online is the
            // lowercased name looked up among saved names, which lets offline players be cleared.
            UUID id = onlinePlayer != null ? onlinePlayer.getUniqueId() : savedNames.get(arg.toLowerCase(Locale.ROOT));//otherwise looks up the saved name 
            if (id != null) {
                targetIds.add(id);
            } else {
                sender.sendMessage("No saved slot for " + arg + ".");
            }
        }

        //removes the slot for each target and forgets players that have no slots left
        for (UUID id : targetIds) {
            Map<String, PlayerSlot> playerSlots = slots.get(id);
            if (playerSlots != null && playerSlots.remove(slotName) != null) {
                cleared++;
                if (playerSlots.isEmpty()) {
                    slots.remove(id);
                    // Once a player has no slots left, every name pointing at their UUID is
                    // dropped too, so clearslot no longer finds them by that name.
                    savedNames.entrySet().removeIf(entry -> entry.getValue().equals(id));
                }
            }
        }

        saveSavedSlots();//writes changes to config
        sender.sendMessage("Cleared '" + slotName + "' for " + cleared + " player(s).");//message
    }
    //checks slot name, returns null if it is not valid
    private String normalizeSlotName(String slotName) {
        // Lowercasing comes before the pattern check, so "Home" is accepted and stored as "home",
        // the same slot as "home".
        String normalized = slotName.toLowerCase(Locale.ROOT);
        return SLOT_NAME.matcher(normalized).matches() ? normalized : null;
    }
    //checks for config data
    //checks to see if null ifnot continue 
    private void loadSavedSlots() {
        ConfigurationSection players = getConfig().getConfigurationSection("players");
        if (players == null) {
            return;
        }
        //loads players UUID and skips invalid ones 
        for (String playerId : players.getKeys(false)) {
            UUID id;
            try {
                id = UUID.fromString(playerId);
            } catch (IllegalArgumentException exception) {
                getLogger().warning("Ignoring invalid saved player ID: " + playerId);
                continue;
            }

            //each player section holds the player's name and slots
            ConfigurationSection playerSection = players.getConfigurationSection(playerId);
            // A key that is not a section, for example a plain value, is skipped.
            if (playerSection == null) {
                continue;
            }

            String playerName = playerSection.getString("name");
            if (playerName != null) {
                savedNames.put(playerName.toLowerCase(Locale.ROOT), id);
            }

            ConfigurationSection savedSlots = playerSection.getConfigurationSection("slots");
            if (savedSlots == null) {
                continue;
            }

            //loads each valid saved slot
            Map<String, PlayerSlot> playerSlots = new HashMap<>();
            for (String slotName : savedSlots.getKeys(false)) {
                ConfigurationSection slot = savedSlots.getConfigurationSection(slotName);
                if (slot != null) {
                    PlayerSlot.fromConfig(slot).ifPresent(value -> playerSlots.put(slotName, value));
                }
            }

            // A player whose slots all failed to read is left out of slots. Their name stays in
            // savedNames, but the next save writes only players that are in slots.
            if (!playerSlots.isEmpty()) {
                slots.put(id, playerSlots);
            }
        }
    }
    //writes all slots and names to the config and saves it 
    private void saveSavedSlots() {
        // The whole players section is dropped and rewritten from memory each time, so cleared
        // slots and forgotten players do not linger in the file.
        getConfig().set("players", null);

        for (Map.Entry<UUID, Map<String, PlayerSlot>> playerEntry : slots.entrySet()) {
            String path = "players." + playerEntry.getKey();
            // This is a reverse lookup over every saved name. If one UUID has been saved under
            // more than one name, which name gets written depends on HashMap order.
            String savedName = savedNames.entrySet().stream()
                    .filter(entry -> entry.getValue().equals(playerEntry.getKey()))
                    .map(Map.Entry::getKey)
                    .findFirst()
                    .orElse(null);

            if (savedName != null) {
                getConfig().set(path + ".name", savedName);
            }

            for (Map.Entry<String, PlayerSlot> slotEntry : playerEntry.getValue().entrySet()) {
                slotEntry.getValue().save(getConfig().createSection(path + ".slots." + slotEntry.getKey()));
            }
        }
        saveConfig();
    }
    //copies each item so saved slots don't share item objects with the player 
    private static ItemStack[] cloneItems(ItemStack[] source) {
        ItemStack[] clone = new ItemStack[source.length];
        for (int i = 0; i < source.length; i++) {
            clone[i] = source[i] == null ? null : source[i].clone();
        }
        return clone;
    }

    //snapshot of a player's state
    private record PlayerSlot(
            UUID worldId,
            String worldName,
            double x,
            double y,
            double z,
            float yaw,
            float pitch,
            ItemStack[] storageContents,
            ItemStack[] armorContents,
            ItemStack[] extraContents,
            int heldItemSlot,
            double health,
            int foodLevel,
            float saturation,
            float exhaustion,
            int level,
            int totalExperience,
            float experience,
            GameMode gameMode,
            boolean allowFlight,
            boolean flying,
            int fireTicks,
            int remainingAir,
            int maximumAir,
            float fallDistance,
            List<PotionEffect> potionEffects
    ) {
        //copies the player's current state into a Record
        private static PlayerSlot capture(Player player) {
            Location location = player.getLocation();
            // Items are cloned and effects copied at capture time, so the snapshot does not follow
            // the player's later changes.
            return new PlayerSlot(
                    location.getWorld().getUID(),
                    location.getWorld().getName(),
                    location.getX(),
                    location.getY(),
                    location.getZ(),
                    location.getYaw(),
                    location.getPitch(),
                    cloneItems(player.getInventory().getStorageContents()),
                    cloneItems(player.getInventory().getArmorContents()),
                    cloneItems(player.getInventory().getExtraContents()),
                    player.getInventory().getHeldItemSlot(),
                    player.getHealth(),
                    player.getFoodLevel(),
                    player.getSaturation(),
                    player.getExhaustion(),
                    player.getLevel(),
                    player.getTotalExperience(),
                    player.getExp(),
                    player.getGameMode(),
                    player.getAllowFlight(),
                    player.isFlying(),
                    player.getFireTicks(),
                    player.getRemainingAir(),
                    player.getMaximumAir(),
                    player.getFallDistance(),
                    List.copyOf(player.getActivePotionEffects())
            );
        }
        //takes saved Record and folds it back into the player
        private void apply(Player player) {
            // The world is looked up by UUID first and by name second. If neither is found, the
            // teleport is skipped but the rest of the state is still applied.
            World world = player.getServer().getWorld(worldId);
            if (world == null) {
                world = player.getServer().getWorld(worldName);
            }
            if (world != null) {
                player.teleport(new Location(world, x, y, z, yaw, pitch));
            }

            // The stored arrays are cloned again on every load, so later inventory changes never
            // alter the slot and the same slot can be loaded many times.
            player.getInventory().setStorageContents(cloneItems(storageContents));
            player.getInventory().setArmorContents(cloneItems(armorContents));
            player.getInventory().setExtraContents(cloneItems(extraContents));
            player.getInventory().setHeldItemSlot(heldItemSlot);
            // The current maximum health may be lower than when the slot was saved, so health is
            // capped to it. For example, a saved 30 with a current maximum of 20 becomes 20.
            player.setHealth(Math.min(health, player.getMaxHealth()));
            player.setFoodLevel(foodLevel);
            player.setSaturation(saturation);
            player.setExhaustion(exhaustion);
            player.setLevel(level);
            player.setTotalExperience(totalExperience);
            player.setExp(experience);
            player.setGameMode(gameMode);
            player.setAllowFlight(allowFlight);
            // Flight is restored after the game mode, and flying is only turned on when the slot
            // also allows flight, so a slot saved while flying but now without allow-flight lands
            // the player on foot.
            player.setFlying(allowFlight && flying);
            player.setFireTicks(fireTicks);
            // The maximum air is restored before the remaining air, so the remaining value is set
            // against the restored limit.
            player.setMaximumAir(maximumAir);
            player.setRemainingAir(remainingAir);
            player.setFallDistance(fallDistance);
            // Every active effect is removed before the saved ones are added, so loading replaces
            // the player's effects instead of merging with them.
            for (PotionEffect effect : player.getActivePotionEffects()) {
                player.removePotionEffect(effect.getType());
            }
            player.addPotionEffects(potionEffects);
        }
        //moves the Record to the config to be eventuly saved to the Disk
        private void save(ConfigurationSection section) {
            section.set("world-id", worldId.toString());
            section.set("world-name", worldName);
            section.set("x", x);
            section.set("y", y);
            section.set("z", z);
            section.set("yaw", yaw);
            section.set("pitch", pitch);
            // Items are stored as a list with nulls for empty slots, in the same order getItems
            // reads them back.
            section.set("storage", Arrays.asList(cloneItems(storageContents)));
            section.set("armor", Arrays.asList(cloneItems(armorContents)));
            section.set("extra", Arrays.asList(cloneItems(extraContents)));
            section.set("held-item-slot", heldItemSlot);
            section.set("health", health);
            section.set("food-level", foodLevel);
            section.set("saturation", saturation);
            section.set("exhaustion", exhaustion);
            section.set("level", level);
            section.set("total-experience", totalExperience);
            section.set("experience", experience);
            section.set("game-mode", gameMode.name());
            section.set("allow-flight", allowFlight);
            section.set("flying", flying);
            section.set("fire-ticks", fireTicks);
            section.set("remaining-air", remainingAir);
            section.set("maximum-air", maximumAir);
            section.set("fall-distance", fallDistance);
            section.set("potion-effects", potionEffects);
        }
        //transforms config into a Record, empty if the data is invalid
        private static Optional<PlayerSlot> fromConfig(ConfigurationSection section) {
            try {
                // A world id that is not a valid UUID throws IllegalArgumentException, and the
                // catch below turns the whole slot into empty.
                UUID worldId = UUID.fromString(section.getString("world-id", ""));
                String worldName = section.getString("world-name");
                String gameMode = section.getString("game-mode");
                if (worldName == null || gameMode == null) {
                    return Optional.empty();
                }

                return Optional.of(new PlayerSlot(
                        worldId,
                        worldName,
                        section.getDouble("x"),
                        section.getDouble("y"),
                        section.getDouble("z"),
                        (float) section.getDouble("yaw"),
                        (float) section.getDouble("pitch"),
                        getItems(section, "storage"),
                        getItems(section, "armor"),
                        getItems(section, "extra"),
                        section.getInt("held-item-slot"),
                        section.getDouble("health"),
                        section.getInt("food-level"),
                        (float) section.getDouble("saturation"),
                        (float) section.getDouble("exhaustion"),
                        section.getInt("level"),
                        section.getInt("total-experience"),
                        (float) section.getDouble("experience"),
                        GameMode.valueOf(gameMode),
                        section.getBoolean("allow-flight"),
                        section.getBoolean("flying"),
                        section.getInt("fire-ticks"),
                        section.getInt("remaining-air"),
                        section.getInt("maximum-air"),
                        (float) section.getDouble("fall-distance"),
                        getPotionEffects(section)
                ));
            } catch (IllegalArgumentException exception) {
                return Optional.empty();
            }
        }

        //reads an item list from the config, anything that is not an item becomes an empty slot
        private static ItemStack[] getItems(ConfigurationSection section, String path) {
            // Entries that are not items become null rather than being skipped, so each item keeps
            // its slot position and the array length matches the saved list.
            return section.getList(path, List.of()).stream()
                    .map(value -> value instanceof ItemStack item ? item : null)
                    .toArray(ItemStack[]::new);
        }
        //reads the saved potion effects, skipping anything else
        private static List<PotionEffect> getPotionEffects(ConfigurationSection section) {
            return section.getList("potion-effects", List.of()).stream()
                    .filter(PotionEffect.class::isInstance)
                    .map(PotionEffect.class::cast)
                    .toList();
        }
    }
}
