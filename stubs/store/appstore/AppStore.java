/*
 * Stand-in for the app store's in-app billing, which can't be reached here.
 * Every purchase is answered unpaid; only a test's own call to answerPaidForTest makes it answer paid.
 */
package appstore;

public final class AppStore {
	private static boolean s_bAnswerPaid = false;

	/** Asks the store to buy the product; true only when the store answers that it is paid. */
	public static boolean purchase(String productId) {
		return s_bAnswerPaid;
	}

	/** For tests alone. */
	public static void answerPaidForTest(boolean answerPaid) {
		s_bAnswerPaid = answerPaid;
	}
}
