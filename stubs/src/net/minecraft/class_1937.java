// Stand-in for the host's World: a flat world (solid below y = 0) holding entities, time, weather, sounds and particles.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

public abstract class class_1937 {
    private static final class_5321<class_1937> OVERWORLD = class_5321.of(class_2960.method_60655("minecraft", "overworld"));
    private static final class_6880<class_1959> PLAINS = class_6880.of(new class_1959(), class_5321.of(class_2960.method_60655("minecraft", "plains")));

    public record SoundRecord(class_2960 id, class_243 pos) {
    }

    public record ParticleRecord(class_2394 particle, class_243 pos, int count) {
    }

    public final List<SoundRecord> sounds = new ArrayList<>();
    public final List<ParticleRecord> particles = new ArrayList<>();

    private final MinecraftServer server;
    private final boolean client;
    protected final List<class_1297> entities = new ArrayList<>();
    private boolean raining;
    private long time;
    private long timeOfDay;

    protected class_1937(MinecraftServer server, boolean client) {
        this.server = server;
        this.client = client;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean method_8608() {
        return client;
    }

    public class_5321<class_1937> method_27983() {
        // Always the overworld key, unlike Minecraft, where each world returns its own dimension
        // key.
        return OVERWORLD;
    }

    public class_6880<class_1959> method_23753(class_2338 pos) {
        // The position is ignored, so every spot is plains.
        return PLAINS;
    }

    // Time and weather.

    public long method_8510() {
        return time;
    }

    public long method_8532() {
        return timeOfDay;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTimeOfDay(long timeOfDay) {
        this.timeOfDay = timeOfDay;
    }

    public boolean method_8419() {
        return raining;
    }

    public void setRaining(boolean raining) {
        this.raining = raining;
    }

    // Entities.

    /** Adds the entity; in a server world each player there starts tracking it (and a joining player tracks everyone present). */
    public boolean method_8649(class_1297 entity) {
        if (entity == null || entity.method_31481() || entities.contains(entity)) {
            return false;
        }
        entities.add(entity);
        if (!client) {
            for (class_1297 other : List.copyOf(entities)) {
                if (other == entity) {
                    continue;
                }
                if (other instanceof class_3222 player) {
                    entity.method_5837(player);
                }
                if (entity instanceof class_3222 player) {
                    other.method_5837(player);
                }
            }
        }
        return true;
    }

    /** Takes the entity out of the world; players stop tracking it (and a leaving player stops tracking everyone). */
    void removeFromWorld(class_1297 entity) {
        if (!entities.remove(entity) || client) {
            return;
        }
        for (class_1297 other : List.copyOf(entities)) {
            if (other instanceof class_3222 player) {
                entity.method_5742(player);
            }
            if (entity instanceof class_3222 player) {
                other.method_5742(player);
            }
        }
    }

    /** The live entities, as a copy. */
    public List<class_1297> getEntities() {
        return new ArrayList<>(entities);
    }

    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        List<class_1297> found = new ArrayList<>();
        for (class_1297 entity : getEntities()) {
            if (entity != except && entity.method_5829().method_994(box) && (predicate == null || predicate.test(entity))) {
                found.add(entity);
            }
        }
        return found;
    }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 entity : getEntities()) {
            if (type.isInstance(entity) && entity.method_5829().method_994(box)) {
                T typed = type.cast(entity);
                if (predicate == null || predicate.test(typed)) {
                    found.add(typed);
                }
            }
        }
        return found;
    }

    public List<? extends class_1657> method_18456() {
        List<class_1657> players = new ArrayList<>();
        for (class_1297 entity : entities) {
            if (entity instanceof class_1657 player) {
                players.add(player);
            }
        }
        return players;
    }

    /** The nearest other player within maxDistance (any distance when negative), or null. */
    public class_1657 method_18460(class_1297 entity, double maxDistance) {
        class_1657 closest = null;
        double closestDistance = Double.MAX_VALUE;
        // Spectators count too, unlike Minecraft's World, which leaves spectator players out of
        // this search.
        for (class_1657 player : method_18456()) {
            if (player == entity) {
                continue;
            }
            double distance = player.method_5707(entity.method_19538());
            if ((maxDistance < 0.0 || distance <= maxDistance * maxDistance) && distance < closestDistance) {
                closest = player;
                closestDistance = distance;
            }
        }
        return closest;
    }

    // The flat ground.

    /** A block hit where the segment first reaches the ground (y = 0), or a miss at its end. */
    public class_3965 method_17742(class_3959 context) {
        // No blocks are traced and only the plane y = 0 can be hit, unlike Minecraft's raycast
        // through the world's blocks.
        class_243 start = context.start();
        class_243 end = context.end();
        if (start.field_1351 < 0.0) {
            return new class_3965(start, false);
        }
        if (end.field_1351 < 0.0) {
            double t = start.field_1351 / (start.field_1351 - end.field_1351);
            return new class_3965(start.method_1019(end.method_1020(start).method_1021(t)), false);
        }
        return new class_3965(end, true);
    }

    public boolean method_8587(class_1297 entity, class_238 box) {
        // Entities and blocks are ignored, so a box counts as empty whenever it lies wholly at or
        // above y = 0.
        return box.minY >= 0.0;
    }

    // Sounds, recorded and said through the server.

    public void method_8396(class_1657 source, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
        // The source player is not used, while Minecraft's server world leaves that player out of
        // those who hear the sound.
        method_43128(source, pos.x() + 0.5, pos.y() + 0.5, pos.z() + 0.5, sound, category, volume, pitch);
    }

    public void method_43128(class_1657 source, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
        SoundRecord record = new SoundRecord(sound.getId(), new class_243(x, y, z));
        sounds.add(record);
        if (server != null) {
            server.say("Sound " + record.id() + " at " + record.pos());
        }
    }
}
