/*
 * Bridges calls from native game code to Android services on the activity. Each static request
 * method checks a per-action busy flag, stores any argument in a static field, and posts a message
 * whose what code selects the action in MyHandler. The handler calls the matching AppActivity
 * method and clears the flag, so repeated calls made before the message is handled are dropped
 * rather than queued. The constructor must run before any static method, since all of them go
 * through the single instance in m_obj. Query methods such as isRewardReady read activity state
 * directly without posting.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

// Static entry points for native code; each action is posted to the UI thread handler
// and the matching busy flag is cleared once the activity has handled it.
public class MyClass {
	/**
	 * Single instance set by the constructor; every static method dereferences it, so a call made
	 * before construction throws NullPointerException.
	 */
	static MyClass m_obj;
	
	private AppActivity m_activity;
	private MyHandler m_handler;
	
	/**
	 * Busy flags: each is set when a request is posted and cleared by MyHandler after the activity
	 * call, which blocks duplicate requests in between.
	 */
	private boolean m_bShareing;
	
	private boolean m_bSubmitingScore;
	
	/**
	 * Unlike the other flags, these two are never cleared, so each ad type is initialized at most
	 * once per instance.
	 */
	private boolean m_bInitedGAdInter;
	private boolean m_bInitedGAdReward;
	private boolean m_bShowingLeaderBoard;
	private boolean m_bShowingInStore;
	
	private boolean m_bShowingGAdPage;
	private boolean m_bShowingGAdReward;
	
	private boolean m_bBuying;
	private boolean m_bRestoring;
	
	private boolean m_bShowingAchivements;
	private boolean m_bUnlockingAchivements;
	
	/**
	 * Arguments are kept in static fields rather than in the Message, so the handler reads
	 * whatever value the most recent accepted call stored.
	 */
	private static String m_content;
	private static String m_outFile;
	private static long m_score;
	private static long m_achivements_score;
	/**
	 * Message what codes; each must be distinct because the handler's switch dispatches on them.
	 */
	private static final int Action_Share=0;
	private static final int Action_ShowLeaderBoard=1;
	private static final int Action_SubmitScore=2;
	private static final int Action_InitGAdInter=3;
	private static final int Action_ShowGAdPage=4;

	private static final int Action_Buy=5;
	private static final int Action_Restore=6;
	
	private static final int Action_ShowAchivements=7;
	private static final int Action_UnlockAchivements=8;
	
	private static final int Action_InitGAdReward=9;
	private static final int Action_ShowGAdReward=10;
	private static final int Action_ShowInStore=11;
	
	private static String m_buyId;
	
	/**
	 * Ignored while a share is pending. The handler attaches the fixed file screenshot.png from
	 * the app's files directory.
	 */
	public static void share(String content, String outFile)
	{
		if(!m_obj.m_bShareing) {
			m_obj.m_bShareing=true;
			m_content=content;
			m_outFile=outFile;
			Message m1 = m_obj.m_handler.obtainMessage();
			m1.what=Action_Share;
			m_obj.m_handler.sendMessage(m1);
		}
	}
	public static void showLeaderBoard()
	{
		if(!m_obj.m_bShowingLeaderBoard) {
			Log.d("MyClass", "myclass-m_bShowingLeaderBoard==false");
			m_obj.m_bShowingLeaderBoard=true;
			Message m1 = m_obj.m_handler.obtainMessage();
			m1.what=Action_ShowLeaderBoard;
			m_obj.m_handler.sendMessage(m1);
		}
	}
	public static void showInStore()
	{
		if(!m_obj.m_bShowingInStore) {
			Log.d("MyClass", "myclass-m_bShowingInStore==false");
			m_obj.m_bShowingInStore=true;
			Message m1 = m_obj.m_handler.obtainMessage();
			m1.what=Action_ShowInStore;
			m_obj.m_handler.sendMessage(m1);
		}
	}
	public static void submitScore(long score)
	{
		// The score is logged even when the call is then dropped because a submission is still
		// pending.
		Log.d("MyClass", "submitScore(long score):"+score);
		if(!m_obj.m_bSubmitingScore) {
			m_obj.m_bSubmitingScore=true;
			m_score=score;
			Message m1 = m_obj.m_handler.obtainMessage();
			m1.what=Action_SubmitScore;
			m_obj.m_handler.sendMessage(m1);
		}
	}
	public static boolean isShareing() {
		return m_obj.m_bShareing;
	}
	public static void initGAdInter() {
		if(!m_obj.m_bInitedGAdInter)
		{
			m_obj.m_bInitedGAdInter=true;
			Message m1 = m_obj.m_handler.obtainMessage();
			m1.what=Action_InitGAdInter;
			m_obj.m_handler.sendMessage(m1);
		}
	}
	
	public static void initGAdReward() {
		if(!m_obj.m_bInitedGAdReward)
		{
			m_obj.m_bInitedGAdReward=true;
			Message m1 = m_obj.m_handler.obtainMessage();
			m1.what=Action_InitGAdReward;
			m_obj.m_handler.sendMessage(m1);
		}
	}
	
	/**
	 * Returns true only when no show is pending and the interstitial is loaded. For example, with
	 * a loaded ad and nothing pending, it marks the activity as showing at once, before the
	 * message runs, and returns true; a second call before the message is handled returns false.
	 */
	public static boolean showGADPage() {
		boolean bRet=true;
		if(!m_obj.m_bShowingGAdPage)
		{
			if(m_obj.m_activity.isGAdPageLoaded()){
				m_obj.m_activity.setGADPageShowing(true);
				m_obj.m_bShowingGAdPage=true;
				Message m1 = m_obj.m_handler.obtainMessage();
				m1.what=Action_ShowGAdPage;
				m_obj.m_handler.sendMessage(m1);
			}
			else
				bRet=false;
		}
		else
			bRet=false;
		return bRet;
	}
	
	/**
	 * Same checks as showGADPage, applied to the rewarded ad: returns false if a show is pending
	 * or isRewardReady is false.
	 */
	public static boolean showReward() {
		boolean bRet=true;
		if(!m_obj.m_bShowingGAdReward)
		{
			if(m_obj.m_activity.isRewardReady()){
				m_obj.m_activity.setRewardShowing(true);
				m_obj.m_bShowingGAdReward=true;
				Message m1 = m_obj.m_handler.obtainMessage();
				m1.what=Action_ShowGAdReward;
				m_obj.m_handler.sendMessage(m1);
			}
			else
				bRet=false;
		}
		else
			bRet=false;
		return bRet;
	}
	
	public static boolean isGAPageShowing() {
		return m_obj.m_activity.isGAPageShowing();
	}
	
	public static boolean isRewardShowing() {
		return m_obj.m_activity.isRewardShowing();
	}
	
	public static boolean isRewardReady() {
		return m_obj.m_activity.isRewardReady();
	}
	
	public static boolean isGADInterReady() {
		return m_obj.m_activity.isGAdPageLoaded();
	}
	
	public static boolean hasCompleteWatch() {
		return m_obj.m_activity.hasCompleteWatch();
	}
	
	public static void buy(String id)
	{
		if(!m_obj.m_bBuying) {
			m_obj.m_bBuying=true;
			Message m1 = m_obj.m_handler.obtainMessage();
			// m_buyId is written before sendMessage, so the handler passes this id to the
			// activity.
			m_buyId=id;
			m1.what=Action_Buy;
			m_obj.m_handler.sendMessage(m1);
		}
	}
	
	public static void restore()
	{
		if(!m_obj.m_bRestoring) {
			m_obj.m_bRestoring=true;
			Message m1 = m_obj.m_handler.obtainMessage();
			m1.what=Action_Restore;
			m_obj.m_handler.sendMessage(m1);
		}
	}
	
	/**
	 * Returns the status code currently held by the activity; this call neither starts nor waits
	 * for a purchase.
	 */
	public static int getIAPStatus()
	{
		return m_obj.m_activity.getBuyStatus();
	}
	
	public static String getRestoreString()
	{
		return m_obj.m_activity.getRestoreString();
	}
	
	public static void showAchivements()
	{
		if(!m_obj.m_bShowingAchivements) {
			m_obj.m_bShowingAchivements=true;
			Message m1 = m_obj.m_handler.obtainMessage();
			m1.what=Action_ShowAchivements;
			m_obj.m_handler.sendMessage(m1);
		}
	}
	
	public static void unlockAchivements(long achivements_score)
	{
		if(!m_obj.m_bUnlockingAchivements) {
			m_achivements_score=achivements_score;
			m_obj.m_bUnlockingAchivements=true;
			Message m1 = m_obj.m_handler.obtainMessage();
			m1.what=Action_UnlockAchivements;
			m_obj.m_handler.sendMessage(m1);
		}
	}
	
	/**
	 * Replaces any previous instance in m_obj. The no-argument Handler binds to the looper of the
	 * constructing thread, so construction must happen on a thread that has one, and all actions
	 * run there.
	 */
	public MyClass(AppActivity activity) {
		m_activity=activity;
		m_handler=new MyHandler();
		m_bShareing=false;
		
		m_bSubmitingScore=false;
		
		m_bInitedGAdInter=false;
		m_bInitedGAdReward=false;
		m_bShowingLeaderBoard=false;
		m_bShowingGAdPage=false;
		m_bShowingGAdReward=false;
		
		m_bShowingInStore=false;
		
		m_bBuying=false;
		m_bRestoring=false;
		
		m_bShowingAchivements=false;
		m_bUnlockingAchivements=false;
		
		m_obj=this;
	}
	
	/**
	 * Runs each posted action on the handler's thread. Flags are cleared as soon as the activity
	 * method returns.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case Action_ShowInStore:
			{
				m_activity.showInStore();
				m_bShowingInStore=false;
				break;
			}
			case Action_Share:
			{
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_SUBJECT, "share");
				intent.putExtra(Intent.EXTRA_TEXT, m_content);
				// Looks up screenshot.png in the app's private files directory. If the file does
				// not exist, no chooser is started, but the flag below is still cleared.
				File newFile=m_activity.getApplicationContext().getFileStreamPath("screenshot.png");
				Log.d("MyClass", "newFile:"+newFile.getPath());
				if(newFile.exists()){
					// The content URI uses the authority packageName + ".fileprovider", which must
					// match a FileProvider declared for the app. FLAG_GRANT_READ_URI_PERMISSION
					// lets the receiving app read the file.
					intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(m_activity, m_activity.getPackageName()+".fileprovider", newFile));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_GRANT_READ_URI_PERMISSION);
					m_activity.startActivity(Intent.createChooser(intent, "share"));
					Log.d("MyClass", "newFile exists");
				}
				
				m_bShareing=false;
				break;
			}
			case Action_ShowLeaderBoard:
				m_activity.ShowLeaderBoard();
				m_bShowingLeaderBoard=false;
				break;
			case Action_SubmitScore:
				Log.d("MyClass", "Action_SubmitScore:"+m_score);
				m_activity.SubmitScore(m_score);
				m_bSubmitingScore=false;
				break;
			// No flag is cleared for either init action, which keeps these requests one-shot.
			case Action_InitGAdInter:
				m_activity.initGAdInter();
				break;
			case Action_InitGAdReward:
				m_activity.initGAdReward();
				break;
			case Action_ShowGAdPage:
				m_activity.showGADPage();
				m_bShowingGAdPage=false;
				break;
			
			case Action_ShowGAdReward:
				m_activity.showReward();
				m_bShowingGAdReward=false;
				break;
			case Action_Buy:
				m_activity.buy(m_buyId);
				m_bBuying=false;
				break;
			
			case Action_Restore:
				m_activity.restore();
				m_bRestoring=false;
				break;
				
			case Action_ShowAchivements:
				Log.d("MyClass", "Action_ShowAchivements:");
				m_activity.showAchivements();
				m_bShowingAchivements=false;
				break;
			
			case Action_UnlockAchivements:
				Log.d("MyClass", "Action_UnlockAchivements:");
				m_activity.unlockAchivements(m_achivements_score);
				m_bUnlockingAchivements=false;
				break;
			}
		}
	}
}
