// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.ShaderInstance (not the real class): compiles a real GLSL program from assets/<ns>/shaders/core/<name>.json.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;

public class ShaderInstance implements AutoCloseable {
    private static final AbstractUniform DUMMY = new AbstractUniform();
    private final String name;
    private final int programId;
    private final VertexFormat vertexFormat;
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();
    private final List<String> samplerNames = new ArrayList<>();
    private final Map<String, Object> samplers = new HashMap<>();
    private final Map<String, Integer> attributes = new HashMap<>();

    /**
     * The provider is not used: the JSON and GLSL files come from the classpath, not from the
     * game's resource manager, and each source is compiled as read, without the game's #moj_import
     * handling.
     */
    public ShaderInstance(ResourceProvider provider, ResourceLocation id, VertexFormat format) throws IOException {
        this(id.getNamespace(), id.getPath(), format, true);
    }

    private ShaderInstance(String namespace, String path, VertexFormat format, boolean fromResources) throws IOException {
        this.name = namespace + ":" + path;
        this.vertexFormat = format;
        @SuppressWarnings("unchecked")
        Map<String, Object> json = (Map<String, Object>) new Json(read("assets/" + namespace + "/shaders/core/" + path + ".json")).value();
        for (Object s : list(json.get("samplers"))) samplerNames.add((String) ((Map<?, ?>) s).get("name"));
        for (Object u : list(json.get("uniforms"))) {
            Map<?, ?> m = (Map<?, ?>) u;
            List<Object> values = list(m.get("values"));
            float[] initial = new float[values.size()];
            for (int i = 0; i < initial.length; i++) initial[i] = ((Number) values.get(i)).floatValue();
            // A missing count falls back to the number of values; the game's loader requires
            // count.
            Object count = m.get("count");
            String nm = (String) m.get("name");
            uniforms.put(nm, new Uniform(nm, (String) m.get("type"), count == null ? initial.length : ((Number) count).intValue(), initial));
        }
        this.programId = link(source((String) json.get("vertex"), namespace, ".vsh"), source((String) json.get("fragment"), namespace, ".fsh"));
    }

    ShaderInstance(String name, String vertexSource, String fragmentSource, VertexFormat format, List<String> samplerNames, List<Uniform> uniformList) {
        this.name = name;
        this.vertexFormat = format;
        this.samplerNames.addAll(samplerNames);
        for (Uniform u : uniformList) uniforms.put(u.getName(), u);
        this.programId = link(vertexSource, fragmentSource);
    }

    private static List<Object> list(Object o) {
        @SuppressWarnings("unchecked")
        List<Object> l = o == null ? List.of() : (List<Object>) o;
        return l;
    }

    private static String source(String ref, String namespace, String ext) throws IOException {
        String ns = ref.contains(":") ? ref.substring(0, ref.indexOf(':')) : namespace;
        return read("assets/" + ns + "/shaders/core/" + ref.substring(ref.indexOf(':') + 1) + ext);
    }

    private static String read(String path) throws IOException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        InputStream found = loader == null ? null : loader.getResourceAsStream(path);
        if (found == null) found = ShaderInstance.class.getClassLoader().getResourceAsStream(path);
        if (found == null) throw new IOException("Missing shader resource " + path);
        try (InputStream in = found) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private int link(String vertexSource, String fragmentSource) {
        int program = GL20.glCreateProgram();
        int vs = compile(GL20.GL_VERTEX_SHADER, vertexSource);
        int fs = compile(GL20.GL_FRAGMENT_SHADER, fragmentSource);
        GL20.glAttachShader(program, vs);
        GL20.glAttachShader(program, fs);
        List<String> names = vertexFormat.getElementAttributeNames();
        for (int i = 0; i < names.size(); i++) GL20.glBindAttribLocation(program, i, names.get(i));
        GL20.glLinkProgram(program);
        if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
            throw new IllegalStateException("Shader " + name + " failed to link: " + GL20.glGetProgramInfoLog(program));
        }
        GL20.glDeleteShader(vs);
        GL20.glDeleteShader(fs);
        for (Uniform u : uniforms.values()) u.setLocation(GL20.glGetUniformLocation(program, u.getName()));
        return program;
    }

    private int compile(int type, String source) {
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            throw new IllegalStateException("Shader " + name + " failed to compile: " + GL20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    public int getId() {
        return programId;
    }

    public int getAttributeLocation(String attribute) {
        return attributes.computeIfAbsent(attribute, a -> GL20.glGetAttribLocation(programId, a));
    }

    public AbstractUniform safeGetUniform(String uniformName) {
        Uniform u = uniforms.get(uniformName);
        return u == null ? DUMMY : u;
    }

    public void setSampler(String samplerName, Object texture) {
        if (samplerNames.contains(samplerName)) samplers.put(samplerName, texture);
    }

    /**
     * In the game, the draw call sets ModelViewMat, ProjMat, ColorModulator, GameTime and
     * ScreenSize before apply runs; here apply reads them from RenderSystem and Minecraft itself.
     * A uniform the JSON does not declare goes to the dummy and is dropped.
     */
    public void apply() {
        GL20.glUseProgram(programId);
        safeGetUniform("ModelViewMat").set(RenderSystem.getModelViewMatrix());
        safeGetUniform("ProjMat").set(RenderSystem.getProjectionMatrix());
        float[] c = RenderSystem.getShaderColor();
        safeGetUniform("ColorModulator").set(c[0], c[1], c[2], c[3]);
        safeGetUniform("GameTime").set(RenderSystem.getShaderGameTime());
        Minecraft mc = Minecraft.getInstance();
        if (mc != null) {
            safeGetUniform("ScreenSize").set(mc.getMainRenderTarget().viewWidth, mc.getMainRenderTarget().viewHeight);
        }
        for (int i = 0; i < samplerNames.size(); i++) {
            Object t = samplers.get(samplerNames.get(i));
            int id = t instanceof Integer n ? n
                    : t instanceof RenderTarget rt ? rt.getColorTextureId()
                    : t instanceof ResourceLocation rl && mc != null ? mc.getTextureManager().getTexture(rl).getId() : 0;
            GL13.glActiveTexture(GL13.GL_TEXTURE0 + i);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
            int loc = GL20.glGetUniformLocation(programId, samplerNames.get(i));
            if (loc >= 0) GL20.glUniform1i(loc, i);
        }
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        for (Uniform u : uniforms.values()) u.upload();
    }

    /**
     * Only the program is unbound; the game's clear also unbinds the sampler textures that apply
     * bound.
     */
    public void clear() {
        GL20.glUseProgram(0);
    }

    @Override
    public void close() {
        GL20.glDeleteProgram(programId);
    }

    private static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                skip();
                while (s.charAt(i) != '}') {
                    String k = (String) value();
                    skip();
                    i++;
                    m.put(k, value());
                    skip();
                    if (s.charAt(i) == ',') i++;
                    skip();
                }
                i++;
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                skip();
                while (s.charAt(i) != ']') {
                    l.add(value());
                    skip();
                    if (s.charAt(i) == ',') i++;
                    skip();
                }
                i++;
                return l;
            }
            if (c == '"') {
                int end = s.indexOf('"', i + 1);
                String str = s.substring(i + 1, end);
                i = end + 1;
                return str;
            }
            int start = i;
            while (i < s.length() && ",]} \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String tok = s.substring(start, i);
            return switch (tok) {
                case "true" -> Boolean.TRUE;
                case "false" -> Boolean.FALSE;
                case "null" -> null;
                default -> Double.parseDouble(tok);
            };
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }
    }
}
