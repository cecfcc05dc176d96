/*
 * Binds one Reporting record into a recycler row: the constructor looks up seven child views once,
 * and bind fills them from a record each time the row is shown or reused. The picture comes from
 * the base URL joined with the thumbnail path. The date is reformatted to day/month/year, and the
 * state code becomes a French label with a color. The description line is hidden when empty. Any
 * exception in either step is passed to ExceptionUtils instead of being thrown from here.
 */
package com.norlenor.fabdroid.viewholders;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.bean.Reporting;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.monsherif.utils.ExceptionUtils;
import com.squareup.picasso.Picasso;

public class ReportingViewHolder extends RecyclerView.ViewHolder {

    /**
     * Kept for Picasso and for resolving the orange color resource in bind.
     */
    private Context mContext;

    private ImageView mIvReportingPicture;
    private TextView mTvReportingDate;
    private TextView mTvReportingAddress1;
    private TextView mTvReportingAddress2;
    private TextView mTvReportingDescription;
    private TextView mTvReportingState;
    private TextView mTvReportingTitle;

    public ReportingViewHolder(Context context, View itemView) {
        super(itemView);
        try {
            mContext = context;

            // findViewById returns null when the item layout lacks the id, and the matching set
            // call in bind would then throw, ending that bind early.
            mIvReportingPicture = (ImageView) itemView.findViewById(R.id.iv_reporting_picture);
            mTvReportingTitle = (TextView) itemView.findViewById(R.id.tv_reporting_title);
            mTvReportingDate = (TextView) itemView.findViewById(R.id.tv_reporting_date);
            mTvReportingAddress1 = (TextView) itemView.findViewById(R.id.tv_reporting_address_1);
            mTvReportingAddress2 = (TextView) itemView.findViewById(R.id.tv_reporting_address_2);
            mTvReportingState = (TextView) itemView.findViewById(R.id.tv_reporting_state);
            mTvReportingDescription = (TextView) itemView.findViewById(R.id.tv_reporting_description);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void bind(Reporting reporting, int position){
        try {
            // The URL is plain string concatenation, so the thumb must be a path relative to the
            // base URL; a base ending in a slash plus a thumb of img/1.jpg loads that file under
            // the base.
            Picasso.with(mContext)
                    .load(BuildConfigData.getBASE_URL() + reporting.getThumb())
                    .into(mIvReportingPicture);

            // With no category the title is cleared, so it cannot show a recycled row's title.
            if(reporting.getReportingCategory() != null)
                mTvReportingTitle.setText(reporting.getReportingCategory().getName());
            else
                mTvReportingTitle.setText("");
            // The creation timestamp is rendered in day/month/year order with two-digit day and
            // month.
            mTvReportingDate.setText(Helper.parseDate(reporting.getCreated_at(),"dd/MM/yyyy"));
            mTvReportingAddress1.setText(reporting.getAddress());
            // Zip code and city share one line, joined by a comma and a space.
            mTvReportingAddress2.setText(reporting.getZip_code() + ", " + reporting.getCity());
            // A null or unknown state leaves the previous text and color.
            switch (reporting.getState() == null ? "" : reporting.getState()){
                // done and transmitted both show green, while pending and waiting share the orange
                // resource color.
                case "done" :
                    mTvReportingState.setText("• Traité");
                    mTvReportingState.setTextColor(Color.GREEN);
                    break;
                case "pending" :
                    mTvReportingState.setText("• En cours de traitement");
                    mTvReportingState.setTextColor(Helper.getColor(mContext, R.color.orange));
                    break;
                case "refused" :
                    mTvReportingState.setText("• Refusé");
                    mTvReportingState.setTextColor(Color.RED);
                    break;
                case "raised" :
                    mTvReportingState.setText("• Non traité");
                    mTvReportingState.setTextColor(Color.BLUE);
                    break;
                case "waiting" :
                    mTvReportingState.setText("• En attente");
                    mTvReportingState.setTextColor(Helper.getColor(mContext, R.color.orange));
                    break;
                case "transmitted" :
                    mTvReportingState.setText("• Transmis et clôturé");
                    mTvReportingState.setTextColor(Color.GREEN);
                    break;
            }

            // TextUtils.isEmpty treats null and an empty string alike, so both hide the view, and
            // GONE also frees its space in the layout.
            if(!TextUtils.isEmpty(reporting.getDescription())){
                mTvReportingDescription.setVisibility(View.VISIBLE);
                // Html.fromHtml makes the label bold, and concat keeps that styling while
                // appending the plain description text.
                mTvReportingDescription.setText(TextUtils.concat(Html.fromHtml("<b>Description : </b>"), reporting.getDescription()));
            } else
                mTvReportingDescription.setVisibility(View.GONE);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

}
