// Stand-in for an AdMob interstitial or rewarded ad, which is not served here: it loads at once
// when asked and, when shown, reports its reward (rewarded ad only) and then its close.
package stubs;

public class AdMobAd {
	public interface Listener {
		default void onRewarded() {
		}
		void onClosed();
	}
	
	private final boolean m_bRewarded;
	private final Listener m_listener;
	private boolean m_bLoaded;
	
	public AdMobAd(boolean rewarded, Listener listener) {
		m_bRewarded=rewarded;
		m_listener=listener;
	}
	
	public void load() {
		m_bLoaded=true;
	}
	
	public boolean isLoaded() {
		return m_bLoaded;
	}
	
	public void show() {
		m_bLoaded=false;
		if(m_bRewarded)
			m_listener.onRewarded();
		m_listener.onClosed();
	}
}
