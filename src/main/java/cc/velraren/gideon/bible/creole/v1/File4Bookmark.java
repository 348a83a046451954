/*
 * Saves bookmarks as one UTF-8 line, "@name#url" repeated, in the app-private "save" directory.
 * readBookmarks appends parsed entries to the caller's list without clearing it, creating an empty
 * file when none exists. writeBookmarks replaces the file with the whole list. Both must build the
 * same path and use matching escapes.
 */
package cc.velraren.gideon.bible.creole.v1;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class File4Bookmark {

	private static String fileName = "bookmarks.txt";
	
	public static void readBookmarks(Activity activity, ArrayList<Bookmark> bookmarks){
		
		String str = null;
		
		// get path of "bookmark" file
		File bookmarkFileDir = activity.getDir("save", Context.MODE_PRIVATE);	// get Directory
		String filePath = bookmarkFileDir.getAbsolutePath();
		// The writer builds this path identically; changing the join in one method alone would
		// split reads and writes across two files.
		File bookmarkFile = new File(filePath + File.pathSeparator + fileName);
		FileInputStream fis = null;
		try {
			// create new
			if(!bookmarkFile.exists()){
				bookmarkFile.createNewFile();
			}
			// read
			fis = new FileInputStream(bookmarkFile);
			InputStreamReader inputReader = new InputStreamReader(fis, "UTF-8");
			BufferedReader br = new BufferedReader(inputReader);
			// Only the first line is read; the writer emits no line breaks, so the whole list is
			// on it.
			str = br.readLine();
			fis.close();
		} catch (IOException e) {
			// Any read failure leaves str null, so nothing is added.
			if(fis != null){
				try {
					fis.close();
				} catch (IOException ee) {
				}
			}
		}
		try{
			if(str != null && !str.trim().equals("")){
				// Format is "@name#url" per bookmark; writeBookmarks escapes "%", "@" and "#" in
				// names and URLs as "%25", "%40" and "%23".
				String strs [] = str.split("@");
				for(int i=0; i<strs.length; i++){
					if(!strs[i].trim().equals("")){
						// The -1 limit keeps a trailing empty field, so "@Home#" yields URL "". A
						// piece without "#" throws, and entries parsed before it stay in the list.
						String datas [] = strs[i].split("#", -1);
						Bookmark bookmark = new Bookmark();
						// Unescaping "%25" last keeps escapes intact: a stored "%2540" becomes
						// "%40", not "@".
						bookmark.pageName = datas[0].replace("%40", "@").replace("%23", "#").replace("%25", "%");
						bookmark.pageURL = datas[1].replace("%40", "@").replace("%23", "#").replace("%25", "%");
						bookmarks.add(bookmark);
					}
				}
			}
		}
		catch(Exception e){
			Toast.makeText(activity.getApplicationContext(), "Sorry, error in the bookmark file. Please, Clear data.", 
	       			 Toast.LENGTH_LONG).show();	
		}
	}
	
	public static void writeBookmarks(Activity activity, ArrayList<Bookmark> bookmarks){
		
		FileOutputStream fos = null;
		
		try {
			
			// Writes the same "@name#url" layout readBookmarks parses, with a leading "@" that
			// makes the first split piece empty. "%", "@" and "#" in a name or URL are escaped.
			StringBuilder strb = new StringBuilder(); 
			for(Bookmark bookmark : bookmarks){
				strb.append("@");
				// "%" is escaped first so the percent signs added by the later escapes are not
				// escaped again.
				strb.append(bookmark.pageName.replace("%", "%25").replace("@", "%40").replace("#", "%23"));
				strb.append("#");
				strb.append(bookmark.pageURL.replace("%", "%25").replace("@", "%40").replace("#", "%23"));
			}
			String str = strb.toString();
			
			// get path of "bookmark" file
			File bookmarkFileDir = activity.getDir("save", Context.MODE_PRIVATE);	// get Directory
			String filePath = bookmarkFileDir.getAbsolutePath();
			File bookmarkFile = new File(filePath + File.pathSeparator + fileName);
			
			// The old file is removed before writing, so the result holds only this list.
			if(bookmarkFile.exists()){
				bookmarkFile.delete();				
			}
			bookmarkFile.createNewFile();
			
			// write
			fos = new FileOutputStream(bookmarkFile, false);
			OutputStreamWriter writer = new OutputStreamWriter(fos, "UTF-8");
			BufferedWriter bw = new BufferedWriter(writer);
			bw.write(str);
			bw.flush();
			fos.close();
		        
		} catch (IOException e) {
			// Write failures are not reported to the caller.
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e1) {
				}
			}
		}
	}
	
}
