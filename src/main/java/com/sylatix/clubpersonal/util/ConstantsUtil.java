/*
 * Collects the app's shared constants in one class of static fields with no methods. It holds
 * string keys and request tags, integer request, error and list-type codes, fixed coordinates,
 * thresholds and counts, API parameter names, share and web base links, and analytics event names.
 * No method computes anything: each value is read directly by whatever code names it, so editing a
 * value changes behaviour everywhere it is used. For most keys the text equals the constant name,
 * but several differ, and some values end in an underscore or an open query parameter so that a
 * suffix can be joined to them.
 */
package com.sylatix.clubpersonal.util;

/**
 * Every member is static, so callers read values through the class name and no instance is ever
 * needed, because nothing is held per object.
 */
public class ConstantsUtil {

        /**
         * Row kinds for option lists: 0 marks an ordinary item and 1 a header, so any other
         * integer matches neither kind.
         */
        public static final int TYPE_OPTION_ITEM = 0;
        public static final int TYPE_OPTION_HEADER = 1;
        /***
         * Buenos Aires longitude and latitude.
         */
        public static final double BS_AS_LAT = -34.60369873046875;
        /**
         * Paired with BS_AS_LAT above and stored at double precision; both values are negative,
         * which places the point south of the equator and west of the prime meridian.
         */
        public static final double BS_AS_LONG = -58.381500244140625;

        /**
         * Eight reference points follow, P1 to P8, each one a latitude constant and a longitude
         * constant that only make sense together, so edit both values of a pair at once. Their
         * latitudes span about -34.53 to -34.71 and their longitudes about -58.30 to -58.53, and
         * the Buenos Aires point above falls inside both spans.
         */
        public static final double P1_REF_LAT = -34.615230560302734;
        public static final double P1_REF_LONG = -58.531523d;
        public static final double P2_REF_LAT = -34.549769d;
        public static final double P2_REF_LONG = -58.500599d;
        public static final double P3_REF_LAT = -34.52791d;
        public static final double P3_REF_LONG = -58.454449d;
        public static final double P4_REF_LAT = -34.616523d;
        public static final double P4_REF_LONG = -58.296997d;
        public static final double P5_REF_LAT = -34.657118d;
        public static final double P5_REF_LONG = -58.371612d;
        public static final double P6_REF_LAT = -34.660083d;
        public static final double P6_REF_LONG = -58.417433d;
        public static final double P7_REF_LAT = -34.705176d;
        public static final double P7_REF_LONG = -58.461613d;
        public static final double P8_REF_LAT = -34.654309d;
        public static final double P8_REF_LONG = -58.529184d;

     /**
      * Key names whose text equals the constant name; the token constants hold only the names of
      * keys, never token values themselves.
      */
     public static final String GAME_FROM_REGISTRATION = "GAME_FROM_REGISTRATION";
        public static final String APP_TOKEN = "APP_TOKEN";
        public static final String EXT_TOKEN = "EXT_TOKEN";
        public static final String REFRESH_EXT_TOKEN = "REFRESH_EXT_TOKEN";

        /**
         * The stored key text drops the USER_LAST_ prefix, so a text search must look for
         * VALID_SINCE and VALID_TO rather than for the constant names.
         */
        public static final String USER_LAST_VALID_SINCE = "VALID_SINCE";
        public static final String USER_LAST_VALID_TO = "VALID_TO";

        /**
         * Key names for user data, the user object, the current question step and the user's
         * preferences; each value repeats its constant name.
         */
        public static final String USER_DATA = "USER_DATA";
        public static final String USER_DTO = "USER_DTO";
        public static final String USER_STEP_QUESTION = "USER_STEP_QUESTION";
        public static final String USER_PREFERENCES = "USER_PREFERENCES";

        public static final String USER_ID = "USER_ID";

        /**
         * API
         */

        //API ENVIRONMENT (Demo | Producción)
        public static final String ENVIRONMENT_PRODUCTION = "PRODUCTION";
        /**
         * The two environment names. Later constants come in matching production and demo pairs,
         * the share base links and the gift web view links, one per environment.
         */
        public static final String ENVIRONMENT_DEMO = "DEMO";

        //Personal login configuration sets
        public static final String PERSONAL_LOGIN_PROD_SET_CONF = "PROD";
        /**
         * Login configuration set names use the shorter codes PROD and UAT, which differ from the
         * environment names above, so the two sets cannot be swapped for one another.
         */
        public static final String PERSONAL_LOGIN_UAT_SET_CONF = "UAT";

        /**
         * Lowercase keys, unlike the uppercase keys around them, so any lookup must match the
         * lowercase text exactly.
         */
        public static final String LOCALITY = "locality";
        public static final String PROVINCE = "province";

        //API CODE
        public static final String ANDROID_TOKEN = "YOUR_ANDROID_TOKEN";
        public static final String CATEGORY_DEFAULT_ID = "todos";

        /**
         * Key names whose text equals the constant name.
         */
        public static final String DNI_NUMBER = "DNI_NUMBER";
        public static final String DNI_TYPE = "DNI_TYPE";
        public static final String NICK_NAME = "NICK_NAME";

        //API REQUEST
        public static final String REQ_FAQ = "REQ_FAQ";
        /**
         * Request tags; each value equals its constant name, so a tag read back from a response or
         * a log maps straight to the constant.
         */
        public static final String REQ_LOCALITIES = "REQ_LOCALITIES";
        public static final String REQ_HOME = "REQ_HOME";
        public static final String REQ_PROVINCES = "REQ_PROVINCES";
        public static final String REQ_LENDERS = "REQ_LENDERS";
        public static final String REQ_TERMS = "REQ_TERMS";

        //API PARAMS
        public static final String PARAM_CATEGORY_ID = "categoria";
        /**
         * API query parameter names. The string is the parameter itself and often differs from the
         * constant name, for example PARAM_DAYS carries dias and PARAM_SALE_POINT_ID carries
         * sucursal.
         */
        public static final String PARAM_CLOSEST = "closest";
        public static final String PARAM_COUNT = "count";
        public static final String PARAM_DAYS = "dias";
        public static final String PARAM_DISCUOUNT_TYPE = "tipodescuento";
        public static final String PARAM_GROUP = "group";
        public static final String PARAM_IMPORTANT = "destacado";
        /**
         * The coordinate parameters lat and long carry values such as the latitude and longitude
         * pairs defined above.
         */
        public static final String PARAM_LATITUDE = "lat";
        public static final String PARAM_LOCALITY_ID = "localidad";
        public static final String PARAM_LONGITUDE = "long";
        public static final String PARAM_NEWS = "novedad";
        public static final String PARAM_ORDER_BY_USED = "orderbyused";
        public static final String PARAM_PAGE = "page";
        public static final String PARAM_PARTNER_ID = "partner";
        public static final String PARAM_PROVINCE_ID = "provincia";
        public static final String PARAM_SALE_POINT_ID = "sucursal";
        public static final String PARAM_SUBCATEGORY_ID = "subcategoria";
        public static final String PARAM_TEXT = "text";
        public static final String PARAM_VALID = "valid";

    /**
     * Key whose text equals its constant name.
     */
    public static final String FROM_DEEP_LINK = "FROM_DEEP_LINK";
    public static final String REQ_GAME_TERMS = " REQ_GAME_TERMS";

        // Login
        public static final String REQ_LOGIN_PERSONAL = "REQ_LOGIN_PERSONAL";
        /**
         * Login and user request tags, one for each login path and for user data, location and
         * preference calls.
         */
        public static final String REQ_LOGIN_FBK = "REQ_LOGIN_FBK";
        public static final String REQ_LOGIN_ARNET = "REQ_LOGIN_ARNET";
        public static final String REQ_LOGIN_FIBERTEL = "REQ_LOGIN_FIBERTEL";
        public static final String REQ_USER_DATA = "REQ_USER_DATA";
        public static final String REQ_UPDATE_USER = "REQ_UPDATE_MORE_USER";
        public static final String REQ_UPDATE_MORE_USER = "REQ_UPDATE_MORE_USER";
        public static final String REQ_UPDATE_USER_LOCATION = "REQ_UPDATE_USER_LOCATION";
        public static final String REQ_COUPONS = "REQ_COUPONS";
        public static final String REQ_CATEGORIES = "REQ_CATEGORIES";
        public static final String USER_NOTIF_LIST = "USER_NOTIF_LIST";
        public static final String REQ_USER_PREFERENCES = "REQ_USER_PREFERENCES";
        /**
         * Tag for the token refresh request, kept separate from the login tags above.
         */
        public static final String REQ_REFRESH_TOKEN_FIBERTEL = "REQ_REFRESH_TOKEN_FIBERTEL";

    /**
     * Flag keys for notification, push registration and location permission state; each value
     * repeats its name.
     */
    public static final String HAS_NOTIFICATION_ACTIVATED = "HAS_NOTIFICATION_ACTIVATED";
    public static final String HAS_REGISTER_DEVICE_FOR_PUSH = "HAS_REGISTER_DEVICE_FOR_PUSH";
    public static final String HAS_REGISTER_USER_FOR_PUSH = "HAS_REGISTER_USER_FOR_PUSH";
    public static final String USER_HAS_PERM_FOR_LOCATION = "USER_HAS_PERM_FOR_LOCATION";

    /**
     * The two outcomes of the personal login, an error key and an ok key.
     */
    public static final String LOGIN_PERSONAL_ERROR = "LOGIN_PERSONAL_ERROR";
        public static final String LOGIN_PERSONAL_OK = "LOGIN_PERSONAL_OK";

        // Discount
        public static final String REQ_DISC_BENEFITS = "REQ_DISC_BENEFITS";
        /**
         * Discount request tags; each value equals its name, including spellings such as REEDEM
         * and RECOMENDED, which must be matched as written.
         */
        public static final String REQ_DISC_IMPORTANTS = "REQ_DISC_IMPORTANTS";
        public static final String REQ_DISC_DICTIONARY = "REQ_DISC_DICTIONARY";
        public static final String REQ_DISC_SEARCH = "REQ_DISC_SEARCH";
        public static final String REQ_DISC_CLOSEST = "REQ_DISC_CLOSEST";
        public static final String REQ_DISC_ADD_TO_FAVORITES = "REQ_DISC_ADD_TO_FAVORITES";
        public static final String REQ_DISC_DELETE_FROM_FAVORITES = "REQ_DISC_DELETE_FROM_FAVORITES";
        public static final String REQ_DISC_FAVORITES = "REQ_DISC_FAVORITES";
        public static final String REQ_REEDEM_COUPON = "REQ_REEDEM_COUPON";
        public static final String REQ_DISC_BY_ID = "REQ_DISC_BY_ID";
        public static final String REQ_COUPON_BY_ID = "REQ_COUPON_BY_ID";
        public static final String REQ_SALES_POINT_FOR_DISCOUNT = "REQ_SALES_POINT_FOR_DISCOUNT";
        public static final String REQ_DISC_MORE_USED = "REQ_DISC_MORE_USED";
        public static final String REQ_DISC_FOR_SALE_POINT = "REQ_DISC_FOR_SALE_POINT";
        public static final String REQ_DISC_FOR_CATEG = "REQ_DISC_FOR_CATEG";
        public static final String REQ_DISC_FOR_SUBCATEG = "REQ_DISC_FOR_SUBCATEG";
        public static final String REQ_DISC_ITEMS = "REQ_DISC_ITEMS";
        public static final String REQ_DISC_NEWS = "REQ_DISC_NEWS";
    public static final String REQ_DISC_FOR_PARTNER = "REQ_DISC_FOR_PARTNER";

        /**
         * Tag whose text equals its constant name.
         */
        public static final String REQ_DISC_RECOMENDED = "REQ_DISC_RECOMENDED";

        // Sale points
        public static final String REQ_SALES_POINT = "REQ_SALES_POINT";
        /**
         * Sale point request tags, one general and one filtered by category.
         */
        public static final String REQ_SALES_POINT_FOR_CATEG = "REQ_SALES_POINT_FOR_CATEG";

        // Services
        public static final String REQ_INTERNER_SERVICE = "REQ_INTERNER_SERVICE";
        /**
         * Service request tags for internet, television and credit card data.
         */
        public static final String REQ_TV_SERVICE = "REQ_TV_SERVICE";
        public static final String REQ_CREDIT_CARD_SERVICE = "REQ_CREDIT_CARD_SERVICE";

        // Game
        public static final String REQ_LOAD_GAME = "REQ_LOAD_GAME";
        /**
         * Game request tags for loading, winners, playing and awards.
         */
        public static final String REQ_GAME_WINNERS = "REQ_GAME_WINNERS";
        public static final String REQ_PLAY_GAME = "REQ_PLAY_GAME";
        public static final String REQ_GAME_AWARDS = "REQ_GAME_AWARDS";

        /**
         * Codes
         */

         public static final String CODE_ID = "CODE_ID";
         /**
          * Key names for a code id and a coupon code.
          */
         public static final String COUPON_CODE = "COUPON_CODE";

        /**
         * Home
         */
        public static final String SCREEN_MAIN = "SCREEN_MAIN";
        /**
         * Screen names and home flags; TAB_INDEX names the key for the selected tab, not the index
         * value.
         */
        public static final String SCREEN_EXPLORE = "SCREEN_EXPLORE";
        public static final String TAB_INDEX = "TAB_INDEX";
        public static final String HAS_TO_LOAD_HOME="HAS_TO_LOAD_HOME";
        public static final String HAS_TO_HIDE_TOOLBAR = "HAS_TO_HIDE_TOOLBAR";

        /**
         * Deep link
         */

    public static final String SCREEN_DEEP_LINK = "SCREEN_DEEP_LINK";
        /**
         * Search
         */

        public static final String SCREEN_SEARCH = "SCREEN_SEARCH";
        /**
         * Key for the typed search text.
         */
        public static final String SEARCH_TXT = "SEARCH_TXT";
        /**
         * Search length threshold of 3: texts of length 0, 1 or 2 fall below it, while a text of 3
         * characters reaches it.
         */
        public static final int MIN_CARACT_TO_SEARCH = 3;

        /**
         * Category Selection
         */
        public static final String SCREEN_CATEGORY_SELECTION = "SCREEN_CATEGORY_SELECTION";

    /***
     * Game
     */
    public static final String SCREEN_GAME = "SCREEN_GAME";
    /**
     * Game screen and game flag keys.
     */
    public static final String TO_HOME = "TO_HOME";
    public static final String SCREEN_GAME_PLAYERS = "SCREEN_GAME_PLAYERS";
    public static final String USER_GAME_TERMS = "USER_GAME_TERMS";
    public static final String HAS_TO_PLAY = "HAS_TO_PLAY";
    /**
     * The key text is GAME_ID, not the constant name, so it must be searched for as GAME_ID.
     */
    public static final String USER_GAME_ID = "GAME_ID";
    public static final String HAS_TO_SHOW_UNCOMPLETE_FIELDS ="HAS_TO_SHOW_UNCOMPLETE_FIELDS";
    public static final String SCREEN_GAME_AWARD_DETAIL = "SCREEN_GAME_AWARD_DETAIL";

    public static final String GAME_AWARD_DETAIL = "GAME_AWARD_DETAIL";
    /**
     * Key marking whether the game info has been shown on this device.
     */
    public static final String DEVICE_HAS_SHOW_GAME_INFO ="DEVICE_HAS_SHOW_GAME_INFO";

        /**
         * File Chooser
         */
        public static final int ACTIVITY_REQUEST_CODE_PICK = 51;

        /**
         * Share
         */
        public static final int ACTIVITY_SHARE_REQUEST = 50;
    /**
     * Both share base links end in an open section query parameter, so appending a SHARE_SECTION
     * value, for example home, gives a link whose query ends in section=home. The first link is
     * for production and the second for demo.
     */
    public static final String SHARE_PRODUCTION_BASE_LINK = "https://www.benefits.example/assets/html/deep.html?section=";
    public static final String SHARE_DEMO_BASE_LINK = "https://cms-demo.example/assets/html/deep.html?section=";

    /**
     * Section values for share links; the award section is premio while the others are English
     * words.
     */
    public static final String SHARE_SECTION_HOME = "home";
        public static final String SHARE_SECTION_CATEGORY = "category";
        public static final String SHARE_SECTION_CHANCE = "chance";
        public static final String SHARE_SECTION_AWARD = "premio";
        public static final String SHARE_SECTION_DISCOUNT = "benefit";

        /**
         * Screen key for the invitation screen.
         */
        public static final String SCREEN_INVITATION = "SCREEN_INVITATION";

        /**
         * Navigation
         */
        public static final String NAVIGATION_BACKWARD = "BACKWARD";
        /**
         * Navigation direction values BACKWARD and FOWARD, spelled exactly as in the constant
         * names; any comparison must use this same text.
         */
        public static final String NAVIGATION_FOWARD = "FOWARD";

        /**
         * Categories
         */
        public static final String SCREEN_CATEG_DETAIL = "SCREEN_CATEG_DETAIL";
        /**
         * Category screen names and extra keys for the title, id, data and selection.
         */
        public static final String CATEGORY_TITLE = "CATEGORY_TITLE";
        public static final String CATEGORY_ID = "CATEGORY_ID";
        public static final String CATEGORY_DATA = "CATEGORY_DATA";
        public static final String CATEGORY_SELECTED = "CATEGORY_SELECTED";
        public static final String SCREEN_CATEGORY_FILTER = "SCREEN_CATEGORY_FILTER";
        public static final String SCREEN_FILTER_OPTIONS = " SCREEN_FILTER_OPTIONS";

    /**
         * Subcategories
     */
    public static final String SUBCATEGORY_ID = "SUBCATEGORY_ID";

        /**
         * Discount
         */
        public static final String SCREEN_ITEM_DETAIL = "SCREEN_ITEM_DETAIL";
        /**
         * Screen key for the code detail screen.
         */
        public static final String SCREEN_CODE_DETAIL = "SCREEN_CODE_DETAIL";

        /**
         * Item extra keys for data, id and list title.
         */
        public static final String ITEM_DATA = "ITEM_DATA";
        public static final String ITEM_ID = "ITEM_ID";
        public static final String ITEM_LIST_TITLE = "ITEM_LIST_TITLE";

        /**
         * Sale point and partner keys, together with the coupon info and sale point screen names.
         */
        public static final String SALE_POINT_ID = "SALE_POINT_ID";
        public static final String SALE_POINT_NAME = "SALE_POINT_NAME";
        public static final String PARTNER_ID = "PARTNER_ID";
        public static final String SCREEN_COUPON_INFO = "SCREEN_COUPON_INFO";
        public static final String SCREEN_SALE_POINTS = "SCREEN_SALE_POINTS";

        /**
         * My Codes
         */
        public static final String SCREEN_MY_CODES = "SCREEN_MY_CODES";

        /**
         * Notification
         */
        public static final String SCREEN_NOTIFICATIONS = "SCREEN_NOTIFICATIONS";
        /**
         * Key for the notification payload.
         */
        public static final String NOTIFICATION_DATA = "NOTIFICATION_DATA";

        /**
         * Filter
         */
        public static final String FILTER_OPTIONS = "FILTER_OPTIONS";

        /**
         * Screen names for item lists filtered by sale point, partner, favorites or nearness.
         */
        public static final String SCREEN_SALE_POINT_ITEMS = "SCREEN_SALE_POINT_ITEMS";
        public static final String SCREEN_PARTNER_ITEMS = "SCREEN_PARTNER_ITEMS";

    public static final String SCREEN_FAVORITES_ITEMS = "SCREEN_FAVORITES_ITEMS";
    public static final String SCREEN_CLOSEST_ITEMS = "SCREEN_CLOSEST_ITEMS";

        /**
         * Result Activities codes
         */
        public static final int ACTIVITY_LOGIN_PERSONAL_REQUEST = 1;
        /**
         * Request codes for started screens. Every code in this block is unique, including the
         * pick code 51 and the share code 50, so a new code must avoid all of them.
         */
        public static final int ACTIVITY_MAIN_DUMMY_REQUEST = 2;
        public static final int ACTIVITY_FAVORITES_REQUEST = 9;
        public static final int ACTIVITY_USER_DATA_REQUEST=30;
        public static final int ACTIVITY_LOCATION_ENTITY_SELECTION_REQUEST=40;
        public static final int ACTIVITY_GAME_AWARD_REQUEST=60;
        public static final int ACTIVITY_USER_DATA_FOR_GAME_REQUEST=61;

    /**
     * Form request codes run from 71 to 74: a missing-data code and a complete-data code for form
     * 0, then the same two for form 1.
     */
    public static final int ACTIVITY_FORM0_MISSING_DATA_REQUEST =71;
    public static final int ACTIVITY_FORM0_COMPLETE_DATA_REQUEST =72;
    public static final int ACTIVITY_FORM1_MISSING_DATA_REQUEST =73;
    public static final int ACTIVITY_FORM1_COMPLETE_DATA_REQUEST =74;

        public static final int ACTIVITY_CODES_REQUEST = 10;
        public static final int ACTIVITY_REWARDS_REQUEST = 12;
        public static final int ACTIVITY_CATEGORY_FILTER_REQUEST = 20;
        public static final int ACTIVITY_CATEGORY_FILTER_OPTIONS_REQUEST = 21;

        public static final int ACTIVITY_USER_UPDATE_REQUEST = 11;

        /**
         * Code 83 is a separate value from ACTIVITY_LOGIN_PERSONAL_REQUEST, which is 1, although
         * the two names are alike.
         */
        public static final int ACTIVITY_LOGIN_PERSONAL = 83;

    /**
     * Preference steps use consecutive codes 80, 81 and 82 in order: first, next and final.
     */
    public static final int ACTIVITY_USER_PREFERENCES_REQUEST =80;
    public static final int ACTIVITY_USER_PREFERENCES_NEXT_STEP_REQUEST =81;
    public static final int ACTIVITY_USER_PREFERENCES_FINAL_STEP_REQUEST =82;


        /**
         * Gender values are uppercase Spanish words.
         */
        public static final String GENDER_MALE = "HOMBRE";
        public static final String GENDER_FEMALE = "MUJER";
        public static final String GENDER_OTHER = "OTRO";

        /**
         * Civil status values are uppercase Spanish words, and the couple value contains a space.
         */
        public static final String CIVIL_STATUS_SINGLE = "SOLTERO";
        public static final String CIVIL_STATUS_MARRIED = "CASADO";
        public static final String CIVIL_STATUS_COUPLE = "EN PAREJA";

        //Error codes.
        public static final int ERROR_GENERIC = -1;
        /**
         * Error codes: -1 is generic and 1 to 8 are specific; 0 is not assigned to any error.
         */
        public static final int ERROR_APP = 1;
        public static final int ERROR_EXPIRED_TOKEN = 2;
        public static final int ERROR_INVALID_INPUT = 3;
        public static final int ERROR_MOBILE_APP = 4;
        public static final int ERROR_FBK = 5;
        public static final int ERROR_PERSONAL = 6;
        public static final int ERROR_STOCK = 7;
        public static final int ERROR_EXPIRED_SUBCRIPTION = 8;

        /**
         * The value Primary differs from the constant name.
         */
        public static final String MSG_CENTER = "Primary";

        /**
         * Lowercase key text.
         */
        public static final String TRX_SELECT_FILTER = "trx_select_filter";

        /**
         * Size limits: 6 for a gallery, 10 search items, 3 items in a short list and 10 for a
         * page.
         */
        public static final int GALLERY_COUNT = 6;
        public static final int MAX_SEARCH_ITEMS = 10;
        public static final int LIST_SHORT_COUNT = 3;
        public static final int PAGE_COUNT = 10;

        // List item types
        public static final String ITEM_TYPE = "ITEM_TYPE";
        /**
         * Item view types take the consecutive values 0 to 5, so a new type should use 6 to keep
         * them distinct; ITEM_TYPE above names the key that carries one of them.
         */
        public static final int ITEM_ADVERTISING = 0;
        public static final int ITEM_PARTNER = 1;
        public static final int ITEM_DISCOUNT = 2;
        public static final int ITEM_LOADING = 3;
        public static final int ITEM_AWARD = 4;
        public static final int ITEM_WINNER = 5;

        /**
         * These three are not final, unlike their neighbours, so code anywhere can reassign them
         * and every later reader sees the new value.
         */
        public static String CELL_TYPE_ADVERTISING = "ADVERTISING";
        public static String CELL_TYPE_GROUP = "GROUP";
        public static String CELL_TYPE_SINGLE = "SINGLE";

        /**
         * The four compass directions, stored as uppercase English words.
         */
        public static final String NORTH_DIRECTION = "NORTH";
        public static final String SOUTH_DIRECTION = "SOUTH";
        public static final String EAST_DIRECTION = "EAST";
        public static final String WEST_DIRECTION  = "WEST";

        /**
         * The action string carries the app's package prefix, which keeps it apart from action
         * names used by other apps.
         */
        public static final String PUSH_NOTIF_ACTION = "com.sylatix.clubpersonal.PUSHIOPUSH";
        /**
         * The near radius of 3000 is under a third of the far radius of 10000; both are doubles.
         */
        public static final double LOCALE_NEAR_RADIO  = 3000;
        public static final double LOCALE_FAR_RADIO  = 10000;

    /**
     * A threshold distance of 350, held as an integer.
     */
    public static final int DISTANCE_TO_TRIGGER_SYNC_LIST = 350;

    /**
     * A user type key and its two values, classic and black.
     */
    public static final String USER_TYPE = "USER_TYPE";
    public static final String USER_TYPE_CLASSIC = "CLASSIC";
    public static final String USER_TYPE_BLACK = "BLACK";



        //MENSAJES PUSH
        public static final String PUSH_EVENT_EXPLORE = "Explorar";
        /**
         * Push event names, given as Spanish words.
         */
        public static final String PUSH_EVENT_IMPORTANTS = "Destacados";
        public static final String PUSH_EVENT_ADD_FAVORITE = "MarcaFavorito";
        public static final String PUSH_EVENT_FIRST_LOGIN = "PrimerLogin";

    /***
     * Sign up and account recovery links
     */

    public static final String SIGNUP_FIBERTEL = "https://registration.example/Registracion/";
    /**
     * Account recovery links: one for recovering a password and one for recovering a user name.
     */
    public static final String RECOVER_PASSWORD_URL = "https://registration.example/RecuperoContrasena/";
    public static final String RECOVER_USER_URL = "https://registration.example/RecuperoUsuario/";

    /**
     * Game award status
     */

    public static final String GAME_AWARD_TYPE_CHANCE = "CHANCE";
    /**
     * The three game award outcomes: a chance, a prize or keep playing.
     */
    public static final String GAME_AWARD_TYPE_AWARD = "PREMIO";
    public static final String GAME_AWARD_TYPE_KEEP_GOING = "SEGUI_PARTICIPANDO";

    /***
     * User data form flags.
     */

    public static final String HAS_TO_SHOW_MISSING_DATA ="HAS_TO_SHOW_MISSING_DATA";
    /**
     * Form flow flag keys: show missing data, go to the next form, or finish.
     */
    public static final String HAS_TO_GO_TO_NEXT_FORM = "HAS_TO_GO_TO_NEXT_FORM";
    public static final String HAS_TO_FINISH = "HAS_TO_FINISH";

    /**
     * Keys for the button texts of an incomplete form and a complete form.
     */
    public static final String BUTTON_TXT_UNCOMPLETED_FORM ="BUTTON_TXT_UNCOMPLETED_FORM";
    public static final String BUTTON_TXT_COMPLETED_FORM = "BUTTON_TXT_COMPLETED_FORM";

    /**
     * Key naming which client type the user is, followed by its four allowed values; each value is
     * fixed uppercase text.
     */
    public static final String USER_CLIENT_OF = "USER_CLIENT_OF";
    public static final String USER_CLIENT_OFF_FIBERTEL = "FIBERTEL_CABLEVISION";
    public static final String USER_CLIENT_OFF_ARNET = "ARNET";
    public static final String USER_CLIENT_OFF_PERSONAL = "PERSONAL";
    public static final String USER_CLIENT_OFF_FACEBOOK = "FACEBOOK";


    /***
     * Last tutorial shown to the user.
     */

    public static final String LAST_TUTORIAL = "LAST_TUTORIAL";

    /***
     * Logged Line number.
     */
    public static final String LOGGED_LINE_NUMBER = "LOGGED_LINE_NUMBER";

    /**
     * Flag key for loading a subcategory.
     */
    public static final String HAS_TO_LOAD_SUBCATEGORY = "HAS_TO_LOAD_SUBCATEGORY";

    /**
     * Screen key for game awards and a key for the subscriber id.
     */
    public static final String SCREEN_GAME_AWARDS = "SCREEN_GAME_AWARDS";
    public static final String SUBSCRIBER_ID = "SUBSCRIBER_ID";

    /**
     * Gift web view links, the first for production and the second for demo.
     */
    public static final String REGALOS_WEBVIEW_URL_PROD = "https://gifts.example";
    public static final String REGALOS_WEBVIEW_URL_DEMO = "https://gifts-uat.example";

    /**
     * Keys for showing more coins and for notifications the user has read.
     */
    public static final String SHOW_MORE_COINS = "SHOW_MORE_COINS";
    public static final String USER_READ_NOTIF = "USER_READ_NOTIF";

    /**
     * Lowercase event log keys for list, detail and code detail.
     */
    public static final String EVENT_LOG_KEY_ITEM_LIST  ="lista";
    public static final String EVENT_LOG_KEY_ITEM_DETAIL  ="detalle";
    public static final String EVENT_LOG_KEY_CODE_DETAIL  ="detalle_de_codigo";

    /**
     * Event log parameter keys whose text differs from the constant name, for example
     * EVENT_LOG_KEY_LOGIN carries Empresa.
     */
    public static final String EVENT_LOG_KEY_LOGIN = "Empresa";
    public static final String EVENT_LOG_KEY_ORIGIN_TYPE = "Origen";
    public static final String EVENT_LOG_KEY_ITEM_ID  = "ID";
    public static final String EVENT_LOG_KEY_COUPON_CODE  ="Cupon";
    public static final String EVENT_LOG_KEY_NEW_CODE  = "nuevo_codigo";
    public static final String EVENT_LOG_KEY_ITEM_TITLE = "Titulo";
    public static final String EVENT_LOG_KEY_ITEM_PARTNER = "Partner";

    /**
     * Event log keys for a name and for the searched text.
     */
    public static final String EVENT_LOG_KEY_NAME  = "Nombre";
    public static final String EVENT_LOG_KEY_WORD_SEARCH  ="TextoDeBusqueda";

    /**
     * Login origin arguments. The all-origins value ends in an underscore, so it reads as a prefix
     * to which a suffix is joined.
     */
    public static final String EVENT_LOG_ARG_LOGIN_PERSONAL  = "Personal";
    public static final String EVENT_LOG_ARG_LOGIN_FBK = "Facebook";
    public static final String EVENT_LOG_ARG_LOGIN_ARNET  = "Arnet";
    public static final String EVENT_LOG_ARG_LOGIN_FIBERTEL  = "Cable_Fibertel";
    public static final String EVENT_LOG_ARG_ALL_ORIGIN  = "Todos_";

    /**
     * Login event names, each starting with A_ followed by the login path, plus one for skipping
     * login.
     */
    public static final String EVENT_LOG_LOGIN_PERSONAL = "A_Login_Personal";
    public static final String EVENT_LOG_LOGIN_FBK = "A_Login_Facebook";
    public static final String EVENT_LOG_LOGIN_ARNET = "A_Login_Arnet";
    public static final String EVENT_LOG_LOGIN_FIBERTEL = "A_Login_Cable_Fibertel";
    public static final String EVENT_LOG_LOGIN_OMMIT = "A_Login_Omitir";

    /**
     * Event name for the login total count.
     */
    public static final String EVENT_LOG_LOGIN_TOTAL = "A_Login_Totales";

    /**
     * Event names for home visits: the map view, the explore tab and the highlights tab.
     */
    public static final String EVENT_LOG_MAP_EXPLORE = "A_Visita_Home_Explorar_ExplorarEnElMapa";
    public static final String EVENT_LOG_TABS_EXPLORE = "A_Visita_Home_Explorar";
    public static final String EVENT_LOG_TABS_IMPORTANTS = "A_Visita_Home_Destacados";

    /**
     * Event names for visits to each side menu entry.
     */
    public static final String EVENT_LOG_MENU_STORE = "A_Visita_MenuHamburguesa_Tienda";
    public static final String EVENT_LOG_MENU_MY_BENEFITS ="A_Visita_MenuHamburguesa_Beneficios";
    public static final String EVENT_LOG_MENU_MY_CODES ="A_Visita_MenuHamburguesa_MisCodigos";
    public static final String EVENT_LOG_MENU_MY_REWARDS = "A_Visita_MenuHamburguesa_MiHistorialRegalos";
    public static final String EVENT_LOG_MENU_MY_DATA = "A_Visita_MenuHamburguesa_MisDatos";
    public static final String EVENT_LOG_MENU_MY_FAVORITES = "A_Visita_MenuHamburguesa_MisFavoritos";

    /**
     * Event name for using search.
     */
    public static final String EVENT_LOG_SEARCH  ="A_Buscador";

    /**
     * The category and subcategory names end in an underscore, so a suffix is meant to be joined
     * to them, for example A_Visita_Categoria_ plus a category name; the map name has no trailing
     * underscore and stands alone.
     */
    public static final String EVENT_LOG_CATEGORY  ="A_Visita_Categoria_";
    public static final String EVENT_LOG_CATEGORY_VISIT_MAP  ="A_Visita_Categoria_Mapa";
    public static final String EVENT_LOG_SUBCATEGORY ="A_Visita_SubCategoria_";

    /**
     * Event names for benefit visits, benefit requests and where-to-use views.
     */
    public static final String EVENT_LOG_BENEFIT_VISIT = "A_Visita_Beneficio";
    public static final String EVENT_LOG_BENEFIT_REQUEST = "A_Solicitud_Beneficio";
    public static final String EVENT_LOG_BENEFIT_VISIT_USES = "A_Visita_Beneficio_DondeLoUso";

    /**
     * Event name for a share action.
     */
    public static final String EVENT_LOG_SHARE  ="A_Compartir";

    /**
     * Event names for map renders on the category and benefit screens.
     */
    public static final String EVENT_LOG_CATEGORY_VISIT_RENDER_MAP  ="A_Visita_Categoria_Mapa_RenderMapa";
    public static final String EVENT_LOG_BENEFIT_VISIT_RENDER_MAP = "A_Visita_Beneficio_RenderMapa";

    /**
     * Game event names for playing, giving an award, visiting and sharing an award.
     */
    public static final String EVENT_LOG_PLAY_GAME = "A_Ruleta_Jugar";
    public static final String EVENT_LOG_PRESENT_GAME_AWARD  ="A_Ruleta_Regalar_Premio";
    public static final String EVENT_LOG_VISIT_GAME  ="A_Visita_Ruleta";
    public static final String EVENT_LOG_SHARE_GAME_AWARD  ="A_Ruleta_Compartir_Premio";

    /**
     * Save and later button event names for form 1.
     */
    public static final String EVENT_LOG_SAVE_FORM1 = "A_BotonGuardar_Formulario_1";
    public static final String EVENT_LOG_LATER_FORM1 = "A_BotonMasTarde_Formulario_1";

    /**
     * Save and later button event names for form 2.
     */
    public static final String EVENT_LOG_SAVE_FORM2  ="A_BotonGuardar_Formulario_2";
    public static final String EVENT_LOG_LATER_FORM2 = "A_BotonMasTarde_Formulario_2";

    /**
     * Form visit event names, with VSISIT spelled exactly as in the constant names.
     */
    public static final String EVENT_LOG_VSISIT_FORM1 =  "A_Visita_Formulario_1";
    public static final String EVENT_LOG_VSISIT_FORM2 =  "A_Visita_Formulario_2";


}
