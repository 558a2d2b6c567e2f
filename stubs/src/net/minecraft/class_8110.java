// Stand-in for the host's DamageType: only named as the type of damage-type keys.
package net.minecraft;

public final class class_8110 {
    private class_8110() {
    }
}
