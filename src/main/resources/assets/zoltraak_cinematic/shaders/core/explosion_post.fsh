#version 150

// Explosion screen pass. Positions are in eye space (camera at the origin, looking down -Z).
uniform sampler2D SceneSampler;
uniform sampler2D DepthSampler;
uniform mat4 InverseProjectionMat;
uniform vec4 BlastOrigin;  // xyz blast point, w visual radius
uniform vec4 SkyApex;      // xyz apex of the sky rings, w charge intensity (charge-only job)
uniform vec4 BlastTiming;  // x time, y time since the blast (negative while charging), z blast progress or -1, w glow
uniform vec4 BlastScreen;  // xy blast on screen (0..1), z how far it is on screen, w flash strength
uniform vec4 BlastFlags;   // x vignette tint, y colour fringe, z flash, w distance fade

in vec2 texCoord;

out vec4 fragColor;

// The white flash lasts this many time units after the blast starts.
const float FLASH_TIME = 6.0;
// Fringe offset at the screen edge, in screen fractions.
const float FRINGE = 0.006;

vec3 eyePoint(vec2 uv, float depth) {
    vec4 p = InverseProjectionMat * vec4(uv * 2.0 - 1.0, depth * 2.0 - 1.0, 1.0);
    return p.xyz / p.w;
}

void main() {
    vec3 scene = texture(SceneSampler, texCoord).rgb;
    float glow = BlastTiming.w;
    float dt = BlastTiming.y;
    // 1 at the start of the blast falling to 0 at its end; 0 before it.
    float blast = BlastTiming.z >= 0.0 ? 1.0 - BlastTiming.z : 0.0;
    float charge = SkyApex.w;
    float live = clamp(blast + charge, 0.0, 1.0);
    float radius = max(BlastOrigin.w, 0.001);

    vec3 surface = eyePoint(texCoord, texture(DepthSampler, texCoord).r);
    vec3 ray = normalize(eyePoint(texCoord, 1.0));
    float sceneDistance = length(surface);
    vec3 colour = scene;

    // Heat light on the surfaces around the blast point.
    float near = exp(-distance(surface, BlastOrigin.xyz) / (radius * 1.5));
    colour += vec3(1.0, 0.55, 0.25) * near * blast * glow;

    // Glow around the sky apex where the view ray passes close to it, unless something is in front.
    float along = dot(SkyApex.xyz, ray);
    float apexMiss = length(SkyApex.xyz - ray * along);
    float apexVisible = along > 0.0 && along < sceneDistance ? 1.0 : 0.0;
    colour += vec3(0.85, 0.35, 1.0) * exp(-apexMiss / (radius * 0.3)) * apexVisible * live * glow;

    // Glare centred on the blast's screen position while it is on screen.
    vec2 toBlast = texCoord - BlastScreen.xy;
    colour += vec3(1.0, 0.7, 0.45) * exp(-dot(toBlast, toBlast) * 18.0) * BlastScreen.z * blast * glow * 0.5;

    // Colour fringe: red and blue sampled apart towards the screen edges.
    if (BlastFlags.y > 0.5) {
        vec2 offset = (texCoord - 0.5) * FRINGE * live;
        colour.r += texture(SceneSampler, texCoord + offset).r - scene.r;
        colour.b += texture(SceneSampler, texCoord - offset).b - scene.b;
    }

    // Violet vignette at the edges.
    float edge = smoothstep(0.35, 0.9, length(texCoord - 0.5) * 1.4);
    colour = mix(colour, colour * vec3(0.8, 0.6, 1.0), edge * BlastFlags.x * live * 0.6);

    // White flash right after the blast starts.
    float flash = dt >= 0.0 ? clamp(1.0 - dt / FLASH_TIME, 0.0, 1.0) : 0.0;
    colour = mix(colour, vec3(1.0, 0.95, 0.9), flash * BlastFlags.z * BlastScreen.w * 0.85);

    fragColor = vec4(mix(scene, colour, BlastFlags.w), 1.0);
}
