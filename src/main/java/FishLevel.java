/*
 * Runs one round of a fishing game. It builds a list of fish type codes from the level's score
 * goal, keeps up to maxFish Enemy objects swimming, releases Actor drops and rising Wanderer
 * bubbles, and scores whatever the Turret's shooter hooks and hauls above the turret. Before
 * update() and drawWorld() can run, the caller needs a constructor, then prepare() for the turret
 * and bubble list, initDrops() or initFewDrops() for the drop lists, and initLevel() or
 * initRandomLevel() for the fish list and pattern. Each frame, update() spawns, collides, scores
 * and removes objects, while drawWorld() paints them and also advances fish and drops.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FishLevel
{
	
	/**
	 * Sprite sheets handed to every Enemy.draw call; which sheet a fish uses is decided inside
	 * Enemy.
	 */
	public FrameAnimation fishSprites;
	public FrameAnimation bigFishSprites;
	public FrameAnimation bigFish2Sprites;
	/**
	 * Live Enemy objects; update() keeps the count at maxFish by spawning from spawnPattern
	 * whenever one leaves or is landed.
	 */
	public Vector fishes;
	/**
	 * Actor objects on screen; drawWorld() moves them and update() scores a hooked one (frame 3)
	 * once it is above the turret.
	 */
	public Vector drops;
	/**
	 * Actor objects queued by initDrops() or initFewDrops(); spawnPendingDrop() moves the head
	 * into drops one at a time.
	 */
	public Vector pendingDrops;
	public Vector bubbles;
	public int pendingDropCount;
	/**
	 * Fish type codes chosen by buildSpawnPattern() or buildSpawnPatternRandom(); slot 0 is never
	 * written and stays 0.
	 */
	public int[] spawnPattern;
	/**
	 * Next slot read from spawnPattern; update() and switchState() wrap it to 0 before reading
	 * once it reaches the array length.
	 */
	public int spawnIndex;
	public GameCanvas game;
	public Graphics graphics;
	/**
	 * Cap on live fish, also used to space spawn rows; the map-id constructor sets it to 6 because
	 * nextInt() % 1 is always 0.
	 */
	public int maxFish;
	public Random random;
	public int level;
	/**
	 * Score goal from scoreTarget(); it also sets how many fish of each class buildSpawnPattern()
	 * plans.
	 */
	public int targetScore;
	public Turret turret;
	/**
	 * Set from timeLimit() in initLevel() or to 0 in initRandomLevel(), and drawn as a five-digit
	 * number by drawWorld().
	 */
	public int elapsedTime;
	/**
	 * Point values used only to size the spawn pattern; the score actually awarded comes from
	 * Enemy.getPoints().
	 */
	private int smallFishPoints;
	private int mediumFishPoints;
	private int bigFishPoints;
	private int specialFishPoints;
	/**
	 * Shared scratch counters: many methods use index and temp as loop variables. Calling one such
	 * method from inside another's loop over the same field would overwrite that loop's position.
	 */
	private int index;
	private int temp;
	private int offsetIndex;
	private int offsetX;
	private int offsetY;
	private int selectedSlot;
	/**
	 * Screen position of the item bar that drawSelector() frames.
	 */
	private int barX;
	private int barY;
	/**
	 * Second generator, used for spawn rows, drop placement, bubble offsets, effect jitter and the
	 * random pattern mix.
	 */
	public Random altRandom;
	/**
	 * Eight offsets on a circle of radius about 10, starting at the left and stepping 45 degrees;
	 * drawBubbles() scales one by radius.
	 */
	private byte[] stepX;
	private byte[] stepY;
	public boolean bonusActive;
	/**
	 * Extra percent added to the speed set on a hooked fish: 20 when item 3 is bought, otherwise
	 * 0.
	 */
	public int bonusPercent;
	public boolean effectActive;
	/**
	 * Slot 0 counts the frames drawEffect() has drawn for the current effect.
	 */
	private int[] frameCounters;
	/**
	 * Shooter position captured when switchState(1) starts the effect; drawEffect() scatters
	 * sprites around it.
	 */
	public int targetX;
	public int targetY;
	/**
	 * Passed to drawEffect() as the spread range: 20 while an effect runs, reset to 80 when it
	 * ends.
	 */
	public int effectTimerX;
	public int effectTimerY;
	/**
	 * Set once the shooter reports a hit; drawWorld() then makes hooked fish and drops copy the
	 * shooter's speed.
	 */
	public boolean hooked;

	/**
	 * Loads the three fish sprite sheets and their images, sets the fish cap and reads the bought
	 * items. prepare(), a drop init and a level init are still needed before the first frame.
	 */
	public FishLevel(GameCanvas game, int mapId)
	{
		this.targetScore = 100000;
		this.smallFishPoints = 100;
		this.mediumFishPoints = 250;
		this.bigFishPoints = 500;
		this.specialFishPoints = 800;
		this.index = 0;
		this.temp = 0;
		this.offsetIndex = 0;
		this.offsetX = 2;
		this.offsetY = 2;
		this.selectedSlot = 0;
		this.barX = 150;
		this.barY = 30;
		this.altRandom = new Random();
		this.stepX = new byte[]
		{ -10, -7, 0, 7, 10, 7, 0, -7 };
		this.stepY = new byte[]
		{ 0, 7, 10, 7, 0, -7, -10, -7 };
		this.frameCounters = new int[]
		{ 0, 17 };
		ImageCache.register("/fish.png");
		ImageCache.register("/BIGfish.png");
		ImageCache.register("/BIGfish2.png");
		ImageCache.register("/fishz.png");
		ImageCache.register("/BIGfishz.png");
		ImageCache.register("/BIGfish2z.png");
		this.fishSprites = ImageCache.loadSheet("/fish.sfb");
		this.bigFishSprites = ImageCache.loadSheet("/BIGfish.sfb");
		this.bigFish2Sprites = ImageCache.loadSheet("/BIGfish2.sfb");
		ImageCache.loadImages();
		this.graphics = GameCanvas.screenGraphics;
		this.random = new Random();
		this.maxFish = 6 + this.random.nextInt() % 1;
		this.level = mapId;
		this.game = game;
		this.bonusActive = false;
		// Item 3 gives the 20 percent bonus; without it, bonusPercent keeps Java's default of 0.
		if (this.game.itemBought[3])
		{
			this.bonusPercent = 20;
		}
		this.hooked = false;
	}
	/**
	 * Sets only the tuning values and game. After this constructor, random, the sprite sheets,
	 * graphics, maxFish and level stay at Java defaults (null or 0).
	 */
	public FishLevel(GameCanvas game)
	{
		this.targetScore = 100000;
		this.smallFishPoints = 100;
		this.mediumFishPoints = 250;
		this.bigFishPoints = 500;
		this.specialFishPoints = 800;
		this.index = 0;
		this.temp = 0;
		this.offsetIndex = 0;
		this.offsetX = 2;
		this.offsetY = 2;
		this.selectedSlot = 0;
		this.barX = 150;
		this.barY = 30;
		this.altRandom = new Random();
		this.stepX = new byte[]
		{ -10, -7, 0, 7, 10, 7, 0, -7 };
		this.stepY = new byte[]
		{ 0, 7, 10, 7, 0, -7, -10, -7 };
		this.frameCounters = new int[]
		{ 0, 17 };
		this.game = game;
	}

	/**
	 * Builds a fresh fish list and a pattern sized from the level's score goal. The argument 100
	 * only matters above level 5 or on multiples of 10. elapsedTime comes from timeLimit(), with
	 * the current global score as its base.
	 */
	public final void initLevel()
	{
		this.fishes = new Vector(10);
		this.targetScore = scoreTarget(100);
		this.elapsedTime = timeLimit(GameCanvas.score);
		buildSpawnPattern();
	}

	/**
	 * Like initLevel(), but with a fixed random fish mix and elapsedTime set to 0.
	 */
	public final void initRandomLevel()
	{
		this.fishes = new Vector(10);
		this.targetScore = scoreTarget(100);
		this.elapsedTime = 0;
		buildSpawnPatternRandom();
	}

	/**
	 * Creates the turret at the global size level, with the player's speed as its step, plus an
	 * empty bubble list; update() and drawWorld() both use these.
	 */
	public final void prepare()
	{
		this.turret = new Turret(GameCanvas.sizeLevel);
		this.turret.step = this.game.speedLevel;
		this.bubbles = new Vector(10);
	}

	/**
	 * Places one to three drops on the bottom row via spawnDrops(). Then it queues three to six
	 * drops that enter from the sides, or six to twelve from mission 6.
	 */
	public final void initDrops()
	{
		this.drops = new Vector(10);
		spawnDrops();
		this.pendingDrops = new Vector(10);
		// |nextInt() % 4| is 0..3, so this queues 3 to 6 drops.
		this.pendingDropCount = Math.abs(this.random.nextInt() % 4) + 3;
		if (this.game.mission >= 6)
		{
			this.pendingDropCount += Math.abs(this.random.nextInt() % 4) + 3;
		}
		// i advances only when a drop is added. temp is always 0 or 1, so each pass adds exactly
		// one. Because pendingDrops started empty, elementAt(i) is the drop just appended.
		for (int i = 0; i < this.pendingDropCount;)
		{
			this.temp = Math.abs(this.random.nextInt() % 2);
			if (this.game.mission >= 6)
			{
				// From mission 6, a drop may be type 2 as well as 0 or 1.
				this.index = Math.abs(this.random.nextInt() % 3);
				if (this.temp == 0)
				{
					// Left-edge drops start off screen at x -15 with state 2, and right-edge ones
					// at 223 with state -2. y is one of the five rows 80, 105, 130, 155 or 180.
					this.pendingDrops.addElement(new Actor(this.index, -15,
							80 + 25 * Math.abs(this.random.nextInt() % 5)));
					((Actor) this.pendingDrops.elementAt(i)).state = 2;
					i++;
				}
				if (this.temp == 1)
				{
					this.pendingDrops.addElement(new Actor(this.index, 223,
							80 + 25 * Math.abs(this.random.nextInt() % 5)));
					((Actor) this.pendingDrops.elementAt(i)).state = -2;
					i++;
				}
			}
			else
			{
				this.index = Math.abs(this.random.nextInt() % 2);
				if (this.temp == 0)
				{
					this.pendingDrops.addElement(new Actor(this.index, -15,
							80 + 25 * Math.abs(this.random.nextInt() % 5)));
					((Actor) this.pendingDrops.elementAt(i)).state = 2;
					i++;
				}
				if (this.temp == 1)
				{
					this.pendingDrops.addElement(new Actor(this.index, 223,
							80 + 25 * Math.abs(this.random.nextInt() % 5)));
					((Actor) this.pendingDrops.elementAt(i)).state = -2;
					i++;
				}
			}
		}
	}

	/**
	 * Like initDrops(), but queues only one to three drops of type 0 or 1, whatever the mission.
	 */
	public final void initFewDrops()
	{
		this.drops = new Vector(10);
		spawnDrops();
		this.pendingDrops = new Vector(10);
		this.pendingDropCount = Math.abs(this.random.nextInt() % 3) + 1;
		for (int i = 0; i < this.pendingDropCount;)
		{
			this.temp = Math.abs(this.random.nextInt() % 2);
			this.index = Math.abs(this.random.nextInt() % 2);
			if (this.temp == 0)
			{
				this.pendingDrops.addElement(new Actor(this.index, -15,
						80 + 25 * Math.abs(this.random.nextInt() % 5)));
				((Actor) this.pendingDrops.elementAt(i)).state = 2;
				i++;
			}
			if (this.temp == 1)
			{
				this.pendingDrops.addElement(new Actor(this.index, 223,
						80 + 25 * Math.abs(this.random.nextInt() % 5)));
				((Actor) this.pendingDrops.elementAt(i)).state = -2;
				i++;
			}
		}
	}

	/**
	 * Levels 1 to 4 give 700 to 1600 in steps of 300, and level 5 or any unlisted level gives
	 * 1800. Levels above 5 give base plus 2200, and any multiple of 10 gives base plus 3400; level
	 * 20 with base 100 gives 3500.
	 */
	public final int scoreTarget(int base)
	{
		int target;
		switch (this.level)
		{
		case 1:
			target = 700;
			break;
		case 2:
			target = 1000;
			break;
		case 3:
			target = 1300;
			break;
		case 4:
			target = 1600;
			break;
		default:
			target = 1800;
		}
		// The multiple-of-10 check runs last, so it overrides this one: level 10 gets base + 3400,
		// not base + 2200.
		if (this.level > 5)
		{
			target = base + 2200;
		}
		if (this.level % 10 == 0)
		{
			target = base + 3400;
		}
		return target;
	}

	/**
	 * Levels 1 to 4 map to 500, 1000, 2059 and 3050. From level 5 up the limit is base plus 2200,
	 * and any multiple of 10 gives base plus 3400. For example, a score of 1200 on level 7 gives
	 * 3400.
	 */
	private int timeLimit(int base)
	{
		int limit;
		switch (this.level)
		{
		case 1:
			limit = 500;
			break;
		case 2:
			limit = 1000;
			break;
		case 3:
			limit = 2059;
			break;
		case 4:
			limit = 3050;
			break;
		default:
			limit = 500;
		}
		if (this.level >= 5)
		{
			limit = base + 2200;
		}
		if (this.level % 10 == 0)
		{
			limit = base + 3400;
		}
		return limit;
	}

	/**
	 * Splits the score goal 40/30/20/10 percent across small, medium, big and special fish. Each
	 * share becomes a count by dividing by that class's points, and random rolls shuffle the
	 * counts into spawnPattern.
	 */
	public final void buildSpawnPattern()
	{
		// With a target of 700 and points 100/250/500/800: 700*4/10/100 = 2 small, 700*3/10/250 = 0
		// medium, 700*2/10/500 = 0 big, 700/10/800 = 0 special, so count = 2.
		int smallFish = this.targetScore * 4 / 10 / this.smallFishPoints;
		int mediumFish = this.targetScore * 3 / 10 / this.mediumFishPoints;
		int bigFish = this.targetScore * 2 / 10 / this.bigFishPoints;
		int specialFish = this.targetScore / 10 / this.specialFishPoints;
		// For a 2300 goal: 920 / 100 = 9 small, 690 / 250 = 2 medium, 460 / 500 = 0 big and 230 /
		// 800 = 0 special, so 11 fish.
		int count = smallFish + mediumFish + bigFish + specialFish;
		this.spawnPattern = new int[count + 1];
		this.spawnIndex = 0;
		// the pattern is filled starting at slot 1
		for (int i = 0; i < count;)
		{
			// nextInt() % 100 lies in -99..99. About half the rolls are negative and pick a small
			// fish; 0..49 picks medium, 50..79 big and 80..99 special. A roll whose class is used
			// up adds nothing, and the loop rolls again.
			int roll = this.random.nextInt() % 100;
			if (roll < 0 && smallFish > 0)
			{
				smallFish--;
				i++;
				// Small fish are types 0 to 2; special fish are type 3, medium fish 4 to 6 and big
				// fish 8 or 9.
				this.spawnPattern[i] = Math.abs(this.random.nextInt() % 3);
			}
			else if (roll >= 0 && roll < 50 && mediumFish > 0)
			{
				mediumFish--;
				i++;
				this.spawnPattern[i] = 4 + Math.abs(this.random.nextInt() % 3);
			}
			else if (50 <= roll && roll < 80 && bigFish > 0)
			{
				bigFish--;
				i++;
				this.spawnPattern[i] = 8 + Math.abs(this.random.nextInt() % 2);
			}
			else if (80 <= roll && roll < 100 && specialFish > 0)
			{
				specialFish--;
				i++;
				this.spawnPattern[i] = 3;
			}
		}
	}

	public final void buildSpawnPatternRandom()
	{
		int smallFish = 0;
		int mediumFish = 0;
		int bigFish = 0;
		int specialFish = 0;
		// altRandom.nextInt() % 100 is positive in a bit under half the calls, which gives the
		// small-heavy mix; otherwise the mix leans to larger fish.
		if (this.altRandom.nextInt() % 100 > 0)
		{
			smallFish = 10;
			mediumFish = 5;
			bigFish = 3;
			specialFish = 2;
		}
		else
		{
			smallFish = 2;
			mediumFish = 6;
			bigFish = 5;
			specialFish = 4;
		}
		// The first mix gives count = 20 and the second 17, so the pattern has 21 or 18 entries with
		// slot 0 left at 0.
		int count = smallFish + mediumFish + bigFish + specialFish;
		this.spawnPattern = new int[count + 1];
		this.spawnIndex = 0;
		for (int i = 0; i < count;)
		{
			int roll = this.random.nextInt() % 100;
			if (roll < 0 && smallFish > 0)
			{
				smallFish--;
				i++;
				this.spawnPattern[i] = Math.abs(this.random.nextInt() % 3);
			}
			else if (roll >= 0 && roll < 50 && mediumFish > 0)
			{
				mediumFish--;
				i++;
				// In this pattern, medium fish are only types 4 and 5.
				this.spawnPattern[i] = 4 + Math.abs(this.random.nextInt() % 2);
			}
			else if (50 <= roll && roll < 80 && bigFish > 0)
			{
				bigFish--;
				i++;
				this.spawnPattern[i] = 8 + Math.abs(this.random.nextInt() % 2);
			}
			else if (80 <= roll && roll < 100 && specialFish > 0)
			{
				specialFish--;
				i++;
				this.spawnPattern[i] = 3;
			}
		}
	}

	/**
	 * Key 8 moves the selection to the next of the four item slots. Key 2 uses the selected item
	 * if its state is 1 or 2, then sets that state to 0. Because the state is cleared after the
	 * first match, at most one effect fires per press.
	 */
	public final void onKey(int key, int held)
	{
		if (key == 8)
		{
			this.selectedSlot = nextIndex(this.selectedSlot, 0);
		}
		if (key == 2)
		{
			if (this.game.getItemState(this.selectedSlot) == 1)
			{
				switchState(1);
				this.game.setItemState(this.selectedSlot, 0);
			}
			if (this.game.getItemState(this.selectedSlot) == 2)
			{
				switchState(2);
				this.game.setItemState(this.selectedSlot, 0);
			}
		}
	}

	/**
	 * With -1, the type comes from spawnPattern at spawnIndex and the fish appears inside the
	 * screen. Any other value is used as the type, and the fish enters from an edge. update() and
	 * switchState() always pass a pattern entry, which is never negative, so they take the edge
	 * path.
	 */
	public final void spawnFish(int forcedType)
	{
		int type;
		if (forcedType == -1)
		{
			type = this.spawnPattern[this.spawnIndex];
		}
		else
		{
			type = forcedType;
		}
		// side is 0 for an even roll and -1 or 1 for an odd one, so each branch is taken in about
		// half the calls.
		int side = this.random.nextInt() % 2;
		if (forcedType == -1)
		{
			int spawnX;
			if (side == 0)
			{
				// x falls in 36..172 because nextInt() % 69 is -68..68. y is 58 plus 16-pixel rows
				// times |2 + r % 6|, which gives rows 0 to 7 when maxFish is 6.
				spawnX = 104 + this.random.nextInt() % 69;
				Enemy enemy = new Enemy(type, true, spawnX, 58 + (150 / (this.maxFish + 3))
						* Math.abs(2 + this.altRandom.nextInt() % this.maxFish));
				this.fishes.addElement(enemy);
				this.spawnIndex++;
			}
			else
			{
				spawnX = 104 + this.random.nextInt() % 69;
				Enemy enemy = new Enemy(type, false, spawnX, 58 + (150 / (this.maxFish + 3))
						* Math.abs(2 + this.altRandom.nextInt() % this.maxFish));
				this.fishes.addElement(enemy);
				this.spawnIndex++;
			}
		}
		else
		{
			int spawnX;
			int spawnY;
			if (side == 0)
			{
				spawnX = -15;
				// With maxFish 6, the row step is 150 / 9 = 16 and the row is 2..7, so y is 90,
				// 106 and so on up to 170.
				spawnY = 58 + (Math.abs(this.random.nextInt() % this.maxFish) + 2) * (150 / (this.maxFish + 3));
				Enemy enemy = new Enemy(type, true, spawnX, spawnY);
				// While timeLeft / 1000 % 60 is 26, 27 or 28, a left-edge fish becomes type 7;
				// right-edge fish do the same for 15 to 17.
				if ((26 <= this.game.timeLeft / 1000 % 60) && (this.game.timeLeft / 1000 % 60 <= 28))
				{
					enemy.type = 7;
				}
				this.fishes.addElement(enemy);
			}
			else
			{
				spawnX = 223;
				spawnY = 58 + (Math.abs(this.random.nextInt() % this.maxFish) + 2) * (150 / (this.maxFish + 3));
				Enemy enemy = new Enemy(type, false, spawnX, spawnY);
				if ((15 <= this.game.timeLeft / 1000 % 60) && (this.game.timeLeft / 1000 % 60 <= 17))
				{
					enemy.type = 7;
				}
				this.fishes.addElement(enemy);
			}
		}
	}

	/**
	 * Paints a frame in layers: unhit fish, turret and shot, HUD, drops, item selector, hit fish,
	 * corner decor, effect, then bubbles. Drawing also calls update() and move() on fish and
	 * move() on drops, so skipping a draw stops their motion.
	 */
	public final void drawWorld()
	{
		for (this.index = 0; this.index < this.fishes.size(); this.index += 1)
		{
			((Enemy) this.fishes.elementAt(this.index)).clampToGround(150);
			// Fish not yet hit are drawn in this first pass, so that hit fish, drawn in the second
			// pass, appear over the turret, HUD and drops.
			if (!((Enemy) this.fishes.elementAt(this.index)).hit)
			{
				((Enemy) this.fishes.elementAt(this.index)).draw(this.fishSprites, this.bigFishSprites,
						this.bigFish2Sprites, this.graphics);
				// A type 3 fish gets two extra sprites at random offsets of up to 10 pixels around
				// it.
				if (((Enemy) this.fishes.elementAt(this.index)).type == 3)
				{
					drawBubbles(GameCanvas.images[4], GameCanvas.menuRects, 1,
							((Enemy) this.fishes.elementAt(this.index)).x, ((Enemy) this.fishes.elementAt(this.index)).y,
							1, 1);
				}
				((Enemy) this.fishes.elementAt(this.index)).update();
				((Enemy) this.fishes.elementAt(this.index)).move();
			}
		}
		if (GameCanvas.images[1] != null)
		{
			this.turret.draw(GameCanvas.images[1], GameCanvas.shipRects);
		}
		this.turret.drawShot();
		GameCanvas.screenGraphics.setClip(0, 0, 176, 208);
		GameCanvas.screenGraphics.setColor(0);
		GameCanvas.drawRegion(GameCanvas.images[3], GameCanvas.numberRects[21][0], GameCanvas.numberRects[21][1],
				GameCanvas.numberRects[21][2], GameCanvas.numberRects[21][3], 168, 5, 0);
		// Draws a bordered box 30 wide and 10 high at (166, 3) from item rects 12 to 15, with its
		// corners placed flush.
		drawFrame(GameCanvas.maskImages[2], GameCanvas.fishRects, true, GameCanvas.images[2], GameCanvas.itemRects,
				12, 30, 10, 166, 3);
		// Icons and markers share the 2-pixel offsets, so icons start at x 170 and markers at x
		// 180, each 7 pixels apart.
		drawRow(GameCanvas.images[2], GameCanvas.itemRects, 7, this.offsetX, this.offsetY);
		drawIndicators(GameCanvas.images[2], GameCanvas.itemRects, 7, this.offsetX, this.offsetY);
		drawNumber(GameCanvas.score, 13, 15, GameCanvas.images[3], GameCanvas.numberRects, 7, 5);
		GameCanvas.drawRegion(GameCanvas.images[2], GameCanvas.itemRects[10][0], GameCanvas.itemRects[10][1],
				GameCanvas.itemRects[10][2], GameCanvas.itemRects[10][3], 0, 13, 0);
		drawNumber(this.elapsedTime, 13, 5, GameCanvas.images[3], GameCanvas.numberRects, 7, 5);
		// Only two digits are drawn, starting at the ten-thousands place, so a timeLeft of 34567
		// shows as 34.
		drawNumber(this.game.timeLeft, 104, 5, GameCanvas.images[3], GameCanvas.numberRects, 7, 2);
		GameCanvas.drawRegion(GameCanvas.images[4], 111, 46, 10, 13, 94, 2, 0);
		GameCanvas.drawRegion(GameCanvas.images[2], GameCanvas.itemRects[11][0], GameCanvas.itemRects[11][1],
				GameCanvas.itemRects[11][2], GameCanvas.itemRects[11][3], 178, 35, 0);
		// Mission 3 gives 3000, drawn as 03, because drawNumber starts at the ten-thousands digit.
		drawNumber(1000 * this.game.mission, 193, 35, GameCanvas.images[3], GameCanvas.numberRects, 7, 2);
		// Draws the line from the turret to its shooter; drawLine() takes both x values before
		// both y values.
		drawLine(this.turret.x, this.turret.shooter.x, this.turret.y, this.turret.shooter.y);
		if (this.drops.size() > 0)
		{
			for (this.index = 0; this.index < this.drops.size(); this.index += 1)
			{
				((Actor) this.drops.elementAt(this.index)).draw(GameCanvas.images[4], GameCanvas.images[1],
						GameCanvas.images[3], GameCanvas.menuRects, GameCanvas.shipRects, GameCanvas.numberRects);
				((Actor) this.drops.elementAt(this.index)).move();
			}
		}
		drawSelector();
		for (this.index = 0; this.index < this.fishes.size(); this.index += 1)
		{
			((Enemy) this.fishes.elementAt(this.index)).clampToGround(150);
			if (((Enemy) this.fishes.elementAt(this.index)).hit)
			{
				((Enemy) this.fishes.elementAt(this.index)).draw(this.fishSprites, this.bigFishSprites,
						this.bigFish2Sprites, this.graphics);
				if (((Enemy) this.fishes.elementAt(this.index)).type == 3)
				{
					drawBubbles(GameCanvas.images[4], GameCanvas.menuRects, 1,
							((Enemy) this.fishes.elementAt(this.index)).x, ((Enemy) this.fishes.elementAt(this.index)).y,
							1, 1);
				}
				((Enemy) this.fishes.elementAt(this.index)).update();
				((Enemy) this.fishes.elementAt(this.index)).move();
			}
		}
		drawFrameDecor();
		if (this.effectActive)
		{
			drawEffect(GameCanvas.images[1], GameCanvas.shipRects, 5, 17, this.effectTimerX, this.effectTimerY);
		}
		for (this.index = 0; this.index < this.bubbles.size(); this.index += 1)
		{
			((Wanderer) this.bubbles.elementAt(this.index)).draw(GameCanvas.images[1], GameCanvas.shipRects);
		}
		// While something is on the line, hooked fish (mode 3) and hooked drops (frame 3) take the
		// shooter's speed so they travel with it.
		if (this.hooked)
		{
			for (this.index = 0; this.index < this.fishes.size(); this.index += 1)
			{
				if (((Enemy) this.fishes.elementAt(this.index)).mode == 3)
				{
					((Enemy) this.fishes.elementAt(this.index)).speed = this.turret.shooter.speed;
				}
			}
			for (this.index = 0; this.index < this.drops.size(); this.index += 1)
			{
				if (((Actor) this.drops.elementAt(this.index)).frame == 3)
				{
					((Actor) this.drops.elementAt(this.index)).speed = this.turret.shooter.speed;
				}
			}
		}
	}

	/**
	 * Runs one game step. It refills fish, advances bubbles, respawns fish that left the screen,
	 * and handles keys and the turret. Then it resolves hooks, scores landed drops and fish, tests
	 * fish against each other and may release a queued drop.
	 */
	public final void update(int pressed, int held)
	{
		// Fills up to maxFish from the pattern, wrapping spawnIndex so the pattern repeats.
		while (!isFishFull())
		{
			if (this.spawnIndex >= this.spawnPattern.length)
			{
				this.spawnIndex = 0;
			}
			spawnFish(this.spawnPattern[this.spawnIndex]);
			this.spawnIndex += 1;
		}
		spawnBubble();
		if (this.bubbles.size() > 0)
		{
			for (this.index = 0; this.index < this.bubbles.size(); this.index += 1)
			{
				((Wanderer) this.bubbles.elementAt(this.index)).wander(this.random);
				// A bubble is dropped from the list once isVisible() reports true.
				if (((Wanderer) this.bubbles.elementAt(this.index)).isVisible())
				{
					this.bubbles.removeElementAt(this.index);
				}
			}
		}
		for (this.index = 0; this.index < this.fishes.size(); this.index += 1)
		{
			// A fish that leaves bounds is replaced by a new edge fish of the same type at the old
			// fish's y, so its row is kept.
			if (!((Enemy) this.fishes.elementAt(this.index)).isInBounds())
			{
				spawnFish(((Enemy) this.fishes.elementAt(this.index)).type);
				((Enemy) this.fishes.elementAt(this.fishes.size() - 1)).y = ((Enemy) this.fishes
						.elementAt(this.index)).y;
				this.fishes.removeElementAt(this.index);
			}
		}
		onKey(pressed, held);
		this.turret.handleInput(pressed, held);
		this.turret.updateShot(this);
		// Fish are tested against the shooter only while its state is 1 or 2.
		if ((this.turret.shooter.state == 1) || (this.turret.shooter.state == 2))
		{
			for (this.index = 0; this.index < this.fishes.size(); this.index += 1)
			{
				this.turret.shooter.collideEnemy((Enemy) this.fishes.elementAt(this.index));
			}
		}
		if (this.turret.shooter.hit)
		{
			this.hooked = true;
			for (this.index = 0; this.index < this.fishes.size(); this.index += 1)
			{
				// Only a fish caught in mode 3 whose speed is no more than the shooter's is
				// adjusted.
				if ((((Enemy) this.fishes.elementAt(this.index)).mode == 3)
						&& (((Enemy) this.fishes.elementAt(this.index)).speed <= this.turret.shooter.speed))
				{
					// bonus percentage applied, rounded up
					int height = ((Enemy) this.fishes.elementAt(this.index)).getHeight()
							* (100 + this.bonusPercent);
					// Rounds up: height 7 with bonus 20 gives 840, which is not a multiple of 100,
					// so the speed becomes 8 + 1 = 9. With no bonus, 700 gives exactly 7.
					if (height % 100 != 0)
					{
						height = height / 100 + 1;
					}
					else
					{
						height /= 100;
					}
					// Shooter and fish get the same speed so they move together; with several
					// matching fish, the last one processed sets the shooter's value.
					this.turret.shooter.speed = height;
					((Enemy) this.fishes.elementAt(this.index)).speed = height;
				}
			}
		}
		if ((this.turret.shooter.state == 1) || (this.turret.shooter.state == 2))
		{
			for (this.index = 0; this.index < this.drops.size(); this.index += 1)
			{
				this.turret.shooter.collideTarget((Actor) this.drops.elementAt(this.index), this);
			}
		}
		for (this.index = 0; this.index < this.drops.size(); this.index += 1)
		{
			// A hooked drop (frame 3) scores once it rises above the turret's y.
			if ((((Actor) this.drops.elementAt(this.index)).y < this.turret.y)
					&& (((Actor) this.drops.elementAt(this.index)).frame == 3))
			{
				if (this.game.itemBought[1])
				{
					// Item 1 adds 10 percent, rounded down: a cost of 45 gives 495 / 10 = 49.
					GameCanvas.score += 11 * ((Actor) this.drops.elementAt(this.index)).getCosts() / 10;
				}
				else
				{
					GameCanvas.score += ((Actor) this.drops.elementAt(this.index)).getCosts();
				}
				((Actor) this.drops.elementAt(this.index)).act(this);
				this.drops.removeElementAt(this.index);
			}
		}
		for (this.index = 0; this.index < this.fishes.size(); this.index += 1)
		{
			if ((((Enemy) this.fishes.elementAt(this.index)).y < this.turret.y)
					&& (((Enemy) this.fishes.elementAt(this.index)).mode == 3))
			{
				// Landing a type 10 fish turns on bonusActive.
				if (((Enemy) this.fishes.elementAt(this.index)).type == 10)
				{
					this.bonusActive = true;
				}
				// With item 2, a type 3 fish is worth 200 extra.
				if (this.game.itemBought[2] && (((Enemy) this.fishes.elementAt(this.index)).type == 3))
				{
					GameCanvas.score += ((Enemy) this.fishes.elementAt(this.index)).getPoints() + 200;
				}
				else
				{
					GameCanvas.score += ((Enemy) this.fishes.elementAt(this.index)).getPoints();
				}
				if (this.spawnIndex >= this.spawnPattern.length)
				{
					this.spawnIndex = 0;
				}
				// Each landed fish is replaced from the pattern, keeping the fish count level.
				spawnFish(this.spawnPattern[this.spawnIndex]);
				this.spawnIndex += 1;
				this.fishes.removeElementAt(this.index);
			}
		}
		// Every 30th frame, when more than two fish are alive, each pair is tested once through
		// collidesWith().
		if ((GameCanvas.frameCount % 30L == 0L) && (this.fishes.size() > 2))
		{
			for (this.index = 0; this.index < this.fishes.size() - 1; this.index += 1)
			{
				for (this.temp = (this.index + 1); this.temp < this.fishes.size(); this.temp += 1)
				{
					((Enemy) this.fishes.elementAt(this.index)).collidesWith((Enemy) this.fishes.elementAt(this.temp));
				}
			}
		}
		spawnPendingDrop();
	}

	/**
	 * Draws four item icons dx apart, starting at x 168 + x. Bought items use rects 5 to 8, and
	 * items not bought use rects 1 to 4.
	 */
	public final void drawRow(Image image, short[][] rects, int dx, int x, int y)
	{
		for (this.index = 0; this.index <= 3; this.index += 1)
		{
			if (this.game.isBought(this.index))
			{
				GameCanvas.drawRegion(image, rects[(this.index + 5)][0], rects[(this.index + 5)][1],
						rects[(this.index + 5)][2], rects[(this.index + 5)][3], 168 + this.index * dx + x,
						5 + y, 0);
			}
			else
			{
				GameCanvas.drawRegion(image, rects[(this.index + 1)][0], rects[(this.index + 1)][1],
						rects[(this.index + 1)][2], rects[(this.index + 1)][3], 168 + this.index * dx + x,
						5 + y, 0);
			}
		}
	}

	/**
	 * Draws a marker for each slot: rect 0 for state 2, rect 9 for state 1, and nothing for any
	 * other state.
	 */
	public final void drawIndicators(Image image, short[][] rects, int dx, int x, int y)
	{
		for (this.index = 0; this.index <= 3; this.index += 1)
		{
			if (this.game.getItemState(this.index) == 2)
			{
				GameCanvas.drawRegion(image, rects[0][0], rects[0][1], rects[0][2], rects[0][3],
						178 + this.index * dx + x, 20 + y, 0);
			}
			else if (this.game.getItemState(this.index) == 1)
			{
				GameCanvas.drawRegion(image, rects[9][0], rects[9][1], rects[9][2], rects[9][3],
						178 + this.index * dx + x, 20 + y, 0);
			}
		}
	}

	/**
	 * Tiles rect[index] along the top and bottom edges and rect[index + 2] down both sides, each
	 * tile overlapping the last by one pixel. It then places corner pieces rect[index + 3] and
	 * rect[index + 1] on the left and, if an overlay is given, overlay pieces on the right.
	 */
	public final void drawFrame(Image overlay, short[][] overlayRects, boolean type, Image texture, short[][] rect,
			int index, int width, int height, int x, int y)
	{
		// For tile width w, an edge takes width / (w - 1) tiles; with width 30 and w 7 that is 5
		// tiles, 6 pixels apart.
		for (this.index = 0; this.index <= width / (rect[index][2] - 1) - 1; this.index += 1)
		{
			GameCanvas.drawRegion(texture, rect[index][0], rect[index][1], rect[index][2], rect[index][3],
					x + this.index * (rect[index][2] - 1), y, 0);
			// The bottom row sits 4 pixels right of the top row and 4 plus height below it.
			GameCanvas.drawRegion(texture, rect[index][0], rect[index][1], rect[index][2], rect[index][3],
					4 + x + this.index * (rect[index][2] - 1), 4 + height + y, 0);
		}
		// Side tiles use <=, so one tile more than height / (h - 1) is drawn: height 10 with tile
		// height 6 gives 3 tiles.
		for (this.index = 0; this.index <= height / (rect[(index + 2)][3] - 1); this.index += 1)
		{
			GameCanvas.drawRegion(texture, rect[(index + 2)][0], rect[(index + 2)][1], rect[(index + 2)][2],
					rect[(index + 2)][3], x, y + this.index * (rect[(index + 2)][3] - 1), 0);
			GameCanvas.drawRegion(texture, rect[(index + 2)][0], rect[(index + 2)][1], rect[(index + 2)][2],
					rect[(index + 2)][3], x + width, y + this.index * (rect[(index + 2)][3] - 1), 0);
		}
		// When type is false, the corner pieces are shifted a few pixels from the box corners;
		// when true, they sit exactly on them.
		if (!type)
		{
			GameCanvas.drawRegion(texture, rect[(index + 3)][0], rect[(index + 3)][1], rect[(index + 3)][2],
					rect[(index + 3)][3], x - 3, y - 1, 0);
			if (overlay != null)
			{
				// The overlay piece takes only its source x from overlayRects; its source y, width
				// and height come from rect.
				GameCanvas.drawRegion(overlay, overlayRects[(index + 3)][0], rect[(index + 3)][1], rect[(index + 3)][2],
						rect[(index + 3)][3], x + width - 4, y - 1, 0);
			}
			GameCanvas.drawRegion(texture, rect[(index + 1)][0], rect[(index + 1)][1], rect[(index + 1)][2],
					rect[(index + 1)][3], x - 4, y + height - 3, 0);
			if (overlay != null)
			{
				GameCanvas.drawRegion(overlay, overlayRects[(index + 1)][0], rect[(index + 1)][1], rect[(index + 1)][2],
						rect[(index + 1)][3], x + width - 1, y + height - 3, 0);
			}
		}
		else
		{
			GameCanvas.drawRegion(texture, rect[(index + 3)][0], rect[(index + 3)][1], rect[(index + 3)][2],
					rect[(index + 3)][3], x, y, 0);
			if (overlay != null)
			{
				GameCanvas.drawRegion(overlay, overlayRects[(index + 3)][0], rect[(index + 3)][1], rect[(index + 3)][2],
						rect[(index + 3)][3], x + width, y, 0);
			}
			GameCanvas.drawRegion(texture, rect[(index + 1)][0], rect[(index + 1)][1], rect[(index + 1)][2],
					rect[(index + 1)][3], x, y + height, 0);
			if (overlay != null)
			{
				GameCanvas.drawRegion(overlay, overlayRects[(index + 1)][0], rect[(index + 1)][1], rect[(index + 1)][2],
						rect[(index + 1)][3], x + width, y + height, 0);
			}
		}
	}

	/**
	 * Cycles 0, 1, 2, 3, 0 over the four item slots.
	 */
	public final int nextIndex(int index, int delta)
	{
		index++;
		if (index > 3)
		{
			index = 0;
		}
		return index;
	}

	/**
	 * Releases the oldest queued drop while timeLeft / 100 is a multiple of 150, for example when
	 * timeLeft is 15000 to 15099. Each call inside that window moves one more drop.
	 */
	public final void spawnPendingDrop()
	{
		if ((this.pendingDrops.size() > 0) && (this.game.timeLeft / 100 % 150 == 0))
		{
			this.drops.addElement(this.pendingDrops.elementAt(0));
			this.pendingDrops.removeElementAt(0);
		}
	}

	public final boolean isFishFull()
	{
		if (this.fishes.size() < this.maxFish)
		{
			return false;
		}
		return true;
	}

	/**
	 * Draws 2 * count copies of rects[0], each at an offset picked from the first six stepX/stepY
	 * entries and scaled by radius.
	 */
	public final void drawBubbles(Image image, short[][] rects, int index, int x, int y, int radius, int count)
	{
		for (this.temp = 0; this.temp < 2 * count; this.temp += 1)
		{
			this.offsetIndex = Math.abs(this.altRandom.nextInt() % 6);
			GameCanvas.drawRegion(image, rects[0][0], rects[0][1], rects[0][2], rects[0][3], x
					+ this.stepX[this.offsetIndex] * radius, y + this.stepY[this.offsetIndex] * radius, 0);
		}
	}

	public final void drawLine(int x1, int x2, int y1, int y2)
	{
		GameCanvas.screenGraphics.setColor(15790320);
		GameCanvas.screenGraphics.setClip(0, 0, 176, 208);
		GameCanvas.screenGraphics.drawLine(x1, y1, x2, y2);
	}

	/**
	 * Walks five decimal places from ten-thousands down, drawing the first count of them. Digit d
	 * uses rect 11 + d and sits spacing pixels right of the previous one, and it is subtracted
	 * before the next place. For example, 1234 with count 5 draws 0, 1, 2, 3, 4.
	 */
	public final void drawNumber(int value, int x, int y, Image image, short[][] rects, int spacing, int count)
	{
		for (this.index = 10000, this.temp = 0; this.temp < count; this.temp += 1)
		{
			this.offsetIndex = value / this.index;

			GameCanvas.drawRegion(image, rects[(11 + this.offsetIndex)][0], rects[(11 + this.offsetIndex)][1],
					rects[(11 + this.offsetIndex)][2], rects[(11 + this.offsetIndex)][3], x + spacing * this.temp, y, 0);
			value -= this.offsetIndex * this.index;
			this.index /= 10;

		}
	}

	/**
	 * Adds a bubble at y 208, at x 50, 100 or 150, whenever timeLeft / 100 is a multiple of 25.
	 */
	public final void spawnBubble()
	{
		if (this.game.timeLeft / 100 % 25 == 0)
		{
			this.bubbles.addElement(new Wanderer(50 + Math.abs(this.random.nextInt() % 3) * 50, 208));
		}
	}

	/**
	 * Frames the selected item slot with the four corner marks of an 8 by 8 box; slot 2 gives a
	 * box at (160, 21).
	 */
	public final void drawSelector()
	{
		GameCanvas.screenGraphics.setColor(2822399);
		GameCanvas.screenGraphics.setClip(0, 0, 208, 208);
		for (int corner = 1; corner < 5; corner++)
		{
			drawMarker(this.barX + this.selectedSlot * 7 - 4, this.barY - 9, corner, GameCanvas.screenGraphics, 8, 8);
		}
	}

	/**
	 * Mode 1 clears the catch: it starts the effect at the shooter, removes hooked fish and drops,
	 * and resets the shooter's speed. Mode 2 swaps fish and drops: each drop of type 1 to 7
	 * becomes a fish, each fish becomes a drop, and the fish list is then refilled to maxFish.
	 */
	public final void switchState(int mode)
	{
		switch (mode)
		{
		case 1:
		{
			this.effectActive = true;
			this.targetX = this.turret.shooter.x;
			this.targetY = this.turret.shooter.y;
			this.effectTimerX = 20;
			this.effectTimerY = 20;
			if (this.fishes.size() > 0)
			{
				for (this.index = 0; this.index < this.fishes.size(); this.index += 1)
				{
					if (((Enemy) this.fishes.elementAt(this.index)).mode == 3)
					{
						this.fishes.removeElementAt(this.index);
					}
				}
			}
			if (this.drops.size() > 0)
			{
				for (this.index = 0; this.index < this.drops.size(); this.index += 1)
				{
					if (((Actor) this.drops.elementAt(this.index)).frame == 3)
					{
						this.drops.removeElementAt(this.index);
					}
				}
			}
			this.turret.shooter.resetSpeed();
			break;
		}
		case 2:
		{
			// New fish are gathered in a separate list, so the fish-to-drop pass below does not
			// convert them back.
			Vector list = new Vector(10);
			for (this.index = 0; this.index < this.drops.size(); this.index += 1)
			{
				switch (((Actor) this.drops.elementAt(this.index)).type)
				{
				// Drop types 1, 3 and 4 become small fish 0 to 3, types 2, 6 and 7 medium fish 4
				// to 7, and type 5 big fish 8 to 10; any other type becomes no fish.
				case 1:
				case 3:
				case 4:
					// altRandom % 10 is 1..9 in a bit under half the calls, which makes the fish
					// face true; otherwise it faces false.
					this.temp = this.altRandom.nextInt() % 10;
					if (this.temp > 0)
					{
						list.addElement(new Enemy(Math.abs(this.altRandom.nextInt() % 4), true,
								((Actor) this.drops.elementAt(this.index)).x, ((Actor) this.drops
										.elementAt(this.index)).y));
					}
					else
					{
						list.addElement(new Enemy(Math.abs(this.altRandom.nextInt() % 4), false,
								((Actor) this.drops.elementAt(this.index)).x, ((Actor) this.drops
										.elementAt(this.index)).y));
					}
					break;
				case 2:
				case 6:
				case 7:
					this.temp = this.altRandom.nextInt() % 10;
					if (this.temp > 0)
					{
						list.addElement(new Enemy(4 + Math.abs(this.altRandom.nextInt() % 4), true,
								((Actor) this.drops.elementAt(this.index)).x, ((Actor) this.drops
										.elementAt(this.index)).y));
					}
					else
					{
						list.addElement(new Enemy(4 + Math.abs(this.altRandom.nextInt() % 4), false,
								((Actor) this.drops.elementAt(this.index)).x, ((Actor) this.drops
										.elementAt(this.index)).y));
					}
					break;
				case 5:
					this.temp = this.altRandom.nextInt() % 10;
					if (this.temp > 0)
					{
						list.addElement(new Enemy(8 + Math.abs(this.altRandom.nextInt() % 3), true,
								((Actor) this.drops.elementAt(this.index)).x, ((Actor) this.drops
										.elementAt(this.index)).y));
					}
					else
					{
						list.addElement(new Enemy(8 + Math.abs(this.altRandom.nextInt() % 3), false,
								((Actor) this.drops.elementAt(this.index)).x, ((Actor) this.drops
										.elementAt(this.index)).y));
					}
					break;
				default:
					break;
				}
			}
			// The drops that became fish leave the drop list; a heart (0) stays a drop.
			for (this.index = this.drops.size() - 1; this.index >= 0; this.index -= 1)
			{
				// The loop runs from the end, so removing an entry does not shift entries still to
				// be visited.
				if (((Actor) this.drops.elementAt(this.index)).type != 0)
				{
					this.drops.removeElementAt(this.index);
				}
			}
			// Each fish leaves a drop at its position; fish 8 to 10 always leave a type 5 drop.
			for (this.index = 0; this.index < this.fishes.size(); this.index += 1)
			{
				switch (((Enemy) this.fishes.elementAt(this.index)).type)
				{
				case 0:
				case 1:
				case 2:
				case 3:
					// % 2 gives -1 for a negative odd roll (about a quarter of calls), 0 for an
					// even roll (about half) and 1 for a positive odd roll.
					this.temp = this.altRandom.nextInt() % 2;
					switch (this.temp)
					{
					case -1:
						this.drops.addElement(new Actor(1, ((Enemy) this.fishes.elementAt(this.index)).x,
								((Enemy) this.fishes.elementAt(this.index)).y));
						break;
					case 0:
						this.drops.addElement(new Actor(3, ((Enemy) this.fishes.elementAt(this.index)).x,
								((Enemy) this.fishes.elementAt(this.index)).y));
						break;
					case 1:
						this.drops.addElement(new Actor(4, ((Enemy) this.fishes.elementAt(this.index)).x,
								((Enemy) this.fishes.elementAt(this.index)).y));
					}
					break;
				case 4:
				case 5:
				case 6:
				case 7:
					this.temp = this.altRandom.nextInt() % 2;
					switch (this.temp)
					{
					case -1:
						this.drops.addElement(new Actor(2, ((Enemy) this.fishes.elementAt(this.index)).x,
								((Enemy) this.fishes.elementAt(this.index)).y));
						break;
					case 0:
						this.drops.addElement(new Actor(6, ((Enemy) this.fishes.elementAt(this.index)).x,
								((Enemy) this.fishes.elementAt(this.index)).y));
						break;
					case 1:
						this.drops.addElement(new Actor(7, ((Enemy) this.fishes.elementAt(this.index)).x,
								((Enemy) this.fishes.elementAt(this.index)).y));
					}
					break;
				case 8:
				case 9:
				case 10:
					this.drops.addElement(new Actor(5, ((Enemy) this.fishes.elementAt(this.index)).x,
							((Enemy) this.fishes.elementAt(this.index)).y));
					break;
				}
			}
			// The old fish are discarded, and the converted fish take their place before the
			// refill.
			this.fishes.removeAllElements();
			this.fishes = list;
			while (!isFishFull())
			{
				if (this.spawnIndex >= this.spawnPattern.length)
				{
					this.spawnIndex = 0;
				}
				spawnFish(this.spawnPattern[this.spawnIndex]);
				this.spawnIndex += 1;
			}
		}
		}
	}

	/**
	 * Adds one to three drops of type 3 to 7 on row y 183 at x 0 to 143; the drops list must
	 * already exist.
	 */
	public final void spawnDrops()
	{
		this.index = (Math.abs(this.altRandom.nextInt() % 3) + 1);
		while (this.index > 0)
		{
			this.temp = (Math.abs(this.altRandom.nextInt() % 5) + 3);
			this.drops.addElement(new Actor(this.temp, Math.abs(this.altRandom.nextInt() % 144), 183));
			this.index -= 1;
		}
	}

	/**
	 * Anchors decor pieces from images[3] to the bottom of a 208 by 208 area. Piece 4 sits at the
	 * bottom-left with pieces 5 and 6 standing on it at x 15 and 22. Piece 1 sits at the
	 * bottom-right with pieces 7 and 8 standing on it.
	 */
	public final void drawFrameDecor()
	{
		GameCanvas.drawRegion(GameCanvas.images[3], GameCanvas.numberRects[4][0],
				GameCanvas.numberRects[4][1], GameCanvas.numberRects[4][2], GameCanvas.numberRects[4][3], 0,
				208 - GameCanvas.numberRects[4][3], 0);
		GameCanvas.drawRegion(GameCanvas.images[3], GameCanvas.numberRects[5][0],
				GameCanvas.numberRects[5][1], GameCanvas.numberRects[5][2], GameCanvas.numberRects[5][3], 15, 208
						- GameCanvas.numberRects[4][3] - GameCanvas.numberRects[5][3], 0);
		GameCanvas.drawRegion(GameCanvas.images[3], GameCanvas.numberRects[6][0],
				GameCanvas.numberRects[6][1], GameCanvas.numberRects[6][2], GameCanvas.numberRects[6][3], 22, 208
						- GameCanvas.numberRects[4][3] - GameCanvas.numberRects[6][3], 0);
		GameCanvas.drawRegion(GameCanvas.images[3], GameCanvas.numberRects[1][0],
				GameCanvas.numberRects[1][1], GameCanvas.numberRects[1][2], GameCanvas.numberRects[1][3], 208
						- GameCanvas.numberRects[1][2], 208 - GameCanvas.numberRects[1][3], 0);
		GameCanvas.drawRegion(GameCanvas.images[3], GameCanvas.numberRects[7][0],
				GameCanvas.numberRects[7][1], GameCanvas.numberRects[7][2], GameCanvas.numberRects[7][3], 208
						- GameCanvas.numberRects[1][2] + 1, 208 - GameCanvas.numberRects[1][3]
						- GameCanvas.numberRects[7][3] + 1, 0);
		GameCanvas.drawRegion(GameCanvas.images[3], GameCanvas.numberRects[8][0],
				GameCanvas.numberRects[8][1], GameCanvas.numberRects[8][2], GameCanvas.numberRects[8][3], 208
						- GameCanvas.numberRects[1][2] + 21 - 3, 208 - GameCanvas.numberRects[1][3]
						- GameCanvas.numberRects[8][3], 0);
	}

	/**
	 * Draws a three-pixel corner mark: corner 1 is top-left, 2 top-right, 3 bottom-left and 4
	 * bottom-right of a width by height box; any other value draws nothing.
	 */
	public final void drawMarker(int x, int y, int corner, Graphics g, int width, int height)
	{
		g.setClip(0, 0, 208, 208);
		g.setColor(2822399);
		switch (corner)
		{
		case 1:
			g.fillRect(x, y, 1, 1);
			g.fillRect(x + 1, y, 1, 1);
			g.fillRect(x, y + 1, 1, 1);
			break;
		case 2:
			g.fillRect(x + width, y, 1, 1);
			g.fillRect(x + width - 1, y, 1, 1);
			g.fillRect(x + width, y + 1, 1, 1);
			break;
		case 3:
			g.fillRect(x, y + height, 1, 1);
			g.fillRect(x, y + height - 1, 1, 1);
			g.fillRect(x + 1, y + height, 1, 1);
			break;
		case 4:
			g.fillRect(x + width, y + height, 1, 1);
			g.fillRect(x + width - 1, y + height, 1, 1);
			g.fillRect(x + width, y + height - 1, 1, 1);
		}
	}

	/**
	 * Draws rects[index] or rects[index + 1] at a random spot within spreadX - 1 and spreadY - 1
	 * pixels of the target. It draws only when targetY plus a roll in -39..39 exceeds 58, and only
	 * drawn frames are counted. Once more than limit frames are drawn, the effect ends and both
	 * spreads reset to 80.
	 */
	public final void drawEffect(Image image, short[][] rects, int index, int limit, int spreadX, int spreadY)
	{
		// With limit 17, the effect ends on the call after the 18th drawn frame.
		if (this.frameCounters[0] > limit)
		{
			this.frameCounters[0] = 0;
			this.effectActive = false;
			this.effectTimerX = 80;
			this.effectTimerY = 80;
			return;
		}
		if (this.targetY + this.altRandom.nextInt() % 40 > 58)
		{
			int offset = Math.abs(this.altRandom.nextInt() % 2);
			GameCanvas.drawRegion(image, rects[(index + offset)][0], rects[(index + offset)][1],
					rects[(index + offset)][2], rects[(index + offset)][3], this.targetX + this.altRandom.nextInt() % spreadX,
					this.targetY + this.altRandom.nextInt() % spreadY, 0);
			this.frameCounters[0] += 1;
		}
	}
}
