// Stand-in for Minecraft's player abilities: only instabuild, which creative mode sets.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35937_;
}
