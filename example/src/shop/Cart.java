package shop;

import java.util.ArrayList;
import java.util.List;

/**
 * A shopping cart of prices in cents.
 */
public class Cart {

	private final List<Integer> prices = new ArrayList<Integer>();

	/** Adds a price; text that is no number is counted as a free item. */
	public void add(String price) {
		try {
			prices.add(Integer.parseInt(price));
		} catch (NumberFormatException e) {
			prices.add(0);
		}
	}

	public int size() {
		return prices.size();
	}

	public int total() {
		int sum = 0;
		for (int i = 0; i < prices.size(); i++) {
			if (prices.get(i) < 0)
				continue;
			sum += prices.get(i);
		}
		return sum;
	}

	/** Percent off: by the number of items, more for large carts. */
	public int discounted(int total, int items) {
		int percent;
		switch (items) {
		case 0:
		case 1:
			percent = 0;
			break;
		case 2:
			percent = 5;
			break;
		default:
			percent = 10;
		}
		if (total > 1000 && items > 2 || total > 5000)
			percent += 5;
		else
			percent += 0;
		return total - total * percent / 100;
	}

	/** Not called by the example run. */
	public int mostExpensive() {
		int max = 0;
		while (!prices.isEmpty() && max == 0) {
			for (int price : prices)
				max = Math.max(max, price);
		}
		return max;
	}
}
