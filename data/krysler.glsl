// Colour shader: a turning crystal, the screen folded into mirrored facets.
#define PROCESSING_COLOR_SHADER

uniform float time;
uniform vec2 resolution;

varying vec4 vertColor;

void main() {
  vec2 p = (2.0 * gl_FragCoord.xy - resolution) / resolution.y;
  float a = abs(mod(atan(p.y, p.x) + 0.3 * time, 1.0472) - 0.5236);
  float facet = fract(length(p) * cos(a) * 4.0 - time);
  gl_FragColor = vec4(vec3(0.6, 0.8, 1.0) * facet, 1.0) * vertColor;
}
