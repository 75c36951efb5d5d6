/*
 * Checks under Robolectric that TestActivity builds through setup, shows the view with id
 * com.facebook.R.id.button, and is not finishing right after setup.
 */
package com.selnelor.dv;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The developer screen opens by intent with its layout. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void opensWithItsButton() {
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertNotNull(screen.findViewById(com.facebook.R.id.button));
        assertFalse(screen.isFinishing());
    }
}
