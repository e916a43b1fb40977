/*
 * A sample class whose methods exercise labelled loops, switch fall-through, try/catch/finally,
 * anonymous classes and nested generics, and whose main calls them with fixed arguments, some with
 * several values so that different branches run.
 */
package demo;

import java.util.ArrayList;
import java.util.List;

/**
 * The sample that the instrumentation test instruments, compiles and runs.
 */
public class Sample extends Base {
	private int total;
	private Runnable hook = new Runnable() {
		public void run() {
			total++;
		}
	};

	public Sample(int start) {
		super(start);
		total = start;
	}

	int loops(int n) {
		int sum = 0;
		outer:
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				if (j > i)
					continue outer;
				if (i + j > 4)
					break outer;
				sum += j;
			}
		}
		for (int i = 0, j = 10; i < j; i++, j--)
			sum++;
		int k = 0;
		while (true) {
			if (++k > 3)
				break;
		}
		for (;;) {
			if (k-- == 0)
				break;
		}
		// && binds tighter than ||; in loops(4) the sum is 10 on entry and rises by 2 until it
		// reaches 20.
		do {
			sum += 2;
		} while (sum < 20 && n > 0 || sum < 5);
		check:
		if (n > 0) {
			if (n > 100)
				break check;
			sum++;
		}
		return sum;
	}

	String classify(int x) {
		if (x < 0)
			return "negative";
		else if (x == 0)
			return "zero";
		else
			return "positive";
	}

	int choose(int x) {
		switch (x) {
		case 1:
			return 10;
		// Case 2 falls through to case 3's code, so choose(2) returns 4; choose(7) takes the
		// default and returns -1.
		case 2:
		case 3:
			x = x * 2;
			break;
		default:
			x = -1;
		}
		return x;
	}

	int guarded(String s) {
		int value = -1;
		try {
			value = Integer.parseInt(s);
		} catch (NumberFormatException e) {
			value = 0;
		} finally {
			total++;
		}
		return value;
	}

	/**
	 * value is assigned on both paths, so the return compiles without an initial value.
	 */
	int parsed(String s) {
		int value;
		try {
			value = Integer.parseInt(s);
		} catch (NumberFormatException e) {
			value = 0;
		}
		return value;
	}

	boolean anonymous(final List<String> list) {
		if (new Object() { boolean empty() { return list.isEmpty(); } }.empty() || list.size() > 2)
			return true;
		return false;
	}

	int neverCalled(int a) {
		return a * 2;
	}

	public static void main(String[] args) {
		Sample s = new Sample(1);
		s.hook.run();
		s.loops(4);
		s.classify(-1);
		s.classify(0);
		s.classify(5);
		s.choose(1);
		s.choose(2);
		s.choose(7);
		s.guarded("12");
		s.guarded("x");
		s.parsed("7");
		s.anonymous(new ArrayList<String>());
		int shifted = 64 >> 1;
		List<List<String>> nested = new ArrayList<List<String>>();
		// With the empty list the shift count is 1, so the 32 from 64 >> 1 becomes 16.
		shifted >>>= nested.size() + 1;
	}
}

class Base {
	Base(int x) {
	}
}
