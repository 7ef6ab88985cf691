/*
 * Steps a sprite sheet through its frames over time: every tick bumps a timer, every period-th
 * tick advances the frame counter, and drawing maps that counter onto the sheet's 1-based frame
 * index, wrapping around.
 */
import javax.microedition.lcdui.Graphics;

final class Animation
{

    Animation(SpriteSheet spritesheet)
    {
        frame = 0;
        period = 1;
        timer = 0;
        sprite = spritesheet;
        frames = spritesheet.frameCount;
        period = Game.blockSize / 2;
    }

    Animation(SpriteSheet spritesheet, int i)
    {
        this(spritesheet);
        period *= i;
    }

    Animation(SpriteSheet spritesheet, int i, int j)
    {
        this(spritesheet);
        period /= 2;
        if(period <= 0)
        {
            period = 1;
        }
    }

    final void reset()
    {
        frame = 0;
    }

    final boolean isFinished()
    {
        return frame >= frames - 1 && timer % period == 0;
    }

    final void tick()
    {
        // The timer is post-incremented, so the first tick advances the frame at once; with period
        // 4, frames advance on ticks 1, 5 and 9.
        if(timer++ % period == 0)
        {
            frame++;
        }
    }

    private int curFrame()
    {
        // With 3 frames, counter values 0, 1, 2 and 3 give sheet frames 1, 2, 3 and 1.
        return frame % frames + 1;
    }

    final int getFrameWidth()
    {
        return sprite.getFrameWidth(curFrame());
    }

    final void draw(Graphics g, int x, int y)
    {
        sprite.draw(g, x, y, curFrame(), false);
    }

    final void draw(Graphics g, int x, int y, int frame)
    {
        sprite.draw(g, x, y, frame, false);
    }

    private int frame;
    int frames;
    int period;
    private int timer;
    private SpriteSheet sprite;
}
