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
		File levelFile = new File(context.getDir("save", 0), fileName);
		if(!levelFile.exists()){
			return null;
		}
		String url = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(levelFile);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
			url = br.readLine();
			fis.close();
		} catch (IOException e) {
			if(fis != null){
				try {
					fis.close();
				} catch (IOException ee) {
				}
			}
		}
		return url;
	}

	public static void writeLevel(Context context, String url){
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(context.getDir("save", 0), fileName), false);
			OutputStreamWriter writer = new OutputStreamWriter(fos, "UTF-8");
			writer.write(url);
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
