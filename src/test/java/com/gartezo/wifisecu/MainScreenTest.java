/*
 * Robolectric tests of the home screen for a registered, logged-in user: the side menu swaps the
 * fragment in content_frame and the title, the help page loads its images, and the settings rename
 * the user and log out. Registration and login go through AccountsTest before the activity is
 * built. open shows the menu, taps an item, idles so the fragment transaction commits, and returns
 * the fragment now in content_frame.
 */
package com.gartezo.wifisecu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartezo.s3b.activity.HostList;
import com.gartezo.s3larkipc.R;
import com.gartezo.wifisecu.activity.LoginActivity;
import com.gartezo.wifisecu.activity.TelroTorActivity;
import com.gartezo.wifisecu.fragment.HelpFragment;
import com.gartezo.wifisecu.fragment.IpcFragment;
import com.gartezo.wifisecu.fragment.PhotoFragment;
import com.gartezo.wifisecu.fragment.SettingsFragment;
import com.gartezo.wifisecu.util.UserInfoUtil;
import com.telrotor.database.BSystemDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	private TelroTorActivity main;

	@Before
	public void logInAndOpen() {
		// Register and login must come before the activity is built, which reads the logged-in
		// user.
		AccountsTest.register("alice", "pw1");
		AccountsTest.login("alice", "pw1");
		main = Robolectric.buildActivity(TelroTorActivity.class).setup().get();
		// Idling lets the first fragment commit before any test reads content_frame.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String title() {
		return ((TextView) main.findViewById(R.id.home_text)).getText().toString();
	}

	/**
	 * Each call checks that the menu opens on the left button and closes after the item is tapped.
	 */
	private Fragment open(int item) {
		main.findViewById(R.id.home_left).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		main.findViewById(item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.getSlidingMenu().isMenuShowing());
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void sideMenuSwitchesContentAndTitle() {
		assertEquals(ctx.getString(R.string.left_item_ipc), title());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof IpcFragment);
		assertEquals("V1.0", ((TextView) main.findViewById(R.id.telrotor_version)).getText().toString());

		// The telrotor item shows HostList, from another package.
		assertTrue(open(R.id.home_telrotor) instanceof HostList);
		assertEquals(ctx.getString(R.string.left_item_telrotor), title());
		assertTrue(open(R.id.home_photo) instanceof PhotoFragment);
		// On the photo page, a photo/video switch replaces the title text.
		assertEquals(View.VISIBLE, main.findViewById(R.id.home_photo_video).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.home_text).getVisibility());
		assertTrue(open(R.id.home_setting) instanceof SettingsFragment);
		assertEquals(ctx.getString(R.string.left_item_setting), title());
		assertEquals("alice", ((TextView) main.findViewById(R.id.settings_user_name)).getText().toString());
		assertTrue(open(R.id.home_ipc) instanceof IpcFragment);
		assertEquals(ctx.getString(R.string.left_item_ipc), title());
	}

	@Test
	public void helpShowsAll34Images() {
		Fragment help = open(R.id.home_help);
		assertTrue(help instanceof HelpFragment);
		assertEquals(ctx.getString(R.string.left_item_help), title());
		for (int i = 1; i <= 34; i++) {
			// Ids are looked up by name: i = 7 gives "help07".
			int id = ctx.getResources().getIdentifier(String.format("help%02d", i), "id", ctx.getPackageName());
			assertNotNull("help" + i, ((ImageView) help.getView().findViewById(id)).getDrawable());
		}
	}

	@Test
	public void renameKeepsTheUsersDataAndLogoutReturnsToLogin() {
		// A host saved under alice, to check that renaming moves it to the new name.
		new BSystemDB(ctx).AddHostInfo1("alice", "Home", "5551234");
		open(R.id.home_setting);
		TextView name = main.findViewById(R.id.settings_user_name);

		main.findViewById(R.id.settings_edit_user).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_username_edittext)).setText("ALICE");
		dialog.findViewById(R.id.edit_user_ok).performClick();
		assertEquals(ctx.getString(R.string.setting_user_equals), ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.settings_edit_user).performClick();
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_username_edittext)).setText("bob");
		dialog.findViewById(R.id.edit_user_ok).performClick();
		assertEquals(ctx.getString(R.string.setting_edit_user_success), ShadowToast.getTextOfLatestToast());
		// The rename moves the saved user info and the host list to bob.
		assertEquals("bob", name.getText().toString());
		assertNull(UserInfoUtil.getUserInfo(ctx, "alice"));
		assertEquals(1, new BSystemDB(ctx).QueryHostList("bob").size());
		assertEquals(0, new BSystemDB(ctx).QueryHostList("alice").size());

		// Logout finishes the home screen and starts login, prefilled with the new name.
		main.findViewById(R.id.settings_logout).performClick();
		assertTrue(main.isFinishing());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals("bob", ((EditText) login.findViewById(R.id.login_username_edittext)).getText().toString());
		shadowOf(login).clearNextStartedActivities();
		login.findViewById(R.id.login).performClick();	// remembered password "pw1"
		assertTrue(AccountsTest.opensMainScreen(login));
		// Only the new name opens the main screen; logging in as alice no longer does.
		assertFalse(AccountsTest.opensMainScreen(AccountsTest.login("alice", "pw1")));
	}
}
