/*
 * Lets the user send a question to a live feed tied to mFeature, or points them to upcoming events
 * when the feed is not active. onCreate colours and titles the action bar, then defineLayout
 * chooses between two content views based on mFeature.active and binds that layout's views. In the
 * question layout, tapping the text field enlarges it and reveals the send button. The button
 * calls sendQuestion, which posts the text, plus the user id when logged in, to
 * ConstantsSDK.URL_LIVEFEED. A 201 reply swaps the content view to a confirm layout, whose
 * controls return to MainActivity or open this screen again. The sending flag blocks a second post
 * while one is in flight.
 */
package com.norlenor.fabdroid.activities.livefeed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.MainActivity;
import com.norlenor.fabdroid.activities.event.EventActivity;
import com.norlenor.fabdroid.base.BaseActivity;
import com.norlenor.fabdroid.queries.QueriesModifyObject;
import com.norlenor.fabdroid.session.SessionManager;
import com.norlenor.fabdroid.utils.Analytics;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.DesignAnimationUtils;
import com.norlenor.fabdroid.utils.TypefaceSpan;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.HashMap;
import java.util.Map;

public class LiveFeedActivity extends BaseActivity
{
    public static final String TAG = "LiveFeedActivity";
    /**
     * View fields for three layouts: question, confirm and no-feed. Each group is filled by its
     * init method only after its layout is set, so fields of a layout not yet shown stay null.
     */
    private ImageView mLivefeedLogo;
    private EditText mLivefeedEdittext;
    private Button mBtValidLivefeed;
    /**
     * Set to true once sendQuestion accepts a tap. Every ending path sets it back to false: empty
     * text, no network, a response or an error, so the button works again.
     */
    private boolean sending;
    private Button mBtNewQuestion;
    private TextView mLivefeedLinkBack;
    private TextView mLivefeedConfirmWarnUser;
    private TextView mLivefeedConfirmThanks;
    private ImageView mLivefeedConfirmLogo;
    private LinearLayout mLivefeedConfirmLl;
    private RelativeLayout mLifefeedQuestionRl;
    private LinearLayout mLivefeedNofeedLl;
    private ImageView mLivefeedNofeedLogo;
    private TextView mLivefeedNofeedTv;
    private TextView mLivefeedNextRdvsTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try
        {
            super.onCreate(savedInstanceState);
            // initAb runs before defineLayout. Both read mFeature.active, so the bar colour always
            // matches the layout chosen.
            this.initAb();
            this.defineLayout();
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    /**
     * Returns true for every item, so any menu selection counts as handled, but only the Up (home)
     * button does anything.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        try
        {
            if (item.getItemId() == android.R.id.home)
            {
                this.backHub();
            }
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }

        return true;
    }

    private void defineLayout()
    {
        try
        {
            // Each branch calls setContentView before its init method, because findViewById only
            // finds views in the layout that is currently set.
            if(mFeature.active)
            {
                this.setContentView(R.layout.live_feed_question_layout);
                this.initQuestionLayout();
                this.designQuestionLayout();
            }
            else
            {
                this.setContentView(R.layout.live_feed_nofeed_layout);
                this.initNofeedLayout();
                this.designNoFeedLayout();
            }


        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    private void initAb()
    {
        try
        {
            // Grey is the default, and an active feed uses its own colour. Example: an active feed
            // with color "#1e4ea0" tints the bar that blue, and an inactive one stays grey. A
            // string Color.parseColor rejects throws IllegalArgumentException, and the catch then
            // skips the title and Up-button setup as well.
            String colorString = "#c5c0c3";
            if (mFeature.active)
            {
                colorString = mFeature.color;
            }

            int color = Color.parseColor(colorString);
            Helper.changeActionBarColor(color, _actionBar);

            TypefaceSpan.setActionBarBase(this.getApplicationContext(), _actionBar, mFeature.title);
            // SDK_INT above 18 means API 19 and later, where the home icon is hidden. Older
            // versions keep it enabled but give it a transparent icon. Both show the Up arrow.
            if (Build.VERSION.SDK_INT > 18)
            {
                _actionBar.setDisplayHomeAsUpEnabled(true);
                _actionBar.setDisplayShowHomeEnabled(false);
            }
            else
            {
                _actionBar.setDisplayHomeAsUpEnabled(true);
                _actionBar.setIcon(android.R.color.transparent);
            }
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    private void initQuestionLayout()
    {
        try
        {
            mLifefeedQuestionRl = (RelativeLayout) findViewById(R.id.livefeed_question_layout);
            mLivefeedLogo = (ImageView) findViewById(R.id.id_livefeed_logo);
            mLivefeedEdittext = (EditText) findViewById(R.id.id_livefeed_edittext);
            mLivefeedEdittext.setHint(getString(R.string.live_feed_placeholder));
            mBtValidLivefeed = (Button) findViewById(R.id.id_valid_livefeed_btn);
            // A click on the field runs questionAnimation, which is also what makes the send
            // button visible.
            mLivefeedEdittext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        questionAnimation();
                    }
                    catch (Exception e)
                    {
                        new ExceptionUtils(e);
                    }
                }
            });

            // Set LISTENER
            mBtValidLivefeed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        sendQuestion();
                    }
                    catch (Exception e)
                    {
                        new ExceptionUtils(e);
                    }
                }
            });
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    private void initConfirmLayout()
    {
        try
        {

            // These ids belong to the confirm layout, so this runs only after displayConfirmLayout
            // has set that layout.
            mLivefeedConfirmLl = (LinearLayout) findViewById(R.id.livefeed_new_question_layout);
            mLivefeedConfirmLogo = (ImageView) findViewById(R.id.id_livefeed_confirm_logo);
            mLivefeedConfirmThanks = (TextView) findViewById(R.id.id_livefeed_confirm_thanks);
            mLivefeedConfirmWarnUser = (TextView) findViewById(R.id.id_livefeed_confirm_warn_user);
            mLivefeedLinkBack = (TextView) findViewById(R.id.id_livefeed_link_back);
            mBtNewQuestion = (Button) findViewById(R.id.id_new_question_livefeed_btn);

            // The back link does the same as the Up button: both call backHub.
            mLivefeedLinkBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        backHub();
                    }
                    catch (Exception e)
                    {
                        new ExceptionUtils(e);
                    }
                }
            });

            // Opens a fresh question screen for the same feature.
            mBtNewQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        sendNewQuestion();
                    }
                    catch (Exception e)
                    {
                        new ExceptionUtils(e);
                    }
                }
            });
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    private void initNofeedLayout()
    {
        try
        {
            mLivefeedNofeedLl = (LinearLayout) findViewById(R.id.id_livefeed_nofeed_layout);
            mLivefeedNofeedLogo = (ImageView) findViewById(R.id.livefeed_nofeed_logo_iv);
            mLivefeedNofeedTv = (TextView) findViewById(R.id.livefeed_nofeed_tv);
            mLivefeedNextRdvsTv = (TextView)findViewById(R.id.livefeed_nofeed_next_rdvs_tv);

            // The only clickable view in the no-feed layout, and it leads to the events screen.
            mLivefeedNextRdvsTv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        seeNextRdvs();
                    }
                    catch (Exception e)
                    {
                        new ExceptionUtils(e);
                    }
                }
            });
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    private void designQuestionLayout()
    {
        try
        {
            this.mLifefeedQuestionRl.setBackgroundDrawable(getResources().getDrawable(R.drawable.livefeed_background));
            this.mLivefeedLogo.setImageDrawable(getResources().getDrawable(R.drawable.livefeed_logo));
            this.mBtValidLivefeed.setText(getString(R.string.send));
            TypefaceSpan.setRalewayTypeface(this.getApplicationContext(), this.mBtValidLivefeed);
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    private void designConfirmLayout()
    {
        try
        {
            // HIDE ACTION BAR
            this.hideActionBar();

            // The action bar was just hidden, so on this screen the in-layout back link is the
            // visible route home apart from system Back.
            this.mLivefeedConfirmLl.setBackgroundColor(Color.parseColor("#1e4ea0"));
            this.mLivefeedConfirmLogo.setImageDrawable(getResources().getDrawable(R.drawable.livefeed_character));
            this.mLivefeedConfirmThanks.setText(getString(R.string.thx_for_participation));
            TypefaceSpan.setRalewayTypeface(this.getApplicationContext(), mLivefeedConfirmThanks);
            this.mLivefeedConfirmWarnUser.setText(getString(R.string.warn_user_question_in_progress));
            this.mLivefeedLinkBack.setText("< Accueil");
            this.mBtNewQuestion.setText(getString(R.string.new_question));
            TypefaceSpan.setRalewayTypeface(this.getApplicationContext(), mBtNewQuestion);

            // 0xFF1e4ea0 is "#1e4ea0" at full alpha. With a 1 px white stroke, the button draws
            // solid blue with a thin white border.
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(0xFF1e4ea0); // Changes this drawbale to use a single color instead of a gradient
            gd.setStroke(1, 0xFFFFFFFF);

            this.mBtNewQuestion.setBackgroundDrawable(gd);
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    private void designNoFeedLayout()
    {
        try
        {
            mLivefeedNofeedLl.setBackgroundColor(Color.parseColor("#c5c0c3"));
            mLivefeedNofeedTv.setText(getText(R.string.no_event_in_progress));
            TypefaceSpan.setRalewayTypeface(this.getApplicationContext(), mLivefeedNofeedTv);
            mLivefeedNextRdvsTv.setText(getText(R.string.next_rdvs));
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    private void questionAnimation()
    {
        try
        {
            // getDimension returns pixels as a float, and the cast truncates it. Example: 24.75
            // becomes 24.
            int margin = (int) getResources().getDimension(R.dimen.padding_large);
            // These new params replace the field's params entirely: full width, content height,
            // the same margin on all four sides, and placed below the logo. Rules set in the XML
            // for this view are dropped.
            RelativeLayout.LayoutParams underLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            underLayoutParam.setMargins(margin, margin, margin, margin);

            underLayoutParam.addRule(RelativeLayout.BELOW, R.id.id_livefeed_logo);
            mLivefeedEdittext.setLayoutParams(underLayoutParam);
            // Equal min and max values fix the field at four lines tall.
            mLivefeedEdittext.setMinLines(4);
            mLivefeedEdittext.setMaxLines(4);

            // Only the first tap fades the button in. Later taps, with the button already visible,
            // only reapply the layout params.
            if (this.mBtValidLivefeed.getVisibility() != View.VISIBLE) {
                DesignAnimationUtils.fadeInBtn(this.mBtValidLivefeed);
                this.mBtValidLivefeed.setVisibility(View.VISIBLE);
                this.mBtValidLivefeed.setTextColor(Color.WHITE);
                this.mBtValidLivefeed.setBackgroundColor(Color.parseColor("#1e4ea0"));
            }
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    private void displayConfirmLayout()
    {
        try {
            // The keyboard is hidden using the button's window token before the content view is
            // replaced, while the button is still attached to the window.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.mBtValidLivefeed.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

            // Replacing the content view takes the question views off screen, but their fields
            // still refer to those old views.
            this.setContentView(R.layout.live_feed_confirm_layout);
            this.initConfirmLayout();
            this.designConfirmLayout();
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    private void sendQuestion()
    {
        try
        {
            // Ignores repeated taps while a post is in flight.
            if (this.sending)
            {
                return;
            }
            this.sending = true;
            // CHECK FIELDS //
            SessionManager session = new SessionManager(getApplicationContext());
            Map<String, String> _paramsToPassWS = new HashMap<>();
            if (session.isLoggedIn())
            {
                _paramsToPassWS.put("user_id", session.getUserId());
            }
            // Example: empty text clears the flag, shows a toast and skips the post. Text "Hello"
            // becomes "question" = "Hello" and the post continues.
            if (Helper.isNotEmptyString(mLivefeedEdittext.getText().toString()) )
            {
                _paramsToPassWS.put("question", mLivefeedEdittext.getText().toString());
            }
            else
            {
                this.sending = false;
                Toast.makeText(getApplicationContext(), this.getString(R.string.livefeed_error_empty_field_question), Toast.LENGTH_SHORT).show();
            }

            // False here only when the text check above failed.
            if (this.sending)
            {
                if (Helper.isOnline(getApplicationContext()))
                {
                    String url = ConstantsSDK.URL_LIVEFEED;
                    QueriesModifyObject queries = new QueriesModifyObject(getApplicationContext(), new QueriesModifyObject.Listener() {
                        @Override
                        public void onSuccess(String data, int statusCode) {
                            try
                            {
                                // The flag is cleared before the status check, so a retry is
                                // allowed after either outcome.
                                sending = false;
                                // Only 201 counts as success. Example: a 200 reply still shows the
                                // failure toast with "problème 200".
                                if (statusCode == 201)
                                {
                                    displayConfirmLayout();
                                    Analytics.sendEvent("alert", "send", "success");
                                }
                                else
                                {
                                    Toast.makeText(getApplicationContext(), "Message non envoyé, problème "+statusCode+" , veuillez réessayer ultérieurement.", Toast.LENGTH_SHORT).show();
                                    Analytics.sendEvent("popup" , "display" , "field incomplete");
                                }
                            }
                            catch (Exception e)
                            {
                                new ExceptionUtils(e);
                            }

                        }

                        @Override
                        public void onError(Exception e) {
                            try
                            {
                                // Any request exception clears the flag and shows a generic
                                // failure toast without the status code.
                                sending = false;
                                Toast.makeText(getApplicationContext(), "Message non envoyé, veuillez réessayer ultérieurement.", Toast.LENGTH_SHORT).show();
                            }
                            catch (Exception e2)
                            {
                                new ExceptionUtils(e2);
                            }

                        }
                    });

                    // The local constant 1 is passed as the method argument to modifyObject along
                    // with mFeature.id. QueriesModifyObject decides how the request is sent.
                    final int CREATE_METHOD = 1;
                    queries.modifyObject(url, CREATE_METHOD, _paramsToPassWS, mFeature.id);

                } else {
                    // With no network, no request is made. The flag is cleared and a toast tells
                    // the user.
                    this.sending = false;
                    Toast.makeText(getApplicationContext(), getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                this.sending = false;
            }
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    private void backHub()
    {
        try
        {
            Helper.finishGoTo(this, MainActivity.class);
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    private void sendNewQuestion()
    {
        try
        {
            // Nothing here calls finish, so this confirm screen stays in the back stack under the
            // new one.
            LiveFeedActivity.newInstance(this, LiveFeedActivity.class, mFeature);
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    private void seeNextRdvs()
    {
        try
        {
            // finish only schedules closing, so the EventActivity launch on the next line still
            // runs. This screen then leaves the back stack and the events screen opens with
            // mFeatureEvent.
            finish();
            EventActivity.newInstance(this,EventActivity.class,mFeatureEvent);
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }
}
