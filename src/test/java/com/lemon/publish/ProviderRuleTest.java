package com.lemon.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import permissiondialog.RuleActivity;

@RunWith(RobolectricTestRunner.class)
public class ProviderRuleTest {
	static final Uri URI = Uri.parse("content://downloadjd/downloadjd");
	static final String[] PATH = {"/sdcard/chess.apk"};

	static int length(ContentResolver resolver) {
		Cursor cursor = resolver.query(URI, new String[]{"downloadlength"}, "path=?", PATH, null);
		// -1 marks "no row matched", as after the delete below.
		int length = cursor.moveToFirst() ? cursor.getInt(0) : -1;
		cursor.close();
		return length;
	}

	@Test
	public void downloadRowIsInsertedReadUpdatedAndDeleted() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues row = new ContentValues();
		row.put("path", PATH[0]);
		row.put("threadid", 1);
		row.put("downloadlength", 100);
		resolver.insert(URI, row);
		assertEquals(100, length(resolver));
		row.put("downloadlength", 250);
		// The update must report exactly one changed row for this path.
		assertEquals(1, resolver.update(URI, row, "path=?", PATH));
		assertEquals(250, length(resolver));
		resolver.delete(URI, "path=?", PATH);
		assertEquals(-1, length(resolver));
		// A path other than downloadjd under the same authority must give a null cursor.
		assertNull(resolver.query(Uri.parse("content://downloadjd/other"), null, null, null, null));
	}

	@Test
	public void ruleShowsPageUnderItsTitle() {
		// privateRule true is what selects the privacy-policy title checked below.
		Intent intent = new Intent().putExtra("url", "http://www.publisher.example/privacy.html").putExtra("privateRule", true);
		RuleActivity rule = Robolectric.buildActivity(RuleActivity.class, intent).setup().get();
		assertEquals("隐私政策", rule.getTitle().toString());
		// The WebView is expected as the first child of the activity's content frame.
		WebView page = (WebView) ((ViewGroup) rule.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://www.publisher.example/privacy.html", shadowOf(page).getLastLoadedUrl());
	}
}
