/*
 * Runs the app's main screen: a row of tabs, a tray of sport icons, and a sliding grid of every
 * sport. onCreate reads the sports list, picks a layout by its size, wires the views, builds the
 * grid and gives the tray an adapter. displayTabGroup rebuilds the tab buttons from the config
 * manager; checking a single-page tab clears the page stack and starts that page, while a
 * multi-page tab opens a chooser dialog. When the tray settles on a new sport, a delayed callback
 * switches the tab group, stores the sport id and reloads the page. The handlers share
 * selectedTabGroup, selectedTabIndex and currentPageId.
 */
package com.garlavo.android.collegesports.activity.components;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavo.android.R;
import com.garlavo.android.collegesports.bean.CustomData;
import com.garlavo.android.collegesports.bean.Sport;
import com.garlavo.android.collegesports.component.TrayView;
import com.garlavo.android.common.components.AbstractGestureDetector;
import com.garlavo.android.common.components.view.SliderView;
import com.garlavo.android.common.util.ResourceUtil;
import com.garlavo.android.framework.activity.BaseActivityGroup;
import com.garlavo.android.framework.config.Page;
import com.garlavo.android.framework.config.TabItem;

import java.util.ArrayList;

/**
 * The Main activity of the application. It contains all the main navigation components:
 * <ul>
 * <li>Tabs
 * <li>Bot
 * <li>Entire sports slider and list
 * </ul>
 */
public class MainActivity extends BaseActivityGroup {

	private RadioGroup 				mRadioGroup;
	private TrayView 				mTrayView;
	private View 					mContainerBg;
	private LinearLayout			mMainContent;
	private ArrayList<Sport> 		mSports;
	private TextView 				mBotText;
	private Handler 				mBotHandler;
	private GestureDetector 		mGestureDetector;
	private Runnable 				mBotRunnable;
	/**
	 * Start index handed to SportsBotAdapter; it is set to 0 in onCreate before initMainActivity
	 * reads it.
	 */
	private int 					mStoredSportIndex;
	private ImageView				mBotLeftBtn;
	private ImageView				mBotRightBtn;
	private ImageView				mBotWheelCover;
	private View					mSportsOverlay;
	private SliderView 				mSportsSlider;
	private LinearLayout			mSportsList;
	private Button					mHomeBtn;
	private Button 					mSportsBtn;
	private int 					selectedTabIndex;
	/**
	 * Starts at 1, so the displayTabGroup(1) call in onCreate takes the same-group branch and
	 * rebuilds group 1.
	 */
	private int 					selectedTabGroup = 1;
	/**
	 * Empty until a page starts, so every pageId comparison in displayTabGroup(int) falls through
	 * to tab 0.
	 */
	private String					currentPageId = "";
	/**
	 * Holds the same buttons as mRadioGroup in the same order, and is rebuilt by every
	 * displayTabGroup call.
	 */
	private ArrayList<RadioButton> 	mButtons = new ArrayList<RadioButton>();
	private TextView 				mTitle;
	private RelativeLayout 			mHeader;
	
	private static final long BOT_DELAY = 300;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, because the layout is chosen by the number of sports.
		initSports();
		
		mBotHandler = new Handler();
		mStoredSportIndex = 0;
		
		mGestureDetector = new GestureDetector(new DefaultGestureDetector());
		
		// The 25-sport threshold must match the one in initMainActivity, which picks the slider
		// content id for the same two layouts.
		if(mSports.size() <= 25){
			setContentView(R.layout.main);
		}else{
			setContentView(R.layout.main2);
		}
		mTitle = findViewById(R.id.Main_TitleText);
		mHeader = findViewById(R.id.Main_Header);
		
		initMainActivity();
		// With no buttons yet, getSelectedTabIndex returns 0, so tab 0 of group 1 is checked with
		// refresh on and its listener starts the first page.
		displayTabGroup(1);
	}
	
	@Override
	protected Class<?> getLauncherClass() {
		return SplashActivity.class;
	}

	@Override
	protected Margin getMargin() {
		return new Margin(0, -3.4f, 0, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A sport change still pending must not run on the destroyed screen.
		mBotHandler.removeCallbacks(mBotRunnable);
		if (mTrayView != null) {
			mTrayView.destroy();
		}
		
	}
	
	/**
	 * "Latest" (any case) shows no title text and uses the plain header background. A null title
	 * throws NullPointerException.
	 */
	private void setNavTitle(String title){
		if(title.equalsIgnoreCase("Latest")){
			mTitle.setText("");
			mHeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
		}else{
			mTitle.setText(title);
			mHeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.header_left));
		}
	}
	
	private void initSports() {
		// The custom data must be a CustomData, or the cast throws ClassCastException.
		mSports = ((CustomData)getCustomData()).getSports();
	}

	private void initMainActivity() {
		mContainerBg = findViewById(R.id.Container_Bg);
		mRadioGroup = findViewById(R.id.Main_Tabs);
		mMainContent = findViewById(R.id.Main_MainContent);
		
		super.setMainContent(mMainContent);
		
		mTrayView = findViewById(R.id.botview_mainView);
		mBotText = findViewById(R.id.botview_botTxt);
		
		mBotLeftBtn = findViewById(R.id.botview_arrowLeftBtn);
		mBotRightBtn = findViewById(R.id.botview_arrowRightBtn);
		mBotWheelCover = findViewById(R.id.botview_wheelCover);
		
		mSportsOverlay = findViewById(R.id.SportsOverlay);
		mSportsSlider = findViewById(R.id.SportsSlider);
		mSportsList = findViewById(R.id.SportsList);
		
		mHomeBtn = findViewById(R.id.HomeBtn);
		mSportsBtn = findViewById(R.id.SportsBtn);
		
		initSportsList();
		
		mTrayView.setTrayAdapter(new SportsBotAdapter(mStoredSportIndex));
		if(mSports.size() <= 25){
			mSportsSlider.initialize(R.id.SportsBar, R.id.SportsList, new AccelerateDecelerateInterpolator());
		}else{
			mSportsSlider.initialize(R.id.SportsBar, R.id.SportListContent, new AccelerateDecelerateInterpolator());
		}
		// When the slider reports that it is hidden, the tray goes back to MODE_ALL with its
		// arrows visible.
		mSportsSlider.setOnStateChangedListener(new SliderView.OnStateChangedListener() {
			
			@Override
			public void onStateChanged(boolean currShow) {
				if (!currShow) {
					resetBotWheel(false);
				}
			}
			
		});
		// Sets the starting look to match a closed slider.
		resetBotWheel(false);
		resetBotComponents();
		
		mHomeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In group 1 this rebuilds the tabs with tab 0 checked, which fires its listener
				// and reloads that page. In other groups it records tab 0 and "LatestPage" before
				// moving the tray to sport 0.
				if(selectedTabGroup == 1){
					displayTabGroup(1, 0, true);
				}else{
					selectedTabIndex = 0;
					currentPageId = "LatestPage";
					mTrayView.move(0);
				}
				
				// Closing goes through the sports button so the toggle and the bot reset run
				// together.
				if(mSportsSlider.isShow()){
					mSportsBtn.performClick();
				}
			}
		});
		mSportsBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSportsSlider.toggle();
				// Always switches to single mode. The slider listener restores MODE_ALL once the
				// slider reports hidden.
				resetBotWheel(true);
				resetBotComponents();
			}
		});
		
		// Tapping the overlay outside the grid closes the slider by the same path.
		mSportsOverlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSportsBtn.performClick();
			}
		});
	}
	/**
	 * Lays the sports out five per row. For example, 12 sports give rows starting at 0, 5 and 10,
	 * and the last row fills only columns 0 and 1.
	 */
	private void initSportsList() {
		final int[] rowRes = new int[]{
				R.id.rowColumn0,
				R.id.rowColumn1,
				R.id.rowColumn2,
				R.id.rowColumn3,
				R.id.rowColumn4
		};
		
		final LayoutInflater inflater = getInflater();
		final int count = mSports.size();
		
		for (int i = 0; i < count; i += rowRes.length) {
			LinearLayout row = (LinearLayout)inflater.inflate(R.layout.sports_list_row, mSportsList, false);
			for (int j = 0; j < rowRes.length; j ++) {
				
				if (i + j < count) {
					
					// Captured so the click listener moves the tray to this item's index.
					final int currSport = i + j;
					
					final Sport sport = mSports.get(currSport);
					
					LinearLayout column = row.findViewById(rowRes[j]);
					
					View view = inflater.inflate(R.layout.sports_list_item, column, false);
					
					final ImageView sportImg = view.findViewById(R.id.SportImage);
					final TextView sportTxt = view.findViewById(R.id.SportAbbr);
					Button sportBtn = view.findViewById(R.id.SportButton);
					
					final int imgSEL44 = sport.getImgSELNormal();
					final int imgSEL64 = sport.getImgSELLarge();
					
					sportImg.setImageResource(imgSEL44);
					sportTxt.setText(sport.getAbbr());
					
					// Shows the large image with an animation while the button is held and
					// restores the normal image on release.
					sportBtn.setOnTouchListener(new View.OnTouchListener() {
						private boolean mPressed ;
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							int action = event.getAction();
							
							switch (action) {
							case MotionEvent.ACTION_DOWN:
								mPressed = true;
								sportImg.setImageResource(imgSEL64);//Sports With Animation
								sportImg.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.sport_item));
								break;
							case MotionEvent.ACTION_MOVE:
								break;
							// Covers up, cancel and any other action. The image is restored only
							// if a down was seen.
							default:
								if (mPressed) {
									sportImg.setImageResource(imgSEL44);
									sportImg.clearAnimation();
									mSportsList.invalidate();
								}
								mPressed = false;
							}
							// Only move events are consumed, so down and up still reach the button
							// and its click can fire.
							return action == MotionEvent.ACTION_MOVE;
						}
					});
					sportBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Moves the tray to this sport, then closes the slider.
							mTrayView.move(currSport);
							mSportsBtn.performClick();
						}
					});
					
					column.addView(view);
				}
			}
			mSportsList.addView(row);
		}
	}

	private void resetBotWheel(boolean showing) {
		if (showing) {
			mTrayView.setMode(TrayView.MODE_SINGLE);
			mBotWheelCover.setImageResource(R.drawable.sport_wheel_cover_shadow);
			mBotLeftBtn.setVisibility(View.GONE);
			mBotRightBtn.setVisibility(View.GONE);
		} else {
			mTrayView.setMode(TrayView.MODE_ALL);
			mBotWheelCover.setImageResource(R.drawable.sport_wheel_cover);
			mBotLeftBtn.setVisibility(View.VISIBLE);
			mBotRightBtn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Reads the slider state after it has been toggled, so the button image and overlay match the
	 * new state.
	 */
	private void resetBotComponents() {
		final boolean isShow = mSportsSlider.isShow();
		
		if (isShow) {
			mSportsBtn.setBackgroundResource(R.drawable.btn_sports_down);
			mSportsOverlay.setVisibility(View.VISIBLE);
		} else {
			mSportsBtn.setBackgroundResource(R.drawable.btn_sports_up);
			mSportsOverlay.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Lists the pages' names. A pick records tab 4; a non-blank page sets the title and id, clears
	 * the stack and starts. A blank page starts with the true flag and leaves currentPageId alone.
	 */
	private void initialDialog(final ArrayList<Page> pages) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle(R.string.TAB_MORE);
		
		String[] moreItems = new String[pages.size()];
		for (int i = 0; i < moreItems.length; i++) {
			moreItems[i] = pages.get(i).getName();
		}
		builder.setItems(moreItems, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectedTabIndex = 4;
				Page page = pages.get(which);
				String pageId = page.getId();
				
				if(!page.isBlank()){
					
					setNavTitle(page.getName());
					
					currentPageId = pageId;
					
					clearAllPages();
					
					startActivity(pageId);
				}else{
					startActivity(pageId, true);
				}
			}
			
		});
		// The group is captured when the dialog opens, so cancelling rebuilds that group.
		final int currentGroup = selectedTabGroup;
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// With refresh off, the button is checked before its listener is attached, so the
				// tab highlight comes back without reloading a page.
				displayTabGroup(currentGroup, selectedTabIndex, false);
			}
		});
		builder.show();
	}
	/**
	 * For the same group, the tabs are rebuilt keeping the checked index. Otherwise currentPageId
	 * picks the tab: in group 1, News and PhotoAlbum give 4 and Video gives 1; in group 0, News
	 * gives 0, PhotoAlbum 4 and Video 1; anything else gives 0.
	 */
	private void displayTabGroup(int tabState) {
		
		if (selectedTabGroup == tabState) {
			displayTabGroup(tabState, getSelectedTabIndex(), true);
			return;
		}
		
		String pageId = currentPageId;
		
		if (tabState == 1) {
			if ("NewsPage".equalsIgnoreCase(pageId)) {
				selectedTabIndex = 4;
			} else if ("PhotoAlbumPage".equalsIgnoreCase(pageId)) {
				selectedTabIndex = 4;
			} else if ("VideoPage".equalsIgnoreCase(pageId)) {
				selectedTabIndex = 1;
			} else {
				selectedTabIndex = 0;
			}
		} else if (tabState == 0) {
			if ("NewsPage".equalsIgnoreCase(pageId)) {
				selectedTabIndex = 0;
			} else if ("PhotoAlbumPage".equalsIgnoreCase(pageId)) {
				selectedTabIndex = 4;
			} else if ("VideoPage".equalsIgnoreCase(pageId)) {
				selectedTabIndex = 1;
			} else {
				selectedTabIndex = 0;
			}
		} else {
			selectedTabIndex = 0;
		}
		
		displayTabGroup(tabState, selectedTabIndex, true);
	}
	/**
	 * With refresh on, index must be below the tab count, or mButtons.get throws
	 * IndexOutOfBoundsException.
	 */
	private void displayTabGroup(int tabState, final int index, boolean refresh) {
		selectedTabGroup = tabState;
		mRadioGroup.removeAllViews();
		mButtons.clear();
		RadioButton radioButton;
		final ArrayList<TabItem> tabs = getConfigManager().getTabs(tabState);
		for (int i = 0; i < tabs.size(); i++) {
			final TabItem tabItem = tabs.get(i);
			
			radioButton = (RadioButton) getInflater().inflate(R.layout.tab_radio_button, null);
			radioButton.setText(tabItem.getText());
			radioButton.setBackgroundResource(getDrawableResource(getPackageName(), tabItem.getBackground()));	
			mRadioGroup.addView(radioButton);

			mButtons.add(radioButton);
			
			final int tabIndex = i;
			
			// The check is made before any listener is attached, so this path never starts a page.
			if (i == index && !refresh) {
				radioButton.setChecked(true);
			}
			
			if (tabItem.getPages().size() == 1) {
				radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							// Only indexes 0 to 3 are recorded here; initialDialog sets 4.
							if (tabIndex < 4) {
								selectedTabIndex = tabIndex;
							}

							try {
								Page page = tabItem.getPages().get(0);
								currentPageId = page.getId();
								
								setNavTitle(page.getName());
									
								clearAllPages();
								
								startActivity(currentPageId);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
				
			} else {
				radioButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						initialDialog(tabItem.getPages());
					}
				});
			}
		}
		
		// The container background is looked up by name from the config on every rebuild.
		final String background = getConfigManager().getValue("background");
		final String packageName = getPackageName();
		final int bgResource = getDrawableResource(packageName, background);
		mContainerBg.setBackgroundResource(bgResource);
		
		if (refresh) {
			mButtons.get(index).setChecked(true);
		}
	}
	/**
	 * Returns the first checked button, or 0 when none is checked, which cannot be told apart from
	 * tab 0.
	 */
	private int getSelectedTabIndex() {
		int retVal = 0;
		for (int i = 0; i < mButtons.size(); i++) {
			RadioButton btn = mButtons.get(i);
			if (btn.isChecked()) {
				retVal = i;
				break;
			}
		}
		return retVal;
	}
	private void refreshTabs() {
		int index = getSelectedTabIndex();
		refreshTabs(index, selectedTabGroup);
	}
	/**
	 * The group parameter hides the field. The tab's first page must exist even for multi-page
	 * tabs. A multi-page tab reloads currentPageId, the page last picked from its dialog. index is
	 * never negative when it comes from getSelectedTabIndex.
	 */
	private void refreshTabs(int tabIndex, int selectedTabGroup) {
		final int index = tabIndex;
		if (index >= 0) {
			ArrayList<TabItem> tabs = getConfigManager().getTabs(selectedTabGroup);
			TabItem tabItem = tabs.get(index);
			Page page = tabItem.getPages().get(0);
			String pageId = page.getId();
			if (tabItem.getPages().size() == 1) {
				setNavTitle(tabItem.getPages().get(0).getName());
			} else {
				pageId = currentPageId;
			}
			try {
				currentPageId = pageId;
				clearAllPages();
				startActivity(currentPageId);
				// Sets the activity title to the tab text, apart from the header text set by
				// setNavTitle.
				setTitle(tabItem.getText());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private void setCurrentSport(String sportId){
		// Stored in the config manager before refreshTabs restarts the page.
		getConfigManager().putParam("sportId", sportId);
	}
	
	/**
	 * Every touch on the screen passes through the fling detector first, but is still dispatched
	 * as usual. A down clears the tray's pressed flag before the tray sees it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mTrayView != null) {
			int action = ev.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				mTrayView.setPressed(false);
			}
			
			mGestureDetector.onTouchEvent(ev);
		}		
		
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * A fling counts only while the tray is pressed, faster than 50 px/s sideways and more than 25
	 * px apart. For example, x from 200 to 150 gives 50 > 25, so move(true). It never consumes the
	 * event.
	 */
	private class DefaultGestureDetector extends AbstractGestureDetector {
		private static final int FLING_MIN_DISTANCE = 25;
		private static final int FLING_MIN_VELOCITY = 50;
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (e1 == null || e2 == null || !mTrayView.pressed() || Math.abs(velocityX) <= FLING_MIN_VELOCITY) {
				return false;
			}
			
			float x1 = e1.getX();
			float x2 = e2.getX();
			
			if (x1 - x2 > FLING_MIN_DISTANCE) {
				mTrayView.move(true);
			} else if (x2 - x1 > FLING_MIN_DISTANCE) {
				mTrayView.move(false);
			}
			
			return false;
		}
	}
	
	private class SportsBotAdapter implements TrayView.TrayAdapter {
		
		private int mInitIndex ;
		/**
		 * The sport last applied to the tabs; only SportsChangedCallBack updates it.
		 */
		private int mLastSportIndex;
		
		public SportsBotAdapter(int initIndex) {
			mLastSportIndex = initIndex;
			mInitIndex = initIndex;
		}
		
		@Override
		public int[] getDimensions() {
			// Five sizes returned in a fixed order: focused width, tray width, center width, tray
			// height, center height.
			final int focusedW = 260;
			
			final int trayW = 44;
			final int centralW = 36;
			
			final int trayH = 45;
			final int centerH = 21;
			
			return new int[]{focusedW, trayW, centralW, trayH, centerH};
		}
		
		@Override
		public int getCount() {
			return mSports.size();
		}

		@Override
		public int getInitIndex() {
			return mInitIndex;
		}

		@Override
		public int getImageResource(int index, boolean focused) {
			Sport sport = mSports.get(index);
			// Unfocused icons use the black-and-white image; the focused icon uses the selected
			// one.
			return !focused ? sport.getImgBWNormal() : sport.getImgSELNormal();
		}

		@Override
		public int getBlankImageResource() {
			return R.drawable.sport_blanksport;
		}
		/**
		 * STATE_BEGIN disables the tabs and cancels a pending sport change. STATE_END schedules the
		 * change BOT_DELAY (300 ms) later, or re-enables the tabs if the sport did not change. The
		 * tabs stay disabled until the callback runs.
		 */
		@Override
		public void onStateChanged(int index, int pressState) {
			switch (pressState) {
			case STATE_BEGIN:
				setTabsEnabled(false);
				
				mBotHandler.removeCallbacks(mBotRunnable);
				// Cleared so that a later removeCallbacks finds nothing left to cancel.
				mBotRunnable = null;
					
				break;
			case STATE_END:
				Sport sport = mSports.get(index);
				if (sport != null) {
					mBotText.setText(sport.getAbbr());
					
					// For example, with last 0 and index 3 a callback is posted; with index 0
					// again the tabs are simply re-enabled.
					if (mLastSportIndex != index) {
						mBotHandler.postDelayed(mBotRunnable = new SportsChangedCallBack(index, sport.getSportId()), BOT_DELAY);
					} else {
						setTabsEnabled(true);
					}
					
				} else {
					mBotText.setText(null);
					setTabsEnabled(true);
				}
				break;
			}
		}
		
		@Override
		public void onClicked() {
			// A tap on the tray toggles the slider through the sports button.
			if (mSportsBtn != null) {
				mSportsBtn.performClick();
			}
		}
		
		
		private class SportsChangedCallBack implements Runnable {
			
			private int mIndex;
			private String mSportId;
			
			public SportsChangedCallBack(int itemIndex,String sportId) {
				mIndex = itemIndex;
				mSportId = sportId;
			}

			@Override
			public void run() {
				// Moving to index 0 from any other sport shows group 1, and leaving 0 shows group
				// 0. Other moves keep the group and only store the sport and reload the checked
				// tab's page.
				if (mIndex == 0 && mLastSportIndex >= 1) { //change to home
					displayTabGroup(1);
					setCurrentSport(mSportId);
					refreshTabs();
				} else if (mIndex >= 1 && mLastSportIndex == 0) { //change from home
					displayTabGroup(0);
					setCurrentSport(mSportId);
					refreshTabs();
					
				} else { //change to other sports 
					setCurrentSport(mSportId);
					refreshTabs();
				}
				
				// Updated only after the switch, so the next STATE_END compares against the
				// applied sport.
				mLastSportIndex = mIndex;
				
				setTabsEnabled(true);
			}
			
		}
		
	}
	
	/**
	 * Finds a drawable's id by its name in the given package.
	 */
	private int getDrawableResource(String packageName, String drawableName) {
		return ResourceUtil.getResourceIdByName(packageName, "drawable", drawableName);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean retVal = true;
		switch (keyCode) {
		// Back closes an open slider first; otherwise it removes the current page. It is always
		// consumed.
		case KeyEvent.KEYCODE_BACK:
			if (mSportsSlider.isShow()) {
				mSportsBtn.performClick();//close slider
			} else {
				
				removeCurrPage();
			}
			break;
		default:
			retVal = super.onKeyUp(keyCode, event);
		}
		return retVal;
	}
	
	@Override
	public void onLastPageRemoved(String currPageId) {
		// In group 0 the tray goes back to sport 0 and the slider closes. In group 1, removing a
		// page other than LatestPage brings back tab 0; removing LatestPage ends the activity.
		if (selectedTabGroup == 0) {
			mTrayView.move(0);
			if (mSportsSlider.isShow()) {
				mSportsBtn.performClick();//close slider
			}
		} else {
			if (!"LatestPage".equals(currPageId)) {
				displayTabGroup(1, 0, true);
				refreshTabs();
			} else {
				finish();
			}
		}
	}

	/**
	 * Skipped while the tab group has not been found. Disables or enables every tab button
	 * together.
	 */
	private void setTabsEnabled(boolean enabled) {
		if (mRadioGroup != null) {
			final int count = mRadioGroup.getChildCount();
			for (int i = 0; i < count; i ++) {
				View childAt = mRadioGroup.getChildAt(i);
				childAt.setEnabled(enabled);
			}
		}
	}
}
