/*
 * Loads one tagged section of a UTF-16LE text resource, splits it into lines and pages for a given
 * font and box, and draws either one page or a scrolling roll of all lines. load must run before
 * layout, which throws NullPointerException when there is no text, and layout must run before
 * draw. In the text, a backslash followed by n ends a line, and one followed by p also starts a
 * new page. draw numbers pages and lines from 1. lineStart and lineEnd hold char offsets, and
 * pageStart holds the first line number of each page.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextPager
{

  /**
   * One-letter closing-tag names by section index; section 5 appends a suffix to its letter.
   */
  public static final char[][] sectionTags={{'H'}, {'A'}, {'S'}, {'P'}, {'E'}, {'D'}, {'I'}, {'G'}, {'C'}};
  public static final char[] escapeCodes={'n', 'p'};
  private char[] text;
  private int textLength;
  public int pageCount;
  private int lineCount;
  /**
   * Height of all lines plus 10, which is how far mode 4 scrolls before it restarts.
   */
  private int pageHeight;
  private int width;
  private int height;
  private int[] lineStart;
  private int[] lineEnd;
  private int[] pageStart;
  private int[] pageBreaks;
  private int lineHeight;
  private int mode;
  private int scrollPos;
  private int format;

  public TextPager (int fontHeight, int format)
  {
    // Three pixels of spacing between lines.
    this.lineHeight=fontHeight+3;
    this.format=format;
  }

  public final void clear ()
  {
    this.textLength=0;
    this.text=null;
    this.lineStart=null;
    this.pageStart=null;
    // -1 makes the next mode 4 draw restart the scroll at lineHeight.
    this.scrollPos=-1;
  }

  public final void draw (Graphics graphics, int page, int left, int top)
  {
    char[] chars=this.text;
    int line=this.pageStart[page-1];
    // A page runs to the line before the next page's first line, or to the last line on the final
    // page.
    int lastLine=(page<this.pageCount)?(this.pageStart[page]-1):this.lineCount;
    Font font=graphics.getFont();
    int len;
    int bottom;
    int start;
    int y=top;
    switch (this.mode)
    {
      case 3:
        // lines of one page, centred
        do
        {
          start=this.lineStart[line-1];
          if ((len=this.lineEnd[line-1]-start)!=0)
          {graphics.drawChars (chars, start, len, left+(this.width-font.charsWidth (chars, start, len))/2, y, Graphics.LEFT|Graphics.TOP);}
          y+=this.lineHeight;
        }while(line++<lastLine);
        break;
      case 4:
        // all lines, centred and scrolling upwards through the clip area
        int scrollLine=this.pageStart[0];
        int scrollLast=this.lineCount;
        bottom=top+this.height;
        // Advances one pixel per call until the whole roll has passed (pageHeight+height), then
        // restarts at lineHeight.
        if (this.scrollPos>=0&&this.scrollPos<=this.pageHeight+this.height)
        {this.scrollPos++;}
        else
        {this.scrollPos=this.lineHeight;}
        // The first line starts scrollPos above the bottom, so the text enters from below and
        // moves up.
        y=bottom-this.scrollPos;
        // The clip stays set after draw returns.
        graphics.setClip (left, top, this.width, this.height);
        do
        {
          start=this.lineStart[scrollLine-1];
          // Lines lying wholly outside the box are skipped.
          if ((len=this.lineEnd[scrollLine-1]-start)!=0&&y>top-this.lineHeight&&y<bottom)
          {graphics.drawChars (chars, start, len, left+(this.width-font.charsWidth (chars, start, len))/2, y, Graphics.LEFT|Graphics.TOP);}
          y+=this.lineHeight;
        }while(scrollLine++<scrollLast);
        break;
      default:
        do
        {
          start=this.lineStart[line-1];
          if ((len=this.lineEnd[line-1]-start)!=0)
          {graphics.drawChars (chars, start, len, left, y, Graphics.LEFT|Graphics.TOP);}
          y+=this.lineHeight;
        }while(line++<lastLine);
        return;
    }
  }

  public final void layout (Font font, int mode, int width, int height)
  {
    if (this.text==null)
    {throw new NullPointerException ();}
    this.width=width;
    this.height=height;
    char[] text=this.text;
    this.mode=mode;
    // Fixed capacities of 100 lines and 30 pages; longer text overflows these arrays.
    int[] starts=new int[100];
    int[] ends=new int[100];
    int[] firstLines=new int[30];
    int[] breaks=new int[100];
    int lines=0;
    int pageNum=0;
    int pos=0;
    int breakNum=0;
    int lineWidth=0;
    // Starting at height forces the first line to open page 1.
    int y=height;
    int textLength=this.textLength;
    int escaped=0;
    int newPage=1;
    if (this.format==0)
    {
      // break lines by character width
      while (pos<textLength)
      {
        starts[lines++]=pos;
        if (y>=height)
        {
          firstLines[pageNum++]=lines;
          y=this.lineHeight-3;
          if (newPage!=0)
          {
            // Records the page number opened at the start or after a \p.
            breaks[breakNum++]=pageNum;
            newPage=0;
          }
        }
        // Adds character widths until the sum reaches width or the text ends. A backslash followed
        // by n or p ends the line early, and any other backslash stays as an ordinary char.
        for (int charWidth=font.charWidth (text[pos]); charWidth<width&&pos<textLength; charWidth+=font.charWidth (text[(pos<textLength)?pos:(textLength-1)]))
        {
          char c;
          if ((c=text[pos++])=='\\')
          {
            if ((c=text[pos])==escapeCodes[0])
            {
              pos++;
              escaped=1;
              break;
            }
            if (c==escapeCodes[1])
            {
              pos++;
              escaped=1;
              y=height;
              newPage=1;
              break;
            }
          }
        }
        // The two characters of an escape are left out of the line.
        ends[lines-1]=(escaped!=0)?(pos-2):pos;
        escaped=0;
        y+=this.lineHeight;
      }
    }
    else
    {
      // break lines at spaces
      int nextStart=0;
      int lineEndPos=0;
      // lineWidth holds the width of the words already on the line, and wordWidth the width of the
      // word being read.
      int wordWidth=0;
      while (pos<textLength)
      {
        starts[lines++]=nextStart;
        if (y>=height)
        {
          firstLines[pageNum++]=lines;
          y=this.lineHeight-3;
          if (newPage!=0)
          {
            breaks[breakNum++]=pageNum;
            newPage=0;
          }
        }
        char c;
        while (pos<textLength)
        {
          if ((c=text[pos++])=='\\')
          {
            if ((c=text[pos])==escapeCodes[0])
            {
              pos++;
              escaped=1;
              nextStart=pos;
              lineEndPos=pos-2;
              lineWidth=0;
              wordWidth=0;
              break;
            }
            if (c==escapeCodes[1])
            {
              pos++;
              y=height;
              escaped=1;
              newPage=1;
              nextStart=pos;
              lineEndPos=pos-2;
              lineWidth=0;
              wordWidth=0;
              break;
            }
          }
          else if (c==' '||pos>=textLength)
          {
            // A word that does not fit moves to the next line: pos steps back onto the delimiter,
            // the line keeps its end before the word, and the word's width starts the next line.
            if (lineWidth+wordWidth>width)
            {
              lineWidth=wordWidth;
              wordWidth=0;
              pos--;
              break;
            }
            lineWidth+=wordWidth;
            wordWidth=0;
            nextStart=pos;
            // The line ends before the space, and the next line may start after it.
            lineEndPos=pos-1;
          }
          // Width is taken for the character after the one just read, clamped to the last
          // character at the end.
          wordWidth+=font.charWidth (text[(pos<textLength)?pos:(textLength-1)]);
        }
        // Text that ends without an escape closes the last line at its end.
        if (pos>=textLength&&escaped==0)
        {lineEndPos=textLength;}
        escaped=0;
        ends[lines-1]=lineEndPos;
        y+=this.lineHeight;
      }
    }
    this.lineStart=new int[lines];
    System.arraycopy (starts, 0, this.lineStart, 0, lines);
    this.lineEnd=new int[lines];
    System.arraycopy (ends, 0, this.lineEnd, 0, lines);
    this.pageStart=new int[pageNum];
    System.arraycopy (firstLines, 0, this.pageStart, 0, pageNum);
    this.pageBreaks=new int[breakNum];
    System.arraycopy (breaks, 0, this.pageBreaks, 0, breakNum);
    this.lineCount=lines;
    this.pageCount=pageNum;
    this.pageHeight=this.lineHeight*lines+10;
  }

  // reads the text between two closing tags named after the section
  public final void load (String path, int section, String suffix)
  {
    DataInputStream dataInputStream=null;
    try
    {
      dataInputStream=new DataInputStream ("a".getClass ().getResourceAsStream (path));
      int tagLength=sectionTags[section].length;
      char[] tag=null;
      // Section 5 appends the suffix; for example, suffix "2" gives tag D2.
      if (section==5)
      {tagLength+=suffix.length ();
        System.arraycopy (sectionTags[section], 0, tag=new char[tagLength], 0, sectionTags[section].length);
        System.arraycopy (suffix.toCharArray (), 0, tag, sectionTags[section].length, suffix.toCharArray ().length);}
      else
      {System.arraycopy (sectionTags[section], 0, tag=new char[tagLength], 0, tagLength);}
      // A closing tag name may hold at most 9 chars plus '>', and the section at most 1024 chars.
      char[] tagBuffer=new char[10];
      char[] buffer=new char[1024];
      int tagPos=0;
      int length=0;
      int inSection=0;
      int sectionDone=0;
      boolean started=false;
      // skip the byte order mark
      TextPager.readChar (dataInputStream);
      try
      {
        while (true)
        {
          char c;
          // Line feeds and carriage returns are dropped everywhere.
          if ((c=TextPager.readChar (dataInputStream))!='\n'&&c!='\r')
          {if (c=='<')
          {if ((c=TextPager.readChar (dataInputStream))=='/')
          {
            do
            {tagBuffer[tagPos++]=TextPager.readChar (dataInputStream);
            }while (tagBuffer[tagPos-1]!='>');
            // Decrementing tagPos drops the '>' before lengths are compared; the first matching
            // closing tag opens the section and the second ends it.
            if (--tagPos==tagLength)
            {int index=0;
              while (index<tagPos)
              {if (tagBuffer[index]!=tag[index]){tagPos=0;
                break;}else{index++;}}
              if (tagPos!=0)
              {if (inSection!=0)
              {sectionDone=1;}else{inSection=1;}}}
            // Storing starts at the first char after the opening tag that is not '<'.
            tagPos=0;}}else if (inSection!=0)
            {started=true;}
            // After a '<', c holds the following char, so '<' itself is never stored, but inside
            // the section that following char (such as the '/' of another closing tag) is.
            if (inSection!=0&&started)
            {if (sectionDone!=0)
            {break;}buffer[length++]=c;}}
        }
      }catch(EOFException eof){}
      dataInputStream.close();
      this.text=null;
      this.textLength=length;
      System.arraycopy (buffer, 0, this.text=new char[this.textLength], 0, this.textLength);
      System.gc();
    }catch(IOException e){throw new IllegalArgumentException();}
    finally{try{dataInputStream.close();}catch(Exception e){}}
  }

  // reads one little-endian UTF-16 character
  public static final char readChar (DataInputStream dataInputStream)throws IOException
  {
    int low=dataInputStream.read();
    int high=dataInputStream.read();
    if ((low|high)<0){throw new EOFException ();}
    // Example: bytes 0x41, 0x00 give 'A'.
    return (char)((high<<8)+low);
  }

}
