// Stand-in for the spell library's io.redspace.ironsspellbooks.api.util.AnimationHolder (not the real class): an animation id a cast plays.
package io.redspace.ironsspellbooks.api.util;

public class AnimationHolder {
    private static final AnimationHolder NONE = new AnimationHolder("none", true);

    private final String animationId;
    private final boolean playOnce;

    public AnimationHolder(String animationId, boolean playOnce) {
        this.animationId = animationId;
        this.playOnce = playOnce;
    }

    public static AnimationHolder none() { return NONE; }
    public String getAnimationId() { return animationId; }
    public boolean isPlayOnce() { return playOnce; }
}
