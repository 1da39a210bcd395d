/*
 * Drives the login screen in Robolectric. typeAndLogin fills the line and password fields and
 * clicks login, and each test checks which of the two error groups shows.
 */
package ar.com.zalvafen.login;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity typeAndLogin(String line, String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.lineNumberEditText.setText(line);
        activity.passwordEditText.setText(password);
        activity.findViewById(R.id.loginButton).performClick();
        return activity;
    }

    @Test
    public void malformedLineShowsTheLineError() {
        LoginActivity activity = typeAndLogin("12345", "4826");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.lineErrorContainerGroup).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.passwordErrorContainerGroup).getVisibility());
    }

    @Test
    public void tooShortPasswordShowsThePasswordError() {
        // The formatted line passes validation, so only the three-digit key can raise an error.
        LoginActivity activity = typeAndLogin("011 15 2345-6789", "482");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.passwordErrorContainerGroup).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lineErrorContainerGroup).getVisibility());
        // The field is rewritten to its ten-digit form: the leading 0, the 15, the spaces and the
        // dash of 011 15 2345-6789 are dropped, leaving 1123456789.
        assertEquals("1123456789", activity.lineNumberEditText.getText().toString());
    }
}
