/*
 * An Activity whose onCreate only constructs a ViewPager and discards it, setting no content view.
 */
package uk.co.senab.bitmapcache;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

public class Test extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ViewPager(this);
    }
}
