/*
 * Shows a search screen with three text fields, and lists the verses loaded by
 * Search.readBibleVerses that contain every non-empty entry, ignoring case. The static results
 * list is shared with Search, which fills it with header rows. The list view's adapter wraps that
 * same list, and each search clears and refills it before a new adapter is set. Tapping a verse
 * row builds the page address for that verse's chapter, loads it in the main browser, dismisses
 * the main dialog and closes this screen.
 */
package cc.velraren.gideon.bible.creole.v1;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

public class Search_Activity extends Activity {

	private ListView listView = null;

	private EditText editText1 = null;
	private EditText editText2 = null;
	private EditText editText3 = null;
	
	/**
	 * Shared with Search, which clears it and adds header rows; every adapter here is built on
	 * this list.
	 */
	public static ArrayList<String> results = new ArrayList<String>();
	
	/**
	 * Set in onCreate and used as the adapter context inside the click handler, where this would
	 * refer to the listener.
	 */
	public static Search_Activity instance = null;
	private ImageView imageSearch2 = null;

	@Override
	public void onConfigurationChanged(Configuration _newConfig) {
		super.onConfigurationChanged(_newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		instance = this;
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.search);

		listView =  (ListView) findViewById(R.id.searchView);

		// Until a search runs, this adapter shows whatever rows Search left in results.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.text4search, results);
		listView.setAdapter(adapter);

		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		listView.clearChoices();
		listView.setSelected(false);

	    editText1 = (EditText) findViewById(R.id.editText1);
	    editText1.setOnKeyListener(onKeyEvent);
	    editText2 = (EditText) findViewById(R.id.editText2);
	    editText2.setOnKeyListener(onKeyEvent);
	    editText3 = (EditText) findViewById(R.id.editText3);
	    editText3.setOnKeyListener(onKeyEvent);

	    imageSearch2 = (ImageView) findViewById(R.id.imageSearch2);
	    imageSearch2.setOnClickListener(new View.OnClickListener() {
				public synchronized void onClick(View _v) {

	    		// Disabled for the duration of the search and re-enabled once the result toast is
	    		// shown.
	    		imageSearch2.setClickable(false);

	    		search(Search.bibleVerses, (editText1.getText().toString()), (editText2.getText().toString()), (editText3.getText().toString()));

	    		// A new adapter over the refilled results list makes the view show the new rows.
	    		ArrayAdapter<String> adapter = new ArrayAdapter<String>(instance, R.layout.text4search, results);
	    		listView.setAdapter(adapter);
	    		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
	    		listView.clearChoices();
	    		listView.setSelected(false);

	    		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    				// For a row "1. John 3:16\nFor God", split(" ", 4) gives s[2] =
	    				// "3:16\nFor", because the newline is not a space, and the part before ':'
	    				// yields chapter 3. Header rows fail this parse and are ignored.
	    				String[] s = results.get(position).split(" ", 4);
	    				try {
	    					Integer.valueOf(s[2].split(":")[0]);
	    				}catch(Exception e) {
	    					return;
	    				}
	    				// Keeps the address up to its first '-' and appends the untranslated
	    				// bibleBook and the chapter, so "P-X-1.html" with book John and chapter 3
	    				// becomes "P-John-3.html".
	    				String[] p = Main_Activity.currentPageURL.split("-");
	    				String newUrl = p[0] + "-" + Search.bibleBook + "-" + s[2].split(":")[0] + ".html";
	    				Main_Activity.dialogCustomized.dismiss();
	    				Main_Activity.browser.loadUrl(newUrl);
	    				finish();
	    			}
	    		});

	    		// A count of zero or one both use the singular wording.
	    		if (results.size() > 1) {
	    			Toast.makeText(getApplicationContext(), results.size() + " results found.", Toast.LENGTH_LONG).show();
	    		}else{
	    			Toast.makeText(getApplicationContext(), results.size() + " result found.", Toast.LENGTH_LONG).show();
	    		}

	    		imageSearch2.setClickable(true);
	    	}
	    });

	    ImageView imageExit2 = (ImageView) findViewById(R.id.imageExit2);
	    imageExit2.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View _v) {
	    		finish();
	    	}
	    });
	}

	/**
	 * Consumes Enter key-down presses in the three fields so Enter never reaches the EditText;
	 * other keys pass through.
	 */
	private View.OnKeyListener onKeyEvent = new View.OnKeyListener() {
		@Override
		public boolean onKey(View _view, int _keyCode, KeyEvent _event) {
			if(_event.getAction() == KeyEvent.ACTION_DOWN && _keyCode == KeyEvent.KEYCODE_ENTER) {
				return true;
			}
			return false;
		}
	};

	@Override
	public void onBackPressed() {
		// Closes the screen, just as the exit button does.
		super.finish();
	}

	@Override
	public void onDestroy() {
		// A newer search screen may already have replaced instance.
		if (instance == this) instance = null;
		super.onDestroy();
	}

	@Override
	public void onResume() {

		if(listView != null) {
			// Installs the same row handler as the search button, so rows from the initial adapter
			// also get one; the listener is replaced on every resume.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String[] s = results.get(position).split(" ", 4);
					try {
						Integer.valueOf(s[2].split(":")[0]);
					}catch(Exception e) {
						return;
					}
					String[] p = Main_Activity.currentPageURL.split("-");
					String newUrl = p[0] + "-" + Search.bibleBook + "-" + s[2].split(":")[0] + ".html";
					Main_Activity.dialogCustomized.dismiss();
					Main_Activity.browser.loadUrl(newUrl);
					finish();
				}
			});
		}
		super.onResume();
	}

	/**
	 * Clears results, then adds every verse from arrayList that contains all the filled fields,
	 * numbering matches from 1. Fields and verses are upper-cased with the English locale before
	 * comparison, so matching ignores case, and a field of only spaces counts as empty. With all
	 * three fields empty no branch applies and results stays empty. Each of the seven branches
	 * handles one combination of filled fields and formats its matches identically.
	 */
	public void search(ArrayList<String> arrayList, String textS1, String textS2, String textS3) {

		results.clear();

		String txtS1 = textS1.toUpperCase(Locale.ENGLISH);
		String txtS2 = textS2.toUpperCase(Locale.ENGLISH);
		String txtS3 = textS3.toUpperCase(Locale.ENGLISH);

		int count = 1;

		if(txtS1 != null && !txtS1.trim().equalsIgnoreCase("") && (txtS2 == null || txtS2.trim().equalsIgnoreCase("")) && (txtS3 == null || txtS3.trim().equalsIgnoreCase(""))) {

			for(String st: arrayList) {
				String str = st.toUpperCase(Locale.ENGLISH);
				if(str.contains(txtS1)){
					// Splits the line into a book token, chapter:verse and the verse text; a line
					// with fewer than three parts is skipped without using up a number.
					String[] s = st.split(" ", 3);

					// For the Gideon version, the book token is replaced by the Gideon name at the
					// same BibleBooks index, using the first match only.
					if(Search.bibleVersion.equalsIgnoreCase("Gideon")) {
						for(int i=0;i<BibleBooks.BIBLE_BOOKS.length;i++) {
							if(s[0].equalsIgnoreCase(BibleBooks.BIBLE_BOOKS[i].split(" ")[0])) {
								s[0] = BibleBooks.BIBLE_BOOKS_GIDEON[i].split(" ")[0];
								break;
							}
						}
						if(s.length > 2){
							// For example, "John 3:16 For God so" becomes "1. John 3:16\nFor God
							// so"; count rises only when a row is added.
							results.add(count++ + ". " + s[0] + " " + s[1] + "\n" + s[2]);
						}
					} else {
						if(s.length > 2){
							results.add(count++ + ". " + s[0] + " " + s[1] + "\n" + s[2]);
						}
					}
				}
			}
		} else if(txtS1 != null && !txtS1.trim().equalsIgnoreCase("") && txtS2 != null && !txtS2.trim().equalsIgnoreCase("") && (txtS3 == null || txtS3.trim().equalsIgnoreCase(""))) {

			for(String st: arrayList) {
				String str = st.toUpperCase(Locale.ENGLISH);
				// Fields 1 and 2 filled with field 3 empty: both terms must appear.
				if(str.contains(txtS1) && str.contains(txtS2)){
					String[] s = st.split(" ", 3);

					if(Search.bibleVersion.equalsIgnoreCase("Gideon")) {
						for(int i=0;i<BibleBooks.BIBLE_BOOKS.length;i++) {
							if(s[0].equalsIgnoreCase(BibleBooks.BIBLE_BOOKS[i].split(" ")[0])) {
								s[0] = BibleBooks.BIBLE_BOOKS_GIDEON[i].split(" ")[0];
								break;
							}
						}
						if(s.length > 2){
							results.add(count++ + ". " + s[0] + " " + s[1] + "\n" + s[2]);
						}
					} else {
						if(s.length > 2){
							results.add(count++ + ". " + s[0] + " " + s[1] + "\n" + s[2]);
						}
					}
				}
			}
		} else if(txtS1 != null && !txtS1.trim().equalsIgnoreCase("") && txtS2 != null && !txtS2.trim().equalsIgnoreCase("") && txtS3 != null && !txtS3.trim().equalsIgnoreCase("")) {

			for(String st: arrayList) {
				String str = st.toUpperCase(Locale.ENGLISH);
				// All three fields filled: every term must appear.
				if(str.contains(txtS1) && str.contains(txtS2) && str.contains(txtS3)){
					String[] s = st.split(" ", 3);

					if(Search.bibleVersion.equalsIgnoreCase("Gideon")) {
						for(int i=0;i<BibleBooks.BIBLE_BOOKS.length;i++) {
							if(s[0].equalsIgnoreCase(BibleBooks.BIBLE_BOOKS[i].split(" ")[0])) {
								s[0] = BibleBooks.BIBLE_BOOKS_GIDEON[i].split(" ")[0];
								break;
							}
						}
						if(s.length > 2){
							results.add(count++ + ". " + s[0] + " " + s[1] + "\n" + s[2]);
						}
					} else {
						if(s.length > 2){
							results.add(count++ + ". " + s[0] + " " + s[1] + "\n" + s[2]);
						}
					}
				}
			}
		} else if(txtS1 != null && !txtS1.trim().equalsIgnoreCase("") && (txtS2 == null || txtS2.trim().equalsIgnoreCase("")) && txtS3 != null && !txtS3.trim().equalsIgnoreCase("")) {

			for(String st: arrayList) {
				String str = st.toUpperCase(Locale.ENGLISH);
				// Fields 1 and 3 filled with field 2 empty.
				if(str.contains(txtS1) && str.contains(txtS3)){
					String[] s = st.split(" ", 3);

					if(Search.bibleVersion.equalsIgnoreCase("Gideon")) {
						for(int i=0;i<BibleBooks.BIBLE_BOOKS.length;i++) {
							if(s[0].equalsIgnoreCase(BibleBooks.BIBLE_BOOKS[i].split(" ")[0])) {
								s[0] = BibleBooks.BIBLE_BOOKS_GIDEON[i].split(" ")[0];
								break;
							}
						}
						if(s.length > 2){
							results.add(count++ + ". " + s[0] + " " + s[1] + "\n" + s[2]);
						}
					} else {
						if(s.length > 2){
							results.add(count++ + ". " + s[0] + " " + s[1] + "\n" + s[2]);
						}
					}
				}
			}
		} else if((txtS1 == null || txtS1.trim().equalsIgnoreCase("")) && txtS2 != null && !txtS2.trim().equalsIgnoreCase("") && (txtS3 == null || txtS3.trim().equalsIgnoreCase(""))) {

			for(String st: arrayList) {
				String str = st.toUpperCase(Locale.ENGLISH);

				// Only field 2 filled.
				if(str.contains(txtS2)){
					String[] s = st.split(" ", 3);

					if(Search.bibleVersion.equalsIgnoreCase("Gideon")) {
						for(int i=0;i<BibleBooks.BIBLE_BOOKS.length;i++) {
							if(s[0].equalsIgnoreCase(BibleBooks.BIBLE_BOOKS[i].split(" ")[0])) {
								s[0] = BibleBooks.BIBLE_BOOKS_GIDEON[i].split(" ")[0];
								break;
							}
						}
						if(s.length > 2){
							results.add(count++ + ". " + s[0] + " " + s[1] + "\n" + s[2]);
						}
					} else {
						if(s.length > 2){
							results.add(count++ + ". " + s[0] + " " + s[1] + "\n" + s[2]);
						}
					}
				}
			}
		} else if((txtS1 == null || txtS1.trim().equalsIgnoreCase("")) && (txtS2 == null || txtS2.trim().equalsIgnoreCase("")) && txtS3 != null && !txtS3.trim().equalsIgnoreCase("") ) {

			for(String st: arrayList) {
				String str = st.toUpperCase(Locale.ENGLISH);

				// Only field 3 filled.
				if(str.contains(txtS3)){
					String[] s = st.split(" ", 3);

					if(Search.bibleVersion.equalsIgnoreCase("Gideon")) {
						for(int i=0;i<BibleBooks.BIBLE_BOOKS.length;i++) {
							if(s[0].equalsIgnoreCase(BibleBooks.BIBLE_BOOKS[i].split(" ")[0])) {
								s[0] = BibleBooks.BIBLE_BOOKS_GIDEON[i].split(" ")[0];
								break;
							}
						}
						if(s.length > 2){
							results.add(count++ + ". " + s[0] + " " + s[1] + "\n" + s[2]);
						}
					} else {
						if(s.length > 2){
							results.add(count++ + ". " + s[0] + " " + s[1] + "\n" + s[2]);
						}
					}
				}
			}
		} else if((txtS1 == null || txtS1.trim().equalsIgnoreCase("")) && txtS2 != null	&& !txtS2.trim().equalsIgnoreCase("") && txtS3 != null && !txtS3.trim().equalsIgnoreCase("")) {

			for(String st: arrayList) {
				String str = st.toUpperCase(Locale.ENGLISH);

				// Fields 2 and 3 filled with field 1 empty: both terms must appear.
				if(str.contains(txtS2) && str.contains(txtS3)){
					String[] s = st.split(" ", 3);

					if(Search.bibleVersion.equalsIgnoreCase("Gideon")) {
						for(int i=0;i<BibleBooks.BIBLE_BOOKS.length;i++) {
							if(s[0].equalsIgnoreCase(BibleBooks.BIBLE_BOOKS[i].split(" ")[0])) {
								s[0] = BibleBooks.BIBLE_BOOKS_GIDEON[i].split(" ")[0];
								break;
							}
						}
						if(s.length > 2){
							results.add(count++ + ". " + s[0] + " " + s[1] + "\n" + s[2]);
						}
					} else {
						if(s.length > 2){
							results.add(count++ + ". " + s[0] + " " + s[1] + "\n" + s[2]);
						}
					}
				}
			}
		}
	}
}
