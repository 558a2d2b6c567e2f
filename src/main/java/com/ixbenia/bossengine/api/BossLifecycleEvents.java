/*
 * Declares the Fabric events fired around a boss's life: spawn, phase change, animation start and
 * finish, damage, interaction, defeat, target change and three projectile outcomes. Each event is
 * array-backed, so its invoker loops over the registered listeners in registration order. Apart
 * from INTERACTED, each calls every listener and returns nothing, with no exception handling, so a
 * throwing listener stops the ones after it. Several events share one listener interface, letting
 * a single lambda register on more than one of them.
 */
package com.ixbenia.bossengine.api;

import com.ixbenia.bossengine.entity.BossEntity;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_243;

public final class BossLifecycleEvents {
    /**
     * Callers fire an event through its invoker(); listeners add themselves with register on the
     * same field.
     */
    public static final Event<Spawned> SPAWNED = EventFactory.createArrayBacked(Spawned.class, listeners -> boss -> {
        for (Spawned listener : listeners) listener.onSpawned(boss);
    });

    public static final Event<PhaseChanged> PHASE_CHANGED = EventFactory.createArrayBacked(PhaseChanged.class, listeners -> (boss, oldPhase, newPhase) -> {
        for (PhaseChanged listener : listeners) listener.onPhaseChanged(boss, oldPhase, newPhase);
    });

    /**
     * START and FINISHED take the same interface, so a listener learns which one fired only from
     * the event it registered on.
     */
    public static final Event<AnimationChanged> ANIMATION_STARTED = EventFactory.createArrayBacked(AnimationChanged.class, listeners -> (boss, animation) -> {
        for (AnimationChanged listener : listeners) listener.onAnimationChanged(boss, animation);
    });

    public static final Event<AnimationChanged> ANIMATION_FINISHED = EventFactory.createArrayBacked(AnimationChanged.class, listeners -> (boss, animation) -> {
        for (AnimationChanged listener : listeners) listener.onAnimationChanged(boss, animation);
    });

    /**
     * The amount is passed on as given by the caller.
     */
    public static final Event<Damaged> DAMAGED = EventFactory.createArrayBacked(Damaged.class, listeners -> (boss, source, amount) -> {
        for (Damaged listener : listeners) listener.onDamaged(boss, source, amount);
    });

    /**
     * Only this event short-circuits. The first listener returning anything other than PASS
     * wins and later listeners are not called. With no listener deciding, or no listeners at all,
     * PASS is returned.
     */
    public static final Event<Interacted> INTERACTED = EventFactory.createArrayBacked(Interacted.class, listeners -> (boss, player, hand) -> {
        for (Interacted listener : listeners) {
            class_1269 result = listener.onInteracted(boss, player, hand);
            // Compares by identity against the PASS constant, so any other result, success or
            // failure, ends the loop and is returned.
            if (result != class_1269.field_5811) return result;
        }
        return class_1269.field_5811;
    });

    public static final Event<Defeated> DEFEATED = EventFactory.createArrayBacked(Defeated.class, listeners -> (boss, source) -> {
        for (Defeated listener : listeners) listener.onDefeated(boss, source);
    });

    public static final Event<TargetChanged> TARGET_CHANGED = EventFactory.createArrayBacked(TargetChanged.class, listeners -> (boss, oldTarget, newTarget) -> {
        for (TargetChanged listener : listeners) listener.onTargetChanged(boss, oldTarget, newTarget);
    });

    /**
     * HIT, LANDED and EXPIRED share ProjectileImpact; the event a listener registered on is what
     * tells these outcomes apart.
     */
    public static final Event<ProjectileImpact> PROJECTILE_HIT = EventFactory.createArrayBacked(ProjectileImpact.class, listeners -> (boss, projectile, target, pos) -> {
        for (ProjectileImpact listener : listeners) listener.onImpact(boss, projectile, target, pos);
    });

    public static final Event<ProjectileImpact> PROJECTILE_LANDED = EventFactory.createArrayBacked(ProjectileImpact.class, listeners -> (boss, projectile, target, pos) -> {
        for (ProjectileImpact listener : listeners) listener.onImpact(boss, projectile, target, pos);
    });

    public static final Event<ProjectileImpact> PROJECTILE_EXPIRED = EventFactory.createArrayBacked(ProjectileImpact.class, listeners -> (boss, projectile, target, pos) -> {
        for (ProjectileImpact listener : listeners) listener.onImpact(boss, projectile, target, pos);
    });

    /**
     * The private constructor leaves the class as a holder for the static event fields.
     */
    private BossLifecycleEvents() {}

    @FunctionalInterface
    public interface Spawned {
        void onSpawned(BossEntity boss);
    }

    @FunctionalInterface
    public interface PhaseChanged {
        void onPhaseChanged(BossEntity boss, int oldPhase, int newPhase);
    }

    @FunctionalInterface
    public interface AnimationChanged {
        void onAnimationChanged(BossEntity boss, String animation);
    }

    @FunctionalInterface
    public interface Damaged {
        void onDamaged(BossEntity boss, class_1282 source, float amount);
    }

    @FunctionalInterface
    public interface Interacted {
        /**
         * Only this listener type returns a value, and the INTERACTED invoker uses it to stop
         * early.
         */
        class_1269 onInteracted(BossEntity boss, class_1657 player, class_1268 hand);
    }

    @FunctionalInterface
    public interface Defeated {
        void onDefeated(BossEntity boss, class_1282 source);
    }

    @FunctionalInterface
    public interface TargetChanged {
        void onTargetChanged(BossEntity boss, class_1309 oldTarget, class_1309 newTarget);
    }

    @FunctionalInterface
    public interface ProjectileImpact {
        void onImpact(BossEntity boss, class_1297 projectile, class_1297 target, class_243 pos);
    }
}
