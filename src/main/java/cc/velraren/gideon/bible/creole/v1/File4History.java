package cc.velraren.gideon.bible.creole.v1;

import android.app.Activity;
import android.widget.Toast;

/**
 * Keeps BibleBooks.userChapters in the "save" directory as one line of 66 numbers separated by
 * ",".
 */
public class File4History {

	private static String fileName = "history.txt";

	/**
	 * With no file yet every book stays at 0.
	 */
	public static void readHistory(Activity activity){
		String str = FileAssets.readLine(activity, fileName);
		try{
			if(str != null && !str.trim().equals("")){
				// A broken number throws here; the books read before it keep their values.
				String strs [] = str.split(",");
				// Exactly userChapters.length numbers are read and any extra are ignored. A short
				// line throws on the missing index and goes to the toast, like a broken number.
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
		StringBuilder strb = new StringBuilder();
		for(int i=0; i<BibleBooks.userChapters.length; i++){
			// There is no separator before the first number, so splitting on "," gives back one
			// field per book. For example {2,0,...} is written as "2,0,...".
			if(i > 0){
				strb.append(",");
			}
			strb.append(BibleBooks.userChapters[i]);
		}
		FileAssets.writeLine(activity, fileName, strb.toString());
	}
}
