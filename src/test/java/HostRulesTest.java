/*
 * Checks rules that need the game's classes as the emulator loads them: rewards from drops, the
 * text pager's line and page breaks, mirrored sprite drawing, and how keys become bits. Each test
 * works on the one running canvas through Host's reflection helpers, so whatever it changes in
 * shared state it puts back in a finally block: the frozen timer, the extra cached image and the
 * paint guard. holdFrames stops the game's frames, so that key fields can be set and read between
 * steps without a frame consuming them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Rules that need the game's classes as the emulator loads them, beside the running canvas. */
public class HostRulesTest {

    /**
     * Only the no-argument nextInt is fixed to value. The other Random methods still draw from an
     * ordinary seeded generator, so this steers only code that calls nextInt().
     */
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
        // A frame running when the flag is set can clear it on finishing. Waiting 200 ms and
        // checking again, and repeating while the flag was lost, leaves the guard held with no
        // frame in progress.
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
        // Stops the running timer, so timeLeft changes only through the reward under test; it is
        // released in the finally block.
        Host.set(canvas, "timerFrozen", true);
        try {
            Object level = Host.make("FishLevel", canvas);
            Host.set(level, "targetScore", 700);
            Host.set(game, "score", 0);
            Host.set(canvas, "timeLeft", 1000);
            // An Actor of type 0 adds 10000 to the time left: 1000 becomes 11000.
            Host.call(Host.make("Actor", 0, 0, 0), "act", level);
            assertEquals(11000, Host.num(canvas, "timeLeft"));

            Object bomb = Host.make("Actor", 1, 0, 0);
            // With every roll at 60 the bomb adds 90 points and leaves the level's target alone.
            // Once item 0 is bought, the same bomb adds 180, twice as much.
            Host.set(level, "altRandom", rolling(60));
            Host.call(bomb, "act", level);
            assertEquals(90, Host.num(game, "score"));
            assertEquals(700, Host.num(level, "targetScore"));
            boolean[] bought = (boolean[]) Host.get(canvas, "itemBought");
            bought[0] = true;
            Host.call(bomb, "act", level);
            assertEquals(90 + 180, Host.num(game, "score"));

            bought[0] = false;
            int[] slots = (int[]) Host.get(canvas, "itemState");
            slots[0] = 2;
            slots[1] = 0;
            // With slot 0 already taken and slot 1 empty, a roll of 5 makes the bomb fill slot 1
            // with state 1.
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
        // The escapes are literal backslash pairs, so the text is 10 chars: "ab", the break at 2
        // and 3, "cd", the page escape at 6 and 7, then "ef". The line ranges 0 to 2, 4 to 6 and 8
        // to 10 skip both escapes.
        char[] text = "ab\\ncd\\pef".toCharArray();
        Host.set(pager, "text", text);
        Host.set(pager, "textLength", text.length);
        Host.call(pager, "layout", Host.get(canvas, "font"), 1, 188, 188);
        assertEquals(2, Host.num(pager, "pageCount"));
        assertArrayEquals(new int[] {0, 4, 8}, (int[]) Host.get(pager, "lineStart"));
        assertArrayEquals(new int[] {2, 6, 10}, (int[]) Host.get(pager, "lineEnd"));
        assertArrayEquals(new int[] {1, 3}, (int[]) Host.get(pager, "pageStart"));

        // wrapping at spaces, the line after an escape starts empty
        Font font = (Font) Host.get(canvas, "font");
        Object words = Host.make("TextPager", 15, 1);
        // The width passed is exactly that of "cccc dddd", so the second line keeps it whole, from
        // index 10 to 19, only if it starts empty after the break instead of carrying part of the
        // eight w's.
        char[] wrapped = "wwwwwwww\\ncccc dddd".toCharArray();
        Host.set(words, "text", wrapped);
        Host.set(words, "textLength", wrapped.length);
        Host.call(words, "layout", font, 1, font.stringWidth("cccc dddd"), 188);
        assertArrayEquals(new int[] {0, 10}, (int[]) Host.get(words, "lineStart"));
        assertArrayEquals(new int[] {8, 19}, (int[]) Host.get(words, "lineEnd"));
    }

    @Test
    public void flippedSpritePartsAreDrawnMirrored() throws Exception {
        Host.menu();
        int red = 0xFF0000, green = 0x00FF00, blue = 0x0000FF, yellow = 0xFFFF00;
        // The 2x2 source is red, green in the top row and blue, yellow below. Flag 1 swaps the
        // columns, flag 2 swaps the rows, and flag 3 does both, which are the three rows of shown.
        Image source = Image.createRGBImage(new int[] {red, green, blue, yellow}, 2, 2, false);
        Vector<Object> images = (Vector<Object>) Host.get(Host.type("ImageCache"), "images");
        // The cache refers to images by their position in this Vector, so the new image's index is
        // its last slot; the finally block removes it again.
        images.addElement(source);
        byte index = (byte) (images.size() - 1);
        int[][] shown = {{green, red, yellow, blue}, {blue, yellow, red, green}, {yellow, blue, green, red}};
        try {
            for (int flags = 1; flags <= 3; flags++) {
                // one 2x2 rectangle, one cell of it with the flip flags, one animation of that cell
                short[] sheet = {1, 0, 0, 2, 2, 1, 1, 2, 2, (short) (7 << 8), 0, (short) flags, 0, 0, 1, 1, 0, 0, 0, 1, 0, 0};
                // The animation reads its sheet from a stream of little-endian shorts, so the
                // table is packed in that order.
                ByteBuffer bytes = ByteBuffer.allocate(2 * sheet.length).order(ByteOrder.LITTLE_ENDIAN);
                bytes.asShortBuffer().put(sheet);
                Object animation = Host.make("FrameAnimation", new byte[][] {{7, index}},
                        new ByteArrayInputStream(bytes.array()), 0, 0, 0, 0);
                Image target = Image.createImage(2, 2);
                Host.call(animation, "drawAt", 0, 0, 0, 0, target.getGraphics());
                int[] pixels = new int[4];
                target.getRGB(pixels, 0, 2, 0, 0, 2, 2);
                for (int i = 0; i < 4; i++) {
                    // Alpha is masked off, so only the RGB values are compared.
                    pixels[i] &= 0xFFFFFF;
                }
                assertArrayEquals(shown[flags - 1], pixels);
            }
        } finally {
            images.removeElement(source);
        }
    }

    @Test
    public void keysMapToBitsLockAndKeepAShortTapForOneFrame() throws Exception {
        Object canvas = Host.start();
        Host.menu();
        Class<?> game = Host.canvasType();
        // Each code's expected bit is at the same index; code 99 maps to no bit.
        int[] codes = {53, -6, -7, 48, 49, 51, 55, 57, 35, 42, 99};
        int[] bits = {32, 4096, 8192, 1, 2, 8, 128, 512, 2048, 1024, 0};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(bits[i], Host.call(canvas, "mapKey", codes[i]));
        }

        holdFrames();
        try {
            // While inputLock is above zero a press sets no bit; zeroing the lock lets key 52 set
            // bit 16.
            Host.call(game, "lockInput", 100);
            Host.call(canvas, "keyPressed", 52);
            assertEquals(0, Host.num(game, "keyDown"));
            Host.set(game, "inputLock", 0);
            Host.call(canvas, "keyPressed", 52);
            assertEquals(16, Host.num(game, "keyDown"));
            // A release the last frame has not yet seen keeps the bit in keyDown and also records
            // it in keysReleased, so a short tap still lasts one frame.
            Host.call(canvas, "keyReleased", 52);
            assertEquals(16, Host.num(game, "keyDown"));
            assertEquals(16, Host.num(game, "keysReleased"));

            Host.set(game, "keysReleased", 0);
            // Once lastKeys shows that a frame saw the bit, the release clears it from both fields
            // at once.
            Host.set(game, "lastKeys", 16);
            Host.call(canvas, "keyReleased", 52);
            assertEquals(0, Host.num(game, "keyDown"));
            assertEquals(0, Host.num(game, "keysReleased"));

            Host.set(game, "lastKeys", 0);
            // Leaves a pending tap; once the guard is released, frames must clear both fields,
            // which the final wait checks.
            Host.call(canvas, "keyPressed", 52);
            Host.call(canvas, "keyReleased", 52);
        } finally {
            Host.set(canvas, "painting", false);
        }
        Host.waitFor(() -> Host.num(game, "keyDown") == 0 && Host.num(game, "keysReleased") == 0, 3000);
    }
}
