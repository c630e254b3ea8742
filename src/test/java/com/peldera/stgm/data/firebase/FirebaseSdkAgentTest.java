/*
 * Tests FirebaseSdkAgent's email, Google and Facebook sign-in, storage of per-user and keyed data,
 * and remote configs, all under Robolectric. Each test starts the game with Sdk.start, calls the
 * agent's static methods and reads the answer from a single Got object, which serves as every kind
 * of callback. Sign-in state lives in the agent between calls, so tests either sign out first or
 * create a user before storing data. The Google and Facebook flows take two steps: the sign-in
 * call starts an activity for result, and the test passes that request code back to the matching
 * OnActivityResult method together with a cancel, error or token intent.
 */
package com.peldera.stgm.data.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.peldera.stgm.Sdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FirebaseSdkAgentTest {

    /** Records the last answer of any callback. */
    static class Got implements SignCallBack, RealtimeDBSaveListener, RealtimeDBQueryListener, RemoteConfigs.FetchConfigBack {
        /**
         * Each callback overwrites this field, so an assert always reads the most recent answer
         * only.
         */
        Object value;
        public void signSuccessed() { value = "ok"; }
        public void signFailed(String msg) { value = "failed " + msg; }
        public void onSuccess() { value = "ok"; }
        public void onFailed() { value = "failed"; }
        public void querySuccess(Object data) { value = data; }
        /**
         * Only the numeric code is kept, which is what the 401 and 400 checks compare.
         */
        public void queryFailed(int code, String msg) { value = code; }
        /**
         * Same name as the save listener's onSuccess, but this overload takes the remote-config
         * answer as a map of string values.
         */
        public void onSuccess(Map<String, String> configs) { value = configs; }
        public void onFail(String msg) { value = "failed " + msg; }
    }

    /**
     * Stored and read back by the data round-trip test, which compares both fields after each
     * read.
     */
    public static class Save {
        public int gold;
        public String level;
    }

    @Test
    public void emailAccountSignsUpInAndOutAndResetsPassword() {
        Sdk.start();
        Got got = new Got();
        FirebaseSdkAgent.createUserWithEmailAndPassword("ann@example.org", "secret1", got);
        assertEquals("ok", got.value);
        // Creating the account also signs it in, so the current user carries the new email.
        assertEquals("ann@example.org", FirebaseSdkAgent.getCurrentUser().email);
        FirebaseSdkAgent.signOut();
        assertNull(FirebaseSdkAgent.getCurrentUser());
        FirebaseSdkAgent.signInWithEmailAndPassword("ann@example.org", "wrong", got);
        // A wrong password reports the library's message through signFailed and leaves nobody
        // signed in.
        assertEquals("failed The password is invalid or the user does not exist.", got.value);
        assertNull(FirebaseSdkAgent.getCurrentUser());
        FirebaseSdkAgent.signInWithEmailAndPassword("ann@example.org", "secret1", got);
        assertEquals("ok", got.value);
        assertEquals("ann@example.org", FirebaseSdkAgent.getCurrentUser().email);
        // The reset request reaches FirebaseAuth with the same address, which is read back from
        // the auth instance.
        FirebaseSdkAgent.findBackPassword("ann@example.org");
        assertEquals("ann@example.org", FirebaseAuth.getInstance().passwordResetEmail);
    }

    @Test
    public void googleSignInReachesFirebase() {
        Activity game = Sdk.start().get();
        FirebaseSdkAgent.signOut();
        Got got = new Got();
        FirebaseSdkAgent.signInWithGoogle(game, got);
        // Request code of the sign-in activity that signInWithGoogle started; each result below
        // carries it so the agent matches it to this sign-in.
        int request = shadowOf(game).getNextStartedActivityForResult().requestCode;
        FirebaseSdkAgent.signInWithGoogleOnActivityResult(request, Activity.RESULT_CANCELED, new Intent());
        // A cancelled result comes back as a failure carrying status 12501 and signs nobody in.
        assertEquals("failed 12501 sign in cancelled", got.value);
        assertNull(FirebaseSdkAgent.getCurrentUser());
        // An ID token in an OK result is passed on to Firebase, which signs in a user with a uid.
        FirebaseSdkAgent.signInWithGoogleOnActivityResult(request, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "gtoken"));
        assertEquals("ok", got.value);
        assertNotNull(FirebaseSdkAgent.getCurrentUser().uid);
    }

    @Test
    public void facebookLoginReachesFirebaseAndCancelOrErrorFails() {
        Activity game = Sdk.start().get();
        FirebaseSdkAgent.signOut();
        Got got = new Got();
        FirebaseSdkAgent.signInWithFacebook(game, got);
        int request = shadowOf(game).getNextStartedActivityForResult().requestCode;
        // A cancel with a null data intent is accepted and reported as "cancel".
        FirebaseSdkAgent.signInWithFacebookOnActivityResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("failed cancel", got.value);
        // An error extra turns even an OK result into a failure that carries the error text.
        FirebaseSdkAgent.signInWithFacebookOnActivityResult(request, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "no network"));
        assertEquals("failed no network", got.value);
        assertNull(FirebaseSdkAgent.getCurrentUser());
        FirebaseSdkAgent.signInWithFacebookOnActivityResult(request, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_TOKEN, "ftoken"));
        assertEquals("ok", got.value);
        assertNotNull(FirebaseSdkAgent.getCurrentUser().uid);
    }

    @Test
    public void userDataAndConfigsRoundTrip() throws Exception {
        Sdk.start();
        Got got = new Got();
        // A signed-in user is needed for the per-user reads and writes; after the sign-out further
        // down, the same read answers 401.
        FirebaseSdkAgent.createUserWithEmailAndPassword("bob@example.org", "secret2", got);
        Save save = new Save();
        save.gold = 120;
        save.level = "w3";
        // The write returns true and then reports the save through onSuccess.
        assertEquals(true, FirebaseSdkAgent.writeCurrentUserConfigs(save, got));
        assertEquals("ok", got.value);
        FirebaseSdkAgent.getCurrentUserConfigs(Save.class, got);
        assertEquals(120, ((Save) got.value).gold);
        assertEquals("w3", ((Save) got.value).level);
        // Without a class, the same stored data comes back as a JSONObject.
        FirebaseSdkAgent.getCurrentUserConfigs(got);
        assertEquals(120, ((JSONObject) got.value).getInt("gold"));
        // Data stored under a named table and key rather than under the current user, read back
        // with getConfigs.
        assertEquals(true, FirebaseSdkAgent.writeConfigs("scores", "u7", save, got));
        assertEquals("ok", got.value);
        FirebaseSdkAgent.getConfigs("scores", "u7", Save.class, got);
        assertEquals("w3", ((Save) got.value).level);

        FirebaseSdkAgent.signOut();
        FirebaseSdkAgent.getCurrentUserConfigs(Save.class, got);
        assertEquals(401, got.value);
    }

    @Test
    public void remoteConfigsGiveDefaultsAndUnlistedModuleAnswers400() throws Exception {
        // a process starts once: modules that an earlier test's start enabled are switched off first
        java.lang.reflect.Field realtimeDb = FirebaseSdkAgent.class.getDeclaredField("realtimeDbEnabled");
        // The flag is private and static, so reflection is used to clear it. Only the module named
        // in the start below stays on.
        realtimeDb.setAccessible(true);
        realtimeDb.set(null, false);
        // Enables only the remote configs module for this start.
        Sdk.start("FIREBASE_FUNCTION", "remoteconfigs");
        Got got = new Got();
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("bonus", 5);
        defaults.put("theme", "dark");
        // Defaults may be of any type, but getRemoteCofigs answers with strings: the integer 5
        // comes back as "5".
        assertEquals(true, FirebaseSdkAgent.initRemoteCofigs(defaults));
        FirebaseSdkAgent.getRemoteCofigs(got);
        Map<String, String> expected = new HashMap<>();
        expected.put("bonus", "5");
        expected.put("theme", "dark");
        assertEquals(expected, got.value);
        // With the realtime database module off, a keyed read answers queryFailed with code 400.
        FirebaseSdkAgent.getConfigs("scores", "u7", got);
        assertEquals(400, got.value);
    }
}
