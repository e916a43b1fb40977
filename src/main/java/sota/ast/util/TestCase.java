package sota.ast.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeSet;

import sota.Logger;

/**
 * Repräsentiert einen vollständigen TestCase.
 *
 * Eigenschaften:
 * - Projektname
 * - Klasse&Methode
 * - List von Pfaden
 *   - Map von covered needs
 *   - Map der Covered substeps (if,for,while,try/catch)
 */

public class TestCase implements ITestContainer, Comparable<TestCase>{
  /** name des Projekts */
  private String projectName = "";

  /** name des TestCases (==methodenname, testname beim ANT) */
  private String name = "";

  private int number;

  /** die beschreibung */
  private String description = "";

  /** der Ischemename */
  private String iSchemeName  = "";

  /** dateiname des testcaselogs */
  private String fileName = "";

  private boolean isCompleted = false;

  /** Liste alles covereden pfade, jeder beinhaltet eine liste der methoden IDs */
  private ArrayList<ArrayList<Integer>> listOfPaths;

  private HashMap<Integer, HashSet<Long>> mapOfCoveredBIPaths;

  private HashMap<Integer, HashSet<Long>> mapOfCoveredModBIPaths;

  /** beinhaltet eine HashMap für die IDs der Strukturen und wie oft sie erreicht wurden */
  private HashMap<Integer, Integer> hitMap;

  /** merkt sich die anzahl aller skipped wiederholungen pro while/for */
  private HashMap<Integer, Integer> iterationSkipsMap;

  /** try anweisungen, die ohne behandelte exception ausgeführt wurden */
  private HashMap<Integer, Integer> tryWithoutCatchMap;

  /** merkt sich wie oft ein Single Loop (iterationIDs) durchlaufen wurde */
  private HashMap<Integer, Integer> iterationSingleLoopsMap;

  /** merkt sich wie oft ein Double Loop durchlaufen wurde */
  private HashMap<Integer, Integer> iterationDoubleLoopsMap;

  /** Map zählt die selektionen für XorSteps */
  private HashMap<Integer, Integer> selectionMap;

  /** map für Truth vektoren, aus den bedingungen eines controlsteps */
  private HashMap<Integer, TreeSet<String>> tvMap;

  /** aufgerufene methoden ID -> zähler, index 0 gesamt, sonst nach erstem pfadeintrag */
  HashMap<Integer, int[]> invokationMap = new HashMap<Integer, int[]>();

  /**
   * @param number
   * @param fileName
   * @param projectName
   * @param testName
   * @param description
   * @param iScheme
   */
  public TestCase (int number, String fileName, String projectName, String testName, String description, String iScheme){
    // Every collection is created here, so no getter or add method ever sees a null map;
    // invokationMap stays empty until computeInvokationMap runs.
    this.number = number;
    this.fileName = fileName;
    this.projectName = projectName;
    this.description = description;
    this.listOfPaths = new ArrayList<ArrayList<Integer>>();
    this.mapOfCoveredBIPaths = new HashMap<Integer, HashSet<Long>>();
    this.mapOfCoveredModBIPaths = new HashMap<Integer, HashSet<Long>>();
    this.tvMap = new HashMap<Integer, TreeSet<String>>();
    this.hitMap = new HashMap<Integer, Integer>();
    this.tryWithoutCatchMap = new HashMap<Integer, Integer>();

    this.iterationSkipsMap = new HashMap<Integer,Integer>();
    this.iterationSingleLoopsMap = new HashMap<Integer,Integer>();
    this.iterationDoubleLoopsMap = new HashMap<Integer,Integer>();
    this.selectionMap = new HashMap<Integer, Integer>();
    this.name = testName;

    this.iSchemeName = iScheme;
  }

  public String getFileName(){
    return this.fileName;
  }


  @Override
  public String getDescription(){
    return this.description;
  }

  /**
   * @param description
   */
  public void setDescription(String description){
    this.description = description;
  }


  @Override
  public String getISchemeName(){
    return this.iSchemeName;
  }

  /**
   * @param iScheme
   */
  public void setISchemeName(String iScheme){
    this.iSchemeName = iScheme;
  }

  @Override
  public String getName(){
    return this.name;
  }

  public String getProjectName(){
    return this.projectName;
  }

  /**
   * Fügt der Methode mit der übergebenen ID einen abgedeckten BI Pfad hinzu.
   * @param functionID
   * @param biPath
   */
  public void addCoveredBIPath(int functionID, long biPath) {
    // Same set per functionID, so covering the same biPath again adds nothing.
    if(this.mapOfCoveredBIPaths.keySet().contains(functionID)){
      this.mapOfCoveredBIPaths.get(functionID).add(biPath);
    }else{
      HashSet<Long> set = new HashSet<Long>();
      set.add(biPath);
      this.mapOfCoveredBIPaths.put(functionID, set);
    }
  }

  public HashMap<Integer, HashSet<Long>> getMapOfCoveredBIPaths(){
    return mapOfCoveredBIPaths;
  }

  /**
   * Fügt der übergebenen ID einen abgedeckten Mod BI Pfad hinzu.
   * @param id
   * @param modBIPath
   */
  public void addCoveredModBIPath(int id, long modBIPath) {

    if(this.mapOfCoveredModBIPaths.keySet().contains(id)){
      this.mapOfCoveredModBIPaths.get(id).add(modBIPath);
    }else{
      HashSet<Long> set = new HashSet<Long>();
      set.add(modBIPath);
      this.mapOfCoveredModBIPaths.put(id, set);
    }
  }

  public HashMap<Integer, HashSet<Long>> getMapOfCoveredModBIPaths(){
    return mapOfCoveredModBIPaths;
  }


  /**
   * fügt die pfade mit mindestens zwei einträgen der internen ListOfPath hinzu
   * @param pathList
   */
  public void addListOfPaths(ArrayList<ArrayList<Integer>> pathList){
    // Paths shorter than two entries are dropped here. The kept lists are stored as given, not
    // copied.
    for(ArrayList<Integer> l : pathList){
      if(l.size() >= 2){
        this.listOfPaths.add(l);
      }
    }
  }

  /**
   * Gibt die Liste der Pfade zurück
   * @return listofpaths
   */
  public ArrayList<ArrayList<Integer>> getListOfPaths(){
    return this.listOfPaths;
  }

  /**
   * setzt die hitmap
   * @param hitMap
   */
  public void setHitMap(HashMap<Integer, Integer> hitMap){
    // Replaces rather than merges; the caller's map becomes this test case's map.
    this.hitMap = hitMap;
  }

  /**
   * Fügt eine bestehende hitmap mit der übergebenen zusammen (summe)
   * @param newHitMap
   */
  public void addHitMap(HashMap<Integer, Integer> newHitMap){
    // Sums per id, e.g. {3:2} merged with {3:5, 4:1} gives {3:7, 4:1}. Sums wrap on int overflow.
    for (Integer id : newHitMap.keySet()) {
      if(this.hitMap.containsKey(id)){
        this.hitMap.put(id, this.hitMap.remove(id) + newHitMap.get(id));
      }else{
        this.hitMap.put(id, newHitMap.get(id));
      }
    }
  }

  /**
   * Getter der hitmap
   */
  public HashMap<Integer, Integer> getHitMap(){
    return this.hitMap;
  }



  /**
   * Gibt Projekt, Test und IScheme über den Logger aus
   */
  public void print(){
    Logger.log("Projectname: " + projectName + ", Testname: " + name + ", IScheme : " + iSchemeName + "\n");
  }

  /**
   * Gibt HitMap und SelectionMap aus
   */
  public void printHitMap(){
    Logger.log("HitMap:");
    // Entries go straight to System.out while the headers go through Logger; the order is HashMap
    // order, so it is not sorted.
    for (Integer i : this.hitMap.keySet()) {
      System.out.print(i + " " + this.hitMap.get(i) + ", ");
    }
    Logger.log("");
    Logger.log("SelectionMap:");
    for (Integer i : this.selectionMap.keySet()) {
      System.out.print(i + " " + this.selectionMap.get(i) + ", ");
    }
    Logger.log("");
  }

  /**
   * druckt alle IDs einer Liste
   * @param l
   */
  public static void printPath(ArrayList<Integer> l){
    Logger.log("Path:");
    for (Integer i : l) {
      Logger.log(i + " ");
    }
    Logger.logln("");
  }


  /**
   * ITerationSkips Getter
   */
  public HashMap<Integer, Integer> getIterationSkipsMap(){
    return this.iterationSkipsMap;
  }

  /**
   * Addiert die übergebenen IterationSkips zu den bisherigen
   * @param map
   */
  public void addIterationSkipsMap(HashMap<Integer, Integer> map){
    for (Integer id : map.keySet()) {
      if(this.iterationSkipsMap.containsKey(id)){
        this.iterationSkipsMap.put(id, this.iterationSkipsMap.remove(id) + map.get(id));
      }else{
        this.iterationSkipsMap.put(id, map.get(id));
      }
    }
  }



  /**
   * Getter
   */
  public HashMap<Integer, Integer> getIterationSingleLoopsMap(){
    return this.iterationSingleLoopsMap;
  }

  /**
   * Setzt die map für single iterationLoops
   * @param iterationLoopsMap
   */
  public void addIterationLoopsMap(HashMap<Integer, Integer> iterationLoopsMap){
    // Replaces the single-loop map with the given one; earlier counts are dropped, unlike
    // addIterationSingleLoop.
    this.iterationSingleLoopsMap = iterationLoopsMap;
  }



  /**
   * getter für iterationDoubleLoopsMap
   */
  public HashMap<Integer, Integer> getIterationDoubleLoopsMap(){
    return this.iterationDoubleLoopsMap;
  }

  /**
   * setter für interationDoubleLoopsMap
   * @param iterationDoubleLoopsMap
   */
  public void setIterationDoubleLoopsMap(HashMap<Integer, Integer> iterationDoubleLoopsMap){
    this.iterationDoubleLoopsMap = iterationDoubleLoopsMap;
  }





  /**
   * Adds a truthvector id
   * @param id
   * @param tv
   */
  public void addTruthVector(int id, String tv){
    // A TreeSet per id keeps each truth vector string once, in sorted order.
    if(!this.tvMap.keySet().contains(id)){
      this.tvMap.put(id, new TreeSet<String>());
    }
    this.tvMap.get(id).add(tv);
  }

  /**
   * Getter
   */
  public HashMap<Integer,TreeSet<String>> getTvMap(){
	  return this.tvMap;
  }

  /**
   *  getter
   */
  public HashMap<Integer, Integer> getSelectionMap() {
    return this.selectionMap;
  }


  /**
   * Gibt zurück, wie oft ein Selectionpoint besucht wurde
   * @param id
   */
  public int getSelection(int id){
    // Ids never selected report 0 rather than null.
    if(this.selectionMap.containsKey(id)){
      return this.selectionMap.get(id);
    }
    return 0;
  }

  /**
   * Fügt die Selections zu den bisherigen hinzu
   */
  public void addSelection(int id, int nrSelects) {
    if(this.selectionMap.keySet().contains(id)){
      this.selectionMap.put(id, this.selectionMap.remove(id) + nrSelects);
    }else{
      this.selectionMap.put(id, nrSelects);
    }
  }

  /**
   * Gibt die map mit TRY ID zu anzahl zurück, wie oft ein ausführung ohne handled exception statt fand
   *
   */
  public HashMap<Integer, Integer> getTryWithoutExceptionMap() {
	return tryWithoutCatchMap;
}

  /**
   * Zählt eine Anweisung als ausgeführt
   *
   */
  public void addTryWithoutException(int id, int nr) {
	  if(this.tryWithoutCatchMap.keySet().contains(id)){
		  this.tryWithoutCatchMap.put(id, this.tryWithoutCatchMap.remove(id) + nr);
	  }else{
		  this.tryWithoutCatchMap.put(id, nr);
	  }
	}

  /**
   * Fügt dem Test übersprungene Iterationen hinzu
   * @param id
   * @param nrSkips
   */
  public void addIterationSkip(int id, int nrSkips) {
    if(this.iterationSkipsMap.keySet().contains(id)){
      this.iterationSkipsMap.put(id, this.iterationSkipsMap.remove(id) + nrSkips);
    }else{
      this.iterationSkipsMap.put(id, nrSkips);
    }
  }

  /**
   * Fügt dem Test ein SingleLoop hinzu
   * @param id
   * @param nrSingleLoops
   */
  public void addIterationSingleLoop(int id, int nrSingleLoops) {
    if(this.iterationSingleLoopsMap.keySet().contains(id)){
      this.iterationSingleLoopsMap.put(id, this.iterationSingleLoopsMap.remove(id) + nrSingleLoops);
    }else{
      this.iterationSingleLoopsMap.put(id, nrSingleLoops);
    }
  }

  /**
   * Fügt dem Test eine iteration hinzu
   * @param id
   * @param nrDoubleLoops
   */
  public void addIterationDoubleLoop(int id, int nrDoubleLoops) {
    if(this.iterationDoubleLoopsMap.keySet().contains(id)){
      this.iterationDoubleLoopsMap.put(id, this.iterationDoubleLoopsMap.remove(id) + nrDoubleLoops);
    }else{
      this.iterationDoubleLoopsMap.put(id, nrDoubleLoops);
    }
  }



  /**
   * Berechnet die Aufrufmap aus der Liste der Pfade
   */
  public void computeInvokationMap(){
    // Rebuilt from scratch so repeated calls do not count the same paths twice. The key is the
    // second path entry. Index 0 counts all paths with that key, and the first entry picks a
    // second slot, so it must lie in 0..3. Example: paths [2,17,...] and [1,17,...] give 17 ->
    // [2,1,1,0].
    this.invokationMap = new HashMap<Integer, int[]>();
    for (ArrayList<Integer> l : this.listOfPaths) {
      // wenn länge größe 1: nicht zählen, sonst gibe es 1X0, 1X1 einträge
      if(l.size() > 1){
        if(this.invokationMap.containsKey(l.get(1))){
          int[] i = this.invokationMap.remove(l.get(1));
          i[0]++;
          i[l.get(0)]++;
          this.invokationMap.put(l.get(1), i);
        }else{

          int[] i = new int[4];
          i[0] = 1;
          i[l.get(0)] = 1;
          this.invokationMap.put(l.get(1), i);
        }
      }
    }
  }

  @Override
  public HashMap<Integer,int[]> getInvokationMap(){
    return this.invokationMap;
  }

  /**
   * gibt einen String zurück, in dem die StepIDs des übergeben pfads als Zahl stehen
   * @param list
   */
  public static String getPathString(ArrayList<Integer> list){
    String s = "Path: ";
    for (Integer i : list) {
      s += i + " ";
    }
    s += "\n";
    return s;
  }

  public int getNumber(){
    return this.number;
  }


  /**
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   */
  @Override
  public int compareTo(TestCase other) {
    // Ties on name are broken by number, so same-named test cases with different numbers stay
    // distinct in sorted collections.
    int c = name.compareTo(other.getName());
    if(c != 0){
      return c;
    }
    return this.number - other.getNumber();
  }

  @Override
  public int getNrOfPaths() {
    return this.listOfPaths.size();
  }

  /**
   * @param b
   */
  public void setCompleted(boolean b) {
    this.isCompleted = b;
  }

  public boolean isCompleted(){
    return this.isCompleted ;
  }




  /**
   * Gibt die Pfade als Bitfolgen in Achtergruppen zurück, ab dem niedrigsten Bit
   */
  public static String getPathString(HashSet<Long> hashSet) {
    String result = "";
    for (Long p : hashSet) {
      // Bits are written lowest first, with a space before each group of eight, then trailing
      // zeros are cut. Example: 5 gives " 101", and a value with no set bit gives "0". Every
      // entry, the last included, is followed by ", ".
      long z=1;
      int c=0;
      String s = "";
      for(int j=0;j<64;j++){
        if(c%8==0){
          s+= " ";
        }
        s += (p & z)==0?"0":"1";
        z<<=1;
        c++;
      }
      s = s.substring(0,s.lastIndexOf('1')+1);
      if(s.length()==0)s="0";
      result += s +", ";
    }
    return result;
  }

  /**
   * addiert die counter des übergebenen testcases zu diesem
   * @param tc
   */
  public void sumUp(TestCase tc) {

    // paths
    this.listOfPaths.addAll(tc.getListOfPaths());

    // hits
    for (Integer i : tc.getHitMap().keySet()) {
      if(this.hitMap.containsKey(i)){
        this.hitMap.put(i, this.hitMap.remove(i)+tc.getHitMap().get(i));
      }else{
        this.hitMap.put(i, tc.getHitMap().get(i));
      }
    }

    // truthvektoren
    for (Integer i : tc.getTvMap().keySet()) {
      if(this.tvMap.containsKey(i)){
        this.tvMap.get(i).addAll(tc.getTvMap().get(i));
      }else{
        this.tvMap.put(i, new TreeSet<String>(tc.getTvMap().get(i)));
      }
    }

    // mod bi pfade
    for (Integer i : tc.getMapOfCoveredModBIPaths().keySet()) {
      // A fresh set is used here, so tc's sets are never shared, as in the truth-vector merge
      // above.
      if(!this.mapOfCoveredModBIPaths.containsKey(i)){
        this.mapOfCoveredModBIPaths.put(i, new HashSet<Long>());
      }
       this.mapOfCoveredModBIPaths.get(i).addAll(tc.getMapOfCoveredModBIPaths().get(i));
    }

    // basisfall pfade
    for (Integer i : tc.getMapOfCoveredBIPaths().keySet()) {
      if(!this.mapOfCoveredBIPaths.containsKey(i)){
        this.mapOfCoveredBIPaths.put(i, new HashSet<Long>());
      }
      this.mapOfCoveredBIPaths.get(i).addAll(tc.getMapOfCoveredBIPaths().get(i));
    }


    // selection
    for (Integer i : tc.getSelectionMap().keySet()) {
      if(this.selectionMap.containsKey(i)){
        this.selectionMap.put(i, this.selectionMap.remove(i)+tc.getSelectionMap().get(i));
      }else{
        this.selectionMap.put(i, tc.getSelectionMap().get(i));
      }
    }

    // iterations skips
    for (Integer i : tc.getIterationSkipsMap().keySet()) {
      if(this.iterationSkipsMap.containsKey(i)){
        this.iterationSkipsMap.put(i, this.iterationSkipsMap.remove(i)+tc.getIterationSkipsMap().get(i));
      }else{
        this.iterationSkipsMap.put(i, tc.getIterationSkipsMap().get(i));
      }
    }

    // single loops
    for (Integer i : tc.getIterationSingleLoopsMap().keySet()) {
      if(this.iterationSingleLoopsMap.containsKey(i)){
        this.iterationSingleLoopsMap.put(i, this.iterationSingleLoopsMap.remove(i)+tc.getIterationSingleLoopsMap().get(i));
      }else{
        this.iterationSingleLoopsMap.put(i, tc.getIterationSingleLoopsMap().get(i));
      }
    }

    // double loops
    for (Integer i : tc.getIterationDoubleLoopsMap().keySet()) {
      if(this.iterationDoubleLoopsMap.containsKey(i)){
        this.iterationDoubleLoopsMap.put(i, this.iterationDoubleLoopsMap.remove(i)+tc.getIterationDoubleLoopsMap().get(i));
      }else{
        this.iterationDoubleLoopsMap.put(i, tc.getIterationDoubleLoopsMap().get(i));
      }
    }
  }
}
