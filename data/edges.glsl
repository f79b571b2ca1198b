// Texture shader: mixes the picture with its edges, which widen with the beat and pulse with time.
#define PROCESSING_TEXTURE_SHADER

uniform sampler2D texture;
uniform ivec2 resolution;
uniform float time;
uniform float beat;

varying vec4 vertColor;
varying vec4 vertTexCoord;

void main() {
  vec2 p = vertTexCoord.st;
  vec2 d = (1.0 + beat) / vec2(resolution);
  vec4 c = texture2D(texture, p);
  vec3 e = abs(texture2D(texture, p + vec2(d.x, 0.0)).rgb - texture2D(texture, p - vec2(d.x, 0.0)).rgb)
         + abs(texture2D(texture, p + vec2(0.0, d.y)).rgb - texture2D(texture, p - vec2(0.0, d.y)).rgb);
  gl_FragColor = vec4(mix(c.rgb, e, 0.5 + 0.5 * sin(time)), c.a) * vertColor;
}
