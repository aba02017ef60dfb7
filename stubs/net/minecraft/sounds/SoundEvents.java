// Stand-in for Minecraft's sound registry: the sounds the mod plays, as plain keys.
package net.minecraft.sounds;

public class SoundEvents {
    public static final String f_11859_ = "end_portal_frame.fill";
    public static final String f_11860_ = "end_portal.spawn";
    public static final String f_11942_ = "lightning_bolt.thunder";
    public static final String f_12200_ = "end_portal_frame.place";
    public static final String f_12288_ = "portal.trigger";
    public static final String f_12447_ = "obsidian.place";
}
