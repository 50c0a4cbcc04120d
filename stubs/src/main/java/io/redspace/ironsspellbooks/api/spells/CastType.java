// Stand-in for the spell library's io.redspace.ironsspellbooks.api.spells.CastType (not the real class).
package io.redspace.ironsspellbooks.api.spells;

/**
 * This stub lacks the spell library's CONTINUOUS cast type.
 */
public enum CastType {
    INSTANT,
    LONG
}
