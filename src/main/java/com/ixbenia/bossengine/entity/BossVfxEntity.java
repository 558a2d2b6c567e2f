/*
 * Models a short-lived visual effect that counts its age on every method_5773 call and ends itself
 * on the server once that age reaches its lifetime; it can also act as a projectile owned by a
 * BossEntity. Display settings live in keyed slots registered with class_2945.method_12791, so the
 * getters read the same values on both sides, while hit rules (radius, damage, pierces, skill ids,
 * already-hit UUIDs) are plain fields set by configureProjectile or method_5749. Each tick the
 * server path ray-casts the step, picks the nearest hittable entity in front of any block, applies
 * damage and fires BossLifecycleEvents, while the client path only moves the entity and applies
 * gravity. method_5652 and method_5749 save and restore every value under string keys.
 */
package com.ixbenia.bossengine.entity;

import com.ixbenia.bossengine.api.BossLifecycleEvents;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2604;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3231;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

public class BossVfxEntity extends class_1297 {
    /**
     * method_5693 gives these slots their defaults, and configure overwrites every one of them.
     */
    private static final class_2940<String> BLUEPRINT = class_2945.method_12791(BossVfxEntity.class, class_2943.field_13326);
    private static final class_2940<String> ANIMATION = class_2945.method_12791(BossVfxEntity.class, class_2943.field_13326);
    private static final class_2940<Integer> LIFETIME_TICKS = class_2945.method_12791(BossVfxEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> AGE_TICKS = class_2945.method_12791(BossVfxEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> PHASE = class_2945.method_12791(BossVfxEntity.class, class_2943.field_13327);
    private static final class_2940<Float> RENDER_YAW = class_2945.method_12791(BossVfxEntity.class, class_2943.field_13320);
    private static final class_2940<Float> RENDER_SCALE = class_2945.method_12791(BossVfxEntity.class, class_2943.field_13320);
    private static final class_2940<Boolean> PROJECTILE = class_2945.method_12791(BossVfxEntity.class, class_2943.field_13323);
    private static final class_2940<Float> PROJECTILE_GRAVITY = class_2945.method_12791(BossVfxEntity.class, class_2943.field_13320);

    /**
     * An empty string means no owner; ownerBoss() resolves this on every call, so a stale or
     * malformed value yields null rather than an error.
     */
    private String ownerBossUuid = "";
    private String projectileId = "projectile";
    private String onHitSkill = "";
    private String onLandSkill = "";
    private String onExpireSkill = "";
    /**
     * Also the fallback method_5749 uses when ProjectileHitRadius is absent; configureProjectile
     * and method_5749 both raise it to at least 0.05.
     */
    private double projectileHitRadius = 0.35;
    private float projectileDamage;
    /**
     * Extra entities the projectile may hit after the first: with 2 it hits three targets and ends
     * on the third.
     */
    private int remainingPierces;
    private boolean stopOnBlock = true;
    private boolean friendlyFire;
    private boolean triggerBindings = true;
    /**
     * UUIDs already struck, rejected by canHitEntity so a piercing projectile damages each target
     * at most once; saved under HitEntities.
     */
    private final Set<UUID> hitEntities = new HashSet<>();

    /**
     * method_5773 sets field_5960 and method_5875(true) again on every tick, so they are reapplied
     * even if other code changes them later.
     */
    public BossVfxEntity(class_1299<?> entityType, class_1937 world) {
        super(entityType, world);
        this.field_5960 = true;
        this.method_5875(true);
        this.field_5985 = true;
    }

    /**
     * Resets age to 0 and switches projectile mode off, so a reused entity starts clean. Lifetime
     * is raised to at least 1, so 0 or a negative value ends the entity on its first server tick
     * (nextAge 1 >= 1).
     */
    public void configure(String blueprint, String animation, class_243 pos, float yaw, int phase, float scale, int lifetimeTicks) {
        this.method_5841().method_12778(BLUEPRINT, blueprint);
        this.method_5841().method_12778(ANIMATION, animation);
        this.method_5841().method_12778(PHASE, phase);
        this.method_5841().method_12778(RENDER_YAW, yaw);
        this.method_5841().method_12778(RENDER_SCALE, scale);
        this.method_5841().method_12778(LIFETIME_TICKS, Math.max(1, lifetimeTicks));
        this.method_5841().method_12778(AGE_TICKS, 0);
        this.method_5841().method_12778(PROJECTILE, false);
        this.method_5841().method_12778(PROJECTILE_GRAVITY, 0.0F);
        this.method_5808(pos.field_1352, pos.field_1351, pos.field_1350, yaw, 0.0F);
    }

    public void configureProjectile(
            BossEntity owner,
            String rawProjectileId,
            String blueprint,
            String animation,
            class_243 pos,
            class_243 velocity,
            float yaw,
            int phase,
            float scale,
            int lifetimeTicks,
            double gravity,
            double hitRadius,
            float damage,
            int pierces,
            boolean stopOnBlock,
            boolean friendlyFire,
            boolean triggerBindings,
            String rawOnHitSkill,
            String rawOnLandSkill,
            String rawOnExpireSkill
    ) {
        // configure must run first because it forces PROJECTILE to false and gravity to 0; the two
        // lines after it then overwrite those values.
        this.configure(blueprint, animation, pos, yaw, phase, scale, lifetimeTicks);
        this.method_5841().method_12778(PROJECTILE, true);
        // Negative gravity becomes 0, so the projectile is never pushed upward; with 0.04 the
        // vertical velocity drops by 0.04 each tick.
        this.method_5841().method_12778(PROJECTILE_GRAVITY, (float)Math.max(0.0, gravity));
        // With a null owner the UUID is empty, ownerBoss() returns null, and no damage or
        // lifecycle events ever fire.
        this.ownerBossUuid = owner == null ? "" : owner.method_5845();
        this.projectileId = normalize(rawProjectileId, "projectile");
        this.onHitSkill = normalize(rawOnHitSkill, "");
        this.onLandSkill = normalize(rawOnLandSkill, "");
        this.onExpireSkill = normalize(rawOnExpireSkill, "");
        // Clamps mirror method_5749: radius at least 0.05, damage and pierces at least 0.
        this.projectileHitRadius = Math.max(0.05, hitRadius);
        this.projectileDamage = Math.max(0.0F, damage);
        this.remainingPierces = Math.max(0, pierces);
        this.stopOnBlock = stopOnBlock;
        this.friendlyFire = friendlyFire;
        this.triggerBindings = triggerBindings;
        // Clearing the set lets a reconfigured entity strike earlier targets again.
        this.hitEntities.clear();
        // A null velocity falls back to class_243.field_1353 before the yaw is derived from it.
        this.method_18799(velocity == null ? class_243.field_1353 : velocity);
        this.updateProjectileYaw(this.method_18798());
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        // Lifetime and phase default to 1 and scale to 1.0, the same floors method_5749 enforces
        // for lifetime and phase.
        builder.method_56912(BLUEPRINT, "");
        builder.method_56912(ANIMATION, "");
        builder.method_56912(LIFETIME_TICKS, 1);
        builder.method_56912(AGE_TICKS, 0);
        builder.method_56912(PHASE, 1);
        builder.method_56912(RENDER_YAW, 0.0F);
        builder.method_56912(RENDER_SCALE, 1.0F);
        builder.method_56912(PROJECTILE, false);
        builder.method_56912(PROJECTILE_GRAVITY, 0.0F);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        this.field_5960 = true;
        this.method_5875(true);
        // Age advances on both sides, but only the server branch below acts on it.
        int nextAge = this.getAgeTicks() + 1;
        this.method_5841().method_12778(AGE_TICKS, nextAge);
        if (this.isProjectile()) {
            if (this.method_37908().method_8608()) {
                this.tickClientProjectile();
            } else {
                this.tickServerProjectile();
            }
        }
        // The method_31481 check keeps a projectile that was ended by a hit earlier this tick from
        // also firing PROJECTILE_EXPIRED. With a lifetime of 40, ticks 1 to 39 pass and the tick
        // that reaches 40 fires the event and ends the entity.
        if (!this.method_37908().method_8608() && !this.method_31481() && nextAge >= this.getLifetimeTicks()) {
            if (this.isProjectile()) {
                BossEntity owner = this.ownerBoss();
                if (owner != null) {
                    // The owner is passed as both the source and the target argument, and the
                    // position is where the projectile stands when it expires.
                    BossLifecycleEvents.PROJECTILE_EXPIRED.invoker().onImpact(owner, this, owner, this.method_19538());
                }
            }
            this.method_31472();
        }
    }

    // Client side only moves the visual; hits are resolved on the server.
    private void tickClientProjectile() {
        // Moves by the full velocity with no collision checks, then applies gravity, the same
        // order the server uses, so the visual follows the server path.
        class_243 velocity = this.method_18798();
        this.method_33574(this.method_19538().method_1019(velocity));
        this.applyProjectileGravity(velocity);
    }

    private void tickServerProjectile() {
        class_243 velocity = this.method_18798();
        // A squared speed under 1e-6 (speed under 0.001) skips the ray cast, but gravity still
        // applies, so a resting projectile with gravity starts falling on the next tick.
        if (velocity.method_1027() < 1.0E-6) {
            this.applyProjectileGravity(velocity);
            return;
        }

        class_243 start = this.method_19538();
        class_243 end = start.method_1019(velocity);
        // The ray runs from the current position to the position plus one tick of velocity.
        class_3965 hit = this.method_37908().method_17742(new class_3959(
                start,
                end,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                this
        ));
        // A miss (field_1333) becomes Double.MAX_VALUE, so any entity hit wins; both sides of the
        // comparison below are squared distances from the same start.
        double blockDistanceSquared = hit.method_17783() == class_239.class_240.field_1333 ? Double.MAX_VALUE : start.method_1025(hit.method_17784());
        EntityImpact impact = this.findEntityImpact(start, end);
        // An entity hit wins only if it is not behind the first block in the path.
        if (impact != null && impact.distanceSquared <= blockDistanceSquared) {
            this.method_33574(impact.position);
            this.hitEntity(impact.entity, impact.position);
            // hitEntity ends the projectile once no pierces remain, and moving it after that would
            // be pointless.
            if (this.method_31481()) {
                return;
            }
            // Piercing projectile: nudge slightly past the impact point.
            class_243 direction = velocity.method_1029();
            this.method_33574(impact.position.method_1019(direction.method_1021(0.05)));
        } else if (this.stopOnBlock && hit.method_17783() != class_239.class_240.field_1333) {
            // The entity is snapped to the block hit point before PROJECTILE_LANDED fires, so its
            // position matches the event's.
            this.method_33574(hit.method_17784());
            BossEntity owner = this.ownerBoss();
            if (owner != null) {
                BossLifecycleEvents.PROJECTILE_LANDED.invoker().onImpact(owner, this, null, hit.method_17784());
            }
            this.method_31472();
            return;
        } else {
            this.method_33574(end);
        }
        // Gravity is applied after the move, so the first step uses the launch velocity unchanged.
        this.applyProjectileGravity(velocity);
    }

    private EntityImpact findEntityImpact(class_243 from, class_243 to) {
        // The search box is the entity's own bounds stretched along the velocity and grown by the
        // hit radius, so it covers the whole swept step. Each candidate's box is grown by the
        // radius again, so with 0.35 a path passing within 0.35 of a target's box still hits it.
        class_238 searchBox = this.method_5829().method_18804(this.method_18798()).method_1014(this.projectileHitRadius);
        EntityImpact impact = null;
        for (class_1297 candidate : this.method_37908().method_8333(this, searchBox, this::canHitEntity)) {
            class_238 candidateBox = candidate.method_5829().method_1014(this.projectileHitRadius);
            // When the segment starts inside the grown box, method_992 finds no entry point, and
            // the start itself becomes the hit at distance 0. A candidate that neither intersects
            // nor contains the start is skipped.
            class_243 hitPos = candidateBox.method_992(from, to).orElseGet(() -> candidateBox.method_1006(from) ? from : null);
            if (hitPos == null) {
                continue;
            }
            double distanceSquared = from.method_1025(hitPos);
            // Keeps the candidate nearest the step start; on a tie the first one found stays.
            if (impact == null || distanceSquared < impact.distanceSquared) {
                impact = new EntityImpact(candidate, hitPos, distanceSquared);
            }
        }
        return impact;
    }

    /**
     * A target must be a class_1309 for which method_5805 is true and that has not been hit yet.
     * It is never the owner or another BossVfxEntity, never a class_1657 for which method_7325 or
     * method_7337 is true, and only a BossEntity when friendlyFire is set.
     */
    private boolean canHitEntity(class_1297 entity) {
        if (!(entity instanceof class_1309 living) || !living.method_5805() || this.hitEntities.contains(entity.method_5667())) {
            return false;
        }
        if (entity == this.ownerBoss() || entity instanceof BossVfxEntity) {
            return false;
        }
        if (entity instanceof class_1657 player && (player.method_7325() || player.method_7337())) {
            return false;
        }
        return this.friendlyFire || !(entity instanceof BossEntity);
    }

    private void hitEntity(class_1297 target, class_243 hitPos) {
        // The UUID is recorded first, so even a zero-damage hit is never repeated.
        this.hitEntities.add(target.method_5667());
        BossEntity owner = this.ownerBoss();
        if (owner != null && this.projectileDamage > 0.0F && target instanceof class_1309 living) {
            double baseDamage = this.projectileDamage;
            // Damage is multiplied only when the owner reports external raid scaling: 6 damage
            // with a multiplier of 1.5 deals 9.
            double scale = owner.hasExternalRaidScaling() ? owner.getExternalDamageMultiplier() : 1.0;
            living.method_5643(owner.method_48923().method_48812(owner), (float)(baseDamage * scale));
        }
        if (owner != null) {
            BossLifecycleEvents.PROJECTILE_HIT.invoker().onImpact(owner, this, target, hitPos);
        }
        // Pierces are spent even with no owner or zero damage, so every accepted hit counts toward
        // ending the projectile.
        if (this.remainingPierces > 0) {
            this.remainingPierces--;
        } else {
            this.method_31472();
        }
    }

    private void applyProjectileGravity(class_243 velocity) {
        // Only the vertical component changes; the horizontal velocity stays constant throughout
        // the flight.
        class_243 newVelocity = velocity.method_1031(0.0, -this.getProjectileGravity(), 0.0);
        this.method_18799(newVelocity);
        this.updateProjectileYaw(newVelocity);
    }

    private void updateProjectileYaw(class_243 velocity) {
        // When method_37268 of the velocity is below 1e-6, the yaw keeps its last value instead of
        // taking the angle of a near-zero vector.
        if (velocity.method_37268() < 1.0E-6) {
            return;
        }
        // atan2(-x, z) in degrees: a velocity of (0, 0, 1) gives 0 and (1, 0, 0) gives -90. The
        // result goes to method_36456 and to the RENDER_YAW slot.
        float yaw = (float)Math.toDegrees(Math.atan2(-velocity.field_1352, velocity.field_1350));
        this.method_36456(yaw);
        this.method_5841().method_12778(RENDER_YAW, yaw);
    }

    private BossEntity ownerBoss() {
        // Resolves only when the world is a class_3218, so on the other side damage and events are
        // skipped.
        if (this.ownerBossUuid.isBlank() || !(this.method_37908() instanceof class_3218 serverWorld)) {
            return null;
        }
        try {
            // The boss is looked up again on every call instead of being cached, and an unparsable
            // UUID string gives null.
            return serverWorld.method_14190(UUID.fromString(this.ownerBossUuid)) instanceof BossEntity boss ? boss : null;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    public String getBlueprint() {
        return this.method_5841().method_12789(BLUEPRINT);
    }

    public String getAnimation() {
        return this.method_5841().method_12789(ANIMATION);
    }

    public int getLifetimeTicks() {
        return this.method_5841().method_12789(LIFETIME_TICKS);
    }

    public int getAgeTicks() {
        return this.method_5841().method_12789(AGE_TICKS);
    }

    public int getPhase() {
        return this.method_5841().method_12789(PHASE);
    }

    public float getRenderYaw() {
        return this.method_5841().method_12789(RENDER_YAW);
    }

    public float getRenderScale() {
        return this.method_5841().method_12789(RENDER_SCALE);
    }

    public boolean isProjectile() {
        return this.method_5841().method_12789(PROJECTILE);
    }

    public float getProjectileGravity() {
        return this.method_5841().method_12789(PROJECTILE_GRAVITY);
    }

    public String getProjectileId() {
        return this.projectileId;
    }

    public String getOnHitSkill() {
        return this.onHitSkill;
    }

    public String getOnLandSkill() {
        return this.onLandSkill;
    }

    public String getOnExpireSkill() {
        return this.onExpireSkill;
    }

    public boolean shouldTriggerBindings() {
        return this.triggerBindings;
    }

    @Override
    public boolean method_30949(class_1297 entity) {
        return false;
    }

    @Override
    public boolean method_30948() {
        return false;
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        // Restores with the same clamps as configure and configureProjectile: lifetime and phase
        // at least 1, radius at least 0.05, damage and pierces at least 0; age is read as stored.
        this.method_5841().method_12778(BLUEPRINT, nbt.method_10558("Blueprint"));
        this.method_5841().method_12778(ANIMATION, nbt.method_10558("Animation"));
        this.method_5841().method_12778(LIFETIME_TICKS, Math.max(1, nbt.method_10550("LifetimeTicks")));
        this.method_5841().method_12778(AGE_TICKS, nbt.method_10550("AgeTicks"));
        this.method_5841().method_12778(PHASE, Math.max(1, nbt.method_10550("Phase")));
        this.method_5841().method_12778(RENDER_YAW, nbt.method_10583("RenderYaw"));
        this.method_5841().method_12778(RENDER_SCALE, nbt.method_10583("RenderScale"));
        this.method_5841().method_12778(PROJECTILE, nbt.method_10577("Projectile"));
        this.method_5841().method_12778(PROJECTILE_GRAVITY, nbt.method_10583("ProjectileGravity"));
        this.ownerBossUuid = nbt.method_10558("OwnerBossUuid");
        this.projectileId = normalize(nbt.method_10558("ProjectileId"), "projectile");
        this.onHitSkill = normalize(nbt.method_10558("OnHitSkill"), "");
        this.onLandSkill = normalize(nbt.method_10558("OnLandSkill"), "");
        this.onExpireSkill = normalize(nbt.method_10558("OnExpireSkill"), "");
        this.projectileHitRadius = nbt.method_10545("ProjectileHitRadius") ? Math.max(0.05, nbt.method_10574("ProjectileHitRadius")) : 0.35;
        this.projectileDamage = Math.max(0.0F, nbt.method_10583("ProjectileDamage"));
        this.remainingPierces = Math.max(0, nbt.method_10550("RemainingPierces"));
        // A missing StopOnBlock or TriggerBindings key reads as true, matching the field defaults,
        // while a missing FriendlyFire reads as stored.
        this.stopOnBlock = !nbt.method_10545("StopOnBlock") || nbt.method_10577("StopOnBlock");
        this.friendlyFire = nbt.method_10577("FriendlyFire");
        this.triggerBindings = !nbt.method_10545("TriggerBindings") || nbt.method_10577("TriggerBindings");
        this.hitEntities.clear();
        // Only the keys of the HitEntities compound are used; keys that do not parse as UUIDs are
        // dropped.
        for (String uuidString : nbt.method_10562("HitEntities").method_10541()) {
            try {
                this.hitEntities.add(UUID.fromString(uuidString));
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        // Writes every key that method_5749 reads, so a save and load round trip keeps the
        // projectile state, including targets already hit.
        nbt.method_10582("Blueprint", this.getBlueprint());
        nbt.method_10582("Animation", this.getAnimation());
        nbt.method_10569("LifetimeTicks", this.getLifetimeTicks());
        nbt.method_10569("AgeTicks", this.getAgeTicks());
        nbt.method_10569("Phase", this.getPhase());
        nbt.method_10548("RenderYaw", this.getRenderYaw());
        nbt.method_10548("RenderScale", this.getRenderScale());
        nbt.method_10556("Projectile", this.isProjectile());
        nbt.method_10548("ProjectileGravity", this.getProjectileGravity());
        nbt.method_10582("OwnerBossUuid", this.ownerBossUuid);
        nbt.method_10582("ProjectileId", this.projectileId);
        nbt.method_10582("OnHitSkill", this.onHitSkill);
        nbt.method_10582("OnLandSkill", this.onLandSkill);
        nbt.method_10582("OnExpireSkill", this.onExpireSkill);
        // Stored as a double, matching the method_10574 read in method_5749.
        nbt.method_10549("ProjectileHitRadius", this.projectileHitRadius);
        nbt.method_10548("ProjectileDamage", this.projectileDamage);
        nbt.method_10569("RemainingPierces", this.remainingPierces);
        nbt.method_10556("StopOnBlock", this.stopOnBlock);
        nbt.method_10556("FriendlyFire", this.friendlyFire);
        nbt.method_10556("TriggerBindings", this.triggerBindings);
        class_2487 hitEntitiesTag = new class_2487();
        // Each hit UUID becomes a key set to true, and method_5749 reads back only the keys.
        this.hitEntities.forEach(uuid -> hitEntitiesTag.method_10556(uuid.toString(), true));
        nbt.method_10566("HitEntities", hitEntitiesTag);
    }

    @Override
    public class_2596<class_2602> method_18002(class_3231 entityTrackerEntry) {
        return new class_2604(this, entityTrackerEntry);
    }

    private static String normalize(String value, String fallback) {
        // Null or blank input gives the fallback; anything else is trimmed, so "  fire " becomes
        // "fire".
        return value == null || value.isBlank() ? fallback : value.trim();
    }

    /**
     * entity is the candidate struck, position is where the step meets its grown box, and
     * distanceSquared is measured from the step start to pick the nearest.
     */
    private record EntityImpact(class_1297 entity, class_243 position, double distanceSquared) {
    }
}
