// Stand-in for Bukkit's Player: the state that a slot keeps, set and read back by name.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;

public class Player extends CommandSender {
    private final UUID uniqueId;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<String, PotionEffect> effects = new LinkedHashMap<>();
    // the plain values, by the name of their getter
    private final Map<String, Object> values = new LinkedHashMap<>();
    private Location location;

    public Player(Server server, String name, Location location) {
        super(server, name, false);
        // the id that an offline-mode server gives this name
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
        Object[] start = {"health", 20.0, "maxHealth", 20.0, "foodLevel", 20, "saturation", 5f, "exhaustion", 0f,
                "level", 0, "totalExperience", 0, "exp", 0f, "gameMode", GameMode.SURVIVAL, "allowFlight", false,
                "flying", false, "fireTicks", 0, "remainingAir", 300, "maximumAir", 300, "fallDistance", 0f};
        for (int i = 0; i < start.length; i += 2) {
            values.put((String) start[i], start[i + 1]);
        }
    }

    @Override
    public void sendMessage(String message) {
        // Prefixes the player's name so the output shows who received it; Bukkit sends the plain
        // text.
        super.sendMessage("[" + getName() + "] " + message);
    }

    // sets one plain value from its text, as the console's set line does
    public void set(String name, String text) {
        Object old = values.get(name);
        if (old == null) {
            throw new IllegalArgumentException("Unknown value: " + name);
        }
        values.put(name, old instanceof Double ? Double.valueOf(text) : old instanceof Float ? Float.valueOf(text)
                : old instanceof Integer ? Integer.valueOf(text) : old instanceof Boolean ? Boolean.valueOf(text)
                : GameMode.valueOf(text));
    }

    // the whole state on one line
    public String show() {
        StringBuilder text = new StringBuilder(location + " " + inventory);
        values.forEach((name, value) -> text.append(' ').append(name).append('=').append(value));
        return text.append(" effects=").append(effects.values()).toString();
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Location getLocation() {
        return location;
    }

    public boolean teleport(Location location) {
        this.location = location;
        return true;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return List.copyOf(effects.values());
    }

    public void removePotionEffect(String type) {
        effects.remove(type);
    }

    public boolean addPotionEffects(Collection<PotionEffect> added) {
        for (PotionEffect effect : added) {
            effects.put(effect.getType(), effect);
        }
        return true;
    }

    public double getHealth() {
        return (double) values.get("health");
    }

    public void setHealth(double health) {
        // Stores any value, where Bukkit throws IllegalArgumentException for health below 0 or
        // above getMaxHealth.
        values.put("health", health);
    }

    public double getMaxHealth() {
        return (double) values.get("maxHealth");
    }

    public int getFoodLevel() {
        return (int) values.get("foodLevel");
    }

    public void setFoodLevel(int foodLevel) {
        values.put("foodLevel", foodLevel);
    }

    public float getSaturation() {
        return (float) values.get("saturation");
    }

    public void setSaturation(float saturation) {
        values.put("saturation", saturation);
    }

    public float getExhaustion() {
        return (float) values.get("exhaustion");
    }

    public void setExhaustion(float exhaustion) {
        values.put("exhaustion", exhaustion);
    }

    public int getLevel() {
        return (int) values.get("level");
    }

    public void setLevel(int level) {
        values.put("level", level);
    }

    public int getTotalExperience() {
        return (int) values.get("totalExperience");
    }

    public void setTotalExperience(int totalExperience) {
        values.put("totalExperience", totalExperience);
    }

    public float getExp() {
        return (float) values.get("exp");
    }

    public void setExp(float exp) {
        values.put("exp", exp);
    }

    public GameMode getGameMode() {
        return (GameMode) values.get("gameMode");
    }

    public void setGameMode(GameMode gameMode) {
        values.put("gameMode", gameMode);
    }

    public boolean getAllowFlight() {
        return (boolean) values.get("allowFlight");
    }

    public void setAllowFlight(boolean allowFlight) {
        // Turning flight off leaves flying as it was, where Bukkit also stops the player flying.
        values.put("allowFlight", allowFlight);
    }

    public boolean isFlying() {
        return (boolean) values.get("flying");
    }

    public void setFlying(boolean flying) {
        // Accepts true even while allowFlight is false, where Bukkit throws
        // IllegalArgumentException.
        values.put("flying", flying);
    }

    public int getFireTicks() {
        return (int) values.get("fireTicks");
    }

    public void setFireTicks(int fireTicks) {
        values.put("fireTicks", fireTicks);
    }

    public int getRemainingAir() {
        return (int) values.get("remainingAir");
    }

    public void setRemainingAir(int remainingAir) {
        values.put("remainingAir", remainingAir);
    }

    public int getMaximumAir() {
        return (int) values.get("maximumAir");
    }

    public void setMaximumAir(int maximumAir) {
        values.put("maximumAir", maximumAir);
    }

    public float getFallDistance() {
        return (float) values.get("fallDistance");
    }

    public void setFallDistance(float fallDistance) {
        values.put("fallDistance", fallDistance);
    }
}
