// Stand-in for Forge's registration event, which the loader posts on the mod bus.
package net.minecraftforge.registries;

public class RegisterEvent {
}
