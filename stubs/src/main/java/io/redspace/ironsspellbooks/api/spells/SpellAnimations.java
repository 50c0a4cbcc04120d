// Stand-in for the spell library's io.redspace.ironsspellbooks.api.spells.SpellAnimations (not the real class): the animation ids the mod's spells name.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.util.AnimationHolder;

public class SpellAnimations {
    public static final AnimationHolder CHARGE_ANIMATION = new AnimationHolder("charge_arms", false);
    public static final AnimationHolder FINISH_ANIMATION = new AnimationHolder("finish_arms", true);
    public static final AnimationHolder ONE_HANDED_RAY_SHOOT = new AnimationHolder("one_handed_ray_shoot", true);
}
