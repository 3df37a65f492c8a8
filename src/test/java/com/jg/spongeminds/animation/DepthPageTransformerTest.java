/*
 * Moves one 200 px wide page through a sequence of pager positions and checks the alpha,
 * translation and scale that DepthPageTransformer leaves on it.
 */
package com.jg.spongeminds.animation;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DepthPageTransformerTest {

    @Test
    public void currentPageFadesShrinksAndStaysInPlaceWhileLeaving() {
        View page = new View(RuntimeEnvironment.getApplication());
        // Gives the page a width, because the translation is measured from it.
        page.layout(0, 0, 200, 100);
        DepthPageTransformer transformer = new DepthPageTransformer();

        // A positive position, the page not yet shown, leaves it fully opaque.
        transformer.transformPage(page, 0.5f);
        assertEquals("a page not yet shown stays whole", 1f, page.getAlpha(), 0);

        // Shows the page as current first, so the following -0.5 counts as leaving.
        transformer.transformPage(page, 0f);
        transformer.transformPage(page, -0.5f);
        assertEquals(0.5f, page.getAlpha(), 1e-6);
        // At -0.5 the page is half faded and shifted right by half its 200 px width, which cancels
        // the pager's slide and keeps it in place; it is also shrunk to 0.875.
        assertEquals(100f, page.getTranslationX(), 1e-6);
        assertEquals(0.875f, page.getScaleX(), 1e-6);

        transformer.transformPage(page, -1f);
        assertEquals(0f, page.getAlpha(), 0);
        // Once it has fully left at -1, a later -0.5 no longer fades the page.
        transformer.transformPage(page, -0.5f);
        assertEquals("after leaving it is whole again", 1f, page.getAlpha(), 0);
    }
}
