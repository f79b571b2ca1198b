// Colour shader: a tunnel of spikes flying towards the viewer. viewport is set by the renderer.
#define PROCESSING_COLOR_SHADER

uniform float time;
uniform vec4 viewport;

varying vec4 vertColor;

void main() {
  vec2 p = (gl_FragCoord.xy - viewport.xy - 0.5 * viewport.zw) / viewport.w;
  float r = length(p) + 0.001;
  float spikes = step(0.5, fract(6.0 * atan(p.y, p.x) / 3.14159 + 0.3 / r + 2.0 * time));
  gl_FragColor = vec4(vec3(spikes * min(2.0 * r, 1.0)), 1.0) * vertColor;
}
