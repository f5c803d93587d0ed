/*
 * Thin wrappers over java.nio.file.Files that read, overwrite or append a whole file given its
 * path.
 */
package com.dallelor.janoslib.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class FileUtils
{
	public static byte[] readAllBytes(String path) throws IOException
	{
		return Files.readAllBytes(Paths.get(path));
	}

	public static void writeAllBytes(String path, byte[] bytes) throws IOException
	{
		// With no options given, an existing file is cut back to empty first and a missing one is
		// created.
		Files.write(Paths.get(path), bytes);
	}

	public static void appendAllBytes(String path, byte[] bytes) throws IOException
	{
		// Creates the file when it is missing, and otherwise adds the bytes to its end.
		Files.write(Paths.get(path), bytes, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}
}
