/*
 * Builds every server address the app uses as static strings, each made once at class load from a
 * protocol, one of two hosts and a path. The API host serves the logic scripts, the upload folders
 * and the query-style endpoints on api_mobile.php. The second host serves the help, about and
 * recovery pages. Because every field is static, the class works as a constant holder, and each
 * URL is fixed by the property values present when the class first initialises.
 */
package zw.co.loop.onlineauctionzim.network;

import java.io.Serializable;

public class URLs implements Serializable {

    /**
     * Pins the serialization version; since every field is static, a serialized instance carries
     * no URL data at all.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Protocol and hosts come from JVM system properties when set (runs and tests point them at
     * the server stand-in); the defaults are the production values.
     */
    private static final String webProtocol = System.getProperty("onlineauction.webProtocol", "https://");
    /**
     * Read once during class initialisation; setting the property afterwards changes no URL below,
     * because each one has already been computed from the value seen here.
     */
    private static final String ip_address = System.getProperty("onlineauction.ip_address", "auction-api.example");

    /**
     * Second host, used only by HELP_URL, ABOUT_URL and RECOVER_URL.
     */
    private static final String root_ip_address = System.getProperty("onlineauction.root_ip_address", "auction-web.example");

    /**
     * Path of the single query-style script; most endpoints below append either '?name' or
     * '?name=' to it.
     */
    private static final String api_path = "/logic/api_mobile.php";
    private static final String image_upload_path = "/logic/upload.php";

    public static final String SERVER_URL = String.format("%s%s%s", webProtocol, ip_address, "/");
    public static final String SERVER_IMAGE_STORE = (SERVER_URL + "upload/bidImages/");
    public static final String PROFILE_IMAGE_STORE = (SERVER_URL + "upload/profiles/");
    /**
     * Like the two folder prefixes above, this follows whatever API host the property supplies,
     * because it is built from SERVER_URL.
     */
    public static final String GET_CATEGORY_IMAGES = (SERVER_URL + "upload/categories/");

    /**
     * Uses root_ip_address instead of the API host, so these pages can live on a different server
     * while sharing the same protocol.
     */
    public static final String HELP_URL = String.format("%s%s%s", webProtocol, root_ip_address, "/w/policy/help.html");
    public static final String ABOUT_URL = String.format("%s%s%s", webProtocol, root_ip_address, "/w/policy/about.html");
    public static final String RECOVER_URL = String.format("%s%s%s", webProtocol, root_ip_address, "/w/accounts/recover.php");

    public static final String UPLOAD_PROFILE_PIC_URL = String.format("%s%s%s", webProtocol, ip_address, "/profileUpload.php");
    public static final String UPLOAD_URL = String.format("%s%s%s", webProtocol, ip_address, "/uploadPost.php");

    //Sharing constants
    public static final String SHARE_URL = "Download Auction Online on Google Play Store and find the best products at the best prices. " +
            "Follow the link: https://play.google.com/store/apps/details?id=zw.co.loop.onlineauctionzim";

    //Logic api urls
    public static final String UPLOAD = String.format("%s%s%s", webProtocol, ip_address, image_upload_path);
    /**
     * Ends with '=', so a caller's value concatenated onto it becomes that parameter's value; e.g.
     * PROFILE_EDIT + "abc" yields .../logic/api_mobile.php?postProfileChanges=abc.
     */
    public static final String PROFILE_EDIT = String.format("%s%s%s", webProtocol, ip_address, api_path + "?postProfileChanges=");

    /**
     * Unlike the neighbouring constants these four are not final, so an assignment anywhere in the
     * app redirects every later request that reads them.
     */
    public static String URL_LOGIN = String.format("%s%s%s", webProtocol, ip_address, "/logic/login.php");
    public static String URL_REGISTER = String.format("%s%s%s", webProtocol, ip_address, "/logic/register.php");
    public static String URL_PASSWORD_RESET = String.format("%s%s%s", webProtocol, ip_address, "/logic/password_reset.php");
    public static String URL_PASSWORD_RECOVERY = String.format("%s%s%s", webProtocol, ip_address, "/logic/password_recovery.php");

    public static final String GET_SEARCH = String.format("%s%s%s", webProtocol, ip_address, api_path+"?getSearch=");

    public static final String LATEST_URL = String.format("%s%s%s", webProtocol, ip_address, api_path+"?getRecentBids=");
    public static final String USERS_URL = String.format("%s%s%s", webProtocol, ip_address, api_path+"?getUsers=YOUR_USERS_API_KEY");

    public static final String BIDS_URL = String.format("%s%s%s", webProtocol, ip_address, api_path+"?getCommentBids=");

    public static final String BIDS_WON_URL = String.format("%s%s%s", webProtocol, ip_address, api_path+"?getBidsWon_x42HtkIit783=");

    public static final String ADMIN_URL = String.format("%s%s%s", webProtocol, ip_address, api_path+"?getRequests=");

    public static final String PARTICIPATING_BIDS_URL = String.format("%s%s%s", webProtocol, ip_address, api_path+"?getParticipatingBids=");

    public static final String MY_BIDS_URL = String.format("%s%s%s", webProtocol, ip_address, api_path+"?getMySales=");

    public static final String MY_WISHLIST_URL = String.format("%s%s%s", webProtocol, ip_address, api_path+"?getWishlist=");

    public static final String INBOX_URL = String.format("%s%s%s", webProtocol, ip_address, api_path+"?getInbox=");

    public static final String INBOX_READ_URL = String.format("%s%s%s", webProtocol, ip_address, api_path+"?getInboxRead=");

    public static final String GET_RECENT_CONVERSATIONS_URL = String.format("%s%s%s", webProtocol, ip_address, api_path+"?getRecentConversations=");

    public static final String GET_ACCOUNT_STATUS = String.format("%s%s%s", webProtocol, ip_address, api_path+"?getAccountStatus=");

    /**
     * These four end at the bare '?' and are identical strings, so the whole query string,
     * parameter name included, must come from the caller.
     */
    public static final String GET_IMAGES_URL = String.format("%s%s%s", webProtocol, ip_address, api_path+"?");
    public static final String GET_PAYMENT_URL = String.format("%s%s%s", webProtocol, ip_address, api_path+"?");

    public static final String GET_BIDS_BY_USER = String.format("%s%s%s", webProtocol, ip_address, api_path+"?");

    public static final String GET_LAST_HIGHEST_BID = String.format("%s%s%s", webProtocol, ip_address, api_path+"?");

    public static final String CREDIT_ACCOUNT = String.format("%s%s%s", webProtocol, ip_address, api_path+"?addCredit_XfGj79djIDGbjSJ");

    /**
     * Endpoints like these carry only a parameter name with no trailing '='; appending a value
     * directly would merge it into that name rather than set it as the parameter's value.
     */
    public static final String CHECK_EMAIL_EXISTENCE = String.format("%s%s%s", webProtocol, ip_address, api_path+"?doesEmailExist");
    public static final String DO_NUMBERS_MATCH = String.format("%s%s%s", webProtocol, ip_address, api_path+"?doNumbersMatch");

    public static final String GET_SINGLE_BID = String.format("%s%s%s", webProtocol, ip_address, api_path+"?getSingleBid=");
    public static final String GET_CATEGORIES = String.format("%s%s%s", webProtocol, ip_address, api_path+"?getCategories=");

    public static final String GET_CITIES = String.format("%s%s%s", webProtocol, ip_address, api_path+"?getCities=");

    public static final String GET_QUERIES = String.format("%s%s%s", webProtocol, ip_address, api_path+"?getQueries=");

    public static final String GET_SALE_WINNER = String.format("%s%s%s", webProtocol, ip_address, api_path+"?getBidWinner_xFgy76jshncTgTsiy896sgjdbHD960=");

    public static final String GET_RULES = String.format("%s%s%s", webProtocol, ip_address, api_path+"?getRules");

    public static final String GET_EXTRAS = String.format("%s%s%s", webProtocol, ip_address, api_path+"?getExtras");

    public static final String MSGS_DELETE = String.format("%s%s%s", webProtocol, ip_address, api_path+"?msgsDelete");

    public static final String MSG_READ = String.format("%s%s%s", webProtocol, ip_address, api_path+"?msgRead");

    public static final String MSG_DELETE_SINGLE = String.format("%s%s%s", webProtocol, ip_address, api_path+"?msgDeleteSingle");

    public static final String GET_INBOX_COUNT = String.format("%s%s%s", webProtocol, ip_address, api_path+"?getInboxCount=");

    public static final String GET_USER_PROFILE = String.format("%s%s%s", webProtocol, ip_address, api_path+"?getUserProfile=");

    public static final String DELETE_SALE = String.format("%s%s%s", webProtocol, ip_address, api_path+"?deleteSale");

    public static final String LOAD_GALLERY = String.format("%s%s%s", webProtocol, ip_address, api_path+"?getGalleryImages");

    public static final String CLEAR_PLAYER_ID = String.format("%s%s%s", webProtocol, ip_address, api_path+"?clearPlayerId=");

    public static final String POST_BID = String.format("%s%s%s", webProtocol, ip_address, api_path+"?postBid");
    public static final String POST_NEW_VISIT = String.format("%s%s%s", webProtocol, ip_address, api_path+"?postNewVisit_9whd3Ts");

    public static final String REVOKE_POST = String.format("%s%s%s", webProtocol, ip_address, api_path+"?revokePost_xDt6739JhKsk3803y");

    public static final String SET_USER_ACCESS = String.format("%s%s%s", webProtocol, ip_address, api_path+"?setUserAccess");

    public static final String RESPOND_REQUEST = String.format("%s%s%s", webProtocol, ip_address, api_path+"?requestResponse=");

    public static final String POST_QUESTION = String.format("%s%s%s", webProtocol, ip_address, api_path+"?postQuestion");

    public static final String POST_RATING = String.format("%s%s%s", webProtocol, ip_address, api_path+"?postRating");

    public static final String DELETE_REVIEW = String.format("%s%s%s", webProtocol, ip_address, api_path+"?deleteReview=");

    public static final String ADD_TO_WISHLIST = String.format("%s%s%s", webProtocol, ip_address, api_path+"?addToWishlist");
    public static final String REMOVE_FROM_WISHLIST = String.format("%s%s%s", webProtocol, ip_address, api_path+"?removeFromWishlist");
    public static final String GET_BID_BY_CAT = String.format("%s%s%s", webProtocol, ip_address, api_path+"?getActiveBidsByCat=");
    public static final String GET_BID_BY_SEARCH = String.format("%s%s%s", webProtocol, ip_address, api_path+"?getSearchBids=");
}
