/*
 * Registers the built-in targeters, conditions and mechanics that skills are built from. Each one
 * goes into BossSkillEngine under a string key and reads its settings from a JsonObject of
 * options. register runs the three groups in order. Targeters turn a skill context into a list of
 * SkillTarget entities or positions, conditions test a context against one target, and mechanics
 * act on one target. Targeters share playersInRadius, allowedPlayer, sort and limited, so the
 * spectator and creative filters, the "sort" option and the "limit" cap behave the same wherever
 * they appear. Conditions and mechanics share subject and offset, and many of them read or change
 * the owner, parent, child, origin and threat state that BossSkillEngine keeps for each caster.
 */
package com.ixbenia.bossengine.skill;

import com.google.gson.JsonObject;
import com.ixbenia.bossengine.IxbeNiaBossEngine;
import com.ixbenia.bossengine.entity.BossEntity;
import com.ixbenia.bossengine.entity.BossVfxEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_6880;

/**
 * Holds only static registration code, and the private constructor keeps it from being
 * instantiated.
 */
final class BuiltinSkillComponents {
    private BuiltinSkillComponents() {
    }

    /**
     * Entry point for the built-in set. Every key goes through BossSkillEngine's register methods,
     * so calling this again registers every key a second time, and the result depends on how those
     * methods handle duplicates.
     */
    static void register() {
        registerTargeters();
        registerConditions();
        registerMechanics();
    }

    private static void registerTargeters() {
        // "self" and "caster" both return a one-element list holding the caster, so skill configs
        // can use either one.
        BossSkillEngine.registerTargeter("self",
                (context, options) -> List.of(BossSkillEngine.SkillTarget.of(context.caster)));
        BossSkillEngine.registerTargeter("caster",
                (context, options) -> List.of(BossSkillEngine.SkillTarget.of(context.caster)));
        // target wraps an entity that may be null. When there is no primary target, trigger or
        // projectile, these targeters return an empty list instead of a list that holds null.
        BossSkillEngine.registerTargeter("target",
                (context, options) -> target(context.primaryTarget()));
        BossSkillEngine.registerTargeter("trigger",
                (context, options) -> target(context.triggerEntity));
        BossSkillEngine.registerTargeter("projectile",
                (context, options) -> target(context.projectileEntity));
        // owner and parent are resolved through BossSkillEngine from the caster, and a null result
        // gives an empty list.
        BossSkillEngine.registerTargeter("owner",
                (context, options) -> target(BossSkillEngine.owner(context.caster)));
        BossSkillEngine.registerTargeter("parent",
                (context, options) -> target(BossSkillEngine.parent(context.caster)));
        BossSkillEngine.registerTargeter("children",
                (context, options) -> {
                    // Children are only resolved in a server world. Stored UUIDs with no entity, or
                    // one that is not alive, are skipped rather than removed.
                    if (!(context.caster.method_37908() instanceof class_3218 world)) {
                        return List.of();
                    }
                    List<BossSkillEngine.SkillTarget> targets = new ArrayList<>();
                    // The child UUID list is read from BossSkillEngine for the caster. The
                    // summon_boss mechanic below adds to it through addChild.
                    for (UUID uuid : BossSkillEngine.childUuids(context.caster)) {
                        class_1297 child = world.method_14190(uuid);
                        if (child != null && child.method_5805()) {
                            targets.add(BossSkillEngine.SkillTarget.of(child));
                        }
                    }
                    // Children follow both the "sort" option and "limit", and "limit" has no
                    // effective default cap here.
                    sort(targets, context, options);
                    return limited(targets, options, Integer.MAX_VALUE);
                });
        // Location targeters return a position with no entity, shifted by the x, y and z options
        // through offset. For example, x=0, y=2, z=0 on a caster at (10, 64, 5) gives (10, 66, 5).
        BossSkillEngine.registerTargeter("self_location",
                (context, options) -> List.of(BossSkillEngine.SkillTarget.at(offset(context.caster.method_19538(), options))));
        BossSkillEngine.registerTargeter("origin",
                (context, options) -> List.of(BossSkillEngine.SkillTarget.at(offset(BossSkillEngine.origin(context.caster), options))));
        // projectile_location and target_location return an empty list when their entity is
        // missing. They do not fall back to the caster.
        BossSkillEngine.registerTargeter("projectile_location",
                (context, options) -> context.projectileEntity == null
                        ? List.of()
                        : List.of(BossSkillEngine.SkillTarget.at(offset(context.projectileEntity.method_19538(), options))));
        BossSkillEngine.registerTargeter("target_location",
                (context, options) -> {
                    class_1297 targetEntity = context.primaryTarget();
                    return targetEntity == null
                            ? List.of()
                            : List.of(BossSkillEngine.SkillTarget.at(offset(targetEntity.method_19538(), options)));
                });
        BossSkillEngine.registerTargeter("nearest_player",
                (context, options) -> {
                    // playersInRadius has already applied the "sort" option. The squared-distance
                    // sort below replaces that order, keeping it only among players at equal
                    // distance, because List.sort is stable.
                    List<BossSkillEngine.SkillTarget> targets = playersInRadius(context, options);
                    // "limit" is applied after this sort, with a default of 1. With no limit set,
                    // only the single nearest player comes back.
                    targets.sort(Comparator.comparingDouble(target -> context.caster.method_5858(target.entity)));
                    return limited(targets, options, 1);
                });
        BossSkillEngine.registerTargeter("random_player",
                (context, options) -> {
                    // The shuffle uses Collections.shuffle's own default randomness, not the
                    // caster's random source.
                    List<BossSkillEngine.SkillTarget> targets = playersInRadius(context, options);
                    // As with nearest_player, "limit" is applied after the shuffle, with a default
                    // of 1.
                    Collections.shuffle(targets);
                    return limited(targets, options, 1);
                });
        // players_in_radius keeps every player that passes the filters unless "limit" is set.
        BossSkillEngine.registerTargeter("players_in_radius",
                (context, options) -> limited(playersInRadius(context, options), options, Integer.MAX_VALUE));
        // threat_targets returns entities in descending threat order, with players filtered by the
        // same spectator and creative rules.
        BossSkillEngine.registerTargeter("threat_targets",
                BuiltinSkillComponents::threatTargets);
        BossSkillEngine.registerTargeter("highest_threat",
                (context, options) -> {
                    // highest_threat takes the first entry of threatTargets, which is already
                    // sorted highest first. "limit" is applied inside threatTargets, so a limit of
                    // 0 makes this return nothing.
                    List<BossSkillEngine.SkillTarget> targets = threatTargets(context, options);
                    return targets.isEmpty() ? List.of() : List.of(targets.getFirst());
                });
        BossSkillEngine.registerTargeter("living_in_radius",
                (context, options) -> {
                    if (!(context.caster.method_37908() instanceof class_3218 world)) {
                        return List.of();
                    }
                    // The radius defaults to 8 here, while the player targeters default to 16. The
                    // world query searches the caster's bounding box grown by the radius. The
                    // predicate then trims the box corners with a squared-distance check, so a
                    // radius of 8 admits only entities whose squared distance is at most 64.
                    double radius = Math.max(0.0D, BossSkillEngine.decimal(options, "radius", 8.0D));
                    boolean includeSelf = BossSkillEngine.bool(options, "includeSelf", false);
                    List<BossSkillEngine.SkillTarget> targets = new ArrayList<>();
                    // The predicate runs inside the world query, so only living entities that are
                    // alive and within the radius reach the loop body.
                    for (class_1309 living : world.method_8390(class_1309.class,
                            context.caster.method_5829().method_1014(radius),
                            entity -> entity.method_5805() && context.caster.method_5858(entity) <= radius * radius)) {
                        // The caster lies inside its own search box, so it is skipped unless
                        // includeSelf is true.
                        if (!includeSelf && living == context.caster) {
                            continue;
                        }
                        // allowedPlayer lets non-players through and applies the spectator and
                        // creative rules to players.
                        if (!allowedPlayer(living, options)) {
                            continue;
                        }
                        targets.add(BossSkillEngine.SkillTarget.of(living));
                    }
                    sort(targets, context, options);
                    return limited(targets, options, Integer.MAX_VALUE);
                });
    }

    private static void registerConditions() {
        // Each condition gets the context, one target and the options, and returns whether that
        // target passes.
        BossSkillEngine.registerCondition("always", (context, target, options) -> true);
        // Draws a number from the caster's random source and passes when the draw is at or below
        // "chance". The option is clamped to 0 through 1, so values above 1 act as 1, and 0.25
        // passes roughly a quarter of the time.
        BossSkillEngine.registerCondition("chance",
                (context, target, options) -> context.caster.method_59922().method_43058()
                        <= Math.max(0.0D, Math.min(1.0D, BossSkillEngine.decimal(options, "chance", 1.0D))));
        BossSkillEngine.registerCondition("health",
                (context, target, options) -> {
                    // subject chooses which entity to test from the "subject" option, and the
                    // default is the target's entity.
                    class_1297 subject = subject(context, target, options);
                    // Subjects that are not living, or whose maximum health is zero or less, fail
                    // here. This also keeps the division below from dividing by zero.
                    if (!(subject instanceof class_1309 living) || living.method_6063() <= 0.0F) {
                        return false;
                    }
                    // Health is taken as a fraction of maximum health; for example, 30 out of 120
                    // gives 0.25.
                    double percentage = living.method_6032() / living.method_6063();
                    // Both bounds go through BossSkillConfig.normalizePercent and are then ordered
                    // with min and max. A reversed pair such as min 0.5, max 0.2 still tests the
                    // range 0.2 to 0.5.
                    double min = BossSkillConfig.normalizePercent(BossSkillEngine.decimal(options, "min", 0.0D));
                    double max = BossSkillConfig.normalizePercent(BossSkillEngine.decimal(options, "max", 1.0D));
                    return percentage >= Math.min(min, max) && percentage <= Math.max(min, max);
                });
        BossSkillEngine.registerCondition("phase",
                (context, target, options) -> {
                    // The phase range starts at 1 at the lowest. max is raised to at least min, so
                    // min 3 with max 2 passes only in phase 3.
                    int min = Math.max(1, BossSkillEngine.integer(options, "min", 1));
                    int max = Math.max(min, BossSkillEngine.integer(options, "max", Integer.MAX_VALUE));
                    return context.caster.getPhase() >= min && context.caster.getPhase() <= max;
                });
        BossSkillEngine.registerCondition("distance",
                (context, target, options) -> {
                    // Measures the real distance, not the squared distance, from the caster to
                    // target.position. Location-only targets therefore work too, and "min" and
                    // "max" are in plain world units.
                    double distance = context.caster.method_19538().method_1022(target.position);
                    double min = Math.max(0.0D, BossSkillEngine.decimal(options, "min", 0.0D));
                    double max = Math.max(min, BossSkillEngine.decimal(options, "max", Double.MAX_VALUE));
                    return distance >= min && distance <= max;
                });
        // Fails for location-only targets, because they have no entity to check line of sight to.
        BossSkillEngine.registerCondition("line_of_sight",
                (context, target, options) -> target.entity != null && context.caster.method_6057(target.entity));
        BossSkillEngine.registerCondition("target_is_player",
                (context, target, options) -> target.entity instanceof class_1657);
        // Requires a living entity that is alive. An existing entity that is not a living entity
        // fails.
        BossSkillEngine.registerCondition("target_alive",
                (context, target, options) -> target.entity instanceof class_1309 living && living.method_5805());
        BossSkillEngine.registerCondition("on_ground",
                (context, target, options) -> {
                    class_1297 subject = subject(context, target, options);
                    // Fails when the chosen subject is null, for example subject "trigger" when
                    // the skill has no trigger entity.
                    return subject != null && subject.method_24828();
                });
        BossSkillEngine.registerCondition("has_tag",
                (context, target, options) -> {
                    class_1297 subject = subject(context, target, options);
                    String tag = BossSkillEngine.string(options, "tag", "");
                    // A blank tag always fails instead of matching anything. The check is an exact
                    // Set contains, so it is case sensitive.
                    return subject != null && !tag.isBlank() && subject.method_5752().contains(tag);
                });
        BossSkillEngine.registerCondition("world",
                (context, target, options) -> {
                    // Compares the caster's world key id as a string, ignoring case, so the option
                    // must include the namespace. The default is the overworld id.
                    String id = BossSkillEngine.string(options, "id", "minecraft:overworld");
                    return context.caster.method_37908().method_27983().method_29177().toString().equalsIgnoreCase(id);
                });
        BossSkillEngine.registerCondition("biome",
                (context, target, options) -> {
                    class_1297 subject = subject(context, target, options);
                    // Falls back to the target position when the subject is null, and rounds the
                    // position down to a block position before looking up the biome.
                    class_243 position = subject == null ? target.position : subject.method_19538();
                    String id = BossSkillEngine.string(options, "id", "");
                    // A blank id fails at once, and a biome entry with no key gives false through
                    // the Optional.
                    return !id.isBlank() && context.caster.method_37908().method_23753(class_2338.method_49638(position))
                            .method_40230()
                            .map(biome -> biome.method_29177().toString().equalsIgnoreCase(id))
                            .orElse(false);
                });
        BossSkillEngine.registerCondition("time",
                (context, target, options) -> {
                    // floorMod keeps the time of day within 0 to 23999 for any total, including
                    // negative ones; for example, 30000 becomes 6000.
                    long time = Math.floorMod(context.caster.method_37908().method_8532(), 24000L);
                    // With the defaults the window covers the whole day, so the condition only
                    // selects when min or max is narrowed. A max below min is raised to min, which
                    // gives a one-tick window.
                    long min = Math.max(0L, BossSkillEngine.integer(options, "min", 0));
                    long max = Math.max(min, BossSkillEngine.integer(options, "max", 23999));
                    return time >= min && time <= max;
                });
        // Passes when the world's rain state equals "value", so value false tests for clear
        // weather.
        BossSkillEngine.registerCondition("raining",
                (context, target, options) -> context.caster.method_37908().method_8419()
                        == BossSkillEngine.bool(options, "value", true));
        BossSkillEngine.registerCondition("variable",
                (context, target, options) -> {
                    String current = context.variable(BossSkillEngine.string(options, "key", ""));
                    String expected = BossSkillEngine.string(options, "value", "");
                    // The operator is normalized first, and any operator not listed falls back to
                    // equals. "ne" is a short form of not_equals, and exists ignores "value",
                    // passing whenever the stored string is not blank.
                    return switch (BossSkillConfig.normalizeKey(BossSkillEngine.string(options, "operator", "equals"))) {
                        case "not_equals", "ne" -> !current.equals(expected);
                        case "contains" -> current.contains(expected);
                        case "exists" -> !current.isBlank();
                        default -> current.equals(expected);
                    };
                });
        // Checks the caster's own tags, not the target's. Any tag that begins with the prefix
        // counts, so tags with suffixes also match.
        BossSkillEngine.registerCondition("raid_boss",
                (context, target, options) -> context.caster.method_5752().stream()
                        .anyMatch(tag -> tag.startsWith("ixbenia_valor_raid_boss")));
        BossSkillEngine.registerCondition("permission",
                (context, target, options) -> {
                    class_1297 subject = subject(context, target, options);
                    String permission = BossSkillEngine.string(options, "permission", "");
                    // Negative fallback levels are clamped to 0. A blank permission or a subject
                    // that is not a server player fails before the bridge is consulted.
                    int fallbackLevel = Math.max(0, BossSkillEngine.integer(options, "fallbackLevel", 2));
                    return subject instanceof class_3222 player
                            && !permission.isBlank()
                            && SkillIntegrationBridge.hasPermission(player, permission, fallbackLevel);
                });
        // Requires a server player subject. With a blank "raid" any active raid passes, and
        // otherwise the raid ids must match, ignoring case.
        BossSkillEngine.registerCondition("in_raid",
                (context, target, options) -> {
                    if (!(subject(context, target, options) instanceof class_3222 player)) {
                        return false;
                    }
                    String activeRaid = SkillIntegrationBridge.activeRaidId(player);
                    String requiredRaid = BossSkillEngine.string(options, "raid", "");
                    return !activeRaid.isBlank()
                            && (requiredRaid.isBlank() || activeRaid.equalsIgnoreCase(requiredRaid));
                });
        BossSkillEngine.registerCondition("party",
                (context, target, options) -> {
                    class_1297 subjectEntity = subject(context, target, options);
                    // The comparison entity comes from the "with" option and defaults to the
                    // trigger. Keys that comparisonSubject does not recognise also resolve to the
                    // trigger.
                    class_1297 comparison = comparisonSubject(context, target,
                            BossSkillEngine.string(options, "with", "trigger"));
                    if (!(subjectEntity instanceof class_3222 player)) {
                        return false;
                    }
                    // When the comparison entity is not a server player (for example no trigger), the
                    // check falls back to the subject merely being in some raid.
                    if (comparison instanceof class_3222 other) {
                        return SkillIntegrationBridge.sameActiveRaid(player, other);
                    }
                    return !SkillIntegrationBridge.activeRaidId(player).isBlank();
                });
        BossSkillEngine.registerCondition("threat",
                (context, target, options) -> {
                    class_1297 subject = subject(context, target, options);
                    // Reads the caster's stored threat for the subject through BossSkillEngine. As
                    // with distance, min is clamped to 0 and max is raised to at least min.
                    double threat = BossSkillEngine.threat(context.caster, subject);
                    double min = Math.max(0.0D, BossSkillEngine.decimal(options, "min", 0.0D));
                    double max = Math.max(min, BossSkillEngine.decimal(options, "max", Double.MAX_VALUE));
                    return threat >= min && threat <= max;
                });
        BossSkillEngine.registerCondition("distance_from_origin",
                (context, target, options) -> {
                    class_1297 subject = subject(context, target, options);
                    class_243 position = subject == null ? target.position : subject.method_19538();
                    // Measures from the caster's stored origin instead of its current position, so
                    // it can bound how far the boss has moved from that point.
                    double distance = BossSkillEngine.origin(context.caster).method_1022(position);
                    double min = Math.max(0.0D, BossSkillEngine.decimal(options, "min", 0.0D));
                    double max = Math.max(min, BossSkillEngine.decimal(options, "max", Double.MAX_VALUE));
                    return distance >= min && distance <= max;
                });
        // is_owner, is_parent and is_child compare the target's UUID with what the caster stores.
        // equals is called on the target's UUID, so a null stored owner or parent never matches.
        BossSkillEngine.registerCondition("is_owner",
                (context, target, options) -> target.entity != null
                        && target.entity.method_5667().equals(BossSkillEngine.ownerUuid(context.caster)));
        BossSkillEngine.registerCondition("is_parent",
                (context, target, options) -> target.entity != null
                        && target.entity.method_5667().equals(BossSkillEngine.parentUuid(context.caster)));
        BossSkillEngine.registerCondition("is_child",
                (context, target, options) -> target.entity != null
                        && BossSkillEngine.childUuids(context.caster).contains(target.entity.method_5667()));
    }

    private static void registerMechanics() {
        // Mechanics act on one target per call. animation plays a named state on the caster for at
        // least 1 tick and does not use the target.
        BossSkillEngine.registerMechanic("animation",
                (context, target, options) -> context.caster.playAnimationState(
                        BossSkillEngine.string(options, "animation", "idle"),
                        Math.max(1, BossSkillEngine.integer(options, "ticks", 20))));
        // Does nothing without a blueprint. With standalone true it spawns a separate effect at
        // the target position, and with false it plays the state through playVfxState. Both paths
        // get the same blueprint, animation, position and tick count.
        BossSkillEngine.registerMechanic("vfx",
                (context, target, options) -> {
                    String blueprint = BossSkillEngine.string(options, "blueprint", "");
                    if (blueprint.isBlank()) {
                        return;
                    }
                    String animation = BossSkillEngine.string(options, "animation", "idle");
                    int ticks = Math.max(1, BossSkillEngine.integer(options, "ticks", 20));
                    if (BossSkillEngine.bool(options, "standalone", true)) {
                        context.caster.spawnVfxEffect(blueprint, animation, target.position, ticks);
                    } else {
                        context.caster.playVfxState(blueprint, animation, target.position, ticks);
                    }
                });
        BossSkillEngine.registerMechanic("sound",
                (context, target, options) -> {
                    String id = BossSkillEngine.string(options, "id", "");
                    if (id.isBlank()) {
                        return;
                    }
                    // Volume is floored at 0 and pitch at 0.01 before playback, so negative values
                    // never reach the sound call.
                    float volume = (float) Math.max(0.0D, BossSkillEngine.decimal(options, "volume", 1.0D));
                    float pitch = (float) Math.max(0.01D, BossSkillEngine.decimal(options, "pitch", 1.0D));
                    // Ids without a colon are given the engine's own namespace. An id that does
                    // not parse skips playback silently.
                    class_2960 soundId = class_2960.method_12829(id.contains(":") ? id : "ixbenia_boss_engine:" + id);
                    // Category names that soundCategory does not recognise fall back to the
                    // hostile category there.
                    if (soundId != null) {
                        // Passing null as the player argument excludes no player, and the sound is
                        // positioned at the target position.
                        context.caster.method_37908().method_43128(null, target.position.field_1352,
                                target.position.field_1351, target.position.field_1350,
                                class_3414.method_47908(soundId),
                                soundCategory(BossSkillEngine.string(options, "category", "hostile")),
                                volume,
                                pitch);
                    }
                });
        BossSkillEngine.registerMechanic("damage",
                (context, target, options) -> {
                    // The caster never damages itself, and targets that are not living entities
                    // are skipped.
                    if (!(target.entity instanceof class_1309 living) || living == context.caster) {
                        return;
                    }
                    // The amount is floored at 0 before scaling. For example, amount 6 with an
                    // external multiplier of 1.5 deals 9.
                    float amount = (float) Math.max(0.0D, BossSkillEngine.decimal(options, "amount", 1.0D));
                    // Raid scaling applies only when scaleWithRaid is left on and the caster
                    // reports external raid scaling.
                    if (BossSkillEngine.bool(options, "scaleWithRaid", true) && context.caster.hasExternalRaidScaling()) {
                        amount *= (float) context.caster.getExternalDamageMultiplier();
                    }
                    // The damage source is built from the caster, which names it as the attacker.
                    living.method_5643(context.caster.method_48923().method_48812(context.caster), amount);
                });
        BossSkillEngine.registerMechanic("heal",
                (context, target, options) -> {
                    // heal has no caster check like damage does, so a skill that targets the
                    // caster can heal it. The amount is floored at 0.
                    if (target.entity instanceof class_1309 living) {
                        living.method_6025((float) Math.max(0.0D, BossSkillEngine.decimal(options, "amount", 1.0D)));
                    }
                });
        BossSkillEngine.registerMechanic("ignite",
                (context, target, options) -> {
                    if (target.entity != null) {
                        // The option is in seconds and floored at 0. Unlike damage and heal, this
                        // accepts entities that are not living.
                        target.entity.method_5639((float) Math.max(0.0D, BossSkillEngine.decimal(options, "seconds", 3.0D)));
                    }
                });
        BossSkillEngine.registerMechanic("extinguish",
                (context, target, options) -> {
                    if (target.entity != null) {
                        target.entity.method_5646();
                    }
                });
        BossSkillEngine.registerMechanic("status_effect",
                (context, target, options) -> {
                    if (!(target.entity instanceof class_1309 living)) {
                        return;
                    }
                    // statusEffect resolves only the names in its table. Any other name returns
                    // null, and then no effect is applied.
                    class_6880<class_1291> effect = statusEffect(BossSkillEngine.string(options, "effect", "slowness"));
                    if (effect != null) {
                        // Duration is at least 1 tick and amplifier at least 0. Amplifier 0 is the
                        // effect's first level.
                        living.method_6092(new class_1293(effect,
                                Math.max(1, BossSkillEngine.integer(options, "durationTicks", 100)),
                                Math.max(0, BossSkillEngine.integer(options, "amplifier", 0)),
                                BossSkillEngine.bool(options, "ambient", false),
                                BossSkillEngine.bool(options, "particles", true),
                                BossSkillEngine.bool(options, "icon", true)));
                    }
                });
        BossSkillEngine.registerMechanic("clear_effects",
                (context, target, options) -> {
                    if (target.entity instanceof class_1309 living) {
                        // Clears the status effects of a living target, without filtering by kind.
                        living.method_6012();
                    }
                });
        BossSkillEngine.registerMechanic("particle",
                (context, target, options) -> {
                    if (!(context.caster.method_37908() instanceof class_3218 world)) {
                        return;
                    }
                    class_2394 particleEffect = particle(BossSkillEngine.string(options, "particle", "poof"));
                    if (particleEffect == null) {
                        return;
                    }
                    // Particles are spawned from the server world at the target position. Count is
                    // at least 1, and the spread and speed values are floored at 0.
                    world.method_14199(particleEffect,
                            target.position.field_1352,
                            target.position.field_1351,
                            target.position.field_1350,
                            Math.max(1, BossSkillEngine.integer(options, "count", 20)),
                            Math.max(0.0D, BossSkillEngine.decimal(options, "spreadX", 0.5D)),
                            Math.max(0.0D, BossSkillEngine.decimal(options, "spreadY", 0.5D)),
                            Math.max(0.0D, BossSkillEngine.decimal(options, "spreadZ", 0.5D)),
                            Math.max(0.0D, BossSkillEngine.decimal(options, "speed", 0.02D)));
                });
        // Spawns a BossVfxEntity on the server world, aims and configures it, then adds it to the
        // world. A blank blueprint means nothing is created.
        BossSkillEngine.registerMechanic("projectile",
                (context, target, options) -> {
                    if (!(context.caster.method_37908() instanceof class_3218 world)) {
                        return;
                    }
                    String blueprint = BossSkillEngine.string(options, "blueprint", "");
                    if (blueprint.isBlank()) {
                        return;
                    }
                    // Creating the entity can return null, and then no projectile is spawned.
                    BossVfxEntity projectile = IxbeNiaBossEngine.BOSS_VFX.method_5883(world);
                    if (projectile == null) {
                        return;
                    }
                    // The source defaults to the caster's position raised by 0.65 times its
                    // height. For example, a height of 4.0 puts the launch point 2.6 above the
                    // caster. sourceX/Y/Z override these offsets.
                    class_243 source = context.caster.method_19538().method_1031(
                            BossSkillEngine.decimal(options, "sourceX", 0.0D),
                            BossSkillEngine.decimal(options, "sourceY",
                                    context.caster.method_17682() * 0.65D),
                            BossSkillEngine.decimal(options, "sourceZ", 0.0D));
                    // The default Y offset is half the target entity's height, or 0
                    // for a pure location target. targetX/Y/Z override it.
                    class_243 targetPos = target.position.method_1031(
                            BossSkillEngine.decimal(options, "targetX", 0.0D),
                            BossSkillEngine.decimal(options, "targetY",
                                    target.entity == null ? 0.0D : target.entity.method_17682() * 0.5D),
                            BossSkillEngine.decimal(options, "targetZ", 0.0D));
                    // The direction comes from the normalized "direction" option. "target", the
                    // default, aims from the source to the target point, "look" uses the caster's
                    // facing, and "vector" reads directionX/Y/Z, which default to straight along
                    // +Z.
                    class_243 direction = switch (BossSkillConfig.normalizeKey(
                            BossSkillEngine.string(options, "direction", "target"))) {
                        case "look" -> context.caster.method_5828(1.0F);
                        case "vector" -> new class_243(
                                BossSkillEngine.decimal(options, "directionX", 0.0D),
                                BossSkillEngine.decimal(options, "directionY", 0.0D),
                                BossSkillEngine.decimal(options, "directionZ", 1.0D));
                        default -> targetPos.method_1020(source);
                    };
                    // A direction whose squared length is below 0.000001 (for example a target
                    // location equal to the source, or directionX/Y/Z all 0) is swapped for the
                    // caster's look vector, the same one "look" uses, so the
                    // projectile still gets a usable heading.
                    if (direction.method_1027() < 0.000001D) {
                        direction = context.caster.method_5828(1.0F);
                    }
                    // Inaccuracy adds Gaussian noise to the unit direction, which is then
                    // normalized again, so it bends the heading without changing speed. With
                    // direction (3, 0, 4), inaccuracy 0 and speed 1.2, the unit vector (0.6, 0,
                    // 0.8) becomes a velocity of (0.72, 0, 0.96).
                    double inaccuracy = Math.max(0.0D, BossSkillEngine.decimal(options, "inaccuracy", 0.0D));
                    class_243 velocity = direction.method_1029()
                            .method_1031(
                                    context.caster.method_59922().method_43059() * inaccuracy,
                                    context.caster.method_59922().method_43059() * inaccuracy,
                                    context.caster.method_59922().method_43059() * inaccuracy)
                            .method_1029()
                            .method_1021(Math.max(0.01D, BossSkillEngine.decimal(options, "speed", 1.2D)));
                    // Yaw comes from the horizontal velocity through atan2(-x, z). A velocity of
                    // (0, 0, 1) gives 0 degrees and (-1, 0, 0) gives 90.
                    float yaw = (float) Math.toDegrees(Math.atan2(-velocity.field_1352, velocity.field_1350));
                    // configureProjectile gets the caster's current phase and the clamped options:
                    // scale at least 0.01, lifetime at least 1 tick, gravity and damage at least
                    // 0, hit radius at least 0.05, pierce at least 0. The three skill names are
                    // passed as raw strings and default to blank.
                    projectile.configureProjectile(context.caster,
                            BossSkillEngine.string(options, "id", "projectile"),
                            blueprint,
                            BossSkillEngine.string(options, "animation", "idle"),
                            source,
                            velocity,
                            yaw,
                            context.caster.getPhase(),
                            (float) Math.max(0.01D, BossSkillEngine.decimal(options, "scale", 1.0D)),
                            Math.max(1, BossSkillEngine.integer(options, "lifetimeTicks", 100)),
                            Math.max(0.0D, BossSkillEngine.decimal(options, "gravity", 0.03D)),
                            Math.max(0.05D, BossSkillEngine.decimal(options, "hitRadius", 0.35D)),
                            (float) Math.max(0.0D, BossSkillEngine.decimal(options, "damage", 0.0D)),
                            Math.max(0, BossSkillEngine.integer(options, "pierce", 0)),
                            BossSkillEngine.bool(options, "stopOnBlock", true),
                            BossSkillEngine.bool(options, "friendlyFire", false),
                            BossSkillEngine.bool(options, "triggerBindings", true),
                            BossSkillEngine.string(options, "onHitSkill", ""),
                            BossSkillEngine.string(options, "onLandSkill", ""),
                            BossSkillEngine.string(options, "onExpireSkill", ""));
                    // The entity is added to the world last, after configureProjectile, so it
                    // enters the world already aimed and configured.
                    world.method_8649(projectile);
                });
        // By default x/y/z are added to the target's motion, and with add false they replace it
        // entirely. Options are not clamped.
        BossSkillEngine.registerMechanic("velocity",
                (context, target, options) -> {
                    if (target.entity == null) {
                        return;
                    }
                    class_243 vector = new class_243(
                            BossSkillEngine.decimal(options, "x", 0.0D),
                            BossSkillEngine.decimal(options, "y", 0.0D),
                            BossSkillEngine.decimal(options, "z", 0.0D));
                    if (BossSkillEngine.bool(options, "add", true)) {
                        target.entity.method_5762(vector.field_1352, vector.field_1351, vector.field_1350);
                    } else {
                        target.entity.method_18799(vector);
                    }
                    // Flags the entity's motion as changed so the new velocity is synced.
                    target.entity.field_6037 = true;
                });
        // knockback pushes the target away from the caster and pull draws it toward the caster,
        // and both go through moveRelative.
        BossSkillEngine.registerMechanic("knockback",
                (context, target, options) -> moveRelative(context, target, options, false));
        BossSkillEngine.registerMechanic("pull",
                (context, target, options) -> moveRelative(context, target, options, true));
        BossSkillEngine.registerMechanic("teleport",
                (context, target, options) -> {
                    // When the target has no entity, as with a location target, the caster itself
                    // is the one teleported.
                    class_1297 entity = target.entity == null ? context.caster : target.entity;
                    // Destination "caster" uses the caster's position. Any other value uses the
                    // primary target's position, or this target's position when there is no
                    // primary target. The x/y/z offset is added in every case.
                    class_243 destination = offset(
                            "caster".equals(BossSkillConfig.normalizeKey(
                                    BossSkillEngine.string(options, "destination", "target")))
                                    ? context.caster.method_19538()
                                    : context.primaryTarget() == null ? target.position : context.primaryTarget().method_19538(),
                            options);
                    entity.method_5859(destination.field_1352, destination.field_1351, destination.field_1350);
                });
        BossSkillEngine.registerMechanic("command",
                (context, target, options) -> {
                    // Without a server the command mechanic does nothing.
                    if (context.caster.method_5682() == null) {
                        return;
                    }
                    // BossSkillEngine.interpolate fills the template for this context and target,
                    // and then one leading slash is removed.
                    String command = BossSkillEngine.interpolate(
                            BossSkillEngine.string(options, "command", ""), context, target);
                    if (command.startsWith("/")) {
                        command = command.substring(1);
                    }
                    if (!command.isBlank()) {
                        // The command runs with the server's own command source, not as the caster
                        // or the target.
                        context.caster.method_5682().method_3734().method_44252(
                                context.caster.method_5682().method_3739(), command);
                    }
                });
        BossSkillEngine.registerMechanic("message",
                (context, target, options) -> {
                    String message = BossSkillEngine.interpolate(
                            BossSkillEngine.string(options, "message", ""), context, target);
                    if (message.isBlank()) {
                        return;
                    }
                    // A player target gets the message directly. Otherwise, unless casterTarget is
                    // false, it goes to the primary target when that is a server player; in every
                    // other case nobody receives it.
                    if (target.entity instanceof class_3222 player) {
                        player.method_7353(class_2561.method_43470(message), false);
                    } else if (BossSkillEngine.bool(options, "casterTarget", true)
                            && context.primaryTarget() instanceof class_3222 casterPlayer) {
                        casterPlayer.method_7353(class_2561.method_43470(message), false);
                    }
                });
        // Stores the interpolated value under "key" in the context, which the variable condition
        // reads. The key defaults to "variable".
        BossSkillEngine.registerMechanic("set_variable",
                (context, target, options) -> context.setVariable(
                        BossSkillEngine.string(options, "key", "variable"),
                        BossSkillEngine.interpolate(BossSkillEngine.string(options, "value", ""), context, target)));
        // Passes the signal name to BossSkillEngine along with the target entity, which is null
        // for location targets.
        BossSkillEngine.registerMechanic("signal",
                (context, target, options) -> BossSkillEngine.signal(context.caster,
                        BossSkillEngine.string(options, "signal", ""),
                        target.entity));
        // The nested skill runs with depth one greater than the current context, so the engine can
        // see how deeply skill calls are nested.
        BossSkillEngine.registerMechanic("skill",
                (context, target, options) -> BossSkillEngine.executeSkill(context,
                        BossSkillEngine.string(options, "skill", ""),
                        context.depth + 1));
        // Phases below 1 are raised to 1.
        BossSkillEngine.registerMechanic("set_phase",
                (context, target, options) -> context.caster.setPhase(
                        Math.max(1, BossSkillEngine.integer(options, "phase", 1))));
        BossSkillEngine.registerMechanic("threat",
                (context, target, options) -> {
                    if (target.entity == null) {
                        return;
                    }
                    // set replaces the value, multiply scales the current value (40 times 0.5
                    // gives 20), clear sets it to 0, and any other mode, including the default
                    // add, adds "amount". The amount is not clamped.
                    double amount = BossSkillEngine.decimal(options, "amount", 1.0D);
                    switch (BossSkillConfig.normalizeKey(BossSkillEngine.string(options, "mode", "add"))) {
                        case "set" -> BossSkillEngine.setThreat(context.caster, target.entity, amount);
                        case "multiply" -> BossSkillEngine.setThreat(context.caster, target.entity,
                                BossSkillEngine.threat(context.caster, target.entity) * amount);
                        case "clear" -> BossSkillEngine.setThreat(context.caster, target.entity, 0.0D);
                        default -> BossSkillEngine.addThreat(context.caster, target.entity, amount);
                    }
                });
        // Clears the caster's threat state and ignores the target.
        BossSkillEngine.registerMechanic("clear_threat",
                (context, target, options) -> BossSkillEngine.clearThreat(context.caster));
        // set_owner and set_parent store the target's UUID, or pass null for a location target.
        BossSkillEngine.registerMechanic("set_owner",
                (context, target, options) -> BossSkillEngine.setOwner(context.caster,
                        target.entity == null ? null : target.entity.method_5667()));
        BossSkillEngine.registerMechanic("set_parent",
                (context, target, options) -> BossSkillEngine.setParent(context.caster,
                        target.entity == null ? null : target.entity.method_5667()));
        // Records the target's position as the origin, so with the self targeter it saves where
        // the caster stands right now.
        BossSkillEngine.registerMechanic("set_origin",
                (context, target, options) -> BossSkillEngine.setOrigin(context.caster, target.position));
        BossSkillEngine.registerMechanic("add_tag",
                (context, target, options) -> {
                    if (target.entity != null) {
                        // Both tag mechanics use the same fixed default tag when "tag" is missing.
                        target.entity.method_5780(BossSkillEngine.string(options, "tag", "ixbenia_boss"));
                    }
                });
        BossSkillEngine.registerMechanic("remove_tag",
                (context, target, options) -> {
                    if (target.entity != null) {
                        target.entity.method_5738(BossSkillEngine.string(options, "tag", "ixbenia_boss"));
                    }
                });
        BossSkillEngine.registerMechanic("summon_boss",
                (context, target, options) -> {
                    if (!(context.caster.method_37908() instanceof class_3218 world)) {
                        return;
                    }
                    String bossId = BossSkillEngine.string(options, "boss", "");
                    if (bossId.isBlank()) {
                        return;
                    }
                    // Builds a custom boss on the server world. A blank boss id or a failed
                    // creation means nothing is spawned.
                    BossEntity summon = IxbeNiaBossEngine.CUSTOM_BOSS.method_5883(world);
                    if (summon == null) {
                        return;
                    }
                    summon.setBossId(bossId);
                    // The summon is placed at the target position, facing the caster's yaw,
                    // with a pitch of 0.
                    summon.method_5808(target.position.field_1352, target.position.field_1351,
                            target.position.field_1350, context.caster.method_36454(), 0.0F);
                    // The profile for bossId is applied after positioning. The caster becomes the
                    // summon's parent, and the summon's owner is the caster's owner, or the caster
                    // when it has none, so summons of summons keep the first boss as owner.
                    summon.applyProfile(IxbeNiaBossEngine.CONFIG.getProfile(bossId));
                    BossSkillEngine.setParent(summon, context.caster.method_5667());
                    UUID ownerUuid = BossSkillEngine.ownerUuid(context.caster);
                    BossSkillEngine.setOwner(summon, ownerUuid == null ? context.caster.method_5667() : ownerUuid);
                    // The child link is stored on the caster before the summon enters the world.
                    // The children targeter and the is_child condition read this list.
                    BossSkillEngine.addChild(context.caster, summon.method_5667());
                    world.method_8649(summon);
                });
    }

    /**
     * Scans every player in the caster's world, filters by squared distance and allowedPlayer,
     * then applies the "sort" option. It does not apply "limit"; its callers do.
     */
    private static List<BossSkillEngine.SkillTarget> playersInRadius(BossSkillEngine.Context context,
            JsonObject options) {
        double radius = Math.max(0.0D, BossSkillEngine.decimal(options, "radius", 16.0D));
        List<BossSkillEngine.SkillTarget> targets = new ArrayList<>();
        for (class_1657 player : context.caster.method_37908().method_18456()) {
            // The value is compared against radius squared, so the 16.0 default admits players
            // whose squared distance is at most 256. A negative radius is clamped to 0 first.
            if (context.caster.method_5858(player) > radius * radius) {
                continue;
            }
            if (!allowedPlayer(player, options)) {
                continue;
            }
            targets.add(BossSkillEngine.SkillTarget.of(player));
        }
        sort(targets, context, options);
        return targets;
    }

    /**
     * Resolves each UUID in the caster's threat snapshot, highest value first, on the server world
     * only. It drops missing, dead or filtered entities and then applies "limit".
     */
    private static List<BossSkillEngine.SkillTarget> threatTargets(BossSkillEngine.Context context,
            JsonObject options) {
        if (!(context.caster.method_37908() instanceof class_3218 world)) {
            return List.of();
        }
        List<BossSkillEngine.SkillTarget> targets = new ArrayList<>();
        // The snapshot is sorted before the lookups, so dropped entries do not disturb the order
        // of the remaining ones.
        BossSkillEngine.threatSnapshot(context.caster).entrySet().stream()
                .sorted(Map.Entry.<UUID, Double>comparingByValue().reversed())
                .forEach(entry -> {
                    class_1297 entity = world.method_14190(entry.getKey());
                    if (entity != null && entity.method_5805() && allowedPlayer(entity, options)) {
                        targets.add(BossSkillEngine.SkillTarget.of(entity));
                    }
                });
        return limited(targets, options, Integer.MAX_VALUE);
    }

    /**
     * Decides whether an entity may be targeted. By default it excludes spectators and creative
     * players.
     */
    private static boolean allowedPlayer(class_1297 entity, JsonObject options) {
        if (entity instanceof class_1657 player) {
            // Spectators are dropped unless includeSpectators is set, and creative players
            // unless includeCreative is set. Non-players always pass.
            if (player.method_7325() && !BossSkillEngine.bool(options, "includeSpectators", false)) {
                return false;
            }
            // A creative player passes only when includeCreative is true. A spectator let through
            // by includeSpectators still goes through this creative check.
            return !player.method_7337() || BossSkillEngine.bool(options, "includeCreative", false);
        }
        return true;
    }

    private static List<BossSkillEngine.SkillTarget> target(class_1297 entity) {
        return entity == null ? List.of() : List.of(BossSkillEngine.SkillTarget.of(entity));
    }

    /**
     * Returns the same list when it already fits, otherwise a new list of the first entries.
     * Negative limits become 0, so limit -3 yields an empty list, and 5 targets with limit 2 keep
     * the first two.
     */
    private static List<BossSkillEngine.SkillTarget> limited(List<BossSkillEngine.SkillTarget> targets,
            JsonObject options, int defaultLimit) {
        int limit = Math.max(0, BossSkillEngine.integer(options, "limit", defaultLimit));
        return targets.size() <= limit ? targets : new ArrayList<>(targets.subList(0, limit));
    }

    /**
     * Sorts in place by the normalized "sort" option. "none" and any unknown value leave the order
     * unchanged.
     */
    private static void sort(List<BossSkillEngine.SkillTarget> targets, BossSkillEngine.Context context,
            JsonObject options) {
        switch (BossSkillConfig.normalizeKey(BossSkillEngine.string(options, "sort", "none"))) {
            // Distance sorts compare the squared distance from the caster to each target position,
            // which gives the same order as real distance.
            case "nearest" -> targets.sort(Comparator.comparingDouble(target ->
                    context.caster.method_19538().method_1025(target.position)));
            case "furthest" -> targets.sort(Comparator.comparingDouble((BossSkillEngine.SkillTarget target) ->
                    context.caster.method_19538().method_1025(target.position)).reversed());
            // Targets without health go last in both health sorts. lowest_health uses the largest
            // double for them, and highest_health uses 0 before reversing.
            case "lowest_health" -> targets.sort(Comparator.comparingDouble(target ->
                    target.entity instanceof class_1309 living ? living.method_6032() : Double.MAX_VALUE));
            case "highest_health" -> targets.sort(Comparator.comparingDouble((BossSkillEngine.SkillTarget target) ->
                    target.entity instanceof class_1309 living ? living.method_6032() : 0.0D).reversed());
            case "random" -> Collections.shuffle(targets);
            default -> {
            }
        }
    }

    /**
     * Chooses the entity that conditions test: caster/self, trigger, projectile, owner or parent.
     * Any other value, including the default "target", gives the target's entity, and every choice
     * can be null.
     */
    private static class_1297 subject(BossSkillEngine.Context context,
            BossSkillEngine.SkillTarget target, JsonObject options) {
        return switch (BossSkillConfig.normalizeKey(
                BossSkillEngine.string(options, "subject", "target"))) {
            case "caster", "self" -> context.caster;
            case "trigger" -> context.triggerEntity;
            case "projectile" -> context.projectileEntity;
            case "owner" -> BossSkillEngine.owner(context.caster);
            case "parent" -> BossSkillEngine.parent(context.caster);
            default -> target.entity;
        };
    }

    /**
     * Offers the same choices as subject, but unknown keys give the trigger entity instead of the
     * target.
     */
    private static class_1297 comparisonSubject(BossSkillEngine.Context context,
            BossSkillEngine.SkillTarget target, String key) {
        return switch (BossSkillConfig.normalizeKey(key)) {
            case "caster", "self" -> context.caster;
            case "target" -> target.entity;
            case "projectile" -> context.projectileEntity;
            case "owner" -> BossSkillEngine.owner(context.caster);
            case "parent" -> BossSkillEngine.parent(context.caster);
            default -> context.triggerEntity;
        };
    }

    /**
     * Adds the x, y and z options to a position, each defaulting to 0.
     */
    private static class_243 offset(class_243 position, JsonObject options) {
        return position.method_1031(
                BossSkillEngine.decimal(options, "x", 0.0D),
                BossSkillEngine.decimal(options, "y", 0.0D),
                BossSkillEngine.decimal(options, "z", 0.0D));
    }

    /**
     * Pushes the target along the horizontal line between the caster and the target. With reverse
     * set, the push points toward the caster for pulling.
     */
    private static void moveRelative(BossSkillEngine.Context context,
            BossSkillEngine.SkillTarget target, JsonObject options, boolean reverse) {
        if (target.entity == null) {
            return;
        }
        // The delta runs from the caster to the target, so adding it without reversing pushes the
        // target away.
        class_243 delta = target.position.method_1020(context.caster.method_19538());
        if (reverse) {
            delta = delta.method_1021(-1.0D);
        }
        // Only the horizontal part sets the direction, and vertical lift comes from the "vertical"
        // option instead.
        class_243 horizontal = new class_243(delta.field_1352, 0.0D, delta.field_1350);
        // If the horizontal part is too short to normalize, the push goes along +Z. For example, a
        // delta of (0.005, 3, 0.005) has a squared horizontal length of 0.00005 and takes this
        // path.
        if (horizontal.method_1027() < 0.0001D) {
            horizontal = new class_243(0.0D, 0.0D, 1.0D);
        } else {
            horizontal = horizontal.method_1029();
        }
        // Strength scales the unit horizontal push, and vertical is added without scaling.
        // Strength 2 with a delta of (3, 0, 4) adds (1.2, 0.25, 1.6) to the motion, and neither
        // option is clamped.
        double strength = BossSkillEngine.decimal(options, "strength", 1.0D);
        double vertical = BossSkillEngine.decimal(options, "vertical", 0.25D);
        target.entity.method_5762(horizontal.field_1352 * strength, vertical,
                horizontal.field_1350 * strength);
        target.entity.field_6037 = true;
    }

    /**
     * Maps a normalized name to a sound category and accepts plural forms for records, blocks and
     * players. Unknown names go to the default branch.
     */
    private static class_3419 soundCategory(String name) {
        return switch (BossSkillConfig.normalizeKey(name)) {
            case "master" -> class_3419.field_15250;
            case "music" -> class_3419.field_15253;
            case "record", "records" -> class_3419.field_15247;
            case "weather" -> class_3419.field_15252;
            case "block", "blocks" -> class_3419.field_15245;
            case "neutral" -> class_3419.field_15254;
            case "player", "players" -> class_3419.field_15248;
            case "ambient" -> class_3419.field_15256;
            case "voice" -> class_3419.field_15246;
            default -> class_3419.field_15251;
        };
    }

    /**
     * Removes every "minecraft:" occurrence before normalizing, so "minecraft:speed" and "speed"
     * resolve to the same effect. Names outside the table return null.
     */
    private static class_6880<class_1291> statusEffect(String name) {
        return switch (BossSkillConfig.normalizeKey(name.replace("minecraft:", ""))) {
            case "speed" -> class_1294.field_5904;
            case "slowness" -> class_1294.field_5909;
            case "haste" -> class_1294.field_5917;
            case "mining_fatigue" -> class_1294.field_5901;
            case "strength" -> class_1294.field_5910;
            case "instant_health" -> class_1294.field_5915;
            case "instant_damage" -> class_1294.field_5921;
            case "jump_boost" -> class_1294.field_5913;
            case "nausea" -> class_1294.field_5916;
            case "regeneration" -> class_1294.field_5924;
            case "resistance" -> class_1294.field_5907;
            case "fire_resistance" -> class_1294.field_5918;
            case "water_breathing" -> class_1294.field_5923;
            case "invisibility" -> class_1294.field_5905;
            case "blindness" -> class_1294.field_5919;
            case "night_vision" -> class_1294.field_5925;
            case "hunger" -> class_1294.field_5903;
            case "weakness" -> class_1294.field_5911;
            case "poison" -> class_1294.field_5899;
            case "wither" -> class_1294.field_5920;
            case "health_boost" -> class_1294.field_5914;
            case "absorption" -> class_1294.field_5898;
            case "saturation" -> class_1294.field_5922;
            case "glowing" -> class_1294.field_5912;
            case "levitation" -> class_1294.field_5902;
            case "slow_falling" -> class_1294.field_5906;
            case "darkness" -> class_1294.field_38092;
            default -> null;
        };
    }

    /**
     * Removes "minecraft:" in the same way as statusEffect, but unknown names fall back to the
     * default particle instead of returning null.
     */
    private static class_2394 particle(String name) {
        return switch (BossSkillConfig.normalizeKey(name.replace("minecraft:", ""))) {
            case "flame" -> class_2398.field_11240;
            case "soul_fire_flame" -> class_2398.field_22246;
            case "soul" -> class_2398.field_23114;
            case "smoke" -> class_2398.field_11251;
            case "large_smoke" -> class_2398.field_11237;
            case "cloud" -> class_2398.field_11204;
            case "crit" -> class_2398.field_11205;
            case "enchanted_hit" -> class_2398.field_11208;
            case "damage_indicator" -> class_2398.field_11209;
            case "electric_spark" -> class_2398.field_29644;
            case "end_rod" -> class_2398.field_11207;
            case "portal" -> class_2398.field_11214;
            case "reverse_portal" -> class_2398.field_23190;
            case "witch" -> class_2398.field_11249;
            case "heart" -> class_2398.field_11201;
            case "angry_villager" -> class_2398.field_11231;
            case "happy_villager" -> class_2398.field_11211;
            case "explosion" -> class_2398.field_11236;
            case "flash" -> class_2398.field_17909;
            case "dragon_breath" -> class_2398.field_11216;
            case "sculk_soul" -> class_2398.field_38002;
            case "sonic_boom" -> class_2398.field_38908;
            case "dust_plume" -> class_2398.field_46763;
            default -> class_2398.field_11203;
        };
    }
}
