/**
 * A moving picture on the screen: its position, size, frame and velocity, and the area it moves in.
 */
public class Sprite {

    public int x,
            y,
            width,
            height,
            frame,
            velocityX,
            velocityY,
            minX,
            areaWidth,
            areaHeight;
    public boolean invisible;

    public Sprite() {
    }

    /**
     * Only frame, position, minX and the area size are kept; the other arguments are not stored.
     */
    public Sprite(int frame, int layer, int priority, int type, int x, int y, int minX, int minY, int frameCount, int areaWidth, int areaHeight, int flags) {
        this.frame = frame;
        this.x = x;
        this.y = y;
        this.minX = minX;
        this.areaWidth = areaWidth;
        this.areaHeight = areaHeight;
    }
}
