package sota.lang;

/**
 * interface partition scanner for a specific language
 */

public interface IPartitionScanner {

	/**
	 * Created through newInstance, so it needs a public no-argument constructor.
	 */
	public String[] getTypes();

}
