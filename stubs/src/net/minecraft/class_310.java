// Stand-in for the host's MinecraftClient: the single-player client the example creates, with its world, player and managers.
package net.minecraft;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class class_310 {
    private static class_310 instance;

    public class_638 field_1687;
    public class_746 field_1724;
    private final class_1144 soundManager = new class_1144(this);
    private final class_1060 textureManager = new class_1060();
    private final class_3300 resourceManager = new class_3300();

    /** Creates the client; it becomes the instance method_1551 returns. */
    public class_310(class_638 world, class_746 player) {
        this.field_1687 = world;
        this.field_1724 = player;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_3300 method_1478() {
        return resourceManager;
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    /** One client tick: the player follows its server player, then the end-tick listeners run, then the sound manager ticks. */
    public void tick() {
        if (field_1724 != null) {
            field_1724.syncFromServer();
        }
        // The host fires its start-of-tick event too and ticks the sound manager inside the tick,
        // before the end-tick listeners; here it ticks after them.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        soundManager.tick();
    }
}
