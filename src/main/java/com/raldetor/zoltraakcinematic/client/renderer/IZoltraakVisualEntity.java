/*
 * Describes a visual to the render pass only through default methods, so an Entity subclass gets
 * working ages, position and direction for free. A non-Entity implementer falls back to age 0,
 * origin Vec3.ZERO and direction +Z unless it overrides them. Beam geometry is derived: length
 * comes from end and origin, and the default end is the origin.
 */
package com.raldetor.zoltraakcinematic.client.renderer;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * What ZoltraakRenderPass reads from a Zoltraak visual (beam or barrage bolt). Every member has a
 * default taken from the entity itself, so an implementer overrides only what it tracks.
 * Ages are in age units; by default one unit is one tick the entity has lived.
 */
public interface IZoltraakVisualEntity {

    /** Age on the visual's own clock; by default the ticks lived plus the partial tick. */
    default float rawAge(float partialTick) {
        // An implementer that is not an Entity always reports 0, whatever the partial tick.
        return this instanceof Entity entity ? entity.tickCount + partialTick : 0.0F;
    }

    /** Age the SINGLE timeline is drawn on (it fires 14 units in); by default the raw age. */
    default float age(float partialTick) {
        // Overriding this shifts only the SINGLE timeline, while rawAge stays on the entity's own
        // clock.
        return rawAge(partialTick);
    }

    default ZoltraakMode mode() {
        return ZoltraakMode.SINGLE;
    }

    /** True for the corrupted (black) colouring. */
    default boolean black() {
        return false;
    }

    /** Network id of the caster, or -1 when there is none. */
    default int casterId() {
        return -1;
    }

    /** Size factor of the circle, beam and impact. */
    default float scale() {
        return 1.0F;
    }

    /** World point the circle and beam start from; by default the entity's position. */
    default Vec3 visualOrigin(float partialTick) {
        // getPosition interpolates between the last and current tick positions by partialTick.
        return this instanceof Entity entity ? entity.getPosition(partialTick) : Vec3.ZERO;
    }

    /** Unit direction of the beam; by default the entity's view direction. */
    default Vec3 visualDirection(float partialTick) {
        return this instanceof Entity entity ? entity.getViewVector(partialTick) : new Vec3(0.0, 0.0, 1.0);
    }

    /** Whether the shot has left the circle. */
    default boolean fired() {
        return true;
    }

    /** World point where the beam ends; by default the origin (no beam). */
    default Vec3 end() {
        // Uses partial tick 1, the current-tick position, so with the defaults end equals the
        // origin.
        return visualOrigin(1.0F);
    }

    /** Beam length from origin to end. */
    default double length() {
        // With the default end this is always 0.
        return end().distanceTo(visualOrigin(1.0F));
    }

    /** Surface normal at the end, used to lay the impact ring flat. */
    default Vec3 normal() {
        return new Vec3(0.0, 1.0, 0.0);
    }

    /** Whether the shot struck something at its end. */
    default boolean impact() {
        return false;
    }

    /** Age at which the impact begins. */
    default float impactAge() {
        return 0.0F;
    }

    /** Raw age at which a LARGE beam reaches its end, or -1 when it never does. */
    default float largeImpactTime() {
        // The -1 sentinel lets callers tell "never" apart from any real time, which is never
        // negative.
        return -1.0F;
    }

    /** Distance from the origin the LARGE beam's front has reached; by default the whole length. */
    default double beamFront(float partialTick) {
        return length();
    }

    /** Points of a guided (RAPID) path, oldest first; by default the straight line to the end. */
    default List<Vec3> guidedPath(float partialTick) {
        // List.of gives an unmodifiable two-point list, so callers must copy it before changing
        // it.
        return List.of(visualOrigin(partialTick), end());
    }

    /** Opacity of a guided path, 0..1. */
    default float guidedFade(float partialTick) {
        return 1.0F;
    }
}
