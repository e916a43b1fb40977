package sota.lang.java.ast.parser;

public class Token2 {
	  public Token2() {
		}

	  /**
	   * The string image of the token.
	   */
	  public String image;

	  /**
	   * Returns the image.
	   */
	  public String toString()
	  {
	    // Null until image is assigned.
	    return image;
	  }
	  
	public String allToString(){
		return image;
	}
}
