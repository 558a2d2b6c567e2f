// Stand-in for the host's ClientWorld: a client view of a server world that shows that world's entities.
package net.minecraft;

public class class_638 extends class_1937 {
    private final class_3218 serverWorld;

    public class_638(class_3218 serverWorld) {
        super(serverWorld.getServer(), true);
        this.serverWorld = serverWorld;
    }

    public Iterable<class_1297> method_18112() {
        return serverWorld.getEntities();
    }
}
