package dk.brimera.nabiha.utilities;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

/**
 * One post of a feed: its source logo, headline, date and a run of texts and image URLs in the
 * order they were added. Sorting puts the newest post first.
 */
public class FeedItemHolder implements Comparable<FeedItemHolder>{
	private int sourceLogo;
	private String guid;
	private String headline;
	private Date postDate;
	private ArrayList<Object> content = new ArrayList<Object>();
	
	public FeedItemHolder(int sourceLogo){
		this.sourceLogo = sourceLogo;
	}
	
	public void addText(String text){
		content.add(text);
	}
	
	public void addImage(URL url){
		content.add(url);
	}
	
	/**
	 * @return the texts (String) and images (URL) in the order they were added
	 */
	public ArrayList<Object> getContentArray(){
		return content;
	}
	
	public ArrayList<String> getAllTextContent(){
		ArrayList<String> texts = new ArrayList<String>();
		for (Object item : content){
			if (item instanceof String)
				texts.add((String)item);
		}
		return texts;
	}
	
	public ArrayList<String> getAllImageContent(){
		ArrayList<String> urls = new ArrayList<String>();
		for (Object item : content){
			if (item instanceof URL)
				urls.add(item.toString());
		}
		return urls;
	}
	
	public int getSourceLogo() {
		return sourceLogo;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getHeadline() {
		return headline;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	public Date getPostDate() {
		return postDate;
	}

	public void setPostDate(Date postDate) {
		this.postDate = postDate;
	}

	/**
	 * Newest first: a later post date sorts before an earlier one.
	 */
	@Override
	public int compareTo(FeedItemHolder another) {
		return another.getPostDate().compareTo(this.postDate);
	}
}
