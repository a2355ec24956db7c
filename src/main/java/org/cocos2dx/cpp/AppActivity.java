/*
 * Bridges the game's calls to Play Games, AdMob and Play Billing objects and keeps the results in
 * fields that callers poll. Ad and purchase listeners only set flags or status codes, which the
 * is/has/get methods then return. initGAdInter and initGAdReward create the ads, and each ad loads
 * again after it closes.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixrovik.skyswalker.R;

import stubs.AdMobAd;
import stubs.PlayBilling;
import stubs.PlayGames;

// The game's activity: MyClass's handler calls these members on the UI thread.
public class AppActivity extends Activity {
	/**
	 * Each of these five achievements gets the same score as steps in unlockAchivements.
	 */
	private static final int[] ACHIVEMENT_IDS={R.string.s2, R.string.s3, R.string.s4, R.string.s5, R.string.s6};
	
	private PlayGames m_games;
	private PlayBilling m_billing;
	
	private AdMobAd m_gAdInter;
	private AdMobAd m_gAdReward;
	/**
	 * The showing flags are set by callers and cleared only by the ad's onClosed listener.
	 */
	private boolean m_bGAPageShowing;
	private boolean m_bRewardShowing;
	private boolean m_bCompleteWatch;
	
	/**
	 * 0 while a purchase is pending, 1 when the listener reports paid, 2 when unpaid.
	 */
	private int m_buyStatus;
	/**
	 * Starts non-null, so getRestoreString never returns null before restore has run.
	 */
	private String m_restoreString="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_games=new PlayGames();
		m_billing=new PlayBilling();
		new MyClass(this);
	}
	
	public void showInStore() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+getPackageName())));
	}
	
	public void SubmitScore(long score) {
		m_games.submitScore(getString(R.string.s1), score);
	}
	
	public void ShowLeaderBoard() {
		startActivity(m_games.getLeaderboardIntent(getString(R.string.s1)));
	}
	
	public void unlockAchivements(long score) {
		// PlayGames keeps the higher of old and new steps, so a lower score never lowers an
		// achievement.
		for(int id : ACHIVEMENT_IDS)
			m_games.setSteps(getString(id), score);
	}
	
	public void showAchivements() {
		startActivity(m_games.getAchievementsIntent());
	}
	
	public void initGAdInter() {
		m_gAdInter=new AdMobAd(false, new AdMobAd.Listener() {
			@Override
			public void onClosed() {
				setGADPageShowing(false);
				// Loading again on close makes isGAdPageLoaded true for the next show.
				m_gAdInter.load();
			}
		});
		m_gAdInter.load();
	}
	
	public boolean isGAdPageLoaded() {
		// The null check makes calls before initGAdInter report not loaded instead of failing.
		return m_gAdInter!=null && m_gAdInter.isLoaded();
	}
	
	public void setGADPageShowing(boolean showing) {
		m_bGAPageShowing=showing;
	}
	
	public boolean isGAPageShowing() {
		return m_bGAPageShowing;
	}
	
	public void showGADPage() {
		m_gAdInter.show();
	}
	
	public void initGAdReward() {
		m_gAdReward=new AdMobAd(true, new AdMobAd.Listener() {
			@Override
			public void onRewarded() {
				m_bCompleteWatch=true;
			}
			@Override
			public void onClosed() {
				setRewardShowing(false);
				m_gAdReward.load();
			}
		});
		m_gAdReward.load();
	}
	
	public boolean isRewardReady() {
		return m_gAdReward!=null && m_gAdReward.isLoaded();
	}
	
	public void setRewardShowing(boolean showing) {
		m_bRewardShowing=showing;
	}
	
	public boolean isRewardShowing() {
		return m_bRewardShowing;
	}
	
	public boolean hasCompleteWatch() {
		return m_bCompleteWatch;
	}
	
	public void showReward() {
		// Cleared before show so a reward from an earlier ad does not count for this one;
		// onRewarded sets it again during show.
		m_bCompleteWatch=false;
		m_gAdReward.show();
	}
	
	public void buy(String id) {
		// Reset before purchase, because the listener can run inside purchase and set 1 or 2; a
		// reset after the call would overwrite that result.
		m_buyStatus=0;
		m_billing.purchase(id, new PlayBilling.Listener() {
			@Override
			public void onPurchaseFinished(String productId, boolean paid) {
				m_buyStatus=paid ? 1 : 2;
			}
		});
	}
	
	public int getBuyStatus() {
		return m_buyStatus;
	}
	
	public void restore() {
		// Owned ids join in order, for example coins and noads give "coins,noads"; no owned
		// products give an empty string.
		m_restoreString=TextUtils.join(",", m_billing.getOwnedProducts());
	}
	
	public String getRestoreString() {
		return m_restoreString;
	}
}
