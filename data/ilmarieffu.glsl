// Colour shader: a colour gradient across the screen.
#define PROCESSING_COLOR_SHADER

uniform vec2 resolution;

varying vec4 vertColor;

void main() {
  vec2 p = gl_FragCoord.xy / resolution;
  gl_FragColor = vec4(p.x, p.y, 1.0 - p.x, 1.0) * vertColor;
}
