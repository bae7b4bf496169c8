// Stand-in for Bukkit's ItemStack: an amount of one kind of item.
package org.bukkit.inventory;

import java.util.Map;

public class ItemStack {
    private final String type;
    private final int amount;

    public ItemStack(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    @Override
    public ItemStack clone() {
        return new ItemStack(type, amount);
    }

    // what config.yml keeps of it
    public Map<String, Object> toMap() {
        return Map.of("item", type, "amount", amount);
    }

    @Override
    public String toString() {
        // Prints a short form, where Bukkit prints ItemStack{TYPE x amount}.
        return type + " x" + amount;
    }
}
