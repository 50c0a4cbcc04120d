// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.goal.GoalSelector (not the real class): only the members the mod and its parts call.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class GoalSelector {
    private record Entry(int priority, Goal goal) {}

    private final List<Entry> goals = new ArrayList<>();
    private final List<Entry> running = new ArrayList<>();
    private final Map<Goal.Flag, Entry> locks = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(Entry::priority));
    }

    public void tick() {
        for (Entry e : new ArrayList<>(running)) if (!e.goal().canContinueToUse()) stop(e);
        for (Entry e : goals) {
            if (running.contains(e) || !canTakeFlags(e) || !e.goal().canUse()) continue;
            for (Goal.Flag flag : e.goal().getFlags()) {
                Entry holder = locks.get(flag);
                if (holder != null) stop(holder);
                locks.put(flag, e);
            }
            running.add(e);
            e.goal().start();
        }
        for (Entry e : new ArrayList<>(running)) e.goal().tick();
    }

    // a goal may start when each flag it needs is free or held by a lower-priority, interruptable goal
    private boolean canTakeFlags(Entry e) {
        for (Goal.Flag flag : e.goal().getFlags()) {
            Entry holder = locks.get(flag);
            if (holder != null && (holder.priority() <= e.priority() || !holder.goal().isInterruptable())) return false;
        }
        return true;
    }

    private void stop(Entry e) {
        if (!running.remove(e)) return;
        e.goal().stop();
        locks.values().removeIf(holder -> holder == e);
    }
}
