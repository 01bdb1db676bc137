/*
 * Checks the game's rules and error paths: how page items are laid out as lines, how text wraps,
 * how nested short arrays are decoded from a stream, how saves load from the "tamago.dat" record
 * store, and how page data is checked. Tests that replace static GameCanvas tables or the record
 * store hold the canvas lock while they do it, so shared state is not changed underneath other
 * code.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

/** The rules and error paths that the game rests on. */
public class RulesTest extends Phone
{
	@Test
	public void pageIndicesPutSpritesOnFirstLinesBetweenBlankLines() throws Exception {
		final EggCanvas canvas = canvas();
		// Page 0 is free text. Page 1 has twenty items that alternate between Icon and Text names.
		final String[][] pages = { { "Free text" }, new String[20] };
		for (int item = 0; item < 20; item++) {
			pages[1][item] = item % 2 == 0 ? "Icon" + item : "Text" + item;
		}
		// Item 2 gets a long name so that it wraps, which lets the test check continuation lines.
		pages[1][2] = "Icon2 has a name so long that it wraps onto a second line";
		final String[][] texts;
		final int[][] indices;
		synchronized (canvas) {
			// The static tables are built from the test pages and captured. The canvas then
			// reloads its own texts and pages, all while holding the canvas lock.
			GameCanvas.buildPageIndices(pages);
			texts = GameCanvas.pageTexts;
			indices = GameCanvas.pageIndices;
			canvas.loadTexts();
			canvas.loadPages();
		}
		assertArrayEquals(new String[] { "Free text" }, texts[0]);
		assertArrayEquals(new int[1], indices[0]);
		// The first item has no blank line before it.
		assertEquals("Icon0", texts[1][0]);
		assertEquals(24, indices[1][0]);
		assertEquals("", texts[1][1]);
		assertEquals("Text1", texts[1][2]);
		assertEquals(0, indices[1][2]);
		assertEquals("", texts[1][3]);
		assertTrue(texts[1][4].startsWith("Icon2"));
		assertEquals(25, indices[1][4]);
		assertEquals(0, indices[1][5]);
		assertTrue(texts[1][6].length() > 0);
		assertEquals("", texts[1][7]);
		// Every text line has exactly one index entry.
		assertEquals(indices[1].length, texts[1].length);
	}

	@Test
	public void wrapLinesFitsWordsToTheWidth() throws Exception {
		canvas();
		final String text = "one two three four five six\nnext Supercalifragilistic end";
		// The width is 50, and the same 2 is passed to stringWidth when the fit is checked.
		final String[] lines = TextRenderer.wrapLines(text, 50, 2);
		final StringBuffer joined = new StringBuffer();
		boolean next = false, alone = false;
		for (int index = 0; index < lines.length; index++) {
			// Only lines with a space are checked against the width. A single word wider than the
			// width, like "Supercalifragilistic", stays on a line of its own.
			if (lines[index].indexOf(' ') > 0) {
				assertTrue(TextRenderer.stringWidth(2, lines[index]) <= 50);
			}
			next |= lines[index].startsWith("next");
			alone |= lines[index].equals("Supercalifragilistic");
			joined.append(index > 0 ? " " : "").append(lines[index]);
		}
		assertTrue(next && alone);
		// Rejoining the lines with single spaces must give back the text with its newline as a
		// space, so no word is lost, split or merged.
		assertEquals(text.replace('\n', ' '), joined.toString());
		assertTrue(lines.length > 4);
	}

	@Test
	public void readObjectReadsNestedShortArrays() throws Exception {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream output = new DataOutputStream(bytes);
		//A depth-3 table {{{-2}, {7}}, {}}, then a depth-1 array {5, 6}.
		output.writeByte(3);
		// Each array starts with its length as a short and holds its children in order. The leaves
		// are shorts: 2 tables, the first with arrays {-2} and {7}, then an empty table.
		output.writeShort(2);
		output.writeShort(2);
		output.writeShort(1);
		output.writeShort(-2);
		output.writeShort(1);
		output.writeShort(7);
		output.writeShort(0);
		// A second object follows in the same stream, so the first read must consume exactly its
		// own bytes.
		output.writeByte(1);
		output.writeShort(2);
		output.writeShort(5);
		output.writeShort(6);
		final DataInputStream input = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		final short[][][] table = (short[][][]) ResourceReader.readObject(input);
		assertEquals(2, table.length);
		assertArrayEquals(new short[] { -2 }, table[0][0]);
		assertArrayEquals(new short[] { 7 }, table[0][1]);
		assertEquals(0, table[1].length);
		assertArrayEquals(new short[] { 5, 6 }, (short[]) ResourceReader.readObject(input));
	}

	/** Makes the game's record store hold the given records, deleting record
	    1 when asked. */
	private static void store(boolean deleteFirst, byte[][] records) throws Exception {
		// The store is removed first so the records added below start at id 1, and a missing store
		// is not an error.
		try {
			RecordStore.deleteRecordStore("tamago.dat");
		} catch (RecordStoreNotFoundException ex) {
		}
		final RecordStore store = RecordStore.openRecordStore("tamago.dat", true);
		for (int index = 0; index < records.length; index++) {
			store.addRecord(records[index], 0, records[index].length);
		}
		if (deleteFirst) {
			store.deleteRecord(1);
		}
		store.closeRecordStore();
	}

	private static boolean storeExists() throws Exception {
		try {
			RecordStore.openRecordStore("tamago.dat", false).closeRecordStore();
			return true;
		} catch (RecordStoreNotFoundException ex) {
			return false;
		}
	}

	@Test
	public void loadGameStartsFreshUnlessTheRecordIsWhole() throws Exception {
		final EggCanvas canvas = canvas();
		synchronized (canvas) {
			store(false, new byte[0][]);
			// The store is created and then deleted, so loadGame finds no store at all.
			RecordStore.deleteRecordStore("tamago.dat");
			// The 9 is a marker: a failed load must reset it to 0.
			canvas.game.stats[233] = 9;
			assertFalse(canvas.loadGame());
			assertEquals(0, canvas.game.stats[233]);

			store(false, new byte[0][]);
			assertFalse(canvas.loadGame());
			// A record that is too short fails to load but leaves the store in place.
			store(false, new byte[][] { { 1, 2, 3 } });
			canvas.game.stats[233] = 9;
			assertFalse(canvas.loadGame());
			assertEquals(0, canvas.game.stats[233]);
			assertTrue(storeExists());

			// A store whose record 1 can't be read is deleted.
			store(true, new byte[][] { { 1 }, { 2 } });
			assertFalse(canvas.loadGame());
			assertFalse(storeExists());

			// Saving and then loading must restore both the stats and the positions.
			canvas.positions[2] = 4;
			canvas.game.stats[233] = 9;
			canvas.saveGame();
			assertTrue(canvas.loadGame());
			assertEquals(9, canvas.game.stats[233]);
			assertEquals(4, canvas.positions[2]);
		}
	}

	@Test
	public void pageDataNeedsElevenRows() throws Exception {
		canvas();
		final String[][] titles = GameCanvas.pageTitles;
		try {
			GameCanvas.setPageData(new String[10][]);
			fail();
		} catch (IllegalArgumentException ex) {
		}
		// A rejected call must leave pageTitles as the same array.
		assertSame(titles, GameCanvas.pageTitles);
	}
}
