/*
 * A boss mob whose gameplay runs only on the server tick. Each tick it fires the spawn event once,
 * reports target changes, runs the skill engine and refreshes its boss bar. It then counts down
 * the synced animation and VFX timers and, when the profile enables the sentinel skill set, checks
 * the health thresholds for phases and picks a melee, grab or ranged attack. Attacks are queued as
 * PendingImpact entries, and tickPendingImpacts later resolves them into area damage, knockback,
 * fire, slowness or pulls. Animation, phase, yaw and VFX state are held in synced tracker entries
 * and saved to NBT along with the cooldowns, while the nested approach goal walks the boss toward
 * player targets and asks for terrain jumps.
 */
package com.ixbenia.bossengine.entity;

import com.ixbenia.bossengine.IxbeNiaBossEngine;
import com.ixbenia.bossengine.api.BossLifecycleEvents;
import com.ixbenia.bossengine.config.BossProfile;
import com.ixbenia.bossengine.skill.BossSkillEngine;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1320;
import net.minecraft.class_1324;
import net.minecraft.class_1352;
import net.minecraft.class_1399;
import net.minecraft.class_1400;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_8111;

/**
 * Builds on the path-aware mob base so it can use navigation goals and move control. Nothing past
 * the client check in method_5773 runs client-side.
 */
public class BossEntity extends class_1314 {
    private static final double SENTINEL_MELEE_RANGE = 6.0;
    /**
     * Ranges are kept squared so they can be compared directly with squared entity distances
     * without a square root; 6 blocks becomes 36.
     */
    private static final double SENTINEL_MELEE_RANGE_SQUARED = SENTINEL_MELEE_RANGE * SENTINEL_MELEE_RANGE;
    private static final double SENTINEL_RANGED_MIN_RANGE = 8.0;
    /**
     * Ranged skills need at least 8 blocks (64 squared), while melee ends at 6 (36), so a target
     * between 6 and 8 blocks away gets no skill at all from tickSentinelSkills.
     */
    private static final double SENTINEL_RANGED_MIN_RANGE_SQUARED =
            SENTINEL_RANGED_MIN_RANGE * SENTINEL_RANGED_MIN_RANGE;
    private static final double SENTINEL_RANGED_RANGE = 47.0;
    private static final double SENTINEL_RANGED_RANGE_SQUARED = SENTINEL_RANGED_RANGE * SENTINEL_RANGED_RANGE;
    /**
     * The approach goal stops at 5.35 blocks, which is just inside the 6-block melee range, so
     * walking ends where melee selection can pick the target.
     */
    private static final double APPROACH_STOP_RANGE = 5.35;
    private static final double APPROACH_STOP_RANGE_SQUARED = APPROACH_STOP_RANGE * APPROACH_STOP_RANGE;
    /**
     * 6 - 0.75 = 5.25 blocks, or 27.5625 squared, so a grab needs the target somewhat closer than
     * an ordinary melee swing does.
     */
    private static final double GRAB_RANGE = SENTINEL_MELEE_RANGE - 0.75;
    private static final double GRAB_RANGE_SQUARED = GRAB_RANGE * GRAB_RANGE;
    /**
     * A held player who ends up more than 12 blocks away (144 squared) is let go by
     * tickGrabbedPlayer.
     */
    private static final double GRAB_RELEASE_RANGE_SQUARED = 12.0 * 12.0;
    /**
     * The hold lasts 36 ticks, but the slam impact is due at 31. The slam clears the grab fields
     * while about 5 hold ticks remain, so normally the slam ends the hold, not the countdown.
     */
    private static final int GRAB_HOLD_TICKS = 36;
    private static final int GRAB_SLAM_DELAY_TICKS = 31;
    /**
     * 200 ticks is 10 seconds at 20 ticks per second. It is shared by both phase-two pull
     * variants.
     */
    private static final int PULL_ABILITY_COOLDOWN_TICKS = 200;
    /**
     * Slowness applied by pullOne: 100 ticks at amplifier 2.
     */
    private static final int PULL_SLOWNESS_TICKS = 100;
    private static final int PULL_SLOWNESS_AMPLIFIER = 2;
    /**
     * The demon hand can be cast again only 140 ticks (7 seconds) after the last cast, and it is
     * checked before the pull in tryRangedSkill.
     */
    private static final int DEMON_HAND_RANGED_COOLDOWN_TICKS = 140;
    private static final double DEMON_HAND_IMPACT_RADIUS = 11.0;
    /**
     * scaleDamage multiplies each impact's base damage by one of these according to the current
     * phase; any phase above 2 uses the phase-three value.
     */
    private static final float PHASE_ONE_DAMAGE_MULTIPLIER = 1.4f;
    private static final float PHASE_TWO_DAMAGE_MULTIPLIER = 1.8f;
    private static final float PHASE_THREE_DAMAGE_MULTIPLIER = 2.2f;
    /**
     * Each valid player beyond the first in follow range adds 0.25 to both the damage and the pull
     * multipliers, unless external raid scaling replaces that factor for damage.
     */
    private static final float PLAYER_POWER_MULTIPLIER_PER_EXTRA_PLAYER = 0.25f;
    /**
     * Terrain jumps target a height between 1 and 3 blocks, and the upper bound is further limited
     * by the profile's step height.
     */
    private static final double MIN_TERRAIN_JUMP_HEIGHT = 1.0;
    private static final double MAX_TERRAIN_JUMP_HEIGHT = 3.0;
    /**
     * Velocity used for a one-block jump and as the bottom of the interpolation in
     * prepareTerrainJump.
     */
    private static final float ONE_BLOCK_JUMP_VELOCITY = 0.42f;
    /**
     * Model file names handed to the VFX tracker slot or to standalone VFX entities; the renderer
     * resolves them.
     */
    private static final String VFX_DEATH = "gs_death_vfx.bbmodel";
    private static final String VFX_PHASE2_FIRE_CIRCLE = "gs_phase2_fire_circle.bbmodel";
    private static final String VFX_PHASE3_DEMONHAND = "gs_phase3_demonhand_vfx.bbmodel";
    private static final String VFX_PHASE3_TRANSITION = "gs_phase3_transition.bbmodel";
    /**
     * Synced entries registered against this class; each gets its default value in method_5693,
     * and a boss id string selects the BossProfile.
     */
    private static final class_2940<String> BOSS_ID =
            class_2945.method_12791(BossEntity.class, class_2943.field_13326);
    /**
     * ACTIVE_ANIMATION is paired with ANIMATION_TICKS (ticks remaining) and ANIMATION_TOTAL_TICKS
     * (the starting length), and elapsed time is total minus remaining.
     */
    private static final class_2940<String> ACTIVE_ANIMATION =
            class_2945.method_12791(BossEntity.class, class_2943.field_13326);
    private static final class_2940<Integer> ANIMATION_TICKS =
            class_2945.method_12791(BossEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> ANIMATION_TOTAL_TICKS =
            class_2945.method_12791(BossEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> PHASE =
            class_2945.method_12791(BossEntity.class, class_2943.field_13327);
    /**
     * Yaw that attacks are aimed along and that isActing pins the body to; the value is always
     * stored already wrapped into the -180 to 180 range.
     */
    private static final class_2940<Float> STABLE_YAW =
            class_2945.method_12791(BossEntity.class, class_2943.field_13320);
    /**
     * One VFX slot with its own timer and world position, separate from the animation slot;
     * starting a new effect overwrites the current one.
     */
    private static final class_2940<String> ACTIVE_VFX =
            class_2945.method_12791(BossEntity.class, class_2943.field_13326);
    private static final class_2940<String> ACTIVE_VFX_ANIMATION =
            class_2945.method_12791(BossEntity.class, class_2943.field_13326);
    private static final class_2940<Integer> VFX_TICKS =
            class_2945.method_12791(BossEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> VFX_TOTAL_TICKS =
            class_2945.method_12791(BossEntity.class, class_2943.field_13327);
    private static final class_2940<Float> VFX_X =
            class_2945.method_12791(BossEntity.class, class_2943.field_13320);
    private static final class_2940<Float> VFX_Y =
            class_2945.method_12791(BossEntity.class, class_2943.field_13320);
    private static final class_2940<Float> VFX_Z =
            class_2945.method_12791(BossEntity.class, class_2943.field_13320);
    /**
     * Delayed hits waiting to land; each tick, while the boss is alive, every entry loses one tick
     * and resolves when it reaches zero.
     */
    private final List<PendingImpact> pendingImpacts = new ArrayList<>();
    /**
     * Created lazily by ensureBossBar, so it stays null until the first server tick, the first
     * tracking player or applyProfile.
     */
    private class_3213 bossBar;
    /**
     * Global lock between sentinel skills. Each skill sets it, usually to its animation length,
     * and it drops by one per tick in tickSentinelSkills.
     */
    private int skillCooldownTicks;
    private int pullCooldownTicks;
    /**
     * Counts up each tick and resets when an idle sound plays.
     */
    private int idleSoundTicks;
    private int demonHandCooldownTicks;
    /**
     * UUID string of the player being held; tickGrabbedPlayer moves that player only while this is
     * set and grabHoldTicks is positive.
     */
    private String grabbedPlayerUuid;
    private int grabHoldTicks;
    /**
     * A value of -1 or below means no jump is prepared. When it is positive, the jump velocity
     * override returns it for the next jump only.
     */
    private float preparedJumpVelocity = -1.0f;
    /**
     * Kept only in memory, so an instance loaded from NBT fires SPAWNED again on its first server
     * tick.
     */
    private boolean spawnEventFired;
    /**
     * Set by the NBT read so callers of wasLoadedFromNbt can tell restored bosses from new ones.
     */
    private boolean loadedFromNbt;
    /**
     * When set, scaleDamage uses externalDamageMultiplier in place of the nearby-player
     * multiplier; the health multiplier feeds max health in applyProfile.
     */
    private boolean externalRaidScaling;
    private double externalHealthMultiplier = 1.0;
    private double externalDamageMultiplier = 1.0;
    /**
     * Last target passed to TARGET_CHANGED, compared by reference so each change is reported once.
     */
    private class_1309 observedTarget;

    /**
     * Marks the mob persistent and sets its experience reward to 100.
     */
    public BossEntity(class_1299<? extends class_1314> type, class_1937 world) {
        super(type, world);
        this.method_5971();
        this.field_6194 = 100;
        this.field_5985 = true;
    }

    /**
     * Defaults that applyProfile overwrites from the profile. Attack damage is 0 because every hit
     * this boss deals comes from impacts with explicitly scaled damage.
     */
    public static class_5132.class_5133 createAttributes() {
        return class_1314.method_26828()
                .method_26868(class_5134.field_23716, 1000.0)
                .method_26868(class_5134.field_23719, 0.35)
                .method_26868(class_5134.field_23717, 60.0)
                .method_26868(class_5134.field_23721, 0.0)
                .method_26868(class_5134.field_23718, 1.0)
                .method_26868(class_5134.field_47761, 3.0)
                .method_26868(class_5134.field_23728, 0.95)
                .method_26868(class_5134.field_49079, 16.0)
                .method_26868(class_5134.field_49077, 0.0);
    }

    /**
     * Registers a default for each tracked entry: the boss id starts as "gilded_sentinel", the
     * phase as 1, and both timers as 0, meaning idle.
     */
    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(BOSS_ID, "gilded_sentinel");
        builder.method_56912(ACTIVE_ANIMATION, "");
        builder.method_56912(ANIMATION_TICKS, 0);
        builder.method_56912(ANIMATION_TOTAL_TICKS, 0);
        builder.method_56912(PHASE, 1);
        builder.method_56912(STABLE_YAW, 0.0f);
        builder.method_56912(ACTIVE_VFX, "");
        builder.method_56912(ACTIVE_VFX_ANIMATION, "");
        builder.method_56912(VFX_TICKS, 0);
        builder.method_56912(VFX_TOTAL_TICKS, 0);
        builder.method_56912(VFX_X, 0.0f);
        builder.method_56912(VFX_Y, 0.0f);
        builder.method_56912(VFX_Z, 0.0f);
    }

    /**
     * Movement has only the approach goal. For targeting, retaliation against attackers comes
     * first, then hunting players.
     */
    @Override
    protected void method_5959() {
        this.field_6201.method_6277(2, new BossApproachGoal(this, 1.0));
        this.field_6185.method_6277(1, new class_1399(this));
        this.field_6185.method_6277(2, new class_1400<>(this, class_1657.class, true));
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // The rest of the tick is server-only; clients only read the synced entries.
        if (this.method_37908().method_8608()) {
            return;
        }

        // The flag is set before the event fires, so a listener that ticks the boss again cannot
        // fire SPAWNED twice.
        if (!this.spawnEventFired) {
            this.spawnEventFired = true;
            BossLifecycleEvents.SPAWNED.invoker().onSpawned(this);
        }
        this.observeTargetChange();
        BossSkillEngine.tick(this);

        // The profile is looked up by boss id on every tick, so a config reload or an id change
        // takes effect at once.
        BossProfile config = this.profile();
        this.ensureBossBar(config);
        this.updateBossBar(config);
        this.decrementAnimation();
        this.decrementVfx();

        // While an animation plays, navigation is stopped and horizontal velocity is quartered
        // every tick, so the boss slides to a halt (1.0 becomes 0.25, then 0.0625). The yaw is
        // re-pinned so vanilla turning cannot rotate an attack mid-swing.
        if (this.isActing()) {
            this.method_5942().method_6340();
            class_243 velocity = this.method_18798();
            this.method_18800(velocity.field_1352 * 0.25, velocity.field_1351, velocity.field_1350 * 0.25);
            this.lockYaw(this.getStableRenderYaw());
        } else {
            // When idle, the stable yaw follows the body yaw so the next attack starts from where
            // the boss is actually facing.
            this.syncStableYawWithVanillaBody();
        }

        // The grab hold runs before the alive check, so it keeps moving the player even during the
        // tick the boss dies.
        this.tickGrabbedPlayer();
        if (this.method_5805()) {
            this.tickPendingImpacts();
            if (config.useSentinelSkillSet) {
                this.tickPhaseTransitions(config);
                this.tickSentinelSkills(config);
            }
        }
    }

    /**
     * Pushes profile values into the attributes. Max health is the profile value times the
     * external multiplier, so 1000 × 1.5 gives 1500.
     */
    public void applyProfile(BossProfile config) {
        this.setAttribute(class_5134.field_23716, config.maxHealth * this.externalHealthMultiplier);
        // A sentinel already in phase 3 keeps its faster phase-three speed when the profile is
        // reapplied.
        this.setAttribute(class_5134.field_23719, config.useSentinelSkillSet && this.getPhase() >= 3
                ? config.phaseThreeMovementSpeed : config.movementSpeed);
        this.setAttribute(class_5134.field_23717, config.followRange);
        this.setAttribute(class_5134.field_23718, 1.0);
        this.setAttribute(class_5134.field_47761, config.stepHeight);
        this.setAttribute(class_5134.field_23728, config.jumpStrength);
        this.setAttribute(class_5134.field_49079, config.safeFallDistance);
        this.setAttribute(class_5134.field_49077, 0.0);
        // Health is reset to full here. Callers that must keep current health, such as
        // the NBT load, have to save it before calling this.
        this.method_6033(this.method_6063());
        // Seeds the stable yaw from the current yaw so the first locked attack does not snap to a
        // default of 0.
        this.setStableYaw(this.method_36454());
        this.ensureBossBar(config);
        this.updateBossBar(config);
    }

    private void setAttribute(class_6880<class_1320> attribute, double value) {
        class_1324 instance = this.method_5996(attribute);
        if (instance != null) {
            instance.method_6192(value);
        }
    }

    public String getBossId() {
        return this.method_5841().method_12789(BOSS_ID);
    }

    public void setBossId(String bossId) {
        this.method_5841().method_12778(BOSS_ID, BossProfile.sanitizeId(bossId));
    }

    public boolean wasLoadedFromNbt() {
        return this.loadedFromNbt;
    }

    /**
     * Keeps the health fraction across the change. At 600/1000, a multiplier of 2 gives a max of
     * 2000 and health 1200. The new max comes from the profile, not the current max, so repeated
     * calls do not compound.
     */
    public void applyExternalRaidScaling(double healthMultiplier, double damageMultiplier) {
        // The floor of 1 avoids dividing by zero, and the ratio is clamped to 0–1.
        double maxHealth = Math.max(1.0, this.method_6063());
        double healthRatio = Math.max(0.0, Math.min(1.0, this.method_6032() / maxHealth));
        this.externalRaidScaling = true;
        // The health multiplier is floored at 0.01 so max health stays positive; damage may be 0,
        // which turns impact damage off entirely.
        this.externalHealthMultiplier = Math.max(0.01, healthMultiplier);
        this.externalDamageMultiplier = Math.max(0.0, damageMultiplier);
        this.setAttribute(class_5134.field_23716, this.profile().maxHealth * this.externalHealthMultiplier);
        // Health never drops below 1 here, even when the ratio was 0.
        this.method_6033((float) Math.max(1.0, this.method_6063() * healthRatio));
        this.updateBossBar(this.profile());
    }

    public boolean hasExternalRaidScaling() {
        return this.externalRaidScaling;
    }

    public double getExternalHealthMultiplier() {
        return this.externalHealthMultiplier;
    }

    public double getExternalDamageMultiplier() {
        return this.externalDamageMultiplier;
    }

    public String getActiveAnimation() {
        return this.method_5841().method_12789(ACTIVE_ANIMATION);
    }

    public String getActiveVfx() {
        return this.method_5841().method_12789(ACTIVE_VFX);
    }

    public String getActiveVfxAnimation() {
        return this.method_5841().method_12789(ACTIVE_VFX_ANIMATION);
    }

    public int getVfxTicks() {
        return this.method_5841().method_12789(VFX_TICKS);
    }

    /**
     * With a total of 80 and 30 remaining this returns 50, and it never goes negative after the
     * total is cleared.
     */
    public int getVfxElapsedTicks() {
        return Math.max(0, this.method_5841().method_12789(VFX_TOTAL_TICKS)
                - this.method_5841().method_12789(VFX_TICKS));
    }

    public class_243 getVfxPosition() {
        return new class_243(
                this.method_5841().method_12789(VFX_X),
                this.method_5841().method_12789(VFX_Y),
                this.method_5841().method_12789(VFX_Z));
    }

    public int getAnimationTicks() {
        return this.method_5841().method_12789(ANIMATION_TICKS);
    }

    public int getAnimationElapsedTicks() {
        return Math.max(0, this.method_5841().method_12789(ANIMATION_TOTAL_TICKS)
                - this.method_5841().method_12789(ANIMATION_TICKS));
    }

    public int getPhase() {
        return this.method_5841().method_12789(PHASE);
    }

    /**
     * Phases below 1 are raised to 1. Setting the current phase again does nothing and fires no
     * PHASE_CHANGED.
     */
    public void setPhase(int phase) {
        int nextPhase = Math.max(1, phase);
        int previousPhase = this.getPhase();
        if (previousPhase == nextPhase) {
            return;
        }
        this.method_5841().method_12778(PHASE, nextPhase);
        BossLifecycleEvents.PHASE_CHANGED.invoker().onPhaseChanged(this, previousPhase, nextPhase);
    }

    /**
     * Public entry points for code outside the class, such as the skill engine; they forward to
     * the private helpers.
     */
    public void playAnimationState(String animation, int durationTicks) {
        this.playAnimation(animation, durationTicks);
    }

    public void playVfxState(String vfx, String animation, class_243 pos, int durationTicks) {
        this.playVfx(vfx, animation, pos, durationTicks);
    }

    /**
     * Unlike playVfxState, which overwrites the single tracked VFX slot, this spawns a separate
     * VFX entity, so several effects can run at once.
     */
    public void spawnVfxEffect(String vfx, String animation, class_243 pos, int durationTicks) {
        this.spawnStandaloneVfx(vfx, animation, pos, durationTicks);
    }

    public void playSoundEffect(String sound, float volume, float pitch) {
        this.playConfiguredSound(sound, volume, pitch);
    }

    public float getStableRenderYaw() {
        return this.method_5841().method_12789(STABLE_YAW);
    }

    /**
     * Resolves through the global config on every call, so hot paths call it repeatedly.
     */
    public BossProfile profile() {
        return IxbeNiaBossEngine.CONFIG.getProfile(this.getBossId());
    }

    /**
     * An animation counts as an action for as long as its remaining ticks are above zero; this
     * blocks new skills and the approach goal.
     */
    public boolean isActing() {
        return this.getAnimationTicks() > 0;
    }

    /**
     * Fires TARGET_CHANGED with the old and new targets, either of which may be null, only when
     * the reference differs from the last one reported.
     */
    private void observeTargetChange() {
        class_1309 current = this.method_5968();
        if (current == this.observedTarget) {
            return;
        }

        class_1309 previous = this.observedTarget;
        this.observedTarget = current;
        BossLifecycleEvents.TARGET_CHANGED.invoker().onTargetChanged(this, previous, current);
    }

    /**
     * super jump reads the jump velocity through the override below, so clearing the prepared
     * value afterwards limits it to a single jump.
     */
    @Override
    public void method_6043() {
        super.method_6043();
        this.preparedJumpVelocity = -1.0f;
    }

    @Override
    protected float method_6106() {
        if (this.preparedJumpVelocity > 0.0f) {
            return this.preparedJumpVelocity;
        }
        return super.method_6106();
    }

    /**
     * Durations below 1 become 1. Starting an animation replaces any current one without firing
     * ANIMATION_FINISHED for it, stops navigation and zeroes horizontal velocity.
     */
    private void playAnimation(String animation, int durationTicks) {
        this.method_5841().method_12778(ACTIVE_ANIMATION, animation);
        this.method_5841().method_12778(ANIMATION_TICKS, Math.max(1, durationTicks));
        this.method_5841().method_12778(ANIMATION_TOTAL_TICKS, Math.max(1, durationTicks));
        this.method_5942().method_6340();
        this.method_18800(0.0, this.method_18798().field_1351, 0.0);
        this.lockYaw(this.getStableRenderYaw());
        BossLifecycleEvents.ANIMATION_STARTED.invoker().onAnimationChanged(this, animation);
    }

    /**
     * At 1 remaining, the next call stores 0, clears the name and total, and fires
     * ANIMATION_FINISHED with the name that was playing.
     */
    private void decrementAnimation() {
        int ticks = this.getAnimationTicks();
        if (ticks > 0) {
            this.method_5841().method_12778(ANIMATION_TICKS, ticks - 1);
            if (ticks - 1 <= 0) {
                String animation = this.getActiveAnimation();
                this.method_5841().method_12778(ACTIVE_ANIMATION, "");
                this.method_5841().method_12778(ANIMATION_TOTAL_TICKS, 0);
                BossLifecycleEvents.ANIMATION_FINISHED.invoker().onAnimationChanged(this, animation);
            }
        }
    }

    /**
     * The position is stored as floats in three tracked entries, so coordinates lose double
     * precision on the client.
     */
    private void playVfx(String effect, String animation, class_243 position, int durationTicks) {
        this.method_5841().method_12778(ACTIVE_VFX, effect);
        this.method_5841().method_12778(ACTIVE_VFX_ANIMATION, animation);
        this.method_5841().method_12778(VFX_TICKS, Math.max(1, durationTicks));
        this.method_5841().method_12778(VFX_TOTAL_TICKS, Math.max(1, durationTicks));
        this.method_5841().method_12778(VFX_X, (float) position.field_1352);
        this.method_5841().method_12778(VFX_Y, (float) position.field_1351);
        this.method_5841().method_12778(VFX_Z, (float) position.field_1350);
    }

    /**
     * Same countdown as the animation, but it fires no event when the effect ends.
     */
    private void decrementVfx() {
        int ticks = this.getVfxTicks();
        if (ticks > 0) {
            this.method_5841().method_12778(VFX_TICKS, ticks - 1);
            if (ticks - 1 <= 0) {
                this.method_5841().method_12778(ACTIVE_VFX, "");
                this.method_5841().method_12778(ACTIVE_VFX_ANIMATION, "");
                this.method_5841().method_12778(VFX_TOTAL_TICKS, 0);
            }
        }
    }

    /**
     * The thresholds are fractions of the current max health: with a max of 1000, phase 2 starts
     * at 750 or less and phase 3 at 550 or less.
     */
    private void tickPhaseTransitions(BossProfile config) {
        float max = this.method_6063();
        // Both checks run in the same tick, so one hit from 800 to 500 queues both transition
        // impacts. The phase-three animation and VFX then overwrite the phase-two ones started a
        // moment earlier.
        if (this.getPhase() < 2 && this.method_6032() <= max * 0.75f) {
            this.setPhase(2);
            this.playAnimation("phase2_fire_circle", 103);
            this.playVfx(VFX_PHASE2_FIRE_CIRCLE, "idle", this.method_19538(), 80);
            this.playConfiguredSound("sentinel.fire_circle", 3.0f, 1.0f);
            // A fire ring 13 ticks in, with radius 7, 5 base damage, 35 fire ticks and 60 slowness
            // ticks.
            this.scheduleImpact(PendingImpact.aroundSelf(13, 7.0, 5.0f, 0.20, 0.20, 35, 60));
        }

        if (this.getPhase() < 3 && this.method_6032() <= max * 0.55f) {
            this.setPhase(3);
            // applyProfile also keeps this speed for a sentinel that is already in phase 3.
            this.setAttribute(class_5134.field_23719, config.phaseThreeMovementSpeed);
            this.playAnimation("phase3_transition", 177);
            this.playVfx(VFX_PHASE3_TRANSITION, "idle", this.method_19538(), 177);
            this.playConfiguredSound("sentinel.phase3", 5.0f, 1.0f);
            // Shockwave 35 ticks in, radius 9, with a strong vertical launch of 0.80.
            this.scheduleImpact(PendingImpact.aroundSelf(35, 9.0, 8.0f, 1.0, 0.80, 0, 0));
        }
    }

    /**
     * Runs after the phase checks in the same tick, so a fresh transition animation already counts
     * as acting and blocks skill selection.
     */
    private void tickSentinelSkills(BossProfile config) {
        this.idleSoundTicks++;
        // Phase 3 plays the sentinel idle every 40 ticks; earlier phases play a low-pitched husk
        // ambient every 150 ticks.
        if (this.idleSoundTicks >= (this.getPhase() >= 3 ? 40 : 150)) {
            this.idleSoundTicks = 0;
            this.playConfiguredSound(this.getPhase() >= 3 ? "sentinel.idle" : "entity.husk.ambient",
                    this.getPhase() >= 3 ? 3.0f : 1.0f, this.getPhase() >= 3 ? 1.0f : 0.1f);
        }

        // Cooldowns fall before the target lookup, so they keep running even when no target is
        // found.
        if (this.skillCooldownTicks > 0) {
            this.skillCooldownTicks--;
        }
        if (this.pullCooldownTicks > 0) {
            this.pullCooldownTicks--;
        }
        if (this.demonHandCooldownTicks > 0) {
            this.demonHandCooldownTicks--;
        }

        class_1657 target = this.findSentinelTarget(config);
        if (target == null) {
            return;
        }

        // The found player becomes the mob target, which the approach goal then follows.
        this.method_5980(target);
        if (this.isActing() || this.skillCooldownTicks > 0) {
            return;
        }

        double distanceSquared = this.method_5858(target);
        // Once beyond melee range, the tick ends whether or not a ranged skill fired, so melee is
        // never chosen at range.
        if (distanceSquared > SENTINEL_MELEE_RANGE_SQUARED) {
            this.tryRangedSkill(target, distanceSquared);
            return;
        }

        this.faceTargetImmediately(target);
        // The grab chance is 1 in 4 in phase 3 and 1 in 6 otherwise, and only inside the tighter
        // grab range.
        if (distanceSquared <= GRAB_RANGE_SQUARED
                && this.field_5974.method_43048(this.getPhase() >= 3 ? 4 : 6) == 0) {
            this.grab(target);
            return;
        }

        // From phase 2, a fire circle takes 1 in 5 of the remaining melee picks.
        if (this.getPhase() >= 2 && this.field_5974.method_43048(5) == 0) {
            this.fireCircle();
            return;
        }

        // The seven basic moves are equally likely; index 6 falls to the default case.
        switch (this.field_5974.method_43048(7)) {
            case 0 -> this.rightSwing();
            case 1 -> this.leftSwing();
            case 2 -> this.stompSwing();
            case 3 -> this.frontKick();
            case 4 -> this.punch();
            case 5 -> this.backhand();
            default -> this.lowBackSweep();
        }
    }

    /**
     * Needs phase 2 or above and a distance of 8 to 47 blocks. In phase 3 the demon hand takes
     * priority whenever it is off cooldown; otherwise one of the two pulls is picked with equal
     * chance, provided the pull cooldown is over.
     */
    private boolean tryRangedSkill(class_1657 target, double distanceSquared) {
        if (this.getPhase() < 2
                || distanceSquared < SENTINEL_RANGED_MIN_RANGE_SQUARED
                || distanceSquared > SENTINEL_RANGED_RANGE_SQUARED) {
            return false;
        }

        this.faceTargetImmediately(target);
        if (this.getPhase() >= 3 && this.demonHandCooldownTicks <= 0) {
            this.demonHand(target);
            return true;
        }

        if (this.pullCooldownTicks > 0) {
            return false;
        }

        if (this.field_5974.method_43056()) {
            this.phaseTwoPull(target);
        } else {
            this.phaseTwoCirclePull(target);
        }
        return true;
    }

    /**
     * Each melee move sets the skill cooldown to its animation length, so the next pick can start
     * as the animation ends. The impact delay times the hit within the swing, and forward impacts
     * capture the yaw at cast time.
     */
    private void rightSwing() {
        this.skillCooldownTicks = 48;
        this.playAnimation("right_swing", 48);
        this.playConfiguredSound("sentinel.right_swing", 1.5f, 1.0f);
        this.scheduleImpact(PendingImpact.forward(13, 3.75, 15.0f, 0.80, 0.25, 0, 0, this.getStableRenderYaw()));
    }

    private void leftSwing() {
        this.skillCooldownTicks = 76;
        this.playAnimation("left_swing", 76);
        this.playConfiguredSound("sentinel.left_swing", 1.5f, 1.0f);
        this.scheduleImpact(PendingImpact.forward(20, 3.75, 20.0f, 0.90, 0.25, 0, 0, this.getStableRenderYaw()));
    }

    /**
     * A wide radius-10 hit around the boss that launches targets upward at 1.0 with little
     * knockback.
     */
    private void stompSwing() {
        this.skillCooldownTicks = 51;
        this.playAnimation("stomp_swing", 51);
        this.playConfiguredSound("sentinel.stomp_swing", 2.0f, 1.0f);
        this.scheduleImpact(PendingImpact.aroundSelf(17, 10.0, 8.0f, 0.40, 1.00, 0, 0));
    }

    /**
     * First drags every non-spectator, non-creative player within a 10-block box toward the boss,
     * then kicks forward 14 ticks later.
     */
    private void frontKick() {
        this.skillCooldownTicks = 49;
        this.playAnimation("front_kick", 49);
        this.playConfiguredSound("sentinel.front_kick", 1.8f, 1.0f);
        this.pullPlayers(10.0, 0.35);
        this.scheduleImpact(PendingImpact.forward(14, 3.5, 20.0f, 1.20, 0.45, 0, 0, this.getStableRenderYaw()));
    }

    private void punch() {
        this.skillCooldownTicks = 71;
        this.playAnimation("punch", 71);
        this.playConfiguredSound("sentinel.punch", 1.8f, 1.0f);
        this.scheduleImpact(PendingImpact.forward(23, 3.8, 20.0f, 1.20, 0.35, 0, 0, this.getStableRenderYaw()));
    }

    private void backhand() {
        this.skillCooldownTicks = 30;
        this.playAnimation("backhand", 30);
        this.playConfiguredSound("sentinel.backhand", 1.5f, 1.0f);
        this.scheduleImpact(PendingImpact.forward(6, 3.5, 10.0f, 0.90, 0.25, 0, 0, this.getStableRenderYaw()));
    }

    private void lowBackSweep() {
        this.skillCooldownTicks = 60;
        this.playAnimation("low_back_sweep", 60);
        this.playConfiguredSound("sentinel.low_back_sweep", 1.5f, 1.0f);
        this.scheduleImpact(PendingImpact.aroundSelf(11, 6.0, 15.0f, 1.00, 0.55, 0, 0));
    }

    /**
     * The loop schedules impacts at 13, 23, 33, 43, 53 and 63 ticks (73 exceeds 70), giving six
     * radius-8.5 pulses with fire and slowness.
     */
    private void fireCircle() {
        this.skillCooldownTicks = 103;
        this.playAnimation("phase2_fire_circle", 103);
        this.playVfx(VFX_PHASE2_FIRE_CIRCLE, "idle", this.method_19538(), 80);
        this.playConfiguredSound("sentinel.fire_circle", 3.0f, 1.0f);
        for (int delay = 13; delay <= 70; delay += 10) {
            this.scheduleImpact(PendingImpact.aroundSelf(delay, 8.5, 5.0f, 0.15, 0.10, 35, 60));
        }
    }

    /**
     * The cooldown of 115 outlasts the 101-tick animation by 14 ticks. Tracking the UUID starts
     * the hold in tickGrabbedPlayer, and the slam impact ends it.
     */
    private void grab(class_1657 target) {
        this.skillCooldownTicks = 115;
        this.faceTargetImmediately(target);
        this.playAnimation("grab_into_ground_slam", 101);
        this.playConfiguredSound("sentinel.grab", 2.0f, 1.0f);
        this.grabbedPlayerUuid = target.method_5845();
        this.grabHoldTicks = GRAB_HOLD_TICKS;
        this.scheduleImpact(PendingImpact.grabSlam(
                GRAB_SLAM_DELAY_TICKS,
                target.method_5845(),
                this.getStableRenderYaw()));
    }

    /**
     * One pull lands at once with 5 base damage, then two queued pulls follow at 15 and 30 ticks.
     * Both strength and damage grow with each step.
     */
    private void phaseTwoPull(class_1657 target) {
        this.skillCooldownTicks = 50;
        this.pullCooldownTicks = PULL_ABILITY_COOLDOWN_TICKS;
        this.playAnimation("phase2_pull", 50);
        this.playConfiguredSound("sentinel.soul_projectile", 2.0f, 0.70f);
        this.pullOne(target, this.scalePullStrength(0.95), 5.0f);
        this.scheduleImpact(PendingImpact.pullTarget(15, target.method_5845(), this.scalePullStrength(1.05), 6.0f));
        this.scheduleImpact(PendingImpact.pullTarget(30, target.method_5845(), this.scalePullStrength(1.20), 8.0f));
    }

    /**
     * The target's position is captured at cast time, so the final blast at 38 ticks lands where
     * the target stood, even after the two pulls have dragged them toward the boss.
     */
    private void phaseTwoCirclePull(class_1657 target) {
        this.skillCooldownTicks = 58;
        this.pullCooldownTicks = PULL_ABILITY_COOLDOWN_TICKS;
        this.playAnimation("phase2_circle_pull", 50);
        this.playConfiguredSound("sentinel.soul_projectile", 2.0f, 0.85f);
        class_243 centerPoint = target.method_19538();
        this.scheduleImpact(PendingImpact.pullTarget(12, target.method_5845(), this.scalePullStrength(0.85), 4.0f));
        this.scheduleImpact(PendingImpact.pullTarget(28, target.method_5845(), this.scalePullStrength(1.10), 6.0f));
        this.scheduleImpact(PendingImpact.fixed(38, centerPoint, 4.5, 16.0f, 0.35, 0.35, 0, 45));
    }

    /**
     * A coin flip picks the slam (impact at 46 ticks, strong launch of 1.1) or the sweep (34
     * ticks, more sideways knockback). Both hit a fixed spot of radius 11 at the target's cast
     * position.
     */
    private void demonHand(class_1657 target) {
        boolean slam = this.field_5974.method_43056();
        this.skillCooldownTicks = slam ? 90 : 70;
        this.demonHandCooldownTicks = DEMON_HAND_RANGED_COOLDOWN_TICKS;
        class_243 targetPos = target.method_19538();
        this.playConfiguredSound(slam ? "sentinel.hand_smash" : "sentinel.hand_sweep", 2.0f, 1.0f);
        this.playVfx(VFX_PHASE3_DEMONHAND, slam ? "hand_smash" : "hand_sweep", targetPos, slam ? 99 : 53);
        this.scheduleImpact(PendingImpact.fixed(slam ? 46 : 34, targetPos, DEMON_HAND_IMPACT_RADIUS,
                25.0f, slam ? 1.0 : 0.75, slam ? 1.1 : 0.35, 0, 0));
    }

    /**
     * Phase 2 gives 1.0 and phase 3 gives 1.4. With three valid players nearby, 0.95 × 1.4 × 1.5 =
     * 1.995.
     */
    private double scalePullStrength(double baseStrength) {
        double phaseMultiplier = 1.0 + Math.max(0, this.getPhase() - 2) * 0.40;
        return baseStrength * phaseMultiplier * this.nearbyPlayerPowerMultiplier();
    }

    /**
     * A punch of 20 in phase 2 with two nearby players deals 20 × 1.8 × 1.25 = 45.
     */
    private float scaleDamage(float baseDamage) {
        float phaseMultiplier = switch (this.getPhase()) {
            case 1 -> PHASE_ONE_DAMAGE_MULTIPLIER;
            case 2 -> PHASE_TWO_DAMAGE_MULTIPLIER;
            default -> PHASE_THREE_DAMAGE_MULTIPLIER;
        };
        // External raid scaling replaces the player-count factor, so a damage multiplier of 0
        // makes every impact deal 0 damage.
        float playerMultiplier = this.externalRaidScaling
                ? (float) this.externalDamageMultiplier
                : this.nearbyPlayerPowerMultiplier();
        return baseDamage * phaseMultiplier * playerMultiplier;
    }

    /**
     * With no players or one player this is 1.0; with four it is 1 + 3 × 0.25 = 1.75.
     */
    private float nearbyPlayerPowerMultiplier() {
        return 1.0f + Math.max(0, this.nearbyValidPlayerCount() - 1) * PLAYER_POWER_MULTIPLIER_PER_EXTRA_PLAYER;
    }

    /**
     * Counts players that pass the grab-target checks (alive, not spectator, not creative) within
     * the profile follow range; a range of 60 compares against 3600.
     */
    private int nearbyValidPlayerCount() {
        BossProfile config = this.profile();
        double range = config.followRange;
        double rangeSquared = range * range;
        int count = 0;

        for (class_1657 player : this.method_37908().method_18456()) {
            if (!this.isValidGrabTarget(player)) {
                continue;
            }
            if (this.method_5858(player) <= rangeSquared) {
                count++;
            }
        }
        return count;
    }

    /**
     * Impacts may be queued from the tick path but never while tickPendingImpacts is iterating.
     */
    private void scheduleImpact(PendingImpact impact) {
        this.pendingImpacts.add(impact);
    }

    /**
     * The delay is decremented before it is checked, so a delay of N fires on the Nth tick after
     * scheduling, and a delay of 1 fires on the next tick. Nothing reached from runImpact may call
     * scheduleImpact, because adding to the list during this loop would make the iterator throw.
     */
    private void tickPendingImpacts() {
        Iterator<PendingImpact> iterator = this.pendingImpacts.iterator();
        while (iterator.hasNext()) {
            PendingImpact impact = iterator.next();
            impact.delayTicks--;
            if (impact.delayTicks <= 0) {
                this.runImpact(impact);
                iterator.remove();
            }
        }
    }

    private void runImpact(PendingImpact impact) {
        // Grab slams take their own path, which runs its damage hit directly instead of queueing
        // it.
        if (impact.mode == ImpactMode.GRAB_SLAM) {
            this.runGrabSlam(impact);
            return;
        }

        // Pull impacts look their player up again by UUID when they fire; if that player has left
        // the world, nothing happens.
        if (impact.pullTargetUuid != null) {
            for (class_1657 player : this.method_37908().method_18456()) {
                if (player.method_5845().equals(impact.pullTargetUuid)) {
                    this.pullOne(player, impact.pullStrength, impact.damage);
                    break;
                }
            }
            return;
        }

        // A FORWARD hit is centred 3.2 blocks ahead of the boss's current position, along the yaw
        // captured at cast time.
        class_243 impactCenter = switch (impact.mode) {
            case SELF -> this.method_19538();
            case FORWARD -> this.method_19538().method_1019(this.forwardVector(impact.facingYaw).method_1021(3.2));
            case FIXED -> impact.fixedCenter;
            case PULL_TARGET, GRAB_SLAM -> this.method_19538();
        };
        // Fire impacts show a different particle type from plain ones. The particle spread scales
        // with the radius: radius 10 spreads 3.5 blocks.
        if (this.method_37908() instanceof class_3218 serverWorld) {
            serverWorld.method_14199(impact.fireTicks > 0 ? class_2398.field_11240 : class_2398.field_11203,
                    impactCenter.field_1352, impactCenter.field_1351 + 0.25, impactCenter.field_1350,
                    60, impact.radius * 0.35, 0.2, impact.radius * 0.35, 0.03);
        }

        // Candidate search box spanning the radius horizontally and from 3 blocks below to 4 above
        // the centre; the sphere check below trims its corners.
        class_238 area = new class_238(
                impactCenter.field_1352 - impact.radius,
                impactCenter.field_1351 - 3.0,
                impactCenter.field_1350 - impact.radius,
                impactCenter.field_1352 + impact.radius,
                impactCenter.field_1351 + 4.0,
                impactCenter.field_1350 + impact.radius
        );

        // Only entities that pass isBossDamageTarget are hit, so other bosses and non-matching
        // mobs are ignored.
        for (class_1309 target : this.method_37908().method_8390(class_1309.class, area, this::isBossDamageTarget)) {
            // Squared distance to the centre against the squared radius: radius 3.75 allows up to
            // 14.0625.
            if (target.method_5707(impactCenter) > impact.radius * impact.radius) {
                continue;
            }

            float damage = this.scaleDamage(impact.damage);
            class_1282 source = this.method_48923().method_48812(this);
            // The attack trigger fires only when the damage was actually applied, with the scaled
            // amount passed as a string.
            if (target.method_5643(source, damage)) {
                BossSkillEngine.trigger(this, "attack", target, source,
                        Map.of("damage", Float.toString(damage)));
            }

            // Knockback points away from the boss itself, not from the impact centre, so forward
            // and fixed hits still push targets away from the boss.
            class_243 offset = target.method_19538().method_1020(this.method_19538());
            // A target standing almost exactly on the boss is pushed along the impact's facing yaw
            // instead of along a near-zero vector.
            if (offset.method_1027() < 0.001) {
                offset = this.forwardVector(impact.facingYaw);
            }
            class_243 direction = new class_243(offset.field_1352, 0.0, offset.field_1350).method_1029();
            target.method_5762(direction.field_1352 * impact.knockback,
                    impact.verticalVelocity,
                    direction.field_1350 * impact.knockback);
            // Flags the velocity as changed so the server sends the new motion to the client.
            target.field_6037 = true;

            if (impact.fireTicks > 0) {
                // Fire ticks are turned into seconds: 35 ticks gives 1.75 seconds.
                target.method_5639(impact.fireTicks / 20.0f);
            }
            if (impact.slowTicks > 0) {
                // Slowness is always applied at amplifier 3, and only its duration comes from the
                // impact.
                target.method_6092(new class_1293(class_1294.field_5909, impact.slowTicks, 3));
            }
        }
    }

    /**
     * Every held tick, the player is teleported to the animated hold point with motion zeroed and
     * gets 5 ticks of heavy slowness without particles or icon. The hold ends if the player
     * becomes invalid, goes past 12 blocks, or the countdown reaches zero.
     */
    private void tickGrabbedPlayer() {
        if (this.grabbedPlayerUuid == null || this.grabHoldTicks <= 0) {
            this.grabbedPlayerUuid = null;
            this.grabHoldTicks = 0;
            return;
        }

        class_1657 grabbed = this.findPlayer(this.grabbedPlayerUuid);
        if (!this.isValidGrabTarget(grabbed) || this.method_5858(grabbed) > GRAB_RELEASE_RANGE_SQUARED) {
            this.releaseGrabbedPlayer();
            return;
        }

        class_243 holdPos = this.grabHoldPosition();
        grabbed.method_5859(holdPos.field_1352, holdPos.field_1351, holdPos.field_1350);
        grabbed.method_18799(class_243.field_1353);
        grabbed.field_6037 = true;
        grabbed.method_6092(new class_1293(class_1294.field_5909, 5, 10, false, false, false));

        this.grabHoldTicks--;
        if (this.grabHoldTicks <= 0) {
            this.releaseGrabbedPlayer();
        }
    }

    /**
     * Drops a still-valid held player 2.6 blocks in front of the boss at the boss's feet plus 0.1,
     * clears the grab, then runs a radius-4 hit at that spot straight away. The hit deals 32 base
     * damage and 20 slowness ticks.
     */
    private void runGrabSlam(PendingImpact impact) {
        class_1657 grabbed = this.findPlayer(impact.pullTargetUuid);
        class_243 impactCenter = this.method_19538().method_1019(this.forwardVector(impact.facingYaw).method_1021(2.6));

        if (this.isValidGrabTarget(grabbed)) {
            grabbed.method_5859(impactCenter.field_1352, this.method_23318() + 0.10, impactCenter.field_1350);
            grabbed.method_18799(class_243.field_1353);
            grabbed.field_6037 = true;
        }

        this.grabbedPlayerUuid = null;
        this.grabHoldTicks = 0;
        this.playConfiguredSound("sentinel.grab_into_ground_slam", 2.4f, 1.0f);
        this.runImpact(PendingImpact.fixed(1, impactCenter, 4.0, 32.0f, 0.70, 0.50, 0, 20));
    }

    /**
     * Builds the held player's position from the animation's elapsed time. From 0 to 0.35 s the
     * player is raised, until 1.15 s held at 2.05 ahead and 2.75 up, and until 1.55 s lowered to
     * 0.12. 1.55 s is 31 ticks, which matches the slam delay.
     */
    private class_243 grabHoldPosition() {
        float yaw = this.getStableRenderYaw();
        class_243 forward = this.forwardVector(yaw);
        // The sideways offset uses the absolute value of side, so its negative sign does not
        // decide the direction; the negated rightVector does.
        class_243 right = this.rightVector(yaw).method_1021(-1.0);
        double seconds = this.getAnimationElapsedTicks() / 20.0;

        double side;
        double height;
        double distance;
        // At 0.175 s, t is 0.5, giving side -0.6, distance 1.8 and height 2.375.
        if (seconds < 0.35) {
            double t = seconds / 0.35;
            side = lerp(-0.35, -0.85, t);
            distance = lerp(1.55, 2.05, t);
            height = lerp(2.00, 2.75, t);
        } else if (seconds < 1.15) {
            side = -0.85;
            distance = 2.05;
            height = 2.75;
        } else if (seconds < 1.55) {
            double t = (seconds - 1.15) / 0.40;
            side = lerp(-0.85, -0.35, t);
            distance = lerp(2.05, 3.05, t);
            height = lerp(2.75, 0.12, t);
        } else {
            side = -0.35;
            distance = 3.05;
            height = 0.12;
        }

        return this.method_19538()
                .method_1019(forward.method_1021(distance))
                .method_1019(right.method_1021(Math.abs(side)))
                .method_1031(0.0, height, 0.0);
    }

    /**
     * Prefers the current attack target when it is a valid player within follow range; otherwise
     * takes the nearest player within follow range, and returns null if that player fails the
     * validity checks.
     */
    private class_1657 findSentinelTarget(BossProfile config) {
        class_1309 attackTarget = this.method_5968();
        double rangeSquared = config.followRange * config.followRange;
        if (attackTarget instanceof class_1657 player
                && this.isValidGrabTarget(player)
                && this.method_5858(player) <= rangeSquared) {
            return player;
        }

        class_1657 nearest = this.method_37908().method_18460(this, config.followRange);
        return this.isValidGrabTarget(nearest) ? nearest : null;
    }

    /**
     * Linear scan of the world's players comparing UUID strings; a null UUID or an absent player
     * gives null.
     */
    private class_1657 findPlayer(String uuid) {
        if (uuid == null) {
            return null;
        }
        for (class_1657 player : this.method_37908().method_18456()) {
            if (player.method_5845().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    private boolean isValidGrabTarget(class_1657 player) {
        return player != null
                && player.method_5805()
                && !player.method_7325()
                && !player.method_7337();
    }

    /**
     * Never hits itself or another BossEntity. Players must be alive and not spectator or
     * creative, and other living entities are hit only when isPokemonEntity matches.
     */
    private boolean isBossDamageTarget(class_1309 entity) {
        if (entity == this || entity instanceof BossEntity || !entity.method_5805()) {
            return false;
        }
        if (entity instanceof class_1657 player) {
            return this.isValidGrabTarget(player);
        }
        return this.isPokemonEntity(entity);
    }

    /**
     * Case-insensitive substring match on the registry namespace, the registry path and the Java
     * class name; any one match is enough.
     */
    private boolean isPokemonEntity(class_1309 entity) {
        class_2960 id = class_7923.field_41177.method_10221(entity.method_5864());
        String namespace = id.method_12836().toLowerCase(Locale.ROOT);
        String path = id.method_12832().toLowerCase(Locale.ROOT);
        String className = entity.getClass().getName().toLowerCase(Locale.ROOT);
        return namespace.contains("cobblemon")
                || namespace.contains("pixelmon")
                || path.contains("pokemon")
                || className.contains("pokemon")
                || className.contains("cobblemon")
                || className.contains("pixelmon");
    }

    private void releaseGrabbedPlayer() {
        this.grabbedPlayerUuid = null;
        this.grabHoldTicks = 0;
    }

    /**
     * The area is the bounding box grown by the radius on every axis, so it is a cube, not a
     * sphere. Each matching player is pulled with no damage.
     */
    private void pullPlayers(double radius, double strength) {
        class_238 area = this.method_5829().method_1014(radius);
        for (class_1657 player : this.method_37908().method_8390(class_1657.class, area,
                p -> !p.method_7325() && !p.method_7337())) {
            this.pullOne(player, strength);
        }
    }

    private void pullOne(class_1657 player, double strength) {
        this.pullOne(player, strength, 0.0f);
    }

    /**
     * Pulls the player horizontally toward the boss with a small lift of min(0.28, 0.08 + 0.12 ×
     * strength): 0.35 gives 0.122, while 1.995 would give 0.319 and is capped at 0.28. A player on
     * top of the boss gets nothing, not even damage or slowness.
     */
    private void pullOne(class_1657 player, double strength, float damage) {
        class_243 toSentinel = this.method_19538().method_1020(player.method_19538());
        if (toSentinel.method_1027() < 0.001) {
            return;
        }

        class_243 direction = toSentinel.method_1029();
        if (damage > 0.0f) {
            class_1282 source = this.method_48923().method_48812(this);
            player.method_5643(source, this.scaleDamage(damage));
        }
        player.method_5762(direction.field_1352 * strength,
                Math.min(0.28, 0.08 + strength * 0.12),
                direction.field_1350 * strength);
        player.field_6037 = true;
        player.method_6092(new class_1293(class_1294.field_5909, PULL_SLOWNESS_TICKS,
                PULL_SLOWNESS_AMPLIFIER, false, false, true));
    }

    /**
     * Follows the game's yaw convention: yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0, 0).
     */
    private class_243 forwardVector(float yaw) {
        double radians = Math.toRadians(yaw);
        return new class_243(-Math.sin(radians), 0.0, Math.cos(radians));
    }

    /**
     * Perpendicular to forwardVector: yaw 0 gives (1, 0, 0).
     */
    private class_243 rightVector(float yaw) {
        double radians = Math.toRadians(yaw);
        return new class_243(Math.cos(radians), 0.0, Math.sin(radians));
    }

    private void syncStableYawWithVanillaBody() {
        this.setStableYaw(this.field_6283);
    }

    /**
     * Turns instantly toward the target instead of waiting for the look control; if the two are
     * stacked horizontally the yaw is left unchanged.
     */
    private void faceTargetImmediately(class_1309 target) {
        if (target == null) {
            return;
        }
        class_243 offset = target.method_19538().method_1020(this.method_19538());
        class_243 horizontal = new class_243(offset.field_1352, 0.0, offset.field_1350);
        if (horizontal.method_37268() < 0.001) {
            return;
        }
        this.lockYaw(yawFromVector(horizontal));
    }

    /**
     * Unnormalised horizontal offset to the target, or null when the target is not a player or is
     * a spectator or creative player.
     */
    private class_243 targetDirection() {
        if (!(this.method_5968() instanceof class_1657 player) || player.method_7325() || player.method_7337()) {
            return null;
        }
        class_243 offset = player.method_19538().method_1020(this.method_19538());
        return new class_243(offset.field_1352, 0.0, offset.field_1350);
    }

    /**
     * Writes the same wrapped yaw to the entity yaw, body yaw, head yaw and tracked stable yaw, so
     * none of them can drift apart during an attack.
     */
    private void lockYaw(float yaw) {
        float wrapped = wrapDegrees(yaw);
        this.method_36456(wrapped);
        this.field_6283 = wrapped;
        this.field_6241 = wrapped;
        this.setStableYaw(wrapped);
    }

    /**
     * Interpolates jump velocity between 0.42 and the configured jump strength by how high the
     * jump must reach. With step height 3, jump strength 0.9 and a needed height of 2, the scale
     * is 0.5 and the velocity 0.66.
     */
    private void prepareTerrainJump(double terrainHeight) {
        double maxHeight = Math.max(MIN_TERRAIN_JUMP_HEIGHT,
                Math.min(MAX_TERRAIN_JUMP_HEIGHT, this.profile().stepHeight));
        double requiredHeight = Math.max(MIN_TERRAIN_JUMP_HEIGHT,
                Math.min(maxHeight, terrainHeight));
        float configuredVelocity = Math.max(ONE_BLOCK_JUMP_VELOCITY,
                (float) this.profile().jumpStrength);
        float scale = (float) ((requiredHeight - MIN_TERRAIN_JUMP_HEIGHT)
                / (maxHeight - MIN_TERRAIN_JUMP_HEIGHT));
        // A step height of 1 or less makes maxHeight 1, so the division is 0/0. The NaN scale
        // falls back to 0, giving a plain one-block jump.
        if (!Float.isFinite(scale)) {
            scale = 0.0f;
        }
        this.preparedJumpVelocity = ONE_BLOCK_JUMP_VELOCITY
                + (configuredVelocity - ONE_BLOCK_JUMP_VELOCITY) * scale;
    }

    private void setStableYaw(float yaw) {
        this.method_5841().method_12778(STABLE_YAW, wrapDegrees(yaw));
    }

    /**
     * Inverse of forwardVector: (-1, 0, 0) gives atan2(1, 0), which is 90 degrees.
     */
    private static float yawFromVector(class_243 vector) {
        return (float) Math.toDegrees(Math.atan2(-vector.field_1352, vector.field_1350));
    }

    /**
     * The delta is clamped to 0–1, so times past the end of a segment hold at its end value.
     */
    private static double lerp(double start, double end, double delta) {
        return start + (end - start) * Math.max(0.0, Math.min(1.0, delta));
    }

    /**
     * Maps any angle into [-180, 180): 190 becomes -170, -190 becomes 170, and 540 becomes 180,
     * which becomes -180.
     */
    private static float wrapDegrees(float value) {
        float wrapped = value % 360.0f;
        if (wrapped >= 180.0f) {
            wrapped -= 360.0f;
        }
        if (wrapped < -180.0f) {
            wrapped += 360.0f;
        }
        return wrapped;
    }

    /**
     * Creates the bar on first use and otherwise refreshes its title, color and style from the
     * current profile each call.
     */
    private void ensureBossBar(BossProfile config) {
        class_2561 title = this.bossBarTitle(config);
        if (this.bossBar == null) {
            this.bossBar = new class_3213(title, config.bossBarColor(), config.bossBarStyle());
            this.bossBar.method_5406(false);
        } else {
            this.bossBar.method_5413(title);
            this.bossBar.method_5416(config.bossBarColor());
            this.bossBar.method_5409(config.bossBarStyle());
        }
    }

    /**
     * An explicit non-blank title wins. The sentinel using its skill set gets an empty title; any
     * other boss uses the profile display name.
     */
    private class_2561 bossBarTitle(BossProfile config) {
        if (config.bossBarTitle != null && !config.bossBarTitle.isBlank()) {
            return class_2561.method_43470(config.bossBarTitle);
        }
        if ("gilded_sentinel".equals(this.getBossId()) && config.useSentinelSkillSet) {
            return class_2561.method_43473();
        }
        return class_2561.method_43470(config.displayName);
    }

    private void updateBossBar(BossProfile config) {
        this.ensureBossBar(config);
        // The fill fraction is current over max health, clamped to 0–1.
        this.bossBar.method_5408(Math.max(0.0f, Math.min(1.0f, this.method_6032() / this.method_6063())));
    }

    /**
     * Players are added to the bar as they start tracking the boss and removed as they stop, so
     * only nearby players see it.
     */
    @Override
    public void method_5837(class_3222 player) {
        super.method_5837(player);
        this.ensureBossBar(this.profile());
        this.bossBar.method_14088(player);
    }

    @Override
    public void method_5742(class_3222 player) {
        super.method_5742(player);
        if (this.bossBar != null) {
            this.bossBar.method_14089(player);
        }
    }

    /**
     * Clears the bar's players, drops any grab and unregisters the boss from the skill engine
     * before the base removal runs.
     */
    @Override
    public void method_5650(class_1297.class_5529 reason) {
        if (this.bossBar != null) {
            this.bossBar.method_14094();
        }
        this.releaseGrabbedPlayer();
        BossSkillEngine.remove(this);
        super.method_5650(reason);
    }

    @Override
    public void method_6078(class_1282 source) {
        // The death animation, a standalone death VFX entity and the death sound are only for
        // profiles using the sentinel skill set; the DEFEATED event fires for every boss.
        if (this.profile().useSentinelSkillSet) {
            this.playAnimation("death", 163);
            this.spawnStandaloneVfx(VFX_DEATH, "death", this.method_19538(), 163);
            this.playConfiguredSound("sentinel.death", 3.0f, 1.0f);
        }
        BossLifecycleEvents.DEFEATED.invoker().onDefeated(this, source);
        if (this.bossBar != null) {
            this.bossBar.method_14094();
        }
        this.releaseGrabbedPlayer();
        super.method_6078(source);
    }

    /**
     * The standalone effect copies the boss's current yaw, phase and render scale. If the entity
     * type cannot be created, nothing spawns.
     */
    private void spawnStandaloneVfx(String effect, String animation, class_243 pos, int durationTicks) {
        BossVfxEntity vfx = IxbeNiaBossEngine.BOSS_VFX.method_5883(this.method_37908());
        if (vfx == null) {
            return;
        }
        vfx.configure(effect, animation, pos, this.getStableRenderYaw(), this.getPhase(),
                this.profile().renderScale, durationTicks);
        this.method_37908().method_8649(vfx);
    }

    /**
     * Fall and in-wall damage are refused outright. DAMAGED fires only when super
     * reports the damage was applied.
     */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (source.method_49708(class_8111.field_42345) || source.method_49708(class_8111.field_42340)) {
            return false;
        }
        boolean damaged = super.method_5643(source, amount);
        if (damaged) {
            BossLifecycleEvents.DAMAGED.invoker().onDamaged(this, source, amount);
        }
        return damaged;
    }

    @Override
    protected class_1269 method_5992(class_1657 player, class_1268 hand) {
        // Listeners can take over the interaction by returning anything other than PASS; PASS
        // falls through to the default behaviour.
        class_1269 result = BossLifecycleEvents.INTERACTED.invoker().onInteracted(this, player, hand);
        return result == class_1269.field_5811 ? super.method_5992(player, hand) : result;
    }

    /**
     * Only players collide with the boss.
     */
    @Override
    public boolean method_30949(class_1297 entity) {
        return entity instanceof class_1657 && super.method_30949(entity);
    }

    /**
     * Only players are pushed by the boss; other entities stay where they are.
     */
    @Override
    protected void method_6087(class_1297 entity) {
        if (entity instanceof class_1657) {
            super.method_6087(entity);
        }
    }

    /**
     * Ids starting with "entity." or "block." are treated as vanilla sounds, but only the husk
     * ambient is mapped, so other such ids play nothing. Other ids become mod sound ids and play
     * at the boss's block position in the hostile category.
     */
    private void playConfiguredSound(String id, float volume, float pitch) {
        if (id.startsWith("entity.") || id.startsWith("block.")) {
            if ("entity.husk.ambient".equals(id)) {
                this.method_5783(class_3417.field_14680, volume, pitch);
            }
            return;
        }
        class_2960 soundId = IxbeNiaBossEngine.soundId(id);
        this.method_37908().method_8396(null, this.method_24515(),
                class_3414.method_47908(soundId), class_3419.field_15251, volume, pitch);
    }

    /**
     * Tracked entries and cooldowns are restored first. The phase must be in place before
     * applyProfile so a phase-three sentinel gets its phase-three speed back. Absent numeric keys
     * read as 0, and the external multipliers default to 1.0 when absent.
     */
    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        this.loadedFromNbt = true;
        this.setBossId(nbt.method_10558("BossId"));
        this.method_5841().method_12778(PHASE, Math.max(1, nbt.method_10550("Phase")));
        this.method_5841().method_12778(ACTIVE_ANIMATION, nbt.method_10558("ActiveAnimation"));
        this.method_5841().method_12778(ANIMATION_TICKS, Math.max(0, nbt.method_10550("AnimationTicks")));
        this.method_5841().method_12778(ANIMATION_TOTAL_TICKS, Math.max(0, nbt.method_10550("AnimationTotalTicks")));
        this.method_5841().method_12778(ACTIVE_VFX, nbt.method_10558("ActiveVfx"));
        this.method_5841().method_12778(ACTIVE_VFX_ANIMATION, nbt.method_10558("ActiveVfxAnimation"));
        this.method_5841().method_12778(VFX_TICKS, Math.max(0, nbt.method_10550("VfxTicks")));
        this.method_5841().method_12778(VFX_TOTAL_TICKS, Math.max(0, nbt.method_10550("VfxTotalTicks")));
        this.method_5841().method_12778(VFX_X, nbt.method_10583("VfxX"));
        this.method_5841().method_12778(VFX_Y, nbt.method_10583("VfxY"));
        this.method_5841().method_12778(VFX_Z, nbt.method_10583("VfxZ"));
        this.skillCooldownTicks = nbt.method_10550("SkillCooldownTicks");
        this.pullCooldownTicks = nbt.method_10550("PullCooldownTicks");
        this.demonHandCooldownTicks = nbt.method_10550("DemonHandCooldownTicks");
        this.grabbedPlayerUuid = nbt.method_10558("GrabbedPlayerUuid");
        this.grabHoldTicks = nbt.method_10550("GrabHoldTicks");
        this.externalRaidScaling = nbt.method_10577("ExternalRaidScaling");
        this.externalHealthMultiplier = nbt.method_10545("ExternalHealthMultiplier")
                ? Math.max(0.01, nbt.method_10574("ExternalHealthMultiplier")) : 1.0;
        this.externalDamageMultiplier = nbt.method_10545("ExternalDamageMultiplier")
                ? Math.max(0.0, nbt.method_10574("ExternalDamageMultiplier")) : 1.0;
        // applyProfile resets health to full, so the loaded health is saved first and put back
        // afterwards, capped at the new max: 800 with a new max of 600 becomes 600.
        float previousHealth = this.method_6032();
        this.applyProfile(this.profile());
        if (previousHealth > 0.0f) {
            this.method_6033(Math.min(previousHealth, this.method_6063()));
        }
        BossSkillEngine.readState(this, nbt);
        // Reseeds the stable yaw from the restored entity yaw so the tracked value matches the
        // saved facing.
        this.setStableYaw(this.method_36454());
    }

    /**
     * Stores the tracked entries, cooldowns and external scaling. The grab UUID and hold ticks are
     * written only while a grab is in progress, and the skill engine appends its own state last.
     */
    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10582("BossId", this.getBossId());
        nbt.method_10569("Phase", this.getPhase());
        nbt.method_10582("ActiveAnimation", this.getActiveAnimation());
        nbt.method_10569("AnimationTicks", this.getAnimationTicks());
        nbt.method_10569("AnimationTotalTicks", this.method_5841().method_12789(ANIMATION_TOTAL_TICKS));
        nbt.method_10582("ActiveVfx", this.getActiveVfx());
        nbt.method_10582("ActiveVfxAnimation", this.getActiveVfxAnimation());
        nbt.method_10569("VfxTicks", this.getVfxTicks());
        nbt.method_10569("VfxTotalTicks", this.method_5841().method_12789(VFX_TOTAL_TICKS));
        class_243 vfxPos = this.getVfxPosition();
        nbt.method_10548("VfxX", (float) vfxPos.field_1352);
        nbt.method_10548("VfxY", (float) vfxPos.field_1351);
        nbt.method_10548("VfxZ", (float) vfxPos.field_1350);
        nbt.method_10569("SkillCooldownTicks", this.skillCooldownTicks);
        nbt.method_10569("PullCooldownTicks", this.pullCooldownTicks);
        nbt.method_10569("DemonHandCooldownTicks", this.demonHandCooldownTicks);
        nbt.method_10556("ExternalRaidScaling", this.externalRaidScaling);
        nbt.method_10549("ExternalHealthMultiplier", this.externalHealthMultiplier);
        nbt.method_10549("ExternalDamageMultiplier", this.externalDamageMultiplier);
        if (this.grabbedPlayerUuid != null) {
            nbt.method_10582("GrabbedPlayerUuid", this.grabbedPlayerUuid);
            nbt.method_10569("GrabHoldTicks", this.grabHoldTicks);
        }
        BossSkillEngine.writeState(this, nbt);
    }

    /**
     * Selects where runImpact centres a hit, or, for PULL_TARGET and GRAB_SLAM, which alternate
     * path it takes.
     */
    private enum ImpactMode {
        SELF,
        FORWARD,
        FIXED,
        PULL_TARGET,
        GRAB_SLAM
    }

    /**
     * Only delayTicks changes after construction; the factories below fill in the fields each mode
     * needs and leave the rest as zero or null.
     */
    private static class PendingImpact {
        private int delayTicks;
        private final ImpactMode mode;
        private final class_243 fixedCenter;
        private final double radius;
        private final float damage;
        private final double knockback;
        private final double verticalVelocity;
        private final int fireTicks;
        private final int slowTicks;
        private final String pullTargetUuid;
        private final double pullStrength;
        private final float facingYaw;

        private PendingImpact(int delayTicks, ImpactMode mode, class_243 fixedCenter, double radius,
                             float damage, double knockback, double verticalVelocity, int fireTicks,
                             int slowTicks, String pullTargetUuid, double pullStrength, float facingYaw) {
            this.delayTicks = delayTicks;
            this.mode = mode;
            this.fixedCenter = fixedCenter;
            this.radius = radius;
            this.damage = damage;
            this.knockback = knockback;
            this.verticalVelocity = verticalVelocity;
            this.fireTicks = fireTicks;
            this.slowTicks = slowTicks;
            this.pullTargetUuid = pullTargetUuid;
            this.pullStrength = pullStrength;
            this.facingYaw = facingYaw;
        }

        private static PendingImpact aroundSelf(int delay, double radius, float damage, double knockback,
                                                double verticalVelocity, int fireTicks, int slowTicks) {
            return new PendingImpact(delay, ImpactMode.SELF, class_243.field_1353, radius, damage,
                    knockback, verticalVelocity, fireTicks, slowTicks, null, 0.0, 0.0f);
        }

        private static PendingImpact forward(int delay, double radius, float damage, double knockback,
                                             double verticalVelocity, int fireTicks, int slowTicks, float yaw) {
            return new PendingImpact(delay, ImpactMode.FORWARD, class_243.field_1353, radius, damage,
                    knockback, verticalVelocity, fireTicks, slowTicks, null, 0.0, yaw);
        }

        private static PendingImpact fixed(int delay, class_243 center, double radius, float damage,
                                           double knockback, double verticalVelocity, int fireTicks, int slowTicks) {
            return new PendingImpact(delay, ImpactMode.FIXED, center, radius, damage,
                    knockback, verticalVelocity, fireTicks, slowTicks, null, 0.0, 0.0f);
        }

        /**
         * Pull without damage; the damaged overload with 0 is the same thing.
         */
        private static PendingImpact pullTarget(int delay, String targetUuid, double pullStrength) {
            return pullTarget(delay, targetUuid, pullStrength, 0.0f);
        }

        private static PendingImpact pullTarget(int delay, String targetUuid, double pullStrength, float damage) {
            return new PendingImpact(delay, ImpactMode.PULL_TARGET, class_243.field_1353, 0.0,
                    damage, 0.0, 0.0, 0, 0, targetUuid, pullStrength, 0.0f);
        }

        /**
         * Carries only the held player's UUID and the cast yaw; runGrabSlam supplies the radius
         * and damage itself.
         */
        private static PendingImpact grabSlam(int delay, String targetUuid, float yaw) {
            return new PendingImpact(delay, ImpactMode.GRAB_SLAM, class_243.field_1353, 0.0,
                    0.0f, 0.0, 0.0, 0, 0, targetUuid, 0.0, yaw);
        }
    }

    /**
     * Claims movement and look control while the boss is not acting and its target is a valid
     * player. It walks directly when it can and pathfinds otherwise.
     */
    private static class BossApproachGoal extends class_1352 {
        private static final int DIRECT_REPATH_TICKS = 4;
        private static final int JUMP_COOLDOWN_TICKS = 12;
        private static final double JUMP_TARGET_DISTANCE_SQUARED = 12.0 * 12.0;
        private static final double TARGET_REPATH_DISTANCE_SQUARED = 1.0;
        private final BossEntity boss;
        private final double speed;
        private int pathUpdateTicks;
        private int jumpCooldownTicks;
        private boolean hasPathTarget;
        private class_243 lastPathTarget = class_243.field_1353;

        private BossApproachGoal(BossEntity boss, double speed) {
            this.boss = boss;
            this.speed = speed;
            // Holding the move and look controls keeps other goals from steering the boss while it
            // approaches.
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            return !this.boss.isActing() && this.hasValidTarget();
        }

        @Override
        public boolean method_6266() {
            return !this.boss.isActing() && this.hasValidTarget();
        }

        /**
         * Returning true asks the goal selector to tick this goal on every game tick.
         */
        @Override
        public boolean method_38846() {
            return true;
        }

        /**
         * Clearing the timers makes the first tick repath and allows an immediate jump.
         */
        @Override
        public void method_6269() {
            this.pathUpdateTicks = 0;
            this.jumpCooldownTicks = 0;
            this.hasPathTarget = false;
        }

        @Override
        public void method_6270() {
            this.boss.method_5942().method_6340();
            this.boss.method_55695();
            this.hasPathTarget = false;
        }

        /**
         * Within 5.35 blocks the boss stops and snaps to face the target.
         */
        @Override
        public void method_6268() {
            class_1309 target = this.boss.method_5968();
            if (!isValidTarget(target)) {
                return;
            }

            this.boss.method_5988().method_6226(target, 30.0f, 30.0f);
            double distanceSquared = this.boss.method_5858(target);

            if (distanceSquared <= APPROACH_STOP_RANGE_SQUARED) {
                this.boss.method_5942().method_6340();
                this.boss.method_55695();
                this.boss.faceTargetImmediately(target);
                return;
            }

            // With a clear line to the target, the boss steers straight at the approach point with
            // the move control. The repath timer is set so the path-following branch does not
            // recompute at once after a switch.
            if (this.canDirectlyApproach(target)) {
                this.boss.method_5942().method_6340();
                class_243 targetPoint = this.approachPoint(target);
                this.boss.method_5962().method_6239(
                        targetPoint.field_1352,
                        targetPoint.field_1351,
                        targetPoint.field_1350,
                        this.speed);
                this.pathUpdateTicks = DIRECT_REPATH_TICKS;
            } else {
                this.followPath(target, distanceSquared);
            }
            // Runs on every tick the goal moves the boss, whichever branch steered it.
            this.requestTerrainJump(target);
        }

        /**
         * Direct approach needs sight of the target, a height gap of no more than step height plus
         * 1, and no horizontal collision this tick.
         */
        private boolean canDirectlyApproach(class_1309 target) {
            return this.boss.method_5985().method_6369(target)
                    && Math.abs(target.method_23318() - this.boss.method_23318())
                    <= this.boss.profile().stepHeight + 1.0
                    && !this.boss.field_5976;
        }

        /**
         * Repaths when navigation is idle, the timer has run out or the approach point has moved
         * more than 1 block. The timer is 4 plus 0–6 ticks, plus 10 beyond 32 blocks or 5 beyond
         * 16, so at 20 blocks it is 9 to 15. A failed path adds 15 more ticks.
         */
        private void followPath(class_1309 target, double distanceSquared) {
            if (this.pathUpdateTicks > 0) {
                this.pathUpdateTicks--;
            }

            class_243 targetPoint = this.approachPoint(target);
            boolean targetChanged = !this.hasPathTarget
                    || targetPoint.method_1025(this.lastPathTarget) > TARGET_REPATH_DISTANCE_SQUARED;
            if (this.boss.method_5942().method_6357() || this.pathUpdateTicks <= 0 || targetChanged) {
                this.pathUpdateTicks = DIRECT_REPATH_TICKS + this.boss.method_59922().method_43048(7);
                if (distanceSquared > 32.0 * 32.0) {
                    this.pathUpdateTicks += 10;
                } else if (distanceSquared > 16.0 * 16.0) {
                    this.pathUpdateTicks += 5;
                }
                boolean pathReady = this.boss.method_5942().method_6337(
                        targetPoint.field_1352,
                        targetPoint.field_1351,
                        targetPoint.field_1350,
                        this.speed);
                if (!pathReady) {
                    // When no path to the point can be built, it falls back to pathing to the
                    // target entity itself.
                    pathReady = this.boss.method_5942().method_6335(target, this.speed);
                }
                if (!pathReady) {
                    this.pathUpdateTicks += 15;
                }
                this.lastPathTarget = targetPoint;
                this.hasPathTarget = true;
            } else {
                // Between repaths only the speed is refreshed on the existing path.
                this.boss.method_5942().method_6344(this.speed);
            }
        }

        /**
         * Aims 5 blocks out from the target on the boss's side, so with the boss at x = 10 and the
         * target at x = 0 the point is x = 5. When they are stacked, it uses the point behind the
         * boss's facing.
         */
        private class_243 approachPoint(class_1309 target) {
            class_243 fromTarget = this.boss.method_19538().method_1020(target.method_19538());
            class_243 horizontal = new class_243(fromTarget.field_1352, 0.0, fromTarget.field_1350);
            class_243 approachDirection = horizontal.method_37268() < 0.001
                    ? this.boss.forwardVector(this.boss.getStableRenderYaw()).method_1021(-1.0)
                    : horizontal.method_1029();
            return target.method_19538().method_1019(approachDirection.method_1021(5.0));
        }

        /**
         * Jumps only on the ground, at most once every 12 ticks. It needs either a wall hit while
         * moving faster than about 0.055 blocks per tick horizontally, or a target more than 0.65
         * blocks higher within 12 blocks.
         */
        private void requestTerrainJump(class_1309 target) {
            if (this.jumpCooldownTicks > 0) {
                this.jumpCooldownTicks--;
            }
            if (this.jumpCooldownTicks > 0 || !this.boss.method_24828()) {
                return;
            }

            class_243 velocity = this.boss.method_18798();
            boolean hitSideWall = this.boss.field_5976
                    && velocity.method_37268() > TERRAIN_STUCK_HORIZONTAL_SPEED_SQUARED;
            boolean targetAbove = target.method_23318()
                    > this.boss.method_23318() + TARGET_HEIGHT_JUMP_THRESHOLD
                    && this.boss.method_5858(target) <= JUMP_TARGET_DISTANCE_SQUARED;
            if (!hitSideWall && !targetAbove) {
                return;
            }

            this.boss.prepareTerrainJump(this.neededJumpHeight(target, velocity, hitSideWall, targetAbove));
            this.boss.method_5993().method_6233();
            this.jumpCooldownTicks = JUMP_COOLDOWN_TICKS;
        }

        /**
         * A target 2 blocks higher asks for 2.25. A wall hit can raise this to the probed
         * clearance, and the result is clamped between 1 and the step-height-based maximum.
         */
        private double neededJumpHeight(class_1309 target, class_243 velocity,
                                        boolean hitSideWall, boolean targetAbove) {
            double maxHeight = Math.max(MIN_TERRAIN_JUMP_HEIGHT,
                    Math.min(MAX_TERRAIN_JUMP_HEIGHT, this.boss.profile().stepHeight));
            double requiredHeight = MIN_TERRAIN_JUMP_HEIGHT;
            if (targetAbove) {
                requiredHeight = target.method_23318() - this.boss.method_23318() + 0.25;
            }
            if (hitSideWall) {
                requiredHeight = Math.max(requiredHeight, this.terrainClearanceHeight(velocity, maxHeight));
            }
            return Math.max(MIN_TERRAIN_JUMP_HEIGHT, Math.min(maxHeight, requiredHeight));
        }

        /**
         * Shifts the bounding box 0.9 blocks along the horizontal motion, or toward the target
         * when standing still. It raises the box in 0.5 steps and returns the first height with
         * room, but at least 1; with no room up to the maximum, it returns the maximum.
         */
        private double terrainClearanceHeight(class_243 velocity, double maxHeight) {
            class_243 direction = new class_243(velocity.field_1352, 0.0, velocity.field_1350);
            if (direction.method_37268() < 0.001) {
                direction = this.boss.targetDirection();
            }
            if (direction == null || direction.method_37268() < 0.001) {
                return MIN_TERRAIN_JUMP_HEIGHT;
            }

            direction = direction.method_1029();
            class_238 boxAhead = this.boss.method_5829()
                    .method_989(direction.field_1352 * 0.90, 0.0, direction.field_1350 * 0.90);
            for (double height = 0.5; height <= maxHeight; height += 0.5) {
                if (this.boss.method_37908().method_8587(this.boss, boxAhead.method_989(0.0, height, 0.0))) {
                    return Math.max(MIN_TERRAIN_JUMP_HEIGHT, height);
                }
            }
            return maxHeight;
        }

        private boolean hasValidTarget() {
            return isValidTarget(this.boss.method_5968());
        }

        /**
         * Same checks as isValidGrabTarget, plus a type test so a non-player target fails.
         */
        private static boolean isValidTarget(class_1309 target) {
            return target instanceof class_1657 player
                    && target.method_5805()
                    && !player.method_7325()
                    && !player.method_7337();
        }

        /**
         * A squared horizontal speed of 0.003 is about 0.055 blocks per tick; below it, a wall hit
         * is not treated as being blocked.
         */
        private static final double TERRAIN_STUCK_HORIZONTAL_SPEED_SQUARED = 0.003;
        private static final double TARGET_HEIGHT_JUMP_THRESHOLD = 0.65;
    }
}
