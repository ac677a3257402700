/*
 * Shows one lesson as a series of images. The user steps through them with the next and previous
 * buttons, and each frame is titled with its index. onCreate reads the lesson number, step count
 * and title from the launching intent, builds the resource names of every frame and shows frame 0.
 * The click handlers then move the shared position field and call SetPicture. A Flurry session and
 * a banner ad follow the activity lifecycle.
 */
package com.zenretra.org.angrybirds;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.pad.android.iappad.AdController;

public class CanvasActivity extends Activity {
	private String[] mStrings;
    final String LOG_TAG = "myLogs";
    final String LOG_AD = "myAds";
    
	ImageView imgMain;
    int Lesson;
    int imgCount;
    int position = 0;
    String Title;
    
    private AdController myController;
    
	@Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, getResources().getString( R.string.key_flurry ) );
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
	
	@Override
    protected void onDestroy() {
    	if (myController!=null)	myController.destroyAd();
    	super.onDestroy();
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_canvas);
    
	    Bundle extras = getIntent().getExtras();
	    Lesson = extras.getInt("lesson");
	    // The step count excludes the starting frame, so frames run from 0 to steps. With steps 4,
	    // imgCount is 5 and the title counts 0 / 4 through 4 / 4.
	    imgCount = extras.getInt("steps")+1;
	    Title = extras.getString("title");
	    
	    Log.d(LOG_TAG, "lesson: "+Lesson+" steps: "+imgCount);
	    imgMain = (ImageView) findViewById(R.id.imgMain);
	    
	    mStrings = new String[imgCount];
	    for (int i = 0; i < imgCount; i++) {
	    	// Lesson 3 and frame 7 give lesson03_07, with both numbers zero-padded to two digits.
	    	mStrings[i] = "lesson"+String.format("%02d",Lesson)+String.format("_%02d",i);
		}
	    SetPicture(position);
	    
	    myController = new AdController(this,getResources().getString(R.string.key_leadbolt_banner));
    	myController.loadAd();
	    
	    
	    final ImageView btnNext = (ImageView)findViewById(R.id.btnNext);
	    final ImageView btnPrev = (ImageView)findViewById(R.id.btnPrev);
	    
	    btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				position++;
				SetPicture(position);
				// Reaching the last frame hides next, so the user cannot step past the end.
				if (position==imgCount-1) btnNext.setVisibility(View.GONE);
				else btnPrev.setVisibility(View.VISIBLE);
				
			}
		});
	    
	    btnPrev.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// At frame 0, prev closes the lesson instead of moving, which returns the user to
				// the list.
				if (position<=0) finish();
				else {
				position--;
				SetPicture(position);
				if (position>=0) btnNext.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	void SetPicture(int position){
		try {
			
			imgMain.destroyDrawingCache();
			
			Log.d(LOG_TAG, "pos: "+position+" val: "+mStrings[position]);
			// A missing resource makes getImageId return 0, so getDrawable throws
			// Resources.NotFoundException. That exception is caught below, leaving the previous
			// image on screen.
			imgMain.setImageDrawable(getResources().getDrawable(getImageId(getApplicationContext(), mStrings[position])));
	        setTitle(Title + " " + position + " / " + (imgCount-1));
		} catch (Resources.NotFoundException e) {			
			e.printStackTrace();
		}
		catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} 
		
	}
	
	public static int getImageId(Context context, String imageName) {
	    // Looks the name up among the app's raw resources. getIdentifier returns 0 when no such
	    // resource exists.
	    return context.getResources().getIdentifier("raw/" + imageName, null, context.getPackageName());
	}
	

}
