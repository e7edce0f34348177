/*
 * Lists each launcher entry plus the system package installer, lets the user mark which apps to
 * lock, and stores the marked package names through AppLockerPreference. onCreate wires the search
 * box and three bulk buttons, then starts LoadApplicationTask. That task queries launcher
 * activities on a background thread and flags an item as included when its package is already in
 * the saved list. On the main thread it then sorts the items into Applications and binds
 * MyListAdapter. Every change, from a bulk button or a row checkbox, rewrites the whole saved list
 * from the Included flags in Applications. The detector service is started too once a password has
 * been saved.
 */
package com.mirevel.applocker.privacysecurity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ApplicationListActivity extends Activity
{
    /**
     * Loaded in onCreate; default_button shows it only if loading has already finished.
     */
    private InterstitialAd interstitial;

    ListView                list_app;
    MyListAdapter           adpt;
    Button                  allow_all_button;
    Button                  block_all_button;
    Button                  default_button;
    ProgressDialog          loading;
    EditText                textSearch;
    /**
     * Rebuilt on each keystroke. It holds the same AppItem objects as Applications, so ticking a
     * row in a filtered view changes the entry that saveToPreference reads.
     */
    ArrayList<AppItem>      filter_list;
    /**
     * Master list, filled once in onPostExecute. The bulk buttons and saveToPreference always walk
     * this list, not the filtered one.
     */
    public final ArrayList<AppItem> Applications = new ArrayList<AppItem>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applicationlist);

        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("YOUR_AD_UNIT_ID");


        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {
            @Override public void onAdLoaded() { displayInterstitial(); }
        });

		
		list_app				=(ListView)findViewById(R.id.app_list);
		allow_all_button		=(Button)findViewById(R.id.allow_all_button);
		block_all_button		=(Button)findViewById(R.id.block_all_button);
		default_button			=(Button)findViewById(R.id.default_button);
        textSearch              =(EditText)findViewById(R.id.textSearch);
        textSearch.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s)
            {

            }
            public void beforeTextChanged(CharSequence s, int start,int count, int after)
            {

            }

            // Keeps items whose label starts with the typed text, both lowercased under the
            // default locale. Typing "ca" keeps "Calendar" and "Camera" but drops "Pocket Cast". A
            // new adapter is bound each time rather than filtering the current one.
            public void onTextChanged(CharSequence s, int start,int before, int count)
            {
                filter_list=new ArrayList<AppItem>();
                for(int i=0;i<Applications.size();i++)
                {
                    AppItem data=Applications.get(i);
                    String data_string=data.Label.toLowerCase(Locale.getDefault());

                        if(data_string.startsWith(s.toString().toLowerCase(Locale.getDefault())))
                            filter_list.add(data);
                }
                if(getApplicationContext()!=null){
                    adpt=new MyListAdapter(ApplicationListActivity.this , R.layout.applicationlist_item, filter_list);
                    list_app.setAdapter(adpt);
                }
            }
        });

		default_button.setOnClickListener(new View.OnClickListener()
		{

			// Restores the default selection: only items flagged Important stay locked and all
			// others are unlocked. Those are the store and settings apps from checkImportance,
			// plus the package installer. The list is then saved and the visible rows refreshed.
			public void onClick(View tv)
			{
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }

                for(AppItem app : Applications)
					if(app.Important)
						app.Included=true;
					else
						app.Included=false;
				
				saveToPreference();
				
				// adpt stays null until onPostExecute binds the first adapter.
				if(adpt!=null)
					adpt.notifyDataSetChanged();
					
			}

		});
		
		block_all_button.setOnClickListener(new View.OnClickListener()
		{

			// Locks every loaded app; Included means the package is written to the locked list.
			public void onClick(View tv)
			{
				for(AppItem app : Applications)
					app.Included=true;
				
				saveToPreference();
				
				if(adpt!=null)
					adpt.notifyDataSetChanged();
			}

		});
		
		allow_all_button.setOnClickListener(new View.OnClickListener()
		{

			// Unlocks every app, so saveToPreference stores no package names.
			public void onClick(View tv)
			{
				for(AppItem app : Applications)
					app.Included=false;

				saveToPreference();
				
				if(adpt!=null)
					adpt.notifyDataSetChanged();
			}

		});
		
		// Stays on screen until onPostExecute dismisses it.
		loading=ProgressDialog.show(ApplicationListActivity.this , "Please wait" , "Gathering application... ");
	
		new LoadApplicationTask().execute();
		
		// The detector service starts only after a password has been saved in the default
		// preferences.
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
		String password=prefs.getString("password", "");
		if(!password.equals(""))
			startService();
	}



    public void displayInterstitial() {
    }

	private void startService()
	{
		Intent i=new Intent(this , DetectorService.class);
		startService(i);
	}
	
	/**
	 * Collects the package name of each included item in sorted order and replaces the whole
	 * stored list with it on every call.
	 */
	private void saveToPreference()
	{
		ArrayList<String> included=new ArrayList<String>();
		for(AppItem app : Applications){
			boolean Included=app.Included;
			if(Included){
				System.out.println("saveprefrance included .........."+Included);
				included.add(app.PackageName);
				System.out.println("packafge name........."+app.PackageName);
			}
		}
		AppLockerPreference.getInstance(ApplicationListActivity.this)
			.saveApplicationList(included.toArray(new String[0]));
	}

	@Override
	public void onBackPressed()
	{
		// Back is forwarded to the activity hosting this one.
		getParent().onBackPressed();
	}

	private class LoadApplicationTask extends AsyncTask<Integer, Integer, Integer>{

		/**
		 * Filled on the background thread and handed to Applications only in onPostExecute, so
		 * Applications is changed only on the main thread.
		 */
		private ArrayList<AppItem> items=new ArrayList<AppItem>();

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			//should sort now..
			Collections.sort(items);
			Applications.addAll(items);
			loading.dismiss();
			
			adpt=new MyListAdapter(ApplicationListActivity.this , R.layout.applicationlist_item, Applications);
			list_app.setAdapter(adpt);
		}

		@Override
		protected Integer doInBackground(Integer... params)
		{
			// Matches activities with the MAIN action and LAUNCHER category, so an app with two
			// launcher activities yields two items.
			Intent intent=new Intent(Intent.ACTION_MAIN , null);			
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			
			List<ResolveInfo> mApps=getPackageManager().queryIntentActivities(intent , 0);
			String[]list;
            list=AppLockerPreference.getInstance(ApplicationListActivity.this).getApplicationList();
            boolean included;
			int len=list.length;
			for(int x=0,limit=mApps.size();x<limit;x++) {
				ResolveInfo appl = mApps.get(x);
				Drawable image=appl.loadIcon(getPackageManager());
                included=false;
                // Linear scan of the saved package names, so n apps and m saved names cost n×m
                // comparisons.
                for (int i = 0; i < len; i++)
                {
                    System.out.println(i + "  if run " + list.length);
                    if (appl.activityInfo.packageName.equals(list[i]))
                    {
                        included = true;
                        System.out.println(included + "helooooooooooooooooooooo" + list.length);
                        break;
                    }

                }

				AppItem item=new AppItem(appl.activityInfo.loadLabel(getPackageManager()).toString() , 
						appl.activityInfo.name,
						appl.activityInfo.packageName,
                        image,
						included,
						checkImportance(appl.activityInfo.packageName));


				items.add(item);
			}


            // The installer is added apart from the launcher query and always flagged Important.
            // Its included flag comes from the saved list the same way.
            included=false;
            for (int i = 0; i < len; i++)
            {
                if ("com.android.packageinstaller".equals(list[i]))
                {
                    included = true;
                    System.out.println("jjjjjjjjjjjjj..................................");
                    break;
                }
            }

                try {
                    ApplicationInfo app;
                    app = getPackageManager().getApplicationInfo("com.android.packageinstaller", 0);

                    AppItem item = new AppItem(app.loadLabel(getPackageManager()).toString(),
                            app.name,
                            app.packageName,
                            app.loadIcon(getPackageManager()),
                            included,
                            true);

                    System.out.println("info  ............." + app.loadLabel(getPackageManager()).toString());

                    items.add(item);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }




					return 0;
			
		}
		
		/**
		 * Only the store and settings packages count as important; they sort first and stay locked
		 * under the default button.
		 */
		private boolean checkImportance(String packageName)
		{
			if("com.android.vending".equals(packageName) || 
					"com.android.settings".equals(packageName)){
					return true;
				}

			return false;
		}
		

	}
	
	/**
	 * Inner class to handle application item.
	 * 
	 */
	public class AppItem implements Comparable<AppItem>
	{
		public String Label="";
		public String Name="";
		public String PackageName="";
		public Drawable Icon;
		/**
		 * Boxed values that compareTo and getView unbox, so neither may be set to null.
		 */
		public Boolean Included=false;
		public Boolean Important=false;
		
		public AppItem(String Label,String Name,String PackageName,Drawable Icon,boolean Included,boolean Important)
		{
			this.Label=Label;
			this.Name=Name;
			this.Icon=Icon;
			this.PackageName=PackageName;
			this.Included=Included;
			this.Important=Important;
		}		
		
		public String getLabel()
		{
			return Label;
		}

		public void setLabel(String label) {
			Label = label;
		}

		public String getName() {
			return Name;
		}

		public void setName(String name) {
			Name = name;
		}

		public String getPackageName() {
			return PackageName;
		}

		public void setPackageName(String packageName) {
			PackageName = packageName;
		}

		public Drawable getIcon() {
			return Icon;
		}

		public void setIcon(Drawable icon) {
			Icon = icon;
		}

		public Boolean getIncluded() {
			return Included;
		}

		public void setIncluded(Boolean included) {
			Included = included;
		}

		public Boolean getImportant() {
			return Important;
		}

		public void setImportant(Boolean important) {
			Important = important;
		}

		/**
		 * Important items sort before the rest. Within each group, labels use case-sensitive
		 * String.compareTo, so "Zoom" sorts before "alarm" because 'Z' is 90 and 'a' is 97.
		 */
		public int compareTo(AppItem another) {

			if(Important && !another.Important)
				return -1;
			
			if(!Important && another.Important)
				return 1;
			
			 return  this.Label.compareTo(another.Label);
		}
		
		
	}
	
	
	/**
	 * ArrayAdapter to handle our View.
	 *
	 */
	public class MyListAdapter extends ArrayAdapter<AppItem>
	{
		int resource_id;
		ArrayList<AppItem> item_list;
		Activity activity;

		/**
		 * item_list is either Applications or filter_list, and getCount and getView read from it.
		 */
		public MyListAdapter(Activity activity, int resource_id,ArrayList<AppItem> item_list) {
			super(activity, resource_id, item_list);
			this.activity=activity;
			this.resource_id=resource_id;
			this.item_list=item_list;

		}
		
		@Override
		public int getCount() 
		{
			return item_list.size();
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			MyHolder holder;
			View myView=convertView;
			
			if (myView == null) {
				holder = new MyHolder();
				LayoutInflater inflater = activity.getLayoutInflater();
				myView = inflater.inflate(resource_id, parent, false);

				assert myView != null;
				holder.app_text = (TextView) myView.findViewById(R.id.app_text);
				holder.app_icon = (ImageView) myView.findViewById(R.id.app_icon);
				holder.checkbox = (CheckBox) myView.findViewById(R.id.checkbox);
				holder.important_icon = (ImageView) myView.findViewById(R.id.important_icon);
				
				myView.setTag(holder);
					
			} else {
				holder = (MyHolder) myView.getTag();
				 // A recycled row still carries the previous item's listener. Clearing it first
				 // stops the setChecked below from writing that old item and saving.
				 holder.checkbox.setOnCheckedChangeListener(null); 
			}

			final AppItem myitem = item_list.get(position);
			holder.app_text.setText(myitem.Label);
			if(myitem.Icon!=null)
				holder.app_icon.setImageDrawable(myitem.Icon);
			
			
			if(myitem.Important) 
				holder.important_icon.setVisibility(View.VISIBLE);
			else
				holder.important_icon.setVisibility(View.INVISIBLE);

			holder.checkbox.setChecked(myitem.Included);
		
			
						
			// Each toggle writes straight into the shared AppItem and rewrites the full saved
			// list.
			holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
					
					myitem.Included=isChecked;
					item_list.set(position, myitem);
					saveToPreference();
					
				}
			});
			
			

			return myView;

		}

	}
	
	/**
	 * Kept in each row's tag so findViewById runs only when a row is first inflated.
	 */
	static class MyHolder {
		TextView app_text;
		ImageView app_icon;
		CheckBox checkbox;
		ImageView important_icon;
	}
	
}
