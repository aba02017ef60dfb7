/*
 * Builds an end-portal structure around a player over time. The server-side use handler checks the
 * dimension and that the player has no build running, computes a ring of twelve frame positions
 * with inward facings, and queues a PortalAnimationState in a shared static list.
 * PortablePortals.onServerTick calls tickAnimations once per server tick at the END phase, and
 * each state counts down its delay, performs one stage action, then arms the next delay. Stages
 * run in order: start delay, twelve frames one at a time, all eyes at once, a lightning bolt, then
 * a 3x3 block of portal blocks centred on the stored position, after which the state is dropped.
 */
package com.jalsavia.portableportals.item;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EndPortalFrameBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

import org.slf4j.Logger;

public class PortableEndPortalItem extends Item {
    private static final Logger LOGGER = LogUtils.getLogger();
    // Animation timing (in server ticks)
    private static final int ANIMATION_START_DELAY_TICKS = 3;
    /**
     * With one tick() call per server tick, a delay of N makes the action run on the (N+1)th call,
     * because the call that finds zero is the one that acts. Traced from use: the start stage acts
     * on call 4, frame 0 lands on call 10, frame 11 on call 76 (frames are six calls apart), the
     * eyes on 92, the lightning on 113 and the portal on 117.
     */
    private static final int ANIMATION_FRAME_INTERVAL_TICKS = 5; // Time between placing each of the 12 frames
    private static final int ANIMATION_EYES_DELAY_TICKS = 15; // Initial delay for placing all eyes
    private static final int ANIMATION_LIGHTNING_DELAY_TICKS = 20;
    private static final int ANIMATION_PORTAL_DELAY_TICKS = 3;

    // Stores all currently active portal construction animations.
    // Using CopyOnWriteArrayList so entries can be removed while iterating.
    private static final List<PortalAnimationState> activeEndPortalAnimations = new CopyOnWriteArrayList<>();

    public PortableEndPortalItem(Properties pProperties) {
        super(pProperties); // Properties here specify base item props like stack size.
    }

    /**
     * Inner class to hold the state of an ongoing portal construction animation.
     * This allows multiple animations to be in progress, one per player.
     */
    private static class PortalAnimationState {
        /**
         * All fields are fixed at use time. The player is held by reference and rechecked every
         * tick, and itemStack is the stack that was in hand at use, which is shrunk only when the
         * portal is placed.
         */
        final ServerLevel level;
        final Player player;
        final BlockPos playerPos;
        final ItemStack itemStack;
        /**
         * framePositions[i] is paired with frameFacings[i], so both arrays must have the same
         * length; the eye stage indexes frameFacings with the frame index.
         */
        final BlockPos[] framePositions;
        final Direction[] frameFacings;

        enum AnimationStage {
            START_DELAY,    // Initial small delay before starting frame placement
            PLACING_FRAMES, // Placing the 12 frames one by one
            PLACING_EYES,   // Activating the eyes all at once
            LIGHTNING,      // Summoning the lightning bolt
            CREATING_PORTAL,// Creating the end portal blocks
            DONE            // Animation finished
        }

        AnimationStage stage = AnimationStage.START_DELAY;
        int currentFrameIndex = 0;
        /**
         * Counts down by one on each tick() call; when a call finds it at zero, the current stage
         * acts and rearms it.
         */
        int ticksUntilNextAction;
        /**
         * Only written and logged; no timing decision reads it.
         */
        long lastActionTick;

        public PortalAnimationState(ServerLevel level, Player player, BlockPos playerPos, ItemStack itemStack,
                                    BlockPos[] framePositions, Direction[] frameFacings) {
            this.level = level;
            this.player = player;
            this.playerPos = playerPos;
            this.itemStack = itemStack;
            this.framePositions = framePositions;
            this.frameFacings = frameFacings;
            this.ticksUntilNextAction = ANIMATION_START_DELAY_TICKS;
            // lastActionTick exists only for logs, so a missing server just leaves it at zero and
            // the animation still runs.
            if (level.m_7654_() != null) { // Safety check
                this.lastActionTick = level.m_7654_().m_129921_();
                LOGGER.info("[PortalAnim] New State for {}. Stage: {}. Initial delay: {} ticks. Current Tick: {}",
                        player.m_7755_().getString(), this.stage, this.ticksUntilNextAction, this.lastActionTick);
            } else {
                this.lastActionTick = 0; // Should not happen if level is valid
                LOGGER.error("[PortalAnim] New State for {} - SERVER WAS NULL. Stage: {}. Initial delay: {} ticks.",
                        player.m_7755_().getString(), this.stage, this.ticksUntilNextAction);
            }
        }

        /**
         * Processes one tick of the animation.
         * @param server The MinecraftServer instance.
         * @return true if the animation is still active, false if it's finished or cancelled.
         */
        public boolean tick(MinecraftServer server) {
            long currentTick = server.m_129921_();

            // Checked before the countdown, so the animation is dropped as soon as the player
            // fails any of the three checks, including being in a different level from the stored
            // one; nothing already placed is undone.
            if (!this.player.m_6084_() || this.player.m_9236_() != this.level || this.player.m_213877_()) {
                LOGGER.warn("[PortalAnim Tick {}] Player {} no longer valid, aborting animation. Stage was {}.",
                        currentTick, player.m_7755_().getString(), this.stage);
                return false; // Cancel animation
            }

            // The call that decrements to zero does not act; the next call does.
            if (ticksUntilNextAction > 0) {
                ticksUntilNextAction--;
                return true; // Continue waiting
            }

            LOGGER.info("[PortalAnim Tick {}] ACTION TIME for {}. Last action was at tick {}. Stage: {}, Frame Idx: {}",
                    currentTick, player.m_7755_().getString(), lastActionTick, stage, currentFrameIndex);
            lastActionTick = currentTick; // Update last action tick

            switch (stage) {
                case START_DELAY:
                    LOGGER.info("[PortalAnim Tick {}] Start delay finished for {}. Moving to PLACING_FRAMES.", currentTick, player.m_7755_().getString());
                    // Frame placement starts on the next action, after a full frame interval, so
                    // the first frame lands six calls after this transition.
                    stage = AnimationStage.PLACING_FRAMES;
                    currentFrameIndex = 0; // Start with the first frame
                    ticksUntilNextAction = ANIMATION_FRAME_INTERVAL_TICKS;
                    break;

                case PLACING_FRAMES:
                    // The else branch can only run when framePositions is empty, and then it skips
                    // straight to the eyes.
                    if (currentFrameIndex < framePositions.length) {
                        placeNextFrame(currentTick);
                        LOGGER.info("[PortalAnim Tick {}] Placed frame {} for {}.", currentTick, currentFrameIndex, player.m_7755_().getString());
                        currentFrameIndex++;
                        if (currentFrameIndex < framePositions.length) {
                            ticksUntilNextAction = ANIMATION_FRAME_INTERVAL_TICKS;
                        } else {
                            LOGGER.info("[PortalAnim Tick {}] All frames placed for {}. Moving to PLACING_EYES.", currentTick, player.m_7755_().getString());
                            stage = AnimationStage.PLACING_EYES;
                            ticksUntilNextAction = ANIMATION_EYES_DELAY_TICKS;
                        }
                    } else {
                        LOGGER.warn("[PortalAnim Tick {}] PLACING_FRAMES unexpected state for {}. Moving to EYES.", currentTick, player.m_7755_().getString());
                        stage = AnimationStage.PLACING_EYES;
                        ticksUntilNextAction = ANIMATION_EYES_DELAY_TICKS;
                    }
                    break;

                case PLACING_EYES:
                    LOGGER.info("[PortalAnim Tick {}] Placing EYES for {}.", currentTick, player.m_7755_().getString());
                    // Every frame gets its eye in the same tick. A position that no longer holds a
                    // frame block is rebuilt with its stored facing and the eye already set, so
                    // the ring is complete before the portal forms.
                    for (int i = 0; i < framePositions.length; i++) {
                        BlockPos framePos = framePositions[i];
                        BlockState existingFrameState = level.m_8055_(framePos);
                        if (existingFrameState.m_60713_(Blocks.f_50258_)) {
                            level.m_7731_(framePos, existingFrameState.m_61124_(EndPortalFrameBlock.f_53043_, true), 3);
                        } else {
                            // If the frame is missing (e.g. broken meanwhile), place it again with the eye already in
                            Direction facing = frameFacings[i];
                            level.m_7731_(framePos, Blocks.f_50258_.m_49966_()
                                    .m_61124_(EndPortalFrameBlock.f_53042_, facing)
                                    .m_61124_(EndPortalFrameBlock.f_53043_, true), 3);
                            LOGGER.warn("[PortalAnim Tick {}] Frame at {} was missing for eye (Player {}), replaced.", currentTick, framePos, player.m_7755_().getString());
                        }
                    }
                    level.m_5594_(null, playerPos, SoundEvents.f_11859_, SoundSource.BLOCKS, 1.0F, 1.0F);
                    level.m_142346_(player, GameEvent.f_223702_, playerPos);
                    LOGGER.info("[PortalAnim Tick {}] Eyes placed for {}. Moving to LIGHTNING.", currentTick, player.m_7755_().getString());
                    stage = AnimationStage.LIGHTNING;
                    ticksUntilNextAction = ANIMATION_LIGHTNING_DELAY_TICKS;
                    break;

                case LIGHTNING:
                    LOGGER.info("[PortalAnim Tick {}] Summoning LIGHTNING for {}.", currentTick, player.m_7755_().getString());
                    // The bolt is centred on the stored block and one block above it. A null
                    // result only skips the strike; the stage still advances.
                    LightningBolt lightningBolt = EntityType.f_20465_.m_20615_(level);
                    if (lightningBolt != null) {
                        lightningBolt.m_6027_(playerPos.m_123341_() + 0.5, playerPos.m_123342_() + 1.0, playerPos.m_123343_() + 0.5);
                        lightningBolt.m_20874_(false); // Not visual-only: the bolt has its normal effects
                        level.m_7967_(lightningBolt);
                    }
                    LOGGER.info("[PortalAnim Tick {}] Lightning strike for {}. Moving to CREATING_PORTAL.", currentTick, player.m_7755_().getString());
                    stage = AnimationStage.CREATING_PORTAL;
                    ticksUntilNextAction = ANIMATION_PORTAL_DELAY_TICKS;
                    break;

                case CREATING_PORTAL:
                    LOGGER.info("[PortalAnim Tick {}] Creating PORTAL for {}.", currentTick, player.m_7755_().getString());
                    // Fills the 3x3 square from offset -1 to 1 on x and z at the stored height.
                    // This is exactly the area enclosed by the frame ring two blocks out, with the
                    // player's block at its centre. Whatever blocks stand there are overwritten.
                    for (int x = -1; x <= 1; x++) {
                        for (int z = -1; z <= 1; z++) {
                            BlockPos portalBlockPos = playerPos.m_7918_(x, 0, z);
                            level.m_7731_(portalBlockPos, Blocks.f_50257_.m_49966_(), 3);
                            level.m_142346_(player, GameEvent.f_157797_, portalBlockPos);
                        }
                    }
                    level.m_5594_(null, playerPos, SoundEvents.f_11860_, SoundSource.BLOCKS, 1.0F, 0.7F);
                    // The stack is shrunk only here, at the very end, so an aborted animation
                    // keeps the item. The check on the player's abilities skips the cost when that
                    // flag is set.
                    if (!player.m_150110_().f_35937_) {
                        itemStack.m_41774_(1);
                    }
                    LOGGER.info("[PortalAnim Tick {}] Portal created for {}. Animation DONE.", currentTick, player.m_7755_().getString());
                    stage = AnimationStage.DONE;
                    // Returning false makes tickAnimations remove the state; DONE is set so that
                    // the DONE case also returns false.
                    return false; // Animation finished

                case DONE:
                    return false; // Should not happen if logic is correct
            }
            return true; // Animation continues
        }

        /**
         * Places frame currentFrameIndex without an eye and with its stored facing. The caller
         * advances the index afterwards, so this must run before the increment.
         */
        private void placeNextFrame(long currentTick) {
            BlockPos framePos = framePositions[currentFrameIndex];
            Direction facing = frameFacings[currentFrameIndex];
            BlockState frameStateWithoutEye = Blocks.f_50258_.m_49966_()
                    .m_61124_(EndPortalFrameBlock.f_53042_, facing)
                    .m_61124_(EndPortalFrameBlock.f_53043_, false);
            level.m_7731_(framePos, frameStateWithoutEye, 3);
            level.m_5594_(null, framePos, SoundEvents.f_12200_, SoundSource.BLOCKS, 0.7F, 1.2F);
            level.m_142346_(player, GameEvent.f_157797_, framePos);
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level pLevel, Player pPlayer, InteractionHand pUsedHand) {
        ItemStack itemStack = pPlayer.m_21120_(pUsedHand);

        if (!pLevel.f_46443_) { // If server side
            ServerLevel serverLevel = (ServerLevel) pLevel;

            // Use is refused in either of the two listed dimensions with a message, and the stack
            // is returned unchanged.
            if (serverLevel.m_46472_() == Level.f_46430_ || serverLevel.m_46472_() == Level.f_46429_) {
                pPlayer.m_213846_(Component.m_237113_("This item cannot be used in this dimension."));
                return InteractionResultHolder.m_19100_(itemStack);
            }

            // Refuse to start a second animation while one is already running for this player
            boolean alreadyAnimating = false;
            // Players are matched by the value from m_20148_ compared with equals rather than by
            // object reference, so at most one animation is queued per player.
            for (PortalAnimationState anim : activeEndPortalAnimations) {
                if (anim.player.m_20148_().equals(pPlayer.m_20148_())) {
                    alreadyAnimating = true;
                    break;
                }
            }
            if (alreadyAnimating) {
                LOGGER.warn("[PortalAnim] Player {} tried to start a new animation while one is already active.", pPlayer.m_7755_().getString());
                pPlayer.m_213846_(Component.m_237113_("Portal construction already in progress!"));
                return InteractionResultHolder.m_19100_(itemStack);
            }


            // The player's block position becomes the centre of the whole structure and is stored,
            // so moving afterwards does not move the build.
            BlockPos playerPos = pPlayer.m_20183_();

            // Twelve positions two blocks out from the centre, three on each side, skipping the
            // corners. For a centre at (0,64,0) the first is (-1,64,-2).
            BlockPos[] framePositions = new BlockPos[]{
                    playerPos.m_7918_(-1, 0, -2), playerPos.m_7918_(0, 0, -2), playerPos.m_7918_(1, 0, -2),
                    playerPos.m_7918_(-1, 0, 2),  playerPos.m_7918_(0, 0, 2),  playerPos.m_7918_(1, 0, 2),
                    playerPos.m_7918_(-2, 0, -1), playerPos.m_7918_(-2, 0, 0), playerPos.m_7918_(-2, 0, 1),
                    playerPos.m_7918_(2, 0, -1), playerPos.m_7918_(2, 0, 0),  playerPos.m_7918_(2, 0, 1)
            };

            // Each facing points toward the centre: the z=-2 row faces south, z=2 faces north,
            // x=-2 faces east and x=2 faces west. The order matches framePositions entry by entry.
            Direction[] frameFacings = new Direction[]{
                    Direction.SOUTH, Direction.SOUTH, Direction.SOUTH,
                    Direction.NORTH, Direction.NORTH, Direction.NORTH,
                    Direction.EAST,  Direction.EAST,  Direction.EAST,
                    Direction.WEST,  Direction.WEST,  Direction.WEST
            };

            // Create and add the new animation state
            PortalAnimationState animationState = new PortalAnimationState(serverLevel, pPlayer, playerPos, itemStack, framePositions, frameFacings);
            // Adding the state is the only step that starts the animation; from here the server
            // tick handler drives it.
            activeEndPortalAnimations.add(animationState);
            // -1 marks a missing server and is only logged.
            long currentTick = serverLevel.m_7654_() != null ? serverLevel.m_7654_().m_129921_() : -1;
            LOGGER.info("[PortalAnim Tick {}] Added new animation for {}. Total active: {}", currentTick, pPlayer.m_7755_().getString(), activeEndPortalAnimations.size());


            // Applies a 300 cooldown to this item for the player, set at start whether or not the
            // animation later completes.
            pPlayer.m_36335_().m_41524_(this, 300);

            return InteractionResultHolder.m_19090_(itemStack);
        }
        // On the client nothing is queued; all building happens on the server.
        return InteractionResultHolder.m_19098_(itemStack);
    }

    // Static method called by the mod's event handler to tick all active animations
    public static void tickAnimations(MinecraftServer server) {
        if (activeEndPortalAnimations.isEmpty()) {
            return;
        }

        // CopyOnWriteArrayList iterates over a snapshot, so removing entries here is safe.
        for (PortalAnimationState animation : activeEndPortalAnimations) {
            // Each state's tick runs once per call. States added while this loop runs are not in
            // the snapshot, so they first tick on the next call.
            if (!animation.tick(server)) { // If tick returns false, animation is finished or cancelled
                // remove finds the entry with equals, which PortalAnimationState does not
                // override, so it removes exactly this state.
                activeEndPortalAnimations.remove(animation);
                LOGGER.info("[EndPortalAnim Tick {}] Animation for {} REMOVED. Remaining active End Portal anims: {}", server.m_129921_(), animation.player.m_7755_().getString(), activeEndPortalAnimations.size());
            }
        }
    }
}
