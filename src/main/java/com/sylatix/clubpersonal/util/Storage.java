/*
 * Keeps one app-wide store of session, identity and screen state, part of it mirrored into a
 * private SharedPreferences file named "sp". init must run with a Context before any preference
 * read or write: the read helpers catch the failure and fall back to defaults, but the put and
 * remove helpers call edit() directly. Most identity and token getters load the stored value into
 * a field the first time they find it null, and their setters write both the field and the
 * preference. Lists, navigation values and several flags live only in memory. removeAllKeys and
 * the other remove methods reset the session.
 */
package com.sylatix.clubpersonal.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sylatix.clubpersonal.model.CategoryItem;
import com.sylatix.clubpersonal.model.EntityOption;
import com.sylatix.clubpersonal.model.Option;
import com.sylatix.clubpersonal.rest.ResponseDataHome;

import java.util.ArrayList;
import java.util.List;

public class Storage {

	/**
	 * Name of the preferences file opened by init in private mode.
	 */
	private static final String SHARED_PREFERENCES = "sp";

	/**
	 * Created lazily by getInstance and then shared by every caller.
	 */
	private static Storage instance;

	private SharedPreferences sharedPreferences;

	private ResponseDataHome responseDataHome;

	/**
	 * Fields such as userId, suscriberId, appToken, extToken, refreshExtToken, dniType, dniNumber,
	 * userNick, userType, clientOf and loggedLineNumber cache values stored under the keys below.
	 * contractNumber, lineNumber and userEmail are held in memory only.
	 */
	private String userId;
	private String contractNumber;
	private String lineNumber;
	private String suscriberId;
	private String userEmail;
	private String appToken;
	private String extToken;
	private String refreshExtToken;
	private String dniType;
	private String dniNumber;
	private String userNick;
	private String userType;
	private String clientOf;
	private String loggedLineNumber;

	private static final String TAG = "Storage";

	private static final String APP_TOKEN = "APP_TOKEN";
	private static final String EXT_TOKEN = "EXT_TOKEN";
	private static final String REFRESH_EXT_TOKEN = "REFRESH_EXT_TOKEN";
	private static final String NICK_NAME = "NICK_NAME";
	private static final String DNI_TYPE = "DNI_TYPE";
	private static final String DNI_NUMBER = "DNI_NUMBER";
	private static final String SUBSCRIBER_ID = "SUBSCRIBER_ID";
	private static final String USER_ID = "USER_ID";
	/**
	 * Prefix rather than a full key. The user id is appended, so userId "42" gives
	 * "USER_NOTIF_LIST_42".
	 */
	private static final String USER_NOTIF_LIST = "USER_NOTIF_LIST_";
	private static final String USER_CLIENT_OF = "USER_CLIENT_OF";
	private static final String USER_TYPE = "USER_TYPE";
	private static final String USER_HAS_PERM_FOR_LOCATION = "USER_HAS_PERM_FOR_LOCATION";
	private static final String LOGGED_LINE_NUMBER = "LOGGED_LINE_NUMBER";

	/**
	 * Per-game key prefixes. The game id is appended, so GAME_ID with "7" gives "GAME_ID_7", and
	 * each game keeps its own stored values.
	 */
	private static final String GAME_ID = "GAME_ID_";
	private static final String VALID_SINCE = "VALID_SINCE_";
	private static final String VALID_TO = "VALID_TO_";
	private static final String HAS_ACCEPT_GAME_TERMS = "USER_GAME_TERMS_";
	private static final String USER_READ_NOTIF = "USER_READ_NOTIF_";

	private String environment;

	private boolean permissionFlag = false;

	private boolean isFbkDisable = false;
	private boolean hasAcceptGameTerms = false;

	/**
	 * Public, but also overwritten by hasPermissionForLocation() and by the matching setters, so a
	 * direct write can be replaced on the next call.
	 */
	public boolean hasPermissionForLocation = false;
	public boolean hasLocationEnable = false;

	public boolean appOpen = false;

	private String screen;

	/**
	 * Each holds the value from the most recent per-game get or set, whichever game it was, so it
	 * does not track one game.
	 */
	public String userGameID;
	public String lastValidSince;
	public String lastValidTo;

	public List<CategoryItem> categoryItems = new ArrayList<CategoryItem>();
	private List<EntityOption> provinces = new ArrayList<EntityOption>();
	private List<EntityOption> localities = new ArrayList<EntityOption>();
	private List<Option> lenders = new ArrayList<Option>();
	private List<Option> internetServiceList = new ArrayList<Option>();
	private List<Option> tvServiceList = new ArrayList<Option>();
	private List<Option> creditCardList = new ArrayList<Option>();
	private String navigation = "FOWARD";
	private boolean fromDeepLink = false;

	private List<String> dictionaryList = new ArrayList<String>();

	private boolean hasFilledComplementaryForm = false;


	/**
	 * Synchronized so that two threads calling at once cannot create two instances. The instance
	 * methods themselves are not synchronized.
	 */
	public static synchronized Storage getInstance() {

		if (instance == null) {
			instance = new Storage();
		}

		return instance;

	}

	public void init(Context context) {

		// Only the first context passed is used and later calls do nothing.
		if (sharedPreferences == null) {
			sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
		}

	}

	public ResponseDataHome getResponseDataHome() {
		return responseDataHome;
	}

	public void setResponseDataHome(ResponseDataHome responseDataHome) {
		this.responseDataHome = responseDataHome;
	}

	public String getUserId() {
		// Loads once. getPreferences returns "" for a missing key, so after the first call the
		// field is non-null and the stored value is not read again until a setter changes the
		// field.
		if (userId == null) {
			userId = getPreferences(USER_ID);
		}

		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
		// putPreferences skips null or blank values. setUserId(null) therefore clears only the
		// field, and the next getUserId reloads the old stored id unless remove(USER_ID) also
		// runs, as removeAllKeys does.
		putPreferences(USER_ID, userId);
	}

	/**
	 * Memory only, so the value is lost when the process ends.
	 */
	public String getContractNumber() {
		return contractNumber;
	}

	public void setContractNumber(String contractNumber) {
		this.contractNumber = contractNumber;
	}

	public String getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(String lineNumber) {
		this.lineNumber = lineNumber;
	}

	public String getLoggedLineNumber() {
		if (loggedLineNumber == null) {
			loggedLineNumber = getPreferences(LOGGED_LINE_NUMBER);
		}

		return loggedLineNumber;
	}

	public void setLoggedLineNumber(String loggedLineNumber) {
		this.loggedLineNumber = loggedLineNumber;
		putPreferences(LOGGED_LINE_NUMBER, loggedLineNumber);
	}

	public String getSuscriberId() {

		if (suscriberId == null) {
			suscriberId = getPreferences(SUBSCRIBER_ID);
		}

		return suscriberId;
	}

	public void setSuscriberId(String suscriberId) {
		this.suscriberId = suscriberId;
		putPreferences(SUBSCRIBER_ID, suscriberId);
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public boolean isUserLogged() {
		// A token of only spaces counts as logged out, because it is trimmed first. Before any
		// token is stored, getAppToken yields "" and this returns false.
		return (this.getAppToken() != null && !this.getAppToken().trim().isEmpty());
	}

	public String getAppToken() {

		if (appToken == null) {
			appToken = getPreferences(APP_TOKEN);
		}

		return appToken;

	}

	public void setAppToken(String appToken) {
		this.appToken = appToken;
		putPreferences(APP_TOKEN, appToken);
	}

	public String getExtToken() {

		if (extToken == null) {
			extToken = getPreferences(EXT_TOKEN);
		}

		return extToken;

	}

	public void setExtToken(String extToken) {
		this.extToken = extToken;
		putPreferences(EXT_TOKEN, extToken);
	}

	public String getRefreshExtToken() {

		if (refreshExtToken == null) {
			refreshExtToken = getPreferences(REFRESH_EXT_TOKEN);
		}

		return refreshExtToken;

	}

	public void setRefreshExtToken(String refreshExtToken) {
		this.refreshExtToken = refreshExtToken;
		putPreferences(REFRESH_EXT_TOKEN, refreshExtToken);
	}

	public String getDniType() {
		if (dniType == null) {
			dniType = getPreferences(DNI_TYPE);
		}
		return dniType;
	}

	public void setDniType(String dniType) {
		this.dniType = dniType;
		putPreferences(DNI_TYPE, dniType);
	}

	public String getDniNumber() {
		if (dniNumber == null) {
			dniNumber = getPreferences(DNI_NUMBER);
		}
		return dniNumber;
	}

	public void setDniNumber(String dniNumber) {
		this.dniNumber = dniNumber;
		putPreferences(DNI_NUMBER, dniNumber);
	}

	public String getUserNick() {

		if (userNick == null) {
			userNick = getPreferences(NICK_NAME);
		}

		return userNick;

	}

	public void setUserNick(String userNick) {
		this.userNick = userNick;
		putPreferences(NICK_NAME, userNick);
	}

	public String getUserType() {
		if (userType == null) {
			userType = getPreferences(USER_TYPE);
		}
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
		putPreferences(USER_TYPE, userType);
	}

	public String getNotificationData(String userId) {

		// The stored text is looked up per user id passed in, not per the current user. A null
		// userId is joined by string concatenation into the key "USER_NOTIF_LIST_null".
		return getPreferences(USER_NOTIF_LIST + userId);

	}

	public void setNotificationData(String userId, String data) {

		putPreferences(USER_NOTIF_LIST + userId, data);

	}

	public void hasToReadNotification(boolean hasRead) {
		// Keyed by the current getUserId(). With no stored user that is "", so the key is just
		// "USER_READ_NOTIF_".
		putBoolPreferences(USER_READ_NOTIF + getUserId(), hasRead);
	}

	public boolean getHasToReadNotification() {
		// Defaults to true when nothing has been written for this user.
		return getBoolPreferences(USER_READ_NOTIF + getUserId(), true);
	}

	public String getClientOf() {
		if (clientOf == null) {
			clientOf = getPreferences(USER_CLIENT_OF);
		}
		return clientOf;
	}

	public void setClientOf(String clientOf) {
		this.clientOf = clientOf;
		putPreferences(USER_CLIENT_OF, clientOf);
	}

	/*
	 * Preferencias de tipo string. Dada una clave devuelve un valor, o vacio si no lo encuentra.
	 */

	public String getPreferences(String key) {

		// Returns "" for a missing key and for any exception, for example when init has not run or
		// when the key holds a non-String value, since SharedPreferences.getString throws
		// ClassCastException in that case.
		try {

			return sharedPreferences.getString(key, "");

		} catch (Exception e) {
		}
		return "";

	}

	public void putPreferences(String key, String value) {

		// Blank keys such as "  " are ignored, so a prefix-only key built from blank parts is not
		// written.
		if (key == null || key.trim().length() <= 0) {
			return;
		}

		// A null or blank value is never written, and the previous stored value stays. Use remove
		// to delete a key.
		if (value == null || value.trim().length() <= 0) {
			return;
		}

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		// commit writes synchronously on the calling thread before returning.
		editor.commit();

	}

	/*
	 * Preferencias de tipo Long. Dada una clave devuelve un valor, o 0 si no lo encuentra.
	 */

	public long getLongPreferences(String key) {

		// A stored 0, a missing key and a failed read all return 0, so callers cannot tell them
		// apart.
		long f = 0;

		try {

			f = sharedPreferences.getLong(key, 0);

		} catch (Exception e) {
		}

		return f;

	}

	public void putLongPreferences(String key, long value) {

		if ((key == null) || (key.trim().length() <= 0)) {
			return;
		}

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(key, value);
		editor.commit();

	}

	public boolean getBoolPreferences(String key, boolean defaultValue) {

		try {

			// If this read throws, the method returns false even when defaultValue is true.
			return sharedPreferences.getBoolean(key, defaultValue);

		} catch (Exception e) {
		}
		return false;

	}

	public boolean getBoolPreferences(String key) {

		try {

			// Missing keys and failed reads both give false.
			return sharedPreferences.getBoolean(key, false);

		} catch (Exception e) {
		}
		return false;

	}

	public void putBoolPreferences(String key, boolean value) {

		if (key == null || key.trim().length() <= 0) {
			return;
		}

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();

	}

	public void remove(String key) {

		// Keys that are null or blank are skipped, matching the put helpers.
		if (key == null || key.trim().length() <= 0) {
			return;
		}

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove(key);
		editor.commit();
	}

	/*
	 * Metodo para eliminar todas las keys del usuario.
	 */

	public void removeAllKeys() {

		// Each setter call clears the cached field, and the remove call after it deletes the
		// stored key, because the setter's putPreferences skips null. contractNumber, lineNumber
		// and userEmail are memory-only, so they have no remove. LOGGED_LINE_NUMBER, notification
		// data, per-game keys, location permission and the option lists are left untouched here.
		setAppToken(null);
		this.hasFilledComplementaryForm = false;
		remove(APP_TOKEN);
		setUserId(null);
		remove(USER_ID);
		setUserNick(null);
		remove(NICK_NAME);
		setClientOf(null);
		remove(USER_CLIENT_OF);
		setUserType(null);
		remove(USER_TYPE);
		setDniType(null);
		remove(DNI_TYPE);
		setDniNumber(null);
		remove(DNI_NUMBER);
		setExtToken(null);
		remove(EXT_TOKEN);
		setClientOf(null);
		remove(USER_CLIENT_OF);
		setSuscriberId(null);
		remove(SUBSCRIBER_ID);
		setContractNumber(null);
		setLineNumber(null);
		setUserEmail(null);
		setRefreshExtToken(null);
		remove(REFRESH_EXT_TOKEN);
		setFbkDisable(false);
		setCategoryItems(new ArrayList<CategoryItem>());

	}

	public void removeLocationPermission() {

		// The setter writes false and remove then deletes the key. A later read sees the missing
		// key and still returns false.
		setHasPermissionForLocation(false);
		remove(USER_HAS_PERM_FOR_LOCATION);
	}

	public void removeCategories() {
		setCategoryItems(new ArrayList<CategoryItem>());
	}

	public void removeAllCombos(){

		// Replaces five lists with new empty ones. Lenders and dictionaryList keep their contents.
		setCreditCardList(new ArrayList<Option>());
		setTvServiceList(new ArrayList<Option>());
		setInternetServiceList(new ArrayList<Option>());
		setLocalities(new ArrayList<EntityOption>());
		setProvinces(new ArrayList<EntityOption>());
	}

	public List<CategoryItem> getCategoryItems() {
		// Returns the live list, so changes made by a caller are seen by every other user of the
		// singleton.
		return categoryItems;
	}

	public void setCategoryItems(List<CategoryItem> categoryItems) {
		this.categoryItems = categoryItems;
	}

	public String getEnvironment() {
		// Null is reported as "", so callers can compare without a null check.
		return environment == null ? "" : environment;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public boolean isFbkDisable() {
		return isFbkDisable;
	}

	public void setFbkDisable(boolean isFbkDisable) {
		this.isFbkDisable = isFbkDisable;
	}

	public boolean hasPermissionFlag() {
		return permissionFlag;
	}

	public void setPermissionFlag(boolean permissionFlag) {
		this.permissionFlag = permissionFlag;
	}

	public List<EntityOption> getProvinces() {
		return provinces;
	}

	public void setProvinces(List<EntityOption> provinces) {
		this.provinces = provinces;
	}

	public List<EntityOption> getLocalities() {
		return localities;
	}

	public void setLocalities(List<EntityOption> localities) {
		this.localities = localities;
	}

	public List<Option> getLenders() {
		return lenders;
	}

	public void setLenders(List<Option> lenders) {
		this.lenders = lenders;
	}

	public List<Option> getInternetServiceList() {
		return internetServiceList;
	}

	public void setInternetServiceList(List<Option> internetServiceList) {
		this.internetServiceList = internetServiceList;
	}

	public List<Option> getTvServiceList() {
		return tvServiceList;
	}

	public void setTvServiceList(List<Option> tvServiceList) {
		this.tvServiceList = tvServiceList;
	}

	public List<Option> getCreditCardList() {
		return creditCardList;
	}

	public void setCreditCardList(List<Option> creditCardList) {
		this.creditCardList = creditCardList;
	}

	public boolean hasPermissionForLocation() {
		// Reads the stored flag on every call and overwrites the public field. A missing key gives
		// false.
		hasPermissionForLocation = getBoolPreferences(USER_HAS_PERM_FOR_LOCATION);
		return hasPermissionForLocation;
	}

	public void setHasPermissionForLocation(boolean hasPermissionForLocation) {
		this.hasPermissionForLocation = hasPermissionForLocation;
		putBoolPreferences(USER_HAS_PERM_FOR_LOCATION, hasPermissionForLocation);
	}

	public boolean hasLocationEnable() {
		// Memory only. Unlike the permission flag, it is never persisted.
		return hasLocationEnable;
	}

	public void setHasLocationEnable(boolean hasLocationEnable) {
		this.hasLocationEnable = hasLocationEnable;
	}

	public String getScreen() {
		return screen;
	}

	public void setScreen(String screen) {
		this.screen = screen;
	}

	public String getNavigation() {
		return navigation;
	}

	public void setNavigation(String navigation) {
		this.navigation = navigation;
	}

	public boolean isFromDeepLink() {
		return fromDeepLink;
	}

	public void setFromDeepLink(boolean fromDeepLink) {
		this.fromDeepLink = fromDeepLink;
	}

	public boolean hasAcceptGameTerms(String gameId) {
		// Read from the per-game key on every call. The shared field only remembers the last game
		// asked about.
		hasAcceptGameTerms = getBoolPreferences(HAS_ACCEPT_GAME_TERMS + gameId);
		return hasAcceptGameTerms;
	}

	public void setHasAcceptGameTerms(String gameId, boolean hasAcceptGameTerms) {
		this.hasAcceptGameTerms = hasAcceptGameTerms;
		putBoolPreferences(HAS_ACCEPT_GAME_TERMS + gameId, hasAcceptGameTerms);
	}

	public String getUserGameID(String gameId) {
		// Returns "" when nothing is stored for this game id. Setting a blank id leaves the stored
		// value unchanged, because putPreferences skips blank values.
		userGameID = getPreferences(GAME_ID + gameId);
		return userGameID;
	}

	public void setUserGameID(String gameId, String userGameID) {
		this.userGameID = userGameID;
		putPreferences(GAME_ID + gameId, userGameID);
	}

	public String getUserGameValidSince(String gameId) {
		lastValidSince = getPreferences(VALID_SINCE + gameId);
		return lastValidSince;
	}

	public void setUserGameValidSince(String gameId, String lastValidSince) {
		this.lastValidSince = lastValidSince;
		putPreferences(VALID_SINCE + gameId, lastValidSince);
	}

	public String getUserGameValidTo(String gameId) {
		lastValidTo = getPreferences(VALID_TO + gameId);
		return lastValidTo;
	}

	public void setUserGameValidTo(String gameId, String lastValidTo) {
		this.lastValidTo = lastValidTo;
		putPreferences(VALID_TO + gameId, lastValidTo);
	}

	public List<String> getDictionaryList() {
		return dictionaryList;
	}

	public void setDictionaryList(List<String> dictionaryList) {
		this.dictionaryList = dictionaryList;
	}

	public boolean hasFilledComplementaryForm() {
		// Memory only. removeAllKeys resets it to false.
		return hasFilledComplementaryForm;
	}

	public void setHasFilledComplementaryForm(boolean hasFilledComplementaryForm) {
		this.hasFilledComplementaryForm = hasFilledComplementaryForm;
	}

	public boolean isAppOpen() {
		// Memory only, so it starts as false in every new process.
		return appOpen;
	}

	public void setAppOpen(boolean appOpen) {
		this.appOpen = appOpen;
	}
}
