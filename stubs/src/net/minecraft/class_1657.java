// Stand-in for the host's PlayerEntity: a named living entity with creative and spectator flags and received messages.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class class_1657 extends class_1309 {
    public final List<String> messages = new ArrayList<>();
    private final String name;
    private boolean creative;
    private boolean spectator;

    protected class_1657(class_1937 world, String name, UUID uuid) {
        super(class_1299.PLAYER, world);
        this.name = name;
        this.uuid = uuid;
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public boolean method_7337() {
        return creative;
    }

    public boolean method_7325() {
        return spectator;
    }

    public void setCreative(boolean creative) {
        this.creative = creative;
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }

    /** Keeps the message; in a server world it is also said through the server. */
    public void method_7353(class_2561 message, boolean overlay) {
        // The overlay flag is ignored, so every message is kept the same way, where Minecraft
        // shows overlay messages on the action bar.
        String text = message.getString();
        messages.add(text);
        if (method_37908() instanceof class_3218 && method_5682() != null) {
            method_5682().say("[to " + name + "] " + text);
        }
    }
}
