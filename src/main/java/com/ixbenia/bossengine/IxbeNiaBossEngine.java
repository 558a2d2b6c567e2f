/*
 * Registers a boss entity type, a small visual-effect entity type and a spawn egg for the boss,
 * then at mod start loads the boss config and installs the pokeislesboss command tree with reload,
 * list, spawn, clear_near and clear subcommands. Every node is gated by canUseCommand, which asks
 * an optional ranks mod through reflection and otherwise falls back to the source's level-2
 * permission check. CONFIG is the shared state: onInitialize loads it, reload replaces it, and
 * list, spawn suggestions and spawnBoss read it, so commands depend on onInitialize having run
 * first. The three registrations run as static initializers when the class loads, before
 * onInitialize.
 */
package com.ixbenia.bossengine;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.ixbenia.bossengine.config.BossConfig;
import com.ixbenia.bossengine.config.BossProfile;
import com.ixbenia.bossengine.entity.BossEntity;
import com.ixbenia.bossengine.entity.BossVfxEntity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricEntityTypeBuilder;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1792;
import net.minecraft.class_1826;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4048;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IxbeNiaBossEngine implements ModInitializer {
    public static final String MOD_ID = "ixbenia_boss_engine";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    private static final String BOSS_COMMAND_PERMISSION = "command.pokeislesboss";
    /**
     * Holds the root string plus one suffixed string per subcommand, so the root node shows when
     * any single one of them is granted, while each subcommand still checks its own string.
     */
    private static final String[] BOSS_COMMAND_PERMISSIONS = {
        BOSS_COMMAND_PERMISSION,
        BOSS_COMMAND_PERMISSION + ".reload",
        BOSS_COMMAND_PERMISSION + ".list",
        BOSS_COMMAND_PERMISSION + ".spawn",
        BOSS_COMMAND_PERMISSION + ".clear_near",
        BOSS_COMMAND_PERMISSION + ".clear"
    };

    /**
     * Null until onInitialize runs; reload swaps in a whole new object rather than changing the
     * old one.
     */
    public static BossConfig CONFIG;

    /**
     * Registered while the class is being initialized, with a 3.0 by 6.25 hitbox and a tracking
     * range of 96 blocks.
     */
    public static final class_1299<BossEntity> CUSTOM_BOSS = class_2378.method_10230(
        class_7923.field_41177,
        id("custom_boss"),
        FabricEntityTypeBuilder.create(class_1311.field_6302, BossEntity::new)
            .dimensions(class_4048.method_18385(3.0F, 6.25F))
            .trackRangeBlocks(96)
            .build()
    );

    /**
     * The 0.1 by 0.1 size keeps it from taking up space, and trackedUpdateRate(1) asks for an
     * update every tick.
     */
    public static final class_1299<BossVfxEntity> BOSS_VFX = class_2378.method_10230(
        class_7923.field_41177,
        id("boss_vfx"),
        FabricEntityTypeBuilder.create(class_1311.field_17715, BossVfxEntity::new)
            .dimensions(class_4048.method_18385(0.1F, 0.1F))
            .trackRangeBlocks(96)
            .trackedUpdateRate(1)
            .build()
    );

    /**
     * Must stay below CUSTOM_BOSS, since static fields initialize in textual order and the egg
     * needs the registered type.
     */
    public static final class_1792 CUSTOM_BOSS_SPAWN_EGG = class_2378.method_10230(
        class_7923.field_41178,
        id("custom_boss_spawn_egg"),
        new class_1826(CUSTOM_BOSS, 0x9C7A2D, 0x4B1F8F, new class_1792.class_1793())
    );

    @Override
    public void onInitialize() {
        CONFIG = BossConfig.load();
        // Attributes are registered for the boss type here, after the type exists.
        FabricDefaultAttributeRegistry.register(CUSTOM_BOSS, BossEntity.createAttributes());
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40205)
            .register(entries -> entries.method_45421(CUSTOM_BOSS_SPAWN_EGG));
        registerCommands();
    }

    private static void registerCommands() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(class_2170.method_9247("pokeislesboss")
                .requires(IxbeNiaBossEngine::canUseAnyBossCommand)
                .then(class_2170.method_9247("reload")
                    .requires(source -> canUseCommand(source, BOSS_COMMAND_PERMISSION + ".reload"))
                    .executes(ctx -> {
                        // Reloading only replaces CONFIG; bosses already in the world keep
                        // whatever profile they were given at spawn.
                        CONFIG = BossConfig.load();
                        ctx.getSource().method_9226(() -> class_2561.method_43470("Reloaded Poke Isles boss profiles."), false);
                        return 1;
                    }))
                .then(class_2170.method_9247("list")
                    .requires(source -> canUseCommand(source, BOSS_COMMAND_PERMISSION + ".list"))
                    .executes(ctx -> {
                        String ids = String.join(", ", CONFIG.availableBossIds());
                        // An empty id list joins to a blank string, which is reported as no
                        // blueprints rather than as an empty line.
                        ctx.getSource().method_9226(() -> class_2561.method_43470(ids.isBlank() ? "No boss blueprints found." : ids), false);
                        return 1;
                    }))
                .then(class_2170.method_9247("spawn")
                    .requires(source -> canUseCommand(source, BOSS_COMMAND_PERMISSION + ".spawn"))
                    .then(class_2170.method_9244("boss", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            // Reads CONFIG on each suggestion request, so ids added by a reload
                            // show up without a restart.
                            for (String id : CONFIG.availableBossIds()) builder.suggest(id);
                            return builder.buildFuture();
                        })
                        .executes(ctx -> spawnBoss(ctx.getSource(), StringArgumentType.getString(ctx, "boss")))))
                .then(class_2170.method_9247("clear_near")
                    .requires(source -> canUseCommand(source, BOSS_COMMAND_PERMISSION + ".clear_near"))
                    .executes(ctx -> clearBosses(ctx.getSource(), 96)))
                .then(class_2170.method_9247("clear")
                    .requires(source -> canUseCommand(source, BOSS_COMMAND_PERMISSION + ".clear"))
                    .executes(ctx -> clearBosses(ctx.getSource(), -1))));
        });
    }

    private static boolean canUseAnyBossCommand(class_2168 source) {
        for (String permission : BOSS_COMMAND_PERMISSIONS) {
            if (canUseCommand(source, permission)) return true;
        }
        return false;
    }

    private static boolean canUseCommand(class_2168 source, String permission) {
        // Computed before the player check because it is both the answer for non-player sources
        // and the default handed to the ranks mod.
        boolean fallback = source.method_9259(2);

        class_3222 player = source.method_44023();
        if (player == null) return fallback;

        Boolean ranked = rankPermission(player, permission, fallback);
        // A null from the ranks lookup, meaning the lookup gave no answer, falls back to the
        // level-2 result.
        return ranked == null ? fallback : ranked;
    }

    // Asks the optional ranks mod through reflection; null means "not available, use the fallback".
    private static Boolean rankPermission(class_3222 player, String permission, boolean fallback) {
        try {
            // The class, field and method are looked up again on every check; a missing class
            // returns null quietly, while any other failure logs a warning each time.
            Class<?> ranksMod = Class.forName("com.ixbenia.ranks.IxbeNiaRanksMod");
            Field ranksField = ranksMod.getField("RANKS");
            Object rankManager = ranksField.get(null);
            Method hasPermission = rankManager.getClass().getMethod(
                "hasPermission",
                class_3222.class,
                String.class,
                boolean.class
            );
            Object result = hasPermission.invoke(rankManager, player, permission, fallback);
            // A result that is not a Boolean also comes back as null, so the caller uses the
            // fallback.
            return result instanceof Boolean allowed ? allowed : null;
        } catch (ClassNotFoundException ignored) {
            return null;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            LOGGER.warn("Could not query Poke Isles Ranks permission {}. Falling back to vanilla permission level.", permission, exception);
            return null;
        }
    }

    private static int spawnBoss(class_2168 source, String id) {
        class_3222 player;
        try {
            // Per the error message below, sources that are not players cause this call to throw,
            // which ends the command with 0.
            player = source.method_9207();
        } catch (Exception exception) {
            source.method_9213(class_2561.method_43470("This command must be run by a player."));
            return 0;
        }

        BossEntity boss = CUSTOM_BOSS.method_5883(player.method_37908());
        if (boss == null) {
            source.method_9213(class_2561.method_43470("Could not create boss entity."));
            return 0;
        }

        // The profile comes straight from getProfile; what an unknown id yields is decided inside
        // BossConfig.
        BossProfile profile = CONFIG.getProfile(id);
        boss.setBossId(profile.id);
        // The boss is placed at the player's feet, facing the player's yaw, with pitch forced to
        // 0.
        boss.method_5808(player.method_23317(), player.method_23318(), player.method_23321(), player.method_36454(), 0.0F);
        // The id, position and profile are all set before the entity is added to the world in the
        // next line, so it enters the world already configured.
        boss.applyProfile(profile);
        player.method_37908().method_8649(boss);
        source.method_9226(() -> class_2561.method_43470("Spawned " + profile.displayName + " using " + profile.blueprint + "."), true);
        return 1;
    }

    private static int clearBosses(class_2168 source, int radius) {
        class_3218 world = source.method_9225();
        class_238 box = null;
        if (radius > 0) {
            try {
                // Expands the player's hitbox by radius on every side, so radius 96 reaches 96
                // blocks past each face of the player's box; only players have a centre for this.
                box = source.method_9207().method_5829().method_1014(radius);
            } catch (Exception exception) {
                source.method_9213(class_2561.method_43470("clear_near must be run by a player."));
                return 0;
            }
        }
        int removed = 0;
        // The entities are copied first, since a discard changes the world's live entity lookup.
        List<class_1297> entities = new ArrayList<>();
        // Only the source's own world is walked, so bosses in other dimensions stay.
        world.method_27909().forEach(entities::add);
        for (class_1297 entity : entities) {
            if (entity.method_5864() != CUSTOM_BOSS) continue;
            // Any overlap with the area counts, so a 3-wide boss standing partly outside the box
            // is still removed.
            if (box != null && !box.method_994(entity.method_5829())) continue;
            entity.method_31472();
            removed++;
        }
        // Copied into an effectively final local so the message lambda can capture it.
        int finalRemoved = removed;
        source.method_9226(() -> class_2561.method_43470("Removed " + finalRemoved + " boss entities."), true);
        return removed;
    }

    public static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }

    /**
     * Sounds share the entity namespace, so a sound path resolves exactly as id(path) does.
     */
    public static class_2960 soundId(String path) {
        return id(path);
    }

    public static class_1937 getEntityWorld(class_1297 entity) {
        return entity.method_37908();
    }
}
