/*
 * Wraps one private SharedPreferences file that holds login state, user profile fields, welcome
 * and tour flags, configurable texts and URLs, and three price and day-limit pairs. Each setter
 * puts one key through the shared editor and commits at once. Each getter reads its key back and
 * falls back to a fixed default when the key was never written. Instances can be created wherever
 * a Context is at hand, and because they all open the same file name, a value committed through
 * one is read back through another. The registration screen relies on this when it sets the
 * welcome flag.
 */
package zw.co.loop.onlineauctionzim.auth.helper;

import android.content.Context;
import android.content.SharedPreferences;

import zw.co.loop.onlineauctionzim.network.URLs;

public class SessionManager {

    private static String TAG = SessionManager.class.getSimpleName();

    /**
     * Opened once in the constructor, and every getter reads from it.
     */
    SharedPreferences pref;

    /**
     * One editor is reused by every setter. Each setter commits right after its put, so no write
     * is left pending between calls.
     */
    SharedPreferences.Editor editor;
    Context _context;
    /**
     * MODE_PRIVATE limits the file to this app.
     */
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    /**
     * Every instance opens this file name. Changing it would start from an empty store, so values
     * saved under the old name would no longer be read.
     */
    private static final String PREF_NAME = "ZOALogin";
    /**
     * These key strings are what is stored on disk. Renaming one leaves values saved under the old
     * key unread, and the getter returns its default instead.
     */
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    private static final String RECOVER_ACCOUNT = "recoverAccount";
    private static final String USER_NAME = "userName";
    private static final String PROFILE_NAME = "profileName";
    private static final String PROFILE_PIC = "profilePic";
    private static final String TILED_VIEW = "tiledView";
    private static final String IS_ADMIN = "adminAccount";
    private static final String USER_ACCOUNT_CREATED = "userAccountCreated";
    private static final String USER_EMAIL = "userEmail";
    private static final String USER_ID = "userId";
    private static final String USER_HASH_ID = "userHashId";
    private static final String USER_PHONE_NO = "userPhoneNo";
    private static final String USER_NATIONAL_ID = "userNatId";
    private static final String USER_CITY = "userCity";
    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";
    private static final String KEY_WELCOME = "welcome";
    private static final String KEY_WELCOME_TOUR = "welcomeTour";
    private static final String TOUR_FEED = "tour_feed";
    private static final String TOUR_NEW_POST = "tour_new_post";
    private static final String ABOUT = "aboutUs";
    private static final String SHARE = "share";
    private static final String RULES = "rules";

    /**
     * Limits and prices are stored as strings, so callers must parse them.
     */
    private static final String D_LIMIT_A = "d_limit_a";
    private static final String D_LIMIT_B = "d_limit_b";
    private static final String D_LIMIT_C = "d_limit_c";

    private static final String PRICE_A = "price_a";
    private static final String PRICE_B = "price_b";
    private static final String PRICE_C = "price_c";

    private static final String PAYMENT_MADE = "payment_made";
    private static final String AMOUNT_PAID = "amount_paid";

    private static final String SNACK = "snack";
    private static final String EXTRA_DET = "extra_det";

    /**
     * The context is used only to open the file. The editor is created here and kept for the
     * object's life.
     */
    public SessionManager(Context context) {
        this._context = context;

        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * commit() writes synchronously before returning, so the value is persisted once the call
     * ends.
     */
    public void setLogin(boolean isLoggedIn) {
        editor.putBoolean(KEY_IS_LOGGEDIN, isLoggedIn);
        editor.commit();
    }

    /**
     * Returns false until setLogin(true) has been committed.
     */
    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_IS_LOGGEDIN, false);
    }

    public void setViewType(boolean value) {
        editor.putBoolean(TILED_VIEW, value);
        editor.commit();
    }

    public boolean isTileView() {
        // The tiled layout is the default until setViewType stores false.
        return pref.getBoolean(TILED_VIEW, true);
    }

    /**
     * Takes a boxed Boolean, so passing null throws NullPointerException when it is unboxed for
     * putBoolean.
     */
    public void setIsAdmin(Boolean value) {
        editor.putBoolean(IS_ADMIN, value);
        editor.commit();
    }
    public boolean isAdmin() {
        return pref.getBoolean(IS_ADMIN, false);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.commit();
    }

    /**
     * Defaults to true, so a fresh install counts as a first launch until
     * setFirstTimeLaunch(false) is stored.
     */
    public boolean isFirstTimeLaunch() {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public void setUserName(String value) {
        editor.putString(USER_NAME, value);
        editor.commit();
    }

    /**
     * Like the other user and profile getters, this returns null when nothing was stored, so
     * callers must handle null.
     */
    public String getProfileName() {
        return pref.getString(PROFILE_NAME, null);
    }
    public void setProfileName(String value) {
        editor.putString(PROFILE_NAME, value);
        editor.commit();
    }

    public String getProfilePic() {
        return pref.getString(PROFILE_PIC, null);
    }
    public void setProfilePic(String value) {
        editor.putString(PROFILE_PIC, value);
        editor.commit();
    }

    public String getUserName() {
        return pref.getString(USER_NAME, null);
    }

    public void setUserEmail(String value) {
        editor.putString(USER_EMAIL, value);
        editor.commit();
    }

    public String getUserEmail() {
        return pref.getString(USER_EMAIL, null);
    }

    public void setUserId(String value) {
        editor.putString(USER_ID, value);
        editor.commit();
    }

    public String getUserId() {
        return pref.getString(USER_ID, null);
    }

    public void setHashId(String value) {
        editor.putString(USER_HASH_ID, value);
        editor.commit();
    }

    public String getUserHashId() {
        return pref.getString(USER_HASH_ID, null);
    }

    public void setUserPhoneNo(String value) {
        editor.putString(USER_PHONE_NO, value);
        editor.commit();
    }

    public String getUserPhoneNo() {
        return pref.getString(USER_PHONE_NO, null);
    }

    public void setUserNationalId(String value) {
        editor.putString(USER_NATIONAL_ID, value);
        editor.commit();
    }

    public String getUserNationalId() {
        return pref.getString(USER_NATIONAL_ID, null);
    }

    public void setUserCity(String value) {
        editor.putString(USER_CITY, value);
        editor.commit();
    }

    public String getUserCity() {
        return pref.getString(USER_CITY, null);
    }

    public void setAccountCreated(String value) {
        editor.putString(USER_ACCOUNT_CREATED, value);
        editor.commit();
    }

    public String getAccountCreated() {
        return pref.getString(USER_ACCOUNT_CREATED, null);
    }

    public void setAboutURL(String value) {
        editor.putString(ABOUT, value);
        editor.commit();
    }

    /**
     * Falls back to URLs.ABOUT_URL until a value is stored.
     */
    public String getAboutURL() {
        return pref.getString(ABOUT, URLs.ABOUT_URL);
    }

    public void setShareURL(String value) {
        editor.putString(SHARE, value);
        editor.commit();
    }

    /**
     * This getter, like the share and rules getters, falls back to fixed readable text instead of
     * null.
     */
    public String getDetails_Extra() {
        return pref.getString(EXTRA_DET, "Details Unavailable");
    }

    public void setDetails_Extra(String value) {
        editor.putString(EXTRA_DET, value);
        editor.commit();
    }

    /**
     * Stored with putInt, so reading this key through a getter of another type throws
     * ClassCastException.
     */
    public int getSnack() {
        return pref.getInt(SNACK, 0);
    }

    public void setSnack(int value) {
        editor.putInt(SNACK, value);
        editor.commit();
    }


    /**
     * Until setShareURL stores a value, the default returned is a ready-made share message.
     */
    public String getShareURL() {
        return pref.getString(SHARE, "Download Auction Online on Google Play Store and find the best products at the best prices. Follow the link: https://play.google.com/store/apps/details?id=zw.co.loop.onlineauctionzim");
    }

    public void setRulesURL(String value) {
        editor.putString(RULES, value);
        editor.commit();
    }

    public String getRulesURL() {
        return pref.getString(RULES, "Rules unavailable at the moment");
    }

    /**
     * Returns null until setRecoverAccountURL stores a value.
     */
    public String getRecoverAccountURL() {
        return pref.getString(RECOVER_ACCOUNT, null);
    }

    public void setRecoverAccountURL(String value) {
        editor.putString(RECOVER_ACCOUNT, value);
        editor.commit();
    }

    public void setWelcome(boolean value) {
        editor.putBoolean(KEY_WELCOME, value);
        editor.commit();
    }

    /**
     * Returns false until set. RegisterActivity sets it to true after a successful registration.
     */
    public boolean Welcome() {
        return pref.getBoolean(KEY_WELCOME, false);
    }

    public void setTourSessionFeed(boolean value) {
        editor.putBoolean(TOUR_FEED, value);
        editor.commit();
    }

    /**
     * Both tour flags read false until their setter stores true.
     */
    public boolean getTourSessionFeed() {
        return pref.getBoolean(TOUR_FEED, false);
    }

    public void setTourSessionNewPost(boolean value) {
        editor.putBoolean(TOUR_NEW_POST, value);
        editor.commit();
    }

    public boolean getTourSessionNewPost() {
        return pref.getBoolean(TOUR_NEW_POST, false);
    }

    /**
     * Returns false until setPayment(true) is committed.
     */
    public boolean paymentMade() {
        return pref.getBoolean(PAYMENT_MADE, false);
    }

    public void setPayment(boolean value) {
        editor.putBoolean(PAYMENT_MADE, value);
        editor.commit();
    }

    /**
     * The amount is kept as text and is null when none was stored.
     */
    public String getAmountPaid() {
        return pref.getString(AMOUNT_PAID, null);
    }

    public void setAmountPaid(String value) {
        editor.putString(AMOUNT_PAID, value);
        editor.commit();
    }

    /**
     * Defaults to "1", with B and C defaulting to "2" and "3". Callers receive text and must
     * convert it.
     */
    public String getPriceA() {
        return pref.getString(PRICE_A, "1");
    }

    public void setPriceA(String value) {
        editor.putString(PRICE_A, value);
        editor.commit();
    }

    public String getPriceB() {
        return pref.getString(PRICE_B, "2");
    }

    public void setPriceB(String value) {
        editor.putString(PRICE_B, value);
        editor.commit();
    }

    public String getPriceC() {
        return pref.getString(PRICE_C, "3");
    }

    public void setPriceC(String value) {
        editor.putString(PRICE_C, value);
        editor.commit();
    }

    /**
     * The day limits mirror the price defaults: A, B and C fall back to "1", "2" and "3".
     */
    public String getDaysLimitA() {
        return pref.getString(D_LIMIT_A, "1");
    }

    public void setDaysLimitA(String value) {
        editor.putString(D_LIMIT_A, value);
        editor.commit();
    }

    public String getDaysLimitB() {
        return pref.getString(D_LIMIT_B, "2");
    }

    public void setDaysLimitB(String value) {
        editor.putString(D_LIMIT_B, value);
        editor.commit();
    }

    public String getDaysLimitC() {
        return pref.getString(D_LIMIT_C, "3");
    }

    public void setDaysLimitC(String value) {
        editor.putString(D_LIMIT_C, value);
        editor.commit();
    }

}
