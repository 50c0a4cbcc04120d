/*
 * A mage staff whose item properties pass through the platform helper before the parent
 * constructor runs. Its default attribute modifiers come from a static helper method, and its
 * tooltip puts a gray description line before the lines the parent adds.
 */
package com.raldetor.zoltraakcinematic.item;

import com.raldetor.zoltraakcinematic.platform.Services;
import com.raldetor.zoltraakcinematic.platform.neoforge.NeoForgePlatformHelper;

import io.redspace.ironsspellbooks.item.weapons.StaffItem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/**
 * フリーレンの魔法杖（Mage Staff）
 *
 * 属性は PlatformHelper.applyStaffAttributes / getStaffAttributeModifiers 側で調整。
 */
public class FrierenStaffItem extends StaffItem {

    public FrierenStaffItem() {
        super(
                Services.PLATFORM.applyStaffAttributes(
                        new Item.Properties()
                                .stacksTo(1)
                                .rarity(Rarity.EPIC)
                                .fireResistant()
                )
        );
    }

    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) {
        // The call goes to the NeoForge helper directly rather than through Services.PLATFORM.
        return NeoForgePlatformHelper.getStaffAttributeModifiers();
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            TooltipContext context,
            List<Component> tooltipComponents,
            TooltipFlag tooltipFlag
    ) {
        tooltipComponents.add(
                Component.translatable("item.zoltraak_cinematic.frieren_staff.desc")
                        .withStyle(ChatFormatting.GRAY)
        );
        // The description is added before the call to the parent so that it shows above the
        // parent's tooltip lines.
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
