package com.evradex.nikita.beef;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void newUserSeesLoginScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String texts = Screens.texts(activity);
        assertTrue(texts, texts.contains("Войти через Google"));
        assertTrue(texts, texts.contains("Регистрация"));
    }
}
