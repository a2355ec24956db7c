// Stand-in for Play Games services, which are not served here: it keeps each leaderboard's best
// score and each achievement's highest steps in memory, and its screens are plain intents that
// carry what they would show.
package stubs;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class PlayGames {
	public static final String ACTION_LEADERBOARD="stubs.games.LEADERBOARD";
	public static final String ACTION_ACHIEVEMENTS="stubs.games.ACHIEVEMENTS";
	public static final String EXTRA_ID="id";
	public static final String EXTRA_SCORE="score";
	public static final String EXTRA_STEPS="steps";
	
	private final Map<String, Long> m_bestScores=new HashMap<>();
	private final Bundle m_steps=new Bundle();
	
	public void submitScore(String leaderboardId, long score) {
		m_bestScores.merge(leaderboardId, score, Math::max);
	}
	
	public void setSteps(String achievementId, long steps) {
		m_steps.putLong(achievementId, Math.max(steps, m_steps.getLong(achievementId)));
	}
	
	public Intent getLeaderboardIntent(String leaderboardId) {
		Intent intent=new Intent(ACTION_LEADERBOARD);
		intent.putExtra(EXTRA_ID, leaderboardId);
		if(m_bestScores.containsKey(leaderboardId))
			intent.putExtra(EXTRA_SCORE, m_bestScores.get(leaderboardId).longValue());
		return intent;
	}
	
	public Intent getAchievementsIntent() {
		return new Intent(ACTION_ACHIEVEMENTS).putExtra(EXTRA_STEPS, new Bundle(m_steps));
	}
}
