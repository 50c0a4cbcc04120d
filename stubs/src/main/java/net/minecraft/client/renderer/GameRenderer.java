// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.GameRenderer (not the real class): the main camera, the projection and the built-in shaders.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import org.joml.Matrix4f;

public class GameRenderer {
    private static final Map<String, ShaderInstance> BUILTIN = new HashMap<>();
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    /**
     * Fixed here; the game derives the far plane from the render distance.
     */
    public float getDepthFar() {
        return 1024.0F;
    }

    public Matrix4f getProjectionMatrix(double fov) {
        float aspect = (float) minecraft.getMainRenderTarget().width / minecraft.getMainRenderTarget().height;
        return new Matrix4f().perspective((float) Math.toRadians(fov), aspect, 0.05F, getDepthFar());
    }

    public static ShaderInstance getPositionColorShader() {
        return builtin("position_color", DefaultVertexFormat.POSITION_COLOR);
    }

    public static ShaderInstance getRendertypeLightningShader() {
        return builtin("rendertype_lightning", DefaultVertexFormat.POSITION_COLOR);
    }

    public static ShaderInstance getRendertypeEntityTranslucentEmissiveShader() {
        return builtin("rendertype_entity_translucent_emissive", DefaultVertexFormat.NEW_ENTITY);
    }

    public static ShaderInstance getRendertypeEntityCutoutNoCullShader() {
        return builtin("rendertype_entity_cutout_no_cull", DefaultVertexFormat.NEW_ENTITY);
    }

    public static ShaderInstance getRendertypeEyesShader() {
        return builtin("rendertype_eyes", DefaultVertexFormat.NEW_ENTITY);
    }

    /**
     * The game loads these shaders from its core shader resources; here each one is the same
     * generated program: it applies ModelViewMat and ProjMat, passes the vertex colour through,
     * samples an optional texture, multiplies by ColorModulator and cuts off low alpha, with no
     * lightmap, overlay, lighting or fog.
     */
    private static ShaderInstance builtin(String name, VertexFormat format) {
        return BUILTIN.computeIfAbsent(name, n -> {
            boolean color = format.getElementAttributeNames().contains("Color");
            boolean tex = format.getElementAttributeNames().contains("UV0");
            String vsh = "#version 150\nin vec3 Position;\n" + (color ? "in vec4 Color;\n" : "") + (tex ? "in vec2 UV0;\n" : "")
                    + "uniform mat4 ModelViewMat;\nuniform mat4 ProjMat;\nout vec4 vertexColor;\nout vec2 texCoord0;\n"
                    + "void main() {\n  gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);\n"
                    + "  vertexColor = " + (color ? "Color" : "vec4(1.0)") + ";\n  texCoord0 = " + (tex ? "UV0" : "vec2(0.0)") + ";\n}\n";
            String fsh = "#version 150\nuniform sampler2D Sampler0;\nuniform vec4 ColorModulator;\nin vec4 vertexColor;\nin vec2 texCoord0;\nout vec4 fragColor;\n"
                    + "void main() {\n  vec4 c = " + (tex ? "texture(Sampler0, texCoord0) * " : "") + "vertexColor * ColorModulator;\n"
                    + "  if (c.a < 0.004) discard;\n  fragColor = c;\n}\n";
            List<Uniform> uniforms = new ArrayList<>();
            uniforms.add(new Uniform("ModelViewMat", "matrix4x4", 16, new float[0]));
            uniforms.add(new Uniform("ProjMat", "matrix4x4", 16, new float[0]));
            uniforms.add(new Uniform("ColorModulator", "float", 4, new float[]{1, 1, 1, 1}));
            return new ShaderInstance("minecraft:" + n, vsh, fsh, format, tex ? List.of("Sampler0") : List.of(), uniforms);
        });
    }
}
