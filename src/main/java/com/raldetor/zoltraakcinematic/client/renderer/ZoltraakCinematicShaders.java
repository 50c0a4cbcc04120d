/*
 * Loads the mod's four core shader programs when the client registers shaders, and keeps each one
 * in a static field for render types and screen passes to read. Each program is built against the
 * vertex format its draws use. The event hands the loaded instance to a setter lambda that fills
 * the field.
 */
package com.raldetor.zoltraakcinematic.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.Consumer;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

/**
 * The mod's shader programs (assets/zoltraak_cinematic/shaders/core). Each field is null until
 * RegisterShadersEvent has loaded it; users skip their draw while it is null.
 */
public final class ZoltraakCinematicShaders {
    /** Screen pass of the Explosion blast, set up by ExplosionPostProcessor. */
    public static ShaderInstance explosionPost;
    /** Screen pass that draws the Gargantua black hole, set up by GargantuaPostProcessor. */
    public static ShaderInstance gargantuaPost;
    /** Soft quads of the glow render types. */
    public static ShaderInstance glow;
    /** Tinted shells and spheres of the dome render types. */
    public static ShaderInstance shell;

    private ZoltraakCinematicShaders() {
    }

    /** Mod-bus listener for RegisterShadersEvent. */
    public static void onRegisterShaders(RegisterShadersEvent event) {
        // The two screen passes need only position and UV. The glow program adds colour, and the
        // shell program adds colour and normals, matching the formats of the render types that use
        // them.
        register(event, "explosion_post", DefaultVertexFormat.POSITION_TEX, s -> explosionPost = s);
        register(event, "gargantua_post", DefaultVertexFormat.POSITION_TEX, s -> gargantuaPost = s);
        register(event, "zoltraak_glow", DefaultVertexFormat.POSITION_TEX_COLOR, s -> glow = s);
        register(event, "zoltraak_shell", DefaultVertexFormat.POSITION_TEX_COLOR_NORMAL, s -> shell = s);
    }

    // A program that fails to load is a broken build, so the error is not swallowed.
    private static void register(RegisterShadersEvent event, String name, VertexFormat format, Consumer<ShaderInstance> onLoaded) {
        try {
            // The program is built from the event's resource provider under the zoltraak_cinematic
            // namespace, and registerShader passes it to onLoaded, which stores it in its field.
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    ResourceLocation.fromNamespaceAndPath("zoltraak_cinematic", name), format), onLoaded);
        } catch (IOException e) {
            // Rethrown unchecked, so onRegisterShaders needs no throws clause.
            throw new UncheckedIOException("Could not load shader " + name, e);
        }
    }
}
