/*
 * Builds UpdateAppSoftwareActivity with no extras and no server, and checks that it prefixes the
 * version name "1.0" from the test manifest with 当前版本号是.
 */
package com.landetro.activity;

import android.app.Activity;
import android.widget.TextView;

import com.pb.itisforlife.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UpdateAppSoftwareActivityTest {

	@Test
	public void showsTheManifestsVersionName() {
		Activity version = Robolectric.buildActivity(UpdateAppSoftwareActivity.class).setup().get();
		assertEquals("当前版本号是:1.0", ((TextView) version.findViewById(R.id.tv_current_software)).getText().toString());
	}
}
