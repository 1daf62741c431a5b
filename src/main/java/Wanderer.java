/*
 * A sprite that drifts sideways at random and rises on each wander call, snapping back to its
 * starting x if it strays more than 8 from it. Each call adds -3..3 to x and subtracts 0..3 from
 * y; isVisible holds only while y is below 80.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;

public final class Wanderer
{

  private int originX;
  private int x;
  private int y;
  private static int maxStep=4;
  private static int maxFall=4;
  /**
   * Rectangle index shared by every wanderer.
   */
  private static int frame=4;

  public Wanderer(int x, int y)
  {
    this.x=x;
    this.y=y;
    this.originX=x;
  }

  public final void wander(Random random)
  {
    this.x+=random.nextInt()%maxStep;
    if(Math.abs(this.originX-this.x)>maxStep*2){this.x=this.originX;}
    this.y+=-1*Math.abs(random.nextInt()%maxFall);
  }

  public final void draw(Image image, short[][] array)
  {
    GameCanvas.drawRegion(image, array[frame][0],array[frame][1], 
    array[frame][2], array[frame][3], this.x, this.y,0);
  }

  public final boolean isVisible()
  {
    if(this.y<80){return true;}return false;
  }

}
