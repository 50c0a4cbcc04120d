// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent (not the real class): adds attributes to existing living entity types.
package net.neoforged.neoforge.event.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class EntityAttributeModificationEvent extends Event implements IModBusEvent {
    private final Function<EntityType<?>, AttributeSupplier> current;
    private final Map<EntityType<?>, AttributeSupplier.Builder> builders = new LinkedHashMap<>();

    public EntityAttributeModificationEvent(Function<EntityType<?>, AttributeSupplier> current) { this.current = current; }

    private AttributeSupplier.Builder builder(EntityType<?> type) {
        return builders.computeIfAbsent(type, t -> {
            AttributeSupplier base = current.apply(t);
            if (base == null) throw new IllegalArgumentException("Entity type " + t + " has no attributes to modify");
            return new AttributeSupplier.Builder(base);
        });
    }

    /**
     * Only add without a value exists here; NeoForge also has add with a base value, has() and
     * getTypes().
     */
    public void add(EntityType<? extends LivingEntity> entityType, Holder<Attribute> attribute) {
        builder(entityType).add(attribute);
    }

    // host-only: the modified suppliers, read by StandInLoader after posting
    public Map<EntityType<?>, AttributeSupplier> results() {
        Map<EntityType<?>, AttributeSupplier> out = new LinkedHashMap<>();
        builders.forEach((type, b) -> out.put(type, b.build()));
        return out;
    }
}
