package com.sylatix.clubpersonal.web;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.sylatix.clubpersonal.AppTest;
import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.category.CategoryDetailActivity;
import com.sylatix.clubpersonal.activity.items.DiscountItemDetailActivity;
import com.sylatix.clubpersonal.activity.main.DeepLinkActivity;
import com.sylatix.clubpersonal.activity.main.MainDummyActivity;
import com.sylatix.clubpersonal.activity.main.MainUserActivity;
import com.sylatix.clubpersonal.util.ConfigurationHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import backend.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A shared link opens the discount or the category, for a guest and for a logged-in user. */
public class DeepLinkTest extends AppTest {

    @Test
    public void aSharedLinkOpensTheDiscountOrTheCategory() {
        Activity discount = openLink("benefit&param=d5", MainDummyActivity.class);
        assertTrue(discount instanceof DiscountItemDetailActivity);
        Phone.waitFor(() -> Phone.texts(discount).contains("2x1 en entradas"));

        loginByEmail("lucia.fernandez@correo.example", "clave123");
        Activity category = openLink("category&param=entretenimiento&subcategory=cines", MainUserActivity.class);
        assertTrue(category instanceof CategoryDetailActivity);
        // The list retries each second until the category is known: let app time pass.
        Phone.waitFor(() -> {
            Phone.idle(100);
            return Phone.texts(category).containsAll(Arrays.asList("Entretenimiento", "Cines", "Cines del Sol"));
        });
    }

    /** A link whose subcategory the category doesn't have lists the whole category: the two not featured. */
    @Test
    public void aLinkWithAnUnknownSubcategoryListsTheCategory() {
        loginByEmail("lucia.fernandez@correo.example", "clave123");
        Activity category = openLink("category&param=entretenimiento&subcategory=circos", MainUserActivity.class);
        assertTrue(category instanceof CategoryDetailActivity);
        RecyclerView list = category.findViewById(R.id.benefit_recycler_view);
        Phone.waitFor(() -> {
            Phone.idle(100);
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
        });
    }

    @Test
    public void aLinkWithAnUnknownIdSaysSo() {
        Activity discount = openLink("benefit&param=d99", MainDummyActivity.class);
        Phone.waitFor(() -> Phone.texts(discount).contains("El beneficio no existe"));

        Activity category = openLink("category&param=deportes", MainDummyActivity.class);
        Phone.waitFor(() -> Phone.texts(category).contains("Esta categoría ya no está disponible."));
        Phone.idle(2500);
        assertTrue(category.isFinishing());
    }

    /** Sends the link as the system does (VIEW, browsable) to the activity the manifest picks, and
     *  follows it through the home it passes to the screen it opens. */
    private static Activity openLink(String section, Class<?> home) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(ConfigurationHelper.getShareBaseLink() + section))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(DeepLinkActivity.class.getName(), target.activityInfo.name);
        Phone.open(link.setClassName(app, target.activityInfo.name));
        Activity main = Phone.follow(1000);
        assertTrue(home.isInstance(main));
        return Phone.follow(1000);
    }
}
