// Stand-in for Minecraft 1.21.1's net.minecraft.network.syncher.SynchedEntityData (not the real class): only the members the mod calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();

    private final Map<Integer, Object> values;
    private final Map<Integer, EntityDataSerializer<?>> serializers;

    private SynchedEntityData(Map<Integer, Object> values, Map<Integer, EntityDataSerializer<?>> serializers) {
        this.values = values;
        this.serializers = serializers;
    }

    // Ids continue after the highest id of the nearest superclass that defined any.
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        // The game rejects ids above 254 with IllegalArgumentException; this stub hands out ids
        // without any limit.
        int id;
        if (LAST_ID.containsKey(owner)) {
            id = LAST_ID.get(owner) + 1;
        } else {
            id = 0;
            for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (LAST_ID.containsKey(c)) {
                    id = LAST_ID.get(c) + 1;
                    break;
                }
            }
        }
        LAST_ID.put(owner, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id())) throw new IllegalStateException("Unknown data id " + key.id());
        return (T) values.get(key.id());
    }

    /**
     * The game's set also marks the entry dirty and calls the entity's onSyncedDataUpdated; this
     * stub only stores the value.
     */
    public <T> void set(EntityDataAccessor<T> key, T value) {
        if (!values.containsKey(key.id())) throw new IllegalStateException("Unknown data id " + key.id());
        values.put(key.id(), value);
    }

    // Stand-in plumbing: the client mirror copies every value with snapshot() / restore(...).
    public Map<Integer, Object> snapshot() {
        Map<Integer, Object> out = new HashMap<>();
        values.forEach((id, v) -> out.put(id, copy(serializers.get(id), v)));
        return out;
    }

    public void restore(Map<Integer, Object> from) {
        from.forEach((id, v) -> {
            if (values.containsKey(id)) values.put(id, copy(serializers.get(id), v));
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> Object copy(EntityDataSerializer<T> serializer, Object value) {
        return value == null ? null : serializer.copy((T) value);
    }

    public static class Builder {
        private final Map<Integer, Object> values = new HashMap<>();
        private final Map<Integer, EntityDataSerializer<?>> serializers = new HashMap<>();

        public Builder(Entity entity) {}

        /**
         * A repeated id silently overwrites here, where the game's builder throws
         * IllegalStateException.
         */
        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            values.put(key.id(), value);
            serializers.put(key.id(), key.serializer());
            return this;
        }

        public SynchedEntityData build() { return new SynchedEntityData(values, serializers); }
    }
}
