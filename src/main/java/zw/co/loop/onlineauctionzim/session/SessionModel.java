/*
 * Writes and reads the signed-in user's details through SessionManager, keeping no user data of
 * its own. The full constructor stores every field, the shorter one overwrites only four profile
 * fields, and the context-only one exists for reading. Each getter builds a fresh SessionManager
 * from the saved context and returns its value, so reads reflect whatever was last stored through
 * SessionManager rather than what this instance was given.
 */
package zw.co.loop.onlineauctionzim.session;

import android.content.Context;

import zw.co.loop.onlineauctionzim.auth.helper.SessionManager;

public class SessionModel {

    /**
     * The only state held; every getter passes it to a new SessionManager to fetch its value.
     */
    private Context context;

    /**
     * Constructing an instance has the side effect of saving all nine values; the object itself
     * keeps only the context for later reads.
     */
    public SessionModel(final String hashId, final String userId,
                        final String userName, final String profileName,
                        final String userEmail,
                        final String userNationalId, final String userPhoneNo, final String userCity,
                        final String accountCreated, final Context context) {

        final SessionManager newSession = new SessionManager(context);
        newSession.setHashId(hashId);
        newSession.setUserId(userId);
        newSession.setUserName(userName);

        newSession.setProfileName(profileName);

        newSession.setUserEmail(userEmail);

        newSession.setUserNationalId(userNationalId);
        newSession.setUserPhoneNo(userPhoneNo);
        newSession.setUserCity(userCity);

        newSession.setAccountCreated(accountCreated);
        this.context = context;
    }

    // Update user profile
    public SessionModel(final String profileName,
                        final String userNationalId,
                        final String userPhoneNo,
                        final String userCity,
                        final Context context) {

        final SessionManager newSession = new SessionManager(context);
        newSession.setProfileName(profileName);

        newSession.setUserNationalId(userNationalId);
        newSession.setUserPhoneNo(userPhoneNo);
        newSession.setUserCity(userCity);

        this.context = context;
    }

    /**
     * Saves nothing, so this is the form to use when only the getters are needed.
     */
    public SessionModel(final Context context) {
        this.context = context;
    }
    
    /**
     * Each getter repeats this pattern with a new SessionManager per call and no caching, so two
     * calls can return different values if something stores a new one in between.
     */
    public String getCity() {
        final SessionManager newSession = new SessionManager(context);
        return newSession.getUserCity();
    }

    public String getEmail() {
        final SessionManager newSession = new SessionManager(context);
        return newSession.getUserEmail();
    }

    public String getNationalID() {
        final SessionManager newSession = new SessionManager(context);
        return newSession.getUserNationalId();
    }

    public String getPhoneNo() {
        final SessionManager newSession = new SessionManager(context);
        return newSession.getUserPhoneNo();
    }

    public String getUserId() {
        final SessionManager newSession = new SessionManager(context);
        return newSession.getUserId();
    }

    public String getUserHashId() {
        final SessionManager newSession = new SessionManager(context);
        return newSession.getUserHashId();
    }

    public String getUserName() {
        final SessionManager newSession = new SessionManager(context);
        return newSession.getUserName();
    }

    public String getProfileName() {
        final SessionManager newSession = new SessionManager(context);
        return newSession.getProfileName();
    }

    public String getAccountCreated() {
        final SessionManager newSession = new SessionManager(context);
        return newSession.getAccountCreated();
    }

}
