/*
 * Runs a reader screen that shows bundled HTML Bible pages in a WebView and adds bookmarks,
 * history saving, audio playback and a random-verse panel around it. onCreate wires the views and
 * listeners, then loads the saved URL or the Gideon index page. MyWebViewClient.onPageFinished is
 * the only place that sets currentPageURL and currentPageName. The menus, dialogs and audio
 * buttons read those two fields to decide whether a chapter page is open and which book and
 * chapter it is. A static Handler polls AudioPlayer every 250 ms while audio plays and the
 * activity is resumed, and it writes the progress percentage onto the blue button.
 */
package cc.velraren.gideon.bible.creole.v1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.Iterator;
import java.util.Random;

public class Main_Activity extends Activity {
	/**
	 * The item IDs are also passed as the order argument of menu.add, so the SeeAlso items (11,
	 * 12) sort before "Save in History" (40). All items share group 0 so that removeGroup can
	 * clear them in one call.
	 */
	private static final int optionsMenuGroupID 					= 0;
	private static final int optionsMenuReservedID4SeeAlsoGideon	= 11;
	private static final int optionsMenuReservedID4SeeAlsoBBE		= 12;
	private static final int optionsMenuSaveID4History				= 40;
	/**
	 * Chapter pages live under the Gideon/ and BBE/ folders. Pages starting with the Bible4 or 60/
	 * prefix, and about:blank, count as non-chapter pages in every check below.
	 */
	public static final String url4GideonFolderPrefix 				= "file:///android_asset/Bible/Gideon/";
	public static final String url4BBEFolderPrefix 					= "file:///android_asset/Bible/BBE/";
	public static final String url4QuietTimeFilePrefix 				= "file:///android_asset/Bible/60/";
	public static final String url4BibleVersionFilePrefix 			= "file:///android_asset/Bible/Bible4";
	/**
	 * Sentinel page name kept in currentPageName whenever the page shown is not a chapter.
	 */
	private static final String urlNoBiblePageFile 					= "NoBibleChapterPage";
	
	/**
	 * Set to the newest instance in onCreate, before the bookmark and history readers receive it.
	 */
	public static Activity activity 								= null;
	
	public static Button    button4blue 							= null;
	public static Button    button4green 							= null;
	/**
	 * Targets for the SeeAlso items. prepareMyOptionsMenu fills them when the menu opens, and
	 * onOptionsItemSelected loads them.
	 */
	private static String   url4SeeAlsoGideon 						= "";
	private static String   url4SeeAlsoBBE 							= "";
	public  static WebView  browser 								= null;
	private static ProgressBar progressBar	 						= null;
	/**
	 * Filled from File4Bookmark in onCreate. After each add or remove in the bookmark dialog, the
	 * whole list is written back.
	 */
	private static ArrayList<Bookmark>  bookmarks 					= new ArrayList<Bookmark>();
	/**
	 * Holds three words taken from the chapter file name. For example, a file name
	 * "BBE-Gen-3.html" gives "BBE Gen 3". Word 0 is used as the version and word 1 as the book by
	 * the search action.
	 */
	private static String 	currentPageName							= urlNoBiblePageFile;
	public  static String   currentPageURL  						= "about:blank";
	public  static Dialog 	bookmarkDialog 							= null;
	/**
	 * Backs the bookmark dialog's ArrayAdapter. It is cleared and rebuilt each time
	 * createBookmarkDialog runs.
	 */
	private static ArrayList<String>  	itemsList 					= new ArrayList<String>();
	
	/**
	 * Lifecycle flags checked by handler. The polling loop reposts itself only while resumed and
	 * not paused.
	 */
	private static boolean isResumed								= true;
	private static boolean isPaused									= false;
	
	/**
	 * Each message refreshes the blue button once. While AudioPlayer.isPlaying is true and a
	 * player exists, it shows the percentage and reposts after 250 ms. When audio is not playing
	 * it shows "Play" and does not repost, which ends the loop. onResume and the green button
	 * restart it.
	 */
	public static Handler handler 									= new Handler(){
		public void handleMessage(Message msg){
			String timePercent = "";
			if(AudioPlayer.isPlaying){
				if(AudioPlayer.mediaPlayer != null){
					// The player position is shifted 750 ms ahead before computing the percentage.
					// For example, a position of 29,250 ms gives 30,000 ms.
					AudioPlayer.currentMilliseconds = AudioPlayer.mediaPlayer.getCurrentPosition() + 750;
					// If the total is zero or negative, timePercent stays empty and the button
					// shows blank text.
					if(AudioPlayer.totalMilliseconds > 0){
						// The cast truncates the value. With a total of 60,000 ms: 30,000 gives
						// 50%, while 59,500 + 750 = 60,250 gives 100.4, which becomes 100 and
						// falls to the "100%" branch.
						int percent = (int)(((float)AudioPlayer.currentMilliseconds)/AudioPlayer.totalMilliseconds * 100f);
						if(percent < 100){
							timePercent = percent + "%";
						}
						else{
							timePercent = "100%";
						}
					}
					button4blue.setText(timePercent);
					// Once onPause clears isResumed, the next tick does not repost.
					if(isResumed && (!isPaused)){
						handler.sendEmptyMessageDelayed(0, 250);
					}
				}
			}
			else{
				button4blue.setText("Play");
			}
		}
	};
	/**
	 * Set by a tap on the verse text and cleared by handler4file. It drops further taps during the
	 * 200 ms before the new verses appear.
	 */
	public static volatile boolean ignoreClick = false;
	/**
	 * Chapter dialog built by onCreateContextMenu. Its own listeners dismiss it.
	 */
	public static Dialog dialogCustomized = null;
	private LinearLayout layout4audio = null;
	/**
	 * Mirrors layout4audio's visibility. createBookmarkDialog reads it to choose the "Audio On" or
	 * "Audio Off" label and action.
	 */
	private boolean isAudioGone = true;
	public ProgressBar progressBar4Search = null;

	/**
	 * Both flags are computed in createBookmarkDialog and read later by that dialog's list click
	 * listener. Row 0 is the add/remove action only when isPossibleBookmark is true.
	 */
	private boolean isThereCurrentPage = false;
	private boolean isPossibleBookmark = false;
	/**
	 * Raw bookmark row titles, still carrying the (G)/(B) markers. They sit at the same positions
	 * as the dialog rows, so a clicked position can be mapped back to a stored page name.
	 */
	private ArrayList<String> arrayList = new ArrayList<String>();
	/**
	 * The only id createBookmarkDialog builds a dialog for.
	 */
	private final int ID_LIST_DIALOG = 1;

	/**
	 * Started on a new Thread for each page load or audio action. It shows the bar and steps it
	 * from 0 to 100 by 5 with 50 ms sleeps: 21 steps, about one second.
	 */
	private Runnable progressRun = new Runnable() {

		public void run() {
			progressBar.setVisibility(View.VISIBLE);

			for (int progress = 0; progress <= 100; progress += 5) {
				progressBar.setProgress(progress);
				SystemClock.sleep(50);
			}
		}
	};
	
	private LinearLayout todayLayout = null;
	private TextView todayTextView = null;
	
	/**
	 * Runs on the main thread 200 ms after a verse-text tap. It draws two new random verses and
	 * then re-enables tapping.
	 */
	public Handler handler4file = new Handler(){
	    public void handleMessage(Message msg){
	    	todayTextView.setText(getTodayBibleVerses());
	    	todayTextView.setClickable(true);
	    	ignoreClick = false;
	    }
	};
	
    @Override
    public void onResume(){
    	// The flags are set before the message is sent, so the handler's repost check passes and
    	// polling resumes.
    	isResumed = true;
    	isPaused  = false;
    	handler.sendEmptyMessage(0);
    	super.onResume();
    }

    @Override
    public void onPause(){
    	// Clearing isResumed makes the next handler tick skip its repost, which stops progress
    	// polling while the screen is hidden.
    	isResumed = false;
    	isPaused  = true;
    	super.onPause();
    }

	@Override
	public void finish(){
		// Instead of the normal activity finish, this ends the whole process with status 1. The
		// exit button calls it after saving the URL.
		System.exit(1);
	}
	
	/**
	 * Reads the bible.txt asset twice. The first pass counts newline bytes to get a line count.
	 * The second pass reads UTF-8 lines and keeps the two lines at random indices, each split into
	 * book, reference and text. It returns "text\nbook ref\n\ntext\nbook ref", copies that to the
	 * clipboard and shows a toast. On an IOException it returns whatever was collected, possibly
	 * two empty verses.
	 */
	private String getTodayBibleVerses(){
		String verse1 = "";
		String verse2 = "";
        AssetManager assetManager = getResources().getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open("bible.txt");
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            byte[] c = new byte[1024];
            int fileLineCount = 0;
            int readChars = 0;
            boolean empty = true;
            while((readChars = bufferedInputStream.read(c)) != -1){
                empty = false;
                for(int i = 0; i < readChars; i++){
                    if(c[i] == '\n'){
                        fileLineCount++;
                    }
                }
            }
            // The count is newlines plus one, so it is at least 1 and nextInt cannot throw. For
            // example, "a\nb\nc" has 2 newlines and gives 3. An empty file gives 0 + 1 = 1.
            // "a\nb\n" also gives 3, but readLine yields only 2 lines, so index 2 never matches
            // and that verse stays empty.
            fileLineCount = ((fileLineCount == 0) && (!empty)) ? 1 : fileLineCount + 1;
            inputStream.close();
            inputStream = assetManager.open("bible.txt");
            bufferedInputStream = new BufferedInputStream(inputStream);
            InputStreamReader inputStreamReader = new InputStreamReader(bufferedInputStream, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            Random random = new Random();
            // The two indices are drawn independently and may be equal. In that case only the
            // first branch matches, twoVerses stops at 1, the loop reads to the end, and verse2
            // stays empty.
            int selectedLine1 = random.nextInt(fileLineCount);
            int selectedLine2 = random.nextInt(fileLineCount);
            int lineCount = 0;
            int twoVerses = 0;
            String line = "";
            while((line = bufferedReader.readLine()) != null){
            	if(lineCount == selectedLine1){
                	// A limit of 3 splits only on the first two spaces, so the verse text keeps
                	// its inner spaces. A line with fewer than three parts leaves the verse empty
                	// but still counts toward twoVerses.
                	String[] lineSplit = line.split(" ", 3);
                	if(lineSplit.length >= 3){
	            		// BIBLE_BOOKS and BIBLE_BOOKS_GIDEON are matched by index. The first word
	            		// of a matching entry is swapped for the first word of the Gideon entry. A
	            		// name with no match is kept as it is.
	            		for(int i = 0; i < BibleBooks.BIBLE_BOOKS.length; i++){
	            			if(lineSplit[0].equalsIgnoreCase(BibleBooks.BIBLE_BOOKS[i].split(" ")[0])){
	            				lineSplit[0] = BibleBooks.BIBLE_BOOKS_GIDEON[i].split(" ")[0];
	            				break;
	            			}
	            		}
	            		verse1 = lineSplit[2] + "\n" + lineSplit[0] + " " + lineSplit[1];
                	}
            		// Stops reading as soon as both chosen lines have been seen.
            		if(++twoVerses >= 2){
            			break;
            		}
            	} 
            	else if(lineCount == selectedLine2){
            		// Same parsing as above, for the second chosen line.
            		String[] lineSplit = line.split(" ", 3);
                	if(lineSplit.length >= 3){
	            		for(int i = 0; i < BibleBooks.BIBLE_BOOKS.length; i++){
	            			if(lineSplit[0].equalsIgnoreCase(BibleBooks.BIBLE_BOOKS[i].split(" ")[0])){
	            				lineSplit[0] = BibleBooks.BIBLE_BOOKS_GIDEON[i].split(" ")[0];
	            				break;
	            			}
	            		}
	            		verse2 = lineSplit[2] + "\n" + lineSplit[0] + " " + lineSplit[1];
                	}
            		if(++twoVerses >= 2){
            			break;
            		}
            	}
            	lineCount++;
            }
                inputStream.close();
        } catch (IOException e) {
            Log.d("Debug", "getTodayBibleVerse() has error(" + e.getMessage() + ").");
            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e1) {
                }
            }
        }
        String todayBibleVerses = verse1 + "\n\n" + verse2;

        // Each call replaces the clipboard contents with the two verses, including when the user
        // taps the verse text again.
        ClipboardManager clipboardMgr = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        clipboardMgr.setText(todayBibleVerses);
        Toast.makeText(getApplicationContext(), "Bible verses are copied to clipboard.", Toast.LENGTH_SHORT).show();

        return todayBibleVerses;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity must be set first, because the bookmark and history readers just below receive
        // it.
        activity = this;
        File4Bookmark.readBookmarks(activity, bookmarks);
        File4History.readHistory(activity);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.main);
        Log.d("Debug", "setContentView() is called.");
        	// The verse panel starts hidden. Only the "Now" button in the bookmark dialog shows
        	// it, and every navigation image hides it again.
        	todayLayout = (LinearLayout)findViewById(R.id.todayLayout);
        	todayTextView = (TextView)findViewById(R.id.todayTextView);
        	todayTextView.setCursorVisible(false);
        	todayTextView.setFocusable(true);
        	todayTextView.setFocusableInTouchMode(true);
        	todayTextView.setVisibility(View.GONE);
        	todayLayout.setVisibility(View.GONE);
        	// The ignoreClick guard, together with disabling clicks, lets only one refresh through
        	// until handler4file runs.
        	todayTextView.setOnClickListener(
        		new View.OnClickListener(){
					public synchronized void onClick(View v) {
						if(!ignoreClick){
							ignoreClick = true;
							todayTextView.setClickable(false);
							handler4file.sendEmptyMessageDelayed(0, 200);
						}
					}
        		}
        	);
        progressBar = (ProgressBar) findViewById(R.id.progress);
		// Links, errors and page tracking go through MyWebViewClient. Page-finish events are what
		// update currentPageURL.
		browser = (WebView) findViewById(R.id.webView);
    	browser.setWebChromeClient(new FullscreenableChromeClient(activity));
		browser.setWebViewClient(new MyWebViewClient());
		browser.setHorizontalScrollBarEnabled(false);
		browser.setVerticalScrollBarEnabled(false);
		browser.getSettings().setPluginState(WebSettings.PluginState.ON);
		browser.getSettings().setPluginsEnabled(true);
		browser.getSettings().setJavaScriptEnabled(true);
		browser.getSettings().setSupportMultipleWindows(false);
		browser.setFocusable(true);
		browser.setFocusableInTouchMode(true);
        // On KitKat and later, the page uses a single-column layout and the app's own zoom buttons
        // without built-in zoom controls. Older versions keep built-in zoom controls and hide the
        // two zoom views below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
    		browser.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    		browser.getSettings().setLoadWithOverviewMode(true);
    		browser.getSettings().setUseWideViewPort(false);
		    browser.getSettings().setBuiltInZoomControls(false);
		    browser.getSettings().setSupportZoom(true);
			browser.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			browser.setScrollbarFadingEnabled(false);
			browser.setInitialScale(100);
        }
        else{
    	    browser.getSettings().setLoadWithOverviewMode(true);
    	    browser.getSettings().setUseWideViewPort(false);
    	    browser.getSettings().setBuiltInZoomControls(true);
    	    browser.getSettings().setSupportZoom(true);
    		browser.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    		browser.setScrollbarFadingEnabled(false);
    		browser.setInitialScale(100);
        }
		// A long press on the page opens onCreateContextMenu, which shows the chapter dialog
		// instead of a normal context menu.
		registerForContextMenu(browser);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
        	((TextView)findViewById(R.id.zoomIn)).setVisibility(View.GONE);
        	((TextView)findViewById(R.id.zoomOut)).setVisibility(View.GONE);
        }
        else{
    		TextView zoomIn = (TextView)findViewById(R.id.zoomIn);
    		zoomIn.setOnClickListener(
    			new View.OnClickListener() {
					public void onClick(View v){
			    		// getScale returns a factor, so it is multiplied by 100 to get a
			    		// percentage. For example, 1.5 gives 150, and zoom in passes 160.
			    		float scaleFloat = 100f * Main_Activity.browser.getScale();
			    		int currentScale = (int)(scaleFloat);
			    		Main_Activity.browser.setInitialScale(currentScale + 10);
					}
    			}
    		);
    		TextView zoomOut = (TextView)findViewById(R.id.zoomOut);
    		zoomOut.setOnClickListener(
    			new View.OnClickListener() {
					public void onClick(View v){
			    		// Zoom out uses a larger step. For example, 150 becomes 130.
			    		float scaleFloat = 100f * Main_Activity.browser.getScale();
			    		int currentScale = (int)(scaleFloat);
			    		Main_Activity.browser.setInitialScale(currentScale - 20);
					}
    			}
    		);
        }
		// Restores the URL saved by the exit button. A null or blank value falls back to the
		// Gideon index page.
		String savedUrl = FileAssets.readLevel(this);
		if((savedUrl == null) || savedUrl.trim().equals("")){
			savedUrl = url4BibleVersionFilePrefix + "Gideon" + ".html";
		}
		browser.loadUrl(savedUrl);
        ImageView imageGideon = (ImageView) findViewById(R.id.imageGideon);
        imageGideon.setOnClickListener
        (
            new View.OnClickListener() {
               public void onClick(View v){
               	todayTextView.setVisibility(View.GONE);
               	todayLayout.setVisibility(View.GONE);
               	browser.loadUrl(url4BibleVersionFilePrefix + "Gideon" + ".html");
               }
            }
        );
        ImageView imageBBE = (ImageView) findViewById(R.id.imageBBE);
        imageBBE.setOnClickListener
        (
            new View.OnClickListener() {
               public void onClick(View v){
              	todayTextView.setVisibility(View.GONE);
               	todayLayout.setVisibility(View.GONE);
               	browser.loadUrl(url4BibleVersionFilePrefix + "BBE" + ".html");
               }
            }
        );
        ImageView image60 = (ImageView) findViewById(R.id.image60);
        image60.setOnClickListener
        (
            new View.OnClickListener() {
               public void onClick(View v){
              	todayTextView.setVisibility(View.GONE);
               	todayLayout.setVisibility(View.GONE);
               	browser.loadUrl(url4QuietTimeFilePrefix + "60" + ".html");
               }
            }
        );
        ImageView image365 = (ImageView) findViewById(R.id.image365);
        image365.setOnClickListener
        (
            new View.OnClickListener() {
                public void onClick(View v){
              	todayTextView.setVisibility(View.GONE);
               	todayLayout.setVisibility(View.GONE);
               	browser.loadUrl(url4QuietTimeFilePrefix + "365" + ".html");
               }
            }
        );
        ImageView imageBookmark = (ImageView) findViewById(R.id.bookmark);
        imageBookmark.setOnClickListener
        (
            new View.OnClickListener() {
                public void onClick(View v){
                   	todayTextView.setVisibility(View.GONE);
                   	todayLayout.setVisibility(View.GONE);
                   	createBookmarkDialog(ID_LIST_DIALOG).show();
                }
            }
        );
        ImageView imageExit = (ImageView) findViewById(R.id.imageExit);
        imageExit.setOnClickListener
        (
            new View.OnClickListener() {
               public void onClick(View v){
				// The current URL is saved before finish, which ends the process, so the next
				// launch reopens this page.
				FileAssets.writeLevel(Main_Activity.this, browser.getUrl());
                Main_Activity.this.finish();
               }
            }
        );
	    // Volume keys adjust the music stream that the audio player uses.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
        button4blue = (Button)findViewById(R.id.buttonBlue);
        button4green = (Button)findViewById(R.id.buttonGreen);
      	button4blue.setOnClickListener
      	(
      		new View.OnClickListener() {
      	   	 	public void onClick(View v){
      				// Audio starts only on a chapter page and only while nothing is playing. Taps
      				// during playback do nothing here.
      				if(!AudioPlayer.isPlaying && !currentPageURL.equals("about:blank") 
      						&& !currentPageURL.startsWith(url4BibleVersionFilePrefix) 
      						&& !currentPageURL.startsWith(url4QuietTimeFilePrefix) ){
                  		new Thread(progressRun).start();
                  		// Strips the folder prefix and extension, then splits on hyphens. For
                  		// example, ".../BBE/BBE-Gen-3.html" gives "BBE-Gen-3", then
                  		// ["BBE","Gen","3"], so playAudio gets "Gen" and "3" from the "english"
                  		// folder.
                  		String[] tempPageNames = currentPageURL.replace(url4BBEFolderPrefix, "").replace(url4GideonFolderPrefix, "").split("\\.");
                  		tempPageNames = tempPageNames[0].split("-");
 						if(currentPageURL.startsWith(url4BBEFolderPrefix)){
 							AudioPlayer.setAudioFolderPath("english");
 						}
 						else if(currentPageURL.startsWith(url4GideonFolderPrefix)){
 							AudioPlayer.setAudioFolderPath("simple");
 						}
 						else{
 							// A chapter URL under neither folder gets a null folder path.
 							AudioPlayer.setAudioFolderPath(null);
 						}
 						AudioPlayer.playAudio(tempPageNames[1], tempPageNames[2]);
      				}
      	   	 	}
      		}
      	);
      	
        button4green.setOnClickListener
        (
            new View.OnClickListener() {
            	public void onClick(View v){
              		if(!currentPageURL.equals("about:blank") && !currentPageURL.startsWith(url4BibleVersionFilePrefix) 
      						&& !currentPageURL.startsWith(url4QuietTimeFilePrefix) ){
              			// The progress thread runs only on chapter pages, and only when the green
              			// button has a non-empty label.
              			if(!button4green.getText().equals("")){
                      		new Thread(progressRun).start();
              			}
              		}
                  	// Pausing clears isPlaying first, so the next handler tick shows "Play" and
                  	// stops polling. Resuming sets isPlaying before sending the message, so the
                  	// loop restarts.
                  	if(AudioPlayer.mediaPlayer.isPlaying()){
                  		AudioPlayer.isPlaying = false;
                  		AudioPlayer.mediaPlayer.pause();
                  	}
                  	else{
	              		// An empty green label blocks resuming.
	              		if(!button4green.getText().equals("")){
				  			AudioPlayer.isPlaying = true;
				  			AudioPlayer.mediaPlayer.start();
			                handler.sendEmptyMessage(0);
	              		}
                  	}
            	}
            }          
        );
		// The audio controls start hidden. button4 in the bookmark dialog toggles them.
		layout4audio = (LinearLayout) findViewById(R.id.layout4audio);
		layout4audio.setVisibility(View.GONE);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
        // On non-chapter pages a toast appears and nothing else is built.
        if(currentPageURL.equals("about:blank") || currentPageURL.startsWith(url4BibleVersionFilePrefix) 
				|| currentPageURL.startsWith(url4QuietTimeFilePrefix) ){
        	Toast.makeText(getApplicationContext(), "This menu is available only in the Bible book chapter reading page.", Toast.LENGTH_LONG).show();
        	return;
		}
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog, (ViewGroup) findViewById(R.id.layoutRoot));
        TextView textview = (TextView)layout.findViewById(R.id.dialogText);
        textview.setGravity(Gravity.LEFT);
		// "@" marks English pages so the book-name mapping is skipped, and it is then removed. For
		// example, "BBE Gen 3" gives " Gen 3" unchanged, while "Gideon Gen 3" has its book mapped
		// to the Gideon name.
		String title = currentPageName.replace("Gideon", "").replace("BBE", "@");
		if(!title.contains("@")){
			for(int i = 0; i < BibleBooks.BIBLE_BOOKS.length; i++){
				// This is a plain substring replace, applied to the whole title once for each book
				// index in order.
				title = title.replace(BibleBooks.BIBLE_BOOKS[i].split(" ")[0], BibleBooks.BIBLE_BOOKS_GIDEON[i].split(" ")[0]);
			}
		}
		title = title.replace("@", "");
        textview.setText(title);
        ((Main_Activity)activity).progressBar4Search = (ProgressBar) layout.findViewById(R.id.progress4search);
        GridView gridview = (GridView)layout.findViewById(R.id.gridView);
        gridview.setAdapter(new DialogImageAdapter(this, currentPageName));
        gridview.setOnItemClickListener(
                new GridView.OnItemClickListener(){
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id){
                    	// Rebuilds the URL with the tapped chapter number. This relies on the
                    	// asset prefixes containing no hyphen. For example, ".../BBE-Gen-3.html"
                    	// split on "-" gives [".../BBE/BBE","Gen","3.html"], and position 4 loads
                    	// ".../BBE-Gen-5.html".
                    	String[] url4Separated = currentPageURL.split("-");
                    	String newUrl = url4Separated[0] + "-" + url4Separated[1] + "-" + (position + 1) + ".html";
                        browser.loadUrl(newUrl);
                        dialogCustomized.dismiss();
                    }
                }
        );
        textview.setOnClickListener
        (
            new View.OnClickListener() {
                public void onClick(View v){
                    Main_Activity.this.openOptionsMenu();
                    dialogCustomized.dismiss();
                }
            }
        );
        ImageView search = (ImageView)layout.findViewById(R.id.search);
        search.setOnClickListener
        (
            new View.OnClickListener() {
                public void onClick(View v){
        			// The Search version and book fields must be set before readBibleVerses runs.
        			// Search_Activity is started only after the verses are read.
        			progressBar4Search.setProgress(0);
					String[] tempPageNames = currentPageName.split(" ");
					Search.bibleVersion = tempPageNames[0];
					Search.bibleBook    = tempPageNames[1];
					Search.readBibleVerses(activity);

	               	Intent intent = new Intent(Main_Activity.this, Search_Activity.class);
	            	Main_Activity.this.startActivity(intent);
                }
            }
        );
        ImageView close = (ImageView)layout.findViewById(R.id.close);
        close.setOnClickListener
        (
            new View.OnClickListener() {
                public void onClick(View v){
                	dialogCustomized.dismiss();
                }
            }
        );
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        dialogCustomized = builder.create();
        dialogCustomized.show();
    }

    private void prepareMyOptionsMenu(Menu menu){
        // Both menu callbacks call this method, so the group is cleared first. Otherwise items
        // would pile up each time the menu opens.
        menu.removeGroup(optionsMenuGroupID);
        // Non-chapter pages get a toast and an empty menu.
        if(currentPageURL.equals("about:blank") || currentPageURL.startsWith(url4BibleVersionFilePrefix) 
				|| currentPageURL.startsWith(url4QuietTimeFilePrefix) ){
        	Toast.makeText(getApplicationContext(), "This menu is available only in the Bible book chapter reading page.", Toast.LENGTH_LONG).show();
        	return;
        }
        if(currentPageURL.startsWith(url4BBEFolderPrefix)){
        	// Swaps every "BBE" in the URL, both the folder and the file name. For example,
        	// ".../BBE/BBE-Gen-3.html" becomes ".../Gideon/Gideon-Gen-3.html".
        	url4SeeAlsoGideon = currentPageURL.replace("BBE", "Gideon"); 
        	menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoGideon, optionsMenuReservedID4SeeAlsoGideon, "SeeAlso Native");
        }
        else if(currentPageURL.startsWith(url4GideonFolderPrefix)){
        	url4SeeAlsoBBE = currentPageURL.replace("Gideon", "BBE"); 
        	menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoBBE, optionsMenuReservedID4SeeAlsoBBE, "SeeAlso English");
        }
    	menu.add(optionsMenuGroupID, optionsMenuSaveID4History, optionsMenuSaveID4History, "Save in History");
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
    	prepareMyOptionsMenu(menu);
    	return true;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
    	prepareMyOptionsMenu(menu);
    	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
    	if(item.getItemId() == optionsMenuReservedID4SeeAlsoGideon){
       	    browser.loadUrl(url4SeeAlsoGideon); 
        }
        else if(item.getItemId() == optionsMenuReservedID4SeeAlsoBBE){
        	browser.loadUrl(url4SeeAlsoBBE);
        }
        else if(item.getItemId() == optionsMenuSaveID4History){
        	// Records the current chapter URL in BibleBooks, then writes the history file.
        	BibleBooks.setBookChapters(currentPageURL);
        	File4History.writeHistory(activity);
        }
    	return super.onOptionsItemSelected(item);
    }

    private long lastPressedTime = 0;

    // A fast second press goes back, a slower one (under a second) goes forward.
    @Override
	public void onBackPressed(){
	    Log.d("Debug", "onBackPressed() is called");
		// Both bounds are checked on the same difference. A difference up to 333 ms goes back, and
		// 334 to 999 ms goes forward. Anything else shows the hint, including a negative
		// difference or the first press, where lastPressedTime is 0. super is never called, so
		// Back never closes the activity.
		long currentTime = System.currentTimeMillis();
		if(((currentTime - lastPressedTime) >= 0) && ((currentTime - lastPressedTime) <= 333)){
		    if(browser.canGoBack()){
			    browser.goBack();
				Toast.makeText(getApplicationContext(), "Open Previous Page", Toast.LENGTH_SHORT).show();
			}
		    else{
		    	Toast.makeText(getApplicationContext(), "There is no previous page to go.", Toast.LENGTH_SHORT).show();
		    }
		}
		else if(((currentTime - lastPressedTime) > 333) && ((currentTime - lastPressedTime) < 1000)){
			if(browser.canGoForward()){
			    browser.goForward();
				Toast.makeText(getApplicationContext(), "Open Forwarded Page", Toast.LENGTH_SHORT).show();
			}
		    else{
		    	Toast.makeText(getApplicationContext(), "There is no forwarded page to go.", Toast.LENGTH_SHORT).show();
		    }
		}
		else{
			Toast.makeText(getApplicationContext(), "Fast(Back) / Slow(Forward) Double Tap", Toast.LENGTH_SHORT).show();
		}	
		// Every press updates the time, so a third press is timed from the second, not the first.
		lastPressedTime = currentTime;
	}

	/**
	 * Builds a new dialog on each call and stores it in bookmarkDialog so its listeners can
	 * dismiss it. On chapter pages, row 0 is an add or remove action. It is followed by one
	 * numbered row per bookmark, or a placeholder row when the list is empty.
	 */
	private Dialog createBookmarkDialog(int id) {
		switch (id){
			case ID_LIST_DIALOG:
		        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		        View layout = inflater.inflate(R.layout.dialog4all, (ViewGroup) findViewById(R.id.layoutRoot4Title));
		        AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setView(layout);
		        TextView textview = (TextView)layout.findViewById(R.id.dialogText4Title);
		        textview.setGravity(Gravity.LEFT);
				String text = "";
		        // The header shows "Bookmarks" on non-chapter pages. Otherwise it shows the page
		        // name, formatted the same way as the chapter dialog's title.
		        if(currentPageURL.equals("about:blank") || currentPageURL.startsWith(url4BibleVersionFilePrefix)
		        		|| currentPageURL.startsWith(url4QuietTimeFilePrefix) ){
	        		text = "Bookmarks";
		        }
		        else{
		        	text = currentPageName;
					text = text.replace("Gideon", "");
					text = text.replace("BBE", "@");
					if(!text.contains("@")){
						for(int i = 0; i < BibleBooks.BIBLE_BOOKS.length; i++){
							text = text.replace(BibleBooks.BIBLE_BOOKS[i].split(" ")[0], BibleBooks.BIBLE_BOOKS_GIDEON[i].split(" ")[0]);
						}
					}
					text = text.replace("@", "");
		        }
		        textview.setText(text);
		        textview.setOnClickListener
		        (
		            new View.OnClickListener() {
		                public void onClick(View v){
					        // Tapping the header opens the options menu only on chapter pages.
					        // Elsewhere the dialog stays open.
					        if(!currentPageURL.equals("about:blank") && !currentPageURL.startsWith(url4BibleVersionFilePrefix) 
		    						&& !currentPageURL.startsWith(url4QuietTimeFilePrefix) ){
			                    Main_Activity.this.openOptionsMenu();
		                    	bookmarkDialog.dismiss();
					        }
		                }
		            }
		        );
		        ImageView search4Title = (ImageView)layout.findViewById(R.id.search4Title);
		        search4Title.setOnClickListener
		        (
		            new View.OnClickListener() {
		                public void onClick(View v){
		                	Intent intent = new Intent(Main_Activity.this, Search_All.class);
		                	Main_Activity.this.startActivity(intent);
		                }
		            }
		        );
		        // arrayList and the two flags are reset here, because the list listener reads them
		        // after this method returns.
		        arrayList.clear();
		        isThereCurrentPage = false;
				// On non-chapter pages currentPageName is the sentinel, so this matches only a
				// bookmark stored with that name.
				for(Bookmark bookmark: bookmarks){
		            if(bookmark.pageName.equals(currentPageName)){
		            	isThereCurrentPage = true;
		            	break;
		            }
		        }
		        isPossibleBookmark = false;
		        if(!currentPageURL.equals("about:blank") && !currentPageURL.startsWith(url4BibleVersionFilePrefix) 
						&& !currentPageURL.startsWith(url4QuietTimeFilePrefix) ){
		        	isPossibleBookmark = true;
		        	if(isThereCurrentPage){
		        		arrayList.add("Remove this page.");
		        	}
		        	else{
		        		arrayList.add("Bookmark this page.");
		        	}
		        }
				// Swaps the version word for a (G) or (B) marker. Gideon entries also get their
				// book mapped to the Gideon name. The marker stays in arrayList for the later
				// lookup and is stripped only from the displayed row.
				for(Bookmark bookmark: bookmarks){
		        	String title = bookmark.pageName;
					title = title.replace("Gideon", "(G)");
					title = title.replace("BBE", "(B)");
					if(title.contains("(G)")){
						for(int i = 0; i < BibleBooks.BIBLE_BOOKS.length; i++){
							title = title.replace(BibleBooks.BIBLE_BOOKS[i].split(" ")[0], BibleBooks.BIBLE_BOOKS_GIDEON[i].split(" ")[0]);
						}
					}
		        	arrayList.add(title);
		        }
		        String[] items;
		        // With no rows at all, a placeholder row is added to both arrays. Its position
		        // matches no bookmark, so tapping it just closes the dialog.
		        if(arrayList.size() > 0){
		            items = new String[arrayList.size()];
		            arrayList.toArray(items);
		        }
		        else{
		            items = new String[1];
		            items[0] = "Nothing in Bookmarks";
		            arrayList.add(items[0]);
		        }
		        
		        itemsList.clear();
		        int count = 1;
		        boolean isFirst = true;
		        for(String item: items){
		        	// With no bookmarks, rows appear unnumbered. Otherwise, when an action row
		        	// exists, it stays first and unnumbered, and the bookmarks are numbered from
		        	// 1. For example: "Bookmark this page.", "1.   Gen 3", "2.  ...".
		        	if(bookmarks.size() == 0){
		        		itemsList.add(item);
		        	}
		        	else if(isPossibleBookmark || isThereCurrentPage){
			        	if(isFirst){
			        		itemsList.add(item);
			        		isFirst = false;
			        	}
			        	else{
		                	item = item.replace("(G)", "");
		                	item = item.replace("(B)", "");
		                	itemsList.add(count++ + ".  " + item);
			        	}
		        	}
		        	else{
	                	item = item.replace("(G)", "");
	                	item = item.replace("(B)", "");
	                	itemsList.add(count++ + ".  " + item);
		        	}
		        }
		        
		        ListView listView = (ListView)layout.findViewById(R.id.listView4Title);
		        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.text4bookmark, itemsList);
		        listView.setAdapter(arrayAdapter);
		        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		        listView.clearChoices();
		        listView.setSelected(false);
	            listView.setOnItemClickListener
	            (
	                new AdapterView.OnItemClickListener() {
	                    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
	                    	// Row 0 adds a bookmark when the page is not yet saved. The whole list
	                    	// is then persisted.
	                    	if(isPossibleBookmark && (!isThereCurrentPage) && (position == 0)){
	                    		Bookmark newBookmark = new Bookmark();
	                    		newBookmark.pageName = currentPageName;
	                    		newBookmark.pageURL = currentPageURL;
	                    		bookmarks.add(newBookmark);
	                    		File4Bookmark.writeBookmarks(activity, bookmarks);
	                    	}
	                    	else if(isPossibleBookmark && isThereCurrentPage && (position == 0)){
	                    		Iterator<Bookmark> iterator = bookmarks.iterator();
	                    		while (iterator.hasNext()){
	                    			Bookmark checkBookmark = iterator.next();
	    			                if(checkBookmark.pageName.equals(currentPageName)){
	    			                	// remove is called directly on the list during iteration.
	    			                	// The immediate break stops the iterator before it could
	    			                	// see the changed list.
	    			                	bookmarks.remove(checkBookmark);
	                    				File4Bookmark.writeBookmarks(activity, bookmarks);
	    			                	break;
	    			                }
	                    		}
	                    	}
	                    	else{
			                	// Turns the row title back into a stored page name. Markers become
			                	// version words, and for Gideon rows the Gideon book names become
			                	// list names. The first bookmark with that exact name is then
			                	// loaded.
			                	String title = arrayList.get(position).replace("(G)", "Gideon").replace("(B)", "BBE");
		                		if(title.contains("Gideon")){
		        					for(int i = 0; i < BibleBooks.BIBLE_BOOKS.length; i++){
		        						title = title.replace(BibleBooks.BIBLE_BOOKS_GIDEON[i].split(" ")[0], BibleBooks.BIBLE_BOOKS[i].split(" ")[0]);
		        					}
		        				}
	    			            Iterator<Bookmark> iterator = bookmarks.iterator();
	    			            while (iterator.hasNext()){
	    			            	Bookmark bookmark = iterator.next();
	    			                if(bookmark.pageName.equals(title)){
	    			                    browser.loadUrl(bookmark.pageURL);
	    			                    break;
	    			                }
	    			            }
	                    	}
	                    	bookmarkDialog.dismiss();
	                    }
	                }
	            );
				Button button1 = (Button) layout.findViewById(R.id.button1);
				button1.setText("History");
				button1.setOnClickListener
				(
					new View.OnClickListener() {
						public void onClick(View v){
			            	Intent intent = new Intent(Main_Activity.this, BibleHistory.class);
		                	Main_Activity.this.startActivity(intent);
		                	bookmarkDialog.dismiss();
						}
					}
				);
				Button button2 = (Button) layout.findViewById(R.id.button2);
				button2.setText("Save");
				button2.setOnClickListener
				(
						new View.OnClickListener() {
							public void onClick(View v){
								if(!currentPageURL.equals("about:blank") && !currentPageURL.startsWith(url4BibleVersionFilePrefix) 
				    					&& !currentPageURL.startsWith(url4QuietTimeFilePrefix) ){
				        			// The chapter is recorded only on chapter pages, but the
				        			// history file is written on every Save.
				        			BibleBooks.setBookChapters(currentPageURL);
				        		}
			                	File4History.writeHistory(activity);
								bookmarkDialog.dismiss();
							}
						}
				);   
				Button button3 = (Button) layout.findViewById(R.id.button3);
				button3.setText("Now");
				button3.setOnClickListener
				(
					new View.OnClickListener() {
						public void onClick(View v){
							bookmarkDialog.dismiss();
					    	// The dialog is dismissed first. getTodayBibleVerses also copies the
					    	// verses to the clipboard before the panel is shown.
					    	todayTextView.setText(getTodayBibleVerses());

					    	todayTextView.setVisibility(View.VISIBLE);
					    	todayLayout.setVisibility(View.VISIBLE);
						}
					}
				);
		        // The label and action are fixed when the dialog is built. The next dialog
		        // reflects the new isAudioGone value.
		        if(isAudioGone){
			        Button button4 = (Button) layout.findViewById(R.id.button4);
			        button4.setText("Audio On");
			        button4.setOnClickListener
			        (
			                new View.OnClickListener() {
			                    public void onClick(View v){
			                    	isAudioGone = false;
			                        layout4audio.setVisibility(View.VISIBLE);
			                   		bookmarkDialog.dismiss();
			                    }
			                }
			        );
		        }
		        else{
			        Button button4 = (Button) layout.findViewById(R.id.button4);
			        button4.setText("Audio Off");
			        button4.setOnClickListener
			        (
			                new View.OnClickListener() {
			                    public void onClick(View v){
			                    	isAudioGone = true;
			                        layout4audio.setVisibility(View.GONE);
			                   		bookmarkDialog.dismiss();
			                    }
			                }
			        );
		        }
		        bookmarkDialog = builder.create();
				break;
			default:
				break;
		}
		// For any id other than ID_LIST_DIALOG, the previously built dialog is returned, which is
		// null if none exists yet.
		return bookmarkDialog;
	}

    public class MyWebViewClient extends WebViewClient {
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url){
    		// Every URL starting with "http", including https, is handed to an external app
    		// through ACTION_VIEW. This already covers the YouTube forms checked after it. All
    		// other URLs load in this WebView, and true is returned either way.
    		if(url.startsWith("http") || url.startsWith("http://youtube.com/samplechannel") || url.startsWith("http://www.youtube.com/watch") || 
					url.startsWith("http://www.youtube.com/embed")  || url.startsWith("http://youtu.be")){
	    		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		        Main_Activity.this.startActivity(i);
		      	return true;
			}
    		view.loadUrl(url);
    		return true;
		}

        @Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any load error replaces the page with the bundled error page. That page is under
            // 60/, so it counts as a non-chapter page.
            view.loadUrl("file:///android_asset/Bible/60/error.html");
        }

         @Override
   		public void onPageStarted(WebView view, String url, Bitmap favicon){
   			super.onPageStarted(view, url, favicon);
		    Log.d("Debug", "onPageStarted(" + url + ") is called.");
	        // Each page start launches a new progress thread, in addition to the ones started by
	        // the audio buttons.
	        new Thread(progressRun).start();
        }
         
        @Override
		public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d("Debug", "onPageFinished(" + url + ") is called.");
            
            // Every screen element that checks for a chapter page reads the values set here. Until
            // a page finishes loading, they keep describing the previous page.
            currentPageURL = url;
    		if (currentPageURL.equals("about:blank") || currentPageURL.startsWith(url4BibleVersionFilePrefix)
    				|| currentPageURL.startsWith(url4QuietTimeFilePrefix)) {
    			currentPageName = urlNoBiblePageFile;
    		} else {
    			// A chapter file name must have at least three hyphen-separated parts. Under any
    			// other folder the replaces change nothing, and the full URL is split.
    			String[] tempPageNames = currentPageURL.replace(url4BBEFolderPrefix, "").replace(url4GideonFolderPrefix, "").split("\\.");
    			tempPageNames = tempPageNames[0].split("-");
    			currentPageName = tempPageNames[0] + " " + tempPageNames[1] + " " + tempPageNames[2];
    		}
        }    
    }
    
    /**
     * Logs received page titles and does nothing on progress changes.
     */
    public class MyWebChromeclient extends WebChromeClient {
        @Override
		public void onProgressChanged(WebView view, int newProgress){
        }

        @Override
		public void onReceivedTitle(WebView view, String title){
            super.onReceivedTitle(view, title);
    	    Log.d("Debug", "onReceivedTitle(" + title + ") is called.");
        }
    }
}
