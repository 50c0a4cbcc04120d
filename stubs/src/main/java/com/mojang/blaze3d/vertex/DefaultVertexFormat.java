// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.DefaultVertexFormat (not the real class): only the formats used.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = of("Position", "Color");
    public static final VertexFormat POSITION_TEX = of("Position", "UV0");
    public static final VertexFormat POSITION_TEX_COLOR = of("Position", "UV0", "Color");
    public static final VertexFormat POSITION_TEX_COLOR_NORMAL = of("Position", "UV0", "Color", "Normal");
    public static final VertexFormat NEW_ENTITY = of("Position", "Color", "UV0", "UV1", "UV2", "Normal");

    private static VertexFormat of(String... names) {
        List<VertexFormatElement> elements = new ArrayList<>();
        for (String n : names) {
            elements.add(switch (n) {
                case "Position" -> VertexFormatElement.POSITION;
                case "Color" -> VertexFormatElement.COLOR;
                case "UV0" -> VertexFormatElement.UV0;
                case "UV1" -> VertexFormatElement.UV1;
                case "UV2" -> VertexFormatElement.UV2;
                default -> VertexFormatElement.NORMAL;
            });
        }
        return new VertexFormat(List.copyOf(elements), List.of(names));
    }
}
