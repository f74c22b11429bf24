package com.evradex.nikita.beef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;

/** The backend stand-in's rules that the account jobs rest on. */
public class ServerRulesTest extends AppTest {

    @Test
    public void unknownTokenGetsNoUserData() throws Exception {
        signIn("ivan@example.com");
        JSONObject profile = call("GET", "/users/edit_info/", "not-a-token", null);
        assertEquals("negative", profile.getString("resp"));
        assertFalse(profile.has("email"));
    }

    @Test
    public void formRegistersAnEmailOnceAndNeedsEmailAndPhone() throws Exception {
        signIn("ivan@example.com");
        String again = "{\"email\":\"IVAN@example.com\",\"phone_number\":\"+380000000000\"}";
        assertEquals("negative", call("POST", "/users/create-info/", null, again).getString("resp"));
        assertEquals("negative", call("POST", "/users/create-info/", null, "{\"email\":\"petr@example.com\"}").getString("resp"));
        assertEquals("negative", call("POST", "/users/create-info/", null, "{\"phone_number\":\"+380000000000\"}").getString("resp"));
    }

    @Test
    public void signInPhoneOfAnotherUserIsAskedAgain() throws Exception {
        signIn("ivan@example.com");
        JSONObject reply = call("POST", "/users/save_phone/", null, "{\"email\":\"olga@example.com\",\"phone\":\"+380501112233\"}");
        assertEquals("None", reply.getString("access_token"));
    }
}
