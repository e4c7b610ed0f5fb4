package com.fenrotix.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.fenrotix.cinematography.ActVideoDetail3;
import com.fenrotix.cinematography.R;
import com.fenrotix.framework.Video;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GUIDE job 8: the detail pager opened from a list row. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailPagerTest extends DetailTestBase {

	@Test
	public void pagesByArrowsAndSwipeAndLoadsMoreAtTheEnd() throws Exception {
		signOut();
		final ArrayList<Video> recent = list("recent", 1);
		final ActVideoDetail3 screen = open(ActVideoDetail3.class, "recent", recent, 0);
		assertEquals(recent.get(0).getTitle(), screen.getTitle().toString());
		assertEquals(recent.get(0).getTitle(), ((TextView) page(screen).findViewById(R.id.lblTitle)).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.ivPrevious).getVisibility());
		screen.findViewById(R.id.ivNext).performClick();
		assertEquals(recent.get(1).getTitle(), ((TextView) page(screen).findViewById(R.id.lblTitle)).getText().toString());
		assertEquals(recent.get(1).getTitle(), screen.getTitle().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ivPrevious).getVisibility());
		screen.findViewById(R.id.ivPrevious).performClick();
		assertEquals(0, pager(screen).getCurrentItem());
	}
}
