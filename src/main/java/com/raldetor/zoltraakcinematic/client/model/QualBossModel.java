/*
 * Gives GeckoLib the three fixed asset paths for the Qual boss: geometry, texture and animations.
 * Each getter ignores the entity passed in, so every QualBossEntity uses the same files.
 */
package com.raldetor.zoltraakcinematic.client.model;

import com.raldetor.zoltraakcinematic.entity.boss.QualBossEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib model of Qual: geometry, texture (with its _glowmask beside it for
 * AutoGlowingGeoLayer) and animations under assets/zoltraak_cinematic.
 */
public class QualBossModel extends GeoModel<QualBossEntity> {
    /**
     * Paths are relative to the zoltraak_cinematic asset namespace; renaming a file there means
     * changing the matching constant here.
     */
    public static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath("zoltraak_cinematic", "geo/qual_boss.geo.json");
    public static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("zoltraak_cinematic", "textures/entity/qual_boss.png");
    public static final ResourceLocation ANIMATION =
            ResourceLocation.fromNamespaceAndPath("zoltraak_cinematic", "animations/qual_boss.animation.json");

    @Override
    public ResourceLocation getModelResource(QualBossEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(QualBossEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(QualBossEntity animatable) {
        return ANIMATION;
    }
}
