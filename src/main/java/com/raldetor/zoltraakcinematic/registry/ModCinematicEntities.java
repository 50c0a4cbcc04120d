/*
 * Registers this mod's entity types: the Explosion and Gargantua effect entities, the Zoltraak
 * beam and barrage projectiles and the Qual boss, and gives the boss its attribute set. Each type
 * is built lazily inside its supplier when the register fires on the mod bus.
 */
package com.raldetor.zoltraakcinematic.registry;

import com.raldetor.zoltraakcinematic.entity.ExplosionMagicEntity;
import com.raldetor.zoltraakcinematic.entity.GargantuaEntity;
import com.raldetor.zoltraakcinematic.entity.ZoltraakBarrageProjectileEntity;
import com.raldetor.zoltraakcinematic.entity.ZoltraakCinematicBeamEntity;
import com.raldetor.zoltraakcinematic.entity.boss.QualBossEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModCinematicEntities {

    /**
     * Registry for this mod's entity types; its entries exist only once register has handed it to
     * the mod bus.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "zoltraak_cinematic");

    /**
     * A 1x1 block box, tracked by clients within 16 chunks, synced every tick and unharmed by
     * fire; GARGANTUA uses the same settings.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ExplosionMagicEntity>> EXPLOSION =
            ENTITIES.register("explosion", () -> EntityType.Builder.<ExplosionMagicEntity>of(ExplosionMagicEntity::new, MobCategory.MISC)
                    .sized(1.0f, 1.0f).clientTrackingRange(16).updateInterval(1).fireImmune().build("explosion"));

    public static final DeferredHolder<EntityType<?>, EntityType<GargantuaEntity>> GARGANTUA =
            ENTITIES.register("gargantua", () -> EntityType.Builder.<GargantuaEntity>of(GargantuaEntity::new, MobCategory.MISC)
                    .sized(1.0f, 1.0f).clientTrackingRange(16).updateInterval(1).fireImmune().build("gargantua"));

    /**
     * Smaller 0.5-block box with the same tracking, sync and fire settings as the effect entities.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ZoltraakCinematicBeamEntity>> ZOLTRAAK_BEAM =
            ENTITIES.register("zoltraak_beam", () -> EntityType.Builder.<ZoltraakCinematicBeamEntity>of(ZoltraakCinematicBeamEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f).clientTrackingRange(16).updateInterval(1).fireImmune().build("zoltraak_beam"));

    /**
     * 0.4-block box, tracked only within 8 chunks and synced every tick, and unlike the entries
     * above it is not fire immune.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ZoltraakBarrageProjectileEntity>> ZOLTRAAK_BARRAGE =
            ENTITIES.register("zoltraak_barrage", () -> EntityType.Builder.<ZoltraakBarrageProjectileEntity>of(ZoltraakBarrageProjectileEntity::new, MobCategory.MISC)
                    .sized(0.4f, 0.4f).clientTrackingRange(8).updateInterval(1).build("zoltraak_barrage"));

    /**
     * Monster category, a player-sized box of 0.6 by 1.95 blocks, 10-chunk tracking and the
     * builder's default sync interval.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<QualBossEntity>> QUAL_BOSS =
            ENTITIES.register("qual_boss", () -> EntityType.Builder.<QualBossEntity>of(QualBossEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f).clientTrackingRange(10).fireImmune().build("qual_boss"));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        modBus.addListener(ModCinematicEntities::createAttributes);
    }

    /**
     * A living entity type needs attributes, so the boss's set from
     * QualBossEntity.createAttributes is supplied here.
     */
    private static void createAttributes(EntityAttributeCreationEvent event) {
        event.put(QUAL_BOSS.get(), QualBossEntity.createAttributes().build());
    }
}
