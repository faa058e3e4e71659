package e3d.typewriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a small font ZIP as E3DFont reads it: top-level char_&lt;hex&gt;.des entries with one
 * "x y z" point a line and a blank line between strokes. It holds 'H' and 'I', each 40 units high.
 */
public class FontZip
{
	public static File write() throws IOException
	{
		File zip = File.createTempFile("font", ".zip");
		zip.deleteOnExit();
		try(ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
		{
			put(out, 'H', "0 0 0\n0 40 0\n\n20 0 0\n20 40 0\n\n0 20 0\n20 20 0\n");
			put(out, 'I', "0 0 0\n0 40 0\n");
		}
		return zip;
	}

	private static void put(ZipOutputStream out, char c, String strokes) throws IOException
	{
		out.putNextEntry(new ZipEntry("char_" + Integer.toHexString(c) + ".des"));
		out.write(strokes.getBytes("US-ASCII"));
		out.closeEntry();
	}
}
