// Stand-in for the spell library's io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob (not the real class): a mob that casts spells through the same server cast path as players.
package io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.magic.MagicManager;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public abstract class AbstractSpellCastingMob extends PathfinderMob implements GeoEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    protected AbstractSpellCastingMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    public MagicData getMagicData() { return MagicData.getPlayerMagicData(this); }

    public boolean isCasting() { return getMagicData().isCasting(); }

    // Server side: starts casting the spell (a mob pays no mana and has no cooldowns); false if already casting.
    public boolean initiateCastSpell(AbstractSpell spell, int spellLevel) {
        if (level().isClientSide || isCasting()) return false;
        MagicManager.startCast(this, spell, spellLevel, CastSource.MOB, false, "mainhand");
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide) MagicManager.tickCast(this, getMagicData());
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
