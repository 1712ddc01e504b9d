// Stand-in for the app store's activity base class (com.amazon.android.activity.AmazonActivity),
// which is not served by any registry. It is a plain Activity.
package com.amazon.android.activity;

import android.app.Activity;

public class AmazonActivity extends Activity {
}
