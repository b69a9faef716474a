/*
 * Shows a five-star rating as ten half-star images, each set to an orange or a gray drawable. The
 * halves are bound in onFinishInflate, which must run before setRating.
 */
package com.peltevio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.peltevio.R;

public class RatingView extends RelativeLayout{


    /**
     * Slot 2k holds the left half and slot 2k+1 the right half of star k+1.
     */
    private ImageView[] ivStars = new ImageView[10];

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        //store our stars in an array -- left and right halves of each star
        ivStars[9] = (ImageView) findViewById(R.id.ivStar5r);
        ivStars[8] = (ImageView) findViewById(R.id.ivStar5l);
        ivStars[7] = (ImageView) findViewById(R.id.ivStar4r);
        ivStars[6] = (ImageView) findViewById(R.id.ivStar4l);
        ivStars[5] = (ImageView) findViewById(R.id.ivStar3r);
        ivStars[4] = (ImageView) findViewById(R.id.ivStar3l);
        ivStars[3] = (ImageView) findViewById(R.id.ivStar2r);
        ivStars[2] = (ImageView) findViewById(R.id.ivStar2l);
        ivStars[1] = (ImageView) findViewById(R.id.ivStar1r);
        ivStars[0] = (ImageView) findViewById(R.id.ivStar1l);
    }

    public void setRating(double rating){

        boolean test = true;
        // Half i turns orange while rating is greater than i/2. The first half that fails clears
        // test, and every later half is gray. For 3.2, halves 0 to 6 pass (6/2 = 3.0 < 3.2) and
        // half 7 fails (3.5), so 3.5 stars show. A rating of 3.0 shows exactly 3, and 0 or less
        // shows all gray.
        for (int i = 0 ; i<10 ; i++){
            if (test){

                if (rating > (i / 2.0)){
                    if (i % 2 == 0)
                        ivStars[i].setImageResource(R.drawable.common_icons_star_orange_left_small);
                    else
                        ivStars[i].setImageResource(R.drawable.common_icons_star_orange_right_small);

                }else{
                    test = false;
                }
            }

            if (!test){
                if (i % 2 == 0)
                    ivStars[i].setImageResource(R.drawable.common_icons_star_gray_left_small);
                else
                    ivStars[i].setImageResource(R.drawable.common_icons_star_gray_right_small);

            }
        }

    }

}
