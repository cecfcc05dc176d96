package com.norlenor.fabdroid.utils.helper;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;

/**
 * <p/>
 * Notes: StringHelper class to help you in very common operations
 */


public class StringHelper {

    //TAG
    public static final String TAG= "StringHelper";

    /*********************************************************************************************************************/

    /**
     * This method is to check whether an email address is valid.
     *
     * @param email: The email required to check
     * @return boolean: Either True or False
     */
    //Method to validate
    public static boolean validateEmail(String email){
        try{
            Matcher matcher = ConstantsSDK.VALID_EMAIL_ADDRESS_REGEX.matcher(email);
            // find() succeeds when the pattern matches anywhere in the text, unless the regex
            // itself is anchored. A null email throws inside matcher(), is handed to
            // ExceptionUtils, and yields false.
            return matcher.find();
        }catch (Exception e){new ExceptionUtils(e);}
        return false;
    }

    /*********************************************************************************************************************/

    /**
     *  This is method to display a short TOAST in the UI
     *
     * @param context : Context in which you will display it
     * @param msg     : the Msg you want to display
     */
    //Method to display SHORT TOAST
    public static void displayShortToast(Context context, String msg) {
        try{
            // If the toast cannot be created, the exception goes to ExceptionUtils and nothing is
            // shown.
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }catch (Exception e){new ExceptionUtils(e);}
    }

    /**
     * This is method to display a Long TOAST in the UI
     *
     * @param context : Context in which you will display it
     * @param msg     : the Msg you want to display
     */
    //Method to display LONG TOAST
    public static void displayLongToast(Context context, String msg) {
        try{
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }catch (Exception e){new ExceptionUtils(e);}
    }

    /*********************************************************************************************************************/

    /**
     * This is a method to check whether EditText is empty or not
     * @param editText : The EditText you want to validate
     *
     * @return boolean value (true for valid / false for invalid)
     */
    public static boolean hasText(EditText editText){

        try{
            // Whitespace-only text counts as not empty. A null EditText yields false.
            return !editText.getText().toString().isEmpty() && !editText.getText().toString().equals("");
        }catch (Exception e){new ExceptionUtils(e);;}
        return false;

    }

    /**
     * Folds the SHA1 digest bytes into a single number
     */
    public static int makeSHA1Hash(String input) throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
        try{
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.reset();
            // Encoding as UTF-8 makes the same text hash the same on every device's default
            // charset.
            byte[] buffer = input.getBytes("UTF-8");
            md.update(buffer);
            byte[] digest = md.digest();

            // Each of the 20 SHA-1 bytes is folded into the number in turn, so a digest that
            // differs in any byte gives another number. A return of 0 usually means the hashing
            // failed, for example on null input.
            int hexStr = 0;
            for (int i = 0; i < digest.length; i++) {
                hexStr = 31 * hexStr + (digest[i] & 0xff);
            }
            return hexStr;
        }catch (Exception e){new ExceptionUtils(e);}
        return 0;

    }

    /**
     * This is a method to check if String is valid or not
     * @param s The string you want to check
     * @return BOolean result whether this is true / false
     */

    public static boolean isStringValid(String s){
        // Null and "" are invalid; " " is valid.
        if(s==null)return false;
        else{
            try{
                return !s.isEmpty();
            }catch (Exception e){new ExceptionUtils(e);}
        }
        return false;
    }

    /**
     * This is simple method to set title to AppBar / ActionBar
     * See the condition in order to avoid any fake operations <br>
     * @param title the title you want to set
     */
    public static void setTitle(Context context, String title, ActionBar actionBar){
        try{
            // actionBar only has to be non-null; the title is set on the Activity, and a
            // non-Activity context is skipped.
            if(isStringValid(title) && actionBar!=null &&  context instanceof Activity){
                ((Activity)context).setTitle(title);
            }
        }catch (Exception e){new ExceptionUtils(e);}
    }

}
