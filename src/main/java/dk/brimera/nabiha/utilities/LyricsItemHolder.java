package dk.brimera.nabiha.utilities;

/**
 * 
 * This class handles how all lyrics items items are listed and manages how these are saved.
 * 
 */
public class LyricsItemHolder implements Comparable<LyricsItemHolder>{
	private String information;
	private String createdBy;
	private String songLyrics;
	private String albumTitle;
	/**
	 * Drawable resource ids, passed to setImageResource by the lyrics adapter.
	 */
	private int imageRef;
	/**
	 * Not set by the constructor, so it stays 0 until setImageInvertedRef is called.
	 */
	private int imageInvertedRef;
	
	/**
	 * Constructor which sets all class variables.
	 * @param information
	 * @param createdBy
	 * @param lyrics
	 */
	public LyricsItemHolder(String information,String createdBy,String lyrics, int imageRef, String albumTitle){
		this.albumTitle = albumTitle;
		this.information = information;
		this.imageRef = imageRef;
		this.createdBy = createdBy;
		this.songLyrics = lyrics;
	}
	
	/**
	 * 
	 * @return the song title
	 */
	public String getInformation() {
		return information;
	}

	/**
	 * 
	 * @param information the song title
	 */
	public void setInformation(String information) {
		this.information = information;
	}
	
	/**
	 * 
	 * @param the objects which is going to be compared to "this" objects
	 * @return 
	 */
	@Override
	public int compareTo(LyricsItemHolder another) {
		// Orders by song title in case-sensitive String order, so "Zebra" sorts before "apple".
		// Both titles must be non-null.
		return this.getInformation().compareTo(another.getInformation());
	}
	
	/**
	 * 
	 * @return who created the song
	 */
	public String getCreatedBy() {
		return createdBy;
	}

	/**
	 * 
	 * @param the creator of the song
	 */
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	
	/**
	 * 
	 * @return returns the song lyrics
	 */
	public String getSongLyrics() {
		return songLyrics;
	}

	/**
	 * 
	 * @param songLyrics the song lyrics
	 */
	public void setSongLyrics(String songLyrics) {
		this.songLyrics = songLyrics;
	}
	
	/**
	 * 
	 * @return the albumTitle.
	 */
	public String getAlbumTitle() {
		return albumTitle;
	}

	/**
	 * 
	 * @param albumTitle
	 */
	public void setAlbumTitle(String albumTitle) {
		this.albumTitle = albumTitle;
	}

	public int getImageRef() {
		return imageRef;
	}

	public void setImageRef(int imageRef) {
		this.imageRef = imageRef;
	}

	public int getImageInvertedRef() {
		return imageInvertedRef;
	}

	public void setImageInvertedRef(int imageInvertedRef) {
		this.imageInvertedRef = imageInvertedRef;
	}

}
