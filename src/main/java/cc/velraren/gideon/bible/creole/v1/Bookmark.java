/*
 * Holds a bookmarked page's name and URL with a sequential ID from 101.
 */
package cc.velraren.gideon.bible.creole.v1;

public class Bookmark {
	private static int nextExecID = 101;
	
	public int execID = 101;
	public String pageName = "";
	public String pageURL = "";
	
	public Bookmark(){
		this.execID = nextExecID;
		nextExecID++;
	}
}
