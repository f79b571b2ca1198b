// Colour shader: rings that pulse out from the centre.
#define PROCESSING_COLOR_SHADER

uniform float time;
uniform vec2 resolution;

varying vec4 vertColor;

void main() {
  vec2 p = (2.0 * gl_FragCoord.xy - resolution) / resolution.y;
  float ring = 0.5 + 0.5 * sin(20.0 * length(p) - 4.0 * time);
  gl_FragColor = vec4(ring, ring * ring, 1.0 - ring, 1.0) * vertColor;
}
