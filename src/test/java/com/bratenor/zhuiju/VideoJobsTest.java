/*
 * Drives the follow tab of the main screen from end to end under Robolectric. The router from
 * TestSupport serves the VideoBoxApi box under its prefix, and a catalogue server that is attached
 * to the same box serves paged show lists, tokens and media, with a cloud server running beside
 * them. Each test opens screens through MainActivity or through the intent the previous screen
 * started, and waits with TestSupport.await for background replies to reach the views. It then
 * checks both the screen and the state recorded by the box. The xUtils HTTP cache is cleared in
 * setUp and between phases, so each request reaches a server instead of an earlier cached answer.
 */
package com.bratenor.zhuiju;

import static com.syrazo.router.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.content.Intent;
import android.izy.preference.PreferencesUtils;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratenor.zhuiju.activity.follow.FollowFragment;
import com.bratenor.zhuiju.activity.follow.bean.DownloadVideoBean;
import com.bratenor.zhuiju.activity.follow.bean.PlayBean;
import com.bratenor.zhuiju.activity.follow.bean.VideoBean;
import com.bratenor.zhuiju.activity.follow.bean.db.PlayRecordBean;
import com.bratenor.zhuiju.activity.follow.bean.db.RecordDbUtil;
import com.bratenor.zhuiju.activity.follow.download.DownloadActivity;
import com.bratenor.zhuiju.activity.follow.online.PlaysClassifyActivity;
import com.bratenor.zhuiju.activity.follow.playinfos.PlayInfosActivity;
import com.bratenor.zhuiju.activity.follow.searchnew.SearchActivity_new;
import com.bratenor.zhuiju.activity.player2.PlayActionBean;
import com.bratenor.zhuiju.commonutil.Constants;
import com.bratenor.zhuiju.customview.CustomDialog;
import com.lidroid.xutils.HttpUtils;
import com.syrazo.router.TestSupport;
import com.syrazo.router.ui.HuiYuanDiFragment;
import com.syrazo.router.ui.MainActivity;
import com.syrazo.stub.CloudStandIn;
import com.syrazo.stub.CatalogueStandIn;
import com.syrazo.stub.RouterStandIn;
import com.syrazo.stub.VideoBoxApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;

/** The video-follow jobs, from the follow tab, against the box and catalogue stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
	@Rule
	public TemporaryFolder disk = new TemporaryFolder();

	private RouterStandIn router;
	private CloudStandIn cloud;
	private CatalogueStandIn catalogue;
	/**
	 * The router and the catalogue share this one box, so a follow made from either screen shows
	 * up in isFollowed.
	 */
	private final VideoBoxApi box = new VideoBoxApi();

	@Before
	public void setUp() throws Exception {
		// as TestSupport.mainScreen, keeping the router to mount the box on
		PreferencesUtils.setString("receiverIp", "127.0.0.1");
		// The router is built on the temporary folder and the box is mounted on it before any
		// screen exists, because the follow tab asks the box for its list when it opens.
		router = TestSupport.router(disk.getRoot());
		router.addRoute(VideoBoxApi.PREFIX, box);
		TestSupport.bindRefreshService();
		cloud = TestSupport.cloud();
		catalogue = new CatalogueStandIn().startServer();
		catalogue.attachBox(box);
		// Screens read the catalogue address from this preference, so it has to be set before any
		// activity is built.
		PreferencesUtils.setString(Constants.KEY_CATALOGUE_HOST, catalogue.getURL());
		// Clearing the cache keeps replies cached by earlier tests from answering this test's
		// requests.
		HttpUtils.sHttpCache.clear();
	}

	@After
	public void tearDown() {
		// Every server started in setUp is stopped here, even when the test fails.
		router.stop();
		cloud.stop();
		catalogue.stop();
	}

	// ------------------------------------------------------------------ follow list

	@Test
	public void followedListFromTheBoxAndUnfollow() throws Exception {
		// The last two numbers set how a row is labelled: for 1001 they are equal and the label
		// reads "10集全", while 30 of 54 for 1014 reads "更新到第30集".
		box.follow(1001, "权力的游戏", "冰与火之歌", "艾米莉亚", "美国", "大卫", "", 10, 10);
		box.follow(1014, "琅琊榜", "琅琊", "胡歌", "内地", "孔笙", "", 30, 54);
		box.addVideo(1014, 1014001, "琅琊榜 第1集", 1, 1000, 2407);
		FollowFragment follow = followTab();
		// The follow tab's list sits inside a pull-to-refresh wrapper, and ptr unwraps it.
		final ListView list = ptr(follow.getActivity(), R.id.plays_ptrlistview);
		await(() -> list.getAdapter().getCount() == 2); // the box's own entry 1 is left out
		// getView builds row 1 straight from the adapter, without laying out the list.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("琅琊榜", text(row, R.id.play_name_tv));
		assertEquals("更新到第30集", text(row, R.id.play_updatecount_tv));
		assertEquals(View.VISIBLE, row.findViewById(R.id.play_new_iv).getVisibility());
		assertEquals("10集全", text(list.getAdapter().getView(0, null, list), R.id.play_updatecount_tv));

		// Calling the long-click listener directly, with a null view, opens the unfollow
		// confirmation for row 0.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(text(confirm.findViewById(R.id.message), 0).contains("权力的游戏"));
		// In this dialog the negativeButton view is the one that confirms the unfollow, as the
		// checks that follow show.
		confirm.findViewById(R.id.negativeButton).performClick();
		await(() -> list.getAdapter().getCount() == 1);
		assertFalse(box.isFollowed(1001));
		// Success is reported with a toast once the box has dropped the follow.
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backOnADialogReachesItsCancelListener() {
		final boolean[] cancelled = new boolean[1];
		new CustomDialog.Builder(Robolectric.setupActivity(Activity.class)).setTitle("提示")
				.setOnCancelListener(d -> cancelled[0] = true).show().onBackPressed();
		// The dialog delivers its cancel callback through a posted message, so the looper has to
		// run before the flag is set.
		idle();
		assertTrue(cancelled[0]);
	}

	@Test
	public void emptyListAndBoxNotAnswering() throws Exception {
		FollowFragment follow = followTab();
		// With nothing followed, the tab shows its empty view once the box has answered.
		await(() -> follow.getView().findViewById(R.id.empty_ll).getVisibility() == View.VISIBLE);
		assertEquals(0, ptr(follow.getActivity(), R.id.plays_ptrlistview).getCount());
		// An empty answer from the box must not be reported as a network timeout.
		assertFalse(loadingMessage().contains("联网超时"));

		// With this preference pointing at port 1 of the loopback, where nothing listens, the next
		// follow tab's request to the box fails and its loading dialog reports 联网超时.
		PreferencesUtils.setString("host:192.168.168.1", "http://127.0.0.1:1");
		followTab();
		await(() -> loadingMessage().contains("联网超时"));
	}

	// ------------------------------------------------------------------ catalogue

	@Test
	public void catalogueOpensPagesBothWaysAndSubscribes() throws Exception {
		PlaysClassifyActivity classify = openCatalogue(followTab());
		com.bratenor.zhuiju.customview.refreshlistview.PullToRefreshListView hot = page(classify, 0);
		ListView list = hot.getAdapterView();
		// The first catalogue page holds 20 plays.
		await(() -> list.getCount() == 20);
		assertEquals("权力的游戏", name(list, 0));

		// The list has to be at its last row for a drag upward to load the next page.
		scrollToEnd(list);
		drag(hot, 400, 50); // push up: page 2
		await(() -> list.getCount() == 40);
		scrollToEnd(list);
		drag(hot, 400, 50); // page 3 (2 plays); page 1 leaves the list
		// 40 rows plus the 2 plays of page 3, minus the 20 of page 1, leaves 22, so the list keeps
		// at most two pages.
		await(() -> list.getCount() == 22);
		// Position 21 is the last play of page 3.
		assertEquals("哆啦A梦", name(list, 21));

		list.setSelection(0);
		// The list has to be laid out at its top row before a downward drag counts as a pull.
		relayout(list);
		drag(hot, 50, 400); // pull down: page 1 again, before page 2
		// Pulling down brings page 1 back in front of page 2, so 40 rows remain and the first is
		// again the first play of page 1.
		await(() -> list.getCount() == 40 && "权力的游戏".equals(name(list, 0)));
		assertEquals("大秦帝国", name(list, 30)); // page 2 follows once, no page repeated

		View row = list.getAdapter().getView(1, null, list);
		// Row 1 is play 1002; tapping its subscibe_tv view follows it on the box.
		row.findViewById(R.id.subscibe_tv).performClick();
		// The button label changes only after the box has confirmed the follow.
		await(() -> "已 追".equals(text(list.getAdapter().getView(1, null, list), R.id.subscibe_tv)));
		assertTrue(box.isFollowed(1002));
	}

	@Test
	public void cataloguePagesKeepTheirCategoryWhenRecreated() throws Exception {
		// The catalogue opens only after a token check answers, so the test waits for the started
		// intent instead of reading it at once.
		followTab().getView().findViewById(R.id.action_btn1_ll).performClick();
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		ActivityController<PlaysClassifyActivity> classify = nextController(PlaysClassifyActivity.class);
		classify.recreate(); // a rotation
		ListView list = page(classify.get(), 1).getAdapterView(); // 美剧
		// After the recreate, tab 1 still loads its own category's 10 plays instead of the default
		// page.
		await(() -> list.getCount() == 10);
	}

	@Test
	public void tokenErrorIsRetriedOnceWithoutSkippingAPage() throws Exception {
		PlaysClassifyActivity classify = openCatalogue(followTab());
		ListView list = page(classify, 1).getAdapterView(); // 美剧
		await(() -> list.getCount() == 10);
		// Expiring every token makes the new screen's first list request fail with a token error.
		catalogue.expireTokens();
		HttpUtils.sHttpCache.clear(); // a minute later
		classify.finish();
		// A new screen after the expiry must fetch a new token, retry once and still show page 1
		// from its first play.
		PlaysClassifyActivity again = Robolectric.buildActivity(PlaysClassifyActivity.class).setup().get();
		ListView list2 = page(again, 1).getAdapterView();
		await(() -> list2.getCount() == 10);
		assertEquals("权力的游戏", name(list2, 0));

		// With the token service down, the retry cannot get a token, so the screen shows the
		// 获取token失败 toast and an empty list.
		catalogue.setTokenServiceUp(false);
		catalogue.expireTokens();
		HttpUtils.sHttpCache.clear();
		PlaysClassifyActivity third = Robolectric.buildActivity(PlaysClassifyActivity.class).setup().get();
		await(() -> ShadowToast.showedToast("获取token失败"));
		assertEquals(0, page(third, 1).getAdapterView().getCount());
	}

	@Test
	public void onlineVideoRefusedWithoutAToken() throws Exception {
		// With no token to be had, opening the catalogue must stop at a dialog.
		catalogue.setTokenServiceUp(false);
		FollowFragment follow = followTab();
		follow.getView().findViewById(R.id.action_btn1_ll).performClick();
		// Both the dialog and its message view are waited for, because the dialog appears only
		// after the token request fails.
		await(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
		assertTrue(text(ShadowDialog.getLatestDialog().findViewById(R.id.message), 0).contains("无法进入在线视频"));
		// No activity may have been started, which shows the refusal happened before the catalogue
		// screen was opened.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	// ------------------------------------------------------------------ hot list and search

	@Test
	public void hotListAndSearch() throws Exception {
		PlaysClassifyActivity classify = openCatalogue(followTab());
		// The catalogue screen's action_btn1_ll opens the search screen, which is built from the
		// started intent.
		classify.findViewById(R.id.action_btn1_ll).performClick();
		ActivityController<SearchActivity_new> searchScreen = nextController(SearchActivity_new.class);
		SearchActivity_new search = searchScreen.get();
		TextView first = (TextView) search.findViewById(R.id.host_list_1);
		// The hot list fills in only after the catalogue has answered.
		await(() -> first.getText().length() > 0);
		assertEquals("权力的游戏", first.getText().toString());
		// The catalogue holds 12 hot plays, so the 13th slot stays blank.
		assertEquals("", text(search.findViewById(R.id.host_list_13), 0)); // only 12 hot plays
		// Tapping a blank slot must start nothing.
		search.findViewById(R.id.host_list_13).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		((EditText) search.findViewById(R.id.search_input)).setText("胡歌");
		search.findViewById(R.id.search_text).performClick();
		// Idling runs the posted search work before the test waits for results.
		idle();
		ListView results = (ListView) search.findViewById(R.id.search_result_lv);
		// The actor search matches two plays, and the first result is 琅琊榜.
		await(() -> results.getAdapter() != null && results.getAdapter().getCount() == 2);
		assertEquals("琅琊榜", name(results, 0));
		// Subscribing from result 1 follows play 1015 on the box.
		results.getAdapter().getView(1, null, results).findViewById(R.id.subscibe_tv).performClick();
		await(() -> box.isFollowed(1015));

		((EditText) search.findViewById(R.id.search_input)).setText("没有这部剧");
		search.findViewById(R.id.search_text).performClick();
		idle();
		// A search with no match shows the empty view.
		await(() -> search.findViewById(R.id.empty_ll).getVisibility() == View.VISIBLE);
		search.findViewById(R.id.btn_clear_search_text).performClick(); // an empty box keeps the screen
		idle();
		// Clearing the search box must leave the empty view visible instead of restoring the hot
		// list.
		assertEquals(View.VISIBLE, search.findViewById(R.id.empty_ll).getVisibility());

		searchScreen.recreate(); // a rotation brings the result page back on the new activity
		idle();
		// The recreated activity has to show the hot list again once the catalogue answers.
		await(() -> ((TextView) searchScreen.get().findViewById(R.id.host_list_1)).getText().length() > 0);
	}

	// ------------------------------------------------------------------ a show's details and episodes

	@Test
	public void showDetailsEpisodesPlayAndFollow() throws Exception {
		PlaysClassifyActivity classify = openCatalogue(followTab());
		ListView list = page(classify, 1).getAdapterView();
		await(() -> list.getCount() == 10);
		list.performItemClick(null, 3, 3); // 生活大爆炸
		// The show screen is built from the intent that the item click started, so its extras
		// reach it.
		PlayInfosActivity infos = next(PlayInfosActivity.class);
		assertEquals("天才理论传", text(infos.findViewById(R.id.tv_alias), 0));
		assertEquals("吉姆", text(infos.findViewById(R.id.tv_playactor), 0));
		ListView episodes = (ListView) infos.findViewById(R.id.episodes_lv);
		// 生活大爆炸 has 24 episodes in the catalogue, and each row starts with its episode label.
		await(() -> episodes.getAdapter().getCount() == 24);
		assertTrue(text(episodes.getAdapter().getView(0, null, episodes), R.id.name_tv).startsWith("第1集"));

		// Position 2 is the third episode, and playing it starts an ACTION_VIEW intent for that
		// episode's media on the catalogue server.
		episodes.performItemClick(null, 2, 2);
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		// The catalogue's media path for this episode ends in 1004003_1.mp4.
		assertEquals(catalogue.getURL() + "/media/1004003_1.mp4", play.getData().toString());

		// Following from the show screen changes the label to 已追 once the box has recorded play
		// 1004.
		infos.findViewById(R.id.action_text_tv).performClick();
		await(() -> "已追".equals(text(infos.findViewById(R.id.action_text_tv), 0)));
		assertTrue(box.isFollowed(1004));
		infos.finish();
		// After finish, the result intent carries the play with its subscribed flag set.
		PlayBean back = (PlayBean) shadowOf(infos).getResultIntent().getSerializableExtra("play");
		assertTrue(back.isIssubscibe());
	}

	@Test
	public void aPlayActionWithItsUriSurvivesSerialization() throws Exception {
		// android.net.Uri is Parcelable, not Serializable, so this round trip through Java
		// serialization checks that the bean still gives back an equal Uri.
		PlayActionBean action = new PlayActionBean(Uri.parse(catalogue.getURL() + "/media/1004003_1.mp4"),
				"第3集", null, false, true, false, 0, 0, 0, true, false);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(action);
		PlayActionBean back = (PlayActionBean) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(action.getUri(), back.getUri());
	}

	// ------------------------------------------------------------------ downloads

	@Test
	public void addDownloadsAndWatchTheirProgress() throws Exception {
		// Play 1004 has 24 of 24 episodes, so the follow list holds exactly one row.
		box.follow(1004, "生活大爆炸", "天才理论传", "吉姆", "美国", "查克", "", 24, 24);
		box.addVideo(1004, 1004024, "生活大爆炸 第24集", 24, 4000, 2407); // already on the box
		FollowFragment follow = followTab();
		ListView followed = ptr(follow.getActivity(), R.id.plays_ptrlistview);
		await(() -> followed.getCount() == 1);
		followed.performItemClick(null, 0, 0);
		PlayInfosActivity infos = next(PlayInfosActivity.class);
		((ViewPager) infos.findViewById(R.id.viewpager)).setCurrentItem(1);
		// Switching to page 1 of the pager shows the online episode list, and idling lets that
		// page build.
		idle();
		ListView episodes = (ListView) infos.findViewById(R.id.episodes_lv);
		await(() -> episodes.getAdapter().getCount() == 24);
		// the box's answer on what it holds marks episode 24; an answer after the download would unmark
		await(() -> "已下载".equals(text(episodes.getAdapter().getView(23, null, episodes), R.id.state_tv)));
		View download = infos.findViewById(R.id.episodes_download_tv);
		download.performClick(); // choose
		// Positions 0 and 1 choose the first two episodes.
		episodes.performItemClick(null, 0, 0);
		episodes.performItemClick(null, 1, 1);
		download.performClick(); // download the chosen
		await(() -> "下载任务添加成功!".equals(ShadowToast.getTextOfLatestToast()));
		// Each chosen episode becomes one download task on the box.
		assertEquals(2, box.getTasks().size());
		// A newly added episode is marked as downloaded in the online list too, here the second
		// one.
		await(() -> "已下载".equals(text(episodes.getAdapter().getView(1, null, episodes), R.id.state_tv)));

		// action_btn2_ll on the follow tab opens the download screen.
		follow.getView().findViewById(R.id.action_btn2_ll).performClick();
		ActivityController<DownloadActivity> controller = nextController(DownloadActivity.class);
		ListView rows = ptr(controller.get(), R.id.ptr_lv);
		// Waiting until the first task shows some progress proves the screen is polling the box.
		await(() -> rows.getCount() == 2 && task(rows, 0).getDownloadpercent() > 0);
		controller.pause().stop(); // the poll ends while the screen is away
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// The percent is read after five simulated seconds and again after a real 300 ms plus five
		// more simulated seconds; an equal value shows no poll ran while the screen was stopped.
		int before = task(rows, 0).getDownloadpercent();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(before, task(rows, 0).getDownloadpercent());
		controller.restart().start().resume(); // and starts again on return
		await(() -> {
			// Idling inside the check moves the looper clock on, so the poll's delayed posts fire
			// between the checks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return task(rows, 0).getDownloadpercent() > before;
		});
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			// The first task finishes while the second is still active.
			return "complete".equals(task(rows, 0).getState()) && "active".equals(task(rows, 1).getState());
		});
		// The video already on the box plus the one finished download give 2 videos.
		assertEquals(2, box.getVideos().size());
		// 全部暂停 pauses the active one; the finished one stays finished, as on the box
		controller.get().findViewById(R.id.download_allpause_ll).performClick();
		await(() -> "paused".equals(task(rows, 1).getState()));
		assertEquals("complete", task(rows, 0).getState());
	}

	@Test
	public void pauseResumeAndDeleteDownloads() throws Exception {
		box.addDownload(1004, "生活大爆炸", 1004001, "生活大爆炸 第1集", 1, 4000, 2407);
		box.addDownload(1004, "生活大爆炸", 1004002, "生活大爆炸 第2集", 2, 4000, 2414);
		FollowFragment follow = followTab();
		follow.getView().findViewById(R.id.action_btn2_ll).performClick();
		DownloadActivity downloads = next(DownloadActivity.class);
		ListView rows = ptr(downloads, R.id.ptr_lv);
		await(() -> rows.getCount() == 2);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.progress_rpb).performClick(); // pause the active
		// The box and the row must both show the pause; the second task stays active on its own.
		await(() -> "paused".equals(box.getTasks().get(0).state) && "paused".equals(task(rows, 0).getState()));
		assertEquals("active", box.getTasks().get(1).state);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.progress_rpb).performClick(); // resume it
		// A resumed task waits, because the other task is still active.
		await(() -> "waiting".equals(box.getTasks().get(0).state) && "waiting".equals(task(rows, 0).getState()));

		downloads.findViewById(R.id.download_allpause_ll).performClick();
		await(() -> "paused".equals(box.getTasks().get(1).state) && "paused".equals(task(rows, 1).getState()));
		// Once every task is paused, the start-all control becomes visible.
		assertEquals(View.VISIBLE, downloads.findViewById(R.id.download_allstart_ll).getVisibility());
		downloads.findViewById(R.id.download_allstart_ll).performClick();
		await(() -> "active".equals(box.getTasks().get(0).state) && "active".equals(task(rows, 0).getState())); // the restart's list is on screen, so no reply sent before the delete comes after it

		// Edit mode, select all and delete remove both tasks.
		downloads.findViewById(R.id.download_edit_ll).performClick();
		downloads.findViewById(R.id.select_all_ll).performClick();
		downloads.findViewById(R.id.download_delete_ll).performClick();
		// An empty list is reported with the 暂无下载 toast.
		await(() -> rows.getCount() == 0 && "暂无下载".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(box.getTasks().isEmpty());
	}

	// ------------------------------------------------------------------ local episodes

	@Test
	public void localEpisodesAndDelete() throws Exception {
		// Play 1014 is complete, with 54 of 54 episodes.
		box.follow(1014, "琅琊榜", "琅琊", "胡歌", "内地", "孔笙", "", 54, 54);
		box.addVideo(1014, 1014002, "琅琊榜 第2集", 2, 3 * 1024 * 1024, 2414);
		// Episode 1 is added after episode 2, yet it is listed first.
		box.addVideo(1014, 1014001, "琅琊榜 第1集", 1, 3 * 1024 * 1024, 2407);
		// A download that has not finished is not a local video, so it does not appear in the
		// local list.
		box.addDownload(1014, "琅琊榜", 1014003, "琅琊榜 第3集", 3, 4000, 2421);
		RecordDbUtil records = new RecordDbUtil(RuntimeEnvironment.getApplication());
		records.savePlayRecode(new PlayRecordBean(1014, 1014001, 97, 2300, 2407, 0)); // episode 1 watched
		records.savePlayRecode(new PlayRecordBean(101410, 14001, 5, 10, 2407, 0)); // another play's record
		FollowFragment follow = followTab();
		ListView followed = ptr(follow.getActivity(), R.id.plays_ptrlistview);
		await(() -> followed.getCount() == 1);
		followed.performItemClick(null, 0, 0);
		PlayInfosActivity infos = next(PlayInfosActivity.class);
		ListView local = ptr(infos, R.id.pull_lv);
		await(() -> local.getAdapter().getCount() == 3); // two complete videos and the footer
		View row = local.getAdapter().getView(0, null, local);
		assertEquals("第1集", text(row, R.id.name_tv));
		// The length 2407 seconds is shown as 40 * 60 + 7 = 40:07.
		assertEquals("40:07", text(row, R.id.duration_tv));
		// 3 * 1024 * 1024 bytes are shown as 3MB.
		assertEquals("3MB", text(row, R.id.size_tv));
		int watched = infos.getResources().getColor(R.color.localvideo_bg_over);
		// Episode 1 has a play record, so its row uses the background colour for watched videos.
		assertEquals(watched, ((ColorDrawable) row.findViewById(R.id.localvideo_item_rl).getBackground()).getColor());

		local.performItemClick(null, 1, 1); // play episode 2
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Local episodes play from the router's own URL, not from the catalogue's.
		assertEquals(router.getURL() + "/video/1014/1014002.mp4", play.getData().toString());

		ListView episodes = (ListView) infos.findViewById(R.id.episodes_lv); // 在线
		// In the online list, episode 2, at position 1, is marked as downloaded because it is
		// already on the box.
		await(() -> episodes.getAdapter().getCount() == 54
				&& "已下载".equals(text(episodes.getAdapter().getView(1, null, episodes), R.id.state_tv)));

		infos.findViewById(R.id.local_editor).performClick();
		infos.findViewById(R.id.select_all_ll).performClick();
		infos.findViewById(R.id.local_cancle).performClick(); // and after 取消, 全选 is one tap again
		infos.findViewById(R.id.local_editor).performClick();
		infos.findViewById(R.id.select_all_ll).performClick();
		// After a cancel and a second select-all, both videos are checked, so the earlier
		// select-all left no state that turns them off.
		assertTrue(((VideoBean) local.getAdapter().getItem(0)).isChecked() && ((VideoBean) local.getAdapter().getItem(1)).isChecked());
		infos.findViewById(R.id.local_delete).performClick();
		await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// Deleting removes both videos from the box.
		assertTrue(box.getVideos().isEmpty());
		assertEquals(1, local.getAdapter().getCount()); // the footer is back
		// After the delete, edit mode ends and the editor button is visible again.
		assertEquals(View.VISIBLE, infos.findViewById(R.id.local_editor).getVisibility());

		// 在线 can choose and download the deleted episode 2 again
		((ViewPager) infos.findViewById(R.id.viewpager)).setCurrentItem(1);
		// The online list drops the mark for episode 2 once it has been deleted.
		await(() -> "".equals(text(episodes.getAdapter().getView(1, null, episodes), R.id.state_tv)));
		View download = infos.findViewById(R.id.episodes_download_tv);
		download.performClick();
		episodes.performItemClick(null, 1, 1);
		download.performClick();
		await(() -> "下载任务添加成功!".equals(ShadowToast.getTextOfLatestToast()));
		// Task 0 is the episode 3 download added at the start, so the new task for episode 2 is
		// second.
		assertEquals(1014002, box.getTasks().get(1).videoid);
	}

	// ------------------------------------------------------------------ helpers

	/** The main window's second tab, the follow screen. */
	private FollowFragment followTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// rbtn_tab_video switches to tab index 1, and idling lets the fragment transaction finish.
		main.findViewById(R.id.rbtn_tab_video).performClick();
		idle();
		// The fragment at index 1 must be shown before it is returned as the follow tab.
		assertTrue(main.fragments.get(1) instanceof HuiYuanDiFragment && main.fragments.get(1).isVisible());
		return (FollowFragment) main.fragments.get(1);
	}

	private PlaysClassifyActivity openCatalogue(FollowFragment follow) throws Exception {
		follow.getView().findViewById(R.id.action_btn1_ll).performClick();
		// The catalogue intent appears only after an asynchronous token check, so the test waits
		// for it before reading it.
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return next(PlaysClassifyActivity.class);
	}

	private static com.bratenor.zhuiju.customview.refreshlistview.PullToRefreshListView page(Activity a, int tab) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		// Idling after the page change lets the pager create the fragment for that tab.
		pager.setCurrentItem(tab);
		idle();
		View pageView = ((FragmentActivity) a).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab).getView();
		return (com.bratenor.zhuiju.customview.refreshlistview.PullToRefreshListView) pageView
				.findViewById(R.id.online_ptrlv);
	}

	private static <T extends Activity> T next(Class<T> type) {
		return nextController(type).get();
	}

	private static <T extends Activity> ActivityController<T> nextController(Class<T> type) {
		// getNextStartedActivity takes the intent off the queue, so the next call sees the next
		// start.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The activity is built from the started intent, so its extras reach it, and setup runs it
		// through create, start and resume.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle();
		return controller;
	}

	private static ListView ptr(Activity a, int id) {
		// This wrapper class differs from the one page returns, and it gives its list through
		// getRefreshableView.
		return ((com.bratenor.zhuiju.customview.pulltorefreshlistview.PullToRefreshListView) a.findViewById(id))
				.getRefreshableView();
	}

	private static DownloadVideoBean task(ListView rows, int position) {
		return (DownloadVideoBean) rows.getAdapter().getItem(position);
	}

	private static String name(ListView list, int position) {
		return ((com.bratenor.zhuiju.activity.follow.bean.PlayBean) list.getAdapter().getItem(position)).getName();
	}

	private static String text(View view, int id) {
		// An id of 0 means the view passed in is already the TextView.
		return ((TextView) (id == 0 ? view : view.findViewById(id))).getText().toString();
	}

	private static String loadingMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		View m = d == null ? null : d.findViewById(R.id.loading_message_tv);
		// The message is empty when there is no dialog, no message view, or the latest dialog is
		// hidden.
		return m == null || !d.isShowing() ? "" : text(m, 0);
	}

	private static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		// relayout applies the new selection at once, without waiting for a looper pass.
		relayout(list);
	}

	private static void relayout(View v) {
		// The view is measured at its current size exactly and laid out in place, so the list
		// positions its rows for the new selection.
		v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
		v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
	}

	private static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		// A drag is one down event, five evenly spaced moves 10 ms apart and an up event, all at x
		// 50; from 400 to 50 the moves land at 330, 260, 190, 120 and 50.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50,
					fromY + (toY - fromY) * i / 5, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	private static void idle() {
		// Runs only main-thread work that is already due; delayed posts need idleFor to move the
		// clock.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
