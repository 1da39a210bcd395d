/*
 * Keeps the app's notification preferences in step with values stored through EvdeNorManager.
 * setupResponsysManager must run first: it declares every preference key, including one per
 * eligible category taken from Storage, then caches the stored preferences in the pet fields and
 * petCategoryList, and finally copies them, or defaults where nothing is stored, into the caller's
 * NotificationSettings. setResponsysPreferences later compares that edited NotificationSettings
 * with the cached values and writes back only what differs. The single shared instance holds that
 * cache between the two calls, and nothing here reloads it after a write.
 */
package com.sylatix.clubpersonal.manager;

import android.content.Context;
import android.util.Log;

import com.sylatix.clubpersonal.model.CategoryItem;
import com.sylatix.clubpersonal.model.NotificationCategory;
import com.sylatix.clubpersonal.model.NotificationSettings;
import com.sylatix.clubpersonal.util.Storage;
import com.evdenor.manager.EvdeNorManager;
import com.evdenor.manager.exception.ValidationException;
import com.evdenor.manager.preferences.EvdeNorPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class ResponsysManager.
 */
public class ResponsysManager {

    private static final String TAG = "RESPONSYS_MGR";

    /**
     * Default hour window used when no from or to hour is stored: 0 to 24, the whole day.
     */
    private static final int MIN_RANGE_HOUR = 0;
    private static final int MAX_RANGE_HOUR = 24;

    /**
     * Keys under which each preference is declared, read and written; the same string is passed as
     * both the first and second argument of declarePreference.
     */
    private static final String NOTIF_PERMISSION = "PERMISSION";
    private static final String NOTIF_HORARIO_RESTRINGIDO = "HORARIO_RESTRINGIDO";
    private static final String NOTIF_HORARIO_DESDE = "HORARIO_DESDE";
    private static final String NOTIF_HORARIO_HASTA = "HORARIO_HASTA";
    private static final String NOTIF_GEOLOC = "GEOLOC";

    /**
     * Boolean preferences are stored as these one-letter strings, and getBooleanPetValue reads
     * only an exact "S" (after trimming) as true.
     */
    private static final String NOTIF_YES = "S";
    private static final String NOTIF_NO = "N";

    /**
     * Cached results of getPreference, filled by loadNotificationPreferences; a null field means
     * nothing is stored, which makes checkPreferenceDefaults use the default and
     * setResponsysPreferences always write the value.
     */
    private EvdeNorPreference petPermission;
    private EvdeNorPreference petRangeHour;
    private EvdeNorPreference petFromHour;
    private EvdeNorPreference petToHour;
    private EvdeNorPreference petGeo;

    /**
     * One entry per eligible category, named by its upper-cased code; its pet may be null when
     * nothing is stored for that category.
     */
    private List<NotificationCategory> petCategoryList = new ArrayList<>();

    private static ResponsysManager instance;
    /**
     * Set once an enabled category is found in checkPreferenceDefaults, so that later categories
     * in the same pass no longer touch enableCategoryNotification.
     */
    private boolean categoriesStatusEvaluated = false;

    /**
     * Gets the single instance of ResponsysManager.
     *
     * @return single instance of ResponsysManager
     */
    public synchronized static ResponsysManager getInstance() {
        // Lazy creation inside the synchronized method, so concurrent first calls share one
        // instance and therefore one preference cache.
        if (instance == null) {
            instance = new ResponsysManager();
        }
        return instance;
    }

    /**
     * Setup responsys manager to be aware of all the notifications settings for the application
     *
     * @param context              {@link Context}
     * @param notificationSettings {@link NotificationSettings}
     * @throws ResponsysException
     */
    public void setupResponsysManager(Context context, NotificationSettings notificationSettings) throws ResponsysException {

        // Order matters: keys are declared before they are read, and the cache is loaded before
        // defaults are derived from it.
        decalreNotificationsPreferences(context);
        loadNotificationPreferences(context);
        checkPreferenceDefaults(context, notificationSettings);
    }

    /**
     * Declare all the PETs instances used for indentify the setup for Responsys service
     *
     * @param context
     * @throws ResponsysException
     */
    private void decalreNotificationsPreferences(Context context) throws ResponsysException {
        // Notifications permissions
        EvdeNorManager evdeNorManager = EvdeNorManager.getInstance(context);
        // A ValidationException from any declaration stops the remaining ones and is rethrown as
        // ResponsysException carrying only its message.
        try {
            // Notification permission
            evdeNorManager.declarePreference(NOTIF_PERMISSION, NOTIF_PERMISSION, EvdeNorPreference.Type.STRING);
            // Permiso de horario restringido
            evdeNorManager.declarePreference(NOTIF_HORARIO_RESTRINGIDO, NOTIF_HORARIO_RESTRINGIDO, EvdeNorPreference.Type.STRING);
            // Horario desde
            evdeNorManager.declarePreference(NOTIF_HORARIO_DESDE, NOTIF_HORARIO_DESDE, EvdeNorPreference.Type.NUMBER);
            // Horario hasta
            evdeNorManager.declarePreference(NOTIF_HORARIO_HASTA, NOTIF_HORARIO_HASTA, EvdeNorPreference.Type.NUMBER);
            // Permiso de geolocalizacion
            evdeNorManager.declarePreference(NOTIF_GEOLOC, NOTIF_GEOLOC, EvdeNorPreference.Type.STRING);

            List<CategoryItem> categoryItemList = Storage.getInstance().getCategoryItems();
            for (CategoryItem categoryItem : categoryItemList) {
                // Same filter as loadNotificationPreferences: items with orderNumber -1 or a null
                // or blank code are skipped. For example code "promo" declares key "PROMO", while
                // code "  " declares nothing.
                if (categoryItem.orderNumber != -1 && categoryItem.responsysCode != null && !categoryItem.responsysCode.trim().isEmpty()) {
                    // PET habilitacion/deshabilitacion de la recpecion de notificaciones por categoria
                    evdeNorManager.declarePreference(categoryItem.responsysCode.toUpperCase(), categoryItem.responsysCode.toUpperCase(), EvdeNorPreference.Type.STRING);
                }
            }
        } catch (ValidationException e) {
            Log.e(TAG, "Error declaring PETs -----------------");
            throw new ResponsysException(e.getMessage());
        }
    }

    /**
     * Gets the PETs the user has defined values
     *
     * @param context
     */
    private void loadNotificationPreferences(Context context) {
        // Get of user specific PETs
        EvdeNorManager evdeNorManager = EvdeNorManager.getInstance(context);
        // Every later read of these fields checks them for null, which checkPreferenceDefaults
        // treats as "not set".
        petPermission = evdeNorManager.getPreference(NOTIF_PERMISSION);
        petRangeHour = evdeNorManager.getPreference(NOTIF_HORARIO_RESTRINGIDO);
        petFromHour = evdeNorManager.getPreference(NOTIF_HORARIO_DESDE);
        petToHour = evdeNorManager.getPreference(NOTIF_HORARIO_HASTA);
        petGeo = evdeNorManager.getPreference(NOTIF_GEOLOC);

        // Get user specific PETs by category
        petCategoryList = new ArrayList<>();
        // The list was just replaced rather than appended to, so a repeated setup does not
        // duplicate categories; category items are read from Storage again and must match the ones
        // declared above.
        List<CategoryItem> categoryItemList = Storage.getInstance().getCategoryItems();
        for (CategoryItem categoryItem : categoryItemList) {
            if (categoryItem.orderNumber != -1 && categoryItem.responsysCode != null && !categoryItem.responsysCode.trim().isEmpty()) {
                NotificationCategory notificationCategory = new NotificationCategory();
                notificationCategory.name = categoryItem.responsysCode.toUpperCase();
                // Looked up under the upper-cased code, the same key it was declared under.
                notificationCategory.pet = evdeNorManager.getPreference(categoryItem.responsysCode.toUpperCase());
                petCategoryList.add(notificationCategory);
            }
        }
    }

    /**
     * Gets the user specified PETs and assign either the user values or the default ones if not specified.
     * The PETs value are transfered to the UI using {@link NotificationSettings} objects
     *
     * @param context
     * @param notificationSettings {@link NotificationSettings} to be updated with user values or default ones
     */
    private void checkPreferenceDefaults(Context context, NotificationSettings notificationSettings) {

        // Unset boolean preferences default to enabled. A stored value must be a non-null String,
        // since it is cast and then trimmed by getBooleanPetValue.
        notificationSettings.enableNotifications = petPermission != null ? getBooleanPetValue((String) petPermission.getValue()) : true;
        notificationSettings.enableHourNotification = petRangeHour != null ? getBooleanPetValue((String) petRangeHour.getValue()) : true;
        // The hour values are cast from Object to long, so the stored value must be a Long; with
        // nothing stored the window is 0 to 24.
        notificationSettings.fromHour = petFromHour != null ? (long) petFromHour.getValue() : MIN_RANGE_HOUR;
        notificationSettings.toHour = petToHour != null ? (long) petToHour.getValue() : MAX_RANGE_HOUR;
        notificationSettings.enableGeoNotification = petGeo != null ? getBooleanPetValue((String) petGeo.getValue()) : true;

        // NOTE: At least one category has to be checked for the notification category status to be 'checked'
        notificationSettings.notificationCategoryList = new ArrayList<>();
        // Reset on each pass so only the first enabled category sets enableCategoryNotification to
        // true. When no category is enabled, or the list is empty, that field keeps whatever value
        // the caller's object already had.
        categoriesStatusEvaluated = false;
        for (NotificationCategory categoryElem : petCategoryList) {
            boolean enabled = true;
            // A category with nothing stored counts as enabled, like the other switches.
            if (categoryElem.pet != null) enabled = getBooleanPetValue((String) categoryElem.pet.getValue());
            NotificationCategory notificationCategory = new NotificationCategory();
            notificationCategory.name = categoryElem.name;
            notificationCategory.checked = enabled;
            // The cached pet travels with the copy so setResponsysPreferences can later compare
            // the user's choice against it.
            notificationCategory.pet = categoryElem.pet;
            notificationSettings.notificationCategoryList.add(notificationCategory);

            if (!categoriesStatusEvaluated) {
                if (enabled) {
                    categoriesStatusEvaluated = true;
                    notificationSettings.enableCategoryNotification = true;
                }
            }
        }
    }

    /**
     * Setup Responsys PETs
     *
     * @param context              {@link Context}
     * @param notificationSettings {@link NotificationSettings}
     */
    public void setResponsysPreferences(Context context, NotificationSettings notificationSettings) throws ResponsysException {
        EvdeNorManager evdeNorManager = EvdeNorManager.getInstance(context);
        try {
            // Each preference is written only when nothing was stored or the stored value differs.
            // For example, stored "N" and enableNotifications true: getBooleanPetValue gives
            // false, which differs, so "S" is written. Comparisons use the values cached at setup,
            // not fresh reads.
            if (petPermission == null || getBooleanPetValue((String) petPermission.getValue()) != notificationSettings.enableNotifications) {
                evdeNorManager.setPreference(NOTIF_PERMISSION, getCharacterPetValue(notificationSettings.enableNotifications));
            }
            if (petRangeHour == null || getBooleanPetValue((String) petRangeHour.getValue()) != notificationSettings.enableHourNotification) {
                evdeNorManager.setPreference(NOTIF_HORARIO_RESTRINGIDO, getCharacterPetValue(notificationSettings.enableHourNotification));
            }
            // Hours are written as numbers, not as S/N strings, matching their NUMBER declaration.
            if (petFromHour == null || (long) petFromHour.getValue() != notificationSettings.fromHour) {
                evdeNorManager.setPreference(NOTIF_HORARIO_DESDE, notificationSettings.fromHour);
            }
            if (petToHour == null || (long) petToHour.getValue() != notificationSettings.toHour) {
                evdeNorManager.setPreference(NOTIF_HORARIO_HASTA, notificationSettings.toHour);
            }
            if (petGeo == null || getBooleanPetValue((String) petGeo.getValue()) != notificationSettings.enableGeoNotification) {
                evdeNorManager.setPreference(NOTIF_GEOLOC, getCharacterPetValue(notificationSettings.enableGeoNotification));
            }
            // Categories are written under the name carried by each entry, which
            // checkPreferenceDefaults set to the upper-cased code.
            for (NotificationCategory categoryElem : notificationSettings.notificationCategoryList) {
                if (categoryElem.pet == null || getBooleanPetValue((String) categoryElem.pet.getValue()) != categoryElem.checked) {
                    evdeNorManager.setPreference(categoryElem.name, getCharacterPetValue(categoryElem.checked));
                }
            }
        } catch (ValidationException e) {
            // A failed write skips the remaining ones, while writes made earlier in this call stay
            // applied.
            Log.e(TAG, "Error setting PETs -----------------");
            throw new ResponsysException(e.getMessage());
        }
    }

    /**
     * Gets the boolean pet value representation.
     *
     * @param value the pet value
     * @return the boolean pet value
     */
    private boolean getBooleanPetValue(String value) {
        // Only "S" after trimming is true: " S " gives true, while "s", "N" or "" give false; a
        // null value throws NullPointerException.
        if (value.trim().equals(NOTIF_YES)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Inverse of getBooleanPetValue used when writing: true gives "S", false gives "N".
     */
    private String getCharacterPetValue(boolean enable) {
        if (enable) {
            return NOTIF_YES;
        } else {
            return NOTIF_NO;
        }
    }
}
