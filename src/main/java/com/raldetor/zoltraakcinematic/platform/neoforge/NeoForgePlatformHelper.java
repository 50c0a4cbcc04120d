/*
 * Implements the platform operations for NeoForge. Environment and mod queries go to FML, part
 * lookups go to PartEntity, and network calls go to PacketDistributor. Staff attributes are not
 * attached through item properties. Instead, the static getStaffAttributeModifiers builds the
 * staff's mainhand modifier set from two configured bonuses and fixed values. It caches that set
 * in static volatile fields that every caller shares, until either bonus changes.
 */
package com.raldetor.zoltraakcinematic.platform.neoforge;

import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicConfig;
import com.raldetor.zoltraakcinematic.network.DefenseCastPayload;
import com.raldetor.zoltraakcinematic.network.FlightTogglePayload;
import com.raldetor.zoltraakcinematic.platform.IPlatformHelper;
import com.raldetor.zoltraakcinematic.registry.ModCinematicAttributes;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.item.weapons.StaffItem;
import io.redspace.ironsspellbooks.network.SyncManaPacket;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.entity.PartEntity;
import net.neoforged.neoforge.network.PacketDistributor;

public class NeoForgePlatformHelper implements IPlatformHelper {

    @Override
    public String getPlatformName() {
        return "NeoForge 1.21.1";
    }

    @Override
    public boolean isClient() {
        // This is the physical side, so a client that runs an integrated server still answers true
        // on its server thread.
        return FMLEnvironment.dist.isClient();
    }

    @Override
    public boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }

    @Override
    public Entity getPartParent(Entity entity) {
        // Only NeoForge multipart sub-entities have a parent. For any other entity the caller gets
        // null and must check for it.
        if (entity instanceof PartEntity<?> partEntity) {
            return partEntity.getParent();
        }
        return null;
    }

    @Override
    public void sendDefenseCastToServer(int slot) {
        // The empty array fills the varargs of extra payloads, so exactly one payload is sent.
        PacketDistributor.sendToServer(new DefenseCastPayload(slot), new CustomPacketPayload[0]);
    }

    @Override
    public void sendFlightToggleToServer() {
        PacketDistributor.sendToServer(new FlightTogglePayload(), new CustomPacketPayload[0]);
    }

    @Override
    public void syncPlayerMana(ServerPlayer player, MagicData data) {
        // Sends the given MagicData to that one player only, using the spell library's own mana
        // packet.
        PacketDistributor.sendToPlayer(player, new SyncManaPacket(data), new CustomPacketPayload[0]);
    }

    // ── Staff attribute cache ──

    private static volatile double cachedCastSpeed = Double.NaN;
    /**
     * NaN marks that nothing has been built yet. Double.compare treats NaN as equal to NaN, so the
     * null check on cachedStaffModifiers is what forces the first build.
     */
    private static volatile double cachedManaRegen = Double.NaN;
    private static volatile ItemAttributeModifiers cachedStaffModifiers;

    @Override
    public Item.Properties applyStaffAttributes(Item.Properties props) {
        // Attributes are not applied to the item properties here; they come from getStaffAttributeModifiers()
        return props;
    }

    /**
     * Returns a cached ItemAttributeModifiers instance for the staff.
     * Rebuilds only when the configured cast speed or mana regen bonus changes.
     */
    public static ItemAttributeModifiers getStaffAttributeModifiers() {
        // Both bonuses are read fresh on every call, so a changed config value takes effect the
        // next time the modifiers are requested.
        double castSpeed = ZoltraakCinematicConfig.getStaffCastSpeedBonus();
        double manaRegen = ZoltraakCinematicConfig.getStaffManaRegenBonus();

        // The volatile field is read once into a local, so the null check and the return use the
        // same instance.
        ItemAttributeModifiers cached = cachedStaffModifiers;
        // Unlike ==, Double.compare also tells 0.0 from -0.0. For example, if the config returns
        // 0.15 and 0.10 on two calls in a row, the second call returns the first call's instance.
        if (cached != null && Double.compare(castSpeed, cachedCastSpeed) == 0
                && Double.compare(manaRegen, cachedManaRegen) == 0) {
            return cached;
        }

        // All entries apply only in the main hand. ADD_VALUE adds a flat amount: 6.0 damage, -3.0
        // speed and 250 max mana. ADD_MULTIPLIED_BASE adds base times amount, so with a spell
        // power base of 1.0 the 0.20 entry adds 0.2. Damage and speed reuse StaffItem's IDs, and
        // the rest use zoltraak_cinematic IDs.
        ItemAttributeModifiers built = ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(
                        StaffItem.BASE_ATTACK_DAMAGE_ID, 6.0, AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(
                        StaffItem.BASE_ATTACK_SPEED_ID, -3.0, AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .add(AttributeRegistry.SPELL_POWER, new AttributeModifier(
                        ResourceLocation.fromNamespaceAndPath("zoltraak_cinematic", "staff_spell_power"),
                        0.20, AttributeModifier.Operation.ADD_MULTIPLIED_BASE), EquipmentSlotGroup.MAINHAND)
                .add(ModCinematicAttributes.ZOLTRAAK_SPELL_POWER, new AttributeModifier(
                        ResourceLocation.fromNamespaceAndPath("zoltraak_cinematic", "staff_zoltraak_power"),
                        0.20, AttributeModifier.Operation.ADD_MULTIPLIED_BASE), EquipmentSlotGroup.MAINHAND)
                .add(AttributeRegistry.MAX_MANA, new AttributeModifier(
                        ResourceLocation.fromNamespaceAndPath("zoltraak_cinematic", "staff_max_mana"),
                        250.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(AttributeRegistry.COOLDOWN_REDUCTION, new AttributeModifier(
                        ResourceLocation.fromNamespaceAndPath("zoltraak_cinematic", "staff_cooldown_reduction"),
                        0.10, AttributeModifier.Operation.ADD_MULTIPLIED_BASE), EquipmentSlotGroup.MAINHAND)
                .add(AttributeRegistry.CAST_TIME_REDUCTION, new AttributeModifier(
                        ResourceLocation.fromNamespaceAndPath("zoltraak_cinematic", "staff_cast_time_reduction"),
                        castSpeed, AttributeModifier.Operation.ADD_MULTIPLIED_BASE), EquipmentSlotGroup.MAINHAND)
                .add(AttributeRegistry.MANA_REGEN, new AttributeModifier(
                        ResourceLocation.fromNamespaceAndPath("zoltraak_cinematic", "staff_mana_regen"),
                        manaRegen, AttributeModifier.Operation.ADD_MULTIPLIED_BASE), EquipmentSlotGroup.MAINHAND)
                .build();

        // Storing the inputs beside the result lets later calls with unchanged config skip the
        // rebuild.
        cachedCastSpeed = castSpeed;
        cachedManaRegen = manaRegen;
        cachedStaffModifiers = built;
        return built;
    }

}
