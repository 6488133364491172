/*
 * Builds the left-hand sliding menu for whichever activity owns this object and wires every row in
 * it. menu() creates the SlidingMenu, attaches it to the activity and inflates the menu layout. It
 * then hides the about sub-panel and calls setFace and setClicks, which find the menu's views
 * through the activity. Most navigation rows either toggle the menu closed when the activity is
 * already the target, compared by simple class name, or start the target with
 * FLAG_ACTIVITY_CLEAR_TOP. Other rows show popups or open share and email choosers. The click
 * handlers read the menu field and ShowFav when clicked, not when built.
 */
package com.bririlix.dastan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class MyMenu
{
	Context			context;
	EditText		searchField;
	Activity		activity; 
	/**
	 * Built from the activity and context; handlers use it for popups and version checks.
	 */
	Util			util;
	Typeface		face;
	/**
	 * Nothing in this class changes it, so menu() always picks full-screen touch mode.
	 */
	boolean			touchMode = true;
	/**
	 * Set by menu(); handlers call toggle() on it, so rows must not be clicked before menu() has
	 * run.
	 */
	SlidingMenu		menu;
	/**
	 * ShowFav is compared with "0" in rel_fav; emptyText is passed to Util.face.
	 */
	String			ShowFav = "0", emptyText = "";

	public MyMenu(Activity act, Context ctx)
	{
		this.activity = act;
		this.context = ctx;
		util = new Util(activity, context);
	}

	/**
	 * Must be called before the favourites row is clicked, because the handler reads the value at
	 * click time.
	 */
	public void setShowFav(String value)
	{
		ShowFav = value;
	}

	/**
	 * Each lookup goes through the activity, so it only finds these views once setMenu has
	 * inflated the menu layout; a missing id gives null and the setTypeface call then throws.
	 */
	private void setFace()
	{
		face = Util.face(activity, emptyText);

		TextView tv_ContactUS = (TextView) activity.findViewById(R.id.tv_ContactUS);
		tv_ContactUS.setTypeface(face);
		
		TextView tv_help = (TextView) activity.findViewById(R.id.tv_help);
		tv_help.setTypeface(face);
		
		TextView tv_about = (TextView) activity.findViewById(R.id.tv_about);
		tv_about.setTypeface(face);
		
		TextView tv_exit = (TextView) activity.findViewById(R.id.tv_exit);
		tv_exit.setTypeface(face);
		
		TextView tv_Referred = (TextView) activity.findViewById(R.id.tv_Referred);
		tv_Referred.setTypeface(face);
		
		TextView tv_advSearch = (TextView) activity.findViewById(R.id.tv_advSearch);
		tv_advSearch.setTypeface(face);
		
		TextView tv_Settings = (TextView) activity.findViewById(R.id.tv_Settings);
		tv_Settings.setTypeface(face);
		
		TextView tv_start = (TextView) activity.findViewById(R.id.tv_start);
		tv_start.setTypeface(face);
		
		TextView tv_stat = (TextView) activity.findViewById(R.id.tv_stat);
		tv_stat.setTypeface(face);
		
		TextView tv_share_app = (TextView) activity.findViewById(R.id.tv_share_app);
		tv_share_app.setTypeface(face);
		
		TextView tv_myapp = (TextView) activity.findViewById(R.id.tv_myapp);
		tv_myapp.setTypeface(face);
		
		TextView tv_fav = (TextView) activity.findViewById(R.id.tv_fav);
		tv_fav.setTypeface(face);
		
		TextView tv_Update = (TextView) activity.findViewById(R.id.tv_Update);
		tv_Update.setTypeface(face);
		
		TextView tv_ads = (TextView) activity.findViewById(R.id.tv_ads);
		tv_ads.setTypeface(face);
		
		TextView tv_send_story = (TextView) activity.findViewById(R.id.tv_send_story);
		tv_send_story.setTypeface(face);
		
		TextView tv_menu_about1 = (TextView) activity.findViewById(R.id.tv_menu_about1);
		tv_menu_about1.setTypeface(face);
		
		TextView tv_menu_about2 = (TextView) activity.findViewById(R.id.tv_menu_about2);
		tv_menu_about2.setTypeface(face);
		
		TextView tv_menu_about3 = (TextView) activity.findViewById(R.id.tv_menu_about3);
		tv_menu_about3.setTypeface(face);
		
		TextView tv_menu_about4 = (TextView) activity.findViewById(R.id.tv_menu_about4);
		tv_menu_about4.setTypeface(face);
	}

	/**
	 * Each helper looks up one row and installs its listener; rel_update also sets the new-version
	 * badge at this moment.
	 */
	private void setClicks()
	{
		rel_adv_search();

		rel_about();

		rel_fav();
		
		rel_update();

		rel_help();

		rel_Settings();

		rel_ContactUs();
		
		rel_myapp();
		
		rel_ads();

		rel_stat();
		
		rel_send_story();

		rel_share_app();

		rel_startpage();
		
		rel_about_menu();

		rel_exit();

		rel_Referred();
	}
	
	private void rel_send_story()
	{
		LinearLayout rel_send_story = (LinearLayout) activity.findViewById(R.id.rel_send_story);
		
		rel_send_story.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The second argument marks this as a timed event.
				FlurryAgent.logEvent("Send_Story_To_Developer", true);
				util.showPopup("ارسال داستان", context.getString(R.string.send_story), R.drawable.mail_story, true);
			}
		});
	}

	private void rel_share_app()
	{
		LinearLayout rel_share_app = (LinearLayout) activity.findViewById(R.id.rel_share_app);

		rel_share_app.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The package's own ApplicationInfo is fetched only to get the installed APK path,
				// which is attached as a file stream.
				PackageManager pm = activity.getPackageManager();
				try
				{
					String mSubject = "برنامه " + context.getString(R.string.app_name) + " - " + context.getString(R.string.app_ver);
					String mText = "دانلود رایگان برنامه اندرویدی 'داستان شب'\n"
							+ "صدها داستان متنوع در موبایل شما\n"
							+ "http://cafebazaar.ir/app/com.bririlix.dastan";

					// Throws NameNotFoundException only if no package with this exact name is
					// installed; the catch then just prints the trace and nothing is shared.
					ApplicationInfo ai = pm.getApplicationInfo("com.bririlix.dastan", PackageManager.GET_META_DATA);
					Intent msg = new Intent(Intent.ACTION_SEND);
					msg.setType("application/zip");
					msg.putExtra(Intent.EXTRA_SUBJECT, mSubject);
					msg.putExtra(Intent.EXTRA_TEXT, mText);
					msg.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + ai.publicSourceDir));

					Intent mailer = Intent.createChooser(msg, "ارسال برنامه با");
					activity.startActivity(mailer);
					
					// Logged after the chooser is started, so it records that the chooser opened,
					// not that sharing finished.
					FlurryAgent.logEvent("App_Shared", true);
				}
				catch (NameNotFoundException e)
				{
					e.printStackTrace();
				}
			}
		});
	} // end of rel_share_app

	private void rel_fav()
	{
		LinearLayout rel_Fav = (LinearLayout) activity.findViewById(R.id.rel_Fav);

		rel_Fav.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Only toggles when already in CategoryActivity showing favourites. On
				// CategoryActivity with ShowFav "0", or on any other activity, the else branch
				// runs.
				if(activity.getClass().getSimpleName().equals("CategoryActivity") && !ShowFav.equals("0"))
					menu.toggle();
				else
				{
					// The current activity is finished and a fresh CategoryActivity is started
					// with ShowFav "1" and cat_id "0".
					activity.finish();
	                Intent i = new Intent(activity, CategoryActivity.class);
	                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                i.putExtra("ShowFav", "1");
	    			i.putExtra("cat_id", "0");
					activity.startActivity(i);
				}
			}
		});
	}
	
	private void rel_update()
	{
		// Versions are compared once, when the menu is built, not on each click.
		double thisAppVersion = util.thisAppVersion();
		double newAppVersion = util.newAppVersion();
		
		// For example, 1.2 against 1.3 shows the badge with text "1.3"; equal versions, or a local
		// version above the remote one, hide it.
		if (thisAppVersion < newAppVersion)
		{
			TextView tv_NewVer = (TextView) activity.findViewById(R.id.tv_NewVer);
			tv_NewVer.setText(newAppVersion+"");
			tv_NewVer.setVisibility(View.VISIBLE);
		}
		else
		{
			((TextView) activity.findViewById(R.id.tv_NewVer)).setVisibility(View.GONE);
		}
			
		LinearLayout rel_Update = (LinearLayout) activity.findViewById(R.id.rel_Update);
		rel_Update.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				util.showMarketUpdatePopup();
			}
		});
	}
	
	private void rel_ads()
	{
		LinearLayout rel_ads = (LinearLayout) activity.findViewById(R.id.rel_ads);
		rel_ads.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The simple-name check matches only this exact class, not a subclass; the same
				// pattern is used by the stats, start page, settings, help and my-app rows.
				if(activity.getClass().getSimpleName().equals("AdsActivity"))
					menu.toggle();
				else
				{
					Intent i = new Intent(activity, AdsActivity.class);
					// With CLEAR_TOP, if an AdsActivity already exists in the task, the activities
					// above it are cleared instead of stacking a new one.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(i);
				}
			}
		});
	}
	
	private void rel_stat()
	{
		LinearLayout rel_stat = (LinearLayout) activity.findViewById(R.id.rel_stat);
		
		rel_stat.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(activity.getClass().getSimpleName().equals("StatActivity"))
					menu.toggle();
				else
				{
					Intent i = new Intent(activity, StatActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(i);
				}
			}
		});
	}
	
	private void rel_startpage()
	{
		LinearLayout rel_Start = (LinearLayout) activity.findViewById(R.id.rel_Start);
		rel_Start.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(activity.getClass().getSimpleName().equals("StartPage"))
					menu.toggle();
				else
				{
					Intent i = new Intent(activity, StartPage.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(i);
				}
			}
		});
	}

	/**
	 * Wires the four rows inside the collapsible about panel. The first opens the about popup;
	 * each of the others logs a timed event and shows a text popup with its own icon.
	 */
	private void rel_about_menu()
	{
		LinearLayout rel_about1 = (LinearLayout) activity.findViewById(R.id.menu_about1);
		rel_about1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				util.showPopupAbout();
			}
		});

		LinearLayout rel_about2 = (LinearLayout) activity.findViewById(R.id.menu_about2);
		rel_about2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FlurryAgent.logEvent("About_Source", true);
				util.showPopup("منابع", context.getString(R.string.source), R.drawable.source, true);
			}
		});

		LinearLayout rel_about3 = (LinearLayout) activity.findViewById(R.id.menu_about3);
		rel_about3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FlurryAgent.logEvent("About_Change", true);
				util.showPopup("لیست تغییرات", context.getString(R.string.change), R.drawable.change_list, true);
			}
		});
		
		LinearLayout rel_about4 = (LinearLayout) activity.findViewById(R.id.menu_about4);
		rel_about4.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FlurryAgent.logEvent("About_Eula", true);
				util.showPopup("شرایط استفاده", context.getString(R.string.eula), R.drawable.eula_icon, true);
			}
		});
	}

	/**
	 * Unlike the other navigation rows, this always starts CategoryActivity, even from
	 * CategoryActivity. The AdvSearch extra tells it to open the advanced search.
	 */
	private void rel_adv_search()
	{
		LinearLayout rel_advSearch = (LinearLayout) activity.findViewById(R.id.rel_advSearch);
		rel_advSearch.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                Intent i = new Intent(activity, CategoryActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("AdvSearch", true);
				activity.startActivity(i);
			}
		});
	}

	private void rel_Settings()
	{
		LinearLayout rel_Settings = (LinearLayout) activity.findViewById(R.id.rel_Settings);

		rel_Settings.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (activity.getClass().getSimpleName().equals("SettingActivity"))
					menu.toggle();
				else
				{
					Intent i = new Intent(activity, SettingActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(i);
				}
				
			}
		});
	}

	private void rel_about()
	{
		LinearLayout rel_about_menu = (LinearLayout) activity.findViewById(R.id.rel_about);

		rel_about_menu.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Searches only the clicked row's own subtree, so the about panel must sit inside
				// the rel_about layout; menu() starts it GONE, so the first click expands it.
				LinearLayout more = (LinearLayout) v.findViewById(R.id.menu_about);
				if (more.getVisibility() == View.VISIBLE)
				{
					Util.collapse(more);
				}
				else
				{
					Util.expand(more);
				}
			}
		});
	}

	private void rel_help()
	{
		LinearLayout rel_help = (LinearLayout) activity.findViewById(R.id.rel_help);
		rel_help.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (activity.getClass().getSimpleName().equals("HelpActivity"))
					menu.toggle();
				else
				{
					Intent i = new Intent(activity, HelpActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(i);
				}
			}
		});
	}

	private void rel_myapp()
	{
		LinearLayout rel_myapp = (LinearLayout) activity.findViewById(R.id.rel_myapp);
		rel_myapp.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (activity.getClass().getSimpleName().equals("MyAppActivity"))
					menu.toggle();
				else
				{
					Intent i = new Intent(activity, MyAppActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(i);
				}
			}
		});
	}

	private void rel_ContactUs()
	{
		LinearLayout rel_ContactUs = (LinearLayout) activity.findViewById(R.id.rel_ContactUs);
		rel_ContactUs.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Make an intent to view email app
				String mSubject = "برنامه " + context.getString(R.string.app_name) + " - " + context.getString(R.string.app_ver);
				String mText = "سلام، ";

				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				// The rfc822 type limits the chooser to apps that handle email messages;
				// EXTRA_EMAIL must be a String array, even for one address.
				intent.setType("message/rfc822");
				intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { context.getString(R.string.app_email) });
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, mSubject);
				intent.putExtra(android.content.Intent.EXTRA_TEXT, mText);

				Intent mailer = Intent.createChooser(intent, "ارسال ایمیل با");
				activity.startActivity(mailer);
			}
		});
	}

	private void rel_Referred()
	{
		LinearLayout rel_Referred = (LinearLayout) activity.findViewById(R.id.rel_Referred);
		rel_Referred.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String mSubject = "معرفی برنامه " + context.getString(R.string.app_name) + " - " + context.getString(R.string.app_ver);
				String mText = "دانلود رایگان برنامه اندرویدی 'داستان شب'\n"
						+ "صدها داستان متنوع در موبایل شما\n"
						+ "http://cafebazaar.ir/app/com.bririlix.dastan";

				// Unlike rel_share_app, this shares only text/plain with no APK attached, so it
				// needs no package lookup.
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_SUBJECT, mSubject);
				share.putExtra(Intent.EXTRA_TEXT, mText);

				Intent mailer = Intent.createChooser(share, "معرفی از طریق");
				activity.startActivity(mailer);
				
				FlurryAgent.logEvent("App_Referred", true);
			}
		});
	}

	private void rel_exit()
	{
		LinearLayout rel_exit = (LinearLayout) activity.findViewById(R.id.rel_exit);
		rel_exit.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Starts ExitActivity with the Exit extra, then finishes the current activity;
				// CLEAR_TOP also clears any activities above an existing ExitActivity.
				Intent i = new Intent(activity, ExitActivity.class);
	    		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		i.putExtra("Exit", true);
	    		activity.startActivity(i);
	    		activity.finish();
			}
		});
	}

	/**
	 * Each call creates a new SlidingMenu and replaces the field, so calling it twice attaches a
	 * second menu.
	 */
	public SlidingMenu menu()
	{
		menu = new SlidingMenu(activity);
		menu.setMode(SlidingMenu.LEFT);
		
		// Full-screen mode lets a swipe anywhere on the content open the menu; margin mode limits
		// it to the screen edge.
		if (touchMode)
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		else
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		// SLIDING_CONTENT makes the activity's content slide aside to reveal the menu.
		menu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.menu);
		menu.setSelectorDrawable(R.drawable.ic_drawer);
		menu.setSelectorEnabled(true);
		// This must come after setMenu, since the panel is part of the inflated menu layout;
		// hiding it here makes the first about click expand it.
		activity.findViewById(R.id.menu_about).setVisibility(View.GONE);
		
		// Typefaces and click listeners are applied only after the layout is inflated, because
		// both look up its views.
		setFace();
		setClicks();
		
		menu.setSlidingEnabled(true);
		
		return menu;
	} // end of menu

}
