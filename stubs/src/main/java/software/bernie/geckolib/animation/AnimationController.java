// Stand-in for GeckoLib 4 (NeoForge 1.21.1)'s software.bernie.geckolib.animation.AnimationController (not the real class): picks the animation each frame through its handler.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationController<T extends GeoAnimatable> {
    private final T animatable;
    private final String name;
    private final int transitionTicks;
    private final AnimationStateHandler<T> handler;
    private RawAnimation currentAnimation;

    public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionTicks = transitionTicks;
        this.handler = handler;
    }

    public String getName() { return name; }
    public int getTransitionTicks() { return transitionTicks; }
    public T getAnimatable() { return animatable; }
    public RawAnimation getCurrentRawAnimation() { return currentAnimation; }

    public void setAnimation(RawAnimation animation) { this.currentAnimation = animation; }

    // Runs the handler for this frame; STOP clears the animation.
    public PlayState process(AnimationState<T> state) {
        state.withController(this);
        PlayState playState = handler.handle(state);
        if (playState == PlayState.STOP) currentAnimation = null;
        return playState;
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
