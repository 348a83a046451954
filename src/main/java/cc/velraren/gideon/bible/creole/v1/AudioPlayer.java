/*
 * Plays a book's chapter MP3s from external storage, one after another. setAudioFolderPath must
 * run first; it builds two candidate folders: an app subfolder inside the audio folder, then the
 * audio folder itself. playAudio names the file "book-chapter.mp3", takes the first folder holding
 * it, lists that folder's files starting with the book name and calls startAudio. startAudio plays
 * the match on the one shared static MediaPlayer, publishes the duration through totalMilliseconds
 * and a handler message, and on completion calls itself for the next chapter. All state is static
 * and read directly by Main_Activity.
 */
package cc.velraren.gideon.bible.creole.v1;

import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class AudioPlayer {
	
	private static final String AUDIO_FOLDER_NAME = "audio4bible";
	private static String currentBook = null;
	private static int currentChapter = 0;
	private static String AUDIO_FOLDER_PATH_1 = null;
	private static String AUDIO_FOLDER_PATH_2 = null;
	private static String AUDIO_FOLDER_SELECTED = null;
	private static String fileName = null;
	
	private static ArrayList<String> audioList = new ArrayList<String>();
	public static MediaPlayer mediaPlayer = new MediaPlayer();
	public static boolean isPlaying = false;
	
	public static volatile int totalMilliseconds = 0;
	public static volatile int currentMilliseconds = 0;
	
	public static void setAudioFolderPath(String appFolderName){
		// setup audio folder path
		AUDIO_FOLDER_PATH_1 = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + AUDIO_FOLDER_NAME + File.separator + appFolderName + File.separator;
		AUDIO_FOLDER_PATH_2 = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + AUDIO_FOLDER_NAME + File.separator;
		// Concatenating a null appFolderName would embed the text "null" in the path, so both
		// candidates collapse to the plain audio folder.
		if (appFolderName == null)
			AUDIO_FOLDER_PATH_1 = AUDIO_FOLDER_PATH_2;
	}
	
	public static void playAudio(String book, String chapter){
		
		currentBook = book;
		// A non-numeric chapter throws NumberFormatException here, after currentBook has already
		// changed.
		currentChapter = Integer.valueOf(chapter);
		// For example, book "John" and chapter "3" give "John-3.mp3".
		fileName = book + "-" + chapter + ".mp3";
		
		// check AUDIO_FOLDER_PATH_1 or AUDIO_FOLDER_PATH_2
		AUDIO_FOLDER_SELECTED = null;
		File file = new File (AUDIO_FOLDER_PATH_1 + fileName);
		if (file.exists()){
			AUDIO_FOLDER_SELECTED = AUDIO_FOLDER_PATH_1.replace(fileName, "");
		}
		else {
			file = new File (AUDIO_FOLDER_PATH_2 + fileName);
			if (file.exists())
				AUDIO_FOLDER_SELECTED = AUDIO_FOLDER_PATH_2.replace(fileName, "");
		}
		
		if (AUDIO_FOLDER_SELECTED == null){
			// The message always shows the first candidate path, even when both were checked.
			String msg = "No \"" + AUDIO_FOLDER_PATH_1 + fileName + "\" file in audio folder";
			Toast.makeText(Main_Activity.activity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			return;
		}
		
		// read file name list in folder
		audioList.clear();
		File audioFolder = new File(AUDIO_FOLDER_SELECTED);
		if(audioFolder.isDirectory()){
			// Keeps names starting with currentBook, ignoring case; the extension is not checked,
			// so "john-notes.txt" would also be listed.
			File [] files = audioFolder.listFiles(new MP3Filter());
			for(int i=0; i<files.length; i++){
				File mp3 = files[i];
				audioList.add(mp3.getName());
			}
			
			boolean isFirstTime = true;
			startAudio(isFirstTime);
		}
		else {
			String msg = "No \"" + AUDIO_FOLDER_NAME + "\" folder in external storage";
			Toast.makeText(Main_Activity.activity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
		}
	}
	
	private static class MP3Filter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			// Both sides are lowered with Locale.ENGLISH, so matching is the same in every locale.
			return (name.toLowerCase(Locale.ENGLISH).startsWith(currentBook.toLowerCase(Locale.ENGLISH)));
		}
	}
	
	private static void startAudio(boolean isFirstTime){
		
		// MediaPlayer accepts setDataSource only from the idle state, which reset restores even
		// after a previous track or error.
		mediaPlayer.reset();
        
        String audioPlay = null;
        for(String audio : audioList){
        	// Case-insensitive, so a file stored as "JOHN-3.MP3" satisfies "John-3.mp3".
        	if(audio.equalsIgnoreCase(fileName)){
        		audioPlay = audio;
        		break;
        	}
        }
        
        if (audioPlay != null){
	        try {
				mediaPlayer.setDataSource(AUDIO_FOLDER_SELECTED + audioPlay);
				mediaPlayer.prepare();
				mediaPlayer.start();
				Main_Activity.button4green.setText(audioPlay);
				isPlaying = true;
				
				// set audio maximum size
				totalMilliseconds = mediaPlayer.getDuration();	// total milliseconds
				// Signals Main_Activity's handler with message 0 once totalMilliseconds holds the
				// new duration.
				Main_Activity.handler.sendEmptyMessage(0);
				
				// for playing next audio file
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {					
					@Override
					public void onCompletion(MediaPlayer mp) {
						// After "John-3.mp3" ends this asks for "John-4.mp3". Only audioList,
						// filled once in playAudio, is searched, so the chain stops at the first
						// missing chapter.
						currentChapter++;
						fileName = currentBook + "-" + currentChapter + ".mp3";	
						boolean isFirstTime = false;
						startAudio(isFirstTime);
					}
				});
				
			} catch (IOException e) {
				Log.d("IOException: ", e.getMessage());
				Main_Activity.button4green.setText("");
				isPlaying = false;
				Toast.makeText(Main_Activity.activity.getApplicationContext(), "Sorry, \"" + audioPlay + "\" can't be played.", Toast.LENGTH_LONG).show();
			} 	
        }
        else {
        	Main_Activity.button4green.setText("");
			isPlaying = false;
			// Only a direct playAudio call reports the missing file; automatic advancing past the
			// last chapter ends silently.
			if(isFirstTime){
				String msg = "No \"" + fileName + "\" file in audio folder";
				Toast.makeText(Main_Activity.activity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}
        }
	}
	
}
