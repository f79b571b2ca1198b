// Texture shader: deforms the picture with a small wave, about two texels wide.
#define PROCESSING_TEXTURE_SHADER

uniform sampler2D texture;
uniform vec2 texOffset;

varying vec4 vertColor;
varying vec4 vertTexCoord;

void main() {
  vec2 p = vertTexCoord.st;
  p += 2.0 * texOffset * vec2(sin(p.y * 60.0), cos(p.x * 60.0));
  gl_FragColor = texture2D(texture, p) * vertColor;
}
