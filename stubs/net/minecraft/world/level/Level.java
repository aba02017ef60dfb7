// Stand-in for Minecraft's level: one dimension's blocks and entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class Level {
    public static final String OVERWORLD = "overworld";
    public static final String f_46429_ = "the_nether";
    public static final String f_46430_ = "the_end";

    public final boolean f_46443_;
    public final RandomSource f_46441_ = new RandomSource();
    private final String dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public Level(boolean clientSide, String dimension) {
        this.f_46443_ = clientSide;
        this.dimension = dimension;
    }

    // Only a server level has a server
    public MinecraftServer m_7654_() {
        return null;
    }

    public String m_46472_() {
        return dimension;
    }

    public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.m_49966_());
    }

    // The flags only say which clients to update, and there are none here
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        blocks.put(pos, state);
        return true;
    }

    // Sounds are heard by clients only, and none is connected here
    public void m_5594_(Player except, BlockPos pos, String sound, SoundSource source, float volume, float pitch) {
    }

    // Game events reach listening blocks (sculk sensors and the like); this level holds none
    public void m_142346_(Entity entity, String gameEvent, BlockPos pos) {
    }

    public boolean m_7967_(Entity entity) {
        entities.add(entity);
        return true;
    }

    public List<Entity> getEntities() {
        return entities;
    }
}
