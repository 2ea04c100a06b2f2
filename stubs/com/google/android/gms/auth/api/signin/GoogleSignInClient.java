// Stand-in for Google Play services' GoogleSignInClient (not the library): asking for the
// sign-in intent signs a stand-in account in (every sign-in is accepted); silentSignIn() then
// succeeds with it; signOut() forgets it. Results are real completed Tasks.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.account;
        if (account == null) {
            return Tasks.forException(new IllegalStateException("not signed in"));
        }
        return Tasks.forResult(account);
    }

    public Intent getSignInIntent() {
        if (GoogleSignIn.account == null) {
            GoogleSignIn.account = new GoogleSignInAccount();
        }
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<Void> signOut() {
        GoogleSignIn.account = null;
        return Tasks.forResult(null);
    }
}
