// Stand-in for the host's NativeImageBackedTexture: a texture holding a decoded image.
package net.minecraft;

public class class_1043 extends class_1044 {
    private final class_1011 image;

    public class_1043(class_1011 image) {
        this.image = image;
    }

    public class_1011 getImage() {
        return image;
    }
}
