// Stand-in for Bukkit's PlayerInventory: 36 storage, 4 armour and 1 extra slots, and the held slot.
package org.bukkit.inventory;

public class PlayerInventory {
    private ItemStack[] storage = new ItemStack[36];
    private ItemStack[] armor = new ItemStack[4];
    private ItemStack[] extra = new ItemStack[1];
    private int heldItemSlot;

    public ItemStack[] getStorageContents() {
        return storage.clone();
    }

    public ItemStack[] getArmorContents() {
        return armor.clone();
    }

    public ItemStack[] getExtraContents() {
        return extra.clone();
    }

    public int getHeldItemSlot() {
        return heldItemSlot;
    }

    public void setStorageContents(ItemStack[] items) {
        storage = items.clone();
    }

    public void setArmorContents(ItemStack[] items) {
        armor = items.clone();
    }

    public void setExtraContents(ItemStack[] items) {
        extra = items.clone();
    }

    /**
     * Any slot is accepted here; Bukkit throws outside 0 to 8.
     */
    public void setHeldItemSlot(int slot) {
        heldItemSlot = slot;
    }

    // puts the item into the first empty storage slot
    public void addItem(ItemStack item) {
        // Unlike Bukkit, there is no merging into similar stacks, and a full storage drops the
        // item instead of returning it.
        for (int i = 0; i < storage.length; i++) {
            if (storage[i] == null) {
                storage[i] = item;
                return;
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        String[] names = {"storage", "armor", "extra"};
        ItemStack[][] parts = {storage, armor, extra};
        for (int part = 0; part < parts.length; part++) {
            for (int i = 0; i < parts[part].length; i++) {
                if (parts[part][i] != null) {
                    text.append(names[part]).append(i).append('=').append(parts[part][i]).append(' ');
                }
            }
        }
        return text + "heldItemSlot=" + heldItemSlot;
    }
}
