/*
 * A 28 by 12 platform centred on x that slides right by 3 per update in state 2 and rises by 3
 * once a hook sets state -1.
 */
import javax.microedition.lcdui.Image;

public final class Slider
{

  private int x;
  public int y;
  public int state=2;
  private int speed=3;

  public Slider (int x, int y)
  {
    this.x=x;
    this.y=y;
    this.state=2;
  }

  public final void draw (Image image)
  {
    GameCanvas.drawRegion(image, 0,0, 28, 12, x-14, y,0);
  }

  public final void update ()
  {
    switch (state)
    {
      case -1:
        y-=speed;
        break;
      case 2:
        x+=speed;
        break;
    }
  }

  public final boolean contains (int px, int py)
  {
    // Strict bounds, so points on the edge miss.
    if (x-14<px &&px<x+14 && y<py && py<y+12)
    {return true;}
    return false;
  }

}
