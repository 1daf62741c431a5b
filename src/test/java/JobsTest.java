/*
 * Plays the game end to end in MicroEmulator, one test for each job, mostly by tapping keys
 * through Host and reading the canvas's fields back by reflection. The tests share one running
 * MIDlet, and NAME_ASCENDING fixes their order: job01 must find the title screen the game opens
 * on, and job13 exits the game, so it has to come last. Most tests begin with Host.menu, mission
 * or shop, which walk the game from any screen to a known state; some set fields such as score or
 * timeLeft directly to reach an outcome quickly. Expected texts come from the word.txt resource,
 * and 400 and 0 are the started and closed states of the media API's Player.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import org.microemu.MIDletBridge;

/** One test for each job of the game, played in MicroEmulator through the keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

    /** A section of word.txt as the file holds it: the text between two closing tags of its name. */
    static String section(String name) throws Exception {
        // word.txt is UTF-16LE. A section is the text between the first closing tag of its name
        // and the next one, with line breaks removed: in "</A>hi\r\n</A>" the section A is "hi".
        // The tag must occur twice.
        String all = new String(Files.readAllBytes(Paths.get("src/main/resources/word.txt")), StandardCharsets.UTF_16LE);
        String tag = "</" + name + ">";
        int start = all.indexOf(tag) + tag.length();
        return all.substring(start, all.indexOf(tag, start)).replace("\r", "").replace("\n", "");
    }

    static String shownText() throws Exception {
        // The whole char array is compared, so it has to hold exactly the shown text.
        return new String((char[]) Host.get(Host.get(Host.canvas, "textBox"), "text"));
    }

    static int score() throws Exception {
        return Host.num(Host.canvasType(), "score");
    }

    static int playerState() throws Exception {
        // The player's class comes from the emulator's loader, so its state is read through a
        // reflective call.
        return (Integer) Host.call(Host.get(Host.canvasType(), "music"), "getState");
    }

    @Test
    public void job01StartShowsTheTitleWithItsTune() throws Exception {
        Object canvas = Host.start();
        // The title is state 0, and the first test must see it before anything moves the game on.
        Host.waitState(0, 10000);
        Host.settled();
        assertNotNull(Host.get(Host.canvasType(), "music"));
        assertEquals(400, playerState());
        assertEquals(1, Host.num(Host.get(canvas, "animation"), "current"));
        Host.call(Host.midlet, "pauseApp");
        assertTrue((Boolean) Host.get(canvas, "paused"));
        Host.call(Host.midlet, "startApp");
        assertFalse((Boolean) Host.get(canvas, "paused"));
        // showing the canvas again hides it first, and the title waits behind its return screen
        Host.waitState(100, 3000);
        for (int tries = 0; tries < 5 && Host.state() != 0; tries++) {
            Host.tap(53);
        }
        assertEquals(0, Host.state());
    }

    @Test
    public void job02MenuMovesItsCursorAndSwitchesTheMusic() throws Exception {
        Host.menu();
        Host.cursor("mainIndex", 0, Host.UP);
        // The main menu has rows 0 to 5 and wraps: UP from 0 gives 5, and two DOWNs from 5 give 0
        // and then 1.
        Host.tap(Host.UP);
        assertEquals(5, Host.num(Host.canvas, "mainIndex"));
        Host.tap(Host.DOWN);
        Host.tap(Host.DOWN);
        assertEquals(1, Host.num(Host.canvas, "mainIndex"));
        // Row 1 toggles the music: the first FIRE turns it off and stops the player, and the
        // second turns it on and the tune starts again.
        Host.tap(Host.FIRE);
        assertFalse((Boolean) Host.get(Host.canvasType(), "musicOn"));
        assertNotEquals(400, playerState());
        Host.tap(Host.FIRE);
        assertTrue((Boolean) Host.get(Host.canvasType(), "musicOn"));
        Host.waitFor(() -> playerState() == 400, 3000);
    }

    @Test
    public void job03MissionHooksLiftsAndScoresAFish() throws Exception {
        Object level = Host.mission();
        assertEquals(1, Host.num(Host.canvas, "mission"));
        assertEquals(700, Host.num(level, "targetScore"));
        assertTrue(Host.num(Host.canvas, "timeLeft") > 50000);
        Object turret = Host.get(level, "turret");
        int x = Host.num(turret, "x");
        Host.tap(Host.LEFT);
        int moved = x - Host.num(turret, "x");
        // A tap is held for more than one tick, so the turret may move one step or more, but each
        // step is 3 pixels.
        assertTrue(moved > 0 && moved % 3 == 0);

        // every fish held still, one of them below the hook and the rest out of its way
        Vector<?> fishes = (Vector<?>) Host.get(level, "fishes");
        Object[] all = fishes.toArray();
        for (Object fish : all) {
            // Direction 0 holds a fish still, and x 10 keeps the others away from the hook's path.
            // The first fish goes straight below the turret at y 120, so dropping the hook catches
            // it and the score becomes exactly its points.
            Host.set(fish, "direction", 0);
            Host.set(fish, "x", 10);
        }
        Object fish = all[0];
        Host.set(fish, "x", Host.num(turret, "x"));
        Host.set(fish, "y", 120);
        int points = (Integer) Host.call(fish, "getPoints");
        Host.tap(Host.FIRE);
        Host.waitFor(() -> score() == points, 10000);
        assertFalse(fishes.contains(fish));
        // Six fish remain once the caught one is removed.
        assertEquals(6, fishes.size());
    }

    @Test
    public void job04ItemSlotsAreSelectedAndUsed() throws Exception {
        Object level = Host.mission();
        int[] slots = (int[]) Host.get(Host.canvas, "itemState");
        // Key 3 (code 51) selects slot 1, and key 1 (code 49) uses the selected slot and clears it
        // to 0.
        Host.tap(51);
        assertEquals(1, Host.num(level, "selectedSlot"));
        slots[1] = 1;
        Host.tap(49);
        assertEquals(0, slots[1]);
        assertTrue((Boolean) Host.get(level, "effectActive"));

        Vector<?> fishes = (Vector<?>) Host.get(level, "fishes");
        Object[] drops = ((Vector<?>) Host.get(level, "drops")).toArray();
        int hearts = 0;
        for (Object drop : drops) {
            // Counts the drops of type 0, which test 4 expects to stay drops after the swap.
            hearts += Host.num(drop, "type") == 0 ? 1 : 0;
        }
        int fish = fishes.size();
        slots[1] = 2;
        Host.tap(49);
        assertEquals(0, slots[1]);
        // the drops became fish and left the drop list; only hearts stay drops
        Vector<?> swapped = (Vector<?>) Host.get(level, "drops");
        // Using a slot in state 2 rebuilds the drop list from the former fish plus the type 0
        // drops; every other old drop leaves it, and the level gets a new fish Vector.
        assertEquals(hearts + fish, swapped.size());
        for (Object drop : drops) {
            assertEquals(Host.num(drop, "type") == 0, swapped.contains(drop));
        }
        assertNotSame(fishes, Host.get(level, "fishes"));
    }

    @Test
    public void job05MissionEndsInVictoryAtTheTargetAndGameOverBelow() throws Exception {
        Object level = Host.mission();
        // One point short of the target when time runs out gives state 11, the lost-game screen.
        Host.set(Host.canvasType(), "score", Host.num(level, "targetScore") - 1);
        Host.set(Host.canvas, "timeLeft", 0);
        Host.waitState(11, 3000);
        // back at the title the last player is closed, and with no tune to play the title still
        // shows and takes keys
        Object player = Host.get(Host.canvasType(), "music");
        Path tune = Paths.get("target/classes/hai1.mid");
        Path aside = Paths.get("target/hai1.mid");
        // Moving the title tune out of the built classes makes it fail to load. The finally block
        // moves it back so later tests have music.
        Files.move(tune, aside);
        try {
            Host.tap(Host.FIRE);
            Host.waitState(0, 3000);
            Host.settled();
            // The player kept from the mission is closed (state 0) on return to the title, and
            // with no tune the music field stays null while FIRE still reaches the menu.
            assertEquals(0, Host.call(player, "getState"));
            assertNull(Host.get(Host.canvasType(), "music"));
            Host.tap(Host.FIRE);
            Host.waitState(1, 3000);
        } finally {
            Files.move(aside, tune);
        }

        level = Host.mission();
        // Reaching exactly the target wins: state 12, the mission counter moves to 2, and FIRE
        // opens the shop, state 13.
        Host.set(Host.canvasType(), "score", Host.num(level, "targetScore"));
        Host.set(Host.canvas, "timeLeft", 0);
        Host.waitState(12, 3000);
        assertEquals(2, Host.num(Host.canvas, "mission"));
        Host.tap(Host.FIRE);
        Host.waitState(13, 3000);
    }

    @Test
    public void job06PauseFreezesTheTimerAndLeadsBackOrToTheMenu() throws Exception {
        Host.mission();
        Host.tap(Host.LEFT_SOFT);
        Host.waitState(51, 3000);
        Host.cursor("continueIndex", 0, Host.UP);
        int left = Host.num(Host.canvas, "timeLeft");
        // In the pause screen, state 51, half a second passes without timeLeft changing; after
        // Continue, the wait shows the timer running again.
        Thread.sleep(500);
        assertEquals(left, Host.num(Host.canvas, "timeLeft"));
        Host.tap(Host.FIRE);
        Host.waitState(10, 3000);
        Host.waitFor(() -> Host.num(Host.canvas, "timeLeft") < left, 3000);

        Host.tap(Host.LEFT_SOFT);
        Host.waitState(51, 3000);
        // Row 1 of the pause menu leads to the main menu, and the timer must not be left frozen.
        Host.tap(Host.DOWN);
        Host.tap(Host.FIRE);
        Host.waitState(1, 3000);
        assertFalse((Boolean) Host.get(Host.canvas, "timerFrozen"));
    }

    @Test
    public void job07ShopShowsSevenItemsAndSellsThem() throws Exception {
        Host.shop();
        Object canvas = Host.canvas;
        int[] prices = (int[]) Host.get(canvas, "prices");
        boolean[] bought = (boolean[]) Host.get(canvas, "itemBought");
        int[] slots = (int[]) Host.get(canvas, "itemState");
        for (int item = 0; item < 7; item++) {
            if (item > 0) {
                Host.tap(Host.RIGHT);
            }
            // The shown item's index is shopPage - 2 + shopCursor; each of the seven items shows
            // its section D1 to D7 from word.txt.
            assertEquals(item, Host.num(canvas, "shopPage") - 2 + Host.num(canvas, "shopCursor"));
            assertEquals(section("D" + (item + 1)), shownText());
        }
        Host.set(Host.canvasType(), "score", 5000);
        // From item 6, FIRE buys it into slot 0 with state 1. Two LEFTs reach item 4, whose
        // purchase puts state 2 in slot 1, and both prices come off the 5000.
        Host.tap(Host.FIRE);
        assertEquals(1, slots[0]);
        Host.tap(Host.LEFT);
        Host.tap(Host.LEFT);
        Host.tap(Host.FIRE);
        assertEquals(2, slots[1]);
        assertEquals(5000 - prices[6] - prices[4], score());

        while (Host.num(canvas, "shopPage") - 2 + Host.num(canvas, "shopCursor") != 0) {
            Host.tap(Host.LEFT);
        }
        Host.tap(Host.FIRE);
        // Two FIREs on item 0 mark it bought and take its price only once.
        Host.tap(Host.FIRE);
        assertTrue(bought[0]);
        assertEquals(5000 - prices[6] - prices[4] - prices[0], score());

        Host.tap(Host.RIGHT);
        Host.tap(Host.RIGHT);
        // With the score set to exactly item 2's price, FIRE changes neither the score nor
        // bought[1].
        Host.set(Host.canvasType(), "score", prices[2]);
        Host.tap(Host.FIRE);
        assertFalse(bought[1]);
        assertEquals(prices[2], score());

        Host.tap(Host.DOWN);
        Host.tap(Host.DOWN);
        // Two DOWNs then FIRE leave the shop for the next mission's intro, state 9.
        Host.tap(Host.FIRE);
        Host.waitState(9, 5000);
    }

    @Test
    public void job08UpgradeRoundRaisesTheSizeLevel() throws Exception {
        Host.shop();
        Host.set(Host.canvasType(), "score", 5000);
        for (int item = 0; item < 5; item++) {
            Host.tap(Host.RIGHT);
        }
        // Item 5 opens the upgrade menu, state 31, and its row 0 starts the slider round, state
        // 32, at sizeLevel 0.
        Host.tap(Host.FIRE);
        Host.waitState(31, 3000);
        Host.cursor("upgradeIndex", 0, Host.UP);
        Host.tap(Host.FIRE);
        Host.waitState(32, 3000);
        Host.settled();
        assertEquals(0, Host.num(Host.canvasType(), "sizeLevel"));

        // drop the hook so that it reaches the sliders' depth as the next slider passes below
        Vector<?> sliders = (Vector<?>) Host.get(Host.canvas, "sliders");
        // The press is sent directly instead of through Host.tap, which first waits for the game
        // to take input and would miss the moment when a slider's x is between -6 and 0.
        Host.waitFor(() -> {
            for (Object slider : sliders.toArray()) {
                int x = Host.num(slider, "x");
                if (x >= -6 && x <= 0) {
                    return true;
                }
            }
            return false;
        }, 10000);
        Host.call(Host.canvas, "keyPressed", Host.FIRE);
        Thread.sleep(120);
        Host.call(Host.canvas, "keyReleased", Host.FIRE);
        Host.waitFor(() -> Host.num(Host.canvas, "catchCount") == 1, 10000);

        // four catches are the target at size 0
        for (int key = 0; key < 3; key++) {
            // Key 7 is code 55.
            Host.tap(55);
        }
        Host.set(Host.canvas, "timeLeft", 0);
        Host.waitState(13, 3000);
        // Meeting the target in the slider round raises sizeLevel from 0 to 1 on return to the
        // shop.
        assertEquals(1, Host.num(Host.canvasType(), "sizeLevel"));
    }

    @Test
    public void job09BonusRoundScoresHitHolesAndAddsTheBonus() throws Exception {
        Object level = Host.mission();
        // Setting bonusActive during the mission leads to state 41, which shows section D100 on
        // one page, and FIRE starts the bonus round, state 14.
        Host.set(level, "bonusActive", true);
        Host.waitState(41, 3000);
        Host.settled();
        assertEquals(section("D100"), shownText());
        assertEquals(1, Host.num(Host.get(Host.canvas, "textBox"), "pageCount"));
        Host.tap(Host.FIRE);
        Host.waitState(14, 3000);
        Host.settled();

        int[] timers = (int[]) Host.get(Host.canvas, "fishTimers");
        int[] types = (int[]) Host.get(Host.canvas, "fishTypes");
        int bonus = 0;
        while (bonus == 0) {
            for (int hole = 0; hole < 9; hole++) {
                // A hole with a timer from 1 to 6 has a fish the test can hit. Hole n is tapped
                // with code 49 + n, keys 1 to 9, and scores 100 for type 3 and 20 for any other
                // type. The loop retries until a hit scores.
                if (timers[hole] > 0 && timers[hole] <= 6) {
                    int worth = types[hole] == 3 ? 100 : 20;
                    Host.tap(49 + hole);
                    bonus = Host.num(Host.canvas, "bonusScore");
                    assertEquals(worth, bonus);
                    break;
                }
            }
        }
        int before = score();
        Host.set(Host.canvas, "timeLeft", 0);
        Host.waitState(13, 3000);
        // When time runs out, the bonus is added to the score and the game goes on to the shop
        // with mission 2.
        assertEquals(before + bonus, score());
        assertEquals(2, Host.num(Host.canvas, "mission"));
    }

    @Test
    public void job10SixthMissionIsTheEncouragingMissionWithItsPause() throws Exception {
        Host.shop();
        // Mission 6 is entered from the shop's row 2: states 80 and 81 come first, and FIRE at
        // counter 9 starts state 82 with at most 30000 left.
        Host.set(Host.canvas, "mission", 6);
        Host.cursor("menuRow", 2, Host.DOWN);
        Host.tap(Host.FIRE);
        Host.waitState(80, 3000);
        Host.waitState(81, 5000);
        Host.waitFor(() -> Host.num(Host.canvas, "counter") == 9, 5000);
        Host.tap(Host.FIRE);
        Host.waitState(82, 5000);
        assertTrue(Host.num(Host.canvas, "timeLeft") <= 30000);

        Host.tap(Host.LEFT_SOFT);
        // This mission's pause is state 52, not 51, and it freezes the timer too. Ending the time
        // there gives state 12 and mission 7.
        Host.waitState(52, 3000);
        assertTrue((Boolean) Host.get(Host.canvas, "timerFrozen"));
        Host.cursor("continueIndex", 0, Host.UP);
        Host.tap(Host.FIRE);
        Host.waitState(82, 3000);
        Host.set(Host.canvas, "timeLeft", 0);
        Host.waitState(12, 3000);
        assertEquals(7, Host.num(Host.canvas, "mission"));
    }

    @Test
    public void job11HelpAboutAndScrollingPagesShowTheirTexts() throws Exception {
        Host.menu();
        Host.cursor("mainIndex", 2, Host.DOWN);
        Host.tap(Host.FIRE);
        Host.waitState(21, 3000);
        String[] pages = {"I", "C", "G"};
        for (int option = 0; option < 3; option++) {
            // Options 0, 1 and 2 of the help screen, state 21, open states 24, 25 and 26 with
            // sections I, C and G. Each has two pages, and two FIREs leave textIndex at 2.
            for (int down = 0; down < option; down++) {
                Host.tap(Host.DOWN);
            }
            Host.tap(Host.FIRE);
            Host.waitState(24 + option, 3000);
            Host.settled();
            assertEquals(section(pages[option]), shownText());
            assertEquals(2, Host.num(Host.get(Host.canvas, "textBox"), "pageCount"));
            Host.tap(Host.FIRE);
            Host.tap(Host.FIRE);
            assertEquals(2, Host.num(Host.canvas, "textIndex"));
            Host.tap(Host.RIGHT_SOFT);
            Host.waitState(21, 3000);
        }
        Host.tap(Host.UP);
        // UP then FIRE picks the help screen's row that leads back to the main menu, state 1.
        Host.tap(Host.FIRE);
        Host.waitState(1, 3000);

        String[] texts = {"A", "S"};
        for (int row = 3; row <= 4; row++) {
            // The main cursor stays on row 2 after help, so one DOWN gives row 3, state 22 with
            // section A on one page, and another gives row 4, state 23 with section S.
            Host.tap(Host.DOWN);
            Host.tap(Host.FIRE);
            Host.waitState(19 + row, 3000);
            Host.settled();
            assertEquals(section(texts[row - 3]), shownText());
            if (row == 3) {
                assertEquals(1, Host.num(Host.get(Host.canvas, "textBox"), "pageCount"));
            }
            Host.tap(Host.RIGHT_SOFT);
            Host.waitState(1, 3000);
        }
    }

    @Test
    public void job12HiddenGameReturnsWithKey5() throws Exception {
        Host.menu();
        Host.call(Host.canvas, "hideNotify");
        // Hiding the game shows state 100 plus the state it hid from: 101 from the menu, 110 from
        // a mission. The music stops, FIRE is ignored, and only key 5 (code 53) leads back.
        assertEquals(101, Host.state());
        assertNotEquals(400, playerState());
        Host.tap(Host.FIRE);
        assertEquals(101, Host.state());
        for (int tries = 0; tries < 5 && Host.state() != 1; tries++) {
            Host.tap(53);
        }
        assertEquals(1, Host.state());
        Host.waitFor(() -> playerState() == 400, 3000);

        // a mission's timer waits while the game is hidden
        Host.mission();
        Host.call(Host.canvas, "hideNotify");
        assertEquals(110, Host.state());
        // The first sleep lets a frame in progress finish before timeLeft is sampled; over the
        // next half second the timer must not move.
        Thread.sleep(100);
        int left = Host.num(Host.canvas, "timeLeft");
        Thread.sleep(500);
        assertEquals(left, Host.num(Host.canvas, "timeLeft"));
        for (int tries = 0; tries < 5 && Host.state() != 10; tries++) {
            Host.tap(53);
        }
        Host.waitFor(() -> Host.num(Host.canvas, "timeLeft") < left, 3000);
    }

    @Test
    public void job13ExitEndsTheRunLoopAndDestroysTheMidlet() throws Exception {
        Host.menu();
        // UP from row 0 wraps to row 5, Exit. FIRE there ends the run loop, and the emulator then
        // drops the MIDlet as its current one.
        Host.cursor("mainIndex", 5, Host.UP);
        Host.tap(Host.FIRE);
        Host.waitFor(() -> !(Boolean) Host.get(Host.canvas, "running"), 3000);
        Host.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Host.midlet, 5000);
    }
}
