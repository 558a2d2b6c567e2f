// Stand-in for the host's DrawContext: a HUD draw target with a scaled width that records texture draws.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_332 {
    /** One drawTexture call. */
    public record TextureDraw(class_2960 texture, int x, int y, float u, float v, int width, int height,
                              int textureWidth, int textureHeight) {
    }

    private final int scaledWindowWidth;
    private final List<TextureDraw> draws = new ArrayList<>();

    public class_332(int scaledWindowWidth) {
        this.scaledWindowWidth = scaledWindowWidth;
    }

    public int method_51421() {
        return scaledWindowWidth;
    }

    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        draws.add(new TextureDraw(texture, x, y, u, v, width, height, textureWidth, textureHeight));
    }

    public List<TextureDraw> getDraws() {
        return Collections.unmodifiableList(draws);
    }
}
