/*
 * Shows song lyrics in four swipeable list pages: page 0 lists every song, and pages 1 to 3 each
 * list one album. The activity attaches MyPagerAdapter to a ViewPager, and the adapter makes one
 * ArrayListFragment per page from its page number. Each fragment builds its song lists from
 * string-array resources and picks one of them by that number. On each page change the activity
 * marks one of four indicator images and writes that album's name into the filter text. Tapping a
 * song starts LyricsTextView with the song's title, author, lyrics and album.
 */
package dk.brimera.nabiha.views;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dk.brimera.nabiha.R;
import dk.brimera.nabiha.utilities.LyricsItemHolder;
import dk.brimera.nabiha.utilities.LyricsListAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class LyricsView extends FragmentActivity {
	
	MyPagerAdapter myAdapter;
	ViewPager myPager;
	private TextView tv;
	private TextView tv2;
	/**
	 * Both switch statements handle only pages 0 to 3, so a fifth page would get no marked
	 * indicator, an empty title and an empty list.
	 */
	static final int numberOfPages =4;
	private ImageView iv1;
	private ImageView iv2;
	private ImageView iv3;
	private ImageView iv4;
	/**
	 * Album name of the selected page, null until onPageSelected first runs.
	 */
	private String title;	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyrics_viewpager_layout);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/pirulen.ttf"); 
        tv = (TextView) findViewById(R.id.lyrics_filter_text);
        tv.setTypeface(tf);	
        Typeface tf2 = Typeface.createFromAsset(getAssets(), "fonts/pirulen.ttf"); 
        tv2 = (TextView) findViewById(R.id.lyrics_title);
        tv2.setTypeface(tf2);	
        //Setup of viewPager
        myAdapter = new MyPagerAdapter(getSupportFragmentManager());
        myPager = (ViewPager)findViewById(R.id.pager);
        myPager.setAdapter(myAdapter);
        // The listener is not attached yet, so this move fires nothing; the move back to 0 at the
        // end of onCreate is what sets the first indicator and title.
        myPager.setCurrentItem(1);
        myPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
       	 
		//Scroll state is called when the pager is scrolling
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}
		
		//Selected page is called when a page is selected
		public void onPageSelected(int pageNumber)
		{			
			// The four indicators are looked up again on every page change, and only the image for
			// the selected page gets the selected drawable.
			iv1 = (ImageView) findViewById(R.id.lyricsPage1);
			iv2 = (ImageView) findViewById(R.id.lyricsPage2);
			iv3 = (ImageView) findViewById(R.id.lyricsPage3);
			iv4 = (ImageView) findViewById(R.id.lyricsPage4);
			// Reset so that a page number outside 0 to 3 shows an empty title rather than the
			// previous album's.
			title = "";
			// Example: swiping to page 2 marks the third indicator and shows the
			// lyrics_more_cracks string, the same album that fragment 2 lists.
			switch( pageNumber ) {
			
				case 0:
					iv1.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_selected));
					iv2.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_not_selected));
					iv3.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_not_selected));
					iv4.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_not_selected));
					title = getResources().getString(R.string.lyrics_all);
					break;
				case 1:
					iv1.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_not_selected));
					iv2.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_selected));
					iv3.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_not_selected));
					iv4.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_not_selected));
					title = getResources().getString(R.string.lyrics_cracks);
					break;
				case 2:
					iv1.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_not_selected));
					iv2.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_not_selected));
					iv3.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_selected));
					iv4.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_not_selected));
					title = getResources().getString(R.string.lyrics_more_cracks);
					break;
				case 3:
					iv1.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_not_selected));
					iv2.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_not_selected));
					iv3.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_not_selected));
					iv4.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_selected));
					title = getResources().getString(R.string.lyrics_mind_the_gap);
					break;
				}		
			
			tv.setText(title);
			
		}
		
		//Scroll state is called when the scroll state changes
		public void onPageScrollStateChanged(int state){}
	});
        
        // Changing from page 1 to page 0 with the listener attached fires onPageSelected(0), so
        // the all-songs title and first indicator are set when the screen opens.
        myPager.setCurrentItem(0);
    }
    
    /**
     * Returns the album name of the current page, or null before the first page selection.
     */
    public String getAlbumTitle(){
    	return title;
    }
    
    /**
     * One list page. Its page number is kept in the fragment arguments, so the system restores it
     * when it recreates the fragment.
     */
    public static class ArrayListFragment extends ListFragment {	
		int myNumber;	
		private ArrayList<LyricsItemHolder> songsCracks;
		private ArrayList<LyricsItemHolder> songsMoreCracks;
		private ArrayList<LyricsItemHolder> songsMindTheGap;
		private ArrayList<LyricsItemHolder> songsAll;
		ArrayList<LyricsItemHolder> data;
		static LyricsListAdapter lyricsListAdapter;
		
		static ArrayListFragment newInstance(int number) {
			ArrayListFragment af = new ArrayListFragment();
			Bundle args = new Bundle();
			args.putInt("number", number);
			af.setArguments(args);
			return af;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Missing arguments fall back to 0, the all-songs page.
			myNumber = getArguments() != null ? getArguments().getInt("number") : 0;
			
			// Every fragment builds all four lists, whichever one it later shows.
			songsAll = new ArrayList<LyricsItemHolder>();
			songsCracks = new ArrayList<LyricsItemHolder>();
			songsMoreCracks = new ArrayList<LyricsItemHolder>();
			songsMindTheGap = new ArrayList<LyricsItemHolder>();
			
			// Each album comes as three parallel arrays indexed together. The created-by and
			// lyrics arrays need at least as many entries as the titles array, or the loops throw
			// ArrayIndexOutOfBoundsException; extra entries are ignored.
			String[] songTitlesMoreCracks = getResources().getStringArray(R.array.lyrics_more_cracks_songs);
			String[] songCreatedByMoreCracks = getResources().getStringArray(R.array.lyrics_more_cracks_created_by);
			String[] songLyricsMoreCracks = getResources().getStringArray(R.array.lyrics_more_cracks_song_lyrics);
			String[] songTitlesMindTheGab = getResources().getStringArray(R.array.lyrics_mind_the_gap_songes);
			String[] songCreatedByMindTheGab = getResources().getStringArray(R.array.lyrics_mind_the_gap_created_by);
			String[] songLyricsMindTheGab = getResources().getStringArray(R.array.lyrics_mind_the_gap_song_lyrics);
			String[] songTitlesCracks = getResources().getStringArray(R.array.lyrics_cracks_songs);
			String[] songCreatedByCracks = getResources().getStringArray(R.array.lyrics_cracks_created_by);
			String[] songLyricsCracks = getResources().getStringArray(R.array.lyrics_cracks_song_lyrics);
			
			for (int i = 0; i < songTitlesMoreCracks.length; i++) {
				// Each song carries its cover, its inverted cover and the album name; the album
				// name is later sent as albumTitle on click.
				LyricsItemHolder s = new LyricsItemHolder(songTitlesMoreCracks[i], songCreatedByMoreCracks[i], songLyricsMoreCracks[i],R.drawable.cover_more_cracks, getResources().getString(R.string.lyrics_more_cracks));			
				s.setImageInvertedRef(R.drawable.cover_more_cracks_inverted);
				songsMoreCracks.add(s);
			}
			
			for (int i = 0; i < songTitlesMindTheGab.length; i++) {
				LyricsItemHolder s = new LyricsItemHolder(songTitlesMindTheGab[i], songCreatedByMindTheGab[i], songLyricsMindTheGab[i], R.drawable.cover_mind_the_gap, getResources().getString(R.string.lyrics_mind_the_gap));
				s.setImageInvertedRef(R.drawable.cover_mind_the_gap_inverted);
				songsMindTheGap.add(s);
			}
			
			for (int i = 0; i < songTitlesCracks.length; i++) {
				LyricsItemHolder s = new LyricsItemHolder(songTitlesCracks[i], songCreatedByCracks[i], songLyricsCracks[i], R.drawable.cover_cracks, getResources().getString(R.string.lyrics_cracks));
				s.setImageInvertedRef(R.drawable.cover_cracks_invert);
				songsCracks.add(s);
			}
			
			// The all-songs list holds the same LyricsItemHolder objects as the album lists,
			// ordered by LyricsItemHolder's natural ordering.
			songsAll.addAll(songsCracks);
			songsAll.addAll(songsMoreCracks);
			songsAll.addAll(songsMindTheGap);
			Collections.sort(songsAll);
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
			View view = inflater.inflate(R.layout.snaplist, container, false);
			return view;
		}
				
		@Override
		public void onActivityCreated(Bundle savedInstanceState){
			super.onActivityCreated(savedInstanceState);
			// This empty list is kept only for a number outside 0 to 3. Otherwise data points at
			// one of the lists built in onCreate, not a copy.
			data = new ArrayList<LyricsItemHolder>();
				switch (myNumber){
					case 0:
						data = songsAll;
						break;
					case 1:
						data = songsCracks;
						break;
					case 2:
						data = songsMoreCracks;
						break;
					case 3:
						data = songsMindTheGap;
						break;
				}
			// The adapter field is static, so it holds the adapter of whichever fragment reached
			// this line last.
			lyricsListAdapter = new LyricsListAdapter(getActivity(), data);
			setListAdapter(lyricsListAdapter);
		}
		
		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			Bundle bundle = new Bundle();
			// position indexes data, the same list the adapter was built on, so the extras
			// describe the tapped row.
			bundle.putString("title", data.get(position).getInformation());
			bundle.putString("createdBy", data.get(position).getCreatedBy());
			bundle.putString("lyrics", data.get(position).getSongLyrics());
			bundle.putString("albumTitle", data.get(position).getAlbumTitle());
			// LyricsTextView receives the four values as extras under these keys.
			Intent lyricsTextIntent = new Intent(getActivity(), LyricsTextView.class);
			lyricsTextIntent.putExtras(bundle);
			startActivity(lyricsTextIntent);
		}
	}
    
    /**
     * FragmentPagerAdapter keeps the fragments it has made and calls getItem only for a page that
     * has none yet, so each page's fragment is created once and then reused.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter
    {
         
        public MyPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }     
              
        public Fragment getItem(int pageNumber)
        {
            // The page number selects the fragment's list: 0 all songs, 1 cracks, 2 more cracks, 3
            // mind the gap.
            return ArrayListFragment.newInstance(pageNumber);
        }
     
        public int getCount()
        {
            return numberOfPages;
        }
         
    }

}
