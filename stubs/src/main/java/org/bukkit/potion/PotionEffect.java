// Stand-in for Bukkit's PotionEffect: a type, a duration in ticks and an amplifier.
package org.bukkit.potion;

import java.util.Map;

public class PotionEffect {
    private final String type;
    private final int duration;
    private final int amplifier;

    /**
     * Type is a plain String here, whereas Bukkit's constructor takes a PotionEffectType.
     */
    public PotionEffect(String type, int duration, int amplifier) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public String getType() {
        return type;
    }

    // what config.yml keeps of it
    public Map<String, Object> toMap() {
        return Map.of("effect", type, "duration", duration, "amplifier", amplifier);
    }

    @Override
    public String toString() {
        return type + " " + duration + " " + amplifier;
    }
}
