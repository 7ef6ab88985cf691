/*
 * Reads a packed resource file into an id-keyed table and loads a two-byte-per-character language
 * file for string lookups. load reads a big-endian header length and entry count, then a header of
 * 6-byte records (size, type, id). It then consumes each entry's body in record order, turning
 * type 5 into a SpriteSheet and keeping other types as raw byte arrays. The stream helpers feed
 * every byte count into progress, which publishes a percentage to GameScreen only while a progress
 * total is set. loadLanguage fills parallel key and value vectors that translate searches.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

final class ResourceLoader
{

    private static short toUnsigned(byte value)
    {
        // Maps a signed byte to 0..255; for example, -1 becomes 255.
        if(value < 0)
        {
            return (short) (value + 256);
        }
        else
        {
            return (short) value;
        }
    }

    private static int readIntAt(byte data[], int ofs)
    {
        return toUnsigned(data[ofs++])
            << 24
               | toUnsigned(data[ofs++])
               << 16
               | toUnsigned(data[ofs++])
               << 8 | toUnsigned(data[ofs]);
    }

    static final int readInt(InputStream inputstream)
    {

        try
        {
            // Progress is counted before the bytes are read; at end of stream each read() returns
            // -1, which the mask turns into 0xff.
            progress(4);
            return (inputstream.read() & 0xff) << 24
                   | (inputstream.read() & 0xff) << 16
                   | (inputstream.read() & 0xff) << 8
                   | inputstream.read() & 0xff;
        }
        catch(Throwable throwables)
        {
            throw rethrow(throwables);
        }
    }

    static final int readUnsignedShort(InputStream inputstream)
    {
        try
        {
            progress(2);
            return (inputstream.read() & 0xff) << 8
                   | inputstream.read() & 0xff;
        }
        catch(Throwable throwables)
        {
            throw rethrow(throwables);
        }
    }

    static final short readUnsignedByte(InputStream inputstream)
    {
        try
        {
            progress(1);
            // Unlike the other readers, this value is not masked, so end of stream yields -1.
            return (short) inputstream.read();
        }
        catch(Throwable throwables)
        {
            throw rethrow(throwables);
        }
    }

    static final int readFully(InputStream inputstream, byte data[], int ofs, int length)
    {
        try
        {
            int done = 0;

            do
            {
                int chunk;
                // Reads in chunks of at most 1024 bytes: a length of 2500 takes reads of 1024,
                // 1024 and 452 when each read fills its chunk.
                if((chunk = length - done) > 1024)
                {
                    chunk = 1024;
                }

                int got;
                // A read of 0 or -1 ends the loop early and returns the shorter count; load
                // compares it against the requested length only for the header.
                if((got = inputstream.read(data, ofs, chunk)) <= 0)
                {
                    return done;
                }

                done += got;
                ofs += got;
                progress(got);
            }
            while(done < length);

            return done;
        }
        catch(Throwable throwables)
        {
            throw rethrow(throwables);
        }
    }

    static final void skipFully(InputStream inputstream, int count)
    {
        try
        {
            int done = 0;

            do
            {
                int got;
                // Stops silently when skip makes no progress, so fewer than count bytes may be
                // skipped.
                if((got = (int) inputstream.skip(count - done)) <= 0)
                {
                    return;
                }

                done += got;
                progress(got);
            }
            while(done < count);
        }
        catch(Throwable throwables)
        {
            throw rethrow(throwables);
        }
    }

    final void unload()
    {
        sprites = null;
        lastLoadedSprite = null;
        System.gc();
    }

    final void load(String filename, boolean showProgress)
        throws IOException
    {
        GameScreen.progressStep++;

        if(filename.equals(null))
        {
            return;
        }
        unload();
        InputStream inputstream;
        // getResourceAsStream resolves the name through the String class, so an absolute path
        // starting with / is needed to find a root resource.
        if((inputstream = filename.getClass().getResourceAsStream(filename)) == null)
        {
            throw new IOException((new StringBuffer()).append(filename).append(" not found").toString());
        }
        byte header[] = null;
        int headerLength = readInt(inputstream);
        int entryCount = readUnsignedShort(inputstream);
        header = new byte[headerLength];

        // The whole header must be present; a short read aborts the load.
        if(readFully(inputstream, header, 0, headerLength) != headerLength)
        {
            throw new IOException();
        }

        int pos = 0;

        if(showProgress)
        {
            // The progress total is the sum of all entry sizes, so the header bytes read above are
            // not part of it.
            int total = computeTotal(header);
            try
            {
                progressTotal = total;
                progressDone = 0;
            }
            catch(Exception exception)
            {
                progressTotal = total;
                progressDone = 0;
            }
        }
        else
        {
            progressTotal = -1;
        }

        sprites = new Hashtable(entryCount);

        for(int entry = 0; entry < entryCount; entry++)
        {
            // Records are 6 bytes: a 4-byte size, then type and id as signed bytes, so ids above
            // 127 come out negative.
            int size = readIntAt(header, pos);
            pos += 4;
            int type = header[pos++];
            int id = header[pos++];

            switch(type)
            {
                // The size is not used here, so the next entry starts wherever the SpriteSheet
                // constructor stops reading.
                case 5: // '\005'
                    sprites.put(new Integer(id), new SpriteSheet(inputstream));
                    System.gc();
                    break;

                default:
                    byte data[] = new byte[size];
                    readFully(inputstream, data, 0, data.length);
                    // A later entry with the same id replaces an earlier one in the table.
                    sprites.put(new Integer(id), data);
                    break;
            }
        }

        inputstream.close();
        progressTotal = -1;
    }

    private static int computeTotal(byte data[])
    {
        int total = 0;
        // Assumes the header length is a multiple of 6; a header of 12 bytes yields two sizes,
        // read at offsets 0 and 6.
        for(int pos = 0; pos < data.length; pos += 6)
        {
            total += readIntAt(data, pos);
        }

        return total;
    }

    final SpriteSheet getSprite(int id)
    {
        SpriteSheet sprite;
        // A missing id raises a RuntimeException; an id holding a raw byte array fails the cast
        // instead.
        if((sprite = (SpriteSheet) sprites.get(new Integer(id))) == null)
        {
            throw new RuntimeException((new StringBuffer()).append("sprite #").append(id).append(" not loaded").toString());
        }
        else
        {
            return sprite;
        }
    }

    private static void progress(int i)
    {
        // With a progressTotal of 600, a cumulative 150 bytes gives 25 percent; the screen
        // repaints only when that integer changes.
        if(progressTotal > 0)
        {
            progressDone += i;
            i = progressDone * 100 / progressTotal;
            if(i != GameScreen.progressPercent)
            {
                GameScreen.progressPercent = i;
                GameScreen.getInstance().repaint();
            }
        }
    }

    /**
     * The unchecked cast lets any Throwable, including a checked IOException, leave the caller
     * unchanged; the RuntimeException return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
    {
        throw (T)t;
    }

    private String lastLoadedSprite = null;
    private Hashtable sprites = null;
    private static int progressTotal = -1;
    private static int progressDone = 0;
    /**
     * Parallel vectors: the key at index i maps to the value at index i.
     */
    private static Vector keys = null;
    private static Vector values = null;

    static void loadLanguage()
    {
        try
        {
            keys = new Vector();
            values = new Vector();

            Object obj;
            InputStream is;
            DataInputStream ds;

            String filename = "/lang.txt";
            is = filename.getClass().getResourceAsStream(filename);

            ds = new DataInputStream(is);
            int indicator;
            // Loading stops unless the file begins with a little-endian byte-order mark, which a
            // big-endian read sees as 0xfffe.
            if((indicator = ds.readUnsignedShort()) != 0xfffe)
            {
                return;
            }

            boolean finished = false;
            while(!finished)
            {
                boolean reading = true;
                obj = "";
                Character last = null;
                while(reading)
                {
                    try
                    {
                        // Each character is two bytes, low byte first.
                        Character x = new Character((char) (ds.readUnsignedByte() + (ds.readUnsignedByte() << 8)));
                        if(last == null)
                        {
                            last = x;
                        }
                        if(x.charValue() != '\n' && x.charValue() != '\r')
                        {
                            // A backslash followed by n is replaced by a real newline.
                            if(x.charValue() == 'n' && ((String)obj).length() > 0
                                    && ((String)obj).charAt(((String)obj).length() - 1) == '\\')
                            {
                                obj = ((String)obj).substring(0, ((String)obj).length() - 1);
                                obj = ((String)obj) + "\n";
                            }
                            else
                            {
                                obj = ((String)obj) + x;
                            }
                        }
                        // Only the pair CR then LF ends a line; a lone LF is dropped but does not
                        // end the line.
                        if(x.charValue() == '\n' && last.charValue() == '\r')
                        {
                            reading = false;
                        }
                        last = x;
                    }
                    catch(Exception ex)
                    {
                        // End of stream ends both loops; the partial last line is still parsed
                        // below.
                        reading = false;
                        finished = true;
                    }
                }

                if(obj != null)
                {
                    String str = (String)obj;
                    str = str.trim();
                    if(!str.equals(""))
                    {
                        // Splits at the first '=', trims both sides and drops the value's first
                        // and last characters: title = "Hi" gives key title and value Hi. A
                        // nonblank line without '=' throws here, which ends loading with only the
                        // entries read so far.
                        String key = str.substring(0, str.indexOf("=")).trim();
                        String value = str.substring(str.indexOf("=") + 1, str.length()).trim();
                        value = value.substring(1, value.length() - 1);
                        keys.addElement(key);
                        values.addElement(value);
                    }
                }

            }

            return;
        }
        catch(Exception e)
        {
            // A missing file also lands here, leaving the vectors empty.
            e.printStackTrace();
        }
    }

    static String translate(String str)
    {
        // Requires loadLanguage to have run; the first matching key wins, and an unknown key is
        // returned unchanged.
        int len = ResourceLoader.keys.size();
        for(int i = 0; i < len; i++)
        {
            String keyt = (String)ResourceLoader.keys.elementAt(i);
            if(keyt.equals(str))
            {
                return (String)ResourceLoader.values.elementAt(i);
            }
        }

        return str;

    }
}
