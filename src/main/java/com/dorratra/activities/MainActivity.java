package com.dorratra.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dorratra.R;
import com.dorratra.views.StringView;

public class MainActivity extends Activity
{			
	private StringView stringView;            //canvas with simulation (view)
	private EditText editTextSegments;        //number of string segments
	private EditText editTextDx;              //segment length
	private EditText editTextDt;              //"time" step
	private EditText editTextDamping;         //damping factor
	private EditText editTextNonlinear;       //nonlinearity factor
	private CheckBox checkBoxLines;           //turns on/off drawing lines
	private CheckBox checkBoxDots;            //turns on/off drawing "knots"
	private Button buttonReset;               //sistem reset button
	private TextView textAuthorrights;        //application name, version of app
	                                          //and author rights information
	private TextView textInformation;         //information of what to do after
	                                          //start define obstacles or shape mode
	private TextView textMode;                //sistems current mode
	private ScrollView scrollView;            //scroll view with simulation params
	private AdView adView;                    //advertising banner	
	private InterstitialAd interstitial;      //interstitial advertising
											  //after leaving the application
	private AlertDialog.Builder exitToMenuDialog;
	private AlertDialog.Builder noInternetConnectionDialog;
	
	
	
	/*******************************
	    Init(constructor) block
	 *******************************/
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //check for internet connection
        if (!isNetworkAvailable())
        {
			// The dialog cannot be cancelled, so the only way out is OK, which finishes the
			// activity; the rest of onCreate still runs while it is shown.
			noInternetConnectionDialog = new AlertDialog.Builder(this);
			noInternetConnectionDialog.setMessage
			("You must have internet connection to run this application.");
			noInternetConnectionDialog.setTitle("No internet connection");
			noInternetConnectionDialog.setCancelable(false);
	        noInternetConnectionDialog.setPositiveButton ("OK",
		        new DialogInterface.OnClickListener()
		        {public void onClick(DialogInterface dialog, int which)
		         {finish();}});
		    noInternetConnectionDialog.show();
        }
        
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_main);
                
        //prepare banner, set it's size and unique id
        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.banner_simulation_id));
        adView.setAdSize(AdSize.SMART_BANNER);
		// The banner is created in code and added to this layout, so the layout needs no ad view
		// of its own.
		LinearLayout layoutAd = (LinearLayout) findViewById(R.id.linearLayoutAd);
		
		//add banner to a layout
		layoutAd.addView(adView);
		
        // Initiate ad request
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        
        //prepare interstitial advertising
        prepareInterstitial();
        
        //get references to objects from interface
        stringView = (StringView) findViewById(R.id.stringView1);
        editTextSegments = (EditText) findViewById(R.id.editTextSegments);
        editTextDx = (EditText) findViewById(R.id.editTextDx);
        editTextDt = (EditText) findViewById(R.id.editTextDt);
        editTextDamping = (EditText) findViewById(R.id.editTextDamping);
        editTextNonlinear = (EditText) findViewById(R.id.editTextNonlinear);
        checkBoxLines = (CheckBox) findViewById(R.id.checkBoxLines);
        checkBoxDots = (CheckBox) findViewById(R.id.checkBoxDots);
        buttonReset = (Button) findViewById(R.id.buttonReset);
        textAuthorrights = (TextView) findViewById(R.id.textAuthorrights);
        
        //set authorrights text with application's version at the top page
        try
        {
        	// The header reads as authorrights1, a space, the version name, a space, then
        	// authorrights2.
        	String authorrights = new StringBuilder(
        			getResources().getString(R.string.authorrights1)).
        			append(" ").append(this.getPackageManager().
        			getPackageInfo(this.getPackageName(), 0).versionName).
        			append(" ").append(getResources().getString(R.string.authorrights2)).toString();
        	
            textAuthorrights.setText(authorrights);
        }
        catch(Resources.NotFoundException e)
        {
        	// If the text cannot be built, the error is only printed and the header keeps its
        	// layout text.
        	e.printStackTrace();
        }
        catch (PackageManager.NameNotFoundException e)
        {
			e.printStackTrace();
		}
        
        textInformation = (TextView)findViewById(R.id.textInformation);
        // The hint text stays hidden until a shape or obstacle mode is chosen.
        textInformation.setVisibility(View.INVISIBLE);
        textMode = (TextView) findViewById(R.id.textMode);
        scrollView = (ScrollView) findViewById(R.id.scrollView1);
        // The scrollbar is kept visible so the user can tell the parameter panel scrolls.
        scrollView.setScrollbarFadingEnabled(false);
        
		exitToMenuDialog = new AlertDialog.Builder(this);
        exitToMenuDialog.setMessage("Do You realy want to quit ?");
        exitToMenuDialog.setTitle("Exit application");
        exitToMenuDialog.setNegativeButton ("NO", new DialogInterface.OnClickListener()
        	{public void onClick(DialogInterface dialog, int which)
        		{}});
        // The interstitial is shown, if one has loaded, before the activity finishes.
        exitToMenuDialog.setPositiveButton("YES", new DialogInterface.OnClickListener()
        	{public void onClick(DialogInterface dialog, int which)
        		{displayInterstitial();
        		 finish();}});
        

    }

    @Override
    protected void onDestroy()
    {
        // The banner is released with the activity, so neither keeps the other alive.
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    
    

    /**************************
     Buttons handling block   
     **************************/
    
    //turns drawing of lines on and off depending on state of checkBoxLines
    public void linesCheckBoxHandler(View view)
    {
        // The lines flag follows the checkbox state on every click.
        if(checkBoxLines.isChecked())
            stringView.setDrawLines(true);
        else
            stringView.setDrawLines(false);
    }
    
    //turns drawing of dots on and off depending on state of checkBoxDots
    public void dotsCheckBoxHandler(View view)
    {
        // The dots flag follows the checkbox state on every click.
        if(checkBoxDots.isChecked())
            stringView.setDrawDots(true);
        else
            stringView.setDrawDots(false);
    }
    
    //captures onClick event on button
    public void buttonHandler(View view)
    {
        // This one handler serves every button, so it branches on the clicked view's id.
        switch(view.getId())
        {
    	case R.id.buttonApplyParams:
    		{
    		// Applying parameters always returns the reset button to its plain reset label,
    		// whatever mode set it before.
    		buttonReset.setText(getResources().getString(R.string.reset));
    		//number of segments validation
        	if(!editTextSegments.getText().toString().equals(""))
        	{
        		// Segment count is clamped to the range 8 to 128, and an empty field becomes 8, so
        		// createDorraTra never sees an out-of-range count.
        		if(new Integer(editTextSegments.getText().toString()) < 8)
        			editTextSegments.setText("8");
        		else if(new Integer(editTextSegments.getText().toString()) > 128)
        			editTextSegments.setText("128");
        	}
        	else
        	    editTextSegments.setText("8");
        	
        	//damping factor validation
        	if(!editTextDamping.getText().toString().equals(""))
        	{
	        	// Damping is clamped to the range 0.0 to 2.0, and an empty field becomes 0.0; for
	        	// example, 3.5 is rewritten as 2.0 before it is read below.
	        	if(new Double(editTextDamping.getText().toString()) < 0.0)
	    			editTextDamping.setText("0.0");
	        	else if(new Double(editTextDamping.getText().toString()) > 2.0)
	    			editTextDamping.setText("2.0");
        	}
        	else
        	    editTextDamping.setText("0.0");
        	
        	//other parameters validation
        	if(editTextDx.getText().toString().equals(""))
    		    editTextDx.setText("0.0");
        	if(editTextDt.getText().toString().equals(""))
        	    editTextDt.setText("0.0");
        	if(editTextNonlinear.getText().toString().equals(""))
        	    editTextNonlinear.setText("0.0");
        	
        	// The values are read back from the fields after clamping, so the simulation uses
        	// exactly what the user now sees.
        	Integer segments = new Integer(editTextSegments.getText().toString());
        	Double dx = new Double(editTextDx.getText().toString());
        	Double dt = new Double(editTextDt.getText().toString());
        	Double damping = new Double(editTextDamping.getText().toString());
        	Double nonlinearity = new Double(editTextNonlinear.getText().toString());
        	// The string is built before the state switches to RUNNING, so the running simulation
        	// starts on the new parameters.
        	stringView.createDorraTra(segments, dx, dt, damping, nonlinearity);
        	textInformation.setVisibility(View.INVISIBLE);
        	textMode.setText(getResources().getString(R.string.mode_simulation));
        	stringView.setAppState(AppState.RUNNING);
        	buttonReset.setEnabled(true);
    	    break;
    		}
    	case R.id.buttonDefineShape:
    		{
    			// The reset button label follows the mode, because the reset case below picks its
    			// action from the current app state.
    			buttonReset.setText(getResources().getString(R.string.reset_shape));
    			textInformation.setText(getResources().getString(R.string.info_shape));
    			textInformation.setVisibility(View.VISIBLE);
    			textMode.setText(getResources().getString(R.string.mode_shape));
    			stringView.setAppState(AppState.SHAPE_DEFINITION);
    			break;
    		}
    	case R.id.buttonObstacles:
    	{
	    	 	buttonReset.setText(getResources().getString(R.string.remove_obstacles));
				textInformation.setText(getResources().getString(R.string.info_obstacles));
				textInformation.setVisibility(View.VISIBLE);
    			textMode.setText(getResources().getString(R.string.mode_obstacles));
    			stringView.setAppState(AppState.OBSTACLES_DEFINITION);
    			break;
    		}
    	case R.id.buttonStart2:
    		{
	      		buttonReset.setText(getResources().getString(R.string.reset));
    			textInformation.setVisibility(View.INVISIBLE);
    			textMode.setText(getResources().getString(R.string.mode_simulation));
    			// The drawn shape is applied before the state switches to RUNNING, so the first
    			// simulated step starts from it.
    			stringView.applyInitialShape();
    			stringView.setAppState(AppState.RUNNING);
    			buttonReset.setEnabled(true);
    			break;
    		}
    	case R.id.buttonReset:
    		// Reset does something different in each mode: it clears obstacles, restores the
    		// default shape, or resets the running string.
    		if(stringView.getAppState() == AppState.OBSTACLES_DEFINITION)
    			stringView.removeObstacles();
    		else if(stringView.getAppState() == AppState.SHAPE_DEFINITION)
    			stringView.defaultShape();
    		else
    			stringView.resetString();
        // The reset case has no break of its own and reaches this default, which only breaks.
        default:
            break;
        }
    }
    
    
    // Check if network connection is available 
    private boolean isNetworkAvailable()
    {
        // initialize connectivity manager 
    	ConnectivityManager connectivityManager = (ConnectivityManager) 
    	getSystemService(Context.CONNECTIVITY_SERVICE);
    	// initialize active network info object with connectivity
    	//manager's current active network information
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Check if network status is connected
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();  
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
      // Back opens the exit confirmation instead of closing the activity at once; other keys get
      // the default handling.
      if(keyCode == KeyEvent.KEYCODE_BACK)
      {
        exitToMenuDialog.show();
        // consume the key so the activity stays open until the user confirms
        return true;
      }
      return super.onKeyDown(keyCode, event);
    }
    
  //prepare interstitial and load ad request    
    public void prepareInterstitial()
    {
    	// A new interstitial is created and starts loading early, so it may be ready by the time
    	// the user exits.
    	interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString
        	(R.string.interstitional_finish_id));
        // Initiate ad request
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }
    
    //display interstitial advertising
    public void displayInterstitial()
    {
    	 // If advertising request is loaded, display it
	     if(interstitial.isLoaded())
	          interstitial.show();
    }
}
