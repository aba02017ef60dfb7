/*
 * Builds a nether-portal frame around the player over many server ticks when the item is used,
 * then fills it with portal blocks. The use handler picks one of two fixed layouts from the
 * player's facing axis and turns the relative tables into world positions. It queues a
 * PortalAnimationState in a static list shared by every instance of the item. tickAnimations must
 * be called from outside, once per step, to advance each queued state and drop the finished or
 * aborted ones. The stages run in a fixed order: start delay, one block per step, a pause,
 * lightning, another pause, then the portal and item use.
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
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

import org.slf4j.Logger;

public class PortableNetherPortalItem extends Item {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * A delay of N means N calls that only count down, then the action on the next call. Traced
     * from the first tick call: the stage change is on call 4, frame k is placed on call 9 + 5k
     * (the 14th and last on call 74), lightning on call 96 and the portal on call 112.
     */
    private static final int ANIMATION_START_DELAY_TICKS = 3;
    private static final int ANIMATION_FRAME_INTERVAL_TICKS = 4;
    private static final int ANIMATION_PRE_LIGHTNING_DELAY_TICKS = 20;
    private static final int ANIMATION_POST_LIGHTNING_DELAY_TICKS = 15;

    /**
     * Static and shared by every player and level. Copy-on-write lets tickAnimations remove
     * entries while iterating, and lets use add entries at any time without a
     * ConcurrentModificationException.
     */
    private static final List<PortalAnimationState> activeNetherPortalAnimations = new CopyOnWriteArrayList<>();

    // Obsidian frame positions for an X-axis oriented portal (facing Z)
    // Player at (0,0,0) representing the bottom-left-front of the 2x3 interior of the portal.
    // Frame is 4 wide and 5 high.
    // Positions are relative to the player's feet at (0,0,0)
    private static final BlockPos[] RELATIVE_FRAME_POSITIONS_X_AXIS = {
        new BlockPos(-1, -1, 0), new BlockPos(0, -1, 0), new BlockPos(1, -1, 0), new BlockPos(2, -1, 0), // Bottom
        new BlockPos(-1, 3, 0),  new BlockPos(0, 3, 0),  new BlockPos(1, 3, 0),  new BlockPos(2, 3, 0),  // Top
        new BlockPos(-1, 0, 0),  new BlockPos(-1, 1, 0), new BlockPos(-1, 2, 0),                        // Left
        new BlockPos(2, 0, 0),   new BlockPos(2, 1, 0),  new BlockPos(2, 2, 0)                          // Right
    };
    // Nether portal interior positions for an X-axis oriented portal
    private static final BlockPos[] RELATIVE_PORTAL_BLOCK_POSITIONS_X_AXIS = {
        new BlockPos(0, 0, 0), new BlockPos(1, 0, 0), // Bottom row
        new BlockPos(0, 1, 0), new BlockPos(1, 1, 0), // Middle row
        new BlockPos(0, 2, 0), new BlockPos(1, 2, 0)  // Top row
    };

    // Obsidian frame positions for a Z-axis oriented portal (facing X)
    private static final BlockPos[] RELATIVE_FRAME_POSITIONS_Z_AXIS = {
        new BlockPos(0, -1, -1), new BlockPos(0, -1, 0), new BlockPos(0, -1, 1), new BlockPos(0, -1, 2), // Bottom
        new BlockPos(0, 3, -1),  new BlockPos(0, 3, 0),  new BlockPos(0, 3, 1),  new BlockPos(0, 3, 2),  // Top
        new BlockPos(0, 0, -1),  new BlockPos(0, 1, -1), new BlockPos(0, 2, -1),                         // Left
        new BlockPos(0, 0, 2),   new BlockPos(0, 1, 2),  new BlockPos(0, 2, 2)                          // Right
    };
    // Nether portal interior positions for a Z-axis oriented portal
    private static final BlockPos[] RELATIVE_PORTAL_BLOCK_POSITIONS_Z_AXIS = {
        new BlockPos(0, 0, 0), new BlockPos(0, 0, 1), // Bottom row
        new BlockPos(0, 1, 0), new BlockPos(0, 1, 1), // Middle row
        new BlockPos(0, 2, 0), new BlockPos(0, 2, 1)  // Top row
    };


    /**
     * Holds one player's build as a small state machine. tick is called repeatedly and returns
     * false once the state should leave the active list.
     */
    private static class PortalAnimationState {
        final ServerLevel level;
        final Player player;
        /**
         * The corner of the interior where the portal blocks start. The lightning and both stage
         * sounds are centred on it.
         */
        final BlockPos playerPosAtStart; // Player's position when animation started (bottom of portal)
        final ItemStack itemStack;
        /**
         * These arrays already hold world positions. The frame is placed in array order: bottom
         * row, top row, left column, right column.
         */
        final BlockPos[] framePositionsToPlace;
        final BlockPos[] portalBlockPositionsToPlace;
        final Direction.Axis portalAxis;

        enum AnimationStage {
            START_DELAY,
            PLACING_FRAMES,
            PRE_LIGHTNING_DELAY,
            LIGHTNING_STRIKE,
            CREATING_PORTAL,
            DONE
        }

        AnimationStage stage = AnimationStage.START_DELAY;
        int currentFrameIndex = 0;
        /**
         * Counts down once per tick call. The stage's action runs only on a call that finds it at
         * zero.
         */
        int ticksUntilNextAction;
        /**
         * Only written and logged; no stage timing reads it.
         */
        long lastActionTick;

        public PortalAnimationState(ServerLevel level, Player player, BlockPos playerPosAtStart, ItemStack itemStack,
                                    BlockPos[] framePositions, BlockPos[] portalBlockPositions, Direction.Axis portalAxis) {
            this.level = level;
            this.player = player;
            this.playerPosAtStart = playerPosAtStart;
            this.itemStack = itemStack;
            this.framePositionsToPlace = framePositions;
            this.portalBlockPositionsToPlace = portalBlockPositions;
            this.portalAxis = portalAxis;
            // Starts at START_DELAY with 3, so the first action happens on the fourth tick call.
            this.ticksUntilNextAction = ANIMATION_START_DELAY_TICKS;
            // The server is only read here for the tick value shown in the log. If it is null,
            // lastActionTick falls back to 0 and the animation still proceeds.
            if (level.m_7654_() != null) {
                this.lastActionTick = level.m_7654_().m_129921_();
                LOGGER.info("[NetherPortalAnim] New State for {}. Stage: {}. Initial delay: {} ticks. Current Tick: {}", player.m_7755_().getString(), this.stage, this.ticksUntilNextAction, this.lastActionTick);
            } else {
                this.lastActionTick = 0;
                LOGGER.error("[NetherPortalAnim] New State for {} - SERVER WAS NULL. Stage: {}. Initial delay: {} ticks.", player.m_7755_().getString(), this.stage, this.ticksUntilNextAction);
            }
        }

        /**
         * Returns true to stay queued. It returns false when the player checks fail, when the
         * portal is finished, or when the state is already DONE.
         */
        public boolean tick(MinecraftServer server) {
            long currentTick = server.m_129921_();
            // The player checks, including being in a different level object from the one the
            // build started in, end the build with no further blocks placed and no item used.
            // Frames placed before that point stay in the world.
            if (!this.player.m_6084_() || this.player.m_9236_() != this.level || this.player.m_213877_()) {
                LOGGER.warn("[NetherPortalAnim Tick {}] Player {} no longer valid, aborting animation. Stage was {}.", currentTick, player.m_7755_().getString(), stage);
                return false;
            }

            // While waiting, no world change happens and the stage is untouched.
            if (ticksUntilNextAction > 0) {
                ticksUntilNextAction--;
                return true;
            }

            LOGGER.info("[NetherPortalAnim Tick {}] ACTION TIME for {}. Last action was at tick {}. Stage: {}, Frame Idx: {}", currentTick, player.m_7755_().getString(), lastActionTick, stage, currentFrameIndex);
            this.lastActionTick = currentTick;

            switch (stage) {
                case START_DELAY:
                    LOGGER.info("[NetherPortalAnim Tick {}] Start delay finished for {}. Moving to PLACING_FRAMES.", currentTick, player.m_7755_().getString());
                    stage = AnimationStage.PLACING_FRAMES;
                    currentFrameIndex = 0;
                    ticksUntilNextAction = ANIMATION_FRAME_INTERVAL_TICKS;
                    break;
                case PLACING_FRAMES:
                    // Falls through to the pause only if the index is already past the end of the
                    // frame array.
                    if (currentFrameIndex < framePositionsToPlace.length) {
                        placeNextObsidianFrame(currentTick);
                        LOGGER.info("[NetherPortalAnim Tick {}] Placed obsidian frame {} for {}.", currentTick, currentFrameIndex, player.m_7755_().getString());
                        currentFrameIndex++;
                        // After the 14th frame the interval switches from 4 to the 20-call pause
                        // before lightning.
                        if (currentFrameIndex >= framePositionsToPlace.length) {
                            LOGGER.info("[NetherPortalAnim Tick {}] All obsidian frames placed for {}. Moving to PRE_LIGHTNING_DELAY.", currentTick, player.m_7755_().getString());
                            stage = AnimationStage.PRE_LIGHTNING_DELAY;
                            ticksUntilNextAction = ANIMATION_PRE_LIGHTNING_DELAY_TICKS;
                        } else {
                            ticksUntilNextAction = ANIMATION_FRAME_INTERVAL_TICKS;
                        }
                    } else { // Should not happen if logic is correct
                        LOGGER.warn("[NetherPortalAnim Tick {}] PLACING_FRAMES unexpected state for {}. Moving to PRE_LIGHTNING_DELAY.", currentTick, player.m_7755_().getString());
                        stage = AnimationStage.PRE_LIGHTNING_DELAY;
                        ticksUntilNextAction = ANIMATION_PRE_LIGHTNING_DELAY_TICKS;
                    }
                    break;
                case PRE_LIGHTNING_DELAY:
                    LOGGER.info("[NetherPortalAnim Tick {}] Pre-lightning delay finished for {}. Moving to LIGHTNING_STRIKE.", currentTick, player.m_7755_().getString());
                    stage = AnimationStage.LIGHTNING_STRIKE;
                    // Zero here means the lightning stage acts on the very next tick call.
                    ticksUntilNextAction = 0;
                    break;
                case LIGHTNING_STRIKE:
                    LOGGER.info("[NetherPortalAnim Tick {}] Summoning LIGHTNING for {}.", currentTick, player.m_7755_().getString());
                    LightningBolt lightning = EntityType.f_20465_.m_20615_(level);
                    if (lightning != null) {
                        // Centres the bolt horizontally on the interior's corner block and one
                        // block above its base.
                        lightning.m_6027_(playerPosAtStart.m_123341_() + 0.5, playerPosAtStart.m_123342_() + 1.0, playerPosAtStart.m_123343_() + 0.5);
                        lightning.m_20874_(false);
                        level.m_7967_(lightning);
                    }
                    level.m_5594_(null, playerPosAtStart, SoundEvents.f_11942_, SoundSource.BLOCKS, 1.0F, 0.8F + level.f_46441_.m_188501_() * 0.4F);
                    LOGGER.info("[NetherPortalAnim Tick {}] Lightning struck for {}. Moving to CREATING_PORTAL.", currentTick, player.m_7755_().getString());
                    stage = AnimationStage.CREATING_PORTAL;
                    ticksUntilNextAction = ANIMATION_POST_LIGHTNING_DELAY_TICKS;
                    break;
                case CREATING_PORTAL:
                    LOGGER.info("[NetherPortalAnim Tick {}] Creating NETHER PORTAL for {}.", currentTick, player.m_7755_().getString());
                    // The portal blocks take the axis chosen in the use handler, so they line up
                    // with the plane of the frame tables.
                    BlockState netherPortalState = Blocks.f_50142_.m_49966_().m_61124_(NetherPortalBlock.f_54904_, portalAxis);
                    for (BlockPos pos : portalBlockPositionsToPlace) {
                        level.m_7731_(pos, netherPortalState, 3);
                        level.m_142346_(player, GameEvent.f_157797_, pos);
                    }
                    level.m_5594_(null, playerPosAtStart, SoundEvents.f_12288_, SoundSource.BLOCKS, 0.8F, 0.9F + level.f_46441_.m_188501_() * 0.1F);

                    // Uses up one item from the stack captured at use time, skipped when the
                    // player's m_150110_().f_35937_ flag is set. This happens only on completion,
                    // so an aborted build keeps the item.
                    if (!player.m_150110_().f_35937_) {
                        itemStack.m_41774_(1);
                    }
                    LOGGER.info("[NetherPortalAnim Tick {}] Nether Portal created for {}. Animation DONE.", currentTick, player.m_7755_().getString());
                    stage = AnimationStage.DONE;
                    // Returning false here makes tickAnimations remove the state in the same pass,
                    // so DONE is only a guard.
                    return false; // End animation
                case DONE:
                    return false;
            }
            return true; // Continue animation
        }

        /**
         * Places the frame at currentFrameIndex; the caller checks the bound and advances the
         * index.
         */
        private void placeNextObsidianFrame(long currentTick) {
            BlockPos posToPlace = framePositionsToPlace[currentFrameIndex];
            level.m_7731_(posToPlace, Blocks.f_50080_.m_49966_(), 3);
            level.m_5594_(null, posToPlace, SoundEvents.f_12447_, SoundSource.BLOCKS, 1.0F, 0.8F);
            level.m_142346_(player, GameEvent.f_157797_, posToPlace);
        }
    }

    public PortableNetherPortalItem(Properties properties) {
        super(properties);
    }

    /**
     * Refusals on the server return the stack through m_19100_ without queuing anything. A queued
     * build returns m_19090_, and the other side of the world flag returns m_19098_.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level world, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // All placement and queuing happen only inside this branch, where the level is cast to
        // ServerLevel.
        if (!world.f_46443_) {
            ServerLevel serverWorld = (ServerLevel) world;

            // In the dimension matching Level.f_46430_ the player gets a message and nothing is
            // queued.
            if (serverWorld.m_46472_() == Level.f_46430_) {
                player.m_213846_(Component.m_237113_("This item cannot be used in the end."));
                return InteractionResultHolder.m_19100_(stack);
            }

            // Allows at most one queued build per player by comparing the m_20148_ values of the
            // queued players with this player's. A second use while one is running is refused.
            boolean alreadyAnimating = activeNetherPortalAnimations.stream().anyMatch(state -> state.player.m_20148_().equals(player.m_20148_()));
            if (alreadyAnimating) {
                LOGGER.warn("[NetherPortalAnim] Player {} tried to start a new animation while one is already active.", player.m_7755_().getString());
                player.m_213846_(Component.m_237113_("Nether portal construction already in progress!"));
                return InteractionResultHolder.m_19100_(stack);
            }

            BlockPos playerFeetPos = player.m_20183_(); // This is the bottom-left-front of the 2x3 interior
            Direction playerFacing = Direction.m_122364_(player.m_146908_());

            BlockPos[] currentFrameRelPositions;
            BlockPos[] currentPortalBlockRelPositions;
            Direction.Axis portalAxis;

            // A facing axis of Z selects the tables that vary in x and y, so the frame stands
            // crosswise to the way the player faces. The other two facings use the tables that
            // vary in z.
            if (playerFacing.m_122434_() == Direction.Axis.Z) {
                // Player faces North or South, portal's opening is on the X axis
                portalAxis = Direction.Axis.X;
                currentFrameRelPositions = RELATIVE_FRAME_POSITIONS_X_AXIS;
                currentPortalBlockRelPositions = RELATIVE_PORTAL_BLOCK_POSITIONS_X_AXIS;
            } else {
                // Player faces East or West, portal's opening is on the Z axis
                portalAxis = Direction.Axis.Z;
                currentFrameRelPositions = RELATIVE_FRAME_POSITIONS_Z_AXIS;
                currentPortalBlockRelPositions = RELATIVE_PORTAL_BLOCK_POSITIONS_Z_AXIS;
            }

            // Each relative entry is offset from the feet position, so the 2x3 interior starts at
            // the feet and the frame surrounds it one block out. For example, the X table's entry
            // (-1,-1,0) lands one block left of and below the feet.
            BlockPos[] absoluteFramePositions = new BlockPos[currentFrameRelPositions.length];
            for(int i=0; i<currentFrameRelPositions.length; ++i) {
                absoluteFramePositions[i] = playerFeetPos.m_121955_(currentFrameRelPositions[i]);
            }

            BlockPos[] absolutePortalBlockPositions = new BlockPos[currentPortalBlockRelPositions.length];
            for(int i=0; i<currentPortalBlockRelPositions.length; ++i) {
                absolutePortalBlockPositions[i] = playerFeetPos.m_121955_(currentPortalBlockRelPositions[i]);
            }

            // The state keeps the same stack reference, which is what gets reduced when the portal
            // finishes.
            PortalAnimationState animState = new PortalAnimationState(serverWorld, player, playerFeetPos, stack,
                                                                      absoluteFramePositions, absolutePortalBlockPositions, portalAxis);
            activeNetherPortalAnimations.add(animState);
            LOGGER.info("[NetherPortalAnim Tick {}] Added new animation for {}. Total active: {}. Portal Axis: {}",
                        serverWorld.m_7654_() != null ? serverWorld.m_7654_().m_129921_() : -1L,
                        player.m_7755_().getString(), activeNetherPortalAnimations.size(), portalAxis);

            // Applied only after a build is queued, so the refusal paths above leave the item
            // usable.
            player.m_36335_().m_41524_(this, 400);
            return InteractionResultHolder.m_19090_(stack);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    /**
     * Advances every queued animation one step. States that return false are removed, and the log
     * shows how many remain.
     */
    public static void tickAnimations(MinecraftServer server) {
        if (activeNetherPortalAnimations.isEmpty()) return;

        // Iterates over a snapshot of the list, so a build added during this loop is first ticked
        // on the next call.
        for (PortalAnimationState animState : activeNetherPortalAnimations) {
            if (!animState.tick(server)) { // If tick returns false, animation is done or aborted
                // Removal by object identity takes out only this state, leaving other players'
                // builds queued.
                activeNetherPortalAnimations.remove(animState);
                LOGGER.info("[NetherPortalAnim Tick {}] Animation for {} REMOVED. Remaining active Nether anims: {}",
                            server.m_129921_(), animState.player.m_7755_().getString(), activeNetherPortalAnimations.size());
            }
        }
    }
}
