import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** The MIDlet: the pet's state and its record, the start and the game loop. */
public class Egg extends MIDlet implements Runnable
{
	/** The stat that holds the pet's face type. */
	private static final int FACE = 240;

	/** The pet's values, saved as one record. */
	public int[] stats = new int[279];
	/** The record that load read last. */
	public byte[] data;
	/** The board of the egg page, which holds the egg image. */
	public final Board board = new Board();
	/** The mode the pet view runs in. */
	public int mode;
	private EggCanvas canvas;

	protected void startApp() {
		// Resuming after pauseApp keeps the canvas and its thread.
		if (canvas != null) {
			return;
		}
		canvas = new EggCanvas();
		canvas.game = this;
		canvas.setFullScreenMode(true);
		canvas.layoutScreen();
		canvas.loadLanguages();
		canvas.loadTexts();

		//Show the loading screen while the rest loads.
		Display.getDisplay(this).setCurrent(canvas);
		canvas.repaint();
		canvas.serviceRepaints();
		canvas.loadPages();
		canvas.loadLogos();
		canvas.loadGame();
		canvas.loadSprites();

		canvas.screen = EggCanvas.TITLE;
		new Thread(this).start();
	}

	protected void pauseApp() {
		canvas.saveGame();
	}

	protected void destroyApp(boolean unconditional) {
		canvas.finished = true;
		canvas.saveGame();
	}

	/** The game loop: takes a key, acts on it and repaints, until the canvas
	    is finished. */
	public void run() {
		while (!canvas.finished) {
			canvas.step();
			canvas.repaint();
			canvas.serviceRepaints();
			try {
				Thread.sleep(50L);
			} catch (InterruptedException ex) {
			}
		}
	}

	/** Starts a new game. */
	public void reset() {
		stats = new int[279];
	}

	/** Reads record 1 into data, and returns false if it has the wrong size. */
	public boolean load(RecordStore store) throws RecordStoreException {
		data = store.getRecord(1);
		return data != null && data.length == 4 * stats.length;
	}

	/** Puts a record read by load into the stats. */
	public void apply(byte[] data) {
		for (int index = 0; index < stats.length; index++) {
			final int offset = 4 * index;
			stats[index] = data[offset] << 24 | (data[offset + 1] & 0xff) << 16
					| (data[offset + 2] & 0xff) << 8 | data[offset + 3] & 0xff;
		}
	}

	/** Writes the stats as record 1. */
	public void save(RecordStore store) throws RecordStoreException {
		final byte[] record = new byte[4 * stats.length];
		for (int index = 0; index < stats.length; index++) {
			final int offset = 4 * index;
			record[offset] = (byte) (stats[index] >> 24);
			record[offset + 1] = (byte) (stats[index] >> 16);
			record[offset + 2] = (byte) (stats[index] >> 8);
			record[offset + 3] = (byte) stats[index];
		}
		if (store.getNumRecords() == 0) {
			store.addRecord(record, 0, record.length);
		} else {
			store.setRecord(1, record, 0, record.length);
		}
	}

	// Bits 4 and 8 of stat 228 hold the music and sound flags.
	public void setMusic(boolean on) {
		stats[228] = on ? stats[228] | 4 : stats[228] & ~4;
	}

	public void setSound(boolean on) {
		stats[228] = on ? stats[228] | 8 : stats[228] & ~8;
	}

	public boolean musicFlag() {
		return (stats[228] & 4) != 0;
	}

	public boolean soundFlag() {
		return (stats[228] & 8) != 0;
	}

	/** Returns the name of up to 5 characters kept two to a stat from index,
	    the first of each pair in the upper 16 bits. */
	public String textAt(int index) {
		final StringBuffer text = new StringBuffer();
		for (int count = 0; count < 5; count++) {
			final int value = stats[index + count / 2];
			final char letter = (char) ((count & 1) == 0 ? value >>> 16 : value & 0xffff);
			if (letter == '\0') {
				break;
			}
			text.append(letter);
		}
		return text.toString();
	}

	/** Stores a name of up to 5 characters where textAt reads it. */
	public void setText(int index, char[] text) {
		stats[index] = stats[index + 1] = stats[index + 2] = 0;
		for (int count = 0; count < 5 && count < text.length; count++) {
			stats[index + count / 2] |= (count & 1) == 0 ? text[count] << 16 : text[count];
		}
	}

	/** Returns the pet's face type, 0 for a new pet. */
	public int currentFace() {
		return stats[FACE];
	}
}
