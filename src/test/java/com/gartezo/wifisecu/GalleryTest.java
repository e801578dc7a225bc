/*
 * Robolectric tests that take a snapshot and two recordings in the live view of camera 0, then
 * check that they show in the home screen's photo and video galleries, open in the full-screen
 * viewer and the player, and can be deleted. The fixture comes from LiveViewTest: setUp calls
 * setUpCameras, which sets the static app and home these tests read, so that call must come before
 * anything that touches them. Each test starts with empty snapshot and video lists and a live view
 * that is already playing. record and next drive the UI and pick up the activity the home screen
 * starts.
 */
package com.gartezo.wifisecu;

import static com.gartezo.wifisecu.LiveViewTest.app;
import static com.gartezo.wifisecu.LiveViewTest.home;
import static com.gartezo.wifisecu.LiveViewTest.playing;
import static com.gartezo.wifisecu.LiveViewTest.text;
import static com.gartezo.wifisecu.LiveViewTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartezo.s3larkipc.R;
import com.gartezo.wifisecu.activity.CameraVideoView;
import com.gartezo.wifisecu.activity.ImageViewGallery;
import com.gartezo.wifisecu.activity.VideoRecordPlay;
import com.gartezo.wifisecu.util.GalleryExt;
import com.gartezo.wifisecu.util.VideoUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Snapshots and recordings taken in the live view and their galleries. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	/**
	 * Live view opened on camera 0 in setUp; each test closes it through LiveViewTest.close before
	 * turning to the galleries.
	 */
	private ActivityController<CameraVideoView> live;

	@Before
	public void setUp() throws Exception {
		// Must run first: it sets app and home, which every later step uses.
		LiveViewTest.setUpCameras("pw1");
		// Emptying both file lists before opening the live view keeps the counts exact: later the
		// photo grid must hold 1 item and the video list 2.
		for (String name : VideoUtil.getSnapFileList()) {
			VideoUtil.deletePhoto(name);
		}
		for (String name : VideoUtil.getVideoFileList()) {
			VideoUtil.deleteVideo(name);
		}
		live = LiveViewTest.openLive(0);
		// Snapshot and record only act on a running stream, so the tests start once the picture
		// plays.
		waitFor(() -> playing(live.get()));
	}

	/**
	 * Starts a recording, waits until the record label has counted up to until, then stops it and
	 * checks the save toast and the label's reset to "Record". The length, e.g. "00:00:02", is
	 * what the video list later shows as that file's duration.
	 */
	private void record(String until) throws Exception {
		CameraVideoView v = live.get();
		v.findViewById(R.id.ipc_record_video).performClick();
		waitFor(() -> until.equals(text(v, R.id.ipc_record_text)));
		v.findViewById(R.id.ipc_record_video).performClick();
		// The save toast is posted to the main looper, so it is only visible after idling.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.ipc_video_save_ok), ShadowToast.getTextOfLatestToast());
		assertEquals("Record", text(v, R.id.ipc_record_text));
	}

	/** Playback decoder threads still running. */
	private static long decoders() {
		// Counts every live thread in the JVM whose class name ends with the player's nested
		// decoder class, so a decoder left by any player still counts.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.isAlive() && t.getClass().getName().endsWith("VideoRecordPlay$DecoderVideoThread")).count();
	}

	/**
	 * Must follow the click that starts the activity. It takes the next intent the home screen
	 * started, checks its target class, and builds the activity from that same intent so it
	 * receives the extras.
	 */
	private <T extends Activity> T next(Class<T> cls) {
		Intent intent = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void snapshotShowsInPhotosOpensFullScreenAndIsDeleted() throws Exception {
		// The success toast is checked straight after the click, so the snapshot is saved within
		// it.
		live.get().findViewById(R.id.ipc_take_photo).performClick();
		assertEquals(app.getString(R.string.ipc_snapshot_success), ShadowToast.getTextOfLatestToast());
		LiveViewTest.close(live);

		// Side menu, then the photo item, shows the photo gallery in its normal mode, labelled
		// ipc_photo_edit.
		home.get().findViewById(R.id.home_left).performClick();
		home.get().findViewById(R.id.home_photo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.ipc_photo_edit), text(home.get(), R.id.home_edit));
		AbsListView grid = home.get().findViewById(R.id.gridView);
		assertEquals(1, grid.getCount());
		// A null convertView makes the adapter build a fresh cell; its thumbnail is 640 wide, the
		// width of the SD live picture.
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals(640, ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.img)).getDrawable()).getBitmap().getWidth());

		// Outside edit mode a tap opens the full-screen gallery, selected at the tapped position
		// 0.
		grid.performItemClick(cell, 0, 0);
		ImageViewGallery full = next(ImageViewGallery.class);
		GalleryExt gallery = full.findViewById(R.id.ga);
		assertEquals(1, gallery.getCount());
		assertEquals(0, gallery.getSelectedItemPosition());
		ImageView shown = (ImageView) gallery.getAdapter().getView(0, null, gallery);
		assertEquals(640, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

		// The first tap on edit shows the delete button; tapping the cell then selects it for
		// deletion instead of opening it, and delete removes both the cell and the file.
		home.get().findViewById(R.id.home_edit).performClick();
		assertEquals(View.VISIBLE, home.get().findViewById(R.id.ipc_delete_photo).getVisibility());
		grid.performItemClick(cell, 0, 0);
		home.get().findViewById(R.id.ipc_delete_photo).performClick();
		assertEquals(0, grid.getCount());
		assertEquals(View.VISIBLE, home.get().findViewById(R.id.ipc_no_photo).getVisibility());
		assertTrue(VideoUtil.getSnapFileList().isEmpty());
		// A second tap leaves edit mode and hides the delete button again.
		home.get().findViewById(R.id.home_edit).performClick();
		assertEquals(View.GONE, home.get().findViewById(R.id.ipc_delete_photo).getVisibility());
		assertEquals(app.getString(R.string.ipc_photo_edit), text(home.get(), R.id.home_edit));
	}

	@Test
	public void recordingsShowWithDurationAndThumbnailPlayAndAreDeleted() throws Exception {
		// A 2 s recording and then a 1 s one; their durations tell newest from older in the list.
		record("00:00:02");
		record("00:00:01");
		LiveViewTest.close(live);

		home.get().findViewById(R.id.home_left).performClick();
		home.get().findViewById(R.id.home_photo).performClick();
		// Switches the photo page to its video tab.
		home.get().findViewById(R.id.home_video_fragment).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AbsListView list = home.get().findViewById(R.id.video_gridView);
		assertEquals(2, list.getCount());
		View newest = list.getAdapter().getView(0, null, list);
		View older = list.getAdapter().getView(1, null, list);
		assertEquals("00:00:01", ((TextView) newest.findViewById(R.id.video_time)).getText().toString());
		assertEquals("00:00:02", ((TextView) older.findViewById(R.id.video_time)).getText().toString());
		String olderName = ((TextView) older.findViewById(R.id.video_name)).getText().toString();
		// Recordings are named after the camera, and camera 0 is "Porch".
		assertTrue(olderName.startsWith("Porch"));
		assertEquals(640, ((BitmapDrawable) ((ImageView) older.findViewById(R.id.video_preview)).getDrawable())
				.getBitmap().getWidth());

		older.findViewById(R.id.video_play).performClick();
		// The player is declared landscape for the package manager; the "+land" qualifier then
		// makes Robolectric build it in that configuration.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.getPackageManager()
				.getActivityInfo(new ComponentName(app, VideoRecordPlay.class), 0).screenOrientation);
		RuntimeEnvironment.setQualifiers("+land");
		ActivityController<VideoRecordPlay> player = Robolectric.buildActivity(VideoRecordPlay.class,
				shadowOf(home.get()).getNextStartedActivity()).setup();
		VideoRecordPlay play = player.get();
		// The player's name label starts with the list item's name and may carry more after it.
		assertEquals(olderName, text(play, R.id.video_name).substring(0, olderName.length()));
		waitFor(() -> "00:00:02".equals(text(play, R.id.video_all_time)));
		waitFor(() -> "00:00:01".equals(text(play, R.id.video_curr_time)));
		// After leaving and coming back exactly one decoder runs, so resume does not start a
		// second one.
		player.pause().resume();	// left and back: the same decoder plays on
		assertEquals(1, decoders());
		View surface = play.findViewById(R.id.video_surface), window = play.getWindow().getDecorView();
		// The video surface is sized to fit inside the window.
		assertTrue(surface.getWidth() > 0 && surface.getWidth() <= window.getWidth() && surface.getHeight() <= window.getHeight());
		// The play button pauses; the progress read here must be unchanged half a second later.
		play.findViewById(R.id.video_play_bt).performClick();
		int progress = ((ProgressBar) play.findViewById(R.id.video_play_bar)).getProgress();
		Thread.sleep(500);
		waitFor(() -> true);
		assertEquals(progress, ((ProgressBar) play.findViewById(R.id.video_play_bar)).getProgress());
		// A second tap resumes; the wait ends once the clock shows the full 2 s and the bar is at
		// 90 or more.
		play.findViewById(R.id.video_play_bt).performClick();
		waitFor(() -> "00:00:02".equals(text(play, R.id.video_curr_time))
				&& ((ProgressBar) play.findViewById(R.id.video_play_bar)).getProgress() >= 90);

		// A snapshot during playback adds exactly one file to the snapshot list.
		int photos = VideoUtil.getSnapFileList().size();
		play.findViewById(R.id.video_snap_bt).performClick();
		assertEquals(photos + 1, VideoUtil.getSnapFileList().size());
		// The older recording is last in list order, so next gives the last-video toast, and
		// previous loads the newer 1 s file.
		play.findViewById(R.id.video_next_bt).performClick();
		assertEquals(app.getString(R.string.ipc_last_video), ShadowToast.getTextOfLatestToast());
		play.findViewById(R.id.video_pre_bt).performClick();
		player.pause().resume();	// left at once, while the next file is loading
		// Even after leaving while that file loads, it must finish loading: another name and a 1 s
		// length.
		waitFor(() -> !text(play, R.id.video_name).startsWith(olderName) && "00:00:01".equals(text(play, R.id.video_all_time)));
		// At the newest file previous gives the first-video toast; next goes back to the older
		// one.
		play.findViewById(R.id.video_pre_bt).performClick();
		assertEquals(app.getString(R.string.ipc_first_video), ShadowToast.getTextOfLatestToast());
		play.findViewById(R.id.video_next_bt).performClick();
		waitFor(() -> text(play, R.id.video_name).startsWith(olderName) && "00:00:02".equals(text(play, R.id.video_all_time)));
		// Closing while paused must still end the decoder; decoders() reaching 0 proves no thread
		// outlives the screen.
		play.findViewById(R.id.video_play_bt).performClick();	// paused, then the screen is closed
		play.finish();
		player.pause().stop().destroy();
		waitFor(() -> decoders() == 0);

		// Index 0 is the newest file, matching list order; replacing ".video" with ".jpg" gives
		// its thumbnail cache key.
		String newestFile = VideoUtil.getVideoFileList().get(0);
		// A long press on a preview shows the delete button for that recording.
		newest.findViewById(R.id.video_preview).performLongClick();
		assertEquals(View.VISIBLE, home.get().findViewById(R.id.ipc_delete_video).getVisibility());
		home.get().findViewById(R.id.ipc_delete_video).performClick();
		assertEquals(1, list.getCount());
		assertEquals(1, VideoUtil.getVideoFileList().size());
		assertTrue(VideoUtil.getVideoFileList().get(0).startsWith(olderName));
		// Deleting a recording also drops its cached thumbnail.
		assertNull(VideoUtil.getVideoCache(newestFile.replace(".video", ".jpg")));
	}
}
