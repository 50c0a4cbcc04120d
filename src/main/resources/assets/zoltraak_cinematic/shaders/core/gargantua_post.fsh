#version 150

// Gargantua screen pass: marches each view ray past the hole in eye space (camera at the origin).
// Rays bend towards the centre, end inside the event horizon, and pick up the accretion disc
// where they cross its plane.
uniform sampler2D SceneSampler;
uniform sampler2D DepthSampler;
uniform mat4 InverseProjectionMat;
uniform mat4 HoleProjMat;
uniform vec4 HoleCentre;  // xyz centre, w event horizon radius (already scaled by the opening)
uniform vec4 HoleAxis;    // xyz disc normal, w disc outer radius
uniform vec4 HoleLight;   // x glow, y brightness, z opening, w light bending (0 or 1)
uniform float HoleSteps;

in vec2 texCoord;

out vec4 fragColor;

// Bending strength; 1 deflects a ray passing at distance b by about 2 * radius / b.
const float BEND = 1.0;
// The disc starts at this many horizon radii.
const float DISK_INNER = 1.6;
// The photon ring sits at this many horizon radii.
const float PHOTON_RING = 1.5;
// The marched region reaches this far past the disc's outer radius.
const float BOUND = 1.25;
const int MAX_STEPS = 256;

vec3 eyePoint(vec2 uv, float depth) {
    vec4 p = InverseProjectionMat * vec4(uv * 2.0 - 1.0, depth * 2.0 - 1.0, 1.0);
    return p.xyz / p.w;
}

void main() {
    vec3 scene = texture(SceneSampler, texCoord).rgb;
    vec3 centre = HoleCentre.xyz;
    float horizon = HoleCentre.w;
    float outer = max(HoleAxis.w, horizon * 2.0);
    vec3 dir = normalize(eyePoint(texCoord, 1.0));

    // Only rays through the bounding sphere, in front of the scene's surfaces, are marched.
    float bound = outer * BOUND;
    float closest = dot(centre, dir);
    float miss2 = dot(centre, centre) - closest * closest;
    float sceneDistance = length(eyePoint(texCoord, texture(DepthSampler, texCoord).r));
    if (horizon <= 0.0 || miss2 > bound * bound) {
        fragColor = vec4(scene, 1.0);
        return;
    }
    float chord = sqrt(bound * bound - miss2);
    float t0 = max(closest - chord, 0.0);
    float t1 = closest + chord;
    if (t1 <= 0.0 || sceneDistance < t0) {
        fragColor = vec4(scene, 1.0);
        return;
    }

    bool bending = HoleLight.w > 0.5;
    float light = HoleLight.x * HoleLight.y;
    vec3 normal = normalize(HoleAxis.xyz);
    int steps = int(HoleSteps);
    float stepLength = (t1 - t0) / float(max(steps, 1));
    vec3 p = dir * t0;
    vec3 v = dir;
    float travelled = t0;
    float side = dot(p - centre, normal);
    float nearest = 1.0e9;
    bool captured = false;
    bool blocked = false;
    vec3 disc = vec3(0.0);
    float discAlpha = 0.0;

    for (int i = 0; i < MAX_STEPS; i++) {
        if (i >= steps) break;
        vec3 toCentre = centre - p;
        float r = length(toCentre);
        nearest = min(nearest, r);
        if (r < horizon) {
            captured = true;
            break;
        }
        if (bending) v = normalize(v + toCentre / r * (BEND * horizon / (r * r)) * stepLength);
        vec3 q = p + v * stepLength;
        travelled += stepLength;
        float nextSide = dot(q - centre, normal);
        if (side * nextSide < 0.0) {
            // Crossing the disc plane: a hot inner edge fading out towards the outer radius.
            float rr = length(mix(p, q, side / (side - nextSide)) - centre);
            if (rr > horizon * DISK_INNER && rr < outer) {
                float heat = pow(horizon * DISK_INNER / rr, 1.2) * (1.0 - smoothstep(outer * 0.7, outer, rr));
                float a = clamp(heat * 1.5 * HoleLight.y, 0.0, 1.0) * (1.0 - discAlpha);
                disc += mix(vec3(1.0, 0.45, 0.12), vec3(1.0, 0.92, 0.8), heat) * (0.35 + light) * a;
                discAlpha += a;
            }
        }
        side = nextSide;
        p = q;
        if (travelled >= sceneDistance) {
            blocked = true;
            break;
        }
    }

    vec3 background = scene;
    if (captured) {
        background = vec3(0.0);
    } else if (bending && !blocked) {
        // The scene seen along the bent ray, when that direction is still on screen.
        vec4 clip = HoleProjMat * vec4(p + v * 1000.0, 1.0);
        vec2 uv = clip.xy / clip.w * 0.5 + 0.5;
        if (clip.w > 0.0 && uv.x >= 0.0 && uv.x <= 1.0 && uv.y >= 0.0 && uv.y <= 1.0) {
            background = texture(SceneSampler, uv).rgb;
        }
    }
    float ring = blocked ? 0.0 : exp(-abs(nearest - horizon * PHOTON_RING) / (horizon * 0.15)) * light * 0.8;
    vec3 colour = background * (1.0 - discAlpha) + disc + vec3(1.0, 0.8, 0.55) * ring;
    fragColor = vec4(mix(scene, colour, clamp(HoleLight.z * 4.0, 0.0, 1.0)), 1.0);
}
