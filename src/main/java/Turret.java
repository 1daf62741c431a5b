/*
 * The player's launcher at y 53, which moves along x between 5 and 203 and fires a Player2 hook.
 * While not firing, handleInput moves it by step for held codes 16 (left) and 64 (right). Code 32
 * launches the hook downward at speeds[level], or recalls it while firing. updateShot turns the
 * hook back below y 208 and, once it rises above the turret, ends the shot and clears the level's
 * hooked flag.
 */
import javax.microedition.lcdui.Image;

public final class Turret
{

  private int[] frameIndexes;
  private int firing;
  public int x;
  public int y;
  public int level;
  public Player2 shooter;
  public int[] speeds;
  /**
   * Never set here, so it stays 0 and the turret does not move until a caller assigns it.
   */
  public int step;

  public Turret (int level)
  {
    // Sprite rectangle per level; draw needs level 0 to 4, while speeds covers 0 to 7.
    this.frameIndexes=new int[]{0, 1, 2, 15, 16};
    this.speeds=new int[]{3, 3, 4, 4, 5, 5, 6, 6};
    this.level=level;
    this.x=104;
    this.y=53;
    this.firing=0;
    this.shooter=new Player2(this.x, this.y);
  }

  public final void handleInput(int pressed, int held)
  {
    if(held == 16&&this.firing == 0&&this.x > 5){
      this.x -= this.step;
      this.shooter.setPosition(this.x,this.y);
    }
    if(held == 64&& this.firing == 0&& this.x < 203){
      this.x += this.step;
      this.shooter.setPosition(this.x,this.y);
    }
    if (pressed == 32 && this.firing == 0)
    {
      this.firing=1;
      this.shooter.setPosition(this.x, this.y+2);
      this.shooter.state=1;
      this.shooter.speed=this.speeds[this.level];
    }
    else if (pressed == 32)
      this.shooter.state=-1;
  }

  public final void draw (Image image, short[][] array)
  {
    GameCanvas.drawRegion(image, array[this.frameIndexes[this.level]][0],array[this.frameIndexes[this.level]][1], 
    array[this.frameIndexes[this.level]][2], array[this.frameIndexes[this.level]][3], 
        this.x-array[this.frameIndexes[this.level]][2]/2, this.y-array[this.frameIndexes[this.level]][3],0);
  }

  /**
   * Readies the turret for a round: the hook back at the turret, at rest, not firing.
   */
  public final void init ()
  {
    this.firing=0;
    this.shooter.setPosition(this.x, this.y);
    this.shooter.state=0;
  }

  public final void drawShot(){this.shooter.draw(GameCanvas.images[1],GameCanvas.shipRects);}

  public final void stopFire(){this.shooter.speed=3;}

  public final void updateShot (FishLevel level)
  {
    // Past y 208, a descending hook starts rising.
    if (this.shooter.y>208&&this.shooter.state==1)
      this.shooter.state=-1;
    if (this.shooter.y<this.y)
    {
      this.shooter.state=0;
      this.firing=0;
      this.shooter.hit=false;
      level.hooked=false;
    }
    this.shooter.move();
  }

}
