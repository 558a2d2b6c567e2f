// Stand-in for the host's BlockPos: integer block coordinates.
package net.minecraft;

public record class_2338(int x, int y, int z) {
    public static class_2338 method_49638(class_2374 pos) {
        return new class_2338((int) Math.floor(pos.method_10216()), (int) Math.floor(pos.method_10214()), (int) Math.floor(pos.method_10215()));
    }
}
