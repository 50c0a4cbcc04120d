// Stand-in for GeckoLib 4 (NeoForge 1.21.1)'s software.bernie.geckolib.animation.AnimatableManager (not the real class): the controllers an animatable registered.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;
import software.bernie.geckolib.animatable.GeoAnimatable;

/**
 * Collects controllers once, through registerControllers, at construction; each process call then
 * runs them in registration order.
 */
public class AnimatableManager<T extends GeoAnimatable> {
    private final List<AnimationController<T>> controllers = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public AnimatableManager(GeoAnimatable animatable) {
        List<AnimationController<? extends GeoAnimatable>> registered = new ArrayList<>();
        animatable.registerControllers(new ControllerRegistrar(registered));
        for (AnimationController<? extends GeoAnimatable> controller : registered) controllers.add((AnimationController<T>) controller);
    }

    // Runs every controller for one frame.
    public void process(T animatable, float partialTick, boolean isMoving) {
        for (AnimationController<T> controller : controllers) controller.process(new AnimationState<>(animatable, partialTick, isMoving));
    }

    public record ControllerRegistrar(List<AnimationController<? extends GeoAnimatable>> controllers) {
    }
}
