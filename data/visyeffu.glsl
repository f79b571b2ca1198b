// Colour shader: a plasma of moving sine waves. viewport is set by the renderer.
#define PROCESSING_COLOR_SHADER

uniform float time;
uniform vec4 viewport;

varying vec4 vertColor;

void main() {
  vec2 p = (gl_FragCoord.xy - viewport.xy) / viewport.w * 8.0;
  float v = sin(p.x + time) + sin(p.y - time) + sin(length(p) + 2.0 * time);
  gl_FragColor = vec4(0.5 + 0.5 * sin(v + vec3(0.0, 2.0, 4.0)), 1.0) * vertColor;
}
