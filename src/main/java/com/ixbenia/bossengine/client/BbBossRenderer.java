/*
 * Draws each boss entity as a blueprint model, picks an animation each frame and eases the boss's
 * facing, then draws any effect the boss is carrying. Each frame it fetches the model from
 * BbModelCache and takes the server's active animation, or falls back to walk or idle. That choice
 * goes through a per-entity PlaybackState, which runs its own clock and snaps back to the server's
 * clock when the two disagree. The effect pass repeats these steps with its own blueprint, offset
 * to the effect's position, and keeps a separate PlaybackState map. Both passes bracket their
 * transforms, so the inherited render call at the end sees the original matrices.
 */
package com.ixbenia.bossengine.client;

import com.ixbenia.bossengine.config.BossProfile;
import com.ixbenia.bossengine.entity.BossEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1060;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_897;

public class BbBossRenderer extends class_897<BossEntity> {
    /**
     * Keyed weakly by the entity, so each boss keeps its own clock and yaw and its entry goes once the
     * client drops it; effect clocks are kept apart in the next map so they never reset the model's.
     */
    private final Map<BossEntity, PlaybackState> playbackStates = new WeakHashMap<>();
    private final Map<BossEntity, PlaybackState> vfxPlaybackStates = new WeakHashMap<>();

    public BbBossRenderer(class_5617.class_5618 context) {
        super(context);
        this.field_4673 = 1.4f;
    }

    @Override
    public void method_3936(BossEntity entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        BossProfile profile = entity.profile();
        // Age in ticks plus the partial tick gives a continuous frame time. PlaybackState treats
        // any drop in this value as a reset.
        float frameTicks = entity.field_6012 + tickDelta;
        BbModel model = BbModelCache.get(entity.getBossId(), profile);
        if (model != null) {
            PlaybackState playback = this.playbackStates.computeIfAbsent(entity, ignored -> new PlaybackState());
            // The rotation below uses the eased yaw, not the raw one, so a sudden change of facing
            // is spread over several frames.
            float renderYaw = playback.updateYaw(entity.getStableRenderYaw(), frameTicks);
            matrices.method_22903();
            matrices.method_22907(class_7833.field_40716.rotationDegrees(180f - renderYaw));
            // Blueprint units are divided by 16, so a renderScale of 2 gives a factor of 0.125.
            float scale = profile.renderScale / 16f;
            matrices.method_22905(scale, scale, scale);
            String animation = chooseAnimation(entity, model, playback);
            // Server time is passed only when it belongs to the chosen animation. Otherwise the -1
            // makes update run a local clock from zero.
            float animationSeconds = playback.update(
                animation,
                frameTicks,
                serverAnimationSeconds(entity, animation, tickDelta)
            );
            model.render(animation, entity.getPhase(), animationSeconds, matrices, vertexConsumers, light);
            matrices.method_22909();
        }

        // This runs even when the boss model failed to load, because the effect has its own
        // blueprint.
        renderVfx(entity, profile, frameTicks, tickDelta, matrices, vertexConsumers, light);
        super.method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light);
    }

    private void renderVfx(BossEntity entity, BossProfile profile, float frameTicks, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        String blueprint = entity.getActiveVfx();
        // Nothing is drawn when no effect is named or its tick counter has run out.
        if (blueprint.isBlank() || entity.getVfxTicks() <= 0) {
            return;
        }

        // The "vfx_" prefix keeps effect cache entries apart from boss model entries. Sanitizing
        // only shapes the cache id; the raw blueprint is still what gets loaded.
        BbModel model = BbModelCache.getBlueprint("vfx_" + sanitizeModelId(blueprint), blueprint);
        if (model == null) {
            return;
        }

        String animation = entity.getActiveVfxAnimation();
        if (animation.isBlank() || !model.hasAnimation(animation)) {
            // If the blueprint has neither the requested animation nor idle, an empty name is
            // passed on.
            animation = model.hasAnimation("idle") ? "idle" : "";
        }

        PlaybackState playback = this.vfxPlaybackStates.computeIfAbsent(entity, ignored -> new PlaybackState());
        // Blueprint and animation together form the key, so a change in either restarts the effect
        // clock, for example "a|idle" becoming "b|idle".
        String playbackKey = blueprint + "|" + animation;
        float animationSeconds = playback.update(
            playbackKey,
            frameTicks,
            (entity.getVfxElapsedTicks() + tickDelta) / 20f
        );

        // The effect uses the boss's target yaw directly rather than the eased one.
        float renderYaw = entity.getStableRenderYaw();
        matrices.method_22903();
        // Offset from the boss position to the effect's world position
        matrices.method_22904(
            entity.getVfxPosition().field_1352 - entity.method_23317(),
            entity.getVfxPosition().field_1351 - entity.method_23318(),
            entity.getVfxPosition().field_1350 - entity.method_23321()
        );
        matrices.method_22907(class_7833.field_40716.rotationDegrees(180f - renderYaw));
        float scale = profile.renderScale / 16f;
        matrices.method_22905(scale, scale, scale);
        model.render(animation, entity.getPhase(), animationSeconds, matrices, vertexConsumers, light);
        matrices.method_22909();
    }

    /**
     * Preference order is the server's active animation if the model has it, then walk while
     * moving, then idle.
     */
    private static String chooseAnimation(BossEntity entity, BbModel model, PlaybackState playback) {
        String active = entity.getActiveAnimation();
        if (!active.isBlank() && model.hasAnimation(active)) {
            return active;
        }

        if (model.hasAnimation("walk")) {
            // The walk thresholds give hysteresis: a speed of 0.0005 keeps an ongoing walk going
            // but cannot start one.
            double speed = entity.method_18798().method_37268();
            // Lower threshold once walking, so the animation does not flicker near the cutoff
            boolean walking = "walk".equals(playback.animation) ? speed > 0.00015d : speed > 0.0012d;
            if (walking) {
                return "walk";
            }
        }

        return "idle";
    }

    private static float serverAnimationSeconds(BossEntity entity, String animation, float tickDelta) {
        // Seconds are elapsed ticks plus the partial tick over 20, so 30 ticks with a delta of 0.5
        // give 1.525.
        return animation.equals(entity.getActiveAnimation()) ? (entity.getAnimationElapsedTicks() + tickDelta) / 20f : -1f;
    }

    /**
     * Lowercases the value and replaces every character outside letters, digits, underscore, dot,
     * slash and hyphen, so "Fire Ring" becomes "fire_ring".
     */
    private static String sanitizeModelId(String value) {
        return value.toLowerCase().replaceAll("[^a-z0-9_./-]", "_");
    }

    @Override
    public class_2960 method_3931(BossEntity entity) {
        return class_1060.field_5285;
    }

    /**
     * Holds one animation clock and one eased yaw for a single entity. Each resets when its frame
     * time goes backwards.
     */
    private static class PlaybackState {
        private String animation = "";
        private float timeSeconds;
        private float lastFrameTicks;
        private float lastServerSeconds = -1f;
        private float visualYaw;
        private float lastYawFrameTicks;
        private boolean initialized;
        private boolean yawInitialized;

        private float updateYaw(float targetYaw, float frameTicks) {
            // On the first call, or when frame time moves backwards, the yaw jumps straight to the
            // target with no easing.
            if (!this.yawInitialized || frameTicks < this.lastYawFrameTicks) {
                this.visualYaw = targetYaw;
                this.lastYawFrameTicks = frameTicks;
                this.yawInitialized = true;
                return this.visualYaw;
            }

            float deltaTicks = frameTicks - this.lastYawFrameTicks;
            this.lastYawFrameTicks = frameTicks;
            // A zero step turns nothing, and a gap of more than 5 ticks freezes the yaw for this
            // frame. Because the timestamp has already moved on, turning resumes on the next
            // frame.
            if (deltaTicks <= 0f || deltaTicks > 5f) {
                return this.visualYaw;
            }

            // The turn limit is 18 degrees per tick with a floor of 4. A step of 0.5 ticks allows
            // 9 degrees, and a step of 0.1 ticks still allows 4.
            this.visualYaw = turnToward(this.visualYaw, targetYaw, Math.max(4f, deltaTicks * 18f));
            return this.visualYaw;
        }

        private float update(String nextAnimation, float frameTicks, float serverSeconds) {
            // A negative serverSeconds means no server time is known for this animation.
            boolean synced = serverSeconds >= 0f;
            // A new animation starts at the server's time when it is known, otherwise at zero.
            if (!this.initialized || !nextAnimation.equals(this.animation) || frameTicks < this.lastFrameTicks) {
                this.animation = nextAnimation;
                this.timeSeconds = synced ? serverSeconds : 0f;
                this.lastFrameTicks = frameTicks;
                this.lastServerSeconds = serverSeconds;
                this.initialized = true;
                return this.timeSeconds;
            }

            float deltaTicks = frameTicks - this.lastFrameTicks;
            // Steps longer than 5 ticks are dropped rather than added, so a stall does not jump
            // the animation ahead. The server check below can still correct the time.
            if (deltaTicks > 0f && deltaTicks < 5f) {
                this.timeSeconds += deltaTicks / 20f;
            }
            this.lastFrameTicks = frameTicks;

            // Resync with the server when it restarted the animation or drifted too far
            if (synced) {
                // Example: local time is 1.0 s and 2 ticks move it to 1.1; a server value of 1.5
                // differs by 0.4, over 0.25, so time snaps to 1.5. A server value falling from 3.0
                // to 0.1 is more than 0.05 below the last one, so it counts as a restart.
                if (this.lastServerSeconds >= 0f && serverSeconds + 0.05f < this.lastServerSeconds) {
                    this.timeSeconds = serverSeconds;
                } else if (Math.abs(this.timeSeconds - serverSeconds) > 0.25f) {
                    this.timeSeconds = serverSeconds;
                }
            }
            this.lastServerSeconds = serverSeconds;
            return this.timeSeconds;
        }

        private static float turnToward(float current, float target, float maxDegrees) {
            // Wrapping takes the shorter way round: from 170 to -170 the raw difference of -340
            // wraps to +20.
            float delta = wrapDegrees(target - current);
            if (delta > maxDegrees) {
                delta = maxDegrees;
            } else if (delta < -maxDegrees) {
                delta = -maxDegrees;
            }
            return current + delta;
        }

        private static float wrapDegrees(float degrees) {
            // Java's remainder keeps the dividend's sign, so results land in [-180, 180): 350
            // becomes -10 and -190 becomes 170.
            float wrapped = degrees % 360f;
            if (wrapped >= 180f) {
                wrapped -= 360f;
            }
            if (wrapped < -180f) {
                wrapped += 360f;
            }
            return wrapped;
        }
    }
}
