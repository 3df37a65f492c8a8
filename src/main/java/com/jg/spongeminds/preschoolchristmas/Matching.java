/*
 * Runs a landscape-only picture-matching game: a 4 by 7 grid of face-down cards holding 14
 * shuffled pairs, each turned over with a flip animation when tapped. A pulsing start image fills
 * the play area first, and tapping it uses that image's own size to choose the card size and
 * layout direction, then builds and lays out the cards. Card taps drive the shared gameState
 * machine, and the end of each flip animation moves it on: two face-up cards are compared, matched
 * pairs stay disabled and unmatched ones flip back. The timer starts on the first flip and carries
 * over pauses; after the last pair the best scores are updated and a report card bitmap is drawn.
 */
package com.jg.spongeminds.preschoolchristmas;

import android.annotation.SuppressLint;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.jg.spongeminds.animation.FlipAnimation;
import com.jg.spongeminds.preschoolchristmas.data.DataUser;
import com.jg.toolbox.Logg;
import com.jg.toolbox.PerfectBitmap;
import com.jg.toolbox.RunConfig;
import com.jg.toolbox.ToolBox;
import com.jg.toolbox.bitmaptask.ARGB8888FromResources;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class Matching extends AppCompatActivity{

    // class variables
    static final String TAG = "MemoryGame";

	/**
	 * Top-level containers swapped between the game screen and the report card screen;
	 * ivMeasureHelper is both the start button and the view whose size sets the game area.
	 */
	View cntActivityMatching, cntIconHome, cntIconPlayAgain, cntReportCard;
    ImageView ivReportCard, ivMeasureHelper;

	// the following are used to represent the state of the game
	enum GameState {
		Card1Waiting,
		Card2Waiting,
		CardCheck,
		CardReset,
		EndGame,
		Pause
	};
	/**
	 * Current phase of a turn, read and written by the card touch listener, the flip animation
	 * callbacks and checkCards; oldGameState holds the phase saved by timerPause so it can be
	 * restored after Pause.
	 */
	GameState gameState = GameState.Card1Waiting;
	GameState oldGameState = GameState.Card1Waiting;
    /**
     * Matched pairs so far; the game ends when this reaches cardTotal / 2, so 14 for 28 cards.
     * guessCount counts every comparison of two cards, matched or not.
     */
    int answeredCorrectly = 0;
    int guessCount = 0;
	
	// the following are for timing the game
	long startTime = 0L;
	/**
	 * Elapsed play time in seconds; timerPause and timerEnd store whole seconds, because the
	 * millisecond difference is divided by 1000L as a long before it becomes a float.
	 */
	float time = 0.0f;
	/**
	 * Seconds played before each pause, added up so timerEnd can add them to the segment since the
	 * last timerStart.
	 */
	float pauseTime = 0.0f;

    // sound
   	SoundPool mSoundPool;
   	/**
   	 * Sound IDs returned by newSound for mSoundPool, loaded once and reused for every game.
   	 */
   	int sndShuffle;
   	SoundPool sndPoolCards;
   	int sndMagic;
   	int sndEndgame;
   	
   	/**
   	 * Each game needs getRowCount() * getColumnCount() / 2 distinct names, here 14, and 14 are
   	 * listed, so every name is used once per game. With fewer names the pool would empty and
   	 * rand.nextInt would get a zero bound and throw.
   	 */
   	String[] pictureNames = {
            "mistletoe",
            "stocking",
            "bell",
            "candycane",
            "gift",
            "gingerbread",
            "rudolph",
            "santa",
            "santahat",
            "skate",
            "sleigh",
            "tree",
            "snowman",
            "wreath"
   	};

    /**
     * Names not yet given to a pair in the current game; initMemoryCards removes one per pair, so
     * no picture appears in two pairs.
     */
    List<String> listPool = new ArrayList<String>();
    /**
     * All cards of the game in shuffled order; the layout methods place them by index, so this
     * order is the board.
     */
    List<MemoryCard> mMemoryCardList = new ArrayList<MemoryCard>();
    Random rand = new Random();

    // game
    boolean isLandscape = true;
    /**
     * Compared against answeredCorrectly to detect the end; setGameParameters sets it again to 28,
     * which equals 4 rows times 7 columns.
     */
    int cardTotal = 28;
    /**
     * Card side length in pixels, set by setGameAreaMeasurements; it must be set before
     * setGameParameters decodes the card back and before any card is built.
     */
    int cardSize;
    float aspectRatioContainer;

    // Different game types.
    public static final int ALPHABET_EASY = 0;
    public static final int ALPHABET_MEDIUM = 1;
    public static final int ALPHABET_HARD = 2;
    public static final int NUMBERS = 3;
    public static final int COLORS = 4;
    public static final int SHAPES = 5;
    public static final int ANIMALS = 6;
    public static final int CHRISTMAS = 7;
    int arrayID, gameType = CHRISTMAS;
    
    /**
     * The board container last filled by initLandscape or initPortrait; emptied on reset and on
     * kill.
     */
    ViewGroup cardContainer = null;
    /**
     * Joined to a picture name to form a drawable name, so "bell" looks up the drawable
     * memory_bell.
     */
    String IDPrefix1 = "memory_"; // used to extract the resource Ids from the strings
    /**
     * Null here, so both cards of a pair show the same drawable; when set, the second card of a
     * pair shows the drawable with this prefix while keeping the same cardValue.
     */
    String IDPrefix2 = null; // used for split array and one-to-one correspondence
    String audioPrefix = null;
    int memoryCardID;
    /**
     * Single card-back bitmap shared by the back view of every card, so recycling it in kill
     * affects all backs.
     */
    Bitmap mMemoryCard;
    
    // don't show this activity on portrait layout
    private boolean isActivityLandscape = false;
    
    List<String> mChristmasList = Arrays.asList(
    		"mistletoe",
            "stocking",
            "bell",
            "candycane",
            "gift",
            "gingerbread",
            "rudolph",
            "santa",
            "santahat",
            "skate",
            "sleigh",
            "tree",
            "snowman",
            "wreath"
    );
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	    	
    	// check for landscape mode
    	isActivityLandscape = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;

    	// super.onCreate runs before the early return, so the activity is still created in
    	// portrait; there nothing is inflated, and onPause and onResume return early on the same
    	// flag.
    	super.onCreate(savedInstanceState);

    	// only show on landscape devices
    	if (!isActivityLandscape) return;
    	
    	RunConfig.SHOW_LOADING = false;
    	
        setContentView(R.layout.activity_matching);

        cntIconHome = findViewById(R.id.container_memory_icon_home);
        cntIconPlayAgain = findViewById(R.id.container_memory_icon_play_again);
        cntReportCard = findViewById(R.id.body_matching_report_card);
        ivReportCard = (ImageView) findViewById(R.id.iv_memory_report_card);
        ivMeasureHelper = (ImageView) findViewById(R.id.measure_helper);
        cntActivityMatching = findViewById(R.id.container_activity_matching);
        
    	// initialize the sound effects 
    	initAudio();
    	// begins initializing the game after the layout does the measuring of the container
    	updateUI();
        showStartButton();
    }

    /**
     * Shows the pulsing start image in the play area and hides both card containers and the report
     * card. It returns at once if the image is already visible, so a repeated call neither
     * restarts the animation nor hides anything.
     */
    void showStartButton() {

        if (ivMeasureHelper.getVisibility() == View.VISIBLE) return;

        cntReportCard.setVisibility(View.INVISIBLE);
        cntActivityMatching.setVisibility(View.VISIBLE);
        findViewById(R.id.portrait).setVisibility(View.GONE);
        findViewById(R.id.landscape).setVisibility(View.GONE);
        ivMeasureHelper.setVisibility(View.VISIBLE);
        Animation heartbeat = AnimationUtils.loadAnimation(this, R.anim.heartbeat_slow);
        ivMeasureHelper.startAnimation(heartbeat);
    }

    /**
     * updateBest runs before the card is drawn, so the best time and guesses printed already
     * include this game. ReportCard scales its drawing to ivReportCard's current size, so that
     * view must already have a nonzero width and height, since Bitmap.createScaledBitmap rejects
     * zero sizes.
     */
    void showReportCard() {

        cntActivityMatching.setVisibility(View.INVISIBLE);
        cntReportCard.setVisibility(View.VISIBLE);
        // update high scores
        updateBest();
        // draw scores
        ReportCard reportCard = new ReportCard(getAssets(),
        		ivReportCard,
                calculateTime(),
                "" + guessCount,
                gameType);
        ivReportCard.setImageBitmap(reportCard.getBitmap());
        // animations
        cntReportCard.setVisibility(View.VISIBLE);
        cntIconHome.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_from_left));
        cntIconPlayAgain.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right));
        ivReportCard.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom));
        cntIconHome.getAnimation().start();
        cntIconPlayAgain.getAnimation().start();
        ivReportCard.getAnimation().start();

        // sounds
        mSoundPool.play(sndEndgame, 0.5f, 0.5f, 0, 0, 1);

    }
    
    /**
     * Called when the second card is tapped, so no third card can be chosen while two are being
     * compared; a disabled view does not call its touch listener.
     */
    private void disableClicking() {
    	for (MemoryCard b : mMemoryCardList) {
    		b.setEnabled(false);
    	}
    }

    /**
     * Re-enables only unmatched cards; matched cards keep the disabled state they got when they
     * were tapped.
     */
    private void enableClicking() {
    	for (MemoryCard b : mMemoryCardList) {
    		if (!b.correct) {
    			b.setEnabled(true);
    		}
    	}
    }
    
    // check the cards for a match
    private void checkCards() {
    	// Runs once both selected cards are face up. A mismatch sets CardReset before flipping, so
    	// flipCard turns both cards back and onAnimationEnd hands the turn over once both are
    	// down. On the last pair, 14 with 28 cards, the timer stops and the report card appears
    	// after a 1200 ms pause; those cards are not marked correct because the game is over.
    	guessCount++;
    	if (card1.cardValue != card2.cardValue) { // didn't get a match
    		gameState = GameState.CardReset;
    		card1.flipCard();
    		card2.flipCard();
    	} 
    	else { // got a match!
    		answeredCorrectly++;
    		mSoundPool.play(sndMagic, 1, 1, 0, 0, 1);
    		// process to see if the game has been won
    		if (answeredCorrectly == cardTotal / 2) {
    			gameState = GameState.EndGame;
    			// make sure to stop the timer here
    			timerEnd();
                ToolBox.sleep(1200);
    			showReportCard();
    			return;
    		}
    		else {
    			// Marked so enableClicking leaves the matched pair disabled for the rest of the
    			// game.
    			card1.correct = true;
    			card2.correct = true;
    		}
    		// gets it ready for the game to start again
    		resetGameState();
    	}
    }
    
    // helper method to clear selections for next two cards
    private void resetGameState() {
    	card1 = null;
    	card2 = null;
		gameState = GameState.Card1Waiting;
		// re-enable the clicking of the cards
		enableClicking();
    }
    
    /**
     * Marks the start of a timed segment; timerPause and timerEnd measure from here.
     */
    public void timerStart() {
    	startTime = System.currentTimeMillis();
    }
    
    /**
     * Drops the seconds saved from earlier segments; called together with timerStart on the first
     * flip of a game.
     */
    void timerReset() {
    	pauseTime = 0.0f;
    }
    
    /**
     * Saves the phase, enters Pause, and adds the seconds since the last timerStart to pauseTime.
     * Example: 30 s played before a pause gives time 30 and pauseTime 30, and onResume then
     * restarts the clock because time is above zero.
     */
    public void timerPause() {
    	oldGameState = gameState;
    	gameState = GameState.Pause;
		time = (System.currentTimeMillis() - startTime) / 1000L;
		pauseTime += time;
    	Logg.log(TAG, "timerPause pauseTime = " + pauseTime);
    }
    
    public void timerEnd() {
    	Logg.log(TAG, "timerEnd pauseTime = " + pauseTime);
    	// Total play time is the current segment plus all earlier ones. Continuing the example, 45
    	// s after resuming gives 45 + 30 = 75 seconds, shown as 01:15.
    	time = (System.currentTimeMillis() - startTime) / 1000L;
    	Logg.log(TAG, "time before = " + time);
    	time += pauseTime;
    	Logg.log(TAG, "time after = " + time);
    }

    /**
     * Builds rows times columns / 2 pairs, here 14. Both cards of a pair get the pair index as
     * cardValue, which is all checkCards compares, so matching never depends on the image.
     * listPool and mMemoryCard must already be filled by setGameParameters.
     */
    void initMemoryCards() {
        // one pair of cards for every two places on the layout
        for (int i = 0; i < (getRowCount() * getColumnCount()) / 2; i++) {
            // get random image name from array
            String item = listPool.remove(rand.nextInt(listPool.size()));
            // get a resource id
            int rid;

            if (IDPrefix2 != null) {
                rid = getResources().getIdentifier(IDPrefix1 + item, "drawable", getPackageName());
                int rid2 = getResources().getIdentifier(IDPrefix2 + item, "drawable", getPackageName());
                // instance MemoryCards
                mMemoryCardList.add(new MemoryCard(i, rid));
                mMemoryCardList.add(new MemoryCard(i, rid2));
            } else {
                rid = getResources().getIdentifier(IDPrefix1 + item, "drawable", getPackageName());
                mMemoryCardList.add(new MemoryCard(i, rid));
                mMemoryCardList.add(new MemoryCard(i, rid));
            }

            Logg.log("Memory", i + " item=" + item);
        }

        // Shuffling after all pairs are added spreads each pair across the board; without it the
        // two cards of a pair would sit side by side.
        Collections.shuffle(mMemoryCardList, rand);

        if (isLandscape) {
            initLandscape();
        } else {
            initPortrait();
        }
    }

    private void resetGame() {
        // Order matters: cardSize is set beforehand by setGameAreaMeasurements, setGameParameters
        // then decodes the back at that size and refills the pool, and only then can
        // initMemoryCards build cards from both.
        destroyCurrentGame();
        // fill the list pool with the resource Ids
        setGameParameters(0);
        // fill the list pool then assign to buttons
        initMemoryCards();
        // reset the selection state
        resetGameState();
    }
     
    private String calculateTime() {		
		// Formats time as mm:ss. Example: 75 s gives mins 1 and secs 75 % 60 = 15, so 01:15; 9 s
		// gives 00:09.
		int mins = (int) (time / 60);
		int secs = (int) (time >= 60 ? time % 60 : time);
		String minsTxt = mins < 10 ? "0" + mins : "" + mins;
		String secsTxt = secs < 10 ? "0" + secs : "" + secs;
				
		return minsTxt + ":" + secsTxt;
	}
    
 // layout the cards in columns
    public void initLandscape() {
        // getColumnCount() vertical columns of equal weight, each stacking getRowCount() cards of
        // height cardSize; the card at column j, row k is index j * rows + k, so with 4 rows index
        // 9 is column 2, row 1.
        cardContainer = (LinearLayout) findViewById(R.id.landscape);
        LinearLayout.LayoutParams childParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cardSize);
        LinearLayout.LayoutParams parentParams =
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        for (int j = 0; j < getColumnCount(); j++) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setLayoutParams(parentParams);
            for (int k = 0; k < getRowCount(); k++) {
                row.addView(mMemoryCardList.get(j*getRowCount() + k), childParams);
            }
            cardContainer.addView(row);
            cardContainer.setVisibility(View.VISIBLE);
            cardContainer.invalidate();
        }
    }

    /**
     * getRowCount() horizontal rows of equal weight, each holding getColumnCount() square cards of
     * side cardSize; the card at row j, column k is index j * columns + k, so index 9 is row 1,
     * column 2.
     */
    public void initPortrait() {

        cardContainer = (LinearLayout) findViewById(R.id.portrait);

        LinearLayout.LayoutParams childParams =
                new LinearLayout.LayoutParams(cardSize, cardSize);
        LinearLayout.LayoutParams parentParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1);

        for (int j = 0; j < getRowCount(); j++) {

            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setLayoutParams(parentParams);

            for (int k = 0; k < getColumnCount(); k++) {
                row.addView(mMemoryCardList.get(j*getColumnCount() + k), childParams);
            }

            cardContainer.addView(row, parentParams);
            cardContainer.setVisibility(View.VISIBLE);
            cardContainer.invalidate();

        }

    }
       
     // Create a new sound
    public int newSound(SoundPool sndPool, String sndString) {
     	// Looks up a raw resource by name and loads it into the given pool, returning the ID that
     	// play needs. An unknown name makes getIdentifier return 0, openRawResourceFd then throws
     	// Resources.NotFoundException, and that is rethrown as a RuntimeException naming the
     	// sound.
     	int sndID = 0; // Hold a reference to a sound
     	try {
     		// The ID of the sound to load.
     		int resId = getResources().getIdentifier(sndString, "raw", getPackageName());
     		AssetFileDescriptor afd = getResources().openRawResourceFd(resId);
     		sndID = sndPool.load(afd, 0);
     		afd.close();
     	}
         catch (Resources.NotFoundException | IOException e) {
             throw new RuntimeException("Couldn't load sound '" + sndString + "'");
         }
     	return sndID;
     }  
     	              	    
    /**
     * Clears everything from the previous game before a new one: the name pool, the cards and
     * their views, the card sound pool and the counters. pauseTime is zeroed here as well as in
     * timerReset.
     */
    void destroyCurrentGame() {

    	if (listPool != null && !listPool.isEmpty()) {
    		listPool.clear();
    	}
    	if (mMemoryCardList != null && !mMemoryCardList.isEmpty()) {
    		for (MemoryCard b : mMemoryCardList) {
    			b.destroy();
    		}
    		mMemoryCardList.clear();
    	}
    	// destroy the sound pool
    	if (sndPoolCards != null) {
			sndPoolCards.release();
			sndPoolCards = null;
		}
		sndPoolCards = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		// clear layout
		if (cardContainer != null) {
 		   	cardContainer.removeAllViews();
 		}
		// reset values
		answeredCorrectly = 0;
		guessCount = 0;
		pauseTime = 0.0f;
    }
    
 // initialize the sound effects 
	void initAudio() {
    	// Loaded once per activity; the three IDs serve every game and both pools are released in
    	// onDestroy.
    	mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    	sndEndgame = newSound(mSoundPool, "correct_4");
    	sndShuffle = newSound(mSoundPool, "shuffle");
    	sndMagic = newSound(mSoundPool, "correct_magic");
    }

    void setGameAreaMeasurements(int w, int h) {

        // Compares the start image's aspect ratio with the board's 7 / 4 = 1.75. Only a wider area
        // switches to the portrait layout sized by height; otherwise columns are sized by width.
        // Example: 1400 x 700 gives 2.0, so cards are 700 / 4 = 175 px; 1400 x 1000 gives 1.4, so
        // cards are 1400 / 7 = 200 px.
        aspectRatioContainer = (float)w / (float)h;
        float aspectRatioContent = (float)getColumnCount() / (float)getRowCount();
        if (aspectRatioContainer > aspectRatioContent) {
            isLandscape = false;
        }

        if (isLandscape) {
            cardSize = w / getColumnCount();
        } else {
            cardSize = h / getRowCount();
        }

        Logg.log(TAG, "cardsize = " + cardSize);
    }
          
    public void onClickNavigation(View v) {
    	// Both home buttons leave through kill. Play again only shows the start image; the old
    	// board is cleared when that image is tapped and resetGame runs.
    	int id = v.getId();
    	switch (id) {
    		case R.id.btn_corner_home:
    			kill();
    			break;
    		case R.id.measure_helper:
                Logg.log(TAG, "onClickNavigation measure_helper");
                ivMeasureHelper.clearAnimation();
    			ivMeasureHelper.setVisibility(View.GONE);
    			// The size is read right after hiding the image; getWidth and getHeight still hold
    			// the last layout's values because no layout pass has run in between.
    			setGameAreaMeasurements(v.getWidth(), v.getHeight());
    			resetGame();
    			mSoundPool.play(sndShuffle, 0.5f, 0.5f, 0, 0, 1);
    			break;
    		case R.id.btn_play_again:
                showStartButton();
    			break;
            case R.id.btn_home_report_card:
                kill();
                break;
    		default: // none
    			break;        	
    	}
    }
    
    void updateUI() {

    }
    
    /**
     * Board size; rows times columns must stay even because cards are made in pairs, and
     * pictureNames needs at least half that many names.
     */
    int getRowCount() {
        return 4;
    }

    int getColumnCount() {
        return 7;
    }

    void setGameParameters(int gt) {

        // Decodes the card back at cardSize and refills listPool with every picture name; the card
        // count is fixed at 28 for this board.
        cardTotal = 28;
        Resources res = getResources();
        mMemoryCard = PerfectBitmap.decodeSampledBitmapFromResource(
                res,
                R.drawable.memory_snowflake,
                cardSize,
                cardSize);

        // reset listpool
        if (listPool != null && !listPool.isEmpty()) {
            listPool.clear();
        }

        for (int i = 0; i < pictureNames.length; i++) {
            listPool.add(pictureNames[i]);
        }
    }

    void kill() {
    	// Leaves the activity: drops the pool and card list, recycles the shared card back,
    	// destroys any selected cards and empties the board before finish(), and
    	// overridePendingTransition(0, 0) removes the closing animation. The sound pools are
    	// released later in onDestroy.
    	gameState = GameState.EndGame;
    	if (listPool != null) {
    		listPool.clear();
    		listPool = null;
    	}
    	if (mMemoryCardList != null) {
    		if (!mMemoryCardList.isEmpty()) {
    			for (MemoryCard b : mMemoryCardList) {
    				b.destroy();
    			}
    		}
    		mMemoryCardList.clear();                                          
    		mMemoryCardList = null;
    	}
    	if (mMemoryCard != null)
            mMemoryCard.recycle();

    	if (card1 != null) {
    		card1.destroy();
    		card1 = null;
    	}
    	if (card2 != null) {
    		card2.destroy();
    		card2 = null;
    	}
		// clear layout
		if (cardContainer != null) {
 		   	cardContainer.removeAllViews();
 		   	cardContainer = null;
		}

		finish();
		overridePendingTransition(0, 0);
    }
    
    MemoryCard card1, card2;

    String getBestTime() {
    	return ToolBox.getFormattedTimeString(DataUser.memory_time);
    }

    String getBestGuesses() {
        return "" + DataUser.memory_guesses;
    }
    
    // update the best time and fewest guesses
  	void updateBest() {
  		// A stored value of 0 means no record yet, so the first finished game always sets both
  		// bests; after that only a lower guess count or a shorter time replaces the stored one,
  		// each checked on its own.
  		if (guessCount < DataUser.memory_guesses
  				|| DataUser.memory_guesses == 0) {
  			DataUser.memory_guesses = guessCount;
  		}
  		if (time < DataUser.memory_time
  				|| DataUser.memory_time == 0.0f) {
  			DataUser.memory_time = time;
  		}

  		DataUser.updateSP();

  	}

    @Override
    protected void onPause() {
    	Logg.log(TAG, "onPause audioPrefix=" + audioPrefix);
    	super.onPause();
    	if (!isActivityLandscape) return;       	
        Music.getInstance().onPause();
        // Runs on every pause, even before the first flip; that first flip later calls timerReset
        // and timerStart, so seconds from before it never reach the result.
        timerPause();
    }

    @Override
    protected void onResume() {
    	Logg.log(TAG, "onResume audioPrefix=" + audioPrefix);
    	super.onResume();
    	if (!isActivityLandscape) return; 
    	Music.getInstance().onResume(getApplicationContext());
        // The clock restarts only if a segment was already timed. The state saved by timerPause is
        // restored here, unless a flip that ended during the pause has moved the game on.
        if (time > 0.0f) timerStart();
        if (gameState == GameState.Pause) gameState = oldGameState;
    }

    @Override
    protected void onStart() {
    	Logg.log(TAG, "onStart audioPrefix=" + audioPrefix);
    	super.onStart();
    }

    @Override
    protected void onStop() {
    	Logg.log(TAG, "onStop audioPrefix=" + audioPrefix);
    	super.onStop();
    }

    @Override
    protected void onDestroy() {
    	Logg.log(TAG, "onDestroy audioPrefix=" + audioPrefix);
    	super.onDestroy();
    	if (mSoundPool != null) mSoundPool.release();
    	if (sndPoolCards != null) sndPoolCards.release();
    }

	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        View dv = getWindow().getDecorView();
        // Reapplied whenever the window gains focus, so the hidden bars and full-screen layout
        // come back after focus was lost.
        if(hasFocus){
            // immersive full screen
            dv.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
       }
    }
    
    /**
     * Draws the final time and guess count, each with its stored best below it, onto the paper
     * image decoded from assets, then scales the result to the target view's size. Positions are
     * in the paper image's own pixels: 150 px text at y 510 and 890, 55 px best lines at 580 and
     * 960, all centred on the image width.
     */
    private class ReportCard {

        Typeface typeface;
        Paint paint;
        Bitmap finalBitmap;

        public ReportCard(AssetManager assets, View parent, String time, String guesses, int gameType) {

            typeface = Typeface.createFromAsset(assets, "TOONISH.ttf");
            paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setTextSize(150.0f);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(typeface);
            paint.setAntiAlias(true);

            Bitmap cardbmp = decodeBitmapFromAssets(assets, "memory_paper_christmas.png");

            Canvas c = new Canvas(cardbmp);

            c.drawText(time, cardbmp.getWidth() / 2, 510.0f, paint);
            c.drawText(guesses, cardbmp.getWidth() / 2, 890.0f, paint);

            paint.setTextSize(55.0f);
            c.drawText(getBestTime(), cardbmp.getWidth() / 2, 580.0f, paint);
            c.drawText(getBestGuesses(), cardbmp.getWidth() / 2, 960.0f, paint);

            finalBitmap = Bitmap.createScaledBitmap(cardbmp, parent.getWidth(), parent.getHeight(), true);
        }

        public Bitmap getBitmap() {
            return finalBitmap;
        }

        /**
         * Decodes the asset as a mutable bitmap, which a Canvas needs to draw on it. Open and
         * decode failures become RuntimeExceptions; the stream is closed in finally, and an error
         * while closing is ignored.
         */
        Bitmap decodeBitmapFromAssets(AssetManager assets, String assetName) {

            Bitmap b = null;
            InputStream is = null;
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inMutable = true;

            try {
                try {
                    is = assets.open(assetName);
                } catch (IOException e) {
                    throw new RuntimeException("Could load bitmap '" + assetName + "' from assets.");
                }
                b = BitmapFactory.decodeStream(is, null, o);
                if (b == null) throw new RuntimeException("Could load bitmap '" + assetName + "' from assets.");

            } finally {

                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ioe) {

                    }
                }
            }

            return b;
        }
    }
    
    /**
     * A face and a back image stacked in one layout and flipped by FlipAnimation, which reports
     * its start and end back to this card. Each card is its own listener, so the flip that
     * finishes is the one that moves the shared game state on.
     */
    private class MemoryCard extends RelativeLayout implements Animation.AnimationListener {

    	int resId;
        FlipAnimation flipAnimation;
        ImageView face, back;
        /**
         * Pair index shared by the two cards of a pair; checkCards compares only this.
         */
        int cardValue;
        /**
         * True from a finger down on this card until it lifts or slides off; only then does a lift
         * count as a tap.
         */
        boolean touch = false;
        /**
         * Toggled when a flip ends rather than when it starts, so a card still turning reads as
         * its old side.
         */
        boolean faceUp = false;
        /**
         * Set when the card is matched; enableClicking skips such cards.
         */
        boolean correct = false;
        
        @SuppressLint("ClickableViewAccessibility")
		public MemoryCard(int cardValue, int imageID) {
            super(Matching.this);
            this.resId = imageID;

            // setup layout resources
            setLayerType(RelativeLayout.LAYER_TYPE_HARDWARE, null);

    		LayoutInflater inflate = LayoutInflater.from(getContext());
    		inflate.inflate(R.layout.memory_card_face_inflate, this, true);
    		inflate.inflate(R.layout.memory_card_back_inflate, this, true);
    		face = (ImageView) findViewById(R.id.face);
    		back = (ImageView) findViewById(R.id.back);

    		// flip animation
    		flipAnimation = new FlipAnimation(face, back);
    		flipAnimation.setAnimationListener(this);

            // The face is decoded at cardSize square, so cardSize must be set before any card is
            // built.
            new ARGB8888FromResources(getResources(),
                    face,
                    resId,
                    cardSize,
                    cardSize).execute();

            // Every back shows the one shared bitmap from setGameParameters.
            back.setImageBitmap(mMemoryCard);

    		this.cardValue = cardValue;
            // set click behavior
			this.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent me) {
					// Events are ignored when the pointer at index 0 does not have ID 0, such as
					// after the first finger lifts while another stays down.
					int pointerId = me.getPointerId(0);
					if (pointerId != 0) {
						return false;
					}
					int action = me.getActionMasked();
					// Action codes of 5 or more are shifted down by 5, so pointer down and up
					// become 0 and 1. Any higher code is shifted too, so 7 lands on the move case.
					// map pointer down/up onto down/up
					if (action >= MotionEvent.ACTION_POINTER_DOWN) {
						action = action - MotionEvent.ACTION_POINTER_DOWN;
					}
					switch (action) {
					case MotionEvent.ACTION_DOWN:
						touch = true;
						return true;
					case MotionEvent.ACTION_UP:
						// The lift selects a card only in Card1Waiting or Card2Waiting; in any
						// other phase it is consumed and ignored. The phase changes before
						// flipCard so onAnimationStart already sees it.
						if (touch) {
							touch = false;
							if (gameState == GameState.Card1Waiting) {
								gameState = GameState.Card2Waiting;
								card1 = (MemoryCard) v;
                                // Disabling the first card at once stops a second tap on the same
                                // card from being taken as card2.
                                card1.setEnabled(false);
								card1.flipCard();

							} else if (gameState == GameState.Card2Waiting) {
								gameState = GameState.CardCheck;
								disableClicking();
								card2 = (MemoryCard) v;
                                card2.setEnabled(false);
								card2.flipCard();
							}
						}
						return true;
					case MotionEvent.ACTION_MOVE:
						// Sliding outside the card's bounds cancels the tap, so lifting elsewhere
						// does not select it.
						if (me.getX() < 0.0f
								|| me.getX() > v.getWidth()
								|| me.getY() < 0.0f
								|| me.getY() > v.getHeight()) {
							touch = false;
							return false;
						} else {
							return true;
						}
					case MotionEvent.ACTION_CANCEL:
						break;
					default:
						break;
					}
					return false;
				}
			});
        }
        
        private void destroy() {
        	face = null;
    		back = null;
    		this.removeAllViews();
        }
    	
    	void setImageBitmap() {
    		
    	}
    	
    	// flips 
        private void flipCard() {
    		// checkCards sets CardReset before flipping a mismatched pair, so both cards turn
    		// back; any other phase turns the card face up.
    		if (gameState == GameState.CardReset) {
    			flipAnimation.reverse();
    		} else {
    			flipAnimation.forward();
    		}
    		this.startAnimation(flipAnimation);
    	}
    
    	// are called from flipanimation, manages the status of the game
    	// after animation ends
    	@Override
    	public void onAnimationEnd(Animation anim) {
    		// In Card2Waiting only the first card has turned, so nothing more happens. In
    		// CardReset each card clears its own selection, and whichever flip ends last hands the
    		// turn back. In CardCheck the comparison waits until both are face up: if the second
    		// tap came before the first flip ended, the first end finds card2 still down and the
    		// second end runs checkCards.
    		faceUp = !faceUp;
    		// A flip that ends while paused goes on from the state timerPause saved.
    		if (gameState == GameState.Pause) gameState = oldGameState;
    		if (gameState == GameState.Card2Waiting) {
    			return;
    		} else if (gameState == GameState.CardReset) {
    			if (this == card1)
    				card1 = null;
    			if (this == card2)
    				card2 = null;
    			if (card1 == null && card2 == null) {
    				gameState = GameState.Card1Waiting;
    				enableClicking();
    			}
    		} else if (gameState == GameState.CardCheck) {
    			if (card1.faceUp && card2.faceUp) {
    				if (card1 != null && card2 != null) {
    					checkCards();
    				}
    			}
    		}
    	}
    			
    	// called from flipAnimation, when animation starts,
    	// manages timer
    	@Override
    	public void onAnimationStart(Animation anim) {
    		// The first card of a game flips while guessCount is 0 and the phase is Card2Waiting,
    		// so the timer is zeroed and started on that flip, not when the board appears. The
    		// second card flips in CardCheck and later turns have guessCount above zero, so
    		// neither restarts it.
    		if (guessCount == 0 && gameState == GameState.Card2Waiting) {
    			// for an accurate timer reset the time
    			timerReset();
    			timerStart();
    		}
    	}
    	// called from flip animation, usually never used
    	@Override
    	public void onAnimationRepeat(Animation animation) {
    		
    	}
    }
}
