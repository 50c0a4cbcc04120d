// Stand-in for the spell library's io.redspace.ironsspellbooks.api.util.Utils (not the real class): only stringTruncation, plus the host's attribute reader.
package io.redspace.ironsspellbooks.api.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

public class Utils {
    public static String stringTruncation(double value, int decimalPlaces) {
        return BigDecimal.valueOf(value).setScale(decimalPlaces, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    // Host helper: the entity's value of the attribute, or the attribute's default when the entity lacks it.
    public static double attributeValue(Entity entity, Holder<Attribute> attribute) {
        if (attribute == null) return 1.0;
        if (entity instanceof LivingEntity living) {
            AttributeInstance instance = living.getAttribute(attribute);
            if (instance != null) return instance.getValue();
        }
        return attribute.value().getDefaultValue();
    }
}
