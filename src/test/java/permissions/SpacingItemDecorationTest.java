package permissions;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The gaps the permission list puts around its rows (RunTimePermissionActivity adds the decoration). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpacingItemDecorationTest {
    private static final int SPACING = 8;

    @Test
    public void aVerticalListGetsOneGapBetweenRowsAndOneAfterTheLast() {
        RecyclerView list = layOut(new LinearLayoutManager(RuntimeEnvironment.getApplication()), 3);

        assertEquals(new Rect(SPACING, SPACING, SPACING, 0), offsets(list, 0));
        assertEquals(new Rect(SPACING, SPACING, SPACING, 0), offsets(list, 1));
        assertEquals(new Rect(SPACING, SPACING, SPACING, SPACING), offsets(list, 2));
    }

    @Test
    public void aHorizontalListClosesWithTheLastItemOnTheRight() {
        RecyclerView list = layOut(new LinearLayoutManager(RuntimeEnvironment.getApplication(),
            RecyclerView.HORIZONTAL, false), 2);

        assertEquals(new Rect(SPACING, SPACING, 0, SPACING), offsets(list, 0));
        assertEquals(new Rect(SPACING, SPACING, SPACING, SPACING), offsets(list, 1));
    }

    @Test
    public void aGridClosesTheLastColumnAndTheLastRowEvenWhenItIsPartlyFilled() {
        // 7 items in 3 columns: rows 0-2, 3-5 and 6 alone.
        RecyclerView grid = layOut(new GridLayoutManager(RuntimeEnvironment.getApplication(), 3), 7);

        assertEquals(new Rect(SPACING, SPACING, 0, 0), offsets(grid, 0));
        assertEquals(new Rect(SPACING, SPACING, SPACING, 0), offsets(grid, 2));
        assertEquals(new Rect(SPACING, SPACING, SPACING, 0), offsets(grid, 5));
        assertEquals(new Rect(SPACING, SPACING, 0, SPACING), offsets(grid, 6));
    }

    private static RecyclerView layOut(RecyclerView.LayoutManager layoutManager, final int count) {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(layoutManager);
        list.addItemDecoration(new SpacingItemDecoration(SPACING));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new FrameLayout(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(40, 40));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return count;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    private static Rect offsets(RecyclerView list, int position) {
        View child = list.findViewHolderForAdapterPosition(position).itemView;
        RecyclerView.LayoutManager lm = list.getLayoutManager();
        return new Rect(lm.getLeftDecorationWidth(child), lm.getTopDecorationHeight(child),
            lm.getRightDecorationWidth(child), lm.getBottomDecorationHeight(child));
    }
}
