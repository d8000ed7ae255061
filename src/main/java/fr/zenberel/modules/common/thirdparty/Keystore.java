package fr.zenberel.modules.common.thirdparty;

import android.content.Context;

/**
 * Class wrapping third party keys used to access some features
 */
public class Keystore {
    public enum ThirdParty {
        GOOGLE, FACEBOOK, INSTAGRAM, TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET, TWITTER_ACCESS_TOKEN,
        TWITTER_ACCESS_TOKEN_SECRET
    }

    /**
     * Used to access a third-party key using a provided context
     *
     * @param context Context used to access to application resources
     * @param thirdParty ThirdParty enum used to identify the wanted value
     * @return Wanted value to access the third party API, null if undefined or if the resource is not defined
     */
    public static String getKey(Context context, ThirdParty thirdParty) {
        // Every key is read from a string resource, so an unset key gives null rather than an
        // exception.
        String identifier;

        // Resource name of the key for the requested third party
        switch (thirdParty) {
            case GOOGLE:
                identifier = "keystore_google";
                break;
            case FACEBOOK:
                identifier = "keystore_facebook";
                break;
            case INSTAGRAM:
                identifier = "keystore_instagram";
                break;
            case TWITTER_ACCESS_TOKEN:
                identifier = "keystore_twitter_access_token";
                break;
            case TWITTER_ACCESS_TOKEN_SECRET:
                identifier = "keystore_twitter_access_token_secret";
                break;
            case TWITTER_CONSUMER_KEY:
                identifier = "keystore_twitter_consumer_key";
                break;
            case TWITTER_CONSUMER_SECRET:
                identifier = "keystore_twitter_consumer_secret";
                break;
            // Unreachable for the current constants; it makes any added constant return null until
            // it is mapped.
            default:
                return null;
        }

        // Get the identifier of the requested ressource
        int resourceId = context.getResources().getIdentifier(identifier, "string", context.getPackageName());

        if (resourceId == 0) {
            // The ressource id was not found
            return null;
        }

        // Return the string value
        return context.getString(resourceId);
    }
}
