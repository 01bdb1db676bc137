import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/** The game canvas, which takes over the whole screen and handles everything
    to do with the interface. */
public abstract class GameCanvas extends Canvas
{
	public int areaX = 20;
	public int areaY = 20;
	public int areaWidth = 60;
	public int areaHeight = 200;
	public int areaMargin = 20;
	public int areaSize = 120;
	/** A random number generator for game logic. */
	private static Random random;
	/** The graphics object everything is drawn to. */
	public Graphics graphics;
	/** Key codes read from the "/l0" resource. */
	public static final byte[] keyCodes = new byte[15];
	/** A small buffer for drawing single characters and digit pairs. */
	private static char[] charBuffer = new char[8];

	/** The game being controlled. */
	public Egg game;
	public boolean paused = false;
	public boolean vibrateOn;
	/** Whether the music is on. */
	public static boolean musicOn;
	/** Whether sound effects are on. */
	public static boolean soundOn;
	/** The index to the current screen. */
	public int screen;
	/** The current clock time: hours, minutes and seconds. */
	public int[] clock = new int[3];
	/** The layout of elements in the main dialog. */
	public int[] layout = new int[29];
	public int[] positions = new int[23];
	/** The key last returned by takeKey(). */
	private int savedKey;
	/** The last key pressed. */
	public int lastKey;
	public boolean keyDown;
	/** While set, key presses and releases are ignored. */
	public boolean inputLocked;
	/** Whether each of the keys 1, 2 and 3 is currently up. */
	public boolean[] keyHeld = new boolean[3];
	/** The X offset of the drawing origin. */
	public int offsetX;
	/** The Y offset of the drawing origin. */
	public int offsetY;
	/** The width of the screen. */
	public static int screenWidth;
	/** The height of the screen. */
	public static int screenHeight;

	/** The current theme colour. */
	private int themeColor;
	private Image pageImage;
	private Image panelImage;
	public Image spriteSheet;
	private Image backgroundImage;
	private Image logoImage;
	private String[] titles = new String[2];
	private boolean[] flags = new boolean[2];
	/** The face image last loaded, and the face it belongs to. */
	private Image cachedFace;
	private int faceIndex;
	public int scrollOffset;
	/** The highlighted choice on the name entry screen. */
	public int selection;
	/** The characters entered on the name entry screen. */
	public char[] nameChars;

	/** The number of supported languages, or -1 if not yet loaded. */
	public static int languageCount = -1;
	/** The codes of the languages to choose between. */
	public static String[] languageCodes;
	/** The labels of the languages to choose between. */
	public static String[] languageLabels;

	public static int languageIndex = -1;

	public static int stateCode;
	public static String[] strings;
	public static String[] menuItems;
	public static String[] labels;
	public static String[][] pageTexts;
	public static int[][] pageIndices;
	public static String[] descriptions, helpTexts;
	public static String[] tips;
	/** The current instance of the canvas. */
	public static GameCanvas instance;

	public static short[][][] tileData;
	/** The sprite sheet boxes for each sprite ({x,y,w,h}). */
	public static short[][] spriteRects;
	public static short[][][] animFrames;
	public static short[][][] panelRects;
	public static short[][][][] eggRects;
	public static short[][] headerRects, footerRects;
	public static short[][][] pageRects;
	/** The number of text lines shown per page of the face info screen. */
	public static int rowsPerPage;
	public static int[] pageCounts;
	public static String[][] pageTitles, pageItems;
	public boolean instantRefresh = false;
	/** The sprite to show beside each item of each text page, or 0 for none. */
	public static int[][] pageSlots = {
		{

		},
		{
			24,0, 25,0, 26,0, 27,0, 28,0,
			29,0, 30,0, 31,0, 32,0, 33,0
		}
	,
	};
	private static int[] palette = { 3246591, 13059722, 15716917, 12413416, 14803425, 9495178 };
	public boolean finished;

	public GameCanvas() {
		instance = this;
		musicOn = true;
		soundOn = true;
		faceIndex = -1;
		// keyHeld true means a key is up, so all three start up.
		keyHeld[0] = true;
		keyHeld[1] = true;
		keyHeld[2] = true;
		positions[21] = -1;
		positions[2] = 0;
		screen = 0;
		// The generator is shared by every instance and created only once.
		if (random == null) {
			random = new Random();
		}
	}

	/**
	 * Runs once while at least one language was found; with none found the whole scan repeats on
	 * the next call. It shares the canvas lock with the key handlers.
	 */
	public final synchronized void loadLanguages() {
		if (languageCount > 0) {
			return;
		}
		//First set the count to 0.
		languageCount = 0;

		//Try to read the language list.
		DataInputStream input = null;
		try {
			languageCodes = ResourceReader.readStrings(input = new DataInputStream(getClass().getResourceAsStream("/lang")));
			input.close();
			input = null;
		} catch (Exception ex) {
			//Couldn't open the language list.
		}

		//Check that a text file exists and can be read for each language.
		InputStream textStream;
		int index = 0;
		String label, code;
		languageLabels = new String[languageCodes.length];
		for (int count = 0; count < languageCodes.length; count++) {
			//Check whether the language file with this language code exists.
			if ((code = languageCodes[count]) != null
					&& (textStream = getClass().getResourceAsStream("/text__" + code + ".txt")) != null) {
				//Try to read the name of this language.
				label = null;
				try {
					DataInputStream textInput = new DataInputStream(textStream);
					textInput.readShort();

					//Read the label for the language.
					label = textInput.readUTF();
					textInput.close();
					System.gc();
				} catch (Exception ex) {
				}

				// Languages whose text file is missing or unreadable are dropped. The rest are
				// packed to the front of both arrays, so only entries below languageCount are
				// valid.
				if (label != null) {
					//Keep the languages whose labels could be read.
					languageCodes[index] = code;
					languageLabels[index++] = label;
				}
			}
		}
		languageCount = index;

		//If the language index hasn't been set, choose the language that
		//matches the device locale.
		if (languageIndex < 0) {
			if ((code = System.getProperty("microedition.locale")) == null) {
				languageIndex = 0;
			} else {
				// Matches by prefix, so a locale such as "en-US" picks the code "en". When nothing
				// matches, the loop ends at languageCount and the check below falls back to 0.
				for (languageIndex = 0; languageIndex < languageCount; languageIndex++) {
					if (code.startsWith(languageCodes[languageIndex])) {
						break;
					}
				}
			}
		}
		if (languageIndex >= languageCount || languageIndex < 0) {
			languageIndex = 0;
		}

		//Read the key codes, the fonts and the game data.
		try {
			// The layout of "/l0" is fixed: a short that is skipped, the 15 key code bytes, the
			// font, then the game data. Any read error leaves the later parts unloaded.
			input = new DataInputStream(getClass().getResourceAsStream("/l0"));

			input.readShort();

			input.readFully(keyCodes);
			TextRenderer.loadFont(input);
			readGameData(input);
		} catch (Exception ex) {
		} finally {
			try {
				// input can be null here; the resulting exception is caught along with close
				// failures.
				input.close();
			} catch (Exception ex1) {
			}
		}
	}

	/** Loads the sprite data and the panel images. */
	public final void loadSprites() {
		try {
			final DataInputStream spriteInput = new DataInputStream(getClass().getResourceAsStream("/sn"));

			NameReader.read(spriteInput);
			spriteInput.close();

			// The theme index is read before the images load, so the colour matches the saved
			// theme.
			final int index = positions[2];
			panelImage = loadImage("pu.png");
			
			pageImage = loadImage("p.png");
			backgroundImage = pageImage;
			themeColor = palette[index];
		} catch (Exception ex) {
		}
	}

	/** Reads the layout tables of the interface. */
	private void readGameData(DataInputStream input) throws IOException {
		// The objects have to be read in stream order. The ones not kept are still read, to move
		// past them.
		ResourceReader.readObject(input);
		ResourceReader.readObject(input);
		tileData = (short[][][])ResourceReader.readObject(input);
		spriteRects = (short[][])ResourceReader.readObject(input);
		animFrames = (short[][][])ResourceReader.readObject(input);
		panelRects = (short[][][])ResourceReader.readObject(input);
		eggRects = (short[][][][])ResourceReader.readObject(input);
		headerRects = (short[][])ResourceReader.readObject(input);
		footerRects = (short[][])ResourceReader.readObject(input);
		pageRects = (short[][][])ResourceReader.readObject(input);
		ResourceReader.readObject(input);
		ResourceReader.readObject(input);

		themeColor = palette[0];
	}

	/** Wraps all of the loaded texts. */
	public final void loadPages() {
		// The order matters: buildMenu reads labels and game. buildPageIndices overwrites
		// pageTexts with wrapped lines, so loadTexts has to run again before another loadPages.
		buildMenu(menuItems);
		buildPageIndices(pageTexts);
		setPageData(pageItems);
	}
	public final void loadTexts() {
		try {
			DataInputStream input = new DataInputStream(instance.getClass().getResourceAsStream(
				"/text__" + languageCodes[languageIndex] + ".txt"));
			labels = ResourceReader.readStrings(input);
			strings = ResourceReader.readStrings(input);
			// strings 17 to 19 are wrapped here, and loadTexts has to run before tips,
			// descriptions or helpTexts are drawn.
			tips = TextRenderer.wrapLines(strings[17], 144, 3);
			descriptions = TextRenderer.wrapLines(strings[18], 176, 2);
			helpTexts = TextRenderer.wrapLines(strings[19], 176, 2);
			menuItems = ResourceReader.readStrings(input);
			pageTexts = ResourceReader.readStringTable(input);
			pageItems = ResourceReader.readStringTable(input);
			input.close();
		} catch (Exception ex) {
		}
	}
	/** Wraps the title and the text of each of the 11 face pages. */
	public static final void setPageData(String[][] text) {
		// The face pages are fixed at 11. Each entry of text holds a title at [0] and a
		// description at [1].
		if (text.length != 11) {
			throw new IllegalArgumentException();
		}

		//Wrap every text set.
		final int[] pageCounts = new int[11];
		final String[][] pageTitles = new String[11][];
		final String[][] pageItems = new String[11][];
		for (int page = 0; page < 11; page++) {
			pageTitles[page] = TextRenderer.wrapLines(text[page][0], 100, 3);
			pageItems[page] = TextRenderer.wrapLines(text[page][1], 152, 2);
			pageCounts[page] = pageItems[page].length;
		}
		// The results are published only after every page wrapped, so a failure part way leaves
		// the previous tables whole.
		GameCanvas.pageCounts = pageCounts;
		GameCanvas.pageTitles = pageTitles;
		GameCanvas.pageItems = pageItems;
		// Example: with a font-2 line height of 13, 79 / 13 gives 6 rows per page.
		GameCanvas.rowsPerPage = 79 / TextRenderer.lineHeight(2);
	}
	public final void buildMenu(String[] menuItems) {
		//Wrap all of the menu items.
		final Vector lines = new Vector();
		for (int count = 0; count < menuItems.length; count++) {
			TextRenderer.addLines(lines, menuItems[count], 144, 2);
		}

		//Add the version number at the end if it can be obtained.
		String version;
		// The version line is appended only when the MIDlet-Version property is present.
		if ((version = game.getAppProperty("MIDlet-Version")) != null) {
			TextRenderer.addLines(lines, labels[24] + ": " + version, 144, 2);
		}

		GameCanvas.menuItems = new String[lines.size()];
		lines.copyInto(GameCanvas.menuItems);
	}
	/**
	 * Replaces pageTexts with one wrapped line per row and builds pageIndices in step with it. A
	 * non-zero pageSlots entry puts a blank line before the item (unless it is the page's first
	 * line) and one after it. It also stores that slot's sprite on the item's first wrapped line.
	 */
	public static final void buildPageIndices(String[][] pages) {
		//Work out the maximum number of slots for any page.
		int length = 0;
		for (int count = 0; count < pageSlots.length; count++) {
			length = Math.max(length, pageSlots[count].length);
		}
		final int[] wrapIndices = new int[length];

		pageIndices = new int[pages.length][];
		pageTexts = new String[pages.length][];
		final Vector lines = new Vector();
		String[] text;
		boolean hasSprite;
		int item;
		for (int count = 0; count < pages.length; count++) {
			text = pages[count];
			for (item = 0; item < text.length; item++) {
				//Check whether this item has a sprite beside it.
				hasSprite = false;
				if (count < pageSlots.length && item < pageSlots[count].length
						&& pageSlots[count][item] != 0) {
					hasSprite = true;
				}

				//Items with a sprite are separated by empty lines.
				if (hasSprite && lines.size() > 0) {
					lines.addElement("");
				}

				//Remember the line on which this item starts.
				if (item < wrapIndices.length) {
					// Records the first wrapped line of each item so that its sprite can be
					// attached to that line below.
					wrapIndices[item] = lines.size();
				}
				TextRenderer.addLines(lines, text[item], 144, 2);

				if (hasSprite) {
					lines.addElement("");
				}
			}

			String[] pageLines = new String[lines.size()];
			lines.copyInto(pageLines);
			pageTexts[count] = pageLines;
			int[] indices = new int[pageLines.length];
			//Mark the lines that show a sprite.
			if (count < pageSlots.length) {
				final int[] slots = pageSlots[count];
				for (item = 0; item < slots.length; item++) {
					// Every other entry stays 0, which drawPageText treats as a plain text line.
					indices[wrapIndices[item]] = slots[item];
				}
			}

			pageIndices[count] = indices;

			lines.removeAllElements();
		}
	}

	//Screen layout.

	/** Works out the dimensions of the screen, and configures the offset for
		future draws. */
	public final void layoutScreen() {
		screenWidth = getWidth();
		screenHeight = getHeight();

		// Centres the 176x195 layout. On a 240x320 screen, positions[3] is 32, positions[4] is 62
		// and positions[7] is 55.
		offsetX = Math.max(0, (screenWidth - 176) / 2);

		positions[20] = 0;
		positions[3] = (screenWidth - 176) / 2;
		positions[4] = (screenHeight - 195) / 2;
		if (positions[3] < 0) {
			positions[3] = 0;
		}
		if (positions[4] < 0) {
			positions[4] = 0;
		}
		positions[5] = screenWidth;
		positions[6] = screenHeight;

		positions[9] = 130;
		positions[10] = 120;
		positions[7] = (screenWidth - positions[9])
				/ 2;
		positions[8] = screenHeight - 195 + 16;
		// If the screen is too short, positions[8] is held at 0 and the overflow is kept in
		// positions[20]. A 160-high screen gives 19.
		if (positions[8] < 0) {
			positions[20] = -positions[8];
			positions[8] = 0;
		}
		positions[11] = 65;
		positions[12] = 92;

		layoutPanels();
	}

	public final void layoutPanels() {
		positions[13] = 176;
		positions[14] = 195;

		positions[19] = 0;

		layout[2] = 0;
		// With positions[9] of 130 and positions[10] of 120, the stack starts at layout[3] 94,
		// layout[4] 32 and layout[0] 98.
		layout[3] = positions[9] - 4 - 32;
		layout[4] = positions[10] - 56 - 32;

		layout[0] = positions[9] - 32;
		layout[1] = 2;

		positions[21] = -1;

		//Redraw the whole dialog on the next frame.
		positions[22] = 1;
	}
	
	//Saving and loading.

	/** Saves the game state to the record store. */
	public final void saveGame() {
		if (game == null) {
			return;
		}

		// Copies the theme index and the audio flags into the game before writing, so they are
		// saved with it.
		game.stats[244] = positions[2];
		game.setMusic(musicOn);
		game.setSound(soundOn);

		RecordStore rms = null;
		try {
			rms = RecordStore.openRecordStore("tamago.dat", true);
			game.save(rms);
		} catch (Exception ex) {
		} finally {
			if (rms != null) {
				try {
					rms.closeRecordStore();
				} catch (Exception ex) {
				}
			}
		}
	}
	/** Loads the game state from the record store, deleting the store if it
	    can't be read. */
	public final boolean loadGame() {
		// Each failure path below returns false with the game reset. Only a read error other than
		// a missing store deletes the store. pending is set only once game.load succeeds, so the
		// finally block resets everything else.
		positions[2] = 0;
		game.reset();

		RecordStore rms = null;
		boolean error = false, pending = false;
		try {
			rms = RecordStore.openRecordStore("tamago.dat", false);
			if (rms.getNumRecords() == 0) {
				return false;
			}
			if (!game.load(rms)) {
				return false;
			}
			pending = true;
		} catch (RecordStoreNotFoundException ex) {
			return false;
		} catch (Exception ex) {
			error = true;
			return false;
		} finally {
			if (rms != null) {
				try {
					rms.closeRecordStore();
				} catch (Exception ex) {
				}
			}
			if (error) {
				try {
					RecordStore.deleteRecordStore("tamago.dat");
				} catch (Exception ex) {
				}
			}
			if (!pending) {
				game.reset();
			}
		}

		Thread.yield();

		// Reached only after a successful load. Stat 244 holds the theme index that saveGame
		// stored.
		game.apply(game.data);
		positions[2] = game.stats[244];
		game.stats[278] = game.stats[259];

		setMusicEnabled(game.musicFlag());
		setSoundEnabled(game.soundFlag());

		return true;
	}
	public final void setMusicEnabled(boolean musicOn) {
		if (musicOn) {
			// Bit 4 of stat 228 mirrors musicOn, keeping the saved flag and the static flag in
			// step.
			game.stats[228] |= 4;
		} else {
			game.stats[228] &= ~4;
		}

		GameCanvas.musicOn = musicOn;
	}

	public final void setSoundEnabled(boolean soundOn) {
		if (soundOn) {
			// Bit 8 of stat 228 mirrors soundOn.
			game.stats[228] |= 8;
		} else {
			game.stats[228] &= ~8;
		}
		GameCanvas.soundOn = soundOn;
	}

	//Key handling.

	/** Returns the last key pressed and then invalidates it. */
	public final int takeKey() {
		// positions[0] holds -1 once the key is taken, so a second call without a new press
		// returns -1.
		savedKey = positions[0];
		positions[0] = -1;

		keyDown = false;
		
		return savedKey;
	}

	/** Converts a MIDP key code to the code used by the game. */
	private int mapKeyCode(int keyCode) {
		//Number keys, '#' and '*' are used directly.
		if ((keyCode >= '0' && keyCode <= '9') || keyCode == '#'
				|| keyCode == '*') {
			return keyCode;
		}

		// Negative device codes are compared by magnitude. keyCodes holds signed bytes, so only
		// codes from 0 to 127 can ever match it.
		int absCode = keyCode;
		if (keyCode < 0) {
			absCode = -absCode;
		}
		//The soft keys.
		if (absCode == keyCodes[11]) {
			// The two soft keys map to 3842 and 3844, outside the range of the character and
			// game-action codes.
			return 3842;
		}
		if (absCode == keyCodes[12]) {
			return 3844;
		}
		if (absCode == keyCodes[7]) {
			return UP;
		}
		if (absCode == keyCodes[8]) {
			return DOWN;
		}
		if (absCode == keyCodes[9]) {
			return LEFT;
		}
		if (absCode == keyCodes[10]) {
			return RIGHT;
		}
		if (absCode == keyCodes[3]) {
			return FIRE;
		}

		//Try to use the game action of the key.
		int gameAction;
		if ((gameAction = getGameAction(keyCode)) != 0) {
			return gameAction;
		}

		return 0;
	}

	public final synchronized void keyPressed(final int keyCode) {
		//Ignore keypresses if the key handling is locked.
		if (inputLocked) {
			return;
		}
		
		keyDown = true;

		handleKeyDown(mapKeyCode(keyCode));
	}

	public final synchronized void keyReleased(int keyCode) {
		//Ignore key releases if the key handling is locked.
		if (inputLocked) {
			return;
		}
		handleKeyUp(mapKeyCode(keyCode));
	}

	/** Handles a key press, given the mapped key code. */
	private void handleKeyDown(int keyCode) {
		lastKey = keyCode;

		// positions[0] is cleared by takeKey, while positions[1] keeps the last key pressed.
		positions[0] = keyCode;
		positions[1] = keyCode;
		switch (keyCode) {
		case '1':
			// keyHeld is true while a key is up, so a press clears it and the matching release in
			// handleKeyUp sets it again.
			keyHeld[0] = false;
			break;
		case '2':
			keyHeld[1] = false;
			break;
		case '3':
			keyHeld[2] = false;
			break;
		}
	}

	/** Handles a key release, given the mapped key code. */
	private void handleKeyUp(int keyCode) {
		switch (keyCode) {
		//The 1, 2, 3 keys.
		case '1':
			keyHeld[0] = true;
			break;
		case '2':
			keyHeld[1] = true;
			break;
		case '3':
			keyHeld[2] = true;
			break;
		}
	}

	/** Updates the stored clock time from the system clock. */
	public final void updateClock() {
		Calendar calendar = Calendar.getInstance();
		int clockValue = calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60
				+ calendar.get(Calendar.MINUTE) * 60
				+ calendar.get(Calendar.SECOND);

		// Example: 13:05:09 is 47109 seconds, split back into 13, 5 and 9.
		clock[0] = clockValue / (60 * 60) % 24;
		clock[1] = clockValue / 60 % 60;
		clock[2] = clockValue % 60;
	}

	//Drawing content.

	/** Fills the whole screen with a colour. */
	public final void fillScreen(int fillColor) {
		//Move the origin to the top left corner of the screen.
		graphics.translate(0 - graphics.getTranslateX(), 0
				- graphics.getTranslateY());

		graphics.setColor(fillColor);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.fillRect(0, 0, screenWidth, screenHeight);

		//Restore the drawing offset.
		graphics.translate(offsetX - graphics.getTranslateX(), offsetY
				- graphics.getTranslateY());
	}

	/** Loads the logo and the sprite sheet. */
	public final void loadLogos() {
			// The old images are released before the new ones load.
			logoImage=null;
			spriteSheet=null;
			pageImage=null;
			backgroundImage=null;
			logoImage = loadImage("logo.png");
			spriteSheet=loadImage("icon.png");
	}
	public final void nextTheme() {
		positions[2]++;
		// Cycles through the six palette colours.
		positions[2] %= 6;
		themeColor = palette[positions[2]];
	}
	/** Draws the clock in the panel. */
	public final void drawClock() {
		updateClock();
		final int hours = clock[0];
		final int minutes = clock[1];
		final int seconds = clock[2];

		//Format the time on a 12 hour clock.
		final StringBuffer buffer = new StringBuffer();
		// Hour 0 shows as 12 and hours 13 to 23 as 1 to 11, each padded to two digits, so 0
		// becomes "12" and 13 becomes "01".
		int hour = hours % 12;
		if (hour == 0) {
			hour = 12;
		}
		if (hour < 10) {
			buffer.append('0');
		}
		buffer.append(hour);
		buffer.append(':');

		if (minutes < 10) {
			buffer.append('0');
		}
		buffer.append(minutes);

		final int scroll = positions[19];

		String text=buffer.toString();
		
		//Draw the hours and minutes, and the seconds in a smaller font.
		graphics.setClip(21, 59, 130, 64);
		// The time is placed relative to the panel scroll positions[19]. At a scroll of 0 it lies
		// right of the clip, and at -134 it starts at x 29.
		final int baseX = 21 + (142 + scroll);
		TextRenderer.drawString(5, text, baseX, 59, 0);
		final int secX = 21 + (232 + scroll);
		charBuffer[0] = (char)('0' + seconds / 10);
		charBuffer[1] = (char)('0' + seconds % 10);
		TextRenderer.drawChars(4, charBuffer, 2, secX, 59);
		//Draw the AM/PM sprite.
		if (hours < 12) {
			drawSpriteAt(0, 150, 32);
		} else {
			drawSpriteAt(1, 150, 32);
		}
		// The bar right of the panel is drawn at every scroll offset except -134.
		if (scroll!=-134)
				drawPanelBar();
		//Draw five dots, one highlighted in turn each second.
		final int dot = seconds % 5;
		for (int count = 0; count < 5; count++) {
			if (dot == (count + 1) % 5) {
				drawSpriteAt(3, 130 + (36 + count * 6)
						* 2, 40);
			} else {
				drawSpriteAt(2, 130 + (36 + count * 6)
						* 2, 40);
			}
		}
	}

	/** Fills the area right of the panel with the theme colour. */
	private void drawPanelBar() {
		// Fills from x 152 to the right edge of the screen, whatever the translation. For example,
		// with a translation of 32 on a 240-wide screen the width is 56.
		final int transXOffset = graphics.getTranslateX();
		final int width = screenWidth - 152 - transXOffset;
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(themeColor);
		graphics.fillRect(152, 59, width, 64);
	}

	public final void drawHeader() {
		fillScreen(themeColor);
		tileImage(backgroundImage, 0, 0, 176, 153);

		graphics.setClip(0, 0, 176, 153);
		graphics.setColor(0x4f5858);
		graphics.drawLine(0, 152, 176, 152);

		TextRenderer.drawString(2, labels[21], 8, 8, 0);
	}

	/** Draws a white screen with a label centred at the bottom. */
	public final void drawTitle() {
		graphics.translate(0 - graphics.getTranslateX(), 0
				- graphics.getTranslateY());
		graphics.setColor(0xffffff);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		final int baseX = screenWidth / 2;
		final int baseY = screenHeight - TextRenderer.lineHeight(2);
		TextRenderer.drawString(2, labels[21], baseX, baseY, 17);
	}

	public final void drawEggPage(int page, int selection) {
		final int pageIndex = page - 1;
		drawFrame(false,true,true);
		drawSpriteAt(67,positions[9]+4,32);
		drawSpriteAt(68,positions[9]+36,4);
		drawSpriteAt(67,positions[9]+64,32);
		drawSpriteAt(68,positions[9]+96,4);
		drawImageClipped(game.board.image, 
				pageRects[pageIndex][selection][33],
				pageRects[pageIndex][selection][34],
				eggRects[pageIndex][selection][8][2],
				eggRects[pageIndex][selection][8][3],
				eggRects[pageIndex][selection][8][0],
				eggRects[pageIndex][selection][8][1]);
		drawOverlay(true);
	}
	
	/** Draws a page of up to two stored faces, each with its name and
	    number. */
	public final void drawFaceList(int page, int pageCount) {
		drawTitledMenu(page, pageCount, 0, 0, null, labels[11], true);

		//If nothing is stored, show a note instead.
		if (game.stats[1] == 0) {
			drawCenteredLines(3, 88, 8, tips);
			return;
		}
		// Two stored entries per page: page 1 shows entries 2 and 3, cut short by the stored count
		// in stat 1.
		final int end = Math.min(game.stats[1], 2 * page + 2);
		final int start = 2 * page;
		int faceTop = 8;
		final int fontHeight = TextRenderer.lineHeight(4) * 4
				/ 5;
		final byte style = TextRenderer.fontStyle[4];
		// Font style 4 is changed only for this list and restored after the loop.
		TextRenderer.fontStyle[4] = 1;
		for (int count = start; count < end; count++) {
			graphics.setClip(0, 0, 176, 153);
			graphics.setColor(0x000000);
			graphics.drawRect(6, faceTop - 1, 62, 62);
			graphics.setColor(0xffffff);
			graphics.fillRect(7, faceTop, 61, 61);

			//Each stored entry takes 15 values, starting at 3.
			final int entry = 3 + 15 * count;
			final int shape = game.stats[entry + 0];
			final int number = game.stats[entry + 1];
			final String text = game.textAt(entry + 3);

			drawFaceSprite(ResourceReader.clamp(shape, 1, 11), 7,
					faceTop);
			graphics.setClip(0, 0, 176, 153);

			final int textY = 8 + (count - start) * 68;
			TextRenderer.drawString(4, text, 71, textY, 0);

			final int numberY = textY + fontHeight;
			final String numberText = String.valueOf(number);
			TextRenderer.drawString(5, numberText, 71, numberY, 0);
			TextRenderer.drawString(4, strings[13], 71
					+ (TextRenderer.stringWidth(5, numberText) + 4), numberY, 0);

			faceTop += 68;
		}
		TextRenderer.fontStyle[4] = style;
	}
	/** Draws the panel image for an index and a frame, and the value of
	    stat 233 while the panel is scrolled. */
	public final void drawPanelImage(Image image, int frame, int index) {
		drawFrame(false,false,true);
		drawImagePart(image,
				footerRects[index][0],
				footerRects[index][1],
				panelRects[index][0][2],
				panelRects[index][0][3], 
				panelRects[index][0][0],
				panelRects[index][0][1]
				);
		drawImageClipped(image,
				footerRects[index][2+frame*2],
				footerRects[index][3+frame*2],
				panelRects[index][1+frame][2],
				panelRects[index][1+frame][3], 
				panelRects[index][1+frame][0],
				panelRects[index][1+frame][1]
				);
		int scroll=positions[19];
		// At a scroll of 0 only the two image parts are drawn, without the count or the overlay.
		if (scroll==0) return;

		// The count is right-aligned: a single digit is moved one digit width right so it lines up
		// with the second digit of a two-digit value.
		int baseX = 21 + (120 + scroll);

		int age = game.stats[233];
		if (age<10) {
			baseX += TextRenderer.charWidth(5, '0');
		}
		final String text = String.valueOf(age);
		graphics.setClip(21, 59, 130, 64);
		TextRenderer.drawString(5, text, baseX, 69, 0);
		baseX += TextRenderer.stringWidth(5, text) + 4;
		TextRenderer.drawString(4, strings[13], baseX, 69, 0);
		// Same rule as drawClock: at a scroll of -64 the bar is left out.
		if (scroll!=-64)
			drawPanelBar();
		drawOverlay(true);
	}

	/** Draws the soft key labels in the bottom corners of the screen. */
	private void drawFooter(String leftText, String rightText) {
		//If the left soft key has the same code as key 1, swap the texts.
		if (keyCodes[11] == keyCodes[1]) {
			final String temp = leftText;
			leftText = rightText;
			rightText = temp;
		}

		// Soft key labels use screen coordinates, and the previous translation is restored
		// afterwards.
		graphics.translate(0 - graphics.getTranslateX(), 0
				- graphics.getTranslateY());
		graphics.setClip(0, 0, screenWidth, screenHeight);

		final int baseY = screenHeight - 13;
		if (leftText != null) {
			TextRenderer.drawString(0, leftText, 2, baseY, 0);
		}
		if (rightText != null) {
			TextRenderer.drawString(0, rightText, screenWidth
					- TextRenderer.stringWidth(0, rightText) - 2, baseY, 0);
		}

		//Restore the drawing offset.
		graphics.translate(offsetX - graphics.getTranslateX(), offsetY
				- graphics.getTranslateY());
	}

	public final void drawFrame(boolean showDroppings, boolean showIcon,
			boolean formatAndS) {
		drawFrameWithTitles(showDroppings, showIcon, formatAndS, null, labels[2]);
	}

	public final void drawFrameWithTitles(boolean showDroppings, boolean showIcon,
			boolean formatAndS, String leftText, String rightText) {
		flags[0] = showDroppings;
		flags[1] = showIcon;
		titles[0] = leftText;
		titles[1] = rightText;

		//Redraw the whole screen when requested, otherwise only the dialog.
		if (positions[22] != 0) {
			positions[22] = 0;
			redrawDialog();
			drawFooter(leftText, rightText);
		} else {
			drawDialogBackground();
		}
		if (showIcon) {
			drawIcon(positions[21]);
		}

		final int maxStack=8;
		// At most 8 sprites are drawn, two per column: even counts at layout[4], odd counts 32
		// higher, with each pair 32 further left.
		int dropCount = Math.min(maxStack, game.stats[235]);
		if (showDroppings && dropCount>0) {
			final int dropSprite;

			//Alternate between two animation frames.
			if (layout[2]<6) {
				dropSprite=19;
				layout[2]++;
			} else if (layout[2]<12) {
				dropSprite=20;
				layout[2]++;
			} else {
				dropSprite=19;
				layout[2]=0;
			}
			for (int count = 0; count<dropCount; count++) {
				final int dropX = layout[3]-32*(count/2);
				final int dropY = (count%2==0)?layout[4]:layout[4]-32;
				drawSpriteAt(dropSprite, dropX, dropY);
			}
		}

		if (showDroppings && game.stats[251]==1 && game.stats[257]!=1
				&& (game.mode==11 || game.mode==2 || game.mode==10 || game.mode==8) && this.screen!=6) {
			// Sprite 21 sits to the left of the stack by the same 32 pixels per pair of sprites.
			final int sickX = layout[0]-32*(dropCount/2);
			drawSpriteAt(21, sickX, layout[1]);
		}
	}

	/** Draws the dialog: its background, the tiled page image, the border
	    images and the outline. */
	private void drawDialogBackground() {
		graphics.setClip(0, 0, getWidth(), getHeight());

		graphics.setColor(0xffff5a);
		graphics.fillRoundRect(21, 31, 130, 120, 6, 6);
		tileImage(pageImage, 21, 59, 130, 64);

		graphics.setClip(21, 31, 131, 121);
		// The border image is tiled along the top from half a tile left of the dialog, and along
		// the bottom from its left edge. Both are clipped to the dialog.
		final int width = panelImage.getWidth();
		int x = 21 - (width >> 1);
		graphics.drawImage(panelImage, x, 33, 20);
		x += width;
		graphics.drawImage(panelImage, x, 33, 20);
		x += width;
		graphics.drawImage(panelImage, x, 33, 20);
		graphics.drawImage(panelImage, x + width, 33, 20);
		graphics.drawImage(panelImage, 21, 125, 20);
		x = 21 + width;
		graphics.drawImage(panelImage, x, 125, 20);
		graphics.drawImage(panelImage, x + width, 125, 20);

		graphics.setColor(0x000000);
		graphics.drawRoundRect(21, 31, 129, 119, 6, 6);
	}
	/** Draws icon 9 when stat 272 is set. */
	public final void drawOverlay(boolean text) {
		if (game.stats[272]!=0) {
			drawIcon(9);
		}
	}

	/** Draws the scroll arrows that apply to the current page and line. */
	private void drawArrows(int startY, int endY, int startX, int endX) {
		// Sprite 4 shows when there is an earlier page and sprite 5 when there is a later one.
		// Sprite 55 shows when lines lie above and sprite 56 when lines lie below.
		if (startY > 0) {
			drawSprite(4, 1, 64);
		}
		if (startY < endY) {
			drawSprite(5, 171, 64);
		}
		if (startX > 0) {
			drawSprite(55, 82, 1);
		}
		if (startX < endX) {
			drawSprite(56, 82, 147);
		}
	}
	private void redrawDialog() {
		fillScreen(themeColor);

		drawDialogBackground();
	}
	private void drawIcon(int index) {
		// Indices outside 0 to 9, such as the -1 set by layoutPanels, draw nothing.
		switch (index) {
			case 0:
				drawSpriteRectAt(24,1,3);
				break;
			case 1:
				drawSpriteRectAt(25,24,0);
				break;
			case 2:
				drawSpriteRectAt(26,55,2);
				break;
			case 3:
				drawSpriteRectAt(27,76,4);
				break;
			case 4:
				drawSpriteRectAt(28,98,2);
				break;
			case 5:
				drawSpriteRectAt(29,1,95);
				break;
			case 6:
				drawSpriteRectAt(30,23,95);
				break;
			case 7:
				drawSpriteRectAt(31,49,95);
				break;
			case 8:
				drawSpriteRectAt(32,74,95);
				break;
			case 9:
				drawSpriteRectAt(33,102,94);
				break;
		}
	}
	private void drawSpriteRectAt(int index, int xPos, int yPos) {
		// Dialog coordinates, from (21, 31), clipped to the 130x120 dialog.
		drawSpriteClipped(index, 21 + alignX(xPos, spriteRects[index][2]),
				31 + alignY(yPos, spriteRects[index][3]), 21, 31, 130, 120);
	}
	private int alignX(int xPos, int spriteWidth) {
		return xPos;
	}
	private int alignY(int yPos, int spriteHeight) {
		return yPos;
	}

	/** Draws two lines of text with a marker beside the selected one. */
	public final void drawTwoLines(int index, String infoText,
			String infoText2) {
		drawFrame(false,true,false);

		final short selectX = spriteRects[58][2];
		final short selectY = spriteRects[58][3];
		// Rows are four fifths of the font height, so a height of 15 gives rows 12 apart. index 0
		// or 1 picks the row for the marker, which is centred on that row.
		final int lineHeight = TextRenderer.lineHeight(4) * 4
				/ 5;

		final int textX = 23 + selectX + 2;
		final int textY = 91 - lineHeight;

		TextRenderer.drawString(4, infoText, textX, textY, 0);
		TextRenderer.drawString(4, infoText2, textX, textY + lineHeight, 0);

		drawSprite(58, 23, textY + index * lineHeight
				+ (lineHeight - selectY) / 2);
		drawOverlay(false);
	}

	/** Draws a face with its title and a page of its description. */
	public final void drawFaceInfo(int face, int page, int pageCount) {
		drawTitledMenu(page, pageCount, 0, 0, null, labels[11], true);
		graphics.setClip(0, 0, 176, 153);
		graphics.setColor(0x000000);
		graphics.drawRect(7, 7, 62, 62);
		graphics.setColor(0xffffff);
		graphics.fillRect(8, 8, 61, 61);
		drawFaceSprite(face, 8, 8);
		graphics.setClip(0, 0, 176, 153);

		int y = 8;
		final int titleHeight = TextRenderer.lineHeight(3);
		// face is 1-based here, while the page tables are 0-based.
		final String[] title = pageTitles[face - 1];
		for (int count = 0; count < title.length; count++) {
			TextRenderer.drawString(3, title[count], 76, y, 0);
			y += titleHeight;
		}

		final String[] items = pageItems[face - 1];
		y = 74;
		final int itemHeight = TextRenderer.lineHeight(2);
		final int first = page * rowsPerPage;
		for (int count = 0; count < rowsPerPage; count++) {
			if (first + count >= items.length) {
				return;
			}
			TextRenderer.drawString(2, items[first + count], 8, y, 0);
			y += itemHeight;
		}
	}

	/** Draws the background of a text page, its scroll arrows, the soft key
	    labels and, if wanted, the page number. */
	private void drawTitledMenu(int page, int pageCount, int line, int lineCount,
			String leftText, String rightText, boolean showPage) {
		fillScreen(themeColor);
		tileImage(backgroundImage, 0, 0, 176, 153);
		graphics.setClip(0, 0, 176, 153);
		graphics.setColor(0x4f5858);
		graphics.drawLine(0, 152, 176, 152);
		drawArrows(page, pageCount, line, lineCount);
		drawFooter(leftText, rightText);
		// pageCount is the index of the last page, so "page+1/pageCount+1" is shown. A value of 0
		// hides the number.
		if (showPage && pageCount != 0) {
			final StringBuffer buffer = new StringBuffer();
			buffer.append(page + 1);
			buffer.append('/');
			buffer.append(pageCount + 1);
			final String text = buffer.toString();
			TextRenderer.drawString(2, text, 176 - TextRenderer.stringWidth(2, text),
					153 - TextRenderer.lineHeight(2) * 2 / 3, 0);
		}
	}

	/** Draws a page of four faces, framing the selected one in red. */
	public final void drawFaceGrid(int selected, int last, int[] faces) {
		// Four faces per page in two columns: bit 0 of the index moves a face down 68 pixels and
		// bit 1 moves it right. So 0 is top left, 1 bottom left, 2 top right and 3 bottom right.
		final int page = selected / 4;
		// last is the index of the last face, so last / 4 is the last page index. For example,
		// last 9 shows pages "1/3" to "3/3".
		drawTitledMenu(page, last / 4, 0, 0, labels[12], labels[11], true);
		final int first = 4 * page;
		final int end = Math.min(first + 3, last);
		graphics.setClip(0, 0, 176, 153);
		for (int count = first; count <= end; count++) {
			int x = 8;
			int y = 8;
			if ((count & 1) != 0) {
				y += 68;
			}
			if ((count & 2) != 0) {
				x += 68;
			}
			if (selected == count) {
				graphics.setColor(0xff0000);
			} else {
				graphics.setColor(0x000000);
			}
			graphics.drawRect(x - 1, y - 1, 62, 62);
			graphics.setColor(0xffffff);
			graphics.fillRect(x, y, 61, 61);
			drawFaceSprite(faces[count], x, y);
			graphics.setClip(0, 0, 176, 153);
		}
	}

	/** Draws a face centred in a 60x60 box, loading the face image of the
	    current face type when it has changed. */
	private void drawFaceSprite(int face, int x, int y) {
		// face has to be 0 to 11 or an IllegalArgumentException is thrown. The face image is
		// reloaded only when the game's face type differs from the cached one, or after
		// clearFaceCache.
		if (face >= 0 && face <= 11) {
			final int type = game.currentFace();
			if (faceIndex != type) {
				faceIndex = type;
				// Dropping the old image first leaves it unreferenced while the new one is
				// decoded.
				cachedFace = null;
				cachedFace = loadFaceImage(type);
			}
			final short[] rect = tileData[type][face];
			// Centres the tile in a 60x60 box, so a 40-wide tile starts 10 pixels in.
			final int faceX = x + (60 - rect[2]) / 2;
			final int faceY = y + (60 - rect[3]) / 2;
			drawRegion(cachedFace, rect[0], rect[1], rect[2], rect[3], faceX, faceY);
			return;
		}
		throw new IllegalArgumentException();
	}

	public final void drawMainMenu(int selected) {
		drawMenuScreen(null);
		drawMenuItem(0, selected, labels[4]);
		drawMenuItem(1, selected, strings[0]);
		drawMenuItem(2, selected, strings[1]);
		drawMenuItem(3, selected, labels[3]);
		drawMenuItem(4, selected, labels[6]);
		drawMenuItem(5, selected, labels[7]);
		drawMenuItem(6, selected, labels[1]);
		drawMenuCursor(selected);
	}

	public final void drawSettingsMenu(int selected) {
		drawMenuScreen(labels[11]);
		drawMenuItem(0, selected, labels[15]);
		drawMenuItem(1, selected, strings[3]);
		drawMenuItem(2, selected, strings[2]);
		drawMenuItem(3, selected, strings[4]);
		drawMenuItem(4, selected, labels[8]);
		drawMenuCursor(selected);
	}

	public final void drawLanguageMenu(int selected) {
		drawMenuScreen(labels[23]);
		for (int count = 0; count < languageCount; count++) {
			drawMenuItem(count, selected, languageLabels[count]);
		}
		drawMenuCursor(selected);
	}

	public final void drawPauseMenu(int selected) {
		drawMenuScreen(null);
		drawMenuItem(0, selected, labels[14]);
		drawMenuItem(1, selected, labels[15]);
		drawMenuItem(2, selected, strings[3]);
		drawMenuItem(3, selected, strings[2]);
		drawMenuItem(4, selected, labels[22]);
		drawMenuCursor(selected);
	}

	/** Draws the background of a menu screen with the logo. */
	private void drawMenuScreen(String rightText) {
		fillScreen(themeColor);
		graphics.drawImage(logoImage, 14, 2, 20);
		tileImage(backgroundImage, 0, 31, 176, 125);
		graphics.setClip(0, 31, 176, 125);
		graphics.setColor(0x4f5858);
		graphics.drawLine(0, 31, 176, 31);
		graphics.drawLine(0, 155, 176, 155);
		drawFooter(labels[12], rightText);
	}

	/** Draws a menu item, in font 1 when selected and font 0 otherwise. */
	private void drawMenuItem(int index, int selected, String text) {
		// Items sit 17 pixels apart from y 38, and drawMenuCursor and drawMenuNote use the same
		// spacing.
		TextRenderer.drawString(index != selected ? 0 : 1, text, 44, 38 + index * 17, 0);
	}

	private void drawCenteredLines(int font, int x, int y, String[] lines) {
		final int lineHeight = TextRenderer.lineHeight(font);
		for (int count = 0; count < lines.length; count++) {
			// Anchor 17 is HCENTER|TOP, so x is each line's centre.
			TextRenderer.drawString(font, lines[count], x, y, 17);
			y += lineHeight;
		}
	}

	/** Draws lines of text below the given menu item. */
	private void drawMenuNote(int index, String[] lines) {
		drawCenteredLines(2, 88, 38 + (index + 1) * 17, lines);
	}

	private void drawMenuCursor(int selected) {
		drawSprite(88, 20, 38 + selected * 17 - 3);
	}

	/** Fills a box grown by the padding on each side, with a border. */
	private void drawBox(int x, int y, int width, int height, int padding,
			int fillColor, int borderColor) {
		final int boxX = x - padding;
		final int boxY = y - padding;
		final int boxWidth = width + 2 * padding;
		final int boxHeight = height + 2 * padding;
		graphics.setColor(borderColor);
		graphics.drawRect(boxX - 1, boxY - 1, boxWidth + 1, boxHeight + 1);
		graphics.setColor(fillColor);
		graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
	}

	/** Draws the name entry screen: the name entered so far, the letters A
	    to Z and two buttons, with the current selection framed in red. */
	public final void drawNameEntry(int unused) {
		drawTitledMenu(0, 0, 0, 0, labels[12], null, false);
		int charWidth = 0;
		for (int letter = 'A'; letter <= 'Z'; letter++) {
			charWidth = Math.max(charWidth, TextRenderer.charWidth(3, (char) letter));
		}
		final int lineHeight = TextRenderer.lineHeight(3);
		graphics.setClip(0, 0, 176, 153);
		drawBox(65, 10, 100, 20, 2, 0xffffff, 0x000000);
		drawBox(14, 46, 150, 80, 4, 0xffffff, 0x000000);
		TextRenderer.drawString(3, strings[12], 12, 16, 0);
		graphics.setClip(0, 0, 176, 153);

		//Draw the name entered so far, followed by a cursor.
		int x = 65;
		final int y = 10 + (20 - lineHeight) / 2;
		if (nameChars != null) {
			// Shows at most 5 characters and stops early at '\0'. Without a terminator, nameChars
			// needs at least 5 entries.
			for (int count = 0; count < 5 && nameChars[count] != '\0'; count++) {
				drawLetter(nameChars[count], x, y);
				x += TextRenderer.charWidth(3, nameChars[count]);
			}
		}
		graphics.setClip(0, 0, 176, 153);
		graphics.setColor(0xff0000);
		graphics.drawLine(x, y, x, y + lineHeight);

		//Lay the letters out in three rows of nine.
		final int gapX = Math.max(0, (150 - charWidth * 9) / 8);
		final int marginX = Math.max(0, (150 - 9 * charWidth - 8 * gapX) / 2);
		final int stepX = charWidth + gapX;
		final int gapY = Math.max(0, (80 - lineHeight * 4) / 3);
		final int marginY = Math.max(0, (80 - 4 * lineHeight - 3 * gapY) / 2);
		final int stepY = lineHeight + gapY;
		final int rowX = 14 + marginX;
		int rowY = 46 + marginY;
		drawLetterRow('A', 'I', rowX, rowY, stepX);
		rowY += stepY;
		drawLetterRow('J', 'R', rowX, rowY, stepX);
		rowY += stepY;
		drawLetterRow('S', 'Z', rowX, rowY, stepX);

		//Draw the two buttons below the letters.
		final String firstButton = labels[25];
		final String secondButton = labels[9];
		rowY += stepY;
		final int firstWidth = TextRenderer.stringWidth(3, firstButton);
		final int secondWidth = TextRenderer.stringWidth(3, secondButton);
		final int firstX = 14 + (150 - firstWidth - charWidth - secondWidth) / 2;
		final int secondX = firstX + firstWidth + charWidth;
		TextRenderer.drawString(3, firstButton, firstX, rowY, 0);
		TextRenderer.drawString(3, secondButton, secondX, rowY, 0);
		graphics.setClip(0, 0, 176, 153);
		graphics.setColor(0xff0000);
		// selection runs 0 to 25 for the letters, 26 for the first button and 27 for the second.
		if (selection == 26) {
			graphics.drawRect(firstX - 2, rowY - 2 - 1, firstWidth + 2, lineHeight + 1);
			return;
		}
		if (selection == 27) {
			graphics.drawRect(secondX - 2, rowY - 2 - 1, secondWidth + 2, lineHeight + 1);
			return;
		}
		// Letters run row by row, so 'K' (10) is row 1, column 1.
		final int column = selection % 9;
		final int row = selection / 9;
		graphics.drawRect(14 + marginX + column * stepX - 2, 46 + marginY + row * stepY - 2,
				charWidth + 2, lineHeight);
	}

	private void drawLetterRow(char first, char last, int x, int y, int step) {
		for (int letter = first; letter <= last; letter++) {
			drawLetter((char) letter, x, y);
			x += step;
		}
	}

	private void drawLetter(char letter, int x, int y) {
		charBuffer[0] = letter;
		TextRenderer.drawChars(3, charBuffer, 1, x, y);
	}

	public final void drawChar(int font, char letter, int x, int y) {
		charBuffer[0] = letter;
		TextRenderer.drawChars(font, charBuffer, 1, x, y);
	}

	public final void drawImagePart(Image image, int x, int y, int width,
			int height, int srcX, int srcY) {
		layout[23] = x;
		layout[24] = y;
		layout[25] = width;
		layout[26] = height;
		layout[27] = srcX;
		layout[28] = srcY;
		// This shift and the one in drawSpriteOffset read flags[0] as set by the last
		// drawFrameWithTitles, so a frame has to be drawn first. Example: stat 235 of 5 shifts by
		// 64, and the shift is capped at 128.
		final int count = Math.min(8, game.stats[235]);
		if (flags[0]) {
			x -= 32 * (count / 2);
		}
		drawImageClipped(image, x, y, width, height, srcX, srcY);
	}

	public final void drawSpriteOffset(int index, int x, int y) {
		// Example: stat 235 of 5 gives clamp(3) and a 32-pixel shift.
		final int count = ResourceReader.clamp(game.stats[235] - 2, 0, 8);
		if (flags[0]) {
			x -= 32 * (count / 2);
		}
		drawImageShifted(spriteSheet, x, y, spriteRects[index][2], spriteRects[index][3],
				spriteRects[index][0], spriteRects[index][1]);
	}

	public final void drawPanelSprite(int index, int x, int y) {
		drawImageClipped(spriteSheet, x, y, spriteRects[index][2], spriteRects[index][3],
				spriteRects[index][0], spriteRects[index][1]);
	}

	public final void drawPanelSpriteShifted(int index, int x, int y) {
		drawImageShifted(spriteSheet, x, y, spriteRects[index][2], spriteRects[index][3],
				spriteRects[index][0], spriteRects[index][1]);
	}

	/** Draws part of an image inside the panel, in panel coordinates. */
	public final void drawImageClipped(Image image, int x, int y, int width,
			int height, int srcX, int srcY) {
		// Panel coordinates, from origin (120 - 65, 112) plus the scroll: x 120, y 112 lands at
		// screen (86, 59) at a scroll of 0. The result is clipped to the 130x64 panel.
		drawImageInRect(image, srcX, srcY, width, height,
				21 + alignX(x - 120 + 65 + positions[19], width),
				59 + alignY(y - 84 - 28, height), 21, 59, 130, 64);
	}

	public final void drawImageShifted(Image image, int x, int y, int width,
			int height, int srcX, int srcY) {
		final int count;
		// Shifts by 32 only once stat 235 reaches 2, never by more.
		if ((count = Math.min(2, game.stats[235])) / 2 > 0) {
			x -= count / 2 * 32;
		}
		drawImageInRect(image, srcX, srcY, width, height,
				21 + alignX(x - 120 + 65 + positions[19], width),
				59 + alignY(y - 84 - 28, height), 21, 59, 130, 64);
	}

	/** Fills the visible part of the panel with black. */
	public final void clearPanel() {
		// Clamps the filled strip to the panel. A scroll of -30 fills x 21 with width 100, and a
		// scroll of 30 fills x 51 with width 100.
		final int scroll = positions[19];
		final int panelWidth = positions[9];
		int x = scroll + 21;
		int width = panelWidth;
		if (x < 21) {
			width -= 21 - x;
			x = 21;
		}
		if (x + width > panelWidth + 21) {
			width = panelWidth + 21 - x;
		}
		graphics.setColor(0x000000);
		graphics.setClip(x, 59, width, 64);
		graphics.fillRect(x, 59, width, 64);
	}

	/** Draws a sprite inside the panel, in panel coordinates. */
	public final void drawSpriteAt(int index, int x, int y) {
		// The origin is the panel corner (21, 59) moved by the scroll. The clip is one pixel
		// smaller than the panel on the right and bottom.
		drawSpriteClipped(index, 21 + alignX(x + positions[19], spriteRects[index][2]),
				59 + alignY(y, spriteRects[index][3]), 21, 59, 129, 63);
	}

	/** Draws a sprite at a screen position. */
	public final void drawSprite(int index, int x, int y) {
		final short srcX = spriteRects[index][0];
		final short srcY = spriteRects[index][1];
		final short width = spriteRects[index][2];
		final short height = spriteRects[index][3];
		graphics.setClip(x, y, width, height);
		// Anchor 20 is TOP|LEFT. The whole sheet is drawn shifted, and the clip lets only the
		// sprite's box show.
		graphics.drawImage(spriteSheet, x - srcX, y - srcY, 20);
	}

	private void drawSpriteClipped(int index, int x, int y, int clipX,
			int clipY, int clipWidth, int clipHeight) {
		final short srcX = spriteRects[index][0];
		final short srcY = spriteRects[index][1];
		clipIntersect(x, y, spriteRects[index][2], spriteRects[index][3], clipX, clipY,
				clipWidth, clipHeight);
		graphics.drawImage(spriteSheet, x - srcX, y - srcY, 20);
	}

	private void drawRegion(Image image, int srcX, int srcY, int width,
			int height, int x, int y) {
		graphics.setClip(x, y, width, height);
		graphics.drawImage(image, x - srcX, y - srcY, 20);
	}

	private void drawImageInRect(Image image, int srcX, int srcY, int width,
			int height, int x, int y, int clipX, int clipY, int clipWidth,
			int clipHeight) {
		clipIntersect(x, y, width, height, clipX, clipY, clipWidth, clipHeight);
		graphics.drawImage(image, x - srcX, y - srcY, 20);
	}

	/** Sets the clip to the intersection of two rectangles, or to nothing if
	    they don't meet. */
	private void clipIntersect(int x, int y, int width, int height, int clipX,
			int clipY, int clipWidth, int clipHeight) {
		final int left = Math.max(x, clipX);
		final int top = Math.max(y, clipY);
		final int right = Math.min(x + width, clipX + clipWidth);
		final int bottom = Math.min(y + height, clipY + clipHeight);
		// Touching rectangles give an empty clip of zero size, and apart ones clip everything.
		if (right - left >= 0 && bottom - top >= 0) {
			graphics.setClip(left, top, right - left, bottom - top);
			return;
		}
		graphics.setClip(0, 0, 0, 0);
	}

	public final void drawImageAt(Image image, int x, int y, int width,
			int height, int srcX, int srcY) {
		drawRegion(image, srcX, srcY, width, height, x, y);
	}

	/** Returns a random number from min to max inclusive. */
	public static final int randomInt(int min, int max) {
		// Spread over (max - min + 1) values, which must be positive: randomInt(1, 6) takes the
		// remainder mod 6 and adds 1, giving 1 to 6.
		return Math.abs((int) random.nextLong()) % (max - min + 1) + min;
	}

	/** Loads an image from the root of the resources, or returns null if it
	    can't be read. */
	public static final Image loadImage(String name) {
		Image image;
		try {
			// Waits 50 ms after each image that loads. A read error gives null instead of an
			// exception.
			image = Image.createImage("/" + name);
			try {
				Thread.sleep(50L);
			} catch (InterruptedException ex) {
			}
		} catch (IOException ex) {
			image = null;
		}
		return image;
	}

	public static final Image loadEggImage(int index, int kind) {
		// Egg 0 of kind 0 comes from ImageCache when it is already held.
		if (index == 0 && kind == 0 && ImageCache.firstEgg != null) {
			return ImageCache.firstEgg;
		}
		String name;
		if (kind == 0) {
			name = imageName("aegg", index);
		} else {
			name = imageName("egg", index);
		}
		return loadImage(name);
	}

	public final void clearFaceCache() {
		cachedFace = null;
		faceIndex = -1;
	}

	public static final Image loadFaceImage(int index) {
		return loadImage(imageName("face", index));
	}

	/** Returns a PNG name made of a prefix and a two digit number. */
	private static String imageName(String prefix, int index) {
		final StringBuffer buffer = new StringBuffer(prefix);
		// Pads to two digits: "face07.png", "face12.png".
		if (index < 10) {
			buffer.append('0');
		}
		buffer.append(index);
		buffer.append(".png");
		return buffer.toString();
	}

	public final void drawChoiceMenu(int selected, String firstText,
			String secondText, String[] note, boolean showBack) {
		drawMenuScreen(showBack ? labels[23] : null);
		drawMenuItem(0, selected, firstText);
		drawMenuItem(1, selected, secondText);
		drawMenuCursor(selected);
		if (note != null) {
			drawMenuNote(2, note);
		}
	}

	/** Draws one of seven dot patterns over the panel. */
	public final void drawPattern(int pattern) {
		graphics.setColor(0x000000);
		graphics.setClip(21, 59, 130, 64);
		switch (pattern) {
			case 0:
				drawDots(0, 3);
				break;
			case 1:
				drawDots(1, 1);
				break;
			case 2:
				drawDots(1, 2);
				break;
			case 3:
				drawDots(0, 0);
				break;
			case 4:
				drawDots(0, 2);
				break;
			case 5:
				drawDots(1, 0);
				break;
			case 6:
				drawDots(1, 3);
				break;
		}
	}

	/** Draws a grid of 4x4 dots, four rows of 17, at the given offset. */
	private void drawDots(int column, int row) {
		// Each row holds 17 dots 8 pixels apart, and rows are 16 apart. column and row move the
		// grid 4 pixels, so the seven patterns interleave.
		final int x = 21 + 4 * column;
		int y = 59 + 4 * row;
		for (int rowCount = 0; rowCount < 4; rowCount++) {
			for (int count = 0; count < 17; count++) {
				graphics.fillRect(x + count * 8, y, 4, 4);
			}
			y += 16;
		}
	}

	public final void drawToggle(int state) {
		clearPanel();
		switch (state) {
			case 0:
				drawSpriteAt(86, 45, 8);
				break;
			case 1:
				drawSpriteAt(87, 45, 8);
				break;
		}
	}

	/** Draws the face sprite with the values of stats 233 and 241. */
	public final void drawStatus() {
		final int face = game.currentFace();
		drawFrame(false, true, true);
		// Clamped to two digits. A leading zero is dropped by drawing the single digit one digit
		// width in, so 7 and 42 both end at the same x.
		final int age = ResourceReader.clamp(game.stats[233], 0, 99);
		final int weight = ResourceReader.clamp(game.stats[241], 0, 99);
		final int digitWidth = TextRenderer.charWidth(5, '0');
		drawSpriteAt(71 + face, 5, 8);
		charBuffer[0] = (char)('0' + age / 10);
		charBuffer[1] = (char)('0' + age % 10);
		int x;
		//Leave out a leading zero, keeping the digits right aligned.
		if (charBuffer[0] == '0') {
			x = 69 + digitWidth;
			charBuffer[0] = charBuffer[1];
			TextRenderer.drawChars(5, charBuffer, 1, x, 63);
			x += digitWidth;
		} else {
			TextRenderer.drawChars(5, charBuffer, 2, 69, 63);
			x = 69 + 2 * digitWidth;
		}
		x += digitWidth / 2;
		TextRenderer.drawString(4, strings[13], x, 63, 0);
		drawSpriteAt(66, 5, 34);
		charBuffer[0] = (char)('0' + weight / 10);
		charBuffer[1] = (char)('0' + weight % 10);
		if (charBuffer[0] == '0') {
			x = 69 + digitWidth;
			charBuffer[0] = charBuffer[1];
			TextRenderer.drawChars(5, charBuffer, 1, x, 93);
			x += digitWidth;
		} else {
			TextRenderer.drawChars(5, charBuffer, 2, 69, 93);
			x = 69 + 2 * digitWidth;
		}
		x += digitWidth / 2;
		TextRenderer.drawString(4, strings[14], x, 93, 0);
		drawOverlay(true);
	}

	/** Draws the hearts for stat 238. */
	public final void drawFirstMeter() {
		drawFrame(false, true, true);
		TextRenderer.drawString(4, strings[9], 25, 57, 0);
		drawHearts(game.stats[238]);
		drawOverlay(true);
	}

	/** Draws the hearts for stat 237. */
	public final void drawSecondMeter() {
		drawFrame(false, true, true);
		TextRenderer.drawString(4, strings[10], 25, 57, 0);
		drawHearts(game.stats[237]);
		drawOverlay(true);
	}

	/** Draws a bar filled according to stat 239, from 0 to 4. */
	public final void drawBarMeter() {
		drawFrame(false, true, true);
		TextRenderer.drawString(4, strings[11], 25, 61, 0);
		graphics.setClip(21, 31, 130, 120);
		graphics.setColor(0x000000);
		graphics.fillRect(29, 97, 116, 4);
		graphics.fillRect(29, 117, 116, 4);
		graphics.fillRect(25, 101, 4, 16);
		graphics.fillRect(145, 101, 4, 16);
		graphics.fillRect(25, 93, 4, 4);
		graphics.fillRect(85, 93, 4, 4);
		graphics.fillRect(145, 93, 4, 4);
		final int level = ResourceReader.clamp(game.stats[239], 0, 4);
		int x = 31;
		// Up to 14 blocks 8 pixels apart: levels 1 to 4 give 3, 7, 10 and 14 blocks.
		final int blocks = 14 * level / 4;
		for (int count = 0; count < blocks; count++) {
			graphics.fillRect(x, 105, 4, 8);
			x += 8;
		}
		drawOverlay(true);
	}

	public final void drawNameInfo() {
		drawFrame(false, true, true);
		TextRenderer.drawString(4, strings[12], 25, 57, 0);
		final String text = game.textAt(230);
		TextRenderer.drawString(4, text, 25, 91, 0);
		drawOverlay(false);
	}

	/** Draws four hearts, the given number of them full. */
	private void drawHearts(int count) {
		int sprite;
		// Sprite 68 for the first count hearts and 67 for the rest, so a count of 2 gives 68, 68,
		// 67, 67.
		if (count > 0) {
			sprite = 68;
		} else {
			sprite = 67;
		}
		drawSpriteAt(sprite, 4, 33);
		if (--count > 0) {
			sprite = 68;
		} else {
			sprite = 67;
		}
		drawSpriteAt(sprite, 36, 33);
		if (--count > 0) {
			sprite = 68;
		} else {
			sprite = 67;
		}
		drawSpriteAt(sprite, 68, 33);
		if (--count > 0) {
			sprite = 68;
		} else {
			sprite = 67;
		}
		drawSpriteAt(sprite, 100, 33);
	}

	/** Tiles an image over a rectangle. */
	private void tileImage(Image image, int x, int y, int width, int height) {
		graphics.setClip(x, y, width, height);
		final int imageWidth = image.getWidth();
		final int imageHeight = image.getHeight();
		// Rounds up so a partial tile covers the edge: a width of 176 with 50-wide tiles needs 4
		// columns.
		final int columns = (width + imageWidth - 1) / imageWidth;
		final int rows = (height + imageHeight - 1) / imageHeight;
		int tileY = y;
		for (int row = 0; row < rows; row++) {
			int tileX = x;
			for (int column = 0; column < columns; column++) {
				graphics.drawImage(image, tileX, tileY, 20);
				tileX += imageWidth;
			}
			tileY += imageHeight;
		}
	}

	/** Draws the menu text lines from the given line on. */
	public final void drawMenuText(int line, int lineCount) {
		drawTitledMenu(0, 0, line, lineCount, null, labels[11], false);
		final int lineHeight = TextRenderer.lineHeight(2);
		final String[] menuLines = menuItems;
		int y = 8;
		graphics.setClip(0, 0, 176, 153);
		// Only lines whose bottom stays above y 153 are drawn. The caller keeps line within range.
		while (y + lineHeight < 153) {
			if (line >= menuLines.length) {
				return;
			}
			TextRenderer.drawString(2, menuLines[line], 16, y, 0);
			y += lineHeight;
			line++;
		}
	}

	/** Draws a text page from the given line on, with the sprites that
	    belong beside its items. */
	public final void drawPageText(int page, int pageCount, int line, int lineCount) {
		drawTitledMenu(page, pageCount, line, lineCount, null, labels[11], true);
		final int lineHeight = TextRenderer.lineHeight(2);
		final int[] indices = pageIndices[page];
		final String[] lines = pageTexts[page];
		int y = 8;
		graphics.setClip(0, 0, 176, 153);
		while (y + lineHeight < 153) {
			if (line >= lines.length) {
				return;
			}
			final int sprite;
			// A sprite goes beside the first line of an item that has one, and the text moves
			// right by the sprite width plus 2.
			if ((sprite = indices[line]) > 0) {
				drawSpriteClipped(sprite, 16, y, 16, 8, 144, 145);
				final short width = spriteRects[sprite][2];
				TextRenderer.drawString(2, lines[line], 16 + width + 2, y + 2, 0);
			} else {
				TextRenderer.drawString(2, lines[line], 16, y, 0);
			}
			y += lineHeight;
			line++;
		}
	}
}
