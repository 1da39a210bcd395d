/*
 * Starts the key-change screen in Robolectric with line, token and SMS code extras. It types 1234,
 * an ascending run the key rules refuse, and checks that saving shows the password error, keeps
 * the progress view hidden and starts no other screen.
 */
package ar.com.zalvafen.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeychangePassActivityTest {

    @Test
    public void refusesAKeyTheRulesRefuse() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KeychangePassActivity.class)
                .putExtra("lineNumber", "1123456789")
                .putExtra("tokenCheck", "token")
                .putExtra("codeSMS", "4821");
        KeychangePassActivity activity = Robolectric.buildActivity(KeychangePassActivity.class, intent).setup().get();

        activity.passwordEditText.setText("1234");
        activity.findViewById(R.id.savePassButton).performClick();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearErrorPass).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.relativeProgressBar).getVisibility());
        // getNextStartedActivity gives null when nothing was started after the click.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
