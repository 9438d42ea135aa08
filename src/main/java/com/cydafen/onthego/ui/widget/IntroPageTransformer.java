/*
 * Adds a parallax effect to pager pages: while a page is partly on screen, chosen images on it
 * shift by a fifth of the page's offset, so they lag behind the page. Which images move depends on
 * the integer tag each page carries.
 */
package com.cydafen.onthego.ui.widget;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.cydafen.onthego.R;

public class IntroPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // Each page must carry an Integer tag; a page without one throws on this unboxing cast.
        int pagePosition = (int) page.getTag();
        float pageWidthTimesPosition = page.getWidth() * position;
        float absPosition = Math.abs(position);

        // Only shift images while the page is partly on screen
        if (!(position <= -1.0f) && !(position >= 1.0f) && position != 0.0f) {
            // For example, position 0.5 on a 1000-pixel-wide page shifts the image by 500 × 0.2 =
            // 100 pixels. Page 0 moves one image and page 1 moves two.
            View sectionImageOne = page.findViewById(R.id.section_img_one_center_one);
            if (pagePosition == 0 && sectionImageOne != null) {
                sectionImageOne.setTranslationX(pageWidthTimesPosition * 0.2f);
            }
            View sectionImageTwo = page.findViewById(R.id.section_img_two_center_one);
            if (pagePosition == 1 && sectionImageTwo != null) {
                sectionImageTwo.setTranslationX(pageWidthTimesPosition * 0.2f);
            }
            View sectionSyncImage = page.findViewById(R.id.section_img_three_center);
            if (pagePosition == 1 && sectionSyncImage != null) {
                sectionSyncImage.setTranslationX(pageWidthTimesPosition * 0.2f);
            }
        }
    }


}
