// Stand-in for Minecraft's block: a name and its default state.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    private final String name;
    private final BlockState defaultState;

    public Block(String name, Map<Property<?>, Object> defaultValues) {
        this.name = name;
        // Only the default state exists in this stub, while Minecraft's Block builds a state for
        // every combination of property values up front.
        this.defaultState = new BlockState(this, defaultValues);
    }

    public BlockState m_49966_() {
        return defaultState;
    }

    @Override
    public String toString() {
        return name;
    }
}
