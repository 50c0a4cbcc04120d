// Stand-in for the spell library's io.redspace.ironsspellbooks.api.util.AnimationHolder (not the real class): an animation id a cast plays.
package io.redspace.ironsspellbooks.api.util;

public class AnimationHolder {
    private static final AnimationHolder NONE = new AnimationHolder("none", true);

    /**
     * Both arguments are dropped in this stub, unlike the spell library, which keeps them.
     */
    public AnimationHolder(String animationId, boolean playOnce) {
    }

    public static AnimationHolder none() { return NONE; }
}
