// Stand-in for Minecraft's server: only its tick counter and the tick events Forge posts around each tick.
package net.minecraft.server;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer {
    private int tickCount;

    public int m_129921_() {
        return tickCount;
    }

    // One server tick: Forge posts the START phase before the world ticks and END after it
    public void tick() {
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }
}
