// Stand-in for Forge's event bus interface.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    // Calls the listener for each posted event of its parameter's type
    <T> void addListener(Consumer<T> listener);

    // Does the same for each public @SubscribeEvent method of the object
    void register(Object target);

    void post(Object event);
}
