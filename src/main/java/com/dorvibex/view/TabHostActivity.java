/*
 * Base tab screen. Subclasses supply the tab count, ids, labels and content intents, and override
 * getTop to give the bar shown above the tabs. onCreate builds the top bar and then the tabs. It
 * then registers a tab change listener, which recolours labels and icons, shows the new-post
 * controls everywhere but tab 0, and refreshes the Hekmat, Media or Humur activity when that one's
 * Start_is_refresh flag is set. Buttons in the top bar drive the same static SetRefresh calls. A
 * fling detector fed from dispatchTouchEvent switches to the neighbouring tab. An update check is
 * posted three seconds after creation and removed in onDestroy.
 */
package com.dorvibex.view;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dorvibex.kuyqi.AddPostActivity;
import com.dorvibex.kuyqi.HekmatActivity;
import com.dorvibex.kuyqi.HumurActivity;
import com.dorvibex.kuyqi.MediaActivity;
import com.dorvibex.kuyqi.R;
import com.dorvibex.tools.UpdateManager;

import java.util.ArrayList;
import java.util.List;

public abstract class TabHostActivity extends TabActivity{
	
	/**
	 * Cast to AnimationTabHost, so the tabhost view in api_tab_host must be of that class.
	 */
	private AnimationTabHost mTabHost;
	private TabWidget mTabWidget;
	private LayoutInflater mLayoutflater;
	/**
	 * Set on each onCreate; dispatchTouchEvent sends every touch through it.
	 */
	public GestureDetector gestureDetector;
	
	/**
	 * Created at the end of onCreate, before the delayed UpdateRunnable can run and use it.
	 */
	UpdateManager mUpdateManager;
	
	private Runnable UpdateRunnable = new Runnable(){
		public void run(){
			mUpdateManager.checkUpdateInfo();
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.api_tab_host);
        // Built before any touch can reach dispatchTouchEvent, which calls it unconditionally.
        gestureDetector = new GestureDetector(new TabHostTouch());
        mLayoutflater = getLayoutInflater();
        mTabHost = (AnimationTabHost) findViewById(android.R.id.tabhost);
        mTabWidget = getTabWidget();
        mTabWidget.setStripEnabled(false);
                
        // Order matters here. prepare runs first as a subclass hook, initTop sets top_newHot and
        // newCountText, and initTabSpec fills textViews. The listener is registered after all
        // three, so it finds them set, and the addTab calls do not fire it.
        prepare();
        initTop();
        initTabSpec();
        
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			public void onTabChanged(String arg0) {
				
				UTextView txtView;
	            int tabIndex;
 		
	            // Resets every label to black with its unselected icon. Icons are read in reverse
	            // order: with five entries, tab 0 takes index 4 and tab 1 takes index 3, so at
	            // most five tabs fit the arrays.
	            for (int i = 0; i < textViews.size(); i++)
	            {
	            	textViews.get(i).setTextColor(Color.BLACK);
	            	textViews.get(i).setCompoundDrawablesWithIntrinsicBounds(0,o_iconq[o_iconq.length - 1- i],0,0);
	            }
	            txtView = (UTextView) mTabHost.getCurrentTabView().findViewById(R.id.tab_item_tv);
	            txtView.setTextColor(Color.WHITE);
	            // The index comes from the Integer tag that initTabSpec put on the label, not from
	            // the tab id.
	            tabIndex = Integer.parseInt(txtView.getTag().toString());                           
	            
	                        
	            txtView.setCompoundDrawablesWithIntrinsicBounds(0,p_iconq[p_iconq.length - 1- tabIndex],0,0);
	            
	            
	            if (tabIndex == 0){
	            	top_newHot.setVisibility(View.INVISIBLE);
	            	newCountText.setVisibility(View.INVISIBLE);
	            }	            
	            else{
        			top_newHot.setVisibility(View.VISIBLE);
        			newCountText.setVisibility(View.VISIBLE);
	            }
	            
	            // Tabs 1 to 3 refresh on selection only when their flag is set, and the count
	            // button's handler sets that flag for the tabs not shown.
	            if( tabIndex==1 && HekmatActivity.Start_is_refresh)
	            	HekmatActivity.SetRefresh(1);
	            else if (  tabIndex==2 && MediaActivity.Start_is_refresh)
	            	MediaActivity.SetRefresh(1);
	            else if (  tabIndex==3 && HumurActivity.Start_is_refresh)
	            	HumurActivity.SetRefresh(1);
			}
		});       
        mUpdateManager = new UpdateManager(TabHostActivity.this);
        
        // The update check runs 3000 ms after creation; onDestroy removes it if the screen closes
        // first.
        mHandler.postDelayed(UpdateRunnable, 3000);
    }
    
    View childTop;
    FrameLayout top_newHot;
    
    TextView newCountText;
    
    /**
     * Unselected icons, read in reverse by tab index; p_iconq holds the selected icons in the same
     * order.
     */
    static int[] o_iconq = {R.drawable.app, R.drawable.humur_icon1,
    	  R.drawable.media_icon1, R.drawable.hekmat_icon1, R.drawable.mine_icon1        
        };
    
    static int[] p_iconq = {R.drawable.app, R.drawable.humur_icon2,
    	  R.drawable.media_icon2, R.drawable.hekmat_icon2, R.drawable.mine_icon2        
        };
    
    private void initTop() {
        // getTop returns null unless a subclass overrides it, and the lookups below dereference
        // its result.
        childTop = getTop();
        
        LinearLayout layout = (LinearLayout) findViewById(R.id.tab_top);
        
        top_newHot = (FrameLayout)childTop.findViewById(R.id.top_new_hot);
        final UTextView textViewLeft =(UTextView) childTop.findViewById(R.id.textView1);
        final UTextView textViewRight =(UTextView) childTop.findViewById(R.id.textView2);
        newCountText =(TextView) childTop.findViewById(R.id.example_right);
        ImageView newPost = (ImageView) childTop.findViewById(R.id.example_left);
        
        newCountText.setText("1+");
        
        textViewLeft.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		textViewLeft.setBackgroundResource(R.drawable.top_left1);    	
        		textViewRight.setBackgroundResource(R.drawable.top_right2);
        		
        		// The left button sends mode 1 to the current tab's activity (1 Hekmat, 2 Media, 3
        		// Humur), and the right button sends mode 2; on tab 0 neither sends anything.
        		int currenttabid = mTabHost.getCurrentTab();
        		
        		if( currenttabid == 1)
        			HekmatActivity.SetRefresh(1);
        		else if( currenttabid == 2)
        			MediaActivity.SetRefresh(1);
        		else if( currenttabid == 3)
        			HumurActivity.SetRefresh(1);
        		
        		
        	}
        });
        
        textViewRight.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		textViewLeft.setBackgroundResource(R.drawable.top_left2);
        		textViewRight.setBackgroundResource(R.drawable.top_right1);
        		
        		int currenttabid = mTabHost.getCurrentTab();
        		
        		if( currenttabid == 1)
        			HekmatActivity.SetRefresh(2);
        		else if( currenttabid == 2)
        			MediaActivity.SetRefresh(2);
        		else if( currenttabid == 3)
        			HumurActivity.SetRefresh(2);
        		
        	}
        });
        
        newCountText.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		// Refreshes the current tab's activity and marks the other two, so the tab change
        		// listener refreshes them when each is next selected; the count then hides itself.
        		int currenttabid = mTabHost.getCurrentTab();
        		
        		if( currenttabid == 1){
        			HekmatActivity.SetRefresh(1);
        			MediaActivity.Start_is_refresh = true;
        			HumurActivity.Start_is_refresh = true;
        		}
        		else if( currenttabid == 2 ){
        			MediaActivity.SetRefresh(1);
        			HekmatActivity.Start_is_refresh = true;
        			HumurActivity.Start_is_refresh = true;
        		}
        		else if( currenttabid == 3 ){
        			HumurActivity.SetRefresh(1);
        			HekmatActivity.Start_is_refresh = true;
        			MediaActivity.Start_is_refresh = true;
        		}
        		
        		v.setVisibility(View.INVISIBLE);
        	}
        });
        
        newPost.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		Intent intent = new Intent(getApplicationContext(), AddPostActivity.class);
				startActivity(intent);
        	}
        });
        
        
        layout.addView(childTop);
    }    

    private void initTabSpec() {
        int count = getTabItemCount();
        for (int i = 0; i < count; i++) {
            View tabItem = mLayoutflater.inflate(R.layout.api_tab_item, null);                                 
            UTextView tvTabItem = (UTextView) tabItem.findViewById(R.id.tab_item_tv);
            
            // onTabChanged parses this tag to find the selected index, and inserting at i keeps
            // textViews in tab order.
            tvTabItem.setTag(i);
            textViews.add(i, tvTabItem);
            
            setTabItemTextView(tvTabItem, i);
            String tabItemId = getTabItemId(i);
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tabItemId);
                        
            tabSpec.setIndicator(tabItem);
            tabSpec.setContent(getTabItemIntent(i));
            mTabHost.addTab(tabSpec);
        }
        mTabHost.setOpenAnimation(true);
    }
    
    List<UTextView> textViews = new ArrayList<UTextView>();    
    
    /**
     * Hook run before the top bar and tabs are built; it does nothing by default.
     */
    protected void prepare() {

    }
    protected View getTop(){    	
    	return null;
    }

    protected abstract int getTabItemCount();

    protected abstract String getTabItemId(int i);

    protected abstract void setTabItemTextView(UTextView tv, int i);

    protected abstract Intent getTabItemIntent(int i);


    protected int getTabCount() {
        return mTabHost.getTabWidget().getTabCount();
    }

    protected void setCurrentTab(int i) {
    	mTabHost.setCurrentTab(i);
    }
    
    
    protected void focusCurrentTab(int i){
    	mTabWidget.focusCurrentTab(i);
    }
    
    int currentTabID = 0;
    
    /**
     * Created along with the activity, so UpdateRunnable runs on the thread that built it.
     */
    Handler mHandler = new Handler();
    
    // switches to the neighbouring tab on a horizontal fling
    private class TabHostTouch extends GestureDetector.SimpleOnGestureListener{
        
        /**
         * Minimum horizontal travel, in pixels, between the fling's first and last events for a
         * tab switch.
         */
        private static final int ON_TOUCH_DISTANCE = 200;
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
            
            // A rightward fling goes to the previous tab, a leftward one to the next; currentTabID
            // starts from the current tab and changes only when that neighbour exists.
            currentTabID = mTabHost.getCurrentTab();
            if (e2.getX()-e1.getX()>ON_TOUCH_DISTANCE){
            	if (mTabHost.getCurrentTab()-1>=0)
            		currentTabID=mTabHost.getCurrentTab()-1;
            	if (currentTabID<0)
            		currentTabID = mTabHost.getTabCount() - 1;
           	
            	mTabHost.setCurrentTab(currentTabID);
            }
            else if (e1.getX()-e2.getX()>ON_TOUCH_DISTANCE){              
            	if (mTabHost.getCurrentTab()+1<=mTabHost.getTabCount()-1)
            		currentTabID=mTabHost.getCurrentTab()+1;
            	if (currentTabID>=mTabHost.getTabCount())
            		currentTabID=0;
            	
            	mTabHost.setCurrentTab(currentTabID);
            }
           
            // Returning false leaves the fling unreported, so dispatchTouchEvent does not turn its
            // event into a cancel.
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // The update check does not run for a screen that is gone.
        mHandler.removeCallbacks(UpdateRunnable);
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        // Any event the detector reports as handled is passed on as ACTION_CANCEL, so child views
        // drop the gesture; the event is dispatched in either case.
        if (gestureDetector.onTouchEvent(ev)){
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
        
    }
}
