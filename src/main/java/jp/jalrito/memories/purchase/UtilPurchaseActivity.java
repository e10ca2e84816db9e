package jp.jalrito.memories.purchase;

import android.app.Activity;

/**
 * A child of ActivityGroupActivity with no members of its own.
 */
public class UtilPurchaseActivity extends Activity {
}
