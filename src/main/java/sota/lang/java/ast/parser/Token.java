package sota.lang.java.ast.parser;

public class Token {
  public int kind;
  public int beginLine, beginColumn, endLine, endColumn;
  public String image;
  public Token next;
  public Token specialToken;
  public boolean isSpecialToken=false;

  /**
   * Tokens of kind GT that were split from a shift operator print as a single '>'.
   */
  public String toString()
  {
		if (kind == JavaParserConstants.GT) {
			if (((GTToken) this).realKind == JavaParserConstants.RUNSIGNEDSHIFT) {
		    return ">";
			} else if (((GTToken) this).realKind == JavaParserConstants.RSIGNEDSHIFT) {
			    return ">";
			} else if (((GTToken) this).realKind == JavaParserConstants.GT) {
		    return ">";
			}
		}
  	else
  		return image;
  	return image;
  }
  
	public String allToString(){
		return specialTokenToString()+toString();
	}
  
  	/**
  	 * Special tokens form a chain: specialToken links back to older ones, next links forward. The
  	 * prefix chain goes after the existing special tokens, right before this token.
  	 */
  	public void prefixSpecialToken(Token prefixToken){
  		
  		Token t = prefixToken.specialToken;
  		if(t != null)
  			while(t.specialToken != null)
  				t = t.specialToken;
  		else
  			t = prefixToken;
  		if(specialToken == null){
  			t.specialToken = null;
  			// Links forward to this only when this is itself special; otherwise null ends the walk
  			// in specialTokenToString.
  			if(isSpecialToken) prefixToken.next = this;
  			else			  prefixToken.next = null;
  			
  			specialToken = prefixToken;
  		}else{
  			specialToken.next = t;
  			t.specialToken = specialToken;
  			if(isSpecialToken) prefixToken.next = this;
  			else			  prefixToken.next = null;
  			
  			specialToken = prefixToken;
  		}
  	}
  	
  	public void prefixSpecialToken(String s){
  		// Kind 999 has no registered class, so a plain Token is made.
  		Token t = newToken(999);
  		t.image = s;
  		t.isSpecialToken = true;
  		
  		prefixSpecialToken(t);
  	}
  	
  	public void print(){
  		System.out.print(specialTokenToString());
  		System.out.print(toString());
  	}
  	
  	public void printTokenOnly(){
  		System.out.print(toString());
  	}
  	
  	/**
  	 * Prints till as well when reached; otherwise prints to the end of the list.
  	 */
  	public void printTill(Token till){
  		Token t = this;
  		while(t != null && t != till){
  			t.print();
  			t = t.next;
  		}
  		if(t != null)
  			t.print();
  	}
  	
  	/**
  	 * Walks back to the oldest special token, then forward along next.
  	 */
  	public String specialTokenToString(){
  		String returnString = "";
  		if(specialToken == null)
  			return returnString;
  		Token t = specialToken;
  		while(t.specialToken!=null)
  			t = t.specialToken;
  		while(t!=null){
  			returnString += t.toString();
  			t = t.next;
  		}
  		return returnString;
  	}
  	
  	/**
  	 * Concatenates the tokens from the given one up to, but not including, this token.
  	 */
  	public String sumUpX(Token token){
  		String returnString = "";
  		Token t = token; 
  		// If this token is never reached, concatenation runs to the end of the list.
  		while(t != null && t != this){
  			returnString += t.specialTokenToString()+(t.toString());
  			t = t.next;
  		}
  		return returnString;
  	}
  	
  	public String sumUpXWithoutSpecialTokens(Token token){
  		String returnString = "";
  		Token t = token; 
  		while(t != null && t != this){
  			returnString += t.toString();
  			t = t.next;
  		}
  		return returnString;
  	}
  	
  	/**
  	 * Concatenates the tokens from the given one up to and including this token.
  	 */
  	public String sumUp(Token token){
  		return sumUpX(token)+specialTokenToString()+toString();
  	}
  	
  	public String sumUpWithoutSpecialTokens(Token token){
  		return sumUpXWithoutSpecialTokens(token)+toString();
  	}
  	
  	public int prefixLength(){
  		return specialTokenToString().length();
  	}
  	
  	/**
	 * Returns a new Token object, for the given token kind.  If
	 * no registered Token class for that kind, a generic Token
	 * object is created.
	 */
	public static final Token newToken(int ofKind)
	{
	  // toString casts GT tokens to GTToken, so the kinds >>>, >> and > are built here, all
	  // starting with realKind GT.
	  switch(ofKind)
	  {
	    case JavaParserConstants.RUNSIGNEDSHIFT : 
	    	return new GTToken();
	    case JavaParserConstants.RSIGNEDSHIFT :
			return new GTToken();
	    case JavaParserConstants.GT :
			return new GTToken();
	        default : return new Token();
	  }
	}

	/**
	 * The factory that the generated token manager calls; the kinds >>>, >> and > still get a
	 * GTToken.
	 */
	public static final Token newToken(int ofKind, String image)
	{
	  Token t = newToken(ofKind);
	  t.kind = ofKind;
	  t.image = image;
	  return t;
	}

  public static class GTToken extends Token {
	  int realKind;

	  public GTToken() {
		  super();
		  realKind = JavaParserConstants.GT;
	  }
  }
 
}
