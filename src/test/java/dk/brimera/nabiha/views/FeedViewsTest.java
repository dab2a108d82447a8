/*
 * Tests the News and Blog feed screens end to end: a stub server supplies the feeds, JSONHandler
 * parses the stored files, and FeedListAdapter renders each post as a headline followed by text
 * and image views. setUp gives each test a fresh server and MainView, and open reaches a screen by
 * clicking its MainView button. rows and row flatten rendered rows into strings of the form
 * headline|text|image file name. Small builders write hand-made JSON, with single quotes for
 * readability, to pin down sorting, parsing and the choice of photo size.
 */
package dk.brimera.nabiha.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dk.brimera.nabiha.Phone;
import dk.brimera.nabiha.R;
import dk.brimera.nabiha.utilities.FacebookUpdate;
import dk.brimera.nabiha.utilities.FeedItemHolder;
import dk.brimera.nabiha.utilities.FeedListAdapter;
import dk.brimera.nabiha.utilities.ImageFetcher;
import dk.brimera.nabiha.utilities.JSONHandler;
import dk.brimera.nabiha.utilities.UpdateService;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedViewsTest {
	private StubServer server;
	private MainView main;

	@Before
	public void setUp() throws Exception {
		server = Phone.connect(RuntimeEnvironment.getApplication());
		main = Robolectric.buildActivity(MainView.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void newsShowsFacebookPostsNewestFirstWithPhotos() throws Exception {
		new FacebookUpdate(main).downloadFacebookFeed();
		Activity news = open(R.id.btnNews, NewsView.class);
		assertEquals("News", ((TextView) news.findViewById(R.id.feed_title)).getText().toString());
		List<ImageView> images = new ArrayList<>();
		// Each news headline is "NABIHA", a newline and the post's date; then comes the message,
		// ending in a newline, and the file name of its photo if it has one.
		assertEquals(Arrays.asList(
				fb(1385244900, "Last show of the tour. Thank you all <3\n|yellow_320x240.png"),
				fb(1375867800, "We made a little video from the road. Watch it here.\n"),
				fb(1368996300, "Soundcheck done. See you tonight!\n|green_320x240.png"),
				fb(1362233400, "The mixing is finished. The album is on its way to you.\n")), rows(news, images));
		waitForImages(images);
	}

	@Test
	public void blogShowsPostsNewestFirstWithImagesAndCaptions() throws Exception {
		new UpdateService(main).getBlogUpdates();
		Activity blog = open(R.id.btnBlog, BlogView.class);
		assertEquals("Blog", ((TextView) blog.findViewById(R.id.feed_title)).getText().toString());
		List<ImageView> images = new ArrayList<>();
		// A caption and the text after it end up in one entry joined by a newline, since the
		// adapter joins consecutive texts.
		assertEquals(Arrays.asList(
				"On the road|Three cities in three days, and the van is still running.|blue_640x480.png"
						+ "|Our new van\nNext stop: the ferry.|yellow_320x240.png",
				"Mixing the album|The songs are recorded and the mixing has begun.\n"
						+ "We are listening to the same eight bars again & again.|red_640x480.png|The mixing desk",
				"Day one in the studio|We started recording today.|green_320x240.png"
						+ "|The drums took all day, but they sound great."), rows(blog, images));
		waitForImages(images);
	}

	@Test
	public void screensSortPostsNewestFirst() throws Exception {
		// Posts are written in the order mid, new, old, and both screens must list them new, mid,
		// old; null is passed for images because these rows hold no image views.
		write("NabihaWebBlog", "{'blogFeed':[" + blog("mid", "2013-01-02", "m") + "," + blog("new", "2013-01-03", "n")
				+ "," + blog("old", "2013-01-01", "o") + "]}");
		assertEquals(Arrays.asList("new|n", "mid|m", "old|o"), rows(open(R.id.btnBlog, BlogView.class), null));
		write("NabihaFBPosts", fbFile("", post(200000, "mid", ""), post(300000, "new", ""), post(100000, "old", "")));
		assertEquals(Arrays.asList(fb(300000, "new\n"), fb(200000, "mid\n"), fb(100000, "old\n")),
				rows(open(R.id.btnNews, NewsView.class), null));
	}

	@Test
	public void blogLinesGiveTextsImagesAndCaptionsUntilABadEntry() {
		// In the Java source \\' becomes \', which write turns into \", an escaped quote inside
		// the JSON string; \\n likewise becomes a JSON newline escape.
		write("NabihaWebBlog", "{'blogFeed':[" + blog("t", "2013-01-01", "<b>A</b> &amp; B\\n"
				+ "<img class=\\'x\\' src=\\'http://127.0.0.1/1.png\\' />\\n[caption id=\\'c\\' caption=\\'Cap\\']"
				+ "<img class=\\'y\\' src=\\'http://127.0.0.1/2.png\\' />[/caption]\\nC") + ","
				+ blog("bad", "soon", "D") + "," + blog("lost", "2013-01-02", "E") + "]}");
		List<FeedItemHolder> feed = new JSONHandler(main).parseBlogFeed();
		// The date "soon" cannot be parsed and parsing stops there, so the later "lost" entry is
		// dropped too and only one post remains.
		assertEquals(1, feed.size());
		List<Object> items = new ArrayList<>();
		for (Object item : feed.get(0).getContentArray())
			items.add(item instanceof URL ? "url " + item : item);
		// Markup is stripped and &amp; decoded; a captioned image yields its URL first and its
		// caption after it. The "url " prefix keeps URL entries apart from text entries.
		assertEquals("[A & B, url http://127.0.0.1/1.png, url http://127.0.0.1/2.png, Cap, C]", items.toString());
	}

	@Test
	@Config(qualifiers = "w320dp-mdpi")
	public void facebookPhotoIsMatchedByPidInTheSizeBeforeTheFirstFittingTheScreen() throws Exception {
		String noProtocol = "{'pid':'p4','images':[{'width':960,'source':'127.0.0.1/p4/960'},"
				+ "{'width':130,'source':'http://127.0.0.1/p4/130'}]}";
		// Expected on this 320 px screen: p1 has 960, 480, 130, the first fitting is 130, so 480
		// before it is used; p2's first size, 300, already fits and is used; p3 has only 960,
		// nothing fits, no image; p9 is unknown and e is a link, so neither gets one; p4's 960
		// source has no protocol, so f gets none.
		write("NabihaFBPosts", fbFile(pics("p2", 300, 200) + "," + pics("p1", 960, 480, 130) + "," + pics("p3", 960)
				+ "," + noProtocol, post(1, "a", photo("p1")), post(1, "b", photo("p2")), post(1, "c", photo("p3")),
				post(1, "d", photo("p9")), post(1, "e", "'media':[{'type':'link'}]"), post(1, "f", photo("p4"))));
		List<String> feed = new ArrayList<>();
		// On its own thread, so that a parse that never ends fails the test.
		Thread parse = new Thread(() -> {
			for (FeedItemHolder holder : new JSONHandler(main).parseFacebookFeed())
				feed.add(holder.getContentArray().toString());
		});
		// A daemon thread still running after the timeout does not keep the test JVM alive.
		parse.setDaemon(true);
		parse.start();
		// Waits at most 10 seconds; isAlive then tells a finished parse from a stuck one.
		parse.join(10000);
		assertFalse(parse.isAlive());
		// Every post has created_time 1, so the expected list keeps their order in the file.
		assertEquals("[[a\n, http://127.0.0.1/p1/480], [b\n, http://127.0.0.1/p2/300], [c\n], [d\n], [e\n], [f\n]]",
				feed.toString());
	}

	@Test
	public void adapterJoinsConsecutiveTextsAndClearsRecycledRows() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FeedItemHolder first = new FeedItemHolder(R.drawable.nabiha_feed_logo), second = new FeedItemHolder(0);
		first.setHeadline("1");
		first.addText("A");
		first.addText("B");
		first.addImage(new URL("http://127.0.0.1/x.png"));
		first.addText("C");
		second.setHeadline("2");
		second.addText("D");
		FeedListAdapter adapter = new FeedListAdapter(activity, new ArrayList<>(Arrays.asList(first, second)),
				new ImageFetcher(activity, 100));
		ListView parent = new ListView(activity);
		View row = adapter.getView(0, null, parent);
		// A and B are consecutive texts and become one entry joined by a newline; the image keeps
		// C separate.
		assertEquals("1|A\nB|x.png|C", row(row, new ArrayList<>()));
		// Passing the first row as convertView must reuse it, and none of its old content children
		// may remain in the second rendering.
		assertSame(row, adapter.getView(1, row, parent));
		assertEquals("2|D", row(row, new ArrayList<>()));
	}

	private Activity open(int button, Class<? extends Activity> screen) {
		main.findViewById(button).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Each row as the ListView builds it: headline|text|image file name|... */
	private static List<String> rows(Activity screen, List<ImageView> images) {
		ListView list = screen.findViewById(android.R.id.list);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(row(list.getAdapter().getView(i, null, list), images));
		return rows;
	}

	private static String row(View row, List<ImageView> images) {
		String s = ((TextView) row.findViewById(R.id.headline)).getText().toString();
		ViewGroup content = row.findViewById(R.id.contentLayout);
		for (int i = 0; i < content.getChildCount(); i++) {
			View v = content.getChildAt(i);
			if (v instanceof TextView) {
				s += "|" + ((TextView) v).getText();
			} else {
				images.add((ImageView) v);
				s += "|" + v.getTag().toString().replaceAll(".*/", "");
			}
		}
		return s;
	}

	/** Until each image view shows the bitmap of its file, e.g. 640x480 for blue_640x480.png. */
	private static void waitForImages(List<ImageView> images) throws Exception {
		Phone.waitFor(() -> images.stream().allMatch(v -> v.getDrawable() instanceof BitmapDrawable
				&& v.getTag().toString().endsWith("_" + ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth()
						+ "x" + ((BitmapDrawable) v.getDrawable()).getBitmap().getHeight() + ".png")));
	}

	private void write(String file, String json) {
		new JSONHandler(main).writeToFile(file, json.replace('\'', '"'));
	}

	private static String fb(long time, String content) {
		// created_time is in seconds, hence the factor 1000, and the day uses the default time
		// zone; for example 100000 s, about 27.8 hours, gives 1970-01-02.
		return "NABIHA\n" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(time * 1000)) + "|" + content;
	}

	private static String blog(String title, String day, String content) {
		// postTime is the given day plus a fixed 12:00:00, so a day that is not a date makes a bad
		// entry.
		return "{'guid':'g','title':'" + title + "','postTime':'" + day + " 12:00:00','content':'" + content + "'}";
	}

	private static String fbFile(String photos, String... posts) {
		// The first fql_result_set holds the photos and the second the posts.
		return "{'data':[{'fql_result_set':[" + photos + "]},{'fql_result_set':[" + String.join(",", posts) + "]}]}";
	}

	private static String post(long time, String message, String attachment) {
		return "{'created_time':" + time + ",'message':'" + message + "','attachment':{" + attachment + "}}";
	}

	private static String photo(String pid) {
		return "'media':[{'type':'photo','photo':{'pid':'" + pid + "'}}]";
	}

	private static String pics(String pid, int... widths) {
		String images = "";
		for (int w : widths)
			images += (images.isEmpty() ? "" : ",") + "{'width':" + w + ",'source':'http://127.0.0.1/" + pid + "/" + w + "'}";
		return "{'pid':'" + pid + "','images':[" + images + "]}";
	}
}
