// Stand-in for the host's ClientPlayerEntity: the client's copy of a server player, following its position.
package net.minecraft;

public class class_746 extends class_1657 {
    private final class_3222 serverPlayer;

    public class_746(class_638 world, class_3222 serverPlayer) {
        super(world, serverPlayer.method_5477().getString(), serverPlayer.method_5667());
        this.serverPlayer = serverPlayer;
        syncFromServer();
    }

    /** Copies the server player's position. */
    public void syncFromServer() {
        setPosition(serverPlayer.method_23317(), serverPlayer.method_23318(), serverPlayer.method_23321());
    }
}
