/*
 * Drives the account screens against the test backend: registering through the form, signing in
 * with Google and then giving a phone, viewing and editing the profile, signing out, and browsing
 * visit history. Each test opens a screen with open and picks up the screen it starts with
 * nextStarted. It then checks the UI and, through call with the token kept in the "name"
 * preference, what the backend stored.
 */
package com.evradex.nikita.beef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AccountTest extends AppTest {

    @Test
    public void registerWithTheForm() throws Exception {
        MainActivity main = open(MainActivity.class, new Intent());
        Screens.click(main, "Регистрация");
        // The registration form is reached only through the intent the login screen starts, so it
        // is opened from that intent.
        CreateActivity form = open(CreateActivity.class, nextStarted());
        Screens.type(form, R.id.eName, "Иван");
        Screens.type(form, R.id.eSurName, "Петров");
        Screens.type(form, R.id.ePhone, "+380501112233");
        Screens.type(form, R.id.eEmail, "ivan@example.com");
        Screens.click(form, "Регистрация");

        assertEquals(Main2Activity.class.getName(), nextStarted().getComponent().getClassName());
        // Registration leaves the server's access token in the "name" preference, so reading the
        // profile with it shows which typed fields the server received.
        JSONObject profile = call("GET", "/users/edit_info/", prefs().getString("name", null), null);
        assertEquals("Иван", profile.getString("name"));
        assertEquals("ivan@example.com", profile.getString("email"));
    }

    @Test
    public void registrationOutlivingItsFormReturnsToLoginWithoutCrashing() throws Exception {
        CreateActivity form = open(CreateActivity.class, new Intent());
        CreateActivity.TaskCreate task = new CreateActivity.TaskCreate(form);
        // Clearing the task's reference to the form before execute makes the task finish as if its
        // screen were gone.
        task.context.clear();
        task.execute("Иван", "Петров", "+380501112233", "ivan@example.com");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The default is true, so this passes only if false was actually written.
        assertFalse(prefs().getBoolean("auth", true));
    }

    @Test
    public void signInWithGoogleThenGivePhone() throws Exception {
        MainActivity main = open(MainActivity.class, new Intent());
        Screens.click(main, "Войти через Google");
        Intent signIn = nextStarted();
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, signIn.getAction());
        // Hands the login screen the sign-in result, with the account's id, email and given and
        // family names as extras.
        shadowOf(main).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("id", "g-7")
                .putExtra("email", "olga@example.com").putExtra("givenName", "Ольга").putExtra("familyName", "Коваль"));

        GetNumber number = open(GetNumber.class, nextStarted());
        // The name field is filled from the Google account's given name.
        assertEquals("Ольга", Screens.text(number, R.id.eName));
        Screens.click(number, "Сохранить");
        // no phone given: the server answers access_token "None" and the phone is asked again
        number = open(GetNumber.class, nextStarted());
        Screens.type(number, R.id.ePhone, "+380671234567");
        Screens.click(number, "Сохранить");

        assertEquals(Main2Activity.class.getName(), nextStarted().getComponent().getClassName());
        JSONObject profile = call("GET", "/users/edit_info/", prefs().getString("name", null), null);
        assertEquals("+380671234567", profile.getString("phone"));
        assertEquals("Коваль", profile.getString("surname"));
    }

    @Test
    public void profileShowsServerDataAndLogoutReturnsToLogin() throws Exception {
        signIn("ivan@example.com");
        PersonalInfo info = open(PersonalInfo.class, new Intent());
        // The profile fills in from the server in the background, so the test polls until both the
        // phone and the server's discount, 5.0, are shown.
        waitFor(() -> Screens.text(info, R.id.textPhone).equals("+380501112233")
                && Screens.text(info, R.id.textViewDiscount).equals("5.0"));

        Screens.click(info, "Выйти");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Signing out writes the string "None" as the token rather than removing the key.
        assertEquals("None", prefs().getString("name", null));
        assertTrue(Screens.texts(open(MainActivity.class, new Intent())).contains("Войти через Google"));
        // a stored fraction shows in percent before any refresh (signed out: the refresh fails)
        prefs().edit().putFloat("discount", 0.15f).commit();
        // The stored fraction 0.15 is shown multiplied by 100, giving 15.0.
        assertEquals("15.0", Screens.text(open(PersonalInfo.class, new Intent()), R.id.textViewDiscount));
    }

    @Test
    public void editProfileSendsItAndProfileShowsIt() throws Exception {
        String token = signIn("ivan@example.com");
        EditActivity edit = open(EditActivity.class, new Intent());
        Screens.type(edit, R.id.eName, "Иван");
        Screens.type(edit, R.id.eSurName, "Сидоров");
        Screens.type(edit, R.id.ePhone, "+380509998877");
        Screens.type(edit, R.id.eBirthday, "01.02.1990");
        Screens.click(edit, "Сохранить");

        // Saving starts the profile screen and finishes the editor; the started intent is kept so
        // that profile can be opened below.
        Intent back = nextStarted();
        assertTrue(edit.isFinishing());
        JSONObject profile = call("GET", "/users/edit_info/", token, null);
        assertEquals("Сидоров", profile.getString("surname"));
        assertEquals("01.02.1990", profile.getString("birthday"));
        PersonalInfo info = open(PersonalInfo.class, back);
        assertEquals("Иван Сидоров", Screens.text(info, R.id.textViewNameSurname));
        assertEquals("+380509998877", Screens.text(info, R.id.textPhone));
    }

    @Test
    public void visitHistoryShowsDatesThenTheDaysChecks() throws Exception {
        String token = signIn("ivan@example.com");
        // Seats the user at table 2 and orders two of dish 101, which gives today one visit with
        // one check.
        call("PUT", "/info/put_user/", token, "{\"table\":\"2\"}");
        call("POST", "/users/order-meal-jsarray/", token, "{\"data\":[{\"id\":\"101\",\"amount\":\"2\",\"name\":\"Рибай\"}]}");
        String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());

        PersonalInfo info = open(PersonalInfo.class, new Intent());
        Screens.click(info, "История визитов");
        HistoryActivity history = open(HistoryActivity.class, nextStarted());
        ListView dates = history.findViewById(R.id.listview);
        assertEquals(today, dates.getItemAtPosition(0));
        dates.performItemClick(null, 0, 0);

        ChecksActivity checks = open(ChecksActivity.class, nextStarted());
        ExpandableListView list = checks.findViewById(R.id.elvhistory);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        // The child row joins amount, name and line total in the form "2 x Рибай : 900.0 UAH".
        assertEquals("2 x Рибай : 900.0 UAH", list.getExpandableListAdapter().getChild(0, 0));
        assertFalse(app.isHistoryCalled());
    }
}
