/*
 * Shows a four-page swipeable gallery of image thumbnails, one grid per page: all images, then
 * promotion, news and blog images, each read as URL arrays from JSONHandler. Each page's GridView
 * is bound to one of four static ImageAdapter instances, and every thumbnail loads through one
 * shared static ImageFetcher with its own cache. Selecting a page fills that page's adapter with
 * its thumbnail and full-size URL arrays, marks its indicator and sets the filter title. Each grid
 * derives its column count and cell height from its own width on layout, and a tap opens
 * ImageDetailActivity with the page's full-size URLs and the tapped index.
 */
package dk.brimera.nabiha.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import dk.brimera.nabiha.R;
import dk.brimera.nabiha.elements.StyledImageView;
import dk.brimera.nabiha.utilities.ImageCache.ImageCacheParams;
import dk.brimera.nabiha.utilities.ImageDetailActivity;
import dk.brimera.nabiha.utilities.ImageFetcher;
import dk.brimera.nabiha.utilities.JSONHandler;

import org.apache.commons.lang3.ArrayUtils;

public class GalleryView extends FragmentActivity {
	/**
	 * Cache directory name handed to ImageCacheParams for the thumbnail cache.
	 */
	private static final String IMAGE_CACHE_DIR = "thumbs";


	private MyPagerAdapter myAdapter;
	private ViewPager myPager;
	/**
	 * Page count reported by MyPagerAdapter; the page-change switch and the fragment switch both
	 * handle pages 0 to 3.
	 */
	private static final int numberOfPages = 4;
	
	/**
	 * Static because ArrayListFragment is a static nested class and can reach only static members
	 * of the activity; the suffix follows the page number, mAdapter for page 0 up to mAdapter3 for
	 * page 3.
	 */
	static ImageAdapter mAdapter, mAdapter1, mAdapter2, mAdapter3;
	/**
	 * One fetcher serves every grid, so its pause flag, image size and cache apply to all four
	 * pages at once.
	 */
	static ImageFetcher mImageFetcher;
	static int mImageThumbSize, mImageThumbSpacing;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_viewpager_layout);
		
		final Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/pirulen.ttf");
		final TextView tv = (TextView) findViewById(R.id.gallery_title);
		tv.setTypeface(tf);

		final Typeface tf2 = Typeface.createFromAsset(getAssets(), "fonts/pirulen.ttf");
		final TextView tv2 = (TextView) findViewById(R.id.gallery_filter_text);
		tv2.setTypeface(tf2);

		myAdapter = new MyPagerAdapter(getSupportFragmentManager());
		myPager = (ViewPager) findViewById(R.id.pager);
		myPager.setAdapter(myAdapter);

		// Pixel sizes read by each grid's layout listener to work out its columns.
		mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
		
		ImageCacheParams cacheParams = new ImageCacheParams(getApplicationContext(), IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
		
		
		mAdapter = new ImageAdapter(getApplicationContext());
		mAdapter1 = new ImageAdapter(getApplicationContext());
		mAdapter2 = new ImageAdapter(getApplicationContext());
		mAdapter3 = new ImageAdapter(getApplicationContext());
		
		final JSONHandler json = new JSONHandler(this);
		// Argument 0 gives the arrays sent to the detail view on a tap, argument 1 (below) the
		// thumbnails shown in the grid; a grid position indexes both arrays, so each pair must
		// list the same images in the same order.
		final String[] promotionImages = json.parsePromotionURLs(0);
		final String[] newsImages = json.parseNewsURLs(0);
		final String[] blogImages = json.parseBlogURLs(0);
		// Concatenated as promotion, news, blog, the same order as the thumbnail array below, so
		// index i names the same image in both.
		final String[] allImages = ArrayUtils.addAll(ArrayUtils.addAll(ArrayUtils.addAll(new String[0],
				promotionImages), newsImages), blogImages);
		
		final String[] promotionThumbImages = json.parsePromotionURLs(1);
		final String[] newsThumbImages = json.parseNewsURLs(1);
		final String[] blogThumbImages = json.parseBlogURLs(1);
		final String[] allThumbImages = ArrayUtils.addAll(ArrayUtils.addAll(ArrayUtils.addAll(new String[0],
				promotionThumbImages), newsThumbImages), blogThumbImages);

		mImageFetcher = new ImageFetcher(getApplicationContext(), mImageThumbSize);
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
    
        myPager.setCurrentItem(0);
        // This listener is the only place the adapters receive URL arrays; until a page is
        // selected its adapter holds empty arrays and its grid shows only blank padding cells.
        myPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int pageNumber) {
				// The indicators and title sit in the activity layout, outside the pager, so they
				// are looked up on the activity at each selection.
				final View tv = findViewById(R.id.gallery_filter_text);
				final ImageView iv1 = (ImageView)findViewById(R.id.galleryPage1);
				final ImageView iv2 = (ImageView)findViewById(R.id.galleryPage2);
				final ImageView iv3 = (ImageView)findViewById(R.id.galleryPage3);
				final ImageView iv4 = (ImageView)findViewById(R.id.galleryPage4);
				String title = "";
				switch(pageNumber){
			    	case 0: iv1.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_selected));
			    			iv2.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_not_selected));
			    			iv3.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_not_selected));
			    			iv4.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_not_selected));
			    			title = getResources().getString(R.string.gallery_all);
			    			// The thumbnail array drives getCount and getView, so it must be set
			    			// before notifyDataSetChanged; the full-size array is read only when a
			    			// cell is tapped.
			    			mAdapter.setImageThumbsURLs(allThumbImages);
			    			mAdapter.setImageURLs(allImages);
			    			mAdapter.notifyDataSetChanged();
			    			break;
			    	case 1: iv1.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_not_selected));
			    			iv2.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_selected));
			    			iv3.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_not_selected));
			    			iv4.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_not_selected));
			    			title = getResources().getString(R.string.gallery_promotion);
			    			mAdapter1.setImageThumbsURLs(promotionThumbImages);
			    			mAdapter1.setImageURLs(promotionImages);
			    			mAdapter1.notifyDataSetChanged();
			    			break;
			    	case 2: iv1.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_not_selected));
			    			iv2.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_not_selected));
			    			iv3.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_selected));
			    			iv4.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_not_selected));
			    			title = getResources().getString(R.string.gallery_news);
			    			mAdapter2.setImageThumbsURLs(newsThumbImages);
			    			mAdapter2.setImageURLs(newsImages);
			    			mAdapter2.notifyDataSetChanged();
			    			break;
			    	case 3: iv1.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_not_selected));
			    			iv2.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_not_selected));
			    			iv3.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_not_selected));
			    			iv4.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_selected));
			    			title = getResources().getString(R.string.gallery_blog);
			    			mAdapter3.setImageThumbsURLs(blogThumbImages);
			    			mAdapter3.setImageURLs(blogImages);
			    			mAdapter3.notifyDataSetChanged();
			    			break;
				}
				((TextView) tv).setText(title);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
        	
        });
        // The listener runs only when the current item changes, so moving to page 1 and back to 0
        // fires it twice, filling the adapters for pages 1 and 0 and setting the title and
        // indicators before any swipe.
        myPager.setCurrentItem(1);
        myPager.setCurrentItem(0);
    
	}

	@Override
    public void onResume() {
        super.onResume();            
        // Clears the flag set in onPause so image loading resumes; only the page-0 adapter is
        // refreshed here.
        mImageFetcher.setExitTasksEarly(false);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Lets pending loads stop early while paused, then writes the cache out via flushCache.
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // closeCache runs last, after onPause has already flushed.
        mImageFetcher.closeCache();
    }

	/**
	 * Page fragment: builds one grid, binds it to the static adapter matching its page number, and
	 * wires tap and scroll handling.
	 */
	public static class ArrayListFragment extends Fragment {
		int myNumber;

		/**
		 * The page number travels in the arguments bundle under "number", which onCreateView reads
		 * back.
		 */
		static ArrayListFragment newInstance(int num) {
			ArrayListFragment af = new ArrayListFragment();
			Bundle args = new Bundle();
			args.putInt("number", num);
			af.setArguments(args);

			return af;
		}

		/**
		 * Falls back to 0 when no arguments were set.
		 */
		public void onCreate(Bundle savedInstanceState, Context c) {
			super.onCreate(savedInstanceState);
			myNumber = (getArguments() != null ? getArguments()
					.getInt("number") : 0);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			// Read without a null check, so the fragment must come from newInstance.
			final int page = getArguments().getInt("number");
			View view = inflater.inflate(R.layout.gallery, container, false);
			
	        final GridView gridView = (GridView) view.findViewById(R.id.gridview);
	        switch(page){
        	case 0: gridView.setAdapter(mAdapter);
            		// Global layout fires on every layout pass and this listener stays registered;
            		// the zero-columns check makes sizing run once per adapter. Example: width
            		// 720, thumb 100, spacing 2 gives 720 / 102 = 7 columns (integer division
            		// already truncates), and 720 / 7 - 2 = 100 px cells. A width below one thumb
            		// plus spacing yields 0 columns, nothing is set, and the next layout pass
            		// tries again.
            		gridView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            			@Override
            			public void onGlobalLayout() {
            				if (mAdapter.getNumColumns() == 0) {
            					final int numColumns = (int) Math.floor(gridView.getWidth() / (mImageThumbSize + mImageThumbSpacing));
            					if (numColumns > 0) {
            						final int columnWidth = (gridView.getWidth() / numColumns) - mImageThumbSpacing;
            						mAdapter.setNumColumns(numColumns);
            						mAdapter.setItemHeight(columnWidth);
            					}
            				}
            			}
            		});
            		break;
        	case 1: gridView.setAdapter(mAdapter1);
        			// Same sizing as page 0, applied to mAdapter1 for this page's grid.
        			gridView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
        				@Override
    					public void onGlobalLayout() {
		    				if (mAdapter1.getNumColumns() == 0) {
		    					final int numColumns = (int) Math.floor(gridView.getWidth() / (mImageThumbSize + mImageThumbSpacing));
		    					if (numColumns > 0) {
		    						final int columnWidth = (gridView.getWidth() / numColumns) - mImageThumbSpacing;
	    							mAdapter1.setNumColumns(numColumns);
	    							mAdapter1.setItemHeight(columnWidth);
		    					}
		    				}
    					}
                	});
        			break;
        	case 2: gridView.setAdapter(mAdapter2);
        			gridView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
        				@Override
    					public void onGlobalLayout() {
		    				if (mAdapter2.getNumColumns() == 0) {
		    					final int numColumns = (int) Math.floor(gridView.getWidth() / (mImageThumbSize + mImageThumbSpacing));
		    					if (numColumns > 0) {
		    						final int columnWidth = (gridView.getWidth() / numColumns) - mImageThumbSpacing;
	    							mAdapter2.setNumColumns(numColumns);
	    							mAdapter2.setItemHeight(columnWidth);
		    					}
		    				}
    					}
                	});
        			break;
        	case 3: gridView.setAdapter(mAdapter3);
        			gridView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
        				@Override
    					public void onGlobalLayout() {
		    				if (mAdapter3.getNumColumns() == 0) {
		    					final int numColumns = (int) Math.floor(gridView.getWidth() / (mImageThumbSize + mImageThumbSpacing));
		    					if (numColumns > 0) {
		    						final int columnWidth = (gridView.getWidth() / numColumns) - mImageThumbSpacing;
	    							mAdapter3.setNumColumns(numColumns);
	    							mAdapter3.setItemHeight(columnWidth);
		    					}
		    				}
    					}
                	});
        			break;
	        }
            // getItemId turns the grid position into a URL index, so the detail activity gets this
            // page's full-size array plus the tapped image's index; a tap on a blank padding cell
            // sends index 0.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
				@Override
                public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
                    final Intent i = new Intent(ArrayListFragment.this.getActivity(), ImageDetailActivity.class);
                    i.putExtra("extra_image", (int) id);
                    i.putExtra("imageURLs", ((ImageAdapter)gridView.getAdapter()).getImageURLs());
                    ArrayListFragment.this.startActivity(i);
                }
            });

            gridView.setOnScrollListener(new OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    // Loading is paused while the grid flings and resumed on idle or touch
                    // scrolling.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                        mImageFetcher.setPauseWork(true);
                    } else {
                        mImageFetcher.setPauseWork(false);
                    }
                }
                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });			
			
			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

		}
	}

	/**
	 * Grid adapter that pads the start with mNumColumns blank cells, one full first row, before
	 * the thumbnails; a position past the padding maps to thumbnail index position - mNumColumns.
	 * One instance exists per page, created in the activity's onCreate.
	 */
	class ImageAdapter extends BaseAdapter {
	    private final Context mContext;
	    private LayoutParams mImageViewLayoutParams;
	    private String[] imageURLs, imageThumbsURLs;
	    /**
	     * Both start at 0, so there is no padding until the grid's layout listener sets the column
	     * count.
	     */
	    private int mItemHeight = 0;
	    private int mNumColumns = 0;

	    public ImageAdapter(Context context) {
	        super();
	        mContext = context;
	        imageURLs = new String[] {};
	        imageThumbsURLs = new String[] {};
	        // Until setItemHeight runs, cells use MATCH_PARENT height.
	        mImageViewLayoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	        TypedValue tv = new TypedValue();
	        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
	        {
	            TypedValue.complexToDimensionPixelSize(tv.data,context.getResources().getDisplayMetrics());
	        }
	    }

	    public void setImageURLs(String[] param){
	    	this.imageURLs = param;
	    }
	    public String[] getImageURLs(){
	    	return this.imageURLs;
	    }
	    @Override
	    public int getCount() {
	        // Example: 10 thumbnails and 3 columns give 13 positions, 0 to 2 blank and 3 to 12
	        // showing thumbnails 0 to 9.
	        return imageThumbsURLs.length + mNumColumns;
	    }

	    @Override
	    public Object getItem(int position) {
	        return position < mNumColumns ? null : imageThumbsURLs[position - mNumColumns];
	    }

	    @Override
	    public long getItemId(int position) {
	        // Blank cells all report id 0; thumbnail cells report their index into the URL arrays,
	        // which the click handler passes on as the image index.
	        return position < mNumColumns ? 0 : position - mNumColumns;
	    }

	    @Override
	    public int getViewTypeCount() {
	        // Two view types keep the grid from recycling a blank View into a thumbnail position,
	        // where the cast to StyledImageView would fail.
	        return 2;
	    }

	    @Override
	    public int getItemViewType(int position) {
	        return (position < mNumColumns) ? 1 : 0;
	    }

	    @Override
	    public boolean hasStableIds() {
	        return true;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup container) {
	        // Blank padding cells are plain Views with no content.
	        if (position < mNumColumns) {
	            if (convertView == null) {
	                convertView = new View(mContext);
	            }
	            return convertView;
	        }

	        StyledImageView imageView;
	        if (convertView == null) {
	            final LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            imageView = (StyledImageView) inflater.inflate(R.layout.gallery_image, container, false);
	            imageView.setScaleType(ScaleType.CENTER_CROP);
	            convertView = imageView;           
	            imageView.setLayoutParams(mImageViewLayoutParams);
	        } else {
	        	imageView = (StyledImageView) convertView;
	        }

	        // A recycled view may still carry params from before the last setItemHeight; swapping
	        // them in applies the current height.
	        if (imageView.getLayoutParams().height != mItemHeight) {
	            imageView.setLayoutParams(mImageViewLayoutParams);
	        }
            // The index is shifted back by the padding, so position mNumColumns loads thumbnail 0.
            mImageFetcher.loadImage(imageThumbsURLs[position - mNumColumns], imageView);        
	        return convertView;
	    }

	    /**
	     * Returns early when the height is unchanged; otherwise rebuilds the layout params, sets
	     * the fetcher's image size (shared by all pages, so the grid sized last wins) and
	     * refreshes so cells pick up the new height.
	     */
	    public void setItemHeight(int height) {
	        if (height == mItemHeight) {
	            return;
	        }
	        mItemHeight = height;
	        mImageViewLayoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight);
	        mImageFetcher.setImageSize(height);
	        notifyDataSetChanged();
	    }

	    /**
	     * Changes getCount and every position-to-index mapping; the layout listener sets it before
	     * setItemHeight, whose notifyDataSetChanged redraws with the padding.
	     */
	    public void setNumColumns(int numColumns) {
	        mNumColumns = numColumns;
	    }

	    public int getNumColumns() {
	        return mNumColumns;
	    }

	    /**
	     * Replaces the array without notifying; callers must call notifyDataSetChanged themselves,
	     * as the page listener does.
	     */
	    public void setImageThumbsURLs(String[] imageThumbsURLs) {
	        this.imageThumbsURLs = imageThumbsURLs;
	    }

	}
	/**
	 * Gives the pager a new ArrayListFragment for each position 0 to numberOfPages - 1;
	 * FragmentPagerAdapter keeps created fragments in the FragmentManager and calls getItem only
	 * when none exists yet for a position.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			return ArrayListFragment.newInstance(pos);
		}

		@Override
		public int getCount() {
			return numberOfPages;
		}

	}
}
