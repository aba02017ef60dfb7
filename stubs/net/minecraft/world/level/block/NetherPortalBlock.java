// Stand-in for Minecraft's Nether portal block: only its property.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;

public class NetherPortalBlock {
    public static final Property<Direction.Axis> f_54904_ = new Property<>("axis");
}
