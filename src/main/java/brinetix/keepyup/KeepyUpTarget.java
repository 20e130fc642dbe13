/*
 * Models one scoring target as a state machine that drawTarget advances once per frame: it grows
 * while appearing, counts down while active, then shrinks away, or swells and fades after checkHit
 * scores a hit. pause records the current state and time, and resume restores that state and moves
 * timeToDie back by the paused time. reset reuses the same object for a new position and colour.
 * Size and alpha change on every draw, so the animation speed depends on how often drawTarget is
 * called.
 */
package brinetix.keepyup;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

public class KeepyUpTarget 
{
	public int state;
	public float x;
	public float y;
	public int colour;
	public int time;
	public long timeToDie;
	/**
	 * Diameter in pixels; size>>1 is used as the radius when drawing.
	 */
	private long size = 0;
	private Paint gold = new Paint();
	private Paint lightGold = new Paint();
	private Paint silver = new Paint();
	private Paint lightSilver = new Paint();
	private Paint bronze = new Paint();
	private Paint lightBronze = new Paint();
	private Paint whiteText = new Paint();
	private Paint blackText = new Paint();
	private int pulseAlpha = 0;
	private int ballAlpha = 255;
	private boolean pulseUp = true;
	private int secsLeft = 5;
	private Bitmap medal;
	Typeface tf;
	public int oldstate;
	private long pausedTime;
	
	// State
	public static final int STATE_APPEARING = 0;
	public static final int STATE_ACTIVE = 1;
	public static final int STATE_HIT = 2;
	public static final int STATE_DISAPPEARING = 3;
	public static final int STATE_GONE = 4;
	public static final int STATE_PAUSED = 5;
	
	// Colour
	public static final int COLOUR_GOLD = 10;
	public static final int COLOUR_SILVER = 11;
	public static final int COLOUR_BRONZE = 12;
	
	public KeepyUpTarget(float x, float y, int colour, Typeface tf, Bitmap medal)
	{
		this.medal = medal;
		this.x = x;
		this.y = y;
		this.colour = colour;
		this.state = STATE_APPEARING;
		
		gold.setAntiAlias(true);
		gold.setARGB(255, 215, 158, 2);

		silver.setAntiAlias(true);
		silver.setARGB(255, 179, 179, 179);
		
		bronze.setAntiAlias(true);
		bronze.setARGB(255, 255, 90, 0);
		
		lightGold.setAntiAlias(true);
		lightGold.setARGB(0, 255, 236, 139);
		
		lightSilver.setAntiAlias(true);
		lightSilver.setARGB(0, 234, 234, 234);
		
		lightBronze.setAntiAlias(true);
		lightBronze.setARGB(0, 238, 154, 0);

		blackText.setAntiAlias(true);
		blackText.setARGB(255, 0, 0, 0);
		blackText.setTextSize(25);
		blackText.setTextAlign(Paint.Align.CENTER);
		blackText.setTypeface(tf);
		
		whiteText.setAntiAlias(true);
		whiteText.setARGB(255, 255, 255, 255);
		whiteText.setTextSize(25);
		whiteText.setTextAlign(Paint.Align.CENTER);
		whiteText.setTypeface(tf);
		
		pulseAlpha = 0;
		ballAlpha = 250;
		secsLeft = 5;
	}
	
	public void drawTarget(Canvas c)
	{
		if(state != STATE_GONE)
		{
			// Pulse up and down
			if(pulseUp)
			{
				// Alpha steps by 25 between 0 and 250, e.g. 225 then 250, then 275 clamps to 250
				// and the pulse turns downward.
				pulseAlpha += 25;
			}
			else
			{
				pulseAlpha -= 25;
			}
			
			if(pulseAlpha > 250)
			{
				pulseAlpha = 250;
				pulseUp = false;
			}
			if(pulseAlpha < 0)
			{
				pulseUp = true;
				pulseAlpha = 0;
			}
			
			// Size based on state
			if(state == STATE_APPEARING)
			{
				size += 5;
				
				// Growth is in steps of 5 from 0, so this exact match is reached after ten frames;
				// size must stay a multiple of 5 here or the target never becomes active.
				if(size == 50)
				{
					state = STATE_ACTIVE;
					
					// The target lives six seconds once active, which the countdown below shows as
					// 5 down to 1.
					timeToDie = System.currentTimeMillis() + 6000;
				}
			}
			if(state == STATE_DISAPPEARING)
			{
				size -= 10;
				
				// From 50, shrinking by 10 per frame passes below zero after six frames.
				if(size < 0)
				{
					state = STATE_GONE;
				}
			}
			if(state == STATE_HIT)
			{
				// Starting from the 250 set in checkHit, losing 20 a frame takes alpha below zero
				// after thirteen frames, so the hit animation lasts that long while the circle
				// widens by 35 each frame.
				size += 35;
				pulseAlpha -= 20;
				ballAlpha -= 20;
				
				if(pulseAlpha < 0 || ballAlpha < 0)
				{
					state = STATE_GONE;
				}
			}
			
			if(state != STATE_GONE)
			{
				(colour == COLOUR_BRONZE ? lightBronze : colour == COLOUR_SILVER ? lightSilver : lightGold).setAlpha(pulseAlpha);
				(colour == COLOUR_BRONZE ? bronze : colour == COLOUR_SILVER ? silver : gold).setAlpha(ballAlpha);
				
				// A 360 degree arc with useCenter true fills a circle of diameter size centred on
				// x, y.
				c.drawArc(
						new RectF(x-(size>>1), y-(size>>1), x+(size>>1), y+(size>>1)), 
						0, 360, true, 
						(colour == COLOUR_BRONZE ? bronze : colour == COLOUR_SILVER ? silver : gold));
			}
			
			// The medal and countdown show while active, and stay shown while paused from the
			// active or hit state.
			if(state == STATE_ACTIVE || (state == STATE_PAUSED && oldstate != STATE_APPEARING && oldstate != STATE_DISAPPEARING && oldstate != STATE_GONE))
			{
				c.drawBitmap(medal, x-(size>>1), y-(size>>1), null);
				c.drawArc(
						new RectF(x-17, y-17, x+17, y+17), 
						0, 360, true, 
						(colour == COLOUR_BRONZE ? lightBronze : colour == COLOUR_SILVER ? lightSilver : lightGold));
				
				drawText(c, secsLeft + "");
			}
			
			if(state == STATE_ACTIVE)
			{
				// With r ms left, the first k from 5 down to 1 with r above k*1000 is shown, e.g.
				// 3500 ms shows 3; at 1000 ms or less the target starts disappearing.
				if((System.currentTimeMillis() + 5000) < timeToDie)
					secsLeft = 5;
				else if((System.currentTimeMillis() + 4000) < timeToDie)
					secsLeft = 4;
				else if((System.currentTimeMillis() + 3000) < timeToDie)
					secsLeft = 3;
				else if((System.currentTimeMillis() + 2000) < timeToDie)
					secsLeft = 2;
				else if((System.currentTimeMillis() + 1000) < timeToDie)
					secsLeft = 1;
				else
				{
					secsLeft = 0;
					state = STATE_DISAPPEARING;
				}
			}
		}
	}
	
	/**
	 * pulseUp is left as it was, so the glow may start its next pulse going down.
	 */
	public void reset(int x, int y, int colour)
	{
		this.x = x;
		this.y = y;
		this.colour = colour;
		
		pulseAlpha = 0;
		ballAlpha = 250;
		secsLeft = 5;
		size = 0;
		state = STATE_APPEARING;
	}
	
	public void pause()
	{
		// Calls must alternate with resume: a second pause would store STATE_PAUSED as the state
		// to return to.
		this.oldstate = this.state;
		this.state = STATE_PAUSED;
		pausedTime = System.currentTimeMillis();
	}
	public void resume()
	{
		// E.g. paused with 2.5 s left for 10 s, the target still has 2.5 s left after resuming.
		this.timeToDie += (System.currentTimeMillis() - this.pausedTime);
		this.state = oldstate;
	}
	
	private void drawText(Canvas c, String msg)
	{
		// The black copy one pixel right and down acts as a shadow behind the white text.
		c.drawText(msg, x+1, y+10, blackText);
		c.drawText(msg, x, y+9, whiteText);
		
	}
	
	/**
	 * Check if given point hits ball
	 * @param x x location to test
	 * @param y y location to test
	 * @return number of points scored from hit
	 */
	public int checkHit(float x, float y)
	{
		int awardPoints = 0;
		
		if(state == STATE_ACTIVE)
		{
			// The touch point is shifted by 50 on both axes, then must fall inside a 120 pixel
			// square centred on the target, e.g. (100,100) hits a target at (150,150).
			x += 50;
			y += 50;
			if(x > this.x-60 && x < this.x+60)
			{
				if(y > this.y-60 && y < this.y+60)
				{					
					this.state = STATE_HIT;
					pulseAlpha = 250;
					ballAlpha = 250;
					
					switch(colour)
					{
						// An unknown colour still enters the hit state but scores 0.
						case COLOUR_GOLD: awardPoints = 100; break;
						case COLOUR_SILVER: awardPoints = 50; break;
						case COLOUR_BRONZE: awardPoints = 25; break;
					}
				}
			}
		}
		
		return awardPoints;
	}

	

}
