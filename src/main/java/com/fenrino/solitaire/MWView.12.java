package com.fenrino.solitaire;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import com.fenrino.ElectroClient.MWEsServer;
import com.fenrino.sfl.animation.MWViewPropertyAnimator;
import com.fenrino.sfl.animation.MWViewPropertyAnimatorManager;
import com.fenrino.sfl.animation.RandomUtil;
import com.fenrino.sfl.common.Shared;

import java.util.ArrayList;

public class MWView extends View implements MWEsServer.IMWEsServerListener, AnimationListener {

    private ViewGroup main;

    protected Deck deck;

    private Toolbar toolbar;

    public boolean completing;

    private boolean replay;

    public Resources resources;

    public static boolean sounds;
    public static boolean useNewSounds;

    private MediaPlayer shuffleSound;
    private MediaPlayer newDealSound;
    private MediaPlayer oldShuffleSound;

    private int tapMoveSound;
    private int dropCardSound;
    private int undoSound;
    private int victorySound;
    private int shakeSound;
    private int autoCompleteSound;

    private int classicCardMoveSound;

    /**
     * Zero disables particle and glow loading; only 1 enables the new celebrations and
     * isNewAnimationsAndSoundsOn.
     */
    private static int animationsAndSounds;
    private Boolean HW_ACCELERATION_ENABLED;

    private int celebrationCountAutoComplete;
    private boolean gameOver;
    public boolean highestIntensity;
    public static int celebrationIntensityLevel;

    private int[] stockFlipSounds;
    private int currStockFlipSound;

    private Drawable spadeParticleDrawable;
    private ArrayList<ImageView> spadeParticles;

    private Drawable diamondParticleDrawable;
    private ArrayList<ImageView> diamondParticles;

    private Drawable heartParticleDrawable;
    private ArrayList<ImageView> heartParticles;

    private Drawable clubParticleDrawable;
    private ArrayList<ImageView> clubParticles;

    private Drawable redGlowDrawable;
    private Drawable blackGlowDrawable;

    private boolean particlesAndGlowsLoaded;

    private SoundPool soundPool;
    public boolean soundsLoaded = false;
    private boolean newSoundsLoaded = false;
    private boolean loadingSounds = false;
    private int lastStreamPlayed;
    private int lastAutoCompleteStreamPlayed;
    private int NUM_SCORE_SOUNDS = 10;
    private int[] scoreSounds = new int[NUM_SCORE_SOUNDS];
    private boolean drawThreeChanged;

    /**
     * Static, so at most one What's New dialog is tracked across views, and the static
     * dismissWhatsNew can reach it.
     */
    private static WhatsNewDialog wnd = null;

    public int mw;

    public int mh;

    private void loadParticlesAndGlows() {
        // Nothing is loaded while animationsAndSounds is 0, and loading happens at most once after
        // it succeeds.
        if (animationsAndSounds != 0 && !particlesAndGlowsLoaded) {
            try {
                spadeParticleDrawable = resources.getDrawable(R.drawable.spadeparticle);
                diamondParticleDrawable = resources.getDrawable(R.drawable.diamondparticle);
                heartParticleDrawable = resources.getDrawable(R.drawable.heartparticle);
                clubParticleDrawable = resources.getDrawable(R.drawable.clubparticle);
                redGlowDrawable = resources.getDrawable(R.drawable.foundationglowred);
                blackGlowDrawable = resources.getDrawable(R.drawable.foundationglowblack);
                spadeParticles = new ArrayList<>();
                diamondParticles = new ArrayList<>();
                heartParticles = new ArrayList<>();
                clubParticles = new ArrayList<>();
                for (int ii = 0; ii < 16; ++ii) {
                    ImageView spadePart = new ImageView(getContext());
                    spadePart.setImageDrawable(spadeParticleDrawable);
                    spadePart.setVisibility(INVISIBLE);
                    // Particles start invisible and zero-sized inside main, and each burst resizes
                    // and shows them.
                    main.addView(spadePart, new AbsoluteLayout.LayoutParams(0, 0, -1, -1));
                    spadeParticles.add(spadePart);
                    ImageView diamondPart = new ImageView(getContext());
                    diamondPart.setImageDrawable(diamondParticleDrawable);
                    diamondPart.setVisibility(INVISIBLE);
                    main.addView(diamondPart, new AbsoluteLayout.LayoutParams(0, 0, -1, -1));
                    diamondParticles.add(diamondPart);
                    ImageView heartPart = new ImageView(getContext());
                    heartPart.setImageDrawable(heartParticleDrawable);
                    heartPart.setVisibility(INVISIBLE);
                    main.addView(heartPart, new AbsoluteLayout.LayoutParams(0, 0, -1, -1));
                    heartParticles.add(heartPart);
                    ImageView clubPart = new ImageView(getContext());
                    clubPart.setImageDrawable(clubParticleDrawable);
                    clubPart.setVisibility(INVISIBLE);
                    main.addView(clubPart, new AbsoluteLayout.LayoutParams(0, 0, -1, -1));
                    clubParticles.add(clubPart);
                }
                // The flag is set last, so generateParticleBurst draws nothing unless every pool
                // was filled and both glows were read.
                particlesAndGlowsLoaded = true;
            } catch (Throwable ignore) {
            }
        }
    }

    private void loadSounds() {
        // Nothing starts while sounds are off, while a load is already running, once the new set
        // is loaded, or when the classic set is loaded and the new set is not wanted.
        if (sounds && !loadingSounds && !newSoundsLoaded && (!soundsLoaded || useNewSounds)) {
            loadingSounds = true;
            // sounds are loaded off the UI thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The conditions are checked again on the worker thread, since the flags
                        // can change between the request and the start of the thread.
                        if (loadingSounds && (!soundsLoaded || !newSoundsLoaded && useNewSounds)) {
                            // The classic sounds are loaded at most once, even when the new set is
                            // loaded later.
                            if (!soundsLoaded) {
                                oldShuffleSound = MediaPlayer.create(getContext(), R.raw.shuffle1);
                                classicCardMoveSound = soundPool.load(getContext(), R.raw.classiccardmovesound, 1);
                            }

                            if (useNewSounds) {
                                shuffleSound = MediaPlayer.create(getContext(), R.raw.newshuffle1);

                                newDealSound = MediaPlayer.create(getContext(), R.raw.newdeal);

                                tapMoveSound = soundPool.load(getContext(), R.raw.flingcard1, 1);
                                dropCardSound = soundPool.load(getContext(), R.raw.dropcard, 1);
                                undoSound = soundPool.load(getContext(), R.raw.undo, 1);
                                victorySound = soundPool.load(getContext(), R.raw.victory, 1);
                                shakeSound = soundPool.load(getContext(), R.raw.error, 1);
                                autoCompleteSound = soundPool.load(getContext(), R.raw.harp_flourish_1, 1);

                                scoreSounds[0] = soundPool.load(getContext(), R.raw.score1, 1);
                                scoreSounds[1] = soundPool.load(getContext(), R.raw.score2, 1);
                                scoreSounds[2] = soundPool.load(getContext(), R.raw.score3, 1);
                                scoreSounds[3] = soundPool.load(getContext(), R.raw.score4, 1);
                                scoreSounds[4] = soundPool.load(getContext(), R.raw.score5, 1);
                                scoreSounds[5] = soundPool.load(getContext(), R.raw.score6, 1);
                                scoreSounds[6] = soundPool.load(getContext(), R.raw.score7, 1);
                                scoreSounds[7] = soundPool.load(getContext(), R.raw.score8, 1);
                                scoreSounds[8] = soundPool.load(getContext(), R.raw.score9, 1);
                                scoreSounds[9] = soundPool.load(getContext(), R.raw.score10, 1);

                                // stockFlipSounds must already hold at least two entries here;
                                // otherwise the throw is swallowed and newSoundsLoaded stays
                                // false.
                                stockFlipSounds[0] = soundPool.load(getContext(), R.raw.flingcard1, 1);
                                stockFlipSounds[1] = soundPool.load(getContext(), R.raw.flingcard2, 1);
                                currStockFlipSound = 0;
                                newSoundsLoaded = true;
                            }
                            // Set only after every load above has returned, so a throw part-way
                            // leaves soundsLoaded unchanged.
                            soundsLoaded = true;
                        }
                    } catch (Throwable ignore) {
                    }
                    // Cleared even after a failure, so a later loadSounds call can try again.
                    loadingSounds = false;
                }
            }).start();
        }
    }

    public int loadSoundPoolSound(int resourceID) {
        return soundPool.load(getContext(), resourceID, 1);
    }

    public boolean playMediaPlayerSound(MediaPlayer sound, String logTag) {
        boolean played = false;
        if (sounds) {
            try {
                sound.seekTo(0);
                sound.start();
                played = true;
            } catch (Exception e) {
                Log.e(logTag, "Exception", e);
            }
        }
        return played;
    }

    public boolean playSoundPoolSound(int sound, float volume, int numberOfLoops) {
        boolean played;
        if (!sounds) {
            played = false;
        } else {
            try {
                int streamID = soundPool.play(sound, volume, volume, 1, numberOfLoops, 1.0f);
                // A stream id of 0 means SoundPool did not start the sound. An exception, by
                // contrast, is swallowed and still reports true.
                if (streamID == 0) {
                    return false;
                }
                lastStreamPlayed = streamID;
            } catch (Throwable ignore) {
            }
            played = true;
        }
        return played;
    }

    public boolean playDealSound() {
        return useNewSounds ? playMediaPlayerSound(newDealSound, "newDealSound") : false;
    }

    private boolean playShuffleSound() {
        // The shuffle sound is never played during a replay.
        return replay ? false : (useNewSounds ? playMediaPlayerSound(shuffleSound, "shuffleSound") : playMediaPlayerSound(oldShuffleSound, "oldShuffleSound"));
    }

    private boolean playStockFlipSound() {
        boolean played;
        if (useNewSounds) {
            // The index is wrapped before use, so the post-increment below can never index past
            // the two-entry array, and playback alternates between flip sounds 0 and 1.
            currStockFlipSound %= 2;
            played = playSoundPoolSound(stockFlipSounds[currStockFlipSound++], 1.0f, 0);
        } else {
            played = playSoundPoolSound(classicCardMoveSound, 1.0f, 0);
        }
        return played;
    }

    public boolean playScoreSound(boolean duringAutocomplete) {
        boolean played = false;

        if (useNewSounds) {
            played = playSoundPoolSound(getScoreSoundToPlay(), 1.0f, 0);

            if (highestIntensity) {
                // Records this stream so cancelAutocompleteSound can stop it. lastStreamPlayed
                // keeps the previous id when play returned 0, so the saved id may belong to an
                // earlier sound.
                lastAutoCompleteStreamPlayed = lastStreamPlayed;
            }

        } else if (duringAutocomplete)
            played = playSoundPoolSound(classicCardMoveSound, 1.0f, 0);

        return played;
    }

    public boolean playDropCardSound() {
        return useNewSounds ? playSoundPoolSound(dropCardSound, 1.0f, 0) : playSoundPoolSound(classicCardMoveSound, 1.0f, 0);
    }

    public boolean playShakeSound() {
        return useNewSounds ? playSoundPoolSound(shakeSound, 1.0f, 0) : false;
    }

    public boolean playTapMoveSound() {
        return useNewSounds ? playSoundPoolSound(tapMoveSound, 1.0f, 0) : playSoundPoolSound(classicCardMoveSound, 1.0f, 0);
    }

    public boolean playUndoSound() {
        return useNewSounds ? playSoundPoolSound(undoSound, 1.0f, 0) : playSoundPoolSound(classicCardMoveSound, 1.0f, 0);
    }

    public boolean playVictorySound() {
        return useNewSounds ? playSoundPoolSound(victorySound, 1.0f, 0) : false;
    }

    private int getShuffleSoundDuration() {
        if (useNewSounds) {
            // These durations in milliseconds are used only when the matching player exists;
            // otherwise the result is 0.
            if (shuffleSound != null) return 650;
        } else {
            if (oldShuffleSound != null) return 800;
        }

        return 0;
    }

    private int getScoreSoundToPlay() {
        if (celebrationIntensityLevel < 9) {
            highestIntensity = false;
        }
        else {
            highestIntensity = true;
        }

        // Example: level 3 plays scoreSounds[2]. Level 0 falls back to scoreSounds[0]. Level 9
        // while completing plays autoCompleteSound instead.
        return completing && highestIntensity ? autoCompleteSound : (celebrationIntensityLevel >= 1 && celebrationIntensityLevel <= NUM_SCORE_SOUNDS) ? scoreSounds[celebrationIntensityLevel - 1] : scoreSounds[0];
    }

    private void cancelAutocompleteSound() {
        try {
            if (sounds && useNewSounds) {
                // Only the last autocomplete stream that was captured is stopped; earlier streams
                // play on.
                soundPool.stop(lastAutoCompleteStreamPlayed);
            }
        } catch (Throwable t) {
        }
    }

    long lastIntensityChangeTime;

    public void incrementCelebrationIntensityLevel() {

        // the intensity starts over when nothing was celebrated for 8 seconds
        long now = SystemClock.elapsedRealtime();
        if (now - lastIntensityChangeTime > 8000)
            celebrationIntensityLevel = 0;
        lastIntensityChangeTime = now;

        int maxLevel = 8 + 1;
        // The level stays within 0 to 9, and 9 is the level at which highestIntensity turns on.
        celebrationIntensityLevel = celebrationIntensityLevel + 1 <= maxLevel ? celebrationIntensityLevel + 1 : maxLevel;
    }

    public void decrementCelebrationIntensityLevel() {
        // Decrementing also refreshes the timestamp, so it delays the 8-second reset in
        // incrementCelebrationIntensityLevel.
        lastIntensityChangeTime = SystemClock.elapsedRealtime();
        celebrationIntensityLevel = celebrationIntensityLevel - 1 < 0? 0 : celebrationIntensityLevel - 1;
    }

    private void finishFoundationAnimation(Card card) {

        // during autocomplete only every other card is celebrated
        if (!playingSolution() && !gameOver && (animationsAndSounds == 1) && (!completing || celebrationCountAutoComplete++ % 2 == 0)) {
            incrementCelebrationIntensityLevel();

            try {
                makeGlowBehindCard(card);
                generateParticleBurst(card);
            } catch (Throwable ignore) {
            }

            // During autocomplete the score sound is not played from here.
            if (!completing) {
                playScoreSound(false);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void makeGlowBehindCard(Card card) {
        try {
            Drawable imageDrawable;
            // Suits 2 and 4 use the red glow; all other suits use the black one. The particle
            // pools follow the same numbering: 2 diamond, 3 club, 4 heart, and anything else
            // spade.
            switch (card.getSuit()) {
                case 2:
                case 4:
                    imageDrawable = redGlowDrawable;
                    break;
                default:
                    imageDrawable = blackGlowDrawable;
                    break;
            }

            final ImageView glow = new ImageView(main.getContext());
            glow.setImageDrawable(imageDrawable);

            int dominantCardDimensionSize = Math.max(card.getW(), card.getH());
            int glowMargin = (int) (dominantCardDimensionSize * 0.15);

            // Example: a 100x140 card gives a margin of 21, so the glow is 142x182 at card x - 21,
            // y - 21, centred on the card.
            main.addView(glow, new AbsoluteLayout.LayoutParams(card.getW() + glowMargin * 2, card.getH() + glowMargin * 2, card.getCardX() - glowMargin, card.getCardY() - glowMargin));

            // The card is raised above the new glow. If it is not the top card of its stack, the
            // top card is raised again so it stays above the moved card.
            card.bringToFront();
            if (card.getStack().getLastCard() != card) {
                card.getStack().getLastCard().bringToFront();
            }

            MWViewPropertyAnimatorManager am = MWViewPropertyAnimatorManager.getSharedInstance();
            float initialAlpha = RandomUtil.getRandomFloatFromSlice(0.5f, 1.0f, 10, celebrationIntensityLevel);
            // Alpha is set directly only outside the fallback path; the fade itself starts from
            // initialAlpha either way.
            if (!MWViewPropertyAnimatorManager.useFallback) glow.setAlpha(initialAlpha);
            MWViewPropertyAnimator fade = am.makeAnimation(glow, null, "").setDuration(1000).alpha(0.0f, initialAlpha).onCompletion(new Runnable() {
                @Override
                public void run() {
                    // Each glow lives only for its one-second fade, and its view is removed from
                    // main when the fade completes.
                    main.removeView(glow);
                }
            });
            fade.start();
        } catch (Throwable t) {
            Log.i("MWView", "Exception", t);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void generateParticleBurst(Card card) {
        if (particlesAndGlowsLoaded) {

            final int x = card.getCardX();
            final int y = card.getCardY();

            int randomDist = RandomUtil.randIntInRange(20, 40);
            // Gives 8 to 16 particles, so 2 to 4 per side. The highest pool index used is 3 * 4 +
            // 3 = 15, which fits the 16 views per suit made in loadParticlesAndGlows.
            int numParticles = RandomUtil.getRandomIntFromSlice(8,16,5, celebrationIntensityLevel / 2);
            int numParticlesPerSide = numParticles / 4;

            if (completing) {
                // During autocomplete at most 2 particles per side are used, so only pool indices
                // 0 to 7 are touched.
                numParticlesPerSide = Math.min(numParticlesPerSide, 2);
            }

            for (int ii = 0; ii < 4; ++ii) {
                MWViewPropertyAnimatorManager am = MWViewPropertyAnimatorManager.getSharedInstance();

                for (int jj = 0; jj < numParticlesPerSide; ++jj)
                {
                    final ImageView part;
                    switch (card.getSuit()) {
                        case 2:
                            part = diamondParticles.get(ii * numParticlesPerSide + jj);
                            break;
                        case 3:
                            part = clubParticles.get(ii * numParticlesPerSide + jj);
                            break;
                        case 4:
                            part = heartParticles.get(ii * numParticlesPerSide + jj);
                            break;
                        default:
                            part = spadeParticles.get(ii * numParticlesPerSide + jj);
                            break;
                    }
                    // Pool views are reused across bursts, so any animation still running on this
                    // view is ended before it is repositioned and restarted.
                    am.endAllAnimationsOnView(part);

                    int dominantCardDimensionSize = Math.max(card.getW(), card.getH());
                    float scale = RandomUtil.getRandomFloatFromSlice(0.9f,1.9f, 10, celebrationIntensityLevel);
                    // Example: a 140-pixel dominant side with a scale of 1.5 gives a particle of
                    // 140 * 0.15 * 1.5 = 31 pixels.
                    final int particleSize = (int)(dominantCardDimensionSize * 0.15f * scale);
                    part.setVisibility(VISIBLE);
                    // The view is placed at 0,0 with its final size; its on-screen position comes
                    // entirely from the quad-curve animation.
                    part.setLayoutParams(new AbsoluteLayout.LayoutParams(particleSize, particleSize, 0, 0));
                    if (!MWViewPropertyAnimatorManager.useFallback) part.setAlpha(1.0f);
                    part.bringToFront();

                    // The random range spans the card widened by one particle size on each side.
                    // Only the top and bottom cases use randomX, and only the left case uses
                    // randomY, as a control-point coordinate.
                    int randomX = RandomUtil.randIntInRange(0, card.getW() + (particleSize * 2)) + x - particleSize;
                    int randomY = RandomUtil.randIntInRange(0, card.getH() + (particleSize * 2)) + y - particleSize;
                    int duration = RandomUtil.getRandomIntFromSlice(900, 1400, 10, celebrationIntensityLevel);
                    int randomArcDistance = RandomUtil.getRandomIntFromSlice(5, 20, 10, celebrationIntensityLevel);
                    int cardTop = y;
                    int cardBottom = y + card.getH();
                    int cardLeft = x;
                    int cardRight = x + card.getW();

                    // each pass of ii sends particles out from another side of the card
                    Point startPoint;
                    Point controlPoint;
                    Point endPoint;
                    // Case 0 bursts from the top edge, 1 from the bottom, 2 from the left and 3
                    // from the right. Each end point lies randomDist plus particleSize beyond that
                    // edge.
                    switch (ii % 4) {
                        case 1: {
                            int startX = RandomUtil.randIntInRange(cardLeft, cardRight - particleSize);
                            int startY = cardBottom - particleSize;
                            int endX = RandomUtil.randIntInRange(cardLeft, cardRight - particleSize);
                            int endY = cardBottom - particleSize;
                            startPoint = new Point(startX, startY);
                            controlPoint = new Point(randomX, endY + randomArcDistance + particleSize);
                            endPoint = new Point(endX, endY + randomDist + particleSize);
                            break;
                        }

                        case 2: {
                            int startX = cardLeft;
                            int startY = RandomUtil.randIntInRange(cardTop, cardBottom - particleSize);
                            int endX = cardLeft;
                            int endY = RandomUtil.randIntInRange(cardTop, cardBottom - particleSize);
                            startPoint = new Point(startX, startY);
                            controlPoint = new Point(endX - randomArcDistance, randomY);
                            endPoint = new Point(endX - randomDist - particleSize, endY);
                            break;
                        }

                        case 3: {
                            int startX = cardRight - particleSize;
                            int startY = RandomUtil.randIntInRange(cardTop, cardBottom - particleSize);
                            int endX = cardRight - particleSize;
                            int endY = RandomUtil.randIntInRange(cardTop, cardBottom - particleSize);
                            startPoint = new Point(startX, startY);
                            controlPoint = new Point(endX + randomArcDistance + particleSize, endY);
                            endPoint = new Point(endX + randomDist + particleSize, endY);
                            break;
                        }

                        case 0:
                        default: {
                            int startX = RandomUtil.randIntInRange(cardLeft, cardRight - particleSize);
                            int startY = cardTop;
                            int endX = RandomUtil.randIntInRange(cardLeft, cardRight - particleSize);
                            int endY = cardTop;
                            startPoint = new Point(startX, startY);
                            controlPoint = new Point(randomX, endY - randomArcDistance);
                            endPoint = new Point(endX, endY - randomDist - particleSize);
                            break;
                        }
                    }

                    MWViewPropertyAnimator partMotion = am.makeAnimation(part, null, "");
                    partMotion.setDuration(duration).alongQuadCurve(startPoint, controlPoint, endPoint).alpha(0.0f, 1.0f);

                    final ImageView particle = part;
                    partMotion.onCompletion(new Runnable() {
                        @Override
                        public void run() {
                            // Particles are hidden rather than removed so that the same pooled
                            // view can be used by the next burst.
                            particle.setVisibility(INVISIBLE);
                        }
                    });
                    partMotion.start();
                }
            }
        }
    }

    public static boolean isNewAnimationsAndSoundsOn() {
        return animationsAndSounds == 1;
    }

    public void removeAutoComplete() {
        toolbar.removeAutoComplete();
    }

    public Deck getDeck() {
        return deck;
    }

    public boolean isHardwareAccelerationEnabled() {
        return HW_ACCELERATION_ENABLED;
    }

    public boolean wasDrawNumberChanged() {
        return drawThreeChanged;
    }

    public void whatsNew(boolean fromSettings) {
        try {
            setWhatsNewShown();
            Solitaire.logEvent("WhatsNewTheme");
            wnd = new WhatsNewDialog(getContext(), mw, mh, fromSettings);
            Button button = (Button) wnd.findViewById(R.id.whatsNewDoneButton);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissWhatsNew();
                }
            });
            wnd.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // The game timer is paused while the dialog is visible and resumed when it is
                    // dismissed by any means.
                    pauseTimer();
                }
            });
            wnd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    resumeTimer();
                }
            });
            Shared.showDialog(wnd);
        } catch (Throwable t) {
        }
    }

    public void setWhatsNewShown() {
        try {
            // Both keys are written as false, so the dialog is no longer flagged to be shown.
            Solitaire.settings.edit().putBoolean("whatsnew-8", false).putBoolean("whatsnew-forceShow", false).apply();
        } catch (Throwable t) {

        }
    }

    public static void dismissWhatsNew() {
        // wnd is cleared after dismissal, so repeated calls do nothing. The daily challenge
        // reminder appears only when the dialog was not opened from settings and the game is over.
        if (wnd != null) {
            if (!wnd.openedFromSettings() && Solitaire.mwview != null && Solitaire.mwview.gameOver) Solitaire.mwview.showDailyChallengeReminder();
            // The done event is logged only when the preview was not clicked.
            if (!wnd.clickedPreview()) Solitaire.logEvent("WhatsNewThemeDone");
            wnd.dismiss();
            wnd = null;
        }
    }
}
