/*
 * Shows reading progress as an activity. A header gives the share of all chapters recorded, and a
 * list shows each book's percentage. The Read button opens the selected book at its recorded
 * chapter in Main_Activity's browser and closes. Reset asks for confirmation, zeroes and saves
 * progress, and closes. Callbacks close the screen through the static instance.
 */
package cc.velraren.gideon.bible.creole.v1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class BibleHistory extends Activity{

	public static BibleHistory instance = null;
	
	public void onCreate(Bundle savedInstanceState) {
    	instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history);
        
        TextView textView = (TextView)findViewById(R.id.historyTextView);
        
        // The total comes out as 1189, the sum of all chapter counts.
        int total = 0;
        for(int chapter : BibleBooks.BIBLE_CHAPTERS){
        	total += chapter;
        }
        int current = 0;
        for(int chapter : BibleBooks.userChapters){
        	current += chapter;
        }
        // Floats avoid integer division, which would give 0 for any partial progress. With 600
        // chapters recorded, 600/1189*100 is 50.46, truncated to 50.
        float p1 = current;
        float p2 = total;
        int percentTotal = (int)((p1/p2)*100);
        
        textView.setText("History - " + percentTotal + "%"
        		+" (" + current + "/" + total + ")");
        
        final ListView listView = (ListView)findViewById(R.id.historyListView);
		ArrayList<String> stringList = new ArrayList<String>();
		for(int i=0; i<BibleBooks.BIBLE_BOOKS.length; i++){
			// Checked before the zero case, so a value at or above the count still shows 100%.
			if(BibleBooks.userChapters[i] >= BibleBooks.BIBLE_CHAPTERS[i])
				stringList.add(BibleBooks.BIBLE_BOOKS_GIDEON[i] + ": 100% (OK)");
			else if(BibleBooks.userChapters[i] <= 0)
				stringList.add(BibleBooks.BIBLE_BOOKS_GIDEON[i] + ": 0%");
			else{
				float nume = BibleBooks.userChapters[i];
				float denom = BibleBooks.BIBLE_CHAPTERS[i];
				// For a book of 4 chapters with 3 recorded, the line reads 75% followed by "(3)".
				int percent = (int)((nume/denom)*100);
				stringList.add(BibleBooks.BIBLE_BOOKS_GIDEON[i] + ": " + percent + "%"
						+" (" + BibleBooks.userChapters[i] + ")");
			}
		}
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.text4list, stringList);
		listView.setAdapter(arrayAdapter);
		// Single choice lets the Read button use getCheckedItemPosition; clearing choices means
		// Read does nothing until a row is tapped.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.clearChoices();
		
		Button buttonRead = (Button)findViewById(R.id.buttonRead);
		buttonRead.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				
				int id = listView.getCheckedItemPosition();
				if(id != ListView.INVALID_POSITION){
					
					// read chapter 
					String book = BibleBooks.BIBLE_BOOKS[id].split(" ")[0];
					String chapter = Integer.toString((BibleBooks.userChapters[id]));
					// An unread book opens at chapter 1 instead of a nonexistent chapter 0.
					if(chapter.equals("0"))
						chapter = "1";
					
					String url = "file:///android_asset/Bible/Gideon/Gideon-" + book + "-" + chapter + ".html";
		  			Main_Activity.browser.loadUrl(url);
		  			BibleHistory.instance.onBackPressed(); // go to previous page
				}
			}
		});
		
		Button buttonReset = (Button)findViewById(R.id.buttonReset);
		buttonReset.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {				
				createDialogForHistoryReset();				
			}
		});
		
		Button buttonCancel = (Button)findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {				
				BibleHistory.instance.onBackPressed(); // go to previous page
			}
		});
        
	}
	
	// Back key touched!!!
	public void onBackPressed() {
		// Back and every button here end this activity, returning to the screen below it.
		super.finish();
	}
	
	private void createDialogForHistoryReset(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Do you want to reset the history?");
		
		builder.setPositiveButton("Reset", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Progress is zeroed in memory and written out before closing, so the reset
				// survives a restart; Cancel only dismisses the dialog.
				for(int i=0; i<BibleBooks.userChapters.length; i++)
					BibleBooks.userChapters[i] = 0;
				File4History.writeHistory(Main_Activity.activity);
				BibleHistory.instance.onBackPressed(); // go to previous page
			}
		});
		
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
}
