/*
 * Holds the game's shared state as static fields, plus the routines that act on it. It covers
 * settings and two ten-row local scoreboards (one for the free mode, one for the target mode),
 * persisted through SharedPreferences. It also holds online scoreboards fetched over HTTP, sound
 * and vibration helpers, and player-name editing with a word filter. After a game, checkTable
 * (last score) or localHighscore (device best) inserts the score into the board that STATE
 * selects, calls globalHighscore, then savePrefs. globalHighscore builds request URLs and starts a
 * thread that calls connectToLeaderboard four times, feeding buildScoreboard and getMyPosition,
 * which then write the online fields from that thread.
 */
package brinetix.keepyup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.Log;

import com.google.ads.AdSenseSpec;
import com.google.ads.GoogleAdView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;

public class Var {

    /**
     * Selects the mode for localHighscore and checkTable: STATE_GAME_FREE picks the free boards,
     * and any other value, not only STATE_GAME_TARGET, picks the target boards.
     */
    static int STATE;
    // States
    private static final int STATE_GAME_FREE   = 1;
    private static final int STATE_GAME_TARGET = 2;
    
	// App
    public static Activity activity;
    /**
     * Appended to the uid parameter of every send and my-score request; it stays "-1" unless
     * something assigns it.
     */
    public static String UNIQUE_ID = "-1";

    /**
     * savePrefs dereferences this without a guard, so it must be assigned first; in loadPrefs a
     * null value makes each read fail and leaves every field at its current value.
     */
    public static SharedPreferences PREFS;
    
    // Sound
    public static SoundPool soundPool; 
	/**
	 * Maps SOUND_WHISTLE and SOUND_CHEER to the sample ids that SoundPool.load returned in
	 * initSound; playSound looks sounds up here.
	 */
	public static HashMap<Integer, Integer> soundPoolMap;
	
	public static final int SOUND_WHISTLE = 0;
	public static final int SOUND_CHEER   = 1;
    
	// Vibrator
	static Vibrator vibrator;

	/**
	 * Lowercase substrings that isNaughtyWord searches for anywhere in a cleaned name, so a match
	 * inside a longer ordinary word also counts.
	 */
	private static String[] NAUGHTY_WORDS = {"shit","fuck","cunt","cock","arse","ass","wank","prick","bollock",
										 "puss","tit","gay","nigger","poof","sod","bugger","chink","cracker",
										 "paki","twat","knob","clit","piss","hole","wipe","bastard","beast",
                                                         "bender","bimbo","bisexual","bitch","blow","bum","butt","suck",
                                                         "condom","crotch","cum","fuc","fuk","damn","dildo","dink","drag",
                                                         "ejaculat","excrement","fag","fags","fagot","fart","fetish","finger",
                                                         "flange","minge","lord","kill","god","allah","hooker","hentai","teen",
                                                         "japseye","jerk","horn","jiz","kok","cok","kum","lesbian","milf","motherf",
                                                         "muthaf","nigga","ogie","boob","penis","phuk","phuc","phuq","porn","prost",
                                                         "pube","scrotum","scum","shaft","slag","slut","smut","suck","spunk","tranny",
                                                         "vulva","whore","wog","coon","nut","testicle","pube","ball","shat","pant",
                                                         "gonad","spank","vibrate","vibe","nipple","nip","melons","puf","puff","shiz",
                                                         "lick","arab"};

	public static final String CLIENT_ID    = "YOUR_ADSENSE_CLIENT_ID";


	public static GoogleAdView ADVIEW;
	public static AdSenseSpec AD_SPEC;

	public static final String APP_NAME       = "Keepy Uppy";
	public static final String COMPANY_NAME   = "ExampleCo";
	public static final String CHANNEL_ID     = "YOUR_ADSENSE_CHANNEL_ID";  // AdSense Channel ID (Google)
    /**
     * Comma-separated terms, with '+' joining the words inside one term.
     */
    public static final String KEYWORDS       = "football,soccer,keepy,keep,footie,footy,ball,premier+league,epl,championship,coca+cola,league+one,league+two,sports,sport,leaderboard,target,high+score,highscore,fa+cup,champions+league,uefa+cup,europa+league,world+cup,spl,mls"; // AdSense keywords (Google)

	// Player
    public static String PLAYER_NAME = "Player";
        
    // Sound & vibrate
    public static  boolean SOUND   = true;
    /**
     * Both switches persist through savePrefs; SOUND is checked before playSound starts its
     * thread, VIBRATE inside the vibrate thread.
     */
    public static  boolean VIBRATE = true;
    public static  boolean WIPE    = false;
    
    // Local Highscore
    public static int    FREE_DEVICE_HIGHSCORE          = 0;
    public static String FREE_DEVICE_HIGHSCORE_NAME     = "";
    public static String FREE_DEVICE_HIGHSCORE_DATE     = "";
    /**
     * Score of the most recent game, which checkTable enters on the board; the device highscore
     * fields are what localHighscore enters instead.
     */
    public static       int    FREE_LAST_SCORE                = 0;
    public static int    TARGET_DEVICE_HIGHSCORE        = 0;
    public static String TARGET_DEVICE_HIGHSCORE_NAME   = "";
    public static String TARGET_DEVICE_HIGHSCORE_DATE   = "";
    public static       int    TARGET_LAST_SCORE              = 0;
    
    // Connection related
    public static String FREE_SERVER_SEND      = "http://api.scores.example/api/sendScore.php?campaignname=campaign&campaignpassword=CAMPAIGN_PASSWORD&name=¬&score=$&source=androidkufree&order=0&returned=10&uid="; 
    public static String FREE_SERVER_GET       = "http://api.scores.example/api/getGameScoreboard.php?campaignname=campaign&campaignpassword=CAMPAIGN_PASSWORD&source=androidkufree&order=0&returned=10"; 
    public static String FREE_SERVER_ME        = "http://api.scores.example/api/getMyScore.php?campaignname=campaign&campaignpassword=CAMPAIGN_PASSWORD&source=androidkufree&uid=";

    /**
     * Each send template has a '¬' marker that globalHighscore replaces with the URL-encoded name
     * and a '$' marker replaced by the score, and ends with uid= so UNIQUE_ID can be appended; the
     * ME templates end the same way.
     */
    public static String TARGET_SERVER_SEND    = "http://api.scores.example/api/sendScore.php?campaignname=campaign&campaignpassword=CAMPAIGN_PASSWORD&name=¬&score=$&source=androidkutarget&order=0&returned=10&uid=";
    public static String TARGET_SERVER_GET     = "http://api.scores.example/api/getGameScoreboard.php?campaignname=campaign&campaignpassword=CAMPAIGN_PASSWORD&source=androidkutarget&order=0&returned=10";
    public static String TARGET_SERVER_ME      = "http://api.scores.example/api/getMyScore.php?campaignname=campaign&campaignpassword=CAMPAIGN_PASSWORD&source=androidkutarget&uid=";


    /**
     * Own-position fields filled by getMyPosition; a position of "-1" marks that no complete
     * record came back.
     */
    public static String FREE_MYPOS                     = "-1";
    public static String FREE_MYNAME                    = "-";
    public static String FREE_MYSCORE                   = "0";
    public static String FREE_MYDATE                    = "-";
    public static String TARGET_MYPOS                   = "-1";
    public static String TARGET_MYNAME                  = "-";
    public static String TARGET_MYSCORE                 = "0";
    public static String TARGET_MYDATE                  = "-";
    public static boolean free_newHighscore                = false;
    public static boolean target_newHighscore              = false;
    /**
     * These flags gate sending: globalHighscore builds a send URL only while the matching flag is
     * true and clears it afterwards, so each setting of a flag leads to at most one send.
     */
    public static boolean free_newOnlineHighscore          = false;
    public static boolean target_newOnlineHighscore        = false;
    
    public static int FLOOR_Y = 335;
    
    // Local Scoreboard
    public static String FREE_LOCAL_SCOREBOARD_NAME[]    = new String[] {"-","-","-","-","-","-","-","-","-","-"};
    /**
     * Each local board keeps ten rows in descending score order, index 0 highest. Scores are
     * decimal strings that localHighscore and checkTable parse with Integer.parseInt. The "-" and
     * "0" defaults are also what loadPrefs falls back to.
     */
    public static String FREE_LOCAL_SCOREBOARD_SCORE[]   = new String[] {"0","0","0","0","0","0","0","0","0","0"};
    public static String FREE_LOCAL_SCOREBOARD_DATES[]   = new String[] {"-","-","-","-","-","-","-","-","-","-"};
    
    // Online Scoreboard
    public static String FREE_ONLINE_SCOREBOARD_NAMES[]  = new String[] {"-","-","-","-","-","-","-","-","-","-"};
    /**
     * Overwritten row by row by buildScoreboard from the server reply; savePrefs does not store
     * the online boards.
     */
    public static String FREE_ONLINE_SCOREBOARD_SCORE[]  = new String[] {"0","0","0","0","0","0","0","0","0","0"};
    public static String FREE_ONLINE_SCOREBOARD_DATES[]  = new String[] {"-","-","-","-","-","-","-","-","-","-"};
    
    // Local Scoreboard
    public static String TARGET_LOCAL_SCOREBOARD_NAME[]  = new String[] {"-","-","-","-","-","-","-","-","-","-"};
    public static String TARGET_LOCAL_SCOREBOARD_SCORE[] = new String[] {"0","0","0","0","0","0","0","0","0","0"};
    public static String TARGET_LOCAL_SCOREBOARD_DATES[] = new String[] {"-","-","-","-","-","-","-","-","-","-"};
    
    // Online Scoreboard
	public static String TARGET_ONLINE_SCOREBOARD_NAMES[]= new String[] {"-","-","-","-","-","-","-","-","-","-"};
	public static String TARGET_ONLINE_SCOREBOARD_SCORE[]= new String[] {"0","0","0","0","0","0","0","0","0","0"};
	public static String TARGET_ONLINE_SCOREBOARD_DATES[]= new String[] {"-","-","-","-","-","-","-","-","-","-"};


    /**
     * Writes the device highscores, every local board row, the player name and the sound and
     * vibrate switches. Board rows use the field name plus the row index as key, e.g. row 3 of the
     * free names goes under FREE_LOCAL_SCOREBOARD_NAME3, matching what loadPrefs reads. commit
     * writes synchronously on the calling thread.
     */
    public static void savePrefs()    {
    	SharedPreferences.Editor EDIT = PREFS.edit();
    	 
    	EDIT.putString("FREE_DEVICE_HIGHSCORE_NAME",FREE_DEVICE_HIGHSCORE_NAME);
    	EDIT.putString("FREE_DEVICE_HIGHSCORE_DATE",FREE_DEVICE_HIGHSCORE_DATE);
    	EDIT.putInt("FREE_DEVICE_HIGHSCORE",FREE_DEVICE_HIGHSCORE);
    	EDIT.putString("TARGET_DEVICE_HIGHSCORE_NAME",TARGET_DEVICE_HIGHSCORE_NAME);
    	EDIT.putString("TARGET_DEVICE_HIGHSCORE_DATE",TARGET_DEVICE_HIGHSCORE_DATE);
    	EDIT.putInt("TARGET_DEVICE_HIGHSCORE",TARGET_DEVICE_HIGHSCORE);
    			
    	for (int i=0;i<FREE_LOCAL_SCOREBOARD_NAME.length;i++) {
    		EDIT.putString("FREE_LOCAL_SCOREBOARD_NAME"+i,FREE_LOCAL_SCOREBOARD_NAME[i]);
    		EDIT.putString("FREE_LOCAL_SCOREBOARD_SCORE"+i,FREE_LOCAL_SCOREBOARD_SCORE[i]);
    		EDIT.putString("FREE_LOCAL_SCOREBOARD_DATES"+i,FREE_LOCAL_SCOREBOARD_DATES[i]);
    	}
    	
    	for (int i=0;i<TARGET_LOCAL_SCOREBOARD_NAME.length;i++) {
    		EDIT.putString("TARGET_LOCAL_SCOREBOARD_NAME"+i,TARGET_LOCAL_SCOREBOARD_NAME[i]);
    		EDIT.putString("TARGET_LOCAL_SCOREBOARD_SCORE"+i,TARGET_LOCAL_SCOREBOARD_SCORE[i]);
    		EDIT.putString("TARGET_LOCAL_SCOREBOARD_DATES"+i,TARGET_LOCAL_SCOREBOARD_DATES[i]);
    	}
    	
    	EDIT.putString("PLAYER_NAME",PLAYER_NAME);
    	EDIT.putBoolean("SOUND",SOUND);
    	EDIT.putBoolean("VIBRATE",VIBRATE);
    	EDIT.commit();
    }


	/**
	 * Creates a pool of up to four simultaneous streams on the music stream and loads the two
	 * samples. cur_step counts completed steps so the log names where it stopped; "Init sound
	 * error 4" means the cheer load threw. After a failure the fields may be half set, and
	 * playSound then catches its own error.
	 */
	public static void initSound(Context context) {
		// Tracks which step failed, for the error log
		int cur_step = 1;
		try 
		{
			soundPool = new SoundPool(4,AudioManager.STREAM_MUSIC, 100); 
			
			cur_step++; // 2
			soundPoolMap = new HashMap<Integer, Integer>(); 
			cur_step++; // 3
			
			int loaded1 = soundPool.load(context, R.raw.whistle, 1);
			cur_step++; // 4
			int loaded2 = soundPool.load(context, R.raw.cheer, 1);
			cur_step++; // 5
			
			soundPoolMap.put(SOUND_WHISTLE,loaded1);
			cur_step++; // 6
			soundPoolMap.put(SOUND_CHEER,loaded2);
		}
		catch (Throwable e) {
			Log.e("SOUND INIT","Init sound error "+cur_step);
		}
	}
	
	    
    /**
     * Each read sits in its own try, so one failing key leaves just that field unchanged and the
     * later reads still run. The defaults equal the field initializers, so a first launch with
     * nothing stored keeps the starting values.
     */
    public static void loadPrefs()	{
    	
    	try 
    	{FREE_DEVICE_HIGHSCORE_NAME = PREFS.getString("FREE_DEVICE_HIGHSCORE_NAME", "");} catch (Throwable t) {t.getMessage();}
    	try 
    	{FREE_DEVICE_HIGHSCORE_DATE = PREFS.getString("FREE_DEVICE_HIGHSCORE_DATE", "");} catch (Throwable t) {t.getMessage();}
    	try 
    	{FREE_DEVICE_HIGHSCORE=PREFS.getInt("FREE_DEVICE_HIGHSCORE", 0);} catch (Throwable t) {t.getMessage();}
    	try 
    	{TARGET_DEVICE_HIGHSCORE_NAME=PREFS.getString("TARGET_DEVICE_HIGHSCORE_NAME", "");} catch (Throwable t) {t.getMessage();}
    	try 
    	{TARGET_DEVICE_HIGHSCORE_DATE = PREFS.getString("TARGET_DEVICE_HIGHSCORE_DATE", "");} catch (Throwable t) {t.getMessage();}
    	try 
    	{TARGET_DEVICE_HIGHSCORE=PREFS.getInt("TARGET_DEVICE_HIGHSCORE", 0);} catch (Throwable t) {t.getMessage();}
    	
    	// Fill local boards, using default data where nothing is stored
    	for (int i=0;i<FREE_LOCAL_SCOREBOARD_NAME.length;i++) {
    		try 
    		{FREE_LOCAL_SCOREBOARD_NAME[i] = PREFS.getString("FREE_LOCAL_SCOREBOARD_NAME"+i, "-");} catch (Throwable t) {t.getMessage();}
    		try 
    		{FREE_LOCAL_SCOREBOARD_SCORE[i] = PREFS.getString("FREE_LOCAL_SCOREBOARD_SCORE"+i, "0");} catch (Throwable t) {t.getMessage();}
    		try 
    		{FREE_LOCAL_SCOREBOARD_DATES[i] = PREFS.getString("FREE_LOCAL_SCOREBOARD_DATES"+i, "-");} catch (Throwable t) {t.getMessage();}
    	}
    	for (int i=0;i<TARGET_LOCAL_SCOREBOARD_NAME.length;i++) 
    	{
    		try 
    		{TARGET_LOCAL_SCOREBOARD_NAME[i] = PREFS.getString("TARGET_LOCAL_SCOREBOARD_NAME"+i, "-");} catch (Throwable t) {t.getMessage();}
    		try 
    		{TARGET_LOCAL_SCOREBOARD_SCORE[i] = PREFS.getString("TARGET_LOCAL_SCOREBOARD_SCORE"+i, "0");} catch (Throwable t) {t.getMessage();}
    		try 
    		{TARGET_LOCAL_SCOREBOARD_DATES[i] = PREFS.getString("TARGET_LOCAL_SCOREBOARD_DATES"+i, "-");} catch (Throwable t) {t.getMessage();}
    	}
    	try 
    	{PLAYER_NAME = PREFS.getString("PLAYER_NAME", "Player");} catch (Throwable t) {t.getMessage();}
    	try 
    	{SOUND = PREFS.getBoolean("SOUND", true);} catch (Throwable t) {t.getMessage();}
    	try 
    	{VIBRATE = PREFS.getBoolean("VIBRATE", true);} catch (Throwable t) {t.getMessage();}
    }
    
    /**
     * Parses the reply from the first "<?" onward. Without that marker, including the empty string
     * connectToLeaderboard returns on failure, it throws into its own catch and nothing changes.
     * The record is the first child of the root, and dots in its date become slashes. An exception
     * part-way keeps the fields already assigned.
     */
    public static void getMyPosition(String result, boolean isFree) {
    	try {
    		XMLElement data;
    		int i = result.indexOf("<?");
    		
    		if (i != -1) data = XMLElement.parseXMLContent(result.substring(i)); else throw new RuntimeException();
    		
    		if (isFree) {
	        	FREE_MYPOS    = data.children[0].getChild("position").content;
	        	FREE_MYNAME   = data.children[0].getChild("name").content;
	        	FREE_MYSCORE  = data.children[0].getChild("score").content;
	        	FREE_MYDATE   = data.children[0].getChild("date").content.replace('.', '/');
	        	// A null position, name or score marks the record as absent by setting only the
	        	// position to "-1"; the other fields keep what was read.
	        	if (FREE_MYPOS==null||FREE_MYNAME==null||FREE_MYSCORE==null||FREE_MYDATE==null)
	        		FREE_MYPOS="-1";
        	} else {
	        	TARGET_MYPOS    = data.children[0].getChild("position").content;
	        	TARGET_MYNAME   = data.children[0].getChild("name").content;
	        	TARGET_MYSCORE  = data.children[0].getChild("score").content;
	        	TARGET_MYDATE   = data.children[0].getChild("date").content.replace('.', '/');
	        	if (TARGET_MYPOS==null||TARGET_MYNAME==null||TARGET_MYSCORE==null||TARGET_MYDATE==null)
	        		TARGET_MYPOS="-1";
        	}

    	} catch (Exception e) {
    		// Failed to connect with server or to read its response
    		e.printStackTrace();
    	}
    }
    
    /**
     * Parses from the first "<scoreboard" tag and copies child i into row i for all ten rows,
     * turning dots in dates into slashes. A missing tag, or a reply with fewer than ten children,
     * raises an exception that the catch swallows; rows already copied keep their new values and
     * later rows keep their old ones.
     */
    public static void buildScoreboard(String result, boolean isFree) {
    	
    	// Create the scoreboard object by looking at data on the server
    	
    	try {
    		XMLElement data;
    		int i = result.indexOf("<scoreboard");
    		
    		if (i != -1) data = XMLElement.parseXMLContent(result.substring(i)); else throw new RuntimeException();
    		
    		if (isFree) {
		        for (i=0;i<FREE_ONLINE_SCOREBOARD_SCORE.length;i++) {
		        	FREE_ONLINE_SCOREBOARD_SCORE[i] = data.children[i].getChild("score").content;
		        	FREE_ONLINE_SCOREBOARD_NAMES[i] = data.children[i].getChild("name").content;
		        	FREE_ONLINE_SCOREBOARD_DATES[i] = data.children[i].getChild("date").content.replace('.', '/');
		        	// Only the name gets a fallback; a missing score or date is not replaced here.
		        	if (FREE_ONLINE_SCOREBOARD_NAMES[i]==null)
		        		FREE_ONLINE_SCOREBOARD_NAMES[i] = "";
		        }
    		} else {
		        for (i=0;i<TARGET_ONLINE_SCOREBOARD_SCORE.length;i++) {
		        	TARGET_ONLINE_SCOREBOARD_SCORE[i] = data.children[i].getChild("score").content;
		        	TARGET_ONLINE_SCOREBOARD_NAMES[i] = data.children[i].getChild("name").content;
		        	TARGET_ONLINE_SCOREBOARD_DATES[i] = data.children[i].getChild("date").content.replace('.', '/');
		        	if (TARGET_ONLINE_SCOREBOARD_NAMES[i]==null)
		        		TARGET_ONLINE_SCOREBOARD_NAMES[i] = "";
		        }
    		}

    	} catch (Exception e) {
    		// Failed to connect with server; no modification to highscore, try again later (next game)
    	}
    }
    
	/**
	 * Sends a GET that follows redirects and returns the body stream only for HTTP 200; any other
	 * status yields null, which connectToLeaderboard treats as failure. A non-HTTP URL or an error
	 * while connecting surfaces as IOException.
	 */
	private static InputStream OpenHttpConnection(String urlString) 
	    throws IOException
	    {
	        InputStream in = null;
	        int response = -1;
	               
	        URL url = new URL(urlString); 
	        URLConnection conn = url.openConnection();
	              
	        if (!(conn instanceof HttpURLConnection))                     
	            throw new IOException("Not an HTTP connection");
	        
	        try{
	            HttpURLConnection httpConn = (HttpURLConnection) conn;
	            httpConn.setAllowUserInteraction(false);
	            httpConn.setInstanceFollowRedirects(true);
	            httpConn.setRequestMethod("GET");
	            httpConn.connect(); 
	            response = httpConn.getResponseCode();                 
	            if (response == HttpURLConnection.HTTP_OK) {
	                in = httpConn.getInputStream();                                 
	            }                     
	        }
	        catch (Exception ex)
	        {
	            ex.printStackTrace();
	            throw new IOException("Error connecting");            
	        }
	        return in;     
	    } 

    /**
     * Returns the whole body as one string, or "" on any connection or read failure, so callers
     * need no null checks. The parse methods treat "" as a missing marker and leave their fields
     * alone. The body is read in chunks of up to 2000 chars and appended in order.
     */
    private static String connectToLeaderboard(final String URL) {

		String result = "";
        InputStream in = null;
        
        final int BUFFER_SIZE = 2000;
        
        try {
            in=OpenHttpConnection(URL);
        } catch (IOException e1) {
			e1.printStackTrace();
			return "";
		}
        // No stream when the server did not answer with HTTP 200
        if (in == null) {
            return "";
        }
        
        InputStreamReader isr = new InputStreamReader(in);
        char[] inputBuffer = new char[BUFFER_SIZE];
        int charRead;
        try {
			while((charRead=isr.read(inputBuffer))>0) {                    
			    String readString = String.copyValueOf(inputBuffer, 0, charRead);                    
			    result += readString;
			    inputBuffer = new char[BUFFER_SIZE];
			}
	        in.close();
	        
	        return result;
		} catch (IOException e) {
			e.printStackTrace();
			try { in.close(); } catch (IOException e2) { }
			return "";
		}
        
	}

    /**
     * Percent-encodes the name for the query string, e.g. "Ann B" becomes "Ann+B". UTF-8 is always
     * available in Java, so the raw-name fallback is not expected to run.
     */
    private static String encodeName(String name) {
        try {
            return URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return name;
        }
    }
    
    /**
     * Only builds the two URLs on the caller's thread. All network work happens in a new thread,
     * so the method returns at once and the online fields change later. A mode gets a send URL
     * when sendScoreInformation is true, its online flag is set, the name is non-null and the
     * score exceeds 1000; otherwise it gets the plain scoreboard fetch.
     */
    public static void globalHighscore(boolean sendScoreInformation,
    		final String free_name, final int free_score, final String target_name,
    		final int target_score) {
        
        // Connects to the server to find out if our score is 
        // higher than others from all other players
        
        // Format the server url to include name, unique id and score in request
        
        final String freeUrl;
        final String targetUrl;
            
        if (free_newOnlineHighscore&&free_name!=null&&free_score>1000&&sendScoreInformation) {
            // Splices the template around its markers: text before '¬', the encoded name, text
            // between '¬' and '$', the score, the remainder, then UNIQUE_ID. With name "Ann B" and
            // score 1500 the query contains name=Ann+B&score=1500 and ends with uid= followed by
            // the id.
            freeUrl = 	FREE_SERVER_SEND.substring(0,FREE_SERVER_SEND.indexOf('¬'))+
            			encodeName(free_name)+
            			FREE_SERVER_SEND.substring(FREE_SERVER_SEND.indexOf('¬')+1,FREE_SERVER_SEND.indexOf('$'))+
                        free_score+
                        FREE_SERVER_SEND.substring(FREE_SERVER_SEND.indexOf('$')+1)+
                        UNIQUE_ID;
        	// Cleared before the request runs, so a later call does not send the same score again,
        	// even if this request fails.
        	free_newOnlineHighscore = false;
        } else {
        	// A score of 1000 or less never reaches the server; the board is only fetched.
        	freeUrl = FREE_SERVER_GET;
        }
        
        if (target_newOnlineHighscore&&target_name!=null&&target_score>1000&&sendScoreInformation) {
            targetUrl = 	TARGET_SERVER_SEND.substring(0,TARGET_SERVER_SEND.indexOf('¬'))+
            				encodeName(target_name)+
            				TARGET_SERVER_SEND.substring(TARGET_SERVER_SEND.indexOf('¬')+1,TARGET_SERVER_SEND.indexOf('$'))+
                    		target_score+
                    		TARGET_SERVER_SEND.substring(TARGET_SERVER_SEND.indexOf('$')+1)+
                            UNIQUE_ID;
        	target_newOnlineHighscore = false;
        } else {
        	targetUrl = TARGET_SERVER_GET;
        }

        Thread connectToServer = new Thread(new Runnable() {

	        public void run() {       
	        	
	            // The four requests run one after another on this thread, and a send reply is
	            // parsed by buildScoreboard like a fetch. Any Throwable ends the sequence quietly,
	            // leaving the later fields as they were.
	            try {
	            		            	
		            // Connect to URL, handle redirects and read contents 		            
		            buildScoreboard(connectToLeaderboard(freeUrl), true);
		            
		            // Connect to URL, handle redirects and read contents 		            
		            buildScoreboard(connectToLeaderboard(targetUrl), false);

		            // Connect to URL, handle redirects and read contents 		            
		            getMyPosition(connectToLeaderboard(FREE_SERVER_ME+UNIQUE_ID), true);
		            
		            // Connect to URL, handle redirects and read contents 		            
		            getMyPosition(connectToLeaderboard(TARGET_SERVER_ME+UNIQUE_ID), false);

	                
	            } catch (Throwable t) {

	            	// Failed to connect with server; no modification to highscore, try again later
	                
	            }
	        }
	        
        });

        connectToServer.start();
        
    }
    
    /**
     * Inserts the mode's device highscore, with its stored name and date, into that mode's local
     * board when it at least ties the lowest row, then sends and saves. It sets the mode's online
     * flag and clears its new-highscore flag even when the score misses the board.
     */
    public static void localHighscore() {
        
        // Compare highscore with the local scoreboard,
        // if it makes the board then insert it in place and update highscore
        
        int local_score;
        String[] local_scoreboard_name;
        String[] local_scoreboard_score;
        String[] local_scoreboard_dates;
        String local_score_name;
        String local_score_date;
        
        if (STATE==STATE_GAME_FREE) {
	        local_score            = FREE_DEVICE_HIGHSCORE;
	        local_scoreboard_name  = FREE_LOCAL_SCOREBOARD_NAME;
	        local_scoreboard_score = FREE_LOCAL_SCOREBOARD_SCORE;
	        local_scoreboard_dates = FREE_LOCAL_SCOREBOARD_DATES;
	        local_score_name       = FREE_DEVICE_HIGHSCORE_NAME;
	        local_score_date 	   = FREE_DEVICE_HIGHSCORE_DATE;
	        free_newOnlineHighscore    = true;
	        free_newHighscore          = false;
        } else {
	        local_score            = TARGET_DEVICE_HIGHSCORE;
	        local_scoreboard_name  = TARGET_LOCAL_SCOREBOARD_NAME;
	        local_scoreboard_score = TARGET_LOCAL_SCOREBOARD_SCORE;
	        local_scoreboard_dates = TARGET_LOCAL_SCOREBOARD_DATES;
	        local_score_name       = TARGET_DEVICE_HIGHSCORE_NAME;
	        local_score_date       = TARGET_DEVICE_HIGHSCORE_DATE;
	        target_newOnlineHighscore  = true;
	        target_newHighscore        = false;        	
        }
        
        // The board is sorted high to low, so tying or beating the last row is enough. The while
        // loop stops at the first row whose score is not above the new one, at the latest the last
        // row, so a tie goes above the existing equal score. Example: scores 900, 800, 700... and
        // a new 850 give index 1; rows from 1 shift down one, the old last row drops off, and 850
        // lands in row 1.
        if (local_score>=Integer.parseInt(local_scoreboard_score[local_scoreboard_score.length - 1])) {
            int index = 0;
            // Find the position of the new score
            while (local_score<Integer.parseInt(local_scoreboard_score[index])) index++;
            // Shift the lower scores down to make room
            for (int i=local_scoreboard_name.length-1;i>index;i--) 	{
            	local_scoreboard_name[i]  = local_scoreboard_name[i-1];
            	local_scoreboard_score[i] = local_scoreboard_score[i-1];
            	local_scoreboard_dates[i] = local_scoreboard_dates[i-1];
            }
            // Insert the new highscore
            local_scoreboard_name[index]  = local_score_name;
            local_scoreboard_score[index] = local_score+"";
            local_scoreboard_dates[index] = local_score_date;
            
            
            // Passes the device highscores of both modes; only a mode whose online flag is set can
            // produce a send.
            globalHighscore(true,FREE_DEVICE_HIGHSCORE_NAME,FREE_DEVICE_HIGHSCORE,
            	    	    TARGET_DEVICE_HIGHSCORE_NAME,TARGET_DEVICE_HIGHSCORE);

            
            savePrefs();
            
            
        } else {
        	free_newHighscore          = false;
        	target_newHighscore        = false;
        }

    }
    
    /**
     * Works like localHighscore but for the last game's score. A score of 0 is never entered, and
     * the row gets the current PLAYER_NAME and today's date. Only the current mode's online flag
     * stays set, so globalHighscore can send for that mode alone.
     */
    public static void checkTable() {
        int local_score;
        String[] local_scoreboard_name;
        String[] local_scoreboard_score;
        String[] local_scoreboard_dates;
        
        if (STATE==STATE_GAME_FREE) {
	        local_score            = FREE_LAST_SCORE;
	        local_scoreboard_name  = FREE_LOCAL_SCOREBOARD_NAME;
	        local_scoreboard_score = FREE_LOCAL_SCOREBOARD_SCORE;
	        local_scoreboard_dates = FREE_LOCAL_SCOREBOARD_DATES;
	        free_newOnlineHighscore    = true;
	        target_newOnlineHighscore  = false;
        } else {
	        local_score            = TARGET_LAST_SCORE;
	        local_scoreboard_name  = TARGET_LOCAL_SCOREBOARD_NAME;
	        local_scoreboard_score = TARGET_LOCAL_SCOREBOARD_SCORE;
	        local_scoreboard_dates = TARGET_LOCAL_SCOREBOARD_DATES;
	        target_newOnlineHighscore  = true; 
	        free_newOnlineHighscore    = false;
        }
        
        if (local_score>=1&&local_score>=Integer.parseInt(local_scoreboard_score[local_scoreboard_score.length - 1])) {
        	
            int index = 0;
            // Find the position of the new score
            while (local_score<Integer.parseInt(local_scoreboard_score[index])) index++;
            // Shift the lower scores down to make room
            for (int i=local_scoreboard_name.length-1;i>index;i--) 	{
            	local_scoreboard_name[i]  = local_scoreboard_name[i-1];
            	local_scoreboard_score[i] = local_scoreboard_score[i-1];
            	local_scoreboard_dates[i] = local_scoreboard_dates[i-1];
            }
            // Insert the new score
        	Calendar c = Calendar.getInstance(); 
            local_scoreboard_name[index]  = PLAYER_NAME;
            local_scoreboard_score[index] = local_score+"";
            // Formats a two-digit day, a two-digit month and the year's last two characters; day 5
            // of the third month starts "05/03/". Calendar.MONTH counts from 0, hence the +1.
            local_scoreboard_dates[index] = (c.get(Calendar.DATE)<10?"0":"")+c.get(Calendar.DATE)+"/"+(c.get(Calendar.MONTH)+1<10?"0":"")+(c.get(Calendar.MONTH)+1)+"/"+((c.get(Calendar.YEAR)+"").substring(2));
            
            // Both name slots get PLAYER_NAME; the online flags decide which of the two scores is
            // actually sent.
            globalHighscore(true,PLAYER_NAME,FREE_LAST_SCORE,PLAYER_NAME,TARGET_LAST_SCORE);

            savePrefs(); 
            
        }
     }
    
    /**
     * Vibrates 40 ms for a short buzz, or 500 ms otherwise, on a new thread so the caller never
     * waits. VIBRATE is read inside that thread, and vibrator must already be set.
     */
    public static void vibrate(final boolean buzzShort) {
    	Thread vibrateT = new Thread(new Runnable() {
	        public void run() {
				if (VIBRATE) {
			        if (buzzShort)
			        	vibrator.vibrate(40);
			        else
			        	vibrator.vibrate(500);
				}
	        }

    	});
    	
    	vibrateT.start();
    }
    
    /**
     * Checks SOUND before starting a thread that plays the mapped sample at 0.15 volume on both
     * channels, priority 1, no loop, normal rate. An unmapped key or a missing pool throws inside
     * that thread, where it is logged and never reaches the caller.
     */
    public static void playSound(final int sound) {
    	Log.i("SOUND PLAY","Playing sound, apparently");
    	if (SOUND)
	    	new Thread(new Runnable() {
		        public void run() {
		        	try {
		        		soundPool.play(soundPoolMap.get(sound), 0.15f, 0.15f, 1, 0, 1f);
		        		Log.i("SOUND PLAY","Playing sound, 1");
		        	} catch (Throwable t) {
		        		t.printStackTrace();
		        		Log.e("SOUND PLAY","Playing sound, error");
		        	}
		        }
	    	}).start();
    }
    
	/**
	 * Appends a letter while the name is under 10 chars, upper-casing it at the start or after a
	 * space; "ann " plus "b" gives "ann B".
	 */
	public static void addLetterToName(String letter) { 
		if (PLAYER_NAME.length()<10)
			if (PLAYER_NAME.length()==0||PLAYER_NAME.charAt(PLAYER_NAME.length()-1)==' ')
				PLAYER_NAME+=letter.toUpperCase();
			else PLAYER_NAME+=letter;
	}
		
	/**
	 * Removes the last character; an empty name stays empty.
	 */
	public static void deleteLetterFromName() {
		if (PLAYER_NAME.length()>0)
		PLAYER_NAME=PLAYER_NAME.substring(0,PLAYER_NAME.length()-1);
	}
	
	/**
	 * Resets both local boards to their initial "-" and "0" rows, clears both device highscores
	 * and sets the player name back to "Player". The reset lives only in memory until savePrefs
	 * runs.
	 */
	public static void wipeLocalScores() {
		for (int i=0;i<FREE_LOCAL_SCOREBOARD_NAME.length;i++) {
    		FREE_LOCAL_SCOREBOARD_NAME[i] = "-";
    		FREE_LOCAL_SCOREBOARD_SCORE[i] = "0";
    		FREE_LOCAL_SCOREBOARD_DATES[i] = "-";
    		PLAYER_NAME = "Player";
    	    FREE_DEVICE_HIGHSCORE=0;
    	    FREE_DEVICE_HIGHSCORE_NAME="";
    	    FREE_DEVICE_HIGHSCORE_DATE="";
    	}
		
		for (int i=0;i<TARGET_LOCAL_SCOREBOARD_NAME.length;i++) {
    		TARGET_LOCAL_SCOREBOARD_NAME[i] = "-";
    		TARGET_LOCAL_SCOREBOARD_SCORE[i] = "0";
    		TARGET_LOCAL_SCOREBOARD_DATES[i] = "-";
    		PLAYER_NAME = "Player";
    	    TARGET_DEVICE_HIGHSCORE=0;
    	    TARGET_DEVICE_HIGHSCORE_NAME="";
    	    TARGET_DEVICE_HIGHSCORE_DATE="";
    	}
		
	}
	
	/**
	 * Lowercases and trims the name, deletes spaces and the listed punctuation, and maps
	 * look-alike digits and symbols to letters. It then reports whether any list entry appears as
	 * a substring. Example: "A-3 4" becomes "a34", then "aea".
	 */
	public static boolean isNaughtyWord(String userName) {	
		// Trim the username and remove any invalid characters
		StringBuffer userName2 = new StringBuffer(userName.toLowerCase().trim());
		for (int i=0;i<userName2.length();i++) {
			if (userName2.charAt(i)==' '||userName2.charAt(i)==','||userName2.charAt(i)=='?'||userName2.charAt(i)=='!'
					||userName2.charAt(i)=='\''||userName2.charAt(i)=='-'||userName2.charAt(i)=='_'||userName2.charAt(i)=='('
					||userName2.charAt(i)==')'||userName2.charAt(i)==':'||userName2.charAt(i)==';'||userName2.charAt(i)=='&'
					||userName2.charAt(i)=='%'||userName2.charAt(i)=='*'||userName2.charAt(i)=='#'||userName2.charAt(i)=='<'
					||userName2.charAt(i)=='='||userName2.charAt(i)=='>'||userName2.charAt(i)=='+') {
				userName2.deleteCharAt(i);
				// Stepping i back re-checks the character that moved into this slot after a
				// deletion, so runs such as "--" are removed entirely.
				i--;
			}
		}
		
		// Convert common alternate characters/numbers to letters
		String userNameClean = userName2.toString().replace('0','o').replace('3','e').replace('4','a').replace('@','a')
									.replace('5','s').replace('$', 's').replace('7','t')
									.replace('1','i');

		// If the name contains any words in the naughty list, return true
		boolean return_val       = false;
		for (int i=0;i<NAUGHTY_WORDS.length;i++)
			if (userNameClean.indexOf(NAUGHTY_WORDS[i])>-1)
				return_val = true;
		return return_val;
	}

}
