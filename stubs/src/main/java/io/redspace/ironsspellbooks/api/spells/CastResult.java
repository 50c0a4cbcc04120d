// Stand-in for the spell library's io.redspace.ironsspellbooks.api.spells.CastResult (not the real class).
package io.redspace.ironsspellbooks.api.spells;

import net.minecraft.network.chat.Component;

public class CastResult {
    public final Type type;

    public CastResult(Type type) {
        this(type, null);
    }

    /**
     * The message is dropped in this stub, unlike the spell library's CastResult, which keeps it.
     */
    public CastResult(Type type, Component message) {
        this.type = type;
    }

    public boolean isSuccess() { return type == Type.SUCCESS; }

    public enum Type { SUCCESS, FAILURE }
}
