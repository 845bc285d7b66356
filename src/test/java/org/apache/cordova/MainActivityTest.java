/*
 * Robolectric tests that drive MainActivity and its "AliExpressLinker" plugin, checking the
 * startup page and the "goto" action. Each test calls the plugin through exec, and the anonymous
 * callback keeps the latest PluginResult in result for the assertions.
 */
package org.apache.cordova;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import ru.solmevo.skidki.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit builds a new instance for each test, so every test starts with a fresh activity and a
     * null result.
     */
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    PluginResult result;
    /**
     * Overriding sendPluginResult keeps the reply in the test instead of sending it to a WebView.
     */
    CallbackContext callback = new CallbackContext("1", null) {
        @Override
        public void sendPluginResult(PluginResult r) { result = r; }
    };

    boolean exec(String action, String args) throws JSONException {
        // args is JSON text, and org.json accepts the single-quoted strings the tests pass.
        return activity.appView.getPluginManager().getPlugin("AliExpressLinker").execute(action, new JSONArray(args), callback);
    }

    @Test
    public void start() {
        WebView view = activity.findViewById(100);
        assertEquals("file:///android_asset/www/index.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void gotoOpensApp() throws JSONException {
        // Registering an activity with an aliexpress VIEW filter makes the deep link resolvable.
        ComponentName app = new ComponentName("com.alibaba.aliexpresshd", "Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("aliexpress");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
        assertTrue(exec("goto", "['https://a.b/c d?x=1&y=2']"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The target URL is form-encoded: "/" becomes %2F, the space becomes "+" and "&" becomes
        // %26.
        assertEquals("aliexpress://goto?url=https%3A%2F%2Fa.b%2Fc+d%3Fx%3D1%26y%3D2", intent.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        // The shadow records the package last passed to killBackgroundProcesses.
        assertEquals("com.alibaba.aliexpresshd", shadowOf(activity.getSystemService(ActivityManager.class)).getBackgroundPackage());
        assertEquals("1", result.getMessage());
    }

    @Test
    public void gotoBranches() throws JSONException {
        // With no aliexpress handler registered, nothing is started and the reply is "0".
        assertTrue(exec("goto", "['https://a.b/']"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("0", result.getMessage());
        assertFalse(exec("open", "[]"));
        // An empty array fails as soon as the first argument is read.
        assertThrows(JSONException.class, () -> exec("goto", "[]"));
    }
}
