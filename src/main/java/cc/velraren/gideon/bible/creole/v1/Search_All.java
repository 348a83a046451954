/*
 * Lets the user pick one of two bundled Bible text assets, enter up to three terms and list the
 * lines that contain all of the non-empty terms, ignoring case, stopping at 1000 matches. Choosing
 * a version in the list sets bibleVersion, fileName and isSelected. The search image then blocks
 * further clicks through Main_Activity.ignoreClick and posts a delayed message to handler4file.
 * The handler runs search synchronously, rebinds the list to the shared results, reports the count
 * and unblocks clicking. Tapping a match builds a chapter page URL, loads it in
 * Main_Activity.browser and closes this screen.
 */
package cc.velraren.gideon.bible.creole.v1;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

public class Search_All extends Activity {

	/**
	 * Views are held in static fields and reassigned by each onCreate or setupSearch, so they
	 * refer to the most recently created screen.
	 */
	private static ListView listView = null;
	private static EditText editText1 = null;
	private static EditText editText2 = null;
	private static EditText editText3 = null;
	private static TextView searchTextView = null;
	private static ImageView imageSearch2 = null;
	/**
	 * Backing list used in two modes: setupSearch fills it with the two version descriptions, and
	 * search refills it with numbered matches of the form "N. Book ref", a newline, then the verse
	 * text.
	 */
	private ArrayList<String> results = new ArrayList<String>();
	private final String url4BibleFolderPrefix = "file:///android_asset/Bible/";
	private String bibleVersion = "";
	private String fileName = "";
	private ProgressBar progressBar4Search4All = null;
	/**
	 * Next number to prefix a match; reset to 1 at the start of each search.
	 */
	private int searchCount = 1;
	/**
	 * Set only by choosing a version and cleared by setupSearch; handler4file runs no search while
	 * it is false.
	 */
	private boolean isSelected = false;
	/**
	 * Set in onCreate and used by handler4file as the context of its adapter.
	 */
	public static Search_All instance;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);		
    }

    private void setupSearch() {
    	
		// Runs from both onCreate and onResume, so every return to this screen drops the previous
		// choice and results and shows the version list again.
		isSelected = false;

		searchTextView.setText("Select the Bible version to search.");
		results.clear();
		results.add("The Holy Bible in Creole, French Haitian Creole Version (Bib La) Sponsored by the Soci\u00e9t\u00e9 Biblique Ha\u00eftienne, Since 1985");
		results.add("The Holy Bible in Basic English, Published by Cambridge University, Translated by Prof. S. H. Hooke, University of London, BBE is composed of 1,000 words since 1949.");		
		
		listView = (ListView) findViewById(R.id.searchView4All);
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.text4search, results);
		listView.setAdapter(arrayAdapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		listView.clearChoices();
		listView.setSelected(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {	    
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	
		    	// Position 0 picks the Gideon asset and position 1 the BBE asset; bibleVersion
		    	// later selects the book-name mapping and the asset folder of the chapter URL.
		    	if (position == 0) {
		    		searchTextView.setText("Search in Native (Max.Results 1000)");
		    		bibleVersion = "Gideon";
		    		fileName = "bible.txt";
		    		isSelected = true;
		    	} else if (position == 1) {
		    		searchTextView.setText("Search in English (Max.Results 1000)");
		    		bibleVersion = "BBE";
		    		fileName = "bible-bbe.txt";
		    		isSelected = true;
		    	}
		    	
		    	progressBar4Search4All.setProgress(0);

		    }
		});
    	
    	
    }
    
    
	/**
	 * Created with no Looper argument, so it handles messages on the thread that built this
	 * Activity, where the whole file scan then runs.
	 */
	public Handler handler4file = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (isSelected) {
				
				search(editText1.getText().toString(), editText2.getText().toString(), editText3.getText().toString());

				searchTextView.setText("Search Results: " + results.size());
				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(instance, R.layout.text4search, results);
				listView.setAdapter(arrayAdapter);
				listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
				listView.clearChoices();
				listView.setSelected(false);				
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {	    
				    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				    	
				    	// Splitting "12. Book 3:16", a newline, then "For God..." at its first
				    	// three spaces gives [1] = "Book" and [2] = "3:16\nFor", whose part before
				    	// ':' is chapter 3; the verse number and text are not used.
				    	String[] url4Searched = results.get(position).split(" ", 4);
				    	try	{
				    		// Entries whose third token has no integer before ':' are ignored,
				    		// since Integer.valueOf throws for them.
				    		Integer.valueOf(url4Searched[2].split(":")[0]);
				    	} catch (Exception exNumber)
				    	{
				    		return;
				    	}
				    	
				    	// For Gideon the displayed book name is mapped back by matching index from
				    	// BIBLE_BOOKS_GIDEON to the BIBLE_BOOKS name used in asset file names; a
				    	// name with no match is kept as shown.
				    	if (bibleVersion.equalsIgnoreCase("Gideon"))
				    		for (int i = 0; i < BibleBooks.BIBLE_BOOKS.length; i++)
				    	    {
				    			if (url4Searched[1].equalsIgnoreCase(BibleBooks.BIBLE_BOOKS_GIDEON[i].split(" ")[0]))
				    			{
				    				url4Searched[1] = BibleBooks.BIBLE_BOOKS[i].split(" ")[0];
				    				break;
				    			}
				    			
				    	    }
				    	
				    	final String url4Prefix = url4BibleFolderPrefix + bibleVersion + "/" + bibleVersion + "-";
				    	final String newUrl = url4Prefix + url4Searched[1] + "-" + url4Searched[2].split(":")[0] + ".html";

						// Closes the dialog and shows the chapter in the main browser, then
						// finishes this screen.
						Main_Activity.bookmarkDialog.dismiss();

						Main_Activity.browser.loadUrl(newUrl);
						finish();

				    }
				});
				
				if (progressBar4Search4All.getProgress() < 100) {
					Toast.makeText(getApplicationContext(), "The first " + results.size() + " results found.", Toast.LENGTH_LONG).show();
				} else {
					if (results.size() > 1) Toast.makeText(getApplicationContext(), results.size() + " results found.", Toast.LENGTH_LONG).show();
					else Toast.makeText(getApplicationContext(), results.size() + " result found.", Toast.LENGTH_LONG).show();
				}				

				
			} else
				Toast.makeText(getApplicationContext(), "Bible version is not selected.", Toast.LENGTH_LONG).show();

			// Reset on both paths, selected or not, so the search image accepts clicks again;
			// leaving it set would ignore every later click.
			Main_Activity.ignoreClick = false;
			imageSearch2.setClickable(true);

		}
	};
	
    @Override
	public void onCreate(Bundle savedInstanceState)  {
    	// Stored before anything else so handler4file has a context for its adapter.
    	instance = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search4all);
		
		searchTextView = (TextView) findViewById(R.id.searchTextView);
		progressBar4Search4All = (ProgressBar) findViewById(R.id.progress4search4All);
		
		editText1 = (EditText) findViewById(R.id.editText4All1);
		editText1.setOnKeyListener(onKeyEvent);
		editText1.clearFocus();
		editText2 = (EditText) findViewById(R.id.editText4All2);
		editText2.setOnKeyListener(onKeyEvent);
		editText1.clearFocus();
		editText3 = (EditText) findViewById(R.id.editText4All3);
		editText3.setOnKeyListener(onKeyEvent);
		editText1.clearFocus();
		
		setupSearch();
		
		imageSearch2 = (ImageView) findViewById(R.id.imageSearch4All2);
		imageSearch2.setOnClickListener(new View.OnClickListener() {
			@Override
			public synchronized void onClick(View v){
				// The ignoreClick flag, shared with Main_Activity, stays true until handler4file
				// finishes, so repeated taps during a search start nothing.
				if (!Main_Activity.ignoreClick) {
					
					if (isSelected) Toast.makeText(getApplicationContext(), "Searching in progress... Please wait.", Toast.LENGTH_LONG).show();
					progressBar4Search4All.setProgress(0);
					Main_Activity.ignoreClick = true;
					imageSearch2.setClickable(false);

					// The 200 ms delay lets this click handler return, and the toast be queued,
					// before the blocking search begins.
					handler4file.sendEmptyMessageDelayed(0, 200);
					
				}
			}
		});
		
		ImageView imageExit2 = (ImageView) findViewById(R.id.imageExit4All2);
		imageExit2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
    }

    private View.OnKeyListener onKeyEvent = new View.OnKeyListener() {
    		@Override
    		public boolean onKey(View v, int keyCode, KeyEvent event) {
    			// Only the key-down of Enter is consumed, so the fields take no action on Enter;
    			// key-up and all other keys fall through to normal handling.
    			if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
    				
    				if (keyCode == KeyEvent.KEYCODE_ENTER) {
    					// consume the Enter key press
    					return true;
    				}
    			}
    			return false;
    		}
    };
		
	@Override
    public void onResume() {
		setupSearch();
    	super.onResume();    	
    }

    public void search(String text1, String text2, String text3) {
		// Empties the other screens' result lists as well as this one before scanning.
		Search.bibleVerses.clear();
		Search_Activity.results.clear();
		results.clear();
		progressBar4Search4All.setProgress(0);
		final AssetManager assetManager = getResources().getAssets();
		InputStream inputStream = null;

		try {
			if (fileName != null) {
			    // Divisor that turns the line count into progress; handler4file's toast choice
			    // depends on it.
			    final int divide = 310;
			    int count = 0;
			    

				// read bible
				inputStream = assetManager.open(fileName);
				BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
				InputStreamReader inputStreamReader = new InputStreamReader(bufferedInputStream, "UTF-8");
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String line = "";

				searchCount = 1;
				
				while ((line = bufferedReader.readLine()) != null) {
					progressBar4Search4All.setProgress(count / divide);
					count++;

					searchByText(line, text1, text2, text3);

					// Each line adds at most one match, so the size reaches exactly 1000 and the
					// scan stops there.
					if (results.size() == 1000) break;

				}
				
				// On an IOException the stream is closed in the catch instead, and the matches
				// gathered so far are kept.
				inputStream.close();

			}
		} catch (IOException ioException) {
			Log.d("Debug", "readBibleVerses4All() has error(" + ioException.getMessage() + ").");

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ignore) {
				}
			}
		}
	}

    private void searchByText(String line, String search1, String search2, String search3) {
		
    	// Terms and lines are upper-cased with the English locale so matching ignores case.
    	// Emptiness is tested on the trimmed term, but contains uses it untrimmed, so spaces typed
    	// around a term must appear in the line.
    	String text1 = search1.toUpperCase(Locale.ENGLISH);
    	String text2 = search2.toUpperCase(Locale.ENGLISH);
    	String text3 = search3.toUpperCase(Locale.ENGLISH);

    	// The branches below cover every pattern of empty and filled terms, and each requires all
    	// filled terms to occur in the line; this one handles the first term alone.
    	if (   (text1 != null && !text1.trim().equalsIgnoreCase(""))
			&& (text2 == null || text2.trim().equalsIgnoreCase(""))
			&& (text3 == null || text3.trim().equalsIgnoreCase(""))
			) {
			
			String upperLine = line.toUpperCase(Locale.ENGLISH);
			if (upperLine.contains(text1)) {
				// A line splits into book, reference and verse text at its first two spaces; a
				// line with fewer than three parts adds nothing.
				String[] newLines = line.split(" ", 3);
				// The if governs only the for loop: the Gideon book code is replaced by the name
				// at the same index of BIBLE_BOOKS_GIDEON, while the length check and add below
				// run for either version.
				if (bibleVersion.equalsIgnoreCase("Gideon")) 
					for (int i = 0; i < BibleBooks.BIBLE_BOOKS.length; i++)
		    	    {
		    			if (newLines[0].equalsIgnoreCase(BibleBooks.BIBLE_BOOKS[i].split(" ")[0])) {
		    				newLines[0] = BibleBooks.BIBLE_BOOKS_GIDEON[i].split(" ")[0];
		    				
		    				break;
		    			}
		    			
		    	    }
					if (newLines.length > 2) {
						// For example, match 5 becomes "5. Book 3:16", then a newline and the
						// verse text.
						results.add(searchCount + ". " + newLines[0] + " " + newLines[1] + "\n" + newLines[2]);
						searchCount++;
					}
					return;
			}
    	} else if (   (text1 != null && !text1.trim().equalsIgnoreCase(""))
    			   && (text2 != null && !text2.trim().equalsIgnoreCase(""))
    			   && (text3 == null || text3.trim().equalsIgnoreCase(""))
    			   ) {
    		
			String upperLine = line.toUpperCase(Locale.ENGLISH);
			if (upperLine.contains(text1) && upperLine.contains(text2)) {
				String[] newLines = line.split(" ", 3);
				if (bibleVersion.equalsIgnoreCase("Gideon")) 
					for (int i = 0; i < BibleBooks.BIBLE_BOOKS.length; i++)
		    	    {
		    			if (newLines[0].equalsIgnoreCase(BibleBooks.BIBLE_BOOKS[i].split(" ")[0])) {
		    				newLines[0] = BibleBooks.BIBLE_BOOKS_GIDEON[i].split(" ")[0];
		    				break;
		    			}
		    	    }
					if (newLines.length > 2) {
						results.add(searchCount + ". " + newLines[0] + " " + newLines[1] + "\n" + newLines[2]);
						searchCount++;
					}
					return;
			}
    	} else if (   (text1 != null && !text1.trim().equalsIgnoreCase(""))
 			   && (text2 != null && !text2.trim().equalsIgnoreCase(""))
 			   && (text3 != null && !text3.trim().equalsIgnoreCase(""))
 			   ) {

			String upperLine = line.toUpperCase(Locale.ENGLISH);
			if (upperLine.contains(text1) && upperLine.contains(text2) && upperLine.contains(text3)) {
				String[] newLines = line.split(" ", 3);
				if (bibleVersion.equalsIgnoreCase("Gideon")) 
					for (int i = 0; i < BibleBooks.BIBLE_BOOKS.length; i++)
		    	    {
		    			if (newLines[0].equalsIgnoreCase(BibleBooks.BIBLE_BOOKS[i].split(" ")[0])) {
		    				newLines[0] = BibleBooks.BIBLE_BOOKS_GIDEON[i].split(" ")[0];
		    				break;
		    			}
		    	    }
					if (newLines.length > 2) {
						results.add(searchCount + ". " + newLines[0] + " " + newLines[1] + "\n" + newLines[2]);
						searchCount++;
					}
					return;
			}
    	} else if (   (text1 != null && !text1.trim().equalsIgnoreCase(""))
    			   && (text2 == null || text2.trim().equalsIgnoreCase(""))
    			   && (text3 != null && !text3.trim().equalsIgnoreCase(""))) {
    		
   			String upperLine = line.toUpperCase(Locale.ENGLISH);
			if (upperLine.contains(text1) && upperLine.contains(text3)) {
				String[] newLines = line.split(" ", 3);
				if (bibleVersion.equalsIgnoreCase("Gideon")) 
					for (int i = 0; i < BibleBooks.BIBLE_BOOKS.length; i++)
		    	    {
		    			if (newLines[0].equalsIgnoreCase(BibleBooks.BIBLE_BOOKS[i].split(" ")[0])) {
		    				newLines[0] = BibleBooks.BIBLE_BOOKS_GIDEON[i].split(" ")[0];
		    				break;
		    			}
		    	    }
					if (newLines.length > 2) {
						results.add(searchCount + ". " + newLines[0] + " " + newLines[1] + "\n" + newLines[2]);
						searchCount++;
					}
					return;
			}
    	} else if (   (text1 != null && !text1.trim().equalsIgnoreCase("")) || (text2 == null || text2.trim().equalsIgnoreCase("")) || (text3 == null || text3.trim().equalsIgnoreCase(""))) {
    		// the first term is empty here: search by the third term alone or by the second term alone
    		if ((text1 != null && !text1.trim().equalsIgnoreCase("")) || (text2 == null || text2.trim().equalsIgnoreCase("")) || (text3 != null && !text3.trim().equalsIgnoreCase(""))) {
    			// Only the third term is filled here; when all three are empty this test fails and
    			// the line is skipped.
    			if ((text1 == null || text1.trim().equalsIgnoreCase("")) && (text2 == null || text2.trim().equalsIgnoreCase("")) && (text3 != null && !text3.trim().equalsIgnoreCase(""))) {
    				
					String upperLine = line.toUpperCase(Locale.ENGLISH);
		    		if (upperLine.contains(text3)) {
						String[] newLines = line.split(" ", 3);
						if (bibleVersion.equalsIgnoreCase("Gideon")) 
							for (int i = 0; i < BibleBooks.BIBLE_BOOKS.length; i++)
				    	    {
				    			if (newLines[0].equalsIgnoreCase(BibleBooks.BIBLE_BOOKS[i].split(" ")[0])) {
				    				newLines[0] = BibleBooks.BIBLE_BOOKS_GIDEON[i].split(" ")[0];
				    				break;
				    			}
				    	    }
							if (newLines.length > 2) {
								results.add(searchCount + ". " + newLines[0] + " " + newLines[1] + "\n" + newLines[2]);
								searchCount++;
							}
							return;
					}
    			}
    		} else {
    			
				// Reached when only the second term is filled.
				String upperLine = line.toUpperCase(Locale.ENGLISH);
	    		if (upperLine.contains(text2)) {
					String[] newLines = line.split(" ", 3);
					if (bibleVersion.equalsIgnoreCase("Gideon")) 
						for (int i = 0; i < BibleBooks.BIBLE_BOOKS.length; i++)
			    	    {
			    			if (newLines[0].equalsIgnoreCase(BibleBooks.BIBLE_BOOKS[i].split(" ")[0])) {
			    				newLines[0] = BibleBooks.BIBLE_BOOKS_GIDEON[i].split(" ")[0];
			    				break;
			    			}
			    	    }
						if (newLines.length > 2) {
							results.add(searchCount + ". " + newLines[0] + " " + newLines[1] + "\n" + newLines[2]);
							searchCount++;
						}
						return;
				}
    		}
    	} else {
    		
			// Remaining case: first term empty, second and third filled.
			String upperLine = line.toUpperCase(Locale.ENGLISH);
    		if (upperLine.contains(text2) && upperLine.contains(text3)) {
				String[] newLines = line.split(" ", 3);
				if (bibleVersion.equalsIgnoreCase("Gideon")) 
					for (int i = 0; i < BibleBooks.BIBLE_BOOKS.length; i++)
		    	    {
		    			if (newLines[0].equalsIgnoreCase(BibleBooks.BIBLE_BOOKS[i].split(" ")[0])) {
		    				newLines[0] = BibleBooks.BIBLE_BOOKS_GIDEON[i].split(" ")[0];
		    				break;
		    			}
		    	    }
					if (newLines.length > 2) {
						results.add(searchCount + ". " + newLines[0] + " " + newLines[1] + "\n" + newLines[2]);
						searchCount++;
					}
					return;
			}
    	}

	}

	@Override
	public void onBackPressed() {
		// Ends the screen directly, as the exit image does.
		super.finish();
	}

}
