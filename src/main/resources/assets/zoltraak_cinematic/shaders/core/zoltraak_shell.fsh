#version 150

// Shells and spheres. The writers pack effect values into the vertex colour; this program reads
// blue as the hot-core amount (towards white) and alpha as opacity, and takes the hue from the
// render type's Tint. The shell is fainter where it faces the camera and fuller at its silhouette.
uniform vec4 ColorModulator;
uniform vec4 Tint;

in vec4 vertexColor;
in vec3 viewNormal;
in vec3 viewPosition;

out vec4 fragColor;

void main() {
    float facing = abs(dot(normalize(viewNormal), normalize(-viewPosition)));
    float rim = 1.0 - facing;
    vec3 rgb = mix(Tint.rgb, vec3(1.0), 0.5 * vertexColor.b);
    vec4 colour = vec4(rgb, vertexColor.a * (0.35 + 0.65 * rim)) * ColorModulator;
    if (colour.a < 0.004) discard;
    fragColor = colour;
}
