package dk.brimera.nabiha.utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 * This class handles the live tour items.
 * 
 */
public class LiveItemHolder implements Comparable<LiveItemHolder>{
	private int id;
	private Date date;
	private String eventInfo;
	private String ticketUrl;
	private String venueName;
	private String venueStreet;
	private String venueCity;
	private String venueCountry;
	private String postCode;
	private String venueUrl;
	private String showInfo;

	/**
	 * Pattern "MMM" gives the month abbreviation in the device's default locale, e.g. a January
	 * date gives "Jan" in English.
	 */
	private SimpleDateFormat format= new SimpleDateFormat("MMM");
	/**
	 * Constructor setting all the class variable.
	 * @param venuName
	 * @param date
	 * @param id
	 */
	public LiveItemHolder(String venuName, Date date, int id, String venueCountry, String venueCity, String venueStreet){
		this.date = date;
		this.id = id;
		this.venueName = venuName;
		this.venueCountry = venueCountry;
		this.venueCity = venueCity;
		// Goes through the setter so a street given as the text "null" is dropped and the field
		// stays null.
		setVenueStreet(venueStreet);
	}
	
	/**
	 * 
	 * @return the venue country
	 */
	public String getVenueCountry() {
		return venueCountry;
	}

	/**
	 * 
	 * @param venueCountry
	 */
	public void setVenueCountry(String venueCountry) {
		this.venueCountry = venueCountry;
	}
	
	/**
	 * gets the venue city
	 */
	public String getVenueCity() {
		return venueCity;
	}

	/**
	 * 
	 * @param venueCity
	 */
	public void setVenueCity(String venueCity) {
		this.venueCity = venueCity;
	}
	
	/**
	 * gets the venue street
	 */
	public String getVenueStreet() {
		return venueStreet;
	}

	/**
	 * Sets the venue street, ignoring the text "null".
	 * @param venueStreet
	 */
	public void setVenueStreet(String venueStreet) {
		// Any letter case of "null" leaves the field unchanged. The argument must not be null,
		// since a method is called on it.
		if (!venueStreet.equalsIgnoreCase("null"))
			this.venueStreet = venueStreet;
	}
	/**
	 * 
	 * @return the live items id
	 */
	public int getId() {
		return id;
	}

	/**
	 * 
	 * @param id
	 */
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * 
	 * @return the venue name
	 */
	public String getVenueName() {
		return venueName;
	}

	/**
	 * 
	 * @param venueName
	 */
	public void setVenueName(String venueName) {
		this.venueName = venueName;
	}
	
	/**
	 * 
	 * @return the venue address
	 */
	public String getVenueAddress(){
		// Joins street, city, post code and country, skipping null or blank parts, e.g. city
		// "Berlin" and country "Germany" only gives "Berlin, Germany".
		String address = "";
		if (venueStreet != null && venueStreet.trim().length() != 0)
			address += venueStreet + ", ";
		if (venueCity != null && venueCity.trim().length() != 0)
			address += venueCity + ", "; 
		if (postCode != null && postCode.trim().length() != 0)
			address += postCode + ", ";
		if (venueCountry != null && venueCountry.trim().length() != 0)
			address += venueCountry + ", ";
		
		// Strips the trailing ", ". At least one part must be non-blank; otherwise the length is 0
		// and substring(0, -2) throws.
		return address.substring(0, address.length() - 2);
	}
	
	/**
	 * 
	 * @return returns the live items date
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * 
	 * @param date
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * 
	 * @return the artists event details
	 */
	public String getEventInfo() {
		return eventInfo;
	}

	/**
	 * 
	 * @param eventInfo
	 */
	public void setEventInfo(String eventInfo) {
		this.eventInfo = eventInfo;
	}

	/**
	 * 
	 * @return returns ticket url
	 */
	public String getTicketUrl() {
		return ticketUrl;
	}

	/**
	 * 
	 * @param ticketUrl
	 */
	public void setTicketUrl(String ticketUrl) {
		this.ticketUrl = ticketUrl;
	}
	/**
	 * 
	 * @return write the month in an abbreviated format
	 */
	public String getMonth(){
		return format.format(date);
	}
	/**
	 * 
	 * @return return the day in a specific month, i.e. 9 january   return: 9
	 */
	public String getDay(){
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Day of month is 1-based and uses the default time zone.
		int day = cal.get(Calendar.DAY_OF_MONTH);
		
		return "" + day;
		
	}
	
	public String getVenueUrl() {
		return venueUrl;
	}

	public void setVenueUrl(String venueUrl) {
		this.venueUrl = venueUrl;
	}
	
	/**
	 * Used for sorting the live items
	 */
	@Override
	public int compareTo(LiveItemHolder liveItem) {
		// Sorts by date, earliest first; equal dates compare as 0. Both dates must be non-null.
		return 	this.date.after(liveItem.getDate())?1 :
			(this.date.before(liveItem.getDate())?-1: 0);
	}

	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public void setInfo(String info) {
		this.showInfo = info;
	}
	
	public String getShowInfo(){
		return this.showInfo;
	}
}
