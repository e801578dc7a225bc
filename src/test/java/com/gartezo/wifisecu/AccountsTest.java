/*
 * Drives registration, login and password change through the real activities' views under
 * Robolectric. Outcomes are checked by the latest toast, by isFinishing and by the next activity
 * started. The register and login helpers build a fresh activity, fill its two fields and click.
 * register returns that activity so callers can check isFinishing, and opensMainScreen reads the
 * login activity's started-activity queue. Stored accounts carry over from one step to the next
 * within a test, so later steps depend on earlier ones; for example, registering the same name a
 * second time is refused.
 */
package com.gartezo.wifisecu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.gartezo.s3larkipc.R;
import com.gartezo.wifisecu.activity.EditPasswdActivity;
import com.gartezo.wifisecu.activity.LoginActivity;
import com.gartezo.wifisecu.activity.RegisterAitivity;
import com.gartezo.wifisecu.activity.TelroTorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/**
	 * Resolves a string resource, so assertions compare against the app's own toast texts.
	 */
	static String text(int resId) {
		return RuntimeEnvironment.getApplication().getString(resId);
	}

	/**
	 * Returns the register screen after the click; as the first test asserts, it is finishing only
	 * when registration succeeded.
	 */
	static Activity register(String user, String pass) {
		Activity reg = Robolectric.buildActivity(RegisterAitivity.class).setup().get();
		((EditText) reg.findViewById(R.id.register_username_edittext)).setText(user);
		((EditText) reg.findViewById(R.id.register_passwd_edittext)).setText(pass);
		reg.findViewById(R.id.register).performClick();
		return reg;
	}

	static LoginActivity login(String user, String pass) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username_edittext)).setText(user);
		((EditText) login.findViewById(R.id.login_passwd_edittext)).setText(pass);
		// Without this, opensMainScreen could pick up a start left behind by an earlier screen and
		// report a refused login as a success.
		shadowOf(login).clearNextStartedActivities();	// the queue of started activities is app-wide
		login.findViewById(R.id.login).performClick();
		return login;
	}

	static boolean opensMainScreen(Activity login) {
		Intent next = shadowOf(login).getNextStartedActivity();
		// Only a start of TelroTorActivity counts; null means the click started nothing, as on
		// refused input.
		return next != null && TelroTorActivity.class.getName().equals(next.getComponent().getClassName());
	}

	@Test
	public void registerFromLoginScreenRefusesEmptyAndTakenNames() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register_text).performClick();
		assertEquals(RegisterAitivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		// The name is checked before the password: an empty name paired with "pw1" gives
		// user_empty.
		assertFalse(register("", "pw1").isFinishing());
		assertEquals(text(R.string.user_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(register("alice", "").isFinishing());
		assertEquals(text(R.string.passwd_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(register("alice", "pw1").isFinishing());
		assertEquals(text(R.string.register_success), ShadowToast.getTextOfLatestToast());
		assertFalse(register("alice", "other").isFinishing());
		assertEquals(text(R.string.user_is_register), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginRefusesWrongInputAndRemembersPasswordOnlyWhenAsked() {
		register("alice", "pw1");
		// Three refusals in turn: an empty password gives passwd_empty, an unknown user gives
		// name_or_password_error, and a known user with the wrong password gives passwd_error.
		assertFalse(opensMainScreen(login("alice", "")));
		assertEquals(text(R.string.passwd_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(opensMainScreen(login("carol", "pw1")));
		assertEquals(text(R.string.name_or_password_error), ShadowToast.getTextOfLatestToast());
		assertFalse(opensMainScreen(login("alice", "bad")));
		assertEquals(text(R.string.passwd_error), ShadowToast.getTextOfLatestToast());
		LoginActivity ok = login("alice", "pw1");
		assertTrue(opensMainScreen(ok));
		assertTrue(ok.isFinishing());

		// A fresh login screen comes up prefilled with the last user and password, because the
		// previous successful login remembered both.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("alice", ((EditText) again.findViewById(R.id.login_username_edittext)).getText().toString());
		assertEquals("pw1", ((EditText) again.findViewById(R.id.login_passwd_edittext)).getText().toString());
		again.findViewById(R.id.login_cb).performClick();	// stop remembering
		again.findViewById(R.id.login).performClick();
		assertTrue(opensMainScreen(again));
		// After logging in with the checkbox cleared, the next login screen shows an empty
		// password field.
		LoginActivity third = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("", ((EditText) third.findViewById(R.id.login_passwd_edittext)).getText().toString());
	}

	@Test
	public void changedPasswordReplacesTheOldOneAtLogin() {
		register("alice", "pw1");
		login("alice", "pw1");
		EditPasswdActivity edit = Robolectric.buildActivity(EditPasswdActivity.class).setup().get();
		EditText current = edit.findViewById(R.id.edittext1);
		EditText fresh = edit.findViewById(R.id.edittext2);
		current.setText("bad");
		fresh.setText("pw2");
		edit.findViewById(R.id.relogin).performClick();
		assertEquals(text(R.string.setting_curr_passwd_error), ShadowToast.getTextOfLatestToast());
		current.setText("pw1");
		fresh.setText("PW1");
		edit.findViewById(R.id.relogin).performClick();
		assertEquals(text(R.string.setting_new_passwd_error), ShadowToast.getTextOfLatestToast());
		fresh.setText("pw2");
		edit.findViewById(R.id.relogin).performClick();
		assertEquals(text(R.string.setting_login_success), ShadowToast.getTextOfLatestToast());

		// After the change, the old password no longer opens the main screen and the new one does.
		assertFalse(opensMainScreen(login("alice", "pw1")));
		assertTrue(opensMainScreen(login("alice", "pw2")));
	}
}
