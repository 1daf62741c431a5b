/*
 * An enemy that swims sideways with a periodic vertical bob, animates, and can be hooked. Per-type
 * tables give its speed, height, hit size, score and sprite ids, all indexed by type. update picks
 * the animation frame and speed from mode (1 normal, 2 fast, 3 hooked), and move applies that
 * speed along direction. isTouched switches an enemy to mode 3 with direction 1, so move then
 * lifts it straight up, while draw keeps the facing saved in prevDirection.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Enemy
{

  public int mode;
  public int x;
  public int y;
  /**
   * Score per type; 11 entries, so getPoints accepts types 0 to 10.
   */
  private int[] points;
  private int frame;
  /**
   * Sheet ids: index type for right-facing sprites and type+11 for left-facing ones.
   */
  private int[] spriteIds;
  private int[] frameCounts;
  public int type;
  public int direction;
  public int speed;
  private int[] moveSpeeds;
  /**
   * Returned by getHeight and getSpriteHeight; Player2 uses it as the hook's pull-up speed.
   */
  private int[] heights;
  /**
   * Per-type size used both for the isTouched box and as the collidesWith radius.
   */
  private int[] hitSizes;
  /**
   * Per-type forward shift of the isTouched box in the facing direction.
   */
  private int[] stepSizes;
  private int age;
  private int fastCycle;
  private int hitCycle;
  private Random random;
  public boolean hit;
  public int prevDirection;
  public int tick;
  /**
   * Vertical nudge per bob step; its 39 entries sum to zero, so a full cycle leaves y where it
   * started.
   */
  public byte[] bobOffsets;

  public Enemy (int type, boolean facingRight, int x, int y)
  {
    this.points=new int[]{100, 100, 100, 800, 200, 200, 200, 2, 500, 500, 8};
    this.spriteIds=new int[]{0, 1, 2, 3, 4, 5, 6, 7, 1, 0, 0, 8, 9, 10, 11, 12, 13, 14, 15, 2, 1, 0};
    this.frameCounts=new int[]{2, 2, 2, 2, 2, 4, 4, 2, 4, 7, 2, 2, 2, 2, 2, 2, 4, 4, 2, 4, 7, 1};
    this.moveSpeeds=new int[]{3, 3, 3, 4, 2, 2, 2, 2, 2, 2, 1, 2};
    this.heights=new int[]{4, 4, 3, 4, 3, 2, 2, 2, 2, 1, 3, 3};
    this.hitSizes=new int[]{4, 4, 4, 2, 5, 5, 5, 3, 8, 13, 4, 5, 7, 7, 7, 7, 7};
    this.stepSizes=new int[]{7, 3, 5, 7, 12, 4, 5, 0, 10, 32, 0, 8, 9, 8, 2};
    this.fastCycle=4;
    this.hitCycle=2;
    this.bobOffsets=new byte[]{0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, 0, 0, 0, 0, -1, -1, -1, 0, 0, 0, 0};
    this.random=new Random();
    // Random start in 0..19, so enemies created together bob out of phase.
    this.tick=Math.abs(this.random.nextInt()%20);
    // Direction is ±2: its sign is the facing, and direction/2 gives the unit step used by
    // isTouched.
    if (facingRight)
    {this.direction=2;}
    else
    {this.direction=-2;}
    this.x=x;
    // Type 9 is placed 20 below the given y, every other type 5 below.
    if (type==9)
    {this.y=y+20;}
    else
    {this.y=y+5;}
    this.age=0;
    this.mode=1;
    this.type=type;
    if (this.random.nextInt()%2==0){this.hit=false;}
  }

  public final void update ()
  {
    ++this.age;
    switch (this.mode)
    {
      case 1:
        // Mode 1 advances the frame by 0 or 1 at random, wrapping at frameCounts[type].
        this.frame=(this.frame+Math.abs(this.random.nextInt()%2))%this.frameCounts[this.type];
        this.speed=this.moveSpeeds[this.type];
        break;
      case 2:
        // Mode 2 steps the frame only when age%4 is 3 (age%4/3 is 1 only then), so once every
        // fourth update, and doubles the swim speed.
        this.frame=(this.frame+this.age%this.fastCycle/(this.fastCycle-1))%this.frameCounts[this.spriteIds[this.type]];
        this.speed=this.moveSpeeds[this.type]*2;
        break;
      case 3:
        // hitCycle 2 steps the frame every other update.
        this.frame=(this.frame+this.age%this.hitCycle/(this.hitCycle-1))%this.frameCounts[this.spriteIds[this.type]];
        break;
    }
  }

  public final void draw (FrameAnimation sprSmall, FrameAnimation sprMedium, FrameAnimation sprLarge, Graphics graphics)
  {
    // A hooked enemy has direction 1, so its facing comes from prevDirection instead.
    if (this.mode==3)
    {
      // Types 8 and 10 use the large sheet, 9 the medium one, and types below 8 the small one;
      // left-facing (-2) sprites come from spriteIds[type+11].
      if (this.prevDirection==-2)
      {
        if (this.type==8||this.type==10)
        {sprLarge.drawAt (this.spriteIds[this.type+11],this.frame,this.x,this.y,GameCanvas.screenGraphics);}
        if (this.type==9)
        {sprMedium.drawAt(this.spriteIds[this.type+11],this.frame,this.x,this.y,GameCanvas.screenGraphics);}
        if(this.type<8){sprSmall.drawAt(this.spriteIds[this.type+11],this.frame,this.x,this.y,GameCanvas.screenGraphics);}
      }
      else
      {if (this.type==8||this.type==10)
      {sprLarge.drawAt (this.spriteIds[this.type],this.frame,this.x,this.y,GameCanvas.screenGraphics);}
        if (this.type==9)
        {sprMedium.drawAt(this.spriteIds[this.type],this.frame,this.x,this.y,GameCanvas.screenGraphics);}
        if(this.type<8){sprSmall.drawAt(this.spriteIds[this.type],this.frame,this.x,this.y,GameCanvas.screenGraphics);}}
    }
    else if (this.direction==-2)
    {
      if(this.type == 8||this.type == 10)
      {sprLarge.drawAt(this.spriteIds[this.type+11],this.frame,this.x,this.y,GameCanvas.screenGraphics);}
      if(this.type == 9)
      {sprMedium.drawAt(this.spriteIds[this.type+11],this.frame,this.x,this.y,GameCanvas.screenGraphics);}
      if(this.type < 8)
      {sprSmall.drawAt(this.spriteIds[this.type+11],this.frame,this.x,this.y,GameCanvas.screenGraphics);}
    }
    else
    {
      if(this.type == 8||this.type == 10)
      {sprLarge.drawAt(this.spriteIds[this.type],this.frame,this.x,this.y,GameCanvas.screenGraphics);}
      if(this.type == 9)
      {sprMedium.drawAt(this.spriteIds[this.type],this.frame,this.x,this.y,GameCanvas.screenGraphics);}
      if(this.type < 8)
      {sprSmall.drawAt(this.spriteIds[this.type],this.frame,this.x,this.y,GameCanvas.screenGraphics);}
    }
  }

  public final boolean isTouched (int px, int py)
  {
    // The box is centred stepSizes ahead of x in the facing direction and spans -size/2..+size on
    // each axis. Example: type 0 facing right at x=50 gives centre 57 and hitSize 4, so px 55..61
    // hits.
    if (-1*this.hitSizes[this.type]/2<=px-(this.x+this.direction/2*this.stepSizes[this.type])&&
    px-(this.x+this.direction/2*this.stepSizes[this.type])<=this.hitSizes[this.type]
    &&-1*this.hitSizes[this.type]/2<=py-this.y
    &&py-this.y<=this.hitSizes[this.type])
    {
      // Saving the old direction lets draw keep the facing after direction becomes 1 (rising).
      this.prevDirection=this.direction;
      this.direction=1;
      this.mode=3;
      this.hit=true;
      return true;
    }
    return false;
  }

  public final int getHeight()
  {
    return this.heights[this.type];
  }

  public final int getPoints()
  {
    return this.points[this.type];
  }

  public final void move(){
    switch(this.direction){
      case-2:
        ++this.tick;
        this.x-=this.speed;
        // Each bob entry is used for two ticks, so a full cycle takes 78 ticks.
        this.y+=this.bobOffsets[this.tick/2%this.bobOffsets.length];
        // Type 7 also jitters vertically by -3..3 on each move.
        if(this.type==7){this.y+=this.random.nextInt()%4;}
        return;
      case 1:
        // Hooked enemies rise at their last speed, since mode 3 leaves speed unchanged.
        this.y-=this.speed;
        return;
      case 2:
        ++this.tick;
        this.x+=this.speed;
        this.y+=this.bobOffsets[this.tick/2%this.bobOffsets.length];
        if(this.type==7){
          this.y+=this.random.nextInt()%4;
          // Moving right, type 7 also jitters horizontally by -1..1.
          this.x-=this.random.nextInt()%2;}
        return;
    }
  }

  public final int getRadius()
  {
    return this.hitSizes[this.type];
  }

  public final boolean collidesWith (Enemy other)
  {
    if (other==null){return false;}

    final int dx=other.x-this.x;
    final int dy=other.y-this.y;
    final int reach=other.getRadius()+this.getRadius();
    // Hooked enemies never bounce.
    if (this.mode==3)
    {return false;}
    // Squared distance is compared with the squared sum of radii, so no square root is needed;
    // only this enemy reverses. Example: radii 4 and 4 give reach 8, so dx 5 and dy 6 (61<64)
    // collide.
    if (dx*dx+dy*dy<reach*reach)
    {
      this.direction*=-1;
      return true;
    }
    return false;
  }

  public final boolean isInBounds ()
  {
    // Strict bounds: an x of -20 or 228 counts as out.
    if (-20<this.x && this.x< 228)
      return true;
    return false;
  }

  public final void clampToGround (int n)
  {
    // An unhooked enemy above y 73 is set to exactly 73 (y+58-y+15); hooked ones may rise past it.
    if (this.y-15<58&&this.mode!=3)
      this.y+=58-this.y+15;
  }

  public final int getSpriteHeight(){return this.heights[this.type];}

}
