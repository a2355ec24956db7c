/*
 * Launches AppActivity through the app's launcher intent and calls MyClass's static entry points
 * as the native side would. Those calls take effect only after runUiThread drains the main looper.
 * Results are then checked through the activities that were started or through MyClass's getters.
 * PlayBilling's static pay setting is shared by every test, so the test that changes it restores
 * it in a finally block.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.ixrovik.skyswalker.R;

import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.PlayBilling;
import stubs.PlayGames;

// Plays the native caller: drives MyClass's static entry points, then runs the UI thread's queue.
@RunWith(RobolectricTestRunner.class)
public class MyClassTest {
	private Intent launch;
	private AppActivity activity;

	@Before
	public void start() {
		// Resets MyClass's static field before a new activity is built, so nothing carries over
		// from an earlier test.
		MyClass.m_obj=null;
		Application app=RuntimeEnvironment.getApplication();
		launch=app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() runs the activity through onCreate, which creates the service objects and the
		// MyClass instance.
		activity=Robolectric.buildActivity(AppActivity.class, launch).setup().get();
	}

	private static void runUiThread() {
		// Until the looper idles, queued calls have not run; the share test sees isShareing true
		// before this call and false after it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent nextStarted() {
		// getNextStartedActivity removes what it returns, so a later null shows that no further
		// activity was started.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void launcherStartsAppActivityWhichServesTheEntryPoints() {
		assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
		assertFalse(MyClass.isShareing());
		assertFalse(MyClass.isGADInterReady());
	}

	@Test
	public void shareSendsTextAndScreenshotThroughChooserAndDropsASecondPendingShare() throws Exception {
		// Writes a single byte with value 1 to the private screenshot.png; later the test reads it
		// back through the content URI.
		try(FileOutputStream out=activity.openFileOutput("screenshot.png", 0)) {
			out.write(1);
		}
		MyClass.share("my score", "out.png");
		// This share comes while the first is still pending and is dropped, so only "my score"
		// reaches the chooser.
		MyClass.share("second", "out.png");
		assertTrue(MyClass.isShareing());
		runUiThread();
		assertFalse(MyClass.isShareing());
		Intent chooser=nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send=chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("my score", send.getStringExtra(Intent.EXTRA_TEXT));
		// A receiving app reads the screenshot through a granted content URI, not a private file path.
		Uri stream=send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", stream.getScheme());
		assertTrue((send.getFlags()&Intent.FLAG_GRANT_READ_URI_PERMISSION)!=0);
		try(InputStream in=activity.getContentResolver().openInputStream(stream)) {
			assertEquals(1, in.read());
		}
		assertNull(nextStarted());
	}

	@Test
	public void shareWithoutScreenshotStartsNothingAndClearsTheFlag() {
		// No screenshot.png exists here, so the share ends without starting any activity.
		MyClass.share("my score", "out.png");
		runUiThread();
		assertFalse(MyClass.isShareing());
		assertNull(nextStarted());
	}

	@Test
	public void showInStoreOpensThePackagesStorePage() {
		MyClass.showInStore();
		runUiThread();
		Intent view=nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://details?id=com.ixrovik.skyswalker", view.getDataString());
	}

	@Test
	public void submitScoreReachesTheLeaderboardAndDropsASecondPendingScore() {
		MyClass.submitScore(120);
		// PlayGames keeps the maximum, so 500 would show if it arrived; reading 120 proves the
		// second pending score was dropped.
		MyClass.submitScore(500);
		runUiThread();
		MyClass.showLeaderBoard();
		runUiThread();
		// -1 is the default, returned only when no score was recorded.
		assertEquals(120, nextStarted().getLongExtra(PlayGames.EXTRA_SCORE, -1));
	}

	@Test
	public void showLeaderBoardStartsTheScreenOfTheS1Leaderboard() {
		MyClass.showLeaderBoard();
		runUiThread();
		Intent board=nextStarted();
		assertEquals(PlayGames.ACTION_LEADERBOARD, board.getAction());
		assertEquals(activity.getString(R.string.s1), board.getStringExtra(PlayGames.EXTRA_ID));
	}

	@Test
	public void unlockAchivementsSetsTheScoreAsStepsOfAllFive() {
		MyClass.unlockAchivements(40);
		runUiThread();
		MyClass.showAchivements();
		runUiThread();
		Bundle steps=nextStarted().getBundleExtra(PlayGames.EXTRA_STEPS);
		// One entry for each of the five achievement ids, each holding the 40 that was passed.
		assertEquals(5, steps.size());
		for(int id : new int[] {R.string.s2, R.string.s3, R.string.s4, R.string.s5, R.string.s6})
			assertEquals(40, steps.getLong(activity.getString(id)));
	}

	@Test
	public void showAchivementsStartsTheAchievementsScreen() {
		MyClass.showAchivements();
		runUiThread();
		assertEquals(PlayGames.ACTION_ACHIEVEMENTS, nextStarted().getAction());
	}

	@Test
	public void interstitialShowsOnlyOnceLoadedThenClosesAndLoadsTheNext() {
		// Before initGAdInter, showing returns false and sets no showing flag.
		assertFalse(MyClass.showGADPage());
		assertFalse(MyClass.isGAPageShowing());
		MyClass.initGAdInter();
		runUiThread();
		assertTrue(MyClass.isGADInterReady());
		assertTrue(MyClass.showGADPage());
		assertTrue(MyClass.isGAPageShowing());
		// A second show while the first is still showing returns false.
		assertFalse(MyClass.showGADPage());
		// Running the queue shows the ad; its close listener clears the flag and loads again, so
		// the ad is ready once more.
		runUiThread();
		assertFalse(MyClass.isGAPageShowing());
		assertTrue(MyClass.isGADInterReady());
	}

	@Test
	public void rewardedAdRewardsTheWatchThenClosesAndLoadsTheNext() {
		assertFalse(MyClass.showReward());
		MyClass.initGAdReward();
		runUiThread();
		assertTrue(MyClass.isRewardReady());
		assertFalse(MyClass.hasCompleteWatch());
		assertTrue(MyClass.showReward());
		assertTrue(MyClass.isRewardShowing());
		runUiThread();
		// The watch counts only after the queue runs, because onRewarded fires while the ad is
		// being shown.
		assertTrue(MyClass.hasCompleteWatch());
		assertFalse(MyClass.isRewardShowing());
		assertTrue(MyClass.isRewardReady());
	}

	@Test
	public void buyIsUnpaidAsItComesAndNothingIsRestored() {
		MyClass.buy("coins");
		runUiThread();
		// 2 is AppActivity's unpaid code, which PlayBilling reports by default.
		assertEquals(2, MyClass.getIAPStatus());
		MyClass.restore();
		runUiThread();
		assertEquals("", MyClass.getRestoreString());
	}

	@Test
	public void paidBuysAreRestoredAndASecondPendingBuyIsDropped() {
		// The flag is static and shared, so the finally block puts back the unpaid default for
		// other tests.
		PlayBilling.setPaysForTests(true);
		try {
			MyClass.buy("coins");
			// "gems" is dropped while "coins" is pending, so it is never bought or restored.
			MyClass.buy("gems");
			runUiThread();
			assertEquals(1, MyClass.getIAPStatus());
			MyClass.buy("noads");
			runUiThread();
			MyClass.restore();
			runUiThread();
			// The owned set keeps purchase order, so coins comes before noads.
			assertEquals("coins,noads", MyClass.getRestoreString());
		} finally {
			PlayBilling.setPaysForTests(false);
		}
	}
}
