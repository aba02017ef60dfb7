// Stand-in for Minecraft's End portal frame block: only its properties.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;

public class EndPortalFrameBlock {
    public static final Property<Direction> f_53042_ = new Property<>("facing");
    public static final Property<Boolean> f_53043_ = new Property<>("eye");
}
