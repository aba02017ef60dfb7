// Stand-in for Minecraft's lightning bolt entity.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/**
 * Never strikes anything, unlike Minecraft's bolt.
 */
public class LightningBolt extends Entity {
    private boolean visualOnly;

    public LightningBolt(Level level) {
        super(level);
    }

    public void m_20874_(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    public boolean isVisualOnly() {
        return visualOnly;
    }
}
