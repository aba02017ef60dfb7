// Stand-in for Minecraft's game events, as plain keys.
package net.minecraft.world.level.gameevent;

public class GameEvent {
    public static final String f_157797_ = "block_place";
    public static final String f_223702_ = "block_change";
}
