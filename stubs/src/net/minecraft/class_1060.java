// Stand-in for the host's TextureManager: keeps registered textures by id.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1060 {
    public static final class_2960 field_5285 = class_2960.method_60655("minecraft", "missingno");

    private final Map<class_2960, class_1044> textures = new LinkedHashMap<>();

    public void method_4616(class_2960 id, class_1044 texture) {
        textures.put(id, texture);
    }

    /** The texture registered under id, or null. */
    public class_1044 getTexture(class_2960 id) {
        // Unlike here, the game loads an unregistered id as a resource texture.
        return textures.get(id);
    }
}
