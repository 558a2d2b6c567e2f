// Stand-in for the host's Entity: position, velocity, rotation, box, tags, fire, removal and saving.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.MinecraftServer;

public abstract class class_1297 implements class_9221 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public boolean field_5960;
    protected final class_5819 field_5974 = class_5819.method_43047();
    public boolean field_5976;
    public boolean field_5985;
    public int field_6012;
    public boolean field_6037;

    private final class_1299<?> type;
    private final class_1937 world;
    private final int id = NEXT_ID.getAndIncrement();
    UUID uuid = UUID.randomUUID();
    private final class_2945 dataTracker;
    private final Set<String> commandTags = new LinkedHashSet<>();
    private class_243 pos = class_243.field_1353;
    private class_243 velocity = class_243.field_1353;
    private float yaw;
    private float pitch;
    boolean onGround = true;
    boolean noGravity;
    private int fireTicks;
    private class_5529 removalReason;
    private class_8109 damageSources;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        class_2945.class_9222 builder = new class_2945.class_9222(this);
        this.method_5693(builder);
        this.dataTracker = builder.build();
    }

    protected abstract void method_5693(class_2945.class_9222 builder);

    protected abstract void method_5652(class_2487 nbt);

    protected abstract void method_5749(class_2487 nbt);

    /** Base tick: the age counts up and fire burns down. Plain entities are not moved here. */
    public void method_5773() {
        this.field_6012++;
        if (this.fireTicks > 0) {
            this.fireTicks--;
        }
    }

    public class_1299<?> method_5864() {
        return type;
    }

    public class_1937 method_37908() {
        return world;
    }

    public MinecraftServer method_5682() {
        return world == null ? null : world.getServer();
    }

    public int method_5628() {
        return id;
    }

    public UUID method_5667() {
        return uuid;
    }

    public String method_5845() {
        return uuid.toString();
    }

    /** The type id's path, e.g. "custom_boss"; players override this with their name. */
    public class_2561 method_5477() {
        return class_2561.method_43470(type == null ? "entity" : class_7923.field_41177.method_10221(type).method_12832());
    }

    public class_2945 method_5841() {
        return dataTracker;
    }

    public class_5819 method_59922() {
        return field_5974;
    }

    public class_8109 method_48923() {
        if (damageSources == null) {
            damageSources = new class_8109();
        }
        return damageSources;
    }

    // Position and rotation.

    public class_243 method_19538() {
        return pos;
    }

    public double method_23317() {
        return pos.field_1352;
    }

    public double method_23318() {
        return pos.field_1351;
    }

    public double method_23321() {
        return pos.field_1350;
    }

    public class_2338 method_24515() {
        return class_2338.method_49638(pos);
    }

    public void setPosition(double x, double y, double z) {
        this.pos = new class_243(x, y, z);
        // Ground here is just the plane y = 0, reset on every position change; the real entity
        // finds ground by block collision as it moves.
        this.onGround = y <= 0.0;
    }

    public void method_33574(class_243 position) {
        setPosition(position.field_1352, position.field_1351, position.field_1350);
    }

    public void method_5859(double x, double y, double z) {
        setPosition(x, y, z);
    }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        setPosition(x, y, z);
        this.method_36456(yaw);
        this.pitch = pitch;
    }

    public float method_36454() {
        return yaw;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    /** Yaw 0 looks along +Z and yaw 90 along -X; positive pitch looks down. */
    public class_243 method_5828(float tickDelta) {
        // tickDelta is ignored and the current yaw and pitch are used as they are, whereas the
        // real entity interpolates them by tickDelta.
        double yawRadians = Math.toRadians(yaw);
        double pitchRadians = Math.toRadians(pitch);
        double horizontal = Math.cos(pitchRadians);
        return new class_243(-Math.sin(yawRadians) * horizontal, -Math.sin(pitchRadians), Math.cos(yawRadians) * horizontal);
    }

    public boolean method_24828() {
        return onGround;
    }

    public float method_17682() {
        class_4048 dimensions = type == null ? null : type.getDimensions();
        return dimensions == null ? 0.0F : dimensions.height;
    }

    /** The type's dimensions, centred on x/z with the bottom at the feet. */
    public class_238 method_5829() {
        class_4048 dimensions = type == null ? null : type.getDimensions();
        double halfWidth = dimensions == null ? 0.0 : dimensions.width / 2.0;
        double height = dimensions == null ? 0.0 : dimensions.height;
        return new class_238(pos.field_1352 - halfWidth, pos.field_1351, pos.field_1350 - halfWidth,
                pos.field_1352 + halfWidth, pos.field_1351 + height, pos.field_1350 + halfWidth);
    }

    public double method_5707(class_243 point) {
        return pos.method_1025(point);
    }

    public double method_5858(class_1297 other) {
        return pos.method_1025(other.method_19538());
    }

    // Velocity.

    public class_243 method_18798() {
        return velocity;
    }

    public void method_18799(class_243 velocity) {
        this.velocity = velocity;
    }

    public void method_18800(double x, double y, double z) {
        this.velocity = new class_243(x, y, z);
    }

    public void method_5762(double x, double y, double z) {
        this.velocity = velocity.method_1031(x, y, z);
    }

    public void method_5875(boolean noGravity) {
        this.noGravity = noGravity;
    }

    // Tags, fire, damage.

    public Set<String> method_5752() {
        return commandTags;
    }

    public boolean method_5780(String tag) {
        return commandTags.add(tag);
    }

    public boolean method_5738(String tag) {
        return commandTags.remove(tag);
    }

    public void method_5639(float seconds) {
        this.fireTicks = Math.max(this.fireTicks, Math.round(seconds * 20.0F));
    }

    public void method_5646() {
        this.fireTicks = 0;
    }

    public int getFireTicks() {
        return fireTicks;
    }

    /** Plain entities take no damage; living entities override this. */
    public boolean method_5643(class_1282 source, float amount) {
        return false;
    }

    public boolean method_30948() {
        return false;
    }

    public boolean method_30949(class_1297 other) {
        return other.method_30948();
    }

    public void method_5783(class_3414 sound, float volume, float pitch) {
        if (world != null) {
            world.method_43128(null, pos.field_1352, pos.field_1351, pos.field_1350, sound,
                    this instanceof class_1308 ? class_3419.field_15251 : class_3419.field_15254, volume, pitch);
        }
    }

    public class_2596<class_2602> method_18002(class_3231 entry) {
        // Gives null, where the real entity builds a spawn packet for the tracker entry.
        return null;
    }

    // Tracking by players.

    public void method_5837(class_3222 player) {
    }

    public void method_5742(class_3222 player) {
    }

    // Removal.

    public void method_5650(class_5529 reason) {
        if (removalReason != null) {
            return;
        }
        removalReason = reason;
        if (world != null) {
            world.removeFromWorld(this);
        }
    }

    public void method_31472() {
        method_5650(class_5529.DISCARDED);
    }

    public boolean method_31481() {
        return removalReason != null;
    }

    public boolean method_5805() {
        return !method_31481();
    }

    // Saving and loading.

    /** Base data (Pos, Motion, Yaw, UUID), then the entity's own data. */
    public class_2487 writeNbt(class_2487 nbt) {
        // Pos and Motion are written as X/Y/Z compounds and UUID as a string; the real entity
        // saves Pos and Motion as lists of doubles and UUID as an int array, and writes many more
        // keys.
        nbt.method_10566("Pos", toNbt(pos));
        nbt.method_10566("Motion", toNbt(velocity));
        nbt.method_10548("Yaw", yaw);
        nbt.method_10582("UUID", uuid.toString());
        this.method_5652(nbt);
        return nbt;
    }

    /** Restores the base data (Motion too when present), then the entity's own data. */
    public void readNbt(class_2487 nbt) {
        if (nbt.method_10545("Pos")) {
            method_33574(fromNbt(nbt.method_10562("Pos")));
        }
        if (nbt.method_10545("Motion")) {
            this.velocity = fromNbt(nbt.method_10562("Motion"));
        }
        if (nbt.method_10545("Yaw")) {
            this.method_36456(nbt.method_10583("Yaw"));
        }
        try {
            if (!nbt.method_10558("UUID").isEmpty()) {
                this.uuid = UUID.fromString(nbt.method_10558("UUID"));
            }
        } catch (IllegalArgumentException ignored) {
            // An unreadable UUID keeps the current one.
        }
        this.method_5749(nbt);
    }

    private static class_2487 toNbt(class_243 vector) {
        class_2487 compound = new class_2487();
        compound.method_10549("X", vector.field_1352);
        compound.method_10549("Y", vector.field_1351);
        compound.method_10549("Z", vector.field_1350);
        return compound;
    }

    private static class_243 fromNbt(class_2487 compound) {
        return new class_243(compound.method_10574("X"), compound.method_10574("Y"), compound.method_10574("Z"));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + method_5477().getString() + " #" + id + " at " + pos + "]";
    }

    public enum class_5529 {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK
    }
}
