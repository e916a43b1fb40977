/*
 * Keeps one flat map from qualified identifier names to type strings, with nesting held only in
 * the key text: "package.outer::inner::name". openScope and closeScope add or remove the last "::"
 * segment of the current scope string, and the put methods register names under the current
 * package and scope. lookUp and checkType resolve a plain name by trying the current scope, then
 * each enclosing scope, then the package level, then imported classes by simple name. lookUp also
 * handles array suffixes, "new" expressions and dotted member access. A value of "0" marks a type
 * entry rather than a typed identifier.
 */
package sota.lang.java.ast.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

import sota.Logger;

class JavaSymbolTable  {

    /**
     * Static flags, shared by every instance, that only switch diagnostic logging on or off.
     */
    private static boolean VERBOSE = false;
    private static boolean VERBOSE2 = false;
    private static boolean PRINT_ERROR = false;
    private ArrayList<String> listOfClassPaths;
    /**
     * Qualified name to type string; entries for types hold "0", and checkType also accepts "1".
     */
    private HashMap<String, String> idTable;
    /**
     * Class to superclass, both stored in the qualified form checkType returns, which is null when
     * a name cannot be resolved.
     */
    private HashMap<String, String> extensionTable;
    private HashSet<String> setOfImportedPackages;
    private HashSet<String> setOfImportedClasses;
    /**
     * Counter that names unnamed scopes; closeScope does not lower it, so sibling unnamed scopes
     * get distinct names.
     */
    private int unnamedScopeId;

    protected HashSet<String> setOfTypeParsedClasses;
    protected String currPackage;
    protected String currScope;
    protected Stack<Object> dataStack = new Stack<Object>();

    public JavaSymbolTable() {
        idTable = new HashMap<String, String>();
        setOfTypeParsedClasses = new HashSet<String>();
        extensionTable = new HashMap<String, String>();
        listOfClassPaths = new ArrayList<String>();
        listOfClassPaths.add("/home/developer/development/dipl/");
        setOfImportedPackages = new HashSet<String>();
        setOfImportedClasses = new HashSet<String>();
        currPackage = "";
        currScope = "";
        unnamedScopeId = 0;
    }

    public void reset() 
    {  
        // Only the scope position and counter go back to their start, while idTable, imports and
        // extensions keep what was put earlier.
        unnamedScopeId = 0;
        currPackage = "";
        currScope = "";
    }
    
    public void openPackage( String _name)
    {
        // Entering a package always returns to top level within it.
        currPackage = _name;
        currScope = "";
        if(VERBOSE2) Logger.logln("\n\topening package: "+currPackage+"\n");
    }

    public void addImports(HashSet<String> _setOfImportedPackages, HashSet<String> _setOfImportedClasses)
    {
        // Stores the caller's sets themselves, so later addImportedPackage or addImportedClass
        // calls also change those sets.
        setOfImportedPackages = _setOfImportedPackages;
        setOfImportedClasses = _setOfImportedClasses;
    }
    
    public void addImportedPackage(String importedPackage)
    {
        setOfImportedPackages.add( importedPackage);
    }
    
    public void addImportedClass(String importedClass)
    {
        setOfImportedClasses.add(importedClass);
    }

    public String getCurrPackage()
    {
        return currPackage;
    }
    
    public void openScope ( String _name)
    {
        // Example: "" plus "A" gives "A", and "A" plus "m" gives "A::m".
        if (currScope.equals("") )
            currScope = _name;
        else
            currScope = currScope+"::"+_name;
        if (VERBOSE2) Logger.logln("\n\topening scope ("+currPackage+".) "+ currScope);
    }

    public void openScope()
    {
        // Example: in scope "A::m" with counter 2 the scope becomes "A::m::2" and the counter 3.
        if (currScope.equals("") )
            currScope = unnamedScopeId++ + "";
        else
            currScope = currScope+"::"+unnamedScopeId++;
        if (VERBOSE2)  Logger.logln("\n\topening scope ("+currPackage+".) "+ currScope);
    }

    public String getCurrScope()
    {
        return currScope;
    }
    
    public boolean closeScope()
    {
        int i;
        // At top level there is nothing to close, and false tells the caller so.
        if (currScope.equals(""))
            return false;

        // Drops the last segment: "A::m::2" becomes "A::m", and "A" becomes "".
        if ((i = currScope.lastIndexOf("::")) == -1 )
            currScope = "";
        else
            currScope = currScope.substring(0, i);
        if(VERBOSE2) Logger.logln("\tback in scope ("+currPackage+".) "+currScope+"\n");
        return true;
    }

    public void putId (String _name, String _type)
    {
        String qualifiedName;

        // Example: package "p", scope "A::m" and name "x" give the key "p.A::m::x"; at top level
        // the key is "p.x".
        if( currScope.equals("")) qualifiedName = currPackage+"."+_name;
        else qualifiedName = currPackage+"."+currScope+"::"+_name;
        idTable.put(qualifiedName, _type);
         
        if (VERBOSE ) Logger.logln("Putting Id "+qualifiedName+" ("+_type+")");
    }

    public void putType(String _name)
    {
        String qualifiedName;
        if( currScope.equals("")) qualifiedName = currPackage+"."+_name;
        else qualifiedName = currPackage+"."+currScope+"::"+_name;
        
        if (VERBOSE) Logger.logln("Putting Type "+qualifiedName);
        // The value "0" is what checkType and lookUp treat as the type marker.
        idTable.put(qualifiedName, "0");
    }

    public void putType(String _package, String _name)
    {
        String qualifiedName = _package+"."+ _name;
        if (VERBOSE) Logger.logln("Putting Type "+qualifiedName);
        idTable.put( qualifiedName, "0");
    }
    
    public void putFullyQualifiedType(String _type)
    {
        if (VERBOSE) Logger.logln("Putting Type "+_type);
        idTable.put(_type, "0");
    }
    
    public void putExtension(String _class, String _superClass)
    {
        // Both names are resolved from the current scope, so this must run while the declaring
        // scope is open.
        String classType = checkType(_class);
        String superClassType = checkType(_superClass);
        extensionTable.put(classType, superClassType);
        if (VERBOSE) Logger.logln("Putting Extension "+superClassType+" -> "+classType);
    }
    
    public String lookUp(String _name)
    {
        String type = "";
        String candidate, absScope;
        int i = 0;
        if(VERBOSE) Logger.logln("Looking up Id "+_name+" ...");

        // An exact key is tried first, which covers fully qualified names and the built-ins from
        // init.
        if(idTable.containsKey(_name))
        {
            type = idTable.get(_name);
            if(VERBOSE) Logger.logln("\t ... type: "+type);
            return type;
        }
        else if(_name.endsWith("[]"))
        {
            // Resolves the element name, then removes one "[]" from its type. Example: "a[]" where
            // "a" has type "int[]" gives "int".
            type = lookUp(_name.substring(0, _name.length()-2));
            if(type == null) return null;
            if(type.endsWith("[]"))
                type = type.substring(0, type.length()-2);
            if(VERBOSE) Logger.logln("\t ... "+_name+" is Array of "+type);
            return type;
        }
        else if( _name.startsWith("new") && _name.length() > 3 && !Character.isJavaIdentifierPart(_name.charAt(3)))
        {
            type = _name.substring(3, _name.length()).trim();
            if( (i = type.indexOf('(')) !=  -1)
                type = type.substring(0, i);
            type = checkType(type);
            if(type == null) return null;
            if(VERBOSE) Logger.logln("\t" + _name + " is new Allocation of "+ type);
            return type;
        }
        else
        {
            // start at the current scope
            if(currScope.equals(""))
            {
                 absScope = currPackage;
                 candidate = absScope+"."+_name;
            }
            else
            {
                 absScope = currPackage+"."+currScope;
                 candidate = absScope+"::"+_name;
            }
            // walk outwards through the enclosing scopes up to the package
            do
            {
                if( VERBOSE2) Logger.log("\t... looking up "+candidate);
                if (idTable.containsKey(candidate))
                {
                    type = idTable.get(candidate);
                    if(VERBOSE) Logger.logln(" ... "+candidate+" has type: "+type);
                    return type;
                }
                else
                    if (VERBOSE2) Logger.logln(" ... failed");

                // From scope "A::m" in package "p", the candidates are "p.A::m::x", "p.A::x", then
                // the package level "p.x". The loop stops once absScope is the package.
                i = absScope.lastIndexOf("::");
                // When absScope has no "::" left but is not yet the package, such as "p.A", it
                // becomes "p" and i is set to 0 so that the package candidate "p.x" is still
                // checked. At the package itself i stays -1 and the loop ends.
                if(i != -1)
                    absScope = absScope.substring(0, i);
                else if(!absScope.equals(currPackage))
                {
                    absScope = currPackage;
                    i = 0;
                }

                if( absScope.equals(currPackage) )
                    candidate = absScope+"."+_name;
                else
                    candidate = absScope+"::"+_name;
                
            }while(i != -1);
            
            // check for imported classes
            Iterator <String>iterator = setOfImportedClasses.iterator();
            // Imports are matched by the part after their last dot and return whatever idTable
            // holds for the full import name, which may be null; entries without a dot are
            // skipped.
            while(iterator.hasNext())
            {
                String s = iterator.next();
                if((i = s.lastIndexOf('.')) == -1) continue;
                if( VERBOSE2) Logger.log("\t... looking up "+s+" ("+_name+")");
                if(_name.equals(s.substring(i+1, s.length())))
                {
                    type = idTable.get(s);
                    if(VERBOSE) Logger.logln(" ... "+s+" has type"+type);

                    return type;
                }
                else if(VERBOSE2) Logger.logln(" ... failed");
            }
            
             
                // check for member access on a qualified name
            if(  (i = _name.lastIndexOf('.')) != -1 )
            {
                // Resolves the prefix recursively; if it is an identifier, not a type, the member
                // is looked up as "prefixType::member". Example: "a.b" with "a" of type "p.A"
                // looks up "p.A::b", and "arr.length" on an array type gives "int". A type prefix
                // falls through to null.
                type = lookUp(_name.substring(0,i));
                if(type == null)  return null;
                if (!(type.equals("0")))
                {
                    candidate = _name.substring(i+1, _name.length());
                    if(VERBOSE) Logger.logln("\t ... memberrelation "+candidate+" is member of "+type);
                    
                    if(type.endsWith("[]") && candidate.equals("length")) return "int";
                    type = lookUpFullyQualifiedId( type+"::"+ candidate);
                    if(type == null)  return null;
                    
                    return (type);
                }
                
            }
        }
        if(PRINT_ERROR) System.out.println("Error@SymbolTable.lookUp(): Couldn't find Type for "+_name+"!");
        return null;
    }

    public String lookUpFullyQualifiedId(String _name)
    {
        String type = null;

        if(VERBOSE) Logger.logln("Looking up fully qualified ID: "+_name);

        // No scope walking happens here, so only an exact key matches.
        if( idTable.containsKey(_name))
        {
            type = idTable.get(_name);
            if(VERBOSE) Logger.logln("\t ... type: "+type);
            return type;
        }
        else if(PRINT_ERROR) Logger.logln("Error@SymbolTable.lookUpFullyQualifiedID(): Couldn't find Type for "+_name+"!");
        return null;
    }

    public String checkType(String _type)
    {
        int i = 0;
        if(VERBOSE) Logger.logln("Checking Type of "+_type);
        
        if(VERBOSE2) Logger.log("\t... checking builtin");
        // An exact hit counts only if its value is "0" or "1"; any other value marks a typed
        // identifier, so null is returned. Example: "int" returns "int", and "true" (value
        // "boolean") returns null.
        if (idTable.containsKey(_type))
        {
            String typeValue = idTable.get(_type);
            if(!typeValue.equals("0") && !typeValue.equals("1"))
            {
                if(VERBOSE2) Logger.logln("\nError@SymbolTable.checkType(): "+_type+" is not a Type!");
                return null;
            }
            else
            {
                if(VERBOSE) Logger.logln(" ... is type: "+_type);
                return _type;
            }
        }
        else
            if(VERBOSE2) Logger.logln(" - failed");

        String absScope, qualifiedName;
        if(currScope.equals("") )
        {
            absScope = currPackage;
            qualifiedName =absScope+"."+_type;
        }
        else
        {
            absScope = currPackage+"."+currScope;
            qualifiedName =absScope+"::"+_type;
        }

        // Uses the same outward walk as lookUp, but returns the qualified key instead of its
        // value. Example: "B" inside scope "A" of package "p" returns "p.A::B" if that key exists.
        do
        {
            if( VERBOSE2) Logger.log("\t... checking "+qualifiedName);
            if(idTable.containsKey(qualifiedName))
            {
                String type = idTable.get(qualifiedName);
                if(!type.equals("0") && !type.equals("1"))
                {
                    if(VERBOSE2 || PRINT_ERROR) Logger.logln("\nError@SymbolTable.checkType(): "+_type+" is not a Type!");
                    return null;
                }
                else
                {
                    if(VERBOSE) Logger.logln(" ... is type: "+qualifiedName);
                    return qualifiedName;
                }
            }
            else
                if(VERBOSE2) Logger.logln(" - failed");

            // After the outermost scope the package level is checked last.
            i = absScope.lastIndexOf("::");
            if(i != -1)
            {
                absScope = absScope.substring(0, i);
            }
            else if(!absScope.equals(currPackage))
            {
                absScope = currPackage;
                i = 0;
            }
            if(absScope.equals(currPackage))
                qualifiedName = absScope+"."+_type;
            else
                qualifiedName = absScope+"::"+_type;

        } while( i != -1 );

        if( VERBOSE2) Logger.log("\t... checking imported classes");
        // A matching import returns its full name even when idTable holds no entry for it.
        Iterator <String>iterator = setOfImportedClasses.iterator();
        while(iterator.hasNext())
        {
            String s = iterator.next();
            if((i = s.lastIndexOf('.')) == -1) continue;

            if(_type.equals(s.substring(i+1, s.length())))
            {
                if(VERBOSE) Logger.logln(" ... full qualified type: "+s);
                return s;
            }
        }
        if(VERBOSE2) Logger.logln(" failed");
        
        if(PRINT_ERROR) Logger.logln("Error@SymbolTable.checkType(): Type "+_type+" not found");
        return  null;
    }
    
    public void init ()
    {
        // Primitive names, void and String are types; true, false and null are typed identifiers.
        idTable.put("void","0");
        idTable.put("boolean","0");
        idTable.put("byte", "0");
        idTable.put("char","0");
        idTable.put("short","0");
        idTable.put("int","0");
        idTable.put("long","0");
        idTable.put( "float","0");
        idTable.put("double","0");
        idTable.put("String", "0");
        idTable.put("true", "boolean");
        idTable.put("false", "boolean");
        idTable.put("null", "void");
    }

    public void print ()
    {
        // Logs each entry as "name (type)" in HashMap order, which is unspecified.
        Set<String> s = idTable.keySet();
        for (String o: s)
        {
            Logger.logln (o+" ("+idTable.get(o)+")");
        }
    }
}
