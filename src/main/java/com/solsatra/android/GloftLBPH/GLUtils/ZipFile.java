/*
 * Unpacks the zip archive at path z into the target directory, one entry at a time, through a 1 KB
 * buffer. It creates directories as needed and skips entries that resolve outside target. It
 * returns true only if the whole archive is read without an exception.
 */
package com.solsatra.android.GloftLBPH.GLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipFile
{
	public static boolean extract(String z, String target)
	{
		// Any exception ends extraction and returns false, leaving files written so far in place.
		ZipInputStream zis = null;
		FileOutputStream fos = null;
		try
		{

			byte[] buffer = new byte[1024];

			zis = new ZipInputStream(new FileInputStream(z));

			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null)
			{

				String filename = entry.getName();
				File file = new File(filename);
				String path = target + "/"
						+ filename;
				// skip entries that would be written outside the target folder
				if (!new File(path).getCanonicalPath().startsWith(
						new File(target).getCanonicalPath() + File.separator))
				{
					// With target /d, the entry ../e/f resolves to /e/f and fails the prefix
					// check; the appended separator also rejects a sibling such as /dx.
					zis.closeEntry();
					continue;
				}
				File outFile = new File(path);
				if (entry.isDirectory())
				{
					outFile.mkdirs();
					zis.closeEntry();
					continue;
				}
				// Archives may list files without separate directory entries, so parents are
				// created here.
				if (outFile.getParentFile() != null)
					outFile.getParentFile().mkdirs();
				fos = new FileOutputStream(outFile);

				int len;
				// A return of -1 means the end of the current entry, not of the archive.
				while ((len = zis.read(buffer, 0, 1024)) > -1)
				{
					fos.write(buffer, 0, len);
				}

				// close this ZipEntry
				fos.close();
				// Nulled so the finally block does not close it again; if a write fails first,
				// finally closes the open stream.
				fos = null;
				zis.closeEntry();
			}

			zis.close();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			SUtils.closeQuietly(fos);
			SUtils.closeQuietly(zis);
		}
	}
}
