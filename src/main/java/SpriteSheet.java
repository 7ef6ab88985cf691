/*
 * Builds drawable frames from a packed sprite stream. The constructor reads the frame count and
 * bounding size, then header chunks, then, for each frame, an offset, frame chunks and, where
 * needed, image data. It wraps that data into a full PNG by adding PNG_SIGNATURE, splicing the
 * shared chunk from header id -2 after the first 25 data bytes, and appending PNG_END. With a cell
 * size from chunk 3 and the split flag from chunk 5, one sheet image is cut into per-frame images
 * and gridSize is cleared. getFrameRect and draw take 1-based frame numbers and place each image
 * by its rect inside bounds, mirroring it when flipped.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SpriteSheet {
    private static final byte[] PNG_SIGNATURE = new byte[]{-119, 80, 78, 71, 13, 10, 26, 10};
    private static final byte[] PNG_END = new byte[]{0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
    /**
     * One image per frame, or a single entry when a cell size is given without the split flag.
     */
    private Image[] frames = null;
    /**
     * {0, 0, width, height} from the stream; the rect used for any frame without its own.
     */
    private short[] bounds = null;
    /**
     * Per-frame {x, y, width, height}; an entry can stay null when the frame has no offset, no
     * size chunk and exactly the bounds size.
     */
    private short[][] frameRects = null;
    /**
     * Four values per frame, from the frame's own id 1 chunk or else the header default; the array
     * exists only if some frame has data.
     */
    private short[][] frameData = null;
    /**
     * palette[i] holds the bytes for entry id paletteIndex[i], or null when its length byte was 0.
     */
    private byte[][] palette = null;
    private byte[] paletteIndex = null;
    /**
     * Pairs read from header chunk 2.
     */
    private short[][] offsets = null;
    /**
     * Per-frame pairs from frame chunk 2; stays null until some frame supplies them.
     */
    private short[][][] hitBoxes = null;
    int frameCount = 0;
    /**
     * Cell width and height from header chunk 3; set back to null once the sheet is split.
     */
    private short[] gridSize = null;

    SpriteSheet(InputStream stream) {
        try {
            // A single unsigned byte, so at most 255 frames.
            this.frameCount = ResourceLoader.readUnsignedByte(stream);
            this.bounds = new short[]{0, 0, (short) ResourceLoader.readUnsignedShort(stream), (short) ResourceLoader.readUnsignedShort(stream)};
            short chunkCount = ResourceLoader.readUnsignedByte(stream);
            short[] defaultData = null;
            byte[] pngChunk = null;
            int splitFrames = 0;

            for (int chunk = 0; chunk < chunkCount; ++chunk) {
                byte chunkId;
                // An id with its high bit set, read as a negative byte, takes a two-byte length;
                // other ids take one byte. So id -2 can carry up to 65535 bytes.
                int chunkLength = (chunkId = (byte) stream.read()) < 0 ? ResourceLoader.readUnsignedShort(stream) : (int) ResourceLoader.readUnsignedByte(stream);
                switch (chunkId) {
                    case -2:
                        // Extra PNG chunk bytes, copied into every frame image built below.
                        pngChunk = new byte[chunkLength];
                        ResourceLoader.readFully(stream, pngChunk, 0, pngChunk.length);
                        break;
                    case -1:
                        // Each entry is an id byte, a length byte, then that many bytes.
                        short paletteCount = ResourceLoader.readUnsignedByte(stream);
                        this.paletteIndex = new byte[paletteCount];
                        this.palette = new byte[paletteCount][];

                        for (int entry = 0; entry < paletteCount; ++entry) {
                            this.paletteIndex[entry] = (byte) ResourceLoader.readUnsignedByte(stream);
                            short entryLength;
                            if ((entryLength = ResourceLoader.readUnsignedByte(stream)) > 0) {
                                this.palette[entry] = new byte[entryLength];
                                ResourceLoader.readFully(stream, this.palette[entry], 0, this.palette[entry].length);
                            } else {
                                this.palette[entry] = null;
                            }
                        }
                        break;
                    case 1:
                        // Default four values for frames without an id 1 chunk.
                        defaultData = new short[]{ResourceLoader.readUnsignedByte(stream), ResourceLoader.readUnsignedByte(stream),
                                ResourceLoader.readUnsignedByte(stream), ResourceLoader.readUnsignedByte(stream)};
                        break;
                    case 2:
                        // chunkLength / 2 pairs of unsigned bytes.
                        this.offsets = new short[chunkLength / 2][2];

                        for (int index = 0; index < this.offsets.length; ++index) {
                            this.offsets[index][0] = ResourceLoader.readUnsignedByte(stream);
                            this.offsets[index][1] = ResourceLoader.readUnsignedByte(stream);
                        }
                        break;
                    case 3:
                        // frame size
                        this.gridSize = new short[2];
                        this.gridSize[0] = ResourceLoader.readUnsignedByte(stream);
                        this.gridSize[1] = ResourceLoader.readUnsignedByte(stream);
                        break;
                    case 5:
                        // Only flags splitting; no payload is read.
                        splitFrames = 1;
                        break;
                    default:
                        System.out.println("Sprite.readSprite2Data(): unknown chunk id:" + chunkId);
                        ResourceLoader.skipFully(stream, chunkLength);
                }
            }

            // An unsplit sheet gets one image; otherwise there is one slot per frame, filled
            // below.
            this.frames = new Image[this.gridSize != null && splitFrames == 0 ? 1 : this.frameCount];
            this.frameRects = new short[this.frameCount][];

            for (int frame = 0; frame < this.frameRects.length; ++frame) {
                this.frameRects[frame] = null;
            }

            for (int frame = 0; frame < this.frameCount; ++frame) {
                short offsetX = ResourceLoader.readUnsignedByte(stream);
                short offsetY = ResourceLoader.readUnsignedByte(stream);
                // A nonzero offset creates a rect whose size is filled in later by chunk 4, the
                // image or the cell size.
                if ((offsetX | offsetY) != 0) {
                    this.frameRects[frame] = new short[]{offsetX, offsetY, 0, 0};
                }

                short[] frameInfo = null;
                short frameChunkCount = ResourceLoader.readUnsignedByte(stream);

                for (int chunk = 0; chunk < frameChunkCount; ++chunk) {
                    byte chunkId;
                    int chunkLength = (chunkId = (byte) stream.read()) < 0 ? ResourceLoader.readUnsignedShort(stream) : (int) ResourceLoader.readUnsignedByte(stream);
                    switch (chunkId) {
                        case 1:
                            frameInfo = new short[]{ResourceLoader.readUnsignedByte(stream), ResourceLoader.readUnsignedByte(stream),
                                    ResourceLoader.readUnsignedByte(stream), ResourceLoader.readUnsignedByte(stream)};
                            break;
                        case 2:
                            short[][] boxes = new short[chunkLength / 2][2];

                            for (int box = 0; box < boxes.length; ++box) {
                                boxes[box][0] = ResourceLoader.readUnsignedByte(stream);
                                boxes[box][1] = ResourceLoader.readUnsignedByte(stream);
                            }

                            if (this.hitBoxes == null) {
                                // Created on the first frame with hit boxes; frames without them
                                // keep null.
                                this.hitBoxes = new short[this.frameCount][][];

                                for (int index = 0; index < this.hitBoxes.length; ++index) {
                                    this.hitBoxes[frame] = null;
                                }
                            }

                            this.hitBoxes[frame] = boxes;
                            break;
                        case 3:
                        default:
                            ResourceLoader.skipFully(stream, chunkLength);
                            break;
                        case 4:
                            // Sets the size while keeping any offset read before the chunks.
                            short width = ResourceLoader.readUnsignedByte(stream);
                            short height = ResourceLoader.readUnsignedByte(stream);
                            if (this.frameRects[frame] == null) {
                                this.frameRects[frame] = new short[]{0, 0, width, height};
                            } else {
                                this.frameRects[frame][2] = width;
                                this.frameRects[frame][3] = height;
                            }
                    }
                }

                if (frameInfo != null || defaultData != null) {
                    // With a header default, every frame gets data; otherwise only frames with an
                    // id 1 chunk do.
                    if (this.frameData == null) {
                        this.frameData = new short[this.frameCount][];

                        for (int index = 0; index < this.frameCount; ++index) {
                            this.frameData[index] = null;
                        }
                    }

                    this.frameData[frame] = frameInfo != null ? frameInfo : defaultData;
                }

                // Image data follows every frame when no cell size is set, but only frame 0 when
                // one is.
                if (this.gridSize == null || frame == 0) {
                    int dataLength = ResourceLoader.readInt(stream);
                    // For example, dataLength 100 with a 20-byte shared chunk gives 8 + 100 + 20 +
                    // 12 = 140 bytes.
                    byte[] png = new byte[dataLength + PNG_SIGNATURE.length + PNG_END.length + (pngChunk != null ? pngChunk.length : 0)];
                    System.arraycopy(PNG_SIGNATURE, 0, png, 0, PNG_SIGNATURE.length);
                    int pos = 0 + PNG_SIGNATURE.length;
                    // The first 25 data bytes go right after the signature and the shared chunk
                    // follows them, so dataLength must be at least 25.
                    ResourceLoader.readFully(stream, png, pos, 25);
                    pos += 25;
                    if (pngChunk != null) {
                        System.arraycopy(pngChunk, 0, png, pos, pngChunk.length);
                        pos += pngChunk.length;
                    }

                    ResourceLoader.readFully(stream, png, pos, dataLength - 25);
                    System.arraycopy(PNG_END, 0, png, pos + (dataLength - 25), PNG_END.length);
                    this.frames[frame] = Image.createImage(png, 0, png.length);
                    // A frame whose image matches bounds in size and has no offset keeps a null
                    // rect, so getFrameRect falls back to bounds for it.
                    if (this.gridSize == null && (this.frameRects[frame] != null || this.frames[frame].getWidth() != this.bounds[2]
                            || this.frames[frame].getHeight() != this.bounds[3])) {
                        if (this.frameRects[frame] == null) {
                            this.frameRects[frame] = new short[]{0, 0, (short) this.frames[frame].getWidth(),
                                    (short) this.frames[frame].getHeight()};
                        } else {
                            this.frameRects[frame][2] = (short) this.frames[frame].getWidth();
                            this.frameRects[frame][3] = (short) this.frames[frame].getHeight();
                        }
                    }
                }
            }

            // Cells are row-major. With 4 columns, frame 5 is column 1 of row 1. A frame takes its
            // width and height from an id 4 chunk, else the cell size.
            if (this.gridSize != null && splitFrames != 0) {
                Image sheet = this.frames[0];

                for (int frame = 0; frame < this.frameCount; ++frame) {
                    if (this.frameRects[frame] == null) {
                        this.frameRects[frame] = new short[]{0, 0, this.gridSize[0], this.gridSize[1]};
                    } else if (this.frameRects[frame][2] == 0) {
                        this.frameRects[frame][2] = this.gridSize[0];
                        this.frameRects[frame][3] = this.gridSize[1];
                    }
                    // Cut width and height come from the rect, so an id 4 size smaller than the
                    // cell trims it; the region must stay within the sheet or createImage throws.
                    int columns = sheet.getWidth() / this.gridSize[0];
                    int x = frame % columns * this.gridSize[0];
                    int row = frame / columns;
                    this.frames[frame] = Image.createImage(sheet, x, row * this.gridSize[1], this.frameRects[frame][2],
                            this.frameRects[frame][3], 0);
                }

                // Cleared so draw uses the per-frame images.
                this.gridSize = null;
            }
        } catch (Throwable thrown) {
            // Any failure, including stream errors, leaves the constructor as an unchecked throw
            // of the same object.
            throw rethrow(thrown);
        }

    }

    /**
     * Frame numbers are 1-based and a negative number is treated as its positive: 3 and -3 both
     * read rect 2. Frame 0 gives GameScreen.emptyRect.
     */
    final short[] getFrameRect(int frame) {
        if (frame != 0) {
            if (frame < 0) {
                frame = -frame;
            }

            --frame;
            short[] rect;
            // Without a rect for the frame, the whole bounds rect is returned.
            return this.frameRects != null && (rect = this.frameRects[frame]) != null ? rect : this.bounds;
        } else {
            return GameScreen.emptyRect;
        }
    }

    /**
     * Size of the first image, which is the whole sheet when it was not split.
     */
    public final int getWidth() {
        return this.frames[0].getWidth();
    }

    public final int getHeight() {
        return this.frames[0].getHeight();
    }

    /**
     * Takes a 1-based frame number, like getFrameRect.
     */
    public final int getFrameWidth(int frame) {
        return this.frames[frame - 1].getWidth();
    }

    final void draw(Graphics graphics, int x, int y, int frame, boolean flipped) {
        if (frame != 0) {
            short[] rect = this.getFrameRect(frame);
            --frame;
            if (this.gridSize == null) {
                if (flipped) {
                    // Transform 2 flips the image horizontally, and the x position is mirrored
                    // inside bounds. With bounds width 32 and a rect at x 4, width 20, the image
                    // lands at x + 8 instead of x + 4.
                    graphics.drawRegion(this.frames[frame], 0, 0, rect[2], rect[3], 2, x + (this.bounds[2] - (rect[0] + rect[2])),
                            y + rect[1], 0);
                } else {
                    graphics.drawImage(this.frames[frame], x + rect[0], y + rect[1], 0);
                }
            } else {
                this.frames[0].getWidth();
            }

        }
    }

    // Passes checked stream exceptions on without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the cast is never checked and the
        // original throwable is thrown as it is.
        throw (T) thrown;
    }
}
