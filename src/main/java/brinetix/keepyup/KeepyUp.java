package brinetix.keepyup;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.ads.AdSenseSpec;
import com.google.ads.GoogleAdView;

public class KeepyUp extends Activity
{
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        // Must run first; Android throws if an Activity's onCreate skips the superclass call.
        super.onCreate(savedInstanceState);
        
        // Keep a static reference to this activity for the rest of the game
        Var.activity = this;
       
        // Set up sounds
	    Var.initSound(getBaseContext());
        
        // Load saved preferences
        Var.PREFS = getSharedPreferences("KU", 0);
	    // PREFS is assigned on the line above, so it has to stay ahead of loadPrefs, which reads
	    // from it.
	    Var.loadPrefs();
        
        Var.vibrator = (Vibrator)getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        
        Var.globalHighscore(false, "", 0, "", 0);
        
       	// Set up the window 
        Window win = getWindow();
        win.setFlags(
    			WindowManager.LayoutParams.FLAG_FULLSCREEN, 
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
        	// Window features must be requested before setContentView below, otherwise Android
        	// throws.
        	requestWindowFeature(Window.FEATURE_NO_TITLE);
        
    	// Device specific identifier
    	final TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
    	
    	// getSubscriberId needs the phone-state permission and can return null, for example with
    	// no SIM, so UNIQUE_ID may be null.
    	Var.UNIQUE_ID = telephonyManager.getSubscriberId();
    	
        // Load the game view 
        setContentView(R.layout.main);
        
        // Setup AdSense
        Var.ADVIEW = findViewById(R.id.adview);
        
        Var.AD_SPEC = new AdSenseSpec("ca-mb-app-pub-0000000000000000")
        .setCompanyName("Example Games")
        .setAppName("Keepy Uppy")
        .setKeywords("football,soccer,keepy,keep,footie,footy,ball,premier+league," +
        		"epl,championship,coca+cola,league+one,league+two,sports,sport,leaderboard," +
        		"target,high+score,highscore,fa+cup,champions+league,uefa+cup,europa+league," +
        		"world+cup,spl,mls")
        .setChannel("0000000000")
        .setAdType(AdSenseSpec.AdType.TEXT_IMAGE)
        .setAdTestEnabled(false);
        
        Var.ADVIEW.showAds(Var.AD_SPEC);
        // Ads are requested at start-up, but the view is hidden and takes no layout space until
        // something makes it visible.
        Var.ADVIEW.setVisibility(View.GONE);
        
    }
    
    // ==================================================================================
    // Save the games instance state to a bundle
    // Input: none
    // Output: Bundle of key/value pairs vaiable saved
    // ==================================================================================
    public Bundle saveState() 
    {
        Bundle map = new Bundle();
        return map;
    }
 
    // ==================================================================================
    // Restore the games instance state from a bundle
    // Input: Bundle to retrieve useful data from
    // Output: none
    // ==================================================================================
    public void restoreState(Bundle icicle) 
    {
        
    }
    
	// ==================================================================================
    // Called when the activity is paused (by user or system)
    // Input: none
    // Output: none
    // ==================================================================================
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
	// ==================================================================================
    // Create the options menu
    // Input: None
    // Output: None
    // ==================================================================================
    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
    {
		super.onCreateOptionsMenu(menu);
		// Returning true lets the menu open, but nothing is added here, so it stays empty.
		return true;
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    // Every key is consumed and super is never called, so the default key handling, Back
	    // included, does not run.
	    return true;
	}
	
    @Override
    protected void onSaveInstanceState(Bundle toSave) 
    {
    	// Preferences are written whenever the system asks for instance state, before the
    	// superclass fills its bundle.
    	Var.savePrefs();
        super.onSaveInstanceState(toSave);
    }
    
}
