/*
 * Plays an audio file through Minim and draws a timed sequence of outline-ellipse scenes, then
 * exits. Each frame of draw converts the milliseconds since setup finished into seconds (tim) and
 * runs every scene whose time window contains tim. Several scenes pull the shared size s toward a
 * target taken from sampled FFT bands, so overlapping scenes move s more than once per frame. The
 * FFT is advanced only at the end of draw, so each frame reads the spectrum computed on the
 * previous frame. Ball and Ball2 hold positions for two drifting particle scenes that draw moves
 * and wraps.
 */
import ddf.minim.AudioPlayer;
import ddf.minim.Minim;
import ddf.minim.analysis.BeatDetect;
import ddf.minim.analysis.FFT;

import processing.core.PApplet;

public class musiq extends PApplet {

  float f=0;
  /**
   * Shared pulse size: every audio-driven scene reads it and nudges it by a fixed step each frame.
   */
  float s=0;
  float tim=0;
  float tim2=0;
  float f1=0;
  /**
   * Set at the end of setup, so loading time is excluded from tim and scene timings follow
   * playback.
   */
  float starttime=0;
  int printTime=0; //set on key press to print the current time
  float by=0;
  /**
   * Lets by reset to -142 only on the first frame of each bass-impulse window.
   */
  int start=0;

  Minim minim;
  AudioPlayer jingle;
  FFT fft;
  BeatDetect beat;

  int BALLCOUNT = 500; 
  Ball[] balls;
  Ball2[] balls2;

public void settings()
{
  size(1280, 720, "processing.opengl.PGraphicsOpenGL");
}

public void setup()
{

  // we pass this to Minim so that it can load files from the data directory
  minim = new Minim(this);
  
  // specify that we want the audio buffers of the AudioPlayer
  // to be 1024 samples long because our FFT needs to have 
  // a power-of-two buffer size and this is a good size.
  jingle = minim.loadFile( "PaulWhitemanwithJohnnyHauser-GloomySunday.mp3", 1024 );

  // an FFT needs to know how 
  // long the audio buffers it will be analyzing are
  // and also needs to know 
  // the sample rate of the audio it is analyzing
  fft = new FFT( jingle.bufferSize(), jingle.sampleRate() );
  frameRate(60);
  
  balls = new Ball[BALLCOUNT];
  
  // Half the balls start 16 to 64 px from the left edge, the other half the same distance in from
  // width-65; width is only valid after settings.
  for (int i=0; i<BALLCOUNT/2; i++) 
    balls[i] = new Ball(15);
  for (int i=BALLCOUNT/2; i<BALLCOUNT; i++) 
    balls[i] = new Ball(width-65);
    
  balls2 = new Ball2[25];
  for (int i=0; i<25; i++)
    balls2[i] = new Ball2((int)random(15, height-15));
  
  jingle.play();
    beat = new BeatDetect();
    starttime=millis();
    println("start:"+starttime);
  
}

public void draw() {
  
  tim2=millis()-starttime;
  tim=tim2/1000;              //timer in seconds
  background(42+18*cos(millis()*0.0001f+(s*0.01f)));
 
 if(printTime==1)
 {
 	printTime=0;
 	println("----------------------------tim:"+tim);
 }
 
  if ( (tim>=0 && tim<11.1f) || (tim>=19.3f && tim<38.5f) )
  {
    stroke(192);
    strokeWeight(2);
    noFill();
    
    float average=0;
    // Sums bands 0, 5, ..., 255 times 3. If each band is 1, the target (sum/51)*15 is about 45.9,
    // and s moves 0.5 per frame toward it.
    for(int i=0; i< 256; i+=5)
    {
       average+=fft.getBand(i)*3;
    }
    
    if(((average/51)*15<s))
    s-=0.5f;
    else
    s+=0.5f;
    
    for (int i=0; i<(s/2); i++)
    {
      stroke(64+(i*3)+32*cos((millis()*0.01f)+i),64+128*cos((millis()*0.0009f)-(i*0.1f)));

      // Sways the centre of each ring by up to a quarter of the width; ring size grows with i
      // squared.
      float xoff=cos((s*0.01f)+(i*0.1f))*width/4.0f;
    ellipse((width/2 + xoff), height/2, s+(i*i), s+(i*i));
  }
  
  }
  
  if((tim>=12 && tim<45.6f) | (tim>190) )
  
  { 
    
    float average=0;
    for(int i=0; i< 256; i+=5)
    {
       average+=fft.getBand(i)*3;
    }
if(((average/51)*15<s))
    s-=0.5f;
    else
    s+=0.5f;
   
    // Brightens the grid stroke by 0.2 per frame until 16 s, about 48 levels at 60 fps.
    if(tim<16)
    f1+=0.2f;
    
    
   // A 25 by 15 grid of ellipses at 65 px spacing, sized by s.
   for (int i=0; i<25; i++)
    for (int u=0; u<15; u++)  
    { 

    
    stroke(42+f1,64+(128*cos((i*u*0.01f)+millis()*0.001f)));
    noFill();
    ellipse( 35+(i*65) , (15+(u*65)), (50+s)- u,(50+s)-i);
    
  }
  }
  
  if(tim>50 && tim<209)
  {
    for (int i=0; i<25; i++)
    {
      if(balls2[i].dir==0)
      stroke(66,constrain(balls2[i].ax,0,255));
      else
      stroke(66,255-constrain(balls2[i].ax*0.15f,0,255));
      
      // Fades by 28 alpha per second after 200 s, leaving 3 at 209 s.
      if(tim>200)
      stroke(66,255-((tim-200)*28));
      strokeWeight(3);
      ellipse(balls2[i].ax,balls2[i].ay,15+i,15+i);
      if(balls2[i].dir==0)
        balls2[i].ax+=abs(2*cos(millis()*0.001f*cos(i)));
      else
        balls2[i].ax-=abs(2*cos(millis()*0.001f*cos(i)));
        
      // Wrapping at either edge sets dir, so a ball keeps its new heading until it wraps again.
      if(balls2[i].ax>width+15)
      {
        balls2[i].ax=-15;
        balls2[i].dir=0;
      } 
      if(balls2[i].ax<-30)
      {
        balls2[i].ax=width+15;
        balls2[i].dir=1;
      }
   
    }
    
  //-----------------------------
    strokeWeight(2);
    

  // Adds 6 visible balls per second from 50 s, reaching all 500 near 133 s; from 180 s it drops by
  // 25 per second, down to 0 at 200 s.
  float count=(tim-50)*6;
  if(count>BALLCOUNT)
  count=BALLCOUNT;
  
     if(tim>180)
     count=BALLCOUNT-(tim-180)*25;
     if(count<0)
     count=0;

  for (int i=0; i<count; i++) {
    
    float se=(cos(millis()*0.001f+i))*32f;
    float sh=0;
    if(tim>150)
    sh=sin(millis()*0.001f+i)*(constrain((tim-150)*2,0,64));
    
    stroke(128,128-(se*4));
    ellipse(balls[i].ax+sh, balls[i].ay, se, se);
    if(balls[i].dir==0) balls[i].ay-=0.4f;
    else balls[i].ay+=0.4f;
    if(balls[i].ay<-15) balls[i].ay = height+15;
    if(balls[i].ay>height+15) balls[i].ay = -15;
    }
  
  }

  //-------------------------------------------------   
  // hit detector
  
  if( 
    (tim>57.5f && tim<67.7f) | 
    (tim>71.8f && tim<81.0f) |
    (tim>85.8f && tim<95.4f) |
    (tim>98.9f && tim<102.05f) |
    (tim>104.7f && tim<114.25f) |
    (tim>118.35f && tim<128.3f) |
    (tim>132.7f && tim<142.5f) |
    (tim>145.0f && tim<148.5f) 
    
    )
  {
    float average=0;
    for(int i=0; i< 256; i+=5)
    {
       average+=fft.getBand(i)*3;
    }
    
    // Reacts faster here than elsewhere: down by 3, up by 2 per frame.
    if(((average/51)*15<s))
    s-=3;
    else
    s+=2;
    
    // Stacks flat ellipses whose height grows by 12 px per band; alpha falls by 30 per band.
    for (int i=0; i<(s/8); i++)
    {
      stroke(192,255-(i*30));
      strokeWeight(1);

      ellipse( width/2, height/2, width/4, i*12 );
    }
  }
  else
  {
    // Between hit windows, redraws the ring scene with more rings (s/3).
    if(tim>57.5f)
    { 
    
    stroke(192);
    strokeWeight(2);
    noFill();
    
    float average=0;
    for(int i=0; i< 256; i+=5)
    {
       average+=fft.getBand(i)*3;
    }
    
    if(((average/51)*15<s))
    s-=0.5f;
    else
    s+=0.5f;
    
    for (int i=0; i<(s/3); i++)
    {
      stroke(64+(i*3)+32*cos((millis()*0.01f)+i),64+200*cos((millis()*0.0009f)-(i*0.1f)));

      float xoff=cos((s*0.01f)+(i*0.1f))*width/4.0f;
    ellipse((width/2 + xoff), height/2, s+(i*i), s+(i*i));
    
  }
  
    
    }
  }
  
  //bass impulse effect
  if  ( ((tim>68.7f && tim<73.0f) | (tim>82.7f && tim<87.0f) | (tim>96.9f && tim<101.0f) | (tim>115.5f && tim<120.0f) | (tim>129.7f && tim<134.0f) | (tim>143.5f && tim<148.0f) | (tim>176.3f && tim<181.0f) | (tim>189.0f && tim<194.0f) ) )
  { 
  
  if(start==0)
  by=-142;

  start=1;
  
  // by moves down 5 px per frame from -142; alpha 55+by stays 0 until by passes -55.
  stroke(75,constrain((55+by),0,255));
    by+=5f;
    
    ellipse( width/2+(64*cos(by*0.01f)), by, 285, 285);
  } 
  else
  start=0;
  
  if(tim>209.7f)
  exit();

  // Analyses the current mix buffer; the bands read in the next frame come from this call.
  fft.forward( jingle.mix );
}

@Override
public void dispose()
{
  // always close Minim audio classes when you are finished with them
  
  jingle.close();
  // always stop Minim before exiting
  minim.stop();
  // this closes the sketch
  super.dispose();
}

public void keyPressed()
{
  // Consumed and cleared on the next draw, so each press prints once.
  printTime=1;
  
}

// ----------------------------------------------------------

class Ball
{
	float ax, ay;
	int dir;
	
	Ball(int place) 
	{
	  ax = place + random(1, 50);
	  ay = random(1, height);
	  // Casting random(0,2) gives 0 or 1, meaning up or down in draw.
	  dir = (int) random(0,2);
	}
}

class Ball2
{
	float ax, ay;
	int dir;
	
	Ball2(int place) 
	{
	  // Starts between 0 and -25 px, at or just off the left edge.
	  ax = random(-25);
	  ay = place + random(1, 15);
	  dir = (int) random(0,2);
	}
}

// ----------------------------------------------------------

  static public void main(String[] args) 
  {
    PApplet.main( new String[] { "--present", "--window-color=#666666", "--stop-color=#cccccc", "musiq" });
  }
}
