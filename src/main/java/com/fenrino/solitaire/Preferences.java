/*
 * Runs the game's settings screen. onCreate inflates the preference tree, adds a banner ad,
 * removes entries the device or build can't use, and attaches a listener to each remaining entry.
 * Most listeners turn the chosen value into a key in the "MWSolitaire" shared preferences and then
 * call Solitaire.newSettings so the running game reloads. Static flags checked in onResume let the
 * screen reopen a list, report a crop failure or show the Vegas cumulative prompt when it comes
 * back to the front. Custom background and card back images go through the gallery picker, then
 * onActivityResult, then CropActivity; a cancelled pick reopens the matching list.
 */
package com.fenrino.solitaire;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.fenrino.sfl.common.MWImage;
import com.fenrino.sfl.common.MessageBox;
import com.fenrino.sfl.common.SFLApp;
import com.fenrino.sfl.common.SFLBannerAdManager;
import com.fenrino.sfl.common.Shared;
import com.fenrino.sfl.tools.CropActivity;
import com.treasuredata.android.TreasureData;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the framework PreferenceActivity, so the entries come from an XML resource and
 * findPreference looks each one up by its key.
 */
public class Preferences extends PreferenceActivity {

	// Preference Screen KEYS *must* match the android:key="value" in XML.
	private static final String PREF_SCREEN_KEY = "preferenceScreen";
	private static final String RULES_PREF = "rulesPref";
	private static final String COPYRIGHT_PREF = "copyrightPref";
	private static final String SUPPORT_EMAIL_PREF = "supportEmailPref";
	private static final String FAQ_PREF = "faqPref";
	private static final String TELL_FRIEND_PREF = "tellFriendPref";
	private static final String FACEBOOK_PREF = "facebookPref";
	private static final String TWITTER_PREF = "twitterPref";
	private static final String ALIAS_PREF = "aliasPref";
	private static final String WHATS_NEW_PREF = "whatsNewPref";

	// Sound Control Checkbox -----------------------------------------
	private static final String SOUNDS_CHECKBOX = "soundsCheckBox";
	private static final String CONGRATS_CHECKBOX = "congratsCheckBox";
	public static final String ANIMATIONS_AND_SOUNDS_PREF = "animationsAndSoundsPref";

	// Advanced Checkbox ----------------------------------------------
	private static final String TAP_MOVE_CHECKBOX = "tapMoveCheckBox";
	private static final String BACKUNDO_CHECKBOX = "backundoCheckBox";
	private static final String RIGHT_HAND_CHECKBOX = "rightHandCheckBox";

	//Miscellaneous
	public static final String BACKGROUND_PREF = "bgPref";
	public static final String CARDBACK_PREF = "cbPref";
	private static final String CARDFACE_PREF = "cfPref";
	private static final String ORIENTATION_PREF = "orPref";
	public static final String FULLSCREEN_CHECKBOX = "fullscreenCheckBox";
	public static final String FULLSCREEN_LIST = "fullscreenList";
	private static final String SCORE_PREF = "scorePref";
	private static final String DRAW_THREE_CHECKBOX = "drawThreeCheckBox";
	private static final String CUMULATIVE_CHECKBOX = "cumulativeCheckBox";
	private static final String TIME_MOVES_CHECKBOX = "timeMovesCheckBox";
	public static final String AUTO_HINTS_CHECKBOX = "autoHintsCheckBox";

	//Statistics
	private static final String STATS_SCREEN = "statsScreen";

	//Gaming
	private static final String GAMING_SCREEN = "gamingScreen";

	private static final String PRIVACY_PREF = "privacyPref";


	public static final String TEMP_PHOTO_FILE_CB = "/customCB.png";

	/**
	 * Values of the fullscreen list entry. The change listener maps "0" to not fullscreen, "1" to
	 * fullscreen with immersive mode and "2" to fullscreen without immersive mode.
	 */
	public static final String FULLSCREEN_LIST_OFF = "0";
	public static final String FULLSCREEN_LIST_ON = "1";
	public static final String FULLSCREEN_LIST_HIDE_STATUS_ONLY = "2";

	/**
	 * Request codes for the gallery picker; onActivityResult switches on them to choose between
	 * background handling and card back handling.
	 */
	public static final int REQ_CODE_PICK_IMAGE_BG = 0;
	public static final int REQ_CODE_PICK_IMAGE_CB = 1;
	/**
	 * Request code of a picker launch that is still waiting for its result, or null. finish() uses
	 * it to close that picker, and onActivityResult clears it.
	 */
	private Integer waitingOnRequestCode = null;

	/**
	 * Dialog built by showVegasCumulativeScorePrompt. onPause dismisses it and drops the reference
	 * while the prompt flag stays set.
	 */
	private MessageBox vegasCumulativeMessageBox;

	private static final String ADMOB_BANNER_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";


	/**
	 * Keys of the category groups; removePreferenceFromGroup looks these up to drop an entry from
	 * its category.
	 */
	private static final String PREF_CATEGORY_MODE = "preferenceCategoryMode";
	private static final String PREF_CATEGORY_VISUAL = "preferenceCategoryVisual";
	private static final String PREF_CATEGORY_PREFS = "preferenceCategoryPrefs";
	private static final String PREF_CATEGORY_SOCIAL = "preferenceCategorySocial";
	private static final String PREF_CATEGORY_INFO = "preferenceCategoryInfo";

    /**
     * Builds the cross-promotion banner list that goes to the banner ad manager with the ad unit
     * id. Each entry pairs a banner image, a target package name and a click URL template with a
     * %s slot. A build where Solitaire.STORE is not 1 gets four entries. STORE 1 gets three, and
     * its jigsaw entry uses a different package name.
     */
    private List<SFLBannerAdManager.InternalBannerAdInfo> getInternalBannerAdInfoList() {
		List<SFLBannerAdManager.InternalBannerAdInfo> internalBannerAdInfoList = new ArrayList<SFLBannerAdManager.InternalBannerAdInfo>();

		internalBannerAdInfoList.add(
				new SFLBannerAdManager.InternalBannerAdInfo(
						new MWImage("ad_banner_spider_", 320, 640, 1280),
						"com.fenrino.spider",
						"https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_SPIDER_CAMPAIGN_ID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1"
				)
		);
		internalBannerAdInfoList.add(
				new SFLBannerAdManager.InternalBannerAdInfo(
						new MWImage("ad_banner_freecell_", 320, 640, 1280),
						"com.fenrino.freecell",
						"https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_FREECELL_CAMPAIGN_ID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1"
				)
		);

		if (Solitaire.STORE != 1) {
			internalBannerAdInfoList.add(
					new SFLBannerAdManager.InternalBannerAdInfo(
							new MWImage("ad_banner_jigsaw_", 320, 640, 1280),
							"com.criticalhitsoftware.jigsawpuzzle",
							"https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_JIGSAW_CAMPAIGN_ID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1"
					)
			);
			internalBannerAdInfoList.add(
					new SFLBannerAdManager.InternalBannerAdInfo(
							new MWImage("ad_banner_tripeaks_", 320, 640, 1280),
							"com.fenrino.TriPeaksFree",
							"https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_TRIPEAKS_CAMPAIGN_ID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1"
					)
			);
		}
		else {
			internalBannerAdInfoList.add(
					new SFLBannerAdManager.InternalBannerAdInfo(
							new MWImage("ad_banner_jigsaw_", 320, 640, 1280),
							"com.criticalhitsoftware.jigsawpuzzle.underground",
							""
					)
			);
		}

		return internalBannerAdInfoList;
	}


	/**
	 * Text fields filled by the tell-a-friend listener and by SupportEmailClickListener just
	 * before each one builds its email intent.
	 */
	String subjectText;
	String problemText;
	String supportEmails;
	String sendMail;
	/**
	 * Game settings store, assigned in onCreate from the private "MWSolitaire" preferences. Every
	 * save helper here writes through this field.
	 */
	public static SharedPreferences settings;
	/**
	 * One-shot requests read by onResume. On a given resume only the first set flag is handled, in
	 * this order: crop failure, background list, card back list, Vegas prompt. Each flag is reset
	 * when it is acted on.
	 */
	public static boolean showCropFailedMessage = false;
	public static boolean openBackgroundList = false;
	public static boolean openCardBackList = false;
	/**
	 * Points at the live screen from onCreate until onDestroy clears it.
	 */
	public static Preferences instance;
	/**
	 * True while the Vegas cumulative prompt is showing or waiting to be shown again. It blocks
	 * onBackPressed, stops showVegasCumulativeScorePrompt from opening a second dialog, and either
	 * dialog button clears it.
	 */
	public static boolean openVegasCumulativePrompt = false;

    /**
     * Pairs with MobclickAgent.onResume to close the analytics session. If the Vegas prompt is up,
     * the dialog is dismissed but openVegasCumulativePrompt stays true, so the next onResume shows
     * it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

		try {
			Solitaire.syncSize();
			if (openVegasCumulativePrompt && vegasCumulativeMessageBox != null) {
				vegasCumulativeMessageBox.dismiss();
				vegasCumulativeMessageBox = null;
			}
		} catch (Throwable e) {

		}
    }

	/**
	 * Handles at most one pending one-shot request per resume, then hides the game's cross-promo
	 * tray if there is one.
	 */
	@Override
	protected void onResume() {
		super.onResume();
        MobclickAgent.onResume(this);

		// Leaves the screen when the game asked to show the trophy room from statistics. The rest
		// of this method still runs after finish().
		if (Solitaire.showTrophyRoomFromStats) {
			finish();
		}

		if (showCropFailedMessage) {
			displayCropFailedDialog();
		} else if (openBackgroundList) {
			openBackgroundList = false;
			try {
				clickPreference(BACKGROUND_PREF);
			} catch (Throwable t) {

			}
		} else if (openCardBackList) {
			openCardBackList = false;
			try {
				clickPreference(CARDBACK_PREF);
			} catch (Throwable t) {

			}
		} else if (openVegasCumulativePrompt) {
			// The flag must be cleared first, because showVegasCumulativeScorePrompt only opens
			// the dialog while the flag is false, and it then sets the flag again itself. The
			// dialog opens 500 ms after resume.
			openVegasCumulativePrompt = false;
			try {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						showVegasCumulativeScorePrompt();
					}
				}, 500);
			} catch (Throwable t) {

			}
		}

		// The tray is hidden 250 ms after resume, and only when the game view exists and has a
		// tray.
		if (Solitaire.mwview != null && Solitaire.mwview.getCrossPromoTray() != null) {
			Solitaire.mwview.postDelayed(new Runnable() {
				@Override
				public void run() {
					MWView.hideCrossPromoTray();
				}
			}, 250);
		}
	}

	/**
	 * While the Vegas dialog is showing, back does nothing, so the user has to pick erase or save.
	 * Otherwise back closes the screen as usual.
	 */
	@Override
	public void onBackPressed() {
		if (!openVegasCumulativePrompt ||  vegasCumulativeMessageBox == null) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature and the theme are set before super.onCreate and setContentView,
		// because the platform only accepts window features before content is set.
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (Throwable throwed) {

		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			//Make sure that the settings window is below the status bar always.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		}

		setTheme(R.style.ThemeSettings);

		super.onCreate(savedInstanceState);

		instance = this;
		// Assigned before any listener below can run, since every save helper writes through this
		// static field.
		settings = getSharedPreferences("MWSolitaire", MODE_PRIVATE);

		// The XML entries must exist before findPreference is used below. setContentView then
		// loads the toolbar layout, from which the done button, the banner root and the preference
		// list view are looked up.
		addPreferencesFromResource(R.layout.preferences);
		setContentView(R.layout.toolbar);

		// Installs the app listener only when none is set, so an existing listener is kept.
		if (SFLApp.getListener() == null) {
			SFLApp.setListener(new SFLAppListener());
		}
		LinearLayout rootLayout = (LinearLayout)findViewById(R.id.toolbarLayout);

		// Adds a banner to the toolbar layout's root, passing the ad unit id and the cross-promo
		// list built above.
		SFLBannerAdManager.instance().addBannerAd(this, rootLayout, ADMOB_BANNER_UNIT_ID, getInternalBannerAdInfoList());

		PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference(PREF_SCREEN_KEY);

		Preference soundCheck = findPreference(SOUNDS_CHECKBOX);
		// On a CheckBoxPreference the framework toggles the box before it calls the click
		// listener. So isChecked, here and in every other checkbox listener below, is already the
		// new state.
		soundCheck.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference pref) {
				CheckBoxPreference cb = (CheckBoxPreference) pref;
				saveBooleanSetting("Sounds", cb.isChecked());
				
				try {
					// After the save, the list's and the done button's sound effects are set again
					// from MWView.sounds, but only while a game view exists.
					if (Solitaire.mwview != null) {
						ListView preferenceListView = (ListView)findViewById(android.R.id.list);
		        		preferenceListView.setSoundEffectsEnabled(MWView.sounds);
		        		
						Button doneButton = (Button)findViewById(R.id.settings_done);
		        		doneButton.setSoundEffectsEnabled(MWView.sounds);
					}
				} catch (Throwable e) {

				}
				
				return true;
			}
		});


		Preference animationsAndSounds = findPreference(ANIMATIONS_AND_SOUNDS_PREF);
		// The list hands over its entry value as a string. It is parsed to an int and saved only
		// when it differs from the stored value, which defaults to 1.
		animationsAndSounds.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference pref, Object newValue) {
				int oldSetting = settings.getInt("AnimationsAndSounds", 1);
				int newSetting = Integer.parseInt((String)newValue);

				if (oldSetting != newSetting)
					saveIntSetting("AnimationsAndSounds", newSetting);

				return true;
			}
		});

		Preference tapCheck = findPreference(TAP_MOVE_CHECKBOX);
		tapCheck.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference pref) {
				CheckBoxPreference cb = (CheckBoxPreference) pref;
				saveBooleanSetting("TapMove", cb.isChecked());
				return true;
			}
		});

		Preference backundoCheck = findPreference(BACKUNDO_CHECKBOX);
		backundoCheck.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference pref) {
				CheckBoxPreference cb = (CheckBoxPreference) pref;
				saveBooleanSetting("BackUndo", cb.isChecked());
				return true;
			}
		});

		Preference rightHandCheck = findPreference(RIGHT_HAND_CHECKBOX);
		rightHandCheck.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference pref) {
				CheckBoxPreference cb = (CheckBoxPreference) pref;
				saveBooleanSetting("RightHand", cb.isChecked());
				return true;
			}
		});

		Preference fullscreenCheck = findPreference(FULLSCREEN_CHECKBOX);
		Preference fullScreenList = findPreference(FULLSCREEN_LIST);
		// On devices that need immersive mode, the three-way list replaces the checkbox; otherwise
		// the checkbox stays and the list is removed. Example: choosing "2" saves fullscreen true
		// and immersive false, and choosing "0" saves both as false.
		if (Shared.isImmersiveModeNeeded(this)) {
			removePreferenceFromGroup(fullscreenCheck, PREF_CATEGORY_VISUAL);

			fullScreenList.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference pref, Object newValue) {
					boolean fullscreen = !FULLSCREEN_LIST_OFF.equals(newValue.toString());
					boolean fullscreenImmersive = FULLSCREEN_LIST_ON.equals(newValue.toString());
					saveFullscreenSetting(fullscreen, fullscreenImmersive);
					return true;
				}
			});
		}
		else {
			removePreferenceFromGroup(fullScreenList, PREF_CATEGORY_VISUAL);

			fullscreenCheck.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference pref) {
					CheckBoxPreference cb = (CheckBoxPreference) pref;
					// The plain checkbox never turns immersive mode on.
					saveFullscreenSetting(cb.isChecked(), false);
					return true;
				}
			});
		}

		CheckBoxPreference congratsCheck = (CheckBoxPreference) findPreference(CONGRATS_CHECKBOX);
		DisplayMetrics metrics = new DisplayMetrics();
		Preferences.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// At 120 dpi or lower, the congratulations option is disabled and removed from its
		// category.
		if (metrics.densityDpi <= 120) {
			congratsCheck.setEnabled(false);
            removePreferenceFromGroup(congratsCheck, PREF_CATEGORY_PREFS);
		}
		// The box shows the inverse of Solitaire.congratsOff. The stored "Congrats" value is also
		// the inverse of the box, so ticking it saves false and sets congratsOff to false.
		if (Solitaire.congratsOff) {
			congratsCheck.setChecked(false);
		} else {
			congratsCheck.setChecked(true);
		}
		congratsCheck.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference pref) {
				CheckBoxPreference cb = (CheckBoxPreference) pref;
				saveBooleanSetting("Congrats", !cb.isChecked());
				Solitaire.congratsOff = !cb.isChecked();
				return true;
			}
		});
		
		
		Preference drawThreeCheck = findPreference(DRAW_THREE_CHECKBOX);
		drawThreeCheck.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference pref) {
				CheckBoxPreference cb = (CheckBoxPreference) pref;
				
				//The draw mode can't be changed during a multiplayer game: warn and undo the change
				try {
					if (Solitaire.isMultiplayer()) {
						Toast t = Toast.makeText(getApplicationContext(), R.string.multi_nodraw3change, Toast.LENGTH_SHORT);
						t.setGravity(Gravity.TOP, 0, 0);
						t.show();
						// Returning here, before saveBooleanSetting, leaves the stored DrawThree
						// value as it was.
						cb.setChecked(!cb.isChecked() ? true : false);
						return true;
					}
				} catch (Throwable throwed) {
					
				}
				
				saveBooleanSetting("DrawThree", cb.isChecked());
				return true;
			}
		});

		Preference cumulativeCheck = findPreference(CUMULATIVE_CHECKBOX);
		cumulativeCheck.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference pref) {
				CheckBoxPreference cb = (CheckBoxPreference) pref;

				// Turning cumulative scoring on restores the saved Vegas score and saves the
				// setting at once. Turning it off only opens the prompt, and the prompt's erase or
				// save button then stores false.
				if (cb.isChecked()) {
					if (Solitaire.mwview != null) {
						Solitaire.mwview.restoreVegasCumulativeScore();
					}

					saveBooleanSetting("VegasCumulative", true);
				} else {
					showVegasCumulativeScorePrompt();
				}
				return true;
			}
		});

		Preference timeMovesCheck = findPreference(TIME_MOVES_CHECKBOX);
		timeMovesCheck.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference pref) {
				CheckBoxPreference cb = (CheckBoxPreference) pref;
				saveBooleanSetting("TimeMoves", cb.isChecked());
				// The game's labels are refreshed right after the save, so the time and moves
				// setting applies at once.
				Solitaire.refreshLabels();
				return true;
			}
		});
		
		Preference autoHintsCheck = findPreference(AUTO_HINTS_CHECKBOX);
		autoHintsCheck.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference pref) {
				CheckBoxPreference cb = (CheckBoxPreference) pref;
				saveBooleanSetting("AutoHints", cb.isChecked());
				return true;
			}
		});

		// List values are shifted down by one into the stored index, never below 0, and an
		// unparsable value keeps the old index. Example: "2" stores 1. "4" gives 3, which opens
		// the gallery picker instead of saving, and returning false keeps the list on its old
		// value.
		Preference bgList = findPreference(BACKGROUND_PREF);
		bgList.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference pref, Object newValue) {
				boolean result = true;
				int oldBG = settings.getInt("Background", 0);
				int newBG = oldBG;
				try {
					newBG = Math.max(0, Integer.parseInt(newValue.toString()) - 1);
				} catch(Throwable throwed) {

				}

				if (newBG == 3) {
					getImage(REQ_CODE_PICK_IMAGE_BG);
					result = false;
				}
				else {
					if ((newBG != oldBG) || newBG == 3)
						saveIntSetting("Background", newBG);
				}

				return result;
			}
		});

		// Values below 999 store val - 1, so "1" stores 0. 999 opens the gallery picker for a
		// custom back and returns false, so the list keeps its previous choice until cropping
		// finishes.
		Preference cbList = findPreference(CARDBACK_PREF);
		cbList.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference pref, Object newValue) {
				boolean result = true;
				int oldCB = settings.getInt("CardBacks", 0);
				int newCB = oldCB;
				
				int val = 0;
				try {
					val = Integer.parseInt(newValue.toString());
				} catch(Throwable throwed) {

				}
				if (val < 999) {
					newCB = val - 1;
				} else if (val == 999) {
					getImage(REQ_CODE_PICK_IMAGE_CB);
					return false;
				}
					
				if (newCB != oldCB)
					saveIntSetting("CardBacks", newCB);

				return result;
			}
		});

		//Remove card face option if no card faces available
		ImageListPreference cfList = (ImageListPreference) findPreference(CARDFACE_PREF);
		// The card face option is only offered when the game's own settings already hold a
		// "cfValue". Otherwise it is disabled and removed; when it is kept, it shows the stored
		// value, defaulting to "STD_BOLD".
		if (Solitaire.settings == null || !Solitaire.settings.contains("cfValue")) {
			cfList.setEnabled(false);
            removePreferenceFromGroup(cfList, PREF_CATEGORY_VISUAL);
		} else {
			cfList.setValue(Solitaire.settings.getString("cfValue", "STD_BOLD"));
		}

		cfList.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference pref, Object newValue) {
				boolean result = true;
				String value = (String)newValue;

				String oldValue = Solitaire.settings.getString("cfValue", "STD_BOLD");
				// Only a real change reloads faces. setCardFace applies the new value, then each
				// of the 52 cards redraws its images in its own try, so one failing card does not
				// stop the rest. newSettings runs last.
				if (!oldValue.equals(value)) {
					Solitaire.setCardFace(value, true);
					for (int i=0; i<52; i++) {
						try {
							Solitaire.mwview.deck.cards[i].updateCardImages();
						} catch(Throwable throwed) {

						}
					}

					try {
						Solitaire.newSettings();
					} catch(Throwable throwed) {

					}
				}

				return result;
			}
		});

		Preference orList = findPreference(ORIENTATION_PREF);
		orList.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference pref, Object newValue) {
				boolean result = true;
				// Maps list values "1", "2" and "3" to stored 0, 1 and 2; any other value keeps
				// the old one. supportInfo reads the stored number as Auto, Portrait or Landscape.
				int oldOR = settings.getInt("Orientation", 0);
				int newOR = oldOR;
				if (newValue.toString().equals("1")) {
					newOR = 0;
				} else if (newValue.toString().equals("2")) {
					newOR = 1;
				} else if (newValue.toString().equals("3")) {
					newOR = 2;
				}

				if (newOR != oldOR)
					saveIntSetting("Orientation", newOR);


				return result;
			}
		});

		// Remove option if running small screen device
		try {
			// Small-screen devices lose the orientation option.
			if (Solitaire.smallScreen)
				removePreferenceFromGroup(orList, PREF_CATEGORY_PREFS);
		} catch (Throwable throwed) {

		}

		Preference scoreList = findPreference(SCORE_PREF);
		scoreList.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference pref, Object newValue) {
				boolean result = true;
				// Uses the same 1 to 3 into 0 to 2 mapping as orientation, with stored default 1.
				// supportInfo reads 0, 1 and 2 as None, Standard and Vegas.
				int oldSC = settings.getInt("Score", 1);
				int newSC = oldSC;
				if (newValue.toString().equals("1")) {
					newSC = 0;
				} else if (newValue.toString().equals("2")) {
					newSC = 1;
				} else if (newValue.toString().equals("3")) {
					newSC = 2;
				}

				if (newSC != oldSC)
					saveIntSetting("Score", newSC);

				return result;
			}
		});

		// Statistics and rules each open as a separate activity on top of this screen.
		Preference statsView = findPreference(STATS_SCREEN);
		statsView.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference pref) {
				Intent statsActivity = new Intent (getBaseContext(), Statistics.class);
				startActivity(statsActivity);
				return true;
			}
		});

		Preference gamingView = findPreference(GAMING_SCREEN);
		gamingView.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference pref) {
				try {
					// Sets "ShowGaming" in the game's own settings store, not in this screen's
					// store, before this screen closes.
					Solitaire.settings.edit().putBoolean("ShowGaming", true).apply();
				} catch (Throwable throwed) {

				}
				finish();
				return true;
			}
		});

		//Remove gaming screen option if Google Play Services not available
		if ((Solitaire.playServices != null) && (Solitaire.playServices.isAvailable() || Solitaire.playServices.isAvailableWithUpdate())) {
			try {
				Drawable d = Shared.getDrawableFromID(SFLApp.getContext(), R.drawable.gamingtool100);
				if (!Solitaire.playServices.isConnected()) {
					ColorMatrix cm = new ColorMatrix();
					cm.setSaturation(0);
					ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
					d.setColorFilter(cf);
				}
				// The gaming entry must be a PreferenceWithIcon; its icon is set from a bitmap
				// loaded from the same drawable id.
				PreferenceWithIcon pwi = (PreferenceWithIcon)gamingView;
				pwi.setIconBitmap(Shared.getBitmapFromID(R.drawable.gamingtool100, 0, 0));
				d.clearColorFilter();
			} catch (Throwable throwed) {

			}
		}
		else {
			preferenceScreen.removePreference(gamingView);
		}

		Preference rulesView = findPreference(RULES_PREF);
		rulesView.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference pref) {
				Intent rulesActivity = new Intent (getBaseContext(), Rules.class);
				startActivity(rulesActivity);
				return true;
			}
		});
		
	    Preference aliasView = findPreference(ALIAS_PREF);
        aliasView.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference pref) {
            	AliasConfig.fromSettings = true;
                Intent aliasActivity = new Intent (getBaseContext(), AliasConfig.class);
                startActivity(aliasActivity);
                return true;
            }
        });
		
        Preference webViewPriv = findPreference(PRIVACY_PREF);
        webViewPriv.setOnPreferenceClickListener(new OnPreferenceClickListener() {
        	public boolean onPreferenceClick(Preference pref) {
        		Intent webActivity = new Intent (getBaseContext(), MobilityWeb.class);
        		webActivity.putExtra("website", "http://blog.examplepublisher.example/privacy.html");
        		try {
        			startActivity(webActivity);
        		} catch (Throwable t) {

        		}

        		return true;
        	}
        });

		Context context = getApplicationContext();
		Preference copyrightView = findPreference(COPYRIGHT_PREF);

		// The version summary falls back to "0" when getAppVersion cannot read the package info.
		String sum = context.getString(R.string.solitairevers) + " " + getAppVersion();
		copyrightView.setSummary(sum);

		// These four entries use the separate listener classes. Each holds this activity so it can
		// start intents; the support email listener also uses it to fill the text fields.
		findPreference(FAQ_PREF).setOnPreferenceClickListener(new FaqClickListener(this));
		findPreference(SUPPORT_EMAIL_PREF).setOnPreferenceClickListener(new SupportEmailClickListener(this));
		findPreference(FACEBOOK_PREF).setOnPreferenceClickListener(new FacebookClickListener(this));
		findPreference(TWITTER_PREF).setOnPreferenceClickListener(new TwitterClickListener(this));

        OnPreferenceClickListener rateListener = new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference pref) {
				Intent webActivity = new Intent (getBaseContext(), MobilityWeb.class);
				if (Solitaire.STORE == 1) {
        			webActivity.putExtra("website", "http://www.examplepublisher.example/amazonApps/amazonAppStore.php");
        		} else {
                	webActivity.putExtra("website", "http://www.examplepublisher.example");
        		}

        		try {
        			startActivity(webActivity);
        		} catch (Throwable t) {

        		}

        		return true;
			}
        };

        //Show doneButton and set gesture
        Button doneButton = (Button)findViewById(R.id.settings_done);
        // Done closes the screen through the overridden finish, which also closes any picker still
        // waiting for a result.
        doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Preferences.this.finish();
			}
		});

		//Telling Friends
        Preference friendEmail = findPreference(TELL_FRIEND_PREF);
        // Builds a plain-text share intent with an empty recipient list. The body template gets
        // the app name and a store-specific address, chosen by Solitaire.STORE.
        friendEmail.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference pref) {
                subjectText = getString(R.string.friendEmailSubject);
                sendMail = getString(R.string.tellFriend);

                String bodyText;
                if (Solitaire.STORE == 1)
					bodyText = getString(R.string.friendEmailBody, getString(R.string.app_name),
						"http://examplepublisher.example/amazonApps/solitaire.php ");
                else
					bodyText = getString(R.string.friendEmailBody, getString(R.string.app_name),
						getString(R.string.webAddress) + " ");

                Intent emailIntent = new Intent(Intent.ACTION_SEND);

                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectText);
                emailIntent.putExtra(Intent.EXTRA_TEXT, bodyText);

                // The achievement is unlocked before the launch, when play services exist, so it
                // counts even if the chooser fails to start.
                if (Solitaire.playServices != null) {
					Solitaire.playServices.unlockAchievement(R.string.achievement_shoutitout);
				}

                try {
                    // Increments Solitaire.tafs and raises the process-kill timeout factor to 3
                    // before the chooser moves the app to the background.
                    Solitaire.tafs++;
                    Solitaire.setProcessKillTempTimeoutFactor(3);
                    startActivity(Intent.createChooser(emailIntent, sendMail));

                } catch (Throwable t) {

                }

                return true;
            }
        });

		Preference whatsNewPref = findPreference(WHATS_NEW_PREF);
		whatsNewPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				try {
					// Forces the what's-new display. The flag is saved, this screen finishes, and
					// 50 ms later the game view is asked to show it if a game view exists.
					SFLApp.getSharedPreferences().edit().putBoolean("whatsnew-forceShow", true).apply();
					Preferences.this.finish();

					new Handler().postDelayed(new Runnable() {
						public void run() {
							if (Solitaire.mwview != null) {
								Solitaire.mwview.whatsNew(true);
							}
						}
					}, 50);
				} catch (Throwable t) {

				}
				return true;
			}
		});

		try {
    		// The list's and the done button's starting sound effect state matches MWView.sounds;
    		// the Sounds checkbox listener updates it later.
    		ListView preferenceListView = (ListView)findViewById(android.R.id.list);
    		preferenceListView.setSoundEffectsEnabled(MWView.sounds);
    		
    		doneButton.setSoundEffectsEnabled(MWView.sounds);

    	} catch (Throwable throwed) {

    	}
	}

    //Saves the setting and lets the game pick up the new settings
	private void saveBooleanSetting(String key, boolean value) {
		try {
			// commit writes synchronously, so the value is stored before newSettings runs. A
			// failure in either step is swallowed and the screen carries on.
			settings.edit().putBoolean(key, value).commit();
			Solitaire.newSettings();
		} catch (Throwable throwed) {

		}
	}

    //Saves the setting and lets the game pick up the new settings
	private void saveIntSetting(String key, int value) {
		try {
			// Same pattern as saveBooleanSetting, for int keys.
			settings.edit().putInt(key, value).commit();
			Solitaire.newSettings();
		} catch (Throwable throwed) {

		}
	}

	/**
	 * Writes both fullscreen keys in one commit, then applies the mode to the game activity right
	 * away. Unlike the other save helpers, it does not call newSettings or catch exceptions.
	 */
	private void saveFullscreenSetting(boolean fullscreen, boolean fullscreenImmersive) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("Fullscreen", fullscreen);
		editor.putBoolean("FullscreenImmersive", fullscreenImmersive);
		editor.commit();
		Shared.setFullscreenModeEnabled(Solitaire.appInstance, fullscreen, fullscreenImmersive);
	}

	/**
	 * Scrolls the list toward one entry and can then open another, each step 500 ms after the one
	 * before. A null or empty key skips its step.
	 */
	private void autoScrollThroughSettings(final String destinationPreferenceKey, final String clickPreferenceKey) {
		if (destinationPreferenceKey != null && !destinationPreferenceKey.equals("")) {
			final PreferenceScreen pScreen = (PreferenceScreen) findPreference(PREF_SCREEN_KEY);
			final ListView preferenceListView = (ListView)findViewById(android.R.id.list);

			try {
				preferenceListView.postDelayed(new Runnable() {
					public void run() {
						try {
							// smoothScrollToPosition(last, bound) scrolls toward the last row
							// while keeping the destination row on screen.
							preferenceListView.smoothScrollToPosition(preferenceListView.getAdapter().getCount() - 1,	                										findPreferencePosition(destinationPreferenceKey));

							if (clickPreferenceKey != null && !clickPreferenceKey.equals("")) {
								preferenceListView.postDelayed(new Runnable() {
									public void run() {
										try {
											// Passing the row position to onItemClick opens that
											// entry as if it were tapped. A key that is not found
											// gives position -1, and anything thrown is swallowed.
											pScreen.onItemClick(null, null, findPreferencePosition(clickPreferenceKey), 0);
										} catch (Throwable t) {

										}
									}
								}, 500);
							}
						} catch (Throwable t) {

						}
					}
				}, 500);
			}
			catch (Throwable t) {
				Log.e("Preferences", "onCreate() -> Smooth Scroll", t);
			}
		}
	}

	/**
	 * Searches the root adapter row by row, in display order with categories included, for the
	 * entry with this key. Returns -1 when the entry is absent, which includes entries removed in
	 * onCreate.
	 */
	private int findPreferencePosition(String preferenceKey){
		PreferenceScreen pScreen = (PreferenceScreen) findPreference(PREF_SCREEN_KEY);
    	ListAdapter adapter = pScreen.getRootAdapter();
    	Preference preference = findPreference(preferenceKey);

    	for(int i = 0; i < adapter.getCount(); i++){
    		if(adapter.getItem(i).equals(preference)){
    			return i;
    		}
    	}

    	return -1;
    }

	private void clickPreference(String preferenceKey) {
		try {
			clickPreference(findPreferencePosition(preferenceKey));
		} catch (Throwable t) {

		}

	}

	/**
	 * Simulates a tap on the row at this position, which for a list entry opens its choice dialog.
	 */
	private void clickPreference(int preferencePosition) {
		try {
			PreferenceScreen pScreen = (PreferenceScreen) findPreference(PREF_SCREEN_KEY);
			pScreen.onItemClick(null, null, preferencePosition, 0);
		} catch (Throwable t) {

		}
	}

    //Summarizes game info for reporting problems
	final String supportInfo() {
    	// Each section runs in its own try, so a failure appends a marker line or nothing and the
    	// later sections still run. SupportEmailClickListener places the result after the problem
    	// text in the email body.
    	StringBuffer s = new StringBuffer();
    	
		try {
			s.append("\n--------------------------------------------------------------\n\n");
			s.append(getString(R.string.emailSupportYou));

			PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            s.append("Solitaire Version=" + info.versionName + "\n");
		} catch (Throwable t) {
			s.append("Solitaire Version=Unknown\n");
		}
		
		try {
	        s.append("Android Ver=" + Build.VERSION.RELEASE + " Level=" + Build.VERSION.SDK_INT + "\n");
	        DisplayMetrics metrics = new DisplayMetrics();
			Preferences.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int d = metrics.densityDpi;
			
			int w = Solitaire.calculateWidth();
	    	int h = Solitaire.calculateHeight(); 
	    	double density = Solitaire.calculateDensity();
	    	double inches = Solitaire.calculateScreenDiagonal();

	    	//Invert if necessary so that w and h are always displayed with w first.
	    	if (w > h) {
	    		int temp = w;
	    		w = h;
	    		h = temp;
	    	}
			
			// Example: a 1920 by 1080 landscape reading is written as Width=1080 Height=1920.
			// Inches and density are rounded to two decimals.
			s.append("Width=" + w + " Height=" + h + " DPI=" + d + " Inches=" + String.format("%.2f", inches) 
					+ " Density=" + String.format("%.2f", density) + "\n");
		} catch (Throwable t) {
			s.append("An error occurred getting device info 1\n");
		}

		try {
			s.append("Manuf=" + Build.MANUFACTURER + " Brand=" + Build.BRAND + "\n");
			s.append("Model=" + Build.MODEL);
			s.append(" Device=" + Build.DEVICE + "\n");
		} catch (Throwable t) {
			s.append("An error occurred getting device info 2\n");
		}
	        
	    try {
	        s.append("Draw=" + (settings.getBoolean("DrawThree", false) ? "3" : "1"));
	        s.append(" LastDeal=");
	        if (Solitaire.mwview != null) {
	        	if (Solitaire.mwview.replayed) s.append("Replay of ");
	        	if (Solitaire.mwview.deck.playingAWinner) {
	        		s.append("Winner " + Solitaire.mwview.deck.getDisplayGid());
	        	} else {
	        		s.append("Random");
	        	}
	        }
	        
	        String scoreStrings[] = new String[3];
	        scoreStrings[0] = "None";
			scoreStrings[1] = "Standard";
			scoreStrings[2] = "Vegas";
			// The stored Score index 0, 1 or 2 selects None, Standard or Vegas. A stored value
			// outside that range throws, and this section ends early with its marker line.
			s.append("\nScore=" + scoreStrings[settings.getInt("Score", 1)]);
			
			s.append(" Cumulative=" + (settings.getBoolean("VegasCumulative", false) ? "On" : "Off"));
			
	    	s.append("\nSounds=" + (settings.getBoolean("Sounds", true) ? "On" : "Off"));
	    	// Only the stored value 1, which is also the default, reads as Many; any other value
	    	// reads as Few.
	    	boolean animsMany = ( settings.getInt("AnimationsAndSounds", 1) == 1 );
	    	s.append(" Anim&Sounds=" + (animsMany ? "Many" : "Few"));
	    	
	    	s.append(" AutoHints=" + (settings.getBoolean("AutoHints", false) ? "On" : "Off"));
	    	
	    	s.append("\nFullscreen=" + (settings.getBoolean("Fullscreen", false) ? "On" : "Off"));

	    	// The immersive line appears only where immersive mode applies and fullscreen is on.
	    	if (Shared.isImmersiveModeNeeded(this) && settings.getBoolean("Fullscreen", false))
				s.append(" Immersive=" + (settings.getBoolean("FullscreenImmersive", false) ? "On" : "Off"));

	    	String orientStrings[] = {"Auto", "Portrait", "Landscape"};
	    	s.append(" Orientation="+ orientStrings[settings.getInt("Orientation", 0)]);
	    	
	    	s.append("\nDontKeepActivities=" + (Solitaire.isDontKeepActivitiesOptionSet(this) ? "On" : "Off"));
	    	
	    	s.append("\nGPGS=");
	    	// GPGS reads Unknown without a play services object, Unavailable when the services are
	    	// missing, and otherwise shows the sign-in state.
	    	if (Solitaire.playServices == null) {
	    		s.append("Unknown");
	    	} else if (!Solitaire.playServices.isAvailable()) {
	    		s.append("Unavailable");
	    	} else {
	    	    s.append((Solitaire.playServices.isConnected() ? "Logged In" : "Logged Out"));
	    	}

		} catch (Throwable t) {
			s.append("An error occurred getting device info 3\n");
		}
		
		try {
			s.append("\nStore=" + Solitaire.STORE);

			if (Solitaire.appInstance != null && Solitaire.appInstance.adControl != null) {
				s.append("\nAd Version=" + Solitaire.appInstance.adControl.getClass().getSimpleName() + " 2.3.0");
				s.append("\nAd net=" + Solitaire.appInstance.adControl.getLastAdNets() + "\n");
			}
		} catch (Throwable t) {

		}

		try {
			// The analytics UUID and session id are added last; an error here adds nothing.
			s.append("\nTD UUID=" + Solitaire.getTreasureDataUUID());
			s.append("\nTD Session=" + ((Solitaire.appInstance != null) ? TreasureData.getSessionId(Solitaire.appInstance) : "null"));
		} catch (Throwable t) {

		}
		
		//Closing
		s.append("\n--------------------------------------------------------------\n");
		s.append(getString(R.string.emailProblem));

		return s.toString();
	}

	/**
	 * Returns the package versionName, or "0" when the package info cannot be read.
	 */
	private String getAppVersion() {
		Context context = getApplicationContext();
		String s = "0";

		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			s = pi.versionName;
		} catch (Throwable t) {

		}

		return s;
	}

	/**
	 * Closes the gallery picker that is still waiting for a result before closing this screen, so
	 * the picker is not left open on its own.
	 */
	public void finish() {
		if (waitingOnRequestCode != null) {
			finishActivity(waitingOnRequestCode);
			waitingOnRequestCode = null;
		}

		super.finish();
	}

	@SuppressWarnings("deprecation")
	private void getImage(int requestCode) {
		try {
			// Picks from the external image collection, limited to image types.
			Intent	    	intent = new Intent (Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");

			// On Honeycomb and later, when a game view reports no network, the picker is asked for
			// local images only.
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && (Solitaire.mwview != null) && !Solitaire.mwview.isNetAvail()) {
				intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
			}

			//If the user cancels without selecting anything, we need to know so that the list can be
			//opened again for another selection:
			waitingOnRequestCode = requestCode;
			// Raises the process-kill timeout factor to 3 while the picker is in front. If the
			// launch fails, the unable-to-select toast is shown instead.
			Solitaire.setProcessKillTempTimeoutFactor(3);
			startActivityForResult(intent, requestCode);
		} catch (Throwable t) {
			showToast(R.string.unableselimg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		Log.i("Preferences", "onActivityResult()");

		// Cleared first, so finish() no longer targets the picker that just returned.
		waitingOnRequestCode = null;

		switch (requestCode) {
			case REQ_CODE_PICK_IMAGE_BG: {
				if (resultCode == RESULT_OK) {
					accessImageAndLaunchCropActivity(imageReturnedIntent, false);
				} else { //User cancelled
					try {
						clickPreference(BACKGROUND_PREF);
					} catch (Throwable t) {

					}
				}
				break;
			}

			case REQ_CODE_PICK_IMAGE_CB: {
				if (resultCode == RESULT_OK) {
					// A RESULT_OK with no data does nothing for card backs; the list is not
					// reopened.
					if (imageReturnedIntent != null) {
						//Get the card width and height to pass into CropActivity:
						int w = 104;
						int h = 145;
						
						try {
							w = ImageManager.getCardW();
							h = ImageManager.getCardH();
						}catch (Throwable throwed) {

						}
						
						// Card size falls back to 104 by 145 when ImageManager throws or returns a
						// size that is not positive.
						if (w <= 0 || h <= 0) {
							w = 104;
							h = 145;
						}

						String idName = "cardbackoverlay";
						// The overlay drawable is chosen by card width: 104 and up uses the 104
						// variant, 72 to 103 the 72 one, 65 to 71 the 2x one, and narrower cards
						// the bare name. Example: w = 80 gives cardbackoverlay72. getIdentifier
						// returns 0 when no drawable has that name.
						if (w >= 104) {
							idName += "104";
						} else if (w >= 72) {
							idName += "72";
						} else if (w >= 65) {
							idName += "2x";
						}

						@SuppressLint("DiscouragedApi") int id = getResources().getIdentifier("drawable/" + idName, null, getPackageName());
						
						CropActivity.setCardBackVariables(id, w, h);
	
						accessImageAndLaunchCropActivity(imageReturnedIntent, true);
					}
				} else { //User cancelled
					try {
						clickPreference(CARDBACK_PREF);
					} catch (Throwable t) {

					}
				}
				break;
			}
		}
	}

	/**
	 * Passes the picked image to CropActivity through its static imageUri and mode setters, then
	 * starts it. A null intent does nothing, and any failure shows the unable-to-select toast.
	 */
	private void accessImageAndLaunchCropActivity(Intent imageReturnedIntent, boolean cropCardBack) {
		try {
			if (imageReturnedIntent != null) {
				CropActivity.imageUri = imageReturnedIntent.getData();  //get URI of image so CropActivity can read it.

				if (cropCardBack) {
					CropActivity.enableCardBackCropping();
				} else {
					CropActivity.enableBackgroundCropping();
				}

				Intent	cropActivity = new Intent (getBaseContext(), CropActivity.class);
				startActivity(cropActivity);
			}
		} catch (Throwable t) {
			showToast(R.string.unableselimg);
		}
	}

	//Removes pref from the preference group with the given key
	private void removePreferenceFromGroup(Preference pref, String groupName) {
		// Failures, such as a group key that is not found, are swallowed, so the entry simply
		// stays.
		try {
			PreferenceGroup pg = (PreferenceGroup)findPreference(groupName);
			pg.removePreference(pref);
		} catch (Throwable e) {

		}

	}

	/**
	 * Does nothing while a prompt is already open. Both buttons clear the flag and store
	 * VegasCumulative as false. Erase calls eraseSavedVegasCumulativeScore and save calls
	 * saveVegasCumulativeScore on the game view, when one exists.
	 */
	private void showVegasCumulativeScorePrompt() {
		if (!openVegasCumulativePrompt) {
			openVegasCumulativePrompt = true;
			vegasCumulativeMessageBox = new MessageBox();
			vegasCumulativeMessageBox.setMainImage(R.drawable.message_box_solitaire_app_icon);

			vegasCumulativeMessageBox.setTitleText(R.string.cumulative);
			vegasCumulativeMessageBox.setMainText(R.string.message_box_save_vegas_score_text);
			vegasCumulativeMessageBox.setButton1(R.string.message_box_save_vegas_score_erase, new Runnable() {
				public void run() {
					if (Solitaire.mwview != null) {
						Solitaire.mwview.eraseSavedVegasCumulativeScore();
					}

					openVegasCumulativePrompt = false;

					saveBooleanSetting("VegasCumulative", false);
				}
			});
			vegasCumulativeMessageBox.setButton2(R.string.message_box_save_vegas_score_save, new Runnable() {
				public void run() {
					if (Solitaire.mwview != null) {
						Solitaire.mwview.saveVegasCumulativeScore();
					}

					openVegasCumulativePrompt = false;

					saveBooleanSetting("VegasCumulative", false);
				}
			});
			vegasCumulativeMessageBox.setButton1Colors(MessageBox.RED_BUTTON_COLOR, Color.WHITE);
			vegasCumulativeMessageBox.setButton2Colors(MessageBox.GREEN_BUTTON_COLOR, Color.WHITE);

			vegasCumulativeMessageBox.show(this);
		}
	}

	private void showToast(int stringID) {
		Context context = getApplicationContext();
		CharSequence text = context.getString(stringID);
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		// Shows a long toast centred on the screen, built from the application context.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();	  
	}

	private void displayCropFailedDialog() {
		// The flag is cleared before the dialog is built, so each request shows the dialog at most
		// once, even if building it fails.
		showCropFailedMessage = false;
		try {
			new AlertDialog.Builder(this)
			.setMessage(R.string.cropFailedMessage)
			.setNeutralButton(R.string.ok, null)
			.create()
			.show();
		} catch (Throwable t) {

		}
	}

}
