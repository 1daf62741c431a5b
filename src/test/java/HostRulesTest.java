import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;

import java.util.Random;

import org.junit.Test;

/** Rules that need the game's classes as the emulator loads them, beside the running canvas. */
public class HostRulesTest {

    static Random rolling(final int value) {
        return new Random() {
            public int nextInt() {
                return value;
            }
        };
    }

    /** Holds the paint guard, so that no frame runs until it is let go. */
    static void holdFrames() throws Exception {
        final Object canvas = Host.start();
        do {
            Host.waitFor(() -> !(Boolean) Host.get(canvas, "painting"), 3000);
            Host.set(canvas, "painting", true);
            Thread.sleep(200);
        } while (!(Boolean) Host.get(canvas, "painting"));
    }

    @Test
    public void heartAndBombRewardsGoToTheTimerSlotsAndThePlayersScore() throws Exception {
        Object canvas = Host.start();
        Host.menu();
        Class<?> game = Host.canvasType();
        Host.set(canvas, "timerFrozen", true);
        try {
            Object level = Host.make("FishLevel", canvas);
            Host.set(level, "score", 700);
            Host.set(game, "score", 0);
            Host.set(canvas, "timeLeft", 1000);
            Host.call(Host.make("Actor", 0, 0, 0), "act", level);
            assertEquals(11000, Host.num(canvas, "timeLeft"));

            Object bomb = Host.make("Actor", 1, 0, 0);
            Host.set(level, "altRandom", rolling(60));
            Host.call(bomb, "act", level);
            assertEquals(90, Host.num(game, "score"));
            assertEquals(700, Host.num(level, "score"));
            boolean[] bought = (boolean[]) Host.get(canvas, "itemBought");
            bought[0] = true;
            Host.call(bomb, "act", level);
            assertEquals(90 + 180, Host.num(game, "score"));

            bought[0] = false;
            int[] slots = (int[]) Host.get(canvas, "itemState");
            slots[0] = 2;
            slots[1] = 0;
            Host.set(level, "altRandom", rolling(5));
            Host.call(bomb, "act", level);
            assertEquals(1, slots[1]);
        } finally {
            Host.set(canvas, "timerFrozen", false);
        }
    }

    @Test
    public void textPagerBreaksLinesAndPagesAtItsEscapes() throws Exception {
        Object canvas = Host.start();
        Object pager = Host.make("TextPager", 15, 0);
        char[] text = "ab\\ncd\\pef".toCharArray();
        Host.set(pager, "text", text);
        Host.set(pager, "textLength", text.length);
        Host.call(pager, "layout", Host.get(canvas, "font"), 1, 188, 188);
        assertEquals(2, Host.num(pager, "pageCount"));
        assertArrayEquals(new int[] {0, 4, 8}, (int[]) Host.get(pager, "lineStart"));
        assertArrayEquals(new int[] {2, 6, 10}, (int[]) Host.get(pager, "lineEnd"));
        assertArrayEquals(new int[] {1, 3}, (int[]) Host.get(pager, "pageStart"));
    }

    @Test
    public void keysMapToBitsLockAndKeepAShortTapForOneFrame() throws Exception {
        Object canvas = Host.start();
        Host.menu();
        Class<?> game = Host.canvasType();
        int[] codes = {53, -6, -7, 48, 49, 51, 55, 57, 35, 42, 99};
        int[] bits = {32, 4096, 8192, 1, 2, 8, 128, 512, 2048, 1024, 0};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(bits[i], Host.call(canvas, "mapKey", codes[i]));
        }

        holdFrames();
        try {
            Host.call(game, "lockInput", 100);
            Host.call(canvas, "keyPressed", 52);
            assertEquals(0, Host.num(game, "keyDown"));
            Host.set(game, "inputLock", 0);
            Host.call(canvas, "keyPressed", 52);
            assertEquals(16, Host.num(game, "keyDown"));
            Host.call(canvas, "keyReleased", 52);
            assertEquals(16, Host.num(game, "keyDown"));
            assertEquals(16, Host.num(game, "keysReleased"));

            Host.set(game, "keysReleased", 0);
            Host.set(game, "lastKeys", 16);
            Host.call(canvas, "keyReleased", 52);
            assertEquals(0, Host.num(game, "keyDown"));
            assertEquals(0, Host.num(game, "keysReleased"));

            Host.set(game, "lastKeys", 0);
            Host.call(canvas, "keyPressed", 52);
            Host.call(canvas, "keyReleased", 52);
        } finally {
            Host.set(canvas, "painting", false);
        }
        Host.waitFor(() -> Host.num(game, "keyDown") == 0 && Host.num(game, "keysReleased") == 0, 3000);
    }
}
