import java.io.DataInputStream;
import java.io.IOException;

/** Reads and keeps the list of names in "/sn". */
public class NameReader
{
	/** The names read last. */
	public static String[] names;

	public static final void read(DataInputStream input) throws IOException {
		names = ResourceReader.readStrings(input);
	}
}
