// Stand-in for the host's ParticleEffect: something that can be spawned as particles.
package net.minecraft;

public interface class_2394 {
}
