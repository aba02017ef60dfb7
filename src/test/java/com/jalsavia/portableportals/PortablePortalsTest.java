/*
 * Checks the mod's registration, creative tab contents and both portal items by posting the events
 * Forge would and ticking a server by hand. The mod is built and registered once for the class.
 * Each test gets a fresh server with overworld, Nether and End levels, started on the Forge bus
 * and stopped after 120 catch-up ticks. The tests then count ticks to the exact one at which a
 * build finishes: 117 for the End portal and 112 for the Nether one, both counted from the use.
 */
package com.jalsavia.portableportals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalsavia.portableportals.item.PortableEndPortalItem;
import com.jalsavia.portableportals.item.PortableNetherPortalItem;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EndPortalFrameBlock;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PortablePortalsTest {
    /**
     * Static, so the listeners the mod puts on it when loadModAsForgeDoes runs serve every test.
     */
    private static final IEventBus MOD_EVENT_BUS = FMLJavaModLoadingContext.get().getModEventBus();
    private static final BlockPos FEET = new BlockPos(10, 64, 5);
    /**
     * Far enough from FEET that two builds in one level never share a block.
     */
    private static final BlockPos ELSEWHERE = new BlockPos(100, 64, 100);

    private MinecraftServer server;
    private ServerLevel overworld;
    private ServerLevel nether;
    private ServerLevel end;

    // The Forge bus is static, so the mod is loaded once: a second PortablePortals would tick every animation twice
    @BeforeAll
    static void loadModAsForgeDoes() {
        new PortablePortals();
        // Until RegisterEvent reaches the mod bus the registry object holds no item and get
        // throws, so constructing the mod registers nothing by itself.
        assertThrows(IllegalStateException.class, PortablePortals.PORTABLE_END_PORTAL_ITEM::get);
        MOD_EVENT_BUS.post(new RegisterEvent());
    }

    @BeforeEach
    void startServer() {
        server = new MinecraftServer();
        overworld = new ServerLevel(server, Level.OVERWORLD);
        nether = new ServerLevel(server, Level.f_46429_);
        end = new ServerLevel(server, Level.f_46430_);
        // The starting event is what lets builds advance, as the stop and restart test shows.
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
    }

    // Lets every animation a test left running end, so none reaches into the next test
    @AfterEach
    void stopServer() {
        // 120 ticks outlast the longest build, the End portal's 117.
        tick(120);
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }

    @Test
    void registrationCreatesBothItems() {
        Item endItem = ForgeRegistries.ITEMS.get("portableportals:portable_end_portal_item");
        Item netherItem = ForgeRegistries.ITEMS.get("portableportals:portable_nether_portal_item");
        assertInstanceOf(PortableEndPortalItem.class, endItem);
        assertInstanceOf(PortableNetherPortalItem.class, netherItem);
        assertSame(endItem, PortablePortals.PORTABLE_END_PORTAL_ITEM.get());
        assertSame(netherItem, PortablePortals.PORTABLE_NETHER_PORTAL_ITEM.get());
        assertEquals(1, endItem.getMaxStackSize());
        assertEquals(1, netherItem.getMaxStackSize());
    }

    @Test
    void onlyTheToolsTabReceivesBothItems() {
        BuildCreativeModeTabContentsEvent tools = new BuildCreativeModeTabContentsEvent(CreativeModeTabs.f_256869_);
        BuildCreativeModeTabContentsEvent other = new BuildCreativeModeTabContentsEvent(CreativeModeTabs.f_256788_);
        MOD_EVENT_BUS.post(tools);
        MOD_EVENT_BUS.post(other);
        assertEquals(List.of(PortablePortals.PORTABLE_END_PORTAL_ITEM.get(), PortablePortals.PORTABLE_NETHER_PORTAL_ITEM.get()),
                tools.getEntries());
        assertTrue(other.getEntries().isEmpty());
    }

    @Test
    void animationsAdvanceOncePerTickAndOnlyWhileTheServerRuns() {
        use(new Player("Alex", overworld, FEET, 0), PortablePortals.PORTABLE_END_PORTAL_ITEM);
        // After 116 ticks the portal block at the feet is still air; the 117th tick places it.
        tick(116);
        assertEquals(air(), overworld.m_8055_(FEET));
        tick(1);
        assertEquals(Blocks.f_50257_.m_49966_(), overworld.m_8055_(FEET));

        use(new Player("Steve", overworld, ELSEWHERE, 0), PortablePortals.PORTABLE_END_PORTAL_ITEM);
        // With the server stopped, 200 ticks move nothing: the north frame at x - 1, z - 2 of the
        // new build stays air.
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        tick(200);
        assertEquals(air(), overworld.m_8055_(ELSEWHERE.m_7918_(-1, 0, -2)));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        // After the restart the build still needs its full 117 ticks, so the ticks run while
        // stopped did not count toward it.
        tick(117);
        assertEquals(Blocks.f_50257_.m_49966_(), overworld.m_8055_(ELSEWHERE));
    }

    @Test
    void endPortalItemBuildsFramesWithEyesLightningAndPortal() {
        Player alex = new Player("Alex", overworld, FEET, 0);
        InteractionResultHolder<ItemStack> result = use(alex, PortablePortals.PORTABLE_END_PORTAL_ITEM);
        assertEquals(InteractionResultHolder.Result.SUCCESS, result.result());
        // The use sets the cooldown at once, before any tick.
        assertEquals(300, alex.m_36335_().getCooldown(PortablePortals.PORTABLE_END_PORTAL_ITEM.get()));
        tick(117);

        // Each edge holds three frames with eyes facing inwards, so the north edge at z - 2 faces
        // south; the 3 by 3 inside is all End portal, and the corners are not checked.
        for (int i = -1; i <= 1; i++) {
            assertEquals(frameWithEye(Direction.SOUTH), overworld.m_8055_(FEET.m_7918_(i, 0, -2)));
            assertEquals(frameWithEye(Direction.NORTH), overworld.m_8055_(FEET.m_7918_(i, 0, 2)));
            assertEquals(frameWithEye(Direction.EAST), overworld.m_8055_(FEET.m_7918_(-2, 0, i)));
            assertEquals(frameWithEye(Direction.WEST), overworld.m_8055_(FEET.m_7918_(2, 0, i)));
            for (int j = -1; j <= 1; j++) {
                assertEquals(Blocks.f_50257_.m_49966_(), overworld.m_8055_(FEET.m_7918_(i, 0, j)));
            }
        }
        assertEquals(1, overworld.getEntities().size());
        LightningBolt bolt = (LightningBolt) overworld.getEntities().get(0);
        // The bolt sits on the middle of the feet block, one above it: (10 + 0.5, 64 + 1, 5 +
        // 0.5).
        assertEquals(List.of(10.5, 65.0, 5.5), List.of(bolt.getX(), bolt.getY(), bolt.getZ()));
        assertEquals(0, result.object().getCount());
    }

    @Test
    void netherPortalItemBuildsAcrossTheFacing() {
        // Yaw 180 gives floor(180 / 90 + 0.5) = 2, north; yaw 270 gives 3, east. North builds
        // along X and east along Z.
        Player north = new Player("Steve", overworld, FEET, 180);
        Player east = new Player("Noor", nether, FEET, 270);
        InteractionResultHolder<ItemStack> northResult = use(north, PortablePortals.PORTABLE_NETHER_PORTAL_ITEM);
        InteractionResultHolder<ItemStack> eastResult = use(east, PortablePortals.PORTABLE_NETHER_PORTAL_ITEM);
        assertEquals(400, north.m_36335_().getCooldown(PortablePortals.PORTABLE_NETHER_PORTAL_ITEM.get()));
        // At 111 ticks the feet are still air; the 112th tick completes both portals.
        tick(111);
        assertEquals(air(), overworld.m_8055_(FEET));
        tick(1);

        assertNetherPortal(overworld, Direction.Axis.X);
        assertNetherPortal(nether, Direction.Axis.Z);
        assertEquals(0, northResult.object().getCount());
        assertEquals(0, eastResult.object().getCount());
    }

    @Test
    void leavingTheLevelAbortsAndKeepsWhatWasPlaced() {
        Player steve = new Player("Steve", overworld, FEET, 180);
        InteractionResultHolder<ItemStack> first = use(steve, PortablePortals.PORTABLE_NETHER_PORTAL_ITEM);
        tick(10);
        // The move comes ten ticks into the build, which then stops in the overworld.
        steve.changeLevel(nether);
        tick(120);
        // The bottom-left obsidian at x - 1, y - 1 was placed within the first 10 ticks and stays.
        // The floor block beside it never comes, and the stack keeps its item.
        assertEquals(Blocks.f_50080_.m_49966_(), overworld.m_8055_(FEET.m_7918_(-1, -1, 0)));
        assertEquals(air(), overworld.m_8055_(FEET.m_7918_(0, -1, 0)));
        assertEquals(1, first.object().getCount());

        // A second use succeeds, so the stopped build no longer counts as in progress; it builds
        // in the player's new level within the usual 112 ticks.
        InteractionResultHolder<ItemStack> again = use(steve, PortablePortals.PORTABLE_NETHER_PORTAL_ITEM);
        assertEquals(InteractionResultHolder.Result.SUCCESS, again.result());
        tick(112);
        assertNetherPortal(nether, Direction.Axis.X);
    }

    @Test
    void refusedUsesFailWithTheirMessageAndQueueNothing() {
        Player inNether = new Player("Noor", nether, FEET, 0);
        Player inEnd = new Player("Kai", end, FEET, 0);
        Player alex = new Player("Alex", overworld, FEET, 0);
        Player steve = new Player("Steve", overworld, ELSEWHERE, 180);
        // Alex and Steve each start a build first, so their second uses below meet the in-progress
        // check.
        use(alex, PortablePortals.PORTABLE_END_PORTAL_ITEM);
        use(steve, PortablePortals.PORTABLE_NETHER_PORTAL_ITEM);

        // The End player is refused twice and receives both dimension messages, in the order of
        // the uses.
        List<InteractionResultHolder<ItemStack>> refused = List.of(
                use(inNether, PortablePortals.PORTABLE_END_PORTAL_ITEM),
                use(inEnd, PortablePortals.PORTABLE_END_PORTAL_ITEM),
                use(inEnd, PortablePortals.PORTABLE_NETHER_PORTAL_ITEM),
                use(alex, PortablePortals.PORTABLE_END_PORTAL_ITEM),
                use(steve, PortablePortals.PORTABLE_NETHER_PORTAL_ITEM));
        tick(120);

        for (InteractionResultHolder<ItemStack> result : refused) {
            assertEquals(InteractionResultHolder.Result.FAIL, result.result());
            assertEquals(1, result.object().getCount());
        }
        assertEquals(List.of("This item cannot be used in this dimension."), messages(inNether));
        assertEquals(List.of("This item cannot be used in this dimension.", "This item cannot be used in the end."),
                messages(inEnd));
        assertEquals(List.of("Portal construction already in progress!"), messages(alex));
        assertEquals(List.of("Nether portal construction already in progress!"), messages(steve));
        // No block appears in the Nether or the End at spots a build places, so the refused uses
        // queued no work.
        assertEquals(air(), nether.m_8055_(FEET.m_7918_(-1, 0, -2)));
        assertEquals(air(), end.m_8055_(FEET.m_7918_(-1, -1, 0)));
        assertEquals(air(), end.m_8055_(FEET.m_7918_(-1, 0, -2)));
    }

    @Test
    void clientSidePassesAndPlacesNothing() {
        // A client-side level: both items pass there, place nothing even after 120 ticks and set
        // no cooldown.
        Level client = new Level(true, Level.OVERWORLD);
        Player alex = new Player("Alex", client, FEET, 0);
        assertEquals(InteractionResultHolder.Result.PASS, use(alex, PortablePortals.PORTABLE_END_PORTAL_ITEM).result());
        assertEquals(InteractionResultHolder.Result.PASS, use(alex, PortablePortals.PORTABLE_NETHER_PORTAL_ITEM).result());
        tick(120);
        assertEquals(air(), client.m_8055_(FEET));
        assertEquals(air(), client.m_8055_(FEET.m_7918_(-1, -1, 0)));
        assertEquals(0, alex.m_36335_().getCooldown(PortablePortals.PORTABLE_END_PORTAL_ITEM.get()));
    }

    @Test
    void creativePlayersKeepTheirStack() {
        Player alex = new Player("Alex", overworld, FEET, 0);
        Player steve = new Player("Steve", overworld, ELSEWHERE, 180);
        // Instabuild marks the players as creative; their builds complete as usual, but each stack
        // keeps its one item.
        alex.m_150110_().f_35937_ = true;
        steve.m_150110_().f_35937_ = true;
        InteractionResultHolder<ItemStack> endResult = use(alex, PortablePortals.PORTABLE_END_PORTAL_ITEM);
        InteractionResultHolder<ItemStack> netherResult = use(steve, PortablePortals.PORTABLE_NETHER_PORTAL_ITEM);
        tick(117);
        assertEquals(Blocks.f_50257_.m_49966_(), overworld.m_8055_(FEET));
        assertTrue(overworld.m_8055_(ELSEWHERE).m_60713_(Blocks.f_50142_));
        assertEquals(1, endResult.object().getCount());
        assertEquals(1, netherResult.object().getCount());
    }

    @Test
    void eyeStepReplacesABrokenFrameAndKeepsAnotherFramesFacing() {
        use(new Player("Alex", overworld, FEET, 0), PortablePortals.PORTABLE_END_PORTAL_ITEM);
        // The frame at x - 1, z - 2 already stands by tick 76, since its facing can be changed;
        // the eyes follow within the next 16 ticks.
        tick(76);
        BlockPos broken = FEET.m_7918_(1, 0, 2);
        BlockPos turned = FEET.m_7918_(-1, 0, -2);
        overworld.m_7731_(broken, air(), 3);
        overworld.m_7731_(turned, overworld.m_8055_(turned).m_61124_(EndPortalFrameBlock.f_53042_, Direction.EAST), 3);
        tick(16);
        // The removed frame comes back with an eye and its edge's own facing, north for the south
        // edge, while the turned frame keeps east and only gains the eye.
        assertEquals(frameWithEye(Direction.NORTH), overworld.m_8055_(broken));
        assertEquals(frameWithEye(Direction.EAST), overworld.m_8055_(turned));
    }

    private InteractionResultHolder<ItemStack> use(Player player, RegistryObject<Item> item) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item.get(), 1));
        // The level comes from the player, so a client level takes the client path.
        return item.get().m_7203_(player.m_9236_(), player, InteractionHand.MAIN_HAND);
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
    }

    private static BlockState air() {
        return Blocks.AIR.m_49966_();
    }

    private static BlockState frameWithEye(Direction facing) {
        return Blocks.f_50258_.m_49966_()
                .m_61124_(EndPortalFrameBlock.f_53042_, facing)
                .m_61124_(EndPortalFrameBlock.f_53043_, true);
    }

    private static List<String> messages(Player player) {
        return player.getMessages().stream().map(message -> message.getString()).toList();
    }

    // A 4 wide, 5 high frame of obsidian around a 2x3 portal, the feet at the portal's bottom-left
    private static void assertNetherPortal(Level level, Direction.Axis axis) {
        BlockState portal = Blocks.f_50142_.m_49966_().m_61124_(NetherPortalBlock.f_54904_, axis);
        for (int along = -1; along <= 2; along++) {
            for (int up = -1; up <= 3; up++) {
                // along runs from -1 to 2 and up from -1 to 3, the 4 by 5 frame; portal blocks sit
                // only where along is 0 or 1 and up is 0 to 2.
                BlockPos pos = axis == Direction.Axis.X ? FEET.m_7918_(along, up, 0) : FEET.m_7918_(0, up, along);
                boolean inside = along >= 0 && along <= 1 && up >= 0 && up <= 2;
                assertEquals(inside ? portal : Blocks.f_50080_.m_49966_(), level.m_8055_(pos), pos.toString());
            }
        }
    }
}
