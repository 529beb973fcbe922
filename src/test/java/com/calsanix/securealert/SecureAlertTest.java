/*
 * Drives the alarm app under Robolectric with a scripted microphone, accelerometer events and
 * shadowed media players, SMS manager and vibrator, and checks what the main, settings and breach
 * screens do. Each test stores settings in the preferences the app reads and launches the main
 * screen through the launcher intent. It then polls with waitFor, because sampling and alerts run
 * on other threads. setUp resets the shared static state and starts a daemon that completes every
 * started sound. stopSampling keeps clearing runner on each launched main screen until all
 * microphone threads have ended.
 */
package com.calsanix.securealert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SecureAlertTest.Microphone.class)
public class SecureAlertTest {

	/** The microphone: every read gives the peak the test sets; a busy one fails to prepare and start. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		/**
		 * Volatile because the app's sampling thread reads these fields while the test thread sets
		 * them.
		 */
		static volatile int peak;
		static volatile boolean busy;
		/**
		 * Holds each thread that called prepare, so tests can wait for sampling to start and,
		 * through isAlive, to end.
		 */
		static final Set<Thread> samplers = ConcurrentHashMap.newKeySet();

		@Implementation
		protected void prepare() {
			// Recorded before the busy check, so a thread whose prepare fails still counts as a
			// sampler.
			samplers.add(Thread.currentThread());
			if (busy)
				throw new IllegalStateException("microphone busy");
		}

		@Implementation
		protected void start() {
			if (busy)
				throw new IllegalStateException("not prepared");
		}

		@Implementation
		protected int getMaxAmplitude() {
			// The tests pair peaks with levels as getAmpProgress(peak / 2700.0) does: 10000 gives
			// level 10 and 32767 gives 15.
			return peak;
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The create listener adds to this list while the ender thread reads it, so access is
	 * synchronized.
	 */
	private final List<ShadowMediaPlayer> sounds = Collections.synchronizedList(new ArrayList<ShadowMediaPlayer>());
	private final List<SecureAlertActivity> launched = new ArrayList<SecureAlertActivity>();
	private volatile boolean ending = true;

	@Before
	public void setUp() {
		// Static fields outlive a test, so the scripted microphone and the SMS record are reset
		// before each one.
		Microphone.peak = 0;
		Microphone.busy = false;
		Microphone.samplers.clear();
		sms().clearLastSentTextMessageParams();
		// Registers an accelerometer so the app finds one to listen to; shake sends its events to
		// whatever listeners are registered.
		shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// Each source reports a 300 ms length and no preparation delay, so shadowed players can
		// load any resource.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		// Records each player's shadow in creation order, which played() reads back as the list of
		// source resource ids.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
		// Every sound that starts ends at once, on whatever thread is waiting for it.
		Thread ender = new Thread(() -> {
			while (ending) {
				// Iterating a synchronizedList needs the list's own lock, or a player added
				// mid-loop would break the iteration.
				synchronized (sounds) {
					for (ShadowMediaPlayer sound : sounds)
						if (sound.getState() == ShadowMediaPlayer.State.STARTED)
							sound.invokeCompletionListener();
				}
				sleep(20);
			}
		});
		ender.setDaemon(true);
		ender.start();
	}

	@After
	public void stopSampling() {
		Microphone.peak = 0;
		// Waits at most 200 x 50 ms = 10 s for every microphone thread to end before the next test
		// runs.
		for (int i = 0; i < 200 && Microphone.samplers.stream().anyMatch(Thread::isAlive); i++) {
			// A prank that ends sets runner back to true, so it is cleared until the loop leaves.
			for (SecureAlertActivity activity : launched)
				activity.runner = false;
			sleep(50);
		}
		ending = false;
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	private static void waitFor(BooleanSupplier condition) {
		// Polls every 20 ms for up to 500 rounds, about 10 s; a condition still false then fails
		// the test.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
			sleep(20);
		assertTrue(condition.getAsBoolean());
	}

	/** Opens the activity that an intent names, as the system does. */
	private Activity open(Intent intent) throws Exception {
		// Builds the activity class named by the intent's component and runs it through create,
		// start and resume, as setup does.
		Activity activity = Robolectric
				.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
		if (activity instanceof SecureAlertActivity)
			launched.add((SecureAlertActivity) activity);
		return activity;
	}

	private SecureAlertActivity launch() throws Exception {
		return (SecureAlertActivity) open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
	}

	private SharedPreferences prefs() {
		// The preferences file the app keeps its settings in, opened in MODE_PRIVATE.
		return context.getSharedPreferences("soloPrefs", Context.MODE_PRIVATE);
	}

	private void save(String prank, String alert, String sensitivity, String phone, String sms, String vibrate) {
		// Every setting is stored as a string; commit writes synchronously, so the values are in
		// place before launch.
		prefs().edit().putString("pranksoundtouse", prank).putString("alertsoundtouse", alert)
				.putString("sensitivitylevel", sensitivity).putString("phonenumbertouse", phone)
				.putString("smsnumbertouse", sms).putString("vibratechkboxuse", vibrate).commit();
	}

	private List<Integer> played() {
		List<Integer> ids = new ArrayList<Integer>();
		synchronized (sounds) {
			for (ShadowMediaPlayer sound : sounds)
				ids.add(sound.getSourceResId());
		}
		return ids;
	}

	/** A still phone, then one moved hard: over 150% of the first reading. */
	private void shake(Activity activity) {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// The second reading is 20 / 9.8 ≈ 2.04 times the first, past the ratio the comment above
		// names.
		for (float z : new float[] { 9.8f, 20f })
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 0f, 0f, z }).build());
	}

	private ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	private static List<String> items(Spinner spinner) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < spinner.getCount(); i++)
			items.add((String) spinner.getItemAtPosition(i));
		return items;
	}

	private long[] vibration() {
		// The shadowed vibrator's last pattern; the tests take null to mean the app never
		// vibrated.
		return shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
	}

	@Test
	public void firstRunWritesTheDefaultsAndRunsWithThem() throws Exception {
		// From platform 24 on, world-readable settings throw.
		context.getApplicationInfo().targetSdkVersion = 24;
		// 10000 / 2700 ≈ 3.70, which getAmpProgress maps to level 10.
		Microphone.peak = 10000;
		SecureAlertActivity activity = launch();

		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals(15, ((ProgressBar) activity.findViewById(R.id.progressBar1)).getMax());
		assertNotNull(activity.findViewById(R.id.editText1));
		assertNotNull(activity.findViewById(R.id.adView));
		assertNotNull(activity.findViewById(R.id.configB));
		assertEquals("wolf", prefs().getString("pranksoundtouse", null));
		assertEquals("NoSecurity", prefs().getString("alertsoundtouse", null));
		assertEquals("6", prefs().getString("sensitivitylevel", null));
		assertEquals("", prefs().getString("phonenumbertouse", null));
		assertEquals("", prefs().getString("smsnumbertouse", null));
		assertEquals("false", prefs().getString("vibratechkboxuse", null));

		// Level 10 is above the default sensitivity 6: the default prank plays, without vibrating.
		waitFor(() -> !sounds.isEmpty());
		assertEquals(R.raw.wolf, (int) played().get(0));
		assertNull(vibration());

		// With NoSecurity a big movement texts, calls and opens nothing.
		assertFalse(shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
		shake(activity);
		assertNull(sms().getLastSentTextMessageParams());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(played().contains(R.raw.policesiren));
	}

	@Test
	public void loudNoiseVibratesPlaysTheChosenPrankAndFillsTheMeter() throws Exception {
		save("cow", "NoSecurity", "6", "", "", "true");
		// 32767 is the largest 16-bit amplitude: 32767 / 2700 ≈ 12.1, which maps to the top level
		// 15.
		Microphone.peak = 32767;
		SecureAlertActivity activity = launch();
		ProgressBar meter = (ProgressBar) activity.findViewById(R.id.progressBar1);

		waitFor(() -> meter.getProgress() == 15);
		assertEquals(R.raw.cow, (int) played().get(0));
		assertNotNull(vibration());
	}

	@Test
	public void quietNoiseBelowTheSensitivityPlaysNothing() throws Exception {
		// Sensitivity 10 with a peak that maps to level 10, so a level equal to the sensitivity
		// plays no prank.
		save("cow", "NoSecurity", "10", "", "", "true");
		Microphone.peak = 10000;
		SecureAlertActivity activity = launch();
		ProgressBar meter = (ProgressBar) activity.findViewById(R.id.progressBar1);

		waitFor(() -> meter.getProgress() == 10);
		assertTrue(sounds.isEmpty());
		assertNull(vibration());
	}

	@Test
	public void movementTextsCallsSoundsTheAlertAndOpensTheBreachScreen() throws Exception {
		// Alert cop, two numbers over five characters, vibration on; the peak stays 0, level 0,
		// below sensitivity 6, so no prank plays.
		save("wolf", "cop", "6", "5551234567", "5557654321", "true");
		SecureAlertActivity activity = launch();
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);

		long start = System.nanoTime();
		shake(activity);
		// The siren and the wait before the breach screen keep off the main thread.
		assertTrue(System.nanoTime() - start < 1_000_000_000L);

		assertNotNull(vibration());
		// The text goes to the SMS number, not the phone number, and its body is the fixed string
		// SecureAlert.
		assertEquals("5557654321", sms().getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("SecureAlert", sms().getLastSentTextMessageParams().getText());
		// The call intent carries only an action and data, so an intent with a component marks the
		// breach screen.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity().getComponent() != null);
		// Only the siren: cop maps to R.raw.policesiren, as the fallback test also shows.
		assertEquals(List.of(R.raw.policesiren), played());
		// Once breached, the app has unregistered its sensor listener.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		// The most recent start comes first: the breach screen, after the call.
		assertEquals(SecureBreach.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5551234567", call.getDataString());
	}

	@Test
	public void numbersOfFiveCharactersOrFewerAreNeitherTextedNorCalled() throws Exception {
		// Phone 12345 has five characters and the SMS number is empty; vibrate is off.
		save("wolf", "dog", "6", "12345", "", "false");
		SecureAlertActivity activity = launch();

		shake(activity);

		assertNull(sms().getLastSentTextMessageParams());
		assertNull(vibration());
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(List.of(R.raw.dog), played());
		assertEquals(SecureBreach.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void breachScreenWarnsAndGoesBackToTheMainScreen() throws Exception {
		Activity breach = open(new Intent(context, SecureBreach.class));
		assertTrue(ShadowToast.showedToast("Security Breach Alert"));

		breach.findViewById(R.id.securebackB).performClick();

		assertEquals(SecureAlertActivity.class.getName(), shadowOf(breach).getNextStartedActivity().getComponent().getClassName());
		assertTrue(breach.isFinishing());
	}

	@Test
	public void configShowsTheSettingsAndSaveMakesTheMainScreenUseThem() throws Exception {
		// The stored values the settings screen must show: prank drum, alert wolf, sensitivity 4,
		// both numbers, vibrate off.
		save("drum", "wolf", "4", "5551234567", "5557654321", "false");
		SecureAlertActivity main = launch();

		main.findViewById(R.id.configB).performClick();
		assertFalse(main.runner);
		// The intent the config button started is the settings screen; open builds it as the
		// system would.
		Activity editor = open(shadowOf(main).getNextStartedActivity());
		Spinner prank = (Spinner) editor.findViewById(R.id.pranksound);
		Spinner alert = (Spinner) editor.findViewById(R.id.alertsound);
		SeekBar sensitivity = (SeekBar) editor.findViewById(R.id.sensitivityB);
		CheckBox vibrate = (CheckBox) editor.findViewById(R.id.vibrateCheckBox);
		EditText phone = (EditText) editor.findViewById(R.id.phonenumber);
		EditText sms = (EditText) editor.findViewById(R.id.smsnumber);
		assertEquals(List.of("lion", "wolf", "noSnore", "rooster", "drum", "dog", "cow", "chimp", "laughter"), items(prank));
		assertEquals(List.of("NoSecurity", "cop", "wolf", "dog"), items(alert));
		assertEquals("drum", prank.getSelectedItem());
		assertEquals("wolf", alert.getSelectedItem());
		// The seek bar runs from 0 to 10 and takes its position from the stored string 4.
		assertEquals(10, sensitivity.getMax());
		assertEquals(4, sensitivity.getProgress());
		assertFalse(vibrate.isChecked());
		assertEquals("5551234567", phone.getText().toString());
		assertEquals("5557654321", sms.getText().toString());

		prank.setSelection(7);
		alert.setSelection(0);
		sensitivity.setProgress(8);
		vibrate.setChecked(true);
		phone.setText("");
		sms.setText("");
		editor.findViewById(R.id.saveB).performClick();

		assertTrue(editor.isFinishing());
		// Spinner choices are saved as their item text, and the seek bar position as a decimal
		// string.
		assertEquals("chimp", prefs().getString("pranksoundtouse", null));
		assertEquals("NoSecurity", prefs().getString("alertsoundtouse", null));
		assertEquals("8", prefs().getString("sensitivitylevel", null));
		assertEquals("true", prefs().getString("vibratechkboxuse", null));
		assertEquals("", prefs().getString("phonenumbertouse", null));
		assertEquals("", prefs().getString("smsnumbertouse", null));
		// Level 15 is above the new sensitivity: the new main screen plays the chimp.
		Microphone.peak = 32767;
		// Save started a new main screen, which reads the new settings when it is created.
		open(shadowOf(editor).getNextStartedActivity());
		waitFor(() -> played().contains(R.raw.chimp));
		// The old prank drum never played: the first main screen sampled peak 0 and was then
		// stopped.
		assertFalse(played().contains(R.raw.drum));
	}

	@Test
	public void backReleasesTheMicrophoneAndCloses() throws Exception {
		SecureAlertActivity activity = launch();
		waitFor(() -> !Microphone.samplers.isEmpty());

		activity.onBackPressed();

		assertTrue(activity.isFinishing());
		waitFor(() -> Microphone.samplers.stream().noneMatch(Thread::isAlive));
	}

	@Test
	public void aBusyMicrophoneEndsSamplingWithoutACrash() throws Exception {
		List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Any exception escaping a background thread lands in crashes instead of the console.
		Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> crashes.add(crash));
		Microphone.busy = true;
		launch();

		// At least one sampler ran and all have ended, so the failure was met and the thread wound
		// down.
		waitFor(() -> !Microphone.samplers.isEmpty() && Microphone.samplers.stream().noneMatch(Thread::isAlive));
		// The earlier handler is restored before asserting, so a failed assert does not leave it
		// replaced.
		Thread.setDefaultUncaughtExceptionHandler(before);
		assertEquals(List.of(), crashes);
	}

	@Test
	public void eachLoadOfTheDatabaseAddsTheSampleContactAndLogsAll() throws Exception {
		SecureAlertActivity activity = launch();

		// Each call inserts the same sample contact and then logs every stored row.
		activity.loadthedb();
		activity.loadthedb();

		// A fresh handler opens the same contactsManager database the activity wrote to.
		List<Contact> contacts = new DatabaseHandler(context).getAllContacts();
		assertEquals(2, contacts.size());
		for (Contact contact : contacts) {
			assertEquals("zz", contact.getID());
			assertEquals("Alex", contact.getName());
			assertEquals("5550000000", contact.getPhoneNumber());
		}
		// 1 row logged by the first load, 2 by the second
		assertEquals(3, ShadowLog.getLogsForTag("Inserting Name: ").size());
	}

	@Test
	public void dialStartsACallAndCloses() throws Exception {
		SecureAlertActivity activity = launch();

		activity.dialnumber("5551234567");

		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5551234567", call.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fileLoggerCreatesTheLogThenAppends() throws Exception {
		File log = new File(Environment.getExternalStorageDirectory(), "snore.log");

		SecureAlertActivity.fileLogger("first");
		SecureAlertActivity.fileLogger("second");

		// The first call creates the file with a Logger header and a blank line; each later
		// message goes on its own line, with no trailing newline.
		assertEquals("Logger \n\nfirst\nsecond", new String(Files.readAllBytes(log.toPath())));
	}

	@Test
	public void ampProgressBands() {
		// Built without Robolectric's controller, since getAmpProgress needs no view or lifecycle.
		SecureAlertActivity activity = new SecureAlertActivity();
		assertEquals(0, activity.getAmpProgress(0.0));
		// Band edges are pinned exactly: 0.02 still gives 0 and 0.03 gives 1.
		assertEquals(0, activity.getAmpProgress(0.02));
		assertEquals(1, activity.getAmpProgress(0.03));
		assertEquals(3, activity.getAmpProgress(0.06));
		assertEquals(5, activity.getAmpProgress(1.0));
		assertEquals(10, activity.getAmpProgress(10000 / 2700.0));
		assertEquals(0, activity.getAmpProgress(3.0));
		assertEquals(14, activity.getAmpProgress(5.9));
		assertEquals(0, activity.getAmpProgress(6.0));
		assertEquals(15, activity.getAmpProgress(6.2));
		assertEquals(15, activity.getAmpProgress(32767 / 2700.0));
	}

	@Test
	public void prankAndAlertSoundChoicesFallBackToDogAndSiren() {
		// Built but not created, so no sampling or sensor code runs and played() holds only the
		// calls below.
		SecureAlertActivity activity = Robolectric.buildActivity(SecureAlertActivity.class).get();
		// nothing is not a listed prank and falls back to the dog sound, the tenth expected id.
		String[] pranks = { "lion", "wolf", "noSnore", "rooster", "drum", "dog", "cow", "chimp", "laughter", "nothing" };
		for (String prank : pranks) {
			activity.pranksoundtouseuserpref = prank;
			activity.playpranksound();
		}
		String[] alerts = { "cop", "wolf", "dog", "NoSecurity" };
		for (String alert : alerts) {
			activity.alertsoundtouseuserpref = alert;
			activity.playalertsound();
		}

		// Each id matches the choice at the same position; noSnore plays R.raw.snore and rooster
		// plays R.raw.roaster.
		assertEquals(List.of(R.raw.lion, R.raw.wolf, R.raw.snore, R.raw.roaster, R.raw.drum, R.raw.dog, R.raw.cow,
				R.raw.chimp, R.raw.laughter, R.raw.dog, R.raw.policesiren, R.raw.wolf, R.raw.dog, R.raw.policesiren),
				played());
	}
}
