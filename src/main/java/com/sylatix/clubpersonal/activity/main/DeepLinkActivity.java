package com.sylatix.clubpersonal.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.sylatix.clubpersonal.util.Storage;
import com.evdenor.manager.EvdeNorManager;

public class DeepLinkActivity extends AppCompatActivity {

    private final String TAG = "DEEP_LINK_ACTV";

    private String categoryLinkId = null;
    private String subCategoryLinkId = null;
    private String itemLinkId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Storage.getInstance().setPermissionFlag(true);
        Storage.getInstance().setScreen("SCREEN_DEEP_LINK");

        // Registramos la app en EvdeNorManager
        EvdeNorManager.getInstance(this).registerApp(false);

        try {
            // Get intent action and data
            String action = getIntent().getAction();
            String data = getIntent().getDataString();
            // Only VIEW intents that carry a link navigate; any other launch runs none of the code
            // below.
            if (Intent.ACTION_VIEW.equals(action) && data != null) {
                Log.e(TAG, "DEEP LINK : " + data + "---------------------------------------");
                // Guardamos en el storage que se inició la app por deep link
                Storage.getInstance().setFromDeepLink(true);

                // Analizamos y definimos si cargar detalle del item o un subcategoria
                // Luego pasar por parámetro ese id
                if (data.contains("benefit") && data.contains("&param=")) {
                    // Everything after the last "&param=" is the item id; 7 is the length of that
                    // marker, so "...benefit&param=42" gives "42". Category ids are cleared so
                    // only ITEM_ID goes out.
                    itemLinkId = data.substring(data.lastIndexOf("&param=") + 7);

                    categoryLinkId = null;
                    subCategoryLinkId = null;

                } else if (data.contains("category") && data.contains("&param=")) {
                    // Three parts mean category plus subcategory, e.g. "x&param=5&subcategory=9"
                    // gives "5" and "9". Two parts mean category only. Any other count leaves both
                    // ids null.
                    String[] array = data.split("&");
                    if (array != null) {
                        if (array.length == 3) {
                            // 6 and 12 are the lengths of "param=" and "subcategory=".
                            categoryLinkId = array[1].substring(array[1].lastIndexOf("param=") + 6);
                            int subIndex = array[2].lastIndexOf("subcategory=");
                            subCategoryLinkId = subIndex >= 0 ? array[2].substring(subIndex + 12) : null;
                        } else if (array.length == 2) {
                            categoryLinkId = array[1].substring(array[1].lastIndexOf("param=") + 6);
                            subCategoryLinkId = null;
                        }
                    }
                }

                // Redirigir indicando que viene de un deep link
                if (Storage.getInstance().getAppToken() != null && !Storage.getInstance().getAppToken().isEmpty()) {
                    toMainUser();
                } else {
                    toMainDummy();
                }
            }
        } catch (Throwable t) {
        }

    }

    private void toMainDummy() {
        try {
            Intent intent = new Intent(this, MainDummyActivity.class);
            addParametesToIntent(intent);
            startActivity(intent);
            finish();
        } catch (Throwable t) {
            // No se pudo navegar
        }

    }

    private void toMainUser() {
        try {
            Intent intent = new Intent(this, MainUserActivity.class);
            addParametesToIntent(intent);
            startActivity(intent);
            finish();
        } catch (Throwable t) {
            // No se pudo navegar
        }

    }

    private void addParametesToIntent(Intent intent) {
        // Especificamos por intent extra que se viene de un deep link
        intent.putExtra("FROM_DEEP_LINK", true);
        if (this.itemLinkId != null)
            intent.putExtra("ITEM_ID", this.itemLinkId);
        if (this.categoryLinkId != null)
            intent.putExtra("CATEGORY_ID", this.categoryLinkId);
        // HAS_TO_LOAD_SUBCATEGORY is only sent together with a subcategory id.
        if (this.subCategoryLinkId != null) {
            intent.putExtra("SUBCATEGORY_ID", this.subCategoryLinkId);
            intent.putExtra("HAS_TO_LOAD_SUBCATEGORY", true);
        }

        // Add flags to start new clean Activity
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }
}
