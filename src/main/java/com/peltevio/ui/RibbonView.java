/*
 * Draws a corner ribbon: a semi-transparent orange diagonal band with up to two lines of white
 * text turned along it. onDraw builds the band path and splits the text into at most two lines. It
 * then grows the text size until two lines with padding fill the band's width, and draws the lines
 * about the rotated center.
 */
package com.peltevio.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.peltevio.R;
import com.peltevio.utilities.utils.FontLoader;

@SuppressLint("DrawAllocation")
public class RibbonView extends View{

    /**
     * Measured in place of the real text, so the line height, and with it the text size, does not
     * depend on which letters the ribbon shows.
     */
    private static String all_Big_Letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private Paint          paintBackground;
    private Paint         painText;
    private String text;
    private int bgColor;



    public RibbonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        text = null;

        painText = new Paint();
        painText.setColor(context.getResources().getColor(R.color.white));
        painText.setAntiAlias(true);
        // The custom font is skipped in the layout editor, where the default typeface is used.
        if(!isInEditMode()) {
            painText.setTypeface(FontLoader.getInstance().getFont(context, "fonts/ARLRDBD.TTF"));
        }
        painText.setTextAlign(Paint.Align.CENTER);

        bgColor = context.getResources().getColor(R.color.orange);

        paintBackground =  new Paint();
        paintBackground.setFilterBitmap(true);
        paintBackground.setAntiAlias(true);
        paintBackground.setColor(bgColor);
        // Alpha 229 out of 255 leaves the band slightly see-through.
        paintBackground.setAlpha(229);
    }

    public RibbonView(Context context){
        this(context, null);

    }

    @SuppressLint({ "DrawAllocation" })
    @Override
    protected void onDraw(Canvas canvas) {

        //path
        Path path = new Path();
        float ratio = 0.54f;
        // For a 100x100 view the band's corners are (0,54), (0,100), (100,0) and (54,0), the strip
        // between two diagonals.
        path.moveTo(0, getWidth() * ratio);
        path.lineTo(0, getWidth());
        path.lineTo(getHeight(), 0);
        path.lineTo(getHeight() * ratio, 0);
        path.close();

        // The band's width measured across it: half the diagonal times 0.46. That is about 70.7 *
        // 0.46 = 32.5 px for 100x100, and the text block is sized to fit this.
        double dist = ((Math.sqrt(getWidth() * getWidth() + getHeight() * getHeight())) / 2) * (1 - ratio);
        canvas.drawPath(path,paintBackground);

        // Moves the origin to the view's center and turns the canvas by -45 degrees so the text
        // runs parallel to the band.
        canvas.translate(getWidth()/2, getHeight()/2);
        canvas.rotate(-45f);

        // In the layout editor the real text is not used and this fixed sample is drawn instead.
        String textToDraw = "ligne2";

        if (!this.isInEditMode())
            textToDraw = this.text;

        String line1 = "";
        String line2 = "";

        if (textToDraw == null)
            textToDraw = "";

        // Words are split on single spaces. One word becomes line1, two words give one per line,
        // and with more the first two form line1 while the rest join into line2, so "A B C D"
        // gives "A B" and "C D". Empty text leaves line1 empty, and nothing is drawn.
        String[] word = textToDraw.trim().split(" ");
        if (word.length == 1){
            line1 = word[0];
        }else if (word.length == 2){
            line1 = word[0];
            line2 = word[1];
        }else if (word.length > 2){
            line1 = word[0] + " " + word[1];
            for (int i=2; i< word.length; i++)
                line2 += " "+ word[i];

            line2 = line2.trim();
        }


        Rect bounds = new Rect();
        int textsize = 1;

        float textHeigth, textpadding;

        float paddingPercent = 0.2f;
        // Starts at size 2 and stops at the first size where two line heights plus three paddings
        // (20% of a line height each) reach dist. painText keeps that size after the loop.
        while(true) {
            painText.setTextSize(textsize + 1);

            painText.getTextBounds(all_Big_Letters, 0, all_Big_Letters.length(), bounds);
            textHeigth = bounds.height();
            textpadding = bounds.height() * paddingPercent;
            float calculated = 2 * textHeigth + 3 * textpadding;

            if (calculated < dist){
                textsize++;

            }else
                break;

        }

        // Baseline shift that centers the font's ascent-to-descent box on y=0, moved up a further
        // half of the measured letter height.
        float basicTranslate = (-(painText.descent() + painText.ascent()) / 2 - textHeigth / 2);
        boolean drawLine1 = (line1 != null && !line1.isEmpty());
        boolean drawLine2 = (line2 != null && !line2.isEmpty());

        if (drawLine1){
            //DRAW TEXT LINE 1
            if (drawLine2){
                // With two lines, line2 sits one padding above that baseline and line1 a further
                // line height plus padding above it.
                canvas.drawText(line1, 0, basicTranslate - textpadding - ((textHeigth+textpadding)), painText);
            }else
                canvas.drawText(line1, 0, (float) (basicTranslate - dist / 2 + textHeigth/ 2)	, painText);
        }


        if (drawLine2){
            // DRAW LINE 2
            canvas.drawText(line2, 0, basicTranslate - textpadding, painText);

        }



    }


    public String getText() {
        return text;
    }


    public void setText(String text) {
        this.text = text;
    }
}
