/*
 * Represents one game object with a type, position, movement state and animation frame, used
 * together with a FishLevel. When checkHit finds a hit, it sets state to 1 and frame to 3. After
 * that, each move call lifts the object by speed, and draw shows the explosion region for type 2.
 * For type 2, a hit also starts the level's effect centred on the object and removes every Enemy
 * in level.fishes that lies inside a box around it. act turns types 0 and 1 into rewards on
 * level.game: extra time, items or score.
 */
import javax.microedition.lcdui.Image;

public final class Actor {
    // struktur des gegners 0=herz 1= bomberman 2=shock 3=fisch 4=fisch 5=hai 6=hai 7=hai 8=fisch 9=plazma 10=plazma
    public int type; // =typ
    public int x; // x position des aktors
    public int y; //y position
    private int costs[] = new int[]   {0, 0, 1, 20, 10, 1, 1, 1, 1, 1, 1, 1, 1, 1}; // benötigte schüsse zum töten
    /**
     * Hitbox edge per type. checkHit accepts a point whose offset from x is in 2..size and whose
     * offset from y is in 4..size-2.
     */
    private int sizes[] = new int[]   {9, 15, 15, 15, 15, 30, 25, 30, 15, 19, 19, 19, 19, 11, 11}; // größe der hitbox
    /**
     * Set to 1 by checkHit. move reads it on every call, and draw shows the type 2 base image only
     * while it is 2.
     */
    public int state;
    // 2 bewegt sich vw
    // 1 abgestochen bewegt sich hoch
    // 0 normal
    //-2 bewegt sich zurück
    public int speed = 2; // geschwindigkeit des fisches
    public int frame; // animation des fisches
    /**
     * Indexed by type, each entry picks a row in the rect table passed to draw; type 2 also uses
     * the row after it for its explosion.
     */
    private int frames[] = new int[] {5, 3, 7, 9, 10, 0, 2, 3}; // benutzte frames für die animation
    private int scanIndex = 0; // laufindex für die explosion
    /**
     * Half-width of the box checked around a type 2 object when it is hit; scanIndex walks
     * level.fishes during that check.
     */
    private int radius = 120; // explosionsradius

    public Actor(int type, int x, int y) {
      this.type = type;
      this.x = x;
      this.y = y;
      frame=0;
    }
    
    /**
     * Chooses the sheet by type: 0 uses small, 1 and 2 use mittel, and 3 and above use big. Each
     * table row gives source x, y, width and height, drawn at x, y.
     */
    public final void draw(Image small, Image mittel, Image big, short ri[][], short rm[][], short rb[][]) {
        if (type == 0)
        {
          GameCanvas.drawRegion(small, ri[frames[type]][0], ri[frames[type]][1], ri[frames[type]][2], ri[frames[type]][3], x, y, 0);
          return;
        }
        if (type > 0 && type <= 2)
        {
          if (type ==  2)
          {
            if (state == 2)
              GameCanvas.drawRegion(mittel, rm[frames[type]][0], rm[frames[type]][1], rm[frames[type]][2], rm[frames[type]][3], x, y, 0);
            // frame only becomes 3 in checkHit, so the explosion region appears after a hit, on
            // top of the base image when state is 2.
            if (frame == 3)
              GameCanvas.drawRegion(mittel, rm[frames[type]+1][0], rm[frames[type]+1][1], rm[frames[type]+1][2], rm[frames[type]+1][3], x, y, 0); // explosion
          }
          if (type ==  1)
            GameCanvas.drawRegion(mittel, rm[frames[type]][0], rm[frames[type]][1], rm[frames[type]][2], rm[frames[type]][3], x, y, 0);
          return;
        }
        if (3 <= type)
          GameCanvas.drawRegion(big, rb[frames[type]][0], rb[frames[type]][1], rb[frames[type]][2], rb[frames[type]][3], x, y, 0);
    }

    public final int getCosts() {
      return costs[type];
    } // ballerbedarf zum töten

    /**
     * Called once per step. States -1 and 0, and any value without a case, leave the position
     * unchanged.
     */
    public final void move() {
      switch (state) // was tun laut zustand
      {
        case -2: // zurückbewegen
          x-=speed;
          break;
        case -1:
          break;
        case 0: // normal
          break;
        case 1: // hochfliegen
          y-=speed;
          break;
        case 2: // wegfliegen
          x+=speed;
          break;
      }
    }

    /**
     * This method tries to detect if a given projectile is coliding with this object.
     *
     * @param mx X coordinate of projectile
     * @param my Y coordinate of projectile
     * @param level the level whose fishes are removed by an explosion
     * @return true if coliding.
     */
    public final boolean checkHit(int mx, int my, FishLevel level) {
      if (type <=10)
      {
        // Example for type 1 at x=100, y=50 with size 15: a hit needs mx from 102 to 115 and my
        // from 54 to 63.
        if (2 <= mx - x && mx - x <= sizes[type] && 4 <= my - y && my - y <= sizes[type] - 2)
        {
          state = 1; // upmove
          frame=3; // explosion animation

          if (type == 2)
          {
            level.effectActive = true;
            level.targetX=x;
            level.targetY=y;
            level.effectTimerX = 40;
            level.effectTimerY = 40;

            // The index only advances when an element stays, because removeElementAt shifts the
            // next element into the current slot.
            scanIndex = 0;
            if (level.fishes.size() > 0)
              while(scanIndex < level.fishes.size())
              {
                // The horizontal offset may be anywhere in -120..120 inclusive, but the vertical
                // offset must be strictly between -120 and 120, so a fish exactly 120 pixels above
                // or below survives.
                if(radius*-1<=x-((Enemy) level.fishes.elementAt(scanIndex)).x && x-((Enemy) level.fishes.elementAt(scanIndex)).x<=radius
                    && radius*-1<y-((Enemy) level.fishes.elementAt(scanIndex)).y && y-((Enemy) level.fishes.elementAt(scanIndex)).y<radius)
                  level.fishes.removeElementAt(scanIndex);
                else
                  scanIndex++;
              }
          }
          return true;
        }
        else
          return false;
      }
      else
        return false;
    }

    public final void act(FishLevel level) {
      switch (type)
      {
        case 0: // HERZ
          level.game.timeLeft += 10000; // 10 sec bonus
          break;
        case 1: // BOMB
          // With item 0 owned, the item bands are wider, time is only given for rolls 52 to 55,
          // rolls 48 to 51 give nothing, and the score prize is doubled.
          if (level.game.itemBought[0])
          {
            // The remainder of nextInt by 100 lies in -99..99, so its absolute value is a roll
            // from 0 to 99 that selects one band below.
            int newItemType = Math.abs(level.altRandom.nextInt() % 100);
            // A slot is filled only if the free slot index is 0 to 3; findFreeSlot is called again
            // for each check and again for the write.
            if (0<=newItemType && newItemType<12 && level.game.findFreeSlot()>=0 && level.game.findFreeSlot() < 4)
              level.game.setItemState(level.game.findFreeSlot(), 1);
            if (12<=newItemType && newItemType<18 && level.game.findFreeSlot()>=0 && level.game.findFreeSlot() < 4)
              level.game.setItemState(level.game.findFreeSlot(), 2);
            // Getting item 3 this way also sets the level's bonusPercent to 30. An item that is
            // already owned gives nothing for its roll.
            if (18<=newItemType && newItemType<30 && !level.game.isBought(3))
              {level.game.buyItem(3); level.bonusPercent = 30;}
            if (30<=newItemType && newItemType<36 && !level.game.isBought(0))
              level.game.buyItem(0);
            if (36<=newItemType && newItemType<42 && !level.game.isBought(2))
              level.game.buyItem(2);
            if (42<=newItemType && newItemType<48 && !level.game.isBought(1))
              level.game.buyItem(1);
            if (52<=newItemType && newItemType<56)
              level.game.timeLeft += 10000;
            // The prize is 30 plus a value from 0 to 869, so 30..899, doubled here to 60..1798.
            if (56<=newItemType && newItemType<100)
              GameCanvas.score+= (30 + Math.abs(level.altRandom.nextInt() % (900-30))) * 2;
          } else {

            int newItemType = Math.abs(level.altRandom.nextInt() % 100);
            if (0<=newItemType && newItemType<10 && level.game.findFreeSlot()>=0 && level.game.findFreeSlot() < 4)
              level.game.setItemState(level.game.findFreeSlot(), 1);
            if (10<=newItemType && newItemType<15 && level.game.findFreeSlot()>=0 && level.game.findFreeSlot() < 4)
              level.game.setItemState(level.game.findFreeSlot(), 2);
            if (15<=newItemType && newItemType<25 && !level.game.isBought(3))
              {level.game.buyItem(3); level.bonusPercent = 30;}
            if (25<=newItemType && newItemType<30 && !level.game.isBought(0))
              level.game.buyItem(0);
            if (30<=newItemType && newItemType<35 && !level.game.isBought(2))
              level.game.buyItem(2);
            if (35<=newItemType && newItemType<40 && !level.game.isBought(1))
              level.game.buyItem(1);
            if (40<=newItemType && newItemType<50)
              level.game.timeLeft += 10000;
            // Same prize range as above without doubling: 30 to 899.
            if (50<=newItemType && newItemType<100)
              GameCanvas.score+= 30 + Math.abs(level.altRandom.nextInt() % (900-30));
          }

          break;
      }
    }
}
