// Stand-in for Bukkit's World: a name and an id that stays the same from start to start.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class World {
    private final String name;
    private final UUID uid;

    public World(String name) {
        this.name = name;
        // The id comes from the name, unlike Bukkit's stored per-world id.
        this.uid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public UUID getUID() {
        return uid;
    }
}
