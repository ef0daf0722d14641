/*
 * Receives the outcome of the Firebase sign-in started by GoogleAuthActivity and routes it back to
 * that activity through handleSignIn.
 */
package za.co.zalvito.callforhelpkt.activities;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;

class SignInListener implements OnCompleteListener<AuthResult> {
	final GoogleAuthActivity activity;

	SignInListener(GoogleAuthActivity activity) {this.activity = activity;}

	@Override
	public void onComplete(Task<AuthResult> task) {
		if (task.isSuccessful()) {
			// Sign in success, update UI with the signed-in user's information
			Log.d(activity.TAG, "signInWithCredential:success");
			// On success the user is read from the activity's FirebaseAuth, not from the task
			// result.
			FirebaseUser user = activity.firebaseAuth.getCurrentUser();
			GoogleAuthActivity.handleSignIn(activity, user);
		} else {
			Log.w(activity.TAG, "signInWithCredential:failure", task.getException());
			// Passing null makes startMainActivity do nothing, so after a failed sign-in the
			// warning is logged and the user stays on the sign-in screen.
			GoogleAuthActivity.handleSignIn(activity, null);
		}
	}
}
