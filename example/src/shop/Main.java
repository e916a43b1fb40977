package shop;

/**
 * Fills a cart from the command line (item prices in cents) and prints the bill.
 */
public class Main {

	public static void main(String[] args) {
		Cart cart = new Cart();
		for (String arg : args) {
			if (arg.length() > 0)
				cart.add(arg);
		}
		if (cart.size() == 0) {
			cart.add("250");
			cart.add("1200");
			cart.add("oops");
		}
		int total = cart.total();
		System.out.println("items: " + cart.size() + ", total: " + total
				+ ", with discount: " + cart.discounted(total, cart.size()));
	}
}
