/*
 * Shows an incoming alert's sender details and, for alerts with a positive level, sounds a looping
 * siren at maximum volume. Intent extras are read once in onCreate. Each onResume takes a fresh
 * three-minute wake lock and fills the views. After a short delay, and a keyguard dismiss request
 * on newer devices, it raises every stream to its maximum and starts the siren. Original stream
 * volumes are kept in static fields so that onStop, onDestroy and the mute button can put them
 * back; setVolumesToMax must run before restoreVolumes has anything to restore.
 */
package za.co.zalvito.callforhelpkt.activities;

import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Objects;

import za.co.zalvito.callforhelpkt.R;

public class AlertActivity extends AppCompatActivity {
	/**
	 * Holds the volume each stream had before the alert raised it, with -1 meaning nothing is
	 * saved. The fields are static, so saved levels outlive one instance and restoreVolumes can
	 * undo a raise made by an earlier one.
	 */
	static int savedMusicVolume = -1;
	static int savedRingVolume = -1;
	static int savedSystemVolume = -1;
	static int savedAlarmVolume = -1;
	static int savedNotificationVolume = -1;
	String fromName, fromSurname, fromEmail, fromUid, fromLocation, time, direction;
	Boolean fromDb;
	int alertLevel;
	MediaPlayer mediaPlayer;
	/**
	 * Set on the first playSiren call for this instance and cleared only in onCreate, so on a
	 * later resume the volumes are raised and then at once restored without replaying the siren.
	 */
	boolean sirenPlaying;
	String alertLevelText;
	PowerManager.WakeLock wakeLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		sirenPlaying = false;

		Intent intent = getIntent();
		try {
			alertLevelText = intent.getStringExtra("alert_level");
			fromName = intent.getStringExtra("from_name");
			fromSurname = intent.getStringExtra("from_surname");
			fromEmail = intent.getStringExtra("from_email");
			fromUid = intent.getStringExtra("from_uid");
			fromLocation = intent.getStringExtra("from_location");
			// A missing or non-numeric alert_level throws here, and the catch skips the reads
			// below, leaving time, direction and fromDb unset.
			alertLevel = Integer.parseInt(alertLevelText);
			time = intent.getStringExtra("time");
			direction = intent.getStringExtra("direction");
			// Defaults to false when the extra is absent.
			fromDb = intent.getBooleanExtra("from_db", false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		restoreVolumes();

		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		releaseWakeLock();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new lock is created on each resume. onStop has already released and nulled the
		// previous one, unless only onPause ran: then it is released here.
		releaseWakeLock();
		createWakeLock();
		acquireWakeLock();
		populateFields();

		// Only positive alert levels sound the siren; the work runs 300 ms after resume, on the
		// main thread's Handler.
		if (alertLevel > 0) {
			new Handler().postDelayed(() -> {
					KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
					// requestDismissKeyguard needs API 26 (Build.VERSION_CODES.O); older devices
					// go straight to raising volume and playing.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						if (keyguardManager.isDeviceLocked() || keyguardManager.isKeyguardLocked()) {
							keyguardManager.requestDismissKeyguard(this, new DismissCallback());

							// alertLevel is checked again 100 ms after the dismiss request, before
							// volumes are raised.
							new Handler().postDelayed(() -> {
									if (alertLevel > 0) {
										setVolumesToMax();
										playSiren();
									}
								},
								100);
						} else {
							setVolumesToMax();
							playSiren();
						}
					} else {
						setVolumesToMax();
						playSiren();
					}
				},
				300);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Window window = getWindow();
		// Passing the same value as both flags and mask turns on exactly those window flag bits
		// and leaves all others as they were.
		window.setFlags(6816768,
			6816768);
	}

	@Override
	protected void onStop() {
		// Undoes the volume raise and frees the siren and wake lock. onDestroy repeats this, and
		// the second pass does nothing because each step first checks for -1 or null.
		restoreVolumes();

		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		releaseWakeLock();
		super.onStop();
	}

	void saveVolumes() {
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		// Only an unsaved stream (-1) is read, so a repeat call while the alert is loud keeps the
		// pre-alert level instead of saving the maximum.
		if (savedMusicVolume == -1) {
			try {
				savedMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (savedRingVolume == -1) {
			try {
				savedRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (savedSystemVolume == -1) {
			try {
				savedSystemVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (savedAlarmVolume == -1) {
			try {
				savedAlarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (savedNotificationVolume == -1) {
			try {
				savedNotificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	void populateFields() {
		// Each view and value is null-checked, so a layout lacking a field or an absent extra
		// leaves that view untouched.
		TextView nameEdit = findViewById(R.id.name_edit);
		if (nameEdit != null && fromName != null) {
			nameEdit.setText(fromName);
		}

		TextView surnameEdit = findViewById(R.id.surname_edit);
		if (surnameEdit != null && fromSurname != null) {
			surnameEdit.setText(fromSurname);
		}

		TextView emailEdit = findViewById(R.id.email_edit);
		if (emailEdit != null && fromEmail != null) {
			emailEdit.setText(fromEmail);
		}

		TextView timeEdit = findViewById(R.id.time_edit);
		if (timeEdit != null && time != null) {
			try {
				// The time extra is URL-decoded before display: for example "12%3A30" becomes
				// "12:30", and a plus sign becomes a space.
				timeEdit.setText(URLDecoder.decode(time, "utf8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		Button locationButton = findViewById(R.id.location_button);
		// A null, empty or "unknown" location hides both map buttons.
		if (fromLocation == null || fromLocation.isEmpty() || Objects.equals(fromLocation, "unknown")) {
			if (locationButton != null) {
				locationButton.setEnabled(false);
				locationButton.setVisibility(View.GONE);
			}
		} else {
			if (locationButton != null) {
				locationButton.setOnClickListener(view -> {
					String from;
					// direction "0" labels the pin with the sender's name, for example Ann's; any
					// other value labels it My.
					if (Objects.equals(direction, "0"))
						from = fromName + "'s";
					else
						from = "My";
					// Pipes in the location become commas, so "-26.1|28.0" turns into "-26.1,28.0"
					// for the geo query, and the label follows in parentheses.
					Uri gmmIntentUri = Uri.parse("geo:0,0?q="+fromLocation.replace("|", ",")+"("+from+" "+getString(R.string.last_location)+")");
					Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
					mapIntent.setPackage("com.google.android.apps.maps");
					// The intent is bound to the Google Maps package; if that app is absent,
					// resolveActivity returns null and the tap does nothing.
					if (mapIntent.resolveActivity(getPackageManager()) != null) {
						startActivity(mapIntent);
					}
				});
			}
		}

		Button navigateButton = findViewById(R.id.navigate_button);
		if (fromLocation == null || fromLocation.isEmpty() || Objects.equals(fromLocation, "unknown")) {
			if (navigateButton != null) {
				navigateButton.setEnabled(false);
				navigateButton.setVisibility(View.GONE);
			}
		} else {
			if (navigateButton != null) {
				navigateButton.setOnClickListener(view -> {
					Uri gmmIntentUri = Uri.parse("google.navigation:q="+fromLocation.replace("|", ","));
					Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
					mapIntent.setPackage("com.google.android.apps.maps");
					if (mapIntent.resolveActivity(getPackageManager()) != null) {
						startActivity(mapIntent);
					}
				});
			}
		}

		final Button muteButton = findViewById(R.id.mute_button);
		if (muteButton != null) {
			if (alertLevel > 0) {
				muteButton.setVisibility(View.VISIBLE);
				// If no player exists, stop throws a NullPointerException, which is caught; the
				// volume restore still runs afterwards.
				muteButton.setOnClickListener(view -> {
					try {
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = null;
					} catch (Exception ex) {
						ex.printStackTrace();
						if (mediaPlayer != null) {
							mediaPlayer.release();
							mediaPlayer = null;
						}
					}
					restoreVolumes();
				});
			} else {
				muteButton.setVisibility(View.GONE);
			}
		}
	}

	void createWakeLock() {
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(
			PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.PARTIAL_WAKE_LOCK,
			"AlertActivity:WakeLockTag");
	}

	void releaseWakeLock() {
		// The field is nulled only after a successful release, so a failed release keeps the
		// reference and the next onResume tries again.
		if (wakeLock != null) {
			try {
				wakeLock.release();
				wakeLock = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	void playSiren() {
		// No siren plays when the alert came from the database or when direction is "1".
		if (fromDb) {
			return;
		}

		if (Objects.equals(direction, "1")) {
			return;
		}

		// setVolumesToMax has just raised the volumes, so a repeat call on this instance restores
		// them instead of playing again.
		if (sirenPlaying) {
			restoreVolumes();
			return;
		}

		sirenPlaying = true;

		// Discards any previous player; when none exists, stop throws and the catch leaves
		// mediaPlayer null.
		try {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		} catch (Exception ex) {
			ex.printStackTrace();
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}

		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.reset();
			mediaPlayer.setLooping(true);
			// Plays the bundled asset from its offset and length inside the package; the
			// descriptor may be closed once setDataSource returns.
			AssetFileDescriptor afd = getAssets().openFd("air_raid_siren.mp3");
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			// prepare is synchronous, so any setup failure lands in the catch and leaves the
			// activity silent.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	void restoreVolumes() {
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		// Each stream is restored in its own try, so one failing stream does not stop the rest;
		// flag 0 changes the volume without showing UI or playing a sound.
		try {
			if (savedMusicVolume != -1)
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedMusicVolume, 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			if (savedRingVolume != -1)
				audioManager.setStreamVolume(AudioManager.STREAM_RING, savedRingVolume, 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			if (savedSystemVolume != -1)
				audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, savedSystemVolume, 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			if (savedAlarmVolume != -1)
				audioManager.setStreamVolume(AudioManager.STREAM_ALARM, savedAlarmVolume, 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			if (savedNotificationVolume != -1)
				audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, savedNotificationVolume, 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Clearing the saved levels lets the next saveVolumes record fresh ones.
		savedMusicVolume = -1;
		savedRingVolume = -1;
		savedSystemVolume = -1;
		savedAlarmVolume = -1;
		savedNotificationVolume = -1;
	}

	void setVolumesToMax() {
		// Saves the current levels first so restoreVolumes can return to them.
		saveVolumes();

		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		try {
			// Each stream is set to its own getStreamMaxVolume value, since the maxima differ per
			// stream.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			audioManager.setStreamVolume(AudioManager.STREAM_RING, audioManager.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM), 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	void acquireWakeLock() {
		if (wakeLock != null) {
			try {
				// 1000*60*3 = 180000 ms, so the lock times out after three minutes even if it is
				// never released.
				wakeLock.acquire(1000*60*3);
			} catch (Exception ex) {
				ex.printStackTrace();
				// A failed acquire drops the reference, so release is never tried on a lock that
				// was not held.
				wakeLock = null;
			}
		}
	}

	// No-op callback for the keyguard dismiss request
	class DismissCallback extends KeyguardManager.KeyguardDismissCallback {
		@Override
		public void onDismissError() {}
		@Override
		public void onDismissSucceeded() {}
		@Override
		public void onDismissCancelled() {}
	}
}
