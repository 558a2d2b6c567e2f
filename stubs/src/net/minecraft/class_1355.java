// Stand-in for the host's GoalSelector: runs goals by priority, one goal per control at a time.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class class_1355 {
    private final List<Entry> entries = new ArrayList<>();

    class_1355() {
    }

    /** A lower number is a higher priority; equal priorities keep the order they were added in. */
    public void method_6277(int priority, class_1352 goal) {
        entries.add(new Entry(priority, goal));
        entries.sort(Comparator.comparingInt(entry -> entry.priority));
    }

    /** Stops goals that should not continue, starts goals that can start, then ticks the running ones. */
    void tick() {
        for (Entry entry : entries) {
            if (entry.running && !entry.goal.method_6266()) {
                entry.running = false;
                entry.goal.method_6270();
            }
        }
        for (Entry entry : entries) {
            if (entry.running || !canTakeControls(entry) || !entry.goal.method_6264()) {
                continue;
            }
            for (Entry other : entries) {
                // A running goal of lower priority that shares a control is stopped without asking
                // whether it can stop, unlike Minecraft's GoalSelector, which only replaces goals
                // whose canStop() is true.
                if (other.running && other.priority > entry.priority && sharesControls(other, entry)) {
                    other.running = false;
                    other.goal.method_6270();
                }
            }
            entry.running = true;
            entry.goal.method_6269();
        }
        for (Entry entry : entries) {
            if (entry.running) {
                entry.goal.method_6268();
            }
        }
    }

    private boolean canTakeControls(Entry entry) {
        for (Entry other : entries) {
            if (other != entry && other.running && other.priority <= entry.priority && sharesControls(other, entry)) {
                return false;
            }
        }
        return true;
    }

    private static boolean sharesControls(Entry a, Entry b) {
        return !Collections.disjoint(a.goal.controls(), b.goal.controls());
    }

    private static final class Entry {
        private final int priority;
        private final class_1352 goal;
        private boolean running;

        private Entry(int priority, class_1352 goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
