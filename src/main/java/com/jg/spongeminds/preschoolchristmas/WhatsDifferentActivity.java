/*
 * Runs a spot-the-difference puzzle as a full-screen game activity, showing an original picture
 * and a changed copy side by side. onCreate loads the shared buttons, sounds and background, then
 * newGame fills a pool with the picture names and nextImage draws one name at random and builds
 * its WhatsDifferentObject with five answer overlays. PuzzleScreen reads touches on each update,
 * moves a tapped answer from the unanswered to the answered list, and switches gameState once all
 * five are found. present draws both pictures and the found overlays for the current state, and
 * the home button finishes the activity from any state.
 */
package com.jg.spongeminds.preschoolchristmas;

import android.graphics.Color;
import android.os.Bundle;

import com.jg.spongeminds.framework.Game;
import com.jg.spongeminds.framework.Graphics;
import com.jg.spongeminds.framework.Graphics.PixmapFormat;
import com.jg.spongeminds.framework.Input;
import com.jg.spongeminds.framework.Pixmap;
import com.jg.spongeminds.framework.Screen;
import com.jg.spongeminds.framework.Sound;
import com.jg.spongeminds.framework.impl.AndroidGame;
import com.jg.toolbox.Logg;
import com.jg.toolbox.RunConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The Graphics, the sound handles and the pool of picture names are fields here, and the inner
 * classes use them directly, so every inner object needs this activity to be created first.
 */
public class WhatsDifferentActivity extends AndroidGame {
	static final String TAG = "Xmas.WhatsDiff";
	public Graphics g;
    static final int XPOS_IMAGE_1 = 20;
    static final int YPOS_IMAGES = 20;
    /**
     * The right picture starts 955 pixels after the left one, at x = 975.
     */
    static final int XPOS_IMAGE_2 = XPOS_IMAGE_1 + 945 + 10;
    static final int XPOS_HOME = 0;
    static final int YPOS_HOME = 1000;
    static final int XPOS_NEXT = 1720; // 1920 - 140 - 60
    static final int YPOS_NEXT = 1000;
    static final int XPOS_RESTART = 1720; // 1920 - 140 - 60
    static final int YPOS_RESTART = 1000;
    static final int XPOS_WHITEBORDER_1 = 10;
    /**
     * Each border square starts 10 pixels above and to the left of its picture: 10 against 20 on
     * the left, and 965 against 975 on the right.
     */
    static final int XPOS_WHITEBORDER_2 = XPOS_WHITEBORDER_1 + 945 + 10;
    static final int YPOS_WHITEBORDER = 10;
    static final int WHITEBORDER_SIZE = 945;
   
    /**
     * Running takes answer taps, NextLevel shows the next button, and GameOver shows the restart
     * button once the pool of names is empty.
     */
    enum GameState {
    	Running,
    	GameOver,
    	NextLevel
    }
    
    GameState gameState;
    Pixmap image1;
    Pixmap image2;
    Pixmap background;
    Pixmap next, home, restart, start;
    Sound click, puzzle_complete;
    
    int mod;
    int[] coords;
    List<AnswerObject> unansweredList;
    List<AnswerObject> answeredList;
    WhatsDifferentObject wdo;
    Random rand = new Random();

    String[] strMain = { "xmasdream", "sleds", "lap", "santabunny",
    		"treebunny", "kidstree", "party", "carols", "town", "elfdeer",
    		"pets", "chimney", "pals", "sleep"};

 	/**
 	 * Pool of picture names not yet played in the current round; nextImage removes one name each
 	 * time it is called.
 	 */
 	List<String> lstMain = new ArrayList<String>();
    
	public WhatsDifferentActivity() {
		// The layout constants are positions inside this 1920 by 1200 size, for example the next
		// button at 1720 and the home button at y = 1000.
		super(1920, 1200, true);
	}

	@Override
	public boolean isForcedSingleTouchGame(){
		return true;
	}
	
	/**
	 * Runs only when the activity is finishing. It disposes the current pair and every answer
	 * overlay, then drops the references so the pixmaps and sounds can be collected.
	 */
	private void cleanUp(){
		// Pixmaps
		wdo.imgDifferent.dispose();
		wdo.imgOriginal.dispose();
		for (AnswerObject ao : wdo.lstUnanswered) {
			ao.pixmap.dispose();
		}
		unansweredList = null;
		
		for (AnswerObject ao : wdo.lstAnswered) {
			ao.pixmap.dispose();
		}
		answeredList = null;
		
		wdo = null;
		image1 = null;
		image2 = null;
		background = null;
		home = null;
		restart = null;
		start = null;
		
		// Sounds
		click = null;
		puzzle_complete = null;
		
		next = null;		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Logg.log(TAG, "onCreate");
		// RunConfig.SHOW_LOADING is a shared static, so setting it here also affects every other
		// screen that reads it.
		RunConfig.SHOW_LOADING = false;
		
	    g = getGraphics();
		// Pixmaps
	    home = g.newPixmap("btn_home_bottom_left.png", PixmapFormat.ARGB8888);
	    restart = g.newPixmap("btn_wd_play_again.png", PixmapFormat.ARGB8888);
	    start = g.newPixmap("puzzle_start.png", PixmapFormat.ARGB8888);
	    next = g.newPixmap("btn_next_bottom_right.png", PixmapFormat.ARGB8888);

	    // Sounds
	    click = getAudio().newSound("correct_magic.ogg");
	    puzzle_complete = getAudio().newSound("puzzle_complete.ogg");
	    background = g.newPixmap("bg_snow.png", PixmapFormat.RGB565);
	    	    
	    // These lists are never filled. The lists that are read are the ones held by each
	    // WhatsDifferentObject.
	    unansweredList = new ArrayList<AnswerObject>();
	    answeredList = new ArrayList<AnswerObject>();
	    // The first pair must exist before getStartScreen's screen draws, because present reads
	    // wdo with no null check.
	    this.newGame();
	}

	@Override
	public void onStart(){
		super.onStart();
		Logg.log(TAG, "onStart");
	}

	@Override
	public void onResume(){
		super.onResume();
		Logg.log(TAG, "onResume");
		// Music is a shared singleton, so its playback follows this activity's resume and pause.
		Music.getInstance().onResume(this.getApplicationContext());
	}
	
	@Override
	public void onPause(){
		super.onPause();
		Logg.log(TAG, "onPause");
		Music.getInstance().onPause();
		
		// isFinishing separates a real exit from a pause such as screen off, so the pixmaps are
		// kept through pauses and freed only on exit.
		if (isFinishing()) {
			Logg.log(TAG, "isFinishing");
			cleanUp();
		}
}

	@Override
	protected void onStop(){
		super.onStop();
		Logg.log(TAG, "onStop");
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		Logg.log(TAG, "onDestroy");
	}
	
	/**
	 * Refills the pool with all 14 names before picking one. It is reached from onCreate and from
	 * the restart button, and the restart button is only shown after the pool has run empty, so no
	 * name is added twice.
	 */
	public void newGame() {
		for (String s : strMain) {
			lstMain.add(s);
		}
		
		this.nextImage();
	}

	/**
	 * Precondition: lstMain must not be empty, or nextInt(0) throws. NextLevel, the only other
	 * path that leads here, is set only when names remain.
	 */
	public void nextImage() {
	    // The finished pair and its five answer overlays are disposed before the next pair loads.
	    if (wdo != null) {
	        wdo.imgOriginal.dispose();
	        wdo.imgDifferent.dispose();
	        for (AnswerObject ao : wdo.lstAnswered) {
	            ao.pixmap.dispose();
	        }
	    }
	    // Picks a random index and removes that name, so no picture repeats within a round. With
	    // 14 names there are 14 pairs before GameOver.
	    wdo = new WhatsDifferentObject(lstMain.remove(rand.nextInt(lstMain.size())));
	    gameState = GameState.Running;
	}

    @Override
	public Screen getStartScreen() {
		return new PuzzleScreen(this);
	}

	/**
	 * The comparisons are strict on both sides, so a 140-wide button at x = 0 accepts x from 1 to
	 * 138 only. The outer edge pixels and the starting edge do not count as hits.
	 */
	private boolean inBounds(Input.TouchEvent event, int x, int y, int width,
			int height) {
		if (event.x > x && event.x < x + width - 1 && event.y > y
				&& event.y < y + height - 1)
			return true;
		else
			return false;
	}
    
	/**
	 * Holds one picture pair, with its original and changed images, and the five answer overlays
	 * split into unanswered and answered lists.
	 */
	private class WhatsDifferentObject {
	    public List<AnswerObject> lstUnanswered = new ArrayList<AnswerObject>();
	    public List<AnswerObject> lstAnswered = new ArrayList<AnswerObject>();
	    public Pixmap imgOriginal, imgDifferent;
	    
		public WhatsDifferentObject(String name) {
	        imgOriginal = g.newPixmap("wd_" + name + ".png", PixmapFormat.RGB565);
	        imgDifferent = g.newPixmap("wd_" + name + "2.png", PixmapFormat.RGB565);
	        // Offsets of each difference inside a picture, in the order the _ans1 to _ans5
	        // overlays are loaded. A name with no matching branch keeps all five offsets at 0,0.
	        int[][] coords = new int[5][2];
	        
	        if (name.equals("xmasdream")) {
	        	coords[0] = new int[]{750, 776};
	        	coords[1] = new int[]{346, 778};
	        	coords[2] = new int[]{780, 502};
	        	coords[3] = new int[]{350, 206};
	        	coords[4] = new int[]{542, 34};
	        }
	        if (name.equals("sleds")) {
	        	coords[0] = new int[]{186, 524};
	        	coords[1] = new int[]{64, 222};
	        	coords[2] = new int[]{694, 196};
	        	coords[3] = new int[]{310, 332};
	        	coords[4] = new int[]{748, 10};
	        }
	        if (name.equals("lap")) {
	        	coords[0] = new int[]{666, 654};
	        	coords[1] = new int[]{502, 346};
	        	coords[2] = new int[]{92, 164};
	        	coords[3] = new int[]{744, 96};
	        	coords[4] = new int[]{182, 330};
	        }
	        if (name.equals("santabunny")) {
	        	coords[0] = new int[]{594, 454};
	        	coords[1] = new int[]{426, 716};
	        	coords[2] = new int[]{176, 484};
	        	coords[3] = new int[]{138, 112};
	        	coords[4] = new int[]{816, 12};
	        }
	        if (name.equals("treebunny")) {
	        	coords[0] = new int[]{622, 724};
	        	coords[1] = new int[]{310, 250};
	        	coords[2] = new int[]{12, 144};
	        	coords[3] = new int[]{578, 286};
	        	coords[4] = new int[]{738, 142};
	        }
	        if (name.equals("kidstree")) {
	        	coords[0] = new int[]{322, 780};
	        	coords[1] = new int[]{132, 708};
	        	coords[2] = new int[]{600, 420};
	        	coords[3] = new int[]{4, 2};
	        	coords[4] = new int[]{388, 6};
	        }
	        if (name.equals("party")) {
	        	coords[0] = new int[]{634, 748};
	        	coords[1] = new int[]{698, 294};
	        	coords[2] = new int[]{390, 620};
	        	coords[3] = new int[]{352, 296};
	        	coords[4] = new int[]{194, 30};
	        }
	        if (name.equals("carols")) {
	        	coords[0] = new int[]{710, 670};
	        	coords[1] = new int[]{374, 582};
	        	coords[2] = new int[]{4, 590};
	        	coords[3] = new int[]{70, 148};
	        	coords[4] = new int[]{462, 56};
	        }
	        if (name.equals("town")) {
	        	coords[0] = new int[]{702, 578};
	        	coords[1] = new int[]{434, 540};
	        	coords[2] = new int[]{316, 522};
	        	coords[3] = new int[]{118, 248};
	        	coords[4] = new int[]{294, 102};
	        }
	        if (name.equals("elfdeer")) {
	        	coords[0] = new int[]{708, 780};
	        	coords[1] = new int[]{10, 814};
	        	coords[2] = new int[]{358, 558};
	        	coords[3] = new int[]{46, 8};
	        	coords[4] = new int[]{646, 100};
	        }
	        if (name.equals("pets")) {
	        	coords[0] = new int[]{650, 624};
	        	coords[1] = new int[]{290, 418};
	        	coords[2] = new int[]{286, 170};
	        	coords[3] = new int[]{384, 44};
	        	coords[4] = new int[]{662, 14};
	        }
	        if (name.equals("chimney")) {
	        	coords[0] = new int[]{356, 778};
	        	coords[1] = new int[]{158, 484};
	        	coords[2] = new int[]{576, 626};
	        	coords[3] = new int[]{664, 376};
	        	coords[4] = new int[]{22, 16};
	        }
	        if (name.equals("pals")) {
	        	coords[0] = new int[]{610, 660};
	        	coords[1] = new int[]{360, 602};
	        	coords[2] = new int[]{156, 566};
	        	coords[3] = new int[]{472, 204};
	        	coords[4] = new int[]{526, 30};
	        }
	        if (name.equals("sleep")) {
	        	coords[0] = new int[]{758, 746};
	        	coords[1] = new int[]{358, 792};
	        	coords[2] = new int[]{722, 388};
	        	coords[3] = new int[]{516, 42};
	        	coords[4] = new int[]{28, 12};
	        }
	        
	        // Each overlay takes the offset of the same index, so xmasdream_ans1 sits at 750,776
	        // inside each picture.
	        lstUnanswered.add(new AnswerObject("wd_" + name + "_ans1.png", coords[0][0], coords[0][1]));
	        lstUnanswered.add(new AnswerObject("wd_" + name + "_ans2.png", coords[1][0], coords[1][1]));
	        lstUnanswered.add(new AnswerObject("wd_" + name + "_ans3.png", coords[2][0], coords[2][1]));
	        lstUnanswered.add(new AnswerObject("wd_" + name + "_ans4.png", coords[3][0], coords[3][1]));
	        lstUnanswered.add(new AnswerObject("wd_" + name + "_ans5.png", coords[4][0], coords[4][1]));
		}	
	}
	
	/**
	 * One difference: its overlay image and its offset inside a picture. The same offset places it
	 * on both pictures.
	 */
	private class AnswerObject {
		public Pixmap pixmap;
		public int xPos, yPos;
		
		public AnswerObject(String str, int x, int y) {
	        pixmap = g.newPixmap(str, PixmapFormat.ARGB8888);
	        xPos = x;
	        yPos = y;
		}

		/**
		 * The box is the overlay's own size, placed at the offset inside either picture. For
		 * xmasdream ans1 at 750,776, a tap counts on the left when x is above 770 and y above 796,
		 * and on the right when x is above 1725, up to the overlay's width and height.
		 */
		private boolean inBounds(Input.TouchEvent event) {
			// Left image
			if (event.x > xPos + XPOS_IMAGE_1 && event.x < xPos + XPOS_IMAGE_1
					+ pixmap.getWidth() && event.y > yPos + YPOS_IMAGES
					&& event.y < yPos + YPOS_IMAGES + pixmap.getHeight()) {
				return true;
			}
			
			// Right image
			if (event.x > xPos + XPOS_IMAGE_2 && event.x < xPos + XPOS_IMAGE_2
					+ pixmap.getWidth() && event.y > yPos + YPOS_IMAGES
					&& event.y < yPos + YPOS_IMAGES + pixmap.getHeight()) {
				return true;
			} else
				return false;
		}
	}
		
		private class PuzzleScreen extends Screen {
			public PuzzleScreen(Game game) {
				super(game);
			}

			/**
			 * The home button is checked first on every frame in every state. finish and return
			 * skip the state handlers, so no other touch in that batch is handled.
			 */
			public void update(float deltaTime) {
				List<Input.TouchEvent> touchEvents = game.getInput()
						.getTouchEvents();

				List<Input.KeyEvent> keyEvents = game.getInput().getKeyEvents();

				// Home button
				int len = touchEvents.size();
				
				for (int i = 0; i < len; i++) {
					Input.TouchEvent event = touchEvents.get(i);
					if (event.type == Input.TouchEvent.TOUCH_DOWN) {
						if (inBounds(event, XPOS_HOME, YPOS_HOME, home
								.getWidth(), home.getHeight())) {
							finish();
							return;
						}
					}
				}
				
				if (gameState == GameState.Running) {
	        		this.updateRunning(touchEvents, deltaTime);
				} else if (gameState == GameState.NextLevel) {
	        		this.updateNextLevel(touchEvents);
				} else if (gameState == GameState.GameOver) {
	        		this.updateGameOver(touchEvents);
				}
			}

			/**
			 * Handles a centred start button. No gameState value leads here.
			 */
			private void updateReady(List<Input.TouchEvent> touchEvents) {

				if (touchEvents.size() > 0) {
					Input.TouchEvent event = touchEvents.get(0);
					if (event.type == Input.TouchEvent.TOUCH_DOWN) {
						if (inBounds(event, (g.getWidth() - start.getWidth()) / 2, (g
								.getHeight() - start.getHeight()) / 2, start
								.getWidth(), start.getHeight())) {
							gameState = GameState.Running;
							return;
						}
						if (inBounds(event, XPOS_HOME, YPOS_HOME, home.getWidth(),
								home.getHeight())) {
							finish();
						}
					}
				}
			}

			private void updateRunning(List<Input.TouchEvent> touchEvents, float deltaTime) {
				int len = touchEvents.size();
				
				for (int i = 0; i < len; i++) {
					Input.TouchEvent event = touchEvents.get(i);
	        	
			        // Passes on only the touches inside the band from y = 20 for 945 pixels, and
			        // from x = 20 across the screen width, so taps on the buttons below never
			        // reach the answer checks.
			        if (inBounds(event, XPOS_IMAGE_1, YPOS_IMAGES, g.getWidth(), WHITEBORDER_SIZE)) {
			        	this.handleGameTouchEvent(event);
			        }
				}
			}

			private void updateNextLevel(List<Input.TouchEvent> touchEvents) {
				int len = touchEvents.size();
				
				for (int i = 0; i < len; i++) {
					Input.TouchEvent event = touchEvents.get(i);
					// Next Button
					if (event.type == Input.TouchEvent.TOUCH_DOWN) {
						if (inBounds(event, XPOS_NEXT, YPOS_NEXT, next
								.getWidth(), next.getHeight())) {
							// Loads the next random pair and sets the state back to Running.
							nextImage();
						}
					}
				}
			}

			private void updateGameOver(List<Input.TouchEvent> touchEvents) {
				int len = touchEvents.size();
				
				for (int i = 0; i < len; i++) {
					Input.TouchEvent event = touchEvents.get(i);
					if (event.type == Input.TouchEvent.TOUCH_DOWN) {
						if (inBounds(event, XPOS_RESTART, YPOS_RESTART,
								restart.getWidth(), restart.getHeight())) {
							newGame();
						}
					}
				}
			}

			/**
			 * One tap marks at most one difference. The loop removes from the list it is walking
			 * through, and the break right after the removal stops it from stepping the iterator
			 * again, which would throw ConcurrentModificationException.
			 */
			private void handleGameTouchEvent(Input.TouchEvent event) {
				if (event.type == Input.TouchEvent.TOUCH_DOWN) {
					for (AnswerObject ao : wdo.lstUnanswered) {
						if (ao.inBounds(event)) {
							click.play(0.3f);
							wdo.lstAnswered.add(ao);
							wdo.lstUnanswered.remove(ao);
							break;
						}
					}
					
					// Are we done?
					if (wdo.lstAnswered.size() == 5) {
						if (lstMain.isEmpty()) {
						// Game Over
							gameState = GameState.GameOver;
						} else {
						// Next Level
							gameState = GameState.NextLevel;
						}
						return;
					}
				}
			}
			
			public void present(float deltaTime) {
				g.drawPixmap(background, 0, 0);
				// Border behind each image
				g.drawRect(XPOS_WHITEBORDER_1, YPOS_WHITEBORDER, WHITEBORDER_SIZE, WHITEBORDER_SIZE, gameState == GameState.Running? Color.RED: Color.GREEN);
				g.drawRect(XPOS_WHITEBORDER_2, YPOS_WHITEBORDER, WHITEBORDER_SIZE, WHITEBORDER_SIZE, gameState == GameState.Running? Color.RED: Color.GREEN);

				// The pictures are drawn after the borders so they cover the inside of each
				// square.
				g.drawPixmap(wdo.imgOriginal, XPOS_IMAGE_1, YPOS_IMAGES);
				g.drawPixmap(wdo.imgDifferent, XPOS_IMAGE_2, YPOS_IMAGES);

				if (gameState == GameState.Running) {
		        	this.drawRunningUI();
				}
				if (gameState == GameState.NextLevel) {
		        	this.drawNextLevelUI();
				}
				if (gameState == GameState.GameOver) {
		        	this.drawGameOverUI();
				}
			
				// Always
				g.drawPixmap(home, XPOS_HOME, YPOS_HOME);
			}

			/**
			 * Dims the whole screen with a translucent black fill, then centres the start image.
			 * present never calls this method.
			 */
			private void drawReadyUI() {
				g.drawRect(0, 0, g.getWidth(), g.getHeight(), 0x99000000);
				g.drawPixmap(start, (g.getWidth() - start.getWidth()) / 2, (g
						.getHeight() - start.getHeight()) / 2);
			}

			private void drawRunningUI() {
				if (wdo.lstAnswered.size() > 0) {
					for (AnswerObject ao : wdo.lstAnswered) {
						// Each found overlay is drawn at the same offset on both pictures, so both
						// copies show the found difference.
						g.drawPixmap(ao.pixmap, ao.xPos + XPOS_IMAGE_1, ao.yPos + YPOS_IMAGES);	
						g.drawPixmap(ao.pixmap, ao.xPos + XPOS_IMAGE_2, ao.yPos + YPOS_IMAGES);
					}
				}
			}

			/**
			 * After the fifth find, every overlay is shown along with the next button.
			 */
			private void drawNextLevelUI() {
				// Next
				g.drawPixmap(next, XPOS_NEXT, YPOS_NEXT);
				for (AnswerObject ao : wdo.lstAnswered) {
					g.drawPixmap(ao.pixmap, ao.xPos + XPOS_IMAGE_1, ao.yPos + YPOS_IMAGES);
					g.drawPixmap(ao.pixmap, ao.xPos + XPOS_IMAGE_2, ao.yPos + YPOS_IMAGES);	
				}
			}

			private void drawGameOverUI() {
				// Restart
				g.drawPixmap(restart, XPOS_RESTART, YPOS_RESTART);
				if (wdo.lstAnswered.size() > 0) {
					for (AnswerObject ao : wdo.lstAnswered) {
						g.drawPixmap(ao.pixmap, ao.xPos + XPOS_IMAGE_1, ao.yPos + YPOS_IMAGES);	
						g.drawPixmap(ao.pixmap, ao.xPos + XPOS_IMAGE_2, ao.yPos + YPOS_IMAGES);
					}
				}
			}

			public void pause() {
			}

			public void resume() {
			}

			public void dispose() {
			}
		}

	    /**
	     * Always returns true. It is not called anywhere in this class.
	     */
	    private boolean isPuzzleComplete() {
			return true;
		}
}
