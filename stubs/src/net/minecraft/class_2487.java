// Stand-in for the host's NbtCompound: a typed map with the usual empty defaults for missing keys.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class class_2487 implements class_2520 {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public Set<String> method_10541() {
        return Collections.unmodifiableSet(values.keySet());
    }

    public boolean method_10545(String key) {
        return values.containsKey(key);
    }

    public class_2520 method_10566(String key, class_2520 element) {
        Object previous = values.put(key, element);
        // A replaced int, long, float, double, boolean or string gives null, because those are
        // kept as plain Java values; Minecraft's NbtCompound returns the old element whatever its
        // type.
        return previous instanceof class_2520 old ? old : null;
    }

    public void method_10569(String key, int value) {
        values.put(key, value);
    }

    public void method_10544(String key, long value) {
        values.put(key, value);
    }

    public void method_10548(String key, float value) {
        values.put(key, value);
    }

    public void method_10549(String key, double value) {
        values.put(key, value);
    }

    public void method_10556(String key, boolean value) {
        values.put(key, value);
    }

    public void method_10582(String key, String value) {
        values.put(key, value);
    }

    public int method_10550(String key) {
        return values.get(key) instanceof Number number ? number.intValue() : 0;
    }

    public long method_10537(String key) {
        return values.get(key) instanceof Number number ? number.longValue() : 0L;
    }

    public float method_10583(String key) {
        return values.get(key) instanceof Number number ? number.floatValue() : 0.0F;
    }

    public double method_10574(String key) {
        return values.get(key) instanceof Number number ? number.doubleValue() : 0.0;
    }

    public boolean method_10577(String key) {
        return values.get(key) instanceof Boolean flag && flag;
    }

    public String method_10558(String key) {
        return values.get(key) instanceof String text ? text : "";
    }

    /** A missing or non-compound key reads as a new empty compound. */
    public class_2487 method_10562(String key) {
        return values.get(key) instanceof class_2487 compound ? compound : new class_2487();
    }
}
