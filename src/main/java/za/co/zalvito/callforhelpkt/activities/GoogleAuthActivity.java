/*
 * Signs the user in with a Google account and passes the result to Firebase Authentication, then
 * opens MainActivity with the user's name, email, uid and, if known, photo URL. onStart skips the
 * whole flow when Firebase already has a current user. Otherwise a tap on the sign-in button
 * launches Google's account picker. onActivityResult keeps the account's photo URL and exchanges
 * its ID token for a Firebase credential; SignInListener reports that outcome back through
 * handleSignIn.
 */
package za.co.zalvito.callforhelpkt.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import java.util.Objects;

import za.co.zalvito.callforhelpkt.R;

public class GoogleAuthActivity extends AppCompatActivity implements View.OnClickListener {
	String TAG = "G_AUTH";
	FirebaseAuth firebaseAuth;
	private GoogleSignInClient signInClient;
	/**
	 * An empty string means no photo; startMainActivity then leaves out the uri extra.
	 */
	String photoUri = "";

	private void startSignIn() {
		Intent signInIntent = signInClient.getSignInIntent();
		// 12345 is matched in onActivityResult to pick out this request's result.
		startActivityForResult(signInIntent, 12345);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 12345) {
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			try {
				// getResult throws ApiException when sign-in fails or is cancelled; the exception
				// is logged and the user stays on this screen.
				GoogleSignInAccount account = task.getResult(ApiException.class);
				Uri photoUrl = Objects.requireNonNull(account).getPhotoUrl();
				if (photoUrl != null) {
					photoUri = photoUrl.toString();
				}
				firebaseAuthWithGoogle(Objects.requireNonNull(account));
			} catch (ApiException e) {
				Log.w(TAG, "Google sign in failed", e);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sign_in_button) {
			startSignIn();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_google_auth);

		photoUri = "";
		GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
		// The ID token is requested because firebaseAuthWithGoogle needs it to build the Firebase
		// credential.
		gsoBuilder.requestIdToken(getString(R.string.default_web_client_id));
		gsoBuilder.requestEmail();
		GoogleSignInOptions gso = gsoBuilder.build();

		signInClient = GoogleSignIn.getClient(this, gso);

		SignInButton gsignInButton = findViewById(R.id.sign_in_button);
		gsignInButton.setOnClickListener(this);

		firebaseAuth = FirebaseAuth.getInstance();
	}

	@Override
	protected void onStart() {
		super.onStart();

		FirebaseUser currentUser = firebaseAuth.getCurrentUser();
		// With no current user this does nothing, and the sign-in screen stays.
		startMainActivity(currentUser);
	}

	// Lets the sign-in listener reach the private startMainActivity
	static void handleSignIn(GoogleAuthActivity activity, FirebaseUser user) {
		activity.startMainActivity(user);
	}

	private void startMainActivity(FirebaseUser user) {
		if (user != null) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("display_name", user.getDisplayName());
			intent.putExtra("email", user.getEmail());
			intent.putExtra("uid", user.getUid());
			if (!Objects.equals(photoUri, ""))
				intent.putExtra("uri", photoUri);
			startActivity(intent);
			// finish removes this screen, so Back does not return to sign-in.
			finish();
		}
	}

	private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
		Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());

		// The null second argument is the access token; only the ID token is passed.
		AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
		firebaseAuth.signInWithCredential(credential)
			.addOnCompleteListener(this, new SignInListener(this));
	}
}
