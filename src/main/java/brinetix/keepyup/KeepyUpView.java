/*
 * A single custom View runs a ball-juggling game and its menu, options, leaderboard, help and
 * splash screens, with Var.STATE choosing which one is active. onDraw paints the current screen
 * and, in the two game states, calls moveBall once per frame before drawing; it then calls
 * invalidate, so drawing also drives the physics. onTouchEvent filters out repeated taps and maps
 * tap coordinates to actions for each state. Many actions set `selected` to light a button, then a
 * background thread waits 250 ms before acting. switchState cleans up after the old state, sets up
 * the new one, and only then stores it in Var.STATE, while settings, scores and tables are kept in
 * static fields on Var.
 */
package brinetix.keepyup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Random;

public class KeepyUpView extends View {

	/**
	 * State codes stored in Var.STATE. The menu's tap handler sets selected to 1, 2, 3, 4, 5 or 7,
	 * which match these codes exactly, so switchState(selected) opens the chosen screen;
	 * switchState ignores any code below 1.
	 */
	private final int STATE_SPLASH = 999;
	private final int STATE_GAME_FREE = 1;
	private final int STATE_GAME_TARGET = 2;
	private final int STATE_OPTIONS = 3;
	private final int STATE_LEADERBOARD = 4;
	private final int STATE_HELP = 5;
	private final int STATE_MENU = 6;
	private final int STATE_QUIT = 7;
	
	/**
	 * Number of the button drawn in its pressed look on the current screen; onDraw compares it
	 * with each button's number, and switchState sets it back to 0 so that no button is lit.
	 */
	private int selected = -1;
	/**
	 * Together these two flags pick one of four tables (local or online, free or target) to draw;
	 * entering options, help or leaderboard sets localLeaderboard to true.
	 */
	private boolean localLeaderboard = false;
	private boolean freeLeaderboard = true;
	/**
	 * While set, onDraw skips moveBall, so the ball freezes, and draws the pause overlay with its
	 * MENU and RESUME buttons.
	 */
	private boolean paused = false;
	private boolean nameEntry = false;
	
	/**
	 * Rotation of the ball bitmap in degrees, stepped each frame by moveBall according to xspeed
	 * and wrapped to 0 by onDraw once it reaches ±359.
	 */
	private int ballindex = 0;
	
	/**
	 * Top-left corner of the ball bitmap in view pixels; moveBall holds _x within 0..220, and _y
	 * equals Var.FLOOR_Y while the ball rests.
	 */
	public int _x = 0;
	public int _y = 0;
	public boolean clicked=false;
	/**
	 * Coordinates of the last tap that passed the debounce in onTouchEvent.
	 */
	public float clickx = 0;
	public float clicky = 0;
	
	private int score = 0;
	/**
	 * Time of the last accepted tap. Any non-release event within 250 ms of it is rejected, and
	 * 300 ms after it the touch lock is released.
	 */
	private long lastclick = 0;
	private boolean lockTouch = false;
	
	private Paint whiteFont = new Paint();
	private Paint blackFont = new Paint();
	private Paint leaderWhiteFont = new Paint();
	private Paint leaderRedFont = new Paint();
	private Paint optionsFont = new Paint();
	private Paint whiteChunky = new Paint();
	private Paint redChunky = new Paint();
	private Paint optionsChunky = new Paint();
	private Paint leaderChunky = new Paint();
	private Paint white_button = new Paint();
	private Paint green_button = new Paint();
	private Paint red_button = new Paint();
	private Paint shadowPaint = new Paint();
	
	private Bitmap shadow, grass, crowd, medal, naughty;
	private Bitmap splash, header, sky, submenu, leaderboard, keyboard;
	private Bitmap button_small_on, button_small_off, cross;
	private Bitmap button_large_on, button_large_off;
	private Bitmap pause_on, pause_off, areyousure;
	private Bitmap menu_ok_on, menu_ok_off, ball, game_logo;
	
	/**
	 * Vertical position of the keyboard bitmap: 485 when hidden, 165 when fully shown. It moves 20
	 * px per frame, so opening takes (485-165)/20 = 16 frames, and key taps are read only once it
	 * is exactly 165.
	 */
	private int keyboardPos = 485;
	
	/**
	 * Limits the whistle and vibration to one per drop; resetGravity clears it on the next kick.
	 */
	private boolean whistled = false;
	/**
	 * Set by checkNaughtyWord when Var.isNaughtyWord accepts the player name; while set, onDraw
	 * shows the naughty bitmap, and the next tap on the options screen only clears it.
	 */
	private boolean isNaughtyWord = false;
	
	private Typeface chunkyFont;
	private KeepyUpTarget target;
	
	/**
	 * gravity is added to yspeed each frame, bounce is the share of speed kept after hitting a
	 * wall or the floor, and drag multiplies both speeds each frame. All three are zeroed when the
	 * ball settles and restored by resetGravity.
	 */
	public float gravity;
	public float bounce;
	public float drag;
	public float xspeed;
	public float yspeed;
	
	/**
	 * Reused every frame to place and rotate the ball bitmap.
	 */
	private Matrix matrix = new Matrix();
	
	/**
	 * Text forms of the scores, rebuilt only when a score changes and drawn every frame in the
	 * game header.
	 */
	private String score_string = "0", highscore_string_free = "0", highscore_string_target = "0";
	
	/**
	 * Values for drawButton's size flag: true selects the small button bitmaps, false the large
	 * ones.
	 */
	private static final boolean BUTTON_LARGE = false;
	private static final boolean BUTTON_SMALL = true;

	/**
	 * Every constructor ends by calling init, so the view is set up the same way however it is
	 * created.
	 */
	public KeepyUpView(Context context) {
		super(context);
		init();
	}

	public KeepyUpView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public KeepyUpView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Sets up the paints, loads the font asset and bitmaps, and copies the device high scores into
	 * their strings. It then enters the splash state, whose setup in switchState loads the splash
	 * bitmap and starts the timer to the menu. Finally, if the stored player name fails
	 * Var.isNaughtyWord, the name is replaced with "Player". Setting lastclick to now means taps
	 * in the first 250 ms are rejected.
	 */
	public void init(){
		this.lastclick = System.currentTimeMillis();
		
		this.whiteFont.setARGB(255, 255, 255, 255);
		this.whiteFont.setTextSize(16);
		this.whiteFont.setAntiAlias(true);
		
		this.blackFont.setARGB(255, 0, 0, 0);
		this.blackFont.setTextSize(16);
		this.blackFont.setAntiAlias(true);
		
		this.leaderRedFont.setARGB(255, 164, 19, 20);
		this.leaderRedFont.setTextSize(13);
		this.leaderRedFont.setAntiAlias(true);
		this.leaderRedFont.setTextAlign(Paint.Align.CENTER);
		
		this.leaderWhiteFont.setARGB(255, 255, 255, 255);
		this.leaderWhiteFont.setTextSize(13);
		this.leaderWhiteFont.setAntiAlias(true);
		this.leaderWhiteFont.setTextAlign(Paint.Align.CENTER);
		
		this.optionsFont.setARGB(255, 255, 255, 255);
		this.optionsFont.setTextSize(13);
		this.optionsFont.setAntiAlias(true);
		
		// The same typeface is shared by all chunky paints and button paints and is passed to the
		// target.
		this.chunkyFont = Typeface.createFromAsset(getContext().getAssets(),"GROBOLD.ttf");
		
		this.whiteChunky.setARGB(255, 255, 255, 255);
		this.whiteChunky.setTextSize(28);
		this.whiteChunky.setAntiAlias(true);
		this.whiteChunky.setTextAlign(Paint.Align.CENTER);
		this.whiteChunky.setTypeface(chunkyFont);
		
		this.leaderChunky.setARGB(255, 255, 255, 255);
		this.leaderChunky.setTextSize(16);
		this.leaderChunky.setAntiAlias(true);
		this.leaderChunky.setTypeface(chunkyFont);
		
		this.redChunky.setARGB(255, 223, 4, 8);
		this.redChunky.setTextSize(28);
		this.redChunky.setAntiAlias(true);
		this.redChunky.setTextAlign(Paint.Align.CENTER);
		this.redChunky.setTypeface(chunkyFont);
		
		this.optionsChunky.setARGB(255, 255, 255, 255);
		this.optionsChunky.setTextSize(20);
		this.optionsChunky.setAntiAlias(true);
		this.optionsChunky.setTypeface(chunkyFont);
		
		this.white_button.setARGB(255, 255, 255, 255);
		this.white_button.setTextSize(28);
		this.white_button.setAntiAlias(true);
		this.white_button.setTypeface(chunkyFont);
		this.white_button.setTextAlign(Paint.Align.CENTER);
		
		this.green_button.setARGB(255, 39, 79, 0);
		this.green_button.setTextSize(28);
		this.green_button.setAntiAlias(true);
		this.green_button.setTypeface(chunkyFont);
		this.green_button.setTextAlign(Paint.Align.CENTER);
		
		this.red_button.setARGB(255, 128, 0, 3);
		this.red_button.setTextSize(28);
		this.red_button.setAntiAlias(true);
		this.red_button.setTypeface(chunkyFont);
		this.red_button.setTextAlign(Paint.Align.CENTER);

		// Alpha 150 of 255 draws the ball's shadow as partly see-through black.
		this.shadowPaint.setARGB(150, 0, 0, 0);
		this.shadowPaint.setAntiAlias(true);
		
		this.ball = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ball);
		this.grass = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.grass);
		this.crowd = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.crowd);
		this.header = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.header);
		this.shadow = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.shadow);
		this.medal = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.medal);
		this.keyboard = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.keyboard);
		this.game_logo = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.logo_keepyuppy);
		this.submenu = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.panel_bg);
		this.leaderboard = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.panel_score_bg);
		this.naughty = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.naughty);
		this.sky = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sky);
		this.cross = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.btn_x);
		
		this.button_small_on = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.btn_small_on);
		this.button_small_off = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.btn_small_off);
		this.button_large_on = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.btn_large_on);
		this.button_large_off = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.btn_large_off);
		this.pause_off = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.btn_pause);
		this.pause_on = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.btn_pause_s);
		this.areyousure = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.overlay_pause);
		
		this.highscore_string_free = ""+Var.FREE_DEVICE_HIGHSCORE;
		this.highscore_string_target = ""+Var.TARGET_DEVICE_HIGHSCORE;
		
		System.gc();
		
		// At this point the leaving-state cleanup in switchState sees whatever Var.STATE already
		// held.
		switchState(this.STATE_SPLASH);
		
		// When the name is accepted, checkNaughtyWord also clears nameEntry; only a rejected name
		// sets the flag tested here.
		checkNaughtyWord();
		if (isNaughtyWord){
			Var.PLAYER_NAME = "Player";
			isNaughtyWord = false;
		}
	}
	
	
	/**
	 * Advances the ball one frame; onDraw calls it only while unpaused. It first resolves wall and
	 * floor contact, then applies drag and gravity, tests for settling, spins the ball, scores
	 * target hits, and only at the end moves the position by the new speeds.
	 */
	public void moveBall(){
		// 220 is the largest left-edge x allowed. On contact the speed reverses and shrinks, so
		// xspeed 10 with bounce 0.8 becomes -8.
		if (_x > 220){
			this._x = 220;
			this.xspeed = -(this.xspeed*bounce);
		} 
		if (_x < 0){
			this._x = 0;
			this.xspeed = -(this.xspeed*bounce);
		} 
		
		// Floor contact ends the run: the score is saved as the mode's last score and reset to 0.
		// This block runs on each floor contact, including the smaller bounces after a drop, so
		// the high-score handling below runs each time while whistled keeps the sound to the first
		// contact.
		if (_y > Var.FLOOR_Y){
			if (Var.STATE == this.STATE_GAME_FREE) Var.FREE_LAST_SCORE = score;
			else Var.TARGET_LAST_SCORE = score;
			this.score = 0;
			score_string = ""+score;
			if (!whistled) {
				Var.playSound(Var.SOUND_WHISTLE);
				Var.vibrate(false);
				whistled = true;
			}
			// Var.checkTable is used when neither mode has a new device high score, and
			// Var.localHighscore otherwise.
			if (!Var.free_newHighscore && !Var.target_newHighscore) Var.checkTable();
			else Var.localHighscore();
			this._y = Var.FLOOR_Y;
			// A landing at yspeed 20 with bounce 0.8 sends the ball back up at -16.
			this.yspeed = -(this.yspeed*bounce);
		}
		
		// Example: yspeed -16 becomes -16*0.99+1.3 = -14.54 while the ball rises.
		this.yspeed = (this.yspeed*drag) + gravity;
		this.xspeed = (this.xspeed*drag);
		
		// Once the ball is within 5 px of the floor and its vertical speed is between -1 and 1,
		// all motion and physics values are zeroed, so the ball stays still until a kick calls
		// resetGravity. While the ball is still moving, the ad is hidden.
		if (_y > (Var.FLOOR_Y - 5) && (this.yspeed > -1 && this.yspeed < 1)){
			this.yspeed = 0;
			this.xspeed = 0;
			this.gravity = 0;
			this.bounce = 0;
			this.drag = 0;
			this._y = Var.FLOOR_Y;
		} else hideAd();
		
		// Spin grows with horizontal speed: xspeed 6 adds 10 degrees per frame, -4 removes 5, and
		// speeds within ±0.2 leave the angle unchanged.
		if (xspeed > 10) ballindex += 20;
		else if (xspeed > 7) ballindex += 15;
		else if (xspeed > 5) ballindex += 10;
		else if (xspeed > 3) ballindex += 5;
		else if(xspeed > 0.2) ballindex ++;
		else if (xspeed < -10) ballindex -= 20;
		else if (xspeed < -7) ballindex -= 15;
		else if (xspeed < -5) ballindex -= 10;
		else if (xspeed < -3) ballindex -= 5;
		else if (xspeed < -0.2) ballindex --;
		
		// In target mode the hit points from target.checkHit for the current ball position are
		// added to the score, and a score above the target device best replaces it together with
		// the player name and date.
		if (Var.STATE == this.STATE_GAME_TARGET){
			score += target.checkHit(_x, _y);
			score_string = score+"";
			if (score > Var.TARGET_DEVICE_HIGHSCORE){
				Var.TARGET_DEVICE_HIGHSCORE = score;
				highscore_string_target = ""+Var.TARGET_DEVICE_HIGHSCORE;
				Var.TARGET_DEVICE_HIGHSCORE_NAME = Var.PLAYER_NAME;
				Calendar c = Calendar.getInstance();
				// Date written as day and month padded to two digits and the last two digits of
				// the year, separated by slashes.
				Var.TARGET_DEVICE_HIGHSCORE_DATE = (c.get(Calendar.DAY_OF_MONTH)<10?"0":"")+c.get(Calendar.DAY_OF_MONTH)+"/"+(c.get(Calendar.MONTH)+1<10?"0":"")+(c.get(Calendar.MONTH)+1)+"/"+((c.get(Calendar.YEAR)+"").substring(2));
				Var.target_newHighscore = true;
			}
		}
		
		// _x and _y are ints, so the compound assignment truncates toward zero: 100 + 2.7 gives
		// 102, and 100 - 2.7 gives 97.
		this._x += xspeed;
		this._y += yspeed;
	}
	
	
	/**
	 * Debounce: a release or 300 ms since the last accepted tap frees the lock. Every other event
	 * is rejected while the lock is held or within 250 ms of the last accepted tap. Because down
	 * and move events both count as taps, a finger held and dragged produces a new accepted tap
	 * about every 300 ms.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (System.currentTimeMillis() > this.lastclick+300) this.lockTouch = false;
		
		if (event.getAction()==MotionEvent.ACTION_UP) this.lockTouch = false;
		else {
			if(this.lockTouch) 
				return false;
			this.lockTouch = true;
			
			if (System.currentTimeMillis() < this.lastclick+250) 
				return false;
			this.lastclick = System.currentTimeMillis();
			this.clickx = event.getX();
			this.clicky = event.getY();
			
			// Each state reads the tap differently; returning false reports the event as not
			// handled.
			switch(Var.STATE){
				case STATE_GAME_FREE:
				case STATE_GAME_TARGET:
					// In free mode each accepted kick scores 1. Target mode scores only through
					// target.checkHit in moveBall.
					if ((clickx > (_x-50) && clickx < (_x+150)) && (clicky > (_y-50) && clicky < (_y+150)) && !this.paused){
						// A kick is accepted only while unpaused and when the tap falls inside the
						// 200 px square from (_x-50, _y-50) to (_x+150, _y+150) around the ball's
						// corner.
						Var.vibrate(true);
						if(Var.STATE == this.STATE_GAME_FREE){
							score += 1;
							score_string = score+"";
							if (score > Var.FREE_DEVICE_HIGHSCORE){
								Var.FREE_DEVICE_HIGHSCORE = score;
								highscore_string_free = ""+Var.FREE_DEVICE_HIGHSCORE;
								Var.FREE_DEVICE_HIGHSCORE_NAME = Var.PLAYER_NAME;
								Calendar c = Calendar.getInstance();
								Var.FREE_DEVICE_HIGHSCORE_DATE = (c.get(Calendar.DAY_OF_MONTH)<10?"0":"")+c.get(Calendar.DAY_OF_MONTH)+"/"+(c.get(Calendar.MONTH)+1<10?"0":"")+(c.get(Calendar.MONTH)+1)+"/"+((c.get(Calendar.YEAR)+"").substring(2));
								Var.free_newHighscore = true;
							}
						}
						
						// kick strength and direction depend on where the ball was tapped
						if (clickx < (_x+0)){
							// The tap's horizontal offset from _x sets the kick: upward speed from
							// 13 to 17, strongest near offset 50, and sideways speed from +15 to
							// -15, always away from the tap, with half of the current speed
							// carried over. Example: falling at yspeed 10 and xspeed 4, a tap at
							// _x+50 gives yspeed -(17+5) = -22 and xspeed 0+2 = 2.
							this.yspeed = -(13 + (yspeed/2));
							this.xspeed = 15 + (xspeed/2);
						} else if (clickx < (_x+15)){
							this.yspeed = -(14 + (yspeed/2));
							this.xspeed = 6 + (xspeed/2);
						} else if (clickx < (_x+45)){
							this.yspeed = -(15 + (yspeed/2));
							this.xspeed = 2 + (xspeed/2);
						} else if (clickx > (_x+45) && clickx < (_x+55)){
							this.yspeed = -(17 + (yspeed/2));
							this.xspeed = 0 + (xspeed/2);
						} else if (clickx > (_x+55) && clickx < (_x+85)){
							this.yspeed = -(15 + (yspeed/2));
							this.xspeed = -2 + (xspeed/2);
						} else if (clickx > (_x+85) && clickx < (_x+100)){
							this.yspeed = -(14 + (yspeed/2));
							this.xspeed = -6 + (xspeed/2);
						} else {
							this.yspeed = -(13 + (yspeed/2));
							this.xspeed = -15 + (xspeed/2);
						}
						// Brings back the gravity that settling zeroed and clears whistled so that
						// the next drop whistles again.
						resetGravity();
					} else if (clicky < this.header.getHeight() && clickx > (300-20) && !this.paused){
						showAd();
						this.paused = true;
						System.gc();
						if (Var.STATE == this.STATE_GAME_TARGET) target.pause();
						
					} else if (this.paused){
						// While paused, the MENU and RESUME buttons share the band from header
						// height + 55 to y 150, split at x 160.
						hideAd();
						if (clicky > this.header.getHeight()+55 && clicky < 150){
							if (clickx < 160){
								// The button is lit first; the thread waits 250 ms so the pressed
								// look is drawn before the state changes.
								this.selected = 1;
								(new Thread(new Runnable() { public void run() { 
									try{ Thread.sleep(250); }catch(Throwable t){ t.printStackTrace(); }
									finally{
										selected = 0;
										switchState(STATE_MENU);
									}
								}})).start();
								System.gc();
							} else {
								this.selected = 2;
								(new Thread(new Runnable() { public void run() { 
									try{ Thread.sleep(250); }catch(Throwable t){ t.printStackTrace(); }
									finally{
										selected = 0;
										paused = false;
										if (Var.STATE == STATE_GAME_TARGET) target.resume();
									}
								}})).start();
							}
						}
					} else return false;
				break;
				
				// Taps are ignored until the splash timer moves to the menu.
				case STATE_SPLASH:
				return false;
				
				case STATE_MENU:
					Var.vibrate(true);
					// Menu layout: rows 60 px high start at y 195 with a 65 px step, the bottom
					// row is 80 px high, and x 159 splits each paired row. Example: a tap at (200,
					// 220) selects 2, which switchState opens as target mode.
					if (clicky > 195 && clicky < (195+60) && clickx < 159) this.selected = 1;
					else if (clicky > 195 && clicky < (195+60) && clickx > 159) this.selected = 2;
					else if (clicky > (195+65) && clicky < (195+65+60)) this.selected = 3;
					else if (clicky > (195+130) && clicky < (195+130+60)) this.selected = 4;
					else if (clicky > (195+195) && clicky < (195+195+80) && clickx < 159) this.selected = 5;
					else if (clicky > (195+195) && clicky < (195+195+80) && clickx > 159) this.selected = 7;
					else return false;
					
					(new Thread(new Runnable() { public void run() { 
						try{ Thread.sleep(250); }catch(Throwable t){ t.printStackTrace(); }
						finally{
							switchState(selected);
						}
					}})).start();
					System.gc();
				break;
				
				case STATE_OPTIONS:
					Var.vibrate(true);
					// The first tap after a rejected name only dismisses the warning.
					if (isNaughtyWord){
						isNaughtyWord = false;
					} else if (nameEntry && keyboardPos == 165) {
						// Key rows are 52 px high starting at y 175, and each row has its own
						// column limits. Example: a tap at (80, 250) lands in the second row
						// between 74 and 104, which is "e".
						if (clicky > 175 && clicky < 227){
							if (clickx < 37) Var.addLetterToName("1");
							else if (clickx < 72) Var.addLetterToName("2");
							else if (clickx < 102) Var.addLetterToName("3");
							else if (clickx < 132) Var.addLetterToName("4");
							else if (clickx < 161) Var.addLetterToName("5");
							else if (clickx < 191) Var.addLetterToName("6");
							else if (clickx < 220) Var.addLetterToName("7");
							else if (clickx < 250) Var.addLetterToName("8");
							else if (clickx < 279) Var.addLetterToName("9");
							else if (clickx < 313) Var.addLetterToName("0");
						} else if (clicky > 227 && clicky < 279){
							if (clickx < 35) Var.addLetterToName("q");
							else if (clickx < 74) Var.addLetterToName("w");
							else if (clickx < 104) Var.addLetterToName("e");
							else if (clickx < 137) Var.addLetterToName("r");
							else if (clickx < 165) Var.addLetterToName("t");
							else if (clickx < 196) Var.addLetterToName("y");
							else if (clickx < 228) Var.addLetterToName("u");
							else if (clickx < 252) Var.addLetterToName("i");
							else if (clickx < 287) Var.addLetterToName("o");
							else if (clickx < 320) Var.addLetterToName("p");
						} else if (clicky > 279 && clicky < 331){
							if (clickx < 52) Var.addLetterToName("a");
							else if (clickx < 83) Var.addLetterToName("s");
							else if (clickx < 115) Var.addLetterToName("d");
							else if (clickx < 144) Var.addLetterToName("f");
							else if (clickx < 180) Var.addLetterToName("g");
							else if (clickx < 215) Var.addLetterToName("h");
							else if (clickx < 243) Var.addLetterToName("j");
							else if (clickx < 273) Var.addLetterToName("k");
							else if (clickx < 305) Var.addLetterToName("l");
						} else if (clicky > 331 && clicky < 383){
							if (clickx < 73) Var.addLetterToName("z");
							else if (clickx < 108) Var.addLetterToName("x");
							else if (clickx < 142) Var.addLetterToName("c");
							else if (clickx < 177) Var.addLetterToName("v");
							else if (clickx < 210) Var.addLetterToName("b");
							else if (clickx < 244) Var.addLetterToName("n");
							else if (clickx < 285) Var.addLetterToName("m");
						} else if (clicky > 383){
							// Bottom strip: left deletes, middle adds a space, and right submits;
							// submitting closes the keyboard only if checkNaughtyWord accepts the
							// name.
							if (clickx < 90) Var.deleteLetterFromName();
							else if (clickx < 240) Var.addLetterToName(" ");
							else {
								checkNaughtyWord();
							}
						}
					} else if (clicky > (363)){
						// The MENU button below y 363 returns to the menu after the 250 ms
						// highlight.
						this.selected = 1;
						(new Thread(new Runnable() { public void run() { 
							try{ Thread.sleep(250); }catch(Throwable t){ t.printStackTrace(); }
							finally{
								selected = 0;
								switchState(STATE_MENU);
							}
						}})).start();
						System.gc();
					} else if (clicky > 150 && clicky < 180){
						// Only a flag is set here; the wipe itself happens in switchState when the
						// screen is left.
						Var.WIPE = !Var.WIPE;
					} else if (clicky > 250 && clicky < 270){
						Var.SOUND = !Var.SOUND;
					} else if (clicky > 300 && clicky < 330){
						Var.VIBRATE = !Var.VIBRATE;
					} else if (clicky > 100 && clicky < 140){
						// Opens name entry; onDraw then slides the keyboard up, and keys respond
						// once it arrives.
						this.nameEntry = true;
					} else return false;
				break;
				
				
				// BACK is below y 363. The row above it, between 290 and 363, holds two toggles
				// split at x 160; each flips its flag on the background thread after the 250 ms
				// highlight.
				case STATE_LEADERBOARD:
					if (clicky > 363){
						Var.vibrate(true);
						this.selected = 1;
						(new Thread(new Runnable() { public void run() { 
							try{ Thread.sleep(250); }catch(Throwable t){ t.printStackTrace(); }
							finally{
								selected = 0;
								switchState(STATE_MENU);
							}
						}})).start();
						System.gc();
					} else if (clicky > 290){
						if (clickx < 160){
							this.selected = 2;
							(new Thread(new Runnable() { public void run() { 
								try{ Thread.sleep(250); }catch(Throwable t){ t.printStackTrace(); }
								finally{
									selected = 0;
									freeLeaderboard = !freeLeaderboard;
								}
							}})).start();
						} else {
							this.selected = 3;
							(new Thread(new Runnable() { public void run() { 
								try{ Thread.sleep(250); }catch(Throwable t){ t.printStackTrace(); }
								finally{
									selected = 0;
									localLeaderboard = !localLeaderboard;
								}
							}})).start();
						}
					} else return false;
				break;
				
				// Only the BACK button responds on the help screen.
				case STATE_HELP:
					if (clicky > 363){
						Var.vibrate(true);
						this.selected = 1;
						(new Thread(new Runnable() { public void run() { 
							try{ Thread.sleep(250); }catch(Throwable t){ t.printStackTrace(); }
							finally{
								selected = 0;
								switchState(STATE_MENU);
							}
						}})).start();
						System.gc();
					} else return false;
				break;
				
			}
		}
		return true;
	}
	
	
	/**
	 * Either flags the name for the warning or closes name entry. The flag stays set until the
	 * next options tap or init clears it.
	 */
	private void checkNaughtyWord(){
		if(Var.isNaughtyWord(Var.PLAYER_NAME)){
			isNaughtyWord = true;
		} else nameEntry = false;
	}
	
	/**
	 * Kick-time physics: from rest, the first frame after a kick with yspeed -17 gives
	 * -17*0.99+1.3 = -15.53.
	 */
	public void resetGravity(){
		this.gravity = 1.3f;
		this.bounce = .8f;
		this.drag = 0.99f;
		whistled = false;
	}
	
	/**
	 * Places the ball at rest on the floor at x 105, about halfway across the 0..220 range.
	 */
	public void resetBall(){
		this.yspeed = 0;
		this.xspeed = 0;
		this._x = 105;
		this._y = Var.FLOOR_Y;
	}
	
	/**
	 * size true selects the small bitmaps. The label is drawn twice, centred at x+73 (small) or
	 * x+148 (large): first a copy shifted by (+4, +4) in green when selected or red otherwise,
	 * then a white copy on top.
	 */
	public void drawButton(Canvas c, String message, int x, int y, boolean size, boolean selected){
		if (size) c.drawBitmap(selected?this.button_small_on:this.button_small_off, x, y, null);
		else c.drawBitmap(selected?this.button_large_on:this.button_large_off, x, y, null);
		
		c.drawText(message, ((x+(size?73:148))+4), (y+46), selected?this.green_button:this.red_button);
		c.drawText(message, (x+(size?73:148)), (y+42), this.white_button);
	}
	
	@Override
	public void onDraw(Canvas c){
		try {
		c.drawBitmap(grass, 0, 269, null);
		switch(Var.STATE){
			case STATE_MENU:
				c.drawBitmap(sky, 0, 0, null);
				c.drawBitmap(game_logo, 12, 15, null);
				
				drawButton(c, "FREE", 12, 195, BUTTON_SMALL, (this.selected==1));
				drawButton(c, "TARGET", 157+4, 195, BUTTON_SMALL, (this.selected==2));
				drawButton(c, "OPTIONS", 12, 195+65, BUTTON_LARGE, (this.selected==3));
				drawButton(c, "LEADERBOARD", 12, 195+130, BUTTON_LARGE, (this.selected==4));
				drawButton(c, "HELP", 12, 195+195, BUTTON_SMALL, (this.selected==5));
				drawButton(c, "EXIT", 157+4, 195+195, BUTTON_SMALL, (this.selected==7));
				
			break;
			case STATE_GAME_FREE:
			case STATE_GAME_TARGET:
				// Keeps the rotation angle within one turn.
				if (ballindex <= -359 || ballindex >= 359) ballindex = 0;
				c.drawBitmap(crowd, 0, 0, null);
				// When unpaused, the header is drawn before the ball, so the ball can pass over
				// it. When paused, the header and overlay are drawn after the ball and cover it.
				if (!paused){
					moveBall();
					c.drawBitmap(header, 0, 0, null);
					c.drawBitmap(paused?pause_on:pause_off, 275, -4, null);
					c.drawText(score_string, 70, 25, whiteFont);
					if (Var.STATE == STATE_GAME_FREE) c.drawText(highscore_string_free, 225, 25, whiteFont);
					else c.drawText(highscore_string_target, 222, 25, whiteFont);
				}
				
				// The shadow appears once the ball is low (y above 300), at a fixed ground height
				// of 405.
				if (_y > 300)
					c.drawBitmap(shadow, _x-50, 405, this.shadowPaint);
				
				if (Var.STATE == STATE_GAME_TARGET) {
					target.drawTarget(c);
					// When the target is gone, a new one is placed.
					if (target.state == KeepyUpTarget.STATE_GONE) resetTarget();
				}
				
				// preRotate applies the spin about the bitmap's own centre before the translate
				// places it at (_x, _y).
				matrix.reset();
				matrix.setTranslate(_x, _y);
				matrix.preRotate(ballindex, (this.ball.getWidth()>>1), (this.ball.getHeight()>>1));
				c.drawBitmap(this.ball, matrix, null);
				
				if (paused){
					c.drawBitmap(header, 0, 0, null);
					c.drawBitmap(paused?pause_on:pause_off, 275, -4, null);
					c.drawText(score_string, 70, 25, whiteFont);
					if (Var.STATE == STATE_GAME_FREE) c.drawText(highscore_string_free, 225, 25, whiteFont);
					else c.drawText(highscore_string_target, 222, 25, whiteFont);
					
					c.drawBitmap(areyousure, 0, this.header.getHeight(), null);
					// The two pause buttons sit side by side, 3 px either side of the canvas
					// centre.
					drawButton(c, "MENU", (c.getWidth()>>1)-3-this.button_small_on.getWidth(), this.header.getHeight()+55, BUTTON_SMALL, (this.selected==1));
					drawButton(c, "RESUME", (c.getWidth()>>1)+3, this.header.getHeight()+55, BUTTON_SMALL, (this.selected==2));
				}
			break;
			case STATE_OPTIONS:
				
				c.drawBitmap(sky, 0, 0, null);
				c.drawBitmap(submenu, 12, 3, null);
				
				c.drawText("PLAYER SETTINGS", c.getWidth()>>1, 40, whiteChunky);

				c.drawText("Player Name", 29, 75, optionsChunky);
				c.drawText("Tap the entry box below to enter your name.", 29, 90, optionsFont);
				c.drawRoundRect(new RectF(29, 102, 291, 134), 5, 5, blackFont);
				c.drawRoundRect(new RectF(30, 103, 290, 132), 5, 5, whiteFont);
				// A bar after the name shows that typing is active.
				c.drawText(Var.PLAYER_NAME+(nameEntry?"|":" "), 35, 125, blackFont);
				
				
				c.drawText("Reset Local Scores", 29, 164, optionsChunky);
				c.drawText("Wipe local leaderboard?", 29, 179, optionsFont);
				c.drawRoundRect(new RectF(259, 149, 291, 180), 5, 5, blackFont);
				c.drawRoundRect(new RectF(260, 150, 290, 179), 5, 5, whiteFont);
				// A cross inside a box marks that option as on.
				if (Var.WIPE){
					c.drawBitmap(this.cross, 262, 152, null);
				}
				
				
				c.drawText("SOUNDS & EFFECTS", c.getWidth()>>1, 226, whiteChunky);
				
				c.drawText("Sound", 29, 264, optionsChunky);
				c.drawText("Check to enable sound.", 29, 279, optionsFont);
				c.drawRoundRect(new RectF(259, 249, 291, 281), 5, 5, blackFont);
				c.drawRoundRect(new RectF(260, 250, 290, 280), 5, 5, whiteFont);
				if (Var.SOUND) c.drawBitmap(this.cross, 262, 252, null);
				
				c.drawText("Vibration", 29, 314, optionsChunky);
				c.drawText("Check to enable vibration.", 29, 329, optionsFont);
				c.drawRoundRect(new RectF(259, 299, 291, 331), 5, 5, blackFont);
				c.drawRoundRect(new RectF(260, 300, 290, 330), 5, 5, whiteFont);
				if (Var.VIBRATE) c.drawBitmap(this.cross, 262, 302, null);
				

				
				drawButton(c, "MENU", 12, 363, BUTTON_LARGE, (this.selected==1));
				
				// The keyboard slides 20 px per frame toward 165 when opening and toward 485 when
				// closing.
				if(nameEntry){
					if(keyboardPos > 165) keyboardPos -= 20;
					c.drawBitmap(keyboard, 0, keyboardPos, null);
					if(isNaughtyWord) c.drawBitmap(naughty, 55, 135, null);
				}
				else {
					if(keyboardPos < 485) keyboardPos += 20;
					c.drawBitmap(keyboard, 0, keyboardPos, null);
				}
			break;
			case STATE_SPLASH:
				// The splash bitmap is decoded in switchState and set to null when the splash
				// state is left.
				c.drawBitmap(splash, 0, 0, null);
			break;
			case STATE_LEADERBOARD:
				c.drawBitmap(sky, 0, 0, null);
				c.drawBitmap(leaderboard, 12, 3, null);
				
				// The title names the table shown, while each toggle button is labelled with the
				// option it switches to.
				c.drawText((localLeaderboard?"LOCAL":"ONLINE")+" "+(freeLeaderboard?"FREE":"TARGET"), c.getWidth()>>1, 40, whiteChunky);
				
				drawButton(c, "BACK", 12, 363, BUTTON_LARGE, (this.selected==1));
				drawButton(c, (freeLeaderboard?"TARGET":"FREE"), (c.getWidth()>>1)-2-this.button_small_on.getWidth(), 363-(this.button_large_on.getHeight()), BUTTON_SMALL, (this.selected==2));
				drawButton(c, (localLeaderboard?"GLOBAL":"LOCAL"), (c.getWidth()>>1)+2, 363-(this.button_large_on.getHeight()), BUTTON_SMALL, (this.selected==3));
				
				if(localLeaderboard){
					if (freeLeaderboard){
						//Free Local Leaderboard
						for(int i=0;i<Var.FREE_LOCAL_SCOREBOARD_NAME.length;i++){
							// Rows are 18 px apart starting at y 93, so row index 3 is drawn at y
							// 147; the red row at y 290 holds the highlighted device best.
							c.drawText(""+(i+1), 43, ((i*18)+93), leaderWhiteFont);
							c.drawText(Var.FREE_LOCAL_SCOREBOARD_NAME[i], 117, ((i*18)+93), leaderWhiteFont);
							c.drawText(Var.FREE_LOCAL_SCOREBOARD_SCORE[i], 198, ((i*18)+93), leaderWhiteFont);
							c.drawText(Var.FREE_LOCAL_SCOREBOARD_DATES[i], 269, ((i*18)+93), leaderWhiteFont);
						}
						// The device best is shown only when its date text is longer than one
						// character.
						if (Var.FREE_DEVICE_HIGHSCORE_DATE.length() > 1){
							c.drawText("1", 43, 290, leaderRedFont);
							c.drawText(Var.FREE_DEVICE_HIGHSCORE_NAME, 117, 290, leaderRedFont);
							c.drawText(""+Var.FREE_DEVICE_HIGHSCORE, 198, 290, leaderRedFont);
							c.drawText(Var.FREE_DEVICE_HIGHSCORE_DATE, 269, 290, leaderRedFont);
						}
					} else {
						//Target Local Leaderboard
						for(int i=0;i<Var.TARGET_LOCAL_SCOREBOARD_NAME.length;i++){
							c.drawText(""+(i+1), 43, ((i*18)+93), leaderWhiteFont);
							c.drawText(Var.TARGET_LOCAL_SCOREBOARD_NAME[i], 117, ((i*18)+93), leaderWhiteFont);
							c.drawText(Var.TARGET_LOCAL_SCOREBOARD_SCORE[i], 198, ((i*18)+93), leaderWhiteFont);
							c.drawText(Var.TARGET_LOCAL_SCOREBOARD_DATES[i], 269, ((i*18)+93), leaderWhiteFont);
						}
						if (Var.TARGET_DEVICE_HIGHSCORE_DATE.length() > 1){
							c.drawText("1", 43, 290, leaderRedFont);
							c.drawText(Var.TARGET_DEVICE_HIGHSCORE_NAME, 117, 290, leaderRedFont);
							c.drawText(""+Var.TARGET_DEVICE_HIGHSCORE, 198, 290, leaderRedFont);
							c.drawText(Var.TARGET_DEVICE_HIGHSCORE_DATE, 269, 290, leaderRedFont);
						}
					}
				} else {
					if (freeLeaderboard){
						//Free Online Leaderboard
						for(int i=0;i<10;i++){
							c.drawText(""+(i+1), 43, ((i*18)+93), leaderWhiteFont);
							c.drawText(Var.FREE_ONLINE_SCOREBOARD_NAMES[i], 117, ((i*18)+93), leaderWhiteFont);
							c.drawText(Var.FREE_ONLINE_SCOREBOARD_SCORE[i], 198, ((i*18)+93), leaderWhiteFont);
							c.drawText(Var.FREE_ONLINE_SCOREBOARD_DATES[i], 269, ((i*18)+93), leaderWhiteFont);
						}
						if (Var.FREE_MYPOS != "-1" && Var.FREE_MYSCORE != "0"){
							c.drawText(Var.FREE_MYPOS, 43, 290, leaderRedFont);
							c.drawText(Var.FREE_MYNAME, 117, 290, leaderRedFont);
							c.drawText(Var.FREE_MYSCORE, 198, 290, leaderRedFont);
							c.drawText(Var.FREE_MYDATE, 269, 290, leaderRedFont);
						}
					} else {
						//Target Online Leaderboard
						for(int i=0;i<10;i++){
							c.drawText(""+(i+1), 43, ((i*18)+93), leaderWhiteFont);
							c.drawText(Var.TARGET_ONLINE_SCOREBOARD_NAMES[i], 117, ((i*18)+93), leaderWhiteFont);
							c.drawText(Var.TARGET_ONLINE_SCOREBOARD_SCORE[i], 198, ((i*18)+93), leaderWhiteFont);
							c.drawText(Var.TARGET_ONLINE_SCOREBOARD_DATES[i], 269, ((i*18)+93), leaderWhiteFont);
						}
						if (Var.TARGET_MYPOS != "-1" && Var.TARGET_MYSCORE != "0"){
							c.drawText(Var.TARGET_MYPOS, 43, 290, leaderRedFont);
							c.drawText(Var.TARGET_MYNAME, 117, 290, leaderRedFont);
							c.drawText(Var.TARGET_MYSCORE, 198, 290, leaderRedFont);
							c.drawText(Var.TARGET_MYDATE, 269, 290, leaderRedFont);
						}
					}
				}
				
			break;
			case STATE_HELP:
				c.drawBitmap(sky, 0, 0, null);
				c.drawBitmap(submenu, 12, 3, null);
				
				drawButton(c, "BACK", 12, 363, BUTTON_LARGE, (this.selected==1));
				
				c.drawText("HELP & ABOUT", c.getWidth()>>1, 43, whiteChunky);
				
				c.drawText("The concept of Keepy Uppy is simple.", 29, 73, whiteFont);
				
				c.drawText("In free mode, keep the ball in the", 29, 99, whiteFont);
				c.drawText("air for as long as possible by ", 29, 119, whiteFont);
				c.drawText("tapping the football.", 29, 139, whiteFont);
				
				c.drawText("In target mode you must hit the", 29, 165, whiteFont);
				c.drawText("targets before their time runs out ", 29, 185, whiteFont);
				c.drawText("whilst keeping the ball in the air.", 29, 205, whiteFont);
				
				
				c.drawText("Bronze targets score 25, silver 50", 29, 225, whiteFont);
				c.drawText("and the more risky gold net 100.", 29, 245, whiteFont);
				
				c.drawText("Dropping the ball on the ground will", 29, 273, whiteFont);
				c.drawText("reset your score. If you have beaten", 29, 293, whiteFont);
				c.drawText("your previous high score it will", 29, 313, whiteFont);
				c.drawText("be entered into the leaderboard!", 29, 333, whiteFont);
			break;
		}
		} catch (Throwable t){
		}
		// Requests another onDraw, so screens and physics update continuously.
		this.invalidate();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		// Returning false leaves every key unhandled by this view, so it passes on to the
		// activity.
		return false;
	}
	
	/**
	 * Codes below 1 are ignored. The first switch cleans up after Var.STATE, which still holds the
	 * old state; the second sets up the new one; Var.STATE is written last. Leaving options, help
	 * or leaderboard performs a requested wipe and then Var.savePrefs. This method is also called
	 * from the delayed background threads.
	 */
	public void switchState(int newState){
		if (newState >= 1){
			System.gc();
			
			selected = 0;
			switch(Var.STATE){
				case STATE_SPLASH:
					splash = null;
				break;
				
				case STATE_GAME_FREE:
				case STATE_GAME_TARGET:
				case STATE_MENU:
					paused = false;
				break;
				
				case STATE_OPTIONS:
				case STATE_HELP:
				case STATE_LEADERBOARD:
					if (Var.WIPE){
						Var.wipeLocalScores();
						Var.WIPE = false;
					}
					Var.savePrefs();
				break;
			}
			
			
			switch(newState){
				case STATE_GAME_FREE:
				case STATE_GAME_TARGET:
					// Target mode places a fresh target before the ball is reset.
					if (newState == STATE_GAME_TARGET) resetTarget();
					paused = false;
					resetBall();
					resetGravity();
					// The ball starts at rest on the floor; the first kick turns gravity on.
					gravity = 0;
					// Cheer sound on entering either game mode.
					Var.playSound(Var.SOUND_CHEER);
				break;
				
				case STATE_MENU:
					hideAd();
				break;
				
				case STATE_OPTIONS:
				case STATE_HELP:
				case STATE_LEADERBOARD:
					// Info screens show the ad and open the leaderboard on the local table.
					showAd();
					localLeaderboard = true;
				break;
				case STATE_QUIT:
					// Finishing the activity is posted to the UI thread because this call arrives
					// from the menu's delay thread.
					Var.activity.runOnUiThread(new Thread(new Runnable() { public void run() { 
						Var.activity.finish();
					}}));
					// falls through to the splash case
				case STATE_SPLASH:
					// Loads the splash bitmap, and a thread waits 3000 ms before switching to the
					// menu.
					splash = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.splash);
					(new Thread(new Runnable() { public void run() { 
						try{ Thread.sleep(3000); }catch(Throwable t){ t.printStackTrace(); }
						finally{
							switchState(STATE_MENU);
						}
					}})).start();
					System.gc();
				break;
			}
			
			// Written last so that both switches above see the old state.
			Var.STATE = newState;
		}
	}

	public void showAd(){
		// Posts a change only when the ad is not already visible, and runs it on the UI thread
		// because callers include background threads; exceptions are dropped.
		if (Var.ADVIEW.getVisibility() != View.VISIBLE){
			try{
				Var.activity.runOnUiThread(new Thread(new Runnable() { public void run() { 
					Var.ADVIEW.setVisibility(View.VISIBLE);
				}}));
			}catch(Throwable t){ }
		}
	}
	
	public void hideAd(){
		// Called every frame while the ball moves; the visibility check keeps posting to cases
		// where the ad is not already GONE.
		if (Var.ADVIEW.getVisibility() != View.GONE){
			try{
				Var.activity.runOnUiThread(new Thread(new Runnable() { public void run() { 
					Var.ADVIEW.setVisibility(View.GONE);
				}}));
			}catch(Throwable t){ }
		}
	}
	
	public void resetTarget(){
		try{
			// Placement: tx 0..249 puts the target at x 50..299. When the ball is at rest (yspeed
			// 0), colour is drawn from 0..4, otherwise 0..9. colour<4 limits ty to 0..99, colour<8
			// to 0..189, otherwise to 0..269, and y = ty+100. The target is bronze for ty<100, silver
			// for ty<190 and gold otherwise. Example: colour 9 with ty 200 gives a gold target at
			// (tx+50, 300).
			Random r = new Random();
			// The generator is reseeded from the clock and free memory before each of the three
			// draws.
			r.setSeed(System.currentTimeMillis()%(Runtime.getRuntime().freeMemory()));
			int tx = r.nextInt(250);
			r.setSeed(System.currentTimeMillis()%(Runtime.getRuntime().freeMemory()));
			// When yspeed is 0, as after a drop or at game start, colour is 0..4: colours 0-3 give
			// only bronze, colour 4 gives bronze or silver, and gold cannot appear.
			int colour = r.nextInt((this.yspeed==0)?5:10);
			r.setSeed((Runtime.getRuntime().freeMemory())%System.currentTimeMillis());
			int ty = r.nextInt((colour<4)?100:(colour<8)?190:270);
			// The first call creates the target with the shared font and medal bitmap; later calls
			// reuse it through reset.
			if(target == null) target = new KeepyUpTarget(tx+50, ty+100, (ty<100?KeepyUpTarget.COLOUR_BRONZE:(ty<190?KeepyUpTarget.COLOUR_SILVER:KeepyUpTarget.COLOUR_GOLD)), chunkyFont, medal);
			else target.reset(tx+50, ty+100, (ty<100?KeepyUpTarget.COLOUR_BRONZE:(ty<190?KeepyUpTarget.COLOUR_SILVER:KeepyUpTarget.COLOUR_GOLD)));
		}catch(Throwable t){ t.printStackTrace(); }
	}
}
