/*
 * Plays a song through Minim and draws a full-screen demo whose part is picked each frame from the
 * song position in milliseconds, read through t(). setup() creates the buffers, loads images,
 * shaders and the track, then starts playback. Each frame, draw() handles held keys for seeking
 * and loop points, works out a beat level from an FFT of the current mix, then runs the part whose
 * time window holds the clock. Each part draws into the offscreen canvas, redraws the canvas into
 * itself for feedback trails, and copies it to the screen through the deform filter. stop()
 * releases the audio and exits.
 */
import ddf.minim.AudioPlayer;
import ddf.minim.Minim;
import ddf.minim.analysis.FFT;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PImage;
import processing.opengl.PShader;


public class sundown_demo extends PApplet {

Minim minim;
AudioPlayer song;
/**
 * Sized from the song's buffer in setup() and fed song.mix once per frame in draw().
 */
FFT fft;

/**
 * Switches between 1 and -1 on each introeffu() call before 38480 ms, choosing which screen shader
 * is used.
 */
int tick = 1; // efekteille

String DATAPATH = "../";

/**
 * setup() fills slots 0 to 17 from alpha_d1 to alpha_d18 and leaves slot 18 null; the scroller
 * reads slots 0 to 17.
 */
PImage d_t []= new PImage [19];
PImage s_t []= new PImage [5];

/**
 * Loop points in ms, set from the clock by the q and e keys and cast to int for setLoopPoints.
 */
float loopStart = 0;
float loopEnd = 0;
/**
 * Set by the digit keys and passed to song.loop() when l turns looping on.
 */
float loopCount = 0;

/**
 * pause and looping switch between -1 and 1, where 1 means on.
 */
int pause = -1;
int looping = -1;
/**
 * Track length in ms from the metadata; the credits end 1000 ms before it and stop() runs 400 ms
 * before it.
 */
int song_end = 0; //pituus

int WORK_OFFSET = 0;

PGraphics         pat;
PGraphics         canvas;
PShader           edges;
PShader           spiikkitunnel;
PShader           deform;
PShader           ilmarieffu;
PShader           visyeffu;
PShader           krysler;
PShader           vis;

//kuvat
PImage bilologo;
PImage kredits;
PImage summon;
/**
 * Song position in ms, the clock for every effect; returns 0 until setup() loads the song, so the
 * Dirline setup call gets 0.
 */
public float t()
{
  if(song != null)return song.position();
  else return 0;
}

//line efekti
 int dlc=64; //line count
 float beat = 0;

public boolean sketchFullScreen() {
    return true;
  }

/**
 * A moving point that steps along x on one draw() call and along y on the next, flipping direction
 * at the edges.
 */
class Dirline{
  float xpos,ypos,dx,dy;
  int tick = 1;
  float xdir=1,ydir=1;

  Dirline(float xpos,float ypos,float dx,float dy){
    this.xpos=xpos;this.ypos=ypos;this.dx=dx;this.dy=dy;tick=1;

  }

  /**
   * t is the line's index and t() is the song clock; the index offsets the swing phase and colour
   * so the lines differ.
   */
  public void draw(int t){

   float swing1 =  cos((t())*0.001f+t*16)*1;
   float swing2 =  sin((t())*0.001f+t*16)*1;

 pat.stroke(swing1*255,192*cos((t())+t)*t, tan((t()))*255,255*cos(t()*t*0.001f));

   pat.ellipse(xpos,ypos,50,50);

   if (tick==1) xpos+=swing1*xdir; else ypos+=swing2*ydir;
   tick=-tick;

    // Past an edge, a line still heading out turns back.
    if (xpos>width-16 && swing1*xdir>0) xdir=-xdir;
		if (ypos>height-16 && swing2*ydir>0) ydir=-ydir;
		if (xpos<16 && swing1*xdir<0) xdir=-xdir;
		if (ypos<16 && swing2*ydir<0) ydir=-ydir;



  }



}
/**
 * Filled in setup(); dlc sets both the array size and how many lines introeffu() draws.
 */
Dirline dl []= new Dirline[dlc];

  int demo_width = 0;
  int demo_height = 0;
/**
 * size() runs before the createGraphics calls, and the Dirline ring uses width and height, so it
 * must follow size().
 */
public void setup() {


  noCursor();

 demo_width = displayWidth;
 demo_height = displayHeight;
  size(demo_width,demo_height, P3D);

  canvas = createGraphics(demo_width,demo_height, P3D);

  pat = createGraphics(demo_width,demo_height,P3D);



  minim = new Minim(this);

canvas.smooth();
pat.smooth();

 // t runs from 1 to 18 to match the file numbers, stored at t-1.
 for(int t = 1;t<=18;t++) d_t[t-1] = loadImage(DATAPATH+ "alpha_d"+t+".png");
 s_t[0] = loadImage(DATAPATH+ "alpha_text2.png");
 s_t[1] = loadImage(DATAPATH+ "alpha_s1.png");
 s_t[2] = loadImage(DATAPATH+ "alpha_s2.png");
 s_t[3] = loadImage(DATAPATH+ "alpha_s3.png");
 s_t[4] = loadImage(DATAPATH+ "alpha_text1.png");


for(int t = 0;t <dlc;t++)
   {
  // Starts each line on a 64-pixel circle around the screen centre, at angle t*16 radians.
  dl[t] = new Dirline(width/2+cos(t*16)*64,height/2+sin(t*16)*64,cos(t*16*sin(t*32*cos(t()*0.1f+t))*32)*5,sin(t*16)*5);
   }


  canvas.noStroke();
  canvas.noFill();

noStroke();

 edges = loadShader(DATAPATH+ "edges.glsl");
 edges.set("resolution", width, height);

 deform = loadShader(DATAPATH+ "deform.glsl");

 spiikkitunnel = loadShader(DATAPATH+ "spiikkitunnel.glsl");

 ilmarieffu = loadShader(DATAPATH+ "ilmarieffu.glsl");
 ilmarieffu.set("resolution", (float) width, (float) height);

 visyeffu = loadShader(DATAPATH+ "visyeffu.glsl");

 krysler = loadShader(DATAPATH+ "krysler.glsl");
 krysler.set("resolution", (float) width, (float) height);


 vis = loadShader(DATAPATH+ "vis.glsl");
 vis.set("resolution", (float) width, (float) height);



 bilologo = loadImage(DATAPATH+ "bilotrip.png");
 summon = loadImage(DATAPATH+ "alpha_summon.png");
 kredits = loadImage(DATAPATH+ "kredits.png");


  song = minim.loadFile(DATAPATH+ "song.mp3");

  // Length in ms, the same unit as t() and the part windows.
  song_end = song.getMetaData().length();
println(song_end);
  song.play(WORK_OFFSET);

  fft = new FFT(song.bufferSize(), song.sampleRate());

background(255);
frameRate(60);

}


/**
 * Draws src as a textured quad centred at (mx,my), with half-width mw and half-height mh in pixels
 * of src. Passing canvas.width and canvas.height gives a quad twice the canvas size, so a scale of
 * 0.503 shows it at about 1.006 times full size, a slight zoom that turns into trails.
 */
public void drawpic(float mx,float my,float mw, float mh,PImage src)
{
 canvas.pushMatrix();
 canvas.translate(mx,my);
      canvas.beginShape();
      canvas.texture(src);
      canvas.vertex(-mw, -mh, 0, 0, 0);
      canvas.vertex(mw, -mh, 0, src.width, 0);
      canvas.vertex(mw, mh, 0, src.width, src.height);
      canvas.vertex(-mw,mh, 0, 0, src.height);
      canvas.endShape();
 canvas.popMatrix();
};

float camx=0;
float camy=0;
// kaikki piirto tapahtuu tassa
public void draw()
{
  // Keys are checked once per frame, so a held key repeats at 60 fps. Seeks add up while the key
  // is held. p and l flip once a press, in keyPressed().
  if (keyPressed) {
  if (key=='1') loopCount=1;
  if (key=='2') loopCount=2;
  if (key=='3') loopCount=3;
  if (key=='4') loopCount=4;
  if (key=='5') loopCount=5;
  if (key=='6') loopCount=6;
  if (key=='7') loopCount=7;
  if (key=='8') loopCount=8;
  if (key=='9') loopCount=9;

  if (key=='a') song.play(song.position()-250);
  if (key=='d') song.play(song.position()+250);
  if (key=='w') song.play(song.position()-1000);
  if (key=='s') song.play(song.position()+1000);

  if (key=='q') {
    loopStart = t();
    song.setLoopPoints((int)loopStart,(int)loopEnd);
  }
  if (key=='e')
  {
    loopEnd = t();
    song.setLoopPoints((int)loopStart,(int)loopEnd);
  }
  if (key=='f') recordFract();

  if (key=='r')
    song.rewind();
  if (key=='c')
  println("sync:"+ t());

 }

 // When a loop started by l has used up its repeats, pause and set the pause flag so p resumes
 // play.
 if (song.loopCount()==0 && looping==1)
    {
      looping=-1;
      song.pause();
      pause=1;
    }

 // The beat sums the lowest quarter of the bands and adds the previous frame's beat before
 // scaling, so it carries over between frames. With 512 bands, 128 are summed, then divided by
 // 2048 and multiplied by 0.3.
 fft.forward(song.mix);
 for(int i = 0; i < fft.specSize()/4; i++) beat += fft.getBand(i);
 beat/=fft.specSize()*4;
 beat*=0.3f;

 if (beat<0) beat = 0;

  // Each window is open at both ends, so at an exact boundary such as 57705, or at 0, no part
  // draws and the last image stays on screen.
  if(t() > 0 && t() < 57705)        //0
{
   introeffu();

}
 else if(t() > 57705 && t() < 76733)        //0
 {
   introeffu();

 }

 else if(t() > 76733 && t() < 115588)       //1
 {
    canvas.beginDraw();
    cls();


    canvas.translate(width/2,height/2);
    canvas.scale(0.503f+beat*0.05f+0.002f*cos(t()*0.001f+sin(t()*0.002f)));
    drawpic(0,0,canvas.width,canvas.height,canvas);
  if(t() < 96055)
    canvas.rotateY(cos(t()+0.01f)*0.001f);
  else
   canvas.rotateX(cos((t()+0.01f)*0.001f));
    canvas.translate(-width/2,-height/2);
    canvas.tint(255, 255);
    canvas.noStroke();
    // The negative time makes the visyeffu shader run with a falling time value.
    visyeffu.set("time",  -t() / 1000);

    canvas.shader(visyeffu);
    canvas.rect(0,0,width,height);

    canvas.endDraw();
    image (canvas, 0, 0, width, height);
    // Runs the deform shader over the whole screen after the canvas is copied.
    filter(deform);

 }
 else if(t()>115588 && t()<182650)    //2
  {
    canvas.beginDraw();
    cls();

    canvas.tint(252,254+cos(t()*0.001f)*5);

      spiikkitunnel.set("time", t() / 2000);

  	 canvas.shader(spiikkitunnel);
	 canvas.rect(0,0,width,height);

	 canvas.pushMatrix();
     canvas.translate(width/2,height/2);
    tint(255, 255);
    canvas.scale(0.5f+beat*0.05f+0.002f*cos(t()*0.001f+sin(t()*0.002f)));
    drawpic(0,0,canvas.width,canvas.height,canvas);
    canvas.rotateZ(cos(t()*0.001f));
    canvas.translate(-width/2,-height/2);
    canvas.popMatrix();

	 canvas.pushMatrix();
      updateintrocam();

	canvas.tint(200-cos(t()*0.001f)*30,250-cos(t()*0.002f)*30,250-cos(t()*0.001f)*30,255);
	 for(int t = 0; t < 18; t++)
	 {
	   // Each picture starts at width+(t+12)*width/4 and moves left by width/16*0.002 px per ms.
	   // At width 1920 the first picture starts at x 7680 and moves 0.24 px per ms, reaching the
	   // centre about 28000 ms into the part.
	   drawpic(width+(t+12)*(width/4)-((t()-115588)*((width/16)*0.002f)),(height/2)+(height/8*cos(t()*0.001f+t*0.5f)),width/16,height/8,d_t[t]);
	 }
	 canvas.popMatrix();
  // The logo joins the scroller for the last 9650 ms of this part.
  if(t() > 173000)
  {
    drawpic(width/2,height/2,width/2,height,bilologo);
  }
     canvas.endDraw();

    image (canvas, 0, 0, width, height);
    filter(deform);
  }
  else if(t() > 182650 && t() < 192154)
  {
   canvas.beginDraw();
   cls();
   canvas.tint(252,254+cos(t()*0.001f)*5);



     	 canvas.pushMatrix();
     canvas.translate(width/2,height/2);
    tint(255, 255);
    canvas.scale(0.5f+beat*0.05f+0.002f*cos(t()*0.001f+sin(t()*0.002f)));
    drawpic(0,0,canvas.width,canvas.height,canvas);
    canvas.rotateZ(cos(t()*0.001f));
    canvas.translate(-width/2,-height/2);
    canvas.popMatrix();

   drawpic(width/2,height/2,width/2,height,bilologo);
    canvas.endDraw();

       image (canvas, 0, 0, width, height);
    filter(deform);

  }
  else if(t() > 192154 && t() < 230700)
  {
   canvas.beginDraw();
   cls();

   krysler.set("time", t() / 1000);
   canvas.shader(krysler);
	 canvas.rect(0,0,width,height);

   canvas.tint(252,254+cos(t()*0.001f)*5);
   canvas.pushMatrix();
     canvas.translate(width/2,height/2);
    tint(220, 252+2*cos(t()*0.001f));
    canvas.scale(0.5f+beat*0.05f+0.002f*cos(t()*0.001f+sin(t()*0.002f)));
    drawpic(0,0,canvas.width,canvas.height,canvas);
    canvas.noStroke();
    canvas.rotateZ(cos(t()*0.001f));
    canvas.translate(-width/2,-height/2);
    canvas.popMatrix();
  // Each caption lasts 8000 ms. The part lasts at most 38545 ms, so caption runs 0 to 4 and stays
  // inside s_t's five slots.
  int caption =(int) ((t()-192154)/8000);

  // Captions 1 and 2 keep this half-width by quarter-height size; 0, 3 and 4 change it below.
  float pict_width = width/2;
  float pict_height = height/4;
  if(caption == 0)
   {
   pict_width = width/2;
   pict_height = height/16;
 }
    if(caption == 3)
   {
   pict_width = width/3;
   pict_height = height/2;
 }
    if(caption == 4)
   {
   pict_width = width/2;
   pict_height = height/14;
 }
  if(caption == 4)
   tint(255,255*cos(t()*0.001f),255*cos(t()*0.001f),255);
  drawpic(width/2,height/2,pict_width,pict_height,s_t[caption]);


     canvas.endDraw();

    image (canvas, 0, 0, width, height);
   filter(deform);
  }
  else if(t() > 230700 && t() < 249850)
  {
    canvas.beginDraw();
    cls();


    krysler.set("time", t() / 1000);
    canvas.shader(krysler);
	 canvas.rect(0,0,width,height);
   canvas.tint(252,254+cos(t()*0.001f)*5);
     	 canvas.pushMatrix();
     canvas.translate(width/2,height/2);
    tint(220, 214+2*cos(t()*0.001f));
    canvas.scale(0.5f+beat*0.05f+0.002f*cos(t()*0.001f+sin(t()*0.002f)));
    drawpic(0,0,canvas.width,canvas.height,canvas);
    canvas.noStroke();
    canvas.rotateZ(cos(t()+beat*1.1f)*0.01f);


  // Drawn after the translate to the centre, so a quad centred at 0,0 covers the screen centre,
  // tilted by the small beat rotation.
  drawpic(0,0,width,height,summon);


    canvas.translate(-width/2,-height/2);
    canvas.popMatrix();
    canvas.endDraw();
    image (canvas, 0, 0, width, height);
    filter(deform);
  }
  else if(t() > 249850 && t() < 269122)
  {
    canvas.beginDraw();
    cls();



    vis.set("time", t() / 1000);
    // vis fills the canvas, then a second rect is drawn with tint 52 at alpha 1.
    canvas.tint(1,10);
    canvas.shader(vis);
	 canvas.rect(0,0,width,height);
   canvas.tint(52,1);
   canvas.rect(0,0,width,height);

     	 canvas.pushMatrix();
     canvas.translate(width/2,height/2);
    tint(220, 214+2*cos(t()*0.001f));
    canvas.scale(0.7f+beat*0.05f+0.002f*cos(t()*0.001f+sin(t()*0.002f)));
    drawpic(0,0,canvas.width,canvas.height,canvas);
    canvas.noStroke();
    canvas.rotateZ(cos(t()*0.001f));
    canvas.translate(-width/2,-height/2);
    canvas.popMatrix();


    canvas.endDraw();
    image (canvas, 0, 0, width, height);
    edges.set("time", t() / 1000);
    edges.set("beat",  beat);
    shader(edges);
  filter(deform);
  }
  else if (t() > 269122 && t() < 288230)      //0
  {
   introeffu();
  }
  else if(t() > 288230 && t() < song_end-1000)       //last part kredits
  {
    canvas.beginDraw();
    cls();
    canvas.tint(252,254+cos(t()*0.001f)*5);


     	 canvas.pushMatrix();
     canvas.translate(width/2,height/2);
    tint(255, 255);
    canvas.scale(0.5f+beat*0.05f+0.002f*cos(t()*0.001f+sin(t()*0.002f)));
    drawpic(0,0,canvas.width,canvas.height,canvas);
    canvas.rotateZ(cos(t()*0.001f));
    canvas.translate(-width/2,-height/2);
    canvas.popMatrix();


    if(t() < song_end-2000)
    {
      drawpic(width/2,height/2,width/4,height/2,kredits);
    }

    canvas.endDraw();
    image (canvas, 0, 0, width, height);
    filter(deform);
  }

  // Checked after every part, so playback closes 400 ms before the track's end.
  if (t()>=song_end-400)
  {
   stop();
  }

}

/**
 * Alpha 1 barely covers the last frame, which leaves trails; the grey drops 1 level per 10000 ms,
 * giving 245 at 100000 ms.
 */
public void cls()
{
     canvas.background(255-(t()*0.0001f), 1);
}

public void updateintrocam()
{
}


/**
 * Intro part: two rotated feedback copies of the canvas, the Dirline ellipses in pat, then the
 * tunnel shader. The scale is 0.4+t*(0.0002-t*5e-11), about 0.6 at 1000 ms and 2.4 at 10000 ms.
 * The tint alpha is t*0.0007, which reaches 255 only near 364000 ms.
 */
public void introeffu()
{
     canvas.beginDraw();
     cls();


     	 canvas.pushMatrix();
     canvas.translate(width/2,height/2);
     canvas.scale(0.4f+t()*(0.0002f-t()*0.00000000005f));
     	 canvas.pushMatrix();
    canvas.rotateZ(cos(t()*0.00007f)*1);
    canvas.rotateX(cos(t()*0.00007f)*1);
    canvas.tint(cos(t())*244,t()*0.0007f);
    drawpic(0,0,canvas.width,canvas.height,canvas);

    if(t() < 57950)
      canvas.rotateZ(sin(t()*0.00007f)*1);
    else
  	   canvas.rotateY(sin(t()*0.0007f)*0.5f);
    drawpic(0,0,canvas.width,canvas.height,canvas);
    canvas.popMatrix();
    canvas.translate(-width/2,-height/2);
    canvas.tint(255, 255);
    canvas.noStroke();

       canvas.popMatrix();

    canvas.pushMatrix();
    // Nothing clears pat, so each frame's ellipses stay on it as trails.
    pat.beginDraw();
    pat.stroke(0);
    for(int i = 0;i<dlc;i++)
    {
      dl[i].draw(i);

    }
    pat.endDraw();
    canvas.popMatrix();

   spiikkitunnel.set("time", t() / 1000);
  	 canvas.shader(spiikkitunnel);
	 canvas.rect(0,0,width,height);

    canvas.endDraw();

	edges.set("time", t() / 1000);
    edges.set("beat",  beat);

	// The deform shader applies to image(pat); before 38480 ms, edges may replace it for the
	// canvas image.
	shader(deform);
	image(pat,0,0,width,height);
	// Before 38480 ms the edge shader replaces deform only on every other frame, because tick
	// flips each frame.
	if(t() < 38480)
   {
    if(tick == 1)shader(edges);
    tick = -tick;
   }
    image (canvas, 0, 0, width, height);
    filter(deform);



}
/**
 * Saves the screen as a numbered PNG; f is read as a held key, so it saves one file per frame
 * while down.
 */
public void recordFract()
{
  saveFrame("fract-####.png");
};

/**
 * Unlike the held keys in draw(), these run once per press.
 */
public void keyPressed() {
  if (keyCode == ESC) {
   stop();
  }
  if (key=='p')
  {
    pause=-pause;
    if (pause==1)
      song.pause();
    else
      song.play();
  }

  if (key=='l')
  {
    looping=-looping;
    if (looping==1)
      song.loop((int)loopCount);
  }
}
public void stop() {
  song.pause();
  song.close();
  minim.stop();

  super.stop();
  exit();
}


  /**
   * Puts the sketch class name ahead of any command-line arguments so PApplet.main knows which
   * class to start.
   */
  static public void main(String[] args) {
    String[] used_args = new String[] {
        "sundown_demo"
    };
    if (args != null) {
      PApplet.main(concat(used_args, args));
    } else {
      PApplet.main(used_args);
    }
  }
}
