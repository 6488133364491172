/*
 * Builds the app's start screen, which shows eight category tiles with read/total counts from
 * MyDatabase. Each tile is coloured from a randomly picked theme array, and tapping one finishes
 * this activity and opens CategoryActivity for that category. When the stored version code is
 * lower than the current one, the comma-separated FavList and ReadList preferences are copied into
 * the database and a change-list popup is scheduled through firstRun. It may then start an
 * updateFetcher task, and shows either a pending server message or a delayed market update popup,
 * keeping counters and flags in the "UserInfo" preferences, some of whose keys and values pass
 * through updateFetcher.encrypt and decrypt. A MyMenu sliding menu opens from the title image, the
 * home button and the menu key, and a second back press within two seconds opens ExitActivity.
 */
package com.bririlix.dastan;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class StartPage extends SherlockActivity{

	
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	Typeface face;
	Typeface face2;
	Util util;
	Dialog dialog;
	
	SlidingMenu menu;
	/**
	 * Counters mirrored from the same-named preferences; firstRun acts only while a counter is
	 * below 1 and then stores the counter plus one, so its delayed action happens once per stored
	 * counter.
	 */
	int firstRun1 = 0;
	int firstRun2 = 0;

	private MyDatabase db;
	/**
	 * Kept as a field so onDestroy can close it along with db.
	 */
	private Cursor cursor;
	private String TAG = "AAA";
	/**
	 * Set by the first back press and cleared by a delayed runnable 2000 ms later, so only a
	 * second press inside that window exits.
	 */
	private boolean doubleBackToExitPressedOnce = false;
	
	/**
	 * Holds 1 when checkNewVersion saw a stored version code lower than the current one, otherwise
	 * 0; it gates list recovery, the change-list popup and the forced update check.
	 */
	int isNewVersion = 0;

	
	@Override
	protected void onStart() {
		super.onStart();
		// Opens an analytics session that onStop ends, so each visible period of the activity is
		// one session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	    }

	@Override
	protected void onStop() {
	  super.onStop();
	  FlurryAgent.onEndSession(this);
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A true "Exit" extra finishes the activity at once; all screen setup below runs only in
        // the else branch.
        if (getIntent().getBooleanExtra("Exit", false)){
            finish();
        } else {
	    
        setContentView(R.layout.start_page_fancy);

	    
	    
	    face = Util.face(this.getBaseContext(), "");
	    face2 = Util.face(this.getBaseContext(), "PKoodakBold");
		// Mode 0 is private mode; the single editor is shared by every write in this class and
		// each write is followed by commit.
		settings = getSharedPreferences("UserInfo", 0);
		editor = settings.edit();
		util = new Util(this, this.getBaseContext());

		db = new MyDatabase(StartPage.this);
         
		// Must run after settings, editor and util are assigned, since checkNewVersion reads and
		// writes through all three.
		isNewVersion = checkNewVersion();

		// State 1 is passed to saveFav and saveRead for every recovered entry, and this copy
		// happens only on a version increase.
		if (isNewVersion==1){
			recoverListToDB("FavList", 1);
			recoverListToDB("ReadList", 1);
		}
						  
		//action bar title settings
	  	ActionBar actionBar = getSupportActionBar();
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setHomeButtonEnabled(true);
	    actionBar.setIcon(R.drawable.ic_launcher);
	    
	    actionBar.setDisplayShowTitleEnabled(false);


	 	LayoutInflater inflator= LayoutInflater.from(this);
	    View v = inflator.inflate(R.layout.action_custom_title, null);
	    TextView titleTV = (TextView) v.findViewById(R.id.action_custom_title);
	    titleTV.setTypeface(face);
	    titleTV.setText("داستان شب");
	    actionBar.setCustomView(v);
	    actionBar.setDisplayShowCustomEnabled(true);

		
		//Add Navigation Drawer
    	menu = new MyMenu(StartPage.this, this.getBaseContext()).menu();
		// Marks the start-page entry as the selected item in the drawer.
		menu.findViewById(R.id.rel_Start).setBackgroundResource(R.drawable.menu_backg_isselected);

		firstRun1 = settings.getInt("firstRun1", 0);
		firstRun2 = settings.getInt("firstRun2", 0);

		//set categories' count
		TextView TV_count1 = (TextView)findViewById(R.id.TV_count1);
		TextView TV_count2 = (TextView)findViewById(R.id.TV_count2);
		TextView TV_count3 = (TextView)findViewById(R.id.TV_count3);
		TextView TV_count4 = (TextView)findViewById(R.id.TV_count4);
		TextView TV_count5 = (TextView)findViewById(R.id.TV_count5);
		TextView TV_count6 = (TextView)findViewById(R.id.TV_count6);
		TextView TV_count7 = (TextView)findViewById(R.id.TV_count7);
		TextView TV_count8 = (TextView)findViewById(R.id.TV_count8);
		
		TV_count1.setTypeface(face2);
		TV_count2.setTypeface(face2);
		TV_count3.setTypeface(face2);
		TV_count4.setTypeface(face2);
		TV_count5.setTypeface(face2);
		TV_count6.setTypeface(face2);
		TV_count7.setTypeface(face2);
		TV_count8.setTypeface(face2);
		
		
		int c_id=0;
		int c_read=0;
		int c_total_story=0;
		// Each row gives _id, read and total_story; a row with _id 3, read 5 and total_story 20
		// shows "5/20" on TV_count3. Ids outside 1..8 are ignored, and a tile with no row keeps
		// its layout text.
		cursor = db.getCatViews();
        if (cursor.moveToFirst()) {
            do {
            	c_id = cursor.getInt(cursor.getColumnIndex("_id"));
            	c_read= cursor.getInt(cursor.getColumnIndex("read"));
            	c_total_story = cursor.getInt(cursor.getColumnIndex("total_story"));
            	switch (c_id) {
	            	case 1:
	            		TV_count1.setText(""+c_read+"/"+c_total_story);
	            		break;
	            	case 2:
	            		TV_count2.setText(""+c_read+"/"+c_total_story);
	            		break;
	            	case 3:
	            		TV_count3.setText(""+c_read+"/"+c_total_story);
	            		break;
	            	case 4:
	            		TV_count4.setText(""+c_read+"/"+c_total_story);
	            		break;
	            	case 5:
	            		TV_count5.setText(""+c_read+"/"+c_total_story);
	            		break;
	            	case 6:
	            		TV_count6.setText(""+c_read+"/"+c_total_story);
	            		break;
	            	case 7:
	            		TV_count7.setText(""+c_read+"/"+c_total_story);
	            		break;
	            	case 8:
	            		TV_count8.setText(""+c_read+"/"+c_total_story);
	            		break;
	            	}
            
            } while (cursor.moveToNext());
        }

		//Handle button click
      	//Drawer image menu click
        ImageView imgMenu = (ImageView) findViewById(R.id.title_menu);
        imgMenu.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View v) {
	        	menu.toggle();
	        }
        });

  	  
	  FrameLayout button1 = (FrameLayout) findViewById(R.id.FrameLayout1);
	  FrameLayout button2 = (FrameLayout) findViewById(R.id.FrameLayout2);
	  FrameLayout button3 = (FrameLayout) findViewById(R.id.FrameLayout3);
	  FrameLayout button4 = (FrameLayout) findViewById(R.id.FrameLayout4);
	  FrameLayout button5 = (FrameLayout) findViewById(R.id.FrameLayout5);
	  FrameLayout button6 = (FrameLayout) findViewById(R.id.FrameLayout6);
	  FrameLayout button7 = (FrameLayout) findViewById(R.id.FrameLayout7);
	  FrameLayout button8 = (FrameLayout) findViewById(R.id.FrameLayout8);
	  
	  //Random theme color between 9 colors, change the app theme
	  TypedArray colors;
	  // The default branch covers 1 and any value outside 2..9, so theme 1 is the fallback.
	  int rand = util.getRand(1, 9);
	  switch (rand) {
	  case 2: colors = getResources().obtainTypedArray(R.array.color_theme2);
	  		break;
	  		
	  case 3: colors = getResources().obtainTypedArray(R.array.color_theme3);
	  		break;

	  case 4: colors = getResources().obtainTypedArray(R.array.color_theme4);
	  		break;

	  case 5: colors = getResources().obtainTypedArray(R.array.color_theme5);
	  		break;

	  case 6: colors = getResources().obtainTypedArray(R.array.color_theme6);
	  		break;

	  case 7: colors = getResources().obtainTypedArray(R.array.color_theme7);
	  		break;

	  case 8: colors = getResources().obtainTypedArray(R.array.color_theme8);
	  		break;

	  case 9: colors = getResources().obtainTypedArray(R.array.color_theme9);
	  		break;

	  default: colors = getResources().obtainTypedArray(R.array.color_theme1);
			break;
	  }
	  Log.d("AAA", "rand:"+rand+"   color:"+ colors.getColor(1, R.color.theme1_color1));

	  // Tile n takes index n-1 of the chosen array, so each theme array needs at least eight
	  // colours.
	  button1.setBackgroundColor(colors.getColor(0, R.color.theme1_color1));
	  button2.setBackgroundColor(colors.getColor(1, R.color.theme1_color2));
	  button3.setBackgroundColor(colors.getColor(2, R.color.theme1_color3));
	  button4.setBackgroundColor(colors.getColor(3, R.color.theme1_color4));
	  button5.setBackgroundColor(colors.getColor(4, R.color.theme1_color5));
	  button6.setBackgroundColor(colors.getColor(5, R.color.theme1_color6));
	  button7.setBackgroundColor(colors.getColor(6, R.color.theme1_color7));
	  button8.setBackgroundColor(colors.getColor(7, R.color.theme1_color8));
	  
	  // The TypedArray must not be read after recycle, so this stays after the last getColor call.
	  colors.recycle();
	  
	  // Every tile listener follows the same steps: finish this activity, apply the slide
	  // transition, then start CategoryActivity with cat_id as the string "1" to "8" and subset
	  // "0".
	  button1.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
				finish();
	            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				Intent intent = new Intent(getApplicationContext(), CategoryActivity.class);
				intent.putExtra("cat_id", "1");
				intent.putExtra("subset", "0");
			    startActivity(intent);	  
		    }
		});
	  	
	  button2.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
				finish();
	            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				Intent intent = new Intent(getApplicationContext(), CategoryActivity.class);
				intent.putExtra("cat_id", "2");
				intent.putExtra("subset", "0");
			    startActivity(intent);	  
		    }
		});

	  button3.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
				finish();
	            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				Intent intent = new Intent(getApplicationContext(), CategoryActivity.class);
				intent.putExtra("cat_id", "3");
				intent.putExtra("subset", "0");
			    startActivity(intent);	  
		    }
		});

	  button4.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
				finish();
	            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				Intent intent = new Intent(getApplicationContext(), CategoryActivity.class);
				intent.putExtra("cat_id", "4");
				intent.putExtra("subset", "0");
			    startActivity(intent);	  
		    }
		});

	  button5.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
				finish();
	            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				Intent intent = new Intent(getApplicationContext(), CategoryActivity.class);
				intent.putExtra("cat_id", "5");
				intent.putExtra("subset", "0");
			    startActivity(intent);	  
		    }
		}); 
   
	  button6.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
				finish();
	            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				Intent intent = new Intent(getApplicationContext(), CategoryActivity.class);
				intent.putExtra("cat_id", "6");
				intent.putExtra("subset", "0");
			    startActivity(intent);	  
		    }
		}); 
   
	  button7.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
				finish();
	            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				Intent intent = new Intent(getApplicationContext(), CategoryActivity.class);
				intent.putExtra("cat_id", "7");
				intent.putExtra("subset", "0");
			    startActivity(intent);	  
		    }
		}); 
   
	  button8.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
				finish();
	            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				Intent intent = new Intent(getApplicationContext(), CategoryActivity.class);
				intent.putExtra("cat_id", "8");
				intent.putExtra("subset", "0");
			    startActivity(intent);	  
		    }
		}); 



	// The flag reset lets the market update popup be offered again for the new version. firstRun
	// then shows the change list 2000 ms later, but only while the stored firstRun1 is below 1.
	if (isNewVersion==1){
		removeUserInfoOldData(); 
		editor.putBoolean("shownNewVersionPopup", false);
   		editor.commit();
	   	firstRun(firstRun1, "firstRun1", 2000, 1);
	}

	// The time is stored under an encrypted key with an encrypted value and is read here in
	// milliseconds; parseLong throws NumberFormatException if the decrypted text is not a number.
	long lastUpdateTime = Long.parseLong(updateFetcher.decrypt(settings.getString(updateFetcher.encrypt("UpdateCheckTime"), updateFetcher.encrypt("0"))));
		 
   	// A fetch starts when the version changed, no check time was ever stored, or the elapsed time
   	// exceeds util.getUpdateTime(), and only while checkOnlineState returns 1. For example, with a
   	// last check 1,000 ms ago and a longer interval, no fetch happens unless the version changed.
   	if ((isNewVersion==1 ||
   			lastUpdateTime==0 || 
   			(System.currentTimeMillis()-lastUpdateTime) > util.getUpdateTime() )
   			&& (util.checkOnlineState()==1)
   			){

		updateFetcher get_data = new updateFetcher(this.getBaseContext(), StartPage.this, null, 1);
		get_data.execute(new String[] { "" });

   	}

   	// A message is pending when the last shown number is below the newest one; with
   	// NewMassageNumber 4 and LastShownMassageNumber 3 the pending branch runs.
   	int newMassageNumber =  Integer.parseInt(updateFetcher.decrypt(settings.getString(updateFetcher.encrypt("NewMassageNumber"), updateFetcher.encrypt("0"))));
  	int lastShownMassageNumber =  Integer.parseInt(updateFetcher.decrypt(settings.getString(updateFetcher.encrypt("LastShownMassageNumber"), updateFetcher.encrypt("0"))));
   	
   	if (lastShownMassageNumber<newMassageNumber){
   		String massage = updateFetcher.decrypt(settings.getString(updateFetcher.encrypt("Massage"), updateFetcher.encrypt("")));
   		// Texts of five characters or fewer are never shown. Instead the raw stored
   		// NewMassageNumber string is copied, still in its encrypted form, so the next comparison
   		// finds the two equal. The dialog is kept in a field so onDestroy can dismiss it.
   		if (massage.length()>5){
			dialog = util.showMassagePopup(massage, "پیام جدید"); 		
   		}
   		else {
   			editor.putString(updateFetcher.encrypt("LastShownMassageNumber"), settings.getString(updateFetcher.encrypt("NewMassageNumber"), updateFetcher.encrypt("0")));
   			editor.commit();
   		}
   	}
   	else {

   	 	// Reached only when no message is pending, so a launch shows at most one of the two popups
   	 	// from this block.
   	 	double appVer = util.thisAppVersion();
    	double newVer = util.newAppVersion();
    	boolean shownNewVersionPopup = settings.getBoolean("shownNewVersionPopup", false);

        if (appVer<newVer && shownNewVersionPopup==false) {

        	// The flag is saved before posting, so the update popup is offered once until a later
        	// version increase resets it.
        	editor.putBoolean("shownNewVersionPopup", true);
       		editor.commit();

       		Handler handler = new Handler();
	        	handler.postDelayed(new Runnable() {
	        @Override
	        public void run() {
	        	util.showMarketUpdatePopup();
	        }
	     }, 1000);
       		
       	}

   	}
   		
   	
   	
   	
        }
    }


	/**
	 * Returns 1 only when the stored VersionCode is nonzero and lower than the current code;
	 * stored 5 with current 7 stores 7 and returns 1. A stored 0 records the current code and
	 * returns 0, and an equal or higher stored code returns 0 without writing.
	 */
	int checkNewVersion(){
		int versionChanged = 0;
		
		int appVersionCode = util.appVersionCode();
		int lastVersionCode = settings.getInt("VersionCode", 0); // get last app version code
		
		//is run firse time?
		if (lastVersionCode == 0){
			editor.putInt("VersionCode",appVersionCode);
			editor.commit();
		} 
		else if ( lastVersionCode < appVersionCode) {
				//app updated
				versionChanged = 1;
				editor.putInt("VersionCode",appVersionCode);
				editor.commit();
	
		}
		
		return versionChanged;
	}

	
	//save old Lists to DB
	void recoverListToDB(String SharedPreferenceName, int state) {
		
		// Entries are split on commas, trimmed, and empty ones skipped, so " 12, ,7" saves "12"
		// and "7". A missing preference yields "" and saves nothing, and a name other than FavList
		// or ReadList saves nothing.
		String List = settings.getString(SharedPreferenceName, "");
		String[] Array;
	    Array = List.trim().split("[,]"); //open list
	    
	    int i;
		if (Array.length>0){
		    for (i=0; i<Array.length; i++){
		    	Array[i]=Array[i].trim();
		    	if (Array[i]!=null && Array[i].length()>0){
		    		//recover Fav, Read
		    		if (SharedPreferenceName.equals("FavList")){
		    			db.saveFav(Array[i],state);
		    		} else if (SharedPreferenceName.equals("ReadList")){
		    			db.saveRead(Array[i],state);
		    		}
		    	}
		    }
		}  
	    else 
	    	return;
	}
	
	void removeUserInfoOldData(){
		}


	/**
	 * Releases what onCreate opened; each field is null-checked because an "Exit" launch finishes
	 * before any of them is assigned.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy(); 
		if (cursor!= null){
			cursor.close();
		}
		if (db!= null){
			db.close();
		}

		if (dialog!=null){
			dialog.dismiss();
			dialog=null;
		}
	}

    
	@Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
		// The hardware menu key toggles the drawer and is consumed; other keys go to the default
		// handling.
		switch(keycode) {
		    case KeyEvent.KEYCODE_MENU:
		        menu.toggle();
		        return true;
		}

		return super.onKeyDown(keycode, e);
	}	
		
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        		// The home icon toggles the drawer, but the result still comes from the superclass
        		// call.
        		case android.R.id.home: 
        			menu.toggle();
        			break;
        		}
        return super.onOptionsItemSelected(item);
        }
	

    /**
     * The first argument is the counter value read earlier and firstRun the preference key it is
     * stored under. Action 1 shows the change-list popup and action 2 opens the drawer. The
     * incremented counter is written only when the delayed runnable runs.
     */
    void firstRun(final int first, final String firstRun, int delay, final int action){
        if (first<1){
        	Handler handler = new Handler();
        	handler.postDelayed(new Runnable() {
        		@Override
        		public void run() {
        			int count = first;
        			++count;
        			editor.putInt(firstRun, count);
        			editor.commit();
        			if (action==1){
	        	 		util.showPopup("لیست تغییرات", getString(R.string.change), R.drawable.change_list, true);
	        	 	} else if (action==2) {
	        	 		menu.showMenu();
	        	 	}
        		}

        	}, delay);
        }
    }


	@Override
    public void onBackPressed() {
		// An open drawer is closed first, so a back press then neither counts toward exiting nor
		// leaves the screen.
		if (menu.isMenuShowing()){
			menu.toggle();
		} else {
	        // A second press within the 2000 ms window starts ExitActivity and finishes this one;
	        // the first press only sets the flag and shows a short toast.
	        if (doubleBackToExitPressedOnce) {
	            Intent intent = new Intent(StartPage.this, ExitActivity.class);
				startActivity(intent);
				finish();
	        }
	        else {
	            this.doubleBackToExitPressedOnce = true;
	            util.toast("برای خروج دوباره کلید بازگشت را بزنید", Toast.LENGTH_SHORT);

	            new Handler().postDelayed(new Runnable() {

	                @Override
	                public void run() {
	                    doubleBackToExitPressedOnce=false;                       
	                }
	            }, 2000);
	        }
		}
    }
    

}
