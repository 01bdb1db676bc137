import javax.microedition.lcdui.Image;

/** The board of the egg page. */
public class Board
{
	/** The egg image that drawEggPage draws. */
	public Image image;
}
