/*
 * Runs a fishing game on a 208 by 208 canvas as one state machine keyed by gameState, driven by a
 * single background thread. Each tick, run calls repaintNow, whose serviceRepaints makes paint
 * execute the frame synchronously. In paint, resources are loaded if stateChanged is set, the raw
 * key bit from the key callbacks becomes a per-frame press, one switch draws the current state,
 * and a second switch reads input and picks the next state. Between ticks run busy-waits until 80
 * ms have passed and charges the elapsed time to timeLeft. Image slots, rect tables, key fields
 * and screenGraphics are static and shared by every state.
 */
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameCanvas extends Canvas implements Runnable {

    public static boolean firstPaint = true;
    /**
     * Keeps the run loop going; main menu entry 5 clears it, after which run leaves its loop at
     * the end of that tick and calls destroyApp.
     */
    public boolean running = true;
    public boolean paused;
    /**
     * Set for the length of a paint call so that a second paint arriving meanwhile returns at once
     * instead of running the frame logic twice.
     */
    public boolean painting = false;
    /**
     * Key bit most recently reported by keyPressed or keyRepeated through mapKey. It is assigned,
     * not combined, so it holds at most one key and a new press replaces the previous one.
     */
    public static int keyDown;
    /**
     * Bits of keys released before paint had seen them down. When this is nonzero, paint clears
     * keyDown after using it, so a tap shorter than one tick still counts as one press.
     */
    public static int keysReleased;
    /**
     * keyDown as it was at the previous frame; the base for edge detection and the held-keys
     * argument given to the level and the turret.
     */
    public static int lastKeys;
    /**
     * Keys that went down since the previous frame, ~lastKeys & keyDown. For example keyDown 32
     * with lastKeys 0 gives 32 on the first frame and 0 on the next while the key stays held. Most
     * checks compare it with ==, so they match one key at a time.
     */
    public static int keysPressed;
    /**
     * Ticks left during which keyPressed and keyRepeated are ignored; run lowers it by one per
     * tick and lockInput sets it.
     */
    public static int inputLock;
    /**
     * Current screen. Values of 100 and above mark a hidden canvas, since hideNotify adds 100; it
     * starts at -4, the logo.
     */
    public static int gameState = -4;
    /**
     * Graphics of the paint call in progress, used by the static drawRegion. It is null outside
     * paint, so drawRegion may only run during a frame.
     */
    public static Graphics screenGraphics;
    public Font font = Font.getDefaultFont();
    /**
     * Milliseconds the last tick took; never below GAME_TICK_MS because of the busy-wait in run.
     */
    public long frameTime;
    /**
     * Ticks counted by run, reset on a new game; drawShop uses it to wiggle the arrows (frameCount
     * % 3) and pulse the highlight.
     */
    public static long frameCount;

    public FishLevel game;

    /**
     * Points carried across levels; shop purchases are paid from it and the bonus round adds to
     * it.
     */
    public static int score = 0;
    /**
     * Asks paint to call loadResources at the start of the next frame. Transitions that leave it
     * false keep the current images and level, which is how pausing and resuming keep a level
     * intact.
     */
    public boolean stateChanged;
    /**
     * Milliseconds remaining on the current timed screen; run subtracts the real duration of each
     * tick.
     */
    public int timeLeft;
    /**
     * Level number, starting at 1. When leaving the shop, mission % 6 == 0 picks the path through
     * states 80 to 82, so missions 6, 12 and 18 take it.
     */
    public int mission;

    /**
     * Size handed to Turret in the upgrade rounds; endLevel copies it from the turret's level, and
     * a won size round raises it by one.
     */
    public static int sizeLevel;
    /**
     * Turret step used in the upgrade rounds; a won speed round raises it by one.
     */
    public int speedLevel = 3;

    /**
     * Paged text for the help screens, the bonus notice and the shop description; textIndex is the
     * 1-based page to draw.
     */
    public TextPager textBox = new TextPager(font.getHeight(), 0);
    public int textIndex;

    /**
     * Eight image slots reused by every state. loadResources empties them all and each state fills
     * the ones it draws from, so what a slot holds depends on gameState.
     */
    public static Image[] images;

    /**
     * One-time purchases for the current shop visit, cleared each time the shop loads. Shop items
     * 0, 1, 2 and 3 set slots 0, 3, 1 and 2.
     */
    public boolean[] itemBought = new boolean[4];
    /**
     * Four slots for the repeatable shop items: 0 means free, item 4 writes 2 and item 6 writes 1
     * into the first free slot.
     */
    public int[] itemState = new int[4];
    /**
     * Source rectangles, each row srcX, srcY, width, height, read by loadRects. Each of these
     * fields is reloaded per state and may hold a different numbered table in different states;
     * hudRects, for example, is table 2 in the shop and table 3 in the turret rounds.
     */
    public static short[][] shipRects;
    public static short[][] itemRects;
    public static short[][] numberRects;
    public static short[][] menuRects;
    public static short[][] hudRects;
    /**
     * Band image for the slide transitions, loaded once in the constructor; loadResources does not
     * clear it because it only empties the slot arrays.
     */
    public Image image;
    /**
     * Offset of the slide transitions: slideIn adds 16 per frame and slideOut takes 16 away.
     */
    public int scrollX = 0;
    public Random random = new Random();
    /**
     * Shared scratch value: loop index in most drawing code and the step number of the loading
     * states 9 and 81. Drawing helpers also loop on it, so its value only carries over between
     * frames while a loading state runs.
     */
    public int counter;
    /**
     * Another shared scratch value: flicker phase on the title, catch target in states 32 and 33,
     * key bit index in state 14 and busy-hole count in updateFish.
     */
    public int blink;
    /**
     * Shift of the cloud strip, kept between 0 and 79.
     */
    public int cloudScroll;
    /**
     * Positions that drive the moving ships on the title, menu and level screens.
     */
    public int titleX;
    public int titleY;
    /**
     * hudRects row of the icon for each shop item index 0 to 6.
     */
    public int[] spriteIds;
    /**
     * Prices by shop item index; the values set in the constructor are replaced by random ones
     * each time the shop loads.
     */
    public int[] prices;
    /**
     * Shop scroll position and cursor column (1 to 3). The selected item is shopPage - 2 +
     * shopCursor; for example page 1 and cursor 1 give item 0.
     */
    public int shopPage;
    public int shopCursor;
    /**
     * Shop row: 0 items, 1 description, 2 next mission; menuSize is the row count used for
     * wrapping.
     */
    public int menuRow;
    public int menuSize;
    /**
     * Frame animation loaded from a sheet: the title fish, or the fish sheet of state 14.
     */
    private FrameAnimation animation;
    /**
     * Main menu cursor over mainSize rows.
     */
    public int mainIndex;
    public int mainSize;
    /**
     * Per hole of the bonus round: 0 means empty, 1 to 10 is the age in ticks of the fish showing
     * there.
     */
    public int[] fishTimers;
    /**
     * Fish kind per hole, 0 to 3; kind 3 scores 100 when hit, the others 20.
     */
    public int[] fishTypes;
    /**
     * Moving targets of the turret rounds, built by loadResources.
     */
    public Vector sliders;
    /**
     * Targets caught in the current turret round.
     */
    public int catchCount;
    public int optionIndex;
    public int optionSize;
    /**
     * Allows one upgrade purchase per shop visit. It is set at the end of each level and on
     * leaving the game-over screen, and cleared when the upgrade is bought.
     */
    public boolean purchaseAllowed;
    public int upgradeIndex;
    public int upgradeSize;
    /**
     * Points won in the bonus round, added to score when it ends.
     */
    private int bonusScore;
    private int continueIndex;
    private int continueSize;
    /**
     * Stops run from charging time to timeLeft while a pause menu shows.
     */
    private boolean timerFrozen;
    /**
     * One player for the looping tune, shared by all states; it stays null if creation failed.
     */
    public static Player music;
    /**
     * Whether the tune should play; main menu entry 1 toggles it and updateMusic applies it.
     */
    public static boolean musicOn;
    /**
     * Row of the on or off label drawn beside the music entry: 0 when on, 1 when off.
     */
    public static int musicRow;
    /**
     * True when the raw key code last mapped was KEY_NUM5. run clears it after every frame, so it
     * only counts in the frame after the press; leaving the hidden state needs it.
     */
    public boolean returnKey;
    public static Image[] maskImages;
    public static short[][] fishRects;
    public static short[][] maskRects;
    public static short[][] glowRects;

    private static final int GAME_TICK_MS = 80;

    /**
     * Runs one whole tick of the game. It is called through repaintNow on the run thread, so
     * loading, key edges, drawing and the transition switch happen in that order on one frame
     * boundary.
     */
    public final void paint(Graphics g) {
        if (firstPaint) {
            firstPaint = false;
        }

        // Loading comes first so the draw switch below already sees the images and rect tables of
        // a state chosen on the previous frame; loadResources clears stateChanged.
        if (stateChanged) {
            loadResources();
        }

        if (painting) {
            return;
        }

        painting = true;
        // The edge is computed once per frame; every later check in this frame reads keysPressed,
        // and lockInput may clear it midway.
        keysPressed = ~lastKeys & keyDown;
        lastKeys = keyDown;
        // drawRegion draws through this field; it is set back to null at the end of the frame.
        screenGraphics = g;
        screenGraphics.setFont(font);
        // Two switches over the same state: the first draws, the second reads keysPressed and may
        // move gameState. A state picked by the second takes effect on the next frame.
        if (gameState < 100) {
            switch (gameState) {
            // Logo, drawn from the image loaded for state -4; the second switch leaves this state
            // after one frame.
            case -4:
                g.setColor(16777215);
                g.fillRect(0, 0, 208, 208);
                g.setClip(0, 0, 208, 208);
                g.setColor(259293);
                drawRegion(images[6], 0, 0, 100, 38, 54, 85, 0);
                break;
            // Blocks paint, and with it the run thread waiting in serviceRepaints, for 2 s before
            // the title.
            case -1:
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            // Title. The background is ten 23-pixel strips, 230 pixels, enough to cover the
            // 208-pixel width.
            case 0:
                g.setClip(0, 0, 208, 208);

                for (counter = 0; counter < 10; ++counter) {
                    drawRegion(images[0], 0, 0, 23, 208, counter * 23, 0, 0);
                }

                animation.draw(114, 155, g);
                // Advances the frames of the cached sheets once per title frame.
                ImageCache.advanceSheets();

                // Four cloud copies at 80-pixel spacing start one spacing left of the screen;
                // because cloudScroll stays below 80, a copy always reaches the left edge.
                for (counter = -1; counter < 3; ++counter) {
                    drawRegion(images[2], 0, 0, images[2].getWidth(), images[2].getHeight(), counter * 80 + cloudScroll, 161, 0);
                }

                ++cloudScroll;
                cloudScroll %= 80;
                // The second and third ships follow titleY, which wraps at 268, so their x runs
                // from -60 at titleY 0 to 207 at titleY 267. The first ship starts its own width
                // plus 5 pixels left of the screen.
                drawRegion(images[1], shipRects[12][0], shipRects[12][1], shipRects[12][2], shipRects[12][3], titleX - 5 - shipRects[12][2], 104, 0);
                drawRegion(images[1], shipRects[12][0], shipRects[12][1], shipRects[12][2], shipRects[12][3], titleY - 60, 74, 0);
                drawRegion(images[1], shipRects[11][0], shipRects[11][1], shipRects[11][2], shipRects[11][3], titleY - 60 + 19, 89, 0);
                // titleX rises by two per frame with a wrap at 208 plus the ship width, so the
                // ship is past the right edge before it comes back.
                ++titleX;
                titleX %= 208 + shipRects[12][2];
                ++titleX;
                ++titleY;
                titleY %= 268;
                drawRegion(images[3], 0, 0, 159, 49, 24, 25, 0);
                drawRegion(images[5], 0, 0, 132, 9, 38, 198, 0);
                g.setClip(0, 0, 208, 208);
                g.setColor(16597634);
                // blink counts 0 to 13 and the prompt shows while it is below 7: seven frames on,
                // seven off, about 0.56 s each at 80 ms a tick.
                ++blink;
                blink %= 14;
                if (blink < 7) {
                    g.drawString("press any key", 104, 176, Graphics.HCENTER | Graphics.TOP);
                }
                break;
            // Main menu. The same moving scene as the title, drawn from the slot layout loaded for
            // state 1, then the six labels and the cursor.
            case 1:
                g.setClip(0, 0, 208, 208);

                for (counter = 0; counter < 10; ++counter) {
                    drawRegion(images[0], 0, 0, 23, 208, counter * 23, 0, 0);
                }

                for (counter = -1; counter < 3; ++counter) {
                    drawRegion(images[5], 0, 0, 80, 47, counter * 80 + cloudScroll, 161, 0);
                }

                ++cloudScroll;
                cloudScroll %= 80;
                drawRegion(images[6], shipRects[12][0], shipRects[12][1], shipRects[12][2], shipRects[12][3], titleX - 5 - shipRects[12][2], 104, 0);
                drawRegion(images[6], shipRects[12][0], shipRects[12][1], shipRects[12][2], shipRects[12][3], titleY - 60, 74, 0);
                drawRegion(images[6], shipRects[11][0], shipRects[11][1], shipRects[11][2], shipRects[11][3], titleY - 60 + 19, 89, 0);
                ++titleX;
                titleX %= 208 + shipRects[12][2];
                ++titleX;
                ++titleY;
                titleY %= 268;
                drawRegion(images[4], 0, 0, 159, 49, 24, 25, 0);
                game.drawFrame(maskImages[3], maskRects, false, images[3], hudRects, 4, 148, 112, 30, 78);

                counter = 0;
                // Row 0 is drawn at y 88, then the music row at y 100 with its label taken from
                // source y 102.
                drawRegion(images[1], 0, counter * 17, 46, 16, 76, 88 + counter * 16, 0);

                drawRegion(images[1], 0, 102, 46, 16, 76, 100, 0);
                if (musicOn) {
                    musicRow = 0;
                } else {
                    musicRow = 1;
                }

                // The on or off label comes from source y 119 or 136, one 17-pixel row apart,
                // picked by musicRow.
                drawRegion(images[1], 0, 119 + musicRow * 17, 46, 16, 106, 100, 0);

                // Rows 2 to 5 take source rows 1 to 4 (y 17 to 68) and sit at y 120, 136, 152 and
                // 168.
                for (counter = 2; counter < 6; ++counter) {
                    drawRegion(images[1], 0, (counter - 1) * 17, 46, 16, 76, 88 + counter * 16, 0);
                }

                counter = 5;
                // Cursor icon at y 82 plus 16 per row, for example 130 for row 3.
                drawRegion(images[2], 0, 0, 24, 24, 50, 82 + mainIndex * 16, 0);
                break;
            // Slide-in before a level; the second switch moves on once scrollX passes 208.
            case 8:
                slideIn(image);
                break;
            // Level loading, one step per frame counted in counter, which slideIn left at 0. Step
            // 1 loads sheets and tables, step 2 creates and initialises the level and shows its
            // target, step 3 prepares it and fetches the fish images; other steps before 10 draw
            // nothing. Step 10 redraws the target and steps back, so counter rests at 9 until a
            // key moves it to 11.
            case 9:
                ++counter;
                switch (counter) {
                case 1:
                    images[0] = loadImage("/bk.png");
                    images[1] = loadImage("/ship.png");
                    maskImages[1] = loadImage("/shipz.png");
                    images[3] = loadImage("/daoju.png");
                    shipRects = loadRects(0);
                    itemRects = loadRects(4);
                    fishRects = loadRects(6);
                    numberRects = loadRects(3);
                    hudRects = loadRects(2);
                    maskRects = loadRects(7);
                    menuRects = loadRects(5);
                    break;
                case 2:
                    game = new FishLevel(this, mission);
                    game.initLevel();
                    g.setColor(10493);
                    g.setClip(0, 0, 208, 208);
                    g.drawString("Mission " + mission, 104, 79, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("Score: " + game.targetScore + " Points", 104, 104, Graphics.HCENTER | Graphics.TOP);
                    break;
                case 3:
                    game.prepare();
                    game.initDrops();
                    images[2] = ImageCache.getImage("/BIGfish.png");
                    maskImages[2] = ImageCache.getImage("/BIGfishz.png");
                    images[4] = ImageCache.getImage("/BIGfish2.png");
                    maskImages[4] = ImageCache.getImage("/BIGfish2z.png");
                    images[5] = loadImage("/daoju2.png");
                    maskImages[5] = loadImage("/daoju2z.png");
                    g.setColor(10493);
                    g.setClip(0, 0, 208, 208);
                    g.drawString("Mission " + mission, 104, 79, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("Score: " + game.targetScore + " Points", 104, 104, Graphics.HCENTER | Graphics.TOP);
                    break;
                case 10:
                    g.setColor(10493);
                    g.setClip(0, 0, 208, 208);
                    g.drawString("Mission " + mission, 104, 79, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("Score: " + game.targetScore + " Points", 104, 104, Graphics.HCENTER | Graphics.TOP);
                    --counter;
                    break;
                // Step 14 slides the band image away over the level. The decrement holds counter
                // at 13 until slideOut pushes scrollX below 0 and adds one, leaving 14, which the
                // second switch takes as done; from scrollX 224 that takes 15 frames. timeLeft is
                // reset every frame so the 60 s only start when play begins.
                case 14:
                    drawRegion(images[0], 0, 0, 208, 208, 0, 0, 0);
                    timeLeft = 60000;
                    drawRegion(images[1], shipRects[12][0], shipRects[12][1], shipRects[12][2], shipRects[12][3], -15 + titleX, 0, 0);
                    drawRegion(images[1], shipRects[12][0], shipRects[12][1], shipRects[12][2], shipRects[12][3], -35 + titleY, 10, 0);
                    drawRegion(images[1], shipRects[11][0], shipRects[11][1], shipRects[11][2], shipRects[11][3], -35 + titleY + 19, 25, 0);
                    ++titleX;
                    titleX %= 208 + shipRects[12][2];
                    ++titleX;
                    ++titleY;
                    titleY %= 268;
                    game.drawWorld();
                    slideOut(image);
                    --counter;
                }
                break;
            // Play: background and ships, then the level draws itself and applies this frame's
            // presses and the held keys.
            case 10:
                g.setColor(16777215);
                g.setClip(0, 0, 208, 208);
                drawRegion(images[0], 0, 0, 208, 208, 0, 0, 0);
                drawRegion(images[1], shipRects[12][0], shipRects[12][1], shipRects[12][2], shipRects[12][3], -15 + titleX, 0, 0);
                drawRegion(images[1], shipRects[12][0], shipRects[12][1], shipRects[12][2], shipRects[12][3], -35 + titleY, 10, 0);
                drawRegion(images[1], shipRects[11][0], shipRects[11][1], shipRects[11][2], shipRects[11][3], -35 + titleY + 19, 25, 0);
                ++titleX;
                titleX %= 208 + shipRects[12][2];
                ++titleX;
                ++titleY;
                titleY %= 268;
                game.drawWorld();
                game.update(keysPressed, lastKeys);
                break;
            // Game-over picture over the background.
            case 11:
                drawRegion(images[0], 0, 0, 208, 208, 0, 0, 0);
                drawRegion(images[1], 0, 0, 83, 59, 62, 74, 0);
                break;
            // Victory panel over a frame drawn by the level from the images loaded for state 12.
            case 12:
                g.setClip(0, 0, 208, 208);
                game.drawFrame(maskImages[1], maskRects, false, images[1], hudRects, 4, 120, 60, 44, 74);
                g.setClip(0, 0, 208, 208);
                g.setColor(12975101);
                g.fillRect(47, 78, 117, 56);
                g.setClip(0, 0, 208, 208);
                g.setColor(10493);
                g.drawString("Victory!", 104, 89, Graphics.HCENTER | Graphics.TOP);
                break;
            case 13:
                drawShop(g);
                break;
            // Bonus round: holes and fish are drawn, fish are spawned and aged, then the remaining
            // time and the points won are shown.
            case 14:
                drawFishField();
                updateFish();
                game.drawNumber(timeLeft, 104, 10, images[3], numberRects, 7, 2);
                game.drawNumber(bonusScore, 5, 10, images[3], numberRects, 7, 5);
                break;
            // Turret round: draw the turret, its shooter and the line between them, advance the
            // shot, then move, collision-test and draw each target.
            case 15:
                drawRegion(images[0], 0, 0, 208, 208, 0, 0, 0);
                game.turret.draw(images[1], shipRects);
                game.turret.shooter.draw(images[1], shipRects);
                game.drawLine(game.turret.x, game.turret.shooter.x, game.turret.y, game.turret.shooter.y);
                game.turret.updateShot(game);

                for (counter = 0; counter < sliders.size(); ++counter) {
                    ((Slider) sliders.elementAt(counter)).update();
                    game.turret.shooter.collideSlider((Slider) sliders.elementAt(counter));
                    ((Slider) sliders.elementAt(counter)).draw(images[2]);
                }

                // Targets whose y is above the turret's count as caught. The counter-- after a
                // removal makes the loop look again at the index the next element slid into;
                // without it, the second of two caught targets in a row would be skipped.
                for (counter = 0; counter < sliders.size(); ++counter) {
                    if (((Slider) sliders.elementAt(counter)).y < game.turret.y) {
                        sliders.removeElementAt(counter--);
                        ++catchCount;
                    }
                }

                game.drawNumber(timeLeft, 104, 5, images[3], hudRects, 7, 2);
                drawScore();
                break;
            case 21:
                // Options list: four labels 30 pixels apart from y 50, with the cursor 8 pixels
                // above the selected one.
                for (counter = 0; counter < 10; ++counter) {
                    drawRegion(images[0], 0, 0, 23, 208, counter * 23, 0, 0);
                }

                g.setClip(0, 0, 208, 208);
                g.setColor(16597634);
                g.drawString("Introduction", 50, 50, Graphics.LEFT | Graphics.TOP);
                g.drawString("Operation", 50, 80, Graphics.LEFT | Graphics.TOP);
                g.drawString("Guidence", 50, 110, Graphics.LEFT | Graphics.TOP);
                g.drawString("Cancel", 50, 140, Graphics.LEFT | Graphics.TOP);
                drawRegion(images[1], 0, 0, 24, 24, 20, optionIndex * 30 + 42, 0);
                break;
            // Help text pages; states 22 to 27 each show the text loaded for them by
            // loadResources.
            case 22:
                for (counter = 0; counter < 10; ++counter) {
                    drawRegion(images[0], 0, 0, 23, 208, counter * 23, 0, 0);
                }

                g.setClip(0, 0, 208, 208);
                g.setColor(16597634);
                textBox.draw(g, textIndex, 10, 10);
                break;
            case 23:
                for (counter = 0; counter < 10; ++counter) {
                    drawRegion(images[0], 0, 0, 23, 208, counter * 23, 0, 0);
                }

                g.setClip(0, 0, 208, 208);
                g.setColor(16597634);
                textBox.draw(g, 1, 10, 10);
                break;
            case 24:
                for (counter = 0; counter < 10; ++counter) {
                    drawRegion(images[0], 0, 0, 23, 208, counter * 23, 0, 0);
                }

                g.setClip(0, 0, 208, 208);
                g.setColor(16597634);
                textBox.draw(g, textIndex, 10, 10);
                break;
            case 25:
                for (counter = 0; counter < 10; ++counter) {
                    drawRegion(images[0], 0, 0, 23, 208, counter * 23, 0, 0);
                }

                g.setClip(0, 0, 208, 208);
                g.setColor(16597634);
                textBox.draw(g, textIndex, 10, 10);
                break;
            case 26:
                for (counter = 0; counter < 10; ++counter) {
                    drawRegion(images[0], 0, 0, 23, 208, counter * 23, 0, 0);
                }

                g.setClip(0, 0, 208, 208);
                g.setColor(16597634);
                textBox.draw(g, textIndex, 10, 10);
                break;
            case 27:
                for (counter = 0; counter < 10; ++counter) {
                    drawRegion(images[0], 0, 0, 23, 208, counter * 23, 0, 0);
                }

                g.setClip(0, 0, 208, 208);
                g.setColor(16597634);
                textBox.draw(g, textIndex, 10, 10);
                break;
            // Upgrade choice: two labels 40 pixels apart and a cursor at y 79 plus 40 per row.
            case 31:
                g.setClip(0, 0, 208, 208);

                for (counter = 0; counter < 10; ++counter) {
                    drawRegion(images[0], 0, 0, 23, 208, counter * 23, 0, 0);
                }

                g.setClip(0, 0, 208, 208);
                g.setColor(16597634);
                g.drawString("Upgrade Size", 104, 84, Graphics.HCENTER | Graphics.TOP);
                g.drawString("Upgrade Speed", 104, 124, Graphics.HCENTER | Graphics.TOP);
                drawRegion(images[1], 0, 0, 24, 24, 30, 79 + upgradeIndex * 40, 0);
                break;
            // Size upgrade round. blink becomes the catch target: 4 at size 0, 6 at sizes 3 and 4,
            // otherwise 5.
            case 32:
                drawRegion(images[0], 0, 0, 208, 208, 0, 0, 0);
                blink = 5;
                if (sizeLevel == 0) {
                    blink = 4;
                }

                if (sizeLevel == 3) {
                    blink = 6;
                }

                if (sizeLevel == 4) {
                    blink = 6;
                }

                // Once the target is reached, the turret is drawn with its level raised by 0 or 1
                // at random, so it flickers between its current and its next size. The real level
                // is kept in counter and put back straight away.
                if (catchCount >= blink) {
                    counter = game.turret.level;
                    game.turret.level += Math.abs(random.nextInt() % 2);
                    game.turret.draw(images[1], shipRects);
                    game.turret.level = counter;
                } else {
                    game.turret.draw(images[1], shipRects);
                }

                game.turret.shooter.draw(images[1], shipRects);
                game.drawLine(game.turret.x, game.turret.shooter.x, game.turret.y, game.turret.shooter.y);
                game.turret.updateShot(game);

                for (counter = 0; counter < sliders.size(); ++counter) {
                    ((Slider) sliders.elementAt(counter)).update();
                    game.turret.shooter.collideSlider((Slider) sliders.elementAt(counter));
                    ((Slider) sliders.elementAt(counter)).draw(images[2]);
                }

                for (counter = 0; counter < sliders.size(); ++counter) {
                    if (((Slider) sliders.elementAt(counter)).y < game.turret.y) {
                        sliders.removeElementAt(counter--);
                        ++catchCount;
                    }
                }

                game.drawNumber(timeLeft, 104, 5, images[3], hudRects, 7, 2);
                drawScore();
                g.setClip(0, 0, 208, 208);
                g.setColor(0);
                if (catchCount >= blink) {
                    g.drawString("Succeed", 138, 5, Graphics.LEFT | Graphics.TOP);
                }
                break;
            // Speed upgrade round, the same as the size round except that the target has no size-0
            // case: 6 at sizes 3 and 4, otherwise 5.
            case 33:
                drawRegion(images[0], 0, 0, 208, 208, 0, 0, 0);
                game.turret.draw(images[1], shipRects);
                game.turret.shooter.draw(images[1], shipRects);
                game.drawLine(game.turret.x, game.turret.shooter.x, game.turret.y, game.turret.shooter.y);
                game.turret.updateShot(game);

                for (counter = 0; counter < sliders.size(); ++counter) {
                    ((Slider) sliders.elementAt(counter)).update();
                    game.turret.shooter.collideSlider((Slider) sliders.elementAt(counter));
                    ((Slider) sliders.elementAt(counter)).draw(images[2]);
                }

                for (counter = 0; counter < sliders.size(); ++counter) {
                    if (((Slider) sliders.elementAt(counter)).y < game.turret.y) {
                        sliders.removeElementAt(counter--);
                        ++catchCount;
                    }
                }

                game.drawNumber(timeLeft, 104, 5, images[3], hudRects, 7, 2);
                drawScore();
                g.setClip(0, 0, 208, 208);
                g.setColor(0);
                blink = 5;
                if (sizeLevel == 3) {
                    blink = 6;
                }

                if (sizeLevel == 4) {
                    blink = 6;
                }

                if (catchCount >= blink) {
                    g.drawString("Succeed", 168, 5, Graphics.LEFT | Graphics.TOP);
                }
                // On success, rows 11, 12 and 19 of numberRects, which holds table 2 in this
                // state, are drawn beside the turret.
                if (catchCount >= blink) {
                    drawRegion(images[4], numberRects[11][0], numberRects[11][1], numberRects[11][2], numberRects[11][3], game.turret.x + 20, game.turret.y - 20, 0);
                    drawRegion(images[4], numberRects[12][0], numberRects[12][1], numberRects[12][2], numberRects[12][3], game.turret.x + 20 + 5, game.turret.y - 20 + 18, 0);
                    drawRegion(images[4], numberRects[19][0], numberRects[19][1], numberRects[19][2], numberRects[19][3], game.turret.x + 40, game.turret.y - 20, 0);
                }

                break;
            // Notice shown before the bonus round.
            case 41:
                for (counter = 0; counter < 10; ++counter) {
                    drawRegion(images[0], 0, 0, 23, 208, counter * 23, 0, 0);
                }

                g.setClip(0, 0, 208, 208);
                g.setColor(0);
                textBox.draw(g, textIndex, 10, 10);
                break;
            // Pause panel for a normal level (51) or for the path through state 82 (52). Its
            // images come from step 3 of the loading states and are still loaded because entering
            // a pause does not set stateChanged. The marker sits at y 97 or 117.
            case 51:
            case 52:
                g.setClip(0, 0, 208, 208);
                game.drawFrame(maskImages[5], maskRects, false, images[5], hudRects, 4, 100, 60, 54, 74);
                g.setClip(0, 0, 208, 208);
                g.setColor(12975101);
                g.fillRect(57, 78, 97, 56);
                g.setClip(0, 0, 208, 208);
                g.setColor(10493);
                g.drawString("Continue", 104, 94, Graphics.HCENTER | Graphics.TOP);
                g.drawString("Main Menu", 104, 114, Graphics.HCENTER | Graphics.TOP);
                drawRegion(images[5], hudRects[9][0], hudRects[9][1], hudRects[9][2], hudRects[9][3], 64, 84 + continueIndex * 20 + 13, 0);
                break;
            // Path taken when mission % 6 == 0: the same slide and loading as states 8 to 10, but
            // the level is set up with initRandomLevel and initFewDrops, step 3 locks input for 5
            // ticks, and play lasts 30 s.
            case 80:
                slideIn(image);
                break;
            case 81:
                ++counter;
                switch (counter) {
                case 1:
                    images[0] = loadImage("/bk.png");
                    images[1] = loadImage("/ship.png");
                    maskImages[1] = loadImage("/shipz.png");
                    images[3] = loadImage("/daoju.png");
                    shipRects = loadRects(0);
                    itemRects = loadRects(4);
                    fishRects = loadRects(6);
                    numberRects = loadRects(3);
                    menuRects = loadRects(5);
                    break;
                case 2:
                    game = new FishLevel(this, mission);
                    game.initRandomLevel();
                    g.setColor(10493);
                    g.setClip(0, 0, 208, 208);
                    g.drawString("Encouraging Mission " + 1, 104, 79, Graphics.HCENTER | Graphics.TOP);
                    break;
                case 3:
                    lockInput(5);
                    game.prepare();
                    game.initFewDrops();
                    images[2] = ImageCache.getImage("/BIGfish.png");
                    maskImages[2] = ImageCache.getImage("/BIGfishz.png");
                    images[4] = ImageCache.getImage("/BIGfish2.png");
                    maskImages[4] = ImageCache.getImage("/BIGfish2z.png");
                    images[5] = loadImage("/daoju2.png");
                    maskImages[5] = loadImage("/daoju2z.png");
                    g.setColor(10493);
                    g.setClip(0, 0, 208, 208);
                    g.drawString("Encouraging Mission " + 2, 104, 79, Graphics.HCENTER | Graphics.TOP);
                    break;
                case 10:
                    --counter;
                    g.setColor(10493);
                    g.setClip(0, 0, 208, 208);
                    g.drawString("Encouraging Mission " + 3, 104, 79, Graphics.HCENTER | Graphics.TOP);
                    break;
                case 14:
                    drawRegion(images[0], 0, 0, 208, 208, 0, 0, 0);
                    timeLeft = 30000;
                    drawRegion(images[1], shipRects[12][0], shipRects[12][1], shipRects[12][2], shipRects[12][3], -15 + titleX, 0, 0);
                    drawRegion(images[1], shipRects[12][0], shipRects[12][1], shipRects[12][2], shipRects[12][3], -35 + titleY, 10, 0);
                    drawRegion(images[1], shipRects[11][0], shipRects[11][1], shipRects[11][2], shipRects[11][3], -35 + titleY + 19, 25, 0);
                    ++titleX;
                    titleX %= 208 + shipRects[12][2];
                    ++titleX;
                    ++titleY;
                    titleY %= 268;
                    g.setColor(10493);
                    g.setClip(0, 0, 208, 208);
                    game.drawWorld();
                    slideOut(image);
                    --counter;
                    g.setColor(10493);
                    g.setClip(0, 0, 208, 208);
                }
                break;
            case 82:
                g.setClip(0, 0, 208, 208);
                drawRegion(images[0], 0, 0, 208, 208, 0, 0, 0);
                drawRegion(images[1], shipRects[12][0], shipRects[12][1], shipRects[12][2], shipRects[12][3], -15 + titleX, 0, 0);
                drawRegion(images[1], shipRects[12][0], shipRects[12][1], shipRects[12][2], shipRects[12][3], -35 + titleY, 10, 0);
                drawRegion(images[1], shipRects[11][0], shipRects[11][1], shipRects[11][2], shipRects[11][3], -35 + titleY + 19, 25, 0);
                ++titleX;
                titleX %= 208 + shipRects[12][2];
                ++titleX;
                ++titleY;
                titleY %= 268;
                game.drawWorld();
                game.update(keysPressed, lastKeys);
            }

            // Input and transitions. Checks are not chained with else, so when two fire in one
            // frame the later assignment wins. A transition that sets stateChanged reloads
            // everything on the next frame; those that do not keep the current images.
            switch (gameState) {
            // The logo and the wait each last one frame.
            case -4:
                gameState = -1;
                stateChanged = true;
                break;
            case -1:
                gameState = 0;
                stateChanged = true;
                break;
            case 0:
                // Any key leaves the title for the menu.
                if (keysPressed != 0) {
                    gameState = 1;
                    stateChanged = true;
                }
                break;
            case 1:
                // Starts the tune again every frame if it should play and has stopped.
                updateMusic();
                // Up (4) and down (256), as produced by mapKey, move the cursor with wrap-around;
                // fire or 5 (32) selects.
                if (keysPressed == 4) {
                    mainIndex = prevIndex(mainIndex, mainSize);
                }

                if (keysPressed == 256) {
                    mainIndex = nextIndex(mainIndex, mainSize);
                }

                if (keysPressed == 32) {
                    // Any choice but exit stops the tune; for entry 1, updateMusic then starts it
                    // again if the toggle turned it on.
                    if (music != null && mainIndex != 5) {
                        // stop is only called on a playing player.
                        if (music.getState() == Player.STARTED) {
                            try {
                                music.stop();
                            } catch (MediaException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    switch (mainIndex) {
                    // New game: score, mission, levels and item slots are reset, input is locked
                    // for 4 ticks, and the slide-in starts from counter 0.
                    case 0:
                        gameState = 8;
                        stateChanged = true;
                        counter = 0;
                        lockInput(4);
                        frameCount = 0L;
                        score = 0;
                        mission = 1;
                        sizeLevel = 0;
                        speedLevel = 3;

                        for (int slot = 0; slot < 4; ++slot) {
                            itemBought[slot] = false;
                            itemState[slot] = 0;
                        }
                        break;
                    case 1:
                        musicOn = !musicOn;
                        updateMusic();
                        break;
                    case 2:
                        gameState = 21;
                        stateChanged = true;
                        break;
                    case 3:
                        gameState = 22;
                        stateChanged = true;
                        break;
                    case 4:
                        gameState = 23;
                        stateChanged = true;
                        break;
                    // Exit: run stops after this tick and destroys the application.
                    case 5:
                        running = false;
                    }
                }
                break;
            case 8:
                // slideIn moves scrollX in steps of 16, so it ends at 224, the first step past
                // 208.
                if (scrollX > 208) {
                    gameState = 9;
                    stateChanged = true;
                    counter = 0;
                }
                break;
            case 9:
                // A key press while the loading waits ends the wait by jumping to step 11; steps
                // 11 to 13 then pass one per frame before the slide-out.
                if ((counter == 9 || counter == 10) && keysPressed != 0) {
                    counter = 11;
                }

                // Play starts without stateChanged, so the level and the images loaded by the
                // steps above stay in place; loadResources would have emptied them.
                if (counter >= 14) {
                    gameState = 10;
                    timeLeft = 60000;
                }
                break;
            case 10:
                updateMusic();
                // When time runs out, a score at or above the level's target wins and moves on a
                // mission; otherwise the game is over.
                if (timeLeft < 0) {
                    if (score >= game.targetScore) {
                        gameState = 12;
                        stateChanged = true;
                        purchaseAllowed = true;
                        ++mission;
                    } else {
                        gameState = 11;
                        stateChanged = true;
                    }
                }

                // The level can raise bonusActive to start the bonus notice. It is checked after
                // the time test, so it overrides a win or loss on the same frame.
                if (game.bonusActive) {
                    gameState = 41;
                    stateChanged = true;
                }

                // Key 4096 (key code -6 or 6 in mapKey) pauses. stateChanged stays false so the
                // level survives, and timerFrozen stops the clock.
                if (keysPressed == 4096) {
                    gameState = 51;
                    this.timerFrozen = true;
                }
                break;
            case 11:
                // Any key returns to the title, whose loading resets the game.
                if (keysPressed != 0) {
                    gameState = 0;
                    stateChanged = true;
                    purchaseAllowed = true;
                }
                break;
            case 12:
                // Any key copies the turret level into sizeLevel, drops the level's sprites and
                // opens the shop.
                if (keysPressed != 0) {
                    endLevel();
                    gameState = 13;
                    stateChanged = true;
                    purchaseAllowed = true;
                }
                break;
            case 13:
                switch (menuRow) {
                case 0:
                    // Left (16) and right (64) move the cursor over three columns and scroll the
                    // page at the edges. shopPage stops at 5, so the highest item is 5 - 2 + 3 =
                    // 6, the last one the purchase switch knows. Each move reloads the description
                    // under the number shopPage + shopCursor - 1, one more than the item index.
                    if (keysPressed == 16) {
                        if (shopCursor > 1) {
                            --shopCursor;
                            textBox.clear();
                            textBox.load("/word.txt", 5, (new Integer(shopPage + shopCursor - 1)).toString());
                            textBox.layout(font, 2, 153, 25);
                            textIndex = 1;
                        } else if (shopCursor == 1 && shopPage > 1) {
                            --shopPage;
                            textBox.clear();
                            textBox.load("/word.txt", 5, (new Integer(shopPage + shopCursor - 1)).toString());
                            textBox.layout(font, 2, 153, 25);
                            textIndex = 1;
                        }
                    }

                    if (keysPressed == 64) {
                        if (shopCursor < 3) {
                            ++shopCursor;
                            textBox.clear();
                            textBox.load("/word.txt", 5, (new Integer(shopPage + shopCursor - 1)).toString());
                            textBox.layout(font, 2, 163, 25);
                            textIndex = 1;
                        } else if (shopCursor == 3 && shopPage <= 4) {
                            ++shopPage;
                            textBox.clear();
                            textBox.load("/word.txt", 5, (new Integer(shopPage + shopCursor - 1)).toString());
                            textBox.layout(font, 2, 163, 25);
                            textIndex = 1;
                        }
                    }

                    if (keysPressed == 32) {
                        // The item under the cursor, computed the same way as the price index in
                        // drawShop.
                        switch (shopPage - 2 + shopCursor) {
                        // Items 0 to 3 can be bought once per shop visit. canAfford needs score
                        // strictly above the price, so with score 150 a price of 150 is refused.
                        case 0:
                            if (!itemBought[0] && canAfford(0)) {
                                itemBought[0] = true;
                                score -= prices[0];
                            }
                            break;
                        case 1:
                            if (!itemBought[3] && canAfford(1)) {
                                itemBought[3] = true;
                                score -= prices[1];
                            }
                            break;
                        case 2:
                            if (!itemBought[1] && canAfford(2)) {
                                itemBought[1] = true;
                                score -= prices[2];
                            }
                            break;
                        case 3:
                            if (!itemBought[2] && canAfford(3)) {
                                itemBought[2] = true;
                                score -= prices[3];
                            }
                            break;
                        case 4:
                            // Item 4: the loop stops at the first free slot only while the item is
                            // affordable; if it is not, counter runs to 4 and nothing is bought.
                            // With slots 2, 0, 0, 0 and enough points, slot 1 gets state 2.
                            for (counter = 0; counter < 4 && (itemState[counter] != 0 || !canAfford(4)); ++counter) {
                                ;
                            }

                            if (counter < 4) {
                                itemState[counter] = 2;
                                score -= prices[4];
                            }
                            break;
                        case 5:
                            // Item 5 opens the upgrade choice. && binds tighter than ||, so it is
                            // refused when size 4 and speed 7 are both reached, when it cannot be
                            // afforded, or when an upgrade was already bought this visit.
                            if (!canAfford(5) || !purchaseAllowed || sizeLevel >= 4 && speedLevel >= 7) {
                                break;
                            }

                            gameState = 31;
                            stateChanged = true;
                            score -= prices[5];
                            purchaseAllowed = false;
                            break;
                        case 6:
                            // Item 6 works like item 4 but writes state 1.
                            for (counter = 0; counter < 4 && (itemState[counter] != 0 || !canAfford(6)); ++counter) {
                                ;
                            }

                            if (counter < 4) {
                                itemState[counter] = 1;
                                score -= prices[6];
                            }
                        }
                    }
                    break;
                case 2:
                    // Missions not divisible by 6 take the usual slide-in; the others, such as 6
                    // and 12, take the path through states 80 to 82.
                    if (keysPressed == 32) {
                        if (mission % 6 != 0) {
                            gameState = 8;
                            stateChanged = true;
                            counter = 0;
                        } else {
                            gameState = 80;
                            stateChanged = true;
                            counter = 0;
                        }
                    }
                }

                // In the description row, left and right turn the pages; right after the last page
                // goes back to page 1.
                if (menuRow == 1 && keysPressed == 16) {
                    if (textIndex > 1) {
                        --textIndex;
                    }
                }

                if (menuRow == 1 && keysPressed == 64) {
                    if (textIndex < textBox.pageCount) {
                        ++textIndex;
                    } else {
                        textIndex = 1;
                    }
                }

                // Up and down move between the three rows, wrapping at both ends.
                if (keysPressed == 4) {
                    menuRow = prevIndex(menuRow, menuSize);
                }

                if (keysPressed == 256) {
                    menuRow = nextIndex(menuRow, menuSize);
                }
                break;
            case 14:
                // the lowest set key bit; number keys 1-9 pick one of the nine holes
                for (blink = 0; blink <= 10 && (keysPressed >> blink & 1) == 0; ++blink) {
                    ;
                }

                // A hit needs a fish showing in hole blink - 1. The splash is drawn at that hole's
                // position, and since its timer is already 0 there is no rise offset. For key 5,
                // hole 4: x = 1 * 140 / 3 + 40 = 86, y = 1 * 178 / 3 + 50 = 109.
                if (blink > 0 && blink < 10 && fishTimers[blink - 1] > 0) {
                    if (fishTypes[blink - 1] == 3) {
                        bonusScore += 100;
                    } else {
                        bonusScore += 20;
                    }

                    fishTimers[blink - 1] = 0;
                    drawRegion(images[0], shipRects[2][0], shipRects[2][1], shipRects[2][2], shipRects[2][3], (blink - 1) / 3 * 140 / 3 + 40, (blink - 1) % 3 * 178 / 3 - fishTimers[blink - 1] * 3 + 50, 0);
                }

                // When the 10 s run out the points go into score, and play moves to the shop for
                // the next mission.
                if (timeLeft <= 0) {
                    gameState = 13;
                    score += bonusScore;
                    bonusScore = 0;
                    stateChanged = true;
                    ++mission;
                    purchaseAllowed = true;
                }
                break;
            case 15:
                // The turret reads this frame's presses and the held keys; key 7 (bit 128) adds a
                // catch directly.
                game.turret.handleInput(keysPressed, lastKeys);
                if (keysPressed == 128) {
                    ++catchCount;
                }

                // Back to the shop when time is up; the shop reload rolls new prices and clears
                // the one-time purchases.
                if (timeLeft < 0) {
                    gameState = 13;
                    stateChanged = true;
                }
                break;
            case 21:
                // Key 8192 (key code -7 or 7 in mapKey) goes back.
                if (keysPressed == 8192) {
                    gameState = 1;
                    stateChanged = true;
                }

                if (keysPressed == 256) {
                    optionIndex = nextIndex(optionIndex, optionSize);
                }

                if (keysPressed == 4) {
                    optionIndex = prevIndex(optionIndex, optionSize);
                }

                if (keysPressed == 32) {
                    // The three topics open states 24, 25 and 26; Cancel returns to the menu.
                    switch (optionIndex) {
                    case 0:
                        gameState = 24;
                        stateChanged = true;
                        break;
                    case 1:
                        gameState = 25;
                        stateChanged = true;
                        break;
                    case 2:
                        gameState = 26;
                        stateChanged = true;
                        break;
                    case 3:
                        gameState = 1;
                        stateChanged = true;
                    }
                }
                break;
            case 22:
                if (keysPressed == 8192) {
                    gameState = 1;
                    stateChanged = true;
                }
                break;
            case 23:
                // Fire turns the page up to the last one; the back key leaves.
                if (keysPressed == 32 && textIndex < textBox.pageCount) {
                    ++textIndex;
                }

                if (keysPressed == 8192) {
                    gameState = 1;
                    stateChanged = true;
                }
                break;
            case 24:
                if (keysPressed == 32 && textIndex < textBox.pageCount) {
                    ++textIndex;
                }

                if (keysPressed == 8192) {
                    gameState = 21;
                    stateChanged = true;
                }
                break;
            case 25:
                if (keysPressed == 32 && textIndex < textBox.pageCount) {
                    ++textIndex;
                }

                if (keysPressed == 8192) {
                    gameState = 21;
                    stateChanged = true;
                }
                break;
            case 26:
                if (keysPressed == 32 && textIndex < textBox.pageCount) {
                    ++textIndex;
                }

                if (keysPressed == 8192) {
                    gameState = 21;
                    stateChanged = true;
                }
                break;
            case 27:
                if (keysPressed == 32 && textIndex < textBox.pageCount) {
                    ++textIndex;
                }

                if (keysPressed == 8192) {
                    gameState = 21;
                    stateChanged = true;
                }
                break;
            case 31:
                if (keysPressed == 32) {
                    // Size can be chosen below size 4 and speed up to 7; otherwise fire does
                    // nothing here.
                    switch (upgradeIndex) {
                    case 0:
                        if (sizeLevel < 4) {
                            gameState = 32;
                            stateChanged = true;
                        }
                        break;
                    case 1:
                        if (speedLevel <= 7) {
                            gameState = 33;
                            stateChanged = true;
                        }
                    }
                }

                if (keysPressed == 4) {
                    upgradeIndex = prevIndex(upgradeIndex, upgradeSize);
                }

                if (keysPressed == 256) {
                    upgradeIndex = nextIndex(upgradeIndex, upgradeSize);
                }
                break;
            case 32:
                game.turret.handleInput(keysPressed, lastKeys);
                if (keysPressed == 128) {
                    ++catchCount;
                }

                if (timeLeft < 0) {
                    // Back to the shop, which reloads and rolls new prices. counter is reused here
                    // to hold the target catch count.
                    gameState = 13;
                    stateChanged = true;
                    counter = 5;
                    if (sizeLevel == 0) {
                        counter = 4;
                    }

                    if (sizeLevel == 3) {
                        counter = 6;
                    }

                    if (sizeLevel == 4) {
                        counter = 6;
                    }

                    // Same target as drawn, 4 at size 0, 6 at sizes 3 and 4, else 5, but checked
                    // only when time runs out. A win raises the level and resets catches.
                    if (catchCount >= counter) {
                        ++sizeLevel;
                        catchCount = 0;
                    }
                }
                break;
            case 33:
                game.turret.handleInput(keysPressed, lastKeys);
                if (keysPressed == 128) {
                    ++catchCount;
                }

                if (timeLeft < 0) {
                    // Same as the size round: target 5, or 6 at sizes 3 and 4, and a win raises
                    // speedLevel and resets catches.
                    gameState = 13;
                    stateChanged = true;
                    counter = 5;
                    if (sizeLevel == 3) {
                        counter = 6;
                    }

                    if (sizeLevel == 4) {
                        counter = 6;
                    }

                    if (catchCount >= counter) {
                        ++speedLevel;
                        catchCount = 0;
                    }
                }
                break;
            case 41:
                // Any key starts the bonus round.
                if (keysPressed != 0) {
                    gameState = 14;
                    stateChanged = true;
                }
                break;
            case 51:
                // Continue resumes play without a reload; Main Menu sets stateChanged so the menu
                // loads. Both restart the clock.
                if (keysPressed == 32) {
                    switch (continueIndex) {
                    case 0:
                        gameState = 10;
                        this.timerFrozen = false;
                        break;
                    case 1:
                        gameState = 1;
                        this.timerFrozen = false;
                        stateChanged = true;
                    }
                }

                if (keysPressed == 4) {
                    continueIndex = prevIndex(continueIndex, continueSize);
                }

                if (keysPressed == 256) {
                    continueIndex = nextIndex(continueIndex, continueSize);
                }
                break;
            case 52:
                // Same menu for the other path; Continue returns to state 82.
                if (keysPressed == 32) {
                    switch (continueIndex) {
                    case 0:
                        gameState = 82;
                        this.timerFrozen = false;
                        break;
                    case 1:
                        gameState = 1;
                        this.timerFrozen = false;
                        stateChanged = true;
                    }
                }

                if (keysPressed == 4) {
                    continueIndex = prevIndex(continueIndex, continueSize);
                }

                if (keysPressed == 256) {
                    continueIndex = nextIndex(continueIndex, continueSize);
                }
                break;
            case 80:
                // Same end of slide-in as state 8.
                if (scrollX > 208) {
                    gameState = 81;
                    stateChanged = true;
                    counter = 0;
                }
                break;
            case 81:
                // Unlike state 9, only a press while counter is 9 skips ahead.
                if (counter == 9 && keysPressed != 0) {
                    counter = 11;
                }

                if (counter >= 14) {
                    gameState = 82;
                    timeLeft = 30000;
                }
                break;
            case 82:
                // This path has no score test: when the 30 s run out it always shows the victory
                // panel and advances the mission.
                if (timeLeft <= 0) {
                    gameState = 12;
                    stateChanged = true;
                    ++mission;
                    purchaseAllowed = true;
                }

                // Pauses as in state 10.
                if (keysPressed == 4096) {
                    gameState = 52;
                    this.timerFrozen = true;
                }
            }
        }

        // A state of 100 or above means the canvas was hidden; hideNotify adds 100. Nothing else is
        // drawn or updated until the return key brings the state back down.
        if (gameState >= 100) {
            // A full-screen prompt replaces the game until 5 is pressed.
            g.setClip(0, 0, 208, 208);
            g.setColor(0);
            g.fillRect(0, 0, 208, 208);
            g.setColor(16776960);
            g.drawString("Press 5 to return", 40, 94, 0);
            // Both the edge for 32 and returnKey are needed, so only the raw 5 key resumes, not
            // another fire key. The loop strips every added 100, for example 210 becomes 10 if
            // hideNotify ran twice, and the tune is restarted.
            if (keysPressed == 32 && returnKey) {
                while (gameState >= 100) {
                    gameState -= 100;
                }

                updateMusic();
            }
        }

        // keyDown is cleared only now, after this frame computed keysPressed from it, so a key
        // released before the frame still registers once.
        if (keysReleased != 0) {
            keyDown = 0;
        }

        keysReleased = 0;
        // screenGraphics is valid only inside paint.
        screenGraphics = null;
        painting = false;
    }

    /**
     * Game loop on its own thread; each pass is one tick of at least GAME_TICK_MS.
     */
    public final void run() {
        Thread.yield();

        while (running) {
            try {
                long startTime = System.currentTimeMillis();
                // The input lock counts down in ticks, independent of how long each paint takes.
                if (inputLock > 0) {
                    --inputLock;
                }

                // repaintNow waits for paint, so the whole frame has run before the timing below.
                repaintNow();
                // returnKey lasts only through the frame after the 5 key was mapped.
                returnKey = false;
                /* 80 ms per tick => ≈ 12.5 logic steps/second */
                while (System.currentTimeMillis() - startTime < GAME_TICK_MS) {
                    // Yields in a busy loop rather than sleeping, until 80 ms have passed since
                    // the tick began.
                    Thread.yield();
                }

                frameTime = System.currentTimeMillis() - startTime;
                ++frameCount;
                if (!timerFrozen && gameState < 100) {
                    // The timer is charged with the real elapsed time of the tick, so timeLeft is
                    // in milliseconds. For example, 60000 is about 60 s, whatever the frame rate.
                    // While paused, timerFrozen stops it; while hidden, the state of 100 or above.
                    timeLeft = (int) (timeLeft - frameTime);
                }
            } catch (Exception e) {
                // Any exception in a tick is dropped and the loop goes on.
                ;
            }
        }

        // Reached once running is false.
        ExampleMIDlet.instance.destroyApp(true);
    }

    /**
     * Sets menu sizes and starting values, loads the slide image, then starts the run thread and
     * shows the canvas full screen. stateChanged starts true so the first paint loads the logo for
     * state -4.
     */
    public GameCanvas() {
        this.spriteIds = new int[]{18, 17, 0, 1, 15, 16, 3};
        // Nine prices, one per shop item index; random values replace them when the shop loads.
        this.prices = new int[]{150, 100, 200, 300, 400, 500, 600, 700, 800};
        this.menuRow = 0;
        this.menuSize = 3;
        this.mainIndex = 0;
        this.mainSize = 6;
        this.fishTimers = new int[9];
        this.fishTypes = new int[9];
        this.optionIndex = 0;
        this.optionSize = 4;
        this.purchaseAllowed = false;
        this.upgradeIndex = 0;
        this.upgradeSize = 2;
        this.continueIndex = 0;
        this.continueSize = 2;
        this.returnKey = false;
        this.stateChanged = true;
        this.counter = -30;
        this.timerFrozen = false;
        this.mission = 1;
        this.image = loadImage("/haidai.png");
        Thread thread = new Thread(this);
        thread.start();
        Display.getDisplay(ExampleMIDlet.instance).setCurrent(this);
        this.setFullScreenMode(true);
    }

    /**
     * Makes the canvas current again only if pause was called before, then asks for a repaint.
     */
    public final void showCanvas() {
        if (this.paused) {
            this.paused = false;
            Display.getDisplay(ExampleMIDlet.instance).setCurrent(this);
        }

        this.repaint();
    }

    public final void hideCanvas() {
        Display.getDisplay(ExampleMIDlet.instance).setCurrent(null);
    }

    public final void pause() {
        this.paused = true;
    }

    /**
     * Clears all key state so nothing counts as pressed on return, lifts gameState into the hidden
     * range by adding 100, and stops the tune. The game stays there until 5 is pressed in paint.
     */
    public final void hideNotify() {
        keysPressed = 0;
        keyDown = 0;
        lastKeys = 0;
        gameState += 100;

        if (music == null) {
            return;
        }

        try {
            music.stop();
        } catch (MediaException e) {
            e.printStackTrace();
        }

    }

    /**
     * Nothing is restored here; the hidden state ends only through the prompt in paint.
     */
    public final void showNotify() {
    }

    /**
     * repaint followed by serviceRepaints, so paint has finished when this returns.
     */
    public final void repaintNow() {
        this.repaint();
        this.serviceRepaints();
    }

    // maps a key code to the game's key bit
    private int mapKey(int keyCode) {
        // Game actions are tried first: up 4, down 256, left 16, right 64, fire 32. Other codes go
        // through the raw table, which accepts both signs of the codes 1 to 7 and the number keys;
        // unknown codes give 0. KEY_NUM5 sets returnKey whichever path maps it.
        int keyBit = 0;
        if (keyCode == KEY_NUM5) {
            this.returnKey = true;
        }

        if (this.getGameAction(keyCode) == UP) {
            return 4;
        } else if (this.getGameAction(keyCode) == DOWN) {
            return 256;
        } else if (this.getGameAction(keyCode) == LEFT) {
            return 16;
        } else if (this.getGameAction(keyCode) == RIGHT) {
            return 64;
        } else if (this.getGameAction(keyCode) == FIRE) {
            return 32;
        } else {
            switch (keyCode) {
            case -7:
            case 7:
                keyBit = 8192;
                break;
            case -6:
            case 6:
                keyBit = 4096;
                break;
            case -5:
            case 5:
            case KEY_NUM5:
                keyBit = 32;
                break;
            case -4:
            case 4:
            case KEY_NUM6:
                keyBit = 64;
                break;
            case -3:
            case 3:
            case KEY_NUM4:
                keyBit = 16;
                break;
            case -2:
            case 2:
            case KEY_NUM8:
                keyBit = 256;
                break;
            case -1:
            case 1:
            case KEY_NUM2:
                keyBit = 4;
                break;
            case KEY_POUND:
                keyBit = 2048;
                break;
            case KEY_STAR:
                keyBit = 1024;
                break;
            case KEY_NUM0:
                keyBit = 1;
                break;
            case KEY_NUM1:
                keyBit = 2;
                break;
            case KEY_NUM3:
                keyBit = 8;
                break;
            case KEY_NUM7:
                keyBit = 128;
                break;
            case KEY_NUM9:
                keyBit = 512;
            }

            return keyBit;
        }
    }

    /**
     * Replaces keyDown with the new key unless input is locked; presses during a lock are dropped.
     */
    public final void keyPressed(int keyCode) {
        if (inputLock <= 0) {
            keyDown = mapKey(keyCode);
        }
    }

    public final void keyRepeated(int keyCode) {
        if (inputLock <= 0) {
            keyDown = mapKey(keyCode);
        }
    }

    /**
     * Runs even during a lock. If the last frame already saw the key down, its bit is cleared now;
     * otherwise it is noted in keysReleased so paint can use the press once before clearing
     * keyDown.
     */
    public final void keyReleased(int keyCode) {
        int keyBit = mapKey(keyCode);
        if ((lastKeys & keyBit) != 0) {
            keyDown &= ~keyBit;
        } else {
            keysReleased |= keyBit;
        }

    }

    /**
     * Sets the lock length in ticks and clears every key field, so a key held across the lock does
     * not count as a new press when it ends. Called inside paint, it also hides the current
     * frame's press from later checks.
     */
    public static final void lockInput(int frames) {
        inputLock = frames;
        keysPressed = lastKeys = 0;
        keyDown = 0;
    }

    /**
     * Clips to the destination rectangle before drawing, and the clip stays set afterwards; that
     * is why code that fills or draws strings first resets it to 0, 0, 208, 208. Only valid during
     * paint.
     */
    public static final void drawRegion(Image source, int srcX, int srcY, int width, int height, int x, int y, int transform) {
        screenGraphics.setClip(x, y, width, height);
        screenGraphics.drawRegion(source, srcX, srcY, width, height, transform, x, y, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Returns null when the image cannot be created.
     */
    public static final Image loadImage(String path) {
        Image result = null;

        try {
            result = Image.createImage(path);
        } catch (Exception e) {
            ;
        }

        return result;
    }

    /**
     * Reads "/<id>.sid", for example id 7 gives "/7.sid": a count byte, then per row one ignored
     * byte and four shorts. On an error the message is printed and the array comes back as far as
     * it was filled, or null if it was never created; a count byte above 127 reads as negative and
     * fails at the allocation.
     */
    public static final short[][] loadRects(int id) {
        short[][] rects = null;

        try {
            DataInputStream stream = new DataInputStream(("a".getClass()).getResourceAsStream("/" + (new Integer(id)).toString() + ".sid"));
            byte count;
            rects = new short[count = stream.readByte()][4];

            for (int row = 0; row < count; ++row) {
                stream.readByte();

                for (int column = 0; column < 4; ++column) {
                    rects[row][column] = ImageCache.readShort(stream);
                }
            }

            stream.close();
        } catch (Exception e) {
            System.out.println("create rectangle error.");
        }

        return rects;
    }

    public final boolean isBought(int item) {
        if (this.itemBought[item]) {
            return true;
        } else {
            return false;
        }
    }

    public final int getItemState(int slot) {
        return this.itemState[slot];
    }

    public final void setItemState(int slot, int state) {
        this.itemState[slot] = state;
    }

    public final void buyItem(int item) {
        this.itemBought[item] = true;
    }

    /**
     * First slot with state 0, or -1 when all four are in use.
     */
    public final int findFreeSlot() {
        int freeSlot = -1;

        for (int slot = 0; slot < 4; ++slot) {
            if (this.itemState[slot] == 0) {
                freeSlot = slot;
                break;
            }
        }

        return freeSlot;
    }

    /**
     * Keeps the size the turret reached and drops the level's fish sprites.
     */
    public final void endLevel() {
        sizeLevel = this.game.turret.level;
        this.game.fishSprites = null;
        this.game.bigFishSprites = null;
        this.game.bigFish2Sprites = null;
    }

    /**
     * Draws five rows 50 pixels apart, each with two 25-pixel bands of the source sliding in from
     * opposite sides in 30 copies 8 pixels apart, with a random vertical jitter of -2 to 2. At
     * scrollX 224 the left band spans x -192 to 216 and the right band -40 to 368, covering the
     * screen. Each call resets counter to 0 for the loading steps that follow.
     */
    public final void slideIn(Image source) {
        for (int row = 0; row <= 4; ++row) {
            for (int offset = 0; offset < 238; offset += 8) {
                drawRegion(source, 0, 25, 176, 25, -416 + this.scrollX + offset, this.random.nextInt() % 3 + row * 50 + 0, 0);
                drawRegion(source, 0, 0, 176, 25, 416 - (this.scrollX + offset), this.random.nextInt() % 3 + row * 50 + 25, 0);
            }
        }

        this.scrollX += 16;
        this.counter = 0;
    }

    /**
     * The reverse: the bands move apart as scrollX falls by 16 per frame. Once it drops below 0,
     * counter is bumped once per call, which the loading step takes as the end of the slide.
     */
    public final void slideOut(Image source) {
        for (int row = 0; row <= 4; ++row) {
            for (int offset = 0; offset < 238; offset += 8) {
                drawRegion(source, 0, 25, 176, 25, -208 + this.scrollX - offset, this.random.nextInt() % 3 + row * 50 + 0, 0);
                drawRegion(source, 0, 0, 176, 25, 208 + -1 * (this.scrollX - offset), this.random.nextInt() % 3 + row * 50 + 25, 0);
            }
        }

        this.scrollX -= 16;
        if (this.scrollX < 0) {
            ++this.counter;
        }

    }

    /**
     * Wrap-around steps; with size 3, prevIndex(0) is 2 and nextIndex(2) is 0.
     */
    public final int prevIndex(int index, int size) {
        --index;
        return index < 0 ? size - 1 : index;
    }

    public final int nextIndex(int index, int size) {
        ++index;
        index %= size;
        return index;
    }

    /**
     * Shop screen: item panel and description panel with side arrows, a bar, the three visible
     * item icons, score and selected price, the description page, the next-mission arrow and the
     * selection highlight. The arrows of the active row wiggle by frameCount % 3.
     */
    public final void drawShop(Graphics g) {
        drawRegion(images[0], 0, 0, 208, 208, 0, 0, 0);
        g.setClip(0, 0, 208, 208);
        g.setColor(12975101);
        g.fillRect(17, 20, 168, 100);
        this.game.drawFrame(maskImages[1], maskRects, false, images[1], hudRects, 4, 168, 100, 17, 17);
        if (this.menuRow == 0) {
            drawRegion(images[1], hudRects[9][0], hudRects[9][1], hudRects[9][2], hudRects[9][3], 182 + (int) (frameCount % 3L), 57, 0);
            drawRegion(images[1], hudRects[10][0], hudRects[10][1], hudRects[10][2], hudRects[10][3], 19 - (int) (frameCount % 3L), 57, 0);
        } else {
            drawRegion(images[1], hudRects[9][0], hudRects[9][1], hudRects[9][2], hudRects[9][3], 182, 57, 0);
            drawRegion(images[1], hudRects[10][0], hudRects[10][1], hudRects[10][2], hudRects[10][3], 19, 57, 0);
        }

        g.setClip(0, 0, 208, 208);
        g.setColor(12975101);
        g.fillRect(17, 130, 168, 30);
        this.game.drawFrame(maskImages[1], maskRects, false, images[1], hudRects, 4, 168, 30, 17, 127);
        if (this.menuRow == 1) {
            drawRegion(images[1], hudRects[9][0], hudRects[9][1], hudRects[9][2], hudRects[9][3], 182 - (int) (frameCount % 3L), 140, 0);
            drawRegion(images[1], hudRects[10][0], hudRects[10][1], hudRects[10][2], hudRects[10][3], 19 + (int) (frameCount % 3L), 140, 0);
        } else {
            drawRegion(images[1], hudRects[9][0], hudRects[9][1], hudRects[9][2], hudRects[9][3], 182, 140, 0);
            drawRegion(images[1], hudRects[10][0], hudRects[10][1], hudRects[10][2], hudRects[10][3], 19, 140, 0);
        }

        // Bar of 21 pieces 7 pixels apart from x 30.
        for (this.counter = 0; this.counter < 21; ++this.counter) {
            if (images[3] != null) {
                drawRegion(images[3], itemRects[12][0], itemRects[12][1], itemRects[12][2], itemRects[12][3], 30 + this.counter * 7, 85, 0);
            }
        }

        drawRegion(images[3], itemRects[15][0], itemRects[15][1], itemRects[15][2], itemRects[15][3], 29, 85, 0);
        drawRegion(images[3], itemRects[15][0], itemRects[15][1], itemRects[15][2], itemRects[15][3], 140, 85, 0);
        int column = 0;

        // Shows items shopPage - 1 to shopPage + 1 in columns 40 pixels apart; counter advances in
        // the body and column in the header. Some items get small offsets, and item 6 draws its
        // icon three times.
        for (this.counter = this.shopPage - 1; this.counter < this.shopPage - 1 + 3; ++column) {
            switch (this.counter) {
            case 0:
                drawRegion(images[1], hudRects[this.spriteIds[this.counter]][0], hudRects[this.spriteIds[this.counter]][1], hudRects[this.spriteIds[this.counter]][2], hudRects[this.spriteIds[this.counter]][3], 34 + column * 40 + 4, 42, 0);
                break;
            case 1:
                drawRegion(images[1], hudRects[this.spriteIds[this.counter]][0], hudRects[this.spriteIds[this.counter]][1], hudRects[this.spriteIds[this.counter]][2], hudRects[this.spriteIds[this.counter]][3], 34 + column * 40 + 3, 40, 0);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                drawRegion(images[1], hudRects[this.spriteIds[this.counter]][0], hudRects[this.spriteIds[this.counter]][1], hudRects[this.spriteIds[this.counter]][2], hudRects[this.spriteIds[this.counter]][3], 34 + column * 40, 41, 0);
                break;
            case 6:
                drawRegion(images[1], hudRects[this.spriteIds[this.counter]][0], hudRects[this.spriteIds[this.counter]][1], hudRects[this.spriteIds[this.counter]][2], hudRects[this.spriteIds[this.counter]][3], 34 + column * 40 + 10, 43, 0);
                drawRegion(images[1], hudRects[this.spriteIds[this.counter]][0], hudRects[this.spriteIds[this.counter]][1], hudRects[this.spriteIds[this.counter]][2], hudRects[this.spriteIds[this.counter]][3], 34 + column * 40, 53, 0);
                drawRegion(images[1], hudRects[this.spriteIds[this.counter]][0], hudRects[this.spriteIds[this.counter]][1], hudRects[this.spriteIds[this.counter]][2], hudRects[this.spriteIds[this.counter]][3], 34 + column * 40 + 18, 53, 0);
                break;
            }

            ++this.counter;
        }

        screenGraphics.setClip(0, 0, 208, 208);
        this.game.drawNumber(score, 44, 98, images[4], numberRects, 7, 5);
        // Price of the selected item, the same index the purchase switch uses.
        this.game.drawNumber(this.prices[this.shopPage - 2 + this.shopCursor], 124, 98, images[4], numberRects, 7, 5);
        drawRegion(images[3], itemRects[10][0], itemRects[10][1], itemRects[10][2], itemRects[10][3], 31, 96, 0);
        g.setColor(295417);
        g.setClip(0, 0, 208, 208);
        this.textBox.draw(g, this.textIndex, 28, 140);
        screenGraphics.setClip(0, 0, 208, 208);
        // The next-mission arrow jitters while its row is selected.
        if (this.menuRow == 2) {
            drawRegion(images[1], hudRects[14][0], hudRects[14][1], hudRects[14][2], hudRects[14][3], 15, 198 + this.random.nextInt() % 3 - 3, 0);
        } else {
            drawRegion(images[1], hudRects[14][0], hudRects[14][1], hudRects[14][2], hudRects[14][3], 15, 195, 0);
        }

        // Highlight around the cursor column at x = shopCursor * 40 - 8; while the item row is
        // active it is 4 pixels larger both ways for 4 of every 10 ticks.
        if (Math.abs(frameCount % 10L) > 5L && this.menuRow == 0) {
            this.drawSpritePair(maskImages[4], glowRects, images[1], hudRects, 8, this.shopCursor * 40 - 8 - 2, 34, 45, 48);
        } else {
            this.drawSpritePair(maskImages[4], glowRects, images[1], hudRects, 8, this.shopCursor * 40 - 8, 36, 41, 44);
        }

        g.setClip(0, 0, 208, 208);
        g.setColor(253, 232, 137);
        g.drawString("Next Mission", 20, 189, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Bonus field: background strips, a fish for each busy hole rising 3 pixels per tick of age
     * with a random one of two frames, the 3 by 3 hole frames at x 10, 69, 128 and y 20, 66, 113,
     * then the outer frame.
     */
    public final void drawFishField() {
        for (this.counter = 0; this.counter < 10; ++this.counter) {
            drawRegion(images[2], 0, 0, 23, 208, this.counter * 23, 0, 0);
        }

        for (this.counter = 0; this.counter < 9; ++this.counter) {
            if (this.fishTimers[this.counter] > 0) {
                this.animation.drawAt(this.fishTypes[this.counter], Math.abs(this.random.nextInt() % 2), this.counter / 3 * 140 / 3 + 40, this.counter % 3 * 178 / 3 - this.fishTimers[this.counter] * 3 + 50, screenGraphics);
            }
        }

        for (this.counter = 0; this.counter < 3; ++this.counter) {
            this.game.drawFrame(maskImages[1], fishRects, true, images[1], itemRects, 12, 59, 46, 10, 20 + this.counter * 140 / 3);
            this.game.drawFrame(maskImages[1], fishRects, true, images[1], itemRects, 12, 59, 46, 69, 20 + this.counter * 140 / 3);
            this.game.drawFrame(maskImages[1], fishRects, true, images[1], itemRects, 12, 59, 46, 128, 20 + this.counter * 140 / 3);
        }

        this.game.drawFrame(maskImages[0], maskRects, false, images[0], hudRects, 4, 178, 140, 10, 20);
    }

    /**
     * A hole aged 5 or more may start another fish in a random empty hole while fewer than 2 holes
     * are busy; the do-while always ends because at most one hole is busy then. If no hole is
     * busy, one is started at random. Every busy hole then ages by one and is emptied past 10, so
     * a fish shows for ten ticks.
     */
    public final void updateFish() {
        int hole = 0;
        for (this.counter = 0; this.counter < 9; ++this.counter) {
            if (this.fishTimers[this.counter] >= 5) {
                int active = 0;

                for (int index = 0; index < 9; ++index) {
                    if (this.fishTimers[index] != 0) {
                        ++active;
                    }
                }

                if (active < 2) {
                    do {
                        hole = Math.abs(this.random.nextInt() % 9);
                    } while (this.fishTimers[hole] != 0);

                    this.fishTimers[hole] = 1;
                    this.fishTypes[hole] = Math.abs(this.random.nextInt() % 4);
                }
            }
        }

        this.blink = 0;

        for (this.counter = 0; this.counter < 9; ++this.counter) {
            if (this.fishTimers[this.counter] >= 1) {
                ++this.blink;
            }
        }

        if (this.blink == 0) {
            this.fishTimers[Math.abs(this.random.nextInt() % 9)] = 1;

            for (this.counter = 0; this.counter < 9; ++this.counter) {
                if (this.fishTimers[this.counter] == 1) {
                    this.fishTypes[this.counter] = Math.abs(this.random.nextInt() % 4);
                }
            }
        }

        for (this.counter = 0; this.counter < 9; ++this.counter) {
            if (this.fishTimers[this.counter] > 0) {
                ++this.fishTimers[this.counter];
            }

            if (this.fishTimers[this.counter] > 10) {
                this.fishTimers[this.counter] = 0;
            }
        }

    }

    /**
     * Label sprite, then the catch count beside it.
     */
    public final void drawScore() {
        drawRegion(images[2], 0, 0, 28, 12, 5, 5, 0);
        this.game.drawNumber(this.catchCount, 40, 5, images[3], hudRects, 7, 5);
    }

    /**
     * True only when score is strictly above the price.
     */
    public final boolean canAfford(int item) {
        if (score > this.prices[item]) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Draws the four corners of a box: rows index and index + 5 of the top table at y and of the
     * bottom table at y + height - 8, the left ones at x - 3 and the right ones at x + width - 11.
     */
    public final void drawSpritePair(Image bottomImage, short[][] bottomRects, Image topImage, short[][] topRects, int index, int x, int y, int width, int height) {
        drawRegion(topImage, topRects[index][0], topRects[index][1], topRects[index][2], topRects[index][3], x - 3, y, 0);
        drawRegion(topImage, topRects[index + 5][0], topRects[index + 5][1], topRects[index + 5][2], topRects[index + 5][3], x + width - 8 - 3, y, 0);
        drawRegion(bottomImage, bottomRects[index][0], bottomRects[index][1], bottomRects[index][2], bottomRects[index][3], x - 3, y + height - 8, 0);
        drawRegion(bottomImage, bottomRects[index + 5][0], bottomRects[index + 5][1], bottomRects[index + 5][2], bottomRects[index + 5][3], x + width - 8 - 3, y + height - 8, 0);
    }

    /**
     * Called at the start of paint when stateChanged is set. It first empties all eight slots and
     * the image cache, so each state must load everything it draws; states with no case here, such
     * as 10 and 51, are entered without stateChanged so their images survive.
     */
    public final void loadResources() {
        for (int slot = 0; slot < 8; ++slot) {
            images[slot] = null;
            maskImages[slot] = null;
        }

        ImageCache.clear();
        switch (gameState) {
        case -4:
            images[6] = loadImage("/logo3.png");
            break;
        case 0:
            // A title visit resets the game, loads the title art and the fish animation, and
            // recreates the tune. The later lockInput(3) replaces this lock, leaving 3 ticks.
            this.counter = 0;
            lockInput(10);
            frameCount = 0L;
            score = 0;
            this.mission = 1;
            sizeLevel = 0;

            for (int slot = 0; slot < 4; ++slot) {
                this.itemBought[slot] = false;
                this.itemState[slot] = 2;
            }

            images[0] = loadImage("/fengmian.png");
            images[1] = loadImage("/ship.png");
            maskImages[1] = loadImage("/shipz.png");
            images[2] = loadImage("/yun.png");
            images[3] = loadImage("/biaoti.png");
            images[5] = loadImage("/company.png");
            images[6] = loadImage("/logo3.png");
            shipRects = loadRects(0);
            ImageCache.register("/BIGfish.png");
            ImageCache.register("/BIGfishz.png");
            ImageCache.register("/BIGfish2.png");
            ImageCache.register("/BIGfish2z.png");
            this.animation = ImageCache.loadSheet("/BIGfish.sfb");
            ImageCache.loadImages();
            this.animation.setAnimation(1, FrameAnimation.MODE_LOOP, -1);
            this.titleX = 0;
            this.titleY = 0;

            // The title comes back after each game; the old player is closed before a new one is
            // made.
            if (music != null) {
                music.close();
                music = null;
            }

            try {
                // Volume 80 and endless looping; if any step throws, the exception is dropped and
                // music keeps whatever was created.
                music = Manager.createPlayer(("a".getClass()).getResourceAsStream("/hai1.mid"), "audio/midi");
                music.realize();
                VolumeControl volume = (VolumeControl) music.getControl("VolumeControl");
                volume.setLevel(80);
                music.setLoopCount(-1);
            } catch (Exception e) {
                ;
            }

            // If creating the player failed, music is null and the title shows without its tune.
            try {
                if (music != null) {
                    music.start();
                }
            } catch (MediaException e) {
                e.printStackTrace();
            }

            lockInput(3);
            break;
        case 1:
            images[0] = loadImage("/fengmian.png");
            images[1] = loadImage("/caidan.png");
            images[2] = loadImage("/icon.png");
            images[3] = loadImage("/daoju2.png");
            maskImages[3] = loadImage("/daoju2z.png");
            hudRects = loadRects(2);
            maskRects = loadRects(7);
            images[4] = loadImage("/biaoti.png");
            images[5] = loadImage("/yun.png");
            images[6] = loadImage("/ship.png");
            maskImages[6] = loadImage("/shipz.png");
            shipRects = loadRects(0);
            // State 1 draws through game.drawFrame, so it needs a level object.
            this.game = new FishLevel(this);
            break;
        case 9:
            // State 9 loads its own resources step by step; here only the tune is checked.
            updateMusic();
            break;
        case 11:
            ImageCache.clear();
            images[0] = loadImage("/bk.png");
            images[1] = loadImage("/gameover.png");
            lockInput(7);
            break;
        case 12:
            ImageCache.clear();
            images[0] = loadImage("/bk.png");
            images[1] = loadImage("/daoju2.png");
            maskImages[1] = loadImage("/daoju2z.png");
            images[2] = loadImage("/ship.png");
            maskImages[2] = loadImage("/shipz.png");
            hudRects = loadRects(2);
            maskRects = loadRects(7);
            shipRects = loadRects(0);
            lockInput(7);
            break;
        case 13:
            // Each shop visit clears the one-time purchases, resets page, cursor and row, loads
            // the first description and rolls new prices.
            lockInput(12);

            for (this.titleX = 0; this.titleX < 4; ++this.titleX) {
                this.itemBought[this.titleX] = false;
            }

            images[0] = loadImage("/bk.png");
            images[1] = loadImage("/daoju2.png");
            maskImages[1] = loadImage("/daoju2z.png");
            maskImages[4] = loadImage("/daoju2_ff.png");
            images[2] = loadImage("/ship.png");
            maskImages[2] = loadImage("/shipz.png");
            images[3] = loadImage("/BIGfish.png");
            maskImages[3] = loadImage("/BIGfishz.png");
            images[4] = loadImage("/daoju.png");
            hudRects = loadRects(2);
            maskRects = loadRects(7);
            glowRects = loadRects(8);
            shipRects = loadRects(0);
            numberRects = loadRects(3);
            itemRects = loadRects(4);
            fishRects = loadRects(6);
            this.game = new FishLevel(this);
            this.shopPage = 1;
            this.shopCursor = 1;
            this.menuRow = 0;
            this.textBox.clear();
            this.textBox.load("/word.txt", 5, (new Integer(1)).toString());
            this.textBox.layout(this.font, 2, 153, 25);
            this.textIndex = 1;

            // Math.abs of nextInt() % n lies in 0 to n - 1, so item 0 costs 70 to 300, item 3
            // costs 400 to 700, and items 7 and 8 cost 100 to 500.
            for (this.counter = 0; this.counter < this.prices.length; ++this.counter) {
                int price = 0;
                switch (this.counter) {
                case 0:
                    price = Math.abs(this.random.nextInt() % 231) + 70;
                    break;
                case 1:
                    price = Math.abs(this.random.nextInt() % 401) + 100;
                    break;
                case 2:
                    price = Math.abs(this.random.nextInt() % 201) + 200;
                    break;
                case 3:
                    price = Math.abs(this.random.nextInt() % 301) + 400;
                    break;
                case 4:
                    price = Math.abs(this.random.nextInt() % 201) + 100;
                    break;
                case 5:
                    price = Math.abs(this.random.nextInt() % 301) + 100;
                    break;
                case 6:
                    price = Math.abs(this.random.nextInt() % 401) + 300;
                    break;
                default:
                    price = Math.abs(this.random.nextInt() % 401) + 100;
                }

                this.prices[this.counter] = price;
            }
            break;
        case 14:
            // Bonus round setup: level sprites dropped, fish sheet loaded, one random hole started
            // with a random kind, and 10 s on the clock.
            this.endLevel();
            ImageCache.register("/fish.png");
            ImageCache.register("/fishz.png");
            this.animation = ImageCache.loadSheet("/fish.sfb");
            ImageCache.loadImages();
            images[0] = loadImage("/daoju2.png");
            maskImages[0] = loadImage("/daoju2z.png");
            images[1] = loadImage("/BIGfish.png");
            maskImages[1] = loadImage("/BIGfishz.png");
            images[2] = loadImage("/fengmian.png");
            images[3] = loadImage("/daoju.png");
            numberRects = loadRects(3);
            hudRects = loadRects(2);
            maskRects = loadRects(7);
            shipRects = loadRects(2);
            loadRects(7);
            itemRects = loadRects(4);
            fishRects = loadRects(6);
            this.game = new FishLevel(this);
            this.fishTimers[Math.abs(this.random.nextInt() % 9)] = 1;

            for (this.counter = 0; this.counter < 9; ++this.counter) {
                if (this.fishTimers[this.counter] == 1) {
                    this.fishTypes[this.counter] = Math.abs(this.random.nextInt() % 4);
                }
            }

            this.timeLeft = 10000;
            this.bonusScore = 0;
            break;
        case 15:
            images[0] = loadImage("/bk.png");
            images[1] = loadImage("/ship.png");
            maskImages[1] = loadImage("/shipz.png");
            images[2] = loadImage("/wood.png");
            images[3] = loadImage("/daoju.png");
            hudRects = loadRects(3);
            shipRects = loadRects(0);
            this.game = new FishLevel(this);
            this.game.turret = new Turret(sizeLevel);
            this.game.turret.step = this.speedLevel;
            this.game.turret.init();
            this.sliders = new Vector(10);

            // Sixteen targets at y 166, spaced 100 pixels leftwards from x 50: 50, -50, and so on
            // to -1450.
            for (this.counter = 0; this.counter < 16; ++this.counter) {
                this.sliders.addElement(new Slider(50 - this.counter * 100, 166));
            }

            this.catchCount = 0;
            this.timeLeft = 40000;
            break;
        case 21:
            images[0] = loadImage("/fengmian.png");
            images[1] = loadImage("/icon.png");
            this.optionIndex = 0;
            break;
        case 22:
            images[0] = loadImage("/fengmian.png");
            this.textBox.clear();
            this.textIndex = 1;
            // Each help state loads a different section number of /word.txt and starts at page 1.
            this.textBox.load("/word.txt", 1, null);
            this.textBox.layout(this.font, 1, 188, 188);
            break;
        case 23:
            images[0] = loadImage("/fengmian.png");
            this.textBox.clear();
            this.textIndex = 1;
            this.textBox.load("/word.txt", 2, null);
            this.textBox.layout(this.font, 4, 188, 188);
            break;
        case 24:
            images[0] = loadImage("/fengmian.png");
            this.textBox.clear();
            this.textIndex = 1;
            this.textBox.load("/word.txt", 6, null);
            this.textBox.layout(this.font, 1, 188, 188);
            break;
        case 25:
            images[0] = loadImage("/fengmian.png");
            this.textBox.clear();
            this.textIndex = 1;
            this.textBox.load("/word.txt", 8, null);
            this.textBox.layout(this.font, 1, 188, 188);
            break;
        case 26:
            images[0] = loadImage("/fengmian.png");
            this.textBox.clear();
            this.textIndex = 1;
            this.textBox.load("/word.txt", 7, null);
            this.textBox.layout(this.font, 1, 188, 188);
            break;
        case 27:
            images[0] = loadImage("/fengmian.png");
            this.textBox.clear();
            this.textIndex = 1;
            this.textBox.load("/word.txt", 4, null);
            this.textBox.layout(this.font, 1, 188, 188);
            break;
        case 31:
            this.upgradeIndex = 0;
            images[0] = loadImage("/fengmian.png");
            images[1] = loadImage("/icon.png");
            hudRects = loadRects(2);
            maskRects = loadRects(7);
            break;
        // Both upgrade rounds share this setup; the turret takes sizeLevel and speedLevel, and the
        // round lasts 40 s.
        case 32:
        case 33:
            images[0] = loadImage("/bk.png");
            images[1] = loadImage("/ship.png");
            maskImages[1] = loadImage("/shipz.png");
            images[2] = loadImage("/wood.png");
            images[3] = loadImage("/daoju.png");
            images[4] = loadImage("/daoju2.png");
            maskImages[4] = loadImage("/daoju2z.png");
            numberRects = loadRects(2);
            maskRects = loadRects(7);
            hudRects = loadRects(3);
            shipRects = loadRects(0);
            this.game = new FishLevel(this);
            this.game.turret = new Turret(sizeLevel);
            this.game.turret.step = this.speedLevel;
            this.game.turret.init();
            this.sliders = new Vector(10);

            for (this.counter = 0; this.counter < 16; ++this.counter) {
                this.sliders.addElement(new Slider(50 - this.counter * 100, 166));
            }

            this.catchCount = 0;
            this.timeLeft = 40000;
            System.out.println("res_load=" + gameState);
            this.counter = 0;
            break;
        case 41:
            images[0] = loadImage("/fengmian.png");
            this.textBox.clear();
            this.textIndex = 1;
            // The bonus notice loads section 5 with "100" as its key and locks input for 4 ticks.
            this.textBox.load("/word.txt", 5, "100");
            this.textBox.layout(this.font, 2, 188, 188);
            lockInput(4);
        }

        // Cleared last, so the next paint does not reload until a transition asks again.
        this.stateChanged = false;
    }

    /**
     * Applies musicOn: the player is created on demand when the tune is wanted, stopped when it is
     * not, and started when wanted but not playing. Failures are dropped, so the game goes on
     * silently.
     */
    public final void updateMusic() {
        if (music == null) {
            if (musicOn) {
                try {
                    music = Manager.createPlayer(("a".getClass()).getResourceAsStream("/hai1.mid"), "audio/midi");
                    music.realize();
                    VolumeControl volume = (VolumeControl) music.getControl("VolumeControl");
                    volume.setLevel(80);
                    music.setLoopCount(-1);
                } catch (Exception e) {
                    ;
                }
            }
        }

        if (music != null) {
            try {
                if (!musicOn) {
                    music.stop();
                    return;
                }

                if (music.getState() != Player.STARTED) {
                    try {
                        music.start();
                    } catch (MediaException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                ;
            }
        }
    }

    static {
        // Eight slots each; the tune is on by default.
        images = new Image[8];
        musicRow = 0;
        musicOn = true;
        maskImages = new Image[8];
    }

}
