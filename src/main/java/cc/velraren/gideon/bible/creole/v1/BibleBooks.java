/*
 * Holds static per-book tables in canonical order, with 66 entries in each: Creole display names,
 * English names (both with a trailing chapter count), and chapter counts alone. Every table, and
 * userChapters, is indexed by the same book position. setBookChapters turns a chapter page URL
 * into a progress entry for the matching book.
 */
package cc.velraren.gideon.bible.creole.v1;

public class BibleBooks {
	
	/**
	 * Display-only labels; BibleHistory shows these, while lookups and URLs use the English names.
	 */
	public final static String [] BIBLE_BOOKS_GIDEON = {
		"Jenèz 50", "Egzòd 40", "Levitik 27", "Resansman 36", "Deteronòm 34",
		"Jozye 24", "Jij 21", "Rit 4",
		"1Samyèl 31", "2Samyèl 24", "1Wa 22", "2Wa 25", "1Istwa 29", "2Istwa 36",
		"Esdras 10", "Neemi 13", "Estè 10",
		"Jòb 42", "Sòm 150", "Pwovèb 31", "Eklezyas 12", "ChanteSalomon 8",
		"Ezayi 66", "Jeremi 52", "Plenn 5", "Ezekyèl 48", "Danyèl 12",
		"Oze 14", "Jowèl 3", "Amòs 9", "Abdias 1", "Jonas 4", "Miche 7", "Nawoun 3", "Abakouk 3", "Sofoni 3", "Aje 2", "Zakari 14", "Malachi 4",
		"Matye 28", "Mak 16", "Lik 24", "Jan 21",
		"Travay 28", "Ròm 16", "1Korint 16", "2Korint 13", "Galasi 6", "Efèz 6", "Filip 4", "Kolòs 4", "1Tesalonik 5", "2Tesalonik 3",
		"1Timote 6", "2Timote 4", "Tit 3", "Filemon 1",	"Ebre 13", "Jak 5",
		"1Piè 5", "2Piè 3", "1Jan 5", "2Jan 1", "3Jan 1", "Jid 1", "Revelasyon 22"
	};
	
	/**
	 * The text before the space is the book key used in page URLs and compared by setBookChapters.
	 */
	public final static String [] BIBLE_BOOKS = {
		"Genesis 50", "Exodus 40", "Leviticus 27", "Numbers 36", "Deuteronomy 34",
		"Joshua 24", "Judges 21", "Ruth 4",
		"1Samuel 31", "2Samuel 24", "1Kings 22", "2Kings 25", "1Chronicles 29", "2Chronicles 36",
		"Ezra 10", "Nehemiah 13", "Esther 10",
		"Job 42", "Psalms 150", "Proverbs 31", "Ecclesiastes 12", "SongOfSongs 8",
		"Isaiah 66", "Jeremiah 52", "Lamentations 5", "Ezekiel 48", "Daniel 12",
		"Hosea 14", "Joel 3", "Amos 9", "Obadiah 1", "Jonah 4", "Micah 7", "Nahum 3", "Habakkuk 3", "Zephaniah 3", "Haggai 2", "Zechariah 14", "Malachi 4",
		"Matthew 28", "Mark 16", "Luke 24", "John 21",
		"Acts 28", "Romans 16", "1Corinthians 16", "2Corinthians 13", "Galatians 6", "Ephesians 6", "Philippians 4", "Colossians 4", "1Thessalonians 5", "2Thessalonians 3",
		"1Timothy 6", "2Timothy 4", "Titus 3", "Philemon 1",	"Hebrews 13", "James 5",
		"1Peter 5", "2Peter 3", "1John 5", "2John 1", "3John 1", "Jude 1", "Revelation 22"
	};
	
	/**
	 * Counts in the same order as the name tables; BibleHistory treats reaching this count as
	 * finishing the book.
	 */
	public final static int [] BIBLE_CHAPTERS = {				
		50, 40, 27, 36, 34,								
		24, 21, 4,											
		31, 24, 22, 25, 29, 36,							
		10, 13, 10,											
		42, 150, 31, 12, 8,								
		66, 52, 5, 48, 12,									
		14, 3, 9, 1, 4, 7, 3, 3, 3, 2, 14, 4, 					
		28, 16, 24, 21,										
		28, 16, 16, 13, 6, 6, 4, 4, 5, 3,					
		6, 4, 3, 1,	13, 5,							
		5, 3, 5, 1, 1, 1, 22									
	};
	
	/**
	 * Last chapter recorded per book, 0 meaning none; BibleHistory zeroes it on reset and saves it
	 * through File4History.
	 */
	public static int [] userChapters = new int [66];
	
	public final static String BIBLE_NATIVE_VERSION_INFO = "The Holy Bible in Creole, French Haitian Creole Version " +
			"(Bib La) Sponsored by the Société Biblique Haïtienne, Since 1985";
	
	public final static String BIBLE_BBE_VERSION_INFO = "The Holy Bible in Basic English, Published by Cambridge University, " +
			"Translated by Prof. S. H. Hooke, University of London, BBE is composed of 1,000 words since 1949.";
	
	public static void setBookChapters(String url) {
		url = url.replace("file:///android_asset/Bible/BBE/BBE-", "");
		url = url.replace("file:///android_asset/Bible/Gideon/Gideon-", "");
		url = url.replace(".html", "");
		String arr [] = url.split("-");
		String book = arr[0];
		// A URL without "-" or with a non-numeric chapter throws here, and userChapters is left
		// unchanged.
		int chapter = Integer.valueOf(arr[1]);
		for(int i=0; i<BibleBooks.BIBLE_BOOKS.length; i++){
			String nick = BibleBooks.BIBLE_BOOKS[i].split(" ")[0];
			// "John" matches index 42, so userChapters[42] becomes 3. The value is overwritten,
			// not maximized, so opening an earlier chapter lowers progress. An unknown book
			// changes nothing.
			if(nick.equals(book)){
				BibleBooks.userChapters[i] = chapter;
			}
		}
	}
}
