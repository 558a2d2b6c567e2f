// Stand-in for the host's ServerWorld: the server's world, ticking its entities and spawning particles.
package net.minecraft;

import java.util.Collections;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    public class_3218(MinecraftServer server) {
        super(server, false);
    }

    /** Time and time of day count up; then each entity present at the start ticks unless removed meanwhile. */
    public void tick() {
        setTime(method_8510() + 1);
        setTimeOfDay(method_8532() + 1);
        for (class_1297 entity : getEntities()) {
            if (!entity.method_31481()) {
                entity.method_5773();
            }
        }
    }

    public void addPlayer(class_3222 player) {
        method_8649(player);
    }

    public void removePlayer(class_3222 player) {
        removeFromWorld(player);
    }

    public class_1297 method_14190(UUID uuid) {
        for (class_1297 entity : getEntities()) {
            if (entity.method_5667().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    /** The live entities, not a copy: removing one while iterating breaks the iteration. */
    public Iterable<class_1297> method_27909() {
        return Collections.unmodifiableList(entities);
    }

    /** Recorded in particles and said through the server; returns the count. */
    public <T extends class_2394> int method_14199(T particle, double x, double y, double z, int count,
                                                    double deltaX, double deltaY, double deltaZ, double speed) {
        ParticleRecord record = new ParticleRecord(particle, new class_243(x, y, z), count);
        particles.add(record);
        if (getServer() != null) {
            getServer().say("Particle " + particle + " x" + count + " at " + record.pos());
        }
        // Returns the particle count; the host's method returns how many players the particles
        // were sent to.
        return count;
    }
}
