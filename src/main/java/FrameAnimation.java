/*
 * Loads a frame-based animation from a binary stream and draws it on MIDP graphics, with optional
 * horizontal and vertical mirroring. Rectangles cut regions out of the images held in
 * ImageCache.images. Cells group those regions into composite frames, each with a bounding width
 * and height. Tiles list the frames of each animation with an offset, duration, flip bits and cell
 * index. setAnimation picks the animation and resets playback, advance counts ticks and steps
 * through frames, and draw renders the current frame; because current starts at -1, setAnimation
 * or drawAt must run before draw or advance.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class FrameAnimation {
  /**
   * 4 shorts x,y,w,h
   */
  private short[][] rects;

  /**
   * 5 shorts imageIndex,rectIndex,renderflags,x,y
   */
  private short[][][] cells;

  /**
   * Width and height of each cell group, used to reflect positions inside the group's box when
   * mirroring.
   */
  private short[][] bounds; //w h

  /**
   * x,y,timer,renderflags,cell index
   */
  private short[][][] tiles;
  private int[] order;
  /**
   * Flip bits per animation, XORed with each frame's own bits when drawing.
   */
  private short[] flags;
  public int current;
  /**
   * Ticks already spent on the current frame.
   */
  private int subFrame;
  private int frameIndex;

  public static int MODE_LOOP = 2;
  public static int MODE_STOP = 3;

  /**
   * Passes left to play. At 0, advance does nothing; a negative start value keeps advance running.
   */
  private int repeats;
  private int mode;
  
  private boolean finished;
  


  /**
   * Reads the stream in this order: the rectangle count, then four shorts per rectangle; the cell
   * group count, then for each group its part count, width and height, followed per part by two id
   * bytes, rect index, flags, x and y; then the animation count, and for each animation its frame
   * count and flags, followed per frame by x, y, timer, flags and cell index. Frame x and y are
   * shifted by offsetX and offsetY.
   */
  public FrameAnimation(byte[][] sprites, InputStream in, int offsetX, int offsetY, int postIncrementTileIndexByThis, int frameFac) {
    current = -1;
    repeats = 0;
    mode = MODE_LOOP;
    finished = false;


      byte idBytes[] = new byte[16];

      short rs = ImageCache.readShort(in);
      rects = new short[rs][];
      for(int r=0;r<rs;r++)
      {
          rects[r] = new short[4];
          rects[r][0] = ImageCache.readShort(in);
          rects[r][1] = ImageCache.readShort(in);
          rects[r][2] = ImageCache.readShort(in);
          rects[r][3] = ImageCache.readShort(in);
      }
      rs = ImageCache.readShort(in);
      cells = new short[rs][][];
      bounds = new short[rs][];
      for(int r=0;r<rs;r++)
      {
          short cs = ImageCache.readShort(in);
          bounds[r]=new short[2];
          bounds[r][0]= ImageCache.readShort(in);
          bounds[r][1]= ImageCache.readShort(in);
          cells[r] = new short[cs][];
          for(int c=0;c<cs;c++)
          {
            cells[r][c] = new short[5];
            // The first byte of the pair is skipped; the second is the image id looked up in
            // sprites, and an id not found maps to image index 0.
            try {new DataInputStream(in).readFully(idBytes, 0, 2);} catch (Exception e) {}
            // image id auf image index abbilden
            byte imageIndex=0;
            for(int s=0;s<sprites.length;s++)
              if(sprites[s][0] == idBytes[1])
                {imageIndex = sprites[s][1]; break;}
            // The mask turns the signed byte into 0..255, so a stored -1 becomes index 255.
            cells[r][c][0]= (short)(imageIndex & 255);
            cells[r][c][1]= ImageCache.readShort(in);
            cells[r][c][2]= ImageCache.readShort(in);
            // Only the two low bits are kept: drawFrame reads bit 0 as a horizontal mirror and bit
            // 1 as a vertical one.
            cells[r][c][2] = (short)(cells[r][c][2] & 0x3);
            cells[r][c][3]= ImageCache.readShort(in);
            cells[r][c][4]= ImageCache.readShort(in);
          }
      }
      rs = ImageCache.readShort(in);
      tiles = new short[rs][][];
      order = new int[rs];
      flags = new short[rs];
      for(int r=0;r<rs;r++)
      {
          order[r]=r;
          short ts = ImageCache.readShort(in);
          flags[r] = (short)(ImageCache.readShort(in) & 3);
          tiles[r] = new short[ts][];
          for(int t=0;t<ts;t++)
          {
            tiles[r][t] = new short[5];
            tiles[r][t][0] = (short)(ImageCache.readShort(in) - offsetX);
            tiles[r][t][1] = (short)(ImageCache.readShort(in) - offsetY);
            tiles[r][t][2] = ImageCache.readShort(in);
            tiles[r][t][3]= ImageCache.readShort(in);
            tiles[r][t][3]= (short)(tiles[r][t][3] & 3);
            tiles[r][t][4]= ImageCache.readShort(in);
          }
      }
  }

  private void drawFrame(int x, int y, int variation, Graphics graphics, int auxflags) {
    // XOR combines the animation's flags with the frame's own, so a mirrored animation playing a
    // mirrored frame draws unmirrored.
    int flip = auxflags ^ tiles[current][frameIndex][3];
    switch (flip) {

      default: break;
      case 0:
          x += tiles[current][frameIndex][0];
          y += tiles[current][frameIndex][1];
          break;
        case 1:
          // Mirroring reflects the frame box: with x=50, group width 20 and frame x offset 5, the
          // box's left edge lands at 25.
          x = x - bounds[tiles[current][frameIndex][4]][0] - tiles[current][frameIndex][0];
          y += tiles[current][frameIndex][1];
          break;
        case 2:
          x += tiles[current][frameIndex][0];
          y = y - tiles[current][frameIndex][1] - bounds[tiles[current][frameIndex][4]][1];
          break;
        case 3:
          x = x - bounds[tiles[current][frameIndex][4]][0] - tiles[current][frameIndex][0];
          y = y - tiles[current][frameIndex][1] - bounds[tiles[current][frameIndex][4]][1];
          break;
    }
    for(int cel=0;cel<cells[variation].length;cel++)
    {
        int imgx = 0;
        int imgy = 0;

        switch (flip) {
            default: break;
            case 0:
                imgx = x + cells[variation][cel][3];
                imgy = y + cells[variation][cel][4];
            break;
            case 1:
                // Each part is reflected inside the group box. For example, a part at x 3 with
                // width 8 in a box 20 wide starts 20-3-8=9 from the box's left edge.
                imgx = x + bounds[variation][0] - cells[variation][cel][3] - rects[cells[variation][cel][1]][2];
                imgy = y + cells[variation][cel][4];
            break;
            case 2:
                imgx = x + cells[variation][cel][3];
                imgy = y + bounds[variation][1] - cells[variation][cel][4] - rects[cells[variation][cel][1]][3];
            break;
            case 3:
                imgx = x + bounds[variation][0] - cells[variation][cel][3] - rects[cells[variation][cel][1]][2];
                imgy = y + bounds[variation][1] - cells[variation][cel][4] - rects[cells[variation][cel][1]][3];
            break;
        }

        final Image drawable = (Image) ImageCache.images.elementAt(cells[variation][cel][0]);
        // The part's own flags are XORed on top and select the transform: 1 is a mirror, 2 is a
        // mirror plus a 180 degree turn (a vertical flip), and 3 is a 180 degree turn.
        int partFlip = flip ^ cells[variation][cel][2];
        switch (partFlip) {
          default: break;
      case 0:
        // The clip limits the whole image to the part's rectangle. It stays set to the last part's
        // rectangle after the method returns.
        graphics.setClip(imgx, imgy, rects[cells[variation][cel][1]][2], rects[cells[variation][cel][1]][3]);
        // Unflipped parts are drawn as they are; flipped parts are drawn mirrored.
        graphics.drawImage(drawable, imgx - rects[cells[variation][cel][1]][0], imgy - rects[cells[variation][cel][1]][1], Graphics.LEFT|Graphics.TOP);
        break;
      case 1:
        graphics.setClip(imgx, imgy, rects[cells[variation][cel][1]][2], rects[cells[variation][cel][1]][3]);
        graphics.drawRegion(drawable, rects[cells[variation][cel][1]][0], rects[cells[variation][cel][1]][1], rects[cells[variation][cel][1]][2], rects[cells[variation][cel][1]][3], Sprite.TRANS_MIRROR, imgx, imgy, Graphics.LEFT|Graphics.TOP);
        break;
      case 2:
        graphics.setClip(imgx, imgy, rects[cells[variation][cel][1]][2], rects[cells[variation][cel][1]][3]);
        graphics.drawRegion(drawable, rects[cells[variation][cel][1]][0], rects[cells[variation][cel][1]][1], rects[cells[variation][cel][1]][2], rects[cells[variation][cel][1]][3], Sprite.TRANS_MIRROR_ROT180, imgx, imgy, Graphics.LEFT|Graphics.TOP);
        break;
      case 3:
        graphics.setClip(imgx, imgy, rects[cells[variation][cel][1]][2], rects[cells[variation][cel][1]][3]);
        graphics.drawRegion(drawable, rects[cells[variation][cel][1]][0], rects[cells[variation][cel][1]][1], rects[cells[variation][cel][1]][2], rects[cells[variation][cel][1]][3], Sprite.TRANS_ROT180, imgx, imgy, Graphics.LEFT|Graphics.TOP);
        break;
    }
    }
  }


  public final void draw(int x, int y, Graphics graphics) {
    if (finished) {
      return;
    }
    // The frame's cell index picks the group whose parts are drawn.
    drawFrame(x, y, tiles[current][frameIndex][4], graphics, flags[current]);
  }

  public final void drawAt(int auxAniIndex, int auxAniFrame, int x, int y, Graphics graphics) {
    if (finished) {
      return;
    }
    // Overwrites the playback position, so later advance and draw calls continue from this frame;
    // subFrame is left as it was.
    current = auxAniIndex;
    frameIndex = auxAniFrame;
    drawFrame(x, y, tiles[current][frameIndex][4], graphics, flags[current]);
  }

  public final void advance() {
    if (repeats == 0) {
      return;
    }

    // A frame stays for timer ticks: with timer 3, subFrame goes 0, 1, 2 and then resets; with
    // timer 0 or 1 the frame changes on every call.
    if (tiles[current][frameIndex][2] > subFrame + 1) {
      subFrame++;
    } else {
      subFrame = 0;
      if (tiles[current].length - 1 > frameIndex) {
        frameIndex++;
      } else {
        // Each completed pass costs one repeat. In loop mode, once repeats reaches 0 the position
        // resets to frame 0 and the next call returns early, so playback rests there. In stop mode
        // drawing ends, and in any other mode the last frame stays.
        repeats--;
        if (mode == MODE_LOOP || repeats != 0) {
          frameIndex = 0;
          return;
        }
        if (mode == MODE_STOP) {
          finished = true;
        }
      }
    }
  }

  public final void setAnimation(int ani, int mode, int repeats) {
    // A request for the animation that is already running is ignored, so calling this on every
    // tick does not restart it.
    if (ani == current && this.repeats != 0) {
      return;
    }

    finished = false;
    this.repeats = repeats;
    this.mode = mode;

    current = ani;

    frameIndex = 0;
    subFrame = 0;
  }
}
