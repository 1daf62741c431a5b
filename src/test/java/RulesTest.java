/*
 * Unit tests for the rules the game's jobs rest on, calling the game's classes directly in the
 * test's own class loader, with no emulator or canvas. A FishLevel is built with a null canvas and
 * a Random seeded by its level number, so patterns repeat from run to run, and rolling fixes what
 * altRandom's nextInt returns. The tests cover targets and time limits per level, spawn patterns,
 * hit boxes of drops, fish and sliders, the hook's catches, little-endian reading and name hashing
 * in ImageCache, and how animations step.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.Vector;

import org.junit.Test;

/** The rules the jobs rest on, through the game's own classes. */
public class RulesTest {

    static FishLevel level(int number) {
        // A null canvas is enough for the rules checked here, and the seed makes each level's
        // random choices the same every run.
        FishLevel level = new FishLevel(null);
        level.level = number;
        level.random = new Random(number);
        return level;
    }

    static Random rolling(final int value) {
        return new Random() {
            public int nextInt() {
                return value;
            }
        };
    }

    static Object field(Object target, String name) throws Exception {
        // Looks only at fields declared by the object's own class, not its superclasses.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /** Counts a pattern's entries, slot 0 left out, as small, medium, big and special fish. */
    static int[] bands(int[] pattern) {
        int[] bands = new int[4];
        for (int i = 1; i < pattern.length; i++) {
            int type = pattern[i];
            // Slot 0 is skipped. Types 0 to 2 count as small, 3 as special, 4 to 7 as medium, and
            // 8 and up as big. For example, {9, 1, 3, 8} gives {1, 0, 1, 1}.
            bands[type < 3 ? 0 : type == 3 ? 3 : type < 8 ? 1 : 2]++;
        }
        return bands;
    }

    @Test
    public void scoreTargetAndTimeLimitFollowTheLevel() throws Exception {
        Method timeLimit = FishLevel.class.getDeclaredMethod("timeLimit", int.class);
        timeLimit.setAccessible(true);
        // With the argument 100, levels 1 to 6 give the targets and limits at the same index, and
        // level 10 gives 3500 for both.
        int[] targets = {700, 1000, 1300, 1600, 1800, 2300};
        int[] limits = {500, 1000, 2059, 3050, 2300, 2300};
        for (int number = 1; number <= 6; number++) {
            assertEquals(targets[number - 1], level(number).scoreTarget(100));
            assertEquals(limits[number - 1], timeLimit.invoke(level(number), 100));
        }
        assertEquals(3500, level(10).scoreTarget(100));
        assertEquals(3500, timeLimit.invoke(level(10), 100));
    }

    @Test
    public void spawnPatternsSpendEveryCounter() {
        FishLevel level = level(10);
        level.targetScore = level.scoreTarget(100);
        level.buildSpawnPattern();
        // At level 10 the seeded pattern has 14 small, 4 medium, 1 big and no special fish; rolls
        // of 1 and 0 give the other two counts.
        assertArrayEquals(new int[] {14, 4, 1, 0}, bands(level.spawnPattern));

        level.altRandom = rolling(1);
        level.buildSpawnPatternRandom();
        assertArrayEquals(new int[] {10, 5, 3, 2}, bands(level.spawnPattern));
        level.altRandom = rolling(0);
        level.buildSpawnPatternRandom();
        assertArrayEquals(new int[] {2, 6, 5, 4}, bands(level.spawnPattern));
    }

    @Test
    public void dropsAreHitInsideTheirBoxAndTheShockClearsItsRadius() {
        Actor bomb = new Actor(1, 100, 100);
        // Each miss lies just past one edge of the type 1 drop's box at 100,100: x 101 and 116, y
        // 103 and 114. The hit at 115,113 sets state 1 and frame 3. A type 11 drop is not hit at a
        // point inside that box.
        assertFalse(bomb.checkHit(101, 104, null));
        assertFalse(bomb.checkHit(116, 104, null));
        assertFalse(bomb.checkHit(102, 103, null));
        assertFalse(bomb.checkHit(102, 114, null));
        assertTrue(bomb.checkHit(115, 113, null));
        assertEquals(1, bomb.state);
        assertEquals(3, bomb.frame);
        assertFalse(new Actor(11, 100, 100).checkHit(105, 108, null));

        FishLevel level = level(1);
        level.fishes = new Vector();
        // A type 2 drop at 100,100 removes the fish 120 pixels across and keeps the one 120 pixels
        // down, turning on the level's effect with targetX 100.
        Enemy edgeAcross = new Enemy(0, true, 220, 0);
        edgeAcross.y = 100;
        Enemy edgeDown = new Enemy(0, true, 100, 0);
        edgeDown.y = 220;
        level.fishes.addElement(edgeAcross);
        level.fishes.addElement(edgeDown);
        assertTrue(new Actor(2, 100, 100).checkHit(105, 108, level));
        assertTrue(level.effectActive);
        assertEquals(100, level.targetX);
        assertEquals(1, level.fishes.size());
        assertSame(edgeDown, level.fishes.elementAt(0));
    }

    @Test
    public void fishAreTouchedAheadOfTheirNoseBounceAndStayBelowTheSurface() {
        Enemy fish = new Enemy(0, true, 100, 95);
        // A fish at 100,95 is touched at 105,98 but not at x 104 or 112 or at y 105. The touch
        // turns it round: direction 1, prevDirection 2 and mode 3.
        assertFalse(fish.isTouched(104, 100));
        assertFalse(fish.isTouched(112, 100));
        assertFalse(fish.isTouched(105, 105));
        assertTrue(fish.isTouched(105, 98));
        assertEquals(1, fish.direction);
        assertEquals(2, fish.prevDirection);
        assertEquals(3, fish.mode);

        Enemy one = new Enemy(0, true, 100, 95);
        Enemy other = new Enemy(0, false, 107, 95);
        other.y = one.y;
        // Two fish on the same row collide 7 pixels apart, turning the first to direction -2, but
        // not 8 apart. A null fish, or a fish in mode 3, never collides.
        assertTrue(one.collidesWith(other));
        assertEquals(-2, one.direction);
        other.x = 108;
        assertFalse(one.collidesWith(other));
        assertFalse(one.collidesWith(null));
        other.x = 100;
        one.mode = 3;
        assertFalse(one.collidesWith(other));

        Enemy high = new Enemy(0, true, 100, 55);
        // clampToGround(150) moves a fish at y 55 down to 73, but a fish in mode 3 keeps its y of
        // 60.
        high.clampToGround(150);
        assertEquals(73, high.y);
        high.y = 60;
        high.mode = 3;
        high.clampToGround(150);
        assertEquals(60, high.y);
    }

    @Test
    public void theHookCatchesFishDropsAndSliders() {
        // sizeLevel is a static of GameCanvas. At 0 the hook cannot catch a type 8 fish; at 3 it
        // can, taking state 2 and a speed equal to the fish's sprite height, and one move then
        // sets state -1.
        GameCanvas.sizeLevel = 0;
        Player2 hook = new Player2(100, 96);
        Enemy big = new Enemy(8, true, 92, 95);
        hook.collideEnemy(big);
        assertFalse(hook.hit);
        assertEquals(0, hook.state);
        GameCanvas.sizeLevel = 3;
        hook.collideEnemy(big);
        assertTrue(hook.hit);
        assertTrue(big.hit);
        assertEquals(2, hook.state);
        assertEquals(big.getSpriteHeight(), hook.speed);
        hook.move();
        assertEquals(-1, hook.state);

        FishLevel level = level(1);
        hook = new Player2(100, 96);
        // Hooking an Actor of type 3 marks the level hooked and sets the hook's state 2.
        hook.collideTarget(new Actor(3, 90, 90), level);
        assertTrue(level.hooked);
        assertEquals(2, hook.state);

        Slider underLeftPoint = new Slider(87, 95);
        // A slider at 87,95 is taken into state 2 by a hook at 100,96, while one at 100,95 ends in
        // state -1.
        new Player2(100, 96).collideSlider(underLeftPoint);
        assertEquals(2, underLeftPoint.state);
        Slider underRightPoint = new Slider(100, 95);
        new Player2(100, 96).collideSlider(underRightPoint);
        assertEquals(-1, underRightPoint.state);
    }

    @Test
    public void slidersHoldOnlyPointsStrictlyInside() {
        Slider slider = new Slider(100, 50);
        // For a slider at 100,50 a point is inside only when 86 < x < 114 and 50 < y < 62, so each
        // edge point is outside.
        assertTrue(slider.contains(87, 51));
        assertTrue(slider.contains(113, 61));
        assertFalse(slider.contains(86, 55));
        assertFalse(slider.contains(114, 55));
        assertFalse(slider.contains(100, 50));
        assertFalse(slider.contains(100, 62));
    }

    @Test
    public void imageCacheReadsLittleEndianValuesAndHashesNames() {
        InputStream in = new ByteArrayInputStream(new byte[] {0x34, 0x12, -1, -1, 0x78, 0x56, 0x34, 0x12, 0x01});
        // Values are little-endian, so 34 12 reads 0x1234, and FF FF reads -1 because shorts are
        // signed.
        assertEquals(0x1234, ImageCache.readShort(in));
        assertEquals(-1, ImageCache.readShort(in));
        assertEquals(0x12345678, ImageCache.readInt(in));
        // The last byte, 01, is read as 1 with no byte after it, and a read after the end gives 0.
        assertEquals(1, ImageCache.readShort(in));
        assertEquals(0, ImageCache.readShort(in));
        // 3299 equals 97 × 33 + 98, from the char codes of 'a' and 'b'.
        assertEquals(3299, ImageCache.hashName("ab"));
    }

    @Test
    public void animationsLoopOrStopAfterTheirRepeats() throws Exception {
        // The sheet's images must be registered before it loads.
        ImageCache.register("/BIGfish2.png");
        ImageCache.register("/BIGfish2z.png");
        FrameAnimation sheet = ImageCache.loadSheet("/BIGfish2.sfb");
        assertNotNull(sheet);

        sheet.setAnimation(0, FrameAnimation.MODE_LOOP, -1);
        int[] frames = new int[5];
        for (int tick = 0; tick < 5; tick++) {
            sheet.advance();
            frames[tick] = (Integer) field(sheet, "frameIndex");
        }
        // In loop mode each frame lasts two ticks: 0, then 1, 1, then 0, 0. Setting the same
        // animation again does not restart it, since the next tick gives 1, not 0.
        assertArrayEquals(new int[] {0, 1, 1, 0, 0}, frames);
        sheet.setAnimation(0, FrameAnimation.MODE_LOOP, -1);
        sheet.advance();
        assertEquals(1, field(sheet, "frameIndex"));

        sheet.setAnimation(1, FrameAnimation.MODE_STOP, 1);
        for (int tick = 0; tick < 7; tick++) {
            sheet.advance();
        }
        // With stop mode and one repeat, the animation reaches frame 3 after seven ticks, reports
        // finished only on the eighth, and stays on frame 3.
        assertEquals(3, field(sheet, "frameIndex"));
        assertEquals(false, field(sheet, "finished"));
        sheet.advance();
        assertEquals(true, field(sheet, "finished"));
        assertEquals(3, field(sheet, "frameIndex"));
    }
}
