/*
 * Drives the mod from main as Forge and a server would, by posting registration, setup and tab
 * events on the mod bus, then building one server with overworld, Nether and End levels. Four
 * players each right-click one portal item once. The server then ticks while any successful use
 * still holds a non-empty stack, up to 1000 ticks. Afterwards it prints each use's outcome with a
 * block map around the player, then every lightning bolt in the three levels, and finally posts
 * the stopping event.
 */
package com.jalsavia.portableportals.example;

import com.jalsavia.portableportals.PortablePortals;

import java.util.List;
import java.util.function.BiFunction;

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
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Plays the part of Forge and the server, which can't run here: loads the mod, starts a server,
 * lets players right-click the portal items, ticks until every animation has ended, and prints
 * what was built. Everything it shows is done by the mod through the stand-in in stubs/.
 */
public class PortablePortalsExample {

    /**
     * Keeps each player with the holder its right click returned, so the loop and the report can
     * read that stack's count after ticking.
     */
    private record Use(Player player, InteractionResultHolder<ItemStack> result) {
    }

    public static void main(String[] args) {
        // Forge creates the @Mod class, then fires registration, common setup and the tab contents
        new PortablePortals();
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterEvent());
        modEventBus.post(new FMLCommonSetupEvent());
        // Keyed by the tools and utilities tab, the only key the mod adds its two items for;
        // getEntries reads them back once the post returns.
        BuildCreativeModeTabContentsEvent tab = new BuildCreativeModeTabContentsEvent(CreativeModeTabs.f_256869_);
        modEventBus.post(tab);
        for (Item item : tab.getEntries()) {
            System.out.println("Tools and utilities tab holds " + registryName(item));
        }

        MinecraftServer server = new MinecraftServer();
        ServerLevel overworld = new ServerLevel(server, Level.OVERWORLD);
        ServerLevel nether = new ServerLevel(server, Level.f_46429_);
        ServerLevel end = new ServerLevel(server, Level.f_46430_);
        // The mod's builds advance only while the server counts as started, which the tests check
        // by stopping and restarting it.
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));

        Item endPortalItem = PortablePortals.PORTABLE_END_PORTAL_ITEM.get();
        Item netherPortalItem = PortablePortals.PORTABLE_NETHER_PORTAL_ITEM.get();
        // Yaw picks the facing through Direction: 180 gives floor(2.5) = 2, north; 270 gives 3,
        // east; 90 gives 1, west. Kai's Nether item in the End is refused with FAIL, so only three
        // builds start.
        List<Use> uses = List.of(
                use(new Player("Alex", overworld, new BlockPos(0, 64, 0), 0), endPortalItem),
                use(new Player("Steve", overworld, new BlockPos(20, 64, 0), 180), netherPortalItem),
                use(new Player("Noor", nether, new BlockPos(0, 40, 0), 270), netherPortalItem),
                use(new Player("Kai", end, new BlockPos(0, 50, 0), 90), netherPortalItem));

        // A successful use ends by using up its stack; the bound only stops a run that never would
        while (server.m_129921_() < 1000 && uses.stream().anyMatch(use ->
                use.result().result() == InteractionResultHolder.Result.SUCCESS && use.result().object().getCount() > 0)) {
            // By the tests' counts, the Nether builds finish 112 ticks after their use and the End
            // one after 117, so this run stops far below the bound.
            server.tick();
        }
        System.out.println("Ticks run: " + server.m_129921_());

        for (Use use : uses) {
            Player player = use.player();
            ItemStack stack = use.result().object();
            // The cooldown was set at the use: 300 ticks for the End item, 400 for the Nether one.
            // A refused use keeps its stack at 1.
            System.out.printf("%n%s used %s in %s: %s, messages %s, stack count %d, cooldown %d ticks%n",
                    player.m_7755_().getString(), registryName(stack.getItem()), player.m_9236_().m_46472_(),
                    use.result().result(), player.getMessages(), stack.getCount(),
                    player.m_36335_().getCooldown(stack.getItem()));
            BlockPos feet = player.m_20183_();
            if (stack.getItem() == endPortalItem) {
                System.out.println("Layer at the feet, north at the top (arrows: frames with an eye, facing; E: End portal):");
                // A 5 by 5 square centred on the feet: row 0 is z - 2, the north edge, whose
                // frames face south and print as v.
                printMap(player.m_9236_(), 5, 5, (row, column) -> feet.m_7918_(column - 2, 0, row - 2));
            } else if (use.result().result() == InteractionResultHolder.Result.SUCCESS) {
                // The plane runs across the facing: north (yaw 180, axis Z) gives a plane along X,
                // east (yaw 270, axis X) one along Z.
                boolean alongX = Direction.m_122364_(player.m_146908_()).m_122434_() == Direction.Axis.Z;
                System.out.println("Plane " + (alongX ? "along X" : "along Z") + ", top row first (O: obsidian; X or Z: Nether portal by its axis):");
                // Row 0 is y + 3, the top obsidian, and row 4 is y - 1, the floor; column 0 is one
                // block before the feet.
                printMap(player.m_9236_(), 5, 4, (row, column) ->
                        feet.m_7918_(alongX ? column - 1 : 0, 3 - row, alongX ? 0 : column - 1));
            }
        }

        for (ServerLevel level : List.of(overworld, nether, end)) {
            // The tests place the End build's bolt at the feet plus (0.5, 1, 0.5), which here is
            // (0.5, 65.0, 0.5).
            level.getEntities().stream().filter(LightningBolt.class::isInstance).forEach(bolt ->
                    System.out.printf("%nLightning bolt in %s at (%.1f, %.1f, %.1f), visual only: %s",
                            level.m_46472_(), bolt.getX(), bolt.getY(), bolt.getZ(), ((LightningBolt) bolt).isVisualOnly()));
        }
        System.out.println();

        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }

    // A right click with one item in the main hand, on the server side
    private static Use use(Player player, Item item) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, 1));
        // The player's own level is a server level here, so the item takes its server path; a
        // client level would give PASS.
        return new Use(player, item.m_7203_(player.m_9236_(), player, InteractionHand.MAIN_HAND));
    }

    /**
     * Matches by identity across all entries; an item that was never registered makes orElseThrow
     * throw.
     */
    private static String registryName(Item item) {
        return ForgeRegistries.ITEMS.entrySet().stream()
                .filter(entry -> entry.getValue() == item).findFirst().orElseThrow().getKey();
    }

    private static void printMap(Level level, int rows, int columns, BiFunction<Integer, Integer, BlockPos> position) {
        for (int row = 0; row < rows; row++) {
            StringBuilder line = new StringBuilder("    ");
            for (int column = 0; column < columns; column++) {
                line.append(symbol(level.m_8055_(position.apply(row, column))));
            }
            System.out.println(line);
        }
    }

    private static char symbol(BlockState state) {
        if (state.m_60713_(Blocks.f_50258_)) {
            if (!state.getValue(EndPortalFrameBlock.f_53043_)) {
                return 'f';
            }
            // The four cases cover every Direction constant, so the switch needs no default.
            return switch (state.getValue(EndPortalFrameBlock.f_53042_)) {
                case NORTH -> '^';
                case SOUTH -> 'v';
                case EAST -> '>';
                case WEST -> '<';
            };
        }
        if (state.m_60713_(Blocks.f_50257_)) {
            return 'E';
        }
        if (state.m_60713_(Blocks.f_50080_)) {
            return 'O';
        }
        if (state.m_60713_(Blocks.f_50142_)) {
            // X or Z, the first letter of the portal's axis.
            return state.getValue(NetherPortalBlock.f_54904_).name().charAt(0);
        }
        return '.';
    }
}
