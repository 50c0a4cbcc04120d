/*
 * Answers shader-pack questions by finding the Iris API class and its methods by reflection on
 * first use and caching them in static fields. Every later call reuses that one lookup. When the
 * class is missing or any call fails, the answer is false, so callers need no separate check for
 * whether the API is present.
 */
package com.raldetor.zoltraakcinematic.client.renderer;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;

/**
 * Asks the Iris/Oculus API whether a shader pack is in use and whether its shadow map is being
 * drawn. The API is looked up by reflection once, so the mod runs without it; absent, both answers
 * are false.
 */
public final class ShaderCompatibility {
    private static final String IRIS_API = "net.irisshaders.iris.api.v0.IrisApi";
    /**
     * Set before the attempt, so a failed lookup is not repeated on every call.
     */
    private static boolean lookedUp;
    private static Object irisApi;
    private static Method shaderPackInUse;
    private static Method renderingShadowPass;

    private ShaderCompatibility() {
    }

    /** True while a shader pack is in use, which routes the renderers through ZoltraakRenderPass. */
    public static boolean useFullDetailPass() {
        lookUp();
        return ask(shaderPackInUse);
    }

    /** True while the shader pack draws its shadow map. */
    public static boolean isShadowPass() {
        lookUp();
        return ask(renderingShadowPass);
    }

    /**
     * The depth texture the shader pack renders the world into, or 0 without a pack. Iris draws
     * the world's depth into the main target's depth texture, so that is the one returned.
     */
    public static int getShaderDepthTexture() {
        // Without a pack the answer is always 0; the main target's depth texture id is returned
        // only while a pack is in use.
        if (!useFullDetailPass()) return 0;
        Minecraft mc = Minecraft.getInstance();
        return mc != null && mc.getMainRenderTarget() != null ? mc.getMainRenderTarget().getDepthTextureId() : 0;
    }

    private static void lookUp() {
        if (lookedUp) return;
        lookedUp = true;
        try {
            Class<?> api = Class.forName(IRIS_API);
            // getInstance is a static method, so it is invoked with a null receiver.
            irisApi = api.getMethod("getInstance").invoke(null);
            shaderPackInUse = api.getMethod("isShaderPackInUse");
            renderingShadowPass = api.getMethod("isRenderingShadowPass");
        } catch (Throwable absent) {
            // With irisApi null, ask returns false even if some of the methods were found.
            irisApi = null;
        }
    }

    // Any failure of the call counts as false, the same as an absent API.
    private static boolean ask(Method method) {
        if (irisApi == null || method == null) return false;
        try {
            // A null or non-Boolean result counts as false.
            return Boolean.TRUE.equals(method.invoke(irisApi));
        } catch (Throwable failed) {
            return false;
        }
    }
}
