// Stand-in for the host's LivingEntity: attributes, health, damage and death, status effects and simple physics.
package net.minecraft;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;

public abstract class class_1309 extends class_1297 {
    private static final double GRAVITY = 0.08;
    private static final double GROUND_FRICTION = 0.6;
    private static final int DEATH_TICKS = 20;

    public float field_6241;
    public float field_6283;

    private final Map<class_6880<class_1320>, class_1324> attributes = new LinkedHashMap<>();
    private final Map<class_6880<class_1291>, class_1293> statusEffects = new LinkedHashMap<>();
    private float health;
    private class_1282 lastDamageSource;
    private boolean deathHandled;
    private int deathTicks;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        // Every known attribute starts at its default; the type's registered values replace them.
        for (class_6880<class_1320> attribute : List.of(class_5134.field_23716, class_5134.field_23717,
                class_5134.field_23718, class_5134.field_23719, class_5134.field_23721, class_5134.field_23728,
                class_5134.field_47761, class_5134.field_49077, class_5134.field_49079)) {
            attributes.put(attribute, new class_1324(attribute.value().getDefaultValue()));
        }
        class_5132 registered = type == null ? null : FabricDefaultAttributeRegistry.get(type);
        if (registered != null) {
            registered.getBaseValues().forEach((attribute, value) -> attributes.put(attribute, new class_1324(value)));
        }
        this.health = this.method_6063();
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }

    // Attributes and health.

    public class_1324 method_5996(class_6880<class_1320> attribute) {
        return attributes.get(attribute);
    }

    double attributeValue(class_6880<class_1320> attribute) {
        class_1324 instance = attributes.get(attribute);
        return instance == null ? attribute.value().getDefaultValue() : instance.getValue();
    }

    public float method_6063() {
        return (float) attributeValue(class_5134.field_23716);
    }

    public float method_6032() {
        return health;
    }

    /** Clamped to [0, max health]; health above 0 again (a revived player) can die again later. */
    public void method_6033(float health) {
        this.health = Math.max(0.0F, Math.min(health, this.method_6063()));
        if (this.health > 0.0F) {
            deathHandled = false;
            deathTicks = 0;
        }
    }

    public void method_6025(float amount) {
        if (this.method_6032() > 0.0F) {
            this.method_6033(this.method_6032() + amount);
        }
    }

    public boolean isDead() {
        return health <= 0.0F;
    }

    @Override
    public boolean method_5805() {
        return super.method_5805() && !isDead();
    }

    // Status effects, kept by effect.

    public boolean method_6092(class_1293 effect) {
        // Always replaces any effect of the same kind and reports true; the real method merges
        // with an existing effect and can refuse one.
        statusEffects.put(effect.getEffectType(), effect);
        return true;
    }

    public boolean method_6012() {
        if (statusEffects.isEmpty()) {
            return false;
        }
        statusEffects.clear();
        return true;
    }

    public Collection<class_1293> getStatusEffects() {
        return Collections.unmodifiableCollection(statusEffects.values());
    }

    // Damage and death.

    /** Lowers health and remembers the source; false when dead, removed or in a client world. */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (isDead() || method_31481() || (method_37908() != null && method_37908().method_8608())) {
            return false;
        }
        lastDamageSource = source;
        // Armour, resistance and the hurt cooldown are not applied, so every call takes the whole
        // amount, unlike the real entity; the chat line below also has no real counterpart.
        this.method_6033(health - Math.max(0.0F, amount));
        if (method_37908() != null && method_37908().getServer() != null) {
            method_37908().getServer().say(String.format(java.util.Locale.ROOT, "%s took %.1f damage (health %.1f/%.1f)",
                    method_5477().getString(), amount, health, method_6063()));
        }
        if (isDead() && !deathHandled) {
            deathHandled = true;
            this.method_6078(source);
        }
        return true;
    }

    public void method_6078(class_1282 source) {
    }

    public class_1282 getLastDamageSource() {
        return lastDamageSource;
    }

    // Movement.

    public void method_6043() {
        class_243 velocity = method_18798();
        method_18800(velocity.field_1352, this.method_6106(), velocity.field_1350);
        onGround = false;
    }

    protected float method_6106() {
        return (float) attributeValue(class_5134.field_23728);
    }

    /** True unless the ground lies between the two entities' eyes. */
    public boolean method_6057(class_1297 other) {
        if (other == null || other.method_37908() != method_37908() || method_37908() == null) {
            return false;
        }
        class_243 from = method_19538().method_1031(0.0, method_17682() * 0.85, 0.0);
        class_243 to = other.method_19538().method_1031(0.0, other.method_17682() * 0.85, 0.0);
        class_3965 hit = method_37908().method_17742(new class_3959(from, to, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
        return hit.method_17783() == class_239.class_240.field_1333;
    }

    protected void method_6087(class_1297 other) {
    }

    /**
     * Base tick, then the death countdown (leaving the world 20 ticks after dying; players stay, as
     * the host would respawn them rather than remove them), then physics:
     * gravity above the ground, a move by the velocity, and friction on the ground.
     */
    @Override
    public void method_5773() {
        // Status effects never count down or act here, so they last until cleared, unlike the real
        // tick.
        super.method_5773();
        if (isDead() && !(this instanceof class_1657)) {
            deathTicks++;
            if (deathTicks >= DEATH_TICKS) {
                this.method_5650(class_1297.class_5529.KILLED);
                return;
            }
        }
        class_243 velocity = method_18798();
        double vx = velocity.field_1352;
        double vy = velocity.field_1351;
        double vz = velocity.field_1350;
        if (!noGravity && method_23318() > 0.0) {
            vy -= GRAVITY;
        }
        double x = method_23317() + vx;
        double y = method_23318() + vy;
        double z = method_23321() + vz;
        if (y <= 0.0) {
            y = 0.0;
            if (vy < 0.0) {
                vy = 0.0;
            }
        }
        setPosition(x, y, z);
        if (onGround) {
            vx *= GROUND_FRICTION;
            vz *= GROUND_FRICTION;
        }
        method_18800(vx, vy, vz);
        // The body faces where the entity faces.
        this.field_6283 = method_36454();
    }

    // Saving: health is part of a living entity's data.

    @Override
    public void method_5652(class_2487 nbt) {
        nbt.method_10548("Health", health);
    }

    @Override
    public void method_5749(class_2487 nbt) {
        if (nbt.method_10545("Health")) {
            // Only floored at 0, not capped at max health, whereas the real entity restores it
            // through its health setter, which clamps both ends.
            this.health = Math.max(0.0F, nbt.method_10583("Health"));
        }
    }
}
