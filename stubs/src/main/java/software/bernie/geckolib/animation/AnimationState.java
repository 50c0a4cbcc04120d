// Stand-in for GeckoLib 4 (NeoForge 1.21.1)'s software.bernie.geckolib.animation.AnimationState (not the real class): what a controller's handler sees in one frame.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationState<T extends GeoAnimatable> {
    /**
     * Keeps none of its arguments, unlike GeckoLib, whose state exposes the animatable, partial
     * tick and moving flag.
     */
    public AnimationState(T animatable, float partialTick, boolean isMoving) {
    }
}
