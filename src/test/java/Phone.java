import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** Runs the game in MicroEmulator with no window, once for all tests, and
    plays it through MicroEmulator's key codes. */
public class Phone
{
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5,
			LEFT_SOFT = -6, RIGHT_SOFT = -7;

	/** Starts the game on first use and returns its canvas. */
	public static synchronized EggCanvas canvas() throws InterruptedException {
		if (GameCanvas.instance == null) {
			// The system class loader lets the tests see the MIDlet's own classes.
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
					"--propertiesjad", "target/test-classes/egg.jad", "Egg" });
			waitForTitle(null);
		}
		return (EggCanvas) GameCanvas.instance;
	}

	/** Exits from the main menu, starts the MIDlet again and waits for its
	    title screen. */
	public static EggCanvas restart() throws InterruptedException {
		final EggCanvas old = show(EggCanvas.MAIN, 6);
		press(SELECT);
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		return waitForTitle(old);
	}

	private static EggCanvas waitForTitle(GameCanvas old) throws InterruptedException {
		for (int count = 0; count < 200; count++) {
			if (GameCanvas.instance != old && GameCanvas.instance != null
					&& GameCanvas.instance.screen == EggCanvas.TITLE) {
				return (EggCanvas) GameCanvas.instance;
			}
			Thread.sleep(50);
		}
		throw new IllegalStateException("no title screen");
	}

	/** Presses and releases each key, and waits until the game has acted on
	    it. */
	public static void press(int... keys) throws InterruptedException {
		final EggCanvas canvas = canvas();
		for (int index = 0; index < keys.length; index++) {
			canvas.keyPressed(keys[index]);
			canvas.keyReleased(keys[index]);
			while (canvas.positions[0] != -1) {
				Thread.sleep(5);
			}
			//The loop takes the key and acts on it under the canvas lock.
			synchronized (canvas) {
			}
		}
	}

	/** Waits until a panel slide ends. */
	public static void settle() throws InterruptedException {
		while (canvas().inputLocked) {
			Thread.sleep(20);
		}
	}

	/** Puts the game on a menu screen with an item selected. */
	public static EggCanvas show(int screen, int item) throws InterruptedException {
		final EggCanvas canvas = canvas();
		settle();
		synchronized (canvas) {
			canvas.screen = screen;
			canvas.item = item;
		}
		return canvas;
	}

	/** Opens the pet view of a pet named "PET" through the main menu. */
	public static EggCanvas petView() throws InterruptedException {
		final EggCanvas canvas = show(EggCanvas.MAIN, 0);
		canvas.game.setText(230, "PET".toCharArray());
		press(SELECT);
		return canvas;
	}

	/** Paints the current screen into an image and returns its pixels. */
	public static int[] paint() throws InterruptedException {
		final EggCanvas canvas = canvas();
		final Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
		synchronized (canvas) {
			canvas.paint(image.getGraphics());
		}
		final int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return pixels;
	}

	/** Returns the colour of a pixel of painted pixels. */
	public static int pixel(int[] pixels, int x, int y) throws InterruptedException {
		return pixels[y * canvas().getWidth() + x] & 0xffffff;
	}
}
