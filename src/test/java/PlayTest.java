/*
 * Drives the one running game that Phone starts, through its key codes, then checks EggCanvas
 * fields, GameCanvas statics, the stats and painted pixels. All tests share that game and its
 * record store, so each begins with restart, show or petView to put it on a known screen, and a
 * test that changes shared values puts them back (stats[1], the language) so the others still see
 * what they expect.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Plays each part of the game through the keys of the running game. */
public class PlayTest extends Phone
{
	@Test
	public void startShowsTitleThenMainMenu() throws Exception {
		// restart quits from main item 6, which saves, and waits for a new canvas on the title
		// screen; the asserts then check what startApp loaded.
		final EggCanvas canvas = restart();
		assertEquals(2, GameCanvas.languageCount);
		assertEquals("Egg", GameCanvas.labels[21]);
		assertNotNull(GameCanvas.tileData);
		assertNotNull(canvas.spriteSheet);
		assertEquals(5, NameReader.names.length);
		paint();
		// On the title screen any key above 0 opens the main menu; '7' is 55.
		press('7');
		assertEquals(EggCanvas.MAIN, canvas.screen);
		assertEquals(0, canvas.item);
	}

	@Test
	public void mainMenuOpensEachScreen() throws Exception {
		final int[] screens = { EggCanvas.NAME, EggCanvas.FACES, EggCanvas.MEMORIES,
				EggCanvas.SETTINGS, EggCanvas.HELP, EggCanvas.ABOUT };
		final EggCanvas canvas = show(EggCanvas.MAIN, 0);
		// An empty name makes main item 0 open name entry rather than the pet view.
		canvas.game.setText(230, new char[5]);
		for (int item = 0; item < screens.length; item++) {
			show(EggCanvas.MAIN, 0);
			for (int count = 0; count < item; count++) {
				press(DOWN);
			}
			assertEquals(item, canvas.item);
			// LEFT_SOFT arrives as 3842, which step turns into FIRE, so both keys select.
			press(item % 2 == 0 ? SELECT : LEFT_SOFT);
			assertEquals(screens[item], canvas.screen);
		}
		petView();
		assertEquals(EggCanvas.PET, canvas.screen);
	}

	@Test
	public void settingsChangeThemeAudioAndEgg() throws Exception {
		final EggCanvas canvas = show(EggCanvas.SETTINGS, 0);
		final int theme = canvas.positions[2];
		press(SELECT);
		// Item 0 cycles the theme through 6 values and saves it, so it wraps from 5 to 0.
		assertEquals((theme + 1) % 6, canvas.positions[2]);
		assertEquals(canvas.positions[2], canvas.game.stats[244]);
		final int color = pixel(paint(), 0, 200);
		press(SELECT);
		assertTrue(color != pixel(paint(), 0, 200));

		GameCanvas.musicOn = true;
		GameCanvas.soundOn = false;
		// With music on, the choice opens on item 0; DOWN, SELECT picks item 1, turning it off and
		// going back to settings item 1.
		press(DOWN, SELECT);
		assertEquals(EggCanvas.CHOICE, canvas.screen);
		assertEquals(0, canvas.item);
		press(DOWN, SELECT);
		assertFalse(GameCanvas.musicOn);
		assertFalse(canvas.game.musicFlag());
		assertEquals(EggCanvas.SETTINGS, canvas.screen);
		assertEquals(1, canvas.item);
		press(DOWN, SELECT, UP, SELECT);
		assertTrue(GameCanvas.soundOn);
		assertTrue(canvas.game.soundFlag());

		// 4 is a marker: answering no to a new egg keeps it, and yes calls reset, whose new array
		// holds 0.
		canvas.game.stats[233] = 4;
		press(DOWN, SELECT, SELECT);
		assertEquals(EggCanvas.SETTINGS, canvas.screen);
		assertEquals(4, canvas.game.stats[233]);
		press(SELECT, UP, SELECT);
		assertEquals(EggCanvas.NAME, canvas.screen);
		assertEquals(0, canvas.game.stats[233]);
	}

	@Test
	public void languageMenuSwitchesEveryText() throws Exception {
		final EggCanvas canvas = show(EggCanvas.SETTINGS, 4);
		// DOWN picks the second of the two languages, and SELECT reloads every text before going
		// back to settings item 4.
		press(SELECT, DOWN, SELECT);
		assertEquals(EggCanvas.SETTINGS, canvas.screen);
		try {
			assertEquals("Deutsch", GameCanvas.labels[0]);
			assertEquals("Figuren", GameCanvas.strings[0]);
			assertEquals("Babyei", GameCanvas.pageTitles[0][0]);
			assertEquals("Version: 1.0.0",
					GameCanvas.menuItems[GameCanvas.menuItems.length - 1]);
			assertTrue(GameCanvas.pageTexts[0][0].startsWith("Brüte"));
		} finally {
			// Switching back in finally keeps English for the other tests even when an assert
			// fails.
			show(EggCanvas.SETTINGS, 4);
			press(SELECT, UP, SELECT);
		}
		assertEquals("English", GameCanvas.labels[0]);
	}

	@Test
	public void helpTurnsPagesAndScrollsToTheLastLine() throws Exception {
		final EggCanvas canvas = show(EggCanvas.HELP, 0);
		// The page clamps at 1, so the second RIGHT adds nothing.
		press(RIGHT, RIGHT);
		assertEquals(1, canvas.page);
		for (int count = 0; count < 60; count++) {
			press(DOWN);
		}
		paint();
		// The last line shows, and one line more would not fit.
		final int lines = GameCanvas.pageTexts[1].length - canvas.line;
		final int height = TextRenderer.lineHeight(2);
		// lastLine leaves 144 / h lines in view; with h = 14 that is 10 lines, and 8 + 140 = 148
		// fits below 153 while 8 + 154 = 162 does not.
		assertTrue(8 + lines * height < 153);
		assertTrue(8 + (lines + 1) * height >= 153);
		press(LEFT);
		assertEquals(0, canvas.page);
		assertEquals(0, canvas.line);
		// Page 1 shows the ten icons, each beside its sprite.
		int sprite = 24;
		for (int line = 0; line < GameCanvas.pageIndices[1].length; line++) {
			if (GameCanvas.pageIndices[1][line] != 0) {
				assertEquals(sprite++, GameCanvas.pageIndices[1][line]);
			}
		}
		assertEquals(34, sprite);
	}

	@Test
	public void aboutEndsWithTheVersion() throws Exception {
		final EggCanvas canvas = show(EggCanvas.ABOUT, 0);
		press(DOWN);
		assertEquals(0, canvas.line);
		paint();
		final String[] lines = GameCanvas.menuItems;
		assertEquals("Version: 1.0.0", lines[lines.length - 1]);
		assertEquals("Egg", lines[0]);
		press(RIGHT_SOFT);
		assertEquals(EggCanvas.MAIN, canvas.screen);
	}

	@Test
	public void charactersOpenTheirPages() throws Exception {
		final EggCanvas canvas = show(EggCanvas.MAIN, 1);
		// Faces step 2 on RIGHT and 1 on DOWN: 0, then 2, then 3.
		press(SELECT, RIGHT, DOWN);
		assertEquals(3, canvas.item);
		press(RIGHT, RIGHT, RIGHT, RIGHT);
		// 3 + 4 * 2 = 11 clamps to the last face, 10; ten UPs then reach 0.
		assertEquals(10, canvas.item);
		paint();
		press(UP, UP, UP, UP, UP, UP, UP, UP, UP, UP, SELECT);
		assertEquals(EggCanvas.FACE_INFO, canvas.screen);
		press(RIGHT, RIGHT);
		assertEquals(1, canvas.page);
		paint();
		press(RIGHT_SOFT);
		assertEquals(EggCanvas.FACES, canvas.screen);
	}

	@Test
	public void memoriesShowStoredPetsTwoAPage() throws Exception {
		final EggCanvas canvas = show(EggCanvas.MAIN, 2);
		canvas.game.stats[1] = 0;
		// With no pets lastMemoryPage is max(0, -1 / 2) = 0, so RIGHT stays on page 0.
		press(SELECT, RIGHT);
		assertEquals(0, canvas.page);
		// The tip shows where the first face would be.
		assertEquals(0xF4F1E4, pixel(paint(), 30, 30));
		canvas.game.stats[1] = 3;
		canvas.game.stats[3 + 2 * 15] = 5;
		canvas.game.setText(3 + 2 * 15 + 3, "MOMO".toCharArray());
		// With three pets lastMemoryPage is (3 - 1) / 2 = 1.
		press(RIGHT, RIGHT);
		assertEquals(1, canvas.page);
		assertEquals(0x3A9D5D, pixel(paint(), 30, 30));
		// Clears the count again so later tests see no stored pets.
		canvas.game.stats[1] = 0;
	}

	@Test
	public void nameEntryStoresTheName() throws Exception {
		final EggCanvas canvas = show(EggCanvas.MAIN, 0);
		canvas.game.setText(230, new char[5]);
		press(SELECT);
		assertEquals(EggCanvas.NAME, canvas.screen);
		// The sixth 'A' is dropped because the name holds 5 characters.
		press(SELECT, SELECT, SELECT, SELECT, SELECT, SELECT);
		assertEquals("AAAAA", new String(canvas.nameChars));
		// Rows are nine wide: 0, 9, 18, then 27, the delete button.
		press(DOWN, DOWN, DOWN);
		assertEquals(27, canvas.selection);
		// Four deletes leave "A"; UP, UP reach 9 and RIGHT 10, which is 'K'.
		press(SELECT, SELECT, SELECT, SELECT, UP, UP, RIGHT, SELECT);
		assertEquals('K', canvas.nameChars[1]);
		// 10 + 9 = 19, then 28 clamps to 27, and LEFT gives 26, the button that stores the name.
		press(DOWN, DOWN, LEFT, SELECT);
		assertEquals("AK", canvas.game.textAt(230));
		assertEquals(EggCanvas.EGG, canvas.screen);
	}

	@Test
	public void eggSlidesInThenOpensThePetView() throws Exception {
		final EggCanvas canvas = show(EggCanvas.MAIN, 0);
		canvas.game.setText(230, new char[5]);
		// The name is still empty, so this stores an empty name and shows the egg.
		press(SELECT, DOWN, DOWN, DOWN, LEFT, SELECT);
		assertEquals(EggCanvas.EGG, canvas.screen);
		assertTrue(canvas.inputLocked);
		press(SELECT);
		settle();
		// The slide steps by 8 from 0 and max clamps the step after -128 to exactly -130.
		assertEquals(-130, canvas.positions[19]);
		assertNotNull(canvas.game.board.image);
		assertSame(ImageCache.firstEgg, canvas.game.board.image);
		assertSame(ImageCache.firstEgg, GameCanvas.loadEggImage(0, 0));
		paint();
		press(SELECT);
		assertEquals(EggCanvas.PET, canvas.screen);
		assertEquals(2, canvas.game.mode);
	}

	@Test
	public void petViewOpensEveryIcon() throws Exception {
		final EggCanvas canvas = petView();
		// -1 is the pet view with no icon lit.
		assertEquals(-1, canvas.positions[21]);
		// The sickness sprite shows in the top right of the panel.
		canvas.game.stats[251] = 1;
		assertEquals(0x800000, pixel(paint(), 130, 70));
		canvas.game.stats[251] = 0;
		assertEquals(0xF4F1E4, pixel(paint(), 130, 70));
		// RIGHT gives (-1 + 1) % 9 = 0, '1' gives 1, LEFT 0, and LEFT at 0 wraps to 8.
		press(RIGHT, '1', LEFT, LEFT);
		assertEquals(8, canvas.positions[21]);
		press('2');
		assertEquals(EggCanvas.VIEW, canvas.screen);
		settle();
		assertEquals(-134, canvas.positions[19]);
		paint();
		press('3');
		assertEquals(EggCanvas.PET, canvas.screen);
		for (int icon = 0; icon < 8; icon++) {
			// After '3' icon 8 stays lit, so '1' wraps to 0 and each pass opens the next icon.
			press('1', SELECT);
			assertEquals(icon, canvas.positions[21]);
			paint();
			if (icon == 5) {
				// DOWN picks item 1 and SELECT starts the panel playing with a slide to -64.
				press(DOWN, SELECT);
				assertTrue(canvas.playing);
				settle();
				assertEquals(-64, canvas.positions[19]);
				paint();
			} else if (icon == 6) {
				press(RIGHT);
				assertEquals(1, canvas.item);
			}
			press(RIGHT_SOFT);
			assertEquals(EggCanvas.PET, canvas.screen);
		}
		press(RIGHT_SOFT);
		assertEquals(EggCanvas.PAUSE, canvas.screen);
	}

	@Test
	public void pauseMenuQuitSaves() throws Exception {
		final EggCanvas canvas = petView();
		press(RIGHT_SOFT, SELECT);
		assertEquals(EggCanvas.PET, canvas.screen);
		press(RIGHT_SOFT, DOWN, DOWN, SELECT);
		assertEquals(EggCanvas.CHOICE, canvas.screen);
		press(RIGHT_SOFT);
		assertEquals(EggCanvas.PAUSE, canvas.screen);
		// Back from the choice returns to the pause item that opened it, the music item.
		assertEquals(2, canvas.item);
		canvas.game.stats[233] = 7;
		press(DOWN, DOWN, SELECT);
		assertEquals(EggCanvas.MAIN, canvas.screen);
		final RecordStore store = RecordStore.openRecordStore("tamago.dat", false);
		final byte[] record = store.getRecord(1);
		store.closeRecordStore();
		assertEquals(4 * 279, record.length);
		// Stats are written high byte first, so stat 233's low byte sits at offset 4 * 233 + 3.
		assertEquals(7, record[4 * 233 + 3]);
	}

	@Test
	public void savedPetComesBackAfterARestart() throws Exception {
		EggCanvas canvas = petView();
		canvas.game.setText(230, "BO".toCharArray());
		canvas.positions[2] = 2;
		GameCanvas.musicOn = false;
		GameCanvas.soundOn = true;
		// Pause item 4 saves and returns to the main menu before restart.
		press(RIGHT_SOFT, DOWN, DOWN, DOWN, DOWN, SELECT);
		canvas = restart();
		assertEquals("BO", canvas.game.textAt(230));
		assertEquals(2, canvas.positions[2]);
		assertFalse(GameCanvas.musicOn);
		assertTrue(GameCanvas.soundOn);
		assertEquals(15716917, pixel(paint(), 0, 200));
	}

	@Test
	public void keysMapToGameCodes() throws Exception {
		// step does nothing on the loading screen, so the keys below change no screen.
		final EggCanvas canvas = show(EggCanvas.LOADING, 0);
		final int[] codes = { LEFT_SOFT, RIGHT_SOFT, UP, DOWN, LEFT, RIGHT, SELECT, '5' };
		final int[] mapped = { 3842, 3844, Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT,
				Canvas.FIRE, '5' };
		for (int index = 0; index < codes.length; index++) {
			press(codes[index]);
			assertEquals(mapped[index], canvas.positions[1]);
		}
		canvas.keyPressed('2');
		assertFalse(canvas.keyHeld[1]);
		canvas.keyReleased('2');
		// A number key sets its keyHeld entry on release, not on press.
		assertTrue(canvas.keyHeld[1]);
		canvas.inputLocked = true;
		canvas.keyPressed('3');
		assertTrue(canvas.keyHeld[2]);
		// While locked, '3' still marks itself held but positions[1] keeps the last code.
		assertEquals('2', canvas.positions[1]);
		// Unlocks again so the next test can take keys.
		canvas.inputLocked = false;
	}
}
