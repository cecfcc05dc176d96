/*
 * Shows a checklist of category names for one job search filter and returns the picked names and
 * their ids to the caller. newInstance starts it for a result with a category code, a title and
 * the previous selection joined by "--". getBundle splits that selection, and initCategories picks
 * the category kind from the code, lists the matching names from the settings' job_offers feature
 * and toggles names in listSlected on each tap. The OK menu item turns listSlected into a
 * comma-joined names string and four comma-joined id strings, one per kind, and finishes with
 * RESULT_OK. Ids are found by comparing names, so the names tie the list, the selection and the
 * ids together.
 */
package com.norlenor.fabdroid.activities.job;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.adapter.FilterAdapter;
import com.norlenor.fabdroid.base.BaseActivity;
import com.norlenor.fabdroid.bean.Category;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.utils.RecyclerItemClickListener;
import com.norlenor.fabdroid.utils.helper.StringHelper;
import com.norlenor.fabdroid.view.DividerDecoration;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class FilterJobActivity extends BaseActivity {

	/**
	 * Filter code such as "JOB_EXP" or "JOB_SECTOR", which decides the category kind shown and is
	 * returned as INTENT_JOB_CATEGORY.
	 */
	private String cat;
	private String label;
	private String mListSelectedString;
	/**
	 * Previous selection parsed from the "--"-joined string; it is also handed to FilterAdapter.
	 */
	private List<String> mListOldSelected;
	/**
	 * Names currently chosen; when a previous selection exists it is the same list object as
	 * mListOldSelected.
	 */
	private List<String> listSlected;

	public static final String TAG = "FilterJobActivity";
	
	/**
	 * Extra keys shared by newInstance, which writes them, and getBundle, which reads them.
	 */
	private static String CATEGORY = "CATEGORY";
	private static String LABEL = "LABEL";
	private static String SELECTED = "SELECTED";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_filter_job);
			showUpHideIcon();
			getBundle();
			initCategories();
		} catch(Exception e){
			new ExceptionUtils(e);
		}
	}
	/**
	 * The caller is started for a result with request code 2310, which its onActivityResult has to
	 * check to pick up the returned extras.
	 */
	public static void newInstance(Object source, String category,String reference, String listSelected) {
		try{
			Intent intent = new Intent((Activity) source, FilterJobActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(LABEL, reference);
			bundle.putString(CATEGORY, category);
			bundle.putString(SELECTED, listSelected);
			intent.putExtras(bundle);
			((Activity) source).startActivityForResult(intent,2310);
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	private void getBundle() {
		try{
			if (getIntent().getExtras() != null) {
				Bundle bundle = getIntent().getExtras();
				cat = bundle.getString(CATEGORY);
				label = bundle.getString(LABEL);
				mListSelectedString = "";
				mListSelectedString = bundle.getString(SELECTED);
				// The previous selection is split on "--", so "Stage--CDI" becomes ["Stage",
				// "CDI"]; copying into a LinkedList lets later taps add and remove, which the
				// fixed-size Arrays.asList view would not allow.
				if (mListSelectedString != null && !mListSelectedString.isEmpty()) {
					mListOldSelected = new LinkedList<String>(Arrays.asList(mListSelectedString.split("--")));
				} else {
					mListOldSelected = new LinkedList<String>();
				}
			}
			// Without extras, label stays null when the title is set.
			StringHelper.setTitle(this,label,_actionBar);
		} catch(Exception e){
			new ExceptionUtils(e);
		}
	}

	private void initCategories() {
		try{
			List<String> list = new LinkedList<String>();
			List<Category> categories = new ArrayList<Category>();

			if (mListSelectedString != null && !mListSelectedString.isEmpty()) {
				// Reusing the old list means taps change the same list the adapter received,
				// keeping its checked state and the returned selection in step.
				listSlected = mListOldSelected;
			} else {
				listSlected = new LinkedList<String>();
			}

			// A null cat, as when no extras arrived, makes this switch throw NullPointerException,
			// caught below before the list is built.
			switch (cat){
				case "JOB_EXP":
					categories = getCategories("experience");
					break;
				case "JOB_SECTOR":
					categories = getCategories("sector");
					break;
				case "JOB_TRAINING":
					categories = getCategories("training");
					break;
				case "JOB_CONTRACT":
					categories = getCategories("contract");
					break;
				// An unknown code leaves the list empty.
				default:
					break;
			}
			for (Category category : categories) {
				list.add(category.name);
			}
			final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.listview_filter);
			recyclerView.setHasFixedSize(true);
			recyclerView.setLayoutManager(new LinearLayoutManager(this));
			final FilterAdapter mAdapter = new FilterAdapter(list,mListOldSelected);
			mAdapter.setHasStableIds(false);
			recyclerView.setAdapter(mAdapter);
			recyclerView.addItemDecoration(new DividerDecoration(this));
			recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this,new RecyclerItemClickListener.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					try{
						// Each tap toggles the name at that position: the first tap adds it, the
						// next removes it, and since a name is only added when absent it appears
						// at most once.
						if(!listSlected.contains(mAdapter.getvalue(position))){
							listSlected.add(mAdapter.getvalue(position));
						} else {
							listSlected.remove(mAdapter.getvalue(position));
						}
					} catch(Exception e){
						new ExceptionUtils(e);
					}
				}
			}));

		} catch(Exception e){
			new ExceptionUtils(e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try{
			getMenuInflater().inflate(R.menu.menu_filter_job, menu);
		} catch(Exception e){
			new ExceptionUtils(e);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try{
			int id = item.getItemId();

			// Any other item, including the up button, goes straight to the superclass handling.
			if(id == R.id.action_ok){
				Intent intent  = new Intent();
				// Every getIds call scans the whole selection against one kind, so for a sector
				// filter the experience, training and contract id strings come back empty unless a
				// chosen name also exists in that kind.
				String selectedNames = getNames(listSlected);
				String selectedExpId = getIds(listSlected,"INTENT_JOB_SELECT_EXP_ID");
				String selectedSectorId = getIds(listSlected,"INTENT_JOB_SELECT_SECTOR_ID");
				String selectedTrainingId = getIds(listSlected,"INTENT_JOB_SELECT_TRAINING_ID");
				String selectedContractId = getIds(listSlected,"INTENT_JOB_SELECT_CONTRACT_ID");
 				intent.putExtra("INTENT_JOB_CATEGORY",cat);
				intent.putExtra("INTENT_JOB_SELECT",selectedNames);
				intent.putExtra("INTENT_JOB_SELECT_EXP_ID",selectedExpId);
				intent.putExtra("INTENT_JOB_SELECT_SECTOR_ID",selectedSectorId);
				intent.putExtra("INTENT_JOB_SELECT_TRAINING_ID",selectedTrainingId);
				intent.putExtra("INTENT_JOB_SELECT_CONTRACT_ID",selectedContractId);
				setResult(RESULT_OK,intent);
				finish();
			}
			// Even after finish the item is still passed on to the superclass.
			return super.onOptionsItemSelected(item);
		} catch(Exception e){
			new ExceptionUtils(e);
		}
		return true;
	}

	/**
	 * Joins the names with commas in selection order: ["A", "B"] gives "A,B", and an empty list
	 * gives "".
	 */
	private String getNames(List<String> mlist) {
		String selected = "";
		try{
			for(String select : mlist){
				if(selected.equals("")) {
					selected =selected + select;
				} else {
					selected = selected + "," + select; 
				}
			}
		} catch (Exception e){
			new ExceptionUtils(e);
		}
		return selected;
	}
	/**
	 * The ids of the chosen names among the categories of that filter, joined with "," as the
	 * search sends them.
	 */
	private String getIds(List<String> mlist,String Tag) {
		List<String> ids = new ArrayList<String>();
		try{
			// The tag only picks which category kind is searched; names with no match in that kind
			// add nothing.
			switch(Tag){
				case "INTENT_JOB_SELECT_EXP_ID":
					for(String select : mlist) {
						addId(ids, getCategories("experience"), select);
					}
					break;
				case "INTENT_JOB_SELECT_SECTOR_ID":
					for(String select : mlist) {
						addId(ids, getCategories("sector"), select);
					}
					break;
				case "INTENT_JOB_SELECT_TRAINING_ID":
					for(String select : mlist) {
						addId(ids, getCategories("training"), select);
					}
					break;
				case "INTENT_JOB_SELECT_CONTRACT_ID":
					for(String select : mlist) {
						addId(ids, getCategories("contract"), select);
					}
					break;
				default:
					break;
			}
		} catch (Exception e){
			new ExceptionUtils(e);
		}
		// TextUtils.join returns "" for an empty list, so no match gives an empty string, not
		// null.
		return TextUtils.join(",", ids);
	}

	/**
	 * Every category whose name equals the given one contributes its id, so two categories sharing
	 * a name add two ids.
	 */
	private void addId(List<String> ids, List<Category> categories, String name) {
		for (Category category : categories) {
			if (category.name.equals(name)) {
				ids.add(category.id);
			}
		}
	}

	/**
	 * The categories of that kind in the job offers feature of the settings the backend sent.
	 */
	private List<Category> getCategories(String kind) {
		// Rebuilt from the settings on each call; features whose categories are null are skipped.
		List<Category> categories = new ArrayList<Category>();
		for (Feature feature : _settings.features) {
			if ("job_offers".equals(feature.kind) && feature.categories != null) {
				for (Category category : feature.categories) {
					if (kind.equals(category.kind)) {
						categories.add(category);
					}
				}
			}
		}
		return categories;
	}
}
