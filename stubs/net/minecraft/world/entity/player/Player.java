// Stand-in for Minecraft's player: who it is, where it stands and looks, what it holds and is told.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends Entity {
    private final Component name;
    private final UUID uuid = UUID.randomUUID();
    private final float yaw;
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    private final List<Component> messages = new ArrayList<>();
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private boolean alive = true;

    public Player(String name, Level level, BlockPos feet, float yaw) {
        super(level);
        this.name = Component.m_237113_(name);
        this.yaw = yaw;
        m_6027_(feet.m_123341_(), feet.m_123342_(), feet.m_123343_());
    }

    public Component m_7755_() {
        return name;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public float m_146908_() {
        return yaw;
    }

    /**
     * Alive here is only this flag plus removal; Minecraft's player also dies when its health
     * reaches zero.
     */
    public boolean m_6084_() {
        return alive && !m_213877_();
    }

    /**
     * An empty hand gives null here; Minecraft gives the empty stack.
     */
    public ItemStack m_21120_(InteractionHand hand) {
        return hands.get(hand);
    }

    public void m_213846_(Component message) {
        messages.add(message);
    }

    public Abilities m_150110_() {
        return abilities;
    }

    public ItemCooldowns m_36335_() {
        return cooldowns;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        hands.put(hand, stack);
    }

    public List<Component> getMessages() {
        return messages;
    }

    public void kill() {
        alive = false;
    }
}
