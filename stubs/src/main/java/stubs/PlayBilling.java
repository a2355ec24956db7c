// Stand-in for Play Billing, which is not served here: it answers every purchase unpaid unless a
// test's own call to setPaysForTests has set it to pay. A paid product is owned, and only owned
// products are restored.
package stubs;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PlayBilling {
	public interface Listener {
		void onPurchaseFinished(String productId, boolean paid);
	}
	
	private static boolean s_bPays=false;
	
	private final Set<String> m_owned=new LinkedHashSet<>();
	
	/** For tests only; nothing in the main code calls it. */
	public static void setPaysForTests(boolean pays) {
		s_bPays=pays;
	}
	
	public void purchase(String productId, Listener listener) {
		if(s_bPays)
			m_owned.add(productId);
		listener.onPurchaseFinished(productId, s_bPays);
	}
	
	public List<String> getOwnedProducts() {
		return new ArrayList<>(m_owned);
	}
}
