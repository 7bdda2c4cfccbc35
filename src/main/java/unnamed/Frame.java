package unnamed;

public class Frame
{
    Frame()
    {
    }

    PixelImage image;
    boolean transparent;
    int frameX;
    int frameY;
    int frameWidth;
    int frameHeight;
}
