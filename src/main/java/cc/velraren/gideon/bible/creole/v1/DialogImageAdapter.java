/*
 * Backs the chapter grid: the constructor looks up the book's chapter count once, and the adapter
 * then reports that many cells, each labelled in getView on a reused or newly inflated
 * R.layout.category view.
 */
package cc.velraren.gideon.bible.creole.v1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Cells of the chapter grid: one per chapter of the book in pageName ("version book chapter"),
 * cell n showing chapter n + 1.
 */
public class DialogImageAdapter extends BaseAdapter {

	private Context context = null;
	private int chapterCount = 0;

	public DialogImageAdapter(Context context, String pageName){
		this.context = context;
		// Takes the second word, so "Gideon Genesis 1" gives "Genesis"; a name with fewer than two
		// words throws here.
		String book = pageName.split(" ")[1];
		for(int i=0; i<BibleBooks.BIBLE_BOOKS.length; i++){
			// Only the first word of each BIBLE_BOOKS entry is compared; with no match
			// chapterCount stays 0 and the grid is empty.
			if(BibleBooks.BIBLE_BOOKS[i].split(" ")[0].equals(book)){
				chapterCount = BibleBooks.BIBLE_CHAPTERS[i];
				break;
			}
		}
	}

	public int getCount(){
		return chapterCount;
	}

	public Object getItem(int position){
		return position + 1;
	}

	public long getItemId(int position){
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent){
		View cell = convertView;
		if(cell == null){
			cell = LayoutInflater.from(context).inflate(R.layout.category, parent, false);
		}
		((TextView)cell.findViewById(R.id.categoryText)).setText(Integer.toString(position + 1));
		return cell;
	}
}
