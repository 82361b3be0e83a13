package com.ixneren.etextbook.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.ixneren.etextbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoginHistoryAdapterTest {

	@Test
	public void rowShowsTheName() {
		LoginHistoryAdapter adapter = new LoginHistoryAdapter(RuntimeEnvironment.getApplication(), Arrays.asList("zhang", "li")) {
			@Override
			protected void hidePopu() {
			}
		};
		View row = adapter.getView(1, null, null);
		assertEquals("li", ((TextView) row.findViewById(R.id.login_history_item_text)).getText().toString());
	}
}
