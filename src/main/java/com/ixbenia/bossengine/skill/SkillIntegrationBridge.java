/*
 * Queries two optional mods by reflection so the engine keeps working whether or not they are
 * installed. Each call resolves the mod class by name and returns a fallback when the class is
 * absent. Any other reflective or runtime failure is logged at most once per key through the
 * shared WARNED set before the fallback is returned.
 */
package com.ixbenia.bossengine.skill;

import com.ixbenia.bossengine.IxbeNiaBossEngine;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;

/** Reflection bridge to the optional Poke Isles Ranks and Valor Remnants mods. */
final class SkillIntegrationBridge {
    private static final Set<String> WARNED = ConcurrentHashMap.newKeySet();

    private SkillIntegrationBridge() {
    }

    static boolean hasPermission(class_3222 player, String node, int opLevel) {
        // Computed before any reflection, so the same value is passed to the ranks mod as its
        // default and returned on every failure path.
        boolean fallback = player.method_5671().method_9259(opLevel);
        try {
            Class<?> root = Class.forName("com.ixbenia.ranks.IxbeNiaRanksMod");
            Object ranks = root.getField("RANKS").get(null);
            Object result = ranks.getClass()
                    .getMethod("hasPermission", class_3222.class, String.class, boolean.class)
                    .invoke(ranks, player, node, fallback);
            // A result that is not a Boolean, including null, gives way to the fallback.
            return result instanceof Boolean value ? value : fallback;
        } catch (ClassNotFoundException ignored) {
            return fallback;
        } catch (ReflectiveOperationException | RuntimeException error) {
            warnOnce("permission", "Could not query Poke Isles Ranks for a skill permission condition.", error);
            return fallback;
        }
    }

    static String activeRaidId(class_3222 player) {
        try {
            Class<?> raids = Class.forName("com.ixbenia.valorremnants.ValorRaids");
            Object value = raids.getMethod("activeRaidId", class_3222.class).invoke(null, player);
            return value instanceof String id ? id : "";
        } catch (ClassNotFoundException ignored) {
            return "";
        } catch (ReflectiveOperationException | RuntimeException error) {
            warnOnce("raid", "Could not query Valor Remnants for a skill raid condition.", error);
            return "";
        }
    }

    static boolean sameActiveRaid(class_3222 left, class_3222 right) {
        String first = activeRaidId(left);
        // A blank id means no raid, so two players outside raids never match; ids compare ignoring
        // case.
        return !first.isBlank() && first.equalsIgnoreCase(activeRaidId(right));
    }

    private static void warnOnce(String key, String message, Exception error) {
        if (WARNED.add(key)) IxbeNiaBossEngine.LOGGER.warn(message, error);
    }
}
