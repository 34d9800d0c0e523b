package net.lanrelor.pmlib.fs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * @desc This class provides functionalities to manage files and JSON files
 */
public class FileUtils {
	/**
	 * @desc Function to join a directory and a file name
	 * @param path - the directory
	 * @param filename - the file name
	 * @return the combined path
	 */
	public static String combinePath(String path, String filename)
	{
		return new File(path, filename).getPath();
	}

	/**
	 * @desc Function to parse a JSON object
	 * @param json - the JSON text
	 * @return the JSONObject, or null when the text is not a JSON object
	 */
	public static JSONObject parseJSON(String json)
	{
		try {
			Object obj = new JSONParser().parse(json);
			return obj instanceof JSONObject ? (JSONObject) obj : null;
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * @desc Function to read the JSON file path/name.json
	 * @return the JSONObject, or null when the file is missing or not JSON
	 */
	public static JSONObject loadJSONFile(String path, String name)
	{
		try {
			return parseJSON(new String(Files.readAllBytes(new File(path, name + ".json").toPath()), StandardCharsets.UTF_8));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * @desc Function to write a JSONObject in the file path/name.json
	 */
	public static void saveJSONFile(JSONObject json, String path, String name)
	{
		try {
			Files.write(new File(path, name + ".json").toPath(), json.toJSONString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @desc Function to delete a file or a directory with all its content
	 */
	public static void deleteRecursive(File file) throws FileNotFoundException
	{
		if (!file.exists())
			throw new FileNotFoundException(file.getPath());

		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteRecursive(child);

		file.delete();
	}

	/**
	 * @desc Function to check if a file exists
	 */
	public static boolean fileExists(String path)
	{
		return new File(path).exists();
	}
}
