// Stand-in for Minecraft's creative tab keys; the host passes these very keys, so == tells them apart.
package net.minecraft.world.item;

public class CreativeModeTabs {
    public static final String f_256788_ = "building_blocks";
    public static final String f_256869_ = "tools_and_utilities";
}
