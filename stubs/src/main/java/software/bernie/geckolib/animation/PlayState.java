// Stand-in for GeckoLib 4 (NeoForge 1.21.1)'s software.bernie.geckolib.animation.PlayState (not the real class).
package software.bernie.geckolib.animation;

public enum PlayState {
    CONTINUE,
    STOP
}
