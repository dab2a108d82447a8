/*
 * Shows one song's lyrics by applying the pirulen font to the album and song titles and filling
 * four text views from the launching intent's extras.
 */
package dk.brimera.nabiha.views;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import dk.brimera.nabiha.R;

public class LyricsTextView extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lyrics_show);
		
		Typeface albumFont = Typeface.createFromAsset(getAssets(), "fonts/pirulen.ttf");
		TextView albumTitle = (TextView) findViewById(R.id.lyricsTextAlbumTitle);
		albumTitle.setTypeface(albumFont);
		
		Typeface titleFont = Typeface.createFromAsset(getAssets(), "fonts/pirulen.ttf");
		TextView title = (TextView) findViewById(R.id.lyricsShowTitle);
		title.setTypeface(titleFont);
		
		TextView createdBy = (TextView) findViewById(R.id.lyricsShowCreatedBy);
		TextView song = (TextView) findViewById(R.id.lyricsShowSonglyrics);
		
		// Reads albumTitle, title, createdBy and lyrics, so the screen that starts this one must
		// put its strings under exactly these keys.
		Bundle bundle = getIntent().getExtras();
		
		albumTitle.setText(bundle.getString("albumTitle"));
		title.setText(bundle.getString("title"));
		createdBy.setText(bundle.getString("createdBy"));
		song.setText(bundle.getString("lyrics"));
	}

}
