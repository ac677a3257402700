/*
 * Main screen that lists lessons from parallel resource arrays, each row showing an icon, title,
 * step count and a difficulty image and label. Tapping a row opens CanvasActivity for that lesson,
 * unless the row is flagged locked while the shared isLocked flag is set. Opening the rating page
 * through openRateApp clears that flag and persists it at once. A launch counter and the lock flag
 * are loaded in onCreate and saved in onStop, and the counter drives a rate prompt and Airpush
 * SmartWall ads on later launches. Two back presses within two seconds exit.
 */
package com.zenretra.org.angrybirds;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.LJBG.mvzN142824.Airpush;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListActivity extends Activity {
	ListView lstMain;
	/**
	 * Difficulty images indexed by rating minus one, so item ratings run from 1 to 5.
	 */
	int[]RateImage = new int[]{R.drawable.rate1,R.drawable.rate2,R.drawable.rate3,R.drawable.rate4,R.drawable.rate5};
	
	final String ATTRIBUTE_NAME_TEXT = "text";
	final String ATTRIBUTE_NAME_TEXT2 = "text2";
	final String ATTRIBUTE_NAME_IMAGE = "image";
	final String ATTRIBUTE_NAME_RATE = "rate";
	final String ATTRIBUTE_NAME_RATE2 = "ratedescr";
	final String ATTRIBUTE_NAME_LOCK = "lock";
	final String LOG_TAG = "myLogs";
	
 
	public static int getImageId(Context context, String imageName) {
	    return context.getResources().getIdentifier("drawable/" + imageName, null, context.getPackageName());
	}
	
	static int nViewLessons = 0;
	/**
	 * Longest gap in milliseconds between two back presses that still exits the screen.
	 */
	private static final int PERIOD = 2000;
	private long lastPressedTime;
	
	/**
	 * Launch number on which the rate dialog appears while items are still locked.
	 */
	private int nMaxLaunchCounter = 3;
	private long LaunchCounter = 0;
	/**
	 * Stays true until the rating page has been opened once. While it is true, rows flagged in
	 * ItemLocks show a lock icon and ask before opening.
	 */
	private boolean isLocked=true;
	
	@Override
    protected void onStart() {
    	super.onStart();
        FlurryAgent.onStartSession(this, getResources().getString( R.string.key_flurry ) );
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        // Saving here persists the incremented launch counter and any step back made by Remind me
        // later.
        SaveSettings();
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
             switch (event.getAction()) {
             case KeyEvent.ACTION_DOWN:
                 // Measures this press against the last warned press. A first press, or one more
                 // than two seconds later, only shows the toast and restarts the window.
                 if (event.getDownTime() - lastPressedTime < PERIOD) {
                	 finish();
                	 Airpush airpush = new Airpush(getApplicationContext());
                	 airpush.startSmartWallAd();                	
                 } else {
                     Toast.makeText(getApplicationContext(), getResources().getText(R.string.back_text), Toast.LENGTH_SHORT).show();
                	 lastPressedTime = event.getEventTime();
                 }
                 // Only back key-down events are consumed; every other key returns false.
                 result = true;
                 break;
             }
        }
        return result;
	}
	
	@Override

protected void onCreate(Bundle bundle)
{
    super.onCreate(bundle);
    
    setContentView(R.layout.activity_list);
    
    setTitle(getResources().getString(R.string.app_series)+": "+getResources().getString(R.string.Category));
    LoadSettings();
    // The counter is loaded and then incremented, so the first launch counts as 1.
    LaunchCounter++;
    
    // Equality means the prompt appears on launch 3, or again later if Remind me later stepped the
    // counter back.
    if (LaunchCounter==nMaxLaunchCounter && isLocked) showRateDialog(this);
	    	    
    // Airpush SmartWall
    if (LaunchCounter>nMaxLaunchCounter){
    	// From launch 4 on, ads start only on even counts: launches 4, 6 and 8 show one, while 5
    	// and 7 do not.
    	if (LaunchCounter%2==0) {
	   	 Airpush airpush = new Airpush(getApplicationContext());
	   	 airpush.startSmartWallAd();
    	}	
    }
	      
    lstMain = (ListView) findViewById(R.id.list);
    
    
    final String[] arTitle = getResources().getStringArray(R.array.ItemTitle);
    final int[] arSteps = getResources().getIntArray(R.array.ItemSteps);
    int[] arRates = getResources().getIntArray(R.array.ItemRates);
    // These arrays are read by index alongside ItemTitle, so each needs at least as many entries
    // as ItemTitle.
    final int[] arLocks = getResources().getIntArray(R.array.ItemLocks);
    
    
    int cntList = arTitle.length;
    Log.v(LOG_TAG, ""+cntList);
    
    int[] arImg = new int[cntList]; 
    for (int i = 0; i < cntList; i++) {
    	// Icons are numbered from 1, so row 0 loads icon01, matching the lesson number later
    	// passed to CanvasActivity.
    	arImg[i] = getImageId(this,String.format("icon%02d", (i+1)));
	}    
    
    String[] RateDescr = getResources().getStringArray(R.array.diflevels);
    String[] arRatesText = new String[cntList];
    for (int i = 0; i < cntList; i++) {
    	// Ratings are numbered from 1, so a rating of 2 picks the second difficulty label.
    	arRatesText[i] = RateDescr[arRates[i]-1];
	}
    
    int[] arRatesImg = new int[cntList];
    for (int i = 0; i < cntList; i++) {
    	arRatesImg[i] = RateImage[arRates[i]-1];
	}
    
    // упаковываем данные в понятную для адаптера структуру
    ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>(
    		cntList);
     
    Map<String, Object> m;
    for (int i = 0; i < cntList; i++) {
      m = new HashMap<String, Object>();
      m.put(ATTRIBUTE_NAME_TEXT, arTitle[i]);
      m.put(ATTRIBUTE_NAME_TEXT2, arSteps[i]+" "+getResources().getString(R.string.steps));
      m.put(ATTRIBUTE_NAME_IMAGE, arImg[i]);
      m.put(ATTRIBUTE_NAME_RATE, arRatesImg[i]);
      m.put(ATTRIBUTE_NAME_RATE2, arRatesText[i]);
      // The lock flag is stored in the row map but left out of the to array, so SimpleAdapter
      // never binds it. SimplestAdapter reads it instead.
      m.put(ATTRIBUTE_NAME_LOCK, arLocks[i]);
      data.add(m);
    }

    // массив имен атрибутов, из которых будут читаться данные
    String[] from = { ATTRIBUTE_NAME_TEXT, ATTRIBUTE_NAME_TEXT2, 
    		ATTRIBUTE_NAME_IMAGE, ATTRIBUTE_NAME_RATE, ATTRIBUTE_NAME_RATE2,
    		ATTRIBUTE_NAME_LOCK };
    // массив ID View-компонентов, в которые будут вставлять данные
    int[] to = { R.id.txtTitle, R.id.txtDescr, R.id.imgIco, R.id.imgRate, R.id.txtRate};
    
    // создаем адаптер
    final SimplestAdapter sAdapter = new SimplestAdapter(this, data, R.layout.li,
    		from, to);
    
    // присваиваем списку адаптер
    lstMain.setAdapter(sAdapter);
    lstMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {

       @Override
       public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        	  	nViewLessons++;
        		boolean bShowLesson = true;
        		// Locked rows prompt only while isLocked is set. Once the rating page has been
        		// opened, every row opens directly.
        		if (arLocks[position]==1 && isLocked){
        				String dlg_title = getApplicationContext().getResources().getString(R.string.dlg_unlock_title);
        				String dlg_msg = getApplicationContext().getResources().getString(R.string.dlg_unlock_msg);
        				// A yes answer sends the user to the rating page instead of the lesson; a
        				// no answer leaves bShowLesson false and nothing opens.
        				bShowLesson = mTools.getYesNoWithExecutionStop(dlg_title, dlg_msg, ListActivity.this);
        				if (bShowLesson){
        					openRateApp(ListActivity.this);
        					// openRateApp has already cleared isLocked, so redrawing the rows
        					// makes SimplestAdapter show the normal icons.
        					lstMain.invalidateViews();
        					// The lesson is not opened on this tap, so the user taps the row again
        					// after returning.
        					bShowLesson=false;
        				}
        		}    		  
    	  
        		if (bShowLesson){
        			// Airpush SmartWall
        			Airpush airpush = new Airpush(getApplicationContext());
        			airpush.startSmartWallAd();        	  
	    	  		Intent intent = new Intent(ListActivity.this, CanvasActivity.class);
	    	  		intent.putExtra("title", arTitle[position]);
	    	  		// Lesson numbers are counted from 1, so row 0 opens lesson 1, whose frames are
	    	  		// named lesson01_NN.
	    	  		intent.putExtra("lesson", position+1);
	    	  		intent.putExtra("steps", arSteps[position]);
	    	  		
	    	  		startActivity(intent);    	  
        		}  
        	}
        });
    
  lstMain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        
	  @Override
	  public void onItemSelected(AdapterView<?> parent, View view, int position,
       long id) {
	        Log.d(LOG_TAG, "itemSelect: position = " + position + ", id = "
	          + id);
	  }
	  @Override
	  public void onNothingSelected(AdapterView<?> parent) {
    
		  Log.d(LOG_TAG, "itemSelect: nothing");
	  }
				    
	  });

     
     
  }
		
	private mTools mTools = new mTools();
    
	private void LoadSettings()
    {
            // getPreferences uses a file tied to this activity. The defaults are 0 launches and
            // locked.
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            LaunchCounter = settings.getLong("LaunchCounter",0);
            isLocked = settings.getBoolean("ItemsLock",true);
            
    }
	
	private void SaveSettings()
    {
            SharedPreferences settings = getPreferences(MODE_PRIVATE);

            SharedPreferences.Editor editor = settings.edit();
            
            editor.putLong("LaunchCounter", LaunchCounter);
            editor.putBoolean("ItemsLock", isLocked);
            
            // commit writes synchronously, so the values are stored before SaveSettings returns,
            // including when it is called just before the store opens.
            editor.commit();
    }
	
	/**
	 * Builds the dialog in code with a message and three buttons, and each button dismisses it.
	 */
	public void showRateDialog(final Context mContext){
		
		String APP_TITLE = mContext.getResources().getString(R.string.app_name);
		
	    final Dialog dialog = new Dialog(mContext);
	    dialog.setTitle("Rate " + APP_TITLE);

	    LinearLayout ll = new LinearLayout(mContext);
	    ll.setOrientation(LinearLayout.VERTICAL);

	    TextView tv = new TextView(mContext);
	    tv.setText("If you enjoy using " + APP_TITLE + ", please take a moment to rate it. Thanks for your support!");
	    tv.setWidth(240);
	    tv.setPadding(4, 0, 4, 10);
	    ll.addView(tv);

	    Button b1 = new Button(mContext);
	    b1.setText("Rate " + APP_TITLE);
	    b1.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	openRateApp(mContext);
	        	dialog.dismiss();
	        }
	    });
	    ll.addView(b1);  

	    Button b2 = new Button(mContext);
	    b2.setText("Remind me later");
	    b2.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// Stepping back one launch means the next launch reaches 3 again and the dialog
	        	// reappears. The lowered value is saved in onStop.
	        	LaunchCounter--;
	        	dialog.dismiss();
	        }
	    });
	    ll.addView(b2);

	    Button b3 = new Button(mContext);
	    b3.setText("No, thanks");
	    b3.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	dialog.dismiss();
	        }
	    });
	    ll.addView(b3);

	    dialog.setContentView(ll);        
	    dialog.show();        
		
	}

	/**
	 * Returns the market scheme address when some installed app can open it, otherwise a web store
	 * address. Search paths and app detail paths get different web prefixes.
	 */
	private String getMarketURI(String marketURL, boolean isSearch){
		
		PackageManager pMgr = getApplication().getPackageManager();

		// check if the Market URL is available
		Uri marketUri = Uri.parse("market://" + marketURL);
		Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
			
		String marketUrl = null;
		// For details?id= plus the package name with no market handler, the result is the web
		// store's apps prefix followed by that same path.
		if (marketIntent.resolveActivity(pMgr) != null) marketUrl="market://" + marketURL;
		else if (isSearch) marketUrl = "https://play.google.com/store/" + marketURL;
		else marketUrl = "https://play.google.com/store/apps/" + marketURL;

		return marketUrl;
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	 getMenuInflater().inflate(R.menu.menu, menu);
	 return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	 switch (item.getItemId()) {
	 case R.id.menu_rate_app:
	  openRateApp(this);
	  break;
	 case R.id.menu_more_apps:
	  openMoreApps(this);

	  break;  
	 }
	 // Both handled items still fall through to the superclass result rather than returning true.
	 return super.onOptionsItemSelected(item);
	}
	
	public void openMoreApps(Context mContext){
		String devName = getResources().getString(R.string.dev_name);
		// Searches by the quoted publisher name from dev_name and uses the search form of the web
		// fallback.
		mContext.startActivity(new Intent(Intent.ACTION_VIEW, 
				Uri.parse(getMarketURI("search?q=pub:\""+devName+"\"",true))));
		
	}
	
	public void openRateApp(Context mContext){
		// Opening the rating page counts as rating the app. The lock is cleared and saved before
		// the store is launched.
		if (isLocked) {
			isLocked=false;
			SaveSettings();
		}
		mContext.startActivity(new Intent(Intent.ACTION_VIEW, 
				Uri.parse(getMarketURI("details?id=" + mContext.getPackageName(),false))));
	}	
	
	/**
	 * Swaps in lock icons for locked rows. It keeps its own reference to the row maps because
	 * getView needs each row's lock flag.
	 */
	public class SimplestAdapter extends SimpleAdapter {
	    private List<? extends Map<String, ?>> mData;


	    public SimplestAdapter(Context context,
	                     List<? extends Map<String, ?>> data, int resource,
	                     String[] from, int[] to) {
	        super(context, data, resource, from, to);
	        this.mData = data;
	    }

	    /**
	     * Populating custom item layout with values
	     */
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // The base call rebinds every mapped view, including the normal icon, so a recycled
	        // row that showed a lock icon is reset before the check below.
	        View itemView = super.getView(position, convertView, parent);

	        // The flag was stored as an Integer, and converting it through its text gives 1 for
	        // locked rows.
	        if (isLocked && Integer.parseInt(mData.get(position).get(ATTRIBUTE_NAME_LOCK).toString()) == 1 ){
	        	ImageView Ico = (ImageView) itemView.findViewById(R.id.imgIco);
	        	// Row 0 uses icon01_lock, the locked counterpart of icon01.
	        	Ico.setImageResource(getImageId(getApplicationContext(), 
	        			String.format("icon%02d_lock",(position+1))));
	        }

	        return itemView;
	    }
	}
	
	
}
