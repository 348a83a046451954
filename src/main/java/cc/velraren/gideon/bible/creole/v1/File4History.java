package cc.velraren.gideon.bible.creole.v1;

import android.app.Activity;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Keeps BibleBooks.userChapters in the "save" directory as one UTF-8 line of 66 numbers separated
 * by ",".
 */
public class File4History {

	private static String fileName = "history.txt";

	public static void readHistory(Activity activity){

		String str = null;

		File historyFile = new File(activity.getDir("save", 0), fileName);
		FileInputStream fis = null;
		try {
			// create new; every book stays at 0
			if(!historyFile.exists()){
				historyFile.createNewFile();
			}
			// read
			fis = new FileInputStream(historyFile);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
			str = br.readLine();
			fis.close();
		} catch (IOException e) {
			if(fis != null){
				try {
					fis.close();
				} catch (IOException ee) {
				}
			}
		}
		try{
			if(str != null && !str.trim().equals("")){
				// A broken number throws here; the books read before it keep their values.
				String strs [] = str.split(",");
				for(int i=0; i<BibleBooks.userChapters.length; i++){
					BibleBooks.userChapters[i] = Integer.valueOf(strs[i].trim());
				}
			}
		}
		catch(Exception e){
			Toast.makeText(activity.getApplicationContext(), "Sorry, error in the history file. Please, Clear data.",
					Toast.LENGTH_LONG).show();
		}
	}

	public static void writeHistory(Activity activity){

		FileOutputStream fos = null;

		try {
			StringBuilder strb = new StringBuilder();
			for(int i=0; i<BibleBooks.userChapters.length; i++){
				if(i > 0){
					strb.append(",");
				}
				strb.append(BibleBooks.userChapters[i]);
			}

			// write; the file is replaced as a whole
			File historyFile = new File(activity.getDir("save", 0), fileName);
			fos = new FileOutputStream(historyFile, false);
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));
			bw.write(strb.toString());
			bw.flush();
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
