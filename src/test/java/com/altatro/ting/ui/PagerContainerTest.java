/*
 * Drives a PagerContainer that wraps a four-page ViewPager by feeding hand-built touch events
 * straight to the container's onTouchEvent. setUp builds the view tree in code, lays it out and
 * checks the 700 px width, so the x coordinates used in the tests land in known places. One test
 * shows that a tap beside the pages changes page only once remapTouch is on. The other shows that
 * a leftward drag reaches the pager, sets pageScrolling while it lasts and ends on the next page.
 */
package com.altatro.ting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w700dp-h480dp-mdpi")
public class PagerContainerTest {
    private PagerContainer container;
    private ViewPager pager;

    @Before
    public void setUp() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new PagerContainer(activity);
        pager = new ViewPager(activity);
        // 185 + pageGap = 200: in a 700 wide container the pages fill 600, leaving 50 on each side.
        container.addView(pager, new FrameLayout.LayoutParams(185, 400, Gravity.CENTER));
        // Called by hand because no inflater runs for a container built in code; it comes after
        // addView so the pager is already a child when it runs.
        container.onFinishInflate();
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 4;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup parent, int position) {
                TextView page = new TextView(activity);
                page.setText("page " + position);
                parent.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup parent, int position, Object object) {
                parent.removeView((View) object);
            }
        });
        activity.setContentView(container);
        // Runs the pending layout; the qualifier w700dp at mdpi (1 px per dp) gives the 700 px
        // width checked next.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(700, container.getWidth());
    }

    private void touch(int action, float x) {
        // Down time 0 and y 200 stay fixed for every event; y 200 lies within the 400 px tall,
        // vertically centred pager.
        MotionEvent ev = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 200, 0);
        // The event goes to onTouchEvent directly, skipping dispatch and interception; recycle
        // then hands it back to MotionEvent's pool.
        container.onTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void remappedTapOnTheRightSideMovesToTheNextPage() {
        // x 650 to 660 lies at the right edge of the page strip, which runs from 50 to 650, so
        // this down/up pair is a short tap beside the current page.
        touch(MotionEvent.ACTION_DOWN, 650);
        touch(MotionEvent.ACTION_UP, 660);
        assertEquals("without remapping a tap is only passed on", 0, pager.getCurrentItem());

        // The field is set directly to turn remapping on, and the same tap is repeated.
        container.remapTouch = true;
        touch(MotionEvent.ACTION_DOWN, 650);
        touch(MotionEvent.ACTION_UP, 660);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void dragReachesThePagerAndItsScrollStateFollows() {
        assertEquals(pager, container.getViewPager());
        touch(MotionEvent.ACTION_DOWN, 150);
        // Seven moves, to 140, 120 and so on down to 20: a 130 px leftward drag in 20 px steps.
        for (int x = 140; x >= 20; x -= 20) {
            touch(MotionEvent.ACTION_MOVE, x);
        }
        // Checked before the up event, while the drag is still in progress.
        assertTrue("the pager is being dragged", container.pageScrolling);
        touch(MotionEvent.ACTION_UP, 20);
        assertEquals(1, pager.getCurrentItem());
    }
}
