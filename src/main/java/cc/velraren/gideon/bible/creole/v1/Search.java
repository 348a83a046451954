/*
 * Loads the verses of one book from a bundled UTF-8 text asset into the shared bibleVerses list,
 * and seeds Search_Activity.results with two header rows. Callers set bibleVersion and bibleBook
 * before calling readBibleVerses. The main screen's progress bar tracks the read and is always
 * left at 100.
 */
package cc.velraren.gideon.bible.creole.v1;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class Search {

	public static String bibleVersion = "";
	public static String bibleBook = "";
	public static ArrayList<String> bibleVerses = new ArrayList<String>();

	public static String prevBibleVersion = "";

	public static void readBibleVerses(Activity activity) {
	
		// Reloads only when the version changed, the cache is empty, or the cache's first line
		// belongs to another book.
		if(!bibleVersion.equals(prevBibleVersion) || bibleVerses.size() <= 0 || !bibleVerses.get(0).startsWith(bibleBook)) {
			
			bibleVerses.clear();
			Search_Activity.results.clear();
			
			String bible = null;
			String modifiedBook = bibleBook;
			
			// Swaps each book's first word for the Gideon word at the same index, giving the label
			// for the Gideon header.
			for(int i=0;i<BibleBooks.BIBLE_BOOKS.length;i++) {
				modifiedBook = modifiedBook.replace(BibleBooks.BIBLE_BOOKS[i].split(" ")[0], BibleBooks.BIBLE_BOOKS_GIDEON[i].split(" ")[0]);
			}

			if (bibleVersion.equalsIgnoreCase("Gideon")) {
				bible = "bible.txt";
				Search_Activity.results.add("Search in " + modifiedBook);
				Search_Activity.results.add("The Holy Bible in Creole, French Haitian Creole Version (Bib La) Sponsored by the Société Biblique Haïtienne, Since 1985");
			} else if (bibleVersion.equalsIgnoreCase("BBE")) {
				bible = "bible-bbe.txt";
				Search_Activity.results.add("Search in " + bibleBook );
				Search_Activity.results.add("The Holy Bible in Basic English, Published by Cambridge University, Translated by Prof. S. H. Hooke, University of London, BBE is composed of 1,000 words since 1949.");
			}
			
			AssetManager assetManager = activity.getResources().getAssets();
			InputStream inputStream = null;
			try {
				// An unknown version leaves bible null, so both lists stay cleared and nothing is
				// read.
				if(bible != null){
					inputStream =  assetManager.open(bible);
					BufferedInputStream bis = new BufferedInputStream(inputStream);
					BufferedReader dataIO = new BufferedReader(new InputStreamReader(bis, "UTF-8"));

					String line;
					int count = 0;

					while ((line = dataIO.readLine()) != null) {
						// Scale the line count to a 0-100 progress value
						((Main_Activity)Main_Activity.activity).progressBar4Search.setProgress(count++ / 310);
						// A prefix match on the book name selects that book's lines.
						if(line.startsWith(bibleBook)){
							bibleVerses.add(line);
						}
					}
					inputStream.close();
				}
			} catch (IOException e) {
				Log.d("Debug", "readBibleVerses() has error(" + e.getMessage() + ").");
				if (inputStream != null) {
					try {
						inputStream.close();
					}catch(IOException e1) {}
				}
			}
		}
		((Main_Activity)Main_Activity.activity).progressBar4Search.setProgress(100); // Maximum

		// Recorded even when the read failed, so the next call reloads only if the list is empty
		// or the book changed.
		prevBibleVersion = bibleVersion;
	}
}
