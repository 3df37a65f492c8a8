package com.jg.spongeminds.preschoolchristmas;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.jg.spongeminds.framework.Game;
import com.jg.spongeminds.framework.Graphics;
import com.jg.spongeminds.framework.Input;
import com.jg.spongeminds.framework.Pixmap;
import com.jg.spongeminds.framework.Screen;
import com.jg.spongeminds.framework.Sound;
import com.jg.spongeminds.framework.impl.AndroidGame;
import com.jg.spongeminds.framework.impl.AndroidPixmap;
import com.jg.toolbox.Logg;
import com.jg.toolbox.RunConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//===================================================================================================
public class PuzzleActivity extends AndroidGame {
    private static final String TAG = "PuzzleActivity";

    /** Difficulty levels (number of puzzle pieces) */
    public static final int EASY = 4;
    /**
     * Every level must be a perfect square, because the grid side is the truncated square root: 4
     * gives 2x2, 9 gives 3x3 and 16 gives 4x4.
     */
    public static final int MEDIUM = 9;
    public static final int HARD = 16;

    /** Pixels per second the timer arrow moves down. */
    static final int ARROW_INCREMENT = 18;

    /** Puzzle image dimensions */
    static final int IMAGESIZE = 1164;
    /** Timer images dimensions */
    static final int TIMER_IMAGES_SIZE = 240;

    /** Puzzle image X position */
    static final int XPOS_PUZZLE = 378;
    /** Puzzle image Y position */
    static final int YPOS_PUZZLE = 18;
    /** Trophy Icon X position */
    static final int XPOS_TROPHY = 1620;
    /** Trophy Icon Y position */
    static final int YPOS_TROPHY = 900;
    /** Puzzle backdrop X position */
    static final int XPOS_PUZZLE_BACKGROUND = 360;
    /** Timer Icons X position */
    static final int XPOS_TIMER_IMAGES = 1680;
    /** Timer Icons Y position */
    static final int YPOS_CHEETAH = 0;
    /** Timer Icons Y position */
    static final int YPOS_RABBIT = 240;
    /** Timer Icons Y position */
    static final int YPOS_SQUIRREL = 480;
    /** Timer Icons Y position */
    static final int YPOS_BUTTERFLY = 720;
    /** Timer Icons Y position */
    static final int YPOS_TURTLE = 960;
    /**Restart X position */
    static final int XPOS_RESTART = 10;
    /**Restart Y position */
    static final int YPOS_RESTART = 500;
    /**New Puzzle X position */
    static final int XPOS_NEW_PUZZLE = 10;
    /** New Puzzle Y position */
    static final int YPOS_NEW_PUZZLE = 960;
    /**Icons X Position */
    static final int XPOS_ICONS = 0;
    /** Icon Y Position */
    static final int YPOS_HOME = 0;
    /**Timer Arrow X-Pos */
    static final int XPOS_TIMER_ARROW = 1630;

    /** Graphics references */
    public Graphics g;
    /**
     * The full picture, sliced into pieces in onCreate. The hit tests assume it is IMAGESIZE
     * pixels square.
     */
    Pixmap image;
    Pixmap timeCheetah;
    Pixmap timeRabbit;
    Pixmap timeSquirrel;
    Pixmap timeButterfly;
    Pixmap timeTurtle;
    Pixmap timeArrow;
    Pixmap background;
    Pixmap home;
    Pixmap restart;
    Pixmap newPuzzle;
    Pixmap puzzle_start;

    /** Audio references */
    Sound click;
    Sound shuffle;
    Sound puzzle_complete;

    /** Puzzle pieces List  */
    List<PuzzlePiece> pixmapList;

    /** Piece being dragged and the piece it would swap with */
    PuzzlePiece activePiece;
    PuzzlePiece swapPiece;

    /** Arrow/tick indicator */
    public float arrowY;
    /** Reference points for puzzle piece location */
    int[] coords;
    /** Size of the individual puzzle pieces */
    public int pieceSize;

    /** Colors */
    final int DIMMER = 0x99000000;

    /** GameState enumeration for current state handling */
    enum GameState {
        Ready,
        Running,
        GameOver
    }
    /** State of the game */
    GameState state = GameState.Ready;

    /**
     * Puzzle difficulty
     */
    int intDifficulty;
    String strImage = "";

    /** modulus for piece slicing */
    int mod;

    //==================================================================================
    /**
     * Set landscape resolution
     */
    public PuzzleActivity() {
        // The layout constants assume this 1920 x 1200 frame: the puzzle spans 378 to 1542 with 18
        // px top and bottom margins, and the timer column spans 1680 to 1920.
        super(1920, 1200, false);
    }
    //==================================================================================
    /**
     * Destroy resources
     */
    private void cleanUp() {
        this.image = null;
        this.background = null;
        this.timeCheetah = null;
        this.timeRabbit = null;
        this.timeSquirrel = null;
        this.timeButterfly = null;
        this.timeTurtle = null;
        this.timeArrow = null;
        this.home = null;
        this.restart = null;
        this.newPuzzle = null;
        this.puzzle_start = null;
        this.click = null;
        this.puzzle_complete = null;
        this.shuffle = null;
        this.pixmapList = null;
        this.activePiece = null;
        this.swapPiece = null;
    }
    //==================================================================================
    /**
     * Load graphics and intent difficulty literal
     * @param bundle
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Logg.log(TAG, "onCreate");

        RunConfig.SHOW_LOADING = false;

        g = getGraphics();

        //  Activity intent
        Bundle extras = getIntent().getExtras();
        intDifficulty = extras.getInt("difficulty", EASY);
        strImage = extras.getString("image", "");
        coords = new int[(int) Math.sqrt(intDifficulty)];
        // if launched with no selected image, finish
        if (strImage.equals("")) {
            finish();
            return;
        }

        image = g.newPixmap(strImage, Graphics.PixmapFormat.RGB565);
        timeCheetah = g.newPixmap("time_cheetah.png", Graphics.PixmapFormat.RGB565);
        timeRabbit =  g.newPixmap("time_rabbit.png", Graphics.PixmapFormat.RGB565);
        timeSquirrel = g.newPixmap("time_squirrel.png", Graphics.PixmapFormat.RGB565);
        timeButterfly = g.newPixmap("time_butterfly.png", Graphics.PixmapFormat.RGB565);
        timeTurtle = g.newPixmap("time_turtle.png", Graphics.PixmapFormat.RGB565);

        home = g.newPixmap("btn_home_top_left.png", Graphics.PixmapFormat.ARGB8888);
        restart = g.newPixmap("puzzle_restart.png", Graphics.PixmapFormat.ARGB8888);
        newPuzzle = g.newPixmap("puzzle_select.png", Graphics.PixmapFormat.ARGB8888);
        puzzle_start = g.newPixmap("puzzle_start.png", Graphics.PixmapFormat.ARGB8888);
        timeArrow = g.newPixmap("time_arrow.png", Graphics.PixmapFormat.ARGB8888);

        // Audio
        click = getAudio().newSound("click.ogg");
        shuffle = getAudio().newSound("shuffle.ogg");
        puzzle_complete = getAudio().newSound("puzzle_complete.ogg");

        // Size of the puzzle pieces
        pieceSize = (int) (image.getHeight() / Math.sqrt(intDifficulty));
        background = g.newPixmap("bg_snow.png", Graphics.PixmapFormat.RGB565);

        // Slice the image into pieces
        pixmapList = new ArrayList<>(intDifficulty);
        // Side length of the grid: 2, 3 or 4 pieces per row.
        mod = (int) Math.sqrt(intDifficulty);
        int x1 = 0, y1 = 0;
        // Slices in row-major order, so piece i comes from column i % mod and row i / mod. With
        // MEDIUM, piece 4 is cut from (388, 388).
        for (int i = 0; i < intDifficulty; i++) {
            if (i > 0 && i % mod == 0) {
                x1 = 0;
                y1 += pieceSize;
            }
            pixmapList.add(new PuzzlePiece(i, x1, y1));
            x1 += pieceSize;
        }
        // Init & start game
        restartPuzzle();
    }// onCreate
    //==================================================================================
    @Override
    public void onResume() {
        super.onResume();
        // Background music follows this activity's resume and pause.
        Music.getInstance().onResume(getApplicationContext());
    }//onResume
    //==================================================================================
    @Override
    public void onPause() {
        super.onPause();
        Music.getInstance().onPause();
    }// onPause
    //==================================================================================
    /**
     * Clean up memory for the next visit
     */
    @Override
    protected void onDestroy() {
        Logg.log(TAG, "onDestroy");
        super.onDestroy();
        // Drops the references so the pixmaps, sounds and pieces are not held after the activity
        // is destroyed.
        cleanUp();
    }//onDestroy
    //==================================================================================
    /**
     * Reset the puzzle to the Ready state.
     * Reset time arrow position
     * Shuffle puzzle piece array
     * Repeat shuffle until puzzle is incorrect.
     * Set puzzle piece reference coordinates
     */
    public void restartPuzzle() {
        state = GameState.Ready;
        // reset clock hand
        arrowY = 0;
        // shuffle until puzzle is not complete
        do {
            // Reshuffles while the order is still solved, so the player never starts with a
            // finished board. With EASY, each shuffle has a 1 in 24 (4!) chance of coming out
            // solved.
            Collections.shuffle(pixmapList);
        } while (this.isPuzzleComplete());

        // Set puzzle piece reference coordinates
        int x = 0, y = 0;
        // Slots are handed out in list order after the shuffle, so list index i sits at column i %
        // mod, row i / mod. With MEDIUM, index 4 lands at (378 + 388, 18 + 388) = (766, 406).
        for (PuzzlePiece piece :
                pixmapList) {
            piece.xPos = pieceSize * x + XPOS_PUZZLE;
            piece.yPos = pieceSize * y + YPOS_PUZZLE;
            x++;
            if (x >= mod) {
                y++;
                x = 0;
            }
        }
    }//restart puzzle
    //==================================================================================
    /**
     * Loop through List and test pieces by pieceNumber.
     * If puzzle puzzle pieces are incorrect return false.
     * @return true or false
     */
    private boolean isPuzzleComplete() {
        boolean isComplete = true;
        for (int i = 0; i < pixmapList.size(); i++) {
            // The board is solved only when every list index equals the pieceNumber it was sliced
            // with, because slots are assigned from list order in restartPuzzle and kept in step
            // by Collections.swap.
            if (i != pixmapList.get(i).pieceNumber) {
                isComplete = false;
            }
        }
        return isComplete;
    }
    //==================================================================================
    @Override
    public Screen getStartScreen() {
        return new PuzzleScreen(this);
    }
    //==================================================================================
    /**
     * This class manages puzzle piece size, positioning, drawing and location
     */
    private class PuzzlePiece {
        Pixmap pieceImage;
        /**
         * xPos/yPos are the piece's board slot on screen. xDrag/yDrag are where it is drawn while
         * dragged or previewed as a swap target.
         */
        int xPos, yPos, xDrag, yDrag;
        int pieceNumber;
        boolean isActive = false;

        /**
         * The coordinates are required to slice puzzle into pieces
         * @param n
         * @param x
         * @param y
         */
        public PuzzlePiece(int n, int x, int y) {
            pieceNumber = n;
            // Copies the pieceSize square at (x, y) of the full image into its own RGB565 bitmap,
            // so each piece is drawn without clipping the source. The cast requires image to come
            // from the Android graphics implementation.
            Rect pieceBounds = new Rect(0, 0, pieceSize, pieceSize);
            Rect puzzleBounds = new Rect(x, y, pieceSize + x, pieceSize + y);
            Bitmap bitmap = Bitmap.createBitmap(pieceSize, pieceSize, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(((AndroidPixmap) image).getBitmap(), puzzleBounds, pieceBounds, null);
            pieceImage = new AndroidPixmap(bitmap, Graphics.PixmapFormat.RGB565);
        }//constructor
        /**
         * Puzzle piece bounds, based on the size of the puzzle piece
         * @param event
         * @return bounds encompassing the puzzle piece
         */
        public boolean inPieceBounds(Input.TouchEvent event){
                // The comparisons are strict, so a touch exactly on a shared edge belongs to no
                // piece.
                return (event.x > xPos && event.x < xPos + pieceSize &&
                        event.y > yPos && event.y < yPos + pieceSize);
        }
    }//PuzzlePiece
    //==================================================================================
    /**
     * This class loads graphics, handles FSM and puzzle navigation
     */
    private class PuzzleScreen extends Screen {

        //==================================================================================
        public PuzzleScreen(Game game) {
            super(game);
        }//constructor
        //==================================================================================
        /**
         * Game runtime - Ready, Running, and GameOver states
         * @param deltaTime
         */
        @Override
        public void update(float deltaTime) {
            List<Input.TouchEvent> touchEvents = game.getInput().getTouchEvents();
            List<Input.KeyEvent> keyEvents = game.getInput().getKeyEvents();
            // Navigation runs before the state handlers and may finish the activity. GameOver has
            // no branch here, so only navigation touches act in that state.
            updateNavigation(touchEvents);
            if (state == GameState.Ready)
                updateReady(touchEvents);
            else if (state == GameState.Running)
                updateRunning(touchEvents, deltaTime);
        }//update
        //==================================================================================
        /**
         * Start the timed puzzle when the image is touched
         * @param touchEvents
         */
        private void updateReady(List<Input.TouchEvent> touchEvents) {
            if (touchEvents.size() > 0) {
                Input.TouchEvent event = touchEvents.get(0);
                // touch down
                if (event.type == Input.TouchEvent.TOUCH_DOWN) {
                    // Any touch down inside the 1164 px image square starts the timed round.
                    if (inBounds(event, XPOS_PUZZLE, YPOS_PUZZLE, IMAGESIZE, IMAGESIZE)) {
                        state = GameState.Running;
                        shuffle.play(1);
                    }
                }
            }

        }//ready
        //==================================================================================
        /**
         * Run state - puzzle operation
         * Navigation bounds follow the complete image bounds
         * @param touchEvents
         * @param deltaTime
         */
        private void updateRunning(List<Input.TouchEvent> touchEvents, float deltaTime) {
            int len = touchEvents.size();
            for (int i = 0; i < len; i++) {

                Input.TouchEvent event = touchEvents.get(i);
                // A touch outside the image cancels the drag without a swap. Pieces keep their
                // slots because only a release inside the image moves them.
                if (inBounds(event, XPOS_PUZZLE, YPOS_PUZZLE, IMAGESIZE, IMAGESIZE))
                    handlePuzzleTouchEvent(event);
                else {
                    activePiece = null;
                    swapPiece = null;
                }
            }

            // Animate timer arrow
            arrowY += ARROW_INCREMENT * deltaTime;
            // Clamped so the arrow stops at the bottom edge instead of running off screen.
            if (arrowY >= g.getHeight()) {
                arrowY = g.getHeight();
            }
        }//updateRunning
        //==================================================================================
        /**
         * Handle post puzzle game over touch events
         * @param touchEvents
         */
        private void updateGameOver(List<Input.TouchEvent> touchEvents) {
            int len = touchEvents.size();
            for (int i = 0; i < len; i++) {
                Input.TouchEvent event = touchEvents.get(i);
                // touch down
                if (event.type == Input.TouchEvent.TOUCH_DOWN) {
                    if (inBounds(event, 20, 20, home.getWidth(), home.getHeight())) {
                        Intent intent = new Intent((AndroidGame) game, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    if (inBounds(event, 20, 400 - restart.getHeight() / 2, restart.getWidth(), restart.getHeight())) {
                        restartPuzzle();
                    }
                    if (inBounds(event, 20, 540, newPuzzle.getWidth(), newPuzzle.getHeight())) {
                        finish();
                    }
                }
            }
        }//updateGameOver
        //==================================================================================
        /**
         * Navigation buttons.
         * Restart puzzle, close to pick a new puzzle, or return to MainActivity
         * @param touchEvents
         */
        private void updateNavigation(List<Input.TouchEvent> touchEvents) {
            int len = touchEvents.size();
            for (int i = 0; i < len; i++) {
                Input.TouchEvent event = touchEvents.get(i);
                // touch down
                if (event.type == Input.TouchEvent.TOUCH_DOWN) {
                    // CLEAR_TOP brings an existing MainActivity forward and removes the activities
                    // above it.
                    if (inBounds(event, XPOS_ICONS, YPOS_HOME, home.getWidth(), home.getHeight())) {
                        Intent intent = new Intent((AndroidGame) game, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        // Returns so no further events in this batch are handled once the activity
                        // is finishing.
                        return;
                    }
                    // This hit box must match where drawGameOverUI draws the restart button,
                    // centred on (1740, 180). It only responds in GameOver.
                    if (inBounds(event, 1740 - restart.getWidth() / 2,
                            180 - restart.getHeight() / 2, restart.getWidth(), restart.getHeight())
                            && state == GameState.GameOver) {
                        restartPuzzle();
                        return;
                    }
                    if (inBounds(event, XPOS_ICONS, YPOS_NEW_PUZZLE, newPuzzle.getWidth(), newPuzzle.getHeight())) {
                        finish();
                        return;
                    }
                }
            }
        }//updateNavigation
        //==================================================================================
        /**
         * Handle puzzle piece touch events and gestures.
         * Use the activePiece reference to track the active
         * puzzle piece throughout the event sequence.
         *
         * Touch down initiates the event sequence as well as detecting activePiece,
         * drag refines the activePiece position, while detecting a swapPiece position.
         * While outside active piece position, swapPiece position is active and not null,
         * it's location will update with the active and drawing loops, otherwise the swapPiece is null.
         * Touch up swaps the active and swap pieces, exchanging places and referenced coordinates.
         * The swapPiece and activePiece references are then nulled
         * to allow for future use.
         *
         * @param event is the device touch event, up, down, move, etc.
         *
         */
        private void handlePuzzleTouchEvent(Input.TouchEvent event) {
            // 1.) Gather touch event (touch down), initiate piece
            if (event.type == Input.TouchEvent.TOUCH_DOWN) {
                click.play(1);
                for (PuzzlePiece piece : pixmapList) {
                    if (piece.inPieceBounds(event)) {
                        activePiece = piece;
                        // Centres the piece under the finger. With a 388 px piece, a touch at
                        // (600, 200) draws it at (406, 6).
                        activePiece.xDrag = event.x - pieceSize / 2;
                        activePiece.yDrag = event.y - pieceSize / 2;
                        return;
                    }
                }
            }
            // 2.) Keep-Set activePiece reference (drag)
            // 3.) Set the swapPiece reference (only one at a time)
            if (event.type == Input.TouchEvent.TOUCH_DRAGGED && activePiece != null) {
                activePiece.xDrag = event.x - pieceSize / 2;
                activePiece.yDrag = event.y - pieceSize / 2;
                // xPos/yPos do not change during a drag, so this tests whether the finger is still
                // over the piece's own slot; there it has no swap target.
                if (activePiece.inPieceBounds(event)) {
                    swapPiece = null;
                    return;
                }
                // Keeps the current swap target while the finger stays over its slot, so the
                // preview does not flicker during small moves.
                if (swapPiece != null) {
                    if (swapPiece.inPieceBounds(event)){
                        return;
                    }
                    else
                        swapPiece = null;
                }
                for (PuzzlePiece piece : pixmapList) {
                    // The ternary resets swapPiece to null for every piece not under the finger,
                    // so after a full scan it is null unless some piece contains the touch.
                    swapPiece = piece.inPieceBounds(event) ? piece : null;
                    if (swapPiece != null){
                        // The swap candidate is previewed in the active piece's slot, which is
                        // where it will land if the finger is lifted here.
                        swapPiece.xDrag = activePiece.xPos;
                        swapPiece.yDrag = activePiece.yPos;
                        return;
                    }
                }
            }
            // 4.) release event (finger up), swap pieces, set references
            if (event.type == Input.TouchEvent.TOUCH_UP){
                if (swapPiece != null){
                    // The list entries are swapped as well as the coordinates so that list order
                    // keeps matching board slots, which isPuzzleComplete relies on. The active
                    // piece takes the swap piece's slot before that slot is overwritten, and the
                    // swap piece takes its xDrag/yDrag, which still hold the active piece's old
                    // slot from the drag step.
                    Collections.swap(pixmapList, pixmapList.indexOf(activePiece), pixmapList.indexOf(swapPiece));
                    activePiece.xPos = swapPiece.xPos;
                    activePiece.yPos = swapPiece.yPos;
                    swapPiece.xPos = swapPiece.xDrag;
                    swapPiece.yPos = swapPiece.yDrag;
                }
                // Both references are always cleared on release, even with no swap, so an
                // unswapped piece is drawn back at its unchanged xPos/yPos.
                swapPiece = null;
                activePiece = null;

                // Test for game over
                if (isPuzzleComplete()){
                    puzzle_complete.play(1);
                    state = GameState.GameOver;
                }
            }
        }//handlePuzzleTouchEvent
        //==================================================================================
        /**
         * Draw correct graphics depending on FSM state
         * @param deltaTime
         */
        @Override
        public void present(float deltaTime) {
            // Common scene
            g.drawPixmap(background, 0, 0);
            g.drawPixmap(home, XPOS_ICONS, YPOS_HOME);
            g.drawPixmap(newPuzzle, XPOS_NEW_PUZZLE, YPOS_NEW_PUZZLE);
            if (state == GameState.Ready)
                drawReadyUI();
            if (state == GameState.Running)
                drawRunningUI();
            if (state == GameState.GameOver)
                drawGameOverUI();

        }//present
        //==================================================================================
        /**
         * Ceremony-less waiting screen
         */
        private void drawReadyUI() {
            // Draw images dimmed to improve puzzle display
            g.drawRect(XPOS_PUZZLE_BACKGROUND, 0, g.getHeight(), g.getHeight(), Color.WHITE);
            g.drawPixmap(image, XPOS_PUZZLE, YPOS_PUZZLE);
            g.drawRect(XPOS_PUZZLE_BACKGROUND, 0, g.getHeight(), g.getHeight(), DIMMER);
            g.drawPixmap(timeCheetah, XPOS_TIMER_IMAGES, YPOS_CHEETAH);
            g.drawPixmap(timeRabbit, XPOS_TIMER_IMAGES, YPOS_RABBIT);
            g.drawPixmap(timeSquirrel, XPOS_TIMER_IMAGES, YPOS_SQUIRREL);
            g.drawPixmap(timeButterfly, XPOS_TIMER_IMAGES, YPOS_BUTTERFLY);
            g.drawPixmap(timeTurtle, XPOS_TIMER_IMAGES, YPOS_TURTLE);
            // Dims the whole 240 px timer column while waiting to start.
            g.drawRect(XPOS_TIMER_IMAGES, 0, TIMER_IMAGES_SIZE, g.getHeight(), DIMMER);
            g.drawPixmap(puzzle_start, (g.getWidth() - puzzle_start.getWidth()) / 2,
                    (g.getHeight() - puzzle_start.getHeight()) / 2);        }// ready drawing commands
        //==================================================================================
        /**
         * Main puzzle graphics for movable puzzle pieces, timer animation,
         * icons, and dimmed background
         */
        private void drawRunningUI() {
            g.drawPixmap(timeCheetah, XPOS_TIMER_IMAGES, YPOS_CHEETAH);
            g.drawPixmap(timeRabbit, XPOS_TIMER_IMAGES, YPOS_RABBIT);
            g.drawPixmap(timeSquirrel, XPOS_TIMER_IMAGES, YPOS_SQUIRREL);
            g.drawPixmap(timeButterfly, XPOS_TIMER_IMAGES, YPOS_BUTTERFLY);
            g.drawPixmap(timeTurtle, XPOS_TIMER_IMAGES, YPOS_TURTLE);
            g.drawRect(XPOS_PUZZLE_BACKGROUND, 0, g.getHeight(), g.getHeight(), Color.RED);

            // draw each unselected piece
            for (PuzzlePiece piece : pixmapList) {
                // The active and swap pieces are skipped here so they are drawn once, afterwards,
                // on top of the board.
                if (piece != activePiece && piece != swapPiece)
                    g.drawPixmap(piece.pieceImage, piece.xPos, piece.yPos);
            }
            // Draw swap piece first
            if (swapPiece != null) {
                g.drawPixmap(swapPiece.pieceImage, swapPiece.xDrag, swapPiece.yDrag);
            }

            // draw active piece over top
            if (activePiece != null) {
                g.drawPixmap(activePiece.pieceImage, activePiece.xDrag, activePiece.yDrag);
            }

            // Draw timer arrow, then dim every timer image except the current one
            g.drawPixmap(timeArrow, XPOS_TIMER_IMAGES - timeArrow.getWidth(), arrowY - timeArrow.getHeight() / 2);
            // Each band is TIMER_IMAGES_SIZE tall, and every branch leaves only the band under the
            // arrow undimmed. In the second branch, the rectangle from 480 is 720 tall and reaches
            // 1200.
            if (arrowY < TIMER_IMAGES_SIZE) {
                g.drawRect(XPOS_TIMER_IMAGES, TIMER_IMAGES_SIZE, TIMER_IMAGES_SIZE, g.getHeight() - TIMER_IMAGES_SIZE, DIMMER);
            } else if (arrowY > TIMER_IMAGES_SIZE && arrowY < TIMER_IMAGES_SIZE * 2) {
                g.drawRect(XPOS_TIMER_IMAGES, 0, TIMER_IMAGES_SIZE, TIMER_IMAGES_SIZE, DIMMER);
                g.drawRect(XPOS_TIMER_IMAGES, TIMER_IMAGES_SIZE * 2, TIMER_IMAGES_SIZE, TIMER_IMAGES_SIZE * 3, DIMMER);
            } else if (arrowY > TIMER_IMAGES_SIZE * 2 && arrowY < TIMER_IMAGES_SIZE * 3) {
                g.drawRect(XPOS_TIMER_IMAGES, 0, TIMER_IMAGES_SIZE, TIMER_IMAGES_SIZE * 2, DIMMER);
                g.drawRect(XPOS_TIMER_IMAGES, TIMER_IMAGES_SIZE * 3, TIMER_IMAGES_SIZE, TIMER_IMAGES_SIZE * 2, DIMMER);
            } else if (arrowY > TIMER_IMAGES_SIZE * 3 && arrowY < TIMER_IMAGES_SIZE * 4) {
                g.drawRect(XPOS_TIMER_IMAGES, 0, TIMER_IMAGES_SIZE, TIMER_IMAGES_SIZE * 3, DIMMER);
                g.drawRect(XPOS_TIMER_IMAGES, TIMER_IMAGES_SIZE * 4, TIMER_IMAGES_SIZE, TIMER_IMAGES_SIZE, DIMMER);
            } else if (arrowY > TIMER_IMAGES_SIZE * 4) {
                g.drawRect(XPOS_TIMER_IMAGES, 0, TIMER_IMAGES_SIZE, TIMER_IMAGES_SIZE * 4, DIMMER);
            }
        }// draw running commands
        //==================================================================================
        /**
         * The completed image is shown with the restart button and a
         * trophy box holding the timer image for the elapsed time
         */
        private void drawGameOverUI() {
            g.drawRect(XPOS_PUZZLE_BACKGROUND, 0, g.getHeight(), g.getHeight(), Color.WHITE);
            g.drawPixmap(restart, 1740 - restart.getWidth() / 2, 180 - restart.getHeight() / 2);
            g.drawPixmap(image, XPOS_PUZZLE, YPOS_PUZZLE);

            g.drawRect(1560, 840, 360, 360, DIMMER);            // Slightly larger
            g.drawRect(1610, 890, 260, 260, Color.WHITE);       // slightly smaller

            // Uses >= on the lower bounds, so every arrowY maps to exactly one animal. arrowY no
            // longer changes here because the timer advances only in the Running state.
            if (arrowY < TIMER_IMAGES_SIZE) {
                g.drawPixmap(timeCheetah, XPOS_TROPHY, YPOS_TROPHY);
            }
            if (arrowY >= TIMER_IMAGES_SIZE && arrowY < TIMER_IMAGES_SIZE * 2) {
                g.drawPixmap(timeRabbit, XPOS_TROPHY, YPOS_TROPHY);
            }
            if (arrowY >= TIMER_IMAGES_SIZE * 2 && arrowY < TIMER_IMAGES_SIZE * 3) {
                g.drawPixmap(timeSquirrel, XPOS_TROPHY, YPOS_TROPHY);
            }
            if (arrowY >= TIMER_IMAGES_SIZE * 3 && arrowY < TIMER_IMAGES_SIZE * 4) {
                g.drawPixmap(timeButterfly, XPOS_TROPHY, YPOS_TROPHY);
            }
            if (arrowY >= TIMER_IMAGES_SIZE * 4) {
                g.drawPixmap(timeTurtle, XPOS_TROPHY, YPOS_TROPHY);
            }
        }// gameOver screen updates
        //==================================================================================
        @Override
        public void pause() {
        }

        @Override
        public void resume() {
        }

        @Override
        public void dispose() {
        }
    }// PuzzleScreen

    //==================================================================================
    /**
     *  Helpers
     *  -fullscreen hides navigation bar
     */
    private boolean inBounds(Input.TouchEvent event, int x, int y, int width,
                             int height) {
        // Both ends are excluded. For x = 0 and width 100, only event.x from 1 to 98 counts as
        // inside.
        return (event.x > x && event.x < x + width - 1 && event.y > y && event.y < y
                + height - 1);
    }//inBounds
    //==================================================================================
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        View decorView = getWindow().getDecorView();
        if (hasFocus) {
            // Reapplied on every focus gain so the system bars are hidden again after focus
            // returns.
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }//windowFocusChanged
    //==================================================================================
    @Override
    public boolean isForcedSingleTouchGame() {
        // One pointer at a time keeps the down, drag and up sequence tied to a single active
        // piece.
        return true;
    }
    //==================================================================================
}// Puzzle
