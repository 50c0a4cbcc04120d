// Stand-in for GeckoLib 4 (NeoForge 1.21.1)'s software.bernie.geckolib.animation.AnimationController (not the real class): picks the animation each frame through its handler.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationController<T extends GeoAnimatable> {
    private final AnimationStateHandler<T> handler;

    public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> handler) {
        // The animatable, name and transitionTicks are ignored here; GeckoLib uses name as the
        // controller's name and transitionTicks as the blend length.
        this.handler = handler;
    }

    // Runs the handler for this frame.
    public PlayState process(AnimationState<T> state) {
        return handler.handle(state);
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
