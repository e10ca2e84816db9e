package jp.jalrito.memories;

import android.app.Activity;

/**
 * A child of ActivityGroupActivity with no members of its own.
 */
public class PostActivity extends Activity {
}
