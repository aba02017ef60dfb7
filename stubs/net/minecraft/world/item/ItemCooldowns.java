// Stand-in for Minecraft's item cooldowns: keeps what it is told; the game's refusal of a cooling item is not rebuilt.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> ticksByItem = new HashMap<>();

    public void m_41524_(Item item, int ticks) {
        ticksByItem.put(item, ticks);
    }

    public int getCooldown(Item item) {
        return ticksByItem.getOrDefault(item, 0);
    }
}
