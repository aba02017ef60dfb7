// Stand-in for Minecraft's block registry: the blocks the mod places, and air.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.Direction;

public class Blocks {
    /**
     * Unlike Minecraft's Blocks, these blocks are not put in any registry.
     */
    public static final Block AIR = new Block("air", Map.of());
    public static final Block f_50080_ = new Block("obsidian", Map.of());
    public static final Block f_50142_ = new Block("nether_portal", Map.of(NetherPortalBlock.f_54904_, Direction.Axis.X));
    public static final Block f_50257_ = new Block("end_portal", Map.of());
    public static final Block f_50258_ = new Block("end_portal_frame",
            Map.of(EndPortalFrameBlock.f_53042_, Direction.NORTH, EndPortalFrameBlock.f_53043_, false));
}
