// Stand-in for GeckoLib 4 (NeoForge 1.21.1)'s software.bernie.geckolib.util.GeckoLibUtil (not the real class): only createInstanceCache.
package software.bernie.geckolib.util;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;

public final class GeckoLibUtil {
    public static AnimatableInstanceCache createInstanceCache(GeoAnimatable animatable) {
        return new AnimatableInstanceCache(animatable);
    }
}
