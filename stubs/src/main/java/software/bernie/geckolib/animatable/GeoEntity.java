// Stand-in for GeckoLib 4 (NeoForge 1.21.1)'s software.bernie.geckolib.animatable.GeoEntity (not the real class): an animated entity.
package software.bernie.geckolib.animatable;

public interface GeoEntity extends GeoAnimatable {
}
