/*
 * A static registry of image resource names, whose images are created only when a loaded sprite
 * sheet refers to them. register records each name and a hash of its base name. loadSheet reads a
 * binary sheet whose sprite table lists those hashes, marks the matching images as needed, and
 * builds a FrameAnimation from the rest of the stream. loadImages then creates the marked images.
 * Every register call must come before any loadSheet, and clear drops images, flags and sheets but
 * keeps the names, so sheets can be loaded again.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageCache
{

  private static Vector names=new Vector();
  private static Vector ids=new Vector();
  public static Vector images=new Vector();
  /**
   * One flag per registered name; loadSheet sets the flags and loadImages reads them.
   */
  private static boolean[] loaded;
  private static int count=0;
  private static ImageCache instance=new ImageCache();
  private static Vector sheets=new Vector();

  private ImageCache ()
  {}

  public static final void register (String s)
  {names.addElement(s);
    // Ids hash the file name without folder or extension: the part between the last '/' and the
    // last '.'.
    ids.addElement(new Integer(hashName(s.substring(s.lastIndexOf('/')+1, s.lastIndexOf('.')))));
    images.addElement(null);
    ++count;
    // A new array discards any flags set earlier.
    ImageCache.loaded=new boolean[count];
  }

  public static final FrameAnimation loadSheet (String s)
  {
    InputStream stream=null;
    try
    {
      // Skips the first 9 bytes of the sheet header.
      new DataInputStream(stream=instance.getClass().getResourceAsStream(s)).readFully(new byte[512], 0, 9);
      short offsetX=ImageCache.readShort(stream);
      short offsetY=ImageCache.readShort(stream);
      short headerC=ImageCache.readShort(stream);
      short headerD=ImageCache.readShort(stream);
      short spriteCount=ImageCache.readShort(stream);
      // Each entry holds the byte read from the stream and the index of the referenced image.
      byte[][] sprites=new byte[spriteCount][];
      int i=0;
      while(i<spriteCount){sprites[i]=new byte[2];
        stream.read(sprites[i], 0, 1);
        int index;
        // An id that was never registered gives index -1, which throws and makes the whole load
        // return null.
        ImageCache.loaded[index=ImageCache.ids.indexOf(new Integer(ImageCache.readInt(stream)))]=true;
        // The index is stored as a byte, so it holds only indexes up to 127.
        sprites[i][1]=(byte)index;++i;}
      // The stream is handed on positioned just after the sprite table and is closed once the
      // constructor returns.
      FrameAnimation frameAnimation=new FrameAnimation(sprites, stream,offsetX, offsetY, headerC, headerD);
      stream.close();
      ImageCache.sheets.addElement(frameAnimation);
      return frameAnimation;
    }
    catch (Exception e)
    {
      // stream is null when the resource is missing; the inner catch absorbs the failed close.
      try{stream.close();}catch(Exception x){}
      System.out.println("555555555~~~~bad lack "+s);
      System.out.println(e);
      return null;
    }
  }

  public static final void loadImages ()
  {
    int i=0;
    while (i<ImageCache.count)
    {
      // Unmarked images stay null, and so does a slot whose image fails to load.
      if (ImageCache.loaded[i])
      {
        try
        {
          ImageCache.images.setElementAt (Image.createImage((String)ImageCache.names.elementAt(i)), i);
        }
        catch (Exception exception)
        {
          System.out.println("mei tu pian a !!!");
        }
      }
      i++;
    }
  }

  public static final void advanceSheets ()
  {
    int i=0;
    while (i<ImageCache.sheets.size())
    {
      ((FrameAnimation)ImageCache.sheets.elementAt(i)).advance();
      i++;
    }
  }

  public static final void clear ()
  {
    int i=0;
    while (i<ImageCache.count)
    {
      ImageCache.images.setElementAt(null, i);
      ImageCache.loaded[i]=false;
      i++;
    }
    ImageCache.sheets.removeAllElements();
  }

  public static final int hashName (String s)
  {
    int n=0;
    int i=0;
    while (i<s.length ())
    {
      // Multiplies by 33 and adds the char, wrapping on overflow. Example: "ab" gives 97, then
      // 97*33+98 = 3299.
      n=(n<<5)+n+(s.charAt(i)&0xFFFF);
      i++;
    }
    return n;
  }

  // little-endian 16-bit value
  public static final short readShort (InputStream inputStream)
  {
    byte[] array=new byte[2];
    try
    {
      new DataInputStream(inputStream).readFully(array,0,2);
    }
    catch (Exception e)
    {}
    // Read errors are swallowed, so missing bytes count as zero. Example: bytes 0x34, 0x12 give
    // 0x1234.
    return (short)((array[1]<<8&0xFF00)+(array[0]&0xFF));
  }

  // little-endian 32-bit value
  public static final int readInt (InputStream inputStream){
    byte[] array=new byte[4];
    try
    {
      new DataInputStream(inputStream).readFully(array, 0, 4);
    }
    catch (Exception e)
    {}

    // Unread bytes count as zero here too.
    return
            (array[3] << 24 & 0xFF000000) +
            (array[2] << 16 & 0x00FF0000) +
            (array[1] << 8 & 0x0000FF00) +
            (array[0] & 0x000000FF);
  }

  public static final Image getImage (String s)
  {
    int indexOf;
    // Looks up the full registered name; returns null both for unknown names and for images not
    // yet loaded.
    if ((indexOf=ImageCache.names.indexOf(s))!=-1)
    {
      return(Image)ImageCache.images.elementAt(indexOf);
    }
    System.out.println(" there is no such Image");
    return null;
  }

}
