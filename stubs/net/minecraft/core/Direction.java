// Stand-in for Minecraft's Direction, the four horizontal ones the mod uses.
package net.minecraft.core;

public enum Direction {
    NORTH(Axis.Z), SOUTH(Axis.Z), EAST(Axis.X), WEST(Axis.X);

    public enum Axis { X, Y, Z }

    // A quarter turn of yaw each, starting at 0 = south and turning clockwise seen from above
    private static final Direction[] BY_YAW_QUARTER = {SOUTH, WEST, NORTH, EAST};

    private final Axis axis;

    Direction(Axis axis) {
        this.axis = axis;
    }

    public Axis m_122434_() {
        return axis;
    }

    // The horizontal facing nearest to the given yaw in degrees
    public static Direction m_122364_(double yaw) {
        return BY_YAW_QUARTER[Math.floorMod((int) Math.floor(yaw / 90.0 + 0.5), 4)];
    }
}
