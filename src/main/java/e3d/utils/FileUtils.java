package e3d.utils;

import java.io.File;
import java.util.regex.Pattern;

public class FileUtils
{
	/**
	 * Return the target File as a path relative to base. <br>
	 * E.g. target /a/b/c with base /a/1/2 will be ../../b/c
	 *
	 * @param target
	 * @param base
	 * @return
	 */
	public static File getRelativePath(File target, File base)
	{
		if(base == null)
			return target;

		String[] targets = target.getAbsolutePath().split(Pattern.quote(File.separator));
		String[] bases   = base.getAbsolutePath().split(Pattern.quote(File.separator));

		// common is used as the number of leading path parts the two share. Zero or less means
		// none are shared, so the target is returned unchanged.
		final int common = ArrayUtils.getFirstDifference(targets, bases);
		
		if(common <= 0)
		{
			return target;
		} 
		else
		{
			StringBuilder relative = new StringBuilder();
			String        separ    = "";
			
			// One ".." for each base part past the shared prefix. For /a/b/c against /a/1/2, the
			// split gives four parts each (the first empty), common is 2, and the result is
			// ../../b/c.
			for(int i=bases.length; i>common; i--)
			{
				relative.append(separ+"..");
				separ= File.separator;
			}
			for(int i=common; i<targets.length; i++)
			{
				relative.append(separ+targets[i]);
				separ=File.separator;
			}

			return new File(relative.toString());
		}
	}
}
