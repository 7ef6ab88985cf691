/*
 * Loads a font image with one glyph per horizontal band and a matching text file giving each
 * glyph's character and pixel width, then measures and draws strings by copying glyph regions from
 * that image. The constructor builds chars, widths and the charIndex lookup, which measure and
 * drawString both use. Both methods advance the same way: glyph width plus spacing, spaceWidth for
 * a space, and charHeight+3 down for each newline. measure keeps a ten-slot round-robin cache of
 * results keyed by string.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/*
 * Class for treating a png-file as an alphabet. Draws strings using pixel-level Graphics
 */
final class BitmapFont
{               
    private Image sheet;
    private char[] chars;
    private byte[] widths;
    private int charHeight;
    /**
     * Indexed by character code plus offset; -1 marks codes between the smallest and largest glyph
     * that have no glyph.
     */
    private int[] charIndex;
    /**
     * Negated smallest glyph code, so the smallest glyph maps to slot 0.
     */
    private int offset;
        
    // Caches the last 10 measured strings.
    private boolean cacheEnabled=true;
    /**
     * cacheKeys and cacheValues are parallel arrays; cacheNext is the slot to overwrite next and
     * wraps at 10, so the oldest entry is replaced first.
     */
    private String[] cacheKeys;
    private int[][] cacheValues;
    private int cacheNext;
        
    /**
     * spacing is added after every glyph and every space; spaceWidth can be overwritten by a ' '
     * entry in the text file.
     */
    int spacing=1, spaceWidth=4;
        
    BitmapFont(String file)
    {
        // Replaces the last four characters of the name, so "/font.png" reads widths from
        // "/font.txt".
        this(file,file.substring(0,file.length()-4)+".txt");
    }
        
    private BitmapFont(String sheetFile, String textFile)
    {
        try
        {
            sheet=Image.createImage(sheetFile);
        }
        catch(java.io.IOException e)
        {
            e.printStackTrace();
            throw new RuntimeException("Bitmapfont.constructor: Can not load image: '"+sheetFile+"'");
        }
        InputStream in;
        if((in=getClass().getResourceAsStream(textFile))==null)
        {
            throw new RuntimeException(
                "Bitmapfont.constructor: Can not load textfile: '"+textFile+"'");
        }
        try
        {
            String glyphs="";
            Vector lines=new Vector();
            // The first two bytes are skipped; the rest is read as 16-bit characters, high byte
            // first.
            in.read();in.read();
            int lineStarted=0;
            String widthText="";
            // Each non-empty line is one glyph: its first character joins chars and the rest is
            // its width in pixels, e.g. "A5". Blank lines are skipped because lineStarted marks
            // whether a line has started.
            while(in.available()>=2)
            {
                // Two bytes make one character, e.g. 0x00 then 0x41 gives 'A'.
                char c=(char)((in.read()<<8)+in.read());
                if(c=='\n' || c=='\r')
                {
                    if(lineStarted!=0)
                    {
                        lineStarted=0;
                        lines.addElement(widthText);
                        widthText="";
                    }
                }
                else if(lineStarted==0) { lineStarted=1; glyphs+=c; }
                else { widthText+=c; }
            }
            if(lineStarted!=0) { lines.addElement(widthText); }
            in.close();
            chars=glyphs.toCharArray();
            widths=new byte[chars.length];
            for(int i=0;i<chars.length;i++)
            {
                try
                {
                    // lines and chars are parallel, so glyph i's width is the text after its first
                    // character; fewer width lines than glyphs or text outside -128..127 throws
                    // here.
                    widths[i]=Byte.parseByte((String)lines.elementAt(i));
                }
                catch(RuntimeException e)
                {
                    throw new RuntimeException("Bitmapfont.constructor: "+
                        "Problem parsing textfile. Exception: '"+e.getMessage()+"'");
                }
                if(widths[i]>sheet.getWidth())
                {
                    throw new RuntimeException("Bitmapfont.constructor: "+
                        "Width for character '"+chars[i]+"' is set to "+
                        widths[i]+" in the textfile, but the image is only "+
                        sheet.getWidth()+" pixels wide");
                }
                if(chars[i]==' ')
                {
                    // Optionally set a custom width for the space character
                    spaceWidth=widths[i];
                }
            }
            // Integer division, e.g. a 300-pixel-high image with 30 glyphs gives 10-pixel bands,
            // glyph i starting at row i*charHeight.
            charHeight=sheet.getHeight()/chars.length;
            char smallChar=chars[0], largeChar=chars[0];
            for(int i=0;i<chars.length;i++)
            {
                char c=chars[i];
                if(c<smallChar) { smallChar=c; }
                if(c>largeChar) { largeChar=c; }
            }
            // E.g. glyphs from ' ' (32) to 'z' (122): maxnum is 91, offset is -32, and 'A' (65)
            // lands in slot 33.
            int maxnum=(int)largeChar-(int)smallChar+1;
            offset=-(int)smallChar;
            charIndex=new int[maxnum];
            for(int i=0;i<charIndex.length;i++)
            {
                charIndex[i]=-1;
            }
            for(int i=0;i<chars.length;i++)
            {
                char c=chars[i];
                charIndex[offset+(int)c]=i;
            }
            // The cache arrays exist only when this flag is set, and measure checks the same flag
            // before touching them.
            if(cacheEnabled)
            {
                cacheKeys=new String[10];
                cacheValues=new int[10][2];
                cacheNext=0;
            }
        }
        catch(java.io.IOException e) { e.printStackTrace(); }
    }
        
    /*
     * Returns an integer array with the width and height of this string.
     * Int 0: width
     * Int 1: height
     */
    final int[] measure(String s)
    {
        // A hit returns the stored array object itself, so callers share it.
        if(cacheEnabled)
        {
            for(int i=0;i<cacheKeys.length;i++)
            {
                if(cacheKeys[i]!=null && cacheKeys[i].equals(s))
                { return cacheValues[i]; }
            }
        }
        // Height starts at one glyph row. E.g. "ab\nc" with widths 5, 6, 4 and spacing 1: the
        // first line reaches 13 and the second 5, giving {13, 2*charHeight+3}.
        int x=0,y=charHeight,maxX=0;
        for(int i=0;i<s.length();i++)
        {
            char c;
            int index=-1;
            if((c=s.charAt(i))=='\n')
            {
                if(x>maxX) { maxX=x; }
                x=0;
                y+=charHeight+3;
            }
            else if(c==' ')
            {
                x+=spaceWidth+spacing;
            }
            else
            {
                // Codes above the largest glyph leave index at -1 and end in the exception below.
                if(offset+(int)c<charIndex.length)
                {
                index=charIndex[offset+(int)c];
                }
                if(index==-1)
                {
                    throw new RuntimeException(
                        "BitmapFont.drawString(): Character '"+
                        c+"' could not be found.");
                }
                x+=widths[index]+spacing;
            }
        }
        if(x>maxX) { maxX=x; }
        if(cacheEnabled)
        {
            cacheKeys[cacheNext]=s;
            int[] val=new int[2];
            val[0]=maxX;
            val[1]=y;
            cacheValues[cacheNext]=val;
            cacheNext++;
            if(cacheNext>=10) { cacheNext=0; }
        }
        return new int[]{maxX,y};
    }
    
    /*
     * Draws this string with the supplied graphics object.
     * Example of usage:
     * BitmapFont font=new BitmapFont("/image.png");
     * font.drawString(g,"Text to draw",25,25);
     */
    final void drawString(Graphics g, String s, int x, int y)
    {
        int clipx=g.getClipX(),clipy=g.getClipY(),
        clipw=g.getClipWidth(),cliph=g.getClipHeight();
        // Nothing can show if the text starts right of or below the clip area.
        if(x>clipx+clipw || y>clipy+cliph) { return; }
        int x2=x,y2=y;
        char[] str=s.toCharArray();
        int sl=s.length();
        outer:
        for(int i=0;i<sl;i++)
        {
            int index=-1;
            char c;
            if((c=str[i])=='\n')
            {
                x2=x;y2+=charHeight+3;
            }
            else if(c==' ') { x2+=spaceWidth+spacing; }
            else
            {
                // Glyphs on a row wholly above the clip are skipped; a row starting below the clip
                // bottom means no later row can show, so drawing stops.
                if(y2+charHeight<clipy) { continue; }
                if(y2>clipy+cliph) { return; }
                if(offset+(int)c<charIndex.length)
                {
                index=charIndex[offset+(int)c];
                }
                if(index==-1)
                {
                    throw new RuntimeException(
                        "BitmapFont.drawString(): Character '"+
                        c+"' could not be found.");
                }
                boolean draw=true;
                // A glyph wholly left of the clip is not drawn, but x2 still advances past it.
                if(x2+widths[index]<clipx)
                {
                    draw=false;
                }
                else if(x2>clipx+clipw)
                {
                    // skip the rest of this line
                    do
                    {
                        if(i>=sl-1) { continue outer; }
                        i++;
                    } while ((c=str[i])!='\n');
                    // Steps back so the loop's next pass reads the newline and resets x2 and y2.
                    i--;
                    continue;
                }
                if(draw)
                {
                // Copies glyph index's band from the sheet at its own width; anchor 0 places it by
                // its top-left corner.
                g.drawRegion(
                    sheet,
                    0,
                    index*charHeight,
                    widths[index],
                    charHeight,
                    Sprite.TRANS_NONE,
                    x2,
                    y2,
                    0);
                }
                x2+=widths[index]+spacing;
            }
        }
    }
        
    /**
     * Returns the glyph height alone; line breaks in measure and drawString add 3 more pixels.
     */
    final int getLineHeight()
    {
        return charHeight;
    }
}
