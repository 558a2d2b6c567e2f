// Example host's client side (not part of the mod): single-player client over the server world, drawn through the registered renderers.
package example;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3222;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_897;
import net.minecraft.class_9779;
import net.minecraft.server.MinecraftServer;

public final class ExampleClient {
    /** Full-bright packed light, as an entity in daylight gets. */
    private static final int LIGHT = 0xF000F0;
    private static final int SCALED_WINDOW_WIDTH = 427;

    private final MinecraftServer server;
    private final class_310 client;
    private final Map<class_1299<?>, class_897<class_1297>> renderers = new HashMap<>();
    private class_4597.Recording lastFrame = new class_4597.Recording();
    private class_332 lastHud = new class_332(SCALED_WINDOW_WIDTH);
    private String lastSummary = "";

    ExampleClient(MinecraftServer server, class_3222 player) {
        this.server = server;
        class_638 world = new class_638(server.getOverworld());
        this.client = new class_310(world, new class_746(world, player));
        // The placeholder tracks have no length of their own; each plays for ten seconds here.
        client.method_1483().setDurationTicks(200);
    }

    public class_310 client() {
        return client;
    }

    /** What the last frame drew, per render layer. */
    public class_4597.Recording lastFrame() {
        return lastFrame;
    }

    public class_332 lastHud() {
        return lastHud;
    }

    /** After a server tick: client tick (listeners, sounds), then each entity through its renderer, then the HUD. */
    void frame() {
        client.tick();
        class_4597.Recording frame = new class_4597.Recording();
        Map<String, Integer> quads = new LinkedHashMap<>();
        for (class_1297 entity : client.field_1687.method_18112()) {
            class_897<class_1297> renderer = renderer(entity.method_5864());
            if (renderer == null) continue;
            int before = frame.getTotalQuadCount();
            renderer.method_3936(entity, entity.method_36454(), 0.0f, new class_4587(), frame, LIGHT);
            int drawn = frame.getTotalQuadCount() - before;
            if (drawn > 0) quads.merge(entity.method_5477().getString(), drawn, Integer::sum);
        }
        class_332 hud = new class_332(SCALED_WINDOW_WIDTH);
        HudRenderCallback.EVENT.invoker().onHudRender(hud, new class_9779() { });
        lastFrame = frame;
        lastHud = hud;

        String summary = "drawn: " + (quads.isEmpty() ? "nothing" : quads + " quads")
                + (hud.getDraws().isEmpty() ? "" : "; HUD: " + hud.getDraws().getFirst().texture()
                + " at x=" + hud.getDraws().getFirst().x());
        if (!summary.equals(lastSummary)) {
            lastSummary = summary;
            server.say("[client] " + summary);
        }
    }

    @SuppressWarnings("unchecked")
    private class_897<class_1297> renderer(class_1299<?> type) {
        return renderers.computeIfAbsent(type, key -> {
            class_5617<class_1297> factory = (class_5617<class_1297>) EntityRendererRegistry.get((class_1299<? extends class_1297>) key);
            return factory == null ? null : factory.create(new class_5617.class_5618());
        });
    }
}
