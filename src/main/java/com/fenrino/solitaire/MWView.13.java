package com.fenrino.solitaire;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import com.facebook.ads.NativeAd;
import com.fenrino.ElectroClient.MWEsServer;
import com.fenrino.sfl.common.CalendarRanges;
import com.fenrino.sfl.common.MessageBox;
import com.fenrino.sfl.common.Shared;
import java.util.HashMap;
import java.util.Map;

public class MWView extends View implements MWEsServer.IMWEsServerListener,
AnimationListener {
	
	public void showHolidayThemeMessageIfNeeded()
	{
		String prefName = "";
		int preferenceYearValue = 0;
		int imageManagerBackgroundIndex = 0; 
		int imageManagerCardBackIndex = 0;

		// Order matters: the first range that contains today wins, so Summer Games is checked
		// before Summer and overlapping ranges resolve to the earlier branch.
		if (CalendarRanges.SUMMER_GAMES.isTodayInRange()) {
			// Summer Games
			prefName = "Sports";
			preferenceYearValue = CalendarRanges.SUMMER_GAMES.getSharedPreferencesYearValue();
			imageManagerBackgroundIndex = 8; 
			imageManagerCardBackIndex = 35;
		}
		else if (CalendarRanges.SUMMER.isTodayInRange()) {
			
			// Summer
			prefName = "Summer";
			preferenceYearValue = CalendarRanges.SUMMER.getSharedPreferencesYearValue();
			imageManagerBackgroundIndex = 7; 
			imageManagerCardBackIndex = 34;
			
		} else if (CalendarRanges.FALL.isTodayInRange()) {
			
			// Fall
			prefName = "Fall";
			preferenceYearValue = CalendarRanges.FALL.getSharedPreferencesYearValue();
			imageManagerBackgroundIndex = 9; 
			imageManagerCardBackIndex = 36;
			
		} else if (CalendarRanges.HALLOWEEN.isTodayInRange()) {
			
			// Halloween
			prefName = "Halloween";
			preferenceYearValue = CalendarRanges.HALLOWEEN.getSharedPreferencesYearValue();
			imageManagerBackgroundIndex = 4; 
			imageManagerCardBackIndex = 31;
			
		} else if (CalendarRanges.NEW_YEARS.isTodayInRange()) {
			
			// New Years
			prefName = "NewYears";
			preferenceYearValue = CalendarRanges.NEW_YEARS.getSharedPreferencesYearValue();
			imageManagerBackgroundIndex = 10; 
			imageManagerCardBackIndex = 37;
			
		} else if (CalendarRanges.WINTER.isTodayInRange()) {
			
			// Winter
			prefName = "Winter";
			preferenceYearValue = CalendarRanges.WINTER.getSharedPreferencesYearValue();	
			imageManagerBackgroundIndex = 5; 
			imageManagerCardBackIndex = 32;
			
		} else if (CalendarRanges.VALENTINES.isTodayInRange()) {
			
			// Valentines Day
			prefName = "Valentines";
			preferenceYearValue = CalendarRanges.VALENTINES.getSharedPreferencesYearValue();
			imageManagerBackgroundIndex = 6; 
			imageManagerCardBackIndex = 33;
			
		} else if (CalendarRanges.SPRING.isTodayInRange()) {
			
			// Spring
			prefName = "Spring";
			preferenceYearValue = CalendarRanges.SPRING.getSharedPreferencesYearValue();
			imageManagerBackgroundIndex = 11; 
			imageManagerCardBackIndex = 38;
			
		} else if (CalendarRanges.RAIN.isTodayInRange()) {
			
			// Rain
			prefName = "Rain";
			preferenceYearValue = CalendarRanges.RAIN.getSharedPreferencesYearValue();
			imageManagerBackgroundIndex = 12; 
			imageManagerCardBackIndex = 39;
			
		}
		
		// Any failure reading or writing settings is swallowed and no message is shown.
		try {
			
			// An empty name means no range matched today, so nothing is stored or shown.
			if (!prefName.equals("")) {
				
				int shownPreferenceYearValue = Solitaire.settings.getInt(prefName, 0);
				
				// The stored year value makes each theme prompt at most once per value its range
				// reports. The value is saved before the "already using it" check, so a user
				// already on the theme is not asked again later under the same value.
				if (shownPreferenceYearValue!= preferenceYearValue) {
					
					// Update the SharedPreferences value.
					Solitaire.settings.edit().putInt(prefName, preferenceYearValue).apply();
					
					// No need to show the message if they are currently using the theme already!
					boolean hasThemeAlreadyShown = ((backgroundIndex == imageManagerBackgroundIndex) && (cardBackIndex == imageManagerCardBackIndex));
					
					if (hasThemeAlreadyShown == false) {
						
						// DISPLAY HOLIDAY-THEMED MESSAGE!
						showHolidayThemeMessage(prefName, imageManagerBackgroundIndex, imageManagerCardBackIndex);
						
						// Since we just showed the holiday themed MessageBox, we don't also have to show the "Hey, don't
						// forget your background or card back got changed" message, so we can cancel it so it doesn't show.
						cancelScheduledReminderMessage("BgCbReminder");
						
					}
				}
			}
			
		} catch (Throwable e) { }
		
	}	

	/**
	 * prefName must be one of the names set in showHolidayThemeMessageIfNeeded; any other name
	 * returns without showing anything.
	 */
	public void showHolidayThemeMessage(String prefName, final int imageManagerBackgroundIndex, final int imageManagerCardBackIndex)
	{
		int backgroundDrawableId;
		int messageResourceId;
		
		// If we can correctly identify which message to show.
		if (prefName.equals("Sports")) {
			backgroundDrawableId = R.drawable.message_box_theme_sports;
			messageResourceId = R.string.summerGamesThemeMessage;
		} else if (prefName.equals("Summer")) {
			backgroundDrawableId = R.drawable.message_box_theme_summer;
			messageResourceId = R.string.summerThemeMessage;
		} else if (prefName.equals("Fall")) {
			backgroundDrawableId = R.drawable.message_box_theme_fall;
			messageResourceId = R.string.fallThemeMessage;
		} else if (prefName.equals("Halloween")) {
			backgroundDrawableId = R.drawable.message_box_theme_halloween;
			messageResourceId = R.string.halloweenThemeMessage;
		} else if (prefName.equals("NewYears")) {
			backgroundDrawableId = R.drawable.message_box_theme_newyears;
			messageResourceId = R.string.newyearsThemeMessage;
		} else if (prefName.equals("Winter")) {
			backgroundDrawableId = R.drawable.message_box_theme_winter;
			messageResourceId = R.string.winterThemeMessage;
		} else if (prefName.equals("Valentines")) {
			backgroundDrawableId = R.drawable.message_box_theme_valentines;
			messageResourceId = R.string.valentinesThemeMessage;
		} else if (prefName.equals("Spring")) {
			backgroundDrawableId = R.drawable.message_box_theme_spring;
			messageResourceId = R.string.springThemeMessage;
		} else if (prefName.equals("Rain")) {
			backgroundDrawableId = R.drawable.message_box_theme_rain;
			messageResourceId = R.string.rainThemeMessage;
		} else {
			// Unknown theme name, nothing to show.
			return;
		}
		
		// Now we show the correct message box.
		MessageBox mb = new MessageBox();
		
		mb.setTitleText(R.string.themeMessageBoxTitle);
		mb.setMainText(messageResourceId);
		mb.setMainImage(backgroundDrawableId);
		mb.setButton1(R.string.later, new Runnable() {
			@Override
			public void run() {
				// "Later" schedules the background/card back reminder for midnight tomorrow.
				// Dismissing the box runs the same action.
				scheduleFutureReminder("BgCbReminder", 1, true);
			}
		});
		mb.setCancelAction(mb.getButton1Action());
		mb.setButton2(R.string.preview, new Runnable() {
			@Override
			public void run() {
				PreviewScreen.show(imageManagerBackgroundIndex, imageManagerCardBackIndex);
			}
		});
		mb.setButton1Colors(MessageBox.RED_BUTTON_COLOR, -1);
	    mb.setButton2Colors(MessageBox.GREEN_BUTTON_COLOR, -1);
		mb.show();
		
	}
	
	public void showBackgroundCardBackReminderMessage() {
		MessageBox mb = new MessageBox();
		mb.setTitleText(R.string.message_box_title_change_background);
		mb.setMainText(R.string.message_box_message_change_background);
		mb.setMainImage(R.drawable.message_box_change_background);
		mb.setButton1(R.string.ok, null);
		mb.show();
		
		// Don't show this again if scheduled.
		cancelScheduledReminderMessage("BgCbReminder");
	}
	
	public boolean isReminderScheduled(String name) {
		boolean scheduled = false;
		try {
			scheduled = Solitaire.settings.getBoolean(name, false);
		} catch (Throwable e) { }
		return scheduled;
	}

	/**
	 * The time is kept under name + "Time"; -1 means none is stored, and it is also returned if
	 * the settings read fails.
	 */
	public Long getScheduledReminderTime(String name) {
		Long scheduledTime = -1L;
		try {
			scheduledTime = Solitaire.settings.getLong(name + "Time", -1L);
		} catch (Throwable e) { }
		return scheduledTime;
	}

	/**
	 * Ready only when the flag is set, a positive time was stored, and that time has passed. The
	 * cancelled marker -1 therefore never fires.
	 */
	public boolean isReminderScheduledAndReady(String name) {
		Long scheduledTime = getScheduledReminderTime(name);
		return (isReminderScheduled(name) && (scheduledTime > 0) && (scheduledTime < System.currentTimeMillis()));
	}

	public void scheduleFutureReminder(String name, int futureDay, boolean midnight) {
		try {
			SharedPreferences.Editor e = Solitaire.settings.edit();
			e.putBoolean(name, true);
			e.putLong(name + "Time", getFutureDayTime(futureDay, midnight));
			e.commit();
		} catch (Throwable e) { }
	}

	/**
	 * Clears both keys that scheduleFutureReminder writes, so isReminderScheduledAndReady turns
	 * false for this name.
	 */
	public void cancelScheduledReminderMessage(String name) {
		try {
			SharedPreferences.Editor e = Solitaire.settings.edit();
			e.putBoolean(name, false);
			e.putLong(name + "Time", -1L);
			e.commit();
		} catch (Throwable e) { }
	}

	/**
	 * A futureDay of zero or less returns the current time. With midnight, futureDay 3 called on
	 * Monday afternoon gives Thursday 00:00 (tomorrow's midnight plus two days). Without it, the
	 * result is now plus exactly three days.
	 */
	public Long getFutureDayTime(int futureDay, boolean midnight) {
		Long futureTime = System.currentTimeMillis();
		if (futureDay > 0) {
			if (midnight) {
				futureTime = Shared.getMillisAtTimeTomorrow(0, 0) + ((futureDay-1) * Shared.MILLIS_IN_A_DAY);
			} else {
				futureTime = futureTime + (futureDay * Shared.MILLIS_IN_A_DAY);
			}
		}
		return futureTime;
	}

	/**
	 * This has a side effect: the first call that sees a newer server version resets the count and
	 * date, even if the caller never shows the prompt.
	 */
	private boolean shouldShowUpdateVersionPrompt() {

		// Stop immediately if our online parameters failed to return a server version number to use.
		if (Solitaire.getAdParams() == null) return false;

		int fromSolitaireServerVersionNumber = Solitaire.getAdParams().getInt("UpdatePromptVersionNumber", 0);
		int currentlyPromptedForVersionNumber = Solitaire.settings.getInt("UpdateVersionPromptVersion", 0);

		// Stop if we didn't get the version number or it's not a new enough version.
		if ((fromSolitaireServerVersionNumber == 0) || (fromSolitaireServerVersionNumber <= 235)) return false;

		// If there is a new version number we've never prompted the user for before,
		if (currentlyPromptedForVersionNumber < fromSolitaireServerVersionNumber) {
			// Create our Shared Preferences counters or reset their values:
			// This new version will start off showing the prompt box.
			Solitaire.settings.edit()
					.putInt("UpdateVersionPromptVersion", fromSolitaireServerVersionNumber)
					.putInt("UpdateVersionPromptCount", 0)
					.putLong("UpdateVersionPromptFutureDate", -1)
					.apply();
			return true;
		} else {
			// When re-prompting the same version, allow up to 3 tries and then stop.
			int updateVersionPromptCount = Solitaire.settings.getInt("UpdateVersionPromptCount", 0);
			// The counts 0, 1 and 2 let the prompt show at most three times per server version.
			// Each decline waits until the next midnight, and -1 means no wait.
			if (updateVersionPromptCount < 3) {
				// If they haven't been prompted 3 times yet, check their next allowed prompt date.
				Long updatePromptFutureDate = Solitaire.settings.getLong("UpdateVersionPromptFutureDate", -1L);
				// Declining the prompt delays it to a later date. When the version number is incremented,
				// the count restarts and they are prompted again.
				if (updatePromptFutureDate <= System.currentTimeMillis()) {
					return true;
				}
			}
		}
		return false;
	}

	private void showUpdateVersionPrompt(){

		MessageBox mb = new MessageBox();
		mb.setTitleText(R.string.message_box_update_version_title);
		mb.setMainImage(R.drawable.message_box_solitaire_app_icon);
		mb.setMainText(R.string.message_box_update_version_text);
		mb.setButton1(R.string.message_box_update_version_no, new Runnable() {
			@Override
			public void run() {
				// Prompt them again starting from tomorrow at midnight.
				Long futureDate = getFutureDayTime(1, true);
				int updateVersionPromptCount = Solitaire.settings.getInt("UpdateVersionPromptCount", 0);
				Solitaire.settings.edit()
						.putInt("UpdateVersionPromptCount", updateVersionPromptCount + 1)
						.putLong("UpdateVersionPromptFutureDate", futureDate)
						.apply();
			}
		});
		mb.setButton2(R.string.message_box_update_version_yes, new Runnable() {
			@Override
			public void run() {
				// Accepting sets the count to the three-prompt limit, so this version is never
				// offered again. A newer server version starts over at zero.
				Shared.launchAppStorePage(Solitaire.appInstance, "com.pop.solitaire.card.games.free", Solitaire.STORE == 1);
				// Do not ask again for this (currently offered) version.
				Solitaire.settings.edit()
						.putInt("UpdateVersionPromptCount", 3)
						.putLong("UpdateVersionPromptFutureDate", -1)
						.apply();
			}
		});
		mb.setCancelAction(mb.getButton1Action());
		mb.setButton1Colors(MessageBox.RED_BUTTON_COLOR, -1);
		mb.setButton2Colors(MessageBox.GREEN_BUTTON_COLOR, -1);
		mb.show();
	}
	
    private boolean shouldShowNewFeatureBox()
    {
		// Users already on the modern font have the flag cleared so they are never offered it. New
		// installs are never offered it either.
		String cardFontMode = Solitaire.settings.getString("cfValue", "STD_BOLD");

    	if (cardFontMode.equals("MODERN")) {

			// If they already use the modern card font, mark the message as shown so they never see it.

	    	Solitaire.settings.edit().putBoolean("newCardFontMessage", false).apply();

    	} else {
    		return (Solitaire.isNewInstall == false && Solitaire.settings.getBoolean("newCardFontMessage", true));
   		}
    	return false;
    }
	
    private void showNewFeatureBoxMessage() 
    {
		MessageBox mb = new MessageBox();
    	
    	mb.setTitleText(R.string.message_box_new_card_font_title);
		mb.setMainImage(R.drawable.message_box_card_font);
   		mb.setMainText(R.string.message_box_new_card_font_text);
		mb.setButton1(R.string.message_box_new_card_font_no, new Runnable() {
			@Override
			public void run() {
				showNewFeatureBoxFollowUpMessage(false);
			}
		});
        mb.setButton2(R.string.message_box_new_card_font_yes, new Runnable() {
			@Override
			public void run() {
				// Change the card face setting to the modern font.
				Solitaire.setCardFace("MODERN", true);

				// Update each card in the deck to use the new modern card face.
				for (int lp = 0; lp < 52; lp++) {
					// A failure on one card is swallowed so the remaining cards still get the new
					// face.
					try {
						Solitaire.mwview.deck.cards[lp].updateCardImages();
						Solitaire.mwview.deck.cards[lp].invalidate();
					} catch (Throwable e) { }
				}

				// Let them know it's been changed.
				showNewFeatureBoxFollowUpMessage(true);
			}
		});
		mb.setCancelAction(mb.getButton1Action());
		mb.setButton1Colors(MessageBox.RED_BUTTON_COLOR, -1);
		mb.setButton2Colors(MessageBox.GREEN_BUTTON_COLOR, -1);
		mb.show();

		// The flag is cleared as soon as the box is shown, whatever the user picks, so it appears
		// only once.
		Solitaire.settings.edit().putBoolean("newCardFontMessage", false).apply();
    }

    private void showNewFeatureBoxFollowUpMessage(boolean enabled) {

		MessageBox mb = new MessageBox();

		mb.setMainImage(R.drawable.message_box_card_font);

    	if (enabled) {
			mb.setTitleText(R.string.message_box_new_card_font_activated_true_title);
			mb.setMainText(R.string.message_box_new_card_font_activated_true);
		} else {
    		mb.setTitleText(R.string.message_box_new_card_font_activated_false_title);
    		mb.setMainText(R.string.message_box_new_card_font_activated_false);
		}

		mb.setButton1(R.string.ok, null);
		mb.show();

	}

    private void updateBackground(){
    	
    	ImageView backgroundView = (ImageView)main.findViewById(R.id.backgroundView);
    	
    	backgroundView.setImageDrawable(imageManager.getBackground());
    	
    	updateBackgroundViewScaleType(backgroundView, backgroundIndex, imageManager.getBackground());

    }
    
    public void updateBackgroundViewScaleType(ImageView bgView, int bgIndex, Drawable bgDrawable) {
        
        // Cropping needs a positive intrinsic size to build the matrix. Otherwise the image is
        // stretched with FIT_XY.
        if (imageManager.cropToFitBackground(bgIndex) && (bgDrawable != null) && (bgDrawable.getIntrinsicWidth() > 0) && (bgDrawable.getIntrinsicHeight() > 0)) {
        	
            Shared.CropToFitHorizontal horizCrop = Shared.CropToFitHorizontal.CENTER;
            Shared.CropToFitVertical vertCrop = Shared.CropToFitVertical.CENTER;

            if (Solitaire.width > Solitaire.height) {
                // In landscape the crop is anchored at the bottom, except background 4, which
                // stays centred.
                if (bgIndex != 4) {
                    // In landscape, anchor the crop at the bottom (except for background 4).
                    vertCrop = Shared.CropToFitVertical.BOTTOM;
                }
            }

            bgView.setScaleType(ImageView.ScaleType.MATRIX);
            bgView.setImageMatrix(Shared.getCropToFitMatrix(bgDrawable.getIntrinsicWidth(), bgDrawable.getIntrinsicHeight(), Solitaire.width, Solitaire.height, horizCrop, vertCrop));
            bgView.invalidate();
        	
        } else {
        	
        	bgView.setScaleType(ImageView.ScaleType.FIT_XY);
        	
        }
        
    }

    
    
    public void applyPreviewBackground(int backgroundIndex, int cardBackIndex, Drawable bg, Bitmap cb) {
    	
    	try {

    		// A new background is being applied, so cancel the reminder message.

			cancelScheduledReminderMessage("BgCbReminder");

    		if (imageManager != null) {

        		this.backgroundIndex = backgroundIndex;
        		this.cardBackIndex = cardBackIndex;

        		// Save to the app settings.
    		    SharedPreferences.Editor editor = Solitaire.settings.edit();
    		    editor.putInt("Background", this.backgroundIndex);
    	        editor.putInt("CardBacks", this.cardBackIndex);
    	        editor.commit();

        		// Save to the default shared preferences.
        		editor = PreferenceManager.getDefaultSharedPreferences(Solitaire.appInstance.getBaseContext()).edit();
        		// The default preferences hold 1-based strings, while Solitaire.settings holds the
        		// 0-based ints. For example, background index 7 is stored as "8".
        		editor.putString("bgPref", Integer.toString(this.backgroundIndex +  1));
        		editor.putString("cbPref", Integer.toString(this.cardBackIndex +  1));
        		editor.commit();

        		// Update background.
        		imageManager.setBackgroundDrawable(bg);
        		updateBackground();

        		// Update card back.
        		imageManager.setCardBackBitmap(cb);
        		deck.changeCardBack(imageManager);

        		for(int lp=0; lp<allStacks.length; lp++) {
        			allStacks[lp].repaint();
        		}
        		
    		}
    		
    	} catch (Throwable e) { }

    }
 
    ////Getters for the image manager and stacks, and toolbar visibility.////
    
    
    public ImageManager getImageManager(){
    	return imageManager;
    }
    
    
    public Foundation[] getFoundations(){
    	return foundations;
    }
    
    public Tableau[] getTableaus(){
    	return tableaus;
    }
    
    public Stock getStock(){
    	return stock;
    }
    
    public void showToolbar(boolean twinkle){
    	// The toolbar stays hidden while a solution is being played.
    	if(toolbar != null && !playingSolution())
    		toolbar.show(twinkle);
    }
    
    public void hideToolbar(boolean hideImmediately){
    	if(toolbar != null)
    		toolbar.hide(hideImmediately);
    }

	private void overrideAskAlertTitleIfNeeded(AlertDialog.Builder b) {
		// Reset on every call. calculateNativeAdHeight uses null versus non-null to decide whether
		// the ad or the default title bar takes up the title height.
		this.nativeAdLayout = null;
		if (shouldShowPlayMenuAd()) {
			// create the custom title AbsoluteLayout
			nativeAdLayout = new AbsoluteLayout(Solitaire.appInstance) {
				@Override
				protected void onLayout(boolean changed, int l, int t, int r, int b) {
					super.onLayout(changed, l, t, r, b);
					if (changed) {
						// Posted so that layoutPlayMenuAdViews runs after the current layout pass
						// has finished.
						Shared.post(
							new Runnable() {
								@Override
								public void run() {
									layoutPlayMenuAdViews();
								}
							}
						);
					}
				}
			};
			b.setCustomTitle(nativeAdLayout);
			// Showing an ad restarts the game count toward the next request.
			nativeAdGameCount = 0;
			// Only the first impression is logged while this flag stays set.
			if (!nativeAdEvent_Impression) {
				Solitaire.logEvent("NativeAd_Impression", true);
				nativeAdEvent_Impression = true;
			}
		}
	}

	/**
	 * The dialog is dismissed and rebuilt so that its title can now include the loaded ad.
	 * askAlert must already exist.
	 */
	private void refreshPlayMenuNativeAd() {
		if (nativeAdReady) {
			askAlert.dismiss();
			this.askDealType();
		}
	}

	private AlertDialog askAlert;
	private NativeAd currPlayMenuAd;
	private AbsoluteLayout nativeAdLayout;
	private boolean nativeAdReady;
	private boolean nativeAdLoading;
	private float nativeAdScaleFactor;
	private int nativeAdHeight;
	private int minTitleBarHeight;
	private boolean nativeAdEvent_Impression;
	private boolean nativeAdEvent_NoAd_Landscape;
	private boolean nativeAdEvent_NoAd_Loading;

	/**
	 * Sets nativeAdHeight from the dialog's current decor size, so the dialog must already be laid
	 * out.
	 */
	private void calculateNativeAdHeight() {
		// Work out the ad height from the dialog's proportions, never below the title bar height.
		if(askAlert != null) {
			askAlert.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			int width = askAlert.getWindow().getDecorView().getWidth();
			int height = askAlert.getWindow().getDecorView().getHeight();
			// Leave out the height currently taken by the title (native ad or default title bar).
			if (nativeAdLayout != null) {
				height -= nativeAdHeight;
			} else {
				height -= minTitleBarHeight;
			}
			// Base scale factor of 0.17, adjusted by the height/width ratio and clamped.
			nativeAdScaleFactor = Shared.clamp(0.17f + (((float)height/(float)width)-1f) * 0.1f, 0.14f, 0.2f);
			int adHeight = Math.round(((float)width) * nativeAdScaleFactor);
			if (adHeight < minTitleBarHeight) adHeight = minTitleBarHeight;
			nativeAdHeight =  adHeight;
		}
	}

	private void afterAskAlertShown() {
		if (nativeAdLayout != null) {
			// Layout params exist only once the view is attached, so this must run after the
			// dialog is shown.
			this.nativeAdLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			this.nativeAdLayout.getLayoutParams().height = nativeAdHeight;
		}
	}

	/**
	 * All checks run even after one fails, so each "no ad" cause can still be logged.
	 */
	private boolean shouldShowPlayMenuAd() {
		// Do not show ads when the ad height was not calculated
		// or when game frequency for ad display is set to zero.
		if (Solitaire.STORE == 1) return false;
		if (nativeAdFrequency == 0) return false;
		if (nativeAdHeight <= 0) return false;
		boolean shouldShow = true;
		// Don't show ads when they can't fit vertically.
		if (!canFitNativeAdVertically()) {
			// The landscape cause is logged once, and only before any impression.
			if (!nativeAdEvent_Impression && !nativeAdEvent_NoAd_Landscape) {
				Map<String,String> params = new HashMap<>();
				params.put("cause", "landscape");
				Solitaire.logEvent("NativeAd_NoAd", params, true);
				nativeAdEvent_NoAd_Landscape = true;
			}
			shouldShow = false;
		}
		// Is ad still loading?
		if (nativeAdLoading) {
			if (!nativeAdEvent_NoAd_Loading) {
				Map<String,String> params = new HashMap<>();
				params.put("cause", "loading");
				Solitaire.logEvent("NativeAd_NoAd", params, true);
				nativeAdEvent_NoAd_Loading = true;
			}
			shouldShow = false;
		}
		if (!(nativeAdReady && currPlayMenuAd != null)) {
			shouldShow = false;
		}
		return shouldShow;
	}

	private boolean canFitNativeAdVertically() {
		// The default title bar may take at most 30% of mh. For example, with mh 1000 the bar can
		// be up to 300 px.
		return minTitleBarHeight <= (mh * 0.30);
	}

	private void requestNativeAdIfNeeded() {
		if (Solitaire.STORE == 1) return;
		// A request goes out only when ads are enabled, enough games have passed and no load is in
		// progress.
		if (nativeAdFrequency > 0 && nativeAdGameCount >= nativeAdFrequency && !nativeAdLoading) {
			if (!Shared.isNetworkAvailable()) {
				Map<String,String> params = new HashMap<>();
				params.put("cause", "NoInternet");
				Solitaire.logEvent("NativeAd_NotRequested", params, true);
			} else {
				if (orientation == Configuration.ORIENTATION_LANDSCAPE && !canFitNativeAdVertically() ) {
					Map<String,String> params = new HashMap<>();
					params.put("cause", "LandscapeLock");
					Solitaire.logEvent("NativeAd_NotRequested", params, true);
				} else {
					// A held ad is replaced only after it has been shown. An ad that is ready but
					// unseen is kept.
					if (!nativeAdReady || (nativeAdReady && nativeAdEvent_Impression)) {
						requestNativeAd();
					}
				}
			}
		} else {
			// Otherwise any held ad is dropped, so the play menu falls back to the plain title.
			currPlayMenuAd = null;
			nativeAdReady = false;
		}
	}

	private int backgroundIndex;
    private int cardBackIndex;
	private ImageManager imageManager;
	private Card[] cards;
	private Stock stock;
	private Tableau[] tableaus;
	private Foundation[] foundations;
	private CardStack[] allStacks;
	private Toolbar toolbar;
	private int orientation;
	/**
	 * Zero turns native ads off entirely.
	 */
	private int nativeAdFrequency;
	private int nativeAdGameCount;
	protected Deck deck;
	private ViewGroup main;
	public int mh;
}
