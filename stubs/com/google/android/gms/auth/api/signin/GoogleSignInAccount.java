// Stand-in for Google Play services' GoogleSignInAccount (not the library): the account the
// stand-in sign-in hands out; it carries no data.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
