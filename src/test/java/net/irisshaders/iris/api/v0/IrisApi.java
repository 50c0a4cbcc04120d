/*
 * Tests flip the static volatile flag, which isShaderPackInUse reads through the single shared
 * instance. isRenderingShadowPass always reports false.
 */
package net.irisshaders.iris.api.v0;

/**
 * Stand-in (test double) for the Iris API, which ShaderCompatibility looks up by reflection:
 * tests switch a shader pack "in use" with {@link #shaderPackInUse}.
 */
public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();
    public static volatile boolean shaderPackInUse;

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public boolean isShaderPackInUse() {
        return shaderPackInUse;
    }

    public boolean isRenderingShadowPass() {
        return false;
    }
}
