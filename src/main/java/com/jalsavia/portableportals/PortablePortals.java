package com.jalsavia.portableportals;

import com.jalsavia.portableportals.item.PortableEndPortalItem;
import com.jalsavia.portableportals.item.PortableNetherPortalItem;
import com.mojang.logging.LogUtils;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

// The value here should match an entry in the META-INF/mods.toml file
@Mod(PortablePortals.MODID)
public class PortablePortals {

    public static final String MODID = "portableportals";

    // Directly reference a slf4j logger
    private static final Logger LOGGER = LogUtils.getLogger();

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, MODID);
    /**
     * The supplier runs when the registry fires, not when the class loads, so these
     * RegistryObjects cannot be resolved before the ITEMS register is attached to the mod bus.
     */
    public static final RegistryObject<Item> PORTABLE_END_PORTAL_ITEM =
            ITEMS.register("portable_end_portal_item",
                    // Pass a new instance of the PortableEndPortalItem.
                    // The constructor (from PortableEndPortalItem.java) takes Item.Properties.
                    () -> new PortableEndPortalItem(new Item.Properties().m_41487_(1)) // Max stack size 1
            );

    public static final RegistryObject<Item> PORTABLE_NETHER_PORTAL_ITEM =
            ITEMS.register("portable_nether_portal_item",
                    () -> new PortableNetherPortalItem(new Item.Properties().m_41487_(1))
            );

    public PortablePortals() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Register the commonSetup method for modloading
        modEventBus.addListener(this::commonSetup);

        // Register the Deferred Register to the mod event bus so items get registered
        ITEMS.register(modEventBus);

        // Register ourselves for server and other game events we are interested in.
        MinecraftForge.EVENT_BUS.register(this);

        // Register the item to a creative tab
        modEventBus.addListener(this::addCreative);
    }

    private void commonSetup(final FMLCommonSetupEvent event)
    {
        // Some common setup code
        LOGGER.info("HELLO FROM {} COMMON SETUP", PortablePortals.MODID.toUpperCase());
    }

    // Add the portal items to the tools and utilities tab
    private void addCreative(BuildCreativeModeTabContentsEvent event)
    {
        if (event.getTabKey() == CreativeModeTabs.f_256788_) {

        }
        // Both portal items are added only to this one tab.
        if (event.getTabKey() == CreativeModeTabs.f_256869_) {
            event.accept(PORTABLE_END_PORTAL_ITEM);
            event.accept(PORTABLE_NETHER_PORTAL_ITEM);
        }
    }

    /**
     * Set when the server starts and cleared when it stops, so animations only tick while a server
     * is running.
     */
    private static MinecraftServer serverInstance;

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        serverInstance = event.getServer();
        LOGGER.info("[{}] MinecraftServer instance captured.", MODID);
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        serverInstance = null;
        LOGGER.info("[{}] MinecraftServer instance cleared.", MODID);
    }

    // Server Tick event listener for this mod
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Server ticks fire this event twice, once per phase; handling only END advances each
        // animation's countdown once per tick, so the tick-based delays keep their meaning. The
        // null check skips ticks outside the start/stop window.
        if (event.phase == TickEvent.Phase.END && serverInstance != null) {
            // Call the static tickAnimations method of each portal item,
            // which is where the animations are managed.
            PortableEndPortalItem.tickAnimations(serverInstance);
            // The End animations always advance before the Nether ones within the same tick.
            PortableNetherPortalItem.tickAnimations(serverInstance);
        }
    }
}
