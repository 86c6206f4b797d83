/*
 * A new GameDriver starts the game in state 0, and toMainMenu brings it to state 6 with the UI
 * texture loaded, the player signed in and the saved state loaded.
 */
package com.obvora.drxiangqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void loadsSignsInAndReachesTheMainMenu() {
        GameDriver d = new GameDriver();
        assertEquals(0, d.game().gameState);
        d.toMainMenu();
        assertEquals(6, d.game().gameState);
        assertNotNull(GameAssets.uiTexture);
        assertTrue(GameActivity.connected);
        assertTrue(GameActivity.stateLoaded);
    }
}
