// Stand-in for Minecraft's result of using an item: what happened, and the stack it happened to.
package net.minecraft.world;

public record InteractionResultHolder<T>(Result result, T object) {
    public enum Result { SUCCESS, PASS, FAIL }

    public static <T> InteractionResultHolder<T> m_19090_(T object) {
        return new InteractionResultHolder<>(Result.SUCCESS, object);
    }

    public static <T> InteractionResultHolder<T> m_19098_(T object) {
        return new InteractionResultHolder<>(Result.PASS, object);
    }

    public static <T> InteractionResultHolder<T> m_19100_(T object) {
        return new InteractionResultHolder<>(Result.FAIL, object);
    }
}
