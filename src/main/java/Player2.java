/*
 * The hook fired from a Turret. move shifts it vertically by state: 1 down, -1 up, 0 at rest, and
 * 2, set on any contact, becomes -1 on the next move. The collide methods test fixed probe points
 * next to the hook and report through state, hit and the other object's fields. Their return value
 * is false on every path.
 */
import javax.microedition.lcdui.Image;

public final class Player2
{

  public int speed;
  public int state;
  public int x;
  public int y;
  /**
   * Fixed at 10, so draw always uses rectangle 10 of the given table.
   */
  private int frame;
  private int[][] hitBoxes;
  private int hitIndex;
  public boolean hit;

  public Player2 (int x, int y)
  {
    this.speed=5;
    this.frame=10;
    this.hitBoxes=new int[3][2];
    this.x=x;
    this.y=y;
    this.state=0;
    this.hit=false;
  }

  public final void setPosition (int x, int y)
  {
    this.x=x;
    this.y=y;
  }

  public final void resetSpeed ()
  {
    this.speed=5;
  }

  public final void draw (Image image, short[][] array)
  {
    GameCanvas.drawRegion(image, array[this.frame][0],array[this.frame][1], 
    array[this.frame][2], array[this.frame][3], this.x-4, this.y+0,0);
  }

  public final void move ()
  {
    switch (this.state)
    {
      case -1:
        this.y-=this.speed;
        break;
      case 2:
        // A contact holds the hook for one move, then it rises.
        this.state=-1;
        break;
      case 1:
        this.y+=this.speed;
        break;
      case 0:
        this.y+=0;
        break;
    }
  }

  public final void updateHitBoxes ()
  {
    // Probes 0 and 2 sit at (x, y+4) and probe 1 at (x+8, y+4).
    this.hitBoxes[0][0]=this.x+0;
    this.hitBoxes[1][0]=this.x+8;
    this.hitBoxes[2][0]=this.x+0;
    this.hitBoxes[0][1]=this.y+4;
    this.hitBoxes[1][1]=this.y+4;
    this.hitBoxes[2][1]=this.y+4;
  }

  public final boolean collideEnemy (Enemy enemy)
  {
    this.updateHitBoxes();
    this.hitIndex=0;
    while (this.hitIndex<3)
    {
      // types 8 and 9 can only be hit from size level 3 on
      if ((enemy.type==8||enemy.type==9)&&GameCanvas.sizeLevel<3){this.hitIndex++;continue;}
      // isTouched also switches the enemy into its rising, hooked mode.
      if (enemy.isTouched(this.hitBoxes[this.hitIndex][0],this.hitBoxes[this.hitIndex][1]))
      {
        this.state=2;
        // From here the hook rises at the enemy's height value, e.g. 4 for type 0.
        this.adoptSpeed(enemy);
        this.hit=true;
        enemy.hit=true;
      }
      this.hitIndex++;
    }
    return false;
  }

  public final boolean collideTarget (Actor target, FishLevel level)
  {
    this.updateHitBoxes();
    this.hitIndex=0;
    while (this.hitIndex<3)
    {
      // checkHit receives the level, and any hit marks the level hooked.
      if (target.checkHit(this.hitBoxes[this.hitIndex][0],this.hitBoxes[this.hitIndex][1],level))
      {
        this.state=2;
        level.hooked=true;
      }
      this.hitIndex++;
    }
    return false;
  }

  public final boolean collideSlider (Slider slider)
  {
    this.updateHitBoxes();
    // Only probe 1, at x+8, is tested against sliders.
    this.hitIndex=1;
    while (this.hitIndex<2)
    {
      if (slider.contains(this.hitBoxes[this.hitIndex][0],this.hitBoxes[this.hitIndex][1]))
      {
        // Sets the slider rising with the hook.
        slider.state=-1;
        this.state=2;
      }
      this.hitIndex++;
    }
    return false;
  }

  public final void adoptSpeed (Enemy enemy)
  {
    this.speed=enemy.getSpriteHeight();
  }

}
