package com.sylatix.clubpersonal.browse;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sylatix.clubpersonal.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Phone;

import static org.junit.Assert.assertEquals;

/** The rules the browsing jobs rest on: paging, the filter values sent, grouping by partner. */
public class BrowseRulesTest extends BrowseTest {

    @Test
    public void aListAsksForTheNextPageAtItsEndUntilAPageComesShort() {
        Phone.tap(guestHomeAtPalermo(), "Explorá más descuentos");
        Activity explore = Phone.follow(1000);
        rows(explore, R.id.closest_recycler_view);
        Activity closest = open(explore, R.id.closest_more_button_txt);
        RecyclerView list = closest.findViewById(R.id.recycler_view);
        rows(closest, R.id.recycler_view);
        // Ten discounts and the row that asks for more; the eleventh (farthest, in La Plata) is on page 2.
        assertEquals(11, list.getAdapter().getItemCount());
        // Scrolling to the asking row at index 10 makes the list request page 2.
        list.scrollToPosition(10);
        await(() -> {
            List<List<String>> rows = rows(closest, R.id.recycler_view);
            // The wait ends once the last laid-out row is the eleventh discount, which means page
            // 2 has replaced the asking row.
            return rows.get(rows.size() - 1).contains("Descuento en anteojos");
        });
        // Scrolling to the end again must not add rows: page 2 came back short, so the count stays
        // 11 (ten plus the one from page 2, with no asking row).
        list.scrollToPosition(10);
        Phone.idle(500);
        assertEquals(11, list.getAdapter().getItemCount());
    }

    @Test
    public void theTypeSliderSendsTheTypeItsEndShowsAndAllDaysDropsTheDaysChosen() {
        Activity category = todos();
        Activity filters = open(category, R.id.filter_btn);
        assertEquals("2x1", ((TextView) filters.findViewById(R.id.type1_txt)).getText().toString());
        // The left end selects the first type, labelled 2x1 as checked above, and three seed
        // discounts of that type remain.
        slide(filters, 0);
        open(filters, R.id.button_apply);
        Phone.returnResult(filters, category);
        await(() -> names(category).equals(Arrays.asList("2x1 en postres", "2x1 en cafés", "2x1 en entradas")));

        filters = open(category, R.id.filter_btn);
        assertEquals("Cuotas", ((TextView) filters.findViewById(R.id.type3_txt)).getText().toString());
        // The right end selects the third type, labelled Cuotas as checked above.
        slide(filters, 1);
        // Sunday, then all days again: the plan (not on Sundays) must still be found.
        filters.findViewById(R.id.button_day1).performClick();
        filters.findViewById(R.id.button_all_day).performClick();
        open(filters, R.id.button_apply);
        Phone.returnResult(filters, category);
        await(() -> names(category).equals(Arrays.asList("Plan anual en cuotas")));
    }

    @Test
    public void aCategoryFoldsAPartnersDiscountsIntoOneRowButNotItsHighlights() {
        Activity category = todos();
        List<String> partners = new ArrayList<>();
        for (List<String> row : rows(category, R.id.benefit_recycler_view)) {
            // A folded partner row shows the "2 beneficios" count, and its first text is the
            // partner's name.
            if (row.contains("2 beneficios")) {
                partners.add(row.get(0));
            }
        }
        assertEquals(Arrays.asList("La Parrilla de Don Tito", "Cines del Sol", "Gimnasio Vital"), partners);
        // Nine rows are laid out, while the recommended pager still holds four pages, so folding
        // applies to the list only.
        assertEquals(9, rows(category, R.id.benefit_recycler_view).size());
        assertEquals(4, ((ViewPager) category.findViewById(R.id.recommended_gallery)).getAdapter().getCount());
    }

    /** The "Todos" category's list, from explore, as a guest. */
    private Activity todos() {
        Phone.tap(guestHome(), "Explorá más descuentos");
        Activity explore = Phone.follow(1000);
        Phone.tap(explore, "Todos");
        Activity category = Phone.follow(1000);
        rows(category, R.id.benefit_recycler_view);
        return category;
    }

    /** The discount names of a category's list rows (partner rows have none). */
    private static List<String> names(Activity category) {
        List<String> names = new ArrayList<>();
        for (List<String> row : rows(category, R.id.benefit_recycler_view)) {
            // Partner rows carry a "Ver beneficios" text. A three-text row without it is a
            // discount, and its index 1 is the title.
            if (row.size() == 3 && !row.contains("Ver beneficios")) {
                names.add(row.get(1));
            }
        }
        return names;
    }

    /** A finger's tap on the discount type slider at its left (0) or right (1) end. */
    private static void slide(Activity filters, int end) {
        SeekBar bar = filters.findViewById(R.id.type_seek_bar);
        // The track lies inside the padding, so its ends are paddingLeft and width minus
        // paddingRight. For example, width 300 with padding 16 gives x = 16 or 284; y is the
        // vertical middle.
        float x = end == 0 ? bar.getPaddingLeft() : bar.getWidth() - bar.getPaddingRight(), y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // Progress must be 0 for the left end and getMax for the right, which is end times max.
        assertEquals(end * bar.getMax(), bar.getProgress());
    }
}
