// Stand-in for the spell library's io.redspace.ironsspellbooks.api.config.DefaultConfig (not the real class): a spell's school, rarity, level cap and cooldown.
package io.redspace.ironsspellbooks.api.config;

import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import net.minecraft.resources.ResourceLocation;

public class DefaultConfig {
    public ResourceLocation schoolResource;
    public double cooldownInSeconds;

    public DefaultConfig setSchoolResource(ResourceLocation schoolResource) { this.schoolResource = schoolResource; return this; }
    /**
     * This stub drops the rarity and the level cap, while the library's DefaultConfig stores both.
     */
    public DefaultConfig setMinRarity(SpellRarity minRarity) { return this; }
    public DefaultConfig setMaxLevel(int maxLevel) { return this; }
    public DefaultConfig setCooldownSeconds(double seconds) { this.cooldownInSeconds = seconds; return this; }

    public DefaultConfig build() { return this; }
}
