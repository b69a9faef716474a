/*
 * Displays one transport entry: an icon and a name chosen by the section's transport type, plus
 * its line number and station. Child views are bound in onFinishInflate, which must run before
 * apply, group or ungroup. group and ungroup hide or restore the type icon and name for this row.
 */
package com.peltevio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.models.MoreInfoSection;
import com.peltevio.utilities.utils.C;

public class MoreInfoTransportSection extends RelativeLayout {

    private ImageView transportTypeIcon;
    private TextView transportTypeName;
    private TextView transportLine;
    private TextView transportStation;

    public MoreInfoTransportSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void apply(MoreInfoSection currentItem) {
        // The transport type is the key into two lookup tables, one giving a drawable id for the
        // icon and one giving a string id for the name.
        transportTypeIcon.setImageResource(
                C.API.MORE_INFO_TRANSPORT_ICON_TO_ICON_RES_ID.get(currentItem.getTransportType()));
        transportTypeName.setText(
                C.API.MORE_INFO_TRANSPORT_NAME_TO_LABEL_RES_ID.get(currentItem.getTransportType()));
        transportLine.setText(currentItem.getLineNumber());
        transportStation.setText(currentItem.getStation());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        transportTypeIcon = (ImageView) findViewById(R.id.ivTransportTypeIcon);
        transportTypeName = (TextView) findViewById(R.id.tvTransportTypeName);
        transportLine = (TextView) findViewById(R.id.tvTransportLine);
        transportStation = (TextView) findViewById(R.id.tvTransportStation);
    }

    /**
     * INVISIBLE keeps the icon's space in the layout while GONE removes the name from it, so a
     * reused view needs ungroup to bring both back.
     */
    public void group() {
        transportTypeIcon.setVisibility(INVISIBLE);
        transportTypeName.setVisibility(GONE);
    }

    public void ungroup() {
        transportTypeIcon.setVisibility(VISIBLE);
        transportTypeName.setVisibility(VISIBLE);
    }
}
