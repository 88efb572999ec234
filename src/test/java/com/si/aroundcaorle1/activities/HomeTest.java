package com.si.aroundcaorle1.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.si.aroundcaorle1.R;
import com.si.aroundcaorle1.classes.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void launcherOpensTheHome() {
		CategoryListActivity home = Robolectric.buildActivity(CategoryListActivity.class, new Intent()).setup().get();
		assertEquals("Caorle", ((TextView) home.findViewById(R.id.header_tv_title)).getText().toString());
		assertTrue(new File(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME).exists());
	}
}
