/*
 * Drives each mandate tab and the union history tab of the account screen through one cycle. The
 * cycle opens the tab and waits for the single item the backend holds for user 1, then tries the
 * add form with one required value missing and checks that nothing is stored. It then adds a valid
 * item and swipes the first row away. The tab helper opens a tab and waits for its list, choose
 * sets a spinner, and AccountTestCase's add, pick, swipeAway and held helpers do the rest, reading
 * results back from the backend user's lists.
 */
package com.norlenor.fabdroid.account;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import com.norlenor.fabdroid.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The mandate and union history tabs, which this build's account screen keeps hidden (they belong
 * to another flavor): reached through their buttons, they list, add and delete.
 */
public class MandateTest extends AccountTestCase {

    /**
     * setSelection delivers the spinner's item-selected callback through a posted message, so the
     * main looper is idled to run it before the next step relies on the choice.
     */
    private static void choose(Activity account, int spinner, int position) {
        ((Spinner) account.findViewById(spinner)).setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    /** That tab of the account screen opened, and its list once it shows the one mandate Marie holds. */
    private static ListView tab(Activity account, int tab, int id) {
        open(account, tab);
        ListView list = account.findViewById(id);
        // The list fills only after the backend answers, so its one existing row is polled for;
        // add then counts up from that row.
        waitFor(() -> list.getAdapter().getCount() == 1);
        return list;
    }

    @Test
    public void federalMandates() throws Exception {
        Activity account = accountScreen();
        ListView list = tab(account, R.id.federal_mandates, R.id.lv_federal_mandates);

        // Opens the add form, and idles the looper so that the form is shown before its button is
        // tapped.
        account.findViewById(R.id.tv_add_federal_mandates).performClick();
        ShadowLooper.idleMainLooper();
        // With no mandate chosen, the button only toasts a prompt, and the backend's list keeps
        // its single item.
        account.findViewById(R.id.tv_add_federal_mandates_btn).performClick();
        assertEquals(account.getString(R.string.label_choisir_mandat), ShadowToast.getTextOfLatestToast());
        assertEquals(1, held("federal_mandates").length());

        // Spinner position 2 is the entry that is stored under the mandate name checked below.
        choose(account, R.id.sp_add_federal_mandates, 2);
        assertEquals("Commission exécutive fédérale",
                add(account, R.id.tv_add_federal_mandates_btn, list, "federal_mandates").getString("mandate"));

        // swipeAway deletes the first row, the item held before, so the added item is the only one
        // left.
        swipeAway(list, "federal_mandates");
        assertEquals("Commission exécutive fédérale", held("federal_mandates").getJSONObject(0).getString("mandate"));
    }

    @Test
    public void designatedMandates() throws Exception {
        Activity account = accountScreen();
        ListView list = tab(account, R.id.designated_mandates, R.id.lv_desiganted_mandates);

        account.findViewById(R.id.tv_add_desiganted_mandates).performClick();
        choose(account, R.id.sp_add_desiganted_mandates, 1);
        choose(account, R.id.sp_add_desiganted_by_mandates, 2);
        // Tapping add before a date is picked puts the mandatory-field error on the date field.
        account.findViewById(R.id.tv_add_desiganted_mandates_btn).performClick();
        EditText date = account.findViewById(R.id.et_add_designation_date);
        assertEquals(account.getString(R.string.mandatory_field), date.getError().toString());

        date.performClick();
        // The picker's month is zero-based, so 2021, 0, 15 is stored as 2021-01-15; startsWith
        // accepts any time part after the date.
        pick(2021, 0, 15);
        JSONObject added = add(account, R.id.tv_add_desiganted_mandates_btn, list, "designated_mandates");
        assertEquals("Union départementale", added.getString("designated_by"));
        assertTrue(added.getString("designation_date").startsWith("2021-01-15"));

        swipeAway(list, "designated_mandates");
        assertEquals("Délégué syndical", held("designated_mandates").getJSONObject(0).getString("mandate"));
    }

    @Test
    public void electedMandates() throws Exception {
        Activity account = accountScreen();
        ListView list = tab(account, R.id.elected_mandates, R.id.lv_elected_mandates);

        account.findViewById(R.id.tv_add_elected_mandates).performClick();
        choose(account, R.id.sp_add_elected_mandates, 3);
        account.findViewById(R.id.et_add_elected_date).performClick();
        // Month 10 is November, since the month is zero-based.
        pick(2022, 10, 4);
        // A mandate and a date with no job chosen only raise a toast asking for the job.
        account.findViewById(R.id.tv_add_elected_mandates_btn).performClick();
        assertEquals(account.getString(R.string.label_choisir_job), ShadowToast.getTextOfLatestToast());

        choose(account, R.id.sp_add_elected_job_mandates, 1);
        JSONObject added = add(account, R.id.tv_add_elected_mandates_btn, list, "elective_mandates");
        assertEquals("Délégué du personnel", added.getString("instance"));
        assertEquals("Titulaire", added.getString("job"));

        swipeAway(list, "elective_mandates");
        // The remaining item's instance is the one just added, which shows that the original row
        // was the one removed.
        assertEquals("Délégué du personnel", held("elective_mandates").getJSONObject(0).getString("instance"));
    }

    @Test
    public void regionalMandates() throws Exception {
        Activity account = accountScreen();
        ListView list = tab(account, R.id.regional_mandates, R.id.lv_regional_mandates);

        account.findViewById(R.id.tv_add_regional_mandates).performClick();
        choose(account, R.id.sp_add_regional_job_mandates, 3);
        account.findViewById(R.id.et_add_regional_date).performClick();
        // Month 5 is June; with the job and the date set but no free-text instance, the
        // mandatory-field error lands on the instance field.
        pick(2021, 5, 27);
        account.findViewById(R.id.tv_add_regional_mandates_btn).performClick();
        EditText instance = account.findViewById(R.id.et_add_regional);
        assertEquals(account.getString(R.string.mandatory_field), instance.getError().toString());

        instance.setText("Union régionale Auvergne-Rhône-Alpes");
        JSONObject added = add(account, R.id.tv_add_regional_mandates_btn, list, "regional_mandates");
        assertEquals("Union régionale Auvergne-Rhône-Alpes", added.getString("instance"));
        assertEquals("Trésorier", added.getString("job"));

        swipeAway(list, "regional_mandates");
        assertEquals("Trésorier", held("regional_mandates").getJSONObject(0).getString("job"));
    }

    @Test
    public void unionHistory() throws Exception {
        Activity account = accountScreen();
        ListView list = tab(account, R.id.syndical_histories, R.id.lv_syndical_histories_mandates);

        account.findViewById(R.id.tv_add_syndical_histories_mandates).performClick();
        type(account, R.id.et_add_syndical_histories_entreprise, "Métropole de Grenoble");
        type(account, R.id.et_add_syndical_histories_degree, "Militante");
        account.findViewById(R.id.et_add_syndical_histories_date).performClick();
        // This picks 1 September 2019.
        pick(2019, 8, 1);
        account.findViewById(R.id.tv_add_syndical_histories_btn).performClick();
        EditText number = account.findViewById(R.id.et_add_syndical_histories_internal_nubmer);
        // The internal number is the only required field left empty, so it carries the error.
        assertEquals(account.getString(R.string.mandatory_field), number.getError().toString());

        number.setText("B-2048");
        ((Switch) account.findViewById(R.id.sch_add_syndical_histories_insurance)).setChecked(true);
        JSONObject added = add(account, R.id.tv_add_syndical_histories_btn, list, "syndical_histories");
        assertEquals("B-2048", added.getString("internal_number"));
        // The insurance switch reaches the backend as a value whose string form is true.
        assertEquals("true", added.getString("insurance"));

        swipeAway(list, "syndical_histories");
        assertEquals("Métropole de Grenoble", held("syndical_histories").getJSONObject(0).getString("enterprise"));
    }
}
