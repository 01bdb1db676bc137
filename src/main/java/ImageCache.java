import javax.microedition.lcdui.Image;

/** Images that are kept once loaded. */
public class ImageCache
{
	/** The image of egg 0 of kind 0, once loaded. */
	public static Image firstEgg;
}
