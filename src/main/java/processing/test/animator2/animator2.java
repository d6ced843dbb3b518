package processing.test.animator2;

import apwidgets.APMediaPlayer;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PImage;
import processing.data.XML;

/**************************************************************
* main class
*
***************************************************************/
public class animator2 extends PApplet { 
	int android = 1;

	final int 		nGestures = 500;
	final int 		minMove = 3;
	int 			animate = -1;  //jatkuva liike
	int 			record = -1;   //nauhoitustila
	int 			play = 1;      //toisto tila
	int 			zoom = -1;     //zoomaus
	XML 			xml;
	int				recordStartTime=0;
	int				playStartTime=0;
	int				recordTimer=0;
	int				playTimer=0;
	int				currentMotionEvent=0;
	int				currentKey=0;
	int				currentMouseX=0;
	int				currentMouseY=0;
	int				currentColor=1;
	int				dumping=-1;
	boolean			mouseDown=false;
	boolean 		cleared=false;
	float			scroll_x=0;
	int				currentscreen=0;
	int 			frame=0;
	float           dumpProgress=0;
	PImage 			logo;
	float 			dumpstart=0;
	PImage 			bg1;
	PImage 			titles1;
	PImage 			watercolor;
	float 			bg_x;
	float 			bg_y;
	int				firstplay=0;
	APMediaPlayer player;

	Polygon tempP;						//odottaa gestureArrayssa
	Gesture []gestureArray;				//muodot
	float [] gestureRotation;		
	int currentGestureID;   //nykyinen muoto
		
	ArrayList<MotionEvent> motionEvents; 
	
	int []tmpXp;		//base polygon x coordinates
	int []tmpYp;		//base polygon y coordinates

	/**************************************************************
	* load scene 
	*
	***************************************************************/
	public void loadEvents(String fileName) {
		motionEvents.clear();
		xml = loadXML(fileName);
		XML[] events = xml.getChildren("MotionEvent");
		if (events.length > 0) {
			for (int i = 0; i < events.length; i++) {
				String content = events[i].getContent();
				String[] list = content.split(",");
				// Each event is the text "type,ex,ey,keycode,timestamp", the same format the 'x'
				// key writes. A line with fewer than five integers throws.
				MotionEvent me = new MotionEvent(Integer.parseInt(list[0]),Integer.parseInt(list[1]),Integer.parseInt(list[2]),Integer.parseInt(list[3]),Integer.parseInt(list[4]));
				motionEvents.add(me);
			}
		}
		//nollaa animaatio alkuun
		clearGestures();
		currentMotionEvent=0;
	}

	/**************************************************************
	* setup
	*
	***************************************************************/
	public void setup() {
		orientation(LANDSCAPE);
		
		motionEvents = new ArrayList<MotionEvent>();

		currentGestureID=0;
		gestureArray = new Gesture[nGestures];
		gestureRotation = new float[nGestures];

		//luodaan animaatiot
		for (int i = 0; i < nGestures; i++) 
		{
			 // Each gesture keeps the window size it was made with; compile wraps coordinates with
			 // it.
			 gestureArray[i] = new Gesture(width, height);
			 gestureRotation[i]=0;
		}

		clearGestures();

		loadEvents("demo.xml");
		
		if (android == 1) {
			player = new APMediaPlayer(this); //create new MediaPlayer
			player.setMediaFile("music.mp3"); //point to a file in your processing sketch data folder
		}

		bg1 = loadImage("bg1.jpg");   
		titles1 = loadImage("titles1.jpg");
		watercolor = loadImage("watercolor.jpg");


		print("foo1");

		background(0,0,0); 
		noStroke();

		print("foo2");
	



		fill(0,255,0);

		print("foo3");
	}

	public void stop(){
		super.stop();
	}

	public void drawBG() {
		imageMode(CORNER);
		
		// The background drifts on a circle of radius width/256 (5 pixels at 1280) with a period
		// of 2π seconds.
		bg_x = cos(millis()*0.001f)*width/256.0f;
		bg_y = sin(millis()*0.001f)*width/256.0f;
		if (currentscreen>=0 && currentscreen <=2) {
			// Low alpha with no background clear each frame lets images build up slowly into a
			// blurred trail.
			tint(255,2);
			image(watercolor,bg_x,bg_y);
		}

		tint(255, 5+cos(millis()*0.1f)*2);
		
		// This scale stays in effect for the rest of the frame. The scale(0.5f) in renderGesture
		// brings gesture coordinates back to screen pixels.
		scale(2.0f);
		switch (currentscreen) {
			case 0:
				image(bg1,bg_x-scroll_x,bg_y);
				break;
			case 1:
				image(bg1,bg_x-scroll_x,bg_y);
				break;
			case 2:
				image(bg1,bg_x-scroll_x,bg_y);
				break;
			case 3:
				image(titles1,bg_x,bg_y);
				break;
			case 4:
				image(titles1,bg_x,bg_y);
				break;
			case 5:	
				image(titles1,bg_x,bg_y);
				break;
		}

		// This tint remains set for any image drawn later in the frame.
		tint(255,245);
	}

	public void onStop() {
		if (android == 1) {
			super.onStop();
			// player is null unless android is 1.
			if(player != null) {
				player.pause();
				player.release();
			}
		}
	}

	public void onDestroy() {
	  if (android == 1) {
		  super.onDestroy();
		  if(player != null){
		    player.release();
		  }
  	  }
	}

	/**************************************************************
	* main draw loop
	*
	***************************************************************/
	public void draw() {
		// The music is started and the playback clock is set only on the first frame, so demo.xml
		// replays in time with the track.
		if (firstplay==0) {
			if (android == 1) {
				player.start(); //start from beginning
				player.setLooping(false); //don't loop when track has finished
				player.setVolume(1.0f, 1.0f); //set volume (0.0 - 1.0)				
			}
			playStartTime=millis();
		}
		firstplay=1;

		frame++;
		drawBG();

		// playTimer, time since start of playback
		playTimer=millis()-playStartTime;
		
		// recordTimer, time since start of recording
		recordTimer=millis()-recordStartTime;
		
		//handle motionEvents
		// Playback
		if (play==1) {
			if (currentMotionEvent<motionEvents.size()) {
				MotionEvent me=motionEvents.get(currentMotionEvent);
				// At most one due event is handled per frame, so a burst recorded faster than the
				// frame rate is replayed late. Events must be in timestamp order, because they are
				// read one after another.
				if (playTimer>=me.timestamp) {
					currentMotionEvent++;
					//touch event handling
					switch (me.type) {
						case 0: //key pressed
							keyPressedHandler(me.keycode);
							break;
						case 1: //mouse pressed
							mousePressedHandler(me.ex,me.ey);
							break;
						case 2: //mouse dragged
							mouseDraggedHandler(me.ex,me.ey);
							break;
						case 3:
							currentscreen = me.keycode;
							loadPic();
							break;
						case 4:
							currentColor = me.keycode;
							break;
						case 5: //release
							mouseReleasedHandler();
							break;
					}
				}
			}
		}
		// When the list runs out, playback turns itself off and rewinds. An empty list ends
		// playback on the first frame.
		if ((play==1) && (currentMotionEvent>=motionEvents.size())) {
			play=-1;
			currentMotionEvent=0;
			playTimer=0;
		}
		
		// animate gestures
		updateGeometry();

		
		// for all gestures
		noStroke();
		for (int i=0;i<nGestures;i++) {
			pushMatrix();

			translate(bg_x,bg_y);

			translate(bg_x,bg_y);

			if (dumping==1) {
				// dumpProgress reaches 1.0 after 100000 ms (100 s) of dumping and is then held there.
				dumpProgress=(millis()-dumpstart)*0.00001f;
				if (dumpProgress>=1.0f) dumpProgress=1.0f;
	
				// draw many layers of each gesture
				for (float a=10;a<140;a+=10) {
					// animate the matrix
					translate(width/2,height/2);
					rotate(dumpProgress*a*0.1f);
					rotateX(dumpProgress*0.1f*45.0f);
	
					translate(-width/2,-height/2);
					translate(0,0,50*dumpProgress*a*0.01f);
				
					// render this layer of this gesture
					renderGesture(gestureArray[i], width, height,a);
				}
			} else {
				for (float a=10;a<140;a+=10) {
					// animate the matrix
					translate(width/2,height/2);
	
					translate(-width/2,-height/2);
					translate(0,0,1*a*0.01f);
				
					// render this layer of this gesture
					renderGesture(gestureArray[i], width, height,a);
				}
			}
			
			popMatrix();
		}
	}

	public void loadPic() {
		if (currentscreen==0) bg1 = loadImage("bg1.jpg");   
		if (currentscreen==1) bg1 = loadImage("bg2.jpg");   
		if (currentscreen==2) bg1 = loadImage("bg3.jpg");   
		if (currentscreen==3) titles1 = loadImage("titles1.jpg");   
		if (currentscreen==4) titles1 = loadImage("titles2.jpg");   
		if (currentscreen==5) titles1 = loadImage("titles3.jpg");   
		
	}


	public void showhelp() { 
	} 
	

	/**************************************************************
	* mouse handler
	*
	***************************************************************/
	public void mousePressed() {
		mousePressedHandler(mouseX, mouseY);
	}
	public void mouseReleased() {
		mouseReleasedHandler();
	}

	public void mouseReleasedHandler() {
		mouseDown=false;
		
		
		if (record==1) {
			MotionEvent me = new MotionEvent(5,0,0,recordTimer);
			motionEvents.add(me);
		}
		
		// Gestures form a ring of 500 slots; once it wraps around, the oldest gesture is reused.
		currentGestureID=(currentGestureID+1)%nGestures;
	}

	public void mousePressedHandler(int mx, int my) {
		mouseDown=true;

		if (record==1) {
			MotionEvent me = new MotionEvent(1,mx,my,recordTimer);
			motionEvents.add(me);
		}


		// update the gesture rotation rate
		gestureRotation[currentGestureID]=0.0f;

		if (currentGestureID>=0) {
			gestureArray[currentGestureID].compile();
		}

		Gesture G = gestureArray[currentGestureID];
		// Reuse of a slot resets points, thickness and polygons before the first point is added.
		G.clear();
		G.clearPolys();
		G.addPoint(mx, my, currentColor);
		
	}
	public void mouseDragged() {
		mouseDraggedHandler(mouseX, mouseY);
	}
	public void mouseDraggedHandler(int mx, int my) {
		mouseDown=true;

		if (record==1) {
			MotionEvent me = new MotionEvent(2,mx,my,recordTimer);
			motionEvents.add(me);
		}

		// only record path if mouse has moved significantly
		if (currentGestureID>=0) {
			Gesture G = gestureArray[currentGestureID];
			if(G.distToLast(mx, my) > minMove)
			{
				// add this mouse location to path
				G.addPoint(mx, my, currentColor);

				// smooth the path
				G.smooth();

				// tesselate to polygons
				G.compile();
			}
		}
	}
	
	public void keyPressed() {
		keyPressedHandler(key);
	}

	public void keyPressedHandler(int kk) {
		// thickness
		if ( (kk == '+') || (kk == '=') ) 
		{
                	if (currentGestureID>=0) 
			{
				float th = gestureArray[currentGestureID].thickness;
				// Thickness moves in steps of 4 and stays between 2 and 96.
				th = min(96.0f, th + 4.0f);

				gestureArray[currentGestureID].thickness = th;
				gestureArray[currentGestureID].compile();
			}
		}
		else if ( kk == '-' ) 
		{
			if (currentGestureID>=0) 
			{
				float th = gestureArray[currentGestureID].thickness;
				th = max(2.0f, th - 4.0f);

				gestureArray[currentGestureID].thickness = th;
				gestureArray[currentGestureID].compile();
			}
		}
		else if (kk == ' ') {
			background(255,255,255,32);
			showhelp();
			if ((play==1) && (record==-1)) {
				fill(0,255,0);
				noStroke();
				ellipse(width-16,16,8,8);
			}
			if ((record==1) && (play==-1)) {
				fill(255,0,0);
				noStroke();
				ellipse(width-16,16,8,8);
			}
		}
		else if ((kk=='s')) {
			clearGestures();
		}
		else if ((kk=='x')) {
			if (motionEvents.size()!=0) {
				// The events of earlier saves or of the loaded file are removed first, so the
				// document holds each event of this session once.
				XML[] oldchildren=xml.getChildren("MotionEvent");
				for (int i=0;i<oldchildren.length;i++) xml.removeChild(oldchildren[i]);
				println("foo1");
				for (int i=0;i<motionEvents.size();i++) {
					println("foo3");
					MotionEvent me=motionEvents.get(i);
					println("foo4");
					XML newchild=xml.addChild("MotionEvent");
					println("foo5");
					
					String str=""+me.type+","+me.ex+","+me.ey+","+me.keycode+","+me.timestamp;
					println("foo6");
					newchild.setContent(str);
				}
				println("foo2");
				saveXML(xml,"scratch.xml");
				println("foo3");
			}
			return;
		}
		else if ((kk=='a')) {
			animate=-animate;
		} else if ((kk=='r')) {
			record=-record;
			if (record==-1) {
				currentMotionEvent=0;
				animate=-1;
				play=-1;
				playTimer=0;
				background(255,255,255,255);
				showhelp();
			}
			if (record==1) {
				recordStartTime=millis();
				motionEvents.clear();
				clearGestures();
				background(255,255,255,255);
				fill(255,0,0);
				noStroke();
				ellipse(width-16,16,8,8);
				currentMotionEvent=0;
				animate=-1;
				play=-1;
				dumping=-1;
				zoom=-1;
				playTimer=0;
				recordTimer=0;
				scroll_x=0;	
				
				// Screen and colour are stored first at time 0, so playback starts from the same
				// state.
				MotionEvent me = new MotionEvent(3,currentscreen,recordTimer);
				motionEvents.add(me);
				
				MotionEvent me2 = new MotionEvent(4,currentColor,recordTimer);
				motionEvents.add(me2);
				
				return;
			}			
		} else if ((kk=='z')) {
			zoom=-zoom;
		} else if (kk=='p') {
			record=-1;
			play=-play;
			playTimer=0;
			if (play==1) {
				currentMotionEvent=0;
				animate=-1;	
				clearGestures();
				background(255,255,255,255);
				fill(0,255,0);
				noStroke();
				ellipse(width-16,16,8,8);
				scroll_x=0;
				playStartTime=millis();
				return;
			}
			fill(255,255,255);
			noStroke();
			ellipse(width-16,16,10,10);
			return;
		} else if (kk=='d') {
			dumping=-dumping;
			if (dumping==1) {
				dumpProgress=0;
				dumpstart=millis();
			}
		} else if ((kk>='1') && (kk<='9')) {
			currentColor=kk-'0';
		} else if ((kk=='v')) {
			currentColor=-1;
		} else if ((kk=='q')) {
			currentColor=10;
		} else if ((kk=='i')) {
			currentscreen=currentscreen-1;
			clearGestures();
			background(255,255,255,32);
			scroll_x=0;	
			// The clamp runs before loadPic, so loadPic only ever sees screens 0 to 5.
			if (currentscreen<0) {
				currentscreen=0;
			}
			loadPic();
		} else if ((kk=='k')) {
			currentscreen=currentscreen+1;
			clearGestures();
			background(255,255,255,32);
			scroll_x=0;	
			if (currentscreen>5) {
				currentscreen=5;
			}
			loadPic();
		} else if ((kk=='j')) {
			scroll_x=scroll_x-20;
		} else if ((kk=='l')) {
			scroll_x=scroll_x+20;
		}
		// Every key that reaches this point is recorded, including ones with no effect. Branches
		// that return earlier are not recorded.
		if (record==1) {
			MotionEvent me = new MotionEvent(0,kk,recordTimer);
			motionEvents.add(me);
		}
	}

	public boolean sketchFullScreen()
	{
		return true;
	}

	// draw the current gesture with a certain depth value 'a'
	public void renderGesture(Gesture gesture, int w, int h, float a)
	{
		if (gesture.exists)
		{
			if (gesture.nPolys>0)
			{
				Polygon[] polygons = gesture.polygons;
				int[] crosses = gesture.crosses;


				// The whole gesture takes the colour of its first point.
				int myColor = gesture.colors[0];


				// aa ranges from 0 to 2, so channels can go past 255 and are clamped by
				// Processing.
				float aa = 1.0f + cos(millis()*0.001f+a);

				if (myColor==0) {
					// darkgreen
					fill(0,aa*148, aa*118,a);
				} else if (myColor==1) {
					// lightblue
					fill(aa*75, aa*183, aa*255,a);
				} else if (myColor==2) {
					// dark blue
					fill(0, aa*17, aa*204,a);
				} else if (myColor==3) {
					// light brown
					fill(aa*217, aa*181, aa*158,a);
				} else if (myColor==4) {
					// green
					fill(aa*181, aa*255, aa*96,a);
				} else if (myColor==5) {
					// pink
					fill(aa*170, 0, aa*153,a);
				} else if (myColor==6) {
					// cyan
					fill(aa*30, aa*252, aa*252,a);
				} else if (myColor==7) {
					// yellow
					fill(aa*249, aa*246, aa*37,a);
				} else if (myColor==8) {
					// red
					fill(aa*249, aa*37, aa*51,a);
				} else if (myColor==9) {
					// white
					fill(aa*255, aa*255, aa*255,a);							
				} else if(myColor==-1) {
					fill(255,255,255,a);
				} else if(myColor==10) {
					fill(0,0,0,a);
				}

				pushMatrix();
			
				// The 0.5 cancels the 2.0 scale set in drawBG.
				scale(0.5f);
				if (zoom==1) {
					translate(width/2,height/2);
					scale(1.2f+cos(millis()*0.001f+a)*0.9f);
					rotateY(millis()*0.0001f+a);
					translate(-width/2,-height/2);
				}

				beginShape(QUADS);

				int gnp = gesture.nPolys;
				for (int i=0;i<gnp;i++)
				{
					Polygon p = polygons[i];
					int[] xpts = p.xpoints;
					int[] ypts = p.ypoints;

					// the four vertices of the poly
					vertex( xpts[0], ypts[0]);
					vertex( xpts[1], ypts[1]);
					vertex( xpts[2], ypts[2]);
					vertex( xpts[3], ypts[3]);

					// cross borders?
					int cr = crosses[i];

					// In Java + binds tighter than &, so this test is cr & 3 (left or right flag)
					// and the next is cr & 12 (top or bottom flag).
					if (cr>0)
					{
						// yes, add border vertices before and after current poly
						//   to visually wrap the edges in space
						if((cr & 1+2) > 0)
						{
							vertex( xpts[0]+w, ypts[0]);
							vertex( xpts[1]+w, ypts[1]);
							vertex( xpts[2]+w, ypts[2]);
							vertex( xpts[3]+w, ypts[3]);

							vertex( xpts[0]-w, ypts[0]);
							vertex( xpts[1]-w, ypts[1]);
							vertex( xpts[2]-w, ypts[2]);
							vertex( xpts[3]-w, ypts[3]);
						}


						if((cr & 4+8) > 0)
						{
							vertex( xpts[0], ypts[0]+h);
							vertex( xpts[1], ypts[1]+h);
							vertex( xpts[2], ypts[2]+h);
							vertex( xpts[3], ypts[3]+h);

							vertex( xpts[0], ypts[0]-h);
							vertex( xpts[1], ypts[1]-h);
							vertex( xpts[2], ypts[2]-h);
							vertex( xpts[3], ypts[3]-h);
						}
					}



				}
				endShape();

				popMatrix();
			}
		}
	}

	/**
	 * Advance gestures by propagating all points forward 
	 * by one step and set first point to the one before 
	 * the last one
	 */
	public void updateGeometry()
	{
		
		for (int g=0;g<nGestures;g++)
		{
			Gesture G = gestureArray[g];
			// The gesture being drawn is skipped so it does not move under the finger.
			if(G.exists && (g != currentGestureID) && (animate==1))
			{	
				advanceGesture(G);
			}
		}
	}

	// circularly move forward the points of one gesture
	public void advanceGesture(Gesture gesture)
	{
		if (gesture.exists)
		{

			int nPts = gesture.nPoints;
			int nPts1 = nPts-1;


			float jx = gesture.jumpDx;
			float jy = gesture.jumpDy;

			// The new first point is the previous last point shifted back by the stroke's
			// start-to-end offset. Repeating this makes the shape crawl across the screen by that
			// offset.
			if (nPts>0) {
				Vec3f[] path = gesture.path;

				// move other points
				for (int i=nPts1;i>0;--i) {
					// The loop runs from the end toward the start so each point is copied before
					// it is overwritten. Pressure p and colour c stay with their index.
					path[i].x = path[i-1].x;
					path[i].y = path[i-1].y;
				}
		
	
				// circular, position last point
				path[0].x = path[nPts1].x - jx;
				path[0].y = path[nPts1].y - jy;

				gesture.compile();
			}
		}
	} 

	// remove all points from all gestures
	public void clearGestures()
	{
		for (int g=0;g<nGestures;g++)
		{
			gestureArray[g].clear();
		}
	}

	@SuppressWarnings("unused")
	public int sketchWidth() { 
		if (android == 1) {
			return 1280;
		} else {
			return 1280;
		}
		
	}
	@SuppressWarnings("unused")
	public int sketchHeight() { 
		if (android == 1) {
			return 720;
		} else {
			return 720;
		}
	}
	public String sketchRenderer() { return "processing.opengl.PGraphics3D"; }
	
	/**************************************************************
	* Vec3f class
	* 
	*
	***************************************************************/
	class Vec3f {
		float p, x, y;
		int c;
		Vec3f() { set(0,0,0); c=0; }
		Vec3f(float ix, float iy, float ip) { set(ix,iy,ip); c=0; }


		/**
		 * This overload resets the colour to 0. Use the four-argument one to keep a colour.
		 */
		void set(float ix, float iy, float ip) {
			x = ix; y = iy; p = ip;
			c=0;
		}

		void set(float ix, float iy, float ip, int ic) {
			x = ix; y = iy; p = ip;
			c=ic;
		}
	}

	/**************************************************************
	* Polygon class
	* 
	***************************************************************/
	class Polygon {
		public int xpoints[];
		public int ypoints[];
		public int npoints;

		public Polygon() {
			xpoints = new int[4];
			ypoints = new int[4];
		}

		public Polygon(int xpoints[], int ypoints[], int npoints) {
			// Only the first npoints entries are copied.
			this.xpoints = new int[npoints];
			this.ypoints = new int[npoints];
			for (int i=0;i<npoints;i++)
			{
				this.xpoints[i] = xpoints[i];
				this.ypoints[i] = ypoints[i];
			}
			this.npoints=npoints;
		}
	}



	/**************************************************************
	* MotionEvent class
	* 
	* 
	***************************************************************/
    class MotionEvent {
		/**
		 * Types are 0 key, 1 press, 2 drag, 3 screen, 4 colour and 5 release.
		 */
		int type;
		int ex;
		int ey;
		int keycode;
		int timestamp;
		MotionEvent(int t,int x,int y,int kk,int ts) {
			type=t;
			ex=x;
			ey=y;
			keycode=kk;
			timestamp=ts;
		}
		/**
		 * keycode is left at 0.
		 */
		MotionEvent(int t,int x,int y,int ts) {
			type=t;
			ex=x;
			ey=y;
			timestamp=ts;
		}
		/**
		 * ex and ey are left at 0.
		 */
		MotionEvent(int t,int k,int ts) {
			type=t;
			keycode=k;
			timestamp=ts;
		}
    }





	/**************************************************************
	* Gesture class
	* 
	* this represents one gesture
	***************************************************************/
	class Gesture
	{
		int c;
		float damp = 5.0f;
		float dampInv =  1.0f/damp;
		float damp1 = damp-1;
		

		float INIT_TH = 5;
		float thickness = INIT_TH;

		int w, h;

		//
		// array containing path
		//
		Vec3f[] path;

		Polygon[] polygons;	// array containing the polygons
		int[] colors;		// array containing the poly colors
		int[] crosses;		// border crossing flags per polygon
		int capacity;

		int nPoints;		
		int nPolys;	

		boolean exists;		// flag that is true if contains a gesture to recompile
		
		float jumpDx, jumpDy;

		//--------------------------------------------
		// constructor
		//--------------------------------------------
		Gesture(int mw, int mh)
		{
			w = mw;
			h = mh;

			//
			// array containing path
			//
			capacity = 600;
			path = new Vec3f[capacity];

			polygons = new Polygon[capacity];
			colors = new int[capacity];
			crosses = new int[capacity];

			for (int i=0; i < capacity; ++i) 
			{
				polygons[i]=new Polygon();
				polygons[i].npoints=4;

				path[i] = new Vec3f();

				crosses[i] = 0;
				colors[i] =0;
			}

			nPoints = 0;		
			nPolys = 0;	

			exists = false;		
			jumpDx=0;
			jumpDy=0;
		}


		//------------------------------------------------
		// clear gesture, reset nPoints to zero don't deallocate, reinstate thickness 
		//------------------------------------------------
		public void clear()
		{
			// nPolys is left as it is. renderGesture checks exists first, so the stale polygons
			// are not drawn.
			nPoints = 0;
			exists = false;
			thickness = INIT_TH;
		}




		//------------------------------------------------
		// clear gesture polygons, reset nPolys to zero, don't deallocate
		// should do when this gesture is reloaded with new vertices
		//------------------------------------------------
		public void clearPolys()
		{
			nPolys = 0;
		}



		//--------------------------------------------------
		// add a point to the path
		//--------------------------------------------------
		public void addPoint(float x, float y, int color)
		{
			if (nPoints < capacity)		// check array capacity limit
			{
				float v = distToLast(x,y);		// elastic model

				// The 1.1 is applied after damping and stored, so it feeds the next call. The
				// first point uses distance 30, which gives a speed term of 0 and a pressure of
				// 0.02/5 × 1.1 = 0.0044.
				float p = getPressureFromVelocity(v)*1.1f;	// pressure model


				colors[nPoints] = color;


				path[nPoints++].set(x,y,p,color);	// add point to array


				// set the jump offset
				if (nPoints>1)
				{
					// exists is set only once a second point arrives, since compile needs two
					// points to get a direction.
					exists = true;


					// The start-to-end offset used by advanceGesture to place the wrapped point.
					jumpDx = path[nPoints-1].x - path[0].x;
					jumpDy = path[nPoints-1].y - path[0].y;
				}
			}		
		} 


		//-------------------------------------------------------------------
		// get next distance score 0 -> 1.0f  calculated from velocity 
		//-------------------------------------------------------------------
		public float getPressureFromVelocity(float v)
		{
			float p = nPoints>0? path[nPoints-1].p: 0;
			float vMax = 18;
			float aux = max(0,1 - (v/vMax));

			// Damped average: the new value is (0.02 + speed term + 4 × previous pressure) / 5.
			// Fast moves of 18 pixels or more add nothing to the speed term.
			aux = .02f + aux + damp1 * p;

			return dampInv * aux;
		}


		//-------------------------------------------------------------------
		// set the pressures as a smooth function
		//-------------------------------------------------------------------
		public void setPressures()
		{
			
			float t, u, pressure;
		// assign a nice curve
			t = 0;
			// One full cosine cycle over the path gives |sin(t/2)|: 0 at both ends and 1 at the
			// middle point.
			u = (1.0f/(nPoints-1))*TWO_PI;
			
			for (int i = 0; i < nPoints; i++)
			{
				pressure = sqrt((1 - cos(t)) * .5f);
				path[i].p = pressure;
				t += u;
			}
		}


		//-------------------------------------------------------------------
		// get distance to last point in this gesture
		//-------------------------------------------------------------------
		public float distToLast(float ix, float iy)
		{
			float v;
			float dx, dy;
			if (nPoints>0) 
			{
				Vec3f v3= path[nPoints-1];
				dx = v3.x-ix;
				dy = v3.y-iy;
				v = mag(dx,dy);
			}
			else
			{
				// 30 is above both vMax (18) and minMove (3), so the first drag into an empty
				// gesture is always added and starts with a speed term of 0.
				v = 30.0f; //<<<< what should we return here?
			}
			return v;
		}



		//--------------------------------------------------------------
		// compile the polygon vector before painting 
		//--------------------------------------------------------------
		public void compile()
		{
			// This needs at least two points, which is the condition for exists to become true in
			// addPoint. It produces nPoints-1 polygons.
			if (exists)
			{
				Vec3f p0, p1, p2;
				clearPolys();

				float dx, dy, co, si, mint, hp, ax, ay, bx, by;

				int LC = 20;
				int RC = w-LC;

				int TC = 20;
				int BC = h-TC;

				int nPathPoints = nPoints-1;
				int lastPolyIndex =  nPathPoints-1;

				float tapow = .4f;

				// The max(1,...) keeps the divisor positive for short paths, where nPathPoints-1
				// would be 0 or less.
				float npm1finv = 1.0f/max(1,nPathPoints-1);
				float taper = 1.0f;

				float radius0, radius1;
				

				

				p0 = path[0];
				p1 = path[1];

				// first pair of start points
				radius0 = p0.p * thickness;

				dx = p1.x-p0.x;
				dy = p1.y-p0.y;
	
				hp = sqrt(dx*dx+dy*dy); 
				
				co = radius0 * dx / hp;
				si = radius0 * dy / hp;

				// current point
				ax = p0.x-si;
				ay = p0.y+co;

				bx = p0.x+si;
				by = p0.y-co;


				float p1x,p1y;
				int axi, ayi; 
				int axid, ayid;
				int bxi, byi;
				float cx, cy;
				int cxi, cyi;
				float dxf, dyf;
				int dxi, dyi;
				int[] xpts, ypts;
				

				axi = 0;
				ayi =0;
				axid = 0;
				ayid = 0;

				mint = .618f;
				for (int i=1;i<nPathPoints;i++)
				{
					// The taper falls from near 1 to 0 along the stroke; e.g. nPoints=6 gives
					// nPathPoints=5 and npm1finv=0.25, so i=1 yields 0.75^0.4 ≈ 0.89 and i=4
					// yields 0.
					taper = pow((lastPolyIndex-i)*npm1finv,tapow);
				

	
					p0 = path[i-1];
					p1 = path[i];  
					p2 = path[i+1];

					p1x = p1.x;
					p1y = p1.y;


					// next pair of end points
					radius1 = max(mint, p1.p * taper * thickness);

					dx = p2.x-p0.x;
					dy = p2.y-p0.y;
		
					hp = sqrt(dx*dx+dy*dy);


					// When the neighbours on both sides coincide, hp stays 0 and co and si become
					// 0, so this pair of corners collapses onto the path point.
					if(hp != 0)
						hp = radius1 / hp;
					
					co = dx*hp;
					si = dy*hp;



					// make current into a full poly;
					axi = (int) ax;
					ayi = (int) ay;


					// Wraps the first corner's integer x into the screen width, e.g. with w=1280
					// an ax of 1300 gives axi=20 and one of -30 gives 1250.
					if (axi<0)
						axi = w-(-axi % w);
					else
						axi = axi % w;

					// The wrap offset (new minus raw, here -1280 or +1280) is added to all four
					// corners below, so the quad moves as one piece and keeps its shape instead of
					// being split across the edge.
					axid = axi - ((int) ax);


					if (ayi<0)
						ayi = h-(-ayi % h);
					else
						ayi = ayi % h;


					ayid = ayi - ((int) ay);


				//tesselate to polygon vertices

					Polygon apoly = polygons[nPolys++];


					//axi, ayi are starting point in the upper left

					//build ccw polygons
					//  a------b
					//  |      |
					//  d------c

					xpts = apoly.xpoints;
					ypts = apoly.ypoints;



					axi = (int)ax + axid;  // ax, ay
					ayi = (int)ay + ayid;
					xpts[0] = axi;
					ypts[0] = ayi;


					bxi = (int)bx + axid;
					byi = (int)by + ayid;
					xpts[1] = bxi;
					ypts[1] = byi;

					cx = p1x+si; 
					cy = p1y-co;

					cxi = (int)cx + axid;
					cyi = (int)cy + ayid;
					xpts[2] = cxi;
					ypts[2] = cyi;	

				
					dxf = p1x-si; 
					dyf = p1y+co;

					dxi = (int) dxf + axid;
					dyi = (int) dyf + ayid;

					xpts[3] = dxi;
					ypts[3] = dyi;

					// any corners intersect screen border?
					// calculate once before drawing the visible polygons
					crosses[nPolys-1] = 0;

					// Each flag is set when any corner lies within 20 pixels of that border;
					// renderGesture uses the flags to draw shifted copies so a stroke leaving one
					// side shows on the other.
					if ((axi <= LC) || (bxi <= LC )|| (cxi <= LC) || (dxi <= LC)) 
					{
						crosses[nPolys-1] |= 1;	// cross left border
					}

					if ((axi >= RC) || (bxi >= RC) || (cxi >= RC) || (dxi >= RC)) 
					{
						crosses[nPolys-1] |= 2;	// cross right border
					}

					if ((ayi <= TC) || (byi <= TC) || (cyi <= TC) || (dyi <= TC)) 
					{
						crosses[nPolys-1] |= 4;	// cross top border
					}

					if ((ayi >= BC ) || (byi >= BC) || (cyi >= BC) || (dyi >= BC)) 
					{
						crosses[nPolys-1] |= 8;	// cross bottom border
					}



					// The far edge (d, c) of this quad becomes the near edge (a, b) of the next
					// one, so neighbouring quads share corners without gaps.
					ax = dxf;
					ay = dyf; 
					bx = cx;
					by = cy;

				}



				// last single point
				p2 = path[nPathPoints];   


				Polygon apoly = polygons[nPolys++];
					
				xpts = apoly.xpoints;
				ypts = apoly.ypoints;
			
							
				// The closing polygon puts c and d both on the last path point, so the stroke ends
				// in a point. It takes the last quad's wrap offset and border flags.
				xpts[0] = (int) ax + axid;	ypts[0] = (int) ay + ayid;  // a
				xpts[1] = (int) bx + axid;	ypts[1] = (int) by + ayid; // b
				xpts[2] = (int) p2.x + axid;ypts[2] = (int) p2.y + ayid; // c
				xpts[3] = (int) p2.x + axid; ypts[3] = (int) p2.y + ayid;  // d
				crosses[nPolys-1] = (nPolys>1) ? crosses[nPolys-2] : 0;

			}
		}



		//--------------------------------------------------------------
		// smooth the path with a weighted neighbour average
		//--------------------------------------------------------------
		public void smooth()
		{
			int i = 1;
			Vec3f a, c, b;

			float smoothing = 18.0f;
			float smoothing1 = 1/(2+smoothing);

			int nPointsMinusTwo = nPoints-2;
			while (i< nPointsMinusTwo) 
			{
				a = path[i-1];
				c = path[i];
				b = path[i+1];

				// Weighted 1:18:1 average over 20. It runs in place, so a is already the smoothed
				// previous point. The first point and the last two points are never moved.
				c.x = (a.x + smoothing * c.x + b.x) * (smoothing1);
				c.y = (a.y + smoothing * c.y + b.y) * (smoothing1);

				i+=1;
			}
		}        
	}

}
