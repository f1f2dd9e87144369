package com.fenrino.solitaire;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;
import com.fenrino.ElectroClient.MWEsServer;
import com.fenrino.sfl.common.CrossPromo;
import com.fenrino.sfl.common.CrossPromoButtonData;
import com.fenrino.sfl.common.MWImage;
import com.fenrino.sfl.common.Shared;
import com.fenrino.sfl.dailychallenge.DailyCalendar;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class MWView extends View implements MWEsServer.IMWEsServerListener, AnimationListener {

    protected Deck deck;
    private CardStack[] allStacks;
    private Card[] cards;

    private Foundation[] foundations;
    private Tableau[] tableaus;
    private Waste waste;
    private Stock stock;
    private Stack<Move> undos;
    private ImageManager imageManager;

    private int moves;
    private boolean multi;
 
    private long gameTimeStarted;
    public Statistics stats;
    private Score score;
    public Resources resources;
    private Toolbar toolbar;

    private int hintNum;
    private Handler handler;
    private boolean hintsActive;
    private Stack<HintMove> hintMoves;

    private Handler autoHintsHandler;

    private Context context;

    private boolean gameOver;
    private boolean terminating;

    private static int animationsAndSounds;
    private int numHintTapsInARow;

    private Runnable AutoHintStartTask;
    private Runnable HintTextTask;
    
    public int mw, mh;

    private void initCrossPromo()
    {
        List<CrossPromoButtonData> ads = new ArrayList<>();

        // Tray entries take an image name prefix plus these frame sizes. Congrats entries take a
        // single drawable.
        int[] animFrameSizes = new int[]{48, 64, 96, 128};
        // Each app has a TRAY and a CONGRATS entry. The %s in each attribution URL takes the
        // device ID.
        ads.add(new CrossPromoButtonData("freecell", R.string.freecell_app_name, "com.fenrino.freecell", CrossPromoButtonData.ButtonType.TRAY, new MWImage("cross_promo_tray_freecell_", animFrameSizes))
                .setAttributionUrlDefault("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_FREECELL_TRAY_ANDROID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1")
                .setAttributionUrlAmazon("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_FREECELL_TRAY_AMAZON&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1"));
        ads.add(new CrossPromoButtonData("freecell", R.string.freecell_app_name, "com.fenrino.freecell", CrossPromoButtonData.ButtonType.CONGRATS, new MWImage(R.drawable.cross_promo_congrats_freecell))
                .setAttributionUrlDefault("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_FREECELL_CONGRATS_ANDROID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1")
                .setAttributionUrlAmazon("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_FREECELL_CONGRATS_AMAZON&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1"));
        ads.add(new CrossPromoButtonData("spider", R.string.spider_app_name, "com.fenrino.spider", CrossPromoButtonData.ButtonType.TRAY, new MWImage("cross_promo_tray_spider_", animFrameSizes))
                .setAttributionUrlDefault("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_SPIDER_TRAY_ANDROID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1")
                .setAttributionUrlAmazon("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_SPIDER_TRAY_AMAZON&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1"));
        ads.add(new CrossPromoButtonData("spider", R.string.spider_app_name, "com.fenrino.spider", CrossPromoButtonData.ButtonType.CONGRATS, new MWImage(R.drawable.cross_promo_congrats_spider))
                .setAttributionUrlDefault("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_SPIDER_CONGRATS_ANDROID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1")
                .setAttributionUrlAmazon("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_SPIDER_CONGRATS_AMAZON&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1"));

        // These entries carry a minimum SDK level and are marked unavailable on Amazon.
        ads.add(new CrossPromoButtonData("match_rescue", R.string.match_rescue_app_name_short, "com.fenrino.matchrescue", CrossPromoButtonData.ButtonType.TRAY, new MWImage("cross_promo_tray_match_rescue_", animFrameSizes))
                .setAttributionUrlDefault("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_MATCH_RESCUE_TRAY_ANDROID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1").setMinSDKLevelSupported(14).setAvailableOnAmazon(false));
        ads.add(new CrossPromoButtonData("match_rescue", R.string.match_rescue_app_name, "com.fenrino.matchrescue", CrossPromoButtonData.ButtonType.CONGRATS, new MWImage(R.drawable.cross_promo_congrats_match_rescue))
                .setAttributionUrlDefault("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_MATCH_RESCUE_CONGRATS_ANDROID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1").setMinSDKLevelSupported(14).setAvailableOnAmazon(false));
        ads.add(new CrossPromoButtonData("52_pickup", R.string.fiftytwo_pickup, "com.fenrino.FiftyTwoCardPickup", CrossPromoButtonData.ButtonType.TRAY, new MWImage("cross_promo_tray_52_pickup_", animFrameSizes))
                .setAttributionUrlDefault("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_52_PICKUP_TRAY_ANDROID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1").setMinSDKLevelSupported(14).setAvailableOnAmazon(false));
        ads.add(new CrossPromoButtonData("52_pickup", R.string.fiftytwo_pickup, "com.fenrino.FiftyTwoCardPickup", CrossPromoButtonData.ButtonType.CONGRATS, new MWImage(R.drawable.cross_promo_congrats_52_pickup))
                .setAttributionUrlDefault("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_52_PICKUP_CONGRATS_ANDROID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1").setMinSDKLevelSupported(14).setAvailableOnAmazon(false));
        ads.add(new CrossPromoButtonData("excite_bear", R.string.excite_bear, "com.fenrino.ExciteBear", CrossPromoButtonData.ButtonType.TRAY, new MWImage("cross_promo_tray_excite_bear_", animFrameSizes))
                .setAttributionUrlDefault("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_EXCITE_BEAR_TRAY_ANDROID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1").setMinSDKLevelSupported(14).setAvailableOnAmazon(false));
        ads.add(new CrossPromoButtonData("excite_bear", R.string.excite_bear, "com.fenrino.ExciteBear", CrossPromoButtonData.ButtonType.CONGRATS, new MWImage(R.drawable.cross_promo_congrats_excite_bear))
                .setAttributionUrlDefault("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_EXCITE_BEAR_CONGRATS_ANDROID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1").setMinSDKLevelSupported(14).setAvailableOnAmazon(false));

        ads.add(new CrossPromoButtonData("tri_peaks", R.string.tri_peaks, "com.fenrino.TriPeaksFree", CrossPromoButtonData.ButtonType.TRAY, new MWImage("cross_promo_tray_tri_peaks_", animFrameSizes))
            .setAttributionUrlDefault("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_TRI_PEAKS_TRAY_ANDROID&network_id=69&device_id=%s&site_id=none-provided").setAttributionUrlAmazon("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_TRI_PEAKS_TRAY_AMAZON&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1").setMinSDKLevelSupported(14).setAvailableOnAmazon(true));
        ads.add(new CrossPromoButtonData("tri_peaks", R.string.tri_peaks, "com.fenrino.TriPeaksFree", CrossPromoButtonData.ButtonType.CONGRATS, new MWImage(R.drawable.cross_promo_congrats_tri_peaks))
            .setAttributionUrlDefault("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_TRI_PEAKS_CONGRATS_ANDROID&network_id=69&device_id=%s&site_id=none-provided").setAttributionUrlAmazon("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_TRI_PEAKS_CONGRATS_AMAZON&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1").setMinSDKLevelSupported(14).setAvailableOnAmazon(true));
        ads.add(new CrossPromoButtonData("pyramid", R.string.pyramid, "com.fenrino.PyramidFree", CrossPromoButtonData.ButtonType.TRAY, new MWImage("cross_promo_tray_pyramid_", animFrameSizes))
                .setAttributionUrlDefault("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_PYRAMID_TRAY_ANDROID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1").setMinSDKLevelSupported(14).setAvailableOnAmazon(false));
        ads.add(new CrossPromoButtonData("pyramid", R.string.pyramid, "com.fenrino.PyramidFree", CrossPromoButtonData.ButtonType.CONGRATS, new MWImage(R.drawable.cross_promo_congrats_pyramid))
                .setAttributionUrlDefault("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_PYRAMID_CONGRATS_ANDROID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1").setMinSDKLevelSupported(14).setAvailableOnAmazon(false));

        // The jigsaw entries need SDK 16 and are marked available on Amazon.
        ads.add(new CrossPromoButtonData("jigsaw_puzzle", R.string.jigsaw_puzzle_short, "com.examplestudio.jigsawpuzzle", CrossPromoButtonData.ButtonType.TRAY, new MWImage("cross_promo_tray_jigsaw_puzzle_", animFrameSizes))
                .setAttributionUrlDefault("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_JIGSAW_TRAY_ANDROID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1")
                .setAttributionUrlAmazon("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_JIGSAW_TRAY_AMAZON&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1")
                .setMinSDKLevelSupported(16).setAvailableOnAmazon(true));
        ads.add(new CrossPromoButtonData("jigsaw_puzzle", R.string.jigsaw_puzzle, "com.examplestudio.jigsawpuzzle", CrossPromoButtonData.ButtonType.CONGRATS, new MWImage(R.drawable.cross_promo_congrats_jigsaw_puzzle))
                .setAttributionUrlDefault("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_JIGSAW_CONGRATS_ANDROID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1")
                .setAttributionUrlAmazon("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_JIGSAW_CONGRATS_AMAZON&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1")
                .setMinSDKLevelSupported(16).setAvailableOnAmazon(true));


        ads.add(new CrossPromoButtonData("jigsaw_puzzle_underground", R.string.jigsaw_puzzle_short, "com.examplestudio.jigsawpuzzle.underground", CrossPromoButtonData.ButtonType.TRAY, new MWImage("cross_promo_tray_jigsaw_puzzle_", animFrameSizes))
                .setAttributionUrlDefault("")
                .setAttributionUrlAmazon("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_JIGSAW_UNDERGROUND_TRAY_AMAZON&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1")
                .setMinSDKLevelSupported(16).setAvailableOnAmazon(true));
        ads.add(new CrossPromoButtonData("jigsaw_puzzle_underground", R.string.jigsaw_puzzle, "com.examplestudio.jigsawpuzzle.underground", CrossPromoButtonData.ButtonType.CONGRATS, new MWImage(R.drawable.cross_promo_congrats_jigsaw_puzzle))
                .setAttributionUrlDefault("")
                .setAttributionUrlAmazon("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_JIGSAW_UNDERGROUND_CONGRATS_AMAZON&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1")
                .setMinSDKLevelSupported(16).setAvailableOnAmazon(true));


        // Defaults apply when no ad params exist. Each key below overrides only its own value when
        // present.
        boolean enable_cross_promo = true;

        // Ad params, when present, override these defaults.
        String tray_filter = "spider freecell";
        // The filter strings hold the same IDs passed as the first argument of each entry.
        String congrats_filter = "spider freecell";
        if (Solitaire.getAdParams() != null ) {

            enable_cross_promo = Solitaire.getAdParams().getBool("CrossPromo", enable_cross_promo);
            tray_filter = Solitaire.getAdParams().getString("CrossPromoTray", tray_filter);
            congrats_filter = Solitaire.getAdParams().getString("CrossPromoCongrats", congrats_filter);
        }

        // The one enable flag is passed for both arguments.
        CrossPromo.instance().init(enable_cross_promo, enable_cross_promo, tray_filter, congrats_filter, ads);
    }

    public void showCrossPromoBadge()
    {
        // The default expression evaluates to 0, so with no stored install timestamp the three-day
        // test passes.
        long installTimeStamp = Solitaire.settings.getLong("NewInstallTimestamp",0*1000*60*60*24);
        // Needs ad params and at least three days (3 × MILLIS_IN_A_DAY) since install.
        if (Solitaire.getAdParams() != null && (System. currentTimeMillis() - installTimeStamp) >= Shared.MILLIS_IN_A_DAY * 3L) {
            String badgeID = Solitaire.getAdParams().getString("TrayBadgeStringID","");
            String badgeIDSaved = Solitaire.settings.getString("TrayBadgeViewedID","");

            // The badge shows whenever the ad-params badge ID differs from the last one viewed, so
            // a new ID shows it again.
            if( ! badgeID.equals(badgeIDSaved)) {
                toolbar.showCrossPromoBadge();
            }
        }
    }

    public void hideCrossPromoBadge()
    {
        // Hiding stores the current badge ID as viewed, so the badge stays hidden until ad params
        // supply a different ID.
        if( Toolbar.crossPromoBadgeShown ) {
            toolbar.hideCrossPromoBadge();
            if (Solitaire.getAdParams() != null) {
                String badgeID = Solitaire.getAdParams().getString("TrayBadgeStringID", "");
                String badgeIDSaved = Solitaire.settings.getString("TrayBadgeViewedID", "");

                if (!badgeID.equals(badgeIDSaved)) {
                    Solitaire.settings.edit().putString("TrayBadgeViewedID",badgeID).apply();
                }
            }
        }
    }


    private void debugWinCheck()
    {
    }

    public void debugWin()
    {
        stopHintsIfActive();

        // Keeps track of how many cards are left in the playfield.
        int cardsLeft;
        // animationsAndSounds is static, so zeroing it affects every instance until it is restored
        // below.
        int oldAnimSetting = animationsAndSounds;
        animationsAndSounds = 0; // Turn off animations and sounds temporarily.

        // Each pass moves at most one card per non-foundation stack, because it stops at the first
        // card any foundation accepts. The loop repeats until a pass counts no cards outside the
        // foundations.
        do {
            cardsLeft = 0;

            for( CardStack cs : allStacks ) {
                if( ! cs.getClass().equals(Foundation.class) ) {

                    cardsLeft += cs.cards.size();

                    for( int i = 0; i < cs.cards.size(); i++ ) {
                        boolean breakOut = false;

                        for( Foundation f : foundations ) {
                            if( f.add(new CardGroup(cs.cards.get(i)), true ) ) {
                                breakOut = true;
                                break;
                            }
                        }

                        if( breakOut ) {
                            break;
                        }
                    }
                }
            }

        } while( cardsLeft > 0 );

        // Fixed results for the forced win: 150 moves and a start time 90000 ms (90 s) before now.
        moves = 150;
        gameTimeStarted = SystemClock.uptimeMillis() - 90000L;

        // Produce some randomness in our score.
        Score.stdScore += (int) (Math.random() * 300);
        Score.score = Score.stdScore;

        animationsAndSounds = oldAnimSetting;
        // gameOver stays true for the 750 ms delay and is cleared just before checkGameOver runs.
        gameOver = true;
        
        Shared.postDelayed(new Runnable() {
           public void run() {
               
               gameOver = false;          
               checkGameOver();
           }
       }, 750);
    }

    public void showMove(HintMove hm)
    {
        try {
            // A stock-to-waste hint shows the draw text and a recycle hint shows its own text. A
            // hint whose source and destination match shows no text but still animates.
            if (hm.sourceStack.getClass().equals(Stock.class) && hm.destStack.getClass().equals(Waste.class)) {
                displayHintMessage(context.getString(R.string.draw), 1300, false);

            } else if( hm.isRecycleHint ) {
                displayHintMessage(context.getString(R.string.recycleDeck), 1300, false);
            } else if (hm.destStack != hm.sourceStack) {

                String moveText = "";
                moveText += context.getString(R.string.move);

                // hintNum is zero-based, so it is shown plus one. With hintNum 0 and three hints,
                // the text reads "1 of 3" between the two strings.
                moveText += " " + (hintNum + 1) + " ";

                moveText += context.getString(R.string.of);
                moveText += " " + hintMoves.size();

                displayHintMessage(moveText, 1300, false);
            }

            hm.animateHint();
        }
        catch( Throwable th ) {}

        // hintNum advances even if the message or animation throws, so the next hint still moves
        // on.
        hintNum += 1;
    }

    public void showNoMoves() {
        try {
            displayHintMessage(resources.getString(R.string.nomoremoves), 2600, true);
        }
        catch( Throwable th ) {}
    }

    private boolean shownDailyNoMoreMovesPromptThisDeal;
    public boolean checkForNoMoreMovesPrompt()
    {
        // The daily prompt is eligible once the hint was tapped three or more times in a row. The
        // tap count resets only when the prompt actually shows.
        boolean showingNoMoreMovesPrompt = DailyCalendar.showDailyChallengesNoMoreMovesPromptIfNeeded(numHintTapsInARow >= 3, 500);
        if( showingNoMoreMovesPrompt ) {
            numHintTapsInARow = 0;
            shownDailyNoMoreMovesPromptThisDeal = true;
        }

        return showingNoMoreMovesPrompt;
    }

    public void hintTimer()
    {
        // A null hint list does nothing. An empty list gives the no-moves path, otherwise the
        // first hint is shown.
        if (hintMoves != null) {

            if( handler == null ) {
                handler = new Handler();
            }

            if( hintMoves.size() == 0 ) {
                checkForNoMoreMovesPrompt();

                showNoMoves();
            }

            if( hintMoves.size() > 0 ) {
                hintsActive = true;

                HintMove hm = hintMoves.get(0);
                showMove(hm);
            }
        }
    }

    private TextView hintLabel;
    // ObjectAnimator requires API 11+
    private ObjectAnimator hintLabelAnimator;

    /**
     * Centres the text horizontally at two thirds of the view height. With mw 800 and text 300 px
     * wide, msgx is 250. Text wider than the view clamps msgx to 0.
     */
    private void displayHintMessage(String s, int duration, boolean delay) {
        Paint p = new Paint();
        p.setTextSize(hintLabel.getTextSize());
        float msgx =  (mw / 2) - (p.measureText(s)/2);
        if (msgx < 0)
            msgx = 0;
        hintLabel.setLayoutParams(new AbsoluteLayout.LayoutParams(mw - (int)msgx, AbsoluteLayout.LayoutParams.WRAP_CONTENT, (int)msgx / 2, mh * 2 / 3)); // Position this text using an  AbsoluteLayout
        hintLabel.setText(s);
        hintLabel.bringToFront();
        // Cancels a fade still running so it cannot hide the new message. Alpha is reset because
        // an earlier fade may have left it at 0.
        if (hintLabelAnimator != null) {
            hintLabelAnimator.cancel();
            hintLabelAnimator = null;
        }
        hintLabel.setAlpha(1.0f);
        // Only delayed messages schedule HintTextTask, so others stay visible until something else
        // hides them.
        if (delay) {
            setHintTextLength(duration);
        }
    }

    /**
     * The handler is created on first use. duration is in milliseconds.
     */
    public void setHintTextLength(int duration) {
        if( handler == null ) {
            handler = new Handler();
        }
        handler.postDelayed(HintTextTask, duration);
    }

    @TargetApi(11)
    public void fadeOutHintText() {
        // Kept in hintLabelAnimator so a new message can cancel the 200 ms fade.
        hintLabelAnimator = ObjectAnimator.ofFloat(hintLabel, "alpha", 0f);
        hintLabelAnimator.setDuration(200);
        hintLabelAnimator.start();
    }

    public void resetAutoHintTimer()
    {
        try {
            if (autoHintsHandler == null) {
                autoHintsHandler = new Handler();
            }
            // Removing first leaves at most one pending auto-hint, so every call restarts the
            // 15-second countdown.
            autoHintsHandler.removeCallbacks(AutoHintStartTask);
            autoHintsHandler.postDelayed(AutoHintStartTask, 15000L);
        } catch( Throwable e ) {}
    }
    
    public void terminate()
    {
    	// Set before anything is released.
    	terminating = true;
    	
    	// Multiplayer is ended while cards and stacks still exist.
    	if (multi) {
    		endMultiplayer(false);
    	}
    	
    	if (cards != null) {
	    	// Each card is terminated, then its slot is nulled, before the array itself is
	    	// dropped.
	    	for (int i = 0; i < cards.length; i++) {
	    		if (cards[i] != null)
	    			cards[i].terminate();
	    		cards[i] = null;
	    	}
    	}
    	
    	if (allStacks != null) {
    		for(int i = 0; i < allStacks.length; i++) {
    			// Each stack is emptied before being terminated.
    			allStacks[i].clear();
    			allStacks[i].terminate();
    		}
    	}
    	
    	if (deck != null)
    		deck.clear();
    	cards = null;
    	
    	if (imageManager != null)
    		imageManager.clear();
    	imageManager = null;
    	
    	deck = null;
    	
    	if (undos != null)
    		undos.clear();
    	undos = null;
    	
    	stock = null;
    	waste = null;
    	allStacks = null;
    	
    	foundations = null;
    	tableaus = null;
    	    	
    	stats = null;
    	
    	// The context is dropped last, after every object built from it has been released.
    	context = null;
    }
}
