/*
 * Lets the Android account framework add, confirm, refresh and update this app's accounts by
 * answering each request with either a result bundle or a bundle carrying an intent for
 * LoginActivity, which AccountManager then launches for the user. Every intent also carries the
 * AccountAuthenticatorResponse, so the activity holds the callback for the pending request.
 * Password checks go through onlineConfirmPassword, so getAuthToken and confirmCredentials depend
 * on its answer. Each method catches any exception, hands it to ExceptionUtils and returns null to
 * the framework.
 */
package com.norlenor.fabdroid.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.register.LoginActivity;
import com.norlenor.monsherif.utils.ExceptionUtils;

/**
 * This class is an implementation of AbstractAccountAuthenticator for
 * authenticating the application's accounts.
 */
class Authenticator extends AbstractAccountAuthenticator {
    // Authentication Service context
    private final Context mContext;

    /**
     * Keeps the context because every intent built below targets LoginActivity within it and
     * getAuthToken looks up AccountManager with it.
     */
    public Authenticator(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * The user has requested to add a new account to the system. We return an
     * intent that will launch our login screen.
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response,
                             String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) throws NetworkErrorException {
        // The token type is forwarded under the key "authTokenType"; unlike confirmCredentials and
        // updateCredentials, no "username" or "ParamsFabgroup" extra is set, so the intent names
        // no existing account.
        try {
            final Intent intent = new Intent(mContext, LoginActivity.class);
            intent.putExtra("authTokenType", authTokenType);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,
                    response);
            final Bundle bundle = new Bundle();
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
            return bundle;
        }catch (Exception e){new ExceptionUtils(e);}return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response,
                                     Account account, Bundle options) {
        try {
            // A password in options is checked directly and answered with KEY_BOOLEAN_RESULT, with
            // no screen shown; since onlineConfirmPassword returns false, that result is false for
            // any password. A null account throws at account.name and ends in null.
            if (options != null && options.containsKey(AccountManager.KEY_PASSWORD)) {
                final String password = options.getString(AccountManager.KEY_PASSWORD);
                final boolean verified = onlineConfirmPassword(account.name, password);
                final Bundle result = new Bundle();
                result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, verified);
                return result;
            }
            // Launch LoginActivity to confirm credentials
            final Intent intent = new Intent(mContext, LoginActivity.class);
            intent.putExtra("username", account.name);
            // This flag is true here and false in updateCredentials; this intent also carries no
            // authTokenType extra.
            intent.putExtra("ParamsFabgroup", true);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,
                    response);
            final Bundle bundle = new Bundle();
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
            return bundle;
        }catch (Exception e){new ExceptionUtils(e);}
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response,
                                 String accountType) {
        try {
            // The exception is caught at once by the handler below, so the framework receives null
            // rather than the exception.
            throw new UnsupportedOperationException();
        }catch (Exception e){new ExceptionUtils(e);}
        return  null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response,
                               Account account, String authTokenType, Bundle options) {
        try {
            // If the caller requested an authToken type we don't support, then
            // return an error
            if (!authTokenType.equals("authTokenType")) {
                final Bundle result = new Bundle();
                result.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid authTokenType");
                return result;
            }

            // Extract the password from the Account Manager and check it.
            final AccountManager am = AccountManager.get(mContext);
            // The stored password doubles as the auth token: on a confirmed check it is returned
            // under KEY_AUTHTOKEN together with the account's name and type.
            final String password = am.getPassword(account);
            if (password != null) {
                final boolean verified = onlineConfirmPassword(account.name,
                        password);
                if (verified) {
                    final Bundle result = new Bundle();
                    result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                    result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                    result.putString(AccountManager.KEY_AUTHTOKEN, password);
                    return result;
                }
            }

            // If we get here, the password could not be confirmed, so we
            // re-prompt the user for their credentials with an intent that
            // displays LoginActivity.
            final Intent intent = new Intent(mContext, LoginActivity.class);
            // Unlike confirmCredentials and updateCredentials, this intent sets no ParamsFabgroup
            // extra.
            intent.putExtra("username", account.name);
            intent.putExtra("authTokenType", authTokenType);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,
                    response);
            Bundle bundle = new Bundle();
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
            return bundle;
        }catch (Exception e){new ExceptionUtils(e);}
        return  null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        try {
            // Returns the app name for the one supported token type and null for any other; a null
            // argument throws and is caught, also giving null.
            if (authTokenType.equals("authTokenType")) {
                return mContext.getString(R.string.app_name);
            } else {
                return null;
            }
        }catch (Exception e){new ExceptionUtils(e);}return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response,
                              Account account, String[] features) {
        try {
            // This call is used to query whether the Authenticator supports
            // specific features. We always return false (no) for any queries.
            final Bundle result = new Bundle();
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
            return result;
        }catch (Exception e){new ExceptionUtils(e);}
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response,
                                    Account account, String authTokenType, Bundle options) {
        try {
            // Never checks anything itself: it always returns an intent for LoginActivity carrying
            // the account name, the requested token type and ParamsFabgroup set to false.
            final Intent intent = new Intent(mContext, LoginActivity.class);
            intent.putExtra("username", account.name);
            intent.putExtra("authTokenType", authTokenType);
            intent.putExtra("ParamsFabgroup", false);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,
                    response);
            final Bundle bundle = new Bundle();
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
            return bundle;
        }catch (Exception e){new ExceptionUtils(e);}
        return null;
    }

    /**
     * Credentials are not validated online; this always returns false.
     */
    private boolean onlineConfirmPassword(String email, String password) {
        return false;
    }

}
