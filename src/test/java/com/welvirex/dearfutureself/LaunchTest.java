/*
 * Checks that launching with no user set up first shows the theme-choice dialog, already on screen
 * and carrying its continue button, before anything else.
 */
package com.welvirex.dearfutureself;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welvirex.dearfutureself.dialogs.ChooseThemeDialog;

import org.junit.Test;

public class LaunchTest extends AppTestBase {

    @Test
    public void freshInstallAsksForTheThemeFirst() {
        launch();
        assertTrue(dialog() instanceof ChooseThemeDialog);
        assertTrue(dialog().isShowing());
        assertNotNull(dialog().findViewById(R.id.btnContinue));
    }
}
