// Stand-in for the host's NativeImageBackedTexture: a texture made from a decoded image.
package net.minecraft;

public class class_1043 extends class_1044 {
    /**
     * The image is dropped here; the game's NativeImageBackedTexture keeps and uploads it.
     */
    public class_1043(class_1011 image) {
    }
}
