import java.io.DataInputStream;
import java.io.IOException;

/** Reads the game's resource formats. */
public class ResourceReader
{
	/** Reads a short count, then that many strings. */
	public static final String[] readStrings(DataInputStream input) throws IOException {
		final String[] strings = new String[input.readShort()];
		for (int count = 0; count < strings.length; count++) {
			strings[count] = input.readUTF();
		}
		return strings;
	}

	/** Reads a short count, then that many string lists. */
	public static final String[][] readStringTable(DataInputStream input) throws IOException {
		final String[][] table = new String[input.readShort()][];
		for (int count = 0; count < table.length; count++) {
			table[count] = readStrings(input);
		}
		return table;
	}

	/** Reads nested short arrays: a byte depth from 1 to 4, then the arrays,
	    each a short length followed by its elements. */
	public static final Object readObject(DataInputStream input) throws IOException {
		return readArray(input, input.readByte());
	}

	private static Object readArray(DataInputStream input, int depth) throws IOException {
		final int length = input.readShort();
		if (depth == 1) {
			final short[] values = new short[length];
			for (int count = 0; count < length; count++) {
				values[count] = input.readShort();
			}
			return values;
		}
		// The array type has to match the depth, so the callers' casts hold.
		final Object[] arrays = depth == 2 ? (Object[]) new short[length][]
				: depth == 3 ? (Object[]) new short[length][][] : new short[length][][][];
		for (int count = 0; count < length; count++) {
			arrays[count] = readArray(input, depth - 1);
		}
		return arrays;
	}

	/** Returns value limited to the range min to max. */
	public static final int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}
}
