#version 150

// Soft quad: full colour at the UV centre, fading to nothing at the quad's edge.
uniform vec4 ColorModulator;

in vec2 texCoord0;
in vec4 vertexColor;

out vec4 fragColor;

void main() {
    float falloff = 1.0 - smoothstep(0.0, 1.0, length(texCoord0 * 2.0 - 1.0));
    vec4 colour = vertexColor * ColorModulator;
    colour.a *= falloff;
    if (colour.a < 0.004) discard;
    fragColor = colour;
}
