package unnamed;

/**
 * One background layer of the play screen, scrolled as the player climbs.
 */
public class Layer
{
    Layer()
    {
    }

    /**
     * Other classes fill these fields; the constructor sets nothing.
     */
    PixelImage image;
    boolean transparent;
    int frameX;
    int frameY;
    int frameWidth;
    int frameHeight;
}
