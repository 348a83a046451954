package cc.velraren.gideon.bible.creole.v1;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Keeps the URL of the page open at exit in the "save" directory, so the next start reopens it.
 */
public class FileAssets {

	private static String fileName = "level.txt";

	/**
	 * Returns the saved URL, or null when none was saved.
	 */
	public static String readLevel(Context context){
		return readLine(context, fileName);
	}

	public static void writeLevel(Context context, String url){
		writeLine(context, fileName, url);
	}

	/**
	 * Returns the first line of the named file in the "save" directory, or null when there is
	 * none. The file is read as UTF-8.
	 */
	static String readLine(Context context, String name){
		// getDir makes the app-private "save" directory when it is missing, so a first run still
		// finds a parent directory.
		File file = new File(context.getDir("save", Context.MODE_PRIVATE), name);
		String line = null;
		FileInputStream fis = null;
		try {
			if(file.exists()){
				fis = new FileInputStream(file);
				BufferedReader br = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
				// Only the first line comes back. Text written after a line break is lost when it
				// is read.
				line = br.readLine();
				fis.close();
			}
		} catch (IOException e) {
			if(fis != null){
				try {
					fis.close();
				} catch (IOException ee) {
				}
			}
		}
		return line;
	}

	/**
	 * Replaces the named file in the "save" directory with the given line, in UTF-8.
	 */
	static void writeLine(Context context, String name, String line){
		FileOutputStream fos = null;
		try {
			// Passing false truncates the file, so it holds only this line and none of the earlier
			// content.
			fos = new FileOutputStream(new File(context.getDir("save", Context.MODE_PRIVATE), name), false);
			OutputStreamWriter writer = new OutputStreamWriter(fos, "UTF-8");
			// No line break is written, so readLine returns the whole text.
			writer.write(line);
			writer.flush();
			fos.close();
		} catch (IOException e) {
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e1) {
				}
			}
		}
	}
}
