/*
 * Checks that ScrollTravavelLayoutManager ignores vertical scrolling while setScrollAtivoY(false)
 * is in force and scrolls normally once it is set back to true. The test builds a Robolectric
 * activity and a RecyclerView of 50 fixed-height rows, lays it out, then applies the same 300 px
 * scroll under each setting.
 */
package br.com.cyverex.passenger.drivermachine.passageiro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScrollTravavelLayoutManagerTest {

	@Test
	public void travarEixoVerticalImpedeRolagem() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RecyclerView recycler = new RecyclerView(activity);
		ScrollTravavelLayoutManager manager = new ScrollTravavelLayoutManager(activity);
		recycler.setLayoutManager(manager);
		recycler.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				TextView txt = new TextView(parent.getContext());
				// Each row is 100 px tall, so the 800 px viewport shows 8 rows and the 5000 px
				// list leaves plenty of room for a 300 px scroll.
				txt.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
				return new RecyclerView.ViewHolder(txt) {};
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
				((TextView) holder.itemView).setText("Linha " + position);
			}

			@Override
			public int getItemCount() {
				return 50;
			}
		});
		activity.setContentView(recycler);
		// Measuring and laying out by hand at 480x800 attaches the rows before scrollBy runs, so
		// findFirstVisibleItemPosition has real rows to report.
		recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		recycler.layout(0, 0, 480, 800);

		manager.setScrollAtivoY(false);
		recycler.scrollBy(0, 300);
		// With the vertical axis locked, the 300 px request moves nothing and row 0 stays on top.
		assertEquals(0, manager.findFirstVisibleItemPosition());

		manager.setScrollAtivoY(true);
		recycler.scrollBy(0, 300);
		// Unlocked, 300 px over 100 px rows scrolls rows 0 to 2 off screen, so the first visible
		// position should be about 3; the assertion allows some slack.
		assertTrue(manager.findFirstVisibleItemPosition() >= 2);
	}
}
