/*
 * Exercises the discount-browsing screens end to end against the seeded server: home news and
 * highlights, explore, search, the map, filters, a discount's detail, the closest list and a
 * partner's list. Each test enters through one of BrowseTest's ways in (guest, user, or guest
 * placed at Palermo). It taps by visible text or view id, follows the screen each tap starts, and
 * compares the row texts read by rows() with the seed data. Some tests edit server.data first, so
 * the app's later requests see the change.
 */
package com.sylatix.clubpersonal.browse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.SearchActivity;
import com.sylatix.clubpersonal.activity.category.CategoryDetailActivity;
import com.sylatix.clubpersonal.activity.items.DiscountItemDetailActivity;
import com.sylatix.clubpersonal.activity.items.ListClosestItemActivity;
import com.sylatix.clubpersonal.activity.items.ListPartnerItemsActivity;
import com.sylatix.clubpersonal.activity.items.ListSalePointItemsActivity;
import com.sylatix.clubpersonal.activity.items.ListSalesPointActivity;
import com.sylatix.clubpersonal.util.Storage;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import backend.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Browsing the discounts from the home, as a guest and as a user. */
public class BrowseJobsTest extends BrowseTest {

    /**
     * A shared text ends with this prefix followed by the discount's id, as both share checks
     * show, with d2 and d1.
     */
    private static final String LINK = "https://www.loyaltyapp.example/assets/html/deep.html?section=benefit&param=";

    @Test
    public void homeSharesANewsItemAndOpensAHighlight() {
        Activity home = userHome();
        ViewPager news = home.findViewById(R.id.news_gallery);
        // The news pager fills only after the home's request returns, and child 0 does not exist
        // before that.
        Phone.waitFor(() -> news.getChildCount() > 0);
        news.getChildAt(0).findViewById(R.id.share_box).performClick();
        // The share text is a fixed phrase, the item's title and partner, a blank line, and then
        // the link ending in the item's id.
        assertEquals("Mirá este beneficio: 2x1 en postres en La Parrilla de Don Tito\n\n" + LINK + "d2", sharedText());

        ViewPager highlights = home.findViewById(R.id.main_pager);
        highlights.getChildAt(0).findViewById(R.id.item_box).performClick();
        Activity detail = Phone.follow(1000);
        // The detail is identified by its ITEM_ID extra rather than by screen text, so the check
        // holds even before the detail has loaded.
        assertEquals("d1", detail.getIntent().getStringExtra("ITEM_ID"));
    }

    @Test
    public void exploreShowsTheCategoriesAndTheClosestDiscounts() {
        Phone.tap(guestHomeAtPalermo(), "Explorá más descuentos");
        Activity explore = Phone.follow(1000);
        RecyclerView categories = explore.findViewById(R.id.category_gallery);
        // The adapter must hold exactly as many categories as the seed's categories array, so a
        // partial list fails the wait rather than a later tap.
        Phone.waitFor(() -> categories.getAdapter().getItemCount() == server.data.getAsJsonArray("categories").size());

        // rows() returns only the rows laid out, each one as its visible texts in view order:
        // partner, title, value.
        List<List<String>> closest = rows(explore, R.id.closest_recycler_view);
        // With the phone standing at sale point s1, that partner's dinner discount comes first in
        // the closest list.
        assertEquals(Arrays.asList("La Parrilla de Don Tito", "Descuento en cenas", "15%"), closest.get(0));
        assertEquals("Descuento en libros", closest.get(2).get(1));

        Phone.tap(explore, "Gastronomía");
        Activity category = Phone.follow(1000);
        assertTrue(category instanceof CategoryDetailActivity);
        assertEquals("Gastronomía", Phone.texts(category).get(0));
    }

    @Test
    public void searchSuggestsFromThreeLettersAndListsWhatIsFound() {
        Activity home = userHome();
        // Suggestions are drawn from the stored dictionary, so the test waits for it before
        // typing.
        Phone.waitFor(() -> !Storage.getInstance().getDictionaryList().isEmpty());
        SearchView search = (SearchView) ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        search.setIconified(false);
        RecyclerView suggestions = home.findViewById(R.id.search_recycler_view);
        // Passing false only sets the text without submitting it. Two letters are below the
        // threshold, so the suggestion list stays gone.
        search.setQuery("ca", false);
        assertEquals(View.GONE, suggestions.getVisibility());

        search.setQuery("caf", false);
        // Three one-text rows follow: a dictionary word, a partner name and a discount title.
        assertEquals(Arrays.asList(Arrays.asList("cafe"), Arrays.asList("Café Aroma"), Arrays.asList("2x1 en cafés")),
                rows(home, R.id.search_recycler_view));
        // Child 1 is the partner row, and the search screen then lists that partner's single
        // discount as partner, title and value.
        suggestions.getChildAt(1).performClick();
        Activity found = Phone.follow(1000);
        assertTrue(found instanceof SearchActivity);
        assertEquals(Arrays.asList(Arrays.asList("Café Aroma", "2x1 en cafés", "2x1")), rows(found, R.id.recycler_view));
    }

    @Test
    public void theMapShowsTheSalePointsAndOneOpensItsDiscounts() {
        Phone.tap(guestHomeAtPalermo(), "Explorá más descuentos");
        Activity explore = Phone.follow(1000);
        // The map button picks among the categories shown: it waits for them, as a user would.
        RecyclerView categories = explore.findViewById(R.id.category_gallery);
        Phone.waitFor(() -> categories.getAdapter().getItemCount() > 0);
        Phone.tap(explore, "Ver descuentos en el mapa");
        Activity category = Phone.follow(1000);
        // The category opens on page index 1, the map, rather than on its list.
        assertEquals(1, ((ViewPager) category.findViewById(R.id.view_pager)).getCurrentItem());

        // The phone stands at La Parrilla de Don Tito's Palermo sale point, in the map's middle.
        View map = category.findViewById(R.id.map_view);
        // The map may not take the first tap, so every try taps again until the sale point's card
        // with its "see all" link appears.
        Phone.waitFor(() -> {
            tapMiddle(map);
            return Phone.find(category, "Ver todos los beneficios") != null;
        });
        assertTrue(Phone.texts(category).containsAll(Arrays.asList("La Parrilla de Don Tito", "Honduras 5600")));
        Phone.tap(category, "Ver todos los beneficios");
        Activity salePoint = Phone.follow(1000);
        assertTrue(salePoint instanceof ListSalePointItemsActivity);
        assertEquals(Arrays.asList(
                Arrays.asList("La Parrilla de Don Tito", "Descuento en cenas", "15%"),
                Arrays.asList("La Parrilla de Don Tito", "2x1 en postres", "2x1")), rows(salePoint, R.id.recycler_view));
    }

    @Test
    public void filtersNarrowACategoryToTheChosenDayAndPlace() {
        Phone.tap(guestHome(), "Explorá más descuentos");
        Activity explore = Phone.follow(1000);
        Phone.tap(explore, "Gastronomía");
        Activity category = Phone.follow(1000);
        // With no filters, the seeded Gastronomía category shows three rows.
        assertEquals(3, rows(category, R.id.benefit_recycler_view).size());

        Phone.tap(category, "Filtros");
        Activity filters = Phone.follow(1000);
        // Without the phone's location, "closest first" is off and the screen says why.
        assertEquals("Activá la ubicación para ver los beneficios cercanos.", ShadowToast.getTextOfLatestToast());
        assertFalse(filters.findViewById(R.id.button_more_close).isEnabled());
        // Picks a single day; together with the zone chosen below, this leaves one discount.
        filters.findViewById(R.id.button_day1).performClick();
        Phone.tap(filters, "Provincia y localidad");
        Activity zone = Phone.follow(1000);
        // The zone picker is applied twice: first for the province, then for the locality inside
        // it.
        Phone.tap(zone, "Buenos Aires");
        Phone.tap(zone, "Aplicar");
        Phone.tap(zone, "San Isidro");
        Phone.tap(zone, "Aplicar");
        // The zone screen's result is handed back to the filters screen, which must show the
        // chosen locality before the filters are applied.
        Phone.returnResult(zone, filters);
        assertNotNull(Phone.find(filters, "San Isidro"));
        open(filters, R.id.button_apply);
        // The filter result goes back to the category in the same way, and the category reloads
        // its list.
        Phone.returnResult(filters, category);

        RecyclerView list = category.findViewById(R.id.benefit_recycler_view);
        // The count must be exactly one, because the list reloads asynchronously and may briefly
        // still hold the three earlier rows.
        Phone.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Heladería Polo Sur", "Descuento en helado por kilo", "20%"), rows(category, R.id.benefit_recycler_view).get(0));
    }

    /** A subcategory with no discounts shows the empty view, not a blank screen. */
    @Test
    public void aSubcategoryWithoutDiscountsShowsTheEmptyView() {
        // Index 3 is removed and checked to be d4. If the seed were reordered, the test would fail
        // here rather than check the wrong subcategory.
        assertEquals("d4", server.data.getAsJsonArray("discounts").remove(3).getAsJsonObject().get("_id").getAsString());
        Phone.tap(guestHome(), "Explorá más descuentos");
        Activity explore = Phone.follow(1000);
        Phone.tap(explore, "Gastronomía");
        Activity category = Phone.follow(1000);
        // The list has loaded before the subcategory picker opens.
        rows(category, R.id.benefit_recycler_view);
        category.findViewById(R.id.categories_btn).performClick();
        Phone.tap(category, "Heladerías");
        category.findViewById(R.id.button_apply).performClick();
        await(() -> category.findViewById(R.id.empty_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void detailShowsBothValuesItsSalePointsAndLegalsAndSharesIt() {
        Activity home = userHome();
        ViewPager highlights = home.findViewById(R.id.main_pager);
        // The highlights pager fills only once the home's request answers.
        Phone.waitFor(() -> highlights.getChildCount() > 0);
        highlights.getChildAt(0).findViewById(R.id.item_box).performClick();
        Activity detail = Phone.follow(1000);
        showing(detail, "Descuento en cenas");
        // The detail shows two values for the same discount, and both 15% and 25% are checked.
        assertTrue(Phone.texts(detail).containsAll(Arrays.asList("La Parrilla de Don Tito", "15%", "25%")));

        Phone.tap(detail, "Dónde usarlo");
        Phone.tap(detail, "Ver todas las sucursales");
        Activity salePoints = Phone.follow(1000);
        assertTrue(salePoints instanceof ListSalesPointActivity);
        // d1 has two sale points; the first text of the second row is its address.
        assertEquals(2, rows(salePoints, R.id.recycler_view).size());
        assertEquals("Av. del Libertador 1200", rows(salePoints, R.id.recycler_view).get(1).get(0));

        // These taps go to the detail screen opened earlier, not to the sale point list.
        Phone.tap(detail, "Legales");
        showing(detail, "Válido presentando el código. No acumulable con otras promociones.");
        detail.findViewById(R.id.share_box).performClick();
        assertTrue(sharedText().endsWith(LINK + "d1"));

        // A shared link to a discount that no longer exists.
        Activity gone = Phone.open(new Intent(home, DiscountItemDetailActivity.class).putExtra("ITEM_ID", "d99"));
        showing(gone, "El beneficio no existe");
    }

    @Test
    public void closestListOrdersByDistanceAndOpensADiscount() {
        Phone.tap(guestHomeAtPalermo(), "Explorá más descuentos");
        Activity explore = Phone.follow(1000);
        rows(explore, R.id.closest_recycler_view);
        // The "more" button is tapped only after rows() has waited for explore's closest rows.
        Activity closest = open(explore, R.id.closest_more_button_txt);
        assertTrue(closest instanceof ListClosestItemActivity);
        List<List<String>> rows = rows(closest, R.id.recycler_view);
        // Only the titles (index 1 of each row) are compared, and their order is the distance from
        // the phone.
        assertEquals(Arrays.asList("Descuento en cenas", "2x1 en postres", "Descuento en libros"),
                Arrays.asList(rows.get(0).get(1), rows.get(1).get(1), rows.get(2).get(1)));
        // The card in row 2, the third closest, opens d8.
        assertEquals("d8", openRow(closest, R.id.recycler_view, 2).getIntent().getStringExtra("ITEM_ID"));
    }

    @Test
    public void aPartnersRowListsItsDiscounts() {
        Phone.tap(guestHome(), "Explorá más descuentos");
        Activity explore = Phone.follow(1000);
        Phone.tap(explore, "Gastronomía");
        // Row 0 of the category is a partner row, so tapping it opens that partner's list rather
        // than a detail.
        Activity partner = openRow(Phone.follow(1000), R.id.benefit_recycler_view, 0);
        assertTrue(partner instanceof ListPartnerItemsActivity);
        assertEquals("La Parrilla de Don Tito", Phone.texts(partner).get(0));
        assertEquals(Arrays.asList(
                Arrays.asList("La Parrilla de Don Tito", "Descuento en cenas", "15%"),
                Arrays.asList("La Parrilla de Don Tito", "2x1 en postres", "2x1")), rows(partner, R.id.recycler_view));
        // Row 1 of the partner's list is its second discount, d2.
        assertEquals("d2", openRow(partner, R.id.recycler_view, 1).getIntent().getStringExtra("ITEM_ID"));
    }
}
