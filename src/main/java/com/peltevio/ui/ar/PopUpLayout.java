/*
 * Places one inflated popup per stop over the camera preview. Each popup sits horizontally by the
 * stop's bearing relative to the compass heading, and the popups stack upward from nearest to
 * farthest. setStops inflates the popups and stores each stop's coordinates. The update methods
 * for location, heading and pitch store their values and request a layout, and onLayout then
 * recomputes distances, sorts the stops and positions each child. onLayout passes each child's
 * zoom to drawChild through the view tag: -1 hides the child, and any other value scales the
 * canvas while that child draws.
 */
package com.peltevio.ui.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.models.Stop;
import com.peltevio.utilities.utils.MathUtils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class PopUpLayout extends ViewGroup {

    // PRIVATE_CONSTATNS
    private static final boolean SCALING_ON = true;
    // PRIVATE_FIELDS
    private Location location;
    /**
     * Heading in degrees; getStopXPosition treats values above 180 as negative angles.
     */
    private float magneticHeading;
    /**
     * Horizontal field of view in degrees, spread across the full layout width.
     */
    private float cameraViewAngle;
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * 40 dp in pixels, subtracted from the smaller side to get each popup's width.
     */
    private int px40;
    /**
     * Scale currently applied to the canvas by drawChild; it returns to 1 after each child.
     */
    private float scale;
    private ScaleAnimation[] scaleAnimations;
    /**
     * Pitch in degrees. onLayout clamps it to plus or minus 45 and shifts the stack by up to half
     * the height.
     */
    private float verticalDirection;
    // PRIVATE_FIELDS
    private ViewHolder[] viewHolders;
    // Comparator used to sort view holders by the distance to user
    private Comparator<ViewHolder> viewHolderComparator = new Comparator<ViewHolder>() {

        public int compare(ViewHolder lhs, ViewHolder rhs) {
            // Sorts by ascending distance.
            return Float.compare(lhs.distanceToUser, rhs.distanceToUser);
        }
    };

    // CONSTRUCTOR
    public PopUpLayout(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    // CONSTRUCTOR
    public PopUpLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    // CONSTRUCTOR
    public PopUpLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialize();
    }

    // OVERRIDDEN FUNCTIONALITY
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    // OVERRIDDEN FUNCTIONALITY
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    // OVERRIDDEN FUNCTIONALITY
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthSize < getSuggestedMinimumWidth()) {
            widthSize = getSuggestedMinimumWidth();
        }

        if (heightSize < getSuggestedMinimumHeight()) {
            heightSize = getSuggestedMinimumHeight();
        }

        int childCount = getChildCount();
        // Every child gets the same exact width, the smaller side minus 40 dp, so popups keep one
        // width in either orientation. For example, 720x1280 px at density 2 gives 720 - 80 = 640
        // px. The height is left to the child.
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(widthSize, heightSize) - px40, MeasureSpec.EXACTLY);

        for (int i = 0; i < childCount; i++) {
            getChildAt(i).measure(childWidthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }

        // Takes the full size offered, raised to the suggested minimum if smaller.
        setMeasuredDimension(widthSize, heightSize);
    }

    // OVERRIDDEN FUNCTIONAITY
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // Needs both a user location and stops; otherwise the children keep their last positions.
        if (location != null && viewHolders != null) {

            // Step1: calculate distance from the user to each stop
            for (int i = 0; i < viewHolders.length; i++) {
                ViewHolder viewHolder = viewHolders[i];
                // Distance in metres, also shown as text and used by the sort below.
                viewHolder.distanceToUser = location.distanceTo(viewHolder.stopLocation);
                viewHolder.distanceTextView.setText(MathUtils.getDistanceString(context, viewHolder.distanceToUser));
            }

            // Step2: sort the stops in the order of there distance to the user
            Arrays.sort(viewHolders, viewHolderComparator);

            // Step3: Calculate the vertical offset from bottom
            int childY = getHeight();
            // Counts popups placed on screen so far, capped at 7. It selects the zoom and spacing
            // for the next one.
            int visibleChildrenCounter = 0;

            // The pitch is clamped to 45 degrees in both directions
            float directionV = verticalDirection;
            if (directionV > 45)
                directionV = 45;
            else if (directionV < -45)
                directionV = -45;

            // Step4: calc stop x position from lower then upper
            int yOffset = (int) ((directionV / 45f) * (getHeight() / 2));
            // Pitch moves the stack's base: +45 degrees lowers it by half the height, and -45
            // raises it by the same. For example, a pitch of 20 on a 1000 px layout gives
            // (20/45)*500 = 222 px.
            childY += yOffset;
            for (int i = 0; i < viewHolders.length; i++) {
                ViewHolder viewHolder = viewHolders[i];
                View child = viewHolder.popupView;

                // Centres the popup on the stop's x position.
                int childX = getStopXPosition(viewHolder.stop, viewHolder.stopLocation);
                childX = childX - child.getMeasuredWidth() / 2;

                // Step4: If the child does not appear on screen, don't show it
                if (childX > getWidth() || childX + child.getMeasuredWidth() < 0) {
                    // Off-screen popups are still laid out near the base but are tagged -1, so
                    // drawChild skips them. childY and the counter stay unchanged.
                    int hiddenChildTop = childY - child.getMeasuredHeight();
                    child.layout(childX, hiddenChildTop, childX + child.getMeasuredWidth(), childY + child.getMeasuredHeight());
                    child.setTag(Float.valueOf(-1));
                }
                // or step5: If the child is in camera view angle, zoom it and show it on the screen
                else {
                    // Zoom drops by 0.07 for each popup already shown: 1, then 0.93, 0.86 and so
                    // on, down to 0.51 at the cap of 7.
                    float zoom;
                    if (!SCALING_ON)
                        zoom = 1;
                    else
                        zoom = 1 - (visibleChildrenCounter * 0.07f);

                    // The nearest visible popup sits right at the base. childY then rises by 1.07
                    // of its height to make room for the next one.
                    if (visibleChildrenCounter == 0) {
                        childY -= child.getMeasuredHeight();
                        child.layout(childX, childY, childX + child.getMeasuredWidth(), childY + child.getMeasuredHeight());

                        float orientatedZoom = (0.93f);
                        childY -= (int) (child.getMeasuredHeight() * (2f - orientatedZoom));

                    } else {
                        // drawChild scales around the left edge, so dividing x by zoom makes the
                        // scaled popup's left edge land back at the computed x.
                        childX = (int) (childX / zoom);
                        child.layout(childX, childY, childX + child.getMeasuredWidth(), childY + child.getMeasuredHeight());

                        // Raises the base by the height divided by zoom, times 1 + 0.07 × (counter
                        // + 1), or times 0.56 when the counter is 7. For example, with counter 1
                        // and zoom 0.93, a 100 px popup moves the base by (100/0.93)*1.14 = 122
                        // px.
                        childY -= (int) ((child.getMeasuredHeight() / zoom) * (2f - (1 - (((float) (visibleChildrenCounter + 1)) * 0.07f) + (visibleChildrenCounter == 7 ? 1f : 0f))));
                    }
                    // The zoom reaches drawChild through the tag.
                    child.setTag(Float.valueOf(zoom));

                    visibleChildrenCounter++;
                    // Capped so that later popups reuse the smallest zoom, 0.51.
                    if (visibleChildrenCounter > 7)
                        visibleChildrenCounter = 7;

                }
            }
        }
    }

    // OVERRIDDEN_FUNCTIONALITY
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // If the child's scale is negative, do not draw the child at all
        boolean result = false;
        // Children with no tag, such as those not yet laid out, draw unscaled. A tag of -1 skips
        // drawing and returns false.
        if (child != null && child.getTag() != null) {
            float scaleFactor = (Float) child.getTag();
            if (scaleFactor >= 0) {
                // scale holds the canvas's current scale, so the quotient is the step from it to
                // the child's zoom. Scaling about (0, height) keeps the bottom-left corner fixed.
                float scaleBy = scaleFactor / scale;
                scale = scaleFactor;
                canvas.scale(scaleBy, scaleBy, 0, getHeight());
                result = super.drawChild(canvas, child, drawingTime);
                // Undoes the scale so the next child starts from 1.
                scaleBy = 1 / scale;
                scale = 1;
                canvas.scale(scaleBy, scaleBy, 0, getHeight());
            }
        } else {
            result = super.drawChild(canvas, child, drawingTime);
        }
        return result;
    }

    // PUBLIC_FUNCTIONALITY
    public void updateMagneticHeading(float magneticHeading) {
        this.magneticHeading = magneticHeading;
        // Lets onLayout reposition the popups for the new heading.
        requestLayout();
    }

    // PUBLIC_FUNCTIONALITY
    public void updateUserLocation(Location location) {
        this.location = location;
        requestLayout();
    }

    // PUBLIC_FUNCTIONALITY
    public void updateCameraViewAngle(float cameraViewAngle) {
        this.cameraViewAngle = cameraViewAngle;
    }

    // PUBLIC_FUNCTIONALITY
    public void setStops(List<Stop> stops) {
        // Rebuilds all popups and the array in list order. onLayout sorts the array later.
        viewHolders = new ViewHolder[stops.size()];
        int counter = 0;
        removeAllViews();
        for (Stop stop : stops) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.popupView = layoutInflater.inflate(R.layout.tour_mapar_stop_popup_item, null);
            viewHolder.numberTextView = (TextView) viewHolder.popupView.findViewById(R.id.tour_mapar_stop_popup_item_textView1);
            viewHolder.titleTextView = (TextView) viewHolder.popupView.findViewById(R.id.tour_mapar_stop_popup_item_textView2);
            viewHolder.distanceTextView = (TextView) viewHolder.popupView.findViewById(R.id.tour_mapar_stop_popup_item_textView3);

            viewHolder.numberTextView.setText(String.valueOf(stop.getStopOrder()));
            viewHolder.titleTextView.setText(stop.getName());
            // Carries only the stop's coordinates, for distanceTo and bearingTo.
            viewHolder.stopLocation = new Location("");
            viewHolder.stopLocation.setLatitude(stop.getLatitude());
            viewHolder.stopLocation.setLongitude(stop.getLongitude());
            viewHolder.stop = stop;

            addView(viewHolder.popupView);
            viewHolders[counter] = viewHolder;
            counter++;
        }
        requestLayout();
    }

    // PRIVATE_FUNCTIONALITY
    private void initialize() {
        scale = 1;

        layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 40 dp rounded to the nearest pixel.
        px40 = (int) (40 * getResources().getDisplayMetrics().density + 0.5f);

        scaleAnimations = new ScaleAnimation[7];
        scaleAnimations[0] = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, ScaleAnimation.RELATIVE_TO_SELF, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
        scaleAnimations[0].setDuration(0);
        scaleAnimations[0].setFillAfter(true);
        scaleAnimations[1] = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, ScaleAnimation.RELATIVE_TO_SELF, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
        scaleAnimations[1].setDuration(0);
        scaleAnimations[1].setFillAfter(true);
        scaleAnimations[2] = new ScaleAnimation(1.0f, 0.7f, 1.0f, 0.7f, ScaleAnimation.RELATIVE_TO_SELF, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
        scaleAnimations[2].setDuration(0);
        scaleAnimations[2].setFillAfter(true);
        scaleAnimations[3] = new ScaleAnimation(1.0f, 0.6f, 1.0f, 0.6f, ScaleAnimation.RELATIVE_TO_SELF, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
        scaleAnimations[3].setDuration(0);
        scaleAnimations[3].setFillAfter(true);
        scaleAnimations[4] = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
        scaleAnimations[4].setDuration(0);
        scaleAnimations[4].setFillAfter(true);
        scaleAnimations[5] = new ScaleAnimation(1.0f, 0.4f, 1.0f, 0.4f, ScaleAnimation.RELATIVE_TO_SELF, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
        scaleAnimations[5].setDuration(0);
        scaleAnimations[5].setFillAfter(true);
        scaleAnimations[6] = new ScaleAnimation(1.0f, 0.3f, 1.0f, 0.3f, ScaleAnimation.RELATIVE_TO_SELF, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
        scaleAnimations[6].setDuration(0);
        scaleAnimations[6].setFillAfter(true);

        verticalDirection = 0;
    }

    /**
     * Turns the angle between the stop's bearing and the heading into x: the layout's centre plus
     * width/cameraViewAngle pixels per degree. For example, width 1080, angle 54 and a stop 10
     * degrees right of the heading give 540 + 200 = 740.
     */
    private int getStopXPosition(Stop stop, Location stopLocation) {
        double bearing = calculateBearing(stopLocation);
        // Maps a heading above 180 into the -180 to 180 range that bearingTo uses; for example,
        // 350 becomes -10.
        float heading = magneticHeading > 180 ? -(360f - magneticHeading) : magneticHeading;
        float angleDiff = (float) (bearing - heading);
        // Wraps the difference. For example, bearing 170 and heading -170 give 340, which becomes
        // -20, and bearing -161 and heading 180 give -341, which becomes 19.
        if (angleDiff > 180)
            angleDiff = -(360f - angleDiff);
        else if (angleDiff < -180)
            angleDiff = 360f + angleDiff;
        double offset = ((float) getWidth() / cameraViewAngle) * angleDiff;
        return (getWidth() / 2) + (int) offset;
    }

    /**
     * Calculates the bearing from the user's location to the stop
     */
    private double calculateBearing(Location stopLocation) {
        // Location.bearingTo returns degrees east of north, from -180 to 180.
        return location.bearingTo(stopLocation);
    }

    /**
     * Pitch in degrees, clamped later in onLayout.
     */
    public void updateVerticalDirection(float verticalDirection) {
        this.verticalDirection = verticalDirection;
        requestLayout();
    }

    /**
     * ViewHolder for stop data
     */
    private class ViewHolder {
        /**
         * Filled in setStops. distanceToUser is refreshed on each layout and decides the sort
         * order.
         */
        public View popupView;
        public TextView numberTextView;
        public TextView titleTextView;
        public TextView distanceTextView;
        public Stop stop;
        public float distanceToUser;
        public Location stopLocation;
    }

}
